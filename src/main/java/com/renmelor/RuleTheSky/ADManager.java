package com.renmelor.RuleTheSky;

/**
 * The game's ad banner. Only the Korean build shows one, the T-ad banner of TAdManager; elsewhere
 * every call does nothing. The engine shows, places and hides the banner; Main deletes it on pause
 * and recreates it on resume, showing it again when _isADDrawing says the game had it on screen.
 */
public class ADManager {
	private Main _main;
	private TAdManager _tAdManager = null;
	
	public boolean _isForceClosedAdView = false;
	
	public ADManager(Main main, boolean isKorea)
	{
		_main = main;
		
		if(isKorea)
		{
			_tAdManager = new TAdManager(main);
			_tAdManager.SetCallBack(this);
		}
		Debug.Log("ADManager : isKorea " + isKorea);
	}
	
	public void SetPosition(int x, int y)
	{
		if(_tAdManager != null)
		{
			_tAdManager.SetPosition(x, y);
		}
	}
	
	public void ViewAd()
	{
		if(_tAdManager != null)
		{
			_main._isADDrawing = true;
			_tAdManager.View();
		}
	}
	
	public void HideAd()
	{
		if(_tAdManager != null)
		{
			_main._isADDrawing = false;
			_tAdManager.Hide();
		}
	}
	
	public void DeleteAdView()
	{
		if(_tAdManager != null)
		{
			_tAdManager.TAdViewDelete();
		}
	}
	
	public void Recreate()
	{
		if(_tAdManager != null)
		{
			_tAdManager.TAdViewRecreate();
		}
	}
	
	public void ReceiveAD()
	{
		Debug.Log("ADManager : ReceiveAD");
	}
}
