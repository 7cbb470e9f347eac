/*
 * Static hub for Facebook login and logout events: FacebookAuth raises the on* methods, and each
 * calls the matching method on every listener registered at that moment, in registration order.
 * The lists are app-wide shared state with no locking; clear drops every listener.
 */
package com.valdalin.nest.sns.facebook;

import java.util.LinkedList;

public class SessionEvents
{
	public interface AuthListener
	{
		void onAuthSucceed();
		void onAuthFail(String error);
	}

	public interface LogoutListener
	{
		void onLogoutBegin();
		void onLogoutFinish();
	}

	private static LinkedList<AuthListener> _authListeners = new LinkedList<AuthListener>();
	private static LinkedList<LogoutListener> _logoutListeners = new LinkedList<LogoutListener>();

	/**
	 * Adding the same listener twice makes it hear each event twice; remove drops only its first
	 * occurrence.
	 */
	public static void addAuthListener(AuthListener listener)			{ _authListeners.add(listener); }
	public static void removeAuthListener(AuthListener listener)		{ _authListeners.remove(listener); }
	public static void addLogoutListener(LogoutListener listener)		{ _logoutListeners.add(listener); }
	public static void removeLogoutListener(LogoutListener listener)	{ _logoutListeners.remove(listener); }

	public static void clear()
	{
		_authListeners.clear();
		_logoutListeners.clear();
	}

	public static void onLoginSuccess()
	{
		// Iterating a copy lets a listener add or remove listeners during its callback without a
		// ConcurrentModificationException; such changes apply from the next event.
		for(AuthListener listener : new LinkedList<AuthListener>(_authListeners))
		{
			listener.onAuthSucceed();
		}
	}

	public static void onLoginError(String error)
	{
		for(AuthListener listener : new LinkedList<AuthListener>(_authListeners))
		{
			listener.onAuthFail(error);
		}
	}

	public static void onLogoutBegin()
	{
		for(LogoutListener listener : new LinkedList<LogoutListener>(_logoutListeners))
		{
			listener.onLogoutBegin();
		}
	}

	public static void onLogoutFinish()
	{
		for(LogoutListener listener : new LinkedList<LogoutListener>(_logoutListeners))
		{
			listener.onLogoutFinish();
		}
	}
}
