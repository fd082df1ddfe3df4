/*
 * Drives the comment flow end to end under Robolectric. It opens a signed-in wall and one post's
 * comment screen, follows the comment button to the new-comment form, and writes a comment with a
 * mood. The form's result is handed back to the comment screen, and the test checks the listed
 * rows and the server's raw reply for the stored text and mood.
 */
package com.torvonor.library.football;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class FanTalkNewCommentTest {

	/**
	 * Adds getHeaderViewsCount because the adapter counts header rows too; with one header,
	 * comment index 1 is adapter item 2.
	 */
	static String comment(FanTalkComments post, int i) {
		ListView list = (ListView) post.findViewById(R.id.comments_list_view);
		return ((FanTalkListItem) list.getAdapter().getItem(i + list.getHeaderViewsCount())).getPostText();
	}

	@Test
	public void commentsWithAMood() throws Exception {
		FanTalk wall = FanTalkTest.openWall("dunc@fans.example", "dunc-pass");
		FanTalkComments post = FanTalkCommentsTest.open(wall, "That red card was never a red. Ref had a shocker.");
		// Waits until the post's existing comment has loaded, so the count of 2 checked later is
		// that comment plus the new one.
		assertTrue(AppHost.idleUntil(() -> comment(post, 0).equals("Agreed, he got the ball first."), 10000));
		post.findViewById(R.id.postcomment_btn).performClick();
		ShadowActivity.IntentForResult started = shadowOf(post).getNextStartedActivityForResult();
		assertEquals(FanTalkNewComment.class.getName(), started.intent.getComponent().getClassName());
		FanTalkNewComment form = Robolectric.buildActivity(FanTalkNewComment.class, started.intent).setup().get();
		FanTalkNewMessageTest.write(form, "Worth every drop", R.id.normal_btn);
		assertTrue(AppHost.idleUntil(form::isFinishing, 10000));
		assertEquals(Activity.RESULT_OK, shadowOf(form).getResultCode());
		assertEquals(form.getString(R.string.toast_success_new_comment),
				((TextView) ShadowToast.getLatestToast().getView().findViewById(R.id.text)).getText().toString());
		// Delivers the form's result to the comment screen as the system would; the list checks
		// below run only after this step.
		shadowOf(post).receiveResult(started.intent, Activity.RESULT_OK, shadowOf(form).getResultIntent());

		// The comment is listed under the post, and the server keeps it with its mood.
		assertEquals(2, FanTalkCommentsTest.comments(post));
		assertEquals("Worth every drop", comment(post, 1));
		// Queries the server's FanTalk handler directly with request 8 and the argument array
		// shown, and reads the reply as raw JSON text.
		String comments = AppHost.server().fanTalk().handle(8, new String[] {null, "108", null, null, null, null, null, null});
		assertTrue(comments.contains("\"subwall_post_text\":\"Worth every drop\",\"subwall_date\""));
		// After the normal_btn face, the server stores the mood as "1".
		assertTrue(comments.contains("\"subwall_mood\":\"1\""));
	}
}
