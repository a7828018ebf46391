/*
 * Static, shared list of sliding-menu rows. init fills four rows, and the removal of rows 1 and 2
 * depends on this exact order.
 */
package com.brareno.android.tournament.content;

import com.brareno.android.tournament.ui.fragments.MainMenuFragment;
import com.brareno.android.tournament.ui.fragments.MyTeamsFragment;
import com.brareno.android.tournament.ui.fragments.SearchFragment;
import com.brareno.android.tournament.ui.fragments.SettingsFragment;

import java.util.ArrayList;
import java.util.List;

/**
 * The rows of the sliding menu. The list is mutable: without tournaments SplashFragment removes
 * Search and My Teams (positions 1 and 2).
 */
public class SlidingMenuContent
{
	public static List<BaseMenuItem> ITEMS = new ArrayList<BaseMenuItem>();

	/**
	 * Sets the rows in order: home (back to the main menu), search, my teams, settings.
	 */
	public static void init(String home, String search, String myTeams, String settings)
	{
		// Clearing first means init can run again without duplicating rows, and it puts back rows
		// removed earlier.
		ITEMS.clear();
		ITEMS.add(new BaseMenuItem(home, MainMenuFragment.class));
		ITEMS.add(new BaseMenuItem(search, SearchFragment.class));
		ITEMS.add(new BaseMenuItem(myTeams, MyTeamsFragment.class));
		ITEMS.add(new BaseMenuItem(settings, SettingsFragment.class));
	}
}
