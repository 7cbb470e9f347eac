package com.IGAWorks.AdPOPcorn.interfaces;

/**
 * The app's callbacks from the SDK, set through AdPOPcornLauncher.setAdEventListener.
 */
public interface IAdPOPcornEventListener {
	void OnRequestedGetPopicon(IRequestGetPopiconResult result);

	void OnClickedPopicon();

	void OnCompletedEvent(String itemKey);

	void OnClosedAdPage();
}
