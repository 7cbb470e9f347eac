package com.IGAWorks.AdPOPcorn.interfaces;

import android.content.Context;
import android.widget.ImageView;

/**
 * The SDK as the launcher drives it.
 */
public interface IAdPOPcornSDK {
	void setContext(Context context);

	void setEventListener(IAdPOPcornEventListener listener);

	boolean isSetRewardItemCallbackListner();

	void activeClientReward(boolean isActive);

	void setRewardItemCallbackListener(IAdPOPcornRewardItemCallbackListener listener);

	void tryToGetRewardItem();

	void tracking(String type, String trackId);

	void showNotificationMessage();

	void popiconImpression();

	void adpopcornConnect();

	void onResume();

	void setUsn(String usn);

	String getAdpopcornIdentifier();

	String getCampaignListJsonUrl();

	String getCampaignListFormattedJsonUrl();

	void showADPage(String offerId, String cpyKey, String trackId, boolean isPopiconMode);

	void openBanner(Context context, String bannerName);

	void showAdList(boolean isFromPopicon, String trackId);

	void setPopiconImageView(ImageView popiconImageView, String trackId);

	void beginAdpopcorn(String trackId);

	void hidePopicon();
}
