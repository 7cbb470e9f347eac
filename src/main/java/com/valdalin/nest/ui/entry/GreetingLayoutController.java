/*
 * Shows a greeting for the current user as an animated banner. setUser fills in the message with
 * the user ID and starts loading the avatar asynchronously. ShowAnimation makes the layout
 * visible, plays three animations one after another, and hides the layout when the last one ends.
 * Create must run after _parentLayout is set; the animations are loaded once in the constructor
 * and reused on each showing.
 */
package com.valdalin.nest.ui.entry;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.Animation.AnimationListener;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.valdalin.nest.core.JCustomFunction;
import com.valdalin.nest.core.JData;
import com.valdalin.nest.core.JTypes;
import com.valdalin.nest.data.UserInfo;
import com.valdalin.nest.ui.LayoutController;
import com.valdalin.nest.utility.NestDebug;

public class GreetingLayoutController extends LayoutController {

	public ViewGroup _parentLayout;
	
	private TextView _greetingMessage;
	private ImageView _memberImage;

	/**
	 * Played in sequence by ShowAnimation: entry, then hold, then exit, each started from the
	 * previous one's end callback.
	 */
	Animation _mAni1;
	Animation _mAni2;
	Animation _mAni3;
	
	public GreetingLayoutController(Activity activity) {
		super(activity);		
		
		int rid = JCustomFunction.GetResourceID("nest_greeting_translate", "anim");
		_mAni1 = AnimationUtils.loadAnimation(activity, rid);

		rid = JCustomFunction.GetResourceID("nest_greeting_translate_none", "anim");
		_mAni2 = AnimationUtils.loadAnimation(activity, rid);

		rid = JCustomFunction.GetResourceID("nest_greeting_translate_out", "anim");
		_mAni3 = AnimationUtils.loadAnimation(activity, rid);	
	}
	
	@Override
	public void finalize() throws Throwable {
		NestDebug.Log("GreetingLayoutController finalize!!!");
	}

	@Override
	public void Create() {
		NestDebug.Log("LoginLayoutController => Create");
		
		int rid = JCustomFunction.GetResourceID("greeting_layout", "id");
		_layout = (ViewGroup)_parentLayout.findViewById(rid);
		
		rid = JCustomFunction.GetResourceID("greeting_message", "id");
		_greetingMessage = (TextView)_parentLayout.findViewById(rid);

		rid = JCustomFunction.GetResourceID("greeting_member_image", "id");
		_memberImage = (ImageView)_parentLayout.findViewById(rid);
		
		// The banner stays hidden after Create until ShowAnimation is called.
		Show(false);		
	}

	public void setUser(){
		NestDebug.Log("Greeting => Set User");
		
		_greetingMessage.setText(String.format(JCustomFunction.JGetString("ui_entry_greetings"), JData.GetUserID()));

		UserInfo userInfo = JData.GetCurrentUserInfo();
		// The avatar loads asynchronously, so it can appear after the message text is already
		// shown.
		JCustomFunction.SetImageAsync(_memberImage, userInfo.avatarPicture);
	}

	public void ShowAnimation(){
		Show(true);
		_layout.startAnimation(_mAni1);	
		// Each end callback starts the next animation and the last one hides the layout.
		// setAnimationListener replaces any earlier listener, so calling this again does not stack
		// callbacks.
		_mAni1.setAnimationListener(new AnimationListener() {
			@Override
			public void onAnimationRepeat(Animation animation) {
			}
			@Override
			public void onAnimationStart(Animation animation) {
			}
			@Override
			public void onAnimationEnd(Animation animation) {
				_layout.startAnimation(_mAni2);
			}
		});
		_mAni2.setAnimationListener(new AnimationListener() {
			@Override
			public void onAnimationRepeat(Animation animation) {
			}
			@Override
			public void onAnimationStart(Animation animation) {
			}
			@Override
			public void onAnimationEnd(Animation animation) {
				_layout.startAnimation(_mAni3);
			}
		});
		_mAni3.setAnimationListener(new AnimationListener() {
			@Override
			public void onAnimationRepeat(Animation animation) {
			}
			@Override
			public void onAnimationStart(Animation animation) {
			}
			@Override
			public void onAnimationEnd(Animation animation) {
				Show(false);
			}
		});
	}
	
	@Override
	public void Clear(){
		_greetingMessage.setText("");
		// Also drops _parentLayout, so Create cannot run again until a new parent is assigned.
		_parentLayout = null;
	}
	
	@Override
	protected void OnWillShow(boolean show) {

	}

	@Override
	protected void OnShow(boolean show) {

	}

	@Override
	public void InitData() {
		NestDebug.Log("EntryLayoutController => InitData");
	}	
	
	@Override
	public void Update(JTypes.EventType eventType, String []paramContainer, long requestID) {
		NestDebug.Log("GreetingLayoutController update => " + eventType.toString());

	} //Update()
	
	@Override
	public void Destroy() {
		// A banner that is still animating has its animation detached and is hidden before the
		// base cleanup runs.
		if(_layout != null && _layout.getAnimation() != null){
			_layout.setAnimation(null);
			_layout.setVisibility(View.GONE);
		}
		super.Destroy();
		_parentLayout = null;
	}
	
	private void HideSoftKeyboard() {
	    InputMethodManager imm = (InputMethodManager)_activity.getSystemService(Context.INPUT_METHOD_SERVICE);
	}
}
