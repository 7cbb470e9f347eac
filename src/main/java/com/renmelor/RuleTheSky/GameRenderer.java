/*
 * Renderer that drives the native engine through a loading state held in _loadingStep. The first
 * landscape surface change leads to step -1, whose frame resizes and resumes native code and jumps
 * to 3. A later onSurfaceCreated sets step 0, which unloads textures; step 1 reloads them over
 * several frames while a reload image is drawn; step 2 resumes native code, releases the wake lock
 * and notifies Main. nativeDefaultStep runs each frame unless _isPaused is set. The view reads
 * IsReloading to drop touches, and onPause/onResume only set flags that later frames read.
 */
package com.renmelor.RuleTheSky;

import android.content.Context;
import android.opengl.GLSurfaceView;
import android.os.Build;

import com.valdalin.nest.NestManager;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

public class GameRenderer implements GLSurfaceView.Renderer {
	// ===========================================================
	// Fields
	// ===========================================================

	public int _width=0;				// _width of OpenGL view
	public int _height=0;				// _height of OpenGL view

	/**
	 * Records whether step 0 took the CPU wake lock, so that step 2 releases it only if it was
	 * taken.
	 */
	private boolean ScreenPowercaught=false;		 
	public boolean _initPurchase = false;
	
    /**
     * -1 is first setup, 0 to 2 are the reload stages, and 3 (_finalLoadingStep) is normal
     * running. Any value below 3 makes IsReloading true.
     */
    private int _loadingStep = -1;
    private final int _finalLoadingStep = 3;
    
    /**
     * Stays true until the first landscape onSurfaceChanged, so an onSurfaceCreated before that
     * does not enter the reload path.
     */
    private boolean _firstLoadingForPass = true;
    
	private boolean	_isPaused = false;	  

	/**
	 * Starts true, is set again by onResume on the recreated-surface path, and is cleared in step
	 * 0. The wake lock and resize therefore run once per such resume.
	 */
	private boolean _resizeflag = true;
	/**
	 * Set by any onSurfaceCreated after the first pass and never cleared here. From then on,
	 * onPause always pauses and onResume always takes the resize path.
	 */
	private boolean _isOnSurfaceCreated = false;
    
	// ===========================================================
	// Constructors
	// ===========================================================

	public GameRenderer(Context context)
	{
		super();
		this._context = context;
	}

	// ===========================================================
	// Methods for/from SuperClass/Interfaces
	// ===========================================================
	
	public void onSurfaceCreated(GL10 gl, EGLConfig config) {				
		gl.glDisable(GL10.GL_DITHER);
		gl.glHint(GL10.GL_PERSPECTIVE_CORRECTION_HINT, GL10.GL_FASTEST);
		gl.glShadeModel(GL10.GL_SMOOTH);
		
		Debug.Log("create");
		
		// A new surface comes with a new GL context whose textures are gone, so the reload starts
		// at step 0.
		if(_firstLoadingForPass == false)
		{
    		_loadingStep = 0;
    		
    		_isOnSurfaceCreated = true;
    	}
	}

	public void onSurfaceChanged(GL10 gl, int width, int height) {
		Debug.Log("change : "+width+" "+height);
		// only landscape sizes are taken
		if(width > height){
			this._width = width;
			this._height = height;
			
			if(_firstLoadingForPass == true)
			{
				_loadingStep = -1;
				_firstLoadingForPass = false;
			}
			else
			{
				if(Build.VERSION.SDK_INT > Build.VERSION_CODES.HONEYCOMB)
				{
				}
			}
		}
	}
	
	public void onDrawFrame(GL10 gl) {
		// Calls Main.InitService once, on the first frame and on the GL thread.
		if(_initPurchase == false){
			((Main)_context).InitService();
			_initPurchase = true;
			Debug.Log("_initPurchase = true");
		}
		
		gl.glClearColor(0, 0, 0, 1);
		gl.glClear(GL10.GL_COLOR_BUFFER_BIT | GL10.GL_DEPTH_BUFFER_BIT);
		switch(_loadingStep){
    	// First-pass setup finishes in a single frame by jumping straight to step 3.
    	case -1:	nativeDefaultResize(_width, _height);
					nativeDefaultResume();
					
					NestManager.SharedInstance().CheckLocationAgreement();
					_loadingStep = _finalLoadingStep;
    	break;
    	case 0:		if(_resizeflag == true)
    				{
	    				ScreenPowercaught = AlarmAlertWakeLock.acquireCpuWakeLock(_context);//set cpu locked
	   		        	// home/menu를 눌러 context가 소멸됫다가 다시 생성될시 resize함수가 호출되지 않는다!
						// 화면의 사이즈 변화가 없기때문에,
						// 하지만 그래픽 텍스쳐들 다 새로 복구되기땜에 호출할 필요가있음.
	    				{
							nativeDefaultResize(_width, _height);
			        	NestManager.SharedInstance().CheckLocationAgreement();
	    				}
	    				
	    				_resizeflag = false;
    				}
    				nativeDefaultUnloadTexture();
    				nativeDefaultPrepareReloadTexture();
    				nativeDefaultPrepareReloadImage();
    				nativeDefaultDrawReloadImage();
   		        								
    				_loadingStep++;
    		// Returning here skips nativeDefaultStep on the frame that unloads textures.
    		return;
    	// Repeated each frame until it returns true, with the reload image drawn every time.
    	case 1:		boolean isReloadEnd = nativeDefaultReloadTexture();
    				nativeDefaultDrawReloadImage();
    				
    				if(isReloadEnd)
    				{
    					_loadingStep++;
    				}	
    	break;
    	case 2:		nativeDefaultDeleteReloadImage();
    				nativeDefaultResume();
												
    				if(ScreenPowercaught == true) AlarmAlertWakeLock.releaseCpuLock();//unlock cpu	
    				ScreenPowercaught = false;

    				_isPaused = false;
    				_loadingStep++;
    				
    				((Main)_context).runOnUiThread(new Runnable() {
    					@Override
    					public void run() {
    						((Main)_context).RenderResume();
    					}
    				});
    				
    				((Main)_context).MemoryCheck();
    	break;
    	}			
		
		if(_isPaused == false)
		{
			nativeDefaultStep();
		}
	}

	private native void nativeDefaultStep();

	private native void nativeDefaultResume();

	private native void nativeDefaultResize(int width, int height);

	private native boolean nativeDefaultReloadTexture();

    private native void nativeDefaultUnloadTexture();

    private native void nativeDefaultPrepareReloadTexture();
    
    private native void nativeDefaultPrepareReloadImage();
    private native void nativeDefaultDrawReloadImage();
    private native void nativeDefaultDeleteReloadImage();

    public Context _context;   
    
    public boolean IsReloading()
    {
    	// True for steps -1 through 2. For example, during step 1 it is true, so GameGLSurfaceView
    	// drops touches.
    	return _loadingStep < _finalLoadingStep;
    }
	
	public void onPause(){
    	//this will be called when you quit or lock screen.
    	if(Build.VERSION.SDK_INT <= Build.VERSION_CODES.HONEYCOMB || _isOnSurfaceCreated == true) 
    	{
    		_isPaused = true;
    	}
    }
    public void onResume(){
    	//this will be called when you return app.
    	if ((Build.VERSION.SDK_INT > Build.VERSION_CODES.HONEYCOMB) && _isOnSurfaceCreated == false)
    	{
    		_loadingStep = 2;
    	}
    	else
    	{
    		_resizeflag = true;
    	}
    }
}
