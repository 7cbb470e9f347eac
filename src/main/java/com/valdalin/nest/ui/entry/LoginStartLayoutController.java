/*
 * Sets up the first entry screen's two buttons in the shared parent layout and hands control to
 * the login or sign-up controller. Those controller fields must be assigned before a button is
 * tapped. Each button hides this screen before showing the next one and sets the login
 * controller's _isStart to false. As a result, back from login and cancel from sign-up lead here
 * rather than to the smart login screen.
 */
package com.valdalin.nest.ui.entry;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;

import com.renmelor.RuleTheSky.R;
import com.valdalin.nest.core.JTypes;
import com.valdalin.nest.ui.LayoutController;
import com.valdalin.nest.ui.OverwrappedImageButton;
import com.valdalin.nest.utility.NestDebug;

/**
 * The first entry screen: login or sign-up.
 */
public class LoginStartLayoutController extends LayoutController {

	public ViewGroup _parentLayout;
	public LoginLayoutController _loginLayoutController;
	public SignUpLayoutController _signUpLayoutController;

	private Bitmap _greenButtonBitmap;

	public LoginStartLayoutController(Activity activity) {
		super(activity);

		// Decoded once and shared by both buttons.
		_greenButtonBitmap = BitmapFactory.decodeResource(activity.getResources(), R.raw.bg_function);
	}

	@Override
	public void Create() {
		NestDebug.Log("LoginStartLayoutController => Create");

		// _parentLayout must be set before Create, since every view is found through it.
		_layout = (ViewGroup) _parentLayout.findViewById(R.id.nest_entry_login_start);

		OverwrappedImageButton loginButt = (OverwrappedImageButton) _parentLayout.findViewById(R.id.nest_entry_login_start_button_login);
		loginButt.SetContent(_greenButtonBitmap, "Login");
		loginButt.SetTextColor(Color.WHITE);
		loginButt.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Show(false);
				_loginLayoutController._isStart = false;
				_loginLayoutController.Show(true);
			}
		});

		OverwrappedImageButton signUpButt = (OverwrappedImageButton) _parentLayout.findViewById(R.id.nest_entry_login_start_button_sign_up);
		signUpButt.SetContent(_greenButtonBitmap, "Sign Up");
		signUpButt.SetTextColor(Color.WHITE);
		signUpButt.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Show(false);
				// Sign-up cancel comes back here.
				_loginLayoutController._isStart = false;
				_signUpLayoutController.Show(true);
			}
		});

		Show(false);
	}

	@Override
	public void Clear() {
	}

	@Override
	public void InitData() {
		NestDebug.Log("EntryLayoutController => InitData");
	}

	@Override
	public void Update(JTypes.EventType eventType, String[] paramContainer, long requestID) {
	}
}
