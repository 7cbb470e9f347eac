/*
 * Writes tagged lines to the Android log at a numeric level, one log call per level.
 */
package com.IGAWorks.AdPOPcorn.cores.common;

import android.content.Context;
import android.util.Log;
import android.widget.Toast;

/**
 * Levels: 0 error, 1 warning, 2 info, 3 debug. Debug lines are written only after EnableDetailLog.
 */
public class APLog {
	/**
	 * Static, so one EnableDetailLog call turns on debug lines for every APLog instance.
	 */
	private static boolean isDetailLog = false;

	public static void EnableDetailLog() {
		isDetailLog = true;
	}

	public static boolean GetLogStatus() {
		return isDetailLog;
	}

	public static void ToastLog(String msg, Context context) {
		Toast.makeText(context, msg, Toast.LENGTH_LONG).show();
	}

	public void logging(String tag, String msg, int level) {
		switch (level) {
		case 0:
			Log.e(tag, msg);
			break;
		case 1:
			Log.w(tag, msg);
			break;
		case 2:
			Log.i(tag, msg);
			break;
		// Any level other than 0, 1 or 2, such as 5 or -1, is treated as debug.
		default:
			if (isDetailLog) {
				Log.d(tag, msg);
			}
			break;
		}
	}

	public void logging(String tag, StackTraceElement[] trace, String msg, int level) {
		// Prefixes the first frame, giving for example "a.B.c:42 msg".
		if (trace != null && trace.length > 0) {
			msg = trace[0].getClassName() + "." + trace[0].getMethodName() + ":" + trace[0].getLineNumber() + " " + msg;
		}
		logging(tag, msg, level);
	}
}
