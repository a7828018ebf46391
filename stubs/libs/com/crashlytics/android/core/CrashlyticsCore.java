/*
 * Stand-in for the core of Crashlytics 2.x (com.crashlytics.android.core.CrashlyticsCore): not the real
 * library. log() and logException() write to the Android log instead of sending a crash report.
 */
package com.crashlytics.android.core;

import android.util.Log;

/**
 * Takes the log lines and non-fatal exceptions that would go with a crash report.
 */
public class CrashlyticsCore {
	private static final String TAG = CrashlyticsCore.class.getSimpleName();

	/**
	 * Writes the message to the Android log.
	 */
	public void log(int priority, String tag, String msg) {
		// The real core also has a one-argument log(String); this stub lacks it.
		Log.println(priority, tag, msg);
	}

	/**
	 * Logs a caught exception as a non-fatal issue.
	 */
	public void logException(Throwable throwable) {
		Log.w(TAG, "Non-fatal exception", throwable);
	}
}
