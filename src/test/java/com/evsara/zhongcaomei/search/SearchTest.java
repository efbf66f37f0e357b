/*
 * Robolectric tests drive the search page reached from the community tab against a reset backend.
 * They cover searching posts, themes, goods and users; the search history and hot tags; admin
 * block and unblock from user results; and a tap on a good while its grid refreshes. Helpers
 * advance the clock in small steps while polling, walk the visible view tree for a given text, and
 * climb from that text to its list or grid cell so clicks land on the row the app wires up.
 * Screens that were started are checked through the intents the search page launched, in order.
 */
package com.evsara.zhongcaomei.search;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.TextView;

import com.evsara.zhongcaomei.R;
import com.evsara.zhongcaomei.detail.DetailMainActivity;
import com.evsara.zhongcaomei.index.MainActivity;
import com.evsara.zhongcaomei.model.SearchTag;
import com.evsara.zhongcaomei.mywidget.autogridview.PullToRefreshBase;
import com.evsara.zhongcaomei.testing.AppDriver;
import com.evsara.zhongcaomei.trade.good.GoodsDetailActivity;
import com.evsara.zhongcaomei.usercenter.UserCenterActivity;
import com.evsara.zhongcaomei.utils.InterfaceUri;
import com.evsara.zhongcaomei.utils.filetool.XmlHelp;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

@RunWith(RobolectricTestRunner.class)
public class SearchTest {

	@Before
	public void seed() {
		// Seeded posts, goods and users are restored for every test.
		AppDriver.backend().reset();
	}

	public static boolean settle(BooleanSupplier until, long ms) {
		return AppDriver.waitFor(() -> {
			// Each poll moves the clock 20 ms before checking, so delayed work gets to run; with a
			// never-true condition the call is just a timed pause.
			AppDriver.advance(20);
			return until.getAsBoolean();
		}, ms);
	}

	/** The community tab's search entry (bottom tabs act on touch-down). */
	public static SearchMainActivity open(MainActivity main) {
		// The tab reacts to the press, so only an ACTION_DOWN is sent, here at 1,1.
		main.findViewById(R.id.index_bottom_tongzhi).dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 1, 1, 0));
		// The community header appears only after the tab switch, so the search entry is polled
		// for up to two seconds.
		assertTrue(settle(() -> main.findViewById(R.id.shequ_head_search) != null, 2000));
		main.findViewById(R.id.shequ_head_search).performClick();
		SearchMainActivity search = AppDriver.next(main, 1000);
		// A short pause lets the search page fill in its hot tags and history before callers read
		// its texts.
		settle(() -> false, 200);
		return search;
	}

	/** Types the keyword and taps the search button or a tab; waits until the text is shown. */
	public static void search(SearchMainActivity s, String keyword, int button, String expect) {
		((EditText) s.findViewById(R.id.search_topbar_edittext)).setText(keyword);
		// The tapped control decides which tab the keyword is searched on: the top bar's search
		// image or one of the tab layouts.
		AppDriver.onScreen(s.findViewById(button)).performClick();
		assertTrue(expect, settle(() -> shown(s.getWindow().getDecorView(), expect) != null, 3000));
	}

	/** The shown text view with that text. */
	public static TextView shown(View v, String text) {
		// A view that is not visible cuts off its whole subtree, so text under a hidden or gone
		// parent is never returned.
		if (v.getVisibility() != View.VISIBLE) return null;
		// EditText is skipped so the keyword typed in the search box cannot match its own result.
		if (v instanceof TextView && !(v instanceof EditText) && text.equals(((TextView) v).getText().toString())) return (TextView) v;
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				// The search is depth-first, and the first match in child order wins.
				TextView t = shown(((ViewGroup) v).getChildAt(i), text);
				if (t != null) return t;
			}
		}
		return null;
	}

	public static View cell(SearchMainActivity s, String text) {
		// The text must be shown; if it is not, v is null and the loop throws.
		View v = shown(s.getWindow().getDecorView(), text);
		while (!(v.getParent() instanceof AdapterView)) v = (View) v.getParent();
		return v;
	}

	/** The top bar's back button: from results it goes back to the search page. */
	static void back(SearchMainActivity s) {
		AppDriver.onScreen(s.findViewById(R.id.search_topbar_back)).performClick();
		settle(() -> false, 200);
	}

	static Intent started(SearchMainActivity s, Class<?> screen) {
		// getNextStartedActivity removes the intent from the queue, so each call checks the next
		// launch in order.
		Intent i = shadowOf(s).getNextStartedActivity();
		assertEquals(screen.getName(), i.getComponent().getClassName());
		return i;
	}

	@Test
	public void searchFromCommunityFindsPostsThemesGoodsAndUsers() {
		// A scroll-type theme is added so the theme tab has a cos result to show.
		AppDriver.backend().add("activities", Map.of("type", "scroll", "active", true, "contentType", "h5", "content", "/pages/theme-1.html",
				"path", "theme1.png", "text", "cos返图合集", "description", "晒返图", "orderId", 5L));
		SearchMainActivity s = open(AppDriver.home("13800000002", "bob123"));
		assertTrue(AppDriver.texts(s).containsAll(Arrays.asList("热门搜索", "BJD", "福利", "最近搜索")));
		search(s, "cos", R.id.search_topbar_image, "今天的cos照");
		// Tapping the post's main picture must open the detail page for item "1".
		cell(s, "今天的cos照").findViewById(R.id.item_main_mainpic).performClick();
		assertEquals("1", started(s, DetailMainActivity.class).getStringExtra("itemid"));

		s.findViewById(R.id.search_mid_lay_zhuti).performClick();
		assertTrue(settle(() -> shown(s.getWindow().getDecorView(), "cos返图合集") != null, 3000));
		assertFalse("the theme search's filter asks for scroll themes", AppDriver.texts(s).contains("夏日cos企划"));
		assertFalse(AppDriver.texts(s).contains("今天的cos照"));

		s.findViewById(R.id.search_mid_lay_danpin).performClick();
		assertTrue(settle(() -> shown(s.getWindow().getDecorView(), "cos假发") != null, 3000));
		View good = cell(s, "cos假发");
		AdapterView<?> grid = (AdapterView<?>) good.getParent();
		// The grid's item click is fired with the cell's own position, so the grid's item listener
		// decides which product opens.
		grid.performItemClick(good, grid.getPositionForView(good), 0);
		assertEquals("1", started(s, GoodsDetailActivity.class).getStringExtra("productid"));

		// The partial keyword Bo finds Bob on the users tab.
		search(s, "Bo", R.id.search_mid_lay_yonghu, "Bob");
		View bob = cell(s, "Bob");
		// The block control is gone for a signed-in user who is not flagged as an admin.
		assertEquals(View.GONE, bob.findViewById(R.id.rc_block).getVisibility());
		bob.performClick();
		assertEquals("2", started(s, UserCenterActivity.class).getStringExtra("userid"));
	}

	@Test
	public void historyAndHotTagsAreKeptAndAnEmptyKeywordIsRefused() {
		MainActivity main = AppDriver.home("13800000003", "carol123");
		SearchMainActivity s = open(main);
		((EditText) s.findViewById(R.id.search_topbar_edittext)).setText("  ");
		AppDriver.onScreen(s.findViewById(R.id.search_topbar_image)).performClick();
		assertEquals("没东西可以搜诶~", ShadowToast.getTextOfLatestToast());
		// After the refusal the page still shows the hot searches and no results.
		assertTrue(AppDriver.texts(s).contains("热门搜索"));

		search(s, "cos", R.id.search_topbar_image, "今天的cos照");
		search(s, "Bo", R.id.search_mid_lay_yonghu, "Bob");
		back(s);
		List<String> index = AppDriver.texts(s);
		// History runs from the recent-search header to the end of the text list, newest first:
		// Bo, then cos.
		assertEquals(Arrays.asList("最近搜索", "Bo", "cos"), index.subList(index.indexOf("最近搜索"), index.size()));
		s.finish();

		SearchMainActivity again = open(main);
		shown(again.getWindow().getDecorView(), "Bo").performClick();
		// A history entry searches again on the tab it was made from; Bo came from the users tab,
		// so Bob appears and the users underline is visible.
		assertTrue("the history keeps the tab", settle(() -> shown(again.getWindow().getDecorView(), "Bob") != null, 3000));
		assertEquals(View.VISIBLE, again.findViewById(R.id.search_mid_yonghu_xian).getVisibility());
		back(again);
		// 高达 is a hot tag, not a history entry; searching it puts it at the head of the history.
		shown(again.getWindow().getDecorView(), "高达").performClick();
		assertTrue(settle(() -> shown(again.getWindow().getDecorView(), "模玩开箱") != null, 3000));
		back(again);
		index = AppDriver.texts(again);
		assertEquals(Arrays.asList("最近搜索", "高达", "Bo", "cos"), index.subList(index.indexOf("最近搜索"), index.size()));
		// The stored entries are 高达, Bo, cos, so index 2 is cos, kept with action 1.
		assertEquals("cos is kept with the content tab", 1, new XmlHelp(main).getsearchTag().get(2).getAction());

		AppDriver.onScreen(again.findViewById(R.id.search_clearhistroy)).performClick();
		again.finish();
		index = AppDriver.texts(open(main));
		// After clearing, the history header is the last text on the page, so no entries follow
		// it.
		assertEquals("最近搜索", index.get(index.size() - 1));

		// an entry stored with action 0 (the search page) opens the content tab
		SearchTag old = new SearchTag();
		old.setContent("娃娃");
		// The stored history is replaced with this single entry, whose action was never set.
		new XmlHelp(main).savesearch(new ArrayList<>(List.of(old)));
		SearchMainActivity third = open(main);
		shown(third.getWindow().getDecorView(), "娃娃").performClick();
		assertTrue(settle(() -> shown(third.getWindow().getDecorView(), "新娃娃到家") != null, 3000));
	}

	@Test
	public void adminBlocksAndUnblocksUsersFromResults() throws Exception {
		// isAdmin is a static flag, so the finally block sets it back and no other test sees admin
		// controls.
		InterfaceUri.isAdmin = true;
		try {
			SearchMainActivity s = open(AppDriver.home("13800000001", "alice123"));
			search(s, "Bob", R.id.search_mid_lay_yonghu, "Bob");
			View bob = cell(s, "Bob");
			bob.findViewById(R.id.rc_block).performClick();
			assertTrue(settle(() -> "操作成功".equals(ShadowToast.getTextOfLatestToast()), 3000));
			// Once Bob is blocked, a chat-token request made with his session answers 403.
			assertEquals("the chat service refuses him", 403, chatToken("tok-bob"));
			// The toast record is cleared so the next wait sees the unblock's own toast, not the
			// identical one left by the block.
			ShadowToast.reset();
			bob.findViewById(R.id.rc_unblock).performClick();
			assertTrue(settle(() -> "操作成功".equals(ShadowToast.getTextOfLatestToast()), 3000));
			assertEquals(200, chatToken("tok-bob"));
			bob.findViewById(R.id.rc_settag).performClick();
			assertTrue(settle(() -> "设置成功".equals(ShadowToast.getTextOfLatestToast()), 3000));

			// a user the server does not take for an admin gets nothing done and is told it failed
			SearchMainActivity notAdmin = open(AppDriver.home("13800000002", "bob123"));
			search(notAdmin, "Alice", R.id.search_mid_lay_yonghu, "Alice");
			ShadowToast.reset();
			cell(notAdmin, "Alice").findViewById(R.id.rc_block).performClick();
			// A full second passes so any late extra toast would be counted below.
			settle(() -> false, 1000);
			assertEquals(1, ShadowToast.shownToastCount());
			assertEquals("操作失败", ShadowToast.getTextOfLatestToast());
			assertEquals(200, chatToken("tok-alice"));
		} finally {
			InterfaceUri.isAdmin = false;
		}
	}

	@Test
	public void aGoodTappedWhileTheGridRefreshesOpens() {
		SearchMainActivity s = open(AppDriver.home("13800000002", "bob123"));
		search(s, "cos", R.id.search_mid_lay_danpin, "cos假发");
		View good = cell(s, "cos假发");
		AdapterView<?> grid = (AdapterView<?>) good.getParent();
		View pull = (View) grid.getParent();
		// A press at y=10, moves to 60 and then 600, and a release at 600 pull the list 590 px
		// down, enough to start the refresh checked next.
		pull.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 100, 10, 0));
		pull.dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_MOVE, 100, 60, 0));
		pull.dispatchTouchEvent(MotionEvent.obtain(0, 20, MotionEvent.ACTION_MOVE, 100, 600, 0));
		pull.dispatchTouchEvent(MotionEvent.obtain(0, 30, MotionEvent.ACTION_UP, 100, 600, 0));
		assertTrue(((PullToRefreshBase<?>) pull).isRefreshing());
		// tapped before the refreshed page arrives
		grid.performItemClick(good, grid.getPositionForView(good), 0);
		// The cell from before the refresh still opens product 1.
		assertEquals("1", started(s, GoodsDetailActivity.class).getStringExtra("productid"));
	}

	/** Asks the server for a chat token as the holder of the session token; answers the status. */
	static int chatToken(String session) throws Exception {
		// The session token is sent as the caller's credential with an empty JSON body; only the
		// HTTP status comes back.
		return AppDriver.http("POST", "rongcloud/token", session, "{}");
	}
}
