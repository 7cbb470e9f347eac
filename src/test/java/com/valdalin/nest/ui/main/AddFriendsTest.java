package com.valdalin.nest.ui.main;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.valdalin.nest.JNestManager;
import com.valdalin.nest.NestManager;
import com.valdalin.nest.core.JCustomFunction;
import com.valdalin.nest.core.JData;
import com.valdalin.nest.core.JRequestProcedure;
import com.valdalin.nest.server.NestServer;
import com.valdalin.nest.ui.LayoutController;
import com.valdalin.nest.ui.LayoutStackController;
import com.valdalin.nest.ui.adapter.OneLineGroupViewAdapter;
import com.valdalin.nest.ui.adapter.TwoLineGroupViewAdapter;
import com.valdalin.nest.ui.main.type.FindFriendsType;
import com.valdalin.nest.data.SNSUserInfo;
import com.facebook.android.Facebook;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.util.ReflectionHelpers;

/** The add-friends tab of the social main screen, as a logged-in user taps through it. */
@RunWith(RobolectricTestRunner.class)
public class AddFriendsTest {
	private static final String GAME = "com.renmelor.RuleTheSky";
	private ActivityController<MainActivity> _controller;
	private MainActivity _main;

	@Before
	public void SetUp() {
		System.loadLibrary("Game");
		NestServer.Reset();
		JData.Clear();
		Activity game = Robolectric.buildActivity(Activity.class).setup().get();
		shadowOf(game.getApplication()).grantPermissions(Manifest.permission.READ_PHONE_STATE, Manifest.permission.ACCESS_FINE_LOCATION);
		NestManager.SharedInstance().Initialize(game);
		Facebook.SetAccount(null, null);
	}

	/** The screens stop observing the core's events. */
	@After
	public void TearDown() {
		if(_controller != null) {
			_controller.pause().stop().destroy();
		}
	}

	private void Join(String id, String gender, int score) {
		JRequestProcedure.Join(id, "secret1", "1990", "01", "01", gender, "F" + id, "L" + id, id + "@mail.example", "hi", null, 0);
		Idle();
		NestServer.SharedInstance().CertifyEmail(id);
		NestServer.SharedInstance().SetSocialScore(id, GAME, score);
	}

	private void Login(String id) {
		JRequestProcedure.Login(id, "secret1");
		Idle();
	}

	private static void Idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** The engine's call opens the social screen; the user taps the add-friends tab. */
	private void Open() {
		JNestManager.ShowMainDlg(true);
		Intent intent = shadowOf(JCustomFunction._superActivity).getNextStartedActivity();
		_controller = Robolectric.buildActivity(MainActivity.class, intent).setup();
		_main = _controller.get();
		Idle();
		Click(_main.findViewById(Id("nest_main_tab_bt_addfriends")));
	}

	private static int Id(String name) {
		return JCustomFunction.GetResourceID(name, "id");
	}

	private static void Click(View v) {
		assertTrue(v.performClick());
		Idle();
	}

	private LayoutController Top() {
		return ((LayoutStackController)ReflectionHelpers.getField(_main, "_addFriendsLayoutStackController")).GetTopLayoutController();
	}

	private static <T extends View> T Find(LayoutController screen, String name) {
		return ((View)ReflectionHelpers.getField(screen, "_layout")).findViewById(Id(name));
	}

	private static void Tap(ListView list, int position) {
		list.performItemClick(null, position, 0);
		Idle();
	}

	/** Taps the find row that reads as the type's contents. */
	private LayoutController TapFind(FindFriendsType type) {
		ListView find = _main.findViewById(Id("nest_main_addfriends_find_area"));
		for(int position = 0; position < find.getAdapter().getCount(); position++) {
			TextView content = find.getAdapter().getView(position, null, find).findViewById(Id("nest_addfriendscell_content"));
			if(content != null && content.getText().toString().equals(type.getContents())) {
				Tap(find, position);
				return Top();
			}
		}
		throw new AssertionError("no row for " + type);
	}

	private static String Title(LayoutController screen) {
		return ReflectionHelpers.getField(screen, "_title");
	}

	/** The user ids a friend list shows, after its answer. */
	private static String Rows(LayoutController list) {
		StringBuilder ids = new StringBuilder();
		ListView lv = Find(list, "nest_friendlist_lv");
		for(int i = 0; i < lv.getAdapter().getCount(); i++) {
			ids.append(ids.length() > 0 ? " " : "").append(((TwoLineGroupViewAdapter.Data)lv.getAdapter().getItem(i))._info);
		}
		return ids.toString();
	}

	private void PopToRoot() {
		Click(_main.findViewById(Id("nest_main_tab_bt_addfriends")));
		assertTrue(Top() instanceof AddFriendsLayoutController);
	}

	@Test
	public void FindSectionsListUsersAndOpenTheirInfo() {
		Join("bob1", "1", 1050);
		Join("carl", "0", 5000);
		Join("alice", "0", 1000);
		Open();

		// the invite page and back to the find sections
		ListView find = _main.findViewById(Id("nest_main_addfriends_find_area"));
		WebView invite = _main.findViewById(Id("nest_main_addfriends_invite_area"));
		Click(_main.findViewById(Id("nest_addfriends_tab_menu_bt_right")));
		assertEquals(View.VISIBLE, invite.getVisibility());
		assertEquals(View.INVISIBLE, find.getVisibility());
		assertEquals(JCustomFunction.JGetWebInviteUrl("alice"), shadowOf(invite).getLastLoadedUrl());
		Click(_main.findViewById(Id("nest_addfriends_tab_menu_bt_left")));
		assertEquals(View.VISIBLE, find.getVisibility());

		LayoutController list = TapFind(FindFriendsType.EquivalentLevel);
		assertTrue(list instanceof FriendListLayoutController);
		assertEquals(JCustomFunction.JGetString("ui_addfriends_recom_equivalent"), ((TextView)_main.findViewById(Id("nest_main_addfriends_tv_navtitle"))).getText().toString());
		assertEquals("bob1", Rows(list));
		Tap((ListView)Find(list, "nest_friendlist_lv"), 0);
		assertTrue(Top() instanceof FriendInfoLayoutController);
		assertEquals("bob1", Title(Top()));
		PopToRoot();

		assertEquals("carl bob1", Rows(TapFind(FindFriendsType.HighLevel)));
		PopToRoot();
		assertEquals("bob1", Rows(TapFind(FindFriendsType.OppositeGender)));
		PopToRoot();

		// find by Nest id
		LayoutController search = TapFind(FindFriendsType.NestID);
		assertTrue(search instanceof NestFriendLayoutController);
		((EditText)Find(search, "nest_nestfriend_et_id")).setText("carl");
		Click(Find(search, "nest_nestfriend_bt_search"));
		assertTrue(Top() instanceof FriendInfoLayoutController);
		assertEquals("carl", Title(Top()));
	}

	@Test
	public void FacebookFriendsAfterLoginNestUsersFirst() {
		Join("bob1", "1", 0);
		JRequestProcedure.FindFacebookFriends("fb-bob", new String[0]);
		Join("alice", "0", 0);
		Facebook.SetAccount("fb-alice", "Alice");
		Facebook.AddFriend("fb-carol", "Carol C");
		Facebook.AddFriend("fb-bob", "Bob B");
		Open();

		LayoutController screen = TapFind(FindFriendsType.Facebook);
		assertTrue(screen instanceof SocialFriendsLayoutController);
		ListView list = Find(screen, "nest_socialfriends_lv");
		assertEquals(2, list.getAdapter().getCount());
		View bob = list.getAdapter().getView(0, null, list);
		assertEquals("bob1", ((SNSUserInfo)((OneLineGroupViewAdapter.Data)list.getAdapter().getItem(0))._info).userID);
		assertEquals("Bob B", ((TextView)bob.findViewById(Id("nest_fbthumbnail_tv_info"))).getText().toString());
		View carol = list.getAdapter().getView(1, null, list);
		assertEquals("Invite", carol.findViewById(Id("nest_fbthumbnail_oib")).getContentDescription().toString());
		assertNull(((SNSUserInfo)((OneLineGroupViewAdapter.Data)list.getAdapter().getItem(1))._info).userID);

		View add = bob.findViewById(Id("nest_fbthumbnail_oib"));
		assertEquals("Add", add.getContentDescription().toString());
		Click(add);
		assertEquals("bob1", JData.GetFriendInfoFromIndex("alice", 0).userID);
	}
}
