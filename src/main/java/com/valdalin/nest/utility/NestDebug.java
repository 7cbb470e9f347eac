/*
 * Writes debug-level messages to the Android log under one fixed tag.
 */
package com.valdalin.nest.utility;

import android.util.Log;

public class NestDebug {
	private static final String TAG = "Nest";

	public static void Log(String msg)
	{
		Log.d(TAG, msg);
	}
}
