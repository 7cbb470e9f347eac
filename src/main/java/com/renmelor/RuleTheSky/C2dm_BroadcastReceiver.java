package com.renmelor.RuleTheSky;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * The C2DM receiver. REGISTRATION answers the registration Main sends in initGame; RECEIVE posts
 * the message as a notification, only while push is on (the menu's Push On/Off, as saved in "SaveState").
 */
public class C2dm_BroadcastReceiver extends BroadcastReceiver {
	private static boolean _isPush = true;
	
	public static void OnPush()
	{
		_isPush = true;
		Debug.Log("C2dm : OnPush");
	}
	
	public static void OffPush()
	{
		_isPush = false;
		Debug.Log("C2dm : OffPush");
	}
	
	@Override
	public void onReceive(Context context, Intent intent)
	{
		String action = intent.getAction();
		
		if("com.google.android.c2dm.intent.REGISTRATION".equals(action))
		{
			if(intent.getStringExtra("error") != null)
			{
				Debug.Log("C2dm : registration error " + intent.getStringExtra("error"));
			}
			else
			{
				Debug.Log("C2dm : registration_id " + intent.getStringExtra("registration_id"));
			}
		}
		else if("com.google.android.c2dm.intent.RECEIVE".equals(action))
		{
			String message = intent.getStringExtra("msg");
			_isPush = context.getSharedPreferences("SaveState", Context.MODE_PRIVATE).getBoolean("isAlram", true);
			Debug.Log("C2dm : receive " + message + ", push " + _isPush);
			
			if(_isPush && message != null)
			{
				NotiManager.pushNoti(context, message);
			}
		}
	}
}
