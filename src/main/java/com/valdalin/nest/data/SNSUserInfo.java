/*
 * Pairs a user id with an SNS id; both start null.
 */
package com.valdalin.nest.data;

public class SNSUserInfo {
	public String userID;
	public String snsID;

	public SNSUserInfo()
	{
	}
}
