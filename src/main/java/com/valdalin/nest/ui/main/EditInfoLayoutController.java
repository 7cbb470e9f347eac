/*
 * Edits the current user's e-mail and gender. Create fills the fields from the cached
 * UserInfoDetail and shows the avatar. Save sends the trimmed e-mail and a gender code through
 * EditUserInfo and keeps the request ID. Update redraws the avatar on every user-info event for
 * the current user, and closes the screen only when that event answers the pending save. A
 * wrong-response code for the save allows saving again and shows which e-mail problem it was.
 */
package com.valdalin.nest.ui.main;

import android.app.Activity;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RadioButton;

import com.valdalin.nest.core.JCustomFunction;
import com.valdalin.nest.core.JData;
import com.valdalin.nest.core.JRequestProcedure;
import com.valdalin.nest.core.JTypes;
import com.valdalin.nest.data.UserInfoDetail;
import com.valdalin.nest.ui.LayoutStackController;

/**
 * The user's e-mail and gender ("0" boy, "1" girl). Saving sends both to the server; once it has
 * taken them the screen closes. A tap on the avatar opens the photo menu.
 */
public class EditInfoLayoutController extends MainLayoutController {
	private long _requestID = 0;
	private ImageView _avatarImageView;
	private EditText _emailEditText;
	private RadioButton _boyButton;
	private RadioButton _girlButton;

	public EditInfoLayoutController(Activity activity, LayoutStackController layoutStackController) {
		this(activity, layoutStackController, JCustomFunction.GetResourceID("nest_main_layout_homenav", "id"),
				JCustomFunction.GetResourceID("nest_main_home_tv_navtitle", "id"));
	}

	public EditInfoLayoutController(Activity activity, LayoutStackController layoutStackController, int navLayoutID, int navTitleID) {
		super(activity, layoutStackController, JCustomFunction.JGetString("ui_editinfo_title"), navLayoutID, navTitleID);
	}

	@Override
	public void Create() {
		super.Create();

		SetLayoutInfo(JCustomFunction.GetResourceID("nest_main_editinfo", "layout"));
		_avatarImageView = (ImageView) _layout.findViewById(JCustomFunction.GetResourceID("nest_main_editinfo_iv_avatar", "id"));
		_avatarImageView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				OpenPhotoMenu(_activity);
			}
		});
		_emailEditText = (EditText) _layout.findViewById(JCustomFunction.GetResourceID("nest_main_editinfo_et_email", "id"));
		_boyButton = (RadioButton) _layout.findViewById(JCustomFunction.GetResourceID("nest_main_editinfo_rb_boy", "id"));
		_girlButton = (RadioButton) _layout.findViewById(JCustomFunction.GetResourceID("nest_main_editinfo_rb_girl", "id"));
		Button saveButton = (Button) _layout.findViewById(JCustomFunction.GetResourceID("nest_main_editinfo_bt_save", "id"));
		saveButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// A tap is ignored while a save is already pending or while the stack is switching
				// screens.
				if (_requestID == 0 && !IsFreezing()) {
					// Neither button checked gives "-1", so the gender can be sent unset. With boy
					// checked the code is "0".
					String gender = _boyButton.isChecked() ? "0" : (_girlButton.isChecked() ? "1" : "-1");
					_requestID = JRequestProcedure.EditUserInfo(_emailEditText.getText().toString().trim(), gender);
					StartLoading();
				}
			}
		});

		UserInfoDetail userInfoDetail = JData.GetUserInfoDetail(JData.GetUserID());
		_emailEditText.setText(userInfoDetail.email);
		// A stored gender other than "0" or "1" leaves both buttons unchecked.
		_boyButton.setChecked(userInfoDetail.gender.compareTo("0") == 0);
		_girlButton.setChecked(userInfoDetail.gender.compareTo("1") == 0);
		SetAvatar(_avatarImageView);

		AddBackButton();
		AddLoadingIndicator();
	}

	@Override
	public void InitData() {
	}

	@Override
	public void Clear() {
	}

	@Override
	public LayoutType GetLayoutType() {
		return LayoutType.UserInfo;
	}

	@Override
	public void Update(JTypes.EventType eventType, String[] paramContainer, long requestID) {
		if (!_isLoaded) {
			return;
		}
		// paramContainer[0] is the ID whose info arrived, and only the current user's info affects
		// this screen.
		if (eventType == JTypes.EventType.ET_OnReceiveUserInfo && paramContainer[0].compareTo(JData.GetUserID()) == 0) {
			SetAvatar(_avatarImageView);
			// Only the save's own answer closes the screen; any other refresh of the user's info
			// just redraws the avatar.
			if (requestID == _requestID) {
				_requestID = 0;
				EndLoading();
				_layoutStackController.PopLayoutController();
			}
		} else if (eventType == JTypes.EventType.ET_OnWrongResponseCode && requestID == _requestID) {
			// Clearing the ID lets the user correct the e-mail and save again.
			_requestID = 0;
			EndLoading();
			// Only a first parameter of "DuplicatedEMail" gives the in-use message. Any other
			// parameter, or none, gives the invalid-address message.
			String key = paramContainer.length > 0 && paramContainer[0].compareTo("DuplicatedEMail") == 0 ? "email_inuse" : "email_invalid";
			JCustomFunction.ShowMessageBox(JTypes.NEST_NAME, JCustomFunction.JGetString(key), JTypes.OK_STRING, null, null);
		}
	}

	/**
	 * The current user's avatar, the default one until a picture is set.
	 */
	static void SetAvatar(ImageView imageView) {
		// The default image is drawn at once, and SetImageAsync replaces it later. An empty avatar
		// path leaves the default in place.
		imageView.setImageBitmap(JCustomFunction.GetDefaultAvatarImage());
		String avatarPicture = JData.GetCurrentUserInfo().avatarPicture;
		if (avatarPicture.length() != 0) {
			JCustomFunction.SetImageAsync(imageView, avatarPicture);
		}
	}

	/**
	 * The activity's photo menu (gallery or camera) for the avatar.
	 */
	static void OpenPhotoMenu(Activity activity) {
		// Only opens the activity's options menu; the items in it come from the activity.
		activity.openOptionsMenu();
	}
}
