/*
 * Posts a message, title and picture link to a Facebook feed with a blocking Graph request, then
 * tells the listener once the response parses. Initialize must set the Facebook object first;
 * every failure is only logged, and the listener then hears nothing.
 */
package com.valdalin.nest.sns.facebook;

import android.app.Activity;
import android.os.Bundle;

import com.facebook.android.Facebook;
import com.facebook.android.FacebookError;
import com.facebook.android.Util;
import com.valdalin.nest.utility.NestDebug;

import java.io.IOException;

import org.json.JSONException;

public class FacebookPost
{
	private Facebook _facebook;
	private FacebookLibListener _fbLibListener;

	public void Initialize(Activity activity, Facebook facebook, FacebookLibListener fbLibListener)
	{
		_facebook = facebook;
		_fbLibListener = fbLibListener;
	}

	public void PostToWall(String id, String message, String title, String imgUrl)
	{
		Bundle params = new Bundle();
		params.putString("message", message);
		params.putString("name", title);
		params.putString("picture", imgUrl);

		try
		{
			// Util.parseJson throws FacebookError when the response carries an error, so reaching
			// the listener call means the post went through.
			Util.parseJson(_facebook.request(id + "/feed", params, "POST"));

			if( _fbLibListener != null )
				_fbLibListener.OnPosted();
		}
		catch (JSONException e)		{ NestDebug.Log("Facebook:" + e.getMessage()); }
		catch (FacebookError e)		{ NestDebug.Log("Facebook:" + e.getMessage()); }
		catch (IOException e)		{ NestDebug.Log("Facebook:" + e.getMessage()); }
	}

	public void PostToWall(String message, String title, String imgUrl)
	{
		// "me" targets the signed-in user's own feed.
		PostToWall("me", message, title, imgUrl);
	}
}
