/*
 * Ranks the user, and the user's friends who play a game, by social score. InitData requests the
 * game's friend list. When the ET_OnGameFriendListN answer to that request arrives, UpdateRanking
 * rebuilds the rows from JData: the user first, then the space-separated friend IDs, each paired
 * with a SocialScore if one is cached. The list is sorted by SocialScoreData's own ordering, and
 * each row shows the rank and ID, the full name and the score.
 */
package com.valdalin.nest.ui.main;

import android.app.Activity;
import android.widget.ListView;

import com.valdalin.nest.core.JCustomFunction;
import com.valdalin.nest.core.JData;
import com.valdalin.nest.core.JRequestProcedure;
import com.valdalin.nest.core.JTypes;
import com.valdalin.nest.data.BasicUserInfo;
import com.valdalin.nest.data.SocialScore;
import com.valdalin.nest.ui.LayoutStackController;
import com.valdalin.nest.ui.adapter.ThreeTextGroupViewAdapter;

import java.util.ArrayList;
import java.util.Collections;

/**
 * A game's leaderboard: the user and the user's friends who play it, ranked by social score
 * (higher first, then the later one).
 */
public class GameLeaderboardsLayoutController extends MainLayoutController {
	private String _gameCode;
	private String _userID;
	private long _requestID = 0;
	private ListView _listView;
	private ArrayList<ThreeTextGroupViewAdapter.Data> _rankArray;
	private ThreeTextGroupViewAdapter _rankAdapter;

	public GameLeaderboardsLayoutController(Activity activity, LayoutStackController layoutStackController, String gameCode, String userID, int navLayoutID, int navTitleID) {
		// The title is the current game's name, even when gameCode names a different game.
		super(activity, layoutStackController, JData.GetCurrentGameInfo().name, navLayoutID, navTitleID);
		_gameCode = gameCode;
		_userID = userID;
	}

	@Override
	public void Create() {
		super.Create();

		SetLayoutInfo(JCustomFunction.GetResourceID("nest_main_leaderboards", "layout"));
		_rankArray = new ArrayList<ThreeTextGroupViewAdapter.Data>();
		_rankAdapter = new ThreeTextGroupViewAdapter(_activity, 0, _rankArray);
		_listView = (ListView) _layout.findViewById(JCustomFunction.GetResourceID("nest_main_leaderboards_lv", "id"));
		_listView.setDivider(null);
		_listView.setAdapter(_rankAdapter);

		AddBackButton();
		AddLoadingIndicator();
	}

	@Override
	public void InitData() {
		StartLoading();
		_requestID = JRequestProcedure.GetGameFriendListN(_userID, _gameCode, 0, 0);
	}

	@Override
	public void Clear() {
	}

	@Override
	public void Update(JTypes.EventType eventType, String[] paramContainer, long requestID) {
		if (_isLoaded && eventType == JTypes.EventType.ET_OnGameFriendListN && requestID == _requestID) {
			// Clearing the ID stops a repeat of the same answer from being applied again.
			_requestID = 0;
			UpdateRanking();
			EndLoading();
		}
	}

	private void UpdateRanking() {
		ArrayList<FriendsLayoutController.SocialScoreData> scores = new ArrayList<FriendsLayoutController.SocialScoreData>();
		ArrayList<String> userIDs = new ArrayList<String>();
		userIDs.add(_userID);
		String gameFriends = JData.GetGameFriends(_gameCode);
		// An empty string means no friend plays the game. "".split(" ") would give one empty ID,
		// so the guard leaves only the user in the list.
		if (gameFriends.length() != 0) {
			for (String friendID : gameFriends.split(" ")) {
				userIDs.add(friendID);
			}
		}
		for (String userID : userIDs) {
			FriendsLayoutController.SocialScoreData data = new FriendsLayoutController.SocialScoreData();
			SocialScore socialScore = JData.GetSocialScore(userID);
			// A user with no cached score keeps the values of a fresh SocialScoreData but is still
			// ranked.
			if (socialScore != null) {
				data.socialTime = socialScore.socialTime;
				data.score = socialScore.socialScore;
			}
			data.userID = userID;
			scores.add(data);
		}
		// The order comes from SocialScoreData's compareTo.
		Collections.sort(scores);

		_rankArray.clear();
		for (int i = 0; i < scores.size(); i++) {
			FriendsLayoutController.SocialScoreData item = scores.get(i);
			// A rank is the position after sorting, counted from 1, so equal scores still get
			// different ranks; three users get 1, 2 and 3.
			item.ranking = i + 1;
			BasicUserInfo basicUserInfo = JData.GetBasicUserInfo(item.userID);
			// The first text is the rank, a dot and a space, then the ID, as in "1. " followed by
			// the ID. The third text is the score in decimal.
			ThreeTextGroupViewAdapter.Data data = new ThreeTextGroupViewAdapter.Data(item.ranking + ". " + item.userID,
					basicUserInfo.firstName + " " + basicUserInfo.lastName, Integer.toString(item.score));
			data._avatarpath = basicUserInfo.avatarPicture;
			data._info = item.userID;
			_rankArray.add(data);
		}
		_rankAdapter.notifyDataSetChanged();
	}
}
