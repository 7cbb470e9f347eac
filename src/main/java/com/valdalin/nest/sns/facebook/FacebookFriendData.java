/*
 * Holds one friend's id and name as read from the friends response.
 */
package com.valdalin.nest.sns.facebook;

public class FacebookFriendData {
	public String id;
	public String name;
}
