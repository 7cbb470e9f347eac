package com.valdalin.nest.core;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import com.valdalin.nest.NestManager;
import com.valdalin.nest.core.JTypes.EventType;
import com.valdalin.nest.data.BasicUserInfo;
import com.valdalin.nest.server.NestServer;
import com.valdalin.nest.ui.AndroidUIController.UIType;
import com.valdalin.nest.ui.EventObserver;
import com.valdalin.nest.ui.EventSubject;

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
	public void LocationActivationIsKeptByTheServer() {
		Join("alice1");
		AssertAnswer(JRequestProcedure.UserLocateActive("alice1", false), EventType.ET_OnChangedLocationActivated);
		assertFalse(JData.GetActivateInfo().isActivatedLocation);
		Login("alice1");
		assertFalse(JData.GetActivateInfo().isActivatedLocation);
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

}
