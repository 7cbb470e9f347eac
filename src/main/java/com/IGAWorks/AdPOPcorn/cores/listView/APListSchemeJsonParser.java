/*
 * Each parse method reads the stored answer once and calls one bridge method with its fields. A
 * scheme answer goes to getSchemeCallback, a re-scheme answer to getReSchemeCallback and a reward
 * answer to getResultRewardCompleteRequest. If the JSON cannot be read or a needed key is missing,
 * the error is logged and the bridge gets a failure call instead.
 */
package com.IGAWorks.AdPOPcorn.cores.listView;

import android.content.Context;

import com.IGAWorks.AdPOPcorn.Activity.ApAbstractBridgeActivity;
import com.IGAWorks.AdPOPcorn.cores.common.APLog;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Reads the ad server's scheme and reward answers ({"IsTest","Result","ResultCode","ResultMsg"}
 * and, for a scheme, "Scheme": the campaign app's package name) and hands them to the bridge.
 */
public class APListSchemeJsonParser {
	private String responseJson;
	private ApAbstractBridgeActivity activity;
	private APLog aplog = new APLog();

	public APListSchemeJsonParser(String responseJson, ApAbstractBridgeActivity activity, Context context) {
		this.responseJson = responseJson;
		this.activity = activity;
	}

	public void schemeJsonParser() {
		try {
			JSONObject jObject = new JSONObject(responseJson);
			// getBoolean and getInt throw when a key is missing, landing in the catch; a missing
			// "Scheme" just gives "".
			activity.getSchemeCallback(jObject.getBoolean("IsTest"), jObject.getBoolean("Result"), jObject.getInt("ResultCode"), jObject.optString("Scheme", ""));
		} catch (JSONException e) {
			aplog.logging("[ADPOPCORN]", "scheme answer : " + responseJson + " : " + e, 0);
			// A bad scheme answer reports failure with code 0.
			activity.schemeCampaignJavaScriptCaller(false, 0, "unKnown Error!");
		}
	}

	public void re_schemeJsonParser() {
		try {
			JSONObject jObject = new JSONObject(responseJson);
			activity.getReSchemeCallback(jObject.getBoolean("IsTest"), jObject.getBoolean("Result"), jObject.getInt("ResultCode"), jObject.optString("Scheme", ""));
		} catch (JSONException e) {
			aplog.logging("[ADPOPCORN]", "scheme answer : " + responseJson + " : " + e, 0);
			// A bad re-scheme answer goes to the download check call.
			activity.checkAppDownloadJavaScriptCaller(false, 0, "unKnown Error!");
		}
	}

	public void GetRewardCompleteResultJsonParser() {
		try {
			JSONObject jObject = new JSONObject(responseJson);
			// Here "ResultMsg" is required; "Scheme" is not read.
			activity.getResultRewardCompleteRequest(jObject.getBoolean("IsTest"), jObject.getBoolean("Result"), jObject.getInt("ResultCode"), jObject.getString("ResultMsg"));
		} catch (JSONException e) {
			aplog.logging("[ADPOPCORN]", "reward answer : " + responseJson + " : " + e, 0);
			// A bad reward answer also goes to the download check call.
			activity.checkAppDownloadJavaScriptCaller(false, 0, "unKnown Error!");
		}
	}
}
