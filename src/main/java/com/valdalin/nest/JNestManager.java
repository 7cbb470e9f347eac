package com.valdalin.nest;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.valdalin.nest.core.JCustomFunction;
import com.valdalin.nest.core.JData;
import com.valdalin.nest.core.JRequestProcedure;
import com.valdalin.nest.core.JTypes;
import com.valdalin.nest.ui.EventSubject;
import com.valdalin.nest.ui.main.MainActivity;
import com.valdalin.nest.ui.main.MainUIController;
import com.valdalin.nest.utility.NestDebug;

import java.util.ArrayList;

public class JNestManager {
	private static final String META_SOCIAL_SCORING = "com.valdalin.nest.SocialScoring";
	private static final String META_FUNCTION_STRING = "com.valdalin.nest.FunctionString";

	private static Handler _handler;

	/**
	 * Runs on the main looper, after the caller has returned.
	 */
	public static void Post(Runnable runnable)
	{
		GetHandler().post(runnable);
	}

	public static void PostDelayed(Runnable runnable, long delayMillis)
	{
		GetHandler().postDelayed(runnable, delayMillis);
	}

	public static void RemoveCallbacks(Runnable runnable)
	{
		GetHandler().removeCallbacks(runnable);
	}

	private static synchronized Handler GetHandler()
	{
		if(_handler == null || _handler.getLooper() != Looper.getMainLooper())
		{
			_handler = new Handler(Looper.getMainLooper());
		}
		return _handler;
	}

	/**
	 * Hands an event to the observers now.
	 */
	public static void Dispatch(JTypes.EventType eventType, String[] paramContainer, long requestID)
	{
		NestDebug.Log("Event " + eventType + " (" + requestID + ")");
		EventSubject.SharedInstance().Notify(eventType, paramContainer, requestID);
	}

	/**
	 * Opens the social main window over the game, on its home tab, or closes it.
	 */
	public static void ShowMainDlg(boolean show)
	{
		ShowMainDlg(show, 0, null);
	}

	/**
	 * Opens it on a tab (0 home, 1 friends, 2 add friends, 3 games); params[1] names a screen to
	 * open there (friendinfo, agreement, leaderboards, followerlist, message), params[2] its user.
	 */
	public static void ShowMainDlg(boolean show, int tabIndex, ArrayList<String> params)
	{
		NestDebug.Log("ShowMainDlg " + show);
		if(show)
		{
			Intent intent = new Intent(JCustomFunction._superActivity, MainActivity.class);
			intent.putExtra("tabindex", tabIndex);
			if(params != null)
			{
				intent.putStringArrayListExtra("params", params);
			}
			JCustomFunction._superActivity.startActivity(intent);
		}
		else if(MainUIController._mainActivity != null)
		{
			MainUIController._mainActivity.finish();
			MainUIController._mainActivity = null;
		}
	}

	/**
	 * A client event (its ordinal) for the observers.
	 */
	public static void OnEvent(int eventType)
	{
		OnEventS(eventType, null, 0);
	}

	public static void OnEventS(int eventType, final String param, final long requestID)
	{
		final JTypes.EventType type = JTypes.EventType.values()[eventType];
		Post(new Runnable() {
			public void run() {
				Dispatch(type, param == null ? new String[0] : new String[] { param }, requestID);
			}
		});
	}

	/**
	 * The count of new followers, in JData.GetUserInfoDetail(me).newFollowerCount.
	 */
	public static void NotifyNewFollowerInfo()
	{
		JRequestProcedure.NewFollowerInfo(false);
	}

	/**
	 * The user has seen the new followers: the count goes back to 0.
	 */
	public static void UpdateNewFollowerInfo()
	{
		JRequestProcedure.NewFollowerInfo(true);
	}

	private static Bundle GetMetaData()
	{
		Activity activity = JCustomFunction._superActivity;
		try
		{
			ApplicationInfo info = activity.getPackageManager().getApplicationInfo(activity.getPackageName(), PackageManager.GET_META_DATA);
			return info.metaData == null ? new Bundle() : info.metaData;
		}
		catch(PackageManager.NameNotFoundException e)
		{
			return new Bundle();
		}
	}

	/**
	 * Whether the game ranks friends by social score (the app's manifest meta-data).
	 */
	public static boolean IsSocialScoring()
	{
		return GetMetaData().getBoolean(META_SOCIAL_SCORING, false);
	}

	/**
	 * The label of the game's action on a game friend (the app's manifest meta-data); "" hides it.
	 */
	public static String GetFunctionString()
	{
		String function = GetMetaData().getString(META_FUNCTION_STRING);
		return function == null ? "" : function;
	}

	/**
	 * The game's action on a game friend, done by the engine.
	 */
	public static void OnFunction(String userID)
	{
		nativeOnFunction(userID);
	}

	private static native void nativeOnFunction(String userID);

	/**
	 * Called by the engine (JLocationManager) for each location fix: reported to the server.
	 */
	public static void OnLocationUpdated(float latitude, float longitude)
	{
		NestDebug.Log("Location " + latitude + ", " + longitude);
		if(JData.GetUserID().length() != 0)
		{
			JRequestProcedure.UserLocate(latitude, longitude);
		}
	}
}
