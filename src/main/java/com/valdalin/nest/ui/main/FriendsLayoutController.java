/*
 * Drives the friends screen: one ListView that swaps among three sectioned adapters for the
 * friend, follower and deny tabs, which are picked with three filter buttons placed in the
 * navigation bar. Create builds the views, and InitData sends the friend, game-friend and
 * follower-count requests. Their answers come back through Update, which matches them by event
 * type and, for follower and deny lists, by the stored request ID, then rebuilds rows on the UI
 * thread. Friend rows are split into friends who play the current game and other friends, ordered
 * by list order or by social score, and shown 20 per page with a trailing more row that raises the
 * page count. Page counters, ID containers and the selected tab button are state shared between
 * the click handlers and the Update callbacks.
 */
package com.valdalin.nest.ui.main;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.valdalin.nest.JNestManager;
import com.valdalin.nest.core.JCustomFunction;
import com.valdalin.nest.core.JData;
import com.valdalin.nest.core.JRequestProcedure;
import com.valdalin.nest.core.JTypes;
import com.valdalin.nest.core.JTypes.EventType;
import com.valdalin.nest.data.BasicUserInfo;
import com.valdalin.nest.data.FollowerInfo;
import com.valdalin.nest.data.GameInfo;
import com.valdalin.nest.data.SocialScore;
import com.valdalin.nest.data.UserInfo;
import com.valdalin.nest.data.UserInfoDetail;
import com.valdalin.nest.ui.LayoutStackController;
import com.valdalin.nest.ui.OverwrappedImageButton;
import com.valdalin.nest.ui.SeparatedListAdapter;
import com.valdalin.nest.ui.adapter.ThreeTextGroupViewAdapter;
import com.valdalin.nest.ui.adapter.TwoLineGroupViewAdapter;
import com.valdalin.nest.ui.adapter.friends.SortingFilterViewAdapter;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Vector;

public class FriendsLayoutController extends MainLayoutController {
	/**
	 * Sort key for one game friend in score mode; ranking is filled in after sorting as a 1-based
	 * position.
	 */
	public static class SocialScoreData implements Comparable<SocialScoreData> {
		public long socialTime;
		public int score;
		public int ranking;
		public String userID;

		// Higher score first; on equal score, the later social time first.
		@Override
		public int compareTo(SocialScoreData another) {
			int comparisonValue = -1;
			int socialThisScore = this.score;
			int socialAnotherScore = another.score;
			long thisSocialTime = this.socialTime;
			long anotherSocialTime = another.socialTime;
			if (socialThisScore > socialAnotherScore)
				comparisonValue = -1;
			else if (socialThisScore == socialAnotherScore) {
				// Example: two friends with score 5 and social times 100 and 200 compare as 1 for
				// the first, so the time-200 entry is listed above it.
				if (thisSocialTime > anotherSocialTime)
					comparisonValue = -1;
				else if (thisSocialTime < anotherSocialTime)
					comparisonValue = 1;
				else
					comparisonValue = 0;
			} else
				comparisonValue = 1;
			return comparisonValue;
		}
	}

	/**
	 * Click handler for the recently cell: switches to list-order sorting, marks the clicked view
	 * selected and clears the social-score button, so only one of the pair shows as selected.
	 */
	public class RecentlySortingCellOnClickListener implements OnClickListener {
		/**
		 * The opposite sort button; it is not set here and must be assigned before the first
		 * click.
		 */
		public OverwrappedImageButton _socialScoreOIB;

		@Override
		public void onClick(View v) {
			ChangeSortingType(SortingType.Recently);
			v.setSelected(true);
			_socialScoreOIB.SetSelected(false);

		}
	}

	/**
	 * Mirror of the recently handler for score sorting; _recentlyOIB is the button it deselects
	 * and must likewise be assigned before a click.
	 */
	public class SocialScoreSortingCellOnClickListener implements
			OnClickListener {
		public OverwrappedImageButton _recentlyOIB;

		@Override
		public void onClick(View v) {
			ChangeSortingType(SortingType.SocialScore);
			v.setSelected(true);
			_recentlyOIB.SetSelected(false);
		}
	}

	public static enum SortingType {
		SocialScore, Recently
	};

	/**
	 * Rows per page for both friend sections; the visible limit is the page number times this
	 * value.
	 */
	static final int MAX_PAGE_FRIENDCOUNT = 20;
	/**
	 * Page size sent with each follower request, and compared against the returned array length to
	 * decide whether a more row is needed.
	 */
	static final int MAX_PAGE_FOLLOWERCOUNT = 20;

	private ListView _listView;
	private RelativeLayout _filterLayout;
	private ImageButton _friendButton;
	private ImageButton _followerButton;
	private ImageButton _blockButton;
	private ViewGroup _badgeView;
	/**
	 * Page counters for the game-friend and other-friend sections; ResetFriendPage puts both at 1
	 * and each more-row click adds one.
	 */
	private int _friendPage = 0;
	private int _otherFriendPage = 0;
	/**
	 * Follower IDs gathered across pages; each accepted ET_OnFriendGetsFollower answer appends to
	 * it and ResetFollowerPage empties it.
	 */
	private Vector<String> _followerIDContainer = new Vector<String>();
	private Vector<String> _blockIDContainer = new Vector<String>();
	private boolean _moreFollower = false;
	private int _followerPage = 0;
	/**
	 * ID of the last follower request; only follower answers carrying this ID are accepted.
	 */
	private long _followerRequestID = 0;
	/**
	 * ID of the outstanding deny-list or deny-remove request, reset to 0 once answered; a
	 * block-row click is ignored while it is nonzero.
	 */
	private long _blockRequestID = 0;
	/**
	 * Count shown on the badge, capped at 99.
	 */
	private int _newFollowerCount;
	private ThreeTextGroupViewAdapter _friendGroupViewAdapter;
	private TwoLineGroupViewAdapter _otherFriendGroupViewAdapter;
	private TwoLineGroupViewAdapter _followerGroupViewAdapter;
	private TwoLineGroupViewAdapter _blockGroupViewAdapter;
	private SeparatedListAdapter _friendSeparatedListAdapter;
	private SeparatedListAdapter _followerSeparatedListAdapter;
	private SeparatedListAdapter _blockSeparatedListAdapter;
	private ArrayList<ThreeTextGroupViewAdapter.Data> _friendArray;
	private ArrayList<TwoLineGroupViewAdapter.Data> _otherFriendArray;
	private ArrayList<TwoLineGroupViewAdapter.Data> _followerArray;
	private ArrayList<TwoLineGroupViewAdapter.Data> _blockArray;
	private SortingFilterViewAdapter _sortingFilterViewAdapter;
	/**
	 * Current friend ordering; Create starts it at SocialScore, and InitData switches to Recently
	 * when social scoring is off.
	 */
	public SortingType _sortingType;

	public FriendsLayoutController(Activity activity,
			LayoutStackController layoutStackController) {
		super(
				activity,
				layoutStackController,
				"",
				JCustomFunction
						.GetResourceID("nest_main_layout_friendsnav", "id"),
				JCustomFunction
						.GetResourceID("nest_main_friends_tv_navtitle", "id"));
	}

	/**
	 * Order matters: the layout must be set before SetListView and SetFilterButtonData look up
	 * views in it, and the badge is found inside the filter layout, so SetBadge follows
	 * SetFilterButtonData.
	 */
	@Override
	public void Create() {
		super.Create();

		int layoutID = JCustomFunction.GetResourceID("nest_main_friends",
				"layout");
		SetLayoutInfo(layoutID);
		AddLoadingIndicator();
		SetListView();
		SetFilterButtonData();
		SetBadge();
		_sortingType = SortingType.SocialScore;
		_newFollowerCount = 0;
		// Page 1 makes each friend section show its first 20 rows.
		ResetFriendPage();
		
		_layoutStackController.PushLayoutController(this, false);
	}

	@Override
	public void Clear() {
	}

	@Override
	public void InitData() {
		// Requests the user's friends and the friend list for the current game; the game-list
		// answer (ET_OnGameFriendListN) ends the loading state started below and redraws the
		// friend tab.
		JRequestProcedure
				.GetFriendListOnly(JData.GetUserID());
		JRequestProcedure.GetGameFriendListN(JData.GetUserID(), JData
				.GetCurrentGameInfo().code, 0, 0);
		// Draws score rows from data already held; it returns at once when social scoring is off.
		UpdateSocicalScoreFriendData();

		JNestManager.NotifyNewFollowerInfo();
		StartLoading();
		// Without social scoring there is no score to sort by, so the list switches to list order,
		// which also draws the rows through UpdateFriendData.
		if (!JNestManager.IsSocialScoring()) {
			ChangeSortingType(SortingType.Recently);
		}
	}

	@Override
	public void Update(EventType eventType, String[] paramContainer,
			long requestID) {
		// Events arriving before the layout has loaded are dropped.
		if (_isLoaded == false)
			return;

		if (eventType == EventType.ET_OnFollowerAdded) {
			// On the follower tab, only the first entry matching the added ID is removed, and the
			// list is redrawn, on the UI thread.
			_activity.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					if (_followerButton.isSelected()) {
						for (int i = 0; i < _followerIDContainer.size(); i++) {
							if (paramContainer[0].compareTo(_followerIDContainer
									.get(i)) == 0) {
								_followerIDContainer.remove(i);
								UpdateFollowerData();
								break;
							}
						}
					} else {
						if (_sortingType == SortingType.Recently) {
							UpdateFriendData();
						} else {
							UpdateSocicalScoreFriendData();
						}
					}
				}
			});
		}

		else if (eventType == EventType.ET_OnFollowerRemoved
				|| eventType == EventType.ET_OnSNSFindFriend
				|| eventType == EventType.ET_OnFoundPhoneFriend
				|| eventType == EventType.ET_OnFriendGetsFriend
				|| eventType == EventType.ET_OnFriendGetFriend) {
			// Asks for a fresh new-follower count; its answer arrives later as
			// ET_OnNotifiedNewFollowerCount and updates the badge.
			JNestManager.NotifyNewFollowerInfo();
			// The rows change on the UI thread.
			_activity.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					if (_followerButton.isSelected()) {
						// A removed follower restarts follower paging: the list is cleared and
						// drawn empty, then page 1 is requested again; the other events in this
						// group leave the follower tab untouched.
						if (eventType == EventType.ET_OnFollowerRemoved) {
							StartLoading();
							ResetFollowerPage();
							UpdateFollowerData();
							_followerRequestID = JRequestProcedure
									.GetSimpleFollowerListOnly(JData.GetUserID(), 1,
											MAX_PAGE_FOLLOWERCOUNT);
						}
					} else {
						if (_sortingType == SortingType.Recently) {
							UpdateFriendData();
						} else {
							UpdateSocicalScoreFriendData();
						}
					}
				}
			});
		}

		else if (eventType == EventType.ET_OnFriendGetsFollower) {
			// Answers from an earlier follower request carry another ID and are ignored, so a
			// restarted paging is not mixed with old pages.
			if (_followerRequestID == requestID) {
				if (paramContainer.length < 1)
					return;

				// IDs are read from index 1 on, so an array of 21 entries adds 20 IDs and sets
				// _moreFollower, while 20 entries add 19 IDs and clear it.
				if (paramContainer.length <= MAX_PAGE_FOLLOWERCOUNT)
					_moreFollower = false;
				else
					_moreFollower = true;

				for (int i = 1; i < paramContainer.length; i++)
					_followerIDContainer.add(paramContainer[i]);

				_activity.runOnUiThread(new Runnable() {
					@Override
					public void run() {
						if (_followerButton.isSelected())
							UpdateFollowerData();
					}
				});
				EndLoading();
			}
		}

		else if (eventType == EventType.ET_OnNotifiedNewFollowerCount) {
			// The count comes from the native user detail for the current user; values above 99
			// are clamped so the badge shows at most two digits.
			UserInfoDetail userInfoDetail = GetUserInfoDetail(JData
					.GetUserID());
			_newFollowerCount = userInfoDetail.newFollowerCount;
			if (_newFollowerCount > 99)
				_newFollowerCount = 99;

			_activity.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					UpdateNewFollower();
				}
			});
		}

		else if (eventType == EventType.ET_OnGameFriendListN) {
			_activity.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					// Loading started in InitData ends here; rows are redrawn in the current sort
					// order only when the follower tab is not showing.
					EndLoading();
					if (!_followerButton.isSelected()) {
						if (_sortingType == SortingType.Recently) {
							UpdateFriendData();
						} else {
							UpdateSocicalScoreFriendData();
						}
					}
				}
			});
		}

		else if (eventType == EventType.ET_OnFriendGetFriend) {
			if (_followerButton.isSelected() == false) {
				_activity.runOnUiThread(new Runnable() {
					@Override
					public void run() {
						if (!_followerButton.isSelected()) {
							if (_sortingType == SortingType.Recently) {
								UpdateFriendData();
							} else {
								UpdateSocicalScoreFriendData();
							}
						}
					}
				});
			}
		}

		else if (requestID == _blockRequestID
				&& eventType == EventType.ET_OnDenyList) {
			// Clearing the ID marks the request answered so block rows become clickable again; the
			// container is then refilled with every returned ID.
			_blockRequestID = 0;
			_blockIDContainer.clear();
			for (int i = 0; i < paramContainer.length; i++) {
				_blockIDContainer.add(paramContainer[i]);
			}
			_activity.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					UpdateBlockData();
					EndLoading();
				}
			});
		}

		else if (requestID == _blockRequestID
				&& eventType == EventType.ET_OnDenyRemove) {
			// After a user is removed from the deny list, Block() sends a new deny-list request so
			// the shown list reflects the removal.
			_blockRequestID = 0;
			_activity.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					EndLoading();
					Block();
				}
			});
		}

	}

	/**
	 * Releases adapters, views and ID containers; the containers are set to null, so Update
	 * callbacks and click handlers must not run after this.
	 */
	@Override
	public void Destroy() {
		super.Destroy();
		_friendSeparatedListAdapter.clear();
		_friendSeparatedListAdapter = null;
		_followerSeparatedListAdapter.clear();
		_followerSeparatedListAdapter = null;
		_listView = null;
		_filterLayout = null;
		_followerButton = null;
		_friendButton = null;
		_blockButton = null;
		_badgeView = null;
		_followerIDContainer.clear();
		_followerIDContainer = null;
		_blockIDContainer.clear();
		_blockIDContainer = null;
	}

	/**
	 * The filter buttons live in the shared navigation layout rather than in this layout, so they
	 * are hidden and shown along with this screen.
	 */
	@Override
	protected void OnShow(boolean show) {
		super.OnShow(show);
		if (show)
			_filterLayout.setVisibility(View.VISIBLE);
		else
			_filterLayout.setVisibility(View.GONE);
	}

	@Override
	public LayoutType GetLayoutType() {
		return LayoutType.FriendInfo;
	}

	/**
	 * Both friend sections go back to their first page.
	 */
	public void ResetFriendPage() {
		_friendPage = 1;
		_otherFriendPage = 1;
	}

	/**
	 * Empties the follower IDs and returns to page 1; the more row stays away until a new answer
	 * reports more.
	 */
	public void ResetFollowerPage() {
		_followerIDContainer.clear();
		_moreFollower = false;
		_followerPage = 1;
	}

	public void ResetBlockPage() {
		_blockIDContainer.clear();
	}

	/**
	 * Builds three sectioned adapters, one per tab, and a shared click handler; only one adapter
	 * is attached to the list at a time, and the Update methods swap it in.
	 */
	private void SetListView() {
		_sortingFilterViewAdapter = new SortingFilterViewAdapter(_activity);
		_sortingFilterViewAdapter._friendsLayoutController = this;
		_sortingFilterViewAdapter._recentlyButtonListener = new RecentlySortingCellOnClickListener();
		_sortingFilterViewAdapter._socialScoreButtonListener = new SocialScoreSortingCellOnClickListener();

		_friendArray = new ArrayList<ThreeTextGroupViewAdapter.Data>();
		_friendGroupViewAdapter = new ThreeTextGroupViewAdapter(_activity, 0,
				_friendArray);
		_friendGroupViewAdapter._imgWidth = 43;
		_friendGroupViewAdapter._imgHeight = 43;
		_friendGroupViewAdapter._cellHeight = 58;
		_otherFriendArray = new ArrayList<TwoLineGroupViewAdapter.Data>();
		_otherFriendGroupViewAdapter = new TwoLineGroupViewAdapter(_activity,
				0, _otherFriendArray);
		_otherFriendGroupViewAdapter._imgWidth = 43;
		_otherFriendGroupViewAdapter._imgHeight = 43;
		_otherFriendGroupViewAdapter._cellHeight = 58;

		int layoutID = JCustomFunction.GetResourceID(
				"nest_seperatedlist_header", "layout");
		_friendSeparatedListAdapter = new SeparatedListAdapter(
				_layout.getContext(), layoutID);
		// With social scoring the friend adapter has three sections: the sort buttons, the
		// game-friend rows and other friends; without it, game friends are section 0 and other
		// friends section 1. Click handling and title changes rely on these indexes.
		if (JNestManager.IsSocialScoring()) {
			_friendSeparatedListAdapter.addSection(String.format(
					JCustomFunction.JGetString("ui_friends_friendssection"),
					JData.GetCurrentGameInfo().name), _sortingFilterViewAdapter);
			_friendSeparatedListAdapter.addSection(" &friends",
					_friendGroupViewAdapter);
		} else {
			_friendSeparatedListAdapter.addSection(String.format(
					JCustomFunction.JGetString("ui_friends_friendssection"),
					JData.GetCurrentGameInfo().name), _friendGroupViewAdapter);
		}
		_friendSeparatedListAdapter.addSection(
				JCustomFunction.JGetString("ui_friends_otherfriendssection"),
				_otherFriendGroupViewAdapter);

		layoutID = JCustomFunction.GetResourceID("nest_main_friends_lv_friends",
				"id");
		_listView = (ListView) _layout.findViewById(layoutID);

		_listView.setDivider(null);
		_listView.setAdapter(_friendSeparatedListAdapter);
		_listView.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {

				// While frozen, clicks do nothing. In score mode on the friend tab, position 1
				// opens the add-friend screen instead of a friend entry.
				if (IsFreezing()) {

				} else if (_friendButton.isSelected() && position == 1
						&& _sortingType != SortingType.Recently) {
					AddFriendLayoutController addFriendLayoutController = new AddFriendLayoutController(
							_activity, _layoutStackController);
					addFriendLayoutController._parentLayout = _parentLayout;
					addFriendLayoutController.Create();

					_layoutStackController
							.PushLayoutController(addFriendLayoutController);
				} else if (_friendButton.isSelected()
						&& _sortingType == SortingType.SocialScore) {
					// A row whose _info is null is the more row: it raises the page and redraws
					// with 20 more rows; any other row opens that friend's details.
					ThreeTextGroupViewAdapter.Data data = (ThreeTextGroupViewAdapter.Data) _friendSeparatedListAdapter
							.getItem(position);
					if (data._info == null) {
						_friendPage++;
						UpdateSocicalScoreFriendData();
					} else {
						FriendInfoLayoutController friendInfolayoutController = new FriendInfoLayoutController(
								_activity, _layoutStackController,
								(String) data._info,
								JCustomFunction.GetResourceID(
										"nest_main_layout_friendsnav", "id"),
								JCustomFunction
										.GetResourceID(
												"nest_main_friends_tv_navtitle",
												"id"));
						friendInfolayoutController._parentLayout = _parentLayout;
						friendInfolayoutController.Create();

						_layoutStackController
								.PushLayoutController(friendInfolayoutController);
					}
				} else if (_friendButton.isSelected()
						&& _sortingType == SortingType.Recently) {
					int index = _friendSeparatedListAdapter
							.getSectionIndex(position);
					// The section index tells which list the row came from; the offset of 1 under
					// social scoring skips the sort-button section.
					if (index == (JNestManager.IsSocialScoring() ? 1 : 0)) {
						ThreeTextGroupViewAdapter.Data data = (ThreeTextGroupViewAdapter.Data) _friendSeparatedListAdapter
								.getItem(position);
						if (data._info == null) {
							_friendPage++;
							UpdateFriendData();
						} else {
							FriendInfoLayoutController friendInfolayoutController = new FriendInfoLayoutController(
									_activity,
									_layoutStackController,
									(String) data._info,
									JCustomFunction
											.GetResourceID(
													"nest_main_layout_friendsnav",
													"id"),
									JCustomFunction
											.GetResourceID(
													"nest_main_friends_tv_navtitle",
													"id"));
							friendInfolayoutController._parentLayout = _parentLayout;
							friendInfolayoutController.Create();

							_layoutStackController
									.PushLayoutController(friendInfolayoutController);
						}
					} else if (index == (JNestManager.IsSocialScoring() ? 2
							: 1)) {
						TwoLineGroupViewAdapter.Data data = (TwoLineGroupViewAdapter.Data) _friendSeparatedListAdapter
								.getItem(position);
						if (data._info == null) {
							_otherFriendPage++;
							UpdateFriendData();
						} else {
							FriendInfoLayoutController friendInfolayoutController = new FriendInfoLayoutController(
									_activity,
									_layoutStackController,
									(String) data._info,
									JCustomFunction
											.GetResourceID(
													"nest_main_layout_friendsnav",
													"id"),
									JCustomFunction
											.GetResourceID(
													"nest_main_friends_tv_navtitle",
													"id"));
							friendInfolayoutController._parentLayout = _parentLayout;
							friendInfolayoutController.Create();

							_layoutStackController
									.PushLayoutController(friendInfolayoutController);
						}
					}
				} else if (_followerButton.isSelected()) {
					// A row past the loaded followers is the "more" row.
					if (_moreFollower
							&& _followerIDContainer.size() < position) {
						// A next page is requested only while a follower request ID is stored; the
						// page counter is incremented before it is sent, so page 1 is followed by
						// page 2.
						if (_followerRequestID != 0) {
							_followerRequestID = JRequestProcedure
									.GetSimpleFollowerListOnly(
											JData.GetUserID(), ++_followerPage,
											MAX_PAGE_FOLLOWERCOUNT);
							StartLoading();
						}
					} else {
						TwoLineGroupViewAdapter.Data data = (TwoLineGroupViewAdapter.Data) _followerSeparatedListAdapter
								.getItem(position);
						FriendInfoLayoutController friendInfolayoutController = new FriendInfoLayoutController(
								_activity, _layoutStackController,
								(String) data._info,
								JCustomFunction.GetResourceID(
										"nest_main_layout_friendsnav", "id"),
								JCustomFunction
										.GetResourceID(
												"nest_main_friends_tv_navtitle",
												"id"));
						friendInfolayoutController._parentLayout = _parentLayout;
						friendInfolayoutController.Create();

						_layoutStackController
								.PushLayoutController(friendInfolayoutController);
					}
				} else if (_blockButton.isSelected()
						&& _blockRequestID == 0) {
					// Clicking a deny-list row asks to remove that user from the list; further
					// clicks are ignored until the answer clears _blockRequestID.
					TwoLineGroupViewAdapter.Data data = (TwoLineGroupViewAdapter.Data) _blockSeparatedListAdapter
							.getItem(position);
					String userID = (String) data._info;
					_blockRequestID = JRequestProcedure.DenyRemove(userID);
					StartLoading();
				}
			}

		});

		_followerArray = new ArrayList<TwoLineGroupViewAdapter.Data>();
		_followerGroupViewAdapter = new TwoLineGroupViewAdapter(_activity, 0,
				_followerArray);
		_followerGroupViewAdapter._imgWidth = 43;
		_followerGroupViewAdapter._imgHeight = 43;
		_followerGroupViewAdapter._cellHeight = 58;

		layoutID = JCustomFunction.GetResourceID("nest_seperatedlist_header",
				"layout");
		_followerSeparatedListAdapter = new SeparatedListAdapter(
				_layout.getContext(), layoutID);
		_followerSeparatedListAdapter.clear();
		_followerSeparatedListAdapter.addSection(JCustomFunction
				.JGetString("ui_friends_follwerssection"),
				_followerGroupViewAdapter);

		_blockArray = new ArrayList<TwoLineGroupViewAdapter.Data>();
		// The block rows are built with an extra drawable resource, unlike the other two-line
		// adapters.
		_blockGroupViewAdapter = new TwoLineGroupViewAdapter(_activity, 0,
				_blockArray, JCustomFunction.GetResourceID(
						"nest_btn_mystory_delete_normal", "drawable"));
		_blockGroupViewAdapter._imgWidth = 43;
		_blockGroupViewAdapter._imgHeight = 43;
		_blockGroupViewAdapter._cellHeight = 58;

		layoutID = JCustomFunction.GetResourceID("nest_seperatedlist_header",
				"layout");
		_blockSeparatedListAdapter = new SeparatedListAdapter(
				_layout.getContext(), layoutID);
		_blockSeparatedListAdapter.clear();
		_blockSeparatedListAdapter.addSection(" +BlockSection",
				_blockGroupViewAdapter);
	}

	/**
	 * Both pages go back to 1 before redrawing, so a new order starts from the first page; score
	 * mode draws nothing when social scoring is off.
	 */
	private void ChangeSortingType(SortingType sortingType) {
		ResetFriendPage();
		_sortingType = sortingType;
		if (_sortingType == SortingType.SocialScore) {
			UpdateSocicalScoreFriendData();
		}

		if (_sortingType == SortingType.Recently) {
			UpdateFriendData();
		}
	}

	/**
	 * The ID container is cleared and the empty follower list drawn before page 1 is requested, so
	 * the answer's IDs start a fresh list; the returned ID is stored for matching in Update.
	 */
	public void Follower() {
		StartLoading();
		ResetFollowerPage();
		_friendButton.setSelected(false);
		_followerButton.setSelected(true);
		_blockButton.setSelected(false);
		JNestManager.UpdateNewFollowerInfo();
		UpdateFollowerData();
		_followerRequestID = JRequestProcedure.GetSimpleFollowerListOnly(
				JData.GetUserID(), 1, MAX_PAGE_FOLLOWERCOUNT);
	}

	/**
	 * Switches back to the friend tab and redraws in the current order; no request is sent, the
	 * rows come from data already held.
	 */
	public void Friend() {
		_followerButton.setSelected(false);
		_friendButton.setSelected(true);
		_blockButton.setSelected(false);
		if (_sortingType == SortingType.SocialScore)
			UpdateSocicalScoreFriendData();
		else
			UpdateFriendData();
	}

	/**
	 * The list keeps its current adapter until the deny-list answer arrives, when UpdateBlockData
	 * attaches the block adapter; loading runs until then.
	 */
	public void Block() {
		StartLoading();
		ResetBlockPage();
		_followerButton.setSelected(false);
		_friendButton.setSelected(false);
		_blockButton.setSelected(true);
		_blockRequestID = JRequestProcedure.DenyList();
	}

	/**
	 * Inflates the filter buttons into the navigation layout, centered, sets their labels and
	 * click handlers, and starts with the friend tab selected.
	 */
	private void SetFilterButtonData() {
		LayoutInflater vi = (LayoutInflater) _activity
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		int layoutID = JCustomFunction.GetResourceID("nest_friendfilterlayout",
				"layout");
		_filterLayout = (RelativeLayout) vi.inflate(layoutID, null);
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
				ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT);
		params.addRule(RelativeLayout.CENTER_HORIZONTAL);
		params.addRule(RelativeLayout.CENTER_VERTICAL);
		_filterLayout.setLayoutParams(params);
		_navLayout.addView(_filterLayout);

		layoutID = JCustomFunction.GetResourceID("nest_friendfilter_tv_friend",
				"id");
		TextView friendTextView = (TextView) _filterLayout
				.findViewById(layoutID);

		layoutID = JCustomFunction.GetResourceID(
				"nest_friendfilter_tv_follower", "id");
		TextView followerTextView = (TextView) _filterLayout
				.findViewById(layoutID);

		layoutID = JCustomFunction.GetResourceID("nest_friendfilter_tv_block",
				"id");
		TextView blockTextView = (TextView) _filterLayout
				.findViewById(layoutID);

		friendTextView.setText(JCustomFunction
				.JGetString("ui_friends_friendsfilter"));
		followerTextView.setText(JCustomFunction
				.JGetString("ui_friends_followerfilter"));
		blockTextView.setText(JCustomFunction
				.JGetString("ui_friends_denyfilter"));

		layoutID = JCustomFunction.GetResourceID("nest_friendfilter_bt_friend",
				"id");
		_friendButton = (ImageButton) _filterLayout.findViewById(layoutID);
		_friendButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View button) {
				Friend();
			}
		});

		layoutID = JCustomFunction.GetResourceID(
				"nest_friendfilter_bt_follower", "id");
		_followerButton = (ImageButton) _filterLayout.findViewById(layoutID);
		_followerButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View button) {
				Follower();
			}
		});

		layoutID = JCustomFunction
				.GetResourceID("nest_friendfilter_bt_block", "id");
		_blockButton = (ImageButton) _filterLayout.findViewById(layoutID);
		_blockButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View button) {
				Block();
			}
		});

		_friendButton.setSelected(true);
	}

	/**
	 * The badge starts hidden; UpdateNewFollower shows it once a nonzero count arrives.
	 */
	private void SetBadge() {
		int layoutID = JCustomFunction.GetResourceID("nest_friendfilter_badge",
				"id");
		_badgeView = (ViewGroup) _filterLayout.findViewById(layoutID);
		_badgeView.setVisibility(View.GONE);
	}

	/**
	 * Rebuilds follower rows from the stored IDs with the cached names and avatars, and appends a
	 * more row while more pages exist.
	 */
	private void UpdateFollowerData() {
		if (_listView.getAdapter() != _followerSeparatedListAdapter) {
			_listView.setAdapter(_followerSeparatedListAdapter);
		}
		_followerArray.clear();
		for (int i = 0; i < _followerIDContainer.size(); i++) {
			BasicUserInfo basicUserInfo = new BasicUserInfo();
			JData.FillBasicUserInfo(_followerIDContainer.get(i), basicUserInfo);

			TwoLineGroupViewAdapter.Data data = new TwoLineGroupViewAdapter.Data(
					_followerIDContainer.get(i), basicUserInfo.firstName + " "
							+ basicUserInfo.lastName);
			data._avatarpath = basicUserInfo.avatarPicture;
			data._info = _followerIDContainer.get(i);
			_followerArray.add(data);
		}

		if (_moreFollower) {
			TwoLineGroupViewAdapter.Data data = new TwoLineGroupViewAdapter.Data(
					null, JTypes.MORE_STRING, null);
			_followerArray.add(data);
		}
		_followerGroupViewAdapter.notifyDataSetChanged();
	}

	/**
	 * Only game friends take part: a friend is kept if its ID appears in the space-separated
	 * game-friend string, then the list is sorted by score. Example with 45 such friends: page 1
	 * shows 20 ranked rows plus a more row, page 2 shows 40 plus a more row, and page 3 shows all
	 * 45 with no more row.
	 */
	private void UpdateSocicalScoreFriendData() {
		if (!JNestManager.IsSocialScoring())
			return;

		if (_listView.getAdapter() != _friendSeparatedListAdapter) {
			_listView.setAdapter(_friendSeparatedListAdapter);
		}

		ArrayList<SocialScoreData> sortingSocialFriendArrayList = new ArrayList<SocialScoreData>();
		_friendArray.clear();
		_otherFriendArray.clear();

		GameInfo gameInfo = JData.GetCurrentGameInfo();
		String gameFriendUserID = JData.GetGameFriends(gameInfo.code);
		String[] gameFriendContainer = new String[0];
		// An empty string would split into one empty entry, so the empty array is kept instead.
		if (gameFriendUserID.length() != 0)
			gameFriendContainer = gameFriendUserID.split(" ");

		for (int i = 0; i < JData.GetFriendCount(JData.GetUserID()); i++) {
			FollowerInfo friendInfo = JData.GetFriendInfoFromIndex(
					JData.GetUserID(), i);
			boolean addFriend = false;
			for (int j = 0; j < gameFriendContainer.length; j++) {
				if (gameFriendContainer[j].compareTo(friendInfo.userID) == 0) {
					addFriend = true;
					break;
				}
			}

			if (addFriend == false) {
				continue;
			} else {
				SocialScore socialScore = JData.GetSocialScore(friendInfo.userID);
				SocialScoreData socialScoreData = new SocialScoreData();
				// A friend with no score keeps score 0 and time 0, so it sorts after friends with
				// higher scores and, among score 0, after those with a later time.
				if (socialScore != null) {
					socialScoreData.socialTime = socialScore.socialTime;
					socialScoreData.score = socialScore.socialScore;
				}
				socialScoreData.userID = friendInfo.userID;

				sortingSocialFriendArrayList.add(socialScoreData);
			}
		}

		Collections.sort(sortingSocialFriendArrayList);

		boolean moreFriend = false;
		int endPoint = sortingSocialFriendArrayList.size();
		// A page of 0 shows every row; otherwise the list is cut at page times 20 and a more row
		// is added.
		if (_friendPage != 0 && endPoint > (_friendPage * MAX_PAGE_FRIENDCOUNT)) {
			endPoint = _friendPage * MAX_PAGE_FRIENDCOUNT;
			moreFriend = true;
		}

		int rank = 0;
		for (int i = 0; i < endPoint; i++) {
			SocialScoreData item = sortingSocialFriendArrayList.get(i);
			// Ranks are 1-based positions in the sorted list and are set only for shown rows.
			item.ranking = ++rank;

			BasicUserInfo basicUserInfo = JData
					.GetBasicUserInfo(item.userID);

			String firstField;
			if (basicUserInfo.addrName == null
					|| basicUserInfo.addrName.equals("")) {
				firstField = "";
			} else {
				firstField = "[" + basicUserInfo.addrName + "]";
			}
			ThreeTextGroupViewAdapter.Data d = new ThreeTextGroupViewAdapter.Data(
					Integer.toString(item.ranking) + ". " + item.userID,
					firstField + " " + basicUserInfo.firstName + " "
							+ basicUserInfo.lastName, Integer.toString(item.score));
			d._avatarpath = basicUserInfo.avatarPicture;
			d._info = item.userID;
			_friendArray.add(d);
		}

		if (moreFriend) {
			ThreeTextGroupViewAdapter.Data d = new ThreeTextGroupViewAdapter.Data(
					null, JTypes.MORE_STRING, null, null);
			_friendArray.add(d);
		}

		// Section 2 is the other-friends section, which this method leaves empty.
		_friendSeparatedListAdapter.changeSectionTitle(2, " +Other Friends");
		_friendSeparatedListAdapter.notifyDataSetChanged();
	}

	/**
	 * Fills both friend sections in list order in one pass: friends found in the game-friend
	 * string go to the first, the rest to other friends, each capped at its page times 20. Once a
	 * section is full, a flag skips its later friends and a single more row is appended.
	 */
	private void UpdateFriendData() {
		if (_listView.getAdapter() != _friendSeparatedListAdapter) {
			_listView.setAdapter(_friendSeparatedListAdapter);
		}
		_friendArray.clear();
		_otherFriendArray.clear();

		UserInfo userInfo = JData.GetCurrentUserInfo();
		GameInfo gameInfo = JData.GetCurrentGameInfo();
		String gameFriendUserID = JData.GetGameFriends(gameInfo.code);
		String[] gameFriendContainer = new String[0];
		if (gameFriendUserID.length() != 0)
			gameFriendContainer = gameFriendUserID.split(" ");

		boolean moreFriend = false;
		boolean moreOtherFriend = false;
		for (int i = 0; i < JData.GetFriendCount(userInfo.userID); i++) {
			String userID = JData.GetFriendInfoFromIndex(userInfo.userID, i).userID;
			boolean addFriend = false;
			for (int j = 0; j < gameFriendContainer.length; j++) {
				if (gameFriendContainer[j].compareTo(userID) == 0) {
					addFriend = true;
					break;
				}
			}

			if (addFriend == false) {
				if (moreOtherFriend)
					continue;

				// Example: with _otherFriendPage at 1, the 21st other friend sets moreOtherFriend
				// instead of being added.
				if (_otherFriendArray.size() < _otherFriendPage
						* MAX_PAGE_FRIENDCOUNT) {
					BasicUserInfo basicUserInfo = JData
							.GetBasicUserInfo(userID);
					TwoLineGroupViewAdapter.Data data = new TwoLineGroupViewAdapter.Data(
							userID, basicUserInfo.firstName + " "
									+ basicUserInfo.lastName);
					data._avatarpath = basicUserInfo.avatarPicture;
					data._info = userID;
					_otherFriendArray.add(data);
				} else {
					moreOtherFriend = true;
					continue;
				}
			} else {
				if (moreFriend)
					continue;

				if (_friendArray.size() < _friendPage * MAX_PAGE_FRIENDCOUNT) {
					BasicUserInfo basicUserInfo = JData
							.GetBasicUserInfo(userID);
					String firstField;
					if (basicUserInfo.addrName == null
							|| basicUserInfo.addrName.equals("")) {
						firstField = "";
					} else {
						firstField = "[" + basicUserInfo.addrName + "]";
					}
					ThreeTextGroupViewAdapter.Data data = new ThreeTextGroupViewAdapter.Data(
							userID, firstField + " " + basicUserInfo.firstName
									+ " " + basicUserInfo.lastName, null);
					data._avatarpath = basicUserInfo.avatarPicture;
					data._info = userID;
					_friendArray.add(data);
				} else {
					moreFriend = true;
					continue;
				}
			}
		}

		if (moreFriend) {
			ThreeTextGroupViewAdapter.Data d = new ThreeTextGroupViewAdapter.Data(
					null, JTypes.MORE_STRING, null, null);
			_friendArray.add(d);
		}

		if (moreOtherFriend) {
			TwoLineGroupViewAdapter.Data d = new TwoLineGroupViewAdapter.Data(
					null, JTypes.MORE_STRING, null);
			_otherFriendArray.add(d);
		}

		// The other-friends section index depends on whether the sort-button section exists; its
		// title text differs between an empty and a non-empty list.
		int index = JNestManager.IsSocialScoring() ? 2 : 1;
		if (_otherFriendArray.size() != 0)
			_friendSeparatedListAdapter.changeSectionTitle(index,
					"Other Friends");
		else
			_friendSeparatedListAdapter.changeSectionTitle(index,
					" +Other Friends");

		_friendSeparatedListAdapter.notifyDataSetChanged();
	}

	/**
	 * Rebuilds deny rows from the IDs of the last answer and attaches the block adapter on first
	 * use.
	 */
	private void UpdateBlockData() {
		if (_listView.getAdapter() != _blockSeparatedListAdapter) {
			_listView.setAdapter(_blockSeparatedListAdapter);
		}
		_blockArray.clear();
		for (int i = 0; i < _blockIDContainer.size(); i++) {
			BasicUserInfo basicUserInfo = new BasicUserInfo();
			JData.FillBasicUserInfo(_blockIDContainer.get(i), basicUserInfo);
			TwoLineGroupViewAdapter.Data data = new TwoLineGroupViewAdapter.Data(
					_blockIDContainer.get(i), basicUserInfo.firstName + " "
							+ basicUserInfo.lastName);
			data._avatarpath = basicUserInfo.avatarPicture;
			data._info = _blockIDContainer.get(i);
			_blockArray.add(data);
		}
		_blockSeparatedListAdapter.notifyDataSetChanged();
	}

	/**
	 * Below 10 the single-digit background is used, otherwise the wider one; a count of 0 hides
	 * the badge.
	 */
	private void UpdateNewFollower() {
		int layoutID = JCustomFunction.GetResourceID("nest_badge_number", "id");
		TextView basicTextView = (TextView) _badgeView.findViewById(layoutID);
		basicTextView.setText(Integer.toString(_newFollowerCount));
		if (_newFollowerCount < 10) {
			layoutID = JCustomFunction.GetResourceID("nest_bg_number01",
					"drawable");
			_badgeView.setBackgroundResource(layoutID);
		} else {
			layoutID = JCustomFunction.GetResourceID("nest_bg_number02",
					"drawable");
			_badgeView.setBackgroundResource(layoutID);
		}

		if (_newFollowerCount == 0)
			_badgeView.setVisibility(View.GONE);
		else
			_badgeView.setVisibility(View.VISIBLE);
	}

	/**
	 * Implemented in native code through JNI; here it is used only to read the new-follower count.
	 */
	private native UserInfoDetail GetUserInfoDetail(String userID);
}
