// Stand-in for Localytics' PushCampaign (SDK not served by any registry): used by the app as a type only.
package com.localytics.android;

public class PushCampaign {
}
