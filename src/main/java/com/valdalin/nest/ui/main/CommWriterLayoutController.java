/*
 * Sends one message to a user. The send button's listener starts a SendMessage request and
 * disables itself, and Update waits for the event carrying that request's ID. ET_OnMessageSent
 * ends loading and pops the screen off the stack, while ET_OnQuitUserID ends loading and shows a
 * notice instead. The user ID passed in also serves as the nav bar title.
 */
package com.valdalin.nest.ui.main;

import android.app.Activity;
import android.view.View;
import android.widget.EditText;

import com.valdalin.nest.core.JCustomFunction;
import com.valdalin.nest.core.JRequestProcedure;
import com.valdalin.nest.core.JTypes;
import com.valdalin.nest.ui.LayoutStackController;
import com.valdalin.nest.ui.OverwrappedImageButton;

/**
 * Writes a message to a user: a text box and a send button. Once the message is sent the screen
 * closes.
 */
public class CommWriterLayoutController extends MainLayoutController {
	public enum Type {
		Messages,
	}

	private Type _type;
	private String _userID;
	private long _requestID = 0;
	private EditText _editText;
	private OverwrappedImageButton _sendButton;

	public CommWriterLayoutController(Activity activity, LayoutStackController layoutStackController, Type type, int navLayoutID, int navTitleID, String userID) {
		super(activity, layoutStackController, userID, navLayoutID, navTitleID);
		_type = type;
		_userID = userID;
	}

	@Override
	public void Create() {
		super.Create();

		SetLayoutInfo(JCustomFunction.GetResourceID("nest_main_commwriter", "layout"));
		_editText = (EditText) _layout.findViewById(JCustomFunction.GetResourceID("nest_main_commwriter_et_edit", "id"));
		_sendButton = (OverwrappedImageButton) _layout.findViewById(JCustomFunction.GetResourceID("nest_main_commwriter_bt_send", "id"));
		_sendButton.SetContent(null, JCustomFunction.JGetString("ui_commwriter_send"));
		_sendButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// One message per screen; blank text is not sent.
				String text = _editText.getText().toString();
				// Once a request has gone out, _requestID stays set here, so later taps are
				// ignored. Empty text or text of only spaces sends nothing.
				if (_requestID == 0 && _type == Type.Messages && text.length() != 0 && !JCustomFunction.IsOnlySpaceString(text)) {
					_requestID = JRequestProcedure.SendMessage(_userID, text);
					_sendButton.setEnabled(false);
					StartLoading();
				}
			}
		});

		AddBackButton();
		AddLoadingIndicator();
	}

	@Override
	public void InitData() {
	}

	@Override
	public void Clear() {
		// Only the text box is emptied; _requestID and the disabled button keep their state.
		_editText.setText("");
	}

	@Override
	public void Update(JTypes.EventType eventType, String[] paramContainer, long requestID) {
		// Events for other requests are dropped, and so is any event before Create or after
		// Destroy, since both leave _isLoaded false.
		if (!_isLoaded || requestID != _requestID) {
			return;
		}
		if (eventType == JTypes.EventType.ET_OnMessageSent) {
			EndLoading();
			_layoutStackController.PopLayoutController();
		} else if (eventType == JTypes.EventType.ET_OnQuitUserID) {
			EndLoading();
			JCustomFunction.ShowMessageBox(JTypes.NEST_NAME, JCustomFunction.JGetString("msg_quituserid"), JTypes.OK_STRING, null, null);
		}
	}
}
