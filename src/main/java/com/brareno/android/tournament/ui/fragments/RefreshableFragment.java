/*
 * Declares the single reload hook, refresh, that such fragments implement.
 */
package com.brareno.android.tournament.ui.fragments;

/**
 * A fragment that reloads its content when it comes back to the top of the back stack.
 */
public interface RefreshableFragment {
	void refresh();
}
