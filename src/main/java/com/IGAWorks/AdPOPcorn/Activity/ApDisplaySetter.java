/*
 * Computes, once per process, the ratio of high density (240 dpi) to the device's density, plus
 * its inverse, and caches both in static fields. Both getters initialise lazily from the first
 * context passed, which is cast to Activity. Both fall back to 1 when scale is zero.
 */
package com.IGAWorks.AdPOPcorn.Activity;

import android.app.Activity;
import android.content.Context;
import android.util.DisplayMetrics;

public class ApDisplaySetter {

	public static boolean isInit = false;
	public static double scale;
	public static double inverseOfScale;
	
	// scale 초기화 
	private static void initScale(Context context) {
		Activity activity = (Activity) context;
		
		DisplayMetrics dm = new DisplayMetrics();
		activity.getWindowManager().getDefaultDisplay().getMetrics(dm);
		scale = DisplayMetrics.DENSITY_HIGH / (double) dm.densityDpi;
		inverseOfScale = 1 / scale;
		isInit = true;
	}

	public static double getScale(Context context) {
		if (!isInit) {
			initScale(context);
		}
		return scale == 0 ? 1 : scale;
	}

	public static double getInverseOfScale(Context context) {
		double inverseOfScale = 1;
		if (!isInit) {
			initScale(context);
		}
		inverseOfScale = scale == 0 ? 1 : 1 / scale;
		return inverseOfScale;
	}

}
