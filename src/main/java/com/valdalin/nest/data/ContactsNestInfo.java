package com.valdalin.nest.data;

import android.graphics.Bitmap;

/**
 * A row of the address-book list: a phone contact, or a Nest user found by the contact's number.
 */
public class ContactsNestInfo implements Comparable<ContactsNestInfo> {
	public String userName;
	public String phoneNumber;
	public String userId;
	public String avatarPicture;
	public Bitmap thumbnail;
	public boolean hasButton;
	public boolean isNestUser;

	public ContactsNestInfo(String userName, String phoneNumber)
	{
		this.userName = userName;
		this.phoneNumber = phoneNumber;
		this.hasButton = true;
		this.isNestUser = false;
	}

	public ContactsNestInfo(String phoneNumber, String userID, String avatarPicture, boolean isFriend)
	{
		this.phoneNumber = phoneNumber;
		this.userId = userID;
		this.avatarPicture = avatarPicture;
		this.hasButton = !isFriend;
		this.isNestUser = true;
	}

	/** By name; rows without a name (Nest users) by their id. */
	public int compareTo(ContactsNestInfo another)
	{
		String name = userName != null ? userName : userId;
		String anotherName = another.userName != null ? another.userName : another.userId;
		return String.valueOf(name).compareToIgnoreCase(String.valueOf(anotherName));
	}
}
