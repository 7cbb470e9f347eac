// Stand-in for the ad SDK's null object: what AdPOPcornFactory gives on a device without an id; it does nothing
package com.IGAWorks.AdPOPcorn.cores;

import android.content.Context;
import android.widget.ImageView;

import com.IGAWorks.AdPOPcorn.interfaces.IAdPOPcornEventListener;
import com.IGAWorks.AdPOPcorn.interfaces.IAdPOPcornRewardItemCallbackListener;
import com.IGAWorks.AdPOPcorn.interfaces.IAdPOPcornSDK;

public class AdPOPcornSDK_empty implements IAdPOPcornSDK {
	public AdPOPcornSDK_empty(Context context) {
	}

	public void setContext(Context context) {
	}

	public void setEventListener(IAdPOPcornEventListener listener) {
	}

	public boolean isSetRewardItemCallbackListner() {
		return false;
	}

	public void activeClientReward(boolean isActive) {
	}

	public void setRewardItemCallbackListener(IAdPOPcornRewardItemCallbackListener listener) {
	}

	public void tryToGetRewardItem() {
	}

	public void tracking(String type, String trackId) {
	}

	public void showNotificationMessage() {
	}

	public void popiconImpression() {
	}

	public void adpopcornConnect() {
	}

	public void onResume() {
	}

	public void setUsn(String usn) {
	}

	public String getAdpopcornIdentifier() {
		return null;
	}

	public String getCampaignListJsonUrl() {
		return null;
	}

	public String getCampaignListFormattedJsonUrl() {
		return null;
	}

	public void showADPage(String offerId, String cpyKey, String trackId, boolean isPopiconMode) {
	}

	public void openBanner(Context context, String bannerName) {
	}

	public void showAdList(boolean isFromPopicon, String trackId) {
	}

	public void setPopiconImageView(ImageView popiconImageView, String trackId) {
	}

	public void beginAdpopcorn(String trackId) {
	}

	public void hidePopicon() {
	}
}
