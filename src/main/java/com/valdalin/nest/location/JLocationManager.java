/*
 * Native entry points the location tracer uses to clear, report and check location state.
 */
package com.valdalin.nest.location;

public class JLocationManager {
	public static native void DidUpdatedToLocation(float latitude, float longitude);
	public static native boolean IsUpdated();
	public static native void Clear();
}
