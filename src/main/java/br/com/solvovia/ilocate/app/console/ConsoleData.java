/*
 * Accumulates a growing HTML log. Each debug, warn, error or success call appends one line made of
 * the upper-cased label, the current time, the calling thread's name and the text, with warn,
 * error and success wrapping the text in a blue, red or green font tag. Every call returns the
 * same instance so calls can be chained, and toString hands back everything appended so far as one
 * HTML string.
 */
package br.com.solvovia.ilocate.app.console;

import java.text.SimpleDateFormat;
import java.util.Date;

public class ConsoleData {

	/**
	 * Each color template takes the entry text as its single %s; debug leaves the text unwrapped.
	 */
	private static final String RED = "<font color='#e92600'>%s</font>";
	private static final String BLUE = "<font color='#277bda'>%s</font>";
	private static final String GREEN = "<font color='#35B63F'>%s</font>";

	private static final int MAX = 30;

	private static final String NON_THIN = "[^iIl1\\.,']";
	private static final int PAD = 15;
	/**
	 * Fields in order are label, time, thread name and text; for example debug("mqtt", "ok") on
	 * thread main yields "MQTT [time] main: ok <br />", with the br tag ending each entry.
	 */
	private static final String PATTERN = "%s [%s] %s: %s <br />";

	private static SimpleDateFormat formatter = new SimpleDateFormat("HH:mm:ss");

	/**
	 * Entries are only appended and never cleared, so the log grows for the life of the instance.
	 */
	private StringBuilder sb = new StringBuilder();

	public String toString() {
		return sb.toString();
	}

	/**
	 * The time is taken at the moment of the call and the thread name is the caller's, so entries
	 * from different threads can be told apart.
	 */
	private void apply(String label, String texto) {
		String upper = label.toUpperCase();
		Date curr = new Date();
		String entry = String.format(PATTERN, upper, formatter.format(curr), Thread.currentThread().getName(),
				texto);
		sb.append(entry);
	}

	public ConsoleData debug(String label, String texto) {
		apply(label, texto);
		return this;
	}

	public ConsoleData warn(String label, String texto) {
		apply(label, String.format(BLUE, texto));
		return this;
	}

	public ConsoleData error(String label, String texto) {
		apply(label, String.format(RED, texto));
		return this;
	}

	public ConsoleData success(String label, String texto) {
		apply(label, String.format(GREEN, texto));
		return this;
	}

	private int textWidth(String str) {
		return str.length() - str.replaceAll(NON_THIN, "").length() / 2;
	}

	private String ellipsize(String text, int max) {

		if (textWidth(text) <= max)
			return text;

		int end = text.lastIndexOf(' ', max - 3);
		if (end == -1)
			return text.substring(0, max - 3) + "...";

		int newEnd = end;
		do {
			end = newEnd;
			newEnd = text.indexOf(' ', end + 1);

			if (newEnd == -1)
				newEnd = text.length();

		} while (textWidth(text.substring(0, newEnd) + "...") < max);

		return text.substring(0, end) + "...";
	}

}
