/*
 * Stand-in for the core of Crashlytics 2.x (com.crashlytics.android.core.CrashlyticsCore): not the real
 * library. log() writes to the Android log and logException() logs the exception; both keep what they
 * got in memory (getLog(), getLoggedExceptions()) instead of sending a crash report.
 */
package com.crashlytics.android.core;

import android.util.Log;

import java.util.ArrayList;
import java.util.List;

/**
 * Collects the log lines and non-fatal exceptions that would go with a crash report.
 */
public class CrashlyticsCore {
	private static final String TAG = CrashlyticsCore.class.getSimpleName();

	private final List<String> mLog = new ArrayList<String>();
	private final List<Throwable> mExceptions = new ArrayList<Throwable>();

	/**
	 * Writes the message to the Android log and keeps it, as "priority/tag: msg".
	 */
	public void log(int priority, String tag, String msg) {
		Log.println(priority, tag, msg);
		mLog.add(priority + "/" + tag + ": " + msg);
	}

	/**
	 * Keeps a caught exception as a non-fatal issue.
	 */
	public void logException(Throwable throwable) {
		Log.w(TAG, "Non-fatal exception recorded", throwable);
		mExceptions.add(throwable);
	}

	/**
	 * The lines given to log(), oldest first.
	 */
	public List<String> getLog() {
		return mLog;
	}

	/**
	 * The exceptions given to logException(), oldest first.
	 */
	public List<Throwable> getLoggedExceptions() {
		return mExceptions;
	}
}
