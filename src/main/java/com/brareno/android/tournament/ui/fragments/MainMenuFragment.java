/*
 * Fills its list once, in onCreate, from TournamentApp's main menu content, and reports taps
 * through Callbacks. The host is checked and stored in onAttach and swapped for the do-nothing
 * callback in onDetach. As a result, a tap that arrives while detached is ignored instead of
 * reaching an activity that is gone.
 */
package com.brareno.android.tournament.ui.fragments;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.actionbarsherlock.app.SherlockListFragment;
import com.brareno.android.tournament.R;
import com.brareno.android.tournament.TournamentApp;
import com.brareno.android.tournament.content.BaseMenuItem;

/**
 * The main menu: lists the current tournament's rows (MainMenuContent). A tap hands the row's
 * position to the activity, which opens the row's screen.
 */
public class MainMenuFragment extends SherlockListFragment {
	/**
	 * Implemented by the activity that hosts the main menu.
	 */
	public interface Callbacks {
		/**
		 * Called with the list position of the tapped row.
		 */
		void onItemSelected(int position);
	}

	/**
	 * A dummy implementation of {@link Callbacks} that does nothing, used while detached.
	 */
	private static Callbacks sDummyCallbacks = new Callbacks() {
		@Override
		public void onItemSelected(int position) {}
	};

	private Callbacks mCallbacks = sDummyCallbacks;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// ArrayAdapter writes each BaseMenuItem's toString() into R.id.row_title of the
		// list_item_mainmenu row.
		setListAdapter(new ArrayAdapter<BaseMenuItem>(getActivity(), R.layout.list_item_mainmenu, R.id.row_title,
				TournamentApp.getMainMenuContent().getItems()));
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);

		// Activities containing this fragment must implement its callbacks.
		if (!(activity instanceof Callbacks)) {
			// Failing at attach time reveals a wrong host at once, instead of on the first tap.
			throw new IllegalStateException("Activity must implement fragment's callbacks.");
		}

		mCallbacks = (Callbacks) activity;
	}

	@Override
	public void onDetach() {
		super.onDetach();
		mCallbacks = sDummyCallbacks;
	}

	@Override
	public void onListItemClick(ListView listView, View view, int position, long id) {
		super.onListItemClick(listView, view, position, id);
		mCallbacks.onItemSelected(position);
	}
}
