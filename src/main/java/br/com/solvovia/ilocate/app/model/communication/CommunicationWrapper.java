/*
 * Keeps an InboxMessage only through a weak reference, so the wrapper alone does not keep the
 * message alive.
 */
package br.com.solvovia.ilocate.app.model.communication;

import java.lang.ref.WeakReference;

public class CommunicationWrapper {
	WeakReference<InboxMessage> message;
	
	public CommunicationWrapper(InboxMessage message){
		this.message = new WeakReference<InboxMessage>(message);
	}
}
