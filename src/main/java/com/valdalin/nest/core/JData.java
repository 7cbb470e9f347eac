/*
 * Keeps static state that the social server's answers fill and the screens read. The
 * package-private setters are called only from JRequestProcedure.Store, inside runnables posted to
 * the main looper. The maps are plain HashMaps with no locking, so reads belong on that thread
 * too. Most getters return a fresh empty object or "" for a key no answer has stored, but
 * GetSocialScore can return null. Clear wipes the user-scoped state and keeps the current game.
 */
package com.valdalin.nest.core;

import java.util.ArrayList;
import java.util.HashMap;

import com.valdalin.nest.data.ActivateInfo;
import com.valdalin.nest.data.BasicUserInfo;
import com.valdalin.nest.data.FollowerInfo;
import com.valdalin.nest.data.GameInfo;
import com.valdalin.nest.data.MyStoryInfo;
import com.valdalin.nest.data.SNSUserInfo;
import com.valdalin.nest.data.SocialScore;
import com.valdalin.nest.data.UserInfo;
import com.valdalin.nest.data.UserInfoDetail;

/**
 * The client's copy of what the answers of the social server brought. JRequestProcedure writes
 * it on the main looper before it hands an answer's event to the observers.
 */
public class JData {
	/**
	 * These bounds are only handed out by the getters at the end; nothing in this class checks an
	 * id or password against them.
	 */
	private static final int MIN_ID_LENGTH = 4;
	private static final int MAX_ID_LENGTH = 12;
	private static final int MIN_PWD_LENGTH = 6;
	private static final int MAX_PWD_LENGTH = 16;
	private static final int MAX_GREETING_LENGTH = 100;

	/**
	 * Set once by NestManager.Initialize and left alone by Clear, so the game code that requests
	 * send survives a new login.
	 */
	private static GameInfo _currentGame = new GameInfo();
	/**
	 * Empty until an answer carrying the logged-in user arrives; GetFollowType and
	 * GetCurrentUserInfo look up this value.
	 */
	private static String _userID = "";
	private static boolean _isFMate;
	private static ActivateInfo _activateInfo = new ActivateInfo();
	/**
	 * The maps up to _isFollower are keyed by user id and written together by SetUserInfo;
	 * _socialScores only gets an entry when the answer carried a score.
	 */
	private static HashMap<String, UserInfo> _userInfos = new HashMap<String, UserInfo>();
	private static HashMap<String, BasicUserInfo> _basicUserInfos = new HashMap<String, BasicUserInfo>();
	private static HashMap<String, UserInfoDetail> _userInfoDetails = new HashMap<String, UserInfoDetail>();
	private static HashMap<String, SocialScore> _socialScores = new HashMap<String, SocialScore>();
	private static HashMap<String, Boolean> _isFollower = new HashMap<String, Boolean>();
	private static HashMap<String, ArrayList<String>> _friends = new HashMap<String, ArrayList<String>>();
	/**
	 * Keyed by game code. The value is one space-joined string, which FollowAnswer compares
	 * against TextUtils.join(" ", ...) of a new answer.
	 */
	private static HashMap<String, String> _gameFriends = new HashMap<String, String>();
	/**
	 * Keyed by story index, so writing a story with an existing index replaces it.
	 */
	private static HashMap<Integer, MyStoryInfo> _stories = new HashMap<Integer, MyStoryInfo>();
	private static HashMap<String, SNSUserInfo> _snsUserInfos = new HashMap<String, SNSUserInfo>();

	public static void SetCurrentGame(String code, String name)
	{
		// A new object replaces the old one, so anyone still holding the earlier
		// GetCurrentGameInfo result keeps the old code and name.
		GameInfo game = new GameInfo();
		game.code = code;
		game.name = name;
		_currentGame = game;
	}

	/**
	 * Forgets what the answers brought for the user before (a login starts with it).
	 */
	public static void Clear()
	{
		_userID = "";
		_isFMate = false;
		// A fresh object instead of null keeps GetActivateInfo non-null after a logout.
		_activateInfo = new ActivateInfo();
		_userInfos.clear();
		_basicUserInfos.clear();
		_userInfoDetails.clear();
		_socialScores.clear();
		_isFollower.clear();
		_friends.clear();
		_gameFriends.clear();
		_stories.clear();
		_snsUserInfos.clear();
	}

	// ------------------------------------------------------------------ written by the answers

	static void SetUser(String userID, boolean isFMate, ActivateInfo activateInfo)
	{
		_userID = userID;
		_isFMate = isFMate;
		_activateInfo = activateInfo;
	}

	static void SetUserInfo(UserInfo userInfo, BasicUserInfo basicUserInfo, UserInfoDetail userInfoDetail, SocialScore socialScore, boolean isFollower)
	{
		_userInfos.put(userInfo.userID, userInfo);
		_basicUserInfos.put(userInfo.userID, basicUserInfo);
		_userInfoDetails.put(userInfo.userID, userInfoDetail);
		// With no score, an earlier score for this user stays until Clear; a user once scored,
		// then answered without hasScore, still reports the old score.
		if(socialScore != null)
		{
			_socialScores.put(userInfo.userID, socialScore);
		}
		_isFollower.put(userInfo.userID, isFollower);
	}

	static void SetFriends(String userID, String[] friends)
	{
		// The array is copied, and the user's previous list is replaced whole rather than merged.
		ArrayList<String> list = new ArrayList<String>();
		for(String friend : friends)
		{
			list.add(friend);
		}
		_friends.put(userID, list);
	}

	static void SetGameFriends(String gameCode, String[] friends)
	{
		// ["amy", "bob"] becomes "amy bob". An empty array stores "", the same value
		// GetGameFriends returns for a game never answered.
		StringBuilder joined = new StringBuilder();
		for(String friend : friends)
		{
			if(joined.length() != 0)
			{
				joined.append(' ');
			}
			joined.append(friend);
		}
		_gameFriends.put(gameCode, joined.toString());
	}

	static void SetMyStoryInfo(MyStoryInfo info)
	{
		_stories.put(info.index, info);
	}

	static void RemoveMyStoryInfo(int index)
	{
		_stories.remove(index);
	}

	static void SetSNSUserInfo(String snsID, String userID)
	{
		SNSUserInfo info = new SNSUserInfo();
		info.snsID = snsID;
		info.userID = userID;
		_snsUserInfos.put(snsID, info);
	}

	// ------------------------------------------------------------------ read by the screens

	public static String GetUserID()
	{
		return _userID;
	}

	public static GameInfo GetCurrentGameInfo()
	{
		return _currentGame;
	}

	public static UserInfo GetCurrentUserInfo()
	{
		// Before any login this looks up "" and returns an empty UserInfo whose userID is "".
		return GetUserInfo(_userID);
	}

	/**
	 * Never null: a user no answer has named yet has empty fields.
	 */
	public static UserInfo GetUserInfo(String userID)
	{
		UserInfo info = _userInfos.get(userID);
		if(info == null)
		{
			info = new UserInfo();
			info.userID = userID;
		}
		return info;
	}

	public static BasicUserInfo GetBasicUserInfo(String userID)
	{
		BasicUserInfo info = _basicUserInfos.get(userID);
		// The default is a new object on each call and is not stored, so changes to it are lost.
		return info == null ? new BasicUserInfo() : info;
	}

	public static boolean FillBasicUserInfo(String userID, BasicUserInfo out)
	{
		// An unknown user's fields come from a fresh BasicUserInfo, and the false result tells the
		// caller so.
		BasicUserInfo info = GetBasicUserInfo(userID);
		out.firstName = info.firstName;
		out.lastName = info.lastName;
		out.avatarPicture = info.avatarPicture;
		out.addrName = info.addrName;
		return _basicUserInfos.containsKey(userID);
	}

	/**
	 * The engine's GetUserInfoDetail answers with this (stubs/native/nest.c).
	 */
	public static UserInfoDetail GetUserInfoDetail(String userID)
	{
		UserInfoDetail info = _userInfoDetails.get(userID);
		return info == null ? new UserInfoDetail() : info;
	}

	public static boolean FillMyStoryInfo(int storyIndex, MyStoryInfo out)
	{
		// On false, out keeps whatever fields it had.
		MyStoryInfo info = _stories.get(storyIndex);
		if(info == null)
		{
			return false;
		}
		out.userID = info.userID;
		out.words = info.words;
		out.index = info.index;
		out.time = info.time;
		out.emotionID = info.emotionID;
		return true;
	}

	public static ActivateInfo GetActivateInfo()
	{
		return _activateInfo;
	}

	public static boolean IsFMate()
	{
		return _isFMate;
	}

	public static int GetFriendCount(String userID)
	{
		ArrayList<String> friends = _friends.get(userID);
		return friends == null ? 0 : friends.size();
	}

	/**
	 * The most recently added friend first.
	 */
	public static FollowerInfo GetFriendInfoFromIndex(String userID, int index)
	{
		FollowerInfo info = new FollowerInfo();
		// There is no check: the list for userID must have been stored (by ET_OnFriendGetFriend),
		// and index must run from 0 to GetFriendCount(userID) - 1.
		info.userID = _friends.get(userID).get(index);
		return info;
	}

	/**
	 * The ids of the user's friends who play the game, joined by single spaces.
	 */
	public static String GetGameFriends(String gameCode)
	{
		String friends = _gameFriends.get(gameCode);
		return friends == null ? "" : friends;
	}

	/**
	 * Null when the user has no score in the current game.
	 */
	public static SocialScore GetSocialScore(String userID)
	{
		return _socialScores.get(userID);
	}

	/**
	 * An ordinal of JTypes.FollowType.
	 */
	public static int GetFollowType(String userID)
	{
		// The checks go in order: self, then the logged-in user's friend list, then the follower
		// flag. A user in both the friend list and the follower map counts as FT_Friend.
		if(userID.compareTo(_userID) == 0)
		{
			return JTypes.FollowType.FT_Me.ordinal();
		}
		ArrayList<String> friends = _friends.get(_userID);
		if(friends != null && friends.contains(userID))
		{
			return JTypes.FollowType.FT_Friend.ordinal();
		}
		Boolean isFollower = _isFollower.get(userID);
		// A user with no stored follower flag counts as FT_None.
		return isFollower != null && isFollower ? JTypes.FollowType.FT_Follower.ordinal() : JTypes.FollowType.FT_None.ordinal();
	}

	/**
	 * What the Facebook friend match told about a Facebook id; userID is null for one who isn't a Nest user.
	 */
	public static SNSUserInfo GetSNSUserInfo(String snsID)
	{
		// An id the match never reported gets a fresh info whose userID keeps its default.
		SNSUserInfo info = _snsUserInfos.get(snsID);
		if(info == null)
		{
			info = new SNSUserInfo();
			info.snsID = snsID;
		}
		return info;
	}

	public static int GetMinIDLength()
	{
		return MIN_ID_LENGTH;
	}

	public static int GetMaxIDLength()
	{
		return MAX_ID_LENGTH;
	}

	public static int GetMinPwdLength()
	{
		return MIN_PWD_LENGTH;
	}

	public static int GetMaxPwdLength()
	{
		return MAX_PWD_LENGTH;
	}

	public static int GetMaxGreetingLength()
	{
		return MAX_GREETING_LENGTH;
	}
}
