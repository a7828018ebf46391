/*
 * Shows events and date headers in one list using two view types. The id test in isHeader drives
 * getItemViewType, isEnabled and getView together. Because of that, a recycled view always has the
 * layout that matches its row. addAll(List, boolean) either replaces the rows through
 * CustomArrayAdapter.addAll(List) or appends through ArrayAdapter.addAll(Collection).
 */
package com.brareno.android.tournament.adapters.list;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.brareno.android.tournament.Consts;
import com.brareno.android.tournament.R;
import com.brareno.android.tournament.gson.Event;
import com.brareno.android.tournament.ui.MainMenuActivity;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * The events list: event rows (start time and title, in the given row layout) under date
 * headers. A header is an Event with id "-1" whose title is the date (EventsFragment inserts
 * them); it has its own look and cannot be clicked.
 */
public class EventsAdapter extends CustomArrayAdapter<Event> {

	private static final String HEADER_ID = "-1";
	/**
	 * View type numbers must run from 0 to getViewTypeCount() - 1, as ListView requires. There are
	 * two types here.
	 */
	private static final int TYPE_EVENT = 0;
	private static final int TYPE_HEADER = 1;

	private final int mResource;

	/**
	 * events may be null: EventsFragment's formatResults gives null when there are no events.
	 */
	public EventsAdapter(MainMenuActivity activity, int resource, List<Event> events) {
		// A null list is swapped for a new empty list, so ArrayAdapter gets a list it can add to
		// and clear.
		super(activity, resource, events != null ? events : new ArrayList<Event>());
		mResource = resource;
	}

	/**
	 * Replaces the rows with these events (replace true) or adds them after the others. null
	 * stands for no events.
	 */
	public void addAll(List<Event> events, boolean replace) {
		List<Event> rows = events != null ? events : new ArrayList<Event>();
		if (replace) {
			// This calls the inherited addAll(List), which replaces the whole contents.
			addAll(rows);
		} else {
			// The cast selects ArrayAdapter.addAll(Collection), which appends after the current
			// rows instead of replacing them.
			addAll((Collection<Event>) rows);
		}
	}

	private boolean isHeader(int position) {
		// The constant is on the left of equals, so an event with a null id counts as an event,
		// not a header.
		return HEADER_ID.equals(getItem(position).getId());
	}

	@Override
	public int getViewTypeCount() {
		return 2;
	}

	@Override
	public int getItemViewType(int position) {
		return isHeader(position) ? TYPE_HEADER : TYPE_EVENT;
	}

	@Override
	public boolean areAllItemsEnabled() {
		// Returning false makes ListView ask isEnabled for each row separately.
		return false;
	}

	/**
	 * Date headers are not clickable, so they open no details.
	 */
	@Override
	public boolean isEnabled(int position) {
		return !isHeader(position);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		Event event = getItem(position);
		boolean header = isHeader(position);
		// ListView reuses a view only within its own view type, so a header row never receives an
		// event layout, nor the other way round.
		if (convertView == null) {
			convertView = LayoutInflater.from(getContext()).inflate(
					header ? R.layout.list_item_event_header : mResource, parent, false);
		}
		TextView title = (TextView) convertView.findViewById(R.id.row_title);
		if (header) {
			title.setText(event.getTitle());
		} else {
			// The text is the start time, two spaces, then the title. When the start cannot be
			// read, the row begins with just the two spaces.
			title.setText(formatStartTime(event) + "  " + event.getTitle());
		}
		return convertView;
	}

	/**
	 * The event's start as Consts.HOURS_MINUTES_DATE_FORMAT, or "" when it cannot be read.
	 */
	private static String formatStartTime(Event event) {
		try {
			// getCalendar can throw ParseException. Catching it here keeps one bad event from
			// breaking the whole list.
			return new SimpleDateFormat(Consts.HOURS_MINUTES_DATE_FORMAT, Consts.LOCALE).format(
					event.getCalendar(true).getTime());
		} catch (ParseException e) {
			return "";
		}
	}
}
