/*
 * GL view that feeds a native game engine. The constructor attaches a GameRenderer, looks up the
 * installed APK path, the data directory and the expansion file paths, and passes them to
 * nativeDefaultInit. Touch events are sorted into down, up and move lists of at most five points
 * and sent to the matching native call; touches are dropped while the renderer reloads or while
 * Main is drawing its loading screen. initAccelator forwards accelerometer readings to native
 * code, onPause unregisters that listener and onResume registers it again. The context must be a
 * Main, since touch handling casts it.
 */
package com.renmelor.RuleTheSky;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.opengl.GLSurfaceView;
import android.os.Build;
import android.view.MotionEvent;

import com.android.vending.expansion.zipfile.APKExpansionSupport;

@TargetApi(Build.VERSION_CODES.HONEYCOMB)
public class GameGLSurfaceView extends GLSurfaceView {
	GameRenderer _renderer = null;
	Context _context;
	
	/**
	 * True from a first-finger down until any up or second-finger down. While it is true,
	 * ACTION_MOVE drops moves within 8 pixels of downX/downY.
	 */
	boolean downCount = false;
	float downX = 0, downY = 0;
	
	/**
	 * Starts true and turns false the first time Main reports its loading draw is over. After
	 * that, Main's flag is no longer read.
	 */
	boolean isLoadingDraw = true;
	
	SensorEventListener _sensorListener = null;
	
	public GameGLSurfaceView(Context context){
   		super(context);
   		Debug.Log("GameGLSurfaceView(Context context)");
   		_context = context;
   		_renderer = new GameRenderer(context);
   		setRenderer(_renderer);
   		
   		PackageManager packageManager = context.getPackageManager();
    	ApplicationInfo applicationInfo;
    	
    	try {
    		// Looks up this app's own package for its installed APK path (sourceDir) and data
    		// directory. If the lookup fails, construction aborts with a RuntimeException.
    		applicationInfo=packageManager.getApplicationInfo("com.renmelor.RuleTheSky", 0);
    	} catch    (PackageManager.NameNotFoundException e) {
    		e.printStackTrace();
    		throw new     RuntimeException("Unable to locate assets, aborting...");
    	}
    	String apkFilePath=applicationInfo.sourceDir;
    	
    	// get file names
		
    	int mainVersion;
    	int patchVersion;
    	
		// true asks for the main expansion version and false for the patch version; both are
		// needed to find the expansion files.
		mainVersion = Main.getExpansionVersion(true);
    	patchVersion = Main.getExpansionVersion(false);
    	
    	String[] expansionFiles;
    	
    	// The array holds only the files found on storage, so it can have fewer than two entries.
    	expansionFiles = APKExpansionSupport.getAPKExpansionFiles(_context, mainVersion, patchVersion);
    	
    	// Native init always gets two strings, with empty strings for missing files. For example,
    	// with one file found, [0] holds its path and [1] is empty.
    	String[] expansionFilesLeft= new String[2];
    	if(expansionFiles.length==2)
    	{
    		expansionFilesLeft[0] = expansionFiles[0];
    		expansionFilesLeft[1] = expansionFiles[1];
    	}
    	else if(expansionFiles.length==1)
    	{
    		expansionFilesLeft[0] = expansionFiles[0];
    		expansionFilesLeft[1] = "";
    	}
    	else
    	{
    		expansionFilesLeft[0] = "";
    		expansionFilesLeft[1] = "";
    	}
    	
    	nativeDefaultInit(apkFilePath,applicationInfo.dataDir, expansionFilesLeft[0], expansionFilesLeft[1]);
   	}

   	@Override
   	public boolean onTouchEvent( MotionEvent e ) {
   		// While the renderer reloads, every touch is swallowed by returning true, and none reaches
   		// native code.
   		if(_renderer != null && _renderer.IsReloading()) {
   			Debug.Log("TouchEvent Canceled!!!");
   			
   			return true;
   		}
   		if(isLoadingDraw)
   		{
   			// Casts the context to Main. Any other context would throw a ClassCastException here.
   			if(((Main)_context)._isLoadingDraw == true)
   			{
   				Debug.Log("TouchEvent Canceled!!! Loading Draw!");
   				return true;
   			}
   			else
   				isLoadingDraw = false;
   		}
   		
		int p_count = e.getPointerCount();
		// At most five pointers are read, matching the five-slot arrays below. A sixth finger is
		// left out of moves.
		if(p_count > 5) p_count = 5;
		
		float xDowns[] = new float[5];
		float yDowns[] = new float[5];
		int down = 0;
		float xMoves[] = new float[5];
		float yMoves[] = new float[5];
		int moveCount = 0;
		float xUps[] = new float[5];
		float yUps[] = new float[5];
		int upCount = 0;
		
		int action = e.getAction();
		// ACTION_MASK strips the pointer-index bits so that secondary downs and ups match their
		// cases.
		switch(action & MotionEvent.ACTION_MASK ) {
		case MotionEvent.ACTION_DOWN: {
			xDowns[down] = e.getX(0);
			yDowns[down] = e.getY(0);
			
			downCount = true;
			
			downX = xDowns[down];
			downY = yDowns[down];
			
			down++;
		}
		break;
		case MotionEvent.ACTION_UP: {		
			// upCount is still 0 here, so this reads pointer 0, the last finger lifted.
			xUps[upCount] = e.getX(upCount);
			yUps[upCount] = e.getY(upCount);
			upCount++;
		
			downCount = false;
    	}
		break;
		case MotionEvent.ACTION_POINTER_DOWN:
    	{
			// Only the pointer that went down; the others are already held.
			xDowns[down] = e.getX(e.getActionIndex());
			yDowns[down] = e.getY(e.getActionIndex());
			down++;
			
			downCount = false;
    	}
    	break;
		case MotionEvent.ACTION_POINTER_UP:
    	{
    		// Only the pointer that went up; the others still touch.
    		xUps[upCount] = e.getX(e.getActionIndex());
    		yUps[upCount] = e.getY(e.getActionIndex());
			upCount++;
    		
        	downCount = false;
    	}
    	break;
		case MotionEvent.ACTION_MOVE:
    	{
    		// ignore small movements right after the first touch
    		if (downCount) {
    			// Example: a down at (100,100) and a move to (105,104) give d ≈ 6.4, below 8, so
    			// the move is dropped. A move to (106,108) gives 10, so it is sent.
    			double d = Math.sqrt ( ( e.getX (0) - downX ) * ( e.getX (0) - downX ) +
						   ( e.getY (0) - downY ) * ( e.getY (0) - downY ));
    			
    			if(d < 8){
    				break;
    			}
    		}
    		// Every current pointer, up to five, is sent, not only the one that moved.
    		for(int i = 0; i < p_count; i++) {
    			xMoves[moveCount] = e.getX(i);
    			yMoves[moveCount] = e.getY(i);
    			moveCount++;
    		}
    	}
    	break;
    }
	
		// Each case raises only one of the three counters, so at most one native call runs per
		// event.
		if(down > 0) 
			nativeDefaultTouchDown(xDowns, yDowns, down);
		
		if(upCount > 0) 
			nativeDefaultTouchUp(xUps, yUps, upCount);
		
		if(moveCount > 0)  
			nativeDefaultTouchMove(xMoves, yMoves, moveCount);
   		
		return true;
   	}
	
   	private native void nativeDefaultAccelerometer(float x, float y, float z);
   	private native void nativeDefaultTouchDown(float[] x, float[] y, int count);
   	private native void nativeDefaultTouchUp(float[] x, float[] y, int count);
   	private native void nativeDefaultTouchMove(float[] x, float[] y, int count);
   	private native void nativeDefaultInit(String apkFilePath,String dataDir, String expansionFileMain, String expansionFilePatch);
   	private native void nativeDefaultDone();

   	/**
   	 * Until this runs, _sensorListener stays null and onPause/onResume leave the sensor alone.
   	 */
   	protected void initAccelator(){
   		SensorManager sensorManager = (SensorManager)getContext().getSystemService(Context.SENSOR_SERVICE);
   		Sensor mSensor = sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
   		_sensorListener = new SensorEventListener(){
   			public void onSensorChanged(SensorEvent event)
   			{
   				float []value = event.values;
   				nativeDefaultAccelerometer(value[0], value[1], value[2]);
   			}
   			public void onAccuracyChanged(Sensor sensor, int accuracy){
   			}
   		};
   		
   		sensorManager.registerListener(_sensorListener, mSensor, SensorManager.SENSOR_DELAY_GAME);
   	}
   	
   	public void onDestroy()
   	{
   		nativeDefaultDone();
   	}
   	
    public void onPause() {
    	// When the EGL context is kept across the pause, onSurfaceCreated is not called again.
    	// GameRenderer.onResume relies on that to jump straight to step 2.
    	if (Build.VERSION.SDK_INT > Build.VERSION_CODES.HONEYCOMB) setPreserveEGLContextOnPause(true);
		super.onPause();
		_renderer.onPause();
		// The accelerometer stops while paused and starts again in onResume.
		if(_sensorListener != null)
			((SensorManager)getContext().getSystemService(Context.SENSOR_SERVICE)).unregisterListener(_sensorListener);
    }
    public void onResume() {
		super.onResume();
		_renderer.onResume();
		if(_sensorListener != null) {
			SensorManager sensorManager = (SensorManager)getContext().getSystemService(Context.SENSOR_SERVICE);
			sensorManager.registerListener(_sensorListener, sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER), SensorManager.SENSOR_DELAY_GAME);
		}
    }
}
