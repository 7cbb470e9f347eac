/*
 * Callbacks the app implements to receive the login id, cancellation, the friend list and post
 * results from FacebookLib and its helpers.
 */
package com.valdalin.nest.sns.facebook;

import java.util.Vector;

public abstract class FacebookLibListener {
	public abstract void OnLogin(String id);
    public abstract void OnCancel();
    public abstract void OnReceiveFriendList(Vector<FacebookFriendData> vectorFriendData);
    public abstract void OnPosted();
}
