/*
 * Receives Firebase push messages and turns them into notifications. Each message's data is stored
 * in mPendingData and first offered to Localytics. For Localytics pushes, the listener registered
 * in the constructor adjusts the notification before it is shown. It reads that same pending data
 * to choose whether a tap opens the splash screen with a URL or an inbox message screen. Messages
 * Localytics does not handle are shown directly as a plain notification of their "message" field.
 * The pending data is shared between onMessageReceived and the listener, and the next notification
 * built consumes it.
 */
package br.com.solvovia.ilocate.app.util.Firebase;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.NotificationCompat;
import android.text.TextUtils;

import br.com.solvovia.ilocate.app.R;
import br.com.solvovia.ilocate.app.communication.CommunicationParser;
import br.com.solvovia.ilocate.app.communication.InboxContentActivity;
import br.com.solvovia.ilocate.app.controller.activity.SplashActivity;
import br.com.solvovia.ilocate.app.model.communication.InboxMessage;
import br.com.solvovia.ilocate.app.util.GsonHelper;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.localytics.android.Localytics;
import com.localytics.android.MessagingListenerAdapter;
import com.localytics.android.PushCampaign;

import java.util.HashMap;
import java.util.Map;

public class SouNormemexMessagingService extends FirebaseMessagingService {

	/**
	 * Holds the data of the latest received message. onMessageReceived sets it and the
	 * notification listener clears it after use; it is null when nothing is pending.
	 */
	private Map<String, String> mPendingData;

	public SouNormemexMessagingService() {
		super();

		Localytics.setMessagingListener(new MessagingListenerAdapter() {
			@NonNull
			@Override
			public NotificationCompat.Builder localyticsWillShowPushNotification(@NonNull final NotificationCompat.Builder builder, @NonNull final PushCampaign campaign) {
				// The default tap action opens the splash screen with the message's open_url, if
				// there is one. The inbox branch below may replace this.
				PendingIntent pendingIntent = createPendingIntentWithUrl(mPendingData != null ? mPendingData.get("open_url") : null);

				// inbox
				if (mPendingData != null && shouldSendMessageToInbox(mPendingData)) {
					Map<String, Object> data = new HashMap<String, Object>();
					data.put("url", mPendingData.get("open_url"));
					data.put("msg", mPendingData.get("message"));

					String title = mPendingData.get("title");
					if (title != null) data.put("title", title);

					// retained is added only for the string "true"; any other value leaves the key
					// absent.
					if (mPendingData.get("retained") != null && mPendingData.get("retained").equals("true"))
						data.put("retained", true);

					String json = GsonHelper.getInstance().toJson(data);

					InboxMessage im = CommunicationParser.parse(getBaseContext(), json, InboxMessage.Type.WEBVIEW, false);

					Intent intent = new Intent(getBaseContext(), InboxContentActivity.class);
					Bundle bundle = new Bundle();
					bundle.putSerializable("inbox", im);
					intent.putExtra("message", bundle);
					intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
					// The request code is the current time in seconds. Notifications built in
					// different seconds therefore get distinct pending intents, each carrying its
					// own inbox extra.
					pendingIntent = PendingIntent.getActivity(getBaseContext(), (int)(System.currentTimeMillis()/1000), intent, PendingIntent.FLAG_ONE_SHOT);
				}

				// Clearing the data here keeps it from leaking into the next notification.
				mPendingData = null;

				return builder.setSmallIcon(R.drawable.ic_notification).setContentIntent(pendingIntent).setContentTitle(getString(R.string.notification_title));
			}
		});
	}

	private Boolean shouldSendMessageToInbox(Map<String, String> data) {
		return data.get("send_to_inbox") != null && data.get("send_to_inbox").equals("true");
	}

	@Override
	public void onMessageReceived(RemoteMessage remoteMessage) {
		mPendingData = remoteMessage.getData();
		// Data that Localytics does not recognise falls back to a locally built notification.
		if (mPendingData != null && !Localytics.handleFirebaseMessage(mPendingData)) {
			// No URL is passed, so tapping this notification just opens the splash screen.
			displayNotification(mPendingData.get("message"), null);
		}
	}

	private void displayNotification(String message, String url) {
		// A null or empty message text shows no notification.
		if (!TextUtils.isEmpty(message)) {
			String notificationTitle = getBaseContext().getString(R.string.chat_notification_title);
			PendingIntent pendingIntent = createPendingIntentWithUrl(url);
			Notification notification = createNotification(notificationTitle, message, pendingIntent);
			fireNotification(notification);
		}
	}

	private PendingIntent createPendingIntentWithUrl(@Nullable String url) {
		Intent intent = new Intent(this, SplashActivity.class);
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		if (url != null) {
			intent.putExtra("br.com.solvovia.ilocate.app.EXTRA_URL_TO_OPEN", url);
		}
		// FLAG_ONE_SHOT lets this pending intent be sent only once.
		return PendingIntent.getActivity(this, 0, intent, PendingIntent.FLAG_ONE_SHOT);
	}

	private Notification createNotification(String title, String body, PendingIntent pendingIntent) {
		// The vibration pattern waits 500 ms, then vibrates and pauses in turns of 500 ms each.
		NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(this)
				.setSmallIcon(R.drawable.ic_notification)
				.setContentTitle(title)
				.setContentText(body)
				.setVibrate(new long[]{500, 500, 500, 500, 500})
				.setContentIntent(pendingIntent);
		return notificationBuilder.build();
	}

	private void fireNotification(Notification notification) {
		NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
		// The fixed id 0 makes each notification from this method replace the previous one.
		notificationManager.notify(0, notification);
	}

}
