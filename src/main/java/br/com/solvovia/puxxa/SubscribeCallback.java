/*
 * Told whether a subscription succeeded, with a message on failure.
 */
package br.com.solvovia.puxxa;

public interface SubscribeCallback {
	void onSuccess();
	void onFail(String message);
}
