package com.brareno.android.tournament.ui.fragments;

/**
 * A fragment that acts on the action bar's edit and accept icons (create, edit or save).
 */
public interface CrudFragment {
	/**
	 * Called by MainMenuActivity when the edit or accept icon is tapped while this fragment is on
	 * screen.
	 */
	void crudSelected();
}
