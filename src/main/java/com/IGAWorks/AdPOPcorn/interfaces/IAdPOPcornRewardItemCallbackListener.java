package com.IGAWorks.AdPOPcorn.interfaces;

/**
 * Client reward mode: receives each reward item the ad server holds for this device, once.
 */
public interface IAdPOPcornRewardItemCallbackListener {
	void OnGetRewardItem(String campaignKey, String itemKey, String itemName, int quantity);
}
