/*
 * Runs the account-recovery screen, which has two tabs. One tab asks for a user-ID reminder by
 * email; the other asks for a password reset by ID and/or email. _parentLayout must be set before
 * Create, because every view is looked up from it, and _loginLayoutController must be set before
 * any cancel or result path runs, because those paths hand the screen back to it. A confirm press
 * checks the input, stores the request id returned by JRequestProcedure, locks the controls and
 * shows a spinner. Update later receives the result event, shows an alert or status text, and
 * unlocks the controls.
 */
package com.valdalin.nest.ui.entry;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.valdalin.nest.core.JCustomFunction;
import com.valdalin.nest.core.JRequestProcedure;
import com.valdalin.nest.core.JTypes;
import com.valdalin.nest.ui.LayoutController;
import com.valdalin.nest.ui.OverwrappedImageButton;
import com.valdalin.nest.utility.NestDebug;

import java.util.regex.Pattern;

public class ForgetLayoutController extends LayoutController {

	/**
	 * Container in which every view id is looked up; it must be assigned before Create and is
	 * cleared by Destroy.
	 */
	public ViewGroup _parentLayout;
	
	public ViewGroup _idlayout;
	public ViewGroup _pwlayout;
	private OverwrappedImageButton findIdButt;
	private OverwrappedImageButton findPwButt;
	protected ProgressBar _loadingIndicator;
	
	private EditText _idFindEmailEditText;
	private EditText _pwFindIdEditText;
	private EditText _pwFindEmailEditText;
	private OverwrappedImageButton _idforgetButt;
	private OverwrappedImageButton _idcancelButt;
	private OverwrappedImageButton _pwforgetButt;
	private OverwrappedImageButton _pwcancelButt;
	private TextView _idtextView;
	private TextView _pwtextView;

	/**
	 * Id of the last request sent; only the ET_OnWrongResponseCode branch of Update compares it
	 * with the incoming id.
	 */
	private long _requestID;

	/**
	 * Screen that both cancel buttons, the success events and the wrong-response event make
	 * visible and unlock again, so it must be non-null before any of those run.
	 */
	public LoginLayoutController _loginLayoutController;
	public SmartLoginLayoutController _smartLoginLayoutController;

	public ForgetLayoutController(Activity activity) {
		super(activity);
	}

	@Override
	public void finalize() throws Throwable {
		NestDebug.Log("ForgetLayoutController finalize!!!");
	}

	@Override
	public void Create() {
		NestDebug.Log("LoginLayoutController=> Create");
		
		int rid = JCustomFunction.GetResourceID("nest_entry_forget_layout", "id");
		_layout = (ViewGroup)(_parentLayout.findViewById(rid));
		rid = JCustomFunction.GetResourceID("nest_entry_forget_layout_find_id_layout","id");
		_idlayout = (ViewGroup)(_parentLayout.findViewById(rid));
		rid = JCustomFunction.GetResourceID("nest_entry_forget_layout_find_pw_layout","id");
		_pwlayout = (ViewGroup)(_parentLayout.findViewById(rid));
		
		// AddLoadingIndicator attaches the spinner to _layout, so it has to run after _layout is
		// resolved.
		AddLoadingIndicator();

		rid = JCustomFunction.GetResourceID("nest_entry_forget_layout_find_id_button","id");
		findIdButt = (OverwrappedImageButton)(_parentLayout.findViewById(rid));
		// The ID tab starts with the highlighted background, which matches the ID panel being the
		// visible one at the end of Create.
		findIdButt.SetContent(null, JCustomFunction.JGetString("ui_entry_find_id_button"));
		findIdButt.setBackgroundResource(JCustomFunction.GetResourceID("nest_btn_login_tap_hit", "drawable"));
		findIdButt.SetTextColor(Color.WHITE);
		findIdButt.SetBackgroundTopMargin(3);
		findIdButt.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {			
				OnFindButtonClick(true);
			}
		});

		rid = JCustomFunction.GetResourceID("nest_entry_forget_layout_find_pw_button","id");
		findPwButt = (OverwrappedImageButton)(_parentLayout.findViewById(rid));
		findPwButt.SetContent(null, JCustomFunction.JGetString("ui_entry_find_pw_button"));
		findPwButt.setBackgroundResource(JCustomFunction.GetResourceID("nest_btn_login_tap_nomal", "drawable"));
		findPwButt.SetTextColor(Color.WHITE);
		findPwButt.SetBackgroundTopMargin(3);
		findPwButt.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {			
				OnFindButtonClick(false);
			}
		});

		// id section, Search ID with email
		rid = JCustomFunction.GetResourceID("nest_entry_forget_layout_find_id_layout_email_text","id");
		_idFindEmailEditText = (EditText)(_parentLayout.findViewById(rid));
		rid = JCustomFunction.GetResourceID("nest_entry_forget_layout_find_id_layout_button_send_email","id");
		_idforgetButt = (OverwrappedImageButton)(_parentLayout.findViewById(rid));
		_idforgetButt.SetContent(null, JCustomFunction.JGetString("ui_entry_confirm_button"));
		_idforgetButt.SetTextColor(Color.WHITE);
		_idforgetButt.setBackgroundResource(JCustomFunction.GetResourceID("nest_btn_login_ok_nomal", "drawable"));			
		_idforgetButt.SetBackgroundTopMargin(3);
		_idforgetButt.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// parameter check
				if((_idFindEmailEditText.getText().toString().indexOf(".")>-1&&
				   _idFindEmailEditText.getText().toString().indexOf("@")>-1))
				{
					// The email check only needs a '.' and an '@' anywhere in the text: "a.b@c" is
					// sent, while "a@b" shows the incorrect-form text. The returned id is kept so
					// Update can match a wrong-response event to this request.
					_requestID = JRequestProcedure.EcertId(_idFindEmailEditText.getText().toString());
					
					// Inputs stay locked until Update handles a result event, so no second request
					// can replace _requestID while the first is pending.
					SetClickAble(false);
					StartLoading();
				}
				else
				{
					_idtextView.setText(JCustomFunction.JGetString("email_incorrectform"));
				}
				
			}
		});			
		rid = JCustomFunction.GetResourceID("nest_entry_forget_layout_find_id_layout_button_cancel","id");
		_idcancelButt = (OverwrappedImageButton)(_parentLayout.findViewById(rid));
		_idcancelButt.SetContent(null, JCustomFunction.JGetString("ui_entry_cancel_button"));
		_idcancelButt.setBackgroundResource(JCustomFunction.GetResourceID("nest_btn_login_cancel_nomal", "drawable"));
		_idcancelButt.SetTextColor(Color.WHITE);
		_idcancelButt.SetBackgroundTopMargin(3);
		_idcancelButt.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				NestDebug.Log("LoginLayoutController => cancelButt::onClick");
				
				// Hands control back to the login screen; InitData then reselects the ID tab and
				// empties all fields for the next visit.
				Show(false);
				_loginLayoutController.SetClickAble(true);
				_loginLayoutController.Show(true);
				
				InitData();
				HideSoftKeyboard();
			}
		});	
		// id section end
		
		
		// pw section
		rid = JCustomFunction.GetResourceID("nest_entry_forget_layout_find_pw_layout_id_text","id");
		_pwFindIdEditText = (EditText)(_parentLayout.findViewById(rid));
		rid = JCustomFunction.GetResourceID("nest_entry_forget_layout_find_pw_layout_email_text","id");
		_pwFindEmailEditText = (EditText)(_parentLayout.findViewById(rid));
		rid = JCustomFunction.GetResourceID("nest_entry_forget_layout_find_pw_layout_button_send_email","id");
		_pwforgetButt = (OverwrappedImageButton)(_parentLayout.findViewById(rid));
		_pwforgetButt.SetContent(null, JCustomFunction.JGetString("ui_entry_confirm_button"));
		_pwforgetButt.setBackgroundResource(JCustomFunction.GetResourceID("nest_btn_login_ok_nomal", "drawable"));
		_pwforgetButt.SetTextColor(Color.WHITE);
		_pwforgetButt.SetBackgroundTopMargin(3);
		_pwforgetButt.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				NestDebug.Log("LoginLayoutController=> loginButt::onClick");
				
				// Either field may be empty, but not both, and a non-empty email must contain '.'
				// and '@'. For example, ID "abc" with an empty email sends EcertPassword("abc",
				// ""), while an empty ID with email "xy" shows the incorrect-form text.
				if (_pwFindIdEditText.getText().toString().length() != 0 || _pwFindEmailEditText.getText().toString().length() != 0 ) {
					if (_pwFindEmailEditText.getText().toString().length() == 0 || (_pwFindEmailEditText.getText().toString().indexOf(".")>-1&&
							   _pwFindEmailEditText.getText().toString().indexOf("@")>-1)) {
						
						_requestID = JRequestProcedure.EcertPassword(_pwFindIdEditText.getText().toString(), _pwFindEmailEditText.getText().toString());						

						SetClickAble(false);
						StartLoading();
					} else {
						_pwtextView.setText(JCustomFunction.JGetString("email_incorrectform"));
					}
				}
				else
				{
					_pwtextView.setText(JCustomFunction.JGetString("ui_entry_enter_id_or_email_text"));
				}
			}
		});	
		rid = JCustomFunction.GetResourceID("nest_entry_forget_layout_find_pw_layout_button_cancel","id");
		_pwcancelButt = (OverwrappedImageButton)(_parentLayout.findViewById(rid));
		_pwcancelButt.SetContent(null, JCustomFunction.JGetString("ui_entry_cancel_button"));
		_pwcancelButt.setBackgroundResource(JCustomFunction.GetResourceID("nest_btn_login_cancel_nomal", "drawable"));
		_pwcancelButt.SetTextColor(Color.WHITE);
		_pwcancelButt.SetBackgroundTopMargin(3);
		_pwcancelButt.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				NestDebug.Log("LoginLayoutController => cancelButt::onClick");
				
				Show(false);
				_loginLayoutController.SetClickAble(true);
				_loginLayoutController.Show(true);
				
				HideSoftKeyboard();
				InitData();
			}
		});				
		// pw section end
		
		_layout.setVisibility(View.GONE);
		_idlayout.setVisibility(View.VISIBLE);
		_pwlayout.setVisibility(View.INVISIBLE);
		
		SetText();
	}
	
	/**
	 * Locks or unlocks the tab buttons, the confirm buttons, the password-tab cancel button and
	 * all three fields. Focusability is switched along with enabled, so a disabled field cannot
	 * take focus or typing while a request is pending.
	 */
	public void SetClickAble(boolean isClick) {
		findIdButt.SetClickAble(isClick);
		findPwButt.SetClickAble(isClick);
		_idforgetButt.SetClickAble(isClick);	
		_pwforgetButt.SetClickAble(isClick);
		_pwcancelButt.SetClickAble(isClick);
		
		_idFindEmailEditText.setEnabled(isClick);
		_idFindEmailEditText.setFocusable(isClick);
		_idFindEmailEditText.setFocusableInTouchMode(isClick);
		_pwFindIdEditText.setEnabled(isClick);
		_pwFindIdEditText.setFocusable(isClick);
		_pwFindIdEditText.setFocusableInTouchMode(isClick);
		_pwFindEmailEditText.setEnabled(isClick);
		_pwFindEmailEditText.setFocusable(isClick);
		_pwFindEmailEditText.setFocusableInTouchMode(isClick);		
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
		
		OnFindButtonClick(true);
		 
		SetText();
	}	
	
	@Override
	public void Update(JTypes.EventType eventType, String []paramContainer, long requestID) {
		NestDebug.Log("LoginLayoutController update => " + eventType.toString());

		if(eventType.toString().equals("ET_OnEcertId")) {
			String temp_idemail_sent = String.format(JCustomFunction.JGetString("idemail_sent"), _idFindEmailEditText.getText().toString());
			Alert(temp_idemail_sent, JTypes.OK_STRING);
			
			EndLoading();
			Show(false);
			SetClickAble(true);
			OnFindButtonClick(true);
			_loginLayoutController.SetClickAble(true);
			_loginLayoutController.Show(true);
			
			HideSoftKeyboard();
		} //if
		else if(eventType.toString().equals("ET_OnEcertInvalidEmail")) {
			_idtextView.setText(JCustomFunction.JGetString("email_invalidmail"));
			
			EndLoading();
			SetClickAble(true);
			HideSoftKeyboard();
		}
		else if(eventType.toString().equals("ET_OnEcertPwd"))
		{
			String temp_pwdemail_sent;
			// The address in the alert comes from paramContainer[0] when the event carries one;
			// with an empty array the email typed into the password tab is used.
			if(paramContainer.length==0)
			{
				temp_pwdemail_sent = String.format(JCustomFunction.JGetString("pwdemail_sent"), _pwFindEmailEditText.getText().toString());	
			}
			else
			{
				temp_pwdemail_sent = String.format(JCustomFunction.JGetString("pwdemail_sent"), paramContainer[0]);				
			}
			Alert(temp_pwdemail_sent, JTypes.OK_STRING);
			
			EndLoading();
			Show(false);
			SetClickAble(true);
			OnFindButtonClick(true);
			_loginLayoutController.SetClickAble(true);
			_loginLayoutController.Show(true);
			
			HideSoftKeyboard();
		}
		else if(eventType.toString().equals("ET_OnEcertInvalidId"))
		{
			_pwtextView.setText(JCustomFunction.JGetString("id_invalid"));
			
			EndLoading();
			SetClickAble(true);
			HideSoftKeyboard();
		}
		else if(eventType.toString().equals("ET_OnEcertDontExistEmail"))
		{
			_pwtextView.setText(JCustomFunction.JGetString("email_incorrect"));
			
			EndLoading();
			SetClickAble(true);
			HideSoftKeyboard();
		}
		else if(eventType.toString().equals("ET_OnEcertInvalidPwEmail"))
		{
			_pwtextView.setText(JCustomFunction.JGetString("email_invalidmail"));
			
			EndLoading();
			SetClickAble(true);
			HideSoftKeyboard();
		}		
		else if (eventType.toString().equals("ET_OnWrongResponseCode")) {
			// Wrong-response events for other requests are ignored, so only a failure of this
			// screen's own request closes it.
			if(_requestID == requestID) {
				EndLoading();
				Show(false);
				SetClickAble(true);
				_loginLayoutController.SetClickAble(true);
				_loginLayoutController.Show(true);
				
				HideSoftKeyboard();
			} //if
		}
	} //Update()
	
	@Override
	public void Destroy() {
		super.Destroy();

		// Removing the listeners and dropping the references to the peer controllers and the
		// parent layout cuts the links from the views back to this controller.
		findIdButt.setOnClickListener(null);
		findPwButt.setOnClickListener(null);
		_idforgetButt.setOnClickListener(null);
		_idcancelButt.setOnClickListener(null);
		
		_pwforgetButt.setOnClickListener(null);
		_pwcancelButt.setOnClickListener(null);
		
		_loginLayoutController = null;
		_smartLoginLayoutController = null;
		_parentLayout = null;
	}
	
	/**
	 * The token of the password-tab ID field is used whichever tab is shown; views attached to the
	 * same window share that token.
	 */
	private void HideSoftKeyboard() {
	    InputMethodManager imm = (InputMethodManager)_activity.getSystemService(Context.INPUT_METHOD_SERVICE);
	    imm.hideSoftInputFromWindow(_pwFindIdEditText.getWindowToken(), 0);
	}
	
	/**
	 * Pressing the positive button dismisses the dialog and also hides the spinner.
	 */
	public void Alert(String msg, String button) {
		AlertDialog.Builder alert = new AlertDialog.Builder(_activity);
		
		alert.setMessage(msg);	
		alert.setPositiveButton(button, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				
				EndLoading();
			}
		});
		alert.show();
	}
	
	private boolean checkFormValid(String input) {
		// Accepts 1 to 100 ASCII letters or digits only, so "abc123" is true and "ab_c" or "" is
		// false; the length test adds nothing the pattern does not already require.
		boolean valid=Pattern.matches("[a-zA-Z0-9]{1,100}",input);
		
		if(input.length()>0 && valid) {
			return true;
		}
		else {
			return false;
		}
	}	
	
	protected void StartLoading() {
		// The null check lets this run even if AddLoadingIndicator has not created the spinner
		// yet.
		if(_loadingIndicator != null)
			_loadingIndicator.setVisibility(View.VISIBLE);
	}
	
	protected void EndLoading() {
		if(_loadingIndicator != null)
			_loadingIndicator.setVisibility(View.GONE);		
	}
	
	/**
	 * The spinner is sized from JCustomFunction.GetPixel(50), starts hidden and is added to
	 * _layout. Its centring rules take effect only when _layout is a RelativeLayout.
	 */
	protected void AddLoadingIndicator() {
		_loadingIndicator = new ProgressBar(_layout.getContext());

		int px = JCustomFunction.GetPixel(50);
		RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(px, px);
		
		lp.addRule(RelativeLayout.CENTER_VERTICAL);
		lp.addRule(RelativeLayout.CENTER_HORIZONTAL);
		
		_loadingIndicator.setLayoutParams(lp);
		_loadingIndicator.setVisibility(View.GONE);

		_layout.addView(_loadingIndicator);	
	}	
	@Override
	public void Clear(){
		_idFindEmailEditText.setText("");
		_pwFindIdEditText.setText("");
		_pwFindEmailEditText.setText("");
	}
	/**
	 * Looks the label and status views up again on every call, resets their texts and then calls
	 * Clear, so each tab switch or reset wipes whatever the user typed.
	 */
	protected void SetText() {
		int rid = JCustomFunction.GetResourceID("nest_entry_forget_layout_find_id_layout_email_tv", "id");
		TextView idFindEmailLabel = (TextView)(_parentLayout.findViewById(rid));
		
		rid = JCustomFunction.GetResourceID("nest_entry_forget_layout_find_pw_layout_id_tv", "id");
		TextView pwFindIdLabel = (TextView)(_parentLayout.findViewById(rid));
		
		rid = JCustomFunction.GetResourceID("nest_entry_forget_layout_find_pw_layout_email_tv", "id");
		TextView pwFindEmailLabel = (TextView)(_parentLayout.findViewById(rid));	
		
		rid = JCustomFunction.GetResourceID("nest_entry_forget_layout_find_id_layout_textView", "id");
		_idtextView = (TextView)(_parentLayout.findViewById(rid));
		
		rid = JCustomFunction.GetResourceID("nest_entry_forget_layout_find_pw_layout_textView", "id");
		_pwtextView = (TextView)(_parentLayout.findViewById(rid));		
		
		idFindEmailLabel.setText(JCustomFunction.JGetString("ui_entry_email_label"));
		pwFindIdLabel.setText(JCustomFunction.JGetString("ui_entry_id_label"));
		pwFindEmailLabel.setText(JCustomFunction.JGetString("ui_entry_email_label"));	
		
		_idtextView.setText(JCustomFunction.JGetString("ui_entry_enter_email_text"));		
		_pwtextView.setText(JCustomFunction.JGetString("ui_entry_enter_id_or_email_text"));
		Clear();
	}
	
	/**
	 * Moves the highlight to the chosen tab and shows its panel. INVISIBLE keeps the hidden
	 * panel's space in the layout, unlike GONE.
	 */
	private void OnFindButtonClick( boolean findId) {
		if(findId) {
   	        findIdButt.setBackgroundResource(JCustomFunction.GetResourceID("nest_btn_login_tap_hit", "drawable"));
   	        findPwButt.setBackgroundResource(JCustomFunction.GetResourceID("nest_btn_login_tap_nomal", "drawable"));
			
   	        _idlayout.setVisibility(View.VISIBLE);
			_pwlayout.setVisibility(View.INVISIBLE);
		}
		else {
   	        findIdButt.setBackgroundResource(JCustomFunction.GetResourceID("nest_btn_login_tap_nomal", "drawable"));
   	        findPwButt.setBackgroundResource(JCustomFunction.GetResourceID("nest_btn_login_tap_hit", "drawable"));
			
			_idlayout.setVisibility(View.INVISIBLE);
			_pwlayout.setVisibility(View.VISIBLE);
		}
		SetText();
	}
}
