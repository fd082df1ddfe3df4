/*
 * Tests posting a new message to the fan wall, with one case each for a confirmed, a blocked and
 * an unconfirmed account. A confirmed user's message heads the wall with its mood and id. A
 * blocked user is refused with a toast, and an unconfirmed user is sent to the profile instead of
 * the form. Each test signs in as a different account through FanTalkTest.openWall, and that
 * account decides which path runs. The write helper is shared with the comment test.
 */
package com.torvonor.library.football;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class FanTalkNewMessageTest {

	/** Writes the text with the mood's face chosen and presses the send button. */
	static void write(Activity form, String text, int face) {
		((EditText) form.findViewById(R.id.newCommentEditText)).setText(text);
		// The face must be clicked before sending so that its mood goes with the text.
		form.findViewById(face).performClick();
		ViewGroup layout = (ViewGroup) form.findViewById(R.id.newPostLayout);
		// Treats the layout's last child as the send control, so the send button has to stay last
		// in newPostLayout.
		layout.getChildAt(layout.getChildCount() - 1).performClick();
	}

	@Test
	public void confirmedUserPostsAMessageThatHeadsTheWallOnce() throws Exception {
		FanTalk wall = FanTalkTest.openWall("marta@fans.example", "marta-pass");
		wall.findViewById(R.id.postmessage_btn).performClick();
		ShadowActivity.IntentForResult started = shadowOf(wall).getNextStartedActivityForResult();
		assertEquals(FanTalkNewMessage.class.getName(), started.intent.getComponent().getClassName());
		FanTalkNewMessage form = Robolectric.buildActivity(FanTalkNewMessage.class, started.intent).setup().get();

		// An empty message is not sent.
		write(form, "", R.id.sad_btn);
		// Idles for half a second on a condition that never holds, which gives any send time to
		// act before the check that the form stayed open.
		AppHost.idleUntil(() -> false, 500);
		assertFalse(form.isFinishing());

		write(form, "Singing all the way home", R.id.sad_btn);
		assertTrue(AppHost.idleUntil(form::isFinishing, 10000));
		ShadowActivity done = shadowOf(form);
		assertEquals(Activity.RESULT_OK, done.getResultCode());
		// The wall gets the form's result here, and the checks below read the wall only after it
		// has been delivered.
		shadowOf(wall).receiveResult(started.intent, done.getResultCode(), done.getResultIntent());

		// The form returns the new post's id in the "postID" extra; it is compared with the wall's
		// rows and used for the server lookup.
		String id = done.getResultIntent().getStringExtra("postID");
		assertEquals("Singing all the way home", FanTalkTest.post(wall, 0).getPostText());
		// After the sad_btn face, the post carries mood 2.
		assertEquals(2, FanTalkTest.post(wall, 0).getMoodId());
		assertEquals(id, FanTalkTest.post(wall, 0).getPostId());
		// Starts at 1, so every other row is compared with the new id; a match would mean the
		// message is listed more than once.
		for (int i = 1; i < FanTalkTest.posts(wall); i++) {
			assertFalse(id.equals(FanTalkTest.post(wall, i).getPostId()));
		}
		// Asks the server for request 14 with the id in the fourth slot and checks the stored mood
		// in the raw reply.
		assertTrue(AppHost.server().fanTalk().handle(14, new String[] {null, null, null, id, null, null, null, null}).contains("\"wall_mood\":\"2\""));
	}

	@Test
	public void aBlockedUserIsRefused() throws Exception {
		FanTalk wall = FanTalkTest.openWall("barry@fans.example", "barry-pass");
		wall.findViewById(R.id.postmessage_btn).performClick();
		// Starts the form with getNextStartedActivity, because only the refusal is checked here,
		// not the result routing.
		FanTalkNewMessage form = Robolectric.buildActivity(FanTalkNewMessage.class, shadowOf(wall).getNextStartedActivity()).setup().get();
		write(form, "Let me back in", R.id.happy_btn);
		assertTrue(AppHost.idleUntil(form::isFinishing, 10000));
		// The blocked account's form finishes with RESULT_CANCELED instead of posting.
		assertEquals(Activity.RESULT_CANCELED, shadowOf(form).getResultCode());
		assertEquals("Your account is blocked. Please email help@mail.example for more info.",
				((TextView) ShadowToast.getLatestToast().getView().findViewById(R.id.text)).getText().toString());
	}

	@Test
	public void anUnconfirmedUserIsSentToTheProfile() throws Exception {
		FanTalk wall = FanTalkTest.openWall("sally@fans.example", "sally-pass");
		wall.findViewById(R.id.postmessage_btn).performClick();
		Intent next = shadowOf(wall).getNextStartedActivity();
		assertEquals(FanTalkProfile.class.getName(), next.getComponent().getClassName());
		// When the wall sends an unconfirmed user to the profile, it also finishes itself.
		assertTrue(wall.isFinishing());
	}
}
