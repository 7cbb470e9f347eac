package com.valdalin.nest;

import android.os.Handler;
import android.os.Looper;

import com.valdalin.nest.core.JTypes;
import com.valdalin.nest.ui.EventSubject;
import com.valdalin.nest.utility.NestDebug;

public class JNestManager {
	private static Handler _handler;

	/**
	 * Hands an event to the observers on the main looper, after the caller has returned.
	 */
	public static void PostEvent(final JTypes.EventType eventType, final String[] paramContainer, final long requestID)
	{
		GetHandler().post(new Runnable() {
			public void run() {
				NestDebug.Log("Event " + eventType + " (" + requestID + ")");
				EventSubject.SharedInstance().Notify(eventType, paramContainer, requestID);
			}
		});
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
	 * A client event (its ordinal) for the observers.
	 */
	public static void OnEvent(int eventType)
	{
		PostEvent(JTypes.EventType.values()[eventType], new String[0], 0);
	}

	public static void OnEventS(int eventType, String param, long requestID)
	{
		PostEvent(JTypes.EventType.values()[eventType], new String[] { param }, requestID);
	}

	/**
	 * Called by the engine (JLocationManager) for each location fix.
	 */
	public static void OnLocationUpdated(float latitude, float longitude)
	{
		NestDebug.Log("Location " + latitude + ", " + longitude);
	}
}
