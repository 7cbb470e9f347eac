/*
 * Holds a game's code and name; both start null.
 */
package com.valdalin.nest.data;

public class GameInfo {
	public String code;
	public String name;

	public GameInfo()
	{
	}
}
