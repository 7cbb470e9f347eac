// Stand-in for the old Facebook Android SDK session and Graph API: a plain sign-in over the one account it holds (a test sets it).
package com.facebook.android;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.util.LinkedHashMap;
import java.util.Map;

public class Facebook
{
	public interface DialogListener
	{
		void onComplete(Bundle values);
		void onFacebookError(FacebookError e);
	}

	public static final String TOKEN = "access_token";
	public static final String EXPIRES = "expires_in";
	private static final long EXPIRES_IN = 60 * 60 * 1000;

	// The account this device is signed in to and its friends (id to name).
	private static String _accountID;
	private static String _accountName;
	private static Map<String, String> _friends = new LinkedHashMap<String, String>();
	private static int _postCount = 0;

	private String _appID;
	private String _accessToken;
	private long _accessExpires;

	public static synchronized void setAccount(String id, String name)
	{
		_accountID = id;
		_accountName = name;
		_friends.clear();
	}

	public static synchronized void addFriend(String id, String name)
	{
		_friends.put(id, name);
	}

	public Facebook(String appID)
	{
		_appID = appID;
	}

	/**
	 * Signs in at once to the held account, with no login dialog or activity result as the
	 * Facebook SDK uses.
	 */
	public void authorize(Activity activity, DialogListener listener)
	{
		String accountID;
		synchronized(Facebook.class) { accountID = _accountID; }
		if(accountID == null)
		{
			listener.onFacebookError(new FacebookError("No account to sign in to " + _appID));
			return;
		}
		_accessToken = "token-" + accountID;
		_accessExpires = System.currentTimeMillis() + EXPIRES_IN;

		Bundle values = new Bundle();
		values.putString(TOKEN, _accessToken);
		values.putString(EXPIRES, String.valueOf(EXPIRES_IN / 1000));
		listener.onComplete(values);
	}

	public String logout(Context context)
	{
		_accessToken = null;
		_accessExpires = 0;
		return "true";
	}

	public boolean isSessionValid()
	{
		// Here an expiry of 0 makes the session invalid; the Facebook SDK treats 0 as a token that
		// never expires.
		return _accessToken != null && System.currentTimeMillis() < _accessExpires;
	}

	public String getAccessToken()				{ return _accessToken; }
	public void setAccessToken(String token)	{ _accessToken = token; }
	public long getAccessExpires()				{ return _accessExpires; }
	public void setAccessExpires(long time)		{ _accessExpires = time; }

	public String request(String graphPath) throws IOException
	{
		return request(graphPath, new Bundle(), "GET");
	}

	/**
	 * Answers from memory, not over the network: only me, me/friends and POSTs to a feed; any
	 * other path gives an error answer.
	 */
	public String request(String graphPath, Bundle params, String httpMethod) throws IOException
	{
		synchronized(Facebook.class)
		{
			try
			{
				// A token is good only for the account it was given for.
				if(!isSessionValid() || _accountID == null || !_accessToken.equals("token-" + _accountID))
				{
					return error("OAuthException", "An active access token must be used");
				}
				if(graphPath.equals("me") && httpMethod.equals("GET"))
				{
					return new JSONObject().put("id", _accountID).put("name", _accountName).toString();
				}
				if(graphPath.equals("me/friends") && httpMethod.equals("GET"))
				{
					JSONArray data = new JSONArray();
					for(Map.Entry<String, String> friend : _friends.entrySet())
					{
						data.put(new JSONObject().put("id", friend.getKey()).put("name", friend.getValue()));
					}
					return new JSONObject().put("data", data).toString();
				}
				if(graphPath.endsWith("/feed") && httpMethod.equals("POST"))
				{
					String to = graphPath.substring(0, graphPath.length() - "/feed".length());
					if(!to.equals("me") && !to.equals(_accountID) && !_friends.containsKey(to))
					{
						return error("GraphMethodException", "Unsupported post request");
					}
					return new JSONObject().put("id", (to.equals("me") ? _accountID : to) + "_" + (++_postCount)).toString();
				}
				return error("GraphMethodException", "Unknown path " + graphPath);
			}
			catch(JSONException e)
			{
				throw new IOException(e);
			}
		}
	}

	private static String error(String type, String message) throws JSONException
	{
		return new JSONObject().put("error", new JSONObject().put("type", type).put("message", message)).toString();
	}
}
