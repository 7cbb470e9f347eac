package com.IGAWorks.AdPOPcorn.interfaces;

/**
 * The app's keys for the SDK: media key, hash key, market (APConstant.MARKET) and the list button.
 */
public interface IAdPOPcornParameter {
	void setMc(String mc);

	void setHashKey(String hashKey);

	void setMarketPlace(String marketPlace);

	void setDisableListButton(boolean disable);
}
