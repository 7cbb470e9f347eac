/*
 * Controls the login screen inside a shared parent layout and reaches the other entry screens
 * through public controller fields. _parentLayout must be set before Create, and the other
 * controllers before their buttons are tapped. Create finds the views, labels the four buttons and
 * leaves the screen hidden until another controller shows it. Login sends a request, stores its id
 * and locks the form. Update then either finishes on a login or join event, or, for a
 * wrong-response event matching the stored id, shows an alert and unlocks the form.
 */
package com.valdalin.nest.ui.entry;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import com.renmelor.RuleTheSky.R;
import com.valdalin.nest.core.JCustomFunction;
import com.valdalin.nest.core.JData;
import com.valdalin.nest.core.JRequestProcedure;
import com.valdalin.nest.core.JTypes;
import com.valdalin.nest.ui.LayoutController;
import com.valdalin.nest.ui.OverwrappedImageButton;
import com.valdalin.nest.utility.NestDebug;

/**
 * Id and password login. Offers sign-up and the forgotten id/password screen; back returns to the
 * screen it came from. A successful login or join hides it and plays the greeting.
 */
public class LoginLayoutController extends LayoutController {

	/**
	 * Root in which Create looks up every view of this screen.
	 */
	public ViewGroup _parentLayout;

	/**
	 * True when this screen was opened from the smart login screen: back and sign-up cancel return
	 * there instead of the login start screen.
	 */
	public boolean _isStart = false;

	public LoginStartLayoutController _loginStartLayoutController;
	public SmartLoginLayoutController _smartLoginLayoutController;
	public SignUpLayoutController _signUpLayoutController;
	public ForgetLayoutController _forgetLayoutController;
	public GreetingLayoutController _greetingLayoutController;

	private EditText _idEditText;
	private EditText _pwdEditText;

	private OverwrappedImageButton loginButt;
	private OverwrappedImageButton backButt;
	private OverwrappedImageButton signUpButt;
	private OverwrappedImageButton forgetButt;

	/**
	 * Decoded once here and shared by the login, sign-up and forgot buttons.
	 */
	private Bitmap _greenButtonBitmap;
	private Bitmap _backButtonBitmap;

	/**
	 * Id of the last login request, compared in Update so a wrong-response event for another
	 * request is ignored.
	 */
	private long _requestID;

	public LoginLayoutController(Activity activity) {
		super(activity);

		_greenButtonBitmap = BitmapFactory.decodeResource(activity.getResources(), R.raw.bg_function);
		_backButtonBitmap = BitmapFactory.decodeResource(activity.getResources(), R.raw.btn_back_normal);
	}

	public void SetIdText(String id) {
		// Create must have run first, since _idEditText is found there.
		_idEditText.setText(id);
	}

	@Override
	public void Create() {
		NestDebug.Log("LoginLayoutController => Create");

		_layout = (ViewGroup) _parentLayout.findViewById(R.id.nest_entry_login);

		_idEditText = (EditText) _parentLayout.findViewById(R.id.nest_entry_login_id);
		_pwdEditText = (EditText) _parentLayout.findViewById(R.id.nest_entry_login_pw);

		loginButt = (OverwrappedImageButton) _parentLayout.findViewById(R.id.nest_entry_login_button_login);
		loginButt.SetContent(_greenButtonBitmap, "Login");
		loginButt.SetTextColor(Color.WHITE);
		loginButt.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Locked until the answer: ET_OnLogin hides the screen, a wrong answer unlocks it.
				SetClickAble(false);
				// The typed id and password are sent as they stand; no check for empty fields
				// happens here.
				_requestID = JRequestProcedure.Login(_idEditText.getText().toString(), _pwdEditText.getText().toString());
				HideSoftKeyboard();
			}
		});

		backButt = (OverwrappedImageButton) _parentLayout.findViewById(R.id.nest_entry_login_button_back);
		backButt.SetContent(_backButtonBitmap, "back");
		backButt.SetTextColor(Color.WHITE);
		backButt.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Show(false);
				if (_isStart)
					_smartLoginLayoutController.Show(true);
				else
					_loginStartLayoutController.Show(true);
				HideSoftKeyboard();
			}
		});

		signUpButt = (OverwrappedImageButton) _parentLayout.findViewById(R.id.nest_entry_login_button_sign_up);
		signUpButt.SetContent(_greenButtonBitmap, "Sign Up");
		signUpButt.SetTextColor(Color.WHITE);
		signUpButt.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Show(false);
				_signUpLayoutController.Show(true);
				HideSoftKeyboard();
			}
		});

		forgetButt = (OverwrappedImageButton) _parentLayout.findViewById(R.id.nest_entry_login_button_forget);
		forgetButt.SetContent(_greenButtonBitmap, "Forgot ID/PW");
		forgetButt.SetTextColor(Color.WHITE);
		forgetButt.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The forget screen unlocks and shows this one again when it closes.
				SetClickAble(false);
				Show(false);
				_forgetLayoutController.Show(true);
				HideSoftKeyboard();
			}
		});

		// Starts hidden; another controller shows it.
		Show(false);
	}

	/**
	 * Locks or unlocks the whole form. The text fields also lose focusability, so nothing can be
	 * typed while the form is locked.
	 */
	public void SetClickAble(boolean isClick) {
		loginButt.SetClickAble(isClick);
		backButt.SetClickAble(isClick);
		signUpButt.SetClickAble(isClick);
		forgetButt.SetClickAble(isClick);

		_idEditText.setEnabled(isClick);
		_pwdEditText.setEnabled(isClick);
		_idEditText.setFocusable(isClick);
		_pwdEditText.setFocusable(isClick);
		_idEditText.setFocusableInTouchMode(isClick);
		_pwdEditText.setFocusableInTouchMode(isClick);
	}

	@Override
	public void Clear() {
		// Empties both fields, so a finished login leaves no password in the form.
		_idEditText.setText("");
		_pwdEditText.setText("");
	}

	@Override
	public void InitData() {
		NestDebug.Log("EntryLayoutController => InitData");
	}

	@Override
	public void Update(JTypes.EventType eventType, String[] paramContainer, long requestID) {
		NestDebug.Log("LoginLayoutController update => " + eventType.toString());

		if (eventType == JTypes.EventType.ET_OnLogin || eventType == JTypes.EventType.ET_OnJoin) {
			// This device now knows the id, so the next start offers the smart login.
			SmartLoginLayoutController.SetLastLoginID(_activity, JData.GetUserID());

			Show(false);
			// Unlocked while hidden, so the form is usable the next time it shows.
			SetClickAble(true);
			Clear();
			HideSoftKeyboard();

			_greetingLayoutController.setUser();
			_greetingLayoutController.ShowAnimation();
		} else if (eventType == JTypes.EventType.ET_OnWrongResponseCode) {
			if (_requestID == requestID) {
				Alert(JCustomFunction.JGetString("login_incorrect"), JTypes.OK_STRING);
				SetClickAble(true);
			}
		}
	}

	private void HideSoftKeyboard() {
		InputMethodManager imm = (InputMethodManager) _activity.getSystemService(Context.INPUT_METHOD_SERVICE);
		// Hides the soft keyboard for the window holding each field, whichever of the two has
		// focus.
		imm.hideSoftInputFromWindow(_idEditText.getWindowToken(), 0);
		imm.hideSoftInputFromWindow(_pwdEditText.getWindowToken(), 0);
	}

	/**
	 * A one-button dialog whose button only dismisses it.
	 */
	public void Alert(String msg, String button) {
		AlertDialog.Builder alert = new AlertDialog.Builder(_activity);
		alert.setMessage(msg);
		alert.setPositiveButton(button, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});
		alert.show();
	}
}
