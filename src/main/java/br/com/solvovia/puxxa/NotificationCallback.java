/*
 * Gets a push-server notification list, or a message on failure.
 */
package br.com.solvovia.puxxa;

import java.util.List;

import br.com.solvovia.puxxa.model.Notification;

public interface NotificationCallback {
	void onSucess(List<Notification> notifications);
	void onFail(String message);
}
