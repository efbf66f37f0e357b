/*
 * Robolectric tests that drive the post detail screen end to end against the app's test backend.
 * The static helpers open a post either from the community feed or from a search result, then use
 * settle to wait until the post's text and picture rows are laid out. Tests read views from two
 * places: footer, which is the list's last row holding the text, likers and comments, and the
 * window's decor view, which holds the author header and the collect and follow controls. The
 * tests cover showing a post, picture viewing, likers, login gating, like, collect and follow
 * persisting across reopenings, and deleting or reporting. Each test starts after the backend
 * reset in seed.
 */
package com.evsara.zhongcaomei.detail;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static com.evsara.zhongcaomei.search.SearchTest.settle;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.GridView;
import android.widget.HeaderViewListAdapter;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.evsara.zhongcaomei.R;
import com.evsara.zhongcaomei.index.MainActivity;
import com.evsara.zhongcaomei.login.LoginMainActivity;
import com.evsara.zhongcaomei.model.Item;
import com.evsara.zhongcaomei.mywidget.album.activity.ImagePagerActivity;
import com.evsara.zhongcaomei.mywidget.autogridview.PullToRefreshGridView;
import com.evsara.zhongcaomei.search.SearchMainActivity;
import com.evsara.zhongcaomei.search.SearchTest;
import com.evsara.zhongcaomei.testing.AppDriver;
import com.evsara.zhongcaomei.usercenter.FensiActivity;
import com.evsara.zhongcaomei.usercenter.UserCenterActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class DetailTest {

	/**
	 * Runs before every test so that posts published or deleted, and likes, collects or follows
	 * made by one test, do not carry into the next. Several tests depend on posts 1, 2 and 4 being
	 * present.
	 */
	@Before
	public void seed() {
		AppDriver.backend().reset();
	}

	/** Opens the community tab (bottom tabs act on touch-down) and taps the picture of a post in the 发现 feed. */
	static DetailMainActivity openFromFeed(MainActivity main, String itemId) {
		// Only an ACTION_DOWN is sent, because the bottom tabs switch on touch-down. No up event
		// follows.
		main.findViewById(R.id.index_bottom_tongzhi).dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 1, 1, 0));
		// A one-element array lets the settle lambda store the list, since a lambda cannot assign
		// a local variable.
		ListView[] list = new ListView[1];
		// Waits up to 5000 ms for the feed list to exist, hold more than one adapter entry and
		// have laid-out children, so the scan below has rows to search.
		assertTrue(settle(() -> (list[0] = main.findViewById(R.id.list)) != null && list[0].getAdapter().getCount() > 1
				&& list[0].getChildCount() > 0, 5000));
		ListAdapter a = list[0].getAdapter();
		int p = 0;
		while (!(a.getItem(p) instanceof Item) || !((Item) a.getItem(p)).getId().equals(itemId)) p++;
		list[0].setSelection(p);
		// Advancing the clock 50 ms lets the layout pass after setSelection run, so the selected
		// row exists as a child view.
		AppDriver.advance(50);
		// Child indexes count from the first visible row, so the adapter position is shifted. For
		// example, p = 5 with first visible position 4 gives child 1.
		list[0].getChildAt(p - list[0].getFirstVisiblePosition()).findViewById(R.id.item_danmu).performClick();
		// next returns the activity that main started within 1000 ms, and shown then waits for the
		// post's content.
		return shown(AppDriver.next(main, 1000));
	}

	/** From the community tab's search entry: searches posts and taps the result with that text. */
	static DetailMainActivity openResult(SearchMainActivity search, String keyword, String title) {
		// A null keyword skips the search so a caller can tap a result already on screen, as the
		// tests that reopen the same post do.
		if (keyword != null) SearchTest.search(search, keyword, R.id.search_topbar_image, title);
		SearchTest.cell(search, title).findViewById(R.id.item_main_mainpic).performClick();
		return shown(AppDriver.next(search, 1000));
	}

	/** Waits until the post is shown (its text and first rows laid out) or the screen closes. */
	static DetailMainActivity shown(DetailMainActivity detail) {
		ListView list = detail.findViewById(R.id.detail_main_listview);
		// Passes either when the screen finishes (a missing post closes it) or when the footer's
		// content text is non-empty and the list has more than one child, meaning the header plus
		// at least one picture row.
		assertTrue(settle(() -> detail.isFinishing() || text(footer(detail), R.id.detail_main_content).length() > 0
				&& list.getChildCount() > 1, 5000));
		return detail;
	}

	/** The text part under the pictures (the list's footer). */
	static View footer(DetailMainActivity detail) {
		ListView list = detail.findViewById(R.id.detail_main_listview);
		// The footer sits at the adapter's last position. Asking the HeaderViewListAdapter for
		// that position returns the footer view itself rather than a fresh one.
		return list.getAdapter().getView(list.getAdapter().getCount() - 1, null, list);
	}

	static String text(View root, int id) {
		return ((TextView) root.findViewById(id)).getText().toString();
	}

	static int icon(View root, int id) {
		// Reads the resource id the drawable was built from via Robolectric's shadow, so icons can
		// be compared with R.mipmap ids.
		return shadowOf(((ImageView) root.findViewById(id)).getDrawable()).getCreatedFromResId();
	}

	/** Checks the title of the latest MyDialog and taps its confirm button. */
	static void confirm(String title) {
		// Only the newest dialog is searched; earlier dialogs are ignored.
		View root = ShadowDialog.getLatestDialog().getWindow().getDecorView();
		// The title doubles as the assertion message, so a failure names the missing title.
		assertTrue(title, clickText(root, title, false));
		assertTrue(clickText(root, "确认", true));
	}

	/**
	 * Depth-first search for the first TextView whose text equals text exactly. It clicks that
	 * view only when click is true and reports whether a match was found.
	 */
	static boolean clickText(View v, String text, boolean click) {
		if (v instanceof TextView && text.equals(((TextView) v).getText().toString())) {
			if (click) v.performClick();
			return true;
		}
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) if (clickText(((ViewGroup) v).getChildAt(i), text, click)) return true;
		}
		return false;
	}

	@Test
	public void postFromFeedShowsAuthorPicturesLikersAndComments() {
		// Carol opens post 1 from the feed. The checks below expect Bob as author, two pictures,
		// two likers including the viewer, two comments and one collect.
		DetailMainActivity detail = openFromFeed(AppDriver.home("13800000003", "carol123"), "1");
		View top = detail.getWindow().getDecorView(), foot = footer(detail);
		assertEquals("Bob", text(top, R.id.detail_header_name));
		assertEquals("今天的cos照", text(foot, R.id.detail_main_content));
		ListView list = detail.findViewById(R.id.detail_main_listview);
		// The wrapped adapter excludes the header and the footer, so its count is the number of
		// pictures.
		assertEquals("both pictures", 2, ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter().getCount());
		assertEquals("2人喜欢", text(foot, R.id.detail_like_num));
		// Liker avatars sit inside the single child of the HorizontalScrollView, one child per
		// liker.
		assertEquals(2, ((ViewGroup) ((HorizontalScrollView) foot.findViewById(R.id.detail_main_likegridview)).getChildAt(0)).getChildCount());
		assertEquals("liked by me", R.mipmap.newzanfen, icon(foot, R.id.detail_dianzan));
		ViewGroup comments = foot.findViewById(R.id.detail_main_pinglunList);
		// Comments arrive asynchronously, so the test waits for two rows before reading child 1.
		assertTrue(settle(() -> comments.getChildCount() == 2, 3000));
		assertEquals("好看！", text(comments.getChildAt(1), R.id.item_comment_content));
		assertEquals("查看全部评论2条", text(foot, R.id.detail_main_allpinglun));
		// The collect count is filled in by a later server answer, hence the wait.
		assertTrue(settle(() -> "1".equals(text(top, R.id.detail_shoucang_num)), 3000));
		assertEquals(View.VISIBLE, top.findViewById(R.id.detail_header_guanzhu).getVisibility());
		top.findViewById(R.id.detail_header_headerpic).performClick();
		// getNextStartedActivity returns the intent the avatar tap recorded, carrying the author's
		// id as a string extra.
		Intent author = shadowOf(detail).getNextStartedActivity();
		assertEquals(UserCenterActivity.class.getName(), author.getComponent().getClassName());
		assertEquals("2", author.getStringExtra("userid"));
	}

	@Test
	public void aVeryTallPictureGoesToTheSubsamplingView() throws Exception {
		// Bob publishes a post whose one picture is 640×1600, so its height is 2.5 times its
		// width. A 200 status means the backend accepted it.
		assertEquals(200, AppDriver.http("POST", "api/items/publish", "tok-bob",
				"{\"categoryId\":1,\"content\":\"长图\",\"images\":[{\"path\":\"ad.png\",\"width\":640,\"height\":1600}]}"));
		DetailMainActivity detail = openResult(SearchTest.open(AppDriver.home("13800000003", "carol123")), "长图", "长图");
		// Child 0 is the header, so child 1 is the first picture row.
		View row = ((ListView) detail.findViewById(R.id.detail_main_listview)).getChildAt(1);
		assertEquals(View.GONE, row.findViewById(R.id.item_detail_index_pic).getVisibility());
		ImageView large = row.findViewById(R.id.item_detail_index_pic_large);
		assertTrue(settle(() -> large.getDrawable() != null, 5000));
	}

	@Test
	public void pictureTapOpensFullScreenViewer() {
		DetailMainActivity detail = openFromFeed(AppDriver.home("13800000003", "carol123"), "1");
		ListView list = detail.findViewById(R.id.detail_main_listview);
		// A y position 10 px above the bottom of child 1 lands inside the first picture row.
		int y = list.getChildAt(1).getBottom() - 10;
		// A down and an up at the same point, 10 ms apart, form a tap that goes through the list's
		// own touch handling.
		list.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 100, y, 0));
		list.dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_UP, 100, y, 0));
		ImagePagerActivity viewer = AppDriver.next(detail, 1000);
		// The extra key is spelled iamge_action, as the viewer reads it. The detail screen passes
		// 2.
		assertEquals(2, viewer.getIntent().getIntExtra("iamge_action", 0));
		assertTrue(settle(() -> picture(viewer) != null, 5000));
		assertEquals("1/2", text(viewer.getWindow().getDecorView(), R.id.ImagePager_indicator));
		((ViewPager) viewer.findViewById(R.id.ImagePager_pager)).setCurrentItem(1);
		assertEquals("2/2", text(viewer.getWindow().getDecorView(), R.id.ImagePager_indicator));
		// header scrolled off, the first picture's bottom at 100: a tap 10 px below it is the second picture
		list.setSelectionFromTop(1, 100 - list.getChildAt(1).getHeight());
		// Lets the scroll position set just above take effect before the tap.
		AppDriver.advance(50);
		list.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 100, 110, 0));
		list.dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_UP, 100, 110, 0));
		// image_index is zero-based, so 1 is the second picture.
		assertEquals(1, AppDriver.next(detail, 1000).getIntent().getIntExtra("image_index", -1));

		// action 3 (bare picture names, no page indicator) has no caller in the app: started as the system would
		Intent names = new Intent(detail, ImagePagerActivity.class).putExtra("iamge_action", 3)
				.putStringArrayListExtra("image_urls", new ArrayList<>(Arrays.asList("item2-1.png")));
		// setup runs the activity through create, start and resume, so it loads as if launched
		// normally.
		ImagePagerActivity bare = Robolectric.buildActivity(ImagePagerActivity.class, names).setup().get();
		assertTrue(settle(() -> picture(bare) != null, 5000));
		assertEquals(View.GONE, bare.findViewById(R.id.ImagePager_indicator).getVisibility());
		// The edit control is INVISIBLE rather than GONE, so it still takes layout space.
		assertEquals(View.INVISIBLE, bare.findViewById(R.id.imagePager_edit).getVisibility());
	}

	/** The picture the viewer's current page shows, once loaded. */
	static Drawable picture(Activity viewer) {
		ImageView image = viewer.findViewById(R.id.ImagePager_image);
		// Returns null while the image view is missing or not VISIBLE, so settle keeps waiting.
		// Otherwise it returns the drawable, which may itself still be null.
		return image == null || image.getVisibility() != View.VISIBLE ? null : image.getDrawable();
	}

	@Test
	public void likersOpenFromDetail() {
		DetailMainActivity detail = openFromFeed(AppDriver.home("13800000003", "carol123"), "1");
		ListView list = detail.findViewById(R.id.detail_main_listview);
		// Scrolls to the last position so the footer, with the likers row, is laid out before the
		// tap.
		list.setSelection(list.getCount() - 1);
		AppDriver.onScreen(footer(detail).findViewById(R.id.detail_main_likeren_linearLayout)).performClick();
		FensiActivity likers = AppDriver.next(detail, 1000);
		GridView grid = ((PullToRefreshGridView) likers.findViewById(R.id.fensi_autogridview)).getRefreshableView();
		assertTrue(settle(() -> grid.getChildCount() == 2, 3000));
		assertTrue(AppDriver.texts(likers).containsAll(Arrays.asList("喜欢的人", "Alice", "Carol")));
		PullToRefreshGridView pull = (PullToRefreshGridView) likers.findViewById(R.id.fensi_autogridview);
		// Reporting SCROLL_STATE_IDLE stands in for a scroll stopping at the end of the grid. The
		// assertion below expects this to start a reload.
		pull.onScrollStateChanged(grid, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
		// The refresh must be running right after the call and must end within 3000 ms.
		assertTrue("scrolled to the end the likers load again", pull.isRefreshing() && settle(() -> !pull.isRefreshing(), 3000));
		// After the reload the grid still has two entries, so the reloaded page did not append
		// duplicates.
		assertEquals("each liker once", 2, grid.getAdapter().getCount());
		grid.performItemClick(grid.getChildAt(0), 0, 0);
		Intent user = shadowOf(likers).getNextStartedActivity();
		assertEquals(UserCenterActivity.class.getName(), user.getComponent().getClassName());
		// The first liker in the grid is the user with id 3.
		assertEquals("3", user.getStringExtra("userid"));
	}

	@Test
	public void actionsNeedLogin() {
		// home(null, null) leaves nobody logged in.
		DetailMainActivity detail = openFromFeed(AppDriver.home(null, null), "1");
		View top = detail.getWindow().getDecorView(), foot = footer(detail);
		// Each of the five controls must open the login screen. getNextStartedActivity consumes
		// the intent, so each pass checks only its own click.
		for (View v : new View[] {foot.findViewById(R.id.detail_dianzan), top.findViewById(R.id.detail_shoucang_lay),
				top.findViewById(R.id.detail_header_guanzhu), top.findViewById(R.id.detail_header_deletebutton),
				foot.findViewById(R.id.detail_main_likeren_linearLayout)}) {
			v.performClick();
			assertEquals(LoginMainActivity.class.getName(), shadowOf(detail).getNextStartedActivity().getComponent().getClassName());
		}
	}

	@Test
	public void likeCollectFollowAreKeptByServer() throws Exception {
		SearchMainActivity search = SearchTest.open(AppDriver.home("13800000002", "bob123"));
		DetailMainActivity detail = openResult(search, "娃娃", "新娃娃到家");
		View top = detail.getWindow().getDecorView(), foot = footer(detail);
		assertEquals("Carol", text(top, R.id.detail_header_name));
		// The collect count is hidden while the post is not collected.
		assertEquals(View.INVISIBLE, top.findViewById(R.id.detail_shoucang_num).getVisibility());
		foot.findViewById(R.id.detail_dianzan).performClick();
		assertTrue(settle(() -> icon(foot, R.id.detail_dianzan) == R.mipmap.newzanfen, 3000));
		top.findViewById(R.id.detail_shoucang_lay).performClick();
		assertTrue(settle(() -> "收藏成功".equals(ShadowToast.getTextOfLatestToast()), 3000));
		top.findViewById(R.id.detail_header_guanzhu).performClick();
		assertTrue(settle(() -> "关注成功".equals(ShadowToast.getTextOfLatestToast()), 3000));
		// Bob's level data is read back, and the JSON text of its dailys array must show a count
		// of 1 for both collect and follow.
		String points = AppDriver.get("api/users/2/getLv", "tok-bob").getJSONArray("dailys").toString();
		assertTrue("points given for the collect and the follow: " + points, points.contains("收藏\",\"count\":1") && points.contains("关注\",\"count\":1"));
		AppDriver.onScreen(detail.findViewById(R.id.detail_houtui_view)).performClick();
		assertTrue(detail.isFinishing());

		// Reopening from the same results screen, with no new search, shows the state loaded again
		// from the server.
		DetailMainActivity again = openResult(search, null, "新娃娃到家");
		View top2 = again.getWindow().getDecorView();
		assertEquals(R.mipmap.newzanfen, icon(footer(again), R.id.detail_dianzan));
		assertEquals("1人喜欢", text(footer(again), R.id.detail_like_num));
		assertTrue(settle(() -> icon(top2, R.id.detail_shoucang_pic) == R.mipmap.detail_shoucang_fen
				&& "1".equals(text(top2, R.id.detail_shoucang_num)), 3000));
		assertEquals("已关注", text(top2, R.id.detail_header_guanzhu));
		top2.findViewById(R.id.detail_shoucang_lay).performClick();
		assertTrue(settle(() -> "取消收藏成功".equals(ShadowToast.getTextOfLatestToast()), 3000));
		assertEquals(View.INVISIBLE, top2.findViewById(R.id.detail_shoucang_num).getVisibility());
		top2.findViewById(R.id.detail_header_guanzhu).performClick();
		// The spaces are part of the exact label the button shows when not following.
		assertTrue(settle(() -> "关    注".equals(text(top2, R.id.detail_header_guanzhu)), 3000));
		// Finishing the screen makes the next reopen build a fresh activity.
		again.finish();
		View top3 = openResult(search, null, "新娃娃到家").getWindow().getDecorView();
		// The predicate is never true, so this waits the full 300 ms for any late server answer
		// before checking that the icon stays white.
		settle(() -> false, 300); // a collected post would turn the icon pink on the server's answer
		assertEquals(R.mipmap.detail_shoucang_bai, icon(top3, R.id.detail_shoucang_pic));
		assertEquals("关    注", text(top3, R.id.detail_header_guanzhu));
	}

	@Test
	public void deleteMyPostAndReportAnother() throws Exception {
		MainActivity main = AppDriver.home("13800000002", "bob123");
		// Post 4 is Bob's own, so the follow button is GONE and the header button deletes.
		DetailMainActivity mine = openFromFeed(main, "4");
		assertEquals(View.GONE, mine.findViewById(R.id.detail_header_guanzhu).getVisibility());
		AppDriver.onScreen(mine.findViewById(R.id.detail_header_deletebutton)).performClick();
		confirm("是否删除该内容?");
		assertTrue(settle(() -> "删除成功".equals(ShadowToast.getTextOfLatestToast()), 3000));
		assertTrue(mine.isFinishing());
		// The backend now answers 404 for the deleted post.
		assertEquals(404, AppDriver.http("GET", "api/items/4", null));

		DetailMainActivity other = openFromFeed(main, "2");
		// On another user's post the same header button reports instead of deleting.
		AppDriver.onScreen(other.findViewById(R.id.detail_header_deletebutton)).performClick();
		confirm("确认举报此内容?");
		assertTrue(settle(() -> clickText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "已成功举报", false), 3000));
	}

	@Test
	public void aPostDeletedElsewhereCannotBeDeletedOrOpened() throws Exception {
		SearchMainActivity search = SearchTest.open(AppDriver.home("13800000002", "bob123"));
		DetailMainActivity detail = openResult(search, "开箱", "模玩开箱");
		// Post 4 is changed on the backend through Bob's token while the detail screen is still
		// open, so the delete that follows fails.
		assertEquals(200, AppDriver.http("PUT", "api/items/4/boom", "tok-bob"));
		AppDriver.onScreen(detail.findViewById(R.id.detail_header_deletebutton)).performClick();
		confirm("是否删除该内容?");
		assertTrue(settle(() -> "删除失败...".equals(ShadowToast.getTextOfLatestToast()), 3000));
		// After the failed delete the screen stays open.
		assertFalse(detail.isFinishing());

		DetailMainActivity gone = openResult(search, null, "模玩开箱");
		assertEquals("该内容不存在或已删除", ShadowToast.getTextOfLatestToast());
		// shown accepts a finishing screen, so the closed screen and its toast are checked here.
		assertTrue(gone.isFinishing());
	}
}
