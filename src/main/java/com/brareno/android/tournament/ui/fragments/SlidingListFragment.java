/*
 * Shows the static SlidingMenuContent.ITEMS through an ArrayAdapter. On a tap, it looks the row up
 * again in that same list by position before acting on the host. The host must be a
 * MainMenuActivity, since it is cast to one on every tap.
 */
package com.brareno.android.tournament.ui.fragments;

import android.os.Bundle;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.actionbarsherlock.app.SherlockListFragment;
import com.brareno.android.tournament.R;
import com.brareno.android.tournament.content.BaseMenuItem;
import com.brareno.android.tournament.content.SlidingMenuContent;
import com.brareno.android.tournament.ui.MainMenuActivity;

/**
 * The sliding menu's list (SlidingMenuContent). A tap closes the menu and opens the row's screen:
 * Home goes back to the main menu tab, the other rows open their fragment.
 */
public class SlidingListFragment extends SherlockListFragment {
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setListAdapter(new ArrayAdapter<BaseMenuItem>(getActivity(), R.layout.list_item_mainmenu, R.id.row_title,
				SlidingMenuContent.ITEMS));
	}

	@Override
	public void onListItemClick(ListView listView, View view, int position, long id) {
		super.onListItemClick(listView, view, position, id);
		MainMenuActivity mainActivity = (MainMenuActivity) getActivity();
		// Indexing ITEMS directly works because the adapter shows exactly this list, in this
		// order.
		BaseMenuItem item = SlidingMenuContent.ITEMS.get(position);

		// The menu closes before either kind of navigation starts.
		mainActivity.toggleSlidingMenu();
		if (item.fragmentClass == MainMenuFragment.class) {
			// The main menu is the root tab "0": this pops everything above it.
			mainActivity.onNavMenuSelected("0");
		} else {
			// Named after the row, so tapping the same row again returns to its screen instead of
			// stacking a second one.
			mainActivity.startFragmentIfExists(item.fragmentClass, item.name);
		}
	}
}
