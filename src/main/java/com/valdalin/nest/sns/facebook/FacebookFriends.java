/*
 * Fetches the logged-in user's friends with a blocking Graph request and turns the JSON 'data'
 * array into FacebookFriendData entries; Initialize must set the Facebook object first.
 */
package com.valdalin.nest.sns.facebook;

import com.facebook.android.Facebook;
import com.facebook.android.FacebookError;
import com.facebook.android.Util;
import com.valdalin.nest.utility.NestDebug;

import java.io.IOException;
import java.util.Vector;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FacebookFriends {
	private Facebook _facebook;
	
	public void Initialize(Facebook facebook)
	{
		_facebook = facebook;
	}
	
	/**
	 * Runs on the calling thread and never returns null. A failed request or a missing 'data'
	 * array gives an empty list. An entry without id or name ends the loop, returning the entries
	 * read before it.
	 */
	public Vector<FacebookFriendData> RequestFriendList(){
		
		Vector<FacebookFriendData> fbFriendList = new Vector<FacebookFriendData>();
		
		try {
			String response = _facebook.request("me/friends");
			
			try {
			    JSONObject json = Util.parseJson(response);
			    
			    final JSONArray friends = json.optJSONArray("data");
			    if(null != friends){
			        for (int i = 0; i < friends.length(); i++) {
			        	FacebookFriendData fbFriendData = new FacebookFriendData();
			        	fbFriendData.id = friends.getJSONObject(i).getString("id");
			        	fbFriendData.name = friends.getJSONObject(i).getString("name");
			        	
			        	fbFriendList.add(fbFriendData);
			        }
			        
			        return fbFriendList;
			    }
			} catch (JSONException e) {
				NestDebug.Log("Facebook:"+e.getMessage());
			} catch (FacebookError e) {
				NestDebug.Log("Facebook:"+e.getMessage());
			}
		} catch (IOException e) {
			// request failed: an empty list is returned
		}
		
		return fbFriendList;
	}
}
