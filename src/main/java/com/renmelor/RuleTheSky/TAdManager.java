/*
 * Shows a banner ad over the activity's content. The constructor adds a full-screen layout holding
 * an ad view that starts hidden, disabled and unclickable. View and Hide run on the UI thread and
 * do nothing to the ad view once TAdViewDelete has cleared it; TAdViewRecreate builds a fresh one
 * in the same layout. SetPosition must come before View, which centres the banner on the stored
 * point. The ad listener callbacks record whether an ad arrived, pass success on to the optional
 * callback and hide the banner on failure.
 */
package com.renmelor.RuleTheSky;

import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.valdalin.nest.core.JCustomFunction;
import com.sktelecom.tad.AdView;
import com.sktelecom.tad.sdk.AdListener;
import com.sktelecom.tad.sdk.AdListenerResponse;

class TAdManager implements AdListener
{
	Main _main;
	View _layoutView;
    AdView _tAdView;
	ADManager _callback;
	/**
	 * Set true by onReceiveAd and false by onFailedToReceiveAd; read through isReceiveAd.
	 */
	boolean _receiveAd;
	
	boolean _landscape;
	int _pivot;
	int _adPosX;
	int _adPosY;

    public TAdManager(final Main main)
    {
    	_layoutView = null;
        _tAdView = null;
        _callback = null;
        _receiveAd = false;
    	_main = main; 
        // Inflated without a parent, then added above the existing content so it spans the whole
        // screen.
        _layoutView = main.getLayoutInflater().inflate(R.layout.tad_layout, null);
        main.addContentView(_layoutView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        Debug.Log("tad layout"); 
        
        _tAdView = AdView.createAdView(_main);

        ((ViewGroup) _layoutView).addView(_tAdView);    	
        
	   // Kept invisible and non-interactive until View is called.
	   _tAdView.setEnabled(false);
	   _tAdView.setClickable(false);
	   _tAdView.setVisibility(View.INVISIBLE);
		
	 	_tAdView.setAdListener(this);
	 	Debug.Log("tad init");
    }
    
    public void TAdViewDelete()
    {
    	if(_tAdView != null)
    	{
    		_tAdView.setEnabled(false);
    		_tAdView.setClickable(false);
    		_tAdView.setVisibility(View.INVISIBLE);
    		// Clearing the reference makes IsTAdViewAlive return false and makes View and Hide
    		// skip the ad view.
    		_tAdView = null;
        	Debug.Log("tad Delete");   		
    	}
    	
    	if(_layoutView != null)
    		_layoutView.setVisibility(View.INVISIBLE);
    }
    
    public void TAdViewRecreate()
    {
    		_layoutView.setVisibility(View.VISIBLE);
    		
             _tAdView = AdView.createAdView(_main);
             ((ViewGroup) _layoutView).removeAllViews();
             ((ViewGroup) _layoutView).addView(_tAdView);
            
			_tAdView.setEnabled(false);
		 	_tAdView.setClickable(false);
		 	_tAdView.setVisibility(View.INVISIBLE);
		 	_tAdView.setAdListener(this);
    }
    
    public boolean IsTAdViewAlive()
    {
    	return _tAdView != null ? true : false;
    }
    
    public void SetCallBack(ADManager callback)
    {
    	_callback = callback;
    }
    
    public void SetPosition(int x, int y)
    {
    	_adPosX = x;
    	_adPosY = y;
    }
    
    
    public void View()
    {
        // Changes to the ad view are posted to the UI thread, so View may be called from another
        // thread.
        _main.runOnUiThread(new Runnable() {
			  @Override
			  public void run() {
				  if(_tAdView != null)
				  {
					 // centre the ad around the requested position
					 final RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(JCustomFunction.GetPixel(320),
		                     															JCustomFunction.GetPixel(48));

						  // Margins are left and top, so subtracting half the size centres the
						  // banner; e.g. a 640x96 pixel banner at (500,300) gets margins
						  // (180,252).
						  params.setMargins(_adPosX - params.width / 2, _adPosY - params.height / 2, 0, 0);
				 	  _tAdView.setLayoutParams(params);
				 	_tAdView.setEnabled(true);
				 	_tAdView.setClickable(true);
				 	_tAdView.setVisibility(View.VISIBLE);

				 	Debug.Log("tad View");
				  }
				  else {
						 	Debug.Log("tad no view");
				  }
			  }

		});
    }
    
    public void Hide()
    {
    	_main.runOnUiThread(new Runnable() {
			  @Override
			  public void run() {
				  if(_tAdView != null)
				  {
				 	  _tAdView.setEnabled(false);
				 	  _tAdView.setClickable(false);
				 	  _tAdView.setVisibility(View.INVISIBLE);
				 	  Debug.Log("tad Hide");
				  }
			  }
		});
    }


	@Override
	public void onFailedToReceiveAd(AdListenerResponse response) {
		Debug.Log("tAd on Failed ReceiveAd");
		_receiveAd = false;
		// A failed load hides any banner that is showing.
		Hide();
	}

	@Override
	public void onReceiveAd() {
		Debug.Log("tAd onReceiveAd");
		_receiveAd = true;
		if(_callback != null)
	        _callback.ReceiveAD();
	}
	
	public boolean isReceiveAd() {
		return _receiveAd;
	}
	
	public void SetLandscape(boolean landscape, int pivot)
	{
		_landscape = landscape;
		_pivot     = pivot;
	}
}
