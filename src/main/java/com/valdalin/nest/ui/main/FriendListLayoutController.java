/*
 * Lists users picked for the given user; FriendListType decides which kind of list. InitData sends
 * the request that matches the type. Update fills the rows only from an ET_OnRecommendList event
 * carrying that request's ID, and ends the spinner on any other event with that ID. Each row keeps
 * the user ID in _info. Tapping a row pushes a FriendInfoLayoutController for that user onto the
 * same stack, using the same content view and nav bar.
 */
package com.valdalin.nest.ui.main;

import android.app.Activity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ListView;

import com.valdalin.nest.core.JCustomFunction;
import com.valdalin.nest.core.JData;
import com.valdalin.nest.core.JRequestProcedure;
import com.valdalin.nest.core.JTypes;
import com.valdalin.nest.core.JTypes.EventType;
import com.valdalin.nest.data.BasicUserInfo;
import com.valdalin.nest.ui.LayoutStackController;
import com.valdalin.nest.ui.adapter.TwoLineGroupViewAdapter;

import java.util.ArrayList;

public class FriendListLayoutController extends MainLayoutController
{
	public enum FriendListType
	{
		UserFriendList,
		EquivalentLevelList,
		HighLevelList,
		OppositeGenderList,
		NearFriendList
	}

	private String								_userID;
	private FriendListType						_type;
	private ListView							_listView;
	private TwoLineGroupViewAdapter				_listAdapter;
	private ArrayList<TwoLineGroupViewAdapter.Data>	_listData = new ArrayList<TwoLineGroupViewAdapter.Data>();
	private long								_requestID = 0;

	public FriendListLayoutController(Activity activity, LayoutStackController layoutStackController, String userID, int navLayoutID, int navTitleID, FriendListType type, String title)
	{
		super(activity, layoutStackController, title, navLayoutID, navTitleID);

		_userID = userID;
		_type = type;
	}

	@Override
	public void Create()
	{
		super.Create();

		SetLayoutInfo(JCustomFunction.GetResourceID("nest_friendlist", "layout"));

		AddLoadingIndicator();
		AddBackButton();

		_listAdapter = new TwoLineGroupViewAdapter(_activity, 0, _listData);
		_listAdapter._imgWidth = 43;
		_listAdapter._imgHeight = 43;
		_listAdapter._cellHeight = 58;

		_listView = (ListView)_layout.findViewById(JCustomFunction.GetResourceID("nest_friendlist_lv", "id"));
		_listView.setDivider(null);
		_listView.setAdapter(_listAdapter);
		_listView.setOnItemClickListener(new OnItemClickListener(){
			@Override public void onItemClick(AdapterView<?> adapter, View view, int position, long id)
			{
				// Taps made while the stack is switching screens are ignored.
				if(IsFreezing()) { return; }

				FriendInfoLayoutController friendInfoLayoutController = new FriendInfoLayoutController(_activity, _layoutStackController, (String)_listData.get(position)._info, _navLayoutID, _navTitleID);
				// The new screen inflates into the same content view, so it needs _parentLayout
				// before Create, which calls SetLayoutInfo.
				friendInfoLayoutController._parentLayout = _parentLayout;
				friendInfoLayoutController.Create();

				_layoutStackController.PushLayoutController(friendInfoLayoutController);
			}
		});
	}

	@Override
	public void InitData()
	{
		StartLoading();

		// UserFriendList and NearFriendList have no branch of their own, so both fall to the last
		// branch and request the near-friend list.
		if(_type == FriendListType.EquivalentLevelList)	{ _requestID = JRequestProcedure.GetEquivalentLevelList(_userID); }
		else if(_type == FriendListType.HighLevelList)			{ _requestID = JRequestProcedure.GetHighLevelList(_userID); }
		else if(_type == FriendListType.OppositeGenderList)		{ _requestID = JRequestProcedure.GetOppositeGenderList(_userID); }
		else													{ _requestID = JRequestProcedure.GetNearFriendList(_userID); }
	}

	@Override
	public void Clear()
	{
	}

	@Override
	public void Update(EventType event, String[] paramContainer, long requestID)
	{
		// Only the request ID is checked; events for earlier or other requests are dropped.
		if(requestID != _requestID) { return; }

		if(event == EventType.ET_OnRecommendList)
		{
			// The rows are cleared first, so each answer replaces them. Each ID then becomes one
			// row in the order given, duplicates included, so three IDs give three rows.
			_listData.clear();
			for(String userID : paramContainer) { AddRow(userID); }

			_listAdapter.notifyDataSetChanged();
			EndLoading();

			// An empty answer still ends loading and then tells the user the list is empty.
			if(_listData.isEmpty())
			{
				JCustomFunction.ShowMessageBox(JTypes.NEST_NAME, JCustomFunction.JGetString("ui_friendlist_empty"), JTypes.OK_STRING, null, null);
			}
		}
		else
		{
			EndLoading();
		}
	}

	private void AddRow(String userID)
	{
		BasicUserInfo info = JData.GetBasicUserInfo(userID);

		// The first line is the ID and the second is the first and last name joined by one space.
		TwoLineGroupViewAdapter.Data data = new TwoLineGroupViewAdapter.Data(userID, info.firstName + " " + info.lastName);
		data._avatarpath = info.avatarPicture;
		data._info = userID;
		_listData.add(data);
	}
}
