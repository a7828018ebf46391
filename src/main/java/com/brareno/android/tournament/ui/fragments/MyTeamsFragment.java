/*
 * Reads My Teams from TournamentPrefs each time showMyTeams runs, and rebuilds the list adapter
 * from scratch. showMyTeams runs when the view is created, after every remove tap, and from a back
 * stack listener. That listener is registered in onCreateView and removed in onDestroyView, so it
 * lives only as long as the view. A tapped row hands its Team to MyTeamDetailsFragment through
 * MainMenuActivity.startFragment.
 */
package com.brareno.android.tournament.ui.fragments;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.actionbarsherlock.app.SherlockFragment;
import com.brareno.android.tournament.Consts;
import com.brareno.android.tournament.R;
import com.brareno.android.tournament.TournamentPrefs;
import com.brareno.android.tournament.adapters.list.CustomArrayAdapter;
import com.brareno.android.tournament.gson.Team;
import com.brareno.android.tournament.gson.Teams;
import com.brareno.android.tournament.ui.MainMenuActivity;

import java.util.ArrayList;
import java.util.List;

/**
 * Lists My Teams of the selected tournament. Tapping a team opens its rows (MyTeamDetailsFragment);
 * a team's remove button takes it out of My Teams.
 */
public class MyTeamsFragment extends SherlockFragment {

	private MainMenuActivity mMainActivity;
	private ListView mListView;

	/**
	 * Lists the teams again whenever this screen is back on top: Search, opened over it, may have
	 * added teams.
	 */
	private FragmentManager.OnBackStackChangedListener mBackStackListener = new FragmentManager.OnBackStackChangedListener() {
		@Override
		public void onBackStackChanged() {
			// The listener fires on every back stack change of the shared container. Comparing the
			// fragment now in menuitem_detail_container with this one limits the reload to the
			// moments this screen is the one showing.
			if (getFragmentManager().findFragmentById(R.id.menuitem_detail_container) == MyTeamsFragment.this) {
				showMyTeams();
			}
		}
	};

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		mMainActivity = (MainMenuActivity) activity;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// The news layout holds a title and a list.
		View rootView = inflater.inflate(R.layout.fragment_news, container, false);

		((TextView) rootView.findViewById(R.id.tv_title)).setText(getString(R.string.my_teams)
				.toUpperCase(Consts.LOCALE));
		mListView = (ListView) rootView.findViewById(android.R.id.list);
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				mMainActivity.startFragment(MyTeamDetailsFragment.class, (Team) parent.getItemAtPosition(position));
			}
		});
		showMyTeams();
		// Added after the first listing and paired with the removal in onDestroyView, so the
		// listener does not outlive the list it updates.
		getFragmentManager().addOnBackStackChangedListener(mBackStackListener);
		return rootView;
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		getFragmentManager().removeOnBackStackChangedListener(mBackStackListener);
	}

	/**
	 * Lists the stored teams in their stored order, so a row's position is the index that
	 * removeTeamFromMyTeams takes.
	 */
	private void showMyTeams() {
		Teams myTeams = TournamentPrefs.getMyTeams(mMainActivity);
		// When nothing has been stored yet, the result is an empty list, so the screen shows no
		// rows instead of failing on null.
		List<Team> teams = myTeams == null ? new ArrayList<Team>() : myTeams.getResult();
		mListView.setAdapter(new CustomArrayAdapter<Team>(mMainActivity, R.layout.list_item_my_team, R.id.row_title,
				teams) {

			@Override
			public View getView(final int position, View convertView, ViewGroup parent) {
				View row = super.getView(position, convertView, parent);
				// Rows are recycled, so the listener is set on every getView. The new listener
				// binds the current position, so a reused row removes the team it now shows.
				row.findViewById(R.id.btn_remove).setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// Removal by index relies on this adapter's order matching the stored
						// order. Reloading right afterwards gives every row its new position:
						// removing index 1 of three teams moves the old index 2 to index 1.
						TournamentPrefs.removeTeamFromMyTeams(mMainActivity, position);
						showMyTeams();
					}
				});
				return row;
			}
		});
	}
}
