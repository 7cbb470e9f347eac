/*
 * Forwards each ad event callback to an optional application listener, and drops the call when no
 * listener was given. On a completed event it first asks the SDK to try to fetch the reward item,
 * so the reward fetch happens whether or not an application listener exists.
 */
package com.IGAWorks.AdPOPcorn.interfaces;

import com.IGAWorks.AdPOPcorn.cores.AdPOPcornSDK;

public class ADPOPcornEventListenerWrapper implements 
		IAdPOPcornEventListener {
	private IAdPOPcornEventListener adPOPcornEventListener;
	private AdPOPcornSDK adPOPcornSDK;
	
	/**
	 * Builds a wrapper with no application listener, so every event is dropped except the reward
	 * fetch in OnCompletedEvent.
	 */
	public ADPOPcornEventListenerWrapper(AdPOPcornSDK sdk) {
		this(sdk, null);
	}
	
	public ADPOPcornEventListenerWrapper(AdPOPcornSDK sdk, IAdPOPcornEventListener adPOPcornEventListner) {
		this.adPOPcornEventListener = adPOPcornEventListner;
		this.adPOPcornSDK = sdk;
	}

	@Override
	public void OnRequestedGetPopicon(IRequestGetPopiconResult result) {
		if(this.adPOPcornEventListener != null) {
			this.adPOPcornEventListener.OnRequestedGetPopicon(result);
		}
	}

	@Override
	public void OnClickedPopicon() {
		if(this.adPOPcornEventListener != null) {
			this.adPOPcornEventListener.OnClickedPopicon();
		}		
	}

	@Override
	public void OnCompletedEvent(String itemKey) {
		// Runs before forwarding, so the reward request starts even when the listener is null; sdk
		// is not null-checked, so both constructors need a non-null SDK.
		this.adPOPcornSDK.tryToGetRewardItem();
		if(this.adPOPcornEventListener != null) {
			this.adPOPcornEventListener.OnCompletedEvent(itemKey);
		}
	}

	@Override
	public void OnClosedAdPage() {		
		if(this.adPOPcornEventListener != null) {
			this.adPOPcornEventListener.OnClosedAdPage();
		}
	}
}
