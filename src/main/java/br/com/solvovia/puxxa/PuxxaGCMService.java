/*
 * GCM intent service that supplies the sender ids to register with. Once registration succeeds, it
 * subscribes the device to the push server using the login that Puxxa.registrar saved. The
 * remaining callbacks only log or defer to the base class, and incoming messages are logged but
 * not shown.
 */
package br.com.solvovia.puxxa;

import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.google.android.gcm.GCMBaseIntentService;

public class PuxxaGCMService extends GCMBaseIntentService {

	/**
	 * Merges the base class's sender ids with the project id saved by registrar: base ["A"] plus
	 * saved "B" gives ["A","B"]. If the base lookup throws, only the saved id is returned; with
	 * neither, the result is null.
	 */
	@Override
	protected String[] getSenderIds(Context context) {
		String[] senderIds = null;

		try {
			senderIds = super.getSenderIds(context);
		} catch (Exception e) {
			Log.w(Puxxa.TAG, e.getMessage());
		}

		String senderId = Puxxa.getSetting(context, Puxxa.GOOGLE_PROJECT_ID);
		if (senderId != null) {
			if (senderIds == null) {
				senderIds = new String[] { senderId };
			} else {
				String[] temp = new String[senderIds.length + 1];
				for (int i = 0; i < senderIds.length; i++) {
					temp[i] = senderIds[i];
				}
				temp[senderIds.length] = senderId;
				senderIds = temp;
			}
		}
		
		return senderIds;
	}

	@Override
	protected void onError(Context context, String errorId) {
		Log.d(context.getPackageName(), "onError: " + errorId);
	}

	@Override
	protected void onRegistered(Context context, String regId) {
		Log.d(context.getPackageName(), "onRegistered: " + regId);

		String email = Puxxa.getSetting(context, Puxxa.KEY_AUTH_LOGIN);
		Log.d(context.getPackageName(), "after register, has email: " + email);

		// Subscription runs with no callback, so its outcome is only logged by SubscribeTask.
		Puxxa.subscribe(getApplication(), email);
	}

	@Override
	protected void onUnregistered(Context context, String regId) {
		Log.d(context.getPackageName(), "onUnregistered: " + regId);
	}

	@Override
	protected void onMessage(Context context, Intent intent) {
		Log.d(context.getPackageName(), "onMessage");
	}
	
    @Override
    protected void onDeletedMessages(Context context, int total) {
        super.onDeletedMessages(context, total);
    }

    @Override
    protected boolean onRecoverableError(Context context, String errorId) {
        return super.onRecoverableError(context, errorId);
    }	
}
