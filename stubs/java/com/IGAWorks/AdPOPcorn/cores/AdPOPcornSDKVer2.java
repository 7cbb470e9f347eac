// Stand-in for the ad SDK's second API level: the same core as AdPOPcornSDK, built by AdPOPcornLauncher
package com.IGAWorks.AdPOPcorn.cores;

import android.content.Context;

public class AdPOPcornSDKVer2 extends AdPOPcornSDK {
	public AdPOPcornSDKVer2(Context context, AdPOPcornParameter parameter) {
		super(context, parameter);
	}
}
