// Stand-in for the SK T-ad SDK (com.sktelecom.tad): what a banner reports.
package com.sktelecom.tad.sdk;

public interface AdListener {
	void onFailedToReceiveAd(AdListenerResponse response);

	void onReceiveAd();
}
