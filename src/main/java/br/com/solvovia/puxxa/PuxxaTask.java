package br.com.solvovia.puxxa;

import android.content.Context;
import android.net.Uri;
import android.os.AsyncTask;
import android.util.Log;

import br.com.solvovia.ilocate.app.util.Constants;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * One call to the push server: the service's path on the server the settings name, the
 * application's name and token, the subscriber, and the task's own parameters. The body of the
 * answer, or null when there is none, reaches onPostExecute.
 */
public abstract class PuxxaTask extends AsyncTask<Void, Void, String> {

	protected Context context;
	private Service service;
	private final Map<String, String> parameters = new LinkedHashMap<>();

	public PuxxaTask(Context context, Service service) {
		this.context = context;
		this.service = service;
	}

	public void addParameter(String name, String value) {
		parameters.put(name, value);
	}

	public void setService(Service service) {
		this.service = service;
	}

	/**
	 * The development host wins when set (a path alone is taken on the app's own server);
	 * otherwise the sandbox or the production server.
	 */
	private String serverUrl() {
		String host = Puxxa.getString(context, Puxxa.PUSH_SERVICE_DEVELOPEMENT_HOST);
		if (host != null && !host.isEmpty() && !host.contains("://")) {
			host = Constants.URL_HOST() + host;
		}
		if (host == null || host.isEmpty()) {
			host = "true".equals(Puxxa.getString(context, Puxxa.PUSH_SERVICE_SANDBOX)) ? Puxxa.URL_SANDBOX : Puxxa.URL;
		}
		return host.endsWith("/") ? host : host + "/";
	}

	@Override
	protected String doInBackground(Void... nothing) {
		Uri.Builder url = Uri.parse(serverUrl() + service.path).buildUpon()
				.appendQueryParameter("name", Puxxa.getString(context, Puxxa.PUSH_SERVICE_NAME))
				.appendQueryParameter("token", Puxxa.getString(context, Puxxa.PUSH_SERVICE_TOKEN));
		String subscriber = Puxxa.getSubscriber(context);
		if (subscriber != null) {
			url.appendQueryParameter("subscriber", subscriber);
		}
		for (Map.Entry<String, String> parameter : parameters.entrySet()) {
			if (parameter.getValue() != null) {
				url.appendQueryParameter(parameter.getKey(), parameter.getValue());
			}
		}
		try {
			HttpURLConnection connection = (HttpURLConnection) new URL(url.build().toString()).openConnection();
			InputStream in = connection.getResponseCode() < 400 ? connection.getInputStream() : connection.getErrorStream();
			ByteArrayOutputStream body = new ByteArrayOutputStream();
			byte[] buffer = new byte[4096];
			for (int n; in != null && (n = in.read(buffer)) > 0; ) {
				body.write(buffer, 0, n);
			}
			return body.toString("UTF-8");
		} catch (Exception e) {
			Log.e(Puxxa.TAG, "No answer from " + service.path, e);
			return null;
		}
	}
}
