/*
 * Drives the article, theme, guide and goods screens through their UI against the test backend,
 * which is reset before every test. Most tests enter through AppDriver.home, either as a guest or
 * signed in, and follow each click to the next screen with AppDriver.next; focusBanner and goods
 * reach the campaign, guide and goods pages through the home banner pager. Effects on the server,
 * such as a stored like or added points, are checked by reading the API through get with the
 * signed-in user's token.
 */
package com.evsara.zhongcaomei.article;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.AbsListView;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.sdk.android.trade.ItemService;
import com.evsara.zhongcaomei.R;
import com.evsara.zhongcaomei.RongCloudEvent;
import com.evsara.zhongcaomei.UserContext;
import com.evsara.zhongcaomei.index.MainActivity;
import com.evsara.zhongcaomei.index.article.ArticleDetailActivity;
import com.evsara.zhongcaomei.index.article.ArticleListMainActivity;
import com.evsara.zhongcaomei.index.zhuti.detail.StrategyDetailActivity;
import com.evsara.zhongcaomei.index.zhuti.detail.StrategyListActivity;
import com.evsara.zhongcaomei.index.zhuti.detail.StrategyWebActivity;
import com.evsara.zhongcaomei.index.zhuti.detail.ThemeActivity;
import com.evsara.zhongcaomei.login.LoginMainActivity;
import com.evsara.zhongcaomei.mywidget.AutoLoadListView;
import com.evsara.zhongcaomei.mywidget.circlerefresh.CircleRefreshLayout;
import com.evsara.zhongcaomei.testing.AppDriver;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class ArticleTest {

	@Before
	public void reset() {
		// The backend is shared by all tests, so resetting it here keeps the counts asserted below
		// independent of what earlier tests added.
		AppDriver.backend().reset();
	}

	private static String page(String name) {
		return AppDriver.backend().baseUrl() + "pages/" + name;
	}

	/**
	 * Reads the URL the WebView was last asked to load from its Robolectric shadow; this URL is
	 * what the page assertions compare.
	 */
	private static String loaded(Activity screen, int webViewId) {
		return shadowOf((WebView) screen.findViewById(webViewId)).getLastLoadedUrl();
	}

	/** Clicks the home focus banner shown at the pager's position (1: the campaign, 2: the guide). */
	private static <T extends Activity> T focusBanner(MainActivity main, int position) {
		ViewPager pager = (ViewPager) main.findViewById(R.id.index_banner);
		// The pager must hold more pages than the position before setCurrentItem is called;
		// otherwise the jump would be clamped to the last page.
		AppDriver.waitFor(() -> pager.getAdapter() != null && pager.getAdapter().getCount() > position, 10000);
		pager.setCurrentItem(position, false);
		AppDriver.waitFor(() -> true, 0);
		// The page now shown is the child whose left edge equals the pager's scroll offset;
		// clicking only that child avoids clicking a neighbouring page that is also attached.
		for (int i = 0; i < pager.getChildCount(); i++) {
			if (pager.getChildAt(i).getLeft() == pager.getScrollX()) pager.getChildAt(i).performClick();
		}
		return AppDriver.next(main, 10000);
	}

	@Test
	public void homeOpensEachArticleListWhoseRowOpensTheArticle() {
		// With null credentials the home screen is entered as a guest.
		MainActivity main = AppDriver.home(null, null);
		main.findViewById(R.id.index_button_haowu).performClick();
		ArticleListMainActivity reviews = AppDriver.next(main, 1000);
		assertTrue(AppDriver.waitFor(() -> AppDriver.texts(reviews).contains("补光灯测评"), 10000));
		assertTrue(AppDriver.texts(reviews).contains("次元种草"));
		// Each list button opens only its own zone, so the review list must not show the news
		// list's heading.
		assertFalse(AppDriver.texts(reviews).contains("本周情报"));

		main.findViewById(R.id.index_button_qingbao).performClick();
		ArticleListMainActivity news = AppDriver.next(main, 1000);
		assertTrue(AppDriver.waitFor(() -> AppDriver.texts(news).contains("本周情报"), 10000));
		assertTrue(AppDriver.texts(news).contains("每日情报"));
		CircleRefreshLayout refresh = (CircleRefreshLayout) news.findViewById(R.id.refresh_layout);
		long t = SystemClock.uptimeMillis();
		// A pull-to-refresh gesture at x=100 with one timestamp: down at y=10, moves to 100 and
		// then 400, up at 400, a 390-pixel drag.
		for (int[] e : new int[][] {{MotionEvent.ACTION_DOWN, 10}, {MotionEvent.ACTION_MOVE, 100}, {MotionEvent.ACTION_MOVE, 400}, {MotionEvent.ACTION_UP, 400}}) {
			refresh.dispatchTouchEvent(MotionEvent.obtain(t, t, e[0], 100, e[1], 0));
		}
		// Refreshing must start as soon as the finger lifts and end once the reload has answered.
		assertTrue(refresh.isRefreshing());
		assertTrue(AppDriver.waitFor(() -> !refresh.isRefreshing(), 10000));
		ListView list = (ListView) news.findViewById(R.id.article_listview);
		// Footer views are subtracted so that only article rows are counted: this zone has one
		// article.
		assertEquals(1, list.getAdapter().getCount() - list.getFooterViewsCount());
		list.performItemClick(list.getChildAt(0), 0, 0);
		ArticleDetailActivity detail = AppDriver.next(news, 1000);
		assertTrue(AppDriver.texts(detail).containsAll(Arrays.asList("本周情报", "新品速递")));
		assertEquals(page("article-1.html"), loaded(detail, R.id.article_detail_webview));
		AppDriver.onScreen(detail.findViewById(R.id.article_detail_webview));
	}

	@Test
	public void articleListStopsAfterItsEmptyNextPageAndItsFooterOpensNothing() {
		// Nine more news articles: with the one already there, the first page has 10 articles, and
		// the footer makes the list's count 11.
		for (int i = 0; i < 9; i++) AppDriver.backend().add("articles", Map.of("title", "情报" + i, "note", "", "zone", "每日情报", "type", "h5",
				"content", "", "href", "/pages/article-1.html", "active", true, "top_at", "", "albumId", 0L, "authorId", 1L));
		MainActivity main = AppDriver.home(null, null);
		main.findViewById(R.id.index_button_qingbao).performClick();
		ArticleListMainActivity news = AppDriver.next(main, 1000);
		AutoLoadListView list = (AutoLoadListView) news.findViewById(R.id.article_listview);
		assertTrue(AppDriver.waitFor(() -> list.getCount() == 11, 10000));
		// Selecting position 10, the footer, and then reporting the scroll as idle is what makes
		// the list ask for its next page.
		list.setSelection(10);
		AppDriver.advance(50);
		list.onScrollStateChanged(list, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
		// The loading view turns GONE once page two comes back empty, and the count must stay at
		// 11.
		assertTrue("the empty page two ends the list", AppDriver.waitFor(() -> list.findViewById(R.id.loading).getVisibility() == View.GONE, 5000));
		assertEquals(11, list.getCount());
		// Position 10 is the footer; its child index is shifted by the first visible position, and
		// clicking it must start no activity.
		list.performItemClick(list.getChildAt(10 - list.getFirstVisiblePosition()), 10, 0);
		assertNull(shadowOf(news).getNextStartedActivity());
	}

	@Test
	public void sideBannerOpensAnArticleByIdAndBadExtrasClose() {
		MainActivity main = AppDriver.home(null, null);
		RecyclerView side = (RecyclerView) main.findViewById(R.id.index_activity_list);
		AppDriver.waitFor(() -> side.getChildCount() > 0, 10000);
		((ViewGroup) side.getChildAt(0)).getChildAt(0).performClick();
		ArticleDetailActivity detail = AppDriver.next(main, 1000);
		// The side banner passes the article id as a string extra.
		assertEquals("1", detail.getIntent().getStringExtra("articleid"));
		assertTrue(AppDriver.waitFor(() -> AppDriver.texts(detail).contains("本周情报"), 10000));
		assertEquals(page("article-1.html"), loaded(detail, R.id.article_detail_webview));

		// Without an articleid extra, the screen finishes during setup and shows the failure
		// toast.
		ArticleDetailActivity none = Robolectric.buildActivity(ArticleDetailActivity.class, new Intent()).setup().get();
		assertTrue(none.isFinishing());
		assertEquals("数据获取失败", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void articleTheServerNoLongerHasClosesWithAMessage() {
		AppDriver.home(null, null);
		// Id 99 is not an article on the server, so the screen finishes only after its request
		// fails, hence the wait below.
		ArticleDetailActivity gone = Robolectric.buildActivity(ArticleDetailActivity.class,
				new Intent().putExtra("articleid", "99")).setup().get();
		assertTrue(AppDriver.waitFor(gone::isFinishing, 10000));
		assertEquals("数据获取失败", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void campaignBannerOpensTheThemePageWhichReloadsAfterJoining() {
		MainActivity main = AppDriver.home("13800000002", "bob123");
		// Position 1 of the banner pager is the campaign, with theme id 1.
		ThemeActivity theme = focusBanner(main, 1);
		assertEquals("1", theme.getIntent().getStringExtra("id"));
		assertTrue(AppDriver.waitFor(() -> page("theme-1.html").equals(loaded(theme, R.id.strategy_web)), 10000));
		assertTrue(AppDriver.texts(theme).contains("夏日cos企划"));

		theme.findViewById(R.id.item_theme_canjia).performClick();
		// Joining starts the picture picker for a result; a RESULT_OK answer must leave the theme
		// page loading its own URL again.
		Intent join = shadowOf(theme).getNextStartedActivityForResult().intent;
		assertEquals("com.evsara.zhongcaomei.index.upload.PicSelectActivity", join.getComponent().getClassName());
		shadowOf(theme).receiveResult(join, Activity.RESULT_OK, null);
		assertEquals(page("theme-1.html"), loaded(theme, R.id.strategy_web));

		theme.findViewById(R.id.theme_pinglun_lay).performClick();
		Intent comments = shadowOf(theme).getNextStartedActivity();
		// From the theme page, comments are opened with action 2 and sharing with action 4; the
		// goods page's share below uses 3.
		assertEquals(2, comments.getIntExtra("action", 0));
		assertEquals("1", comments.getStringExtra("modeid"));
		AppDriver.onScreen(theme.findViewById(R.id.topbar_fenxiang)).performClick();
		Intent share = shadowOf(theme).getNextStartedActivity();
		assertEquals(4, share.getIntExtra("action", 0));
		assertEquals(page("theme-1.html"), share.getStringExtra("url"));

		// a link in a chat message opens the page alone: no join, share or comments
		RongCloudEvent.getInstance().onMessageLinkClick(main, page("theme-4.html"));
		ThemeActivity linked = AppDriver.next(main, 1000);
		assertEquals(page("theme-4.html"), loaded(linked, R.id.strategy_web));
		// None of the join, share or comment buttons may be visible on a page opened this way.
		for (int id : new int[] {R.id.item_theme_canjia, R.id.topbar_fenxiang, R.id.theme_pinglun_lay}) {
			assertEquals(View.GONE, linked.findViewById(id).getVisibility());
		}
	}

	@Test
	public void unknownThemeEndsWithTheAppsMessage() {
		// Unknown ids end both screens, each with a different toast.
		ThemeActivity theme = Robolectric.buildActivity(ThemeActivity.class, new Intent().putExtra("id", "99")).setup().get();
		assertTrue(AppDriver.waitFor(theme::isFinishing, 10000));
		assertEquals("活动已结束", ShadowToast.getTextOfLatestToast());
		StrategyListActivity topic = Robolectric.buildActivity(StrategyListActivity.class, new Intent().putExtra("id", "99")).setup().get();
		assertTrue(AppDriver.waitFor(topic::isFinishing, 10000));
		assertEquals("数据错误", ShadowToast.getTextOfLatestToast());
	}

	/**
	 * Only works when signed in, because the token comes from UserContext's current user; the
	 * tests that use it call home with credentials.
	 */
	private static JSONObject get(String path) throws Exception {
		return AppDriver.get(path, UserContext.getInstance().getCurrentUser().getToken());
	}

	@Test
	public void guideBannerOpensTheGuideWhoseLikeIsStored() throws Exception {
		MainActivity main = AppDriver.home("13800000002", "bob123");
		StrategyDetailActivity guide = focusBanner(main, 2);
		// Position 2 of the banner pager is the guide, with id 3.
		assertEquals("3", guide.getIntent().getStringExtra("id"));
		ListView rows = (ListView) guide.findViewById(R.id.datail_listview);
		// Two goods rows are expected; the first one, child 1, must show the first item's label.
		assertTrue(AppDriver.waitFor(() -> goodsRows(rows) == 2, 10000));
		ArrayList<View> first = new ArrayList<>();
		rows.getChildAt(1).findViewsWithText(first, "/  入门相机", View.FIND_VIEWS_WITH_TEXT);
		assertEquals(1, first.size());
		assertTrue(AppDriver.texts(guide).contains("入坑攻略"));
		// The like is read from the server both before and after the click, so the click has to
		// reach the API and not only change the screen.
		assertFalse(get("api/activities/3").getBoolean("thumbsupOwner"));

		guide.findViewById(R.id.zhuti_zan).performClick();
		// The test waits for the like button to become clickable again as the sign that the like
		// request has finished.
		assertTrue(AppDriver.waitFor(() -> guide.findViewById(R.id.zhuti_zan).isClickable(), 10000));
		assertTrue(get("api/activities/3").getBoolean("thumbsupOwner"));

		guide.findViewById(R.id.theme_pinglun_lay).performClick();
		assertEquals("3", shadowOf(guide).getNextStartedActivity().getStringExtra("modeid"));
	}

	/** How many goods rows the guide lists, once they are laid out. */
	private static int goodsRows(ListView rows) {
		// Reports 0 until child 1 is a laid-out goods row with its details button, so callers can
		// wait on it; the wrapped adapter's count leaves out the header rows.
		boolean shown = rows.getChildCount() > 1 && rows.getChildAt(1).findViewById(R.id.zhuti_vh_checkdetail) != null;
		return shown ? ((HeaderViewListAdapter) rows.getAdapter()).getWrappedAdapter().getCount() : 0;
	}

	/** The guide's first goods row (入门相机, Taobao item 2001) opened from its details button. */
	private static StrategyWebActivity goods(MainActivity main) {
		StrategyDetailActivity guide = focusBanner(main, 2);
		ListView rows = (ListView) guide.findViewById(R.id.datail_listview);
		AppDriver.waitFor(() -> goodsRows(rows) > 0, 10000);
		rows.getChildAt(1).findViewById(R.id.zhuti_vh_checkdetail).performClick();
		return AppDriver.next(guide, 1000);
	}

	@Test
	public void goodsPageLoadsTheItemAndBuysOnTaobaoForPointsOnlyWhenPaid() throws Exception {
		StrategyWebActivity web = goods(AppDriver.home("13800000002", "bob123"));
		// The goods page loads the share page for item 1.
		assertEquals(AppDriver.backend().baseUrl() + "share/misc/1", loaded(web, R.id.strategy_web_detail));
		assertTrue(AppDriver.texts(web).contains("入门相机"));
		// The points are read before buying, so the reward can be checked as a difference.
		int before = get("api/users/2/account").getInt("point");
		View buy = web.findViewById(R.id.productdetail_goumai);

		buy.performClick();
		// A wait that never succeeds, only to give any points request 300 ms to arrive before the
		// balance is compared.
		AppDriver.waitFor(() -> false, 300);
		assertEquals("the Taobao stand-in answers not paid", before, get("api/users/2/account").getInt("point"));

		// The next purchase is reported as paid; the purchase before it was not, and it added no
		// points.
		ItemService.setNextPaid(true);
		buy.performClick();
		ViewGroup reward = (ViewGroup) web.findViewById(R.id.caomeianiaview);
		// The reward view's second child shows the points gained, 10, and the account must grow by
		// exactly that.
		assertTrue(AppDriver.waitFor(() -> "10".equals(((TextView) reward.getChildAt(1)).getText().toString()), 10000));
		assertEquals(before + 10, get("api/users/2/account").getInt("point"));

		AppDriver.onScreen(web.findViewById(R.id.topbar_fenxiang)).performClick();
		Intent share = shadowOf(web).getNextStartedActivity();
		assertEquals(3, share.getIntExtra("action", 0));
		assertEquals("1", share.getStringExtra("id"));
	}

	@Test
	public void guestsAreSentToLoginToLikeOrBuy() {
		MainActivity main = AppDriver.home(null, null);
		StrategyWebActivity web = goods(main);
		web.findViewById(R.id.productdetail_goumai).performClick();
		// A guest who presses buy is sent to the login screen instead.
		assertEquals(LoginMainActivity.class.getName(), shadowOf(web).getNextStartedActivity().getComponent().getClassName());
		StrategyDetailActivity guide = focusBanner(main, 2);
		guide.findViewById(R.id.zhuti_zan).performClick();
		assertEquals(LoginMainActivity.class.getName(), shadowOf(guide).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void chatLinkToATopicListsItsThemesWhichOpenTheirPages() {
		MainActivity main = AppDriver.home(null, null);
		// A chat link to activity/2 opens the topic list, and its intent carries the topic's theme
		// ids as a JSON array.
		RongCloudEvent.getInstance().onMessageLinkClick(main, AppDriver.backend().baseUrl() + "activity/2");
		StrategyListActivity topic = AppDriver.next(main, 1000);
		assertEquals("[1,4]", topic.getIntent().getStringExtra("topicContent"));
		ListView list = (ListView) topic.findViewById(R.id.strategylist_listview);
		// Three rows for the two themes plus one more row; child 1 is the first theme, which opens
		// theme 1.
		assertTrue(AppDriver.waitFor(() -> list.getAdapter().getCount() == 3, 10000));
		assertTrue(AppDriver.texts(topic).containsAll(Arrays.asList("话题合集", "精选话题", "夏日cos企划")));
		list.getChildAt(1).performClick();
		ThemeActivity page = AppDriver.next(topic, 1000);
		assertTrue(AppDriver.waitFor(() -> page("theme-1.html").equals(loaded(page, R.id.strategy_web)), 10000));
	}
}
