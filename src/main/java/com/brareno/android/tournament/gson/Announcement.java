/*
 * Holds one announcement as the server sends it and orders lists of them. AnnouncementComparator
 * turns the stored time strings into milliseconds with a single SimpleDateFormat kept per
 * comparator, so one comparator should sort on one thread at a time, since SimpleDateFormat is not
 * thread-safe.
 */
package com.brareno.android.tournament.gson;

import com.brareno.android.tournament.Consts;
import com.brareno.android.tournament.webservices.Response;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Comparator;

/**
 * A tournament announcement. A new Announcement (no createdAt) means the edit form is in create
 * mode.
 */
public class Announcement implements Response
{
	private static final long serialVersionUID = 5305512784937301744L;
	private String id;
	private String title;
	private String content;
	private boolean published;
	/** Consts.GENERAL_TIME_FORMAT_STRING */
	private String createdAt;
	private String publishedAt;

	public String getId()
	{
		return id;
	}

	public String getTitle()
	{
		return title;
	}

	public String getContent()
	{
		return content;
	}

	public boolean isPublished()
	{
		return published;
	}

	public String getCreatedAt()
	{
		return createdAt;
	}

	public String getPublishedAt()
	{
		return publishedAt;
	}

	/**
	 * The list order. A user who may write sees the unpublished announcements (drafts) first, then
	 * the published ones, each group newest created first. Anyone else sees the newest published
	 * first. Missing times sort last.
	 */
	public static class AnnouncementComparator implements Comparator<Announcement>
	{
		private final boolean mCanWrite;
		private final SimpleDateFormat mFormat = new SimpleDateFormat(Consts.GENERAL_TIME_FORMAT_STRING, Consts.LOCALE);

		public AnnouncementComparator(boolean canWrite)
		{
			mCanWrite = canWrite;
		}

		@Override
		public int compare(Announcement lhs, Announcement rhs)
		{
			if (mCanWrite) {
				if (lhs.published != rhs.published) {
					// Drafts (published false) compare as smaller, so they come first in an
					// ascending sort.
					return lhs.published ? 1 : -1;
				}
				// rhs before lhs gives newest first, e.g. a 10:00 draft sorts ahead of a 09:00
				// one; a time read as 0 is the smallest value, so it lands last.
				return Long.compare(getTime(rhs.createdAt), getTime(lhs.createdAt));
			}
			return Long.compare(getTime(rhs.publishedAt), getTime(lhs.publishedAt));
		}

		/**
		 * Milliseconds since the epoch, or 0 when the string is null or does not match the format,
		 * so both cases count as the oldest.
		 */
		private long getTime(String time)
		{
			if (time == null) {
				return 0;
			}
			try {
				return mFormat.parse(time).getTime();
			} catch (ParseException e) {
				return 0;
			}
		}
	}
}
