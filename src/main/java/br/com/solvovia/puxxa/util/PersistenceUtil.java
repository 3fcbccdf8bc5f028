/*
 * Each save rewrites the whole file with just the subscriber key. A read returns null when the
 * file is missing or unreadable, or when it lacks that key.
 */
package br.com.solvovia.puxxa.util;

import android.content.Context;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Properties;

/**
 * The second copy of the push subscriber, in a properties file of the app's own files.
 */
public class PersistenceUtil {

	private static final String FILE = "puxxa.properties";
	private static final String SUBSCRIBER = "subscriber";

	public static String readSubscriberProperties(Context context) {
		Properties properties = new Properties();
		try (FileInputStream in = new FileInputStream(new File(context.getFilesDir(), FILE))) {
			properties.load(in);
		} catch (IOException e) {
			return null;
		}
		return properties.getProperty(SUBSCRIBER);
	}

	public static void saveSubscriberProperties(Context context, String subscriber) throws IOException {
		Properties properties = new Properties();
		// Properties refuses a null value with a NullPointerException, before the file is opened.
		properties.setProperty(SUBSCRIBER, subscriber);
		try (FileOutputStream out = new FileOutputStream(new File(context.getFilesDir(), FILE))) {
			properties.store(out, null);
		}
	}
}
