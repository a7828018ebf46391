/*
 * Adds a caption and the file links to the base stream item; links is null when the answer holds
 * none, so a caller scanning it for a rendition or screenshot must check.
 */
package com.brareno.android.tournament.gson;

/**
 * A video, in the stream or in a video gallery. links holds its files: renditions (one with
 * "_720" in its name) and a ".png" screenshot.
 */
public class VideoStreamItem extends BaseStreamItem
{
	private static final long serialVersionUID = 7469815624905837172L;
	private String description;
	private String[] links;

	public String getDescription()
	{
		return description;
	}

	public String[] getLinks()
	{
		return links;
	}
}
