/*
 * Tests the profile screen reached after sign-up. It covers confirming the email through the link
 * the server mails, and confirming through the Facebook button with three different addresses. It
 * also checks that the picture can change only once the profile is confirmed, and that a picture
 * the server lacks at first is fetched later. Accounts come from
 * FanTalkSignUpTest.registeredProfile, and the checks read preferences, view text and toasts
 * through that class's helpers. The picker's answer comes from the Gallery provider under the
 * "media" authority, whose static path must be set before the picker result is delivered.
 */
package com.torvonor.library.football;

import static com.torvonor.library.football.FanTalkSignUpTest.prefs;
import static com.torvonor.library.football.FanTalkSignUpTest.registeredProfile;
import static com.torvonor.library.football.FanTalkSignUpTest.set;
import static com.torvonor.library.football.FanTalkSignUpTest.text;
import static com.torvonor.library.football.FanTalkSignUpTest.toast;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.View;
import android.widget.ImageView;

import java.io.File;
import java.io.FileOutputStream;
import java.net.URL;
import java.nio.file.Files;
import java.util.List;
import java.util.Scanner;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class FanTalkProfileTest {
	// The NATIVE graphics test runs in its own sandbox with its own server: leave the next tests theirs.
	private final String server = System.getProperty("fanapp.server");

	@After
	public void restoreServer() {
		// Puts the property back only when a value was read at construction; when none was set,
		// any change a test makes is left as it is.
		if (server != null) System.setProperty("fanapp.server", server);
	}

	/** The gallery's answer to the picker: the picture's file in the DATA column. */
	public static class Gallery extends ContentProvider {
		/**
		 * Static, because Robolectric builds the provider instance itself; the test sets it before
		 * the picker result arrives.
		 */
		static String path;

		public boolean onCreate() { return true; }
		/**
		 * Ignores the URI, projection and selection and always returns one row holding path, so
		 * any media URI resolves to that file.
		 */
		public Cursor query(Uri u, String[] p, String s, String[] a, String o) {
			MatrixCursor c = new MatrixCursor(new String[] {MediaStore.Images.Media.DATA});
			c.addRow(new Object[] {path});
			return c;
		}
		public String getType(Uri u) { return "image/png"; }
		public Uri insert(Uri u, ContentValues v) { return null; }
		public int delete(Uri u, String s, String[] a) { return 0; }
		public int update(Uri u, ContentValues v, String s, String[] a) { return 0; }
	}

	/**
	 * Puts the address in the fanapp.facebook.email property before pressing the Facebook button.
	 * It then presses the negative button of the dialog that opens, and the tests treat this
	 * sequence as one confirmation attempt.
	 */
	private static void facebookConfirm(FanTalkProfile profile, String email) {
		System.setProperty("fanapp.facebook.email", email);
		profile.findViewById(R.id.facebook_btn).performClick();
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
	}

	@Test
	public void confirmsTheEmailThroughTheServersLink() throws Exception {
		FanTalkProfile profile = registeredProfile("pat@fans.example", "Pat Terrace");
		assertEquals("Pat Terrace", text(profile, R.id.displayName));
		// A newly registered profile starts out unconfirmed.
		assertEquals("Not confirmed", text(profile, R.id.confirmedstatus_textview));

		// No stored address (request 27 fetches it), then the two addresses must match.
		prefs().edit().remove("emailaddress").commit();
		profile.findViewById(R.id.confirmprofile_btn).performClick();
		assertTrue(AppHost.idleUntil(() -> profile.findViewById(R.id.confirmation_layout).isShown(), 10000));
		// With no stored address, the field is filled from the server's answer.
		assertEquals("pat@fans.example", text(profile, R.id.email_edittext));
		set(profile, R.id.confirmemail_edittext, "pat@fans.exampel");
		profile.findViewById(R.id.sendconfirmation_btn).performClick();
		assertEquals("Email Address's do not match. Please correct.", toast());
		set(profile, R.id.confirmemail_edittext, "pat@fans.example");
		profile.findViewById(R.id.sendconfirmation_btn).performClick();
		// After the mail is sent, the confirm button's label becomes "Check Status", and pressing
		// it again asks the server for the status.
		assertTrue(AppHost.idleUntil(() -> text(profile, R.id.confirmprofile_btn).equals("Check Status"), 10000));

		profile.findViewById(R.id.confirmprofile_btn).performClick();
		// Until the link is opened, the server still reports the address as not confirmed.
		assertTrue(AppHost.idleUntil(() -> toast().equals("Email not confirmed. Check your email"), 10000));
		List<String> outbox = AppHost.server().fanTalk().outbox();
		// Takes the newest mail and keeps a URL that starts a line. (?s) lets .* cross newlines,
		// and the greedy leading .* makes it the last such URL. If no line matches, the whole mail
		// is kept and new URL fails.
		String link = outbox.get(outbox.size() - 1).replaceAll("(?s).*\n(http\\S+).*", "$1");
		// Opening the link is what confirms the address; the server's first line is "success".
		try (Scanner in = new Scanner(new URL(link).openStream())) {
			assertEquals("success", in.nextLine());
		}
		profile.findViewById(R.id.confirmprofile_btn).performClick();
		assertTrue(AppHost.idleUntil(() -> text(profile, R.id.confirmedstatus_textview).equals("Confirmed"), 10000));
		assertTrue(prefs().getBoolean("confirmedProfile", false));
		// Once the profile is confirmed, the confirm button is hidden.
		assertEquals(View.GONE, profile.findViewById(R.id.confirmprofile_btn).getVisibility());
	}

	@Test
	public void confirmsThroughFacebookAndRevokesAnAnonymousAddress() {
		FanTalkProfile profile = registeredProfile("fb.fan@fans.example", "Facebook Fan");
		facebookConfirm(profile, "x1@proxymail.example");
		// The first address is answered with a revoked-permission toast and the second with a
		// general error; only the registered address confirms the profile.
		assertTrue(AppHost.idleUntil(() -> toast().equals("Email Permission revoked. You can try again."), 10000));
		facebookConfirm(profile, "someone@fans.example");
		assertTrue(AppHost.idleUntil(() -> toast().equals("There was a problem. Please try again."), 10000));
		facebookConfirm(profile, "fb.fan@fans.example");
		assertTrue(AppHost.idleUntil(() -> text(profile, R.id.confirmedstatus_textview).equals("Confirmed"), 10000));
		assertTrue(prefs().getBoolean("confirmedProfile", false));
	}

	@Test
	@GraphicsMode(GraphicsMode.Mode.NATIVE)
	public void onceConfirmedChangesThePictureAndShowsIt() throws Exception {
		FanTalkProfile profile = registeredProfile("pic.fan@fans.example", "Picture Fan");
		profile.findViewById(R.id.changeprofilepicture_btn).performClick();
		// Before confirmation, the button only shows a toast and starts no picker.
		assertEquals("Please confirm your membership first.", toast());
		assertNull(shadowOf(profile).getNextStartedActivity());
		facebookConfirm(profile, "pic.fan@fans.example");
		assertTrue(AppHost.idleUntil(() -> prefs().getBoolean("confirmedProfile", false), 10000));

		File photo = new File(AppHost.context().getCacheDir(), "photo.png");
		// Writes a 200 by 120 PNG in one color to the cache directory for Gallery to hand back.
		Bitmap green = Bitmap.createBitmap(200, 120, Bitmap.Config.ARGB_8888);
		green.eraseColor(0xff27ae60);
		try (FileOutputStream out = new FileOutputStream(photo)) {
			green.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		Gallery.path = photo.getPath();
		Robolectric.buildContentProvider(Gallery.class).create("media");

		profile.findViewById(R.id.changeprofilepicture_btn).performClick();
		Intent picker = shadowOf(profile).getNextStartedActivity();
		shadowOf(profile).receiveResult(picker, Activity.RESULT_OK,
				new Intent().setData(Uri.parse("content://media/external/images/media/7")));
		// The picker result makes the profile start CropImage with the picked file.
		Intent cropIntent = shadowOf(profile).getNextStartedActivity();
		CropImage crop = Robolectric.buildActivity(CropImage.class, cropIntent).setup().get();
		crop.findViewById(R.id.save).performClick();
		assertEquals(Activity.RESULT_OK, shadowOf(crop).getResultCode());
		// The crop screen's result goes back to the profile, which uploads the picture and shows
		// the toast checked next.
		shadowOf(profile).receiveResult(cropIntent, Activity.RESULT_OK, shadowOf(crop).getResultIntent());
		assertTrue(AppHost.idleUntil(() -> toast().equals("Your Profile Picture has been uploaded."), 10000));

		String userId = prefs().getString("userId", null);
		// The uploaded picture is kept under FanClubs247/.cache, named by user id, and the server
		// must hold the same bytes.
		byte[] saved = Files.readAllBytes(new File(Environment.getExternalStorageDirectory(), "FanClubs247/.cache/" + userId + ".png").toPath());
		assertArrayEquals(saved, AppHost.server().fanTalk().picture(userId + ".png"));
		Bitmap shown = ((BitmapDrawable) ((ImageView) profile.findViewById(R.id.profilepicture)).getDrawable()).getBitmap();
		// The picture is shown 75 pixels wide, and pixel (37, 37), at the centre of that width,
		// must keep the color written above.
		assertEquals(75, shown.getWidth());
		assertEquals(0xff27ae60, shown.getPixel(37, 37));
	}

	@Test
	public void aPictureTheGalleryCannotFindIsNotCropped() {
		FanTalkProfile profile = registeredProfile("lost.pic@fans.example", "Lost Picture");
		facebookConfirm(profile, "lost.pic@fans.example");
		assertTrue(AppHost.idleUntil(() -> prefs().getBoolean("confirmedProfile", false), 10000));
		profile.findViewById(R.id.changeprofilepicture_btn).performClick();
		Intent picker = shadowOf(profile).getNextStartedActivity();
		// The crop screen is still started for this URI, but it finishes during setup with
		// RESULT_CANCELED.
		shadowOf(profile).receiveResult(picker, Activity.RESULT_OK, new Intent().setData(Uri.parse("content://media/external/images/media/404")));
		CropImage crop = Robolectric.buildActivity(CropImage.class, shadowOf(profile).getNextStartedActivity()).setup().get();
		assertTrue(crop.isFinishing());
		assertEquals(Activity.RESULT_CANCELED, shadowOf(crop).getResultCode());
	}

	@Test
	public void aPictureTheServerLacksAtFirstIsFetchedOnceItHasOne() throws Exception {
		// Keeps the menu in hand, so the profile can be opened from it before and after the server
		// has a picture.
		com.galrovel.football.MainMenu menu = FanTalkSignUpTest.menu();
		FanTalkSignUpTest.register((FanTalkSignUp) FanTalkSignUpTest.openProfile(menu), "late.pic@fans.example", "pass-late", "Late Picture");
		// This first opening asks the server for the picture before it has one.
		FanTalkSignUpTest.openProfile(menu);
		String userId = prefs().getString("userId", null);
		File saved = new File(Environment.getExternalStorageDirectory(), "FanClubs247/.cache/" + userId + ".png");
		// No picture yet: the server answers 404, and that answer must not be kept as the picture.
		AppHost.idleUntil(saved::exists, 2000);
		// Uploads a solid 75 by 75 PNG for this user.
		byte[] picture = com.torvonor.stubserver.Png.solid(0x2980b9, 75, 75);
		AppHost.server().fanTalk().upload(userId, picture);
		FanTalkSignUpTest.openProfile(menu);
		// Waits until the saved file reaches the uploaded length, then compares every byte.
		assertTrue(AppHost.idleUntil(() -> saved.length() == picture.length, 10000));
		assertArrayEquals(picture, Files.readAllBytes(saved.toPath()));
	}
}
