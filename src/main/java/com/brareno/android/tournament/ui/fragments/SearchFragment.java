/*
 * Loads the tournament's teams when the view is created, with the operation that newServiceTask
 * defines, and shows them through mTeamsCallback. The callback removes teams already in My Teams,
 * builds a fresh adapter and reapplies any filter text typed while loading. The filter box and the
 * list both work on that adapter: text changes refilter it, and a tap stores the team in
 * TournamentPrefs and removes it from the adapter. The loading indicator is shown before the
 * request and hidden in both callback branches.
 */
package com.brareno.android.tournament.ui.fragments;

import android.app.Activity;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.brareno.android.tournament.Consts;
import com.brareno.android.tournament.R;
import com.brareno.android.tournament.TournamentApp;
import com.brareno.android.tournament.TournamentPrefs;
import com.brareno.android.tournament.adapters.list.CustomArrayAdapter;
import com.brareno.android.tournament.gson.Team;
import com.brareno.android.tournament.gson.Teams;
import com.brareno.android.tournament.ui.MainMenuActivity;
import com.brareno.android.tournament.webservices.Callback;
import com.brareno.android.tournament.webservices.Operation;
import com.brareno.android.tournament.webservices.Request;
import com.brareno.android.tournament.webservices.WebServiceTask;

import java.util.ArrayList;

/**
 * Lists the teams of the selected tournament that are not in My Teams, narrowed by typing in the
 * filter box. Tapping a team adds it to My Teams and takes it off this list.
 */
public class SearchFragment extends BaseListFragment {

	protected static final String TAG = SearchFragment.class.getSimpleName();

	private MainMenuActivity mMainActivity;
	private EditText mSearchFilter;
	private ListView mListView;
	private CustomArrayAdapter<Team> mTeamsAdapter;

	/**
	 * The response arrives as varargs, and only its first element is read.
	 */
	private Callback<Teams> mTeamsCallback = new Callback<Teams>() {

		@Override
		public void onServiceSuccess(Teams... response) {
			mMainActivity.hideLoadingIndicator();
			// Filtered against the stored My Teams, so teams added earlier are not offered again.
			Teams teams = TournamentPrefs.getTeamsWithoutMyTeams(mMainActivity, response[0]);
			if (teams == null) {
				Log.w(TAG, "Teams is null");
				return;
			}
			// The adapter gets its own copy, so removing a team never touches the result object.
			mTeamsAdapter = new CustomArrayAdapter<Team>(mMainActivity, R.layout.list_item_mainmenu,
					R.id.row_title, new ArrayList<Team>(teams.getResult()));
			mListView.setAdapter(mTeamsAdapter);
			// The text watcher skips filtering while the adapter is null, so text typed before the
			// teams arrived is applied here.
			mTeamsAdapter.getFilter().filter(mSearchFilter.getText());
		}

		@Override
		public void onServiceError(String errorMessage) {
			Log.e(TAG, errorMessage);
			Toast.makeText(mMainActivity, errorMessage, Toast.LENGTH_SHORT).show();
			// The indicator is hidden on failure too, so a failed load does not leave it showing.
			mMainActivity.hideLoadingIndicator();
		}
	};

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		mMainActivity = (MainMenuActivity) activity;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// The standings layout already holds a title, a filter box and a list.
		View rootView = inflater.inflate(R.layout.fragment_standings, container, false);

		((TextView) rootView.findViewById(R.id.tv_title)).setText(getString(R.string.search)
				.toUpperCase(Consts.LOCALE));
		mListView = (ListView) rootView.findViewById(android.R.id.list);
		mSearchFilter = (EditText) rootView.findViewById(R.id.clearable_edit);
		mSearchFilter.setHint(R.string.type_to_filter);
		mSearchFilter.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				// Only filter once the teams have been loaded
				if (mTeamsAdapter != null) {
					mTeamsAdapter.getFilter().filter(s);
				}
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
			}
		});
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The team is stored in My Teams before it is taken off this list.
				Team team = mTeamsAdapter.getItem(position);
				TournamentPrefs.addTeamToMyTeams(mMainActivity, team);
				// remove() drops the team from the unfiltered list; filtering again refreshes the
				// rows on screen.
				mTeamsAdapter.remove(team);
				mTeamsAdapter.getFilter().filter(mSearchFilter.getText());
				Toast.makeText(mMainActivity, getString(R.string.team_added_to_my_teams, team.getName()),
						Toast.LENGTH_SHORT).show();
			}
		});
		return rootView;
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);

		// An anonymous Request whose public tournamentId field is its parameter. Nothing in this
		// class reads the field, hence the suppressed warning.
		Request teamsRequest = new Request() {
			private static final long serialVersionUID = 5120478213509325416L;
			@SuppressWarnings("unused")
			public String tournamentId = TournamentApp.getCurrentlySelectedTournament().getId();
		};
		mMainActivity.showLoadingIndicator();
		// Runs the inherited mWebServiceTask with the request. The indicator shown just above is
		// hidden in either branch of mTeamsCallback.
		mWebServiceTask.executeQuickly(teamsRequest);
	}

	@Override
	protected WebServiceTask<Request, ?> newServiceTask() {
		// Binds TOURNAMENT_TEAMS to mTeamsCallback, parsing the reply as a Teams array and sending
		// the headers from prepareHeaders.
		return new WebServiceTask<Request, Teams>(Operation.TOURNAMENT_TEAMS, Teams[].class, mTeamsCallback,
				prepareHeaders());
	}
}
