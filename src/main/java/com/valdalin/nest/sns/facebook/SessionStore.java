/*
 * Keeps the Facebook access token and its expiry in a private SharedPreferences file so a session
 * outlives the app: save after login, restore at startup, clear at logout.
 */
package com.valdalin.nest.sns.facebook;

import android.content.Context;
import android.content.SharedPreferences;

import com.facebook.android.Facebook;

public class SessionStore
{
	private static final String KEY = "facebook-session";
	private static final String EXPIRES = "expires_in";

	public static boolean save(Facebook facebook, Context context)
	{
		SharedPreferences.Editor editor = context.getSharedPreferences(KEY, Context.MODE_PRIVATE).edit();
		editor.putString(Facebook.TOKEN, facebook.getAccessToken());
		editor.putLong(EXPIRES, facebook.getAccessExpires());
		// commit writes synchronously and returns whether the write succeeded.
		return editor.commit();
	}

	public static boolean restore(Facebook facebook, Context context)
	{
		SharedPreferences savedSession = context.getSharedPreferences(KEY, Context.MODE_PRIVATE);
		// With nothing saved, the token becomes null and the expiry 0, so isSessionValid then
		// reports false.
		facebook.setAccessToken(savedSession.getString(Facebook.TOKEN, null));
		facebook.setAccessExpires(savedSession.getLong(EXPIRES, 0));
		return facebook.isSessionValid();
	}

	public static void clear(Context context)
	{
		context.getSharedPreferences(KEY, Context.MODE_PRIVATE).edit().clear().commit();
	}
}
