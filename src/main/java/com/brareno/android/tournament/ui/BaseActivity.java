/*
 * Shared base of the activities: it keeps the flags and drawable ids of two action bar icons and
 * redraws the options menu whenever a flag changes. It also hides the soft keyboard for any
 * screen.
 */
package com.brareno.android.tournament.ui;

import android.view.inputmethod.InputMethodManager;

import com.actionbarsherlock.app.SherlockFragmentActivity;
import com.brareno.android.tournament.R;

/**
 * Base of the app's activities. Holds the edit and accept action bar icons that fragments switch
 * on and off; the subclass adds them to the options menu when the flags are set.
 */
public abstract class BaseActivity extends SherlockFragmentActivity
{
	/**
	 * Set through the methods below so the menu is redrawn; writing a field directly leaves the
	 * menu stale until the next redraw.
	 */
	protected boolean mShowEditIcon = false;
	protected boolean mShowAcceptIcon = false;
	/**
	 * Drawable ids that a subclass may replace to show other icons.
	 */
	protected int mEditIcon = R.drawable.icon_edit;
	protected int mAcceptIcon = R.drawable.icon_accept;

	/**
	 * Each show/hide call redraws the options menu, so onCreateOptionsMenu reads the new flags.
	 */
	public void showEditIcon()
	{
		mShowEditIcon = true;
		supportInvalidateOptionsMenu();
	}

	public void hideEditIcon()
	{
		mShowEditIcon = false;
		supportInvalidateOptionsMenu();
	}

	public void showAcceptIcon()
	{
		mShowAcceptIcon = true;
		supportInvalidateOptionsMenu();
	}

	public void hideAcceptIcon()
	{
		mShowAcceptIcon = false;
		supportInvalidateOptionsMenu();
	}

	/**
	 * Hides the soft keyboard from the window, whichever view has the focus.
	 */
	public void hideKeyboard()
	{
		InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
		// The decor view's token names the whole window, so no focused view is needed; flag 0
		// hides the keyboard however it was shown.
		imm.hideSoftInputFromWindow(getWindow().getDecorView().getWindowToken(), 0);
	}
}
