/*
 * Shows one user's profile as a list with a single section, a FriendInfoHeaderViewAdapter linked
 * back to this screen and its stack. InitData starts the spinner and asks for the user's info.
 * When the answer to that request arrives, Update sets _receivedUserInfo and refreshes the header.
 * A quit-user answer instead shows a notice whose OK pops the screen. Every event that passes the
 * _isLoaded check is also handed to the header adapter. The user ID doubles as the nav bar title.
 */
package com.valdalin.nest.ui.main;

import android.app.Activity;
import android.content.DialogInterface;
import android.widget.ListView;

import com.valdalin.nest.core.JCustomFunction;
import com.valdalin.nest.core.JRequestProcedure;
import com.valdalin.nest.core.JTypes;
import com.valdalin.nest.ui.LayoutStackController;
import com.valdalin.nest.ui.SeparatedListAdapter;
import com.valdalin.nest.ui.adapter.friendinfo.FriendInfoHeaderViewAdapter;

/**
 * A user's info: the header with the user's names, avatar and actions. The buttons follow once the
 * user's info has arrived.
 */
public class FriendInfoLayoutController extends MainLayoutController {
	/**
	 * Becomes true once the user-info answer to this screen's own request has arrived; nothing
	 * here sets it back to false.
	 */
	public boolean _receivedUserInfo = false;

	private String _userID;
	private boolean _isDirectShow;
	private long _requestID = 0;
	private FriendInfoHeaderViewAdapter _headerViewAdapter;
	private SeparatedListAdapter _separatedListAdapter;

	public FriendInfoLayoutController(Activity activity, LayoutStackController layoutStackController, String userID, int navLayoutID, int navTitleID) {
		this(activity, layoutStackController, userID, navLayoutID, navTitleID, false);
	}

	/**
	 * isDirectShow: opened straight from outside the friends list, with nothing of its own beneath.
	 */
	public FriendInfoLayoutController(Activity activity, LayoutStackController layoutStackController, String userID, int navLayoutID, int navTitleID, boolean isDirectShow) {
		super(activity, layoutStackController, userID, navLayoutID, navTitleID);
		_userID = userID;
		_isDirectShow = isDirectShow;
	}

	@Override
	public void Create() {
		super.Create();

		SetLayoutInfo(JCustomFunction.GetResourceID("nest_main_friendinfo", "layout"));

		_headerViewAdapter = new FriendInfoHeaderViewAdapter(_activity, _userID, _isDirectShow);
		// Both links are set before the section is added, so the adapter has them from the list's
		// first draw.
		_headerViewAdapter._friendInfoLayoutController = this;
		_headerViewAdapter._layoutStackController = _layoutStackController;
		_separatedListAdapter = new SeparatedListAdapter(_layout.getContext(), JCustomFunction.GetResourceID("nest_seperatedlist_header", "layout"));
		_separatedListAdapter.addSection(" -friendinfo", _headerViewAdapter);
		ListView listView = (ListView) _layout.findViewById(JCustomFunction.GetResourceID("nest_main_friendinfo_lv", "id"));
		listView.setDivider(null);
		listView.setAdapter(_separatedListAdapter);

		AddBackButton();
		AddLoadingIndicator();
	}

	@Override
	public void InitData() {
		// Loading starts before the request, so the spinner stays up until Update gets the answer.
		StartLoading();
		_requestID = JRequestProcedure.RequestUserInfo(_userID);
	}

	@Override
	public void Clear() {
	}

	@Override
	public void Destroy() {
		super.Destroy();
		// The base Destroy runs first. It clears _isLoaded and detaches the layout, so late events
		// are dropped before the adapters are released.
		_separatedListAdapter.clear();
		_headerViewAdapter.Destroy();
	}

	@Override
	public LayoutType GetLayoutType() {
		return LayoutType.FriendInfo;
	}

	@Override
	public void Update(JTypes.EventType eventType, String[] paramContainer, long requestID) {
		if (!_isLoaded) {
			return;
		}
		if (requestID == _requestID && eventType == JTypes.EventType.ET_OnReceiveUserInfo) {
			_receivedUserInfo = true;
			_headerViewAdapter.UpdateData();
			EndLoading();
		} else if (requestID == _requestID && eventType == JTypes.EventType.ET_OnQuitUserID) {
			// The user has quit: nothing to show.
			EndLoading();
			JCustomFunction.ShowMessageBox(JTypes.NEST_NAME, JCustomFunction.JGetString("msg_quituserid"), JTypes.OK_STRING, null,
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							_layoutStackController.PopLayoutController();
						}
					});
		}
		// Runs for every event once loaded, not only this screen's request, so the header also
		// sees answers to other requests.
		_headerViewAdapter.Update(eventType, paramContainer, requestID);
	}
}
