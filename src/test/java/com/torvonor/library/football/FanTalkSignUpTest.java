/*
 * Holds shared sign-up helpers and the sign-up screen's tests. menu starts the app as a first run
 * and opens the main menu. openProfile opens the FanTalk submenu when it is hidden, presses its
 * second image button and builds whichever activity that starts: the sign-up screen before
 * registration, the profile after it. register fills the three fields, presses the right button
 * again if the terms appear, and waits until the screen finishes or shows an error. The tests
 * cover the terms, duplicate email and name, signing in on a fresh install, password recovery, and
 * empty-field and network errors.
 */
package com.torvonor.library.football;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.TextView;

import com.galrovel.football.MainMenu;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class FanTalkSignUpTest {

	/** First run (a fresh install: InitApp clears the preferences), then the main menu. */
	static MainMenu menu() {
		return Robolectric.buildActivity(MainMenu.class, AppHost.firstRun()).setup().get();
	}

	/** The main menu's FanTalk submenu and its "Your profile" button. */
	static Activity openProfile(MainMenu menu) {
		// A menu from an earlier call may already show the submenu; the FanTalk button is pressed
		// only when it is hidden.
		if (!menu.findViewById(R.id.fantalkmenuoptions).isShown()) menu.findViewById(R.id.fantalk_btn).performClick();
		List<View> buttons = new ArrayList<>();
		collect(menu.findViewById(R.id.fantalkmenuoptions), buttons);
		// Index 1 is the second ImageButton in depth-first order inside the submenu, so reordering
		// those buttons changes which screen opens.
		buttons.get(1).performClick();
		Intent next = shadowOf(menu).getNextStartedActivity();
		// Resolves the started class by name, so callers cast to FanTalkSignUp or FanTalkProfile
		// depending on whether the account is registered.
		return Robolectric.buildActivity(classOf(next.getComponent().getClassName()), next).setup().get();
	}

	/** Registers through the menu's sign-up and opens "Your profile" again, now the profile. */
	static FanTalkProfile registeredProfile(String email, String name) {
		MainMenu menu = menu();
		FanTalkSignUp signUp = (FanTalkSignUp) openProfile(menu);
		// The password comes from the name's length; for example, an 11-character name gives
		// "pass-11".
		register(signUp, email, "pass-" + name.length(), name);
		assertTrue(signUp.isFinishing());
		return (FanTalkProfile) openProfile(menu);
	}

	static void register(FanTalkSignUp a, String email, String password, String name) {
		set(a, R.id.txt_reg_username, email);
		set(a, R.id.txt_reg_password, password);
		set(a, R.id.txt_reg_displayname, name);
		a.findViewById(R.id.right_btn).performClick();
		// The first press shows the terms and a second press agrees to them. When an input error
		// shows instead, the terms stay hidden and the second press is skipped.
		if (a.findViewById(R.id.terms_layout).getVisibility() == View.VISIBLE) {
			a.findViewById(R.id.right_btn).performClick();
		}
		// The wait's outcome is not asserted; callers check isFinishing or txt_error_2 themselves.
		AppHost.idleUntil(() -> a.isFinishing() || !text(a, R.id.txt_error_2).isEmpty(), 10000);
	}

	static SharedPreferences prefs() {
		return PreferenceManager.getDefaultSharedPreferences(AppHost.context());
	}

	static void set(Activity a, int id, String value) {
		((TextView) a.findViewById(id)).setText(value);
	}

	static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	static String toast() {
		// Returns "" when no toast has been shown, so waits can compare strings without a null
		// check; the text is read from the toast view's R.id.text.
		return ShadowToast.getLatestToast() == null ? ""
				: ((TextView) ShadowToast.getLatestToast().getView().findViewById(R.id.text)).getText().toString();
	}

	private static void collect(View v, List<View> out) {
		// Searches depth-first and adds a button before any of its children; every ViewGroup is
		// searched, whether or not it is a button.
		if (v instanceof ImageButton) out.add(v);
		if (v instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) collect(((ViewGroup) v).getChildAt(i), out);
	}

	@SuppressWarnings("unchecked")
	private static Class<? extends Activity> classOf(String name) {
		try {
			return (Class<? extends Activity>) Class.forName(name);
		} catch (ClassNotFoundException e) {
			// Wraps the checked exception, so the helpers need not declare it.
			throw new IllegalStateException(e);
		}
	}

	@Test
	public void registersOnceTheTermsAreAgreedAndRefusesATakenEmailOrName() {
		FanTalkSignUp signUp = (FanTalkSignUp) openProfile(menu());
		set(signUp, R.id.txt_reg_username, "jo.fan@fans.example");
		set(signUp, R.id.txt_reg_password, "jo-pass");
		set(signUp, R.id.txt_reg_displayname, "Jo Fan");
		signUp.findViewById(R.id.right_btn).performClick();
		// The first right press shows the terms instead of registering.
		assertEquals(View.VISIBLE, signUp.findViewById(R.id.terms_layout).getVisibility());
		assertTrue(text(signUp, R.id.txt_terms).startsWith("FanTalk terms of use"));
		signUp.findViewById(R.id.right_btn).performClick();
		assertTrue(AppHost.idleUntil(signUp::isFinishing, 10000));
		assertEquals("Jo Fan", prefs().getString("displayName", null));
		assertEquals("jo.fan@fans.example", prefs().getString("emailaddress", null));
		// The stored userId must consist only of digits.
		assertTrue(prefs().getString("userId", "").matches("\\d+"));

		FanTalkSignUp again = Robolectric.buildActivity(FanTalkSignUp.class).setup().get();
		// Both duplicates differ from the first account only in letter case, and each is still
		// refused.
		register(again, "JO.FAN@fans.example", "x", "Someone Else");
		assertEquals(again.getString(R.string.welcome_error_already_registered), text(again, R.id.txt_error_2));
		register(again, "other.jo@fans.example", "x", "jo fan");
		assertEquals(again.getString(R.string.welcome_error_displayname_already_registered), text(again, R.id.txt_error_2));
	}

	@Test
	public void aFreshInstallSignsInWithTheAccountAndAWrongPasswordIsUnauthorised() {
		register((FanTalkSignUp) openProfile(menu()), "sam@fans.example", "sam-pass", "Sam Seat");
		String userId = prefs().getString("userId", null);

		// A fresh install signs in with the account.
		FanTalkSignUp signUp = (FanTalkSignUp) openProfile(menu());
		// left_btn switches from the register panel to the sign-in panel.
		signUp.findViewById(R.id.left_btn).performClick();
		assertEquals(View.VISIBLE, signUp.findViewById(R.id.signin_layout).getVisibility());
		set(signUp, R.id.txt_username, "sam@fans.example");
		set(signUp, R.id.txt_password, "wrong");
		signUp.findViewById(R.id.right_btn).performClick();
		assertTrue(AppHost.idleUntil(() -> !text(signUp, R.id.txt_error_1).isEmpty(), 10000));
		assertEquals(signUp.getString(R.string.welcome_unauthorised), text(signUp, R.id.txt_error_1));

		set(signUp, R.id.txt_password, "sam-pass");
		signUp.findViewById(R.id.right_btn).performClick();
		assertTrue(AppHost.idleUntil(signUp::isFinishing, 10000));
		// Signing in on a fresh install restores the userId that registration stored.
		assertEquals(userId, prefs().getString("userId", null));
		assertEquals("Sam Seat", prefs().getString("displayName", null));
		assertTrue(prefs().getBoolean("registered", false));
	}

	@Test
	public void recoversAPasswordByMail() {
		FanTalkSignUp signUp = (FanTalkSignUp) openProfile(menu());
		signUp.findViewById(R.id.left_btn).performClick();
		signUp.findViewById(R.id.recoverpassword_btn).performClick();
		assertEquals(View.VISIBLE, signUp.findViewById(R.id.recoverpassword_layout).getVisibility());
		set(signUp, R.id.txt_recover_password, "nobody@fans.example");
		signUp.findViewById(R.id.right_btn).performClick();
		// The wait's outcome is not asserted; the exact toast is checked on the next line.
		AppHost.idleUntil(() -> !toast().isEmpty(), 10000);
		assertEquals(signUp.getString(R.string.toast_failed_sent_recover_password), toast());

		set(signUp, R.id.txt_recover_password, "tom@fans.example");
		signUp.findViewById(R.id.right_btn).performClick();
		assertTrue(AppHost.idleUntil(() -> signUp.findViewById(R.id.signin_layout).isShown(), 10000));
		assertEquals(signUp.getString(R.string.toast_sent_recover_password), toast());
		List<String> outbox = AppHost.server().fanTalk().outbox();
		String mail = outbox.get(outbox.size() - 1);
		// The mail is passed as the assertion message, so a failure prints it. It must be
		// addressed to the account and contain its password.
		assertTrue(mail, mail.startsWith("To: tom@fans.example") && mail.contains("tom-pass"));
	}

	@Test
	public void refusesEmptyFieldsAndReportsANetworkError() {
		FanTalkSignUp a = Robolectric.buildActivity(FanTalkSignUp.class).setup().get();
		// Each row holds email, password, name and the resource name of the error expected in
		// txt_error_2, with one field empty per row.
		String[][] cases = {{"", "p", "n", "welcome_please_enter_email"}, {"e@x.example", "", "n", "welcome_please_enter_password"},
				{"e@x.example", "p", "", "welcome_please_enter_displayname"}};
		for (String[] c : cases) {
			register(a, c[0], c[1], c[2]);
			// Resolves each resource name to its id at run time.
			assertEquals(a.getString(a.getResources().getIdentifier(c[3], "string", a.getPackageName())), text(a, R.id.txt_error_2));
		}
		a.findViewById(R.id.left_btn).performClick();
		// On sign-in with both fields empty, the email error is reported first; once the email is
		// filled, the password error follows.
		a.findViewById(R.id.right_btn).performClick();
		assertEquals(a.getString(R.string.welcome_please_enter_email), text(a, R.id.txt_error_1));
		set(a, R.id.txt_username, "e@x.example");
		a.findViewById(R.id.right_btn).performClick();
		assertEquals(a.getString(R.string.welcome_please_enter_password), text(a, R.id.txt_error_1));

		String server = System.getProperty("fanapp.server");
		// Points requests at localhost port 1, where nothing is expected to listen, so the sign-in
		// fails with a network error.
		System.setProperty("fanapp.server", "http://localhost:1/");
		try {
			set(a, R.id.txt_password, "p");
			a.findViewById(R.id.right_btn).performClick();
			assertTrue(AppHost.idleUntil(() -> !text(a, R.id.txt_error_1).isEmpty(), 10000));
			assertEquals(a.getString(R.string.welcome_network_error), text(a, R.id.txt_error_1));
			// The recover panel shows it too; from the terms, registering goes back to the register panel.
			a.findViewById(R.id.recoverpassword_btn).performClick();
			set(a, R.id.txt_recover_password, "e@x.example");
			a.findViewById(R.id.right_btn).performClick();
			// The recover panel reports its error in txt_error_3.
			assertTrue(AppHost.idleUntil(() -> !text(a, R.id.txt_error_3).isEmpty(), 10000));
			a.findViewById(R.id.left_btn).performClick();
			a.findViewById(R.id.left_btn).performClick();
			// After the two left presses, this register call must end with its network error shown
			// on the register panel.
			register(a, "e@x.example", "p", "n");
			assertEquals(a.getString(R.string.welcome_network_error), text(a, R.id.txt_error_2));
			assertEquals(View.VISIBLE, a.findViewById(R.id.register_layout).getVisibility());
		} finally {
			// Restores the earlier property, or a localhost default when none was set.
			System.setProperty("fanapp.server", server == null ? "http://localhost:8080/" : server);
		}
	}
}
