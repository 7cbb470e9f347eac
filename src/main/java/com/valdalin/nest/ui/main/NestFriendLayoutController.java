/*
 * Finds a user by ID. A click on the search view runs Search, which sends the trimmed ID through
 * SearchUser and starts the spinner. Update takes only the answer to that request and clears the
 * ID. It then either pushes a FriendInfoLayoutController for the user found onto the same stack or
 * shows a not-found message. Create calls CreateSearchButton after inflating the layout, so a
 * subclass can show its own view there.
 */
package com.valdalin.nest.ui.main;

import android.app.Activity;
import android.view.View;
import android.widget.EditText;

import com.valdalin.nest.core.JCustomFunction;
import com.valdalin.nest.core.JRequestProcedure;
import com.valdalin.nest.core.JTypes;
import com.valdalin.nest.core.JTypes.EventType;
import com.valdalin.nest.ui.LayoutStackController;
import com.valdalin.nest.ui.main.type.FindFriendsType;

public class NestFriendLayoutController extends MainLayoutController
{
	protected EditText	_idEditText;
	protected View		_searchButton;

	private long		_requestID = 0;

	public NestFriendLayoutController(Activity activity, LayoutStackController layoutStackController)
	{
		this(activity, layoutStackController, JCustomFunction.GetResourceID("nest_main_layout_addfriendsnav", "id"), JCustomFunction.GetResourceID("nest_main_addfriends_tv_navtitle", "id"));
	}

	protected NestFriendLayoutController(Activity activity, LayoutStackController layoutStackController, int navLayoutID, int navTitleID)
	{
		super(activity, layoutStackController, FindFriendsType.NestID.getContents(), navLayoutID, navTitleID);
	}

	@Override
	public void Create()
	{
		super.Create();

		SetLayoutInfo(JCustomFunction.GetResourceID("nest_nestfriend", "layout"));

		AddLoadingIndicator();
		AddBackButton();

		_idEditText = (EditText)_layout.findViewById(JCustomFunction.GetResourceID("nest_nestfriend_et_id", "id"));

		_searchButton = CreateSearchButton();
		_searchButton.setOnClickListener(new View.OnClickListener(){
			@Override public void onClick(View v)
			{
				Search();
			}
		});
	}

	// The search button of the layout; a subclass may show another view in its place.
	protected View CreateSearchButton()
	{
		return _layout.findViewById(JCustomFunction.GetResourceID("nest_nestfriend_bt_search", "id"));
	}

	private void Search()
	{
		// Ignored while the stack is switching screens or a search is in progress, so at most one
		// search is pending at a time.
		if(IsFreezing() || _loading) { return; }

		String userID = _idEditText.getText().toString().trim();
		// An ID of only spaces trims to empty, and nothing is sent.
		if(userID.length() == 0) { return; }

		StartLoading();
		_requestID = JRequestProcedure.SearchUser(userID);
	}

	@Override
	public void InitData()
	{
	}

	@Override
	public void Clear()
	{
		_idEditText.setText("");
	}

	@Override
	public void Update(EventType event, String[] paramContainer, long requestID)
	{
		// With no search pending, _requestID is 0. An event with request ID 0 would match it, so
		// the second check drops that event.
		if(requestID != _requestID || _requestID == 0) { return; }

		_requestID = 0;
		EndLoading();

		// The answer names the user found, or no one.
		if(event == EventType.ET_OnSearchUser && paramContainer.length > 0)
		{
			FriendInfoLayoutController friendInfoLayoutController = new FriendInfoLayoutController(_activity, _layoutStackController, paramContainer[0], _navLayoutID, _navTitleID);
			// Shares this tab's content view; it must be set before Create, which inflates into
			// it.
			friendInfoLayoutController._parentLayout = _parentLayout;
			friendInfoLayoutController.Create();

			_layoutStackController.PushLayoutController(friendInfoLayoutController);
		}
		else
		{
			// Any other event for the request, or a search answer that names no one, shows the
			// not-found message.
			JCustomFunction.ShowMessageBox(JTypes.NEST_NAME, JCustomFunction.JGetString("ui_nestfriend_notfound"), JTypes.OK_STRING, null, null);
		}
	}
}
