/*
 * Holds a gallery's id and name, read-only after parsing.
 */
package com.brareno.android.tournament.gson;

import com.brareno.android.tournament.webservices.Response;

/**
 * A photo or video gallery. Its name is the row text of the galleries list.
 */
public class GalleryItem implements Response
{
	private static final long serialVersionUID = -1262708933415502547L;
	private String id;
	private String name;

	public String getId()
	{
		return id;
	}

	public String getName()
	{
		return name;
	}

	/**
	 * A null name yields null here, so the row then shows no name.
	 */
	@Override
	public String toString()
	{
		return name;
	}
}
