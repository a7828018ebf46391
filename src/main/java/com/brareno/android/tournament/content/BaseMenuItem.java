/*
 * Plain holder that pairs a menu row's text with the fragment class it opens. Its toString gives
 * the text that ArrayAdapter rows display.
 */
package com.brareno.android.tournament.content;

/**
 * One row of a menu: the text it shows and the fragment class it opens. A null fragmentClass
 * means the screen handles the row itself.
 */
public class BaseMenuItem
{
	public String name;
	public Class<?> fragmentClass;

	public BaseMenuItem(String name, Class<?> fragmentClass)
	{
		this.name = name;
		this.fragmentClass = fragmentClass;
	}

	/**
	 * The row text, as list adapters show it.
	 */
	@Override
	public String toString()
	{
		return name;
	}
}
