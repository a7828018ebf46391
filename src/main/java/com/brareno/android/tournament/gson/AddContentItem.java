/*
 * Unchanging holder of an action type and a media uri. It is Serializable, so it can go into a
 * Bundle or Intent extra.
 */
package com.brareno.android.tournament.gson;

import java.io.Serializable;

/**
 * What the user chose to post: the action type (100/400 photo, 200/500 video, 300 text post) and
 * the uri of the picked or recorded media.
 */
public class AddContentItem implements Serializable
{
	/**
	 * A fixed serialVersionUID keeps saved instances readable as long as the fields stay
	 * compatible.
	 */
	private static final long serialVersionUID = -8150426795342371946L;
	private int actionType;
	private String uri;

	public AddContentItem(int actionType, String uri)
	{
		this.actionType = actionType;
		this.uri = uri;
	}

	public int getActionType()
	{
		return actionType;
	}

	public String getUri()
	{
		return uri;
	}
}
