/*
 * Holds a user's names and avatar; addrName alone starts null.
 */
package com.valdalin.nest.data;

public class BasicUserInfo {
	public String firstName = "";
	public String lastName = "";
	public String avatarPicture = "";
	public String addrName;

	public BasicUserInfo()
	{
	}
}
