/*
 * Parses the ad-list server response into ApListJsonArrayModel rows and holds the localized UI
 * strings those rows use. getAPListJsonParser returns one shared instance, whose constructor fills
 * the strings from the default locale. Callers pass the raw response to setJsonString and then
 * call adListJsonParser. After that, the Get* methods report the result flag, code, message, media
 * key, point flag and campaign array from the last parse. getCType turns a numeric badge type into
 * one of the localized action labels and is applied to each row during parsing.
 */
package com.IGAWorks.AdPOPcorn.cores.listView;

import com.IGAWorks.AdPOPcorn.cores.common.APLog;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class APListJsonParser {
	/**
	 * Created on the first call to getAPListJsonParser. The locale strings are fixed at that
	 * moment unless setMessageByLocale is called again.
	 */
	private static APListJsonParser singletonObject;

	// Const Texts
	public String cType;
	public String cpc_type;
	public String cpi_type;
	public String cpa_type;
	public String cpv_type;
	public String tweeter_type;
	public String like_type;
	public String sns_type;
	public String social_couponType;
	public String twitter_string;
	public String follow_string;
	public String refresh_string;
	public String offerWallTitle;
	public String noti_list_loading;
	public String noti_webview_loading;
	public String rewardInfo1;
	public String rewardInfo2;
	public String reward_des1;
	public String reward_des2;
	public String sns_des;
	public String sns_confirm;
	public String openEventConfirm;
	public String completeInfo;
	public String error_default;
	public String error_cannotJoinInfo;
	public String error_network_connection;
	public String error_alert_close_btn;
	public String error_campaign_complete_msg;
	
	/**
	 * Set only when Result is true, so after a false Result it still holds the array from an
	 * earlier parse.
	 */
	private JSONArray campaignArray;
	
	private APLog aplog = new APLog();	

	// Json String
	private String jsonString = "";
	// Json Data
	private boolean isTest;
	private boolean result;
	private int resultCode;
	private boolean isPointEnable;
	/**
	 * Reset to false for each campaign and set to true for badge types 3, 4 and 5.
	 */
	private boolean isSNSType;

	// Json Constants
	private String IS_TEST = "IsTest";
	private String RESULT = "Result";
	private String RESULT_CODE = "ResultCode";
	private String RESULT_MSG = "ResultMsg";
	private String CAMPAIGNS = "Campaigns";
	private String IS_POINT_ENABLE = "IsPointEnable";
	private String MEDIA_KEY = "MediaKey";
	

	private String resultMsg = "";
	// Insert position for stamp event campaigns, which are listed first
	private int loc = 0;
	private String mediaKey = "";

	private APListJsonParser() {
		setMessageByLocale();
	}

	public static APListJsonParser getAPListJsonParser() {
		if (singletonObject == null)
			singletonObject = new APListJsonParser();
		return singletonObject;
	}

	public void setJsonString(String json) {
		// Wrapping in brackets lets a single-object response be read as a one-element array. An
		// empty input becomes "[]", which adListJsonParser treats as no data and answers with
		// null.
		jsonString = "[" + json + "]";
	}
	public List<ApListJsonArrayModel> adListJsonParser() throws JSONException {
		JSONArray jsonArray = null;
		List<ApListJsonArrayModel> listJsonArray=null;
		// Reset so that each parse, even after a broken one, inserts stamp events from position 0.
		loc=0;
		try {
			if (!jsonString.equalsIgnoreCase("[]")) {
				jsonArray = new JSONArray(jsonString);
				JSONObject jObject = new JSONObject();
				// Only the last element survives this loop. With the usual one-object input,
				// jObject is that object; if the wrapped text held several objects, the earlier
				// ones are ignored.
				for(int i=0;i<jsonArray.length();i++){
				jObject = jsonArray.getJSONObject(i);
				}

				// Each required key is read with a getter that throws JSONException when the key
				// is missing; the catch block logs and rethrows it. Fields read before the missing
				// key keep their new values.
				isTest=jObject.getBoolean(IS_TEST);
				result=jObject.getBoolean(RESULT);
				resultCode=jObject.getInt(RESULT_CODE);
				resultMsg=jObject.getString(RESULT_MSG);
				isPointEnable=jObject.getBoolean(IS_POINT_ENABLE);
				mediaKey=jObject.getString(MEDIA_KEY);

				
				if (result) {
					// A non-empty Campaigns array is rebuilt from its text into a new JSONArray.
					// An empty one becomes a fresh empty array, so the loop runs zero times and an
					// empty list is returned.
					if (jObject.getJSONArray(CAMPAIGNS).length()>0)
						campaignArray = new JSONArray(jObject.getString(CAMPAIGNS));
					else
						campaignArray = new JSONArray();
					listJsonArray=new ArrayList<ApListJsonArrayModel>(campaignArray.length());
					for (int i = 0; i < campaignArray.length(); i++) {
						ApListJsonArrayModel listJsonArrayModel = new ApListJsonArrayModel();

						isSNSType = false;
						JSONObject cObject = campaignArray.getJSONObject(i);
						// Only the first Items entry is used, for the reward name. An empty Items
						// array throws JSONException.
						JSONArray rArray = cObject.getJSONArray("Items");
						JSONObject rObject = rArray.getJSONObject(0);
						JSONObject iObject = cObject.getJSONObject("Icon");

						int ctype = 0;
						// A Badge whose text contains "null" is treated as absent. In that case
						// ctype comes from BadgeType alone.
						if(cObject.has("Badge") && !cObject.getString("Badge").contains("null")){
							// As with Stamp below, the Badge text is wrapped in brackets so one
							// object parses as a one-element array. When several entries are
							// present, the last one decides ctype.
							String badgeTypeJsonString = "[" + cObject.getString("Badge") + "]";
							JSONArray badgeTypeArray = new JSONArray(badgeTypeJsonString);
							if(badgeTypeArray.length() > 0){
								for(int j=0; j<badgeTypeArray.length(); j++){
									JSONObject sObject = badgeTypeArray.getJSONObject(j);
									if(sObject.has("Type") && String.valueOf(sObject.getInt("Type")).length() != 0 ){
										ctype = sObject.getInt("Type");
									}else{
										ctype = Integer.valueOf(cObject.getString("BadgeType"));
									}
									
								}
							}
							else{
								ctype = Integer.valueOf(cObject.getString("BadgeType"));
							}
							listJsonArrayModel.setBadgeType(ctype);
						}else{
							ctype = Integer.valueOf(cObject.getString("BadgeType"));
							listJsonArrayModel.setBadgeType(ctype);
						}

						String title = cObject.getString("Title");
						listJsonArrayModel.setCampaignName(title);
						String des = cObject.getString("Description");
						listJsonArrayModel.setCampaignInfo(des);
						// Example: a Badge of {"Type":4} gives ctype 4, so the row is marked as
						// SNS and labelled with like_type.
						if (ctype == 3 || ctype == 4 || ctype == 5) {
							isSNSType = true;
						}
						listJsonArrayModel.setCampaignRewardInfo(rObject.getString("Name"));
						listJsonArrayModel.setCampaignType(getCType(ctype));
						listJsonArrayModel.setIsSnsType(isSNSType);
						listJsonArrayModel.setImageUrl(iObject.getString("CampaignIcon"));
						listJsonArrayModel.setLinkedUrl(cObject.getString("LinkUrl"));
						listJsonArrayModel.setIsComplete(cObject.getBoolean("IsComplete"));											
						// The tag is the campaign's index in the server array, not its position in
						// the returned list. That position differs once stamp events are moved to
						// the front.
						listJsonArrayModel.setTag(String.valueOf(i));
						if(cObject.has("PopupMessage"))
							listJsonArrayModel.setPopupDescription(cObject.getString("PopupMessage"));
						if(cObject.has("RemainDay"))
							listJsonArrayModel.setRemainDay(cObject.getInt("RemainDay"));
						// Stamp uses the same "null" text check as Badge. If a Stamp has several
						// entries, the row keeps the last entry's CompleteCount and
						// EarnRewardString.
						if(cObject.has("Stamp") &&  !cObject.getString("Stamp").contains("null")) {
							String stampJsonString = "[" + cObject.getString("Stamp") + "]";
							JSONArray stampArray = new JSONArray(stampJsonString);
							if(stampArray.length() > 0){
								for(int j=0; j<stampArray.length(); j++){
									JSONObject sObject = stampArray.getJSONObject(j);
									listJsonArrayModel.setCompleteCount(sObject.getInt("CompleteCount"));
									listJsonArrayModel.setEarnRewardString(sObject.getString("EarnRewardString"));
								}
							}
						}
						
						// Example: campaigns A (normal), B (stamp) and C (stamp) arrive in that
						// order. A is appended, B is inserted at 0 and C at 1, giving [B, C, A],
						// so stamp events stay at the top in their own order.
						if(cObject.has("IsStampEvent") && cObject.getBoolean("IsStampEvent")){

							listJsonArray.add(loc,listJsonArrayModel);
							++loc;
						}else{
							listJsonArray.add(listJsonArrayModel);
						}

					}
					return listJsonArray;
				} else {
					aplog.logging("[ADPOPCORN]", "Can not to parse Campaign Data Json : resultcode = "
							+ resultCode + "resultMsg = " + resultMsg, 0);
					return null;
				}
			} else {
				return null;
			}
		} catch (JSONException e) {
			aplog.logging("[ADPOPCORN]", "Exception!! : resultcode = " + resultCode
					+ "resultMsg = " + resultMsg, 0);
			if (jsonString != null) {
				aplog.logging("[ADPOPCORN]", "jsonString = " + jsonString, 0);
			}
			throw e;
		}
	}

	public String getCType(int ctype) {
		// Types 6 and 7 both map to the install label, and 8 maps to social_couponType, which is
		// empty in every locale. Any other value leaves cType unchanged, so it returns whatever
		// label the previous call or setMessageByLocale left there.
		switch (ctype) {

		case 1:
			cType = cpc_type;
			break;

		case 2:
			cType = cpa_type;
			break;

		case 3:
			cType = cpv_type;
			break;

		case 4:
			cType = like_type;
			break;

		case 5:
			cType = tweeter_type;
			break;

		case 6:
			cType = cpi_type;
			break;

		case 7:
			cType = cpi_type;
			break;

		case 8:
			cType = social_couponType;
			break;
		}

		return cType;
	}

	public boolean GetResult() {
		return this.result;
	}

	public int GetResultCode() {
		return this.resultCode;
	}

	public String GetResultMsg() {
		return this.resultMsg;
	}
	
	public String GetMediaKey() {
		return this.mediaKey;
	}

	public boolean GetIsPointEnable() {
		return this.isPointEnable;
	}

	public JSONArray GetCampaignArray() {
		return this.campaignArray;
	}
	public void setMessageByLocale(){
		// Matching uses contains on the default locale's language code: "ko" selects Korean, "ja"
		// Japanese and anything else English. The strings change only when this method runs.
		String language = Locale.getDefault().getLanguage();
		if(language.contains("ko")){
			cType = "참여하기";
			cpc_type = "방문하기";
			like_type = " 좋아요 ";
			cpi_type = "설치하기";
			cpv_type = "시청하기";
			cpa_type = "가입하기";
			tweeter_type = "Follow!";
			sns_type = "게시하기";
			social_couponType = "";
			twitter_string = "트위터";
			follow_string = "팔로우";
			refresh_string = "새로고침";
			offerWallTitle = "이벤트";
			noti_list_loading = "이벤트를 불러 오는 중입니다.";
			noti_webview_loading = "잠시만 기다려 주세요.";
			rewardInfo1 = "최대 ";
			rewardInfo2 = " 보상!";
			reward_des1 = "최대 ";
			reward_des2 = "을(를) 드립니다.";
			sns_des = "웹브라우져로 이동합니다.";
			sns_confirm = "참여";
			openEventConfirm = "상세보기";
			completeInfo = "참여완료!";
			error_default = "문제가 발생 했습니다. 다시 시도해 주세요.";
			error_cannotJoinInfo = "참여가능한 캠페인이 없습니다.";
			error_network_connection = "네트워크 연결 중에 문제가 발생 했습니다.  모바일 네트워크 상태를 확인 해 주세요.";
			error_alert_close_btn = "닫기";
			error_campaign_complete_msg = "이미 참여 하셨습니다.";

		}else if(language.contains("ja")){
			cType = "参加する";
			cpc_type = "訪問する";
			like_type = "いいね";
			cpi_type = "ﾀﾞｳﾝﾛｰﾄﾞ";
			cpv_type = "申請する";
			cpa_type = "登録する";
			tweeter_type = "フォロー";
			sns_type = "掲載する";
			social_couponType = "";
			twitter_string = "ツイッター";
			follow_string = "フォロー";
			refresh_string = "更新";
			offerWallTitle = "イベント";
			noti_list_loading = "イベントページをローディング中です.";
			noti_webview_loading = "しばらくお待ち下さい.";
			rewardInfo1 = "最大  ";
			rewardInfo2 = " 補償!";
			reward_des1 = "最大  ";
			reward_des2 = "が当たります.";
			sns_des = "ウェブブラウザーに移動します.";
			sns_confirm = "参加";
			openEventConfirm = "参加";
			completeInfo = "完了!";
			error_default = "問題が発生しました。もう一度起動してください.";
			error_cannotJoinInfo = "参加可能なキャンペーンがありません.";
			error_network_connection = "ネットワーク接続エラー.";
			error_alert_close_btn = "閉じる";
			error_campaign_complete_msg = "既に参加しました.";

		}else{
			cType = "Join";
			cpc_type = "Visit";
			like_type = "Like";
			cpi_type = "Install";
			cpv_type = "Video";
			cpa_type = "Sign";
			tweeter_type = "Follow!";
			sns_type = "SNS";
			social_couponType = "";
			twitter_string = "twitter";
			follow_string = "follow";
			refresh_string = "refresh";
			rewardInfo1 = "Max ";
			rewardInfo2 = " Reward!";
			offerWallTitle = "EVENT";
			noti_list_loading = "Loading Event.";
			noti_webview_loading = "Please Wait.";
			reward_des1 = "Earn Max ";
			reward_des2 = ".";
			sns_des = "Go to Web Browser.";
			sns_confirm = "JOIN";
			openEventConfirm = "Open It!";
			completeInfo = "complete!";
			error_default = "problem has occurred. \nplease try again.";
			error_cannotJoinInfo = "There is no available campaign.";
			error_network_connection = "Network Error Occurred.  Please check your mobile network state.";
			error_alert_close_btn = "CLOSE";
			error_campaign_complete_msg = "Already Participate this Campaign.";
		}
	}
}
