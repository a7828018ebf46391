/*
 * Takes the event from its arguments in onCreate and fills the details layout in onCreateView.
 * formatTime joins the event's start and end calendars into one line through the event_time_format
 * string, using the day and hour patterns from Consts. The description is rendered as HTML through
 * Html.fromHtml, so its tags show as styling rather than as text.
 */
package com.brareno.android.tournament.ui.fragments;

import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.actionbarsherlock.app.SherlockFragment;
import com.brareno.android.tournament.Consts;
import com.brareno.android.tournament.R;
import com.brareno.android.tournament.gson.Event;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Shows one event: title, day and times, location and its HTML description.
 */
public class EventDetailsFragment extends SherlockFragment {

	private Event mEvent;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Stored under KEY_FRAGMENT_DATA_OBJECT followed by "_Event"; onCreateView relies on it
		// being present.
		mEvent = (Event) getArguments().getSerializable(
				Consts.KEY_FRAGMENT_DATA_OBJECT + "_" + Event.class.getSimpleName());
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.fragment_event_details, container, false);
		((TextView) rootView.findViewById(R.id.tv_title)).setText(mEvent.getTitle());
		((TextView) rootView.findViewById(R.id.tv_date)).setText(formatTime(mEvent));
		((TextView) rootView.findViewById(R.id.tv_location)).setText(mEvent.getLocation());
		((TextView) rootView.findViewById(R.id.tv_content)).setText(Html.fromHtml(mEvent.getDescription()));
		return rootView;
	}

	/**
	 * The day, start and end of the event, e.g. "Saturday, December 12, 9:00 AM – 10:00 AM", or ""
	 * when its times cannot be read.
	 */
	private String formatTime(Event event) {
		// Both formatters use Consts.LOCALE for day, month and AM/PM names.
		SimpleDateFormat day = new SimpleDateFormat(Consts.READABLE_DATE_FORMAT, Consts.LOCALE);
		SimpleDateFormat hours = new SimpleDateFormat(Consts.HOURS_MINUTES_DATE_FORMAT, Consts.LOCALE);
		try {
			// The start fills the day and the first time, and getCalendar(false) gives the end
			// time. If either call throws ParseException, the whole line is blank rather than half
			// filled.
			Date start = event.getCalendar(true).getTime();
			return getString(R.string.event_time_format, day.format(start), hours.format(start),
					hours.format(event.getCalendar(false).getTime()));
		} catch (ParseException e) {
			return "";
		}
	}
}
