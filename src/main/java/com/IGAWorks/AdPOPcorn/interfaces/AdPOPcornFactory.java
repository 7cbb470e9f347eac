/*
 * Hands out SDK objects: a fresh parameter holder, or an SDK picked by whether
 * APConfigHelper.getAESPuid yields an id for the context.
 */
package com.IGAWorks.AdPOPcorn.interfaces;

import android.content.Context;

import com.IGAWorks.AdPOPcorn.cores.AdPOPcornParameter;
import com.IGAWorks.AdPOPcorn.cores.AdPOPcornSDK;
import com.IGAWorks.AdPOPcorn.cores.AdPOPcornSDK_empty;
import com.IGAWorks.AdPOPcorn.cores.common.APConfigHelper;

public class AdPOPcornFactory {
	public static IAdPOPcornParameter GetAdPOPcornParameter() {
		return new AdPOPcornParameter();
	}
	
	public static IAdPOPcornSDK GetAdPOPcornSDK(Context context, IAdPOPcornParameter parameter) {
		String udid = APConfigHelper.getAESPuid(context);
		
		// A null id gives an AdPOPcornSDK_empty instead of a working AdPOPcornSDK, and the
		// parameter argument is not used in that case.
		if (udid ==  null) {
			return new AdPOPcornSDK_empty(context);
		}

		return new AdPOPcornSDK(context, parameter);
	}
}
