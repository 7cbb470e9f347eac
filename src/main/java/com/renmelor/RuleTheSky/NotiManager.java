/*
 * Posts a status-bar notification that opens Main when tapped. It uses a sound in normal ringer
 * mode and vibration in vibrate mode, then holds a CPU wake lock for ten seconds. Every call posts
 * under the same id, so a new message replaces the previous one.
 */
package com.renmelor.RuleTheSky;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.net.Uri;

import java.util.Timer;
import java.util.TimerTask;

public class NotiManager {
	/**
	 * A fixed id for notify, so only one notification from this class shows at a time.
	 */
	static final int NAPNOTI = 1;	
	public static NotificationManager mNotiManager;
	public static AudioManager _audioManager;
	
	static void pushNoti(Context context,String message){
		_audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
		int Mode = _audioManager.getRingerMode();
		
		mNotiManager = (NotificationManager)context.getSystemService(Context.NOTIFICATION_SERVICE);
		
		Debug.Log("Notification : " + message);
		
    	int icon = R.drawable.icon;        // icon from resources
    	String tickerText = "Rule The Sky" + " - " + message;              // ticker-text

    	long when = System.currentTimeMillis();         // notification time

    	Notification mNotification = new Notification(icon, tickerText, when);
    	
    	mNotification.defaults |= Notification.DEFAULT_LIGHTS;
    	
    	// In silent mode neither sound nor vibration is set, and only the default lights remain.
    	if (Mode == AudioManager.RINGER_MODE_NORMAL)
    	{
    		mNotification.sound = Uri.parse("android.resource://com.renmelor.RuleTheSky/2131034155");
    	}
    	else if (Mode == AudioManager.RINGER_MODE_VIBRATE)
    	{
    		mNotification.defaults |= Notification.DEFAULT_VIBRATE;
    	}

    	// Auto-cancel removes the notification once the user taps it.
    	mNotification.flags |= Notification.FLAG_AUTO_CANCEL;

    	//main activity 로 들어가도록 Intent
    	Intent notificationIntent = new Intent(Intent.ACTION_MAIN);
    	notificationIntent.addCategory(Intent.CATEGORY_LAUNCHER);
    	notificationIntent.setComponent(new ComponentName(context,Main.class));
    	// With request code 0 and flags 0, repeated calls get a matching PendingIntent for this
    	// same intent.
    	PendingIntent contentIntent = PendingIntent.getActivity(context, 0, notificationIntent, 0);

    	//Notification 을 설정합니다.
    	mNotification.setLatestEventInfo(context, "RuleTheSky", message, contentIntent);
    	
    	mNotiManager.notify(NAPNOTI, mNotification);
        
    	AlarmAlertWakeLock.acquireCpuWakeLock(context);
    	//set timer
    	
    	TimerTask tt = new TimerTask(){
			public void run() {
				AlarmAlertWakeLock.releaseCpuLock();//lock release
			} 	
		};
		
    	// The release runs after 10000 ms (10 s) on the Timer's own background thread.
    	new Timer().schedule(tt,10000);		
	}
}
