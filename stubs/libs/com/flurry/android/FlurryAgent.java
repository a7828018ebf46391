/*
 * Stand-in for the Flurry analytics agent (com.flurry.android.FlurryAgent): not the real library. It
 * logs the start and end of each session; nothing is sent anywhere.
 */
package com.flurry.android;

import android.content.Context;
import android.util.Log;

/**
 * Tracks analytics sessions: a session lasts while at least one context has started one and not
 * ended it.
 */
public final class FlurryAgent {
	private static final String TAG = FlurryAgent.class.getSimpleName();

	private static int sOpenContexts;

	private FlurryAgent() {
	}

	/**
	 * Starts (or joins) the session for the given context and API key.
	 */
	public static synchronized void onStartSession(Context context, String apiKey) {
		if (sOpenContexts == 0) {
			Log.i(TAG, "Session started with key " + apiKey);
		}
		sOpenContexts++;
	}

	/**
	 * Ends the given context's part of the session; the session ends with the last one.
	 */
	public static synchronized void onEndSession(Context context) {
		if (sOpenContexts > 0) {
			sOpenContexts--;
			if (sOpenContexts == 0) {
				// Ends at once; the real agent first waits the continue-session interval, 10 s by
				// default.
				Log.i(TAG, "Session ended");
			}
		}
	}
}
