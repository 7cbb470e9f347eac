/*
 * Builds the user's own page from cached user data and lets the user set a password with one
 * server request at a time. Create fills the views and wires the avatar and set-password taps.
 * SetPassword checks the input and sends the request, and Update ends the wait when the matching
 * result or error arrives, hiding the password section on success. A user-info event for the
 * current user redraws the avatar.
 */
package com.valdalin.nest.ui.main;

import android.app.Activity;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.valdalin.nest.core.JCustomFunction;
import com.valdalin.nest.core.JData;
import com.valdalin.nest.core.JRequestProcedure;
import com.valdalin.nest.core.JTypes;
import com.valdalin.nest.data.BasicUserInfo;
import com.valdalin.nest.ui.LayoutStackController;

/**
 * The user's own page: avatar (a tap opens the photo menu), id and names, and, when a password
 * must be set now, the password to set.
 */
public class UserPageLayoutController extends MainLayoutController {
	/**
	 * Fixed at construction; it only decides whether the password section is visible at first.
	 */
	private boolean _mustSetPassword;
	/**
	 * Id of the pending set-password request, or 0 when none is pending. It blocks a second send
	 * and is matched against the result in Update.
	 */
	private long _requestID = 0;
	private ImageView _avatarImageView;
	private View _passwordLayout;
	private EditText _passwordEditText;
	private EditText _confirmEditText;

	public UserPageLayoutController(Activity activity, LayoutStackController layoutStackController, boolean mustSetPassword) {
		super(activity, layoutStackController, JCustomFunction.JGetString("ui_userpage_title"),
				JCustomFunction.GetResourceID("nest_main_layout_homenav", "id"),
				JCustomFunction.GetResourceID("nest_main_home_tv_navtitle", "id"));
		_mustSetPassword = mustSetPassword;
	}

	@Override
	public void Create() {
		super.Create();

		SetLayoutInfo(JCustomFunction.GetResourceID("nest_main_userpage", "layout"));
		_avatarImageView = (ImageView) _layout.findViewById(JCustomFunction.GetResourceID("nest_main_userpage_iv_avatar", "id"));
		_avatarImageView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The photo menu and the avatar drawing are shared with EditInfoLayoutController.
				EditInfoLayoutController.OpenPhotoMenu(_activity);
			}
		});
		// Drawn once here; Update redraws it when this user's info is received.
		EditInfoLayoutController.SetAvatar(_avatarImageView);

		BasicUserInfo basicUserInfo = JData.GetBasicUserInfo(JData.GetUserID());
		((TextView) _layout.findViewById(JCustomFunction.GetResourceID("nest_main_userpage_tv_id", "id"))).setText(JData.GetUserID());
		((TextView) _layout.findViewById(JCustomFunction.GetResourceID("nest_main_userpage_tv_name", "id"))).setText(basicUserInfo.firstName + " " + basicUserInfo.lastName);

		_passwordLayout = _layout.findViewById(JCustomFunction.GetResourceID("nest_main_userpage_ll_password", "id"));
		// When no password is required the section is GONE, so it takes no space in the layout.
		_passwordLayout.setVisibility(_mustSetPassword ? View.VISIBLE : View.GONE);
		_passwordEditText = (EditText) _layout.findViewById(JCustomFunction.GetResourceID("nest_main_userpage_et_password", "id"));
		_confirmEditText = (EditText) _layout.findViewById(JCustomFunction.GetResourceID("nest_main_userpage_et_confirm", "id"));
		Button setButton = (Button) _layout.findViewById(JCustomFunction.GetResourceID("nest_main_userpage_bt_setpassword", "id"));
		setButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				SetPassword();
			}
		});

		AddBackButton();
		AddLoadingIndicator();
	}

	/**
	 * The password must have an allowed length and be typed twice alike.
	 */
	private void SetPassword() {
		// A tap while a request is pending does nothing, so at most one set-password request is in
		// flight.
		if (_requestID != 0) {
			return;
		}
		String password = _passwordEditText.getText().toString();
		// Lengths equal to the minimum or the maximum are accepted. With limits of 6 and 20, for
		// example, 5 or 21 characters bring up the range message.
		if (password.length() < JData.GetMinPwdLength() || password.length() > JData.GetMaxPwdLength()) {
			JCustomFunction.ShowMessageBox(JTypes.NEST_NAME, String.format(JCustomFunction.JGetString("pwd_range"), JData.GetMinPwdLength(), JData.GetMaxPwdLength()), JTypes.OK_STRING, null, null);
		} else if (password.compareTo(_confirmEditText.getText().toString()) != 0) {
			JCustomFunction.ShowMessageBox(JTypes.NEST_NAME, JCustomFunction.JGetString("pwd_incorrect"), JTypes.OK_STRING, null, null);
		} else {
			// Reached only when both fields match exactly, case included, because compareTo
			// returns 0 only for equal strings.
			_requestID = JRequestProcedure.SetPassword(password);
			StartLoading();
		}
	}

	@Override
	public void InitData() {
	}

	@Override
	public void Clear() {
	}

	@Override
	public LayoutType GetLayoutType() {
		return LayoutType.UserPage;
	}

	@Override
	public void Update(JTypes.EventType eventType, String[] paramContainer, long requestID) {
		// Events are dropped until the base class marks the layout as loaded, because the views
		// used below are set up in Create.
		if (!_isLoaded) {
			return;
		}
		// paramContainer[0] holds the user id of the received info, so info about other users is
		// ignored.
		if (eventType == JTypes.EventType.ET_OnReceiveUserInfo && paramContainer[0].compareTo(JData.GetUserID()) == 0) {
			EditInfoLayoutController.SetAvatar(_avatarImageView);
		} else if (eventType == JTypes.EventType.ET_OnSetPassword && requestID == _requestID) {
			// Clearing the id lets the user send again. After success the password section stays
			// hidden.
			_requestID = 0;
			EndLoading();
			_passwordLayout.setVisibility(View.GONE);
		} else if (eventType == JTypes.EventType.ET_OnWrongResponseCode && requestID == _requestID) {
			// Any wrong-response code for this request is shown as the length-range message, and
			// the user may try again.
			_requestID = 0;
			EndLoading();
			JCustomFunction.ShowMessageBox(JTypes.NEST_NAME, String.format(JCustomFunction.JGetString("pwd_range"), JData.GetMinPwdLength(), JData.GetMaxPwdLength()), JTypes.OK_STRING, null, null);
		}
	}
}
