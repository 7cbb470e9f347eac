// Stand-in for the ad SDK's parameter holder: keeps the app's keys
package com.IGAWorks.AdPOPcorn.cores;

import com.IGAWorks.AdPOPcorn.interfaces.IAdPOPcornParameter;

public class AdPOPcornParameter implements IAdPOPcornParameter {
	private String mc;
	private String hashKey;
	private String marketPlace;
	private boolean disableListButton;

	public void setMc(String mc) {
		this.mc = mc;
	}

	public String getMc() {
		return mc;
	}

	public void setHashKey(String hashKey) {
		this.hashKey = hashKey;
	}

	public void setMarketPlace(String marketPlace) {
		this.marketPlace = marketPlace;
	}

	public String getMarketPlace() {
		return marketPlace;
	}

	public void setDisableListButton(boolean disable) {
		this.disableListButton = disable;
	}

	public boolean getDisableListButton() {
		return disableListButton;
	}
}
