package com.brareno.android.tournament.webservices.urlconn;

/**
 * Hears the end of an upload or post task, on the main thread.
 */
public interface OnFinishedConnectionCallback {

	/**
	 * The parsed item the server answered, or null when the connection failed.
	 */
	void onFinishedConnection(Object response);
}
