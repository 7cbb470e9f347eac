package com.valdalin.nest.core;

import android.text.TextUtils;

import com.valdalin.nest.JNestManager;
import com.valdalin.nest.core.JTypes.EventType;
import com.valdalin.nest.data.ActivateInfo;
import com.valdalin.nest.data.BasicUserInfo;
import com.valdalin.nest.data.MyStoryInfo;
import com.valdalin.nest.data.SocialScore;
import com.valdalin.nest.data.UserInfo;
import com.valdalin.nest.data.UserInfoDetail;
import com.valdalin.nest.server.NestServer;
import com.valdalin.nest.server.NestServer.Recommend;
import com.valdalin.nest.server.NestServer.Reply;
import com.valdalin.nest.server.NestServer.Result;
import com.valdalin.nest.utility.NestDebug;

import java.util.Map;

/**
 * The requests to the social server. Each returns its request id at once; the answer comes later
 * on the main looper: JData takes what it brought, then the observers get its event with that id.
 */
public class JRequestProcedure {
	private static long _lastRequestID;

	private static synchronized long NewRequestID()
	{
		return ++_lastRequestID;
	}

	private static NestServer Server()
	{
		return NestServer.SharedInstance();
	}

	private static String Me()
	{
		return JData.GetUserID();
	}

	private static String Game()
	{
		return JData.GetCurrentGameInfo().code;
	}

	// ------------------------------------------------------------------ answers

	private static long Answer(Reply reply, EventType eventType, String... params)
	{
		return Answer(NewRequestID(), reply, false, eventType, params);
	}

	/**
	 * A failed answer brings ET_OnQuitUserID (with the given params), ET_OnDenyCountLimitError, or
	 * ET_OnWrongResponseCode with the server's result code.
	 */
	private static long Answer(final long requestID, final Reply reply, final boolean newSession, final EventType eventType, final String[] params)
	{
		final EventType answerType;
		final String[] answerParams;
		if(reply.result == Result.OK)
		{
			answerType = eventType;
			answerParams = params;
		}
		else if(reply.result == Result.QuitUser)
		{
			answerType = EventType.ET_OnQuitUserID;
			answerParams = params;
		}
		else if(reply.result == Result.DenyLimit)
		{
			answerType = EventType.ET_OnDenyCountLimitError;
			answerParams = new String[0];
		}
		else
		{
			answerType = EventType.ET_OnWrongResponseCode;
			answerParams = new String[] { reply.result.name() };
		}
		JNestManager.Post(new Runnable() {
			public void run() {
				if(newSession && reply.result == Result.OK)
				{
					JData.Clear();
				}
				Store(reply);
				JNestManager.Dispatch(answerType, answerParams, requestID);
			}
		});
		return requestID;
	}

	private static void Store(Reply reply)
	{
		if(reply.me != null)
		{
			ActivateInfo activateInfo = new ActivateInfo();
			activateInfo.isSetPassword = reply.me.isSetPassword;
			activateInfo.isSetEmail = reply.me.isSetEmail;
			activateInfo.isActivatedLocation = reply.me.isActivatedLocation;
			JData.SetUser(reply.me.userID, reply.me.fmate, activateInfo);
		}
		for(NestServer.Profile p : reply.users)
		{
			UserInfo userInfo = new UserInfo();
			userInfo.userID = p.userID;
			userInfo.phoneNumber = p.phoneNumber;
			userInfo.avatarPicture = p.avatarPicture;
			userInfo.isFriend = p.isFriend;
			BasicUserInfo basicUserInfo = new BasicUserInfo();
			basicUserInfo.firstName = p.firstName;
			basicUserInfo.lastName = p.lastName;
			basicUserInfo.avatarPicture = p.avatarPicture;
			UserInfoDetail userInfoDetail = new UserInfoDetail();
			userInfoDetail.newMsgCount = p.newMsgCount;
			userInfoDetail.newCommentCount = p.newCommentCount;
			userInfoDetail.newFollowerCount = p.newFollowerCount;
			userInfoDetail.email = p.email;
			userInfoDetail.gender = p.gender;
			SocialScore socialScore = null;
			if(p.hasScore)
			{
				socialScore = new SocialScore();
				socialScore.socialScore = p.socialScore;
				socialScore.socialTime = p.socialTime;
			}
			JData.SetUserInfo(userInfo, basicUserInfo, userInfoDetail, socialScore, p.isFollower);
		}
		if(reply.friendsOf != null)
		{
			JData.SetFriends(reply.friendsOf, reply.friends);
		}
		if(reply.gameFriends != null)
		{
			JData.SetGameFriends(reply.gameCode, reply.gameFriends);
		}
		for(NestServer.Story s : reply.stories)
		{
			MyStoryInfo info = new MyStoryInfo();
			info.userID = s.author;
			info.words = s.words;
			info.index = s.index;
			info.time = s.time;
			info.emotionID = s.emotionID;
			JData.SetMyStoryInfo(info);
		}
		if(reply.sns != null)
		{
			for(Map.Entry<String, String> e : reply.sns.entrySet())
			{
				JData.SetSNSUserInfo(e.getKey(), e.getValue());
			}
		}
	}

	// ------------------------------------------------------------------ entry

	/**
	 * ET_OnLogin [userID]; ET_OnWrongResponseCode [UnknownID | WrongPassword | QuitUser].
	 */
	public static long Login(String userID, String password)
	{
		Reply reply = Server().Login(userID, password, Game());
		if(reply.result == Result.QuitUser)
		{
			reply.result = Result.OK;
			return Answer(reply, EventType.ET_OnWrongResponseCode, Result.QuitUser.name());
		}
		return Answer(NewRequestID(), reply, true, EventType.ET_OnLogin, new String[] { userID });
	}

	/**
	 * ET_OnJoin [userID] (the new user is logged in); ET_OnWrongResponseCode [the result code].
	 */
	public static long Join(String userID, String password, String year, String month, String day, String gender,
			String firstName, String lastName, String email, String introduce, byte[] png, int pngLength)
	{
		Reply reply = Server().Join(userID, password, year, month, day, gender, firstName, lastName, email, introduce, png, pngLength, Game());
		return Answer(NewRequestID(), reply, true, EventType.ET_OnJoin, new String[] { userID });
	}

	/**
	 * ET_OnJoinIDOK; ET_OnJoinDuplicatedID [three free ids]; ET_OnJoinInvalidLetters; ET_OnJoinInvalidLetterCount.
	 */
	public static long CheckID(String userID)
	{
		Reply reply = Server().CheckID(userID);
		switch(reply.result)
		{
		case DuplicatedID: reply.result = Result.OK; return Answer(reply, EventType.ET_OnJoinDuplicatedID, reply.values);
		case InvalidLetters: reply.result = Result.OK; return Answer(reply, EventType.ET_OnJoinInvalidLetters);
		case InvalidLetterCount: reply.result = Result.OK; return Answer(reply, EventType.ET_OnJoinInvalidLetterCount);
		default: return Answer(reply, EventType.ET_OnJoinIDOK);
		}
	}

	/**
	 * ET_OnJoinEMailOK; ET_OnJoinDuplicatedEMail.
	 */
	public static long CheckEmail(String email)
	{
		Reply reply = Server().CheckEmail(email);
		if(reply.result == Result.DuplicatedEMail)
		{
			reply.result = Result.OK;
			return Answer(reply, EventType.ET_OnJoinDuplicatedEMail);
		}
		return Answer(reply, EventType.ET_OnJoinEMailOK);
	}

	/**
	 * ET_OnEcertId; ET_OnEcertInvalidEmail.
	 */
	public static long EcertId(String email)
	{
		Reply reply = Server().EcertId(email);
		if(reply.result == Result.UnknownEMail)
		{
			reply.result = Result.OK;
			return Answer(reply, EventType.ET_OnEcertInvalidEmail);
		}
		return Answer(reply, EventType.ET_OnEcertId);
	}

	/**
	 * ET_OnEcertPwd [the address the mail went to]; ET_OnEcertInvalidId; ET_OnEcertDontExistEmail;
	 * ET_OnEcertInvalidPwEmail.
	 */
	public static long EcertPassword(String userID, String email)
	{
		Reply reply = Server().EcertPassword(userID, email);
		EventType eventType = EventType.ET_OnEcertPwd;
		switch(reply.result)
		{
		case UnknownID: eventType = EventType.ET_OnEcertInvalidId; break;
		case NoEMail: eventType = EventType.ET_OnEcertDontExistEmail; break;
		case InvalidEMail: eventType = EventType.ET_OnEcertInvalidPwEmail; break;
		default: break;
		}
		reply.result = Result.OK;
		return Answer(reply, eventType, reply.values);
	}

	// ------------------------------------------------------------------ the user

	/**
	 * ET_OnReceiveUserInfo [userID]; ET_OnQuitUserID [userID] for one who has quit or doesn't exist.
	 */
	public static long RequestUserInfo(String userID)
	{
		return Answer(Server().UserInfo(Me(), userID, Game()), EventType.ET_OnReceiveUserInfo, userID);
	}

	/**
	 * ET_OnSearchUser [the id found] or [] when no user has that id.
	 */
	public static long SearchUser(String userID)
	{
		Reply reply = Server().SearchUser(Me(), userID, Game());
		return Answer(reply, EventType.ET_OnSearchUser, reply.values);
	}

	/**
	 * ET_OnChangedGender [] when the gender changed, then ET_OnReceiveUserInfo [userID];
	 * ET_OnWrongResponseCode [DuplicatedEMail].
	 */
	public static long EditUserInfo(String email, String gender)
	{
		final boolean genderChanged = JData.GetUserInfoDetail(Me()).gender.compareTo(gender) != 0;
		final Reply reply = Server().EditInfo(Me(), email, gender, Game());
		final long requestID = NewRequestID();
		if(reply.result == Result.OK && genderChanged)
		{
			JNestManager.Post(new Runnable() {
				public void run() {
					Store(reply);
					JNestManager.Dispatch(EventType.ET_OnChangedGender, new String[0], requestID);
				}
			});
		}
		return Answer(requestID, reply, false, EventType.ET_OnReceiveUserInfo, new String[] { Me() });
	}

	/**
	 * ET_OnSetPassword; ET_OnWrongResponseCode [InvalidPasswordLength].
	 */
	public static long SetPassword(String password)
	{
		return Answer(Server().SetPassword(Me(), password, Game()), EventType.ET_OnSetPassword);
	}

	/**
	 * ET_OnNotifiedNewFollowerCount; seen sets the count of new followers back to 0.
	 */
	public static long NewFollowerInfo(boolean seen)
	{
		return Answer(Server().NewFollowerCount(Me(), seen, Game()), EventType.ET_OnNotifiedNewFollowerCount);
	}

	/**
	 * ET_OnImageUploaded.
	 */
	public static long UploadImage(int pictureIndex, byte[] data, int length)
	{
		return Answer(Server().UploadImage(Me(), pictureIndex, data, length), EventType.ET_OnImageUploaded);
	}

	/**
	 * The uploaded picture becomes the avatar: ET_OnReceiveUserInfo [userID]; ET_OnWrongResponseCode [NoPicture].
	 */
	public static long ChangeUserAvator(int pictureIndex)
	{
		return Answer(Server().ChangeAvatar(Me(), pictureIndex, Game()), EventType.ET_OnReceiveUserInfo, Me());
	}

	/**
	 * A location fix of the device, reported for the near search; no event.
	 */
	public static long UserLocate(float latitude, float longitude)
	{
		Server().Locate(Me(), latitude, longitude);
		return NewRequestID();
	}

	private static final Runnable _networkLoop = new Runnable() {
		public void run() {
			Answer(Server().UserInfo(Me(), Me(), Game()), EventType.ET_OnRenewUserNews);
			NewFollowerInfo(false);
			JNestManager.PostDelayed(this, 5000);
		}
	};

	/**
	 * While on, asks for the user's news at once and then every 5 seconds: ET_OnRenewUserNews (new
	 * messages and comments) and ET_OnNotifiedNewFollowerCount. The screens turn it on while they show.
	 */
	public static void OnNetworkLoop(boolean on)
	{
		NestDebug.Log("OnNetworkLoop " + on);
		JNestManager.RemoveCallbacks(_networkLoop);
		if(on)
		{
			_networkLoop.run();
		}
	}

	/**
	 * The recipient's count of new messages rises: ET_OnMessageSent [userID]; ET_OnQuitUserID [userID].
	 */
	public static long SendMessage(String userID, String text)
	{
		return Answer(Server().SendMessage(Me(), userID, text), EventType.ET_OnMessageSent, userID);
	}

	// ------------------------------------------------------------------ friends

	/**
	 * A follow answer; when it changes the user's game friends, the list is asked again (ET_OnGameFriendListN).
	 */
	private static long FollowAnswer(Reply reply, EventType eventType, String userID)
	{
		long requestID = Answer(reply, eventType, userID);
		if(reply.gameFriends != null && !TextUtils.join(" ", reply.gameFriends).equals(JData.GetGameFriends(Game())))
		{
			GetGameFriendListN(Me(), Game(), 0, 0);
		}
		return requestID;
	}

	/**
	 * ET_OnFollowerAdded [userID]; ET_OnQuitUserID [userID]; ET_OnWrongResponseCode [Self | Denied].
	 */
	public static long AddFriend(String userID)
	{
		return FollowAnswer(Server().Follow(Me(), userID, Game()), EventType.ET_OnFollowerAdded, userID);
	}

	/**
	 * ET_OnFollowerRemoved [userID]; ET_OnQuitUserID [userID].
	 */
	public static long RemoveFriend(String userID)
	{
		return FollowAnswer(Server().Unfollow(Me(), userID, Game()), EventType.ET_OnFollowerRemoved, userID);
	}

	/**
	 * ET_OnDenyAdd [userID], then ET_OnFollowerRemoved [userID] (the follow ends both ways);
	 * ET_OnDenyCountLimitError; ET_OnQuitUserID [userID].
	 */
	public static long DenyAdd(String userID)
	{
		Reply reply = Server().DenyAdd(Me(), userID, Game());
		long requestID = FollowAnswer(reply, EventType.ET_OnDenyAdd, userID);
		if(reply.result == Result.OK)
		{
			Answer(reply, EventType.ET_OnFollowerRemoved, userID);
		}
		return requestID;
	}

	/**
	 * ET_OnDenyList [the denied ids].
	 */
	public static long DenyList()
	{
		Reply reply = Server().DenyList(Me(), Game());
		return Answer(reply, EventType.ET_OnDenyList, reply.values);
	}

	/**
	 * ET_OnDenyRemove.
	 */
	public static long DenyRemove(String userID)
	{
		return Answer(Server().DenyRemove(Me(), userID), EventType.ET_OnDenyRemove);
	}

	/**
	 * ET_OnFriendGetFriend; then JData.GetFriendCount(userID) and GetFriendInfoFromIndex(userID, i).
	 */
	public static long GetFriendListOnly(String userID)
	{
		return Answer(Server().FriendList(Me(), userID, Game()), EventType.ET_OnFriendGetFriend, userID);
	}

	/**
	 * ET_OnGameFriendListN; then JData.GetGameFriends(gameCode) and GetSocialScore(id). A count of 0 asks for all.
	 */
	public static long GetGameFriendListN(String userID, String gameCode, int page, int count)
	{
		return Answer(Server().GameFriendList(Me(), userID, gameCode, page, count), EventType.ET_OnGameFriendListN, userID);
	}

	/**
	 * ET_OnFriendGetsFollower [the user's follower count, then the ids of the page]; pages count from 1.
	 */
	public static long GetSimpleFollowerListOnly(String userID, int page, int count)
	{
		Reply reply = Server().FollowerList(Me(), userID, page, count, Game());
		return Answer(reply, EventType.ET_OnFriendGetsFollower, reply.values);
	}

	/**
	 * ET_OnRecommendList [ids] of users with a social score in the current game near the user's.
	 */
	public static long GetEquivalentLevelList(String userID)
	{
		return Recommend(Recommend.EquivalentLevel, userID);
	}

	/**
	 * ET_OnRecommendList [ids] of users with a higher social score in the current game, highest first.
	 */
	public static long GetHighLevelList(String userID)
	{
		return Recommend(Recommend.HighLevel, userID);
	}

	/**
	 * ET_OnRecommendList [ids] of users of the other gender.
	 */
	public static long GetOppositeGenderList(String userID)
	{
		return Recommend(Recommend.OppositeGender, userID);
	}

	/**
	 * ET_OnRecommendList [ids] of users within a few km of the user's last location, nearest first.
	 */
	public static long GetNearFriendList(String userID)
	{
		return Recommend(Recommend.Near, userID);
	}

	private static long Recommend(Recommend type, String userID)
	{
		Reply reply = Server().RecommendList(Me(), type, userID, Game());
		return Answer(reply, EventType.ET_OnRecommendList, reply.values);
	}

	/**
	 * ET_OnSNSFindFriend [ids of the Nest users among the Facebook friends]; then JData.GetSNSUserInfo(facebookID).
	 */
	public static long FindFacebookFriends(String myFacebookID, String[] facebookIDs)
	{
		Reply reply = Server().FacebookFriends(Me(), myFacebookID, facebookIDs, Game());
		return Answer(reply, EventType.ET_OnSNSFindFriend, reply.values);
	}

	// ------------------------------------------------------------------ address book

	/**
	 * ET_OnReceivedCollected.
	 */
	public static long AddrbookCollection(String myPhoneNumber, String deviceID)
	{
		return Answer(Server().AddrbookCollection(Me(), myPhoneNumber, deviceID), EventType.ET_OnReceivedCollected);
	}

	/**
	 * ET_OnReceivedAddrbookList [the count of friends added, then the ids of the Nest users found].
	 */
	public static long AddrbookList(String gameCode, String[] entries)
	{
		Reply reply = Server().AddrbookList(Me(), gameCode, entries);
		return Answer(reply, EventType.ET_OnReceivedAddrbookList, reply.values);
	}

	/**
	 * ET_OnSmsInvitation; ET_OnSmsAlreadySend when this invitation went before.
	 */
	public static long SmsInvitation(String toPhoneNumber, String myPhoneNumber, String gameCode)
	{
		Reply reply = Server().SmsInvitation(Me(), toPhoneNumber, myPhoneNumber, gameCode);
		if(reply.result == Result.AlreadySent)
		{
			reply.result = Result.OK;
			return Answer(reply, EventType.ET_OnSmsAlreadySend);
		}
		return Answer(reply, EventType.ET_OnSmsInvitation);
	}

	// ------------------------------------------------------------------ stories

	/**
	 * ET_OnTodayRead [story indexes, newest first, then "true"/"false" for more]; start 0 reads from
	 * the newest, else from the story before that index.
	 */
	public static long TodayRead(String ownerUserID, int start, int count)
	{
		Reply reply = Server().StoryRead(Me(), ownerUserID, start, count);
		return Answer(reply, EventType.ET_OnTodayRead, reply.values);
	}

	/**
	 * ET_OnTodayWrite [the new story's index].
	 */
	public static long TodayWrite(String ownerUserID, int emotionID, String text)
	{
		Reply reply = Server().StoryWrite(Me(), ownerUserID, emotionID, text);
		return Answer(reply, EventType.ET_OnTodayWrite, reply.values);
	}

	/**
	 * ET_OnTodayDel [index]; ET_OnWrongResponseCode [NoStory].
	 */
	public static long TodayDel(String ownerUserID, final int index)
	{
		Reply reply = Server().StoryDelete(Me(), ownerUserID, index);
		if(reply.result == Result.OK)
		{
			JNestManager.Post(new Runnable() {
				public void run() {
					JData.RemoveMyStoryInfo(index);
				}
			});
		}
		return Answer(reply, EventType.ET_OnTodayDel, reply.values);
	}

	/**
	 * ET_OnTodayChg [index]; ET_OnWrongResponseCode [NoStory].
	 */
	public static long TodayChg(String ownerUserID, int index, int emotionID)
	{
		Reply reply = Server().StoryChange(Me(), ownerUserID, index, emotionID);
		return Answer(reply, EventType.ET_OnTodayChg, reply.values);
	}
}
