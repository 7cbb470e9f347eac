// Stand-in for the offer-wall ad server: campaign list, event pages, icons, tracking, pop icon, scheme and reward answers, on port 80 of this machine
package com.IGAWorks.AdPOPcorn.cores;

import android.util.Log;

import com.IGAWorks.AdPOPcorn.cores.common.APConfigHelper;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.Executors;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Serves every host of stubs/adpopcorn.hosts from the data in stubs/adpopcorn (campaigns.json and
 * the icons). It remembers what each device (puid) was rewarded: a rewarded campaign is listed as
 * complete, and its item waits until the SDK fetches it in client reward mode.
 */
public class APAdServer {
	private static final String TAG = "[ADPOPCORN-SERVER]";
	private static final File DATA = new File("stubs/adpopcorn");
	private static HttpServer server;
	private static final Map<String, Set<String>> completed = new HashMap<String, Set<String>>();
	private static final Map<String, List<JSONObject>> pendingItems = new HashMap<String, List<JSONObject>>();
	private static final Set<String> rewardedPtids = new HashSet<String>();

	public static synchronized void start() {
		if (server != null) {
			return;
		}
		try {
			server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 80), 0);
			server.createContext("/", new HttpHandler() {
				public void handle(HttpExchange exchange) throws IOException {
					serve(exchange);
				}
			});
			server.setExecutor(Executors.newCachedThreadPool());
			server.start();
			Log.i(TAG, "listening on port 80");
		} catch (IOException e) {
			Log.e(TAG, "cannot listen on port 80: " + e);
		}
	}

	private static void serve(HttpExchange exchange) throws IOException {
		String path = exchange.getRequestURI().getPath();
		Map<String, String> params = params(exchange.getRequestURI().getRawQuery());
		if (params.containsKey("q")) {
			params.putAll(params(new String(Base64.getDecoder().decode(params.get("q")), "UTF-8")));
			params.remove("q");
		}
		String host = String.valueOf(exchange.getRequestHeaders().getFirst("Host"));
		Log.i(TAG, host + path + " " + params);

		int status = 200;
		String type = "application/json; charset=utf-8";
		byte[] body;
		try {
			if (path.startsWith("/adpopcorn/icon/")) {
				File icon = new File(DATA, new File(path).getName());
				type = "image/png";
				body = icon.isFile() ? Files.readAllBytes(icon.toPath()) : new byte[0];
				status = icon.isFile() ? 200 : 404;
			} else if (path.startsWith("/adpopcorn/view/")) {
				type = "text/html; charset=utf-8";
				body = page(params).getBytes("UTF-8");
			} else {
				String answer = answer(path, params, host.startsWith("test-api"));
				status = answer == null ? 404 : 200;
				body = (answer == null ? "{}" : answer).getBytes("UTF-8");
			}
		} catch (JSONException e) {
			status = 500;
			body = ("{\"Result\":false,\"ResultCode\":9999,\"ResultMsg\":\"" + e.getMessage().replace("\"", "'") + "\"}").getBytes("UTF-8");
		}
		exchange.getResponseHeaders().set("Content-Type", type);
		exchange.sendResponseHeaders(status, body.length);
		OutputStream out = exchange.getResponseBody();
		out.write(body);
		out.close();
	}

	private static synchronized String answer(String path, Map<String, String> params, boolean isTest) throws JSONException, IOException {
		JSONObject data = data();
		String puid = params.get("puid");
		JSONObject answer = new JSONObject().put("IsTest", isTest).put("Result", true).put("ResultCode", 1).put("ResultMsg", "success");

		if (path.endsWith("/GetAppSchemeEncode")) {
			JSONObject campaign = campaign(data, params.get("campaignkey"));
			if (campaign == null || !campaign.has("Scheme")) {
				return fail(answer, 2000, "unknown campaign").put("Scheme", "").toString();
			}
			return answer.put("Scheme", campaign.getString("Scheme")).toString();
		}
		if (path.endsWith("/RequestAppSchemeRewardEncode")) {
			// The sign tells the campaign: HMAC of puid+ptid under the campaign key.
			String ptid = params.get("ptid");
			JSONObject campaign = null;
			JSONArray campaigns = data.getJSONArray("Campaigns");
			for (int i = 0; i < campaigns.length(); i++) {
				JSONObject c = campaigns.getJSONObject(i);
				if (sign(c.getString("CampaignKey"), puid + ptid).equals(params.get("sign"))) {
					campaign = c;
				}
			}
			if (campaign == null) {
				return fail(answer, 3000, "invalid sign").toString();
			}
			if (!rewardedPtids.add(ptid)) {
				return fail(answer, 3100, "already rewarded").toString();
			}
			reward(puid, campaign);
			return answer.put("ResultMsg", "reward complete").toString();
		}
		if (!path.startsWith("/adpopcorn/")) {
			return null;
		}
		String name = path.substring("/adpopcorn/".length());
		if (!data.getJSONObject("Media").getString("MediaKey").equals(params.get("mc"))) {
			return fail(answer, 1000, "invalid media key").toString();
		}
		if (name.equals("campaigns")) {
			JSONObject list = new JSONObject().put("IsTest", isTest).put("Result", true).put("ResultCode", 1).put("ResultMsg", "success")
					.put("IsPointEnable", false).put("MediaKey", params.get("mc"));
			JSONArray campaigns = data.getJSONArray("Campaigns");
			Set<String> done = completed(puid);
			for (int i = 0; i < campaigns.length(); i++) {
				JSONObject c = campaigns.getJSONObject(i);
				c.put("IsComplete", done.contains(c.getString("CampaignKey")));
			}
			list.put("Campaigns", campaigns);
			return "true".equals(params.get("isFormatted")) ? list.toString(2) : list.toString();
		}
		if (name.equals("tracking") || name.equals("connect") || name.equals("popicon/impression")) {
			return answer.toString();
		}
		if (name.equals("notification")) {
			int count = pending(puid).size();
			return answer.put("Message", count == 0 ? "" : count + " reward(s) are waiting for you.").toString();
		}
		if (name.equals("reward/items")) {
			JSONArray items = new JSONArray(pending(puid));
			pending(puid).clear();
			return answer.put("Items", items).toString();
		}
		if (name.equals("popicon")) {
			int open = data.getJSONArray("Campaigns").length() - completed(puid).size();
			if (open <= 0) {
				return fail(answer, 4000, "no campaign").toString();
			}
			return answer.put("IconUrl", data.getString("PopiconUrl")).toString();
		}
		if (name.equals("banner")) {
			JSONObject campaign = campaign(data, data.getJSONObject("Banners").optString(String.valueOf(params.get("name")), null));
			if (campaign == null) {
				return fail(answer, 5000, "unknown banner").toString();
			}
			return answer.put("LinkUrl", campaign.getString("LinkUrl")).toString();
		}
		return null;
	}

	private static String page(Map<String, String> params) throws JSONException, IOException {
		JSONObject campaign = campaign(data(), params.containsKey("ckey") ? params.get("ckey") : params.get("offerid"));
		if (campaign == null) {
			return "<html><body>No such event.</body></html>";
		}
		return "<html><body><h3>" + campaign.getString("Title") + "</h3><p>" + campaign.getString("Description") + "</p><p>"
				+ campaign.getJSONArray("Items").getJSONObject(0).getString("Name") + "</p></body></html>";
	}

	private static void reward(String puid, JSONObject campaign) throws JSONException {
		completed(puid).add(campaign.getString("CampaignKey"));
		JSONObject item = campaign.getJSONArray("Items").getJSONObject(0);
		pending(puid).add(new JSONObject().put("CampaignKey", campaign.getString("CampaignKey")).put("ItemKey", item.getString("ItemKey"))
				.put("Name", item.getString("Name")).put("Quantity", item.getInt("Quantity")));
	}

	private static Set<String> completed(String puid) {
		if (!completed.containsKey(puid)) {
			completed.put(puid, new HashSet<String>());
		}
		return completed.get(puid);
	}

	private static List<JSONObject> pending(String puid) {
		if (!pendingItems.containsKey(puid)) {
			pendingItems.put(puid, new ArrayList<JSONObject>());
		}
		return pendingItems.get(puid);
	}

	private static JSONObject fail(JSONObject answer, int code, String message) throws JSONException {
		return answer.put("Result", false).put("ResultCode", code).put("ResultMsg", message);
	}

	private static JSONObject campaign(JSONObject data, String key) throws JSONException {
		JSONArray campaigns = data.getJSONArray("Campaigns");
		for (int i = 0; i < campaigns.length(); i++) {
			if (campaigns.getJSONObject(i).getString("CampaignKey").equals(key)) {
				return campaigns.getJSONObject(i);
			}
		}
		return null;
	}

	private static String sign(String key, String text) {
		try {
			return APConfigHelper.getHmacParam(key, text);
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}

	private static JSONObject data() throws JSONException, IOException {
		return new JSONObject(new String(Files.readAllBytes(new File(DATA, "campaigns.json").toPath()), "UTF-8"));
	}

	private static Map<String, String> params(String query) throws IOException {
		Map<String, String> params = new HashMap<String, String>();
		if (query == null) {
			return params;
		}
		for (String pair : query.split("&")) {
			int eq = pair.indexOf('=');
			if (eq > 0) {
				String value = pair.substring(eq + 1);
				// q= is Base64 as the SDK sends it: '+' stays '+'.
				params.put(pair.substring(0, eq), pair.startsWith("q=") ? value : URLDecoder.decode(value, "UTF-8"));
			}
		}
		return params;
	}
}
