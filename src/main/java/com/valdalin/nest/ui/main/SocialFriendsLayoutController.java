/*
 * Shows the signed-in user's Facebook friends, with Nest users first. Create builds the Facebook
 * library with FBListener and binds the list view to an adapter that shares _fbFriendData.
 * InitData either reads the friends at once or logs in first, and OnLogin then starts the same
 * read. The read runs in a background task while the listener's callback fills _fbFriendList, and
 * the task then sends the friends' ids to the server. Update accepts only the answer to that
 * request, rebuilds the rows and records each friend's name for the adapter.
 */
package com.valdalin.nest.ui.main;

import android.app.Activity;
import android.widget.ListView;

import com.valdalin.nest.core.JCustomFunction;
import com.valdalin.nest.core.JData;
import com.valdalin.nest.core.JRequestProcedure;
import com.valdalin.nest.core.JTypes;
import com.valdalin.nest.core.JTypes.EventType;
import com.valdalin.nest.data.SNSUserInfo;
import com.valdalin.nest.service.CommonAsyncTask;
import com.valdalin.nest.sns.facebook.FacebookFriendData;
import com.valdalin.nest.sns.facebook.FacebookLib;
import com.valdalin.nest.sns.facebook.FacebookLibListener;
import com.valdalin.nest.ui.LayoutStackController;
import com.valdalin.nest.ui.adapter.OneLineGroupViewAdapter;
import com.valdalin.nest.ui.adapter.socialfriends.FBFriendGroupViewAdapter;
import com.valdalin.nest.ui.main.type.FindFriendsType;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Vector;

public class SocialFriendsLayoutController extends MainLayoutController
{
	public enum SocialType
	{
		Facebook
	}

	private static final String FACEBOOK_APP_ID = "YOUR_FACEBOOK_APP_ID";

	private FacebookLib									_facebookLib;
	private ListView									_listView;
	private FBFriendGroupViewAdapter					_fbFriendAdapter;
	/**
	 * Row list owned by this controller and handed to the adapter in Create. Update clears and
	 * refills this same list, so the adapter sees the new rows once notifyDataSetChanged runs.
	 */
	private ArrayList<OneLineGroupViewAdapter.Data>		_fbFriendData = new ArrayList<OneLineGroupViewAdapter.Data>();
	/**
	 * Written by FBListener.OnReceiveFriendList and read both in the background task and on the UI
	 * thread, hence volatile. It is null until a friend list arrives.
	 */
	private volatile Vector<FacebookFriendData>		_fbFriendList;
	/**
	 * The running friend-list task, or null once it has finished or been cancelled. Destroy
	 * cancels it.
	 */
	private CommonAsyncTask								_task;
	/**
	 * Id of the last friend lookup sent to the server. While it is 0 no lookup has been sent, and
	 * Update ignores every event.
	 */
	private long										_requestID = 0;

	public SocialFriendsLayoutController(Activity activity, LayoutStackController layoutStackController, SocialType socialType)
	{
		// The nav title is the contents string of the Facebook find-friends entry.
		super(activity, layoutStackController, FindFriendsType.Facebook.getContents(), JCustomFunction.GetResourceID("nest_main_layout_addfriendsnav", "id"), JCustomFunction.GetResourceID("nest_main_addfriends_tv_navtitle", "id"));
	}

	@Override
	public void Create()
	{
		super.Create();

		SetLayoutInfo(JCustomFunction.GetResourceID("nest_socialfriends", "layout"));

		AddLoadingIndicator();
		AddBackButton();

		// FBListener routes login outcomes and the friend list back into this controller.
		_facebookLib = new FacebookLib(_activity, new FBListener());
		_facebookLib.Initialize(FACEBOOK_APP_ID);

		_fbFriendAdapter = new FBFriendGroupViewAdapter(_activity, 0, _fbFriendData);
		// A fresh id-to-name map for each screen. Update fills it so the adapter can show Facebook
		// names for rows that only carry SNSUserInfo.
		_fbFriendAdapter._snsNameMap = new HashMap<String, String>();
		_fbFriendAdapter._facebookLib = _facebookLib;

		_listView = (ListView)_layout.findViewById(JCustomFunction.GetResourceID("nest_socialfriends_lv", "id"));
		_listView.setDivider(null);
		_listView.setAdapter(_fbFriendAdapter);
	}

	@Override
	public void Destroy()
	{
		super.Destroy();

		// Cancelling keeps onPostExecute from running after the screen is gone. AsyncTask calls
		// onCancelled instead, which also clears _task.
		if(_task != null) { _task.cancel(true); }
		_task = null;

		_facebookLib.Validate(false);
	}

	@Override
	public void InitData()
	{
		// The indicator is ended by Update when the server answers, or by OnCancel if the login is
		// cancelled.
		StartLoading();

		// Without a session the friends are read once the login succeeds.
		if(_facebookLib.IsSessionValid())	{ RequestFriendList(); }
		else								{ _facebookLib.Login(); }
	}

	@Override
	public void Clear()
	{
	}

	// Reads the friends off the UI thread, then asks the server which of them are Nest users.
	private void RequestFriendList()
	{
		_task = new CommonAsyncTask()
		{
			@Override
			protected Boolean doInBackground(Void... voids)
			{
				_facebookLib.GetFriendList();
				// The result only reports whether a friend list is present by the time
				// GetFriendList returns.
				return _fbFriendList != null;
			}

			@Override
			protected void onPostExecute(Boolean result)
			{
				_task = null;

				// Only the ids go to the server, in list order, so three friends give a
				// three-element array.
				String[] snsIDs = new String[_fbFriendList.size()];
				for(int i = 0; i < snsIDs.length; i++) { snsIDs[i] = _fbFriendList.get(i).id; }

				// The returned id is kept so that Update can tell this answer apart from the
				// events of other requests.
				_requestID = JRequestProcedure.FindFacebookFriends(_facebookLib.GetID(), snsIDs);
			}

			@Override
			protected void onCancelled()
			{
				_task = null;
			}
		};
		_task.execute((Void)null);
	}

	@Override
	public void Update(EventType event, String[] paramContainer, long requestID)
	{
		// An event passes only if it is ET_OnSNSFindFriend and carries the id of the lookup this
		// screen sent.
		if(requestID != _requestID || _requestID == 0 || event != EventType.ET_OnSNSFindFriend) { return; }

		EndLoading();

		// Friends who are Nest users come first.
		ArrayList<OneLineGroupViewAdapter.Data> others = new ArrayList<OneLineGroupViewAdapter.Data>();
		// Rows are rebuilt from scratch on each answer, so a repeated answer does not duplicate
		// them.
		_fbFriendData.clear();
		for(FacebookFriendData fbFriend : _fbFriendList)
		{
			// The server's answer is read back per friend from JData by Facebook id. A non-null
			// userID marks a Nest user.
			SNSUserInfo info = JData.GetSNSUserInfo(fbFriend.id);

			OneLineGroupViewAdapter.Data data = new OneLineGroupViewAdapter.Data();
			data._info = info;
			(info.userID != null ? _fbFriendData : others).add(data);

			_fbFriendAdapter._snsNameMap.put(fbFriend.id, fbFriend.name);
		}
		// Example: friends A (user), B and C (user) give the rows A, C, B, and each group keeps
		// the Facebook order.
		_fbFriendData.addAll(others);

		_fbFriendAdapter.notifyDataSetChanged();
	}

	public class FBListener extends FacebookLibListener
	{
		@Override
		public void OnLogin(String id)
		{
			// Once logged in, the friend read starts exactly as it does when a session is already
			// valid.
			RequestFriendList();
		}

		@Override
		public void OnCancel()
		{
			EndLoading();
			// When login is cancelled, loading stops and the user gets a message, and no friend
			// request is made.
			JCustomFunction.ShowMessageBox(JTypes.NEST_NAME, JCustomFunction.JGetString("ui_socialfriends_loginfail"), JTypes.OK_STRING, null, null);
		}

		@Override
		public void OnReceiveFriendList(Vector<FacebookFriendData> vectorFriendData)
		{
			// Only stores the list for the background task and for Update; nothing is redrawn
			// here.
			_fbFriendList = vectorFriendData;
		}

		@Override
		public void OnPosted()
		{
		}
	}
}
