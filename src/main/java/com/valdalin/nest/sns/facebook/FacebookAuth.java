/*
 * Logs in and out of Facebook for one activity, saving or clearing the session through
 * SessionStore and announcing each outcome through SessionEvents; Initialize must run before Login
 * or Logout.
 */
package com.valdalin.nest.sns.facebook;

import android.app.Activity;
import android.os.Bundle;

import com.facebook.android.Facebook;
import com.facebook.android.FacebookError;
import com.valdalin.nest.utility.NestDebug;

public class FacebookAuth
{
	private Activity _activity;
	private Facebook _facebook;

	public void Initialize(Activity activity, Facebook facebook)
	{
		_activity = activity;
		_facebook = facebook;
	}

	public void Login()
	{
		_facebook.authorize(_activity, new Facebook.DialogListener()
		{
			public void onComplete(Bundle values)
			{
				// The session is written before listeners are told of success, so a listener that
				// reads SessionStore sees the new token.
				SessionStore.save(_facebook, _activity);
				SessionEvents.onLoginSuccess();
			}

			public void onFacebookError(FacebookError error)
			{
				NestDebug.Log("Facebook:" + error.getMessage());
				SessionEvents.onLoginError(error.getMessage());
			}
		});
	}

	public void Logout()
	{
		SessionEvents.onLogoutBegin();
		_facebook.logout(_activity);
		SessionStore.clear(_activity);
		SessionEvents.onLogoutFinish();
	}
}
