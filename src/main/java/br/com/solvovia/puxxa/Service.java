package br.com.solvovia.puxxa;

/**
 * The push server's services, each under its own path.
 */
enum Service {
	SUBSCRIBE("subscribe"),
	TOPIC("topics"),
	TOPIC_UPDATE("topics/update"),
	NOTIFICATION("notifications"),
	TRACK("track");

	final String path;

	Service(String path) {
		this.path = path;
	}
}
