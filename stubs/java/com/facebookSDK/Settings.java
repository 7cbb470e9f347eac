// Stand-in for the Facebook SDK's install report (com.facebookSDK.Settings): it logs.
package com.facebookSDK;

import android.content.Context;
import android.util.Log;

public class Settings {
	public static void publishInstallAsync(Context context, String applicationId) {
		Log.i("Facebook", "publishInstall " + context.getPackageName() + " app " + applicationId);
	}
}
