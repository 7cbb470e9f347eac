package com.renmelor.RuleTheSky;

import android.content.Context;
import android.os.PowerManager;

/**
 * One partial CPU wake lock for the process. Called from the UI, GL and timer threads.
 */
public class AlarmAlertWakeLock {
	private static PowerManager.WakeLock _cpuWakeLock = null;
	
	/**
	 * Returns true only when this call took the lock; false when it was already held.
	 */
	public static synchronized boolean acquireCpuWakeLock(Context context)
	{
		if(_cpuWakeLock != null)
		{
			return false;
		}
		
		PowerManager pm = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
		_cpuWakeLock = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "RuleTheSky:cpu");
		_cpuWakeLock.acquire();
		Debug.Log("AlarmAlertWakeLock : acquire");
		return true;
	}
	
	public static synchronized void releaseCpuLock()
	{
		if(_cpuWakeLock != null)
		{
			_cpuWakeLock.release();
			_cpuWakeLock = null;
			Debug.Log("AlarmAlertWakeLock : release");
		}
	}
}
