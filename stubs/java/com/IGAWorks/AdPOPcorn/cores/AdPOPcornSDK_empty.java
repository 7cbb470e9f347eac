// Stand-in for the ad SDK's null object: what AdPOPcornFactory gives on a device without an id; it does nothing
package com.IGAWorks.AdPOPcorn.cores;

import android.content.Context;

import com.IGAWorks.AdPOPcorn.interfaces.IAdPOPcornSDK;

public class AdPOPcornSDK_empty implements IAdPOPcornSDK {
	public AdPOPcornSDK_empty(Context context) {
	}
}
