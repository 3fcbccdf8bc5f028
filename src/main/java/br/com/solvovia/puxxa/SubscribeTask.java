/*
 * Sends the GCM registration id, account and login to the SUBSCRIBE service. On success it stores
 * the subscriber id the server returns through Puxxa.saveSubscriber. The device token is saved in
 * preferences as soon as the task is built, before any response arrives.
 */
package br.com.solvovia.puxxa;

import android.content.Context;
import android.util.Log;

import java.util.Locale;

import org.json.JSONObject;

public class SubscribeTask extends LocatedPuxxaTask {
	
	private SubscribeCallback callback;
	
	public SubscribeTask(Context context, String login, String regId, SubscribeCallback callback) {
		super(context, Service.SUBSCRIBE);
		this.callback = callback;
		Puxxa.saveSetting(context, Puxxa.DEVICE_TOKEN, regId);
		addParameter("regid", regId);
		addParameter("pushservicetype", "gcm");
		// The account may be null when the device has no Google account with an e-mail name.
		addParameter("account", Puxxa.getAccountName(context));
		addParameter("login", login); 
	}

	@Override
	protected void onPostExecute(String result) {
		super.onPostExecute(result);
		
		if (result != null && result.toLowerCase(Locale.getDefault()).contains("success")) {
			JSONObject json;
			try {
				json = new JSONObject(result);
				JSONObject data = json.getJSONObject("data");
				if (data != null) {
					String subsc = data.getString("subscriber");
					// An empty subscriber counts as a failure, even though the body matched
					// "success".
					if (subsc != null && !subsc.equals("")) {
						Puxxa.saveSubscriber(context, subsc);
						Log.v(Puxxa.TAG, "Subscribed with Success!");
						if (callback != null) {
							callback.onSuccess();
						}
					} else {
						Log.e(Puxxa.TAG, "No subscribed!");
						if (callback != null) {
							callback.onFail("No subscribed!");
						}
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
				if (callback != null) {
					callback.onFail("Error getting data from server response");
				}
			}					
		} else if (callback != null) {
			try {
				// Only the message field is used. A null or unparsable body, or a missing field,
				// leads to onFail("Error").
				JSONObject json = new JSONObject(result);
		        String errorMesage = json.getString("message");
		        callback.onFail(errorMesage);
	        } catch (Exception e) {
	        	Log.e("Topic", "JsonException when getting the error message from server response.");
	        	if (callback != null) {
	        		callback.onFail("Error");
	        	}
	        } 			
		}
	}
}
