/*
 * Adds the post's text to the base stream item fields.
 */
package com.brareno.android.tournament.gson;

/**
 * A text post in the stream.
 */
public class PostStreamItem extends BaseStreamItem
{
	private static final long serialVersionUID = 3051682239070146419L;
	private String content;

	public String getContent()
	{
		return content;
	}
}
