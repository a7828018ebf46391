/*
 * Two public URL strings, large and medium, set directly by the JSON reader.
 */
package com.brareno.android.tournament.gson;

import java.io.Serializable;

/**
 * The image URLs of a photo in two sizes.
 */
public class Thumbnails implements Serializable
{
	private static final long serialVersionUID = 1953062776025318904L;
	public String large;
	public String medium;
}
