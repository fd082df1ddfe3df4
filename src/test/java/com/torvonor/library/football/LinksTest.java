/*
 * Checks the Links screen: three links load with their thumbnails, and a tap opens the link's
 * page. Refreshes that fail in four different ways end the wait with the no-data message while the
 * three links stay. NewsTest's helpers open the screen and read the list.
 */
package com.torvonor.library.football;

import static com.torvonor.library.football.NewsTest.assertWaitEnded;
import static com.torvonor.library.football.NewsTest.open;
import static com.torvonor.library.football.NewsTest.row;
import static com.torvonor.library.football.NewsTest.rows;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class LinksTest {

	@Test
	public void linksListedWithThumbnailsAndOpened() {
		String base = AppHost.server().baseUrl();
		Links links = open(Links.class, R.id.links_btn, base);
		assertTrue(AppHost.idleUntil(() -> rows(links, R.id.links_list_view) == 3, 10000));
		assertEquals("Official club site", row(links, R.id.links_list_view, 0).getTitle());
		assertEquals("Norland Premier Division", row(links, R.id.links_list_view, 2).getTitle());
		// The thumbnails are downloaded, then shown when the list is drawn again (Refresh).
		assertTrue(AppHost.idleUntil(() -> NewsTest.thumbsSaved("link1", "link2", "link3"), 10000));
		shadowOf(links).clickMenuItem(0);
		// The third row's thumbnail is the one waited for, and refreshing keeps exactly three
		// rows.
		assertTrue(AppHost.idleUntil(() -> row(links, R.id.links_list_view, 2).getThumbnail() != null, 10000));
		assertEquals(3, rows(links, R.id.links_list_view));

		((ListView) links.findViewById(R.id.links_list_view)).performItemClick(null, 1, 1);
		Intent view = shadowOf(links).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, view.getAction());
		assertEquals(base + "pages/supporters", view.getDataString());
	}

	@Test
	public void failedRefreshEndsTheWaitAndKeepsTheLinks() {
		String base = AppHost.server().baseUrl();
		Links links = open(Links.class, R.id.links_btn, base);
		assertTrue(AppHost.idleUntil(() -> rows(links, R.id.links_list_view) == 3, 10000));
		try {
			// Server stopped (IOException), answering 404 (onFail), a malformed address, a web page
			// where the list of links belongs.
			for (String to : new String[] {"http://localhost:1/", base + "missing/", "nonsense:", base + "pages/"}) {
				System.setProperty("fanapp.server", to);
				shadowOf(links).clickMenuItem(0);
				// Right after each refresh the spinning ball shows; assertWaitEnded then waits for
				// it to go and for the no-data text.
				assertEquals(View.VISIBLE, links.findViewById(R.id.scoreboard_image).getVisibility());
				assertWaitEnded(links, R.string.nodata);
				assertEquals(3, rows(links, R.id.links_list_view));
			}
		} finally {
			// Each loop pass changes the address, so finally puts back the stub server's.
			System.setProperty("fanapp.server", base);
		}
	}
}
