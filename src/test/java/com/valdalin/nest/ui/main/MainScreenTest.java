/*
 * Drives MainActivity through its tabs, stacks, dialogs and badges under Robolectric, checking
 * each result against what NestServer, JData and the list adapters hold. Each test seeds
 * NestServer with users, follows, stories, messages or scores, then opens the window the way the
 * engine does, through JNestManager.ShowMainDlg. It then acts on views looked up by resource name
 * and reads back adapter rows, dialog texts and server records. SetUp resets the server, JData and
 * the static MainUIController._mainActivity before joining, certifying and logging in the user
 * "mine", and TearDown closes whatever window is still open. Open must come before any View, Tap
 * or Shown call, since those all read through the current controller.
 */
package com.valdalin.nest.ui.main;

import static com.renmelor.RuleTheSky.GameRun.Find;
import static com.renmelor.RuleTheSky.GameRun.Idle;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.graphics.drawable.BitmapDrawable;
import android.widget.ListView;
import android.widget.TextView;

import com.valdalin.nest.JNestManager;
import com.valdalin.nest.NestManager;
import com.valdalin.nest.core.JCustomFunction;
import com.valdalin.nest.core.JData;
import com.valdalin.nest.core.JRequestProcedure;
import com.valdalin.nest.core.JTypes;
import com.valdalin.nest.server.NestServer;
import com.valdalin.nest.ui.OverwrappedImageButton;
import com.valdalin.nest.ui.adapter.ThreeTextGroupViewAdapter;
import com.valdalin.nest.ui.adapter.TwoLineGroupViewAdapter;
import com.valdalin.nest.ui.mystory.MyStoryListViewAdaper;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;

/** The social main window as the user meets it: the engine opens it for a logged-in user, the user taps. */
@RunWith(RobolectricTestRunner.class)
public class MainScreenTest {
	/**
	 * Passed as the game id to every Join, Follow, SetSocialScore and Login here; users joined
	 * under "other.game" instead are the ones the tests expect in a separate friends section and
	 * absent from the games ranking.
	 */
	private static final String GAME = "com.renmelor.RuleTheSky";

	/**
	 * The plain activity the main window is launched from: NestManager is initialized with it, and
	 * its shadow records the intent that ShowMainDlg starts.
	 */
	private Activity _game;
	/**
	 * Controller of the window open now, or null; Open sets it, Close destroys and clears it.
	 */
	private ActivityController<MainActivity> _main;

	/**
	 * The resets run before Initialize and the login, so each test's user "mine" is created into
	 * an emptied server and JData, and no window from an earlier test is left in the static field.
	 */
	@Before
	public void SetUp() {
		System.loadLibrary("Game");
		NestServer.Reset();
		JData.Clear();
		MainUIController._mainActivity = null;
		_game = Robolectric.buildActivity(Activity.class).setup().get();
		NestManager.SharedInstance().Initialize(_game);
		Join("mine");
		// Certifying the e-mail keeps the e-mail prompt that
		// VerificationPromptsOpenTheUserPageOrEditInfo expects for an uncertified user away from
		// the other tests.
		NestServer.SharedInstance().CertifyEmail("mine");
		JRequestProcedure.Login("mine", "secret1");
		Idle();
	}

	@After
	public void TearDown() {
		Close();
	}

	/**
	 * Tests call this between windows and TearDown calls it again; the null check and the reset
	 * make that second call do nothing.
	 */
	private void Close() {
		if (_main != null) _main.pause().stop().destroy();
		_main = null;
	}

	private static void Join(String id) {
		// Every user gets the password "secret1" and the first name "First" + id, so a profile's
		// name reads "Firstpalpal Last". The gender argument "0" differs from the "-1" passed
		// where a user without a gender is needed.
		NestServer.SharedInstance().Join(id, "secret1", "1990", "01", "01", "0", "First" + id, "Last", id + "@mail.example", "hi", null, 0, GAME);
	}

	/** What the engine does: JNestManager.ShowMainDlg; the system then starts the activity. */
	private MainActivity Open(int tab, String... params) {
		// With no params, null is passed rather than an empty list; Open(1, "", "friendinfo",
		// "palpal") passes tab 1 and the list ["", "friendinfo", "palpal"].
		JNestManager.ShowMainDlg(true, tab, params.length == 0 ? null : new ArrayList<String>(Arrays.asList(params)));
		// ShowMainDlg only starts an activity from _game; the recorded intent is taken here, so
		// MainActivity is built with whatever ShowMainDlg put into it.
		Intent intent = shadowOf(_game).getNextStartedActivity();
		// setup() takes the activity through create, start and resume and makes it visible.
		_main = Robolectric.buildActivity(MainActivity.class, intent).setup();
		Idle();
		return _main.get();
	}

	/**
	 * The view type is inferred from the caller's assignment or cast, so asking for the wrong
	 * class fails with a ClassCastException at the call site.
	 */
	private <T extends View> T View(String name) {
		return _main.get().findViewById(JCustomFunction.GetResourceID(name, "id"));
	}

	private void Tap(String name) {
		View(name).performClick();
		Idle();
	}

	private boolean Shown(String name) {
		// Only the view's own flag is checked; isShown, used elsewhere, also requires every
		// ancestor to be visible.
		return View(name).getVisibility() == View.VISIBLE;
	}


	private static void Answer(int button) {
		// Answers whichever dialog opened last, so two calls in a row answer two dialogs in the
		// order they appear.
		ShadowAlertDialog.getLatestAlertDialog().getButton(button).performClick();
		Idle();
	}

	private static ArrayList<NestServer.Story> Stories(String owner) {
		// Passes owner in both of the first two places and reads up to 100 stories from 0; the
		// tests expect index 0 to be the newest.
		return new ArrayList<NestServer.Story>(NestServer.SharedInstance().StoryRead(owner, owner, 0, 100).stories);
	}

	@Test
	public void OpenTabsDeepLinksAndClose() {
		MainActivity main = Open(0);
		assertTrue(Shown("nest_main_home") && !Shown("nest_main_friends"));
		Tap("nest_main_tab_bt_friends");
		assertTrue(Shown("nest_main_friends") && !Shown("nest_main_home"));
		Tap("nest_main_tab_bt_games");
		assertTrue(Shown("nest_main_games"));
		Tap("nest_main_tab_bt_addfriends");
		assertTrue(Shown("nest_main_addfriends"));
		// Exit finishes the activity, and Close is needed before the next Open, since Open
		// replaces _main and TearDown would only destroy the last controller.
		Tap("nest_main_ibt_exit");
		assertTrue(main.isFinishing());
		Close();

		// friendinfo opens on the friends tab; a second tap on the tab pops back to its root
		Join("palpal");
		main = Open(1, "", "friendinfo", "palpal");
		assertTrue(Shown("nest_main_friends"));
		assertEquals("palpal", ((TextView) View("nest_main_friends_tv_navtitle")).getText().toString());
		Tap("nest_main_tab_bt_friends");
		assertTrue(View("nest_main_friends_lv_friends").isShown());
		// onKeyDown is called directly; back at the root of the friends stack finishes the window.
		main.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertTrue(main.isFinishing());
		Close();

		Open(2);
		assertTrue(Shown("nest_main_addfriends"));
		Close();

		// the other links open their screen on the home stack, or the follower list
		String[][] links = { { "agreement", JCustomFunction.JGetString("ui_entry_termsncashpolicy_button") },
				{ "leaderboards", "Rule The Sky" }, { "message", "palpal" } };
		// Each pair is a link name and the title the home navigation bar must then show: the
		// agreement page's localized title, the game title, and for message the target user's id.
		for (String[] link : links) {
			Open(0, "", link[0], "palpal");
			assertEquals(link[1], ((TextView) View("nest_main_home_tv_navtitle")).getText().toString());
			Close();
		}
		// This last window is left open for TearDown to close.
		Open(1, "", "followerlist");
		assertTrue(View("nest_friendfilter_bt_follower").isSelected());
	}

	@Test
	public void HomeStoriesPageWriteDeleteAndChangeEmotion() {
		// Sixteen stories are one more than the first page of fifteen, so the list ends in a
		// "more" row.
		for (int i = 1; i <= 16; i++) NestServer.SharedInstance().StoryWrite("mine", "mine", 1, "story " + i);
		Open(0);
		ListView list = View("nest_main_mystorylist_lv_mystory");
		// the spacer and the story section take two title rows; 15 stories and the "more" row
		assertEquals(3 + 15 + 1, list.getAdapter().getCount());
		// Row 3, the first story row, holds the last written, so the rows run newest first.
		assertEquals("story 16", ((MyStoryListViewAdaper.Data) list.getAdapter().getItem(3))._words);
		// The more row's view is built at position 3 + 15 = 18 and its button clicked directly.
		// The sixteenth story then takes that row's place: 3 + 16 = 19, the same count as before,
		// so the next assertion checks the replacement.
		list.getAdapter().getView(3 + 15, null, list).findViewById(JCustomFunction.GetResourceID("nest_mystorythumbnail_more_btn_big", "id")).performClick();
		Idle();
		assertEquals(3 + 16, list.getAdapter().getCount());

		// write: blank is refused, 140 characters at most, the emotion from the selector
		Tap("nest_main_mystorylist_write_btn_big");
		EditText edit = View("nest_main_mystorywriter_et_edit");
		// a tap on the field gives it the focus
		assertFalse(edit.isFocused());
		for (int action : new int[] { MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP }) edit.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, 1, 1, 0));
		assertTrue(edit.isFocused());
		// Three spaces count as blank: after send the server still holds 16 stories.
		edit.setText("   ");
		Tap("nest_main_mystorywriter_bt_send");
		assertEquals(16, Stories("mine").size());
		// 150 characters set in one call are cut to 140, so the limit applies to setText, not only
		// to key input.
		edit.setText(new String(new char[150]).replace('\0', 'x'));
		assertEquals(140, edit.getText().length());
		Tap("nest_main_mystorywriter_bt_emotion");
		// Picking the fifth button (index 4) stores emotionID 5, and the third stores 3 further
		// down, so ids count from 1 in the order shown; the selector's buttons are gone after the
		// pick.
		Find(View("nest_main_home"), ImageButton.class).get(4).performClick();
		assertTrue(Find(View("nest_main_home"), ImageButton.class).isEmpty());
		Tap("nest_main_mystorywriter_bt_send");
		// Send asks for confirmation first; only the positive answer writes the story.
		Answer(AlertDialog.BUTTON_POSITIVE);
		assertEquals(5, Stories("mine").get(0).emotionID);
		assertEquals(140, Stories("mine").get(0).words.length());
		assertTrue(list.isShown());
		// The new story's server index sits in row 3, so the list was reloaded from the server
		// after the write.
		assertEquals(Stories("mine").get(0).index, ((MyStoryListViewAdaper.Data) list.getAdapter().getItem(3))._index);

		// delete with confirmation, from the edit button's delete buttons
		Find(View("nest_main_layout_homenav"), OverwrappedImageButton.class).get(0).performClick();
		// After the write there are 17 stories; row 4 is the second newest, "story 16". Deleting
		// it leaves 16 and moves "story 15" into second place.
		list.getAdapter().getView(4, null, list).findViewById(JCustomFunction.GetResourceID("nest_mystorythumbnail_bt_delete", "id")).performClick();
		Answer(AlertDialog.BUTTON_POSITIVE);
		assertEquals(16, Stories("mine").size());
		assertEquals("story 15", Stories("mine").get(1).words);

		// a tap on a story's avatar opens the selector; a pick changes the story's emotion
		list.getAdapter().getView(3, null, list).findViewById(JCustomFunction.GetResourceID("nest_mystorythumbnail_iv_avatar", "id")).performClick();
		Find(View("nest_main_home"), ImageButton.class).get(2).performClick();
		// The pick above is a bare performClick, so Idle is needed here before the server is read.
		Idle();
		assertEquals(3, Stories("mine").get(0).emotionID);
	}

	/** The answer to a write empties the rows until the new page comes; the list must be told at once. */
	@Test
	public void StoryListIsToldWhenAWriteClearsItsRows() {
		NestServer.SharedInstance().StoryWrite("mine", "mine", 1, "old");
		Open(0);
		ListView list = View("nest_main_mystorylist_lv_mystory");
		Tap("nest_main_mystorylist_write_btn_big");
		((EditText) View("nest_main_mystorywriter_et_edit")).setText("new");
		// A bare performClick, then one main-looper task at a time until the confirmation dialog
		// exists, stops between the write's answer and the next page, when the rows are empty.
		View("nest_main_mystorywriter_bt_send").performClick();
		while (ShadowAlertDialog.getLatestAlertDialog() == null) shadowOf(Looper.getMainLooper()).runOneTask();
		// ListView.getCount is the count the list last took from its adapter; the two agree here
		// only if the list was notified when the rows were cleared.
		assertEquals(list.getAdapter().getCount(), list.getCount());
		Answer(AlertDialog.BUTTON_POSITIVE);
		assertEquals("new", ((MyStoryListViewAdaper.Data) list.getAdapter().getItem(3))._words);
	}

	/**
	 * A badge named X keeps its count in the view X_number, and its background is checked by the
	 * drawable resource it was created from.
	 */
	private void AssertBadge(String badge, String number, String background) {
		assertTrue(Shown(badge));
		assertEquals(number, ((TextView) View(badge + "_number")).getText().toString());
		assertEquals(JCustomFunction.GetResourceID(background, "drawable"), shadowOf(View(badge).getBackground()).getCreatedFromResId());
	}

	@Test
	public void BadgesShowNewMessagesAndFollowers() {
		// Eleven users fan0x to fan10x, of whom only fan0x follows and writes before the window
		// opens.
		for (int i = 0; i < 11; i++) Join("fan" + i + "x");
		NestServer.SharedInstance().Follow("fan0x", "mine", GAME);
		NestServer.SharedInstance().SendMessage("fan0x", "mine", "hello");
		Open(0);
		AssertBadge("nest_main_tab_badge_home", "1", "nest_bg_number01");
		AssertBadge("nest_main_tab_badge_friends", "1", "nest_bg_number01");

		// what comes while the window is open shows at the network loop's next ask
		for (int i = 1; i < 11; i++) NestServer.SharedInstance().Follow("fan" + i + "x", "mine", GAME);
		for (int i = 1; i < 3; i++) NestServer.SharedInstance().SendMessage("fan" + i + "x", "mine", "hello");
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
		// Of the two cases shown, 11 brings nest_bg_number02 while 3 keeps nest_bg_number01.
		AssertBadge("nest_main_tab_badge_friends", "11", "nest_bg_number02");
		AssertBadge("nest_main_tab_badge_home", "3", "nest_bg_number01");

		// the follower list has been seen: no new followers
		Tap("nest_main_tab_bt_friends");
		// Opening the follower list is what clears the friends badge.
		Tap("nest_friendfilter_bt_follower");
		assertFalse(Shown("nest_main_tab_badge_friends"));
	}

	/**
	 * Used after server-side changes to a user, such as SetPasswordUnset, or to switch user, so
	 * that the next Open sees them.
	 */
	private void Relogin(String id, String password) {
		JRequestProcedure.Login(id, password);
		Idle();
	}

	private String Title(String tab) {
		return ((TextView) View("nest_main_" + tab + "_tv_navtitle")).getText().toString();
	}

	private static String Message() {
		return shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
	}

	@Test
	public void VerificationPromptsOpenTheUserPageOrEditInfo() {
		NestServer.SharedInstance().SetPasswordUnset("mine");
		Relogin("mine", "secret1");
		// Tab 1 is asked for, but the password prompt leads to the home tab's user page.
		Open(1, "", "check");
		assertEquals(JCustomFunction.JGetString("pwd_havetoset"), Message());
		assertTrue(Shown("nest_main_home") && Shown("nest_main_userpage_ll_password"));
		Close();

		// an e-mail not yet certified: edit info, asked once a day
		Join("newbie");
		Relogin("newbie", "secret1");
		Open(0, "", "check");
		assertEquals(JCustomFunction.JGetString("reqmsg_emailveri"), Message());
		assertEquals(JCustomFunction.JGetString("ui_editinfo_title"), Title("home"));
		Close();
		// Reopened the same day, check shows the plain story list with no edit-info page.
		Open(0, "", "check");
		assertTrue(View("nest_main_mystorylist_lv_mystory").isShown());
	}

	@Test
	public void PhotoMenuUploadsTheAvatar() throws Exception {
		NestServer.SharedInstance().SetPasswordUnset("mine");
		Relogin("mine", "secret1");
		MainActivity main = Open(0, "", "check");
		// Called with a null menu, it must still return true.
		assertTrue(main.onPrepareOptionsMenu(null));
		View("nest_main_userpage_iv_avatar").performClick();

		// gallery: the picked picture is cropped, scaled to 64x64, uploaded and becomes the avatar
		shadowOf(main).clickMenuItem(2);
		Intent gallery = shadowOf(main).getNextStartedActivity();
		assertEquals(Intent.ACTION_GET_CONTENT, gallery.getAction());
		shadowOf(main).receiveResult(gallery, Activity.RESULT_OK, new Intent().setData(android.net.Uri.parse("content://media/1")));
		Intent crop = shadowOf(main).getNextStartedActivity();
		assertEquals("com.android.camera.action.CROP", crop.getAction());
		// A 90x90 opaque red crop result comes back as 64x64 from the uploaded URL, so it is
		// scaled before upload.
		android.graphics.Bitmap picture = android.graphics.Bitmap.createBitmap(90, 90, android.graphics.Bitmap.Config.ARGB_8888);
		picture.eraseColor(0xFFFF0000);
		shadowOf(main).receiveResult(crop, Activity.RESULT_OK, new Intent().putExtra("data", picture));
		Idle();
		String avatar = JData.GetCurrentUserInfo().avatarPicture;
		android.graphics.Bitmap uploaded = android.graphics.BitmapFactory.decodeStream(new java.net.URL(avatar).openStream());
		assertEquals(64, uploaded.getWidth());
		assertEquals(64, uploaded.getHeight());
		ImageView shown = View("nest_main_userpage_iv_avatar");
		// The avatar view changes asynchronously, so pixel (1, 1) is polled every 50 ms for at
		// most 100 rounds, about 5 seconds, with Idle each round.
		for (int i = 0; i < 100 && ((BitmapDrawable) shown.getDrawable()).getBitmap().getPixel(1, 1) != 0xFFFF0000; i++) {
			Thread.sleep(50);
			Idle();
		}
		assertEquals(0xFFFF0000, ((BitmapDrawable) shown.getDrawable()).getBitmap().getPixel(1, 1));

		// camera: the window made anew meanwhile still crops the picture the camera wrote
		Robolectric.setupContentProvider(com.renmelor.RuleTheSky.GameRun.Gallery.class, "media");
		shadowOf(main).clickMenuItem(3);
		Intent camera = shadowOf(main).getNextStartedActivity();
		// recreate() rebuilds the activity between the camera start and its result. The new
		// instance still starts the crop on the camera's EXTRA_OUTPUT URI, so that URI must
		// survive recreation.
		main = _main.recreate().get();
		// The result carries no data, which leaves the EXTRA_OUTPUT URI of the camera intent as
		// the only way to the picture.
		shadowOf(main).receiveResult(camera, Activity.RESULT_OK, null);
		assertEquals(camera.getParcelableExtra(android.provider.MediaStore.EXTRA_OUTPUT), shadowOf(main).getNextStartedActivity().getData());
	}

	@Test
	public void EditEmailAndGenderThenSetThePassword() {
		// Gender "-1" makes a user with no gender; the certified e-mail and unset password set up
		// the later password part.
		NestServer.SharedInstance().Join("nogender", "secret1", "1990", "01", "01", "-1", "F", "L", "ng@mail.example", "", null, 0, GAME);
		NestServer.SharedInstance().CertifyEmail("nogender");
		NestServer.SharedInstance().SetPasswordUnset("nogender");
		Relogin("nogender", "secret1");
		Open(2);
		// the opposite-gender row asks for the gender first
		ListView find = View("nest_main_addfriends_find_area");
		// Row 5 of the find list is the opposite-gender search; with no gender, a dialog asks
		// first, and its positive answer opens edit info on the add-friends stack.
		find.performItemClick(null, 5, 0);
		Answer(AlertDialog.BUTTON_POSITIVE);
		assertEquals(JCustomFunction.JGetString("ui_editinfo_title"), Title("addfriends"));
		// an address without "." is refused, and the kept one stays
		((EditText) View("nest_main_editinfo_et_email")).setText("gwen@bad");
		Tap("nest_main_editinfo_bt_save");
		assertEquals(JCustomFunction.JGetString("email_invalid"), Message());
		Answer(AlertDialog.BUTTON_POSITIVE);
		assertEquals("ng@mail.example", JData.GetUserInfoDetail("nogender").email);
		assertEquals(JCustomFunction.JGetString("ui_editinfo_title"), Title("addfriends"));
		((EditText) View("nest_main_editinfo_et_email")).setText("new@mail.example");
		((android.widget.RadioButton) View("nest_main_editinfo_rb_girl")).setChecked(true);
		// The new address and girl are saved together: gender becomes "1", and the page returns to
		// the news title.
		Tap("nest_main_editinfo_bt_save");
		assertEquals("new@mail.example", JData.GetUserInfoDetail("nogender").email);
		assertEquals("1", JData.GetUserInfoDetail("nogender").gender);
		assertEquals(JCustomFunction.JGetString("ui_newstitle"), Title("addfriends"));
		// Row 5 now shows the man icon, compared pixel for pixel with the decoded drawable: the
		// opposite of the girl just saved.
		ImageView genderIcon = find.getAdapter().getView(5, null, find).findViewById(JCustomFunction.GetResourceID("nest_addfriendscell_image", "id"));
		assertTrue(((BitmapDrawable) genderIcon.getDrawable()).getBitmap().sameAs(android.graphics.BitmapFactory.decodeResource(_game.getResources(), JCustomFunction.GetResourceID("nest_icon_friends_man", "drawable"))));
		Close();

		// the password to set, typed twice alike
		Open(0, "", "check");
		((EditText) View("nest_main_userpage_et_password")).setText("newpass1");
		((EditText) View("nest_main_userpage_et_confirm")).setText("newpass2");
		// Unequal entries give pwd_incorrect, and the password section stays open.
		Tap("nest_main_userpage_bt_setpassword");
		assertEquals(JCustomFunction.JGetString("pwd_incorrect"), Message());
		((EditText) View("nest_main_userpage_et_confirm")).setText("newpass1");
		Tap("nest_main_userpage_bt_setpassword");
		assertFalse(Shown("nest_main_userpage_ll_password"));
		// The new password is checked straight against the server, not through the window.
		assertEquals(NestServer.Result.OK, NestServer.SharedInstance().Login("nogender", "newpass1", GAME).result);
	}

	private static String FirstText(ListView list, int position) {
		Object item = list.getAdapter().getItem(position);
		// Any row item of another type fails in the second cast with a ClassCastException.
		return item instanceof ThreeTextGroupViewAdapter.Data ? ((ThreeTextGroupViewAdapter.Data) item)._firstText : ((TwoLineGroupViewAdapter.Data) item)._firstText;
	}

	@Test
	public void FriendsTabSortsPagesFollowersAndBlocks() {
		NestServer server = NestServer.SharedInstance();
		// Each of the 21 users follows and is followed by mine, with a score equal to its number,
		// 0 to 20, so game20 ranks first and game0 last.
		for (int i = 0; i < 21; i++) {
			Join("game" + i);
			server.SetSocialScore("game" + i, GAME, i);
			server.Follow("mine", "game" + i, GAME);
			server.Follow("game" + i, "mine", GAME);
		}
		server.Join("other", "secret1", "1990", "01", "01", "0", "O", "L", "o@mail.example", "", null, 0, "other.game");
		server.Follow("mine", "other", GAME);
		Join("blocked");
		// blocked goes straight onto mine's block list without any follow.
		server.DenyAdd("mine", "blocked", GAME);
		Open(1);
		ListView list = View("nest_main_friends_lv_friends");
		// social score order: the sort cell, then 20 game friends ranked by score and "more"; a title
		// takes a position and can't be tapped, a marker title (" &friends") draws no text
		assertEquals(String.format(JCustomFunction.JGetString("ui_friends_friendssection"), "Rule The Sky"), ((TextView) list.getAdapter().getView(0, null, list)).getText().toString());
		assertFalse(list.getAdapter().getView(2, null, list) instanceof TextView || list.getAdapter().isEnabled(2));
		// Row 0 is the section title, 1 the sort cell and 2 the marker title, so rank 1 at row 3
		// is game20.
		assertEquals("1. game20", FirstText(list, 3));
		assertEquals(3 + 20 + 1 + 1, list.getAdapter().getCount());
		// Only 20 of the 21 game friends fit on the first page; clicking the more row at 3 + 20 =
		// 23 loads game0 into that row as rank 21.
		list.performItemClick(null, 3 + 20, 0);
		assertEquals("21. game0", FirstText(list, 3 + 20));

		// recently: the last followed first; the other friends in their own section
		list.getAdapter().getView(1, null, list).findViewById(JCustomFunction.GetResourceID("nest_sortingfilter_bt_recently", "id")).performClick();
		assertEquals("other", FirstText(list, list.getAdapter().getCount() - 1));
		// game20 was followed last in the loop, so it heads the recently order.
		assertEquals("game20", FirstText(list, 3));
		// Row 23 is a more row again, so this order also pages by 20.
		assertEquals(JTypes.MORE_STRING, ((ThreeTextGroupViewAdapter.Data) list.getAdapter().getItem(3 + 20))._secondText);

		// followers: 20 a page and "more"
		Tap("nest_friendfilter_bt_follower");
		// 21 users follow mine back, but other does not: one leading row, 20 followers and more, 1
		// + 20 + 1 = 22.
		assertEquals(1 + 20 + 1, list.getAdapter().getCount());
		list.performItemClick(null, 21, 0);
		Idle();
		assertEquals(1 + 21, list.getAdapter().getCount());

		// the block list; a tap unblocks
		Tap("nest_friendfilter_bt_block");
		// Row 1 holds the only blocked user; the tap unblocks it, leaving just the leading row.
		assertEquals("blocked", FirstText(list, 1));
		list.performItemClick(null, 1, 0);
		Idle();
		assertEquals(1, list.getAdapter().getCount());
		Tap("nest_friendfilter_bt_friend");
		assertEquals("game20", FirstText(list, 3));

		// blocking a friend from the info opened on the list: back on the list, the friend is gone
		int rows = list.getAdapter().getCount();
		assertEquals("other", FirstText(list, rows - 1));
		list.performItemClick(null, rows - 1, 0);
		Idle();
		Tap("nest_friendinfoheader_ib_deny");
		Answer(AlertDialog.BUTTON_POSITIVE);
		Answer(AlertDialog.BUTTON_POSITIVE);
		assertTrue(list.isShown());
		// One row fewer without a reopen, so the list was refreshed when the block went through.
		assertEquals(rows - 1, list.getAdapter().getCount());
	}

	private String Text(String name) {
		return ((TextView) View(name)).getText().toString();
	}

	@Test
	public void FriendInfoActionsMessageBlockAndQuitUser() {
		NestServer server = NestServer.SharedInstance();
		Join("palpal");
		server.Follow("mine", "palpal", GAME);
		// The follow was made on the server after SetUp's login, so the client logs in again
		// before the window opens.
		Relogin("mine", "secret1");
		Open(1, "", "friendinfo", "palpal");
		assertEquals("Firstpalpal Last", Text("nest_friendinfolayout_tv_name"));
		assertEquals(JCustomFunction.JGetString("ui_friendinfo_removefriend"), Text("nest_friendinfoheader_tv_friend"));
		assertEquals("Gift", Text("nest_friendinfoheader_tv_function"));
		ShadowLog.clear();
		// ShadowLog was cleared just above, so the first "Game" entry comes from this tap.
		Tap("nest_friendinfoheader_ib_function");
		assertTrue(ShadowLog.getLogsForTag("Game").get(0).msg.contains("OnFunction(palpal)"));

		// a message to the friend: the friend's count of new messages rises
		Tap("nest_friendinfolayout_bt_write");
		((EditText) View("nest_main_commwriter_et_edit")).setText("hello");
		Tap("nest_main_commwriter_bt_send");
		// palpal's own view of itself holds the count of new messages.
		assertEquals(1, server.UserInfo("palpal", "palpal", GAME).me.newMsgCount);
		assertEquals("palpal", Title("friends"));

		// remove, then add again: the friend button follows, messages only to a friend
		Tap("nest_friendinfoheader_ib_friend");
		assertEquals(JCustomFunction.JGetString("ui_friendinfo_addfriend"), Text("nest_friendinfoheader_tv_friend"));
		assertFalse(Shown("nest_friendinfolayout_bt_write"));
		assertFalse(Shown("nest_friendinfoheader_ib_function"));
		// the friends list beneath has heard it too
		assertEquals(3 + 1, ((ListView) View("nest_main_friends_lv_friends")).getAdapter().getCount());
		Tap("nest_friendinfoheader_ib_friend");
		assertEquals(JCustomFunction.JGetString("ui_friendinfo_removefriend"), Text("nest_friendinfoheader_tv_friend"));
		assertTrue(Shown("nest_friendinfolayout_bt_write"));
		assertTrue(Shown("nest_friendinfoheader_ib_function"));

		// block, confirmed twice; the directly shown profile goes back to the home tab
		Tap("nest_friendinfoheader_ib_deny");
		Answer(AlertDialog.BUTTON_POSITIVE);
		Answer(AlertDialog.BUTTON_POSITIVE);
		assertTrue(Shown("nest_main_home"));
		assertEquals("palpal", server.DenyList("mine", GAME).values[0]);
		Close();

		Join("gonegone");
		// A user that joined and then quit, opened by friendinfo.
		server.Quit("gonegone");
		Open(1, "", "friendinfo", "gonegone");
		assertEquals(JCustomFunction.JGetString("msg_quituserid"), Message());
		Answer(AlertDialog.BUTTON_POSITIVE);
		// Answering the quit-user message leaves the friends list in view.
		assertTrue(View("nest_main_friends_lv_friends").isShown());
	}

	@Test
	public void GamesTabRanksTheUserAndFriendsWhoPlay() {
		NestServer server = NestServer.SharedInstance();
		Join("high");
		Join("low1");
		server.Join("other", "secret1", "1990", "01", "01", "0", "O", "L", "o@mail.example", "", null, 0, "other.game");
		// other plays another game, so it is missing from the three ranked rows.
		for (String id : new String[] { "high", "low1", "other" }) server.Follow("mine", id, GAME);
		server.SetSocialScore("high", GAME, 300);
		server.SetSocialScore("mine", GAME, 200);
		server.SetSocialScore("low1", GAME, 100);
		Relogin("mine", "secret1");
		// Tab 3 is the games tab.
		Open(3);
		ListView ranks = View("nest_main_leaderboards_lv");
		assertEquals("Rule The Sky", Title("games"));
		String[] expected = { "1. high", "2. mine", "3. low1" };
		assertEquals(expected.length, ranks.getAdapter().getCount());
		for (int i = 0; i < expected.length; i++) assertEquals(expected[i], FirstText(ranks, i));
		// Row 1's third text is mine's score, 200, as text.
		assertEquals("200", ((ThreeTextGroupViewAdapter.Data) ranks.getAdapter().getItem(1))._thirdText);
	}
}
