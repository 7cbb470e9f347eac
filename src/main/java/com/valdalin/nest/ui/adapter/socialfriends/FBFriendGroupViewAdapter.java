/*
 * Fills the cells of a one-line group list of Facebook friends: a thumbnail, a name and one action
 * button. A friend whose SNSUserInfo has a userID gets an Add button that sends AddFriend for that
 * userID; any other friend gets an Invite button bound to the snsID. Names come from _snsNameMap,
 * keyed by snsID, which must be set before a cell with user info is filled or that lookup throws
 * NullPointerException.
 */
package com.valdalin.nest.ui.adapter.socialfriends;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.valdalin.nest.core.JCustomFunction;
import com.valdalin.nest.core.JRequestProcedure;
import com.valdalin.nest.data.SNSUserInfo;
import com.valdalin.nest.sns.facebook.FacebookLib;
import com.valdalin.nest.ui.OverwrappedImageButton;
import com.valdalin.nest.ui.adapter.OneLineGroupViewAdapter;
import com.valdalin.nest.utility.NestDebug;

import java.util.ArrayList;
import java.util.Map;

public class FBFriendGroupViewAdapter extends OneLineGroupViewAdapter
{
	/**
	 * Maps snsID to the display name shown in each cell.
	 */
	public Map<String, String> _snsNameMap;

	public FacebookLib _facebookLib;

	public FBFriendGroupViewAdapter(Context context, int textViewResourceId, ArrayList<OneLineGroupViewAdapter.Data> items)
	{
		super(context, textViewResourceId, items);
	}

	@Override
	protected int GetBackgroundID()
	{
		return JCustomFunction.GetResourceID("nest_fbthumbnail_iv_bg", "id");
	}

	@Override
	protected int GetViewID()
	{
		return JCustomFunction.GetResourceID("nest_fbthumbnail", "layout");
	}

	@Override
	protected void SetContent(View view, OneLineGroupViewAdapter.Data data)
	{
		// The cell keeps whatever its layout provides, and the list continues.
		if (data == null)
		{
			NestDebug.Log("One-line grouplist view data is null");
			return;
		}

		// Expects _info to hold an SNSUserInfo; any other type throws ClassCastException.
		SNSUserInfo snsUserInfo = (SNSUserInfo) data._info;

		// Without user info, the button is left as the layout provides it and the name label gets
		// null.
		if (snsUserInfo != null)
		{
			int rid = JCustomFunction.GetResourceID("nest_fbthumbnail_oib", "id");
			OverwrappedImageButton ib = (OverwrappedImageButton) view.findViewById(rid);

			// Users already on Nest can be added; others can only be invited.
			if (snsUserInfo.userID != null)
			{
				ib.SetContent(null, "Add");
				// The listener captures this cell's userID, so a click adds the friend shown when
				// the cell was filled.
				ib.setOnClickListener(new NestFriendCellOnClickListener(snsUserInfo.userID));

				rid = JCustomFunction.GetResourceID("nest_fbfriend_selector_add", "drawable");
				ib.SetClickImageButton(rid);
			}
			else
			{
				ib.SetContent(null, "Invite");

				rid = JCustomFunction.GetResourceID("nest_fbfriend_selector_invite", "drawable");
				ib.SetClickImageButton(rid);

				ib.setOnClickListener(new FBFriendCellOnClickListener(snsUserInfo.snsID));
			}

		}

		// A new rid is declared here because the earlier one was scoped to the block above.
		int rid = JCustomFunction.GetResourceID("nest_fbthumbnail_tv_info", "id");
		TextView name = (TextView) view.findViewById(rid);
		// No info or a missing key gives null, and setText(null) leaves the label empty.
		name.setText(snsUserInfo == null ? null : _snsNameMap.get(snsUserInfo.snsID));

		rid = JCustomFunction.GetResourceID("nest_fbthumbnail_iv_image", "id");
		ImageView img = (ImageView) view.findViewById(rid);
		// A null bitmap clears the image view.
		img.setImageBitmap(data._image);

		if (data._image == null)
		{
			// GONE so a friend without a thumbnail leaves no empty space.
			img.setVisibility(View.GONE);
		}
		else
		{
			img.setVisibility(View.VISIBLE);
		}

		ResizeImage(img);
	}

	/**
	 * Holds the snsID captured when the cell was filled.
	 */
	class FBFriendCellOnClickListener implements View.OnClickListener
	{
		private String _snsID;

		FBFriendCellOnClickListener(String snsID)
		{
			_snsID = snsID;
		}

		@Override
		public void onClick(View v)
		{
		}
	}

	class NestFriendCellOnClickListener implements View.OnClickListener
	{
		private String _userID;

		NestFriendCellOnClickListener(String userID)
		{
			_userID = userID;
		}

		@Override
		public void onClick(View v)
		{
			JRequestProcedure.AddFriend(_userID);
		}
	}
}
