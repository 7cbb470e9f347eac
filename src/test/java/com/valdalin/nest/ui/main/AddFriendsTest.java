/*
 * Robolectric tests of the add-friends tab of the Nest MainActivity, driven the way a user taps
 * through it. Join creates accounts on NestServer, Open starts the screen through
 * JNestManager.ShowMainDlg, and Click and Tap follow each action with Idle so posted answers
 * arrive before the checks. Each screen a tap pushes is read from the top of the tab's
 * LayoutStackController by reflection, and its views come from that controller's private _layout.
 * Each case joins alice last and checks what she sees: the invite URL and the friend lists are
 * hers.
 */
package com.valdalin.nest.ui.main;

import static com.renmelor.RuleTheSky.GameRun.Idle;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentProvider;
import android.content.ComponentName;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.provider.ContactsContract;
import android.provider.Settings;
import android.view.View;
import android.webkit.WebView;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.valdalin.nest.JNestManager;
import com.valdalin.nest.NestManager;
import com.valdalin.nest.core.JCustomFunction;
import com.valdalin.nest.core.JData;
import com.valdalin.nest.core.JRequestProcedure;
import com.valdalin.nest.server.NestServer;
import com.valdalin.nest.service.ContactsService;
import com.valdalin.nest.ui.LayoutController;
import com.valdalin.nest.ui.LayoutStackController;
import com.valdalin.nest.ui.adapter.OneLineGroupViewAdapter;
import com.valdalin.nest.ui.adapter.TwoLineGroupViewAdapter;
import com.valdalin.nest.ui.main.type.FindFriendsType;
import com.valdalin.nest.data.SNSUserInfo;
import com.facebook.android.Facebook;

import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLocationManager;
import org.robolectric.shadows.ShadowPausedAsyncTask;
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
		// A null Facebook account and an uncertified contacts status are the defaults. The
		// no-account login failure and the contacts agreement page both depend on them.
		Facebook.setAccount(null, null);
		ContactsService.getInstance().setCertedStatus(false);
		// the screens' background tasks run at once, their results on the main looper
		ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
	}

	/** The screens stop observing the core's events. */
	@After
	public void TearDown() {
		if(_controller != null) {
			_controller.pause().stop().destroy();
		}
	}

	/**
	 * The fixed password is the one Login uses. Gender is passed as a string, with "-1" serving as
	 * unset in the gender prompt case. The social score stored for this game is what the level
	 * searches compare.
	 */
	private void Join(String id, String gender, int score) {
		JRequestProcedure.Join(id, "secret1", "1990", "01", "01", gender, "F" + id, "L" + id, id + "@mail.example", "hi", null, 0);
		// The join's answer is let through before the server certifies the email and sets the
		// score.
		Idle();
		NestServer.SharedInstance().CertifyEmail(id);
		NestServer.SharedInstance().SetSocialScore(id, GAME, score);
	}

	private void Login(String id) {
		JRequestProcedure.Login(id, "secret1");
		Idle();
	}

	/** The engine's call opens the social screen; the user taps the add-friends tab. */
	private void Open() {
		JNestManager.ShowMainDlg(true);
		// ShowMainDlg only records the start on the game activity's shadow. The recorded intent is
		// then used to build MainActivity, because Robolectric does not launch activities itself.
		Intent intent = shadowOf(JCustomFunction._superActivity).getNextStartedActivity();
		_controller = Robolectric.buildActivity(MainActivity.class, intent).setup();
		_main = _controller.get();
		Idle();
		Click(_main.findViewById(Id("nest_main_tab_bt_addfriends")));
	}

	private static int Id(String name) {
		// Resource ids are looked up by name at run time through JCustomFunction.
		return JCustomFunction.GetResourceID(name, "id");
	}

	private static void Click(View v) {
		// performClick returns false when no click listener ran, so a view with no listener fails
		// the case here.
		assertTrue(v.performClick());
		Idle();
	}

	private LayoutController Top() {
		return ((LayoutStackController)ReflectionHelpers.getField(_main, "_addFriendsLayoutStackController")).GetTopLayoutController();
	}

	private static <T extends View> T Find(LayoutController screen, String name) {
		// Views are searched inside that screen's own _layout rather than the whole activity.
		return ((View)ReflectionHelpers.getField(screen, "_layout")).findViewById(Id(name));
	}

	private static void Tap(ListView list, int position) {
		// A null view and an id of 0 are passed; only the position goes to the list's item-click
		// listener.
		list.performItemClick(null, position, 0);
		Idle();
	}

	/** The position of the find row that reads as the type's contents, or -1. */
	private int FindRow(FindFriendsType type) {
		ListView find = _main.findViewById(Id("nest_main_addfriends_find_area"));
		for(int position = 0; position < find.getAdapter().getCount(); position++) {
			// Builds each row's view from the adapter and compares its content text with the
			// type's contents. It returns -1 when the section is not listed, as for FMate users.
			TextView content = find.getAdapter().getView(position, null, find).findViewById(Id("nest_addfriendscell_content"));
			if(content != null && content.getText().toString().equals(type.getContents())) {
				return position;
			}
		}
		return -1;
	}

	private LayoutController TapFind(FindFriendsType type) {
		int position = FindRow(type);
		assertTrue(position >= 0);
		Tap((ListView)_main.findViewById(Id("nest_main_addfriends_find_area")), position);
		return Top();
	}

	private static AlertDialog Dialog() {
		return (AlertDialog)ShadowAlertDialog.getLatestAlertDialog();
	}

	private static String Message(String key) {
		// Checks the latest dialog's message against the localized string for the key and returns
		// the key.
		assertEquals(JCustomFunction.JGetString(key), shadowOf(Dialog()).getMessage().toString());
		return key;
	}

	private static void Accept(String key) {
		Message(key);
		Click(Dialog().getButton(DialogInterface.BUTTON_POSITIVE));
	}

	private static String Title(LayoutController screen) {
		return ReflectionHelpers.getField(screen, "_title");
	}

	/** The user ids a friend list shows, after its answer. */
	private static String Rows(LayoutController list) {
		StringBuilder ids = new StringBuilder();
		ListView lv = Find(list, "nest_friendlist_lv");
		for(int i = 0; i < lv.getAdapter().getCount(); i++) {
			// Joins the _info of every row's TwoLineGroupViewAdapter.Data in adapter order,
			// separated by single spaces.
			ids.append(ids.length() > 0 ? " " : "").append(((TwoLineGroupViewAdapter.Data)lv.getAdapter().getItem(i))._info);
		}
		return ids.toString();
	}

	private String NavTitle(String tab) {
		return ((TextView)_main.findViewById(Id("nest_main_" + tab + "_tv_navtitle"))).getText().toString();
	}

	private void PopToRoot() {
		// Tapping the tab button again pops the stack back to its root AddFriendsLayoutController.
		Click(_main.findViewById(Id("nest_main_tab_bt_addfriends")));
		assertTrue(Top() instanceof AddFriendsLayoutController);
	}

	@Test
	public void FindSectionsListUsersAndOpenTheirInfo() throws Exception {
		// Scores are bob1 1050, carl 5000 and alice 1000. The equivalent level lists only bob1,
		// the high level lists carl then bob1, and the opposite gender lists bob1, since bob1 is
		// "1" and alice and carl are "0".
		Join("bob1", "1", 1050);
		Join("carl", "0", 5000);
		Join("alice", "0", 1000);
		Open();

		// the invite page and back to the find sections
		ListView find = _main.findViewById(Id("nest_main_addfriends_find_area"));
		WebView invite = _main.findViewById(Id("nest_main_addfriends_invite_area"));
		// The right button shows the invite page and hides the find list; the page loads alice's
		// invite URL.
		Click(_main.findViewById(Id("nest_addfriends_tab_menu_bt_right")));
		assertEquals(View.VISIBLE, invite.getVisibility());
		assertEquals(View.INVISIBLE, find.getVisibility());
		assertEquals(JCustomFunction.JGetWebInviteUrl("alice"), shadowOf(invite).getLastLoadedUrl());
		// an app link on the page opens the app that views it
		ComponentName app = new ComponentName("com.example.friends", "com.example.friends.Invite");
		IntentFilter view = new IntentFilter(Intent.ACTION_VIEW);
		view.addCategory(Intent.CATEGORY_DEFAULT);
		view.addDataScheme("friendsapp");
		shadowOf(_main.getPackageManager()).addActivityIfNotPresent(app);
		shadowOf(_main.getPackageManager()).addIntentFilterForActivity(app, view);
		// The page's client hands a friendsapp link to the activity that views that scheme, and
		// reports the URL as handled.
		assertTrue(shadowOf(invite).getWebViewClient().shouldOverrideUrlLoading(invite, "friendsapp://invite"));
		assertEquals("friendsapp://invite", shadowOf(_main).getNextStartedActivity().getDataString());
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
		assertEquals(JCustomFunction.JGetString("ui_addfriends_find_nestid"), NavTitle("addfriends"));
		((EditText)Find(search, "nest_nestfriend_et_id")).setText("carl");
		// The search opens the info screen of the matching user, titled with their id.
		Click(Find(search, "nest_nestfriend_bt_search"));
		assertTrue(Top() instanceof FriendInfoLayoutController);
		assertEquals("carl", Title(Top()));
	}

	/** The device's address book: rows of name and number. */
	public static class AddressBook extends ContentProvider {
		/**
		 * The rows are static so they can be set before the provider is registered. query leaves
		 * the selection out and fills the caller's projection with _id i, the number and then the
		 * name. A projection that is not three columns long makes addRow throw.
		 */
		static String[][] _rows;
		@Override public boolean onCreate() { return true; }
		@Override public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
			MatrixCursor cursor = new MatrixCursor(projection);
			for(int i = 0; i < _rows.length; i++) cursor.addRow(new Object[] { i, _rows[i][1], _rows[i][0] });
			return cursor;
		}
		@Override public String getType(Uri uri) { return null; }
		@Override public Uri insert(Uri uri, ContentValues values) { return null; }
		@Override public int delete(Uri uri, String selection, String[] args) { return 0; }
		@Override public int update(Uri uri, ContentValues values, String selection, String[] args) { return 0; }
	}

	private void SetAddressBook(String[][] rows) {
		AddressBook._rows = rows;
		// Registered under the contacts authority, so queries for the device's contacts reach this
		// provider.
		Robolectric.setupContentProvider(AddressBook.class, ContactsContract.AUTHORITY);
	}

	@Test
	public void ContactsAfterTheAgreementAddNestUsersAndInviteTheOthersOnce() {
		Join("bob1", "1", 0);
		// Stores bob1's number. Bob's dashed "010-1111-2222" in alice's address book still matches
		// it, so bob1 becomes her friend.
		JRequestProcedure.AddrbookCollection("01011112222", "dev-bob");
		Join("alice", "0", 0);
		SetAddressBook(new String[][] { { "Bob", "010-1111-2222" }, { "Carol", "01033334444" } });
		Open();

		LayoutController agree = TapFind(FindFriendsType.Contacts);
		assertTrue(agree instanceof AddFriendsAgreeLayoutController);
		// Without the checkbox set, the button only shows the agreement alert; with it set, the
		// list opens.
		Click(Find(agree, "contacts_agree_btn"));
		Message("ui_addfriends_agree_alert_text");
		((CheckBox)Find(agree, "contacts_agree_checkbox")).setChecked(true);
		Click(Find(agree, "contacts_agree_btn"));

		// the list takes the agreement's place; Bob, a Nest user, becomes a friend
		LayoutController list = Top();
		assertTrue(list instanceof AddFriendsContactsListLayoutController);
		// The list replaced the agreement page instead of being pushed over it, leaving the stack
		// at root plus list, two entries.
		assertEquals(2, ((List<?>)ReflectionHelpers.getField(ReflectionHelpers.getField(_main, "_addFriendsLayoutStackController"), "_layoutControllers")).size());
		assertEquals(String.format(JCustomFunction.JGetString("ui_addfriends_contacts_alert_complete"), 1), shadowOf(Dialog()).getMessage().toString());
		assertEquals("bob1", JData.GetFriendInfoFromIndex("alice", 0).userID);

		ListView lv = Find(list, "addfriends_contacts_lv");
		// Only Carol is listed, because Bob was added as a friend.
		assertEquals(1, lv.getAdapter().getCount());
		View carol = lv.getAdapter().getView(0, null, lv);
		assertEquals("Carol", ((TextView)carol.findViewById(Id("contacts_view_name"))).getText().toString());
		Click(carol.findViewById(Id("contacts_view_btn")));
		AlertDialog sent = Dialog();
		Message("ui_addfriends_contacts_alert_succes");
		// A second tap on Carol's invite button shows no new dialog, so each contact is invited
		// once.
		Click(carol.findViewById(Id("contacts_view_btn")));
		assertSame(sent, Dialog());
	}

	/** Once agreed, the list opens at once; mobile numbers alone are read. */
	@Test
	public void AddressBookWithoutMobileNumbersGivesTheEmptyAlert() {
		Join("alice", "0", 0);
		ContactsService.getInstance().setCertedStatus(true);
		// Neither number counts as a mobile number, so the list is empty and the empty alert
		// shows.
		SetAddressBook(new String[][] { { "Office", "02-123-4567" }, { "Abroad", "+1 555 0100" } });
		Open();

		assertTrue(TapFind(FindFriendsType.Contacts) instanceof AddFriendsContactsListLayoutController);
		Message("ui_addfriends_contacts_alert_empty");
	}

	/** The section is left out for FMate users; the rows after it still open their own screens. */
	@Test
	public void FMateUsersHaveNoContactsSection() {
		Join("alice", "0", 0);
		NestServer.SharedInstance().SetFMate("alice", true);
		// alice signs in again after the server has marked her as an FMate user.
		Login("alice");
		Open();

		// Without the contacts row, the rows after it still map to their own screens.
		assertEquals(-1, FindRow(FindFriendsType.Contacts));
		assertTrue(TapFind(FindFriendsType.NestID) instanceof NestFriendLayoutController);
		PopToRoot();
		assertTrue(TapFind(FindFriendsType.Facebook) instanceof SocialFriendsLayoutController);
	}

	/** An unset gender asks for it first; the near search needs the function, the agreement and GPS. */
	@Test
	public void PromptsBeforeTheOppositeGenderAndNearLists() {
		Join("dave", "1", 0);
		// dave is located at 37.58 and erin at 38.60, with longitude the same. alice's location of
		// 37.57 is 0.01 degrees from dave and 1.03 from erin, and only dave is listed.
		JRequestProcedure.UserLocate(37.58f, 126.98f);
		Join("erin", "1", 0);
		JRequestProcedure.UserLocate(38.60f, 126.98f);
		Join("alice", "-1", 0);
		ShadowLocationManager location = shadowOf((LocationManager)JCustomFunction._superActivity.getSystemService(Context.LOCATION_SERVICE));
		// GPS is off and the network provider is on. The location comes from the network, and a
		// disabled GPS later shows its prompt.
		location.setProviderEnabled(LocationManager.GPS_PROVIDER, false);
		location.setProviderEnabled(LocationManager.NETWORK_PROVIDER, true);
		Open();

		TapFind(FindFriendsType.OppositeGender);
		// The unset gender ("-1") first asks for it; accepting opens the edit-info screen.
		Accept("msg_gender_content");
		assertTrue(Top() instanceof EditInfoLayoutController);
		PopToRoot();

		// the agreement starts tracing; a fix reaches the server
		TapFind(FindFriendsType.Near);
		Accept("msg_locationagreement_content");
		assertEquals(JCustomFunction.LocationAgreementValue.Yes, JCustomFunction.CheckLocationAgreement());
		Location fix = new Location(LocationManager.NETWORK_PROVIDER);
		fix.setLatitude(37.57);
		fix.setLongitude(126.98);
		// The simulated location is delivered and then reaches the server after Idle.
		location.simulateLocation(fix);
		Idle();

		// With the function and the agreement settled but GPS off, the tap stays on the root and
		// prompts. Accepting opens the location settings.
		assertTrue(TapFind(FindFriendsType.Near) instanceof AddFriendsLayoutController);
		Accept("msg_gpsonoff_content");
		assertEquals(Settings.ACTION_LOCATION_SOURCE_SETTINGS, shadowOf(_main).getNextStartedActivity().getAction());
		location.setProviderEnabled(LocationManager.GPS_PROVIDER, true);
		assertEquals("dave", Rows(TapFind(FindFriendsType.Near)));
	}

	/** No user with the id typed; no account to sign in to Facebook with. */
	@Test
	public void SearchesThatFindNobodyTellTheUser() {
		Join("alice", "0", 0);
		Open();

		LayoutController search = TapFind(FindFriendsType.NestID);
		((EditText)Find(search, "nest_nestfriend_et_id")).setText("nobody");
		// An unknown id keeps the search screen on top and shows the not-found alert.
		Click(Find(search, "nest_nestfriend_bt_search"));
		assertSame(search, Top());
		Message("ui_nestfriend_notfound");
		PopToRoot();

		LayoutController facebook = TapFind(FindFriendsType.Facebook);
		// With no account set, the Facebook sign-in fails and the list stays empty.
		Message("ui_socialfriends_loginfail");
		assertEquals(0, ((ListView)Find(facebook, "nest_socialfriends_lv")).getAdapter().getCount());
	}

	/** On the friends tab the sort row opens the same search, with the add-friend cell as its button. */
	@Test
	public void FriendsTabSearchUsesTheAddFriendCell() {
		Join("carl", "0", 0);
		Join("alice", "0", 0);
		Open();
		Click(_main.findViewById(Id("nest_main_tab_bt_friends")));
		LayoutStackController friends = ReflectionHelpers.getField(_main, "_friendsLayoutStackController");
		// Row 1 of the friends list is the row that opens the id search on this tab.
		Tap((ListView)_main.findViewById(Id("nest_main_friends_lv_friends")), 1);

		LayoutController search = friends.GetTopLayoutController();
		assertTrue(search instanceof AddFriendLayoutController);
		assertEquals(JCustomFunction.JGetString("ui_addfriends_find_nestid"), NavTitle("friends"));
		// This variant has no search button; the parent of nest_addfriend_iv works as the button.
		assertNull(Find(search, "nest_nestfriend_bt_search"));
		((EditText)Find(search, "nest_nestfriend_et_id")).setText("carl");
		View cell = (View)((View)Find(search, "nest_addfriend_iv")).getParent();
		Click(cell);
		assertTrue(friends.GetTopLayoutController() instanceof FriendInfoLayoutController);
	}

	/** A sign-in whose profile can't be read fails as a refused one does. */
	@Test
	public void UnreadableFacebookProfileFailsTheSignIn() {
		Join("alice", "0", 0);
		// An account id with a null profile name makes the sign-in fail with the same alert as a
		// refused one.
		Facebook.setAccount("fb-alice", null);
		Open();
		TapFind(FindFriendsType.Facebook);
		Message("ui_socialfriends_loginfail");
	}

	@Test
	public void FacebookFriendsAfterLoginNestUsersFirst() {
		Join("bob1", "1", 0);
		// Links bob1 to fb-bob with no friends, so Facebook's Bob B maps to a Nest user.
		JRequestProcedure.FindFacebookFriends("fb-bob", new String[0]);
		Join("alice", "0", 0);
		Facebook.setAccount("fb-alice", "Alice");
		Facebook.addFriend("fb-carol", "Carol C");
		Facebook.addFriend("fb-bob", "Bob B");
		Open();

		LayoutController screen = TapFind(FindFriendsType.Facebook);
		assertTrue(screen instanceof SocialFriendsLayoutController);
		assertEquals(JCustomFunction.JGetString("ui_addfriends_find_facebook"), NavTitle("addfriends"));
		ListView list = Find(screen, "nest_socialfriends_lv");
		// Bob is listed first although added second, because he is a Nest user. Carol has no user
		// id and gets an invite button, while Bob's button adds him as alice's friend.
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
