package com.renmelor.RuleTheSky;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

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

import java.time.Duration;
import java.util.Calendar;

/** The login screens over the game's window, used as a player would after the game starts. */
@RunWith(RobolectricTestRunner.class)
public class EntryTest {
	private static final String GAME = "com.renmelor.RuleTheSky";
	private Main _main;

	@Before
	public void SetUp() throws Exception {
		NestServer.Reset();
		JCustomFunction.setUserImage(null);
		ExpansionFile.Write(RuntimeEnvironment.getApplication(), true);
		_main = StartGame();
	}

	private static Main StartGame() {
		Main main = Robolectric.buildActivity(Main.class).setup().get();
		Idle();
		return main;
	}

	private static void Idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static void Account(String id, String email, byte[] png) {
		NestServer.SharedInstance().Join(id, "secret1", "1990", "01", "01", "1", "First", "Last", email, "hi", png, png == null ? 0 : png.length, GAME);
	}

	private View V(int id) {
		return _main.findViewById(id);
	}

	private boolean Shown(int id) {
		return V(id).isShown();
	}

	private void Click(int id) {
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
		return _main.getString(key, args);
	}

	/** The message of the dialog on screen, which is then closed with its first button; null when none. */
	private static String Alert() {
		AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
		if (d == null || !d.isShowing()) return null;
		String msg = shadowOf(d).getMessage().toString();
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
		Type(R.id.nest_entry_sign_up_gender_year_birthdate_birth_month, String.format("%02d", month));
		Type(R.id.nest_entry_sign_up_gender_year_birthdate_birth_day, String.format("%02d", day));
		Click(R.id.nest_entry_sign_up_gender_year_next_button);
	}

	@Test
	public void StartShowsLoginStartThenSmartLoginOnceLoggedIn() {
		assertTrue(Shown(R.id.nest_entry_login_start));
		assertFalse(Shown(R.id.nest_entry_smart_login));
		Account("alice1", "alice@mail.example", null);
		Click(R.id.nest_entry_login_start_button_login);
		Login("alice1", "secret1");

		_main = StartGame();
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
		Account("bob123", "bob@mail.example", PNG());
		Click(R.id.nest_entry_login_start_button_login);
		Login("bob123", "wrong12");
		assertEquals(S(R.string.login_incorrect), Alert());
		assertTrue(Shown(R.id.nest_entry_login));
		Login("nobody", "secret1");
		assertEquals(S(R.string.login_incorrect), Alert());
		Type(R.id.nest_entry_login_id, "bob123");
		Type(R.id.nest_entry_login_pw, "secret1");
		V(R.id.nest_entry_login_button_login).performClick();
		View greeting = V(R.id.greeting_layout);
		for (int i = 0; i < 10 && !greeting.isShown(); i++) shadowOf(Looper.getMainLooper()).runOneTask();
		assertTrue(greeting.isShown()); // the answer came
		assertFalse(Shown(R.id.nest_entry_login));
		Idle(); // the greeting's three animations, then it hides
		assertFalse(greeting.isShown());
		assertNull(Alert());
		assertEquals(S(R.string.ui_entry_greetings, "bob123"), Text(R.id.greeting_message));
		ImageView avatar = (ImageView) V(R.id.greeting_member_image);
		for (int i = 0; i < 100 && avatar.getDrawable() == null; i++) {
			Thread.sleep(50);
			Idle();
		}
		assertEquals(64, ((BitmapDrawable) avatar.getDrawable()).getBitmap().getWidth());
	}

	/** A real PNG, the default avatar picture. */
	private static byte[] PNG() throws Exception {
		try (java.io.InputStream in = RuntimeEnvironment.getApplication().getResources().openRawResource(R.raw.avatar_default)) {
			return in.readAllBytes();
		}
	}

	@Test
	public void SignUpWithATakenIdJoinsWithASuggestedOne() {
		Account("carol1", "carol@mail.example", null);
		Click(R.id.nest_entry_login_start_button_sign_up);
		SignUp("carol1", "secret2", "secret2", "c2@mail.example", "c2@mail.example");
		assertTrue(Shown(R.id.nest_entry_new_id));
		assertFalse(V(R.id.nest_entry_sign_up_button_next).isEnabled());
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
		// the picture through Main's camera result
		Click(R.id.nest_entry_sign_up_agreement_picture);
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_NEUTRAL).performClick();
		Idle();
		ShadowActivity.IntentForResult camera = shadowOf(_main).getNextStartedActivityForResult();
		assertEquals(1337, camera.requestCode);
		Bitmap photo = Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888);
		shadowOf(_main).receiveResult(camera.intent, Activity.RESULT_OK, new Intent().putExtra("data", photo));
		Idle();
		assertSame(photo, ((BitmapDrawable) ((ImageView) V(R.id.nest_entry_sign_up_agreement_picture)).getDrawable()).getBitmap());
		// the privacy and terms pages
		assertEquals("http://sp.terms.example/terms/privacypolicy.html", Page(R.id.nest_entry_sign_up_agreement_policy_button));
		assertEquals("http://sp.terms.example/terms/termsofservice.html", Page(R.id.nest_entry_sign_up_agreement_terms_condition_button));

		Click(R.id.nest_entry_sign_up_agreement_agree_button);
		assertFalse(V(R.id.nest_entry_sign_up_agreement_agree_button).isEnabled());
		assertEquals(S(R.string.veriemail_sent), Alert()); // OK sends the join
		assertFalse(Shown(R.id.nest_entry_sign_up_agreement));
		assertEquals(suggested, JData.GetUserID());
		assertEquals(S(R.string.ui_entry_greetings, suggested), Text(R.id.greeting_message));
		NestServer.Profile me = NestServer.SharedInstance().UserInfo(suggested, suggested, GAME).users.get(0);
		assertEquals("0", me.gender);
		assertEquals("c2@mail.example", me.email);
		assertTrue(me.avatarPicture.length() > 0);
	}

	private String Page(int button) {
		Click(button);
		Intent intent = shadowOf(_main).getNextStartedActivity();
		assertEquals(WebActivity.class.getName(), intent.getComponent().getClassName());
		WebActivity web = Robolectric.buildActivity(WebActivity.class, intent).setup().get();
		return shadowOf((WebView) ((ViewGroup) web.findViewById(android.R.id.content)).getChildAt(0)).getLastLoadedUrl();
	}
}
