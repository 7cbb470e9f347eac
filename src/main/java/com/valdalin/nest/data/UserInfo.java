/*
 * A user row: id, phone and avatar start empty, isFriend false.
 */
package com.valdalin.nest.data;

public class UserInfo {
	public String userID = "";
	public String phoneNumber = "";
	public String avatarPicture = "";
	public boolean isFriend;

	public UserInfo()
	{
	}
}
