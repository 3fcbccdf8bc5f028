/*
 * Runs when Firebase issues or renews this device's instance ID token, and forwards the new token
 * to two push providers. Localytics gets it as its push registration id, and Zendesk gets it to
 * enable push. The Zendesk registration is asynchronous.
 */
package br.com.solvovia.ilocate.app.util.Firebase;

import android.util.Log;

import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.FirebaseInstanceIdService;
import com.localytics.android.Localytics;
import com.zendesk.sdk.model.push.PushRegistrationResponse;
import com.zendesk.sdk.network.impl.ZendeskConfig;
import com.zendesk.service.ErrorResponse;
import com.zendesk.service.ZendeskCallback;

public class SouNormemexInstanceIDService  extends FirebaseInstanceIdService {

	@Override
	public void onTokenRefresh() {

		// Called when the instance ID token is created or changes
		String refreshedToken = FirebaseInstanceId.getInstance().getToken();

		// Send the Token to Localytics
		Localytics.setPushRegistrationId(refreshedToken);

		// Success or failure is only logged, and nothing here retries a failed registration.
		ZendeskConfig.INSTANCE.enablePushWithIdentifier(refreshedToken, new ZendeskCallback<PushRegistrationResponse>() {
			@Override public void onSuccess(PushRegistrationResponse pushRegistrationResponse) {
				Log.i("ZENDESK", "Token sent successfully");
			}

			@Override public void onError(ErrorResponse errorResponse) {
				Log.e("ZENDESK", "Error enabling push");
			}
		});
	}

}
