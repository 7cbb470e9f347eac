/*
 * Holds one campaign's values as set by APListJsonParser. The offer wall reads the name, info and
 * type for the row text and badge, the image url for the icon, and the link and description for
 * the campaign page. isComplete decides between a toast and the campaign page; earnRewardString
 * and popupDescription are optional overrides of built text.
 */
package com.IGAWorks.AdPOPcorn.cores.listView;

/**
 * One campaign row of the offer wall, as APListJsonParser reads it.
 */
public class ApListJsonArrayModel {
	private int badgeType;
	private String campaignName;
	private String campaignInfo;
	/**
	 * Put between the parser's reward texts for the row and the page message.
	 */
	private String campaignRewardInfo;
	/**
	 * Shown as the badge text while the campaign is not complete.
	 */
	private String campaignType;
	private boolean isSnsType;
	/**
	 * Also the key of the icon in the image cache.
	 */
	private String imageUrl;
	/**
	 * Passed to the campaign page as its adpopcorn_link_url extra.
	 */
	private String linkedUrl;
	/**
	 * True shows a gray completion badge and makes a tap show a toast.
	 */
	private boolean isComplete;
	private String tag;
	/**
	 * Null or "" makes the page message be built from info and reward.
	 */
	private String popupDescription;
	private int remainDay;
	private int completeCount;
	/**
	 * Null makes the row build its reward text from campaignRewardInfo.
	 */
	private String earnRewardString;

	public void setBadgeType(int badgeType) {
		this.badgeType = badgeType;
	}

	public void setCampaignName(String campaignName) {
		this.campaignName = campaignName;
	}

	public String getCampaignName() {
		return campaignName;
	}

	public void setCampaignInfo(String campaignInfo) {
		this.campaignInfo = campaignInfo;
	}

	public String getCampaignInfo() {
		return campaignInfo;
	}

	public void setCampaignRewardInfo(String campaignRewardInfo) {
		this.campaignRewardInfo = campaignRewardInfo;
	}

	public String getCampaignRewardInfo() {
		return campaignRewardInfo;
	}

	public void setCampaignType(String campaignType) {
		this.campaignType = campaignType;
	}

	public String getCampaignType() {
		return campaignType;
	}

	public void setIsSnsType(boolean isSnsType) {
		this.isSnsType = isSnsType;
	}

	public void setImageUrl(String imageUrl) {
		this.imageUrl = imageUrl;
	}

	public String getImageUrl() {
		return imageUrl;
	}

	public void setLinkedUrl(String linkedUrl) {
		this.linkedUrl = linkedUrl;
	}

	public String getLinkedUrl() {
		return linkedUrl;
	}

	public void setIsComplete(boolean isComplete) {
		this.isComplete = isComplete;
	}

	public boolean getIsComplete() {
		return isComplete;
	}

	public void setTag(String tag) {
		this.tag = tag;
	}

	public void setPopupDescription(String popupDescription) {
		this.popupDescription = popupDescription;
	}

	public String getPopupDescription() {
		return popupDescription;
	}

	public void setRemainDay(int remainDay) {
		this.remainDay = remainDay;
	}

	public void setCompleteCount(int completeCount) {
		this.completeCount = completeCount;
	}

	public void setEarnRewardString(String earnRewardString) {
		this.earnRewardString = earnRewardString;
	}

	public String getEarnRewardString() {
		return earnRewardString;
	}
}
