/*
 * Inflates a layout of avatar, id and name into this view and fills it from JData for one user id.
 * UpdateData may be called again for another user; each call first resets the avatar to the
 * default and only then starts any asynchronous image load.
 */
package com.valdalin.nest.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.valdalin.nest.core.JCustomFunction;
import com.valdalin.nest.core.JData;
import com.valdalin.nest.data.BasicUserInfo;

/**
 * A user's avatar, id and name, with the button that writes the user a message.
 */
public class FriendInfoLayout extends RelativeLayout {
	private ImageView _avatarImageView;
	private TextView _idTextView;
	private TextView _nameTextView;

	public FriendInfoLayout(Context context, AttributeSet attrs) {
		super(context, attrs);

		// Passing this with true attaches the inflated views inside this layout, which is why the
		// findViewById calls below find them.
		LayoutInflater.from(context).inflate(JCustomFunction.GetResourceID("nest_friendinfolayout", "layout"), this, true);
		_avatarImageView = (ImageView) findViewById(JCustomFunction.GetResourceID("nest_friendinfolayout_iv_avatar", "id"));
		_idTextView = (TextView) findViewById(JCustomFunction.GetResourceID("nest_friendinfolayout_tv_id", "id"));
		_nameTextView = (TextView) findViewById(JCustomFunction.GetResourceID("nest_friendinfolayout_tv_name", "id"));
		OverwrappedImageButton write = (OverwrappedImageButton) findViewById(JCustomFunction.GetResourceID("nest_friendinfolayout_bt_write", "id"));
		write.SetContent(null, "Message");
	}

	public void UpdateData(String userID) {
		BasicUserInfo basicUserInfo = JData.GetBasicUserInfo(userID);
		_idTextView.setText(userID);
		_nameTextView.setText(basicUserInfo.firstName + " " + basicUserInfo.lastName);
		// The default goes in first so a reused view never keeps showing the previous user's
		// avatar while, or if, the new one fails to load.
		_avatarImageView.setImageBitmap(JCustomFunction.GetDefaultAvatarImage());
		// A null or empty picture path leaves the default image in place.
		if (basicUserInfo.avatarPicture != null && basicUserInfo.avatarPicture.length() != 0) {
			JCustomFunction.SetImageAsync(_avatarImageView, basicUserInfo.avatarPicture);
		}
	}
}
