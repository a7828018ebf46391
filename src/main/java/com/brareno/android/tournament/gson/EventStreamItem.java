/*
 * Adds a title, an HTML description, a location and a start time to the base stream item. The
 * start time is reformatted for display each time getParsedTimestamp is called.
 */
package com.brareno.android.tournament.gson;

import com.brareno.android.tournament.Consts;

import java.text.ParseException;
import java.text.SimpleDateFormat;

/**
 * A stream item announcing an event. description is HTML.
 */
public class EventStreamItem extends BaseStreamItem
{
	private static final long serialVersionUID = 6243316091781925043L;
	private String title;
	private String description;
	private String location;
	/** Consts.GENERAL_TIME_FORMAT_STRING */
	private String startsAt;

	public String getTitle()
	{
		return title;
	}

	public String getDescription()
	{
		return description;
	}

	public String getLocation()
	{
		return location;
	}

	/**
	 * The event's start in Consts.FORMAT_MONTH_DATE_AT_TIME, e.g. "Dec 16 at 5:00 PM".
	 */
	public String getParsedTimestamp() throws ParseException
	{
		// Parses startsAt and writes it back out; both formatters use the default time zone, so
		// the text shows the instant in the device's zone. Throws ParseException when startsAt
		// does not match.
		SimpleDateFormat parser = new SimpleDateFormat(Consts.GENERAL_TIME_FORMAT_STRING, Consts.LOCALE);
		return new SimpleDateFormat(Consts.FORMAT_MONTH_DATE_AT_TIME, Consts.LOCALE).format(parser.parse(startsAt));
	}
}
