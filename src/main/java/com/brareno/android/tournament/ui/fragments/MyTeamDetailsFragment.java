/*
 * Builds its screen in onCreateView from two inputs: the team in its arguments and the row list of
 * TournamentApp's My Teams content. The click listener captures both as finals. A tap on row n
 * starts rows.get(n).fragmentClass through MainMenuActivity.startFragment, with the same team
 * object as its data.
 */
package com.brareno.android.tournament.ui.fragments;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.actionbarsherlock.app.SherlockFragment;
import com.brareno.android.tournament.Consts;
import com.brareno.android.tournament.R;
import com.brareno.android.tournament.TournamentApp;
import com.brareno.android.tournament.adapters.list.CustomArrayAdapter;
import com.brareno.android.tournament.content.BaseMenuItem;
import com.brareno.android.tournament.gson.Team;
import com.brareno.android.tournament.ui.MainMenuActivity;

import java.util.List;

/**
 * One of My Teams: its name over MyTeamsDetailContent's rows. A row opens its screen with the team
 * as argument, so that screen is narrowed to the team.
 */
public class MyTeamDetailsFragment extends SherlockFragment {

	private MainMenuActivity mMainActivity;

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		mMainActivity = (MainMenuActivity) activity;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// The key MainMenuActivity.startFragment gives the team.
		final Team team = (Team) getArguments().getSerializable(Consts.KEY_FRAGMENT_DATA_OBJECT + "_"
				+ Team.class.getSimpleName());
		// The adapter shows this very list in order, so a click position indexes it directly.
		final List<BaseMenuItem> rows = TournamentApp.getMyTeamsContent().getItems();

		// The news layout holds a title and a list.
		View rootView = inflater.inflate(R.layout.fragment_news, container, false);
		((TextView) rootView.findViewById(R.id.tv_title)).setText(team.getName().toUpperCase(Consts.LOCALE));
		ListView listView = (ListView) rootView.findViewById(android.R.id.list);
		// The title is set upper-cased with Consts.LOCALE above. Each row shows one BaseMenuItem
		// in R.id.row_title.
		listView.setAdapter(new CustomArrayAdapter<BaseMenuItem>(mMainActivity, R.layout.list_item_mainmenu,
				R.id.row_title, rows));
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				mMainActivity.startFragment(rows.get(position).fragmentClass, team);
			}
		});
		return rootView;
	}
}
