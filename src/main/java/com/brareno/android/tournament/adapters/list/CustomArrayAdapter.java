/*
 * Base class for the app's list adapters. Subclasses inherit the kept context, an addAll(List)
 * that replaces the contents, and the static formatTime that turns server timestamps into display
 * text.
 */
package com.brareno.android.tournament.adapters.list;

import android.content.Context;
import android.text.TextUtils;
import android.widget.ArrayAdapter;

import com.brareno.android.tournament.Consts;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;

/**
 * An ArrayAdapter that keeps its context for subclasses and whose addAll(List) replaces the
 * contents, so a list added again before each filter pass shows every item once. formatTime gives
 * the rows' server times as they are shown, also on the details screens the rows open.
 */
public class CustomArrayAdapter<T> extends ArrayAdapter<T> {

	/**
	 * The same context handed to ArrayAdapter, kept where subclasses can reach it.
	 */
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
		// Example: an adapter built on list L gets addAll(L). Without this copy, clear() would
		// empty L and nothing would be added back.
		List<T> copy = new ArrayList<T>(items);
		clear();
		super.addAll(copy);
	}

	/**
	 * A server time (Consts.GENERAL_TIME_FORMAT_STRING) as Consts.FORMAT_MONTH_DATE_AT_TIME, or ""
	 * when there is none or it cannot be read.
	 */
	public static String formatTime(String time) {
		// TextUtils.isEmpty catches both null and "", so neither one reaches the parser.
		if (TextUtils.isEmpty(time)) {
			return "";
		}
		try {
			// Both formatters are made on each call, because SimpleDateFormat instances are not
			// thread-safe and none is shared here. A parse failure turns into "" instead of an
			// exception.
			return new SimpleDateFormat(Consts.FORMAT_MONTH_DATE_AT_TIME, Consts.LOCALE).format(
					new SimpleDateFormat(Consts.GENERAL_TIME_FORMAT_STRING, Consts.LOCALE).parse(time));
		} catch (ParseException e) {
			return "";
		}
	}
}
