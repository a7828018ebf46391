package com.brareno.android.tournament.adapters.list;

import android.content.Context;
import android.widget.ArrayAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * An ArrayAdapter that keeps its context for subclasses and whose addAll(List) replaces the
 * contents, so a list added again before each filter pass shows every item once.
 */
public class CustomArrayAdapter<T> extends ArrayAdapter<T> {

	protected Context context;

	public CustomArrayAdapter(Context context, int resource, int textViewResourceId, List<T> objects) {
		super(context, resource, textViewResourceId, objects);
		this.context = context;
	}

	public CustomArrayAdapter(Context context, int resource, List<T> objects) {
		super(context, resource, objects);
		this.context = context;
	}

	/**
	 * Replaces the contents with the given items. They are copied first, because the list may be
	 * the very one this adapter was built on, which clear() empties.
	 */
	public void addAll(List<T> items) {
		List<T> copy = new ArrayList<T>(items);
		clear();
		super.addAll(copy);
	}
}
