/*
 * Holds the main menu's rows twice: as an ordered list for the adapter and as a map from list
 * position to row. populateMainMenu must run before either one is read. It clears both first, so
 * calling it again does not duplicate the rows.
 */
package com.brareno.android.tournament.content;

import android.content.Context;

import com.brareno.android.tournament.R;
import com.brareno.android.tournament.gson.Tournament;
import com.brareno.android.tournament.ui.fragments.AnnouncementsFragment;
import com.brareno.android.tournament.ui.fragments.EventsFragment;
import com.brareno.android.tournament.ui.fragments.NewsFragment;
import com.brareno.android.tournament.ui.fragments.PhotoGalleryListFragment;
import com.brareno.android.tournament.ui.fragments.StandingsFragment;
import com.brareno.android.tournament.ui.fragments.VideoGalleryListFragment;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The rows of the main menu. MainMenuActivity passes a row's list position as "item_id", and the
 * opened screen looks its row up in getItemMap() by that number, so the map is keyed by the same
 * positions.
 */
public class MainMenuContent
{
	/**
	 * Used only to turn the row names' string resources into text.
	 */
	private Context mContext;
	private List<BaseMenuItem> mItems = new ArrayList<BaseMenuItem>();
	private Map<Integer, BaseMenuItem> mItemMap = new HashMap<Integer, BaseMenuItem>();

	public MainMenuContent(Context context)
	{
		mContext = context;
	}

	/**
	 * Returns the live list, not a copy. populateMainMenu refills this same object, so anyone
	 * holding it sees the new rows.
	 */
	public List<BaseMenuItem> getItems()
	{
		return mItems;
	}

	public Map<Integer, BaseMenuItem> getItemMap()
	{
		return mItemMap;
	}

	/**
	 * Rebuilds the rows for a newly selected tournament. The rows are the same for every
	 * tournament: each screen reads the current tournament itself.
	 */
	public void populateMainMenu(Tournament tournament)
	{
		// Both collections are cleared together, so the map keys keep matching the list positions.
		mItems.clear();
		mItemMap.clear();
		addItem(R.string.main_menu_announcements, AnnouncementsFragment.class);
		addItem(R.string.main_menu_events, EventsFragment.class);
		addItem(R.string.main_menu_news, NewsFragment.class);
		addItem(R.string.main_menu_photos, PhotoGalleryListFragment.class);
		addItem(R.string.main_menu_videos, VideoGalleryListFragment.class);
		addItem(R.string.main_menu_standings, StandingsFragment.class);
	}

	private void addItem(int nameResId, Class<?> fragmentClass)
	{
		BaseMenuItem item = new BaseMenuItem(mContext.getString(nameResId), fragmentClass);
		// The key is taken before the add: the first row gets 0, the next 1, and so on, so each
		// key equals the position its item lands at.
		mItemMap.put(mItems.size(), item);
		mItems.add(item);
	}
}
