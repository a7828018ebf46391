/*
 * Wraps the single yes/no answer; the constructor is the only way to set it, so the value is fixed
 * once built.
 */
package com.brareno.android.tournament.gson;

import com.brareno.android.tournament.webservices.Response;

/**
 * Whether the signed-in user may write (announcements) to a tournament. Built by
 * CanWriteDeserializer.
 */
public class CanWrite implements Response
{
	private static final long serialVersionUID = -6342117045882519312L;
	private boolean result;

	public CanWrite(boolean result)
	{
		this.result = result;
	}

	public boolean canWrite()
	{
		return result;
	}
}
