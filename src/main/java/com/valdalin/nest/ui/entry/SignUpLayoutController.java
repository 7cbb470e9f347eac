/*
 * Drives the sign-up form: five text fields (ID, password, password confirm, email, email confirm)
 * are checked on every keystroke, and each field's result is shown as a per-field error image plus
 * one shared message line. The join button repeats the same checks in a fixed order and, only if
 * all pass, asks the server to check the ID. Server replies arrive in Update, which checks the
 * email after the ID and finally hands ID, password and email to the gender/year screen.
 * _parentLayout and the sibling controller fields must be assigned before Create runs, because
 * Create and the button handlers use them.
 */
package com.valdalin.nest.ui.entry;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.renmelor.RuleTheSky.R;
import com.valdalin.nest.core.JCustomFunction;
import com.valdalin.nest.core.JData;
import com.valdalin.nest.core.JRequestProcedure;
import com.valdalin.nest.core.JTypes;
import com.valdalin.nest.ui.LayoutController;
import com.valdalin.nest.ui.OverwrappedImageButton;
import com.valdalin.nest.utility.NestDebug;

import java.util.regex.Pattern;

/**
 * Holds the form widgets, the five error flags and the shared-message priority index, which the
 * text watchers, the join button and Update all read and write.
 */
public class SignUpLayoutController extends LayoutController {
	public ViewGroup _parentLayout;

	/**
	 * Decoded once in the constructor and used as the background of both the Next and Cancel
	 * buttons.
	 */
	private Bitmap _greenButtonBitmap;

	private EditText _idEditText;
	private EditText _pwdEditText;
	private EditText _pwdConfirmText;
	private EditText _emailEditText;
	private EditText _emailConfirmText;

	private ImageView _idErrorImage;
	private ImageView _pwErrorImage;
	private ImageView _pwConfirmErrorImage;
	private ImageView _emailErrorImage;
	private ImageView _emailConfirmErrorImage;

	private TextView _errorText;

	OverwrappedImageButton joinButt;
	OverwrappedImageButton cancelButt;

	public LoginStartLayoutController _loginStartLayoutController;
	public SmartLoginLayoutController _smartLoginLayoutController;
	public LoginLayoutController _loginLayoutController;
	public SetGenderYearLayoutController _setGenderYearLayoutController;
	public NewIdLayoutController _newIdLayoutController;

	/**
	 * Holds the ID returned by the latest CheckID or CheckEmail call; Update matches replies by
	 * event name only.
	 */
	private long _requestID;

	// index of the field whose error is shown; 6 means none is shown
	private int _currentErrorIndex = 6;

	/**
	 * One flag per field in form order: ID, password, password confirm, email, email confirm.
	 * setErrorImage shows or hides each field's image from its flag, and setErrorText blanks the
	 * message only while all five are false.
	 */
	private boolean _error1 = false;
	private boolean _error2 = false;
	private boolean _error3 = false;
	private boolean _error4 = false;
	private boolean _error5 = false;

	public SignUpLayoutController(Activity activity) {
		super(activity);

		_greenButtonBitmap = BitmapFactory.decodeResource(
				activity.getResources(), R.raw.invite_btn);
	}

	public void SetIdText(String id) {
		_idEditText.setText(id);
	}

	@Override
	public void finalize() throws Throwable {
		NestDebug.Log("SignUpLayoutController finalize!!!");
	}

	@Override
	public void Create() {
		NestDebug.Log("LoginLayoutController => Create");
		_layout = (ViewGroup) _parentLayout
				.findViewById(R.id.nest_entry_sign_up);

		_idEditText = (EditText) _parentLayout
				.findViewById(R.id.nest_entry_sign_up_id);
		_pwdEditText = (EditText) _parentLayout
				.findViewById(R.id.nest_entry_sign_pw);
		_pwdConfirmText = (EditText) _parentLayout
				.findViewById(R.id.nest_entry_sign_pw_confirm);
		_emailEditText = (EditText) _parentLayout
				.findViewById(R.id.nest_entry_sign_up_email);
		_emailConfirmText = (EditText) _parentLayout
				.findViewById(R.id.nest_entry_sign_email_confirm);

		_idErrorImage = (ImageView) _parentLayout
				.findViewById(R.id.nest_entry_sign_up_gender_year_id_no);
		_pwErrorImage = (ImageView) _parentLayout
				.findViewById(R.id.nest_entry_sign_up_gender_year_pw_no);
		_pwConfirmErrorImage = (ImageView) _parentLayout
				.findViewById(R.id.nest_entry_sign_up_gender_year_pw_confirm_no);
		_emailErrorImage = (ImageView) _parentLayout
				.findViewById(R.id.nest_entry_sign_up_gender_year_email_no);
		_emailConfirmErrorImage = (ImageView) _parentLayout
				.findViewById(R.id.nest_entry_sign_up_gender_year_email_confirm_no);

		_errorText = (TextView) _parentLayout
				.findViewById(R.id.nest_entry_sign_up_message_text);

		_idEditText.addTextChangedListener(idWatcher);
		_pwdEditText.addTextChangedListener(pwdWatcher);
		_pwdConfirmText.addTextChangedListener(pwdConfirmWatcher);
		_emailEditText.addTextChangedListener(emailEditWatcher);
		_emailConfirmText.addTextChangedListener(emainConfirmWatcher);

		joinButt = (OverwrappedImageButton) _parentLayout
				.findViewById(R.id.nest_entry_sign_up_button_next);
		joinButt.SetContent(_greenButtonBitmap, "Next");
		joinButt.SetBackgroundTopMargin(5);
		joinButt.SetTextColor(Color.WHITE);

		joinButt.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Runs the checks in a fixed order and alerts only the first failure, so one click
				// shows at most one dialog; the server ID check is sent only when all six checks
				// pass.
				if (!checkFormValid(_idEditText.getText().toString())) {
					Alert(JCustomFunction.JGetString("idchar_invalid"), "OK");
				} else if (_idEditText.getText().toString().length() < JData
						.GetMinIDLength()
						|| _idEditText.getText().toString().length() > JData
								.GetMaxIDLength()) {
					Alert(String.format(
							JCustomFunction.JGetString("id_range"),
							JData.GetMinIDLength(), JData.GetMaxIDLength()),
							"OK");
				} else if (_pwdEditText.getText().toString().length() < JData
						.GetMinPwdLength()
						|| _pwdEditText.getText().toString().length() > JData
								.GetMaxPwdLength()) {
					Alert(String.format(JCustomFunction.JGetString("pwd_range"), JData.GetMinPwdLength(), JData.GetMaxPwdLength()),
							"OK");
				} else if (!_pwdEditText.getText().toString()
						.equals(_pwdConfirmText.getText().toString())) {
					Alert(JCustomFunction.JGetString("pwd_incorrect"), "OK");
				} else if (_emailEditText.getText().toString().indexOf(".") > -1 && _emailEditText.getText().toString().indexOf("@") > -1) {
					if(!_emailEditText.getText().toString().equals(_emailConfirmText.getText().toString()))
					{
						Alert(
								JCustomFunction.JGetString("email_incorrect"),
								"OK");
					}
					else
					{
						// Starts the server-side chain; the reply reaches Update as an ET_OnJoin*
						// event.
						_requestID = JRequestProcedure
								.CheckID(_idEditText.getText().toString());
					}
				} else {
					Alert(JCustomFunction.JGetString("email_invalid"), "OK");
				}
			}
		});

		cancelButt = (OverwrappedImageButton) _parentLayout
				.findViewById(R.id.nest_entry_sign_up_button_cancel);
		cancelButt.SetContent(_greenButtonBitmap, "Cancel");
		cancelButt.SetBackgroundTopMargin(5);
		cancelButt.SetTextColor(Color.WHITE);

		cancelButt.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				NestDebug.Log("AccountCreationController => cancelButt::onClick");
				Show(false);
				// Cancel returns to the smart login screen when the login controller's _isStart
				// flag is set, and to the login start screen otherwise, so _loginLayoutController
				// must not be null here.
				if(_loginLayoutController._isStart)
				{
					_smartLoginLayoutController.Show(true);
				}
				else
				{
					_loginStartLayoutController.Show(true);	
				}
				
				HideSoftKeyboard();

			}
		});

		Show(false);
	}

	/**
	 * Keeps a single message line in which a lower index wins. The message is replaced only when
	 * index is less than or equal to _currentErrorIndex. Example: while the ID error (index 1) is
	 * shown, a password error (index 2) fails 1 >= 2 and leaves the ID message in place.
	 */
	void setErrorText(int index, String errorText) {
		NestDebug.Log("SignUp => setErrorText");

		if (_currentErrorIndex >= index) {
			// An empty string means the field is now valid. The priority is reset to 6 so any
			// field can write next. The text is blanked only if no flag is still set; otherwise
			// the current message stays until another field writes.
			if (errorText.equals("")) {

				NestDebug.Log("EntryLayoutController => In equals");
				NestDebug.Log("EntryLayoutController => "
						+ new Boolean(_error1).toString()
						+ new Boolean(_error2).toString()
						+ new Boolean(_error3).toString()
						+ new Boolean(_error4).toString()
						+ new Boolean(_error5).toString());

				_currentErrorIndex = 6;

				// Callers clear their own flag before passing an empty string, so this test
				// already sees that field as fixed.
				if (_error1 == false && _error2 == false && _error3 == false
						&& _error4 == false && _error5 == false) {
					_errorText.setText("");
				}
			} else {
				_currentErrorIndex = index;
				_errorText.setText(errorText);

				NestDebug.Log("error Text Print => " + errorText);
			}
		}
	}

	/**
	 * Reads only the five flags, so callers must update their flag before calling it. INVISIBLE
	 * keeps each image's layout space, so the form does not shift when an error shows or hides.
	 */
	void setErrorImage() {
		if (_error1 == true) {
			_idErrorImage.setVisibility(View.VISIBLE);
		} else {
			_idErrorImage.setVisibility(View.INVISIBLE);
		}
		if (_error2 == true) {
			_pwErrorImage.setVisibility(View.VISIBLE);
		} else {
			_pwErrorImage.setVisibility(View.INVISIBLE);
		}
		if (_error3 == true) {
			_pwConfirmErrorImage.setVisibility(View.VISIBLE);
		} else {
			_pwConfirmErrorImage.setVisibility(View.INVISIBLE);
		}
		if (_error4 == true) {
			_emailErrorImage.setVisibility(View.VISIBLE);
		} else {
			_emailErrorImage.setVisibility(View.INVISIBLE);
		}
		if (_error5 == true) {
			_emailConfirmErrorImage.setVisibility(View.VISIBLE);
		} else {
			_emailConfirmErrorImage.setVisibility(View.INVISIBLE);
		}
	}

	TextWatcher idWatcher = new TextWatcher() {

		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {

			// Same rules and order as the join button: characters first, then length, so a
			// too-short ID that also has a bad character reports the character error.
			if (!checkFormValid(_idEditText.getText().toString())) {
				setErrorText(1,
						JCustomFunction.JGetString("idchar_invalid"));
				// In the error branches the flag is set after setErrorText. That is harmless
				// there, because setErrorText only reads the flags when it is given an empty
				// string.
				_error1 = true;
			} else if (_idEditText.getText().toString().length() < JData
					.GetMinIDLength()
					|| _idEditText.getText().toString().length() > JData
							.GetMaxIDLength()) {
				setErrorText(
						1,
						String.format(
								JCustomFunction.JGetString("id_range"),
								JData.GetMinIDLength(),
								JData.GetMaxIDLength()));
				_error1 = true;
			} else {
				// Cleared before setErrorText so that its all-flags test already counts the ID as
				// valid.
				_error1 = false;
				setErrorText(1, "");
			}

			setErrorImage();
		}

		@Override
		public void afterTextChanged(Editable s) {

		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {

		}
	};

	TextWatcher pwdWatcher = new TextWatcher() {

		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {

			// Only the length is checked here. A password change does not recheck the confirm
			// field, whose match state updates only when the confirm text itself changes.
			if (_pwdEditText.getText().toString().length() < JData
					.GetMinPwdLength()
					|| _pwdEditText.getText().toString().length() > JData
							.GetMaxPwdLength()) {
				setErrorText(
						2,
						String.format(
								JCustomFunction.JGetString("pwd_range"),
								JData.GetMinPwdLength(),
								JData.GetMaxPwdLength()));
				_error2 = true;
			} else {
				_error2 = false;
				setErrorText(2, "");
			}

			setErrorImage();

			if (_pwdEditText.getText().toString().length() < JData
					.GetMinPwdLength()
					|| _pwdEditText.getText().toString().length() > JData
							.GetMaxPwdLength()) {
				setErrorText(
						2,
						String.format(
								JCustomFunction.JGetString("pwd_range"),
								JData.GetMinPwdLength(),
								JData.GetMaxPwdLength()));
				_error2 = true;
			} else {
				_error2 = false;
				setErrorText(2, "");
			}

			setErrorImage();
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {

		}

		@Override
		public void afterTextChanged(Editable s) {
		}
	};

	TextWatcher pwdConfirmWatcher = new TextWatcher() {

		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {

			// Compares the full strings exactly, so an empty confirm field matches only an empty
			// password.
			if (!_pwdEditText.getText().toString()
					.equals(_pwdConfirmText.getText().toString())) {
				setErrorText(3,
						JCustomFunction.JGetString("pwd_incorrect"));
				_error3 = true;
			} else {
				_error3 = false;
				setErrorText(3, "");
			}

			setErrorImage();
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {

		}

		@Override
		public void afterTextChanged(Editable s) {
		}
	};

	TextWatcher emailEditWatcher = new TextWatcher() {

		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {

			if (_emailEditText.getText().toString().indexOf(".") > -1 && _emailEditText.getText().toString().indexOf("@") > -1) {
				_error4 = false;
				setErrorText(4, "");
			} else {
				setErrorText(4,
						JCustomFunction.JGetString("email_invalid"));
				NestDebug.Log("emailemail => nonono!!! + "
						+ JCustomFunction.JGetString("email_invalid"));
				_error4 = true;
			}

			setErrorImage();
			
			// Editing the email can make or break the match with the confirm field, so the match
			// is rechecked here and not only in the confirm watcher.
			if(!_emailEditText.getText().toString().equals(_emailConfirmText.getText().toString()))
			{
				NestDebug.Log("EntryLayoutController => In equals1");
				setErrorText(5,
						JCustomFunction.JGetString("email_incorrect"));
				_error5 = true;
			}
			else
			{
				_error5 = false;
				setErrorText(5, "");
			}
			
			setErrorImage();			
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {

		}

		@Override
		public void afterTextChanged(Editable s) {
		}
	};

	TextWatcher emainConfirmWatcher = new TextWatcher() {

		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {
			// Uses the same exact comparison as the email watcher, so typing in either field
			// updates flag 5.
			if (!_emailEditText.getText().toString()
					.equals(_emailConfirmText.getText().toString())) {
				NestDebug.Log("EntryLayoutController => In equals1");
				setErrorText(5,
						JCustomFunction.JGetString("email_incorrect"));
				_error5 = true;
			} else {
				_error5 = false;
				setErrorText(5, "");
			}

			setErrorImage();
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {

		}

		@Override
		public void afterTextChanged(Editable s) {

		}
	};

	@Override
	public void Clear() {
		_idEditText.setText("");
		_pwdEditText.setText("");
		_pwdConfirmText.setText("");
		_emailEditText.setText("");
		_emailConfirmText.setText("");
	}

	@Override
	protected void OnShow(boolean show) {

	}

	@Override
	public void InitData() {
		NestDebug.Log("EntryLayoutController => InitData");
	}

	@Override
	public void Update(JTypes.EventType eventType, String[] paramContainer,
			long requestID) {
		NestDebug.Log("SignUpLayoutController update => " + eventType.toString());
		if (eventType.toString() == "ET_OnJoinDuplicatedID") {
			NestDebug.Log("SignUpLayoutController update => hi? ");		
			// Locks the form while the new-ID screen is up. Its three strings come from
			// paramContainer[0..2], so the event must carry at least three entries.
			SetClickAble(false);
			_newIdLayoutController.SetIdString(paramContainer[0],
					paramContainer[1], paramContainer[2]);
			_newIdLayoutController.Show(true);
		}
		else if (eventType.toString() == "ET_OnJoinIDOK") {
			// The ID was accepted, so the email check is sent next and its request ID replaces the
			// stored one.
			_requestID = JRequestProcedure.CheckEmail(_emailEditText.getText()
					.toString());
		}
		else if (eventType.toString() == "ET_OnJoinDuplicatedEMail") {
			Alert(JCustomFunction.JGetString("email_inuse"),
					"OK");
		}
		else if (eventType.toString() == "ET_OnJoinEMailOK") {
			this.Show(false);
			// Reads the values still in the fields, so they must not be cleared before this
			// hand-off.
			_setGenderYearLayoutController.SetStrings(
					_idEditText.getText().toString(), _pwdEditText.getText()
							.toString(), _emailEditText.getText().toString());
			_setGenderYearLayoutController.Show(true);
			HideSoftKeyboard();
		}
		else if (eventType.toString().equals("ET_OnJoinInvalidLetters")) {
			Alert(JCustomFunction.JGetString("idchar_invalid"),
					"OK");
			// Unlocks the form so the user can correct the ID after a server rejection.
			SetClickAble(true);
		}
		else if (eventType.toString().equals("ET_OnJoinInvalidLetterCount")) {
			Alert(String.format(
					JCustomFunction.JGetString("id_range"),
					JData.GetMinIDLength(), JData.GetMaxIDLength()), "OK");
			SetClickAble(true);
		}
	}

	@Override
	public void Destroy() {
		// The base class is torn down first; then the sibling references are dropped and every
		// listener attached in Create is detached. Create must have run first, or the button and
		// field fields are null here.
		super.Destroy();

		_parentLayout = null;
		_setGenderYearLayoutController = null;
		_newIdLayoutController = null;
		_loginLayoutController = null;
		_loginStartLayoutController = null;
		_smartLoginLayoutController = null;


		joinButt.setOnClickListener(null);
		cancelButt.setOnClickListener(null);
		_idEditText.removeTextChangedListener(idWatcher);
		_pwdEditText.removeTextChangedListener(pwdWatcher);
		_pwdConfirmText.removeTextChangedListener(pwdConfirmWatcher);
		_emailEditText.removeTextChangedListener(emailEditWatcher);
		_emailConfirmText.removeTextChangedListener(emainConfirmWatcher);
	}

	/**
	 * Also turns off focusability in both key and touch modes, so a disabled field cannot take
	 * focus or show the keyboard.
	 */
	public void SetClickAble(boolean isClick)
	{
		joinButt.SetClickAble(isClick);
		cancelButt.SetClickAble(isClick);

		_idEditText.setEnabled(isClick);
		_pwdEditText.setEnabled(isClick);
		_pwdConfirmText.setEnabled(isClick);
		_emailEditText.setEnabled(isClick);
		_emailConfirmText.setEnabled(isClick);

		_idEditText.setFocusable(isClick);
		_pwdEditText.setFocusable(isClick);
		_pwdConfirmText.setFocusable(isClick);
		_emailEditText.setFocusable(isClick);
		_emailConfirmText.setFocusable(isClick);

		_idEditText.setFocusableInTouchMode(isClick);
		_pwdEditText.setFocusableInTouchMode(isClick);
		_pwdConfirmText.setFocusableInTouchMode(isClick);
		_emailEditText.setFocusableInTouchMode(isClick);
		_emailConfirmText.setFocusableInTouchMode(isClick);
	}
	
	/**
	 * Calls hideSoftInputFromWindow with each field's window token, since any one of the five may
	 * be holding the keyboard.
	 */
	private void HideSoftKeyboard()
	{
		InputMethodManager imm = (InputMethodManager)_activity.getSystemService(Activity.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(_idEditText.getWindowToken(), 0);
		imm.hideSoftInputFromWindow(_pwdEditText.getWindowToken(), 0);
		imm.hideSoftInputFromWindow(_pwdConfirmText.getWindowToken(), 0);
		imm.hideSoftInputFromWindow(_emailEditText.getWindowToken(), 0);
		imm.hideSoftInputFromWindow(_emailConfirmText.getWindowToken(), 0);
	}

	/**
	 * Shows a modal message with a single button whose handler only dismisses the dialog.
	 */
	public void Alert(String msg, String buttonName) {
		AlertDialog.Builder alert = new AlertDialog.Builder(_activity);
		alert.setMessage(msg);
		alert.setPositiveButton(buttonName,
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				});
		alert.show();
	}
	
	/**
	 * Accepts 1 to 100 ASCII letters or digits. Pattern.matches requires the whole string to
	 * match, so "abc_1" fails on '_' and an empty string also fails.
	 */
	private boolean checkFormValid(String input){
		boolean valid;
		//lowercase, uppercase, number　only
        String pattern = "[a-zA-Z0-9]{1,100}";
        valid = Pattern.matches(pattern, input);
        
        if(input.length() > 0 && valid)
        	return true;
        else
        	return false;
	}
}
