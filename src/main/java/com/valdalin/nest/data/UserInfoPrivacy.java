/*
 * Empty type with no fields or behaviour beyond its no-argument constructor.
 */
package com.valdalin.nest.data;

public class UserInfoPrivacy {
	public UserInfoPrivacy()
	{
	}
}
