/*
 * Drives GameRenderer and GameGLSurfaceView by hand, with the test thread calling the renderer's
 * surface callbacks using GameRun.GL. The native calls they make are compared, in order, against
 * the "Game" log. One case covers the first frame and the reload of textures when a new surface
 * arrives during a pause. The other covers which touch events reach the engine and in what form.
 */
package com.renmelor.RuleTheSky;

import static com.renmelor.RuleTheSky.GameRun.Field;
import static com.renmelor.RuleTheSky.GameRun.GL;
import static com.renmelor.RuleTheSky.GameRun.Log;
import static com.renmelor.RuleTheSky.GameRun.Start;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.MotionEvent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

/** The render loop (the test is the GL thread), the resume of rendering, and touches. */
@RunWith(RobolectricTestRunner.class)
public class RenderTest {
	/**
	 * The prefix shared by every native call the renderer logs.
	 */
	static final String G = "GameRenderer.nativeDefault";

	/**
	 * Reproduces what the GL thread does on first show: surface created, a size of 800x480, then
	 * one frame.
	 */
	static GameRenderer FirstFrame(Main main) {
		GameRenderer r = main._glView._renderer;
		r.onSurfaceCreated(GL, null);
		r.onSurfaceChanged(GL, 800, 480);
		r.onDrawFrame(GL);
		return r;
	}

	@Test
	public void FirstFrameThenReloadAfterALostContext() throws Exception {
		ActivityController<Main> c = Start();
		ShadowLog.clear();
		GameRenderer r = FirstFrame(c.get());
		assertEquals("Main.nativePurchaseInit()\n" + G + "Resize(800, 480)\n" + G + "Resume()\n" + G + "Step()\n", Log("Game"));
		assertFalse(r.IsReloading());

		c.pause();
		// Calling onSurfaceCreated between pause and resume stands for a new surface. The next
		// frames then unload the textures and reload them behind a reload image.
		r.onSurfaceCreated(GL, null); // the context was lost
		c.resume();
		ShadowLog.clear();
		r.onDrawFrame(GL);
		r.onDrawFrame(GL);
		// After two frames the renderer is still reloading, and the third frame ends it. All three
		// frames' calls are asserted at once below, ending in Resume and Step.
		assertTrue(r.IsReloading());
		r.onDrawFrame(GL);
		assertFalse(r.IsReloading());
		assertEquals(G + "Resize(800, 480)\n" + G + "UnloadTexture()\n" + G + "PrepareReloadTexture()\n"
				+ G + "PrepareReloadImage()\n" + G + "DrawReloadImage()\n"
				+ G + "ReloadTexture() = true\n" + G + "DrawReloadImage()\n" + G + "Step()\n"
				+ G + "DeleteReloadImage()\n" + G + "Resume()\n" + G + "Step()\n", Log("Game"));
		assertTrue(Log("Debug").contains("Sound : Resume")); // RenderResume
	}

	/**
	 * Takes x,y pairs, so n is half the argument count and an odd trailing value is left out.
	 * Pointer i gets id i. Times, meta state, device, edge flags and source are all 0, and both
	 * precisions are 1.
	 */
	static MotionEvent Touch(int action, float... xy) {
		int n = xy.length / 2;
		MotionEvent.PointerProperties[] ids = new MotionEvent.PointerProperties[n];
		MotionEvent.PointerCoords[] at = new MotionEvent.PointerCoords[n];
		for (int i = 0; i < n; i++) {
			ids[i] = new MotionEvent.PointerProperties();
			ids[i].id = i;
			at[i] = new MotionEvent.PointerCoords();
			at[i].x = xy[2 * i];
			at[i].y = xy[2 * i + 1];
		}
		return MotionEvent.obtain(0, 0, action, n, ids, at, 0, 0, 1, 1, 0, 0, 0, 0);
	}

	@Test
	public void TouchesReachTheEngineOnceLoadingIsDrawn() throws Exception {
		Main main = Start().get();
		FirstFrame(main);
		GameGLSurfaceView view = main._glView;
		ShadowLog.clear();
		// The pointer index shifted into the action bits; OR-ed with POINTER_DOWN or POINTER_UP,
		// it names pointer 1.
		int second = 1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT;

		// This down is not logged, because LoadingDrawEnd has not been called yet.
		view.onTouchEvent(Touch(MotionEvent.ACTION_DOWN, 10, 20)); // the loading screen is still up
		((DefaultManager) Field(main, "_default")).LoadingDrawEnd();
		view.onTouchEvent(Touch(MotionEvent.ACTION_DOWN, 10, 20));
		view.onTouchEvent(Touch(MotionEvent.ACTION_MOVE, 14, 24)); // under 8 px
		// The move to (14, 24) changed each axis by 4 and is not logged. The move to (30, 20)
		// changed x by 20 and is logged.
		view.onTouchEvent(Touch(MotionEvent.ACTION_MOVE, 30, 20));
		view.onTouchEvent(Touch(MotionEvent.ACTION_POINTER_DOWN | second, 30, 20, 100, 50));
		// With two pointers down, the move is logged with both positions even though each changed
		// by 2 px or less.
		view.onTouchEvent(Touch(MotionEvent.ACTION_MOVE, 31, 20, 100, 52));
		// Pointer-down and pointer-up log only the pointer that changed, as a one-point event. The
		// last up logs the pointer that remains.
		view.onTouchEvent(Touch(MotionEvent.ACTION_POINTER_UP | second, 31, 20, 100, 52));
		view.onTouchEvent(Touch(MotionEvent.ACTION_UP, 31, 20));

		String t = "GameGLSurfaceView.nativeDefaultTouch";
		assertEquals(t + "Down(1: (10.0, 20.0))\n" + t + "Move(1: (30.0, 20.0))\n"
				+ t + "Down(1: (100.0, 50.0))\n" + t + "Move(2: (31.0, 20.0) (100.0, 52.0))\n"
				+ t + "Up(1: (100.0, 52.0))\n" + t + "Up(1: (31.0, 20.0))\n", Log("Game"));
	}
}
