package com.syromex.apps.android.core.baseutils.logging;

import android.util.Log;

/**
 * Stand-in for the outside library's Logger (com.syromex.apps.android.core.baseutils), which cannot
 * be had. Debug and info lines are written to the Android log only while local logging is switched
 * on; warnings and errors are always written.
 */
public final class Logger {

	private static boolean localLogging = false;

	private Logger() {
	}

	public static boolean isLocalLoggingEnabled() {
		return localLogging;
	}

	public static void startLogging() {
		localLogging = true;
	}

	public static void stopLogging() {
		localLogging = false;
	}

	public static void d(String tag, String message) {
		if (localLogging) {
			Log.d(tag, message);
		}
	}

	public static void i(String tag, String message) {
		if (localLogging) {
			Log.i(tag, message);
		}
	}

	public static void w(String tag, String message) {
		Log.w(tag, message);
	}

	public static void e(String tag, String message) {
		Log.e(tag, message);
	}

	public static void e(String tag, String message, Throwable throwable) {
		Log.e(tag, message, throwable);
	}
}
