/*
 * Holds one follower's user id, which stays null until set.
 */
package com.valdalin.nest.data;

public class FollowerInfo {
	public String userID;

	public FollowerInfo()
	{
	}
}
