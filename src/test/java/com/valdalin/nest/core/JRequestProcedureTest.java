package com.valdalin.nest.core;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import com.valdalin.nest.NestManager;
import com.valdalin.nest.core.JTypes.EventType;
import com.valdalin.nest.data.BasicUserInfo;
import com.valdalin.nest.data.MyStoryInfo;
import com.valdalin.nest.server.NestServer;
import com.valdalin.nest.ui.AndroidUIController.UIType;
import com.valdalin.nest.ui.EventObserver;
import com.valdalin.nest.ui.EventSubject;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** Each request as the screens send it: its answer event, the params, and what JData then holds. */
@RunWith(RobolectricTestRunner.class)
public class JRequestProcedureTest {
	private static final String GAME = "com.renmelor.RuleTheSky";

	private final List<Object[]> _events = new ArrayList<Object[]>();
	private final EventObserver _observer = new EventObserver() {
		public void Update(EventType eventType, String[] paramContainer, long requestID) {
			_events.add(new Object[] { eventType, paramContainer, requestID });
		}
	};

	@Before
	public void SetUp() {
		NestServer.Reset();
		JData.Clear();
		NestManager.SharedInstance().Initialize(Robolectric.buildActivity(Activity.class).setup().get());
		EventSubject.SharedInstance().registerObserver(UIType.UT_Main, _observer);
	}

	@After
	public void TearDown() {
		EventSubject.SharedInstance().removeObserver(UIType.UT_Main, _observer);
	}

	/** The answers to the request: none inside the call, then its events in order. */
	private List<Object[]> Answers(long requestID) {
		assertTrue(requestID > 0);
		shadowOf(Looper.getMainLooper()).idle();
		List<Object[]> answers = new ArrayList<Object[]>();
		for(Object[] e : _events) {
			if((Long)e[2] == requestID) answers.add(e);
		}
		return answers;
	}

	private void AssertAnswer(long requestID, EventType eventType, String... params) {
		List<Object[]> answers = Answers(requestID);
		assertEquals(1, answers.size());
		assertEquals(eventType, answers.get(0)[0]);
		assertArrayEquals(params, (String[])answers.get(0)[1]);
	}

	private void Join(String id) {
		AssertAnswer(JRequestProcedure.Join(id, "secret1", "1990", "01", "01", "0", "First" + id, "Last", id + "@mail.example", "hi", null, 0), EventType.ET_OnJoin, id);
	}

	private void Login(String id) {
		AssertAnswer(JRequestProcedure.Login(id, "secret1"), EventType.ET_OnLogin, id);
	}

	@Test
	public void SignUpChecksThenJoinLogsIn() {
		long first = JRequestProcedure.CheckID("alice1");
		long second = JRequestProcedure.CheckEmail("alice@mail.example");
		assertNotEquals(first, second);
		assertTrue(_events.isEmpty());
		AssertAnswer(first, EventType.ET_OnJoinIDOK);
		AssertAnswer(second, EventType.ET_OnJoinEMailOK);

		AssertAnswer(JRequestProcedure.Join("alice1", "secret1", "1990", "05", "07", "1", "Alice", "Smith", "alice@mail.example", "hello", new byte[] { 1, 2, 3 }, 3), EventType.ET_OnJoin, "alice1");
		assertEquals("alice1", JData.GetUserID());
		assertFalse(JData.IsFMate());
		assertTrue(JData.GetActivateInfo().isSetPassword);
		assertFalse(JData.GetActivateInfo().isSetEmail);
		assertTrue(JData.GetActivateInfo().isActivatedLocation);
		assertEquals("alice@mail.example", JData.GetUserInfoDetail("alice1").email);
		assertEquals("1", JData.GetUserInfoDetail("alice1").gender);
		assertEquals("Alice", JData.GetBasicUserInfo("alice1").firstName);
		assertTrue(JData.GetCurrentUserInfo().avatarPicture.startsWith("http://127.0.0.1:"));
		assertEquals(0, JData.GetFriendCount("alice1"));
	}

	@Test
	public void LoginAnswersByAccount() {
		Join("alice1");
		JData.Clear();
		AssertAnswer(JRequestProcedure.Login("alice1", "wrong99"), EventType.ET_OnWrongResponseCode, "WrongPassword");
		AssertAnswer(JRequestProcedure.Login("nobody1", "secret1"), EventType.ET_OnWrongResponseCode, "UnknownID");
		assertEquals("", JData.GetUserID());
		Login("alice1");
		assertEquals("alice1", JData.GetUserID());
		NestServer.SharedInstance().Quit("alice1");
		AssertAnswer(JRequestProcedure.Login("alice1", "secret1"), EventType.ET_OnWrongResponseCode, "QuitUser");
	}

	@Test
	public void IdAndEmailChecksRefuseBadOrTakenValues() {
		Join("alice1");
		Join("alice11");
		List<Object[]> answers = Answers(JRequestProcedure.CheckID("ALICE1"));
		assertEquals(EventType.ET_OnJoinDuplicatedID, answers.get(0)[0]);
		assertArrayEquals(new String[] { "ALICE12", "ALICE13", "ALICE14" }, (String[])answers.get(0)[1]);
		answers = Answers(JRequestProcedure.CheckID("abcdefghijkl"));
		assertEquals(EventType.ET_OnJoinIDOK, answers.get(0)[0]);
		Join("abcdefghijkl");
		answers = Answers(JRequestProcedure.CheckID("abcdefghijkl"));
		assertArrayEquals(new String[] { "abcdefghijk1", "abcdefghijk2", "abcdefghijk3" }, (String[])answers.get(0)[1]);

		AssertAnswer(JRequestProcedure.CheckID("al ice"), EventType.ET_OnJoinInvalidLetters);
		AssertAnswer(JRequestProcedure.CheckID("abc"), EventType.ET_OnJoinInvalidLetterCount);
		AssertAnswer(JRequestProcedure.CheckID("abcdefghijklm"), EventType.ET_OnJoinInvalidLetterCount);
		AssertAnswer(JRequestProcedure.CheckEmail("Alice1@mail.example"), EventType.ET_OnJoinDuplicatedEMail);
		AssertAnswer(JRequestProcedure.CheckEmail("alice.mail.example"), EventType.ET_OnWrongResponseCode, "InvalidEMail");
		AssertAnswer(JRequestProcedure.Join("alice1", "secret1", "1990", "01", "01", "0", "A", "S", "new@mail.example", "", null, 0), EventType.ET_OnWrongResponseCode, "DuplicatedID");
		AssertAnswer(JRequestProcedure.Join("carol1", "secret1", "1990", "01", "01", "0", "C", "S", "alice1@mail.example", "", null, 0), EventType.ET_OnWrongResponseCode, "DuplicatedEMail");
		AssertAnswer(JRequestProcedure.Join("carol1", "short", "1990", "01", "01", "0", "C", "S", "carol@mail.example", "", null, 0), EventType.ET_OnWrongResponseCode, "InvalidPasswordLength");
	}

	@Test
	public void EmailCertificationAnswersFromTheAccounts() {
		Join("alice1");
		AssertAnswer(JRequestProcedure.EcertId("alice1@mail.example"), EventType.ET_OnEcertId);
		AssertAnswer(JRequestProcedure.EcertId("bob@mail.example"), EventType.ET_OnEcertInvalidEmail);
		AssertAnswer(JRequestProcedure.EcertPassword("alice1", ""), EventType.ET_OnEcertPwd, "alice1@mail.example");
		AssertAnswer(JRequestProcedure.EcertPassword("", "alice1@mail.example"), EventType.ET_OnEcertPwd, "alice1@mail.example");
		AssertAnswer(JRequestProcedure.EcertPassword("bob1", ""), EventType.ET_OnEcertInvalidId);
		AssertAnswer(JRequestProcedure.EcertPassword("alice1", "bob@mail.example"), EventType.ET_OnEcertDontExistEmail);
		AssertAnswer(JRequestProcedure.EcertPassword("", "bob@mail.example"), EventType.ET_OnEcertInvalidPwEmail);
	}

	@Test
	public void FollowMakesAFriendAndAFollower() {
		Join("bob1");
		Join("alice1");
		AssertAnswer(JRequestProcedure.AddFriend("bob1"), EventType.ET_OnFollowerAdded, "bob1");
		assertEquals(1, JData.GetFriendCount("alice1"));
		assertEquals("bob1", JData.GetFriendInfoFromIndex("alice1", 0).userID);
		assertEquals(JTypes.FollowType.FT_Friend.ordinal(), JData.GetFollowType("bob1"));
		assertEquals("bob1", JData.GetGameFriends(GAME));
		assertEquals("Firstbob1", JData.GetBasicUserInfo("bob1").firstName);

		Login("bob1");
		AssertAnswer(JRequestProcedure.NewFollowerInfo(false), EventType.ET_OnNotifiedNewFollowerCount);
		assertEquals(1, JData.GetUserInfoDetail("bob1").newFollowerCount);
		AssertAnswer(JRequestProcedure.GetSimpleFollowerListOnly("bob1", 1, 20), EventType.ET_OnFriendGetsFollower, "1", "alice1");
		assertEquals(JTypes.FollowType.FT_Follower.ordinal(), JData.GetFollowType("alice1"));
		AssertAnswer(JRequestProcedure.NewFollowerInfo(true), EventType.ET_OnNotifiedNewFollowerCount);
		assertEquals(0, JData.GetUserInfoDetail("bob1").newFollowerCount);
		AssertAnswer(JRequestProcedure.GetFriendListOnly("alice1"), EventType.ET_OnFriendGetFriend, "alice1");
		assertEquals("bob1", JData.GetFriendInfoFromIndex("alice1", 0).userID);

		Login("alice1");
		AssertAnswer(JRequestProcedure.RemoveFriend("bob1"), EventType.ET_OnFollowerRemoved, "bob1");
		assertEquals(0, JData.GetFriendCount("alice1"));
		assertEquals("", JData.GetGameFriends(GAME));
		assertEquals(JTypes.FollowType.FT_None.ordinal(), JData.GetFollowType("bob1"));
	}

	@Test
	public void FollowersComeTwentyAPageNewestFirst() {
		Join("star1");
		for(int i = 0; i < 21; i++) {
			Join("fan" + (100 + i));
			JRequestProcedure.AddFriend("star1");
		}
		Login("star1");
		List<Object[]> page = Answers(JRequestProcedure.GetSimpleFollowerListOnly("star1", 1, 20));
		String[] params = (String[])page.get(0)[1];
		assertEquals(21, params.length);
		assertEquals("21", params[0]);
		assertEquals("fan120", params[1]);
		AssertAnswer(JRequestProcedure.GetSimpleFollowerListOnly("star1", 2, 20), EventType.ET_OnFriendGetsFollower, "21", "fan100");
		AssertAnswer(JRequestProcedure.GetSimpleFollowerListOnly("star1", 3, 20), EventType.ET_OnFriendGetsFollower, "21");
	}

	@Test
	public void DenyEndsTheFollowingAndKeepsTheUserOff() {
		Join("alice1");
		Join("bob1");
		JRequestProcedure.AddFriend("alice1");
		Login("alice1");
		JRequestProcedure.AddFriend("bob1");
		AssertAnswer(JRequestProcedure.DenyAdd("bob1"), EventType.ET_OnDenyAdd, "bob1");
		assertEquals(0, JData.GetFriendCount("alice1"));
		AssertAnswer(JRequestProcedure.DenyList(), EventType.ET_OnDenyList, "bob1");
		BasicUserInfo info = new BasicUserInfo();
		assertTrue(JData.FillBasicUserInfo("bob1", info));
		assertEquals("Firstbob1", info.firstName);

		Login("bob1");
		assertEquals(0, JData.GetFriendCount("bob1"));
		AssertAnswer(JRequestProcedure.AddFriend("alice1"), EventType.ET_OnWrongResponseCode, "Denied");
		AssertAnswer(JRequestProcedure.SendMessage("alice1", "hi"), EventType.ET_OnWrongResponseCode, "Denied");
		AssertAnswer(JRequestProcedure.SearchUser("alice1"), EventType.ET_OnSearchUser);

		Login("alice1");
		AssertAnswer(JRequestProcedure.DenyRemove("bob1"), EventType.ET_OnDenyRemove);
		AssertAnswer(JRequestProcedure.DenyList(), EventType.ET_OnDenyList);
		Login("bob1");
		AssertAnswer(JRequestProcedure.AddFriend("alice1"), EventType.ET_OnFollowerAdded, "alice1");
	}

	@Test
	public void DenyStopsAtTheLimitAndQuitUsersAreAnsweredAsSuch() {
		for(int i = 0; i <= 20; i++) Join("pest" + (100 + i));
		Join("alice1");
		for(int i = 0; i < 20; i++) JRequestProcedure.DenyAdd("pest" + (100 + i));
		AssertAnswer(JRequestProcedure.DenyAdd("pest120"), EventType.ET_OnDenyCountLimitError);
		assertEquals(20, ((String[])Answers(JRequestProcedure.DenyList()).get(0)[1]).length);

		NestServer.SharedInstance().Quit("pest120");
		AssertAnswer(JRequestProcedure.AddFriend("pest120"), EventType.ET_OnQuitUserID, "pest120");
		AssertAnswer(JRequestProcedure.RemoveFriend("pest120"), EventType.ET_OnQuitUserID, "pest120");
		AssertAnswer(JRequestProcedure.RequestUserInfo("pest120"), EventType.ET_OnQuitUserID, "pest120");
		AssertAnswer(JRequestProcedure.SendMessage("pest120", "hi"), EventType.ET_OnQuitUserID, "pest120");
		AssertAnswer(JRequestProcedure.AddFriend("alice1"), EventType.ET_OnWrongResponseCode, "Self");
	}

	@Test
	public void StoriesAreReadWithACursorWrittenChangedAndDeleted() {
		Join("alice1");
		for(int i = 1; i <= 16; i++) {
			AssertAnswer(JRequestProcedure.TodayWrite("alice1", i, "story " + i), EventType.ET_OnTodayWrite, Integer.toString(i));
		}
		String[] page = (String[])Answers(JRequestProcedure.TodayRead("alice1", 0, 15)).get(0)[1];
		assertEquals(16, page.length);
		assertEquals("16", page[0]);
		assertEquals("2", page[14]);
		assertEquals("true", page[15]);
		MyStoryInfo story = new MyStoryInfo();
		assertTrue(JData.FillMyStoryInfo(16, story));
		assertEquals("alice1", story.userID);
		assertEquals("story 16", story.words);
		assertEquals(16, story.emotionID);
		AssertAnswer(JRequestProcedure.TodayRead("alice1", 2, 15), EventType.ET_OnTodayRead, "1", "false");

		AssertAnswer(JRequestProcedure.TodayChg("alice1", 1, 5), EventType.ET_OnTodayChg, "1");
		JData.FillMyStoryInfo(1, story);
		assertEquals(5, story.emotionID);
		AssertAnswer(JRequestProcedure.TodayDel("alice1", 1), EventType.ET_OnTodayDel, "1");
		assertFalse(JData.FillMyStoryInfo(1, story));
		AssertAnswer(JRequestProcedure.TodayDel("alice1", 1), EventType.ET_OnWrongResponseCode, "NoStory");

		Join("bob1");
		AssertAnswer(JRequestProcedure.TodayRead("bob1", 0, 15), EventType.ET_OnTodayRead, "false");
		AssertAnswer(JRequestProcedure.TodayDel("alice1", 2), EventType.ET_OnWrongResponseCode, "NoStory");
	}

	@Test
	public void GameFriendsCarryTheirSocialScores() {
		Join("bob1");
		Join("carol1");
		Join("alice1");
		NestServer.SharedInstance().SetSocialScore("bob1", GAME, 300);
		NestServer.SharedInstance().SetSocialScore("carol1", "other.game", 50);
		JRequestProcedure.AddFriend("bob1");
		JRequestProcedure.AddFriend("carol1");
		AssertAnswer(JRequestProcedure.GetGameFriendListN("alice1", GAME, 0, 0), EventType.ET_OnGameFriendListN, "alice1");
		assertEquals("carol1 bob1", JData.GetGameFriends(GAME));
		assertEquals(300, JData.GetSocialScore("bob1").socialScore);
		assertTrue(JData.GetSocialScore("bob1").socialTime > 0);
		assertNull(JData.GetSocialScore("carol1"));
		assertNull(JData.GetSocialScore("alice1"));
	}

	@Test
	public void AddressBookFindsNestUsersAndInvitationsAreSentOnce() {
		Join("bob1");
		AssertAnswer(JRequestProcedure.AddrbookCollection("821012345678", "02:00:00:00:00:00"), EventType.ET_OnReceivedCollected);
		Join("alice1");
		AssertAnswer(JRequestProcedure.AddrbookList(GAME, new String[] { "Bob[[01012345678", "null[[01099998888" }), EventType.ET_OnReceivedAddrbookList, "1", "bob1");
		assertEquals("01012345678", JData.GetUserInfo("bob1").phoneNumber);
		assertTrue(JData.GetUserInfo("bob1").isFriend);
		assertEquals(1, JData.GetFriendCount("alice1"));
		AssertAnswer(JRequestProcedure.AddrbookList(GAME, new String[] { "Bob[[01012345678" }), EventType.ET_OnReceivedAddrbookList, "0", "bob1");

		AssertAnswer(JRequestProcedure.SmsInvitation("01099998888", "", GAME), EventType.ET_OnSmsInvitation);
		AssertAnswer(JRequestProcedure.SmsInvitation("01099998888", "", GAME), EventType.ET_OnSmsAlreadySend);
	}

	@Test
	public void UploadedPictureBecomesTheAvatarServedOverHttp() throws Exception {
		Join("alice1");
		byte[] png = { (byte)0x89, 'P', 'N', 'G', 9, 8, 7 };
		AssertAnswer(JRequestProcedure.UploadImage(2, png, png.length), EventType.ET_OnImageUploaded);
		AssertAnswer(JRequestProcedure.ChangeUserAvator(2), EventType.ET_OnReceiveUserInfo, "alice1");
		String url = JData.GetCurrentUserInfo().avatarPicture;
		assertEquals(url, JData.GetUserInfo("alice1").avatarPicture);
		InputStream in = new URL(url).openStream();
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		for(int b; (b = in.read()) >= 0; ) out.write(b);
		in.close();
		assertArrayEquals(png, out.toByteArray());
		AssertAnswer(JRequestProcedure.ChangeUserAvator(5), EventType.ET_OnWrongResponseCode, "NoPicture");
	}

	@Test
	public void MessageRaisesTheRecipientsCount() {
		Join("bob1");
		Join("alice1");
		AssertAnswer(JRequestProcedure.SendMessage("bob1", "hello"), EventType.ET_OnMessageSent, "bob1");
		JRequestProcedure.SendMessage("bob1", "again");
		Login("bob1");
		assertEquals(2, JData.GetUserInfoDetail("bob1").newMsgCount);
	}

	@Test
	public void UserInfoAndSearchById() {
		Join("bob1");
		Join("alice1");
		AssertAnswer(JRequestProcedure.RequestUserInfo("bob1"), EventType.ET_OnReceiveUserInfo, "bob1");
		assertEquals("Firstbob1", JData.GetBasicUserInfo("bob1").firstName);
		assertEquals("", JData.GetUserInfoDetail("bob1").email);
		AssertAnswer(JRequestProcedure.SearchUser("bob1"), EventType.ET_OnSearchUser, "bob1");
		AssertAnswer(JRequestProcedure.SearchUser("nobody1"), EventType.ET_OnSearchUser);
	}

	@Test
	public void EditInfoAndPassword() {
		Join("bob1");
		Join("alice1");
		long id = JRequestProcedure.EditUserInfo("alice@new.example", "1");
		List<Object[]> answers = Answers(id);
		assertEquals(EventType.ET_OnChangedGender, answers.get(0)[0]);
		assertEquals(EventType.ET_OnReceiveUserInfo, answers.get(1)[0]);
		assertArrayEquals(new String[] { "alice1" }, (String[])answers.get(1)[1]);
		assertEquals("alice@new.example", JData.GetUserInfoDetail("alice1").email);
		assertEquals("1", JData.GetUserInfoDetail("alice1").gender);
		assertFalse(JData.GetActivateInfo().isSetEmail);
		AssertAnswer(JRequestProcedure.EditUserInfo("alice@new.example", "1"), EventType.ET_OnReceiveUserInfo, "alice1");
		AssertAnswer(JRequestProcedure.EditUserInfo("bob1@mail.example", "1"), EventType.ET_OnWrongResponseCode, "DuplicatedEMail");

		NestServer.SharedInstance().SetPasswordUnset("alice1");
		Login("alice1");
		assertFalse(JData.GetActivateInfo().isSetPassword);
		AssertAnswer(JRequestProcedure.SetPassword("abc"), EventType.ET_OnWrongResponseCode, "InvalidPasswordLength");
		AssertAnswer(JRequestProcedure.SetPassword("newsecret"), EventType.ET_OnSetPassword);
		assertTrue(JData.GetActivateInfo().isSetPassword);
		AssertAnswer(JRequestProcedure.Login("alice1", "newsecret"), EventType.ET_OnLogin, "alice1");
	}

	@Test
	public void RecommendationsLeaveOutTheUserAndFriends() {
		Join("dave1");
		JRequestProcedure.EditUserInfo("dave1@mail.example", "1");
		Join("carol1");
		JRequestProcedure.AddFriend("dave1");
		Join("bob1");
		Join("alice1");
		JRequestProcedure.EditUserInfo("alice1@mail.example", "0");
		NestServer.SharedInstance().SetSocialScore("alice1", GAME, 1000);
		NestServer.SharedInstance().SetSocialScore("bob1", GAME, 1100);
		NestServer.SharedInstance().SetSocialScore("carol1", GAME, 5000);
		NestServer.SharedInstance().SetSocialScore("dave1", GAME, 700);
		JRequestProcedure.AddFriend("carol1");

		AssertAnswer(JRequestProcedure.GetFriendsFriendList("carol1"), EventType.ET_OnRecommendList, "dave1");
		AssertAnswer(JRequestProcedure.GetEquivalentLevelList("alice1"), EventType.ET_OnRecommendList, "bob1");
		AssertAnswer(JRequestProcedure.GetHighLevelList("alice1"), EventType.ET_OnRecommendList, "bob1");
		AssertAnswer(JRequestProcedure.GetOppositeGenderList("alice1"), EventType.ET_OnRecommendList, "dave1");
		assertEquals(700, JData.GetSocialScore("dave1").socialScore);
		AssertAnswer(JRequestProcedure.GetNearFriendList("alice1"), EventType.ET_OnRecommendList);
	}

	@Test
	public void FacebookFriendsAreMatchedToNestUsers() {
		Join("bob1");
		JRequestProcedure.FindFacebookFriends("fb_bob", new String[0]);
		Join("alice1");
		AssertAnswer(JRequestProcedure.FindFacebookFriends("fb_alice", new String[] { "fb_bob", "fb_zed" }), EventType.ET_OnSNSFindFriend, "bob1");
		assertEquals("bob1", JData.GetSNSUserInfo("fb_bob").userID);
		assertNull(JData.GetSNSUserInfo("fb_zed").userID);
	}
}
