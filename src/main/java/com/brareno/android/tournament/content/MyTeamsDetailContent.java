/*
 * Holds the single row shown for a team, which is standings. getItems is empty until
 * populateDetailContent runs. That method clears first, so calling it again still leaves one row.
 */
package com.brareno.android.tournament.content;

import android.content.Context;

import com.brareno.android.tournament.R;
import com.brareno.android.tournament.gson.Tournament;
import com.brareno.android.tournament.ui.fragments.StandingsFragment;

import java.util.ArrayList;
import java.util.List;

/**
 * The rows shown for one of My Teams. Each row's screen is opened with the team as its argument.
 */
public class MyTeamsDetailContent
{
	private Context mContext;
	private List<BaseMenuItem> mItems = new ArrayList<BaseMenuItem>();

	public MyTeamsDetailContent(Context context)
	{
		mContext = context;
	}

	/**
	 * Live list, refilled in place by populateDetailContent.
	 */
	public List<BaseMenuItem> getItems()
	{
		return mItems;
	}

	/**
	 * Rebuilds the rows for a newly selected tournament.
	 */
	public void populateDetailContent(Tournament tournament)
	{
		mItems.clear();
		mItems.add(new BaseMenuItem(mContext.getString(R.string.main_menu_standings), StandingsFragment.class));
	}
}
