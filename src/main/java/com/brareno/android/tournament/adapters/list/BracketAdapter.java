/*
 * Feeds a RecyclerView grid from two pieces of shared state: mBracket and mFirstVisibleRound.
 * setModel and incrementFirstVisibleRound change that state and then call notifyDataSetChanged.
 * getItemCount and onBindViewHolder then work out the cells again from it. getGames finds a round
 * by a linear search, so every bind goes through the bracket's round list.
 */
package com.brareno.android.tournament.adapters.list;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.brareno.android.tournament.R;
import com.brareno.android.tournament.gson.Bracket;
import com.brareno.android.tournament.gson.BracketNode;
import com.brareno.android.tournament.gson.BracketRound;

import java.util.List;

/**
 * Lays a bracket's rounds out side by side, numCols rounds at a time starting at the first
 * visible round: column c shows round firstVisibleRound + c, one game per row. The grid fills
 * its rows left to right, so position p is row p / numCols, column p % numCols; a cell past
 * the end of its round's games stays empty.
 */
public class BracketAdapter extends RecyclerView.Adapter<BracketAdapter.GameViewHolder> {

	/**
	 * Used to inflate the game cells and to load the TBD text.
	 */
	private final Activity mActivity;
	/**
	 * Must be positive, because getItemCount multiplies by it and onBindViewHolder divides by it.
	 * It must also match the grid's column count, or position p would not land in column p %
	 * numCols.
	 */
	private final int mNumCols;
	private Bracket mBracket;
	/** Rounds are numbered from 1. */
	private int mFirstVisibleRound = 1;

	public BracketAdapter(Activity activity, int numCols) {
		mActivity = activity;
		mNumCols = numCols;
	}

	/**
	 * Shows this bracket, or nothing for null. The first visible round is kept while the new
	 * bracket has it.
	 */
	public void setModel(Bracket bracket) {
		mBracket = bracket;
		// Example: a user viewing round 3 gets a new bracket with only 2 rounds, so the view goes
		// back to round 1. A null bracket has 0 rounds, so it also resets to 1.
		if (mFirstVisibleRound > getNumRounds()) {
			mFirstVisibleRound = 1;
		}
		notifyDataSetChanged();
	}

	public int getFirstVisibleRound() {
		return mFirstVisibleRound;
	}

	/**
	 * Moves the first visible round by increment (+1 or -1), staying between the first and the
	 * last round.
	 */
	public void incrementFirstVisibleRound(int increment) {
		int round = mFirstVisibleRound + increment;
		// Example: with 4 rounds and round 4 first, +1 gives 5, which is refused, and nothing is
		// redrawn. Columns that run past the last round simply stay empty.
		if (round >= 1 && round <= getNumRounds()) {
			mFirstVisibleRound = round;
			notifyDataSetChanged();
		}
	}

	private int getNumRounds() {
		if (mBracket == null || mBracket.getBracket_rounds() == null) {
			return 0;
		}
		return mBracket.getBracket_rounds().size();
	}

	/**
	 * The games of the round with this number, or null when the bracket has no such round.
	 */
	private List<BracketNode> getGames(int roundNumber) {
		// This early return also covers a null bracket, so the loop below never touches a null
		// mBracket.
		if (getNumRounds() == 0) {
			return null;
		}
		for (BracketRound round : mBracket.getBracket_rounds()) {
			// Rounds are matched by their own round number, not by their place in the list, so the
			// order of the list does not matter.
			if (round.getRound() == roundNumber) {
				return round.getBracket_nodes();
			}
		}
		return null;
	}

	/**
	 * As many rows as the visible round with the most games.
	 */
	@Override
	public int getItemCount() {
		int rows = 0;
		// Example: numCols 2, first round 1, round 1 with 8 games and round 2 with 4. That gives 8
		// rows and 16 cells, and column 1 is blank in rows 4 to 7.
		for (int c = 0; c < mNumCols; c++) {
			List<BracketNode> games = getGames(mFirstVisibleRound + c);
			if (games != null && games.size() > rows) {
				rows = games.size();
			}
		}
		// This is 0 when no visible round has games, and then the grid is empty.
		return rows * mNumCols;
	}

	@Override
	public GameViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		View view = LayoutInflater.from(mActivity).inflate(R.layout.list_item_bracket_game, parent, false);
		return new GameViewHolder(view);
	}

	@Override
	public void onBindViewHolder(GameViewHolder holder, int position) {
		// Example: position 5 with numCols 2 is column 1, row 2, which is the third game of round
		// mFirstVisibleRound + 1.
		List<BracketNode> games = getGames(mFirstVisibleRound + position % mNumCols);
		int row = position / mNumCols;
		if (games == null || row >= games.size()) {
			// INVISIBLE, not GONE, keeps the cell's space so the other columns stay aligned. A
			// holder reused for a real game is made visible again below.
			holder.itemView.setVisibility(View.INVISIBLE);
			return;
		}
		BracketNode game = games.get(row);
		holder.itemView.setVisibility(View.VISIBLE);
		holder.mTeam1.setText(teamName(game.getTeam_1_name()));
		holder.mScore1.setText(game.getTeam_1_score());
		holder.mTeam2.setText(teamName(game.getTeam_2_name()));
		holder.mScore2.setText(game.getTeam_2_score());
	}

	/**
	 * A team not known yet (a game still to be decided) is shown as "TBD".
	 */
	private String teamName(String name) {
		return name != null ? name : mActivity.getString(R.string.bracket_team_tbd);
	}

	/**
	 * One game: both teams with their scores.
	 */
	public static class GameViewHolder extends RecyclerView.ViewHolder {
		final TextView mTeam1;
		final TextView mScore1;
		final TextView mTeam2;
		final TextView mScore2;

		public GameViewHolder(View itemView) {
			super(itemView);
			// The four text views are looked up once per holder and reused on every bind.
			mTeam1 = (TextView) itemView.findViewById(R.id.tv_bracket_team1);
			mScore1 = (TextView) itemView.findViewById(R.id.tv_bracket_score1);
			mTeam2 = (TextView) itemView.findViewById(R.id.tv_bracket_team2);
			mScore2 = (TextView) itemView.findViewById(R.id.tv_bracket_score2);
		}
	}
}
