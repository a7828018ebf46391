/*
 * Holds one event's title, start and end times, location and description. getCalendar turns a
 * stored time string into a Calendar on demand. The setters for id and title are all a date header
 * row needs, since it carries no other data.
 */
package com.brareno.android.tournament.gson;

import com.brareno.android.tournament.Consts;

import java.io.Serializable;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;

/**
 * An event of the tournament's events page. The events list also uses Events with id "-1" as
 * date headers, whose title is the date.
 */
public class Event implements Serializable
{
	private static final long serialVersionUID = -5404587239634186052L;
	private String id;
	private String title;
	/** Consts.GENERAL_TIME_FORMAT_STRING, e.g. 2026-12-16T09:30:00-0500 */
	private String start_date_time;
	/**
	 * Same format as start_date_time.
	 */
	private String end_date_time;
	private String location;
	private String description;

	public String getId()
	{
		return id;
	}

	public void setId(String id)
	{
		this.id = id;
	}

	public String getTitle()
	{
		return title;
	}

	public void setTitle(String title)
	{
		this.title = title;
	}

	public String getLocation()
	{
		return location;
	}

	public String getDescription()
	{
		return description;
	}

	/**
	 * The start (true) or end (false) time of the event.
	 */
	public Calendar getCalendar(boolean start) throws ParseException
	{
		// New formatter and Calendar on every call; parse throws ParseException when the chosen
		// string does not match the format.
		SimpleDateFormat format = new SimpleDateFormat(Consts.GENERAL_TIME_FORMAT_STRING, Consts.LOCALE);
		// Calendar in Consts.LOCALE and the device's default time zone, so setTime shows the
		// parsed instant in that zone, e.g. 09:30-0500 read on a device five hours east shows
		// 14:30.
		Calendar calendar = Calendar.getInstance(Consts.LOCALE);
		calendar.setTime(format.parse(start ? start_date_time : end_date_time));
		return calendar;
	}
}
