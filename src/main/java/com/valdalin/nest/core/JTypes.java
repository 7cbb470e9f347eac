package com.valdalin.nest.core;

public class JTypes {
	public static final String NEST_NAME = "Nest";
	public static final String OK_STRING = "OK";
	public static final String MORE_STRING = "More";

	/**
	 * Events of the core. The ordinal is what JNestManager.OnEvent carries; screens match some of
	 * them by name, so the names stay as they are.
	 */
	public enum EventType
	{
		// sent by the client through JNestManager.OnEvent
		CET_OnUserImage,
		CET_OnFacebookLogin,
		CET_OnGetContact,

		// entry
		ET_OnLogin,
		ET_OnLogout,
		ET_OnJoin,
		ET_OnJoinIDOK,
		ET_OnJoinDuplicatedID,
		ET_OnJoinInvalidLetters,
		ET_OnJoinInvalidLetterCount,
		ET_OnJoinEMailOK,
		ET_OnJoinDuplicatedEMail,
		ET_OnEcertId,
		ET_OnEcertInvalidEmail,
		ET_OnEcertPwd,
		ET_OnEcertInvalidId,
		ET_OnEcertDontExistEmail,
		ET_OnEcertInvalidPwEmail,
		ET_OnWrongResponseCode,

		// user
		ET_OnReceiveUserInfo,
		ET_OnChangedGender,
		ET_OnChangedLocationActivated,
		ET_OnSetPassword,
		ET_OnImageUploaded,
		ET_OnNotifiedNewFollowerCount,
		ET_OnRenewUserNews,
		ET_OnNewBDComment,
		ET_OnConfirmNewBDComment,
		ET_OnQuitUserID,
		ET_OnSearchUser,

		// friends
		ET_OnFollowerAdded,
		ET_OnFollowerRemoved,
		ET_OnFriendGetFriend,
		ET_OnFriendGetsFriend,
		ET_OnFriendGetsFollower,
		ET_OnGameFriendListN,
		ET_OnRecommendList,
		ET_OnDenyAdd,
		ET_OnDenyCountLimitError,
		ET_OnDenyList,
		ET_OnDenyRemove,
		ET_OnFoundPhoneFriend,
		ET_OnSNSFindFriend,

		// address book
		ET_OnReceivedCollected,
		ET_OnReceivedAddrbookList,
		ET_OnSmsInvitation,
		ET_OnSmsAlreadySend,

		// stories and messages
		ET_OnTodayRead,
		ET_OnTodayWrite,
		ET_OnTodayDel,
		ET_OnTodayChg,
		ET_OnMessageSent
	}

	/**
	 * How a user stands to the current user: FT_Friend when the current user follows them.
	 */
	public enum FollowType
	{
		FT_None,
		FT_Friend,
		FT_Follower,
		FT_Me
	}
}
