/*
 * Runs the game's single activity. On start it makes sure the APK expansion ZIP is on the device,
 * downloading it through the downloader service and checking every entry's CRC32 when needed, and
 * only then builds the game. initGame loads the native library, picks the resource path, restores
 * the saved push and volume settings and swaps the download layout for the OpenGL view. The
 * initGameComplete flag therefore gates every lifecycle, menu and dialog call that touches the
 * sound, ads or native code. Downloader callbacks drive the progress dashboard and the
 * cellular-permission dialog until STATE_COMPLETED starts validation, and purchase callbacks pass
 * from the GMActivity base into native code.
 */
package com.renmelor.RuleTheSky;

import android.app.ActivityManager;
import android.app.AlertDialog;
import android.app.PendingIntent;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Messenger;
import android.os.StatFs;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import com.IGAWorks.AdPOPcorn.cores.common.RecycleUtils;
import com.android.vending.expansion.zipfile.APKExpansionSupport;
import com.android.vending.expansion.zipfile.ZipResourceFile;
import com.facebookSDK.Settings;
import com.google.analytics.tracking.android.EasyTracker;
import com.google.analytics.tracking.android.GAServiceManager;
import com.google.analytics.tracking.android.GoogleAnalytics;
import com.google.analytics.tracking.android.Tracker;
import com.google.android.vending.expansion.downloader.DownloadProgressInfo;
import com.google.android.vending.expansion.downloader.DownloaderClientMarshaller;
import com.google.android.vending.expansion.downloader.DownloaderServiceMarshaller;
import com.google.android.vending.expansion.downloader.Helpers;
import com.google.android.vending.expansion.downloader.IDownloaderClient;
import com.google.android.vending.expansion.downloader.IDownloaderService;
import com.google.android.vending.expansion.downloader.IStub;
import com.renmelor.library.ExpansionDownloaderService;
import com.renmelor.library.RTSUtility;
import com.renmelor.library.Sound;
import com.renmelor.library.TextProgressBar;
import com.renmelor.library.TextToImage;
import com.valdalin.nest.JNestManager;
import com.valdalin.nest.NestManager;
import com.valdalin.nest.core.JCustomFunction;
import com.valdalin.nest.core.JTypes;

import java.io.DataInputStream;
import java.io.File;
import java.io.IOException;
import java.util.List;
import java.util.Vector;
import java.util.zip.CRC32;

/**
 * Implements IDownloaderClient so the stub created in initializeDownloadUI can deliver
 * service-connection, state and progress callbacks to this activity.
 */
public class Main extends GMActivity implements IDownloaderClient
{
	private static final String LOG_TAG = "Expansion";
	/**
	 * Progress bar on the download dashboard; onDownloadProgress sets its max and progress to byte
	 * counts shifted right by 8.
	 */
	private TextProgressBar mPB;

	private TextView mStatusText;
	private View mDashboard;
	private Button mPauseButton;
	/**
	 * Last downloader state shown; setState compares against it so the status text is only
	 * rewritten on a real change. It starts at 0.
	 */
	private int mState;
	/**
	 * Whether the pause button currently means resume; the button's click handler reads it to
	 * choose continue or pause on the remote service, then flips it.
	 */
	private boolean mStatePaused;
	/**
	 * Built once in initializeDownloadUI, then shown or cancelled by onDownloadStateChanged when
	 * the download waits for cellular permission.
	 */
	private AlertDialog mWifiAlertDialog;
	
	// app 소스 디렉토리(runtime시점 결정됨)
	public String _sdcardPath;

	//국가 코드
	public String _countryCode;
	
	// 게임의 main rendering하는 뷰
	public GameGLSurfaceView _glView;

	// google analytcis Filed
	private GoogleAnalytics mGaInstance;
	/**
	 * Default analytics tracker, obtained in initGame, where it sends the home-screen view once.
	 */
	private Tracker mGaTracker;

	/**
	 * Created in initGame, so it is only touched behind initGameComplete; onPause deletes its view
	 * and onResume recreates it.
	 */
	private ADManager _adManager;
	
	private RTSUtility _utility;
	private TextToImage _textToImage;
	
	private Updater _updater;
	
	//default manager
	private DefaultManager _default;
	
	public static final boolean APK_EXPANSION_FILE = true;
	/**
	 * Filled from native code in initGame; true puts resources under the app's internal files
	 * directory, false under its external files directory.
	 */
	private static boolean SEARCH_DOC_RES = false;

	// 검증 속도 이동평균 계수
	private static final float SMOOTHING_FACTOR = 0.005f;
		
	//sound
	private Sound _sound;
	/**
	 * Volume levels stored under "soundVolume" in the SaveState preferences; onOptionsItemSelected
	 * and initGame map them to master volumes of 1.0, 0.5, 0.1 and 0.0.
	 */
	public static final int SOUND_HIGH = 3;
	public static final int SOUND_MEDIUM = 2;
	public static final int SOUND_LOW = 1;
	public static final int SOUND_OFF = 0;
	
	public static final int STORE_ANDROID = 1;
	public static final int STORE_TSTORE = 2;
	public static final int STORE_OZSTORE = 3;
	/**
	 * Starts as STORE_TSTORE, but initGame overwrites it with the value returned by
	 * nativeGetMarketCode.
	 */
	public int _storeType = STORE_TSTORE;
	
	/**
	 * Network operator name read from TelephonyManager in initGame; static, so every instance of
	 * this class shares it.
	 */
	public static String _telInfo;
	/**
	 * Push setting; loaded from SaveState in initGame, saved on every menu toggle and saved again
	 * in onDestroy.
	 */
	private boolean _isAlram = true;
	private int _soundVolume = SOUND_HIGH;
	
	private final String TAG = "Main : ";	
	
	/**
	 * Set by onPause and cleared by onResume, but only once the game is built; RenderResume reads
	 * it to decide whether to resume sound.
	 */
	private boolean _isPause = false;
	public boolean _isLoadingDraw = true;
	public boolean _isADDrawing = false;
	
	/**
	 * Name fragments to look for among running services and processes; PurchaseSuccessCallback and
	 * IsBlockApp both treat null as an empty list.
	 */
	public Vector<String> _blockAppList = null;
	//언어 코드
	public static final int LanguageCodeNULL = 0; 
	/**
	 * Codes passed to nativeSetLanguageCode by initGame, chosen from the device's country code.
	 */
	public static final int LanguageCodeENG = 1;
	public static final int LanguageCodeKOR = 2;
	public static final int LanguageCodeJPN = 3;
	public static final int LanguageCodeCHN = 4;
	public static final int LanguageCodeTW = 5;
	public static final int LanguageCodeFR = 6;
	public static final int LanguageCodeGE = 7;
	public static final int LanguageCodeES = 8;
	public static final int LanguageCodeOTHER = 9;
	
	/**
	 * Set true at the very start of initGame. Until then the sound, GL view, ad manager and native
	 * library don't exist, so the lifecycle and menu handlers check it before using them.
	 */
	private boolean initGameComplete = false;
	/**
	 * True once any downloader state arrives, and false again after a failure state; while it is
	 * true and the game isn't built, the back key sends the task to the background instead of
	 * asking to exit.
	 */
	private boolean nowExpansionDownloading = false;
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		
		// Runs before initGame, so initGameComplete is still false and only the base class's
		// service setup happens.
		InitService();
		
		Debug.SetUseLog(true);
		// The download layout must exist before expansionFileCheck, which may start validation
		// that writes to mDashboard, mStatusText and mPauseButton, or call initGame, which
		// replaces the layout.
		initializeDownloadUI();
		
		expansionFileCheck();
		Debug.Log("Init finish");
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		super.onCreateOptionsMenu(menu);
		
		MenuInflater inflater = getMenuInflater();
		inflater.inflate(R.menu.menucheck, menu);

	    return true;
	}
	
	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
	    
		// Marks the current push and volume settings as checked each time the menu opens.
		if(_isAlram){
			menu.findItem(R.id.PushOn).setChecked(true);
		}else{
			menu.findItem(R.id.PushOff).setChecked(true);
		}
		
		switch(_soundVolume){
			case SOUND_HIGH :
				menu.findItem(R.id.SoundHigh).setChecked(true);
				break;
			case SOUND_MEDIUM :
				menu.findItem(R.id.SoundMedium).setChecked(true);
				break;
			case SOUND_LOW :
				menu.findItem(R.id.SoundLow).setChecked(true);
				break;
			case SOUND_OFF :
				menu.findItem(R.id.SoundOff).setChecked(true);
				break;				
		}
	    
	    return true;
	}
		
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
	    boolean result = false;
	    SharedPreferences pref;
		SharedPreferences.Editor edit;
		
	    // Each item updates its field and writes it to the SaveState preferences at once; initGame
	    // reads these values back on the next start.
	    switch (item.getItemId()) {
	    case R.id.PushOn:
	    	// OnPush and OffPush are only called on an actual change, so picking the current
	    	// setting again only rewrites the preference.
	    	if(!_isAlram){
	    		C2dm_BroadcastReceiver.OnPush();
	    	}
			_isAlram = true;
			
			pref = getSharedPreferences("SaveState", MODE_PRIVATE);
			edit = pref.edit();
			edit.putBoolean("isAlram", _isAlram);
			edit.commit();
	    	result = true;
	        break;
	    case R.id.PushOff:
	    	if(_isAlram){
	    		C2dm_BroadcastReceiver.OffPush();
	    	}
			_isAlram = false;

			pref = getSharedPreferences("SaveState", MODE_PRIVATE);
			edit = pref.edit();
			edit.putBoolean("isAlram", _isAlram);
			edit.commit();
	    	result = true;
	        break; 
	    case R.id.SoundHigh:
	    	_soundVolume = SOUND_HIGH;
			// Volume reaches the sound engine only after initGame has created _sound; for example,
			// picking Medium before that stores 2, and initGame later applies 0.5 from it.
			if(initGameComplete) _sound.SetMasterVolume(1.0f);

			pref = getSharedPreferences("SaveState", MODE_PRIVATE);
			edit = pref.edit();
			edit.putInt("soundVolume", _soundVolume);
			edit.commit();
	    	result = true;
	        break;
	    case R.id.SoundMedium:
	    	_soundVolume = SOUND_MEDIUM;
			if(initGameComplete) _sound.SetMasterVolume(0.5f);
			
			pref = getSharedPreferences("SaveState", MODE_PRIVATE);
			edit = pref.edit();
			edit.putInt("soundVolume", _soundVolume);
			edit.commit();
	    	result = true;
	        break;
	    case R.id.SoundLow:
	    	_soundVolume = SOUND_LOW;
			if(initGameComplete) _sound.SetMasterVolume(0.1f);
			
			pref = getSharedPreferences("SaveState", MODE_PRIVATE);
			edit = pref.edit();
			edit.putInt("soundVolume", _soundVolume);
			edit.commit();
	    	result = true;
	        break;	        
	    case R.id.SoundOff:
	    	_soundVolume = SOUND_OFF;
			if(initGameComplete) _sound.SetMasterVolume(0.0f);
			
			pref = getSharedPreferences("SaveState", MODE_PRIVATE);
			edit = pref.edit();
			edit.putInt("soundVolume", _soundVolume);
			edit.commit();
	    	result = true;
	        break;
	    }

	    return result;
	}
	
	@Override
	protected void onPause()
	{
		System.gc();
		super.onPause();
		
		// The game-side pause only runs after initGame. The ad view is deleted and flagged as
		// force-closed so onResume knows to rebuild it.
		if(initGameComplete)
		{
			_glView.onPause();
			_adManager._isForceClosedAdView	= true;
			_adManager.DeleteAdView();
			
			_sound.Pause();
			nativeDefaultPause();
			_isPause = true;
		}
		
		Debug.Log("pause");
	}
	
	@Override
	protected void onResume()
	{
		super.onResume();
		
		// 페이스북 설치 알림
		Settings.publishInstallAsync(this, "YOUR_FACEBOOK_APP_ID");
		
		//Download 관련....
        if (null != mDownloaderClientStub) {
            // This connect and the disconnect in onStop form a pair, so download callbacks only
            // reach the activity between them.
            mDownloaderClientStub.connect(this);
        }
        
        if(initGameComplete)
        {
        	_glView.onResume();
        	
        	// Rebuilds the ad deleted in onPause and shows it again only if it was being drawn;
        	// clearing the flag makes later resumes skip this.
        	if(_adManager._isForceClosedAdView){
	    		_adManager.Recreate();
	    		if(_isADDrawing){
	    			_adManager.ViewAd();	
	    		}
	    		_adManager._isForceClosedAdView = false;
	    	}
        	
	    	_isPause = false;
        }
        
		Debug.Log("resume");
	}
	
	//Activity 생명주기 함수.
	@Override	
	protected void onStop() 
	{
		System.gc();
		super.onStop();
		
		//Download 관련....
	    if (null != mDownloaderClientStub) {
	        mDownloaderClientStub.disconnect(this);
	    }
	    
	    if(initGameComplete)
	    {
	    	// The native stop only runs once initGame has loaded the library.
	    	nativeDefaultStop();	
	    }
	    
		EasyTracker.getInstance().activityStop(this);
		
		Debug.Log("stop");
	}
	
	@Override
	protected void onStart()
	{
		super.onStart();
		
		Debug.Log("start");
	}
	
	@Override
	protected void onRestart()
	{
		super.onRestart();
		
		if(initGameComplete)
		{
			nativeDefaultRestart();
		}
		
		Debug.Log("restart");
	}
	
	public void RenderResume()
	{
		// Resumes sound when the activity isn't flagged paused, and on any API level above
		// Honeycomb (11) even when it is.
		if(_isPause == false || Build.VERSION.SDK_INT > Build.VERSION_CODES.HONEYCOMB){
			_sound.Resume();
		}
		Debug.Log("RenderResume");
	}
	
	@Override public boolean onKeyDown(int keyCode, KeyEvent event)
	{
		if(keyCode == KeyEvent.KEYCODE_BACK)
		{
			Debug.Log(getClass().getName() + " : back button pressed");		
			
			// During the expansion download, before the game exists, back only moves the task to
			// the background so the download keeps going.
			if (!initGameComplete && nowExpansionDownloading)
			{
				moveTaskToBack(true);
				return true;
			}

			// The key is consumed, so only the dialog's "Yes" ends the game.
			isDestroy();
			return true;
		}
		
	    return super.onKeyDown(keyCode, event);
	}
	
	public void isDestroy()
	{
		String title;
		String message;
		String button1String;
		String button2String; 
		
		// Korean text for a KR country code, English otherwise.
		if(getResources().getConfiguration().locale.getCountry().equals("KR")) {
			title =	"Rule The Sky";
			message = "정말로 종료하시겠습니까?";
			button1String = "아니오";
			button2String = "예";
		}else{
			title = "Rule The Sky";
			message = "Do you want to exit?";
			button1String = "No";
			button2String = "Yes";
		}
		
		AlertDialog.Builder alert = new AlertDialog.Builder(this); 
		alert.setTitle(title); 
		alert.setMessage(message);
		alert.setIcon(R.drawable.icon);
		alert.setCancelable(false);
		
		// The positive button carries the "No" label: it dismisses the dialog and resumes the
		// native game. The negative "Yes" button stops analytics and ends the process.
		alert.setPositiveButton(button1String, 
				new DialogInterface.OnClickListener() 
		{
			public void onClick(DialogInterface dialog, int whichButton)
			{	
				dialog.dismiss();
				if(initGameComplete)
				{
					nativeDefaultResume();
				}
			}
		});
		
		alert.setNegativeButton(button2String, 
				new DialogInterface.OnClickListener() 
		{ 
			public void onClick(DialogInterface dialog, int whichButton)  
			{
				EasyTracker.getInstance().activityStop(Main.this);
				System.exit(0);
			} 
		});
		
		alert.show();
		
		// The native game is paused right after show() and stays paused until "No" is chosen;
		// before initGame there is no native library to pause.
		if(initGameComplete)
		{
			nativeDefaultPause();
		}
	}


	@Override
	protected void onDestroy()
	{
		// Recycles the window's view tree first. The settings below are saved with commit(), which
		// writes synchronously, before System.exit(0) ends the process.
		RecycleUtils.recursiveRecycle(getWindow().getDecorView());

		System.gc();
		
		Debug.Log("destroy start");
		super.onDestroy();
		
		SharedPreferences pref = getSharedPreferences("SaveState", MODE_PRIVATE);
		SharedPreferences.Editor edit = pref.edit();
		edit.putBoolean("isAlram", _isAlram);
		edit.commit();
		
		// Both null checks cover onDestroy running before initGame created these objects.
		if (null != _sound)
		{
		    _sound.release();
		    _sound = null;
		} 
		
		if(null != _glView)
		{
			_glView.onDestroy();
			_glView = null;
		}
		
		EasyTracker.getInstance().activityStop(this);
		
		Debug.Log("destroy end");
		System.exit(0);
	}

	/**
	 * Shows a non-cancelable message and pauses the native game until Close is tapped, which
	 * resumes it.
	 */
	public void goAlert(String AlertTitle, String AlertMessage)
	{
		AlertDialog.Builder alert = new AlertDialog.Builder(this);
		alert.setTitle(AlertTitle);
		alert.setMessage(AlertMessage);
		alert.setCancelable(false);

		String buttonName = "Close";
		
		alert.setPositiveButton(buttonName, 
				new DialogInterface.OnClickListener() 
		{
			public void onClick(DialogInterface dialog, int whichButton)
			{	
				dialog.dismiss();
				nativeDefaultResume();
			}
		});
	
		alert.show(); 
		nativeDefaultPause();
	}
	
	/**
	 * Like goAlert, but Close finishes the activity, so onDestroy and its System.exit(0) follow.
	 */
	public void goAlertWithFinish(String AlertTitle, String AlertMessage)
	{
		AlertDialog.Builder alert = new AlertDialog.Builder(this);
		alert.setTitle(AlertTitle);
		alert.setMessage(AlertMessage);
		alert.setCancelable(false);

		String buttonName = "Close";
		
		alert.setPositiveButton(buttonName, 
				new DialogInterface.OnClickListener() 
		{
			public void onClick(DialogInterface dialog, int whichButton)
			{	
				dialog.dismiss();
				finish();
			}
		});

		alert.show();
		nativeDefaultPause();

	}
	
	/**
	 * Returns the resource root chosen in initGame as bytes in the platform default charset;
	 * _sdcardPath is null until initGame runs, so an earlier call throws.
	 */
	public byte[] returnSDCardPath()
	{
		return _sdcardPath.getBytes();
	}
	
	/**
	 * Returns the app's versionName as bytes, or null when the package manager can't find this
	 * package.
	 */
	public byte[] getVersionName()
	{
		byte[] versionName=null;
		
		String version;
		try {
			PackageInfo pi = getPackageManager().getPackageInfo(getPackageName(), 0);
			version = pi.versionName;
			versionName=version.getBytes();
			
		} catch (PackageManager.NameNotFoundException e) {
			
			 versionName=null;
		}

		return versionName;
	}
	
	@Override
	public void InitService()
	{
		// Before initGame only the base setup runs; after it, only nativePurchaseInit runs,
		// because the native library is loaded in initGame.
		if (initGameComplete == false)
		{
			super.InitService();
		}
		
		Debug.Log(TAG + "InitService");
		
		if(initGameComplete)
		{
			nativePurchaseInit();
		}
	}
	
	public void InitGooglePurchase()
	{
		InitPurchase();
		
		Debug.Log(TAG + "InitGooglePurchase");
	}
	
	@Override
	public void BuyProduct(String productID, String orderID)
	{
		super.BuyProduct(productID, orderID);
		
		Debug.Log(TAG + "BuyProduct");
	}
	
	@Override
	public void ConfirmPurchase(int Result, String psInApp_Signature)
	{
		super.ConfirmPurchase(Result, psInApp_Signature);
		
		Debug.Log(TAG + "ConfirmPurchase");
	}
	
	/**
	 * Opens the store page through the base overload, then ends the process when bExit is true.
	 */
	protected void ShowMarketProductView(int storeType, String productID, boolean bExit) {
		ShowMarketProductView(storeType, productID);
		Debug.Log(TAG + "ShowMarketProductView address : " + productID);
		if(bExit == true) {
			Debug.Log(TAG + "ShowMarketProductView : exit");
			System.exit(0);
		}
		
	}

	@Override
	protected void PurchaseSuccessCallback(String productID, String orderID, String purchaseInformation, int Result, String psInApp_Signature)
	{
		new String();
		// Checks each blocked name in order, services before processes, and stops at the first
		// match. The matched name, with dots turned into underscores, is appended: a match on
		// "a.b.c" turns "info" into "info_a_b_c".
		for(int i = 0 ; _blockAppList != null && i < _blockAppList.size(); i++)
		{
			String ServicePacakgeName = CheckService(_blockAppList.elementAt(i));
			if (ServicePacakgeName != null)
			{
				ServicePacakgeName = ServicePacakgeName.replace(".", "_");
				purchaseInformation+= ("_" + ServicePacakgeName);
				break;
			}else{
				ServicePacakgeName = CheckProcess(_blockAppList.elementAt(i));
				if (ServicePacakgeName != null)
				{
					ServicePacakgeName = ServicePacakgeName.replace(".", "_");
					purchaseInformation+= ("_" + ServicePacakgeName);
					
					break;
				}
			}
		}
		
		nativePurchaseCallbackSuccess(productID, orderID, purchaseInformation, Result, psInApp_Signature);
	}
	
	@Override
	protected void PurchaseFailCallback()
	{
		nativePurchaseCallbackFailure();
	}
	
	@Override
	protected void RemoveLoadingImage()
	{
		nativePurchaseCallbackRemoveLoadingImage();
	}
	
	/**
	 * Returns the package name of the first running service whose package name contains findWord,
	 * or null. getRunningServices returns at most 100 entries.
	 */
	protected String CheckService(String findWord)
	{
		int index;
		ActivityManager runningServiceList = (ActivityManager)getApplicationContext().getSystemService(Context.ACTIVITY_SERVICE); 
		List<ActivityManager.RunningServiceInfo> rs = runningServiceList.getRunningServices(100);
		
		for (index = 0; index < rs.size(); index++)
		{ 
			ActivityManager.RunningServiceInfo rsi = rs.get(index);
			if(rsi.service.getPackageName().contains(findWord))
			{
				return rsi.service.getPackageName();
			}
		}
		
		return null;
	}

	/**
	 * Same substring search over the names of running app processes; returns the full process
	 * name, or null.
	 */
	protected String CheckProcess(String findWord)
	{
		int index;
		ActivityManager runningServiceList = (ActivityManager)getApplicationContext().getSystemService(Context.ACTIVITY_SERVICE);
		
		List<ActivityManager.RunningAppProcessInfo> appList = runningServiceList.getRunningAppProcesses();
		for (index = 0; index < appList.size(); index++)
		{
			ActivityManager.RunningAppProcessInfo rapi = appList.get(index);
			if(rapi.processName.contains(findWord))
			{
				return rapi.processName;
			}
		}
		
		return null;
	}
	
	/**
	 * Runs the same service-then-process search as PurchaseSuccessCallback, but returns the first
	 * match with dots replaced by underscores. It returns null when nothing matches or the list is
	 * null.
	 */
	public String IsBlockApp()
	{
		new String();
		if(_blockAppList != null)
		{
			for(int i = 0 ; i < _blockAppList.size(); i++)
			{
				Debug.Log("Block App List : " + _blockAppList.elementAt(i));
				String ServicePacakgeName = CheckService(_blockAppList.elementAt(i));
				if (ServicePacakgeName != null)
				{
					ServicePacakgeName = ServicePacakgeName.replace(".", "_");
					return ServicePacakgeName;
				}else{
					ServicePacakgeName = CheckProcess(_blockAppList.elementAt(i));
					if (ServicePacakgeName != null)
					{
						ServicePacakgeName = ServicePacakgeName.replace(".", "_");
						return ServicePacakgeName;
					}
				}
			}
		}
		
		return null;
	}

	// 외부 저장소 검사는 하지 않음.
	public void ExternalSDCardCheckAndExit()
	{
	}
	
	/**
	 * Warns, without stopping start-up, when the data partition has fewer than 5,000,000 free
	 * bytes; the text is Korean for a KR country code and English otherwise. Its single button
	 * only dismisses the dialog.
	 */
	public void InternalSDCardCheckAndWarning()
	{
		String countryCode = getResources().getConfiguration().locale.getCountry();
		
		StatFs stat = new StatFs(Environment.getDataDirectory().getPath());
		// Both factors are widened to long before multiplying; for example, 2,000,000 free blocks
		// of 4096 bytes is 8,192,000,000, beyond the int range.
		long bytesAvailableData = (long)stat.getFreeBlocks() * (long)stat.getBlockSize();
		Debug.Log("data/data Capacity!!" + bytesAvailableData);

		// check disk space
		if(bytesAvailableData < 5000000) // 5mb
		{
			String title;
			String message;
			
			if (countryCode.equals("KR")) {
				title = "경고!";
				message = "내부 저장소 공간이 부족합니다.\n(5mb 이상의 저장 공간이 필요합니다.)";
			}else{
				title = "Warning!";
				message = "Not enough internal disk storage.\n(you need more than 5mb internal disk storage)";
			}
			
			AlertDialog.Builder alert = new AlertDialog.Builder(this); 
			alert.setTitle(title); 
			alert.setMessage(message);
			alert.setCancelable(false);
			
			String buttonName;
			if (countryCode.equals("KR")) {
				buttonName = "확인";
			} else {
				buttonName = "OK";
			}
			
			alert.setNegativeButton(buttonName, 
				new DialogInterface.OnClickListener() 
			{ 
				public void onClick(DialogInterface dialog, int whichButton)  
				{
					dialog.dismiss();
				} 
			});
			
			alert.show();
		}
	}
	
	/**
	 * Creates an entry named .nomedia in _sdcardPath with mkdir when none exists; a failure is
	 * only logged.
	 */
	public void NewStartFileCreate(Context c) 
	{
		final String fileName = _sdcardPath + ".nomedia";

		// check .nomedia
		try {
			File nomediaFileCheck = new File(fileName);
			
			if (!nomediaFileCheck.exists())
			{
				// 디렉토리 생성
				nomediaFileCheck.mkdir();
				Debug.Log("newStartFlagFileIsExist : .nomedia created");
			}
		} 
		catch (Exception e) 
		{
			Debug.Log("newStartFlagFileIsExist : .nomedia fail created");
		}
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		super.onActivityResult(requestCode, resultCode, data);
		
		// Request code 1337 expects the picture as a Bitmap in the result's "data" extra; 1338
		// expects a content Uri, which is resolved to a file path and decoded.
		if( requestCode == 1337)
		{
			if (resultCode == RESULT_OK)
			{
				Bitmap photo = (Bitmap) data.getExtras().get("data"); 
				
				JCustomFunction.setUserImage(photo);
				
				// The bitmap is stored first, then the event is raised by its enum ordinal.
				JNestManager.OnEvent(JTypes.EventType.CET_OnUserImage.ordinal());
			}
		}
		else if( requestCode  == 1338)
		{
			if (resultCode == RESULT_OK)
			{
				Uri selectedImage = data.getData();
		        
		        if (selectedImage == null)
		        	return;
		         
		        // Any exception in the lookup or decode is swallowed, so no image is set and no
		        // event fires.
		        try
		        {
					// MEDIA GALLERY
					String[] filePathColumn = { MediaStore.Images.Media.DATA };
					// Looks up the MediaStore DATA column for the Uri to get a file path; the
					// finally block closes the cursor even if reading it throws.
					Cursor cursor = getContentResolver().query(selectedImage,
							filePathColumn, null, null, null);
					String filePath;
					try {
						cursor.moveToFirst();
			 
						int columnIndex = cursor.getColumnIndex(filePathColumn[0]);
						filePath = cursor.getString(columnIndex);
					} finally {
						cursor.close();
					}
					 
					 Bitmap bMap = BitmapFactory.decodeFile(filePath);
					 
					 JCustomFunction.setUserImage(bMap);
					 JNestManager.OnEvent(JTypes.EventType.CET_OnUserImage.ordinal());
		        }
		        catch (Exception e)
		        {
		        }
			}
		}
	}
	
	/**
	 * Removes a directory tree recursively. Entries whose names contain a dot go to DeleteFile,
	 * which only deletes regular files, and names without a dot are recursed into as
	 * subdirectories. The directory itself is deleted last, because File.delete only removes an
	 * empty directory.
	 */
	private void DeleteDirectory(String filename)
	{
		File dir = new File(filename);
		if(dir.isDirectory() && dir.exists())
		{
			String[] dirList = dir.list();
			if(dirList != null)
			{
				for(int index = 0; index < dirList.length; index++)
				{
					if(dirList[index].indexOf(".") > -1)
					{
						DeleteFile(filename+"/"+dirList[index]);
					}
					else
					{
						if(filename != "")
						{
							DeleteDirectory(filename+"/"+dirList[index]);
						}
						else
						{
							DeleteDirectory(dirList[index]);
						}
					}
				}
			}
			dir.delete();
		}
	}
	
	/**
	 * Deletes a regular file only; a directory or a missing path is just logged.
	 */
	private void DeleteFile(String filename)
	{
		File file = new File(filename);
		if(file.exists())
		{
			if(file.isFile())
			{
				file.delete();
			}
			else
			{
				Debug.Log("Not File : " + filename);
			}
		}
		else
		{
			Debug.Log("Not Exist File : " + filename);
		}
	}
	
	/**
	 * Logs, in bytes, the Java heap's free, max and total sizes and the native heap's free,
	 * allocated and total sizes.
	 */
	public void MemoryCheck(){
		long freeMem = Runtime.getRuntime().freeMemory();
		long maxMem = Runtime.getRuntime().maxMemory();
		long totalMem = Runtime.getRuntime().totalMemory();
		long nativeHeapFreeSize = android.os.Debug.getNativeHeapFreeSize();
		long nativeHeapAllocatedSize = android.os.Debug.getNativeHeapAllocatedSize();
		long nativeHeapSize = android.os.Debug.getNativeHeapSize();
		
		Debug.Log("ALPO - --------------------------------------------------");
		Debug.Log("ALPO - freeMem : " + freeMem);
		Debug.Log("ALPO - maxMem : " + maxMem);
		Debug.Log("ALPO - totalMem : " + totalMem);
		Debug.Log("ALPO - nativeHeapFreeSize : " + nativeHeapFreeSize);
		Debug.Log("ALPO - nativeHeapAllocatedSize : " + nativeHeapAllocatedSize);
		Debug.Log("ALPO - nativeHeapSize : " + nativeHeapSize);
		Debug.Log("ALPO - --------------------------------------------------");
	}
	
	/**
	 * The long byte count is narrowed to int, so values above 2,147,483,647 wrap around.
	 */
	public int GetNativeHeapAllocatedSize(){
		return (int)android.os.Debug.getNativeHeapAllocatedSize();
	}
	
    /**
     * Created in initializeDownloadUI; onResume connects it and onStop disconnects it.
     */
    private IStub mDownloaderClientStub;

	/**
	 * Proxy to the download service, set in onServiceConnected. The pause button and the cellular
	 * dialog call through it, so it is null until the service connects.
	 */
	private IDownloaderService mRemoteService;
	/**
	 * Set by the cancel button during validation; the background loop checks it after each buffer
	 * read and stops with a true result.
	 */
	private boolean mCancelValidation;
	/**
	 * The expected expansion files: one main file, uploaded against version code 301, which must
	 * be exactly 64670791 bytes for expansionFilesDelivered to accept it.
	 */
	private static final XAPKFile[] xAPKS = {
		
		new XAPKFile(
				true, // true signifies a main file
				301, // the version of the APK that the file was uploaded
						// against
				64670791L // the length of the file in bytes
		), 		
	};

	/**
	 * Go through each of the APK Expansion files defined in the structure above
	 * and determine if the files are present and match the required size.
	 * 
	 * @return true if they are present.
	 */
	boolean expansionFilesDelivered() {
		// Stops at the first file that is missing or has a different size; doesFileExist is told
		// not to delete a mismatched file.
		for (XAPKFile xf : xAPKS) {

			String fileName = Helpers.getExpansionAPKFileName(this,
					xf.mIsMain, xf.mFileVersion);
			Debug.Log(fileName);
			if (!Helpers.doesFileExist(this, fileName, xf.mFileSize, false))
			{
				Debug.Log("doesNotFileExist");
				return false;
			}
		}
		
		Debug.Log("expansionFile all exist");
		return true;
	}
	
	/**
	 * Deletes every file in the expansion save directory whose name isn't the last path segment of
	 * an entry in ExpansionFiles; for example, a listed ".../x.obb" keeps x.obb and removes every
	 * other file there.
	 */
	static void deletePreviousAPKExpansionFiles(Context c, String[] ExpansionFiles)
    {
		File expPath = new File(Helpers.getSaveFilePath(c));
		if(expPath.exists())
		{
			File[] arrFile = expPath.listFiles();
			for(int i = 0; i < arrFile.length; i++)
			{
				boolean isPreviousVersion = true;
				Debug.Log("file list " + i + " : " + arrFile[i].getName());
				
				// ExpansionFiles[] 이것은 사용자가지정한 FilsPath + 번들디렉토리 + Filename 으로 이루어져민다.
				for(String expansionFile : ExpansionFiles)
				{
					// Takes the text after the last separator, the bare file name, because the
					// names from listFiles carry no directory.
					String expansionFileName = expansionFile.substring(expansionFile.lastIndexOf(File.separator) + 1);
					Debug.Log("expansion File " + expansionFileName);
				
					if(arrFile[i].getName().equals(expansionFileName))
					{
						Debug.Log("same same");
						isPreviousVersion = false;
						break;
					}
				}
				if(isPreviousVersion)
				{
					arrFile[i].delete();
				}
			}
		}else{
			Debug.Log("folder is not found");
		}
    }

	/**
	 * Checks the CRC32 of every entry in the expansion ZIP files and
	 * reports the progress through DownloadProgressInfo.
	 */
	void validateXAPKZipFiles() {
		// onPreExecute and onPostExecute run on the UI thread and drive the dashboard.
		// doInBackground reads every entry on a worker thread, and onProgressUpdate feeds its
		// progress into onDownloadProgress.
		AsyncTask<Object, DownloadProgressInfo, Boolean> validationTask = new AsyncTask<Object, DownloadProgressInfo, Boolean>() {

			@Override
			protected void onPreExecute() {
				// For the length of the check, the pause button becomes a cancel button.
				mDashboard.setVisibility(View.VISIBLE);
				mStatusText
						.setText(R.string.text_verifying_download);
				mPauseButton
						.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View view) 
							{
								mCancelValidation = true;
							}
						});
				mPauseButton.setText(R.string.text_button_cancel_verify);

				super.onPreExecute();
			}
			
			

			@Override
			protected Boolean doInBackground(Object... params) 
			{
				// A missing or wrong-sized file fails validation before any CRC work.
				for (XAPKFile xf : xAPKS) 
				{					
					String fileName = Helpers.getExpansionAPKFileName(
							Main.this, xf.mIsMain, xf.mFileVersion);
					
					Debug.Log("1 fileName is = " + fileName);
					if (!Helpers.doesFileExist(Main.this, fileName,
							xf.mFileSize, false))
						return false;
					// Turns the bare file name into its full path in the save directory.
					fileName = Helpers
							.generateSaveFileName(Main.this, fileName);
					
					
					Debug.Log("2 fileName is = " + fileName);
					
					ZipResourceFile zrf;
					// A 256 KiB (262144-byte) read buffer, reused for every entry of this file.
					byte[] buf = new byte[1024 * 256];
					
					try {
						zrf = new ZipResourceFile(fileName);
						ZipResourceFile.ZipEntryRO[] entries = zrf.getAllEntries();
						/**
						 * First calculate the total compressed length
						 */
						long totalCompressedLength = 0;
						// Progress is measured against the sum of all entries' compressed lengths.
						for (ZipResourceFile.ZipEntryRO entry : entries) {
							totalCompressedLength += entry.mCompressedLength;
						}
						float averageVerifySpeed = 0;
						long totalBytesRemaining = totalCompressedLength;
						long timeRemaining;
						for (ZipResourceFile.ZipEntryRO entry : entries) {
							// Entries whose recorded CRC is -1 are skipped.
							if (-1 != entry.mCRC32) {
								long length = entry.mUncompressedLength;
								CRC32 crc = new CRC32();
								DataInputStream dis = null;
								try {
									dis = new DataInputStream(
											zrf.getInputStream(entry.mFileName));

									long startTime = SystemClock.uptimeMillis();
									while (length > 0) {
										// Reads at most one buffer at a time; a 600000-byte entry
										// is read as 262144, 262144 and 75712 bytes.
										int seek = (int) (length > buf.length ? buf.length
												: length);
										dis.readFully(buf, 0, seek);
										crc.update(buf, 0, seek);
										length -= seek;
										totalBytesRemaining -= seek;
										long currentTime = SystemClock.uptimeMillis();
										long timePassed = currentTime - startTime;
										// A speed sample is only taken when at least one
										// millisecond has passed, which also keeps the division
										// below from dividing by zero.
										if (timePassed > 0) {
											float currentSpeedSample = (float) seek
													/ (float) timePassed;
											// Exponential moving average in bytes per millisecond:
											// from 1000, a sample of 2000 moves it to 0.005*2000 +
											// 0.995*1000 = 1005. The first sample seeds the
											// average directly.
											if (0 != averageVerifySpeed) {
												averageVerifySpeed = SMOOTHING_FACTOR
														* currentSpeedSample
														+ (1 - SMOOTHING_FACTOR)
														* averageVerifySpeed;
											} else {
												averageVerifySpeed = currentSpeedSample;
											}
											// Remaining bytes divided by bytes per millisecond
											// gives the milliseconds left.
											timeRemaining = (long) (totalBytesRemaining / averageVerifySpeed);
											this.publishProgress(new DownloadProgressInfo(
													totalCompressedLength,
													totalCompressedLength
															- totalBytesRemaining,
													timeRemaining,
													averageVerifySpeed));
										}
										// startTime advances on every pass, so each sample
										// measures only the latest read.
										startTime = currentTime;
										// A cancel returns true, which onPostExecute handles the
										// same way as a passed check.
										if (mCancelValidation)
											return true;
									}
									// A single CRC mismatch fails the whole validation.
									if (crc.getValue() != entry.mCRC32) {
										Log.e("LVLDL",
												"CRC does not match for entry: "
														+ entry.mFileName);
										Log.e("LVLDL", "In file: "
												+ entry.getZipFileName());

										return false;
									}
								} finally {
									if (null != dis) {
										dis.close();
									}
								}
							}
						}
					} catch (IOException e) {
						e.printStackTrace();
						return false;
					}
				}
				return true;
			}
			

			@Override
			protected void onProgressUpdate(DownloadProgressInfo... values) 
			{
				// Reuses the download progress display to show validation progress.
				onDownloadProgress(values[0]);
				super.onProgressUpdate(values);
			}

			@Override
			protected void onPostExecute(Boolean result) 
			{
				if (result) 
				{
					Debug.Log("onPostExecute true");

					// Keeps the game from being built twice if validation runs after initGame.
					if (!initGameComplete)
					{
						initGame();
					}
				} else {

					// On failure the button becomes Cancel and finishes the activity.
					mDashboard.setVisibility(View.VISIBLE);
					mStatusText
							.setText(R.string.text_validation_failed);
					mPauseButton
							.setOnClickListener(new View.OnClickListener() {
								@Override
								public void onClick(View view) {
									finish();
								}
							});
					
					mPauseButton.setText(android.R.string.cancel);
					
					Debug.Log("onPostExecute fail");
				}
				super.onPostExecute(result);
			}
		};

		validationTask.execute(new Object());
	}
	@Override
	public void onServiceConnected(Messenger m) {
        // Wraps the service Messenger in a proxy and sends it this client's Messenger, so the
        // service can report state and progress back.
        mRemoteService = DownloaderServiceMarshaller.CreateProxy(m);
        mRemoteService.onClientUpdated(mDownloaderClientStub.getMessenger());
    }

    /**
     * Updates the state based on the state of the Downloader. Will turn off the
     * Dashboard view if not necessary, or turn it on if it is.
     */
    @Override
    public void onDownloadStateChanged(int newState)
    {
        // Updates the status text first, then chooses dashboard visibility, pause label, progress
        // mode and whether the cellular dialog shows. The COMPLETED case returns before any of
        // these are applied.
        setState(newState);
        
        boolean showDashboard = true;
        boolean showCellMessage = false;
        boolean paused;
		boolean indeterminate;
		nowExpansionDownloading = true;		
		mPauseButton.setEnabled(true);
       
        switch (newState) 
        {
        case IDownloaderClient.STATE_IDLE:
        	Debug.Log("IDownloaderClient.STATE_IDLE");
            // STATE_IDLE means the service is listening, so it's
            // safe to start making calls via mRemoteService.
            paused = false;
            indeterminate = true;
            break;
        case IDownloaderClient.STATE_CONNECTING:
        case IDownloaderClient.STATE_FETCHING_URL:
        	Debug.Log("IDownloaderClient.STATE_CONNECTING");
            showDashboard = true;
            paused = false;
            indeterminate = true;
            mPB.setText("");
            // Disabled while connecting or fetching the URL; the next state change re-enables it
            // at the top of this method.
            mPauseButton.setEnabled(false);
            break;
        case IDownloaderClient.STATE_DOWNLOADING:
        	Debug.Log("IDownloaderClient.STATE_DOWNLOADING");
            showDashboard = true;
            paused = false;
            indeterminate = false;
            break;

        case IDownloaderClient.STATE_FAILED_CANCELED:
		case IDownloaderClient.STATE_FAILED:
		case IDownloaderClient.STATE_FAILED_FETCHING_URL:
		case IDownloaderClient.STATE_FAILED_UNLICENSED:
        	Debug.Log("IDownloaderClient.STATE_FAILED_CANCELED");
            paused = true;
            showDashboard = false;
            indeterminate = false;
            // Failure states hide the dashboard and clear nowExpansionDownloading, so back brings
            // up the exit dialog again.
            nowExpansionDownloading = false;
            break;
        case IDownloaderClient.STATE_PAUSED_NEED_CELLULAR_PERMISSION:
        case IDownloaderClient.STATE_PAUSED_WIFI_DISABLED_NEED_CELLULAR_PERMISSION:
        	Debug.Log("IDownloaderClient.STATE_PAUSED_NEED_CELLULAR_PERMISSION");
            showDashboard = false;
            paused = true;
            indeterminate = false;
            // Both cellular-permission states hide the dashboard and show mWifiAlertDialog below
            // instead.
            showCellMessage = true;
            mStatusText.setText("");
            break;

        case IDownloaderClient.STATE_PAUSED_BY_REQUEST:
        	Debug.Log("IDownloaderClient.STATE_PAUSED_BY_REQUEST");
            paused = true;
            indeterminate = false;
            break;
        case IDownloaderClient.STATE_PAUSED_ROAMING:
        case IDownloaderClient.STATE_PAUSED_SDCARD_UNAVAILABLE:
        	Debug.Log("IDownloaderClient.STATE_PAUSED_ROAMING");
            paused = true;
            indeterminate = false;
            break;
        case IDownloaderClient.STATE_COMPLETED:
        	Debug.Log("IDownloaderClient.STATE_COMPLETED");

        	// With the single main entry in xAPKS, both calls return 301.
        	int mainExpansionFileVersion	= getExpansionVersion(true);
        	int patchExpansionFilesVersion	= getExpansionVersion(false);
        	
        	String[] ExpansionFiles			= APKExpansionSupport.getAPKExpansionFiles(Main.this,
        																				mainExpansionFileVersion,
        																				patchExpansionFilesVersion);
        	for(String expansionFile : ExpansionFiles) {
        		Debug.Log("expansion file path = " + expansionFile);	
        	}
        	
        	// Removes leftover files from other versions, then validates the current ones; a
        	// successful validation starts the game.
        	deletePreviousAPKExpansionFiles(Main.this, ExpansionFiles);
			validateXAPKZipFiles();
            return;
        default:
        	Debug.Log("default");
            paused = true;
            indeterminate = true;
            showDashboard = true;
        }
        
        int newDashboardVisibility = showDashboard ? View.VISIBLE : View.GONE;
        if (mDashboard.getVisibility() != newDashboardVisibility) {
            mDashboard.setVisibility(newDashboardVisibility);
        }
        
        // Acts only when the dialog's showing state differs from what this state needs, so
        // repeated callbacks don't show it twice.
        if(mWifiAlertDialog.isShowing() != showCellMessage){
        	if(showCellMessage){
        		mWifiAlertDialog.show();
        		
        		DisplayMetrics dm = getResources().getDisplayMetrics();
        		// 400 dp in pixels is 400 times the display density; for example, a density of 2.0
        		// gives 800.
        		int width = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP , 400f, dm);
        		
        		WindowManager.LayoutParams params = mWifiAlertDialog.getWindow().getAttributes();
        		params.width = width;
        		mWifiAlertDialog.getWindow().setAttributes(params);
        		
        		
        		// The message view is looked up after show(), when the dialog's layout has been
        		// built.
        		TextView alertMessage = (TextView)mWifiAlertDialog.findViewById(android.R.id.message);
        		alertMessage.setTextSize(15f);
        		
        	}
        	else{
        		mWifiAlertDialog.cancel();
        	}
        }
        
        
        mPB.setIndeterminate(indeterminate);
        setButtonPausedState(paused);
    }

    @Override
    public void onDownloadProgress(DownloadProgressInfo progress)
    {
        // Shifting right by 8 divides by 256 so the byte counts fit in an int; a total of 64670791
        // bytes gives a max of 252620.
        mPB.setMax((int) (progress.mOverallTotal >> 8));
        mPB.setProgress((int) (progress.mOverallProgress >> 8));
        mPB.setText(Helpers.getDownloadProgressString
                (progress.mOverallProgress,
                 progress.mOverallTotal));
        
        Debug.Log("mCurrentSpeed = " + progress.mCurrentSpeed);
        Debug.Log("mTimeRemaining = " + progress.mTimeRemaining);
        Debug.Log("mOverallTotal = " + progress.mOverallTotal);
        Debug.Log("mOverallProgress = " + progress.mOverallProgress);
    }
    
    private void setState(int newState) {
        if (mState != newState) {
            mState = newState;
            // Shows the library's text for the new state.
            mStatusText.setText(Helpers.getDownloaderStringResourceIDFromState(newState));
        }
    }
    
    /**
     * Records the state and labels the button Resume when paused, Pause otherwise.
     */
    private void setButtonPausedState(boolean paused) {
        mStatePaused = paused;
        int stringResourceID = paused ? R.string.text_button_resume :
            R.string.text_button_pause;
        mPauseButton.setText(stringResourceID);
    }
    
    private void initializeDownloadUI() {
        // The stub ties this activity to ExpansionDownloaderService. setContentView shows the
        // download layout whose views are looked up next.
        mDownloaderClientStub = DownloaderClientMarshaller.CreateStub(this, ExpansionDownloaderService.class);
        setContentView(R.layout.expansion_file_check);

        mPB = (TextProgressBar) findViewById(R.id.textProgressBar);
        mStatusText = (TextView) findViewById(R.id.statusText);
        mDashboard = findViewById(R.id.downloaderDashboard);
        mPauseButton = (Button) findViewById(R.id.pauseButton);
        // The label flips at once, and the button stays disabled until the next state change, when
        // onDownloadStateChanged re-enables it.
        mPauseButton.setOnClickListener(
                new View.OnClickListener() {
                    public void onClick(View view) {
                        if (mStatePaused) {
                            mRemoteService.requestContinueDownload();
                        } else {
                            mRemoteService.requestPauseDownload();
                        }
                        mPauseButton.setEnabled(false);
                        setButtonPausedState(!mStatePaused);
                    }
                });
        
        final AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage(R.string.text_paused_cellular)
                .setCancelable(false)
                .setPositiveButton(R.string.text_button_resume_cellular,
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                // Allows downloading over cellular, then resumes the download.
                                mRemoteService.setDownloadFlags(IDownloaderService.FLAGS_DOWNLOAD_OVER_CELLULAR);
                                mRemoteService.requestContinueDownload();
                            }
                        })
                .setNegativeButton(R.string.text_button_wifi_settings,
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                startActivity(new Intent(android.provider.Settings.ACTION_WIFI_SETTINGS));
                            }
                        });
        mWifiAlertDialog = builder.create();
        
        mWifiAlertDialog.setTitle(R.string.text_button_title_notification);
        mWifiAlertDialog.setIcon(R.drawable.icon);
    }

	/**
	 * Immutable description of one expected expansion file: whether it is the main or the patch
	 * file, its version code and its exact size in bytes.
	 */
	static private class XAPKFile {
		public final boolean mIsMain;
		public final int mFileVersion;
		public final long mFileSize;

		XAPKFile(boolean isMain, int fileVersion, long fileSize) {
			mIsMain = isMain;
			mFileVersion = fileVersion;
			mFileSize = fileSize;
		}
	}
	
	/**
	 * Scans xAPKS and returns the version of the first entry it reaches, whichever kind it is;
	 * with the one entry here, both true and false yield 301, and 0 comes back only for an empty
	 * array.
	 */
	public static int getExpansionVersion(boolean isMain)
	{
		int fileVersion	= 0;
		
		for (XAPKFile xf : xAPKS)
		{
			if(xf.mIsMain == isMain)
			{
				fileVersion	= xf.mFileVersion;
				break;
			}
			else if(xf.mIsMain != isMain)
			{
				fileVersion	= xf.mFileVersion;
				break;
			}	
		}
		
		return fileVersion;
	}
	
	/**
	 * Returns false when a download had to start or the app's own package couldn't be found, and
	 * true when validation or initGame was started; onCreate ignores the result.
	 */
	private boolean expansionFileCheck()
	{
		if (!expansionFilesDelivered()) 
		{
			Debug.Log("Main : expansionFilesDelivered");
			Debug.Log("kkkkkkkk expansionFileDelivered is false");
			try {
				Intent launchIntent = getIntent();
				
				// Builds an intent that reopens this activity with the launch intent's action and
				// categories, so the download notification leads back here.
				Intent intentToLaunchThisActivityFromNotification = new Intent(
						this, getClass());
				
				intentToLaunchThisActivityFromNotification.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
								| Intent.FLAG_ACTIVITY_CLEAR_TOP);
				intentToLaunchThisActivityFromNotification.setAction(launchIntent
								.getAction());

				if (launchIntent.getCategories() != null) {
					for (String category : launchIntent.getCategories()) {
						intentToLaunchThisActivityFromNotification
								.addCategory(category);
					}
				}

				// Build PendingIntent used to open this activity from
				// Notification
				PendingIntent pendingIntent = PendingIntent.getActivity(this,
						0, intentToLaunchThisActivityFromNotification,
						PendingIntent.FLAG_UPDATE_CURRENT);

				// Request to start the download
				int startResult = DownloaderClientMarshaller
						.startDownloadServiceIfRequired(this, pendingIntent,
								ExpansionDownloaderService.class);

				// When a download starts, nothing more happens here; the game waits for
				// STATE_COMPLETED in onDownloadStateChanged.
				if (startResult != DownloaderClientMarshaller.NO_DOWNLOAD_REQUIRED) {
					Debug.Log("is not NO_DOWNLOAD_REQUIRED");
					
					return false;
				}
				// The downloader holds the files delivered, so validation checks them and starts the game.
				validateXAPKZipFiles();
			} catch (PackageManager.NameNotFoundException e) {
				Debug.Log("Cannot find own package! MAYDAY!");
				e.printStackTrace();
				return false;
			}
		} else {
			initGame();
		}
		
		return true;
	}
	
	private void initGame()
	{
		// Set before anything else, so from here on the lifecycle handlers treat the game as
		// built.
		initGameComplete = true;

		EasyTracker.getInstance().setContext(this);
		mGaInstance = GoogleAnalytics.getInstance(this);
		mGaTracker = mGaInstance.getDefaultTracker();
		
		mGaTracker.sendView("/HomeScreen");
    	
		mGaInstance.setDebug(false);
		
		GAServiceManager.getInstance().dispatch();
 	    NestManager.SharedInstance().Initialize(this);

		// Must load before the first native call just below; a native method called earlier throws
		// UnsatisfiedLinkError.
		System.loadLibrary("Game");
		
		//디버그 설정
		Debug.SetUseLog(nativeDefaultLogEnable());
	
		// 리소스 검색 경로를 얻어옴.
		SEARCH_DOC_RES = nativeGetSearchDocRes();

		Debug.Log("Init start");
		
		final String previousSdcardPath;
		// Internal storage: the old external RuleTheSky folder is deleted and the free internal
		// space is checked.
		if (SEARCH_DOC_RES == true) 
		{
			_sdcardPath	= getFilesDir().getAbsolutePath();
			
			previousSdcardPath = Environment.getExternalStorageDirectory().getAbsolutePath() + "/RuleTheSky/";
			Debug.Log("Delete Previous Root Directory : " + previousSdcardPath);
			
			DeleteDirectory(previousSdcardPath);
			
			InternalSDCardCheckAndWarning();
		} 
		else 
		{
			// External storage: the app's own external files directory, with a .nomedia entry
			// created in it.
			_sdcardPath = getExternalFilesDir(null).getAbsolutePath() + "/";

			ExternalSDCardCheckAndExit();

			// .nomedia 생성
			NewStartFileCreate(this);

		}
		
		// getFilesDir's absolute path has no trailing slash, so one is added; the external path
		// already ends with one.
		if(!_sdcardPath.endsWith("/"))
		{
			_sdcardPath += "/";			
		}

		Debug.Log("SDCard Path : " + _sdcardPath);
		
		//pushSettings
		
		SharedPreferences pref = getSharedPreferences("SaveState", MODE_PRIVATE);
		// Defaults are push on and volume high.
		_isAlram = pref.getBoolean("isAlram", true);
		
		pref = getSharedPreferences("SaveState", MODE_PRIVATE);
		_soundVolume = pref.getInt("soundVolume", SOUND_HIGH);
		

		// Set full screen	
		// set android attribute
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
		// Full screen and landscape are set before the GL view is attached.
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);

		
		//getLocale
		_countryCode = getResources().getConfiguration().locale.getCountry();
		// The country code picks the language; for example, DE gives LanguageCodeGE (7), and an
		// unlisted code such as US gives LanguageCodeENG (1).
		if(_countryCode.equals("KR")) {
			nativeSetLanguageCode(LanguageCodeKOR);
		}else if(_countryCode.equals("JP")){
			nativeSetLanguageCode(LanguageCodeJPN);
		}else if(_countryCode.equals("CN")){
			nativeSetLanguageCode(LanguageCodeCHN);
		}else if(_countryCode.equals("TW")){
			nativeSetLanguageCode(LanguageCodeTW);
		}else if(_countryCode.equals("FR")){
			nativeSetLanguageCode(LanguageCodeFR);
		}else if(_countryCode.equals("DE")){
			nativeSetLanguageCode(LanguageCodeGE);
		}else if(_countryCode.equals("ES")){
			nativeSetLanguageCode(LanguageCodeES);
		}else{
			nativeSetLanguageCode(LanguageCodeENG);
		}

		//init util

		_utility = new RTSUtility();
		_utility.nativeInit();
		// Both static activity references point to this instance.
		RTSUtility._superActivity = this;
		RTSUtility._currentActivity = this;

		
		//updater
		
		_updater = new Updater();
		_updater.Init(this);
		
		//default manager		
		_default = new DefaultManager();
		_default.Init(this, this);
		
		//sound init
		
		_sound			= new Sound();
		_sound.Init(this);
		
		// Applies the saved level with the same mapping the menu uses.
		switch(_soundVolume)
		{
			case SOUND_HIGH:
				_sound.SetMasterVolume(1.0f);
				break;
			case SOUND_MEDIUM:
				_sound.SetMasterVolume(0.5f);
				break;
			case SOUND_LOW:
				_sound.SetMasterVolume(0.1f);
				break;
			case SOUND_OFF:
				_sound.SetMasterVolume(0.0f);
				break;
		}
		
		//TextToImage
		_textToImage = new TextToImage();

		
		//new OpenGL
		_glView = new GameGLSurfaceView(this);
		// Replaces the download layout, so the dashboard views are off screen from here on.
		setContentView(_glView);

		// The second argument is whether the country code is KR.
		_adManager = new ADManager(this, _countryCode.equals("KR")); 
		
		_storeType = nativeGetMarketCode();
		Debug.Log("Market Type : " + _storeType);

		// c2dm
		Intent registrationIntent = new Intent("com.google.android.c2dm.intent.REGISTER");
		// Registration request for the C2DM push service, sent to the Google services package with
		// a broadcast PendingIntent identifying the app; startService sends it at the end of this
		// method.
		registrationIntent.setPackage("com.google.android.gsf");
        registrationIntent.putExtra("app", PendingIntent.getBroadcast(this, 0, new Intent(), 0));
        registrationIntent.putExtra("sender", "YOUR_C2DM_SENDER_ID");
        
        // Applies the saved push choice.
        if (_isAlram)
        {
        	C2dm_BroadcastReceiver.OnPush();
        }else
        {
        	C2dm_BroadcastReceiver.OffPush();
        }
        
		TelephonyManager tm = (TelephonyManager)this.getSystemService(Context.TELEPHONY_SERVICE);
		_telInfo = tm.getNetworkOperatorName();

        
		this.startService(registrationIntent);
	}
	
	/**
	 * Builds and shows a new cellular-permission dialog on each call, with the same two actions as
	 * mWifiAlertDialog: allow cellular and resume, or open the Wi-Fi settings.
	 */
	private void WifiCheckDialog()
	{
		final AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage(R.string.text_paused_cellular)
                .setCancelable(false)
                .setPositiveButton("걍허자",
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                mRemoteService.setDownloadFlags(IDownloaderService.FLAGS_DOWNLOAD_OVER_CELLULAR);
                                mRemoteService.requestContinueDownload();
                            }
                        })
                .setNegativeButton("와이파이 잡자",
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                startActivity(new Intent(android.provider.Settings.ACTION_WIFI_SETTINGS));
                            }
                        });
        final AlertDialog alert = builder.create();
        
        alert.setTitle("Notification");
        alert.setIcon(R.drawable.icon);
        alert.show();
        
	}
	
	// native
	
	private native boolean nativeDefaultLogEnable();
	/**
	 * These native methods, like nativeDefaultLogEnable above, are bound to the "Game" library
	 * that initGame loads, so they can only run after that load.
	 */
	private native boolean nativeGetSearchDocRes();
	private native boolean nativeIsServiceVersion();
	private native void nativeDefaultPause();
	private native void nativeDefaultRestart();
	private native void nativeDefaultResume();
	private native void nativeDefaultStop();
	private native void nativeDefaultBlockApp(String countryCode);
	private native void nativeSetLanguageCode(int languageCode);
	private native int nativeGetMarketCode();
	
	private native void nativePurchaseInit();
	private native void nativePurchaseCallbackSuccess(String productID, String orderID, String purchaseInformation, int Result, String psInApp_Signature);
	private native void nativePurchaseCallbackFailure();
	private native void nativePurchaseCallbackRemoveLoadingImage();
}
