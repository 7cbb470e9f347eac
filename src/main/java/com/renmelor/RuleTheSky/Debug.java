package com.renmelor.RuleTheSky;

/**
 * The game's log switch. Main turns it on at start and then sets it from the engine. Log may be
 * called from any thread and with a null message.
 */
public class Debug {
	private static final String TAG = "Debug";
	private static boolean _useLog = false;
	
	public static void SetUseLog(boolean useLog)
	{
		_useLog = useLog;
	}
	
	public static void Log(String msg)
	{
		if(_useLog)
		{
			android.util.Log.d(TAG, String.valueOf(msg));
		}
	}
}
