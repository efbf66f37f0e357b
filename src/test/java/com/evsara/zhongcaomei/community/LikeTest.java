/*
 * Checks liking from the Discover feed. A signed-in like floats a heart, raises the row's count
 * and is kept by the server. A post already liked still floats a heart but is not liked again. A
 * visitor is sent to log in. A like that the server rejects shows a toast and leaves the count
 * unchanged.
 */
package com.evsara.zhongcaomei.community;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.evsara.zhongcaomei.R;
import com.evsara.zhongcaomei.index.MainActivity;
import com.evsara.zhongcaomei.login.LoginMainActivity;
import com.evsara.zhongcaomei.testing.AppDriver;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class LikeTest {

	@Before
	public void setUp() {
		AppDriver.backend().reset();
		Community.touchMode();
	}

	@Test
	public void likeFromTheFeedFloatsAHeartAndIsStored() {
		MainActivity main = AppDriver.home("13800000001", "alice123");
		ListView list = Community.openFeed(main, 1);
		assertTrue(AppDriver.waitFor(() -> Community.rows(list) == 4, 5000));
		View row = Community.row(list, 0);
		TextView count = (TextView) row.findViewById(R.id.item_index_list_zan);
		assertEquals("  0", count.getText().toString());
		// Slot 0 counts hearts floated on MainActivity.heartLayout, and slot 1 counts the hearts
		// that went away again.
		int[] hearts = AppDriver.countHearts(MainActivity.heartLayout);
		row.findViewById(R.id.item_index_list_dianzan_layout).performClick();
		assertTrue(AppDriver.waitFor(() -> count.getText().toString().equals("  1"), 5000));
		assertTrue("a heart floated up and went away", hearts[0] == 1 && hearts[1] == 1);

		// a post already liked floats hearts but is not liked again
		View liked = Community.row(list, 3);
		liked.findViewById(R.id.item_index_list_dianzan_layout).performClick();
		// The condition is never true, so this call just waits the full 300 ms before the counts
		// are read.
		AppDriver.waitFor(() -> false, 300);
		// The second click makes two floated hearts in all, while the already-liked row still
		// reads two likes.
		assertEquals(2, hearts[0]);
		assertEquals("  2", ((TextView) liked.findViewById(R.id.item_index_list_zan)).getText().toString());

		// Dragging the list's parent refreshes the feed, so the post values checked below come
		// from the server and not from the row's local update.
		Community.drag((View) list.getParent(), 20, 400);
		assertTrue(AppDriver.waitFor(() -> Community.post(list, 0).getThumbsups() == 1, 5000));
		assertEquals("the server keeps the like", "true", Community.post(list, 0).getThumbsupOwner());
	}

	@Test
	public void likeNeedsSignInAndAFailedLikeIsReported() {
		MainActivity anonymous = AppDriver.home(null, null);
		ListView list = Community.openFeed(anonymous, 1);
		assertTrue(AppDriver.waitFor(() -> Community.rows(list) == 4, 5000));
		Community.row(list, 0).findViewById(R.id.item_index_list_dianzan_layout).performClick();
		assertEquals(LoginMainActivity.class, AppDriver.next(anonymous, 1000).getClass());
		anonymous.finish();

		MainActivity main = AppDriver.home("13800000001", "alice123");
		ListView feed = Community.openFeed(main, 1);
		assertTrue(AppDriver.waitFor(() -> Community.rows(feed) == 4, 5000));
		// After the reset the signed-in token is no longer known to the server, so the like
		// request fails and the count stays at "  0".
		AppDriver.backend().reset(); // the session ends on the server
		View row = Community.row(feed, 0);
		row.findViewById(R.id.item_index_list_dianzan_layout).performClick();
		assertTrue(AppDriver.waitFor(() -> "点赞失败".equals(ShadowToast.getTextOfLatestToast()), 5000));
		assertEquals("  0", ((TextView) row.findViewById(R.id.item_index_list_zan)).getText().toString());
	}
}
