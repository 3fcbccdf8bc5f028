package br.com.solvovia.ilocate.app.util.log;

import android.util.Log;

/**
 * A Logger only carries a tag; all output is gated by the static enabled flag, which starts false.
 */
public class Logger {

	/**
	 * These settings are static and shared by every Logger, so changing them affects all later
	 * blocks.
	 */
	public static class blockDefaults {
		/**
		 * The character used to draw the block lines.
		 */
		public static char brick = '=';

		/**
		 * The length of the block lines.
		 */
		public static int length = 100;
	}

	public static final int LEVEL_DEBUG = 0;
	public static final int LEVEL_WARN = 1;
	public static final int LEVEL_ERROR = 2;

	/**
	 * Global switch: every method except enforceBlock returns without logging while this is false.
	 */
	public static boolean enabled = false;

	private final String TAG;

	/**
	 * Initiates the Logger with a TAG name.
	 * 
	 * @param tagName
	 *            The TAG value to be used on the log messages.
	 */
	public Logger(String tagName) {
		this.TAG = tagName;
	}

	/**
	 * Returns a new Logger on each call; nothing is cached.
	 */
	public static Logger getInstance(String tagName) {
		return new Logger(tagName);
	}

	/**
	 * Prints a message at "Debug" level.
	 * 
	 * @param message
	 */
	@SuppressWarnings("SameReturnValue")
    public Logger debug(final String message) {
		if (enabled) {
        }
		
		return this;
	}

	/**
	 * Prints any {@link Writable} object at "Debug" level.
	 * 
	 * @param writable
	 */
	@SuppressWarnings("UnusedReturnValue")
    public Logger debug(Writable... writable) {
		if (writable != null && enabled) {
			for (Writable aWritable : writable) {
				// getMessages must not return null, because the loop would throw outside any
				// catch.
				for (String message : aWritable.getMessages()) {
					debug(message);
				}
			}
		}
		
		return this;
	}

	/**
	 * Prints any {@link Writable} object at "Error" level.
	 * 
	 * @param writable
	 */
	@SuppressWarnings("UnusedReturnValue")
    public Logger error(Writable... writable) {
		if (writable != null && enabled) {
			for (Writable aWritable : writable) {
				for (String message : aWritable.getMessages()) {
					try {
						// Any Throwable from logging is swallowed, so logging never passes a
						// failure on to the caller.
						Log.e(TAG, message);
					}catch(Throwable t){}
				}
			}
		}
		
		return this;
	}
	
	/**
	 * Prints a message at "Error" level.
	 * 
	 * @param message
	 */
	public Logger error(final String message) {
        return Logger.this.error(message, null);
	}

	/**
	 * Prints a message at "Error" level.
	 * 
	 * @param message
	 */
	@SuppressWarnings("UnusedReturnValue")
    public Logger error(final String message, Throwable throwable) {
		if (enabled) {
			try {
				Log.e(TAG, message, throwable);
			} catch (Throwable t) {
			}
		}

		return this;
	}

	/**
	 * Prints any {@link Writable} object at "Warn" level.
	 * 
	 * @param writable
	 */
	public void warn(Writable... writable) {
		if (writable != null && enabled) {
			for (Writable aWritable : writable) {
				for (String message : aWritable.getMessages()) {
					// The warn level reuses debug output with a "WARN: " prefix instead of Log.w.
					debug("WARN: " + message);
				}
			}
		}
	}

	/**
	 * Logs a formatted block with the messages inside using the Debug level
	 * logger with block's handler named 'label'.
	 * 
	 * @param label
	 * @param writable
	 */
	public Logger block(String label, Writable... writable) {
		return block(LEVEL_DEBUG, label, writable);
	}

	/**
	 * Logs a formatted block with the messages inside using the Debug level
	 * logger.
	 * 
	 * @param writable
	 */
	public Logger block(Writable... writable) {
		return block(LEVEL_DEBUG, writable);
	}

	/**
	 * Logs a formatted block with the messages inside using the Debug level
	 * logger.
	 * 
	 * @param writable
	 */
	public Logger enforceBlock(String label, Writable... writable) {
		// Unlike block, this ignores enabled and always writes at debug level; label and writable
		// must not be null.
		StringBuilder blockStart = new StringBuilder(), blockEnd = new StringBuilder();

		for (int i = 0; i < blockDefaults.length; i++) {
			blockEnd.append(blockDefaults.brick);
		}

		int handlerArea = 2 + label.length();

		// A label longer than length minus 2 makes this negative; then no bricks are added and the
		// header is wider than the end line.
		int freeSlots = blockDefaults.length - handlerArea;

		int remains = freeSlots % 2;

		double pre = Math.floor(freeSlots / 2);

		for (int i = 0; i < (int) pre; i++) {
			blockStart.append(blockDefaults.brick);
		}

		blockStart.append("[");
		blockStart.append(label);
		blockStart.append("]");

		for (int i = 0; i < (int) pre; i++) {
			blockStart.append(blockDefaults.brick);
		}

		if (remains == 1) {
			blockStart.append(blockDefaults.brick);
		}

		Log.d(TAG, blockStart.toString());

		for (Writable aWritable : writable) {
			for (String message : aWritable.getMessages()) {
				try {
					Log.d(TAG, message);
				}catch(Throwable e){}
			}
		}

		Log.d(TAG, blockEnd.toString());

		return this;
	}

	/**
	 * Logs a formatted block with the messages inside, choosing any Logger
	 * level (Debug, Warn, Error - from Logger class).
	 * 
	 * @param loggerLevel
	 * @param writable
	 */
	public Logger block(int loggerLevel, Writable... writable) {
		if (enabled) {
			StringBuilder blockLine = new StringBuilder();

			for (int i = 0; i < blockDefaults.length; i++) {
				blockLine.append(blockDefaults.brick);
			}

			// noinspection NonExhaustiveSwitch
			switch (loggerLevel) {
				default:
					Logger.this.debug(writable);
					break;
				case LEVEL_WARN:
					Logger.this.warn(writable);
					break;
				case LEVEL_ERROR:
					// Only the error level draws frame lines; debug and warn print the messages
					// without them.
					Log.e(TAG, blockLine.toString());
					Logger.this.error(writable);
					Log.e(TAG, blockLine.toString());
					break;
			}
		}
		
		return this;
	}

	/**
	 * Logs a formatted block with the messages inside, choosing any Logger
	 * level (Debug, Warn, Error - from Logger class), with block's handler
	 * named 'label'.
	 * 
	 * @param loggerLevel
	 * @param label
	 * @param writable
	 */
	public Logger block(int loggerLevel, String label, Writable... writable) {
		if (enabled) {
			StringBuilder blockStart = new StringBuilder(), blockEnd = new StringBuilder();

			for (int i = 0; i < blockDefaults.length; i++) {
				blockEnd.append(blockDefaults.brick);
			}

			// label.length() runs outside the try below, so a null label throws.
			int handlerArea = 2 + label.length();

			int freeSlots = blockDefaults.length - handlerArea;

			int remains = freeSlots % 2;

			double pre = Math.floor(freeSlots / 2);

			for (int i = 0; i < (int) pre; i++) {
				blockStart.append(blockDefaults.brick);
			}

			blockStart.append("[");
			blockStart.append(label);
			blockStart.append("]");

			for (int i = 0; i < (int) pre; i++) {
				blockStart.append(blockDefaults.brick);
			}

			if (remains == 1) {
				blockStart.append(blockDefaults.brick);
			}
			
			// Failures anywhere in the switch are swallowed.
			try {
				// noinspection NonExhaustiveSwitch
				switch (loggerLevel) {
					default:
						Logger.this.debug(writable);
						break;
					case LEVEL_WARN:
						Logger.this.warn(writable);
						break;
					case LEVEL_ERROR:
						Log.e(TAG, blockStart.toString());
						Logger.this.error(writable);
						Log.e(TAG, blockEnd.toString());
						break;
				}
			}catch(Throwable t){}
		}

		return this;
	}
}
