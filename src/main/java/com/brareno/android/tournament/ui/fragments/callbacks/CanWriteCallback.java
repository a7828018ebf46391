/*
 * Takes the answer to a can-write request and saves the boolean it carries in TournamentPrefs,
 * keyed by the id of the tournament selected at the moment the answer is handled. Errors are only
 * logged and leave the stored value unchanged.
 */
package com.brareno.android.tournament.ui.fragments.callbacks;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

import com.brareno.android.tournament.TournamentApp;
import com.brareno.android.tournament.TournamentPrefs;
import com.brareno.android.tournament.gson.CanWrite;
import com.brareno.android.tournament.webservices.Callback;

/**
 * Stores the answer of a can-write request as the signed-in user's write permission for the
 * currently selected tournament (the tournament the request was made for).
 */
public class CanWriteCallback implements Callback<CanWrite> {
	private static final String TAG = CanWriteCallback.class.getSimpleName();

	private Activity mActivity;

	/**
	 * @param activity - may be null; the application context is used then.
	 */
	public CanWriteCallback(Activity activity) {
		mActivity = activity;
	}

	@Override
	public void onServiceSuccess(CanWrite... response) {
		// The activity is used when one was given. TournamentApp's context is used when the
		// callback was built without one.
		Context context = (mActivity != null) ? mActivity : TournamentApp.getContext();
		String tournamentId = TournamentApp.getCurrentlySelectedTournament().getId();
		// Only the first element is read: the service answers with a single object, which arrives
		// as a one-element array.
		boolean canWrite = response[0].canWrite();
		Log.v(TAG, "write permission for tournament " + tournamentId + ": " + canWrite);
		TournamentPrefs.setTourneyWritePermission(context, tournamentId, canWrite);
	}

	@Override
	public void onServiceError(String errorMessage) {
		// The permission stored before stays as it was.
		Log.e(TAG, "can_write failed: " + errorMessage);
	}
}
