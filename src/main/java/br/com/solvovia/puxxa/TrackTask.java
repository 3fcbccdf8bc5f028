package br.com.solvovia.puxxa;

import android.content.Context;

/**
 * Tells the push server that a notification, or the application, was opened.
 */
public class TrackTask extends PuxxaTask {

	public enum Type {
		PUXXA_NOTIFICATION_OPENED,
		PUXXA_APPLICATION_OPENED
	}

	public TrackTask(Context context, String notificationId, Type type) {
		super(context, Service.TRACK);
		addParameter("type", type.name());
		addParameter("notification", notificationId);
	}
}
