/*
 * Wraps a stream item array so it travels as one Serializable extra; the array is stored by
 * reference, not copied.
 */
package com.brareno.android.tournament.gson;

import java.io.Serializable;

/**
 * Carries an array of stream items (photos or videos) to the pager activities in an Intent. The
 * array keeps its runtime type, e.g. PhotoStreamItem[].
 */
public class BaseStreamItemHolder implements Serializable
{
	private static final long serialVersionUID = -3540012638742930152L;
	public BaseStreamItem[] items;

	public BaseStreamItemHolder(BaseStreamItem[] items)
	{
		this.items = items;
	}
}
