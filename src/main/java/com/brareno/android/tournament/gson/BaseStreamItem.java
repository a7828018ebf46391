/*
 * Holds the fields every stream item shares: the poster's user name, the creation time string and
 * the class name. getParsedTime turns the time into display text, parsing the stored string each
 * time it is called.
 */
package com.brareno.android.tournament.gson;

import android.content.Context;
import android.text.format.DateUtils;

import com.brareno.android.tournament.Consts;
import com.brareno.android.tournament.webservices.Response;

import java.text.ParseException;
import java.text.SimpleDateFormat;

/**
 * An item of the tournament stream. className is the item's JSON "type" (one of
 * Consts.STREAM_TYPE_*), set by StreamDeserializer, which also picks the matching subclass.
 */
public class BaseStreamItem implements Response
{
	private static final long serialVersionUID = -4923583017340178125L;
	private String userName;
	/** Consts.GENERAL_TIME_FORMAT_STRING, e.g. 2026-12-16T09:30:00-0500 */
	private String createdAt;
	private String className;

	public String getUserName()
	{
		return userName;
	}

	/**
	 * When the item was posted, as a readable date and time, e.g. "Dec 16, 9:30 AM".
	 */
	public String getParsedTime(Context context) throws ParseException
	{
		// A new formatter per call, so calls from several threads share no formatter state; parse
		// throws ParseException when createdAt does not match the format.
		long time = new SimpleDateFormat(Consts.GENERAL_TIME_FORMAT_STRING, Consts.LOCALE).parse(createdAt).getTime();
		// DateUtils formats the instant in the device's time zone and locale, with the month
		// abbreviated.
		return DateUtils.formatDateTime(context, time,
				DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_ABBREV_MONTH);
	}

	public String getClassName()
	{
		return className;
	}

	public void setClassName(String className)
	{
		this.className = className;
	}
}
