package com.brareno.android.tournament.ui.fragments.callbacks;

import java.io.Serializable;

/**
 * Implemented by the activity that opens the screen of a tapped list row.
 */
public interface OnListItemSelected {
	/**
	 * Opens a fragment of class clz with the objects as its arguments.
	 */
	void onFragmentListItemSelected(Class<?> clz, Serializable... objects);

	/**
	 * Same as above, with tag as the back stack name.
	 */
	void onFragmentListItemSelected(String tag, Class<?> clz, Serializable... objects);
}
