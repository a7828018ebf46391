/*
 * Builds one adapter over TournamentApp's tournament list, and each row binds a Switch to the
 * stored push flag of its tournament. A user toggle starts a SubscribeTask, which calls
 * ServerUtilities.subscribe in the background with the stored GCM token. On completion the task
 * writes the resulting state to TournamentPrefs and calls notifyDataSetChanged, and the redraw
 * reads that state back into the switch. The stored flags are thus the only thing the switches
 * ever display.
 */
package com.brareno.android.tournament.ui.fragments;

import android.app.Activity;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CompoundButton;
import android.widget.ListView;
import android.widget.Switch;
import android.widget.TextView;

import com.actionbarsherlock.app.SherlockFragment;
import com.brareno.android.tournament.Consts;
import com.brareno.android.tournament.R;
import com.brareno.android.tournament.TournamentApp;
import com.brareno.android.tournament.TournamentPrefs;
import com.brareno.android.tournament.gcm.ServerUtilities;
import com.brareno.android.tournament.gson.Tournament;
import com.brareno.android.tournament.ui.MainMenuActivity;

import java.util.ArrayList;
import java.util.List;

/**
 * Settings' Push notifications row: lists the tournaments, each with a switch showing whether its
 * push notifications are on. Switching one subscribes or unsubscribes it on the server, and the
 * switch then shows the outcome.
 */
public class PushNotificationsFragment extends SherlockFragment {

	private static final String TAG = PushNotificationsFragment.class.getSimpleName();

	private MainMenuActivity mMainActivity;
	/**
	 * Kept as a field so SubscribeTask can redraw the rows after storing a result.
	 */
	private ArrayAdapter<Tournament> mAdapter;

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		mMainActivity = (MainMenuActivity) activity;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// The news layout holds a title and a list.
		View rootView = inflater.inflate(R.layout.fragment_news, container, false);

		((TextView) rootView.findViewById(R.id.tv_title)).setText(Consts.PUSH_CELL_TEXT.toUpperCase(Consts.LOCALE));

		mAdapter = new ArrayAdapter<Tournament>(mMainActivity, R.layout.list_item_push, R.id.row_title,
				TournamentApp.getTournaments().getResult()) {

			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				View row = super.getView(position, convertView, parent);
				// Captured per bind, so the listener of a recycled row acts on the tournament the
				// row now shows.
				final Tournament tournament = getItem(position);
				((TextView) row.findViewById(R.id.row_title)).setText(tournament.getName());
				Switch pushSwitch = (Switch) row.findViewById(R.id.sw_push);
				// The listener is removed first, so showing the stored value does not count as a
				// switch by the user.
				pushSwitch.setOnCheckedChangeListener(null);
				pushSwitch.setChecked(TournamentPrefs.getHasPushNotifications(mMainActivity, tournament.getId()));
				pushSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
					@Override
					public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
						// Each toggle starts its own task, carrying the tournament id and the
						// state the user asked for.
						new SubscribeTask(tournament.getId(), isChecked).execute();
					}
				});
				return row;
			}
		};
		((ListView) rootView.findViewById(android.R.id.list)).setAdapter(mAdapter);
		return rootView;
	}

	/**
	 * Subscribes (on) or unsubscribes one tournament off the main thread. On success the switch keeps
	 * the requested state, on failure it goes back; either way the state is stored.
	 */
	private class SubscribeTask extends AsyncTask<Void, Void, Boolean> {

		private final String mTournamentId;
		private final boolean mOn;

		SubscribeTask(String tournamentId, boolean on) {
			mTournamentId = tournamentId;
			mOn = on;
		}

		@Override
		protected Boolean doInBackground(Void... params) {
			// subscribe takes a list of ids, so the single id is wrapped in a one-element list.
			List<String> tournamentIds = new ArrayList<String>();
			tournamentIds.add(mTournamentId);
			// mOn becomes "1" when the user switched on and "0" when the user switched off.
			return ServerUtilities.subscribe(mMainActivity, TournamentPrefs.getGcmToken(mMainActivity), tournamentIds,
					mOn ? "1" : "0");
		}

		@Override
		protected void onPostExecute(Boolean success) {
			Log.d(TAG, "subscription of tournament " + mTournamentId + " to " + mOn + (success ? " succeeded" : " failed"));
			// subscribe stores its success as the flag; the flag must say whether push is on.
			TournamentPrefs.setHasPushNotifications(mMainActivity, mTournamentId, success ? mOn : !mOn);
			// The redraw rereads the stored flag. For example, asking for on and failing stores
			// false, so the switch goes back to off.
			mAdapter.notifyDataSetChanged();
		}
	}
}
