/*
 * Lists settings menu items using ArrayAdapter's default rows. Each item's toString, which is its
 * name, goes into row_title of list_item_settings.
 */
package com.brareno.android.tournament.adapters.list;

import com.brareno.android.tournament.R;
import com.brareno.android.tournament.content.BaseMenuItem;
import com.brareno.android.tournament.ui.MainMenuActivity;

import java.util.ArrayList;
import java.util.List;

/**
 * The rows of the settings screen, each showing its menu item's name.
 */
public class SettingsAdapter extends CustomArrayAdapter<BaseMenuItem> {

	/**
	 * Keeps a copy of the items: SettingsFragment clears this adapter and then adds the
	 * content's list again, which a shared list would have lost to clear().
	 */
	public SettingsAdapter(MainMenuActivity activity, List<BaseMenuItem> items) {
		// R.id.row_title tells ArrayAdapter which TextView inside the row layout to fill.
		super(activity, R.layout.list_item_settings, R.id.row_title, new ArrayList<BaseMenuItem>(items));
	}
}
