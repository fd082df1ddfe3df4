package com.torvonor.library.football;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class FanTalkCommentsTest {

	/** Taps the wall's post with this text and opens FanTalkComments as the tap asks. */
	static FanTalkComments open(FanTalk wall, String text) {
		ListView list = FanTalkTest.list(wall);
		// The text must be listed on the wall, because the loop has no bound of its own.
		int i = 0;
		while (!FanTalkTest.post(wall, i).getPostText().equals(text)) {
			i++;
		}
		// The row view is built through the adapter, and its position doubles as the item id.
		list.performItemClick(list.getAdapter().getView(i, null, list), i, i);
		ShadowActivity.IntentForResult started = shadowOf(wall).getNextStartedActivityForResult();
		assertEquals(FanTalkComments.class.getName(), started.intent.getComponent().getClassName());
		FanTalkComments post = Robolectric.buildActivity(FanTalkComments.class, started.intent).setup().get();
		assertEquals(text, ((TextView) post.findViewById(R.id.post_text_orig)).getText().toString());
		return post;
	}

	static int comments(FanTalkComments post) {
		ListView list = (ListView) post.findViewById(R.id.comments_list_view);
		// The adapter's count includes header rows, so subtracting them leaves only the comments.
		return list.getAdapter().getCount() - list.getHeaderViewsCount();
	}

	/** Presses back on the comments screen and hands its result to the wall. */
	static void back(FanTalk wall, FanTalkComments post) {
		post.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		finished(wall, post);
	}

	static void finished(FanTalk wall, FanTalkComments post) {
		// The screen may finish only after background work, so this waits up to 10 s before
		// reading its result.
		assertTrue(AppHost.idleUntil(post::isFinishing, 10000));
		ShadowActivity done = shadowOf(post);
		// The result reaches the wall matched to the intent that started the comments screen.
		shadowOf(wall).receiveResult(post.getIntent(), done.getResultCode(), done.getResultIntent());
	}

	static boolean listed(FanTalk wall, String text) {
		for (int i = 0; i < FanTalkTest.posts(wall); i++) {
			if (FanTalkTest.post(wall, i).getPostText().equals(text)) {
				return true;
			}
		}
		return false;
	}

	static String waves(FanTalk wall, String text) {
		int i = 0;
		while (!FanTalkTest.post(wall, i).getPostText().equals(text)) {
			i++;
		}
		return FanTalkTest.post(wall, i).getWaves();
	}

	@Test
	public void wavesReportsAndDeletes() throws Exception {
		FanTalk wall = FanTalkTest.openWall("marta@fans.example", "marta-pass");
		String derby = "Big derby this weekend. Prediction: 2-1 to us.";
		FanTalkComments post = open(wall, derby);
		// The derby post has two comments once they have loaded.
		assertTrue(AppHost.idleUntil(() -> comments(post) == 2, 10000));
		Button wave = (Button) post.findViewById(R.id.wave_btn);
		assertEquals(View.GONE, post.findViewById(R.id.delete_btn).getVisibility());

		// Wave, then un-wave: the button and the wall's count follow.
		wave.performClick();
		// The button turns to "-1 Wave" once the wave is accepted, and the wall then shows a count
		// of 1.
		assertTrue(AppHost.idleUntil(() -> wave.getText().toString().equals("-1 Wave"), 10000));
		back(wall, post);
		assertEquals("1", waves(wall, derby));
		FanTalkComments again = open(wall, derby);
		Button unwave = (Button) again.findViewById(R.id.wave_btn);
		assertTrue(AppHost.idleUntil(() -> comments(again) == 2, 10000));
		assertEquals("-1 Wave", unwave.getText().toString());
		unwave.performClick();
		assertTrue(AppHost.idleUntil(() -> unwave.getText().toString().equals("+1 Wave"), 10000));
		back(wall, again);
		assertEquals("0", waves(wall, derby));

		// Report another's post: "Are you sure?", yes, and it leaves the wall and the server's.
		String bus = "Anyone know if the supporters' bus leaves at 9 or 10 on Saturday?";
		FanTalkComments reported = open(wall, bus);
		reported.findViewById(R.id.report_btn).performClick();
		// one_btn is the confirming button of the "Are you sure?" dialog.
		ShadowDialog.getLatestDialog().findViewById(R.id.one_btn).performClick();
		finished(wall, reported);
		assertEquals(Activity.RESULT_OK, shadowOf(reported).getResultCode());
		assertFalse(listed(wall, bus));
		// Asks the server's FanTalk handler with code 13 and empty arguments. Its answer must no
		// longer contain "107".
		assertFalse(AppHost.server().fanTalk().handle(13, new String[8]).contains("\"107\""));

		// Delete one's own post.
		String keeper = "Our young keeper looked a real talent today, two top saves in the first half.";
		FanTalkComments own = open(wall, keeper);
		// On one's own post the delete button shows and the report button is hidden.
		assertEquals(View.VISIBLE, own.findViewById(R.id.delete_btn).getVisibility());
		assertEquals(View.GONE, own.findViewById(R.id.report_btn).getVisibility());
		own.findViewById(R.id.delete_btn).performClick();
		finished(wall, own);
		assertFalse(listed(wall, keeper));
		// Code 14 with "104" in the fourth argument must answer with an empty list once the post
		// is gone.
		assertEquals("[]", AppHost.server().fanTalk().handle(14, new String[] {null, null, null, "104", null, null, null, null}));
	}

	@Test
	public void aPostRestoredBeforeTheUpdateServiceRunsCloses() throws Exception {
		FanTalk wall = FanTalkTest.openWall("marta@fans.example", "marta-pass");
		ListView list = FanTalkTest.list(wall);
		list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
		Intent intent = shadowOf(wall).getNextStartedActivityForResult().intent;
		// Android brings the screen back in a new process, where the update service has not started.
		AppHost.reset();
		FanTalkComments post = Robolectric.buildActivity(FanTalkComments.class, intent).setup().get();
		assertTrue(post.isFinishing());
		assertEquals(Activity.RESULT_CANCELED, shadowOf(post).getResultCode());
	}

	@Test
	public void aFailedWaveOrARefusedReportClosesTheWaitDialog() throws Exception {
		String text = "Five-a-side on Sunday, who is in?";
		// The post is created through the handler, and its returned id is later used to delete it
		// with code 9.
		String id = AppHost.server().fanTalk().handle(1, new String[] {null, null, "5002", text, "0", null, null, null});
		FanTalk wall = FanTalkTest.openWall("marta@fans.example", "marta-pass");
		FanTalkComments post = open(wall, text);
		String none = post.getString(R.string.no_comments_post_text);
		// Waits until the first row shows the no-comments text, that is, until loading is done.
		assertTrue(AppHost.idleUntil(() -> FanTalkNewCommentTest.comment(post, 0).equals(none), 10000));
		// The author deletes the post while she reads it.
		AppHost.server().fanTalk().handle(9, new String[] {null, id, "5002", null, null, null, null, null});

		// The network is down when she waves.
		String server = System.getProperty("fanapp.server");
		// Port 1 makes the wave fail. The finally block restores the server address so the report
		// below reaches the server.
		System.setProperty("fanapp.server", "http://localhost:1/");
		try {
			post.findViewById(R.id.wave_btn).performClick();
			assertTrue(AppHost.idleUntil(() -> FanTalkSignUpTest.toast().equals("There was a problem. Please try again."), 10000));
		} finally {
			System.setProperty("fanapp.server", server);
		}
		// After the failure toast, the wait dialog must be closed.
		assertFalse(ShadowDialog.getLatestDialog().isShowing());

		// The server refuses her report of the deleted post.
		post.findViewById(R.id.report_btn).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.one_btn).performClick();
		Dialog wait = ShadowDialog.getLatestDialog();
		// After the refused report, the wait dialog closes and the screen stays open rather than
		// finishing.
		assertTrue(AppHost.idleUntil(() -> !wait.isShowing(), 10000));
		assertFalse(post.isFinishing());
	}
}
