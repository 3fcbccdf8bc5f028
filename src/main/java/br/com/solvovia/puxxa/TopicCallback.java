/*
 * Gets the list of topics, or a message on failure.
 */
package br.com.solvovia.puxxa;

import java.util.List;

import br.com.solvovia.puxxa.model.Topic;

public interface TopicCallback {
	void onSuccess(List<Topic> topics);
	void onFail(String message);
}
