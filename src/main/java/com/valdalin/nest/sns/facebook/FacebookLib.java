/*
 * Wraps one Facebook session for the app. Initialize creates the SDK object, restores a stored
 * session, registers this object's auth and logout listeners, and hands the same Facebook instance
 * to the login, posting and friend helpers. Login, Logout, PostToWall and GetFriendList delegate
 * to those helpers, and results reach the app through FacebookLibListener. After a successful
 * login, the auth listener stores the user's name and id for GetName and GetID.
 */
package com.valdalin.nest.sns.facebook;

import android.app.Activity;
import android.util.Log;

import com.facebook.android.Facebook;
import com.facebook.android.FacebookError;
import com.facebook.android.Util;

import java.io.IOException;
import java.util.Vector;

import org.json.JSONException;
import org.json.JSONObject;

public class FacebookLib {
	
	private Facebook _facebook;
	private Activity _activity;
	
	/**
	 * Called through SessionEvents after a login succeeds. It requests 'me' on the calling thread
	 * and reports OnLogin only when both name and id parse.
	 */
	public class FacebookAuthListener implements SessionEvents.AuthListener {

        public void onAuthSucceed() {
			try {
				String response = _facebook.request("me");
  		  
		   		try {
		   		   JSONObject json = Util.parseJson(response);
			   	   final String fbName = json.getString("name");
			   	   final String fbId = json.getString("id");
			   	   
			   	   _name = fbName;
			   	   _id = fbId; 
			   	
			   	   // On a JSON, Facebook or IO error the listener gets OnCancel, as on a failed
			   	   // login.
			   	   if( _fbLibListener != null )
			   		   _fbLibListener.OnLogin(_id);
			   		   
		   		} catch (JSONException e) {
		            Log.w("FacebookAuth", "JSON Error in response");
		            onAuthFail(e.getMessage());
		        } catch (FacebookError e) {
		            Log.w("FacebookAuth", "Facebook Error: " + e.getMessage());
		            onAuthFail(e.getMessage());
		        }
			} catch (IOException e) {
				onAuthFail(e.getMessage());
			}
        }

        /**
         * Also reached from onAuthSucceed's error paths; with no listener set, the failure goes
         * unreported.
         */
        public void onAuthFail(String error) {
        	if( _fbLibListener != null )
        		_fbLibListener.OnCancel();
        }
	}
	
	public class FacebookLogoutListener implements SessionEvents.LogoutListener {
		
		public void onLogoutBegin() {
			
		}
		
		public void onLogoutFinish() {
			
		}
	}

	public class SampleRequestListener extends BaseRequestListener {

        public void onComplete(final String response, final Object state) {
            JSONObject jsonObject;
            
            try {
                Log.d("Facebook-Example", "Response: " + response.toString());
                jsonObject = Util.parseJson(response);

                jsonObject.getString("name");
                
                _activity.runOnUiThread(new Runnable() {
                    public void run() {
                       
                    }
                });
            } catch (JSONException e) {
                Log.w("Facebook-Example", "JSON Error in response");
            } catch (FacebookError e) {
                Log.w("Facebook-Example", "Facebook Error: " + e.getMessage());
            }
        }
    }
	
	private FacebookAuthListener _authListener;
	private FacebookLogoutListener _facebookLogoutListener;
	
	private FacebookAuth _facebookAuth;
	private FacebookPost _facebookPost;
	private FacebookFriends _facebookFriends;
	
	private FacebookLibListener _fbLibListener;
	
	private String _name;
	private String _id;
	
	/**
	 * The listener may be null, and each place that calls it checks first.
	 */
	public FacebookLib(Activity activity, FacebookLibListener fbLibListener){
		_fbLibListener = fbLibListener;
		_activity = activity;
	}
	
	/**
	 * Must run before any other method, since the delegates and IsSessionValid use the objects
	 * created here. The Facebook object is built first because all three helpers receive that same
	 * instance.
	 */
	public void Initialize(String appID)
	{
		_facebook = new Facebook(appID);
		SessionStore.restore(_facebook, _activity);
		
		 _authListener = new FacebookAuthListener();
		 _facebookLogoutListener = new FacebookLogoutListener();
	     SessionEvents.clear();
	     SessionEvents.addAuthListener(_authListener);
	     SessionEvents.addLogoutListener(_facebookLogoutListener);
		
		_facebookAuth = new FacebookAuth();
		_facebookAuth.Initialize(_activity, _facebook);
		
		_facebookPost = new FacebookPost();
		_facebookPost.Initialize(_activity, _facebook, _fbLibListener);
		
		_facebookFriends = new FacebookFriends();
		_facebookFriends.Initialize(_facebook);
	}
	
	/**
	 * Adds or removes the two listener objects built in Initialize, so Initialize must have run.
	 */
	public void Validate(boolean validate)
	{
		if( validate ){
		    SessionEvents.addAuthListener(_authListener);
			SessionEvents.addLogoutListener(_facebookLogoutListener);
		} else {
			SessionEvents.removeAuthListener(_authListener);
			SessionEvents.removeLogoutListener(_facebookLogoutListener);
		}
	}
	
	
	public boolean IsSessionValid()
	{
		return _facebook.isSessionValid();
	}
	
	
	public void Login()
	{
		_facebookAuth.Login();
	}
	
	public void Logout()
	{
		_facebookAuth.Logout();
	}
	
	public void PostToWall(String id, String message, String title, String imgUrl)
	{
		_facebookPost.PostToWall(id, message, title, imgUrl);
	}
	
	public void PostToWall(String message, String title, String imgUrl)
	{
		_facebookPost.PostToWall(message, title, imgUrl);
	}
	
	// With a listener the list is delivered through it and null is returned
	public Vector<FacebookFriendData> GetFriendList()
	{
		// Blocks the caller either way, since RequestFriendList calls the Graph API synchronously.
		Vector<FacebookFriendData> fbFriendList = null;
		
		if( _fbLibListener != null )
			_fbLibListener.OnReceiveFriendList(_facebookFriends.RequestFriendList());
		else
			fbFriendList = _facebookFriends.RequestFriendList();
		
		return fbFriendList;
	}
	
	/**
	 * Null until the auth listener's 'me' request succeeds; a later failure keeps the previous
	 * value.
	 */
	public String GetID(){
		return _id;
	}
	
	public String GetName(){
		return _name;
	}
}
