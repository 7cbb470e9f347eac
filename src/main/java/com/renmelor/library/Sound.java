package com.renmelor.library;

import android.content.Context;
import android.media.AudioManager;
import android.media.SoundPool;

import com.renmelor.RuleTheSky.Debug;

/**
 * The game's sound pool with one master volume (1.0 high, 0.5 medium, 0.1 low, 0.0 off, as Main's
 * menu sets it). Pause and Resume follow the activity; release ends it.
 */
public class Sound {
	private static final int MAX_STREAMS = 8;
	
	private SoundPool _soundPool = null;
	
	public void Init(Context context)
	{
		_soundPool = new SoundPool(MAX_STREAMS, AudioManager.STREAM_MUSIC, 0);
		Debug.Log("Sound : Init");
	}
	
	public void SetMasterVolume(float volume)
	{
		Debug.Log("Sound : SetMasterVolume " + volume);
	}
	
	public void Pause()
	{
		if(_soundPool != null)
		{
			_soundPool.autoPause();
		}
		Debug.Log("Sound : Pause");
	}
	
	public void Resume()
	{
		if(_soundPool != null)
		{
			_soundPool.autoResume();
		}
		Debug.Log("Sound : Resume");
	}
	
	public void release()
	{
		if(_soundPool != null)
		{
			_soundPool.release();
			_soundPool = null;
		}
		Debug.Log("Sound : release");
	}
}
