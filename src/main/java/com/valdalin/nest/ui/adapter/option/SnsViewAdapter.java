/*
 * Ties a checkbox to the Facebook session. The constructor creates the FacebookLib with an
 * FBListener, which reports a successful login as a CET_OnFacebookLogin event through
 * JNestManager; that event comes back into Update, which checks the box on the UI thread. _fbLogin
 * lets the checkbox listener tell a login already in effect from a user's request to log in.
 * ET_OnLogout in Update ends the Facebook session and clears the box.
 */
package com.valdalin.nest.ui.adapter.option;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;

import com.valdalin.nest.JNestManager;
import com.valdalin.nest.core.JCustomFunction;
import com.valdalin.nest.core.JTypes;
import com.valdalin.nest.sns.facebook.FacebookFriendData;
import com.valdalin.nest.sns.facebook.FacebookLib;
import com.valdalin.nest.sns.facebook.FacebookLibListener;
import com.valdalin.nest.ui.adapter.SingleViewAdapter;

import java.util.Vector;

public class SnsViewAdapter extends SingleViewAdapter
{
	/**
	 * Static, so it holds no reference to the adapter; only a login is acted on, and it reaches
	 * the adapter as an app-wide event.
	 */
	public static class FBListener extends FacebookLibListener
	{
		@Override
		public void OnLogin(String session)
		{
			JNestManager.OnEvent(JTypes.EventType.CET_OnFacebookLogin.ordinal());
		}

		@Override
		public void OnPosted()
		{
		}

		@Override
		public void OnReceiveFriendList(Vector<FacebookFriendData> idContainer)
		{
		}

		@Override
		public void OnCancel()
		{
		}

	}

	private Activity _activity;
	private FacebookLib _facebookLib;

	private CheckBox _fbCheckBox;
	/**
	 * Updated before each programmatic setChecked, so the listener can see whether the session is
	 * already logged in.
	 */
	private boolean _fbLogin = false;

	public SnsViewAdapter(Context context)
	{
		super(context);

		// Throws ClassCastException for a non-Activity context.
		_activity = (Activity) context;

		_facebookLib = new FacebookLib(_activity, new FBListener());
		_facebookLib.Initialize("YOUR_FACEBOOK_APP_ID");
	}

	@Override
	public void Destroy()
	{
		super.Destroy();

		_facebookLib.Validate(false);
		_facebookLib = null;

		_activity = null;

		UnbindResource();
	}

	public void Update(JTypes.EventType eventType, String[] paramContainer, long requestID)
	{
		if (_view == null) return;

		if (eventType == JTypes.EventType.ET_OnLogout)
		{
			// Logging out of the app also ends the Facebook session, and the box shows it.
			_facebookLib.Logout();
			_activity.runOnUiThread(new Runnable()
			{

				@Override
				public void run()
				{
					// Unchecking a checked box runs its listener, which logs out once more.
					_fbLogin = false;
					_fbCheckBox.setChecked(_fbLogin);
					notifyDataSetChanged();
				}
			});
		}
		else if (eventType == JTypes.EventType.CET_OnFacebookLogin)
		{
			_activity.runOnUiThread(new Runnable()
			{

				@Override
				public void run()
				{
					// Set before setChecked, so the listener sees a checked box with _fbLogin true
					// and does not call Login again.
					_fbLogin = true;
					_fbCheckBox.setChecked(_fbLogin);
					notifyDataSetChanged();
				}
			});
		}
	}

	@Override
	protected int GetViewID()
	{
		return JCustomFunction.GetResourceID("nest_option_sns", "layout");
	}

	@Override
	protected void SetContent(View view)
	{
		int rid;

		rid = JCustomFunction.GetResourceID("nest_optionfootter_fb_cb", "id");
		_fbCheckBox = (CheckBox) view.findViewById(rid);
		// Set before the listener is attached, so the initial state starts neither a login nor a
		// logout.
		_fbCheckBox.setChecked(_facebookLib.IsSessionValid());
		_fbLogin = _facebookLib.IsSessionValid();

		_fbCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener()
		{

			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
			{
				if (isChecked)
				{
					// A check while already logged in, as from the login event, passes through
					// without action.
					if (!_fbLogin)
					{
						// Stay unchecked until the login event arrives.
						_fbCheckBox.setChecked(false);

						// The setChecked(false) above re-enters this listener with isChecked
						// false, so Logout runs and _fbLogin stays false before Login starts.
						_facebookLib.Login();
						notifyDataSetChanged();
					}
				}
				else
				{
					// Reached from a user's uncheck, from the forced uncheck above, and from the
					// logout event.
					_facebookLib.Logout();
					_fbLogin = false;
				}
			}
		});
	}

	private void UnbindResource()
	{
		if (_fbCheckBox != null)
		{
			_fbCheckBox.setOnCheckedChangeListener(null);
			_fbCheckBox = null;
		}
	}
}
