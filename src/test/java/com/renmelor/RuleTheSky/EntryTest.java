/*
 * Plays the account screens shown over Main the way a user would: typing into fields, tapping
 * buttons and answering dialogs. It then checks the texts, visibility and server records that
 * result. The helpers act on _main, which each test sets with StartGame and may replace by
 * starting the game again; a relaunch shows the smart-login screen once an ID has logged in.
 * Server records, stored user data and the user image are static, so SetUp clears them before each
 * test. Account creates a user directly on the server with password "secret1", so logins and
 * duplicate checks have an existing account to meet. Click, Alert and the form helpers idle after
 * each action, so checks see the screen after queued work has run.
 */
package com.renmelor.RuleTheSky;

import static com.renmelor.RuleTheSky.GameRun.Idle;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.renmelor.RuleTheSky.GameRun.Gallery;
import com.valdalin.nest.core.JCustomFunction;
import com.valdalin.nest.core.JData;
import com.valdalin.nest.server.NestServer;
import com.valdalin.nest.ui.entry.WebActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.nio.file.Files;
import java.util.Calendar;

/** The login screens over the game's window, used as a player would after the game starts. */
@RunWith(RobolectricTestRunner.class)
public class EntryTest {
	/**
	 * The package name passed with every server call.
	 */
	private static final String GAME = "com.renmelor.RuleTheSky";
	private Main _main;

	@Before
	public void SetUp() throws Exception {
		NestServer.Reset();
		JData.Clear();
		JCustomFunction.setUserImage(null);
		ExpansionFile.Write(RuntimeEnvironment.getApplication(), true);
	}

	private static Main StartGame() {
		// setup() brings the activity to resumed, and Idle lets the entry screen's queued work
		// finish before a test looks at it.
		Main main = Robolectric.buildActivity(Main.class).setup().get();
		Idle();
		return main;
	}

	private static void Account(String id, String email, byte[] png) {
		// Birth date 1990-01-01 and gender "1" are fixed; a null picture sends a length of 0.
		NestServer.SharedInstance().Join(id, "secret1", "1990", "01", "01", "1", "First", "Last", email, "hi", png, png == null ? 0 : png.length, GAME);
	}

	private View V(int id) {
		return _main.findViewById(id);
	}

	private boolean Shown(int id) {
		// isShown is true only when this view and all its ancestors are visible, so every field on
		// a hidden screen reads false.
		return V(id).isShown();
	}

	private void Click(int id) {
		// A disabled button fails the test with "locked", instead of a click that silently does
		// nothing.
		assertTrue("locked", V(id).isEnabled());
		V(id).performClick();
		Idle();
	}

	private void Type(int id, String text) {
		((EditText) V(id)).setText(text);
	}

	private String Text(int id) {
		return ((TextView) V(id)).getText().toString();
	}

	private String S(int key, Object... args) {
		// Formats a string resource with the given arguments, matching the texts the screens
		// build.
		return _main.getString(key, args);
	}

	/** The message of the dialog on screen, which is then closed with its first button; null when none. */
	private static String Alert() {
		AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
		// Returns null when no dialog appeared or the latest one is already dismissed, so a dialog
		// from an earlier step is not read twice.
		if (d == null || !d.isShowing()) return null;
		String msg = shadowOf(d).getMessage().toString();
		// Pressing the positive button closes the dialog and also runs its action; the agreement
		// step relies on this, since its join is sent on OK.
		d.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		Idle();
		return msg;
	}

	private void Login(String id, String pwd) {
		Type(R.id.nest_entry_login_id, id);
		Type(R.id.nest_entry_login_pw, pwd);
		Click(R.id.nest_entry_login_button_login);
	}

	private void SignUp(String id, String pwd, String pwd2, String email, String email2) {
		Type(R.id.nest_entry_sign_up_id, id);
		Type(R.id.nest_entry_sign_pw, pwd);
		Type(R.id.nest_entry_sign_pw_confirm, pwd2);
		Type(R.id.nest_entry_sign_up_email, email);
		Type(R.id.nest_entry_sign_email_confirm, email2);
		Click(R.id.nest_entry_sign_up_button_next);
	}

	private void BirthDate(int year, int month, int day) {
		Type(R.id.nest_entry_sign_up_gender_year_birthdate_birth_year, "" + year);
		// Month and day are zero-padded to two digits, so 5 becomes "05".
		Type(R.id.nest_entry_sign_up_gender_year_birthdate_birth_month, String.format("%02d", month));
		Type(R.id.nest_entry_sign_up_gender_year_birthdate_birth_day, String.format("%02d", day));
		Click(R.id.nest_entry_sign_up_gender_year_next_button);
	}

	@Test
	public void StartShowsLoginStartThenSmartLoginOnceLoggedIn() {
		_main = StartGame();
		assertTrue(Shown(R.id.nest_entry_login_start));
		assertFalse(Shown(R.id.nest_entry_smart_login));
		// The account is created after Main starts; the login screen needs it only when Login is
		// pressed.
		Account("alice1", "alice@mail.example", null);
		Click(R.id.nest_entry_login_start_button_login);
		Login("alice1", "secret1");
		// no picture: the greeting shows the default avatar
		assertTrue(((BitmapDrawable) ((ImageView) V(R.id.greeting_member_image)).getDrawable()).getBitmap().sameAs(JCustomFunction.GetDefaultAvatarImage()));

		_main = StartGame();
		// After a login, the relaunch opens smart login with the last ID filled in.
		assertTrue(Shown(R.id.nest_entry_smart_login));
		assertFalse(Shown(R.id.nest_entry_login_start));
		assertEquals("alice1", Text(R.id.nest_entry_smart_login_id));
		Click(R.id.nest_entry_smart_login_button_continue);
		assertTrue(Shown(R.id.nest_entry_login));
		assertEquals("alice1", Text(R.id.nest_entry_login_id));
		Type(R.id.nest_entry_login_pw, "secret1");
		Click(R.id.nest_entry_login_button_login);
		assertFalse(Shown(R.id.nest_entry_login));
		assertEquals("alice1", JData.GetUserID());
	}

	@Test
	public void LoginWrongThenRightPlaysTheGreeting() throws Exception {
		_main = StartGame();
		Account("bob123", "bob@mail.example", PNG());
		Click(R.id.nest_entry_login_start_button_login);
		Login("bob123", "wrong12");
		assertEquals(S(R.string.login_incorrect), Alert());
		assertTrue(Shown(R.id.nest_entry_login));
		Type(R.id.nest_entry_login_id, "bob123");
		Type(R.id.nest_entry_login_pw, "secret1");
		// Clicked directly rather than through Click, because Click's Idle would play the greeting
		// to its end and hide it before it could be seen.
		V(R.id.nest_entry_login_button_login).performClick();
		View greeting = V(R.id.greeting_layout);
		// Runs at most ten main-looper tasks and stops as soon as the greeting is visible.
		for (int i = 0; i < 10 && !greeting.isShown(); i++) shadowOf(Looper.getMainLooper()).runOneTask();
		assertTrue(greeting.isShown()); // the answer came
		assertFalse(Shown(R.id.nest_entry_login));
		Idle(); // the greeting's three animations, then it hides
		assertFalse(greeting.isShown());
		assertNull(Alert());
		assertEquals(S(R.string.ui_entry_greetings, "bob123"), Text(R.id.greeting_message));
		ImageView avatar = (ImageView) V(R.id.greeting_member_image);
		// The avatar arrives later than the greeting, so it is polled with an Idle each round: up
		// to 100 rounds of 50 ms, about five seconds.
		for (int i = 0; i < 100 && avatar.getDrawable() == null; i++) {
			Thread.sleep(50);
			Idle();
		}
		// 64 is the width of the PNG the account was created with, the same width the gallery
		// picture shows in the sign-up test.
		assertEquals(64, ((BitmapDrawable) avatar.getDrawable()).getBitmap().getWidth());
	}

	/** A real PNG, the default avatar picture. */
	private static byte[] PNG() throws Exception {
		try (java.io.InputStream in = RuntimeEnvironment.getApplication().getResources().openRawResource(R.raw.avatar_default)) {
			// readAllBytes loads the whole raw resource, which serves both as an account picture
			// and as the gallery file.
			return in.readAllBytes();
		}
	}

	@Test
	public void SignUpWithATakenIdJoinsWithASuggestedOne() throws Exception {
		_main = StartGame();
		Account("carol1", "carol@mail.example", null);
		Click(R.id.nest_entry_login_start_button_sign_up);
		SignUp("carol1", "secret2", "secret2", "c2@mail.example", "c2@mail.example");
		assertTrue(Shown(R.id.nest_entry_new_id));
		// Next is disabled while the new-ID screen is up, so an ID must be chosen first.
		assertFalse(V(R.id.nest_entry_sign_up_button_next).isEnabled());
		// The suggestion is read from the button's content description; it must extend the taken
		// ID without being equal to it.
		String suggested = V(R.id.nest_entry_new_id_button_second).getContentDescription().toString();
		assertTrue(suggested, suggested.startsWith("carol1") && !suggested.equals("carol1"));
		Click(R.id.nest_entry_new_id_button_second);
		assertFalse(Shown(R.id.nest_entry_new_id));
		assertEquals(suggested, Text(R.id.nest_entry_sign_up_id));
		Click(R.id.nest_entry_sign_up_button_next);
		assertTrue(Shown(R.id.nest_entry_sign_up_gender_year));

		Click(R.id.nest_entry_sign_up_gender_year_toggle_button); // boy
		BirthDate(2000, 5, 7);
		assertTrue(Shown(R.id.nest_entry_sign_up_agreement));

		Type(R.id.nest_entry_sign_up_agreement_real_name_first, "Carol");
		Type(R.id.nest_entry_sign_up_agreement_real_name_second, "Jones");
		Type(R.id.nest_entry_sign_up_agreement_introduce, "hello");
		// the picture through Main's camera result, then through its gallery result
		Click(R.id.nest_entry_sign_up_agreement_picture);
		// In the picture dialog the neutral button leads to the camera (request 1337) and the
		// positive button to the gallery (1338).
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_NEUTRAL).performClick();
		Idle();
		ShadowActivity.IntentForResult camera = shadowOf(_main).getNextStartedActivityForResult();
		assertEquals(1337, camera.requestCode);
		Bitmap photo = Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888);
		shadowOf(_main).receiveResult(camera.intent, Activity.RESULT_OK, new Intent().putExtra("data", photo));
		Idle();
		// The camera's Bitmap is displayed as the very instance returned.
		assertSame(photo, Picture());
		Click(R.id.nest_entry_sign_up_agreement_picture);
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		Idle();
		ShadowActivity.IntentForResult gallery = shadowOf(_main).getNextStartedActivityForResult();
		assertEquals(1338, gallery.requestCode);
		Gallery();
		shadowOf(_main).receiveResult(gallery.intent, Activity.RESULT_OK, new Intent().setData(Uri.parse("content://media/external/images/media/1")));
		Idle();
		// The gallery picture is a new Bitmap decoded from the file, so only its width is checked.
		assertEquals(64, Picture().getWidth());
		// the privacy and terms pages
		assertEquals("http://sp.terms.example/terms/privacypolicy.html", Page(R.id.nest_entry_sign_up_agreement_policy_button));
		assertEquals("http://sp.terms.example/terms/termsofservice.html", Page(R.id.nest_entry_sign_up_agreement_terms_condition_button));

		Click(R.id.nest_entry_sign_up_agreement_agree_button);
		// The agree button is disabled as soon as it is pressed, before the dialog is answered.
		assertFalse(V(R.id.nest_entry_sign_up_agreement_agree_button).isEnabled());
		assertEquals(S(R.string.veriemail_sent), Alert()); // OK sends the join
		assertFalse(Shown(R.id.nest_entry_sign_up_agreement));
		assertEquals(suggested, JData.GetUserID());
		assertEquals(S(R.string.ui_entry_greetings, suggested), Text(R.id.greeting_message));
		NestServer.Profile me = NestServer.SharedInstance().UserInfo(suggested, suggested, GAME).users.get(0);
		// The single toggle click above is stored as gender "0".
		assertEquals("0", me.gender);
		assertEquals("c2@mail.example", me.email);
		// A non-empty avatarPicture shows that the picked picture was sent with the join.
		assertTrue(me.avatarPicture.length() > 0);
	}

	private Bitmap Picture() {
		return ((BitmapDrawable) ((ImageView) V(R.id.nest_entry_sign_up_agreement_picture)).getDrawable()).getBitmap();
	}

	/** The device's gallery (outside the app) holding one picture: the default avatar PNG as a file. */
	private void Gallery() throws Exception {
		final File file = new File(_main.getCacheDir(), "picked.png");
		Files.write(file.toPath(), PNG());
		// Gallery._path is static and points the provider at this file; registering under "media"
		// makes the test's content Uri resolve through it.
		Gallery._path = file.getPath();
		Robolectric.setupContentProvider(Gallery.class, "media");
	}

	private String Page(int button) {
		Click(button);
		// The page opens in WebActivity, and building that activity and reading its WebView's last
		// loaded URL gives the address the button sends.
		Intent intent = shadowOf(_main).getNextStartedActivity();
		assertEquals(WebActivity.class.getName(), intent.getComponent().getClassName());
		WebActivity web = Robolectric.buildActivity(WebActivity.class, intent).setup().get();
		return shadowOf((WebView) ((ViewGroup) web.findViewById(android.R.id.content)).getChildAt(0)).getLastLoadedUrl();
	}

	@Test
	public void ForgottenIdAndPassword() {
		_main = StartGame();
		Account("dave12", "dave@mail.example", null);
		Click(R.id.nest_entry_login_start_button_login);
		Click(R.id.nest_entry_login_button_forget);
		assertTrue(Shown(R.id.nest_entry_forget_layout));
		assertFalse(Shown(R.id.nest_entry_login));
		int email = R.id.nest_entry_forget_layout_find_id_layout_email_text, send = R.id.nest_entry_forget_layout_find_id_layout_button_send_email;
		// The find-ID checks run in order: the address form first, then whether an account uses
		// the address, and only then is the mail sent.
		Type(email, "dave");
		Click(send);
		assertEquals(S(R.string.email_incorrectform), Text(R.id.nest_entry_forget_layout_find_id_layout_textView));
		Type(email, "nobody@mail.example");
		Click(send);
		assertEquals(S(R.string.email_invalidmail), Text(R.id.nest_entry_forget_layout_find_id_layout_textView));
		Type(email, "dave@mail.example");
		Click(send);
		assertEquals(S(R.string.idemail_sent, "dave@mail.example"), Alert());
		assertFalse(Shown(R.id.nest_entry_forget_layout));
		assertTrue(Shown(R.id.nest_entry_login));

		Click(R.id.nest_entry_login_button_forget);
		Click(R.id.nest_entry_forget_layout_find_pw_button);
		assertTrue(Shown(R.id.nest_entry_forget_layout_find_pw_layout));
		int id = R.id.nest_entry_forget_layout_find_pw_layout_id_text, pwEmail = R.id.nest_entry_forget_layout_find_pw_layout_email_text;
		int pwSend = R.id.nest_entry_forget_layout_find_pw_layout_button_send_email, pwText = R.id.nest_entry_forget_layout_find_pw_layout_textView;
		Type(id, "ghost1");
		Click(pwSend);
		assertEquals(S(R.string.id_invalid), Text(pwText));
		Type(id, "dave12");
		Type(pwEmail, "other@mail.example");
		Click(pwSend);
		assertEquals(S(R.string.email_incorrect), Text(pwText));
		Type(pwEmail, "other");
		Click(pwSend);
		assertEquals(S(R.string.email_incorrectform), Text(pwText));
		// Once the ID is right, an empty e-mail field is accepted and the mail goes to the
		// account's address on file.
		Type(pwEmail, "");
		Click(pwSend);
		assertEquals(S(R.string.pwdemail_sent, "dave@mail.example"), Alert());
		assertTrue(Shown(R.id.nest_entry_login));

		Click(R.id.nest_entry_login_button_forget);
		Click(R.id.nest_entry_forget_layout_find_pw_button);
		Click(R.id.nest_entry_forget_layout_find_pw_layout_button_cancel);
		assertFalse(Shown(R.id.nest_entry_forget_layout));
		assertTrue(Shown(R.id.nest_entry_login));
		// After cancel the login button is enabled again, so the forget flow leaves nothing
		// locked.
		assertTrue(V(R.id.nest_entry_login_button_login).isEnabled());
	}

	@Test
	public void CancelPaths() {
		_main = StartGame();
		// Back and cancel return to login start, whether sign-up was reached from login start or
		// from the login screen.
		Click(R.id.nest_entry_login_start_button_login);
		Click(R.id.nest_entry_login_button_back);
		assertTrue(Shown(R.id.nest_entry_login_start));
		Click(R.id.nest_entry_login_start_button_sign_up);
		Click(R.id.nest_entry_sign_up_button_cancel);
		assertTrue(Shown(R.id.nest_entry_login_start));
		Click(R.id.nest_entry_login_start_button_login);
		Click(R.id.nest_entry_login_button_sign_up);
		Click(R.id.nest_entry_sign_up_button_cancel);
		assertTrue(Shown(R.id.nest_entry_login_start));
		assertFalse(Shown(R.id.nest_entry_login));
		// sign-up, gender and birth date, agreement: back one screen at a time
		Click(R.id.nest_entry_login_start_button_sign_up);
		SignUp("erin12", "secret3", "secret3", "erin@mail.example", "erin@mail.example");
		Click(R.id.nest_entry_sign_up_gender_year_back_button);
		assertTrue(Shown(R.id.nest_entry_sign_up));
		assertFalse(Shown(R.id.nest_entry_sign_up_gender_year));
		Click(R.id.nest_entry_sign_up_button_next);
		BirthDate(1990, 1, 1);
		Click(R.id.nest_entry_sign_up_agreement_backbutton);
		assertTrue(Shown(R.id.nest_entry_sign_up_gender_year));
		assertFalse(Shown(R.id.nest_entry_sign_up_agreement));

		// a device that logged in before: back and sign-up cancel return to the smart login
		com.valdalin.nest.ui.entry.SmartLoginLayoutController.SetLastLoginID(_main, "frank1");
		// Storing a last login ID before the relaunch is enough to bring up smart login without a
		// real login.
		_main = StartGame();
		Click(R.id.nest_entry_smart_login_button_continue);
		Click(R.id.nest_entry_login_button_back);
		assertTrue(Shown(R.id.nest_entry_smart_login));
		Click(R.id.nest_entry_smart_login_button_continue);
		Click(R.id.nest_entry_login_button_sign_up);
		Click(R.id.nest_entry_sign_up_button_cancel);
		assertTrue(Shown(R.id.nest_entry_smart_login));
		// "Other" leaves smart login for login start, and a sign-up cancel from there returns to
		// login start.
		Click(R.id.nest_entry_smart_login_button_other);
		assertTrue(Shown(R.id.nest_entry_login_start));
		Click(R.id.nest_entry_login_start_button_sign_up);
		Click(R.id.nest_entry_sign_up_button_cancel);
		assertTrue(Shown(R.id.nest_entry_login_start));
	}

	/** The sign-up form: the checks of Next in their order, the inline messages, the server's e-mail answer. */
	@Test
	public void SignUpRules() {
		_main = StartGame();
		Account("gina12", "gina@mail.example", null);
		Click(R.id.nest_entry_login_start_button_sign_up);
		// Each SignUp retypes all five fields and presses Next, and Alert closes the message, so
		// each attempt breaks one rule in the order Next checks them; "ab_c" fails the character
		// rule before length is looked at.
		SignUp("ab_c", "secret", "secret", "h@mail.example", "h@mail.example");
		assertEquals(S(R.string.idchar_invalid), Alert());
		SignUp("abc", "secret", "secret", "h@mail.example", "h@mail.example");
		// "abc" has 3 characters, one below the range of 4 to 12.
		assertEquals(S(R.string.id_range, 4, 12), Alert());
		SignUp("abcd", "12345", "12345", "h@mail.example", "h@mail.example");
		// "12345" has 5 characters, one below the password range of 6 to 16.
		assertEquals(S(R.string.pwd_range, 6, 16), Alert());
		SignUp("abcd", "secret", "secreT", "h@mail.example", "h@mail.example");
		assertEquals(S(R.string.pwd_incorrect), Alert());
		SignUp("abcd", "secret", "secret", "hmail", "hmail");
		assertEquals(S(R.string.email_invalid), Alert());
		SignUp("abcd", "secret", "secret", "h@mail.example", "H@mail.example");
		// The confirm comparison is case-sensitive, so "h" and "H" differ.
		assertEquals(S(R.string.email_incorrect), Alert());
		SignUp("abcd", "secret", "secret", "gina@mail.example", "gina@mail.example");
		// The address belongs to the account created above, and the server reports it as in use.
		assertEquals(S(R.string.email_inuse), Alert());
		assertTrue(Shown(R.id.nest_entry_sign_up));

		// inline: the first field's message wins; it clears once every field is right
		Type(R.id.nest_entry_sign_up_id, "ab");
		// Typing alone runs the inline checks without pressing Next; with both fields wrong only
		// the ID's message shows, while both fields' markers are up.
		Type(R.id.nest_entry_sign_pw, "123");
		assertEquals(S(R.string.id_range, 4, 12), Text(R.id.nest_entry_sign_up_message_text));
		assertTrue(Shown(R.id.nest_entry_sign_up_gender_year_id_no) && Shown(R.id.nest_entry_sign_up_gender_year_pw_no));
		Type(R.id.nest_entry_sign_up_id, "abcd");
		assertFalse(Shown(R.id.nest_entry_sign_up_gender_year_id_no));
		Type(R.id.nest_entry_sign_pw, "secret");
		// Once both fields are right, the message becomes an empty string.
		assertEquals("", Text(R.id.nest_entry_sign_up_message_text));
		// an address that passes the screen's rule goes on
		SignUp("abcd", "secret", "secret", "zephyr.x@cloud", "zephyr.x@cloud");
		// An address with no dot after the "@" still passes.
		assertTrue(Shown(R.id.nest_entry_sign_up_gender_year));
	}

	/** Birth date: empty, out of range, 30 February, under 14 (to the day); then the names and a failed join. */
	@Test
	public void BirthDateAndAgreementRules() {
		_main = StartGame();
		Click(R.id.nest_entry_login_start_button_sign_up);
		SignUp("hank12", "secret4", "secret4", "hank@mail.example", "hank@mail.example");
		// Pressing Next with all three date fields empty.
		Click(R.id.nest_entry_sign_up_gender_year_next_button);
		assertEquals(S(R.string.birth_empty), Alert());
		BirthDate(2000, 13, 1);
		assertEquals(S(R.string.birth_incorrect), Alert());
		BirthDate(2000, 2, 30);
		assertEquals(S(R.string.birth_incorrect), Alert());
		Calendar day = Calendar.getInstance();
		day.add(Calendar.DAY_OF_MONTH, 1);
		// Calendar months are zero-based, hence the +1. A birth date one day after today's date 14
		// years back is one day short of 14 years and is refused; one day earlier, exactly 14
		// years, passes.
		BirthDate(day.get(Calendar.YEAR) - 14, day.get(Calendar.MONTH) + 1, day.get(Calendar.DAY_OF_MONTH));
		assertEquals(S(R.string.msg_under14yearserr), Text(R.id.nest_entry_year_ban));
		assertTrue(Shown(R.id.nest_entry_year_ban) && Shown(R.id.nest_entry_sign_up_gender_year));
		day.add(Calendar.DAY_OF_MONTH, -1);
		BirthDate(day.get(Calendar.YEAR) - 14, day.get(Calendar.MONTH) + 1, day.get(Calendar.DAY_OF_MONTH));
		assertTrue(Shown(R.id.nest_entry_sign_up_agreement));

		Click(R.id.nest_entry_sign_up_agreement_agree_button);
		// First name is checked before last name, with one alert each.
		assertEquals(S(R.string.fn_empty), Alert());
		Type(R.id.nest_entry_sign_up_agreement_real_name_first, "Hank");
		Click(R.id.nest_entry_sign_up_agreement_agree_button);
		assertEquals(S(R.string.ln_empty), Alert());
		Type(R.id.nest_entry_sign_up_agreement_real_name_second, "Hill");
		Account("hank12", "hank2@mail.example", null); // someone takes the id meanwhile
		Click(R.id.nest_entry_sign_up_agreement_agree_button);
		// The alert text is the same as for a successful join. The failure shows instead in what
		// follows: the agreement screen stays, the button is enabled again and no user ID is
		// stored.
		assertEquals(S(R.string.veriemail_sent), Alert());
		assertTrue(Shown(R.id.nest_entry_sign_up_agreement));
		assertTrue(V(R.id.nest_entry_sign_up_agreement_agree_button).isEnabled());
		assertEquals("", JData.GetUserID()); // not logged in
	}
}
