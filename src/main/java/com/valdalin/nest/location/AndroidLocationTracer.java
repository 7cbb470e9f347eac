/*
 * Tracks the device position with Android's LocationManager and passes each fix to native code
 * through JLocationManager. The constructor picks a provider once. Start resets the native state
 * and registers mListener. mListener stores each fix, reports it, and calls Stop once the native
 * side says it is updated. The Return methods read the last stored values.
 */
package com.valdalin.nest.location;

import android.app.Activity;
import android.content.Context;
import android.location.Criteria;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;

import com.valdalin.nest.utility.NestDebug;

public class AndroidLocationTracer {
	
	private LocationManager mLocMan;
	private String mProvider;
	
	private double _latitude;
	private double _longitude;
	private double _altitude;
	
	private boolean _isAvaliable;
	
	private Activity _activity;
	
	public AndroidLocationTracer(Activity activity){
		mLocMan = (LocationManager)activity.getSystemService(Context.LOCATION_SERVICE);
		// Empty Criteria with enabledOnly true gives null when no provider is enabled, and Start
		// then logs and returns without registering.
		mProvider = mLocMan.getBestProvider(new Criteria(), true);
		_activity = activity;
	}
	
	public void Start(){
		JLocationManager.Clear();
		
		if( mProvider == null ){
			NestDebug.Log("Can't use the location update service.");
			return;
		}
		
		_activity.runOnUiThread(new Runnable() {
			public void run() {
				// Posted to the UI thread because this overload delivers callbacks on the calling
				// thread's Looper. Updates come at most every 1000 ms and after at least 1 m of
				// movement.
				mLocMan.requestLocationUpdates(mProvider, 1000, 1, mListener);
			}
		});
	}
	
	public void Stop(){
		mLocMan.removeUpdates(mListener);
	}
	
	LocationListener mListener = new LocationListener() {

		public void onProviderDisabled(String provider) {
			// _isAvaliable starts false and changes only through these two provider callbacks, not
			// through received fixes.
			_isAvaliable = false;
		}

		public void onProviderEnabled(String provider) {
			_isAvaliable = true;
		}

		public void onStatusChanged(String provider, int status, Bundle extras) {

		}

		public void onLocationChanged(Location location) {
			_latitude = location.getLatitude();
			_longitude = location.getLongitude();
			_altitude = location.getAltitude();
			
			NestDebug.Log("lat:"+_latitude+", lon:"+_longitude);
			
			// The doubles are narrowed to float for the native call, while the fields keep full
			// precision.
			JLocationManager.DidUpdatedToLocation((float)location.getLatitude(), (float)location.getLongitude());
			
			// Stop listening once the native side reports the location as updated
			if( JLocationManager.IsUpdated() ){
				Stop();
			}
		}
	};
	
	public boolean ReturnAvaliable(){
		return _isAvaliable;
	}
	
	public double ReturnLatitude(){
		return _latitude;
	}
	
	public double ReturnLongitude(){
		return _longitude;
	}
	
	public double ReturnAltitude(){
		return _altitude;
	}
}
