/*
 * Gson response wrapper that holds the list of Tournament objects the web service returns under
 * result.
 */
package com.brareno.android.tournament.gson;

import com.brareno.android.tournament.webservices.Response;

import java.util.ArrayList;
import java.util.List;

public class Tournaments implements Response
{
	private List<Tournament> result;
	private static final long serialVersionUID = -7390224670109657672L;

	/**
	 * A new instance starts with an empty list, so getResult is not null unless null is passed to
	 * setResult or the other constructor.
	 */
	public Tournaments()
	{
		this.result = new ArrayList<Tournament>();
	}
	
	public Tournaments(List<Tournament> result) 
	{ 
		this.result = result; 
	}
	
	public List<Tournament> getResult() 
	{ 
		return result; 
	}
	
	public void setResult(List<Tournament> result) 
	{ 
		this.result = result; 
	}
}
