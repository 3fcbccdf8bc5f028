/*
 * Static entry point that registers the device with GCM, subscribes it to the push server, and
 * starts the background tasks for tracking, topics and notifications. Settings live in one private
 * SharedPreferences file. registrar stores the sender id and login there, and the GCM service
 * reads them back after registration. SubscribeTask stores the device token and the subscriber id
 * that getSubscriber later returns. The public task starters catch and print every exception, so
 * callers see results only through callbacks.
 */
package br.com.solvovia.puxxa;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;
import android.util.Patterns;

import br.com.solvovia.puxxa.model.Topic;
import br.com.solvovia.puxxa.util.PersistenceUtil;

import com.google.android.gcm.GCMRegistrar;

import java.util.Map;
import java.util.regex.Pattern;

public final class  Puxxa {

	static final String TAG = "Puxxa SDK";
	
	public static final String URL = "https://api.alerts-host.example";
	public static final String URL_SANDBOX = "https://sandbox.alerts-host.example";
	
	static final String GOOGLE_PROJECT_ID = "google_project_id";
	static final String PUSH_SERVICE_NAME = "push_service_name";
	static final String PUSH_SERVICE_TOKEN = "push_service_token";
	
	static final String PUSH_SERVICE_SANDBOX = "push_service_sandbox";
	static final String PUSH_SERVICE_DEVELOPEMENT_HOST = "push_service_development_host";
	
	static final String PUXXA_SHAREDPREFERENCES_NAME = "puxxa_private_sharedpreferences";
	static final String GOOGLE = "com.google";
	static final String KEY_AUTH_LOGIN = "KEY_AUTH_LOGIN";
	static final String DEVICE_TOKEN = "DEVICE_TOKEN";
	static final String PUSH_SUBSCRIBER = "PUSH_SUBSCRIBER";
	
	/**
	 * Does nothing when senderId is null or empty. A device without a registration id is
	 * registered asynchronously and is subscribed later from PuxxaGCMService.onRegistered using
	 * the saved login. An already registered device is subscribed at once, with user sent as the
	 * login and no callback.
	 */
	public static void registrar(Context context, String senderId, String user) {
		if (senderId != null && !senderId.equals("")) {
			saveSetting(context, GOOGLE_PROJECT_ID, senderId);
			saveSetting(context, KEY_AUTH_LOGIN, user);

			GCMRegistrar.checkDevice(context);
			GCMRegistrar.checkManifest(context);
			final String regId = GCMRegistrar.getRegistrationId(context);
			if (regId.equals("")) {
				GCMRegistrar.register(context, senderId);
			} else {
				Log.v(TAG, "Already registered");
				subscribe(context, regId, user, null);
			}
		}		
	}

	public static void subscribe(Context context) {
		subscribe(context, null, null);
	}
	
	public static void subscribe(Context context, SubscribeCallback callback) {
		subscribe(context, null, callback);
	}
	
	public static void subscribe(Context context, String email) {
		subscribe(context, email, null);
	}
	
	/**
	 * Subscribes only if GCM already holds a registration id. Otherwise, or if the device or
	 * manifest check throws, the call ends silently and the callback is never called.
	 */
	public static void subscribe(Context context, String email, SubscribeCallback callback) {
		try {		
			GCMRegistrar.checkDevice(context);
			GCMRegistrar.checkManifest(context);
			final String regId = GCMRegistrar.getRegistrationId(context);
			if (!regId.equals("")) {
				subscribe(context, regId, email, callback);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public static void subscribe(Context context, String regId, String email, SubscribeCallback callback) {
		try {
			Log.d(TAG, "Subscribing...");
			// The task's constructor already writes the device token and looks up the account, so
			// an exception from that work is also caught here.
			SubscribeTask subscribeTask = new SubscribeTask(context, email, regId, callback);
			subscribeTask.execute();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}	
	
	public static void trackNotificationOpened(Context context, String notificationId) {
		try {
			TrackTask trackTask = new TrackTask(context, notificationId, TrackTask.Type.PUXXA_NOTIFICATION_OPENED);
			trackTask.execute();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	public static void trackApplicationOpened(Context context) {
		try {
			TrackTask trackTask = new TrackTask(context, null, TrackTask.Type.PUXXA_APPLICATION_OPENED);
			trackTask.execute();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	public static void updateTopic(Context context, Topic topic, Boolean active, TopicCallback callback) {
		try {
			TopicTask topicTask = new TopicTask(context, callback);
			// executeUpdate switches the task to the update service before running it, which is
			// why a new task is built for each call.
			topicTask.executeUpdate(topic, active);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}	
	
	public static void getTopics(Context context, TopicCallback callback) {
		Log.d(TAG, "Getting topics...");
		try {
			TopicTask topicTask = new TopicTask(context, callback);
			topicTask.execute();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	public static void getNotifications(Context context, NotificationCallback callback) {
		getNotifications(context, callback, null, null);
	}
	
	public static void getNotifications(Context context, NotificationCallback callback, Integer page, Integer limit) {
		Log.d(TAG, "Getting notifications...");
		try {
			NotificationTask notificationTask = new NotificationTask(context, callback, page, limit);
			notificationTask.execute();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Looks up a string resource by name in the host app's package. Returns null when no such
	 * resource exists (id 0) or when the lookup throws.
	 */
	static String getString(Context context, String resource_name) {
		try {	
			int stringId = context.getResources().getIdentifier(resource_name,
					"string", context.getPackageName());
			if (stringId != 0) {
				return context.getResources().getString(stringId);
			}
		} catch (Exception e) {
			Log.e(TAG, "getString - resource_name: " + resource_name);
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * Returns the name of the first Google account whose name matches the e-mail pattern, or null
	 * if none does. SubscribeTask sends this value as the account parameter.
	 */
	static String getAccountName(Context context) {
		String email = null;
		Pattern emailPattern = Patterns.EMAIL_ADDRESS;
		Account[] accounts = AccountManager.get(context).getAccounts();
		for (Account account : accounts) {
			if (GOOGLE.equals(account.type)) {
				if (emailPattern.matcher(account.name).matches()) {
					email = account.name;
					break;
				}
			}
		}
		Log.d(TAG, "Email a ser registrado: " + email);
		return email;
	}
	
	/**
	 * Preferences are read first. An absent or empty value falls back to the copy kept by
	 * PersistenceUtil, which saveSubscriber writes alongside the preference.
	 */
	public static String getSubscriber(Context context) {
		String result = getSetting(context, PUSH_SUBSCRIBER);
		if (result == null || result.equals("")) {
			result = PersistenceUtil.readSubscriberProperties(context);
		}
		return result;
	}
	
	static void saveSetting(Context context, String key, String value) {
		SharedPreferences settings = getSharedPreferences(context);
		SharedPreferences.Editor settingEditor = settings.edit();
		settingEditor.putString(key, value);
		// commit writes synchronously, so a value saved here can be read by the next getSetting
		// call.
		settingEditor.commit();
	}
	
	static String getSetting(Context context, String key) {
		return getSharedPreferences(context).getString(key, null);
	}
	
	static void saveSubscriber(Context context, String subscriber) {
		saveSetting(context, PUSH_SUBSCRIBER, subscriber);
		
		try {
			// Failures writing this second copy are ignored; the preference value saved above
			// still stands.
			PersistenceUtil.saveSubscriberProperties(context, subscriber);
		} catch (Exception e) { }  
	}
			
	private static SharedPreferences getSharedPreferences(Context context) {
		return context.getSharedPreferences(
				PUXXA_SHAREDPREFERENCES_NAME, Context.MODE_PRIVATE);
	}
	
	static void seeSharedPreferencesValues(Context contexto) {
		SharedPreferences prefsPrivate = getSharedPreferences(contexto);
		Map<String, ?> keys = prefsPrivate.getAll();
		for (Map.Entry<String, ?> entry : keys.entrySet()) {
			Log.d("Preferences Debug", "PUXXA: " + entry.getKey() + ": "
					+ entry.getValue().toString());
		}
	}
}
