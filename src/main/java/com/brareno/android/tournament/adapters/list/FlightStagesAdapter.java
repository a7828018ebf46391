/*
 * For each pool row, builds a nested list of team-record rows inside ll_team_records. The outer
 * pool row is recycled, but the record rows are inflated fresh on every getView. The optional
 * mTeam is matched by id to pick out the row to highlight.
 */
package com.brareno.android.tournament.adapters.list;

import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.brareno.android.tournament.R;
import com.brareno.android.tournament.gson.FlightStageStanding;
import com.brareno.android.tournament.gson.Team;
import com.brareno.android.tournament.gson.TeamRecords;
import com.brareno.android.tournament.ui.MainMenuActivity;

import java.util.ArrayList;
import java.util.List;

/**
 * One row per pool: its name over its teams' records (wins, losses, ties). The given team, if
 * any, is highlighted.
 */
public class FlightStagesAdapter extends CustomArrayAdapter<FlightStageStanding> {

	private static final int HIGHLIGHT_COLOR = 0xFFFFF59D;

	private final Team mTeam;

	/**
	 * Keeps a copy of the pools: StandingsPoolPlayFragment clears its list right after handing
	 * it over.
	 */
	public FlightStagesAdapter(MainMenuActivity activity, List<FlightStageStanding> pools, Team team) {
		super(activity, R.layout.list_item_pool_standing, new ArrayList<FlightStageStanding>(pools));
		mTeam = team;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		LayoutInflater inflater = LayoutInflater.from(getContext());
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.list_item_pool_standing, parent, false);
		}
		FlightStageStanding pool = getItem(position);
		((TextView) convertView.findViewById(R.id.row_title)).setText(pool.getName());

		ViewGroup records = (ViewGroup) convertView.findViewById(R.id.ll_team_records);
		// A recycled pool row still holds the previous pool's record rows, so they are removed
		// first to keep them from piling up.
		records.removeAllViews();
		// Requires getTeamRecords to be non-null. The loop throws on null.
		for (TeamRecords record : pool.getTeamRecords()) {
			// The row is inflated against records to get fitting layout params, but it is not
			// attached yet; addView below attaches it.
			View row = inflater.inflate(R.layout.list_item_team_record, records, false);
			TextView name = (TextView) row.findViewById(R.id.tv_record_team);
			name.setText(record.getTeam_name());
			((TextView) row.findViewById(R.id.tv_record_wins)).setText(String.valueOf(record.getWins()));
			((TextView) row.findViewById(R.id.tv_record_losses)).setText(String.valueOf(record.getLosses()));
			((TextView) row.findViewById(R.id.tv_record_ties)).setText(String.valueOf(record.getTies()));
			// The team is matched by id, so an equal team held in a different object still
			// matches. With no team given, nothing is highlighted.
			if (mTeam != null && record.getTeam_id().equals(mTeam.getId())) {
				// Record rows are always new, so a highlight never carries over to another team's
				// row and never needs resetting.
				row.setBackgroundColor(HIGHLIGHT_COLOR);
				name.setTypeface(Typeface.DEFAULT_BOLD);
			}
			records.addView(row);
		}
		return convertView;
	}
}
