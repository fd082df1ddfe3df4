/*
 * Tests the notifications screen that lists comments on the signed-in user's own post.
 * notificationsOfAComment opens the main menu signed in and asserts the first wall poll. It then
 * has another account comment on the given post and runs the update service's alarms until the
 * local database holds a notification. Last, it opens the screen from the FanTalk submenu. The
 * tests cover the listed row, opening its post, clearing, dropping a notification whose post is
 * gone, and keeping one when the post lookup fails. AppHost is reset before each test and
 * UpdateServiceTest.deletePosts runs after it, so posts from one test do not reach the next.
 */
package com.torvonor.library.football;

import static com.torvonor.library.football.UpdateServiceTest.comment;
import static com.torvonor.library.football.UpdateServiceTest.martasPost;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.galrovel.football.MainMenu;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class FanTalkNotificationsTest {

	@Before
	public void before() {
		// Resets the shared app state, so notifications from an earlier test cannot appear in this
		// one's list or database counts.
		AppHost.reset();
	}

	@After
	public void after() {
		UpdateServiceTest.deletePosts();
	}

	/**
	 * Signed in as Marta with the menu open; Terrace Tom comments on her new post and the service
	 * stores the notification. Opens the notifications screen from the FanTalk menu.
	 */
	private static FanTalkNotifications notificationsOfAComment(String post) {
		MainMenu menu = Robolectric.buildActivity(MainMenu.class, UpdateServiceTest.signedIn()).setup().get();
		// The wall is polled once before the comment is made, and the notification is awaited only
		// after the comment.
		assertTrue(UpdateServiceTest.firstWallPoll());
		comment(post, "5003", "See you there.");
		assertTrue(UpdateServiceTest.alarmsUntil(
				() -> UpdateService.getDatabaseHelper().getFanTalkNotifications().getCount() > 0));
		menu.findViewById(R.id.fantalk_btn).performClick();
		((ViewGroup) menu.findViewById(R.id.fantalkmenu_notifications_number).getParent()).getChildAt(0).performClick();
		Intent next = shadowOf(menu).getNextStartedActivity();
		return Robolectric.buildActivity(FanTalkNotifications.class, next).setup().get();
	}

	@Test
	public void listsTheNotificationOpensItsPostAndClears() {
		String post = martasPost("Meet at the statue before kick-off?");
		FanTalkNotifications screen = notificationsOfAComment(post);
		ListView list = screen.findViewById(R.id.notifications_list_view);
		// Subtracting the header rows leaves exactly the one notification from the single comment.
		assertEquals(1, list.getAdapter().getCount() - list.getHeaderViewsCount());
		// Position 1 is the first notification after the header at position 0; the same position
		// is clicked below.
		View row = list.getAdapter().getView(1, null, list);
		assertEquals("Terrace Tom has commented on your post.",
				((TextView) row.findViewById(R.id.notification_title)).getText().toString());
		assertEquals(R.drawable.comment_icon,
				shadowOf(((ImageView) row.findViewById(R.id.notification_image)).getDrawable()).getCreatedFromResId());

		shadowOf(list).performItemClick(1);
		Intent[] opened = new Intent[1];
		// The started intent goes into a one-element array because a lambda cannot assign a local
		// variable. Polling is needed because opening the post waits on a server reply, as the
		// broken-reply test shows.
		assertTrue(AppHost.idleUntil(() -> (opened[0] = shadowOf(screen).getNextStartedActivity()) != null, 10000));
		assertEquals(FanTalkComments.class.getName(), opened[0].getComponent().getClassName());
		assertEquals(post, opened[0].getStringExtra("postId"));

		// The clear button sits on the header row at position 0; clearing empties the adapter and
		// shows the empty view.
		list.getAdapter().getView(0, null, list).findViewById(R.id.clear_btn).performClick();
		assertTrue(list.getAdapter().isEmpty());
		assertEquals(View.VISIBLE, screen.findViewById(R.id.notifications_empty_view).getVisibility());
	}

	@Test
	public void aPostThatIsGoneRemovesItsNotification() {
		String post = martasPost("Anyone selling a spare ticket?");
		FanTalkNotifications screen = notificationsOfAComment(post);
		// Sends request 9 for this post to the server before the row is clicked; the test then
		// expects the click to find the post gone.
		AppHost.server().fanTalk().handle(9, new String[] {null, post, "5001"});
		ListView list = screen.findViewById(R.id.notifications_list_view);
		shadowOf(list).performItemClick(1);
		assertTrue(AppHost.idleUntil(() -> list.getAdapter().isEmpty(), 10000));
		// No screen opens, and the notification leaves the database as well as the list.
		assertNull(shadowOf(screen).getNextStartedActivity());
		assertEquals(0, UpdateService.getDatabaseHelper().getFanTalkNotifications().getCount());
	}

	@Test
	public void aBrokenPostReplyKeepsTheNotification() {
		String post = martasPost("Scarves or flags on Saturday?");
		FanTalkNotifications screen = notificationsOfAComment(post);
		// Replaces the reply to request 14 with a list holding only the post's wall_id, so the
		// click gets a post with none of its other fields.
		AppHost.server().alter(14, body -> "[{\"wall_id\":\"" + post + "\"}]");
		try {
			ListView list = screen.findViewById(R.id.notifications_list_view);
			shadowOf(list).performItemClick(1);
			assertTrue(AppHost.idleUntil(() -> FanTalkSignUpTest.toast().equals("There was a problem. Please try again."), 10000));
		} finally {
			// Restored in finally, so a failed wait does not leave the altered reply in place for
			// later requests.
			AppHost.server().alter(14, null);
		}
		assertNull(shadowOf(screen).getNextStartedActivity());
		// When the post lookup fails, the stored notification stays in the database.
		assertEquals(1, UpdateService.getDatabaseHelper().getFanTalkNotifications().getCount());
	}
}
