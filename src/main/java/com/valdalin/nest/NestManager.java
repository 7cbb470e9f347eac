package com.valdalin.nest;

import android.app.Activity;

import com.valdalin.nest.core.JCustomFunction;
import com.valdalin.nest.core.JCustomFunction.LocationAgreementValue;
import com.valdalin.nest.core.JData;
import com.valdalin.nest.location.AndroidLocationTracer;
import com.valdalin.nest.utility.NestDebug;

public class NestManager {
	private static NestManager _instance;

	private Activity _activity;
	private AndroidLocationTracer _locationTracer;

	public static synchronized NestManager SharedInstance()
	{
		if(_instance == null)
		{
			_instance = new NestManager();
		}
		return _instance;
	}

	/**
	 * Called by the game activity before the engine's library loads.
	 */
	public void Initialize(Activity activity)
	{
		_activity = activity;
		_locationTracer = null;
		JCustomFunction._superActivity = activity;
		JCustomFunction._currentActivity = activity;

		// The current game: its code is the package name, its name the application's label.
		JData.SetCurrentGame(activity.getPackageName(), activity.getApplicationInfo().loadLabel(activity.getPackageManager()).toString());

		NestDebug.Log("NestManager Initialize: " + activity.getPackageName());

		// The login screens (ui.entry) are built over the activity here.
	}

	/**
	 * Called on the GL thread, again after each re-creation of the surface: the tracer is made and
	 * started on the UI thread, only when the user has agreed to the use of the location.
	 */
	public void CheckLocationAgreement()
	{
		final Activity activity = _activity;
		activity.runOnUiThread(new Runnable() {
			public void run() {
				if(JCustomFunction.CheckLocationAgreement() != LocationAgreementValue.Yes)
				{
					return;
				}
				if(_locationTracer == null)
				{
					_locationTracer = new AndroidLocationTracer(activity);
				}
				_locationTracer.Start();
			}
		});
	}
}
