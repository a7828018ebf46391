package com.brareno.android.tournament.webservices;

/**
 * A Callback that also hears the upload progress of POST_WITH_FILE operations.
 */
public interface CallbackWithProgress<B> extends Callback<B> {

	/**
	 * Called from the uploading thread with the percentage (0-100) of the body written.
	 */
	void onReceivedProgress(int percent);
}
