/*
 * Process-wide singleton that turns inbox messages into system notifications grouped under one
 * summary showing the unread count. notify builds a normal or heads-up notification and gives it a
 * fresh id from a counter. It records the message id to notification id pair so cancel can remove
 * it later, then refreshes the summary. updateSummary rebuilds only the summary, removing it when
 * nothing is unread. The id map and counter live only in memory, so cancel finds only
 * notifications posted by the current process.
 */
package br.com.solvovia.ilocate.app.communication;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.NotificationCompat;
import android.support.v4.app.NotificationManagerCompat;

import br.com.solvovia.ilocate.app.R;
import br.com.solvovia.ilocate.app.model.communication.ActionMessage;
import br.com.solvovia.ilocate.app.model.communication.CustomDialogMessage;
import br.com.solvovia.ilocate.app.model.communication.DialogMessage;
import br.com.solvovia.ilocate.app.model.communication.InboxMessage;
import br.com.solvovia.ilocate.app.util.SharedPreferencesManager;

import java.util.HashMap;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

public final class InboxNotificationManager {

	/**
	 * Starts at SUMMARY_ID and is incremented before use, so the first message notification gets
	 * 101 and none collides with the summary's 100 until the int wraps.
	 */
	private final AtomicInteger generatorId = new AtomicInteger(SUMMARY_ID);
	/**
	 * Keyed by message id; a message notified twice keeps only its latest notification id.
	 */
	private final HashMap<Long, Integer> mapping = new HashMap<>();

	public static final String GROUP_KEY = "sourapiddo_inbox";

	public static final String CHANNEL_INBOX = "sourapiddo_inbox_channel";
	public static final String CHANNEL_INBOX_HIGH = "sourapiddo_inbox_channel_high";

	/**
	 * Fixed id for the group summary, so each newly posted summary replaces the previous one.
	 */
	public static final int SUMMARY_ID = 100;

	private InboxNotificationManager() {
	}

	public static InboxNotificationManager getInstance() {
		return Holder.instance;
	}

	/**
	 * The instance is created on the first getInstance call; class initialization makes this lazy
	 * and thread-safe.
	 */
	private static class Holder {
		static final InboxNotificationManager instance = new InboxNotificationManager();
	}

	public void updateSummary(Context context) {
		context = context.getApplicationContext();
		NotificationManagerCompat manager = getManager(context);
		Notification summary = buildSummaryNotification(context);
		// A null summary means the unread count is zero, so the existing summary is removed from
		// the tray.
		if (summary == null)
			manager.cancel(SUMMARY_ID);
		else showSummary(manager, summary);
	}

	public void cancel(InboxMessage message, Context context) {
		// Unknown message ids are ignored. The mapping entry stays in place after cancelling.
		if (mapping.containsKey(message.getId())) {
			context = context.getApplicationContext();
			NotificationManagerCompat manager = getManager(context);
			manager.cancel(mapping.get(message.getId()));
		}
	}

	public static boolean areNotificationsEnabled(Context context) {
		context = context.getApplicationContext();
		NotificationManagerCompat manager = getManager(context);
		return manager.areNotificationsEnabled();
	}

	/**
	 * Exibe a notificacao da inbox message e atualiza o summary
	 *
	 * @return true se as notificacoes estiverem habilitadas
	 */
	public boolean notify(Context context,
						  InboxMessage inboxMessage) {
		context = context.getApplicationContext();
		NotificationManagerCompat manager = getManager(context);

		boolean shown;

		/* so exibe inbox notifications se estiverem habilitadas */
		if (!manager.areNotificationsEnabled()) {
			// With notifications disabled, nothing is posted and the summary is not refreshed.
			// Returning false lets CommunicationParser fall back to an EventBus event.
			shown = false;
		} else {
			Notification notification;
			if (inboxMessage.getMessage().isHigherPriority()) {
				notification = buildHeadsUpNotification(context, inboxMessage);
			} else {
				notification = getNotificationBuilder(context, inboxMessage).build();
			}

			if (notification != null) {
				Integer id = getNotificationId();
				/* save notif id - message id in a mapping to enable cancel later */
				mapping.put(inboxMessage.getId(), id);
				manager.notify(id, notification);
			}

			// Rebuilt after every message so its count follows the stored unread counter. true is
			// returned whenever notifications are enabled.
			Notification summary = buildSummaryNotification(context);
			showSummary(manager, summary);

			shown = true;
		}

		return shown;
	}

	private void showSummary(NotificationManagerCompat manager, Notification summary) {
		if (summary != null)
			manager.notify(SUMMARY_ID, summary);
	}

	/**
	 * Does nothing before Android O. Existing channels are left as they are, and both channels
	 * share the inbox title string, differing only in importance.
	 */
	private void createChannelsIfNeeded(Context context) {
		final NotificationManager mgr = (NotificationManager) context
				.getSystemService(Context.NOTIFICATION_SERVICE);

		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
			if (mgr.getNotificationChannel(CHANNEL_INBOX) == null) {
				NotificationChannel inboxChannel = new NotificationChannel(CHANNEL_INBOX,
						context.getString(R.string.inbox), NotificationManager.IMPORTANCE_DEFAULT);
				mgr.createNotificationChannel(inboxChannel);
			}

			if (mgr.getNotificationChannel(CHANNEL_INBOX_HIGH) == null) {
				NotificationChannel inboxHighChannel = new NotificationChannel(CHANNEL_INBOX_HIGH,
						context.getString(R.string.inbox), NotificationManager.IMPORTANCE_HIGH);
				mgr.createNotificationChannel(inboxHighChannel);
			}
		}
	}

	private NotificationCompat.Builder getNotificationBuilder(Context context, InboxMessage inboxMessage) {
		DialogMessage message = inboxMessage.getMessage();

		createChannelsIfNeeded(context);

		// Starts on the default-importance channel; buildHeadsUpNotification moves it to the
		// high-importance one.
		NotificationCompat.Builder builder = new NotificationCompat.Builder(context, CHANNEL_INBOX);

		Intent intent = new Intent(context, InboxContentActivity.class);
		Bundle bundle = new Bundle();
		bundle.putSerializable("inbox", inboxMessage);
		intent.putExtra("message", bundle);
		// The request code is the message's row id, so two messages notified in the same second
		// get their own PendingIntents, and FLAG_ONE_SHOT lets each PendingIntent fire only once.
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
		PendingIntent pendingIntent = PendingIntent.getActivity(
				context,
				(int) inboxMessage.getId(),
				intent,
				PendingIntent.FLAG_ONE_SHOT);

		builder
				.setContentTitle(message.getTitle())
				.setContentText(message.getMsg())
				.setWhen(inboxMessage.getReceived().getTime())
				.setSmallIcon(R.drawable.ic_notification)
				.setShowWhen(true)
				.setAutoCancel(true)
				.setDefaults(NotificationCompat.DEFAULT_ALL)
				.setCategory(NotificationCompat.CATEGORY_MESSAGE)
				.setContentIntent(pendingIntent);

		NotificationCompat.BigTextStyle style = new NotificationCompat.BigTextStyle();
		// A non-blank shortMsg becomes the expanded text. Otherwise the full msg is used, the same
		// text as the collapsed view.
		if (message.getShortMsg() != null && !message.getShortMsg().trim().equals(""))
			style.bigText(message.getShortMsg());
		else style.bigText(message.getMsg());

		builder
				.setStyle(style)
				.setGroup(GROUP_KEY);

		if (message instanceof CustomDialogMessage) {
			List<CustomDialogMessage.Button> buttons = ((CustomDialogMessage) message).getButtons();
			if (buttons != null) {
				// At most three action buttons are added. Buttons without an action don't count:
				// each one skipped raises the limit by one while more buttons remain. With
				// [no-action, A, B, C], len grows from 3 to 4, so A, B and C are all added.
				int len = buttons.size() <= 3 ? buttons.size() : 3;
				for (int i = 0; i < len; i++) {
					ActionMessage action = buttons.get(i).getAction();
					if (action == null) {
						/* maximise button limit to show */
						if (len < buttons.size()) len++;
						continue;
					}

					Intent actIntent = new Intent(context, InboxContentActivity.class);
					actIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
					Bundle actBundle = new Bundle();
					actBundle.putSerializable("inbox", inboxMessage);
					actBundle.putSerializable("action", action);
					actBundle.putSerializable("selection", buttons.get(i));
					// PendingIntents match on the request code and intent action but not on extras. A
					// distinct action per button, and the message's row id, keep their extras from
					// overwriting each other.
					actIntent.setAction(action.getId().toString());
					actIntent.putExtra("action", actBundle);
					PendingIntent pi = PendingIntent.getActivity(
							context,
							(int) inboxMessage.getId(),
							actIntent,
							PendingIntent.FLAG_ONE_SHOT);

					builder.addAction(R.drawable.ic_transparent, buttons.get(i).getText(), pi);
				}
			}
		}

		return builder;
	}

	/**
	 * Build de notificacao de summary para exibir numero de mensagens nao lidas na bandeja
	 *
	 * @return null quando nao ha mensagens nao lidas
	 */
	private Notification buildSummaryNotification(Context context) {
		// Read from SharedPreferencesManager; zero unread yields null and no summary.
		int counter = SharedPreferencesManager.shared().getUnreadInboxMessagesCount();

		createChannelsIfNeeded(context);

		Notification notification;
		if (counter != 0) {
			Intent intent = new Intent(context, InboxActivity.class);
			PendingIntent pendingIntent = PendingIntent.getActivity(
					context,
					(int) (System.currentTimeMillis() / 1000),
					intent,
					PendingIntent.FLAG_ONE_SHOT);

			String text = String.format("%d mensagens não lidas", counter);

			NotificationCompat.Builder builder = new NotificationCompat.Builder(context, CHANNEL_INBOX);
			notification = builder
					.setContentTitle("Caixa de Entrada")
					.setContentText(text)
					.setContentIntent(pendingIntent)
					.setSmallIcon(R.drawable.ic_notification)
					.setGroup(GROUP_KEY)
					.setCategory(NotificationCompat.CATEGORY_EMAIL)
					.setDefaults(NotificationCompat.DEFAULT_ALL)
					.setStyle(new NotificationCompat.InboxStyle()
							.setBigContentTitle(text)
							.setSummaryText(String.format("%d não lidas", counter)))
					.setGroupSummary(true)
					.setShowWhen(false)
					.build();
		} else notification = null;

		return notification;
	}

	/**
	 * Build para notificação Heads Up (push notification balon do Android)
	 *
	 * @param context      application context
	 * @param inboxMessage mensagem de inbox que sera transformada em notificação push
	 * @return notificação para exibir balon no app
	 */
	private Notification buildHeadsUpNotification(Context context, InboxMessage inboxMessage) {
		createChannelsIfNeeded(context);

		NotificationCompat.Builder builder = getNotificationBuilder(context, inboxMessage);
		// The message's own priority governs pre-O devices; from O onward the channel's importance
		// decides, hence the switch to the high channel below.
		builder.setPriority(inboxMessage.getMessage().getPriority());
		builder.setGroup(null); /* quando highest priority, exibe individualmente */

		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
			builder.setChannelId(CHANNEL_INBOX_HIGH);
		}

		return builder.build();
	}

	private int getNotificationId() {
		// The atomic increment keeps ids unique even if notify runs on several threads.
		return generatorId.incrementAndGet();
	}

	private static NotificationManagerCompat getManager(Context ctx) {
		ctx = ctx.getApplicationContext();
		return NotificationManagerCompat.from(ctx);
	}

}
