/*
 * Drives the community feed through the app's screens, against a backend that is reset before each
 * test. It covers paging and pull-to-refresh on the Discover tab, with the counts traced post by
 * post, and opening a post from a row. It also covers the Follow tab for a visitor and for a
 * follower, and the Highlight tab. Each assertion waits, with a time limit, for a row count or a
 * view state, because loads finish some time after the click or drag that starts them.
 */
package com.evsara.zhongcaomei.community;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;

import com.evsara.zhongcaomei.R;
import com.evsara.zhongcaomei.detail.DetailMainActivity;
import com.evsara.zhongcaomei.index.MainActivity;
import com.evsara.zhongcaomei.login.LoginMainActivity;
import com.evsara.zhongcaomei.testing.AppDriver;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class FeedTest {

	@Before
	public void setUp() {
		// Resetting the backend gives each test the same seeded posts, and the counts below start
		// from them: the Discover feed opens with four rows.
		AppDriver.backend().reset();
		Community.touchMode();
	}

	@Test
	public void discoverFeedRefreshesLoadsMoreAndOpensAPost() {
		MainActivity main = AppDriver.home("13800000001", "alice123");
		ListView list = Community.openFeed(main, 1);
		assertTrue(AppDriver.waitFor(() -> Community.rows(list) == 4, 5000));
		assertNotNull("newest post first", AppDriver.withText(Community.row(list, 0), "模玩开箱"));

		// Seven new posts make eleven in all, one more than a page of ten. A refresh shows ten
		// rows with the newest, 新帖6, on top, and scrolling to the end fetches the eleventh, which
		// is the oldest seeded post.
		for (int i = 0; i < 7; i++) Community.publish("1", "新帖" + i);
		Community.drag((View) list.getParent(), 20, 400);
		assertTrue("pull to refresh loads page one again", AppDriver.waitFor(() -> Community.rows(list) == 10, 5000));
		assertNotNull(AppDriver.withText(Community.row(list, 0), "新帖6"));
		Community.scrollToEnd(list);
		assertTrue("the end of the list loads page two", AppDriver.waitFor(() -> Community.rows(list) == 11, 5000));
		assertNotNull(AppDriver.withText(Community.row(list, 10), "今天的cos照"));
		// Nine more posts make twenty, exactly two pages. The refresh shows ten, the first scroll
		// adds ten, and the second scroll gets an empty third page, which shows the no-data view
		// and keeps all twenty rows.
		for (int i = 7; i < 16; i++) Community.publish("1", "新帖" + i);
		Community.row(list, 0);
		Community.drag((View) list.getParent(), 20, 400);
		assertTrue(AppDriver.waitFor(() -> Community.rows(list) == 10, 5000));
		Community.scrollToEnd(list);
		assertTrue(AppDriver.waitFor(() -> Community.rows(list) == 20, 5000));
		Community.scrollToEnd(list);
		assertTrue(AppDriver.waitFor(() -> list.findViewById(R.id.noData).getVisibility() == View.VISIBLE, 5000));
		assertEquals("an empty page three keeps the twenty posts", 20, Community.rows(list));

		// The row's item_danmu view opens the detail screen. The started intent carries the post's
		// id under "itemid", and the next activity must be DetailMainActivity.
		Community.row(list, 7).findViewById(R.id.item_danmu).performClick();
		Intent open = shadowOf(main).peekNextStartedActivity();
		assertEquals(Community.post(list, 7).getId(), open.getStringExtra("itemid"));
		assertEquals(DetailMainActivity.class, AppDriver.next(main, 1000).getClass());
	}

	@Test
	public void followTabAsksToSignInThenListsFollowedPostsAndHighlightTabListsHighlights() throws Exception {
		// Bob publishes nine posts with one image each through the HTTP API. Together with his
		// seeded posts, the assertion below expects eleven, one more than a page.
		for (int i = 0; i < 9; i++) AppDriver.http("POST", "api/items/publish", "tok-bob", "{\"categoryId\":1,\"content\":\"关注" + i + "\",\"images\":[{\"path\":\"item2-1.png\"}]}");
		MainActivity anonymous = AppDriver.home(null, null);
		Community.openFeed(anonymous, 1);
		AppDriver.withText(anonymous.findViewById(R.id.shequ_head_indicator), "关注").performClick();
		View feed = Community.feed(anonymous, 2);
		// For a visitor the Follow list's parent stays hidden, and the prompt text is the way in:
		// it leads to the login screen.
		assertEquals(View.GONE, ((View) feed.getParent()).getVisibility());
		AppDriver.withText(anonymous.getWindow().getDecorView(), "登录后查看关注").performClick();
		assertEquals(LoginMainActivity.class, AppDriver.next(anonymous, 1000).getClass());
		anonymous.finish();

		MainActivity main = AppDriver.home("13800000001", "alice123");
		Community.openFeed(main, 1);
		AppDriver.withText(main.findViewById(R.id.shequ_head_indicator), "精选").performClick();
		ListView picked = Community.feed(main, 3);
		// Both posts on the Highlight tab (index 3) must be highlighted. The Follow tab is index
		// 2, and its first page holds ten of Bob's eleven posts.
		assertTrue(AppDriver.waitFor(() -> Community.rows(picked) == 2, 5000));
		assertTrue(Community.post(picked, 0).isHighLight() && Community.post(picked, 1).isHighLight());
		AppDriver.withText(main.findViewById(R.id.shequ_head_indicator), "关注").performClick();
		ListView followed = Community.feed(main, 2);
		assertTrue("alice follows bob: ten of his eleven posts", AppDriver.waitFor(() -> Community.rows(followed) == 10, 5000));
		assertEquals("Bob", Community.post(followed, 0).getUser().getNickname());
		Community.scrollToEnd(followed);
		assertTrue("page two adds the eleventh once", AppDriver.waitFor(() -> Community.rows(followed) == 11, 5000));
	}
}
