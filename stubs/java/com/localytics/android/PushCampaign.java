// Stand-in for Localytics' PushCampaign (SDK not served by any registry): handed to the app's listener, which reads
// nothing of it.
package com.localytics.android;

public class PushCampaign {
}
