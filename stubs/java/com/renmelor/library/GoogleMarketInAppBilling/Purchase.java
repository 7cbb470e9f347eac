// Stand-in for Google Play billing (the IabHelper of com.renmelor.library.GoogleMarketInAppBilling): one paid purchase.
package com.renmelor.library.GoogleMarketInAppBilling;

public class Purchase {
	private final String mSku;
	private final String mDeveloperPayload;
	private final String mOrderId;
	private final String mToken;

	Purchase(String sku, String developerPayload, String orderId, String token) {
		mSku = sku;
		mDeveloperPayload = developerPayload;
		mOrderId = orderId;
		mToken = token;
	}

	public String getSku() {
		return mSku;
	}

	public String getDeveloperPayload() {
		return mDeveloperPayload;
	}

	public String getOrderId() {
		return mOrderId;
	}

	public String getToken() {
		return mToken;
	}
}
