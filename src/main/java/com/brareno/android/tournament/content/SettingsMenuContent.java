/*
 * Builds the settings rows from fixed texts in Consts. populateSettingsContent clears and refills
 * the list that getItems returns, so it must run before that list is read.
 */
package com.brareno.android.tournament.content;

import com.brareno.android.tournament.Consts;
import com.brareno.android.tournament.gson.AuthenticationItem;
import com.brareno.android.tournament.ui.fragments.AboutFragment;
import com.brareno.android.tournament.ui.fragments.PushNotificationsFragment;

import java.util.ArrayList;
import java.util.List;

/**
 * The rows of the settings screen. Tell a friend must stay the last row: SettingsFragment opens
 * the share chooser for it instead of a fragment.
 */
public class SettingsMenuContent
{
	private List<BaseMenuItem> mItems = new ArrayList<BaseMenuItem>();

	public List<BaseMenuItem> getItems()
	{
		return mItems;
	}

	/**
	 * Rebuilds the rows. They are the same whether a user is signed in (authItem) or not (null).
	 */
	public void populateSettingsContent(AuthenticationItem authItem)
	{
		mItems.clear();
		mItems.add(new BaseMenuItem(Consts.ABOUT_CELL_TEXT, AboutFragment.class));
		mItems.add(new BaseMenuItem(Consts.PUSH_CELL_TEXT, PushNotificationsFragment.class));
		// The null fragment class marks a row the screen handles itself. A row added after this
		// one would break the last-row rule.
		mItems.add(new BaseMenuItem(Consts.TELL_CELL_TEXT, null));
	}
}
