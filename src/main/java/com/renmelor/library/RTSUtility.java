package com.renmelor.library;

import android.app.Activity;

/**
 * The engine's way back into Java: nativeInit hands this object to the engine, and the engine
 * reaches the game's activities through the two fields Main sets in initGame.
 */
public class RTSUtility {
	public static Activity _superActivity = null;
	public static Activity _currentActivity = null;
	
	public native void nativeInit();
}
