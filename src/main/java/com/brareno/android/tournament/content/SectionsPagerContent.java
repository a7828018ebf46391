/*
 * Static tab list shared by every reader. init must run before any tab is looked up. It clears
 * first, so calling it again still leaves exactly three tabs.
 */
package com.brareno.android.tournament.content;

import com.brareno.android.tournament.ui.fragments.AddContentFragment;
import com.brareno.android.tournament.ui.fragments.MainMenuFragment;
import com.brareno.android.tournament.ui.fragments.StreamFragment;

import java.util.ArrayList;
import java.util.List;

/**
 * The three nav tabs, indexed by the position that each tab view carries as its tag.
 */
public class SectionsPagerContent
{
	/**
	 * Public, static and mutable, so every change here is seen everywhere for the life of the
	 * process.
	 */
	public static List<BaseMenuItem> ITEMS = new ArrayList<BaseMenuItem>();

	/**
	 * Sets the tabs in position order: 0 menu, 1 stream, 2 post.
	 */
	public static void init(String menu, String stream, String post)
	{
		ITEMS.clear();
		ITEMS.add(new BaseMenuItem(menu, MainMenuFragment.class));
		ITEMS.add(new BaseMenuItem(stream, StreamFragment.class));
		ITEMS.add(new BaseMenuItem(post, AddContentFragment.class));
	}
}
