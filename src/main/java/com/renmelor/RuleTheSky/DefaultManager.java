/*
 * Connects native game code to Android services and UI. Init first calls the native method
 * nativeDefaultCallback and then stores the activity and Main, and every later method depends on
 * those two fields. Many calls are thin forwards to Main or reads of Build fields. Screen changes
 * are posted through _main.runOnUiThread: a progress indicator kept in two fields, and a
 * text-entry overlay whose two variants (plain and ForGift) share the same view fields. Each
 * overlay streams every edit to its native setter and closes when the cover view is touched or an
 * editor action fires.
 */
package com.renmelor.RuleTheSky;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.text.Editable;
import android.text.InputFilter;
import android.text.Spanned;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.io.UnsupportedEncodingException;
import java.util.Vector;

/**
 * Although it extends Activity, every context, UI and package call here goes through _main or
 * _activity rather than this object's own context.
 */
public class DefaultManager extends Activity {
	/**
	 * Set in Init and used for UI-thread posting, content views, package queries and forwarding,
	 * so calling another method before Init throws a NullPointerException.
	 */
	public Main _main;
	
	public GameGLSurfaceView _glViewTemp;
	
	public Activity _activity;
	
	/**
	 * Built lazily by IndicatorStartAnimation and dropped by IndicatorStopAnimation. Both fields
	 * are read and written only inside runnables posted to the UI thread.
	 */
	private ProgressBar 	_indicator = null;
	private RelativeLayout 	_indicatorBackgroundLayout = null;
	
	/**
	 * Sizes are in dip and are turned into pixels by GetPixel when the progress bar is first
	 * built.
	 */
	private int INDICATOR_SIZE_SMALL = 20;
	private int INDICATOR_SIZE_LARGE = 50;
	
	/**
	 * Both text-entry flows share these two fields, so a close always acts on the overlay most
	 * recently shown.
	 */
	private View 	_inputView = null;
	private EditText 	_textInputView = null;
	
	
	/**
	 * Must run before any other method, because the rest read _activity or _main.
	 */
	public void Init(Activity activity, Main main) {
		nativeDefaultCallback();
		_activity = activity;
		_main = main;
		
		
		Debug.Log("DefaultManager Init Start");
	}
	
	public void MemoryCheck() {
		_main.MemoryCheck();
	}
	
	public int GetNativeHeapAllocatedSize() {
		return _main.GetNativeHeapAllocatedSize();
	}
	
	public void GoAlert(String alertTitle, String alertMessage){
		_main.goAlert(alertTitle, alertMessage);
	}
	
	public byte[] ReturnSDCardPath(){
		return _main.returnSDCardPath();
	}
	
	public void CatchScreenPower() {
		Debug.Log("CatchScreenPower");
		// The wake lock is taken against _main as its context and released by ReleaseScreenPower.
		AlarmAlertWakeLock.acquireCpuWakeLock(_main);
	}
	

	public void ReleaseScreenPower() {
		Debug.Log("ReleaseScreenPower");
		AlarmAlertWakeLock.releaseCpuLock();
	}
	
	/**
	 * x and y are only logged. The size choice applies only when the progress bar is first built,
	 * so a later call with a different large flag keeps the old size until a stop clears the
	 * fields.
	 */
	public void IndicatorStartAnimation(final int x, final int y, final boolean large) {
		
		_main.runOnUiThread(new Runnable() {
		
			public void run() {
				// The first call after creation or after a stop builds a layout as large as the GL
				// view at that moment and adds it as a content view. Later calls while the fields
				// are set only make the indicator visible again.
				if(_indicatorBackgroundLayout == null) {
					
					_indicatorBackgroundLayout = new RelativeLayout(_main);
					
					RelativeLayout.LayoutParams layoutParam 
						= new RelativeLayout.LayoutParams(_main._glView.getWidth(), _main._glView.getHeight());
					
					if(_indicator == null) {
						_indicator = new ProgressBar(_main);
						_indicator.setId(1);
						RelativeLayout.LayoutParams progressbarLayout;
						if(large == true) {
							// For example, large on a density-2.0 screen gives a 100 by 100 pixel
							// bar, and small gives 40 by 40.
							progressbarLayout = new RelativeLayout.LayoutParams(GetPixel(INDICATOR_SIZE_LARGE), GetPixel(INDICATOR_SIZE_LARGE));
						} else {
							progressbarLayout = new RelativeLayout.LayoutParams(GetPixel(INDICATOR_SIZE_SMALL), GetPixel(INDICATOR_SIZE_SMALL));
						}
						progressbarLayout.addRule(RelativeLayout.CENTER_IN_PARENT, 1);
						
						_indicator.setLayoutParams(progressbarLayout);
						
						Debug.Log("x : " + x + ", y : " + y + ", islarge : " + large);
						
						// Failures from adding views are logged, not thrown, so the runnable still
						// reaches the setVisibility call.
						try {
							_indicatorBackgroundLayout.addView(_indicator);
						} catch(Exception e) {
							Debug.Log(e.getLocalizedMessage());
						}
					}
					
					try { 
						_main.addContentView(_indicatorBackgroundLayout, layoutParam);
					} catch(Exception e) {
						Debug.Log(e.getLocalizedMessage());
					}
				}
				_indicator.setVisibility(View.VISIBLE);

				Debug.Log("IndicatorStartAnimation");
			}
		});
	}
	
	
	/**
	 * Hides the bar and clears both references, so the next IndicatorStartAnimation builds and
	 * adds a fresh layout and progress bar.
	 */
	public void IndicatorStopAnimation() {
		_main.runOnUiThread(new Runnable() {
		
			public void run() {
				if(_indicator != null) {
					_indicator.setVisibility(View.GONE);
					_indicator = null;
				}
				
				if(_indicatorBackgroundLayout != null) {
					_indicatorBackgroundLayout = null;
				}
				Debug.Log("IndicatorStopAnimation");
			}
		});
	}
	
	public void ShowMarketProductView(int marketType, String addressReference, boolean exit) {
		_main.ShowMarketProductView(marketType, addressReference, exit);
	}

	/**
	 * Rounds half up after scaling. For example, 20 dip at density 1.5 gives 30.5, which becomes
	 * 30 pixels. At density 1.0 the value is returned unchanged.
	 */
	public int GetPixel(int dip) {
		float den = _activity.getResources().getDisplayMetrics().density;
		if(den != 1.0f) {
			return (int) ((dip * den) + 0.5);
		} else {
			return dip;
		}
	}
	
	public byte[] GetBundleVersion() {
		return _main.getVersionName();
	}
	
	public void LoadingDrawEnd() {
		// Clears a flag held by Main. Nothing here sets it back to true.
		_main._isLoadingDraw = false;
	}
	
	
	public void ToFacebookURL() {
		Uri uri = Uri.parse("http://m.facebook.com/examplepage?v=feed&__user=0");
		Intent it = new Intent(Intent.ACTION_VIEW, uri);
		
		_activity.startActivity(it);
	}
	
	/**
	 * The reference is parsed as given. startActivity throws ActivityNotFoundException when no app
	 * can view the resulting Uri.
	 */
	public void ToNoticeURL(String addressReference) {
		Uri uri = Uri.parse(addressReference);
		Intent it = new Intent(Intent.ACTION_VIEW, uri);
		
		_activity.startActivity(it);
	}
	
	public String DeviceModelName() {
		return Build.MODEL;
	}
	
	public String TelecomInfo() {
		// Reads a static field of Main, so the value is whatever Main stored there, possibly null.
		return Main._telInfo;
	}
	
	public String CPUInfo() {
		return Build.CPU_ABI;
	}
	
	public String OSVersionInfo() {
		return Build.VERSION.RELEASE;
	}
	
	public String Manufacturer() {
		return Build.MANUFACTURER;
	}
	
	/**
	 * Returns "1" when a process for "su" could be started without an exception, and "0"
	 * otherwise. The started process is neither waited on nor read.
	 */
	public String IsRooting(){
		String rtn = "0";
		try{
			Runtime.getRuntime().exec("su");
			rtn = "1";
		}catch(Exception e){};
		
		return rtn;
	}
	
	
	/**
	 * Only writes through Debug.Log and returns nothing. The blank log lines separate the build,
	 * version and version-code groups.
	 */
	public void LogDeviceInformation() {
		Debug.Log("BOARD : " + Build.BOARD);                                 
		Debug.Log("BOOTLOADER : " + Build.BOOTLOADER);                             
		Debug.Log("BRAND : " + Build.BRAND);                                 
		Debug.Log("CPU_ABI : " + Build.CPU_ABI);                               
		Debug.Log("CPU_ABI2 : " + Build.CPU_ABI2);                              
		Debug.Log("DEVICE : " + Build.DEVICE);                                                 
		Debug.Log("DISPLAY : " + Build.DISPLAY);                               
		Debug.Log("FINGERPRINT : " + Build.FINGERPRINT);                           
		Debug.Log("HARDWARE : " + Build.HARDWARE);                               
		Debug.Log("HOST : " + Build.HOST);                                           
		Debug.Log("ID : " + Build.ID);                                           
		Debug.Log("MANUFACTURER : " + Build.MANUFACTURER);                         
		Debug.Log("MODEL : " + Build.MODEL);                                   
		Debug.Log("PRODUCT : " + Build.PRODUCT);                               
		Debug.Log("RADIO : " + Build.RADIO);                                                
		Debug.Log("TAGS : " + Build.TAGS);                                    
		Debug.Log("TIME : " + Build.TIME);                                           
		Debug.Log("TYPE : " + Build.TYPE);                       
		Debug.Log("USER : " + Build.USER);                                           
		Debug.Log("");                                                            
		Debug.Log("VERSION.CODENAME : " + Build.VERSION.CODENAME);             
		Debug.Log("VERSION.INCREMENTAL : " + Build.VERSION.INCREMENTAL);           
		Debug.Log("VERSION.RELEASE : " + Build.VERSION.RELEASE);               
		Debug.Log("VERSION.SDK : " + Build.VERSION.SDK);
		Debug.Log("VERSION.SDK_INT : " + Build.VERSION.SDK_INT);                          
		Debug.Log("");                                                            
		Debug.Log("VERSION_CODES.BASE : " + Build.VERSION_CODES.BASE);               
		Debug.Log("VERSION_CODES.BASE_1_1 : " + Build.VERSION_CODES.BASE_1_1);       
		Debug.Log("VERSION_CODES.CUPCAKE : " + Build.VERSION_CODES.CUPCAKE);         
		Debug.Log("VERSION_CODES.CUR_DEVELOPMENT : " + Build.VERSION_CODES.CUR_DEVELOPMENT);
		Debug.Log("VERSION_CODES.DONUT : " + Build.VERSION_CODES.DONUT);           
		Debug.Log("VERSION_CODES.ECLAIR : " + Build.VERSION_CODES.ECLAIR);
		Debug.Log("VERSION_CODES.ECLAIR_0_1 : " + Build.VERSION_CODES.ECLAIR_0_1);
		Debug.Log("VERSION_CODES.ECLAIR_MR1 : " + Build.VERSION_CODES.ECLAIR_MR1); 
		Debug.Log("VERSION_CODES.FROYO : " + Build.VERSION_CODES.FROYO);  
		
	}
	
	
	private native void nativeDefaultCallback();
	
	
	/**
	 * The full-screen cover view is added first and the 150-pixel-high text field second, so the
	 * field sits above the cover and the cover lies over the GL view.
	 */
	public void EditTextShow(final String text) {
		_main.runOnUiThread(new Runnable() {
			public void run() {
				_inputView = new View(_main) {
					@Override
					public boolean onTouchEvent(MotionEvent event) {
						
						Debug.Log("_inputView onTouchEvent");
						
						// A touch-down anywhere on the cover closes the overlay with the field's
						// current text. Returning true for every event keeps all touches from
						// reaching the views beneath.
						if (event.getAction() == MotionEvent.ACTION_DOWN) {
							EditTextClose(_textInputView.getText().toString());
							
							Debug.Log("TextInputView MotionEvent.ACTION_DOWN");
							
						}
						return true;
					}
				};
				
				_textInputView = new EditText(_main) {
					@Override
					public boolean onKeyPreIme(int keyCode, KeyEvent event) {
						boolean result = false;
						if (event.getAction() == KeyEvent.ACTION_DOWN) {
							if (keyCode == KeyEvent.KEYCODE_BACK) {
								
								Debug.Log("_textInputView onKeyPreIme KEYCODE_BACK");
								result = true;
							}
						}
						if(!result) {
							result = super.onKeyPreIme(keyCode, event);
						}
						return result;
					}
				};
				
				Debug.Log("Set EditText text : " + text);
				
				_textInputView.setText(text);
				InputFilter[] filterArray = new InputFilter[1];
				// Limits the field to 75 bytes of UTF-8, not 75 characters. See ByteLengthFilter.
				filterArray[0] = new ByteLengthFilter(75, "utf-8");
	
				_textInputView.setFilters(filterArray);
				
				_textInputView.addTextChangedListener(new TextWatcher() {
					public void beforeTextChanged(CharSequence s, int start, int count, int after) {

					}
					public void onTextChanged(CharSequence s, int start, int before, int count) {

					}
					// Every change, including the initial setText before this watcher exists being
					// skipped, is sent to native code, so native code has the latest text even
					// before the overlay closes.
					public void afterTextChanged(Editable s) {
						EditTextReturn(s.toString());
					}
				});
				
				_textInputView.setOnKeyListener(new View.OnKeyListener() {
					public boolean onKey(View v, int keyCode, KeyEvent event) {
						// Enter and Menu key-downs that arrive as key events are consumed. All
						// other keys fall through with false.
						if(event.getAction() == KeyEvent.ACTION_DOWN) {
							if(keyCode == KeyEvent.KEYCODE_ENTER) {
								Debug.Log("_textInputView onKey KEYCODE_ENTER");
								return true;
							} else if(keyCode == KeyEvent.KEYCODE_MENU) {
								Debug.Log("_textInputView onKey KEYCODE_MENU");
								return true;
							}
						}
						return false;
					}
				});
				
				_textInputView.setOnEditorActionListener(new TextView.OnEditorActionListener() {
					
					// Any editor action, such as Done, closes the overlay. Returning false lets
					// the default action handling still run.
					public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
						
						EditTextClose(v.getText().toString());
						return false;
					}
				});
				
				_main.addContentView(_inputView, new RelativeLayout.LayoutParams(
						_main._glView.getWidth(), _main._glView.getHeight()));
				
				_main.addContentView(_textInputView, new RelativeLayout.LayoutParams(
						_main._glView.getWidth(), 150));
				
				_textInputView.requestFocus();
				
				InputMethodManager imm
					 = (InputMethodManager)_main.getSystemService(Context.INPUT_METHOD_SERVICE);
				 
				// Hides any keyboard already showing before the forced toggle, so the toggle ends
				// in the shown state.
				if(imm.isActive()){
					imm.hideSoftInputFromWindow(_textInputView.getApplicationWindowToken(), 0);
				}
				
				imm.toggleSoftInputFromWindow(_textInputView.getApplicationWindowToken(),InputMethodManager.SHOW_FORCED,
	    				InputMethodManager.HIDE_IMPLICIT_ONLY);
			}
		});
	}
	
	/**
	 * Forwards the live text on each edit, unlike EditTextClose, which also tears the views down.
	 */
	private void EditTextReturn(String text) {
		nativeDefaultSetStringFromEditText(text);	
	}
	
	/**
	 * The final text is passed to native code before the keyboard is hidden, the views are hidden
	 * and taken out of the content view, and both references set to null.
	 */
	private void EditTextClose(final String text) {
		_main.runOnUiThread(new Runnable() {
			public void run() {
				nativeDefaultSetStringFromEditText(text);
				((InputMethodManager)_main.getSystemService(Context.INPUT_METHOD_SERVICE))
					.hideSoftInputFromWindow(_textInputView.getWindowToken(), 0);
				_inputView.setVisibility(View.GONE);
				((ViewGroup)_inputView.getParent()).removeView(_inputView);
				_inputView = null;
				_textInputView.setVisibility(View.GONE);
				((ViewGroup)_textInputView.getParent()).removeView(_textInputView);
				_textInputView = null;
				Debug.Log("EditTextClose");
			}
		});
	}
	
	private native void nativeDefaultSetStringFromEditText(String text);
	

	/**
	 * Input filter that trims insertions so the whole text stays within mMaxByte bytes in
	 * mCharset. calculateMaxLength turns the byte budget into a character budget by subtracting
	 * the extra bytes that multi-byte characters use in the text as it would be after the edit.
	 */
	public class ByteLengthFilter implements InputFilter {
        protected int mMaxByte;
        private String mCharset;

       public ByteLengthFilter (int maxbyte, String charset) {
           mMaxByte = maxbyte;
           mCharset = charset;
       }

       public CharSequence filter(CharSequence source, int start, int end,
                                  Spanned dest, int dstart, int dend) {
           // keep is the number of source characters that still fit: the character budget minus
           // the characters of dest that survive the edit. For example, with 75 bytes, 74 ASCII
           // characters in dest and "ab" typed at the end, the data is 76 bytes in 76 characters,
           // the budget is 75, and keep = 75 - 74 = 1.
           int keep = calculateMaxLength(
                   "" + dest.subSequence(0, dstart) + source.subSequence(start, end)
                  + dest.subSequence(dend, dest.length())) - (dest.length() - (dend - dstart));
           // Returning null accepts the source as is, "" rejects it, and otherwise only a prefix
           // of keep characters is kept. In the example above the result is "a". Inserting one
           // 3-byte character instead gives a budget of 73 and keep = -1, so it is rejected.
           return keep <= 0 ? "" : keep >= end - start ? null : source.subSequence(start, start + keep);
       }

       /**
        * Protected so a subclass can change how the budget is worked out. It assumes each
        * character takes at least one byte.
        */
       protected int calculateMaxLength (String data) {
           return mMaxByte - (getByteLength(data) - data.length());
       }

       /**
        * Returns 0 when the charset name is not supported, since the exception is swallowed.
        */
       private int getByteLength(String text) {
           int ret = 0;
           try {
               ret = text.getBytes(mCharset).length;
           } catch (UnsupportedEncodingException e) {

           }
           return ret;
       }
    }
	
	
	
	/**
	 * Same overlay as EditTextShow, but every edit and the close go to
	 * nativeDefaultSetStringFromEditTextForGift instead.
	 */
	public void EditTextShowForGift(final String text) {
		_main.runOnUiThread(new Runnable() {
			public void run() {
				_inputView = new View(_main) {
					@Override
					public boolean onTouchEvent(MotionEvent event) {
						
						Debug.Log("_inputView onTouchEvent");
						
						if (event.getAction() == MotionEvent.ACTION_DOWN) {
							EditTextCloseForGift(_textInputView.getText().toString());
							
							Debug.Log("TextInputView MotionEvent.ACTION_DOWN");
							
						}
						return true;
					}
				};
				
				_textInputView = new EditText(_main) {
					@Override
					public boolean onKeyPreIme(int keyCode, KeyEvent event) {
						boolean result = false;
						if (event.getAction() == KeyEvent.ACTION_DOWN) {
							if (keyCode == KeyEvent.KEYCODE_BACK) {
								
								Debug.Log("_textInputView onKeyPreIme KEYCODE_BACK");
								result = true;
							}
						}
						if(!result) {
							result = super.onKeyPreIme(keyCode, event);
						}
						return result;
					}
				};
				
				Debug.Log("Set EditText text : " + text);
				
				_textInputView.setText(text);
				InputFilter[] filterArray = new InputFilter[1];
				filterArray[0] = new ByteLengthFilter(75, "utf-8");
	
				_textInputView.setFilters(filterArray);
				
				_textInputView.addTextChangedListener(new TextWatcher() {
					public void beforeTextChanged(CharSequence s, int start, int count, int after) {

					}
					public void onTextChanged(CharSequence s, int start, int before, int count) {

					}
					public void afterTextChanged(Editable s) {
						EditTextReturnForGift(s.toString());
					}
				});
				
				_textInputView.setOnKeyListener(new View.OnKeyListener() {
					public boolean onKey(View v, int keyCode, KeyEvent event) {
						if(event.getAction() == KeyEvent.ACTION_DOWN) {
							if(keyCode == KeyEvent.KEYCODE_ENTER) {
								Debug.Log("_textInputView onKey KEYCODE_ENTER");
								return true;
							} else if(keyCode == KeyEvent.KEYCODE_MENU) {
								Debug.Log("_textInputView onKey KEYCODE_MENU");
								return true;
							}
						}
						return false;
					}
				});
				
				_textInputView.setOnEditorActionListener(new TextView.OnEditorActionListener() {
					
					public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
						
						// Any editor action closes the overlay through the ForGift path and still
						// returns false for default handling.
						EditTextCloseForGift(v.getText().toString());
						return false;
					}
				});
				
				_main.addContentView(_inputView, new RelativeLayout.LayoutParams(
						_main._glView.getWidth(), _main._glView.getHeight()));
				
				_main.addContentView(_textInputView, new RelativeLayout.LayoutParams(
						_main._glView.getWidth(), 150));
				
				_textInputView.requestFocus();
				
				InputMethodManager imm
					 = (InputMethodManager)_main.getSystemService(Context.INPUT_METHOD_SERVICE);
				 
				if(imm.isActive()){
					imm.hideSoftInputFromWindow(_textInputView.getApplicationWindowToken(), 0);
				}
				
				imm.toggleSoftInputFromWindow(_textInputView.getApplicationWindowToken(),InputMethodManager.SHOW_FORCED,
	    				InputMethodManager.HIDE_IMPLICIT_ONLY);
			}
		});
	}
	
	private void EditTextReturnForGift(String text) {
		nativeDefaultSetStringFromEditTextForGift(text);	
	}
	
	/**
	 * Same sequence as EditTextClose: native setter, hide keyboard, then detach and clear both
	 * views. It assumes both views are still attached, since getParent is cast and used without a
	 * check.
	 */
	private void EditTextCloseForGift(final String text) {
		_main.runOnUiThread(new Runnable() {
			public void run() {
				nativeDefaultSetStringFromEditTextForGift(text);
				((InputMethodManager)_main.getSystemService(Context.INPUT_METHOD_SERVICE))
					.hideSoftInputFromWindow(_textInputView.getWindowToken(), 0);
				_inputView.setVisibility(View.GONE);
				((ViewGroup)_inputView.getParent()).removeView(_inputView);
				_inputView = null;
				_textInputView.setVisibility(View.GONE);
				((ViewGroup)_textInputView.getParent()).removeView(_textInputView);
				_textInputView = null;
				Debug.Log("EditTextForGiftClose");
			}
		});
	}
	
	private native void nativeDefaultSetStringFromEditTextForGift(String text);
	
	
	/**
	 * Returns true whenever getPackageInfo finds the package, including, because of the
	 * GET_UNINSTALLED_PACKAGES flag, a package removed with its data kept. It does not check for a
	 * launch intent.
	 */
	public boolean CheckInstallRipesApp(String packageName) {
		boolean result = false;
		String packageStr = packageName;
		PackageManager packageManager = _main.getPackageManager();
		
		try{
			packageManager.getPackageInfo(packageStr, PackageManager.GET_UNINSTALLED_PACKAGES);
			result = true;
			Debug.Log("1 Package Name : " + packageStr);
		}catch(PackageManager.NameNotFoundException e){
			result = false;
			Debug.Log("2 Package Name : " + packageStr);
		}
		
		return result;
	}
	
	
	public void PlayOrInstallRipesApp(String packageName, String MarketUrl, int marketType) {
		boolean isExistPackage = false;
		
		String packageStr = packageName;
		PackageManager pm = _activity.getPackageManager();
		int mode = PackageManager.GET_UNINSTALLED_PACKAGES;
  
		try{
			
			pm.getPackageInfo(packageStr, mode);
			// A package that exists but has no launcher activity counts as absent here.
			isExistPackage = pm.getLaunchIntentForPackage(packageStr) != null;
		}catch(PackageManager.NameNotFoundException e){
			isExistPackage = false;
		}
  
		// An installed package with a launcher activity is launched, and otherwise (also one
		// removed with its data kept) the market page for marketType and MarketUrl is shown without exiting.
		if(isExistPackage){
			Intent intent = new Intent();
			intent = pm.getLaunchIntentForPackage(packageStr);
			_activity.startActivity(intent);
		}else{
			_main.ShowMarketProductView(marketType, MarketUrl, false);
		}
	}
	

	/**
	 * Splits on '|' and keeps only pieces that end with a '|'. For example, "a|b|c" gives ["a",
	 * "b"], "a||" gives ["a", ""], and an empty string gives an empty list.
	 */
	public void BlockAppList(String block){
		String tempStr = new String();
		Vector<String> bap = new Vector<String>();
		
		
		for(int i = 0 ; i < block.length(); i++){
			if(block.charAt(i) == '|'){
				bap.add(tempStr);
				tempStr = new String();
			}else{
				tempStr += block.charAt(i);
			}
		}

		
		// Replaces Main's list as a whole instead of merging with the old one.
		_main._blockAppList = bap;
	}
	
	
	/**
	 * A null from Main is mapped to "", so callers always get a non-null string.
	 */
	public String getIsBlockApp(){
		String blockAppStr = _main.IsBlockApp();
		
		return blockAppStr == null ? "" : blockAppStr;
	}
	
}
