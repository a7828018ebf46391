/*
 * Adds a caption and the two image URLs to the base stream item; StreamDeserializer picks this
 * class for the photo gallery type.
 */
package com.brareno.android.tournament.gson;

/**
 * A photo, in the stream or in a photo gallery.
 */
public class PhotoStreamItem extends BaseStreamItem
{
	private static final long serialVersionUID = -2214567037052884096L;
	private String description;
	private Thumbnails thumbnails;

	public String getDescription()
	{
		return description;
	}

	public Thumbnails getThumbnails()
	{
		return thumbnails;
	}
}
