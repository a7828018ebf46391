/*
 * Holds the signed-in user's id, user name, first and last name and password; setPassword is the
 * only mutator, and every other field comes straight from the parsed answer.
 */
package com.brareno.android.tournament.gson;

import com.brareno.android.tournament.webservices.Response;

/**
 * The signed-in user as the authenticate call returns it. The password is not sent by the server;
 * the app sets it before storing the item (TournamentPrefs.saveAuthData).
 */
public class AuthenticationItem implements Response
{
	private static final long serialVersionUID = 2745160924460358193L;
	private int id;
	private String userName;
	/**
	 * Null after parsing until setPassword fills it.
	 */
	private String password;
	private String firstName;
	private String lastName;

	public int getId()
	{
		return id;
	}

	public String getUserName()
	{
		return userName;
	}

	public String getPassword()
	{
		return password;
	}

	public void setPassword(String password)
	{
		this.password = password;
	}

	public String getFirstName()
	{
		return firstName;
	}

	public String getLastName()
	{
		return lastName;
	}
}
