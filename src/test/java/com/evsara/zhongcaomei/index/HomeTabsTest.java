/*
 * Exercises the home shell through its bottom bar and each of its four tab fragments, using
 * AppDriver to open home against the test backend. shownTab reads which of the four tab fragments
 * is visible and fails if more than one is. started pops the next started activity and checks its
 * class, so each click is followed by exactly one check of where it led. Tests that change likes
 * or add themes reset the backend first, and every test resets it afterwards.
 */
package com.evsara.zhongcaomei.index;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.evsara.zhongcaomei.R;
import com.evsara.zhongcaomei.UserContext;
import com.evsara.zhongcaomei.brand.BrandMainActivity;
import com.evsara.zhongcaomei.index.article.ArticleListMainActivity;
import com.evsara.zhongcaomei.index.index.IndexFragment;
import com.evsara.zhongcaomei.index.shequ.ShequMainFragment;
import com.evsara.zhongcaomei.index.upload.PicSelectActivity;
import com.evsara.zhongcaomei.index.userpage.UserMainFragment;
import com.evsara.zhongcaomei.index.zhuti.ZhutiMainFragment;
import com.evsara.zhongcaomei.index.zhuti.detail.ThemeActivity;
import com.evsara.zhongcaomei.login.LoginMainActivity;
import com.evsara.zhongcaomei.model.Theme;
import com.evsara.zhongcaomei.mywidget.AutoLoadListView;
import com.evsara.zhongcaomei.search.SearchMainActivity;
import com.evsara.zhongcaomei.testing.AppDriver;
import com.evsara.zhongcaomei.trade.good.GoodListActiviy;
import com.evsara.zhongcaomei.trade.good.GoodsDetailActivity;
import com.evsara.zhongcaomei.utils.filetool.HttpHelp;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.util.Map;

/** J4 the home shell with its bottom bar, and its tabs J8 Index, J9 Theme, J10 Community, J11 Me. */
@RunWith(RobolectricTestRunner.class)
public class HomeTabsTest {

	/** Other tests share the server: sign-ins, shown coupons and likes go again. */
	@After
	public void resetServer() {
		AppDriver.backend().reset();
	}

	/** The bottom buttons act on the press itself, as a finger does. */
	private static void press(Activity a, int id) {
		// Only an ACTION_DOWN at the origin is dispatched, with no matching UP, so a button that
		// waited for a full click would not react.
		a.findViewById(id).dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0));
	}

	private static Class<?> shownTab(MainActivity main) {
		// AppDriver.waitFor is called with a condition already true and a zero limit, ahead of
		// reading the fragments.
		AppDriver.waitFor(() -> true, 0);
		Class<?> shown = null;
		// Only the four tab fragment classes are counted and any other fragment is ignored. The
		// result is null when none of them is visible.
		for (Fragment f : main.getSupportFragmentManager().getFragments()) {
			if (f instanceof IndexFragment || f instanceof ZhutiMainFragment || f instanceof ShequMainFragment
					|| f instanceof UserMainFragment) {
				if (!f.isHidden()) {
					assertNull("one tab at a time", shown);
					shown = f.getClass();
				}
			}
		}
		return shown;
	}

	private static Intent started(Activity a, Class<?> cls) {
		Intent i = shadowOf(a).getNextStartedActivity();
		// A missing intent compares null with the class name and fails, so a caller that gets a
		// return value gets a non-null intent.
		assertEquals(cls.getName(), i == null ? null : i.getComponent().getClassName());
		return i;
	}

	@Test
	public void bottomBarSwitchesTabsAndPublishesAndAsksAnonymousUsersToLogIn() {
		MainActivity main = AppDriver.home(null, null);
		assertNull("the server's latest version is the installed one: no update prompt", ShadowDialog.getLatestDialog());
		assertEquals(IndexFragment.class, shownTab(main));
		press(main, R.id.index_bottom_zhuti);
		assertEquals(ZhutiMainFragment.class, shownTab(main));
		press(main, R.id.index_bottom_tongzhi);
		assertEquals(ShequMainFragment.class, shownTab(main));
		// On the community tab the publish guide view must be on screen before the next press.
		AppDriver.onScreen(main.findViewById(R.id.fabu_yindao));
		press(main, R.id.index_bottom_gerenzhongxin);
		// An anonymous user pressing the Me tab is sent to login with request code 9001, and the
		// visible tab stays as it was.
		assertEquals(9001, shadowOf(main).peekNextStartedActivityForResult().requestCode);
		started(main, LoginMainActivity.class);
		assertEquals("the tab stays", ShequMainFragment.class, shownTab(main));

		press(main, R.id.index_bottom_shequ);
		ShadowActivity.IntentForResult publish = shadowOf(main).getNextStartedActivityForResult();
		assertEquals(PicSelectActivity.class.getName(), publish.intent.getComponent().getClassName());
		// the upload screen reports the points it earned; home shows them once
		UserContext.getInstance().setUploadPoint(5);
		shadowOf(main).receiveResult(publish.intent, Activity.RESULT_OK, null);
		assertEquals(View.VISIBLE, MainActivity.caomeiAnimView.getVisibility());
		assertTrue(AppDriver.texts(main).contains("5"));
		assertEquals(0, UserContext.getInstance().getUploadPoint());
	}

	@Test
	public void aTurnedScreenShowsOneHomeTab() {
		// The driver's home is finished so that only the new controller is live. recreate rebuilds
		// the activity, and the restored fragments must still leave exactly one visible tab, which
		// shownTab asserts.
		AppDriver.home(null, null).finish();
		ActivityController<MainActivity> home = Robolectric.buildActivity(MainActivity.class).setup();
		home.recreate();
		assertEquals(IndexFragment.class, shownTab(home.get()));
	}

	@Test
	public void indexTabShowsTheServerBannersByZoneAndOpensWhatTheyPointAt() {
		MainActivity main = AppDriver.home(null, null);
		AbsListView flash = (AbsListView) main.findViewById(R.id.index_shangou_list);
		// The flash-sale list is awaited first, and the other lists are then checked once without
		// waiting.
		assertTrue(AppDriver.waitFor(() -> flash.getAdapter().getCount() == 1, 5000));
		assertEquals(1, ((RecyclerView) main.findViewById(R.id.index_activity_list)).getAdapter().getItemCount());
		assertEquals("four themed goods make one row", 1, ((AbsListView) main.findViewById(R.id.index_haowu_list)).getAdapter().getCount());
		assertEquals("two focus banners plus a copy at each end", 4,
				((ViewPager) main.findViewById(R.id.index_banner)).getAdapter().getCount());

		// getView builds a fresh row from the adapter. Clicking it must open goods detail with
		// product id "1".
		flash.getAdapter().getView(0, null, flash).performClick();
		assertEquals("1", started(main, GoodsDetailActivity.class).getStringExtra("productid"));
		// Each row holds a tile id and the action extra the article list must receive: 1 for one
		// tile and 2 for the other.
		int[][] tiles = {{R.id.index_button_qingbao, 1}, {R.id.index_button_haowu, 2}};
		for (int[] t : tiles) {
			AppDriver.onScreen(main.findViewById(t[0])).performClick();
			assertEquals(t[1], started(main, ArticleListMainActivity.class).getIntExtra("action", 0));
		}
		AppDriver.onScreen(main.findViewById(R.id.index_button_shop)).performClick();
		assertEquals(2, started(main, BrandMainActivity.class).getIntExtra("type", 0));
		AppDriver.onScreen(main.findViewById(R.id.index_shangou_more)).performClick();
		started(main, GoodListActiviy.class);
	}

	@Test
	public void themeTabListsTheActiveThemesOpensLikesAndSearchesThem() {
		AppDriver.backend().reset();
		MainActivity main = AppDriver.home("13800000002", "bob123");
		press(main, R.id.index_bottom_zhuti);
		ListView list = (ListView) main.findViewById(R.id.zhuti_list);
		ListAdapter rows = list.getAdapter();
		// Header views come before the data rows. The first theme row is therefore at index
		// headers, and the count of themes leaves out both headers and footers.
		int headers = list.getHeaderViewsCount();
		assertTrue("the two active pane themes", AppDriver.waitFor(
				() -> rows.getCount() - headers - list.getFooterViewsCount() == 2, 5000));
		// The row is built detached from the list. Its click and its like button still act through
		// the adapter's listeners.
		View row = rows.getView(headers, null, list);
		row.performClick();
		assertEquals("1", started(main, ThemeActivity.class).getStringExtra("id"));
		TextView likes = (TextView) row.findViewById(R.id.zhuti_like_txt);
		assertEquals("1", likes.getText().toString());
		row.findViewById(R.id.zhuti_like_area).performClick();
		assertTrue(AppDriver.waitFor(() -> "2".equals(likes.getText().toString()), 5000));
		// Reading the theme back from the server confirms the like was stored, not only displayed.
		Theme[] stored = new Theme[1];
		HttpHelp.getInstance().getThemeById("1", (t, e) -> stored[0] = t, "test");
		assertTrue(AppDriver.waitFor(() -> stored[0] != null, 5000));
		assertEquals(2, stored[0].getThumbsups());

		EditText search = (EditText) main.findViewById(R.id.zhuti_search);
		// A keyword of spaces alone must start nothing. The second search uses a plain
		// performClick, since the button was already checked on screen.
		AppDriver.onScreen(search).setText("  ");
		AppDriver.onScreen(main.findViewById(R.id.zhuti_search_sure)).performClick();
		assertNull("a blank keyword is ignored", shadowOf(main).getNextStartedActivity());
		search.setText("cos");
		main.findViewById(R.id.zhuti_search_sure).performClick();
		Intent i = started(main, SearchMainActivity.class);
		assertEquals("cos", i.getStringExtra("keyword"));
		// The search screen gets the keyword and action 2.
		assertEquals(2, i.getIntExtra("action", 0));
	}

	@Test
	public void themeTabLoadsItsLastPageAndStops() {
		AppDriver.backend().reset();
		// Nine more active pane themes join the two that a reset backend holds, eleven in all. The
		// first load shows 10 of them and the second page must add the last one.
		for (int i = 0; i < 9; i++) AppDriver.backend().add("activities", Map.of("type", "pane", "active", true, "contentType", "h5",
				"content", "/pages/theme-1.html", "path", "theme1.png", "text", "主题" + i, "description", "", "orderId", 0L, "extra", Map.of()));
		MainActivity main = AppDriver.home(null, null);
		press(main, R.id.index_bottom_zhuti);
		AutoLoadListView list = (AutoLoadListView) main.findViewById(R.id.zhuti_list);
		// Header and footer views are subtracted so that only theme rows are counted.
		int extra = list.getHeaderViewsCount() + list.getFooterViewsCount();
		assertTrue(AppDriver.waitFor(() -> list.getCount() - extra == 10, 5000));
		// Selecting the last row and advancing 50 ms lets the list lay out at its end. The idle
		// scroll state then makes it fetch the next page.
		list.setSelection(list.getCount() - 1);
		AppDriver.advance(50);
		list.onScrollStateChanged(list, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
		// A hidden loading footer means the list has stopped asking for pages.
		assertTrue("page two ends the list", AppDriver.waitFor(() -> list.findViewById(R.id.loading).getVisibility() == View.GONE, 5000));
		assertEquals(11, list.getCount() - extra);
	}

	@Test
	public void communityTabHasItsThreeFeedsAndMeTabShowsTheSignedInUserUntilSignOut() {
		MainActivity main = AppDriver.home("13800000001", "alice123");
		press(main, R.id.index_bottom_tongzhi);
		// The indicator's first child holds one view per feed. Clicking the second one must move
		// the pager to index 1.
		ViewGroup tabs = (ViewGroup) ((ViewGroup) main.findViewById(R.id.shequ_head_indicator)).getChildAt(0);
		assertEquals(3, tabs.getChildCount());
		assertEquals("精选", ((TextView) tabs.getChildAt(1)).getText().toString());
		AppDriver.onScreen(tabs.getChildAt(1)).performClick();
		assertEquals(1, ((ViewPager) main.findViewById(R.id.shequ_vp)).getCurrentItem());
		AppDriver.onScreen(main.findViewById(R.id.shequ_head_search)).performClick();
		started(main, SearchMainActivity.class);

		press(main, R.id.index_bottom_gerenzhongxin);
		assertEquals(UserMainFragment.class, shownTab(main));
		// Alice's nickname shows only because the test signed in as alice on opening home.
		assertTrue(((TextView) main.findViewById(R.id.index_user_nickname)).getText().toString().startsWith("Alice"));
		// signed out in the settings: home comes back on the theme tab
		AppDriver.onScreen(main.findViewById(R.id.index_user_shezhi)).performClick();
		// Settings are opened for a result with request code 9003. Clearing the login flag before
		// the result arrives makes home react as if the user signed out there.
		ShadowActivity.IntentForResult settings = shadowOf(main).getNextStartedActivityForResult();
		assertEquals(9003, settings.requestCode);
		UserContext.getInstance().setIsLogin(false);
		shadowOf(main).receiveResult(settings.intent, Activity.RESULT_OK, null);
		assertEquals(ZhutiMainFragment.class, shownTab(main));
	}
}
