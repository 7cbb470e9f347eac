/*
 * Counts of new items plus email and gender; gender starts as "-1".
 */
package com.valdalin.nest.data;

public class UserInfoDetail {
	public int newMsgCount;
	public int newCommentCount;
	public int newFollowerCount;
	public String email = "";
	public String gender = "-1";

	public UserInfoDetail()
	{
	}
}
