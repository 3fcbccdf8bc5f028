/*
 * Lists topics from the TOPIC service, or changes this device's subscription to one topic through
 * TOPIC_UPDATE, and reports to a TopicCallback. Plain execute() uses the list service, while
 * executeUpdate first switches the service and adds the topic key and subscribe flag. Both paths
 * share onPostExecute, which parses the data field of a successful response with Gson into Topic
 * objects or maps a failure to a message.
 */
package br.com.solvovia.puxxa;

import android.content.Context;
import android.util.Log;

import br.com.solvovia.puxxa.model.Topic;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.List;
import java.util.Locale;

import org.json.JSONObject;

public class TopicTask extends PuxxaTask {
	
	private TopicCallback callback;
	
	public TopicTask(Context context, TopicCallback callback) {
		super(context, Service.TOPIC);
		this.callback = callback;
	}

	/**
	 * Parameters are added to this instance, so each update needs a new task, as Puxxa.updateTopic
	 * builds. A null flag is sent as the text "null".
	 */
	public void executeUpdate(Topic topic, Boolean subscribe) {
		super.setService(Service.TOPIC_UPDATE);
		addParameter("key", String.valueOf(topic.getKey()));
		addParameter("subscribe", String.valueOf(subscribe)); 
		execute();
	}	
	
	@Override
	protected void onPostExecute(String result) {
		super.onPostExecute(result);
		
		if (result != null && result.toLowerCase(Locale.getDefault()).contains("success")) {
			try {
				JSONObject json = new JSONObject(result);
		        String data = json.getString("data");
		        if (callback != null) {
		        	
		        	Type type = new TypeToken<List<Topic>>(){}.getType();
		        	Gson gson = new Gson(); 
		        	List<Topic> topics = gson.fromJson(data, type);

		        	callback.onSuccess(topics);
		        }
	        } catch (Exception e) {
	        	Log.e("Topic", "JsonException when getting data from server response.");
	        	if (callback != null) {
	        		callback.onFail("Error getting data from server response");
	        	}
	        } 	
		} else {
			if (callback != null) {
				try {
					JSONObject json = new JSONObject(result);
			        String errorMesage = json.getString("message");
				    String code = json.getString("code");
				    // A subscriber error with code ERROR_PARAMETER means the device has no
				    // subscriber yet. A null or unparsable body ends in onFail("Error").
				    if (errorMesage.contains("subscriber") && "ERROR_PARAMETER".equals(code)) {
				        callback.onFail("This device was not subscribed yet.");
				    } else {
				        callback.onFail(errorMesage);
				    }
		        } catch (Exception e) {
		        	Log.e("Topic", "JsonException when getting the error message from server response.");
		        	if (callback != null) {
		        		callback.onFail("Error");
		        	}
		        } 	
				
			}
		}
	}
}
