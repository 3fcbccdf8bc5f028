/*
 * Fetches the device's notification list from the NOTIFICATION service and hands it to a
 * NotificationCallback. The constructor queues optional paging parameters, and the base task runs
 * the request and passes the raw response body to onPostExecute. That method either parses the
 * data array with Gson into Notification objects or turns the failure into a readable message for
 * onFail.
 */
package br.com.solvovia.puxxa;

import android.content.Context;
import android.util.Log;

import br.com.solvovia.puxxa.model.Notification;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.List;
import java.util.Locale;

import org.json.JSONObject;

public class NotificationTask extends PuxxaTask {

	private NotificationCallback callback;
	
	public NotificationTask(Context context, NotificationCallback callback, Integer page, Integer limit) {
		super(context, Service.NOTIFICATION);
		this.callback = callback;
		// Paging is optional: a null page or limit sends no such parameter at all.
		if (page != null) {
			addParameter("page", page.toString());
		}
		if (limit != null) {
			addParameter("limit", limit.toString());
		}
	}

	@Override
	protected void onPostExecute(String result) {
		super.onPostExecute(result);
		
		// Success is judged by a case-insensitive search for "success" anywhere in the body; any
		// other body, or a null one, goes to the error branch.
		if (result != null && result.toLowerCase(Locale.getDefault()).contains("success")) {
			try {
				JSONObject json = new JSONObject(result);
		        // The data field is read as JSON text so that Gson can map it to a typed list;
		        // when no callback is set, nothing is parsed.
		        String data = json.getString("data");
		        if (callback != null) {
		        	Type type = new TypeToken<List<Notification>>(){}.getType();
		        	Gson gson = new Gson(); 
		        	List<Notification> notifications = gson.fromJson(data, type);

		        	callback.onSucess(notifications);
		        }
	        } catch (Exception e) {
	        	Log.e("Notification", "JsonException when getting data from server response.");
	        	if (callback != null) {
	        		callback.onFail("Error getting data from server response");
	        	}
	        } 	
		} else {
			if (callback != null) {
				try {
					String callbackMessage = "Problem getting the notifications. Please, verify your connection.";
					// A null result keeps the connection message. Otherwise a missing message or
					// code field throws, and the callback receives "Error".
					if (result != null) {
				        JSONObject json = new JSONObject(result);
				        String errorMesage = json.getString("message");
				        String code = json.getString("code");
				        if (errorMesage.contains("subscriber") && "ERROR_PARAMETER".equals(code)) {
				        	callbackMessage = "This device was not subscribed yet.";
				        } else {
				        	callbackMessage = errorMesage;
				        }
					}
					
					callback.onFail(callbackMessage);
		        } catch (Exception e) {
		        	Log.e("Notification", "JsonException when getting the error message from server response.");
		        	if (callback != null) {
		        		callback.onFail("Error");
		        	}
		        } 	
				
			}
		}		
	}
}
