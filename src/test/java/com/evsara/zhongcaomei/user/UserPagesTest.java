/*
 * Robolectric tests that drive the user-centre screens through AppDriver and check both what the
 * screens show and what the backend then holds. Each test starts from a freshly reset backend. It
 * signs in with a seeded phone and password, or anonymously. It reaches a screen either by
 * clicking through from the main activity or by building the activity from an Intent. Server data
 * loads asynchronously, so each step waits with waitFor and a timeout before it asserts, and the
 * result is read back over HTTP with AppDriver.get or AppDriver.http.
 */
package com.evsara.zhongcaomei.user;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.HeaderViewListAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.evsara.zhongcaomei.R;
import com.evsara.zhongcaomei.UserContext;
import com.evsara.zhongcaomei.detail.DetailMainActivity;
import com.evsara.zhongcaomei.index.MainActivity;
import com.evsara.zhongcaomei.mywidget.WheelView;
import com.evsara.zhongcaomei.mywidget.autogridview.PullToRefreshGridView;
import com.evsara.zhongcaomei.testing.AppDriver;
import com.evsara.zhongcaomei.usercenter.FensiActivity;
import com.evsara.zhongcaomei.usercenter.MyitemActivity;
import com.evsara.zhongcaomei.usercenter.UserCenterActivity;

import org.json.JSONArray;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** J60–J63: a user's page, editing my profile, followers and followees, posts, collections and likes. */
@RunWith(RobolectricTestRunner.class)
public class UserPagesTest {
	@Before
	public void seed() {
		// Counts asserted below, such as Carol's follower count going 0, then 1, then 0, only hold
		// if follows, edits and likes made by earlier tests are dropped first.
		AppDriver.backend().reset();
		// UserContext.getInstance() outlives a single test, so this flag is put back to false each
		// time rather than keeping whatever an earlier test left in it.
		UserContext.getInstance().setIsBackgroundsC(false);
	}

	private static UserCenterActivity myPage(MainActivity main) {
		// Me.open returns an array of views, and element 1 holds the figure that opens the
		// signed-in user's own page; AppDriver.next then hands back the activity that click
		// started.
		AppDriver.onScreen(Me.open(main)[1].findViewById(R.id.userpage_figure)).performClick();
		UserCenterActivity page = AppDriver.next(main, 1000);
		// The page fills in after a network round trip, so the helper returns only once the
		// nickname view exists, or fails the test after 5 seconds.
		assertTrue(AppDriver.waitFor(() -> page.findViewById(R.id.user_center_fragment_nickname) != null, 5000));
		return page;
	}

	private static FensiActivity fans(MainActivity main, int entry) {
		AppDriver.onScreen(Me.open(main)[1].findViewById(entry)).performClick();
		FensiActivity list = AppDriver.next(main, 1000);
		// Waiting for at least one cell lets callers address row 0 straight away.
		assertTrue(AppDriver.waitFor(() -> grid(list).getCount() > 0, 5000));
		return list;
	}

	private static GridView grid(FensiActivity a) {
		// The pull-to-refresh widget wraps the real GridView; adapter, count and item clicks all
		// go through the wrapped view.
		return ((PullToRefreshGridView) a.findViewById(R.id.fensi_autogridview)).getRefreshableView();
	}

	private static boolean toast(String text) {
		// Only the latest toast is compared, so if the same text was already the latest toast
		// before the action, this returns at once.
		return AppDriver.waitFor(() -> text.equals(ShadowToast.getTextOfLatestToast()), 5000);
	}

	private static int rows(ListView list) {
		// Returns -1 while no adapter is set, so a list that has not loaded differs from an empty
		// one. The adapter is a HeaderViewListAdapter, and counting the wrapped adapter leaves
		// header rows out: rows(list) == 2 means two posts.
		return list.getAdapter() == null ? -1 : ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter().getCount();
	}

	@Test
	public void followersAndFolloweesListTheirUsers() {
		MainActivity main = AppDriver.home("13800000002", "bob123");
		FensiActivity fans = fans(main, R.id.userpage_fensilayout);
		// The list shows its title, 粉丝, as well as the users' names, so one containsAll checks
		// both the mode and the contents.
		assertTrue(AppDriver.texts(fans).containsAll(java.util.Arrays.asList("粉丝", "Carol", "Alice")));
		FensiActivity follows = fans(main, R.id.userpage_guanzhulayout);
		assertEquals(1, grid(follows).getCount());
		assertTrue(AppDriver.texts(follows).containsAll(java.util.Arrays.asList("关注", "Alice")));
		GridView g = grid(follows);
		// The cell is built straight from the adapter rather than found on screen, and its avatar
		// is clicked; the resulting intent is read from the shadow instead of starting the page.
		g.getAdapter().getView(0, null, g).findViewById(R.id.fensi_headerpic).performClick();
		Intent page = shadowOf(follows).getNextStartedActivity();
		assertEquals(UserCenterActivity.class.getName(), page.getComponent().getClassName());
		// The first followee of Bob's, Alice, is expected to open with userid "1".
		assertEquals("1", page.getStringExtra("userid"));
	}

	@Test
	public void aUsersPageFollowsAndUnfollows() throws Exception {
		FensiActivity fans = fans(AppDriver.home("13800000002", "bob123"), R.id.userpage_fensilayout);
		GridView g = grid(fans);
		g.performItemClick(g.getChildAt(0), 0, 0);
		UserCenterActivity carol = AppDriver.next(fans, 1000);
		// Waiting for "粉丝 0" makes sure the follower count has arrived before the follow button is
		// used.
		assertTrue(AppDriver.waitFor(() -> AppDriver.texts(carol).contains("粉丝 0"), 5000));
		assertEquals("Carol", ((TextView) carol.findViewById(R.id.user_center_fragment_nickname)).getText().toString());
		// The edit button is hidden because this page belongs to someone other than the signed-in
		// user.
		assertEquals(View.GONE, carol.findViewById(R.id.usercenter_editbutton).getVisibility());

		AppDriver.onScreen(carol.findViewById(R.id.usercenter_guanzhubutton)).performClick();
		assertTrue(toast("关注成功"));
		// Carol is user 3 on the server; the follow must be stored there, not just shown.
		assertEquals(1, AppDriver.get("api/users/3/followers/count", null).getInt("count"));
		// The same button toggles, so a second click unfollows and the count drops back to 0.
		carol.findViewById(R.id.usercenter_guanzhubutton).performClick();
		assertTrue(toast("取消成功"));
		assertEquals(0, AppDriver.get("api/users/3/followers/count", null).getInt("count"));
	}

	@Test
	public void aPageOfAnUnknownUserSaysSoAndAnonymousFollowAsksForLogin() {
		// Signing in with null phone and password starts the app with nobody signed in.
		AppDriver.home(null, null);
		Intent i = new Intent(RuntimeEnvironment.getApplication(), UserCenterActivity.class);
		// No seeded user has id 99, so loading the page fails and a toast reports it.
		UserCenterActivity none = Robolectric.buildActivity(UserCenterActivity.class, i.putExtra("userid", "99")).setup().get();
		assertTrue(toast("数据获取失败"));
		// putExtra changes and returns the same Intent, so the userid is overwritten with "2" on
		// the intent the first activity was built from.
		UserCenterActivity bob = Robolectric.buildActivity(UserCenterActivity.class, i.putExtra("userid", "2")).setup().get();
		assertTrue(AppDriver.waitFor(() -> bob.findViewById(R.id.user_center_fragment_nickname) != null, 5000));
		bob.findViewById(R.id.usercenter_guanzhubutton).performClick();
		// Following while nobody is signed in starts an activity whose class name contains Login
		// instead of calling the server.
		assertTrue(shadowOf(bob).getNextStartedActivity().getComponent().getClassName().contains("Login"));
	}

	@Test
	public void editProfileSavesTheChangedFieldsAndRefusesAnEmptyNickname() throws Exception {
		UserCenterActivity page = myPage(AppDriver.home("13800000002", "bob123"));
		AppDriver.onScreen(page.findViewById(R.id.usercenter_editbutton)).performClick();
		assertTrue(AppDriver.waitFor(() -> page.findViewById(R.id.useredit_save) != null, 5000));
		AppDriver.onScreen(page.findViewById(R.id.useredit_nichenglayout)).performClick();
		EditText nick = page.findViewById(R.id.nicheng_editview);
		// A single space counts as empty: the save is refused and the server keeps "Bob".
		AppDriver.onScreen(nick).setText(" ");
		AppDriver.onScreen(page.findViewById(R.id.useredit_save)).performClick();
		assertTrue(toast("昵称不能为空哦"));
		assertEquals("Bob", AppDriver.get("api/users/2", null).getString("nickname"));

		// The same EditText is reused; the nickname layout does not need to be opened again.
		nick.setText("Bobby");
		// The assertion below expects this click to leave the gender set to "female".
		AppDriver.onScreen(page.findViewById(R.id.useredit_sexlayout)).performClick();
		AppDriver.onScreen(page.findViewById(R.id.useredit_xingzuolayout)).performClick();
		// The constellation wheel is created inside a PopupWindow, so it is looked up through the
		// latest popup rather than the activity.
		WheelView wheel = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.item_wheelview);
		// Nobody lays out the popup's content here, so the wheel is measured and laid out by hand;
		// without that every row height is 0 and the scroll below would not move.
		wheel.measure(View.MeasureSpec.makeMeasureSpec(300, View.MeasureSpec.EXACTLY), 0);
		wheel.layout(0, 0, 300, wheel.getMeasuredHeight());
		// Advancing the clock lets work the wheel posted after layout run before the scroll.
		AppDriver.advance(100);
		ViewGroup rows = (ViewGroup) wheel.getChildAt(0);
		// Row height is the container's height divided by its child count, and multiplying first
		// keeps the rounding to one step: for example, 7 × 1200 / 12 = 700 px.
		wheel.scrollTo(0, 7 * rows.getHeight() / rows.getChildCount()); // the 7th sign, 天秤座
		// Lifting the finger makes the wheel settle on the row now at the top and report it;
		// advancing 200 ms gives the settling time to finish.
		wheel.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 0, 0, 0));
		AppDriver.advance(200);
		assertEquals("天秤座", ((TextView) page.findViewById(R.id.xingzuo_main)).getText().toString());
		page.findViewById(R.id.useredit_save).performClick();
		assertTrue(toast("成功"));
		assertEquals("Bobby", AppDriver.get("api/users/2", null).getString("nickname"));
		assertEquals("female", AppDriver.get("api/users/2", null).getString("gender"));
		// The sign is stored as its number, "7", not as its name.
		assertEquals("7", AppDriver.get("api/users/2", null).getString("sign"));
		AppDriver.onScreen(page.findViewById(R.id.useredit_cancel)).performClick();
		TextView shown = page.findViewById(R.id.user_center_fragment_nickname);
		// After the editor is left, the page reloads the profile, and the new name appears only
		// once that reload has finished.
		assertTrue("the page shows the saved name", AppDriver.waitFor(() -> "Bobby".equals(shown.getText().toString()), 5000));
	}

	@Test
	public void editKeepsAnUntouchedSignAndAPageWithBackgroundsShowsTheNewName() throws Exception {
		UserCenterActivity carol = myPage(AppDriver.home("13800000003", "carol123"));
		carol.findViewById(R.id.usercenter_editbutton).performClick();
		assertTrue(AppDriver.waitFor(() -> carol.findViewById(R.id.xingzuo_main) != null, 5000));
		// Carol's seeded profile has no sign, and the editor shows "请选择" for it.
		assertEquals("no sign is none", "请选择", ((TextView) carol.findViewById(R.id.xingzuo_main)).getText().toString());

		// A background is added to Bob's gallery directly with his token, so his page is opened
		// with a gallery that is not empty.
		assertEquals(200, AppDriver.http("POST", "api/users/2/backgrounds", "tok-bob", "{\"path\":\"bg.png\",\"order\":0}"));
		UserCenterActivity page = myPage(AppDriver.home("13800000002", "bob123"));
		page.findViewById(R.id.usercenter_editbutton).performClick();
		assertTrue(AppDriver.waitFor(() -> page.findViewById(R.id.useredit_save) != null, 5000));
		page.findViewById(R.id.useredit_xingzuolayout).performClick();
		// Tapping the mask closes the wheel without a choice, so the save must keep Bob's stored
		// sign, 5.
		shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.pop_mask).performClick();
		page.findViewById(R.id.useredit_nichenglayout).performClick();
		((EditText) page.findViewById(R.id.nicheng_editview)).setText("Bobby");
		page.findViewById(R.id.useredit_save).performClick();
		assertTrue(toast("成功"));
		assertEquals("the sign stays 狮子座", "5", AppDriver.get("api/users/2", null).getString("sign"));
		page.findViewById(R.id.useredit_cancel).performClick();
		TextView shown = page.findViewById(R.id.user_center_fragment_nickname);
		assertTrue("the page shows the saved name", AppDriver.waitFor(() -> "Bobby".equals(shown.getText().toString()), 5000));
	}

	@Test
	public void editPicturesUploadTheBackgroundAndSaveTheGallery() throws Exception {
		UserCenterActivity page = myPage(AppDriver.home("13800000001", "alice123"));
		page.findViewById(R.id.usercenter_editbutton).performClick();
		assertTrue(AppDriver.waitFor(() -> page.findViewById(R.id.item_usercenter_changebg) != null, 5000));
		AppDriver.onScreen(page.findViewById(R.id.item_usercenter_changebg)).performClick();
		PopupWindow pop = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		// Choosing the photo entry in the popup uploads a picture straight away, and the toast
		// confirms it before anything is saved.
		pop.getContentView().findViewById(R.id.item_popupwindows_Photo).performClick();
		assertTrue(toast("修改成功"));
		// Success means the stored background is no longer Alice's seeded file.
		assertNotEquals("u1-bg.png", AppDriver.get("api/users/1", null).getString("background"));

		JSONArray before = AppDriver.get("api/users/1", null).getJSONArray("backgrounds");
		page.findViewById(R.id.useredit_save).performClick();
		assertTrue(toast("成功"));
		JSONArray after = AppDriver.get("api/users/1", null).getJSONArray("backgrounds");
		assertEquals(before.length(), after.length());
		// The gallery keeps its length, but its first entry gets a new id, which shows that saving
		// wrote the gallery again.
		assertNotEquals("the gallery was saved again", before.getJSONObject(0).getInt("id"), after.getJSONObject(0).getInt("id"));
	}

	@Test
	public void postsCollectionsAndLikesList() {
		UserCenterActivity page = myPage(AppDriver.home("13800000002", "bob123"));
		AppDriver.onScreen(page.findViewById(R.id.usercenter_down_toplayout)).performClick();
		MyitemActivity posts = AppDriver.next(page, 1000);
		ListView list = posts.findViewById(R.id.uc_myitem_listview);
		// Bob has two posts; the row count excludes any list header.
		assertTrue(AppDriver.waitFor(() -> rows(list) == 2, 5000));
		// Clicking the second post row is expected to open the post's detail screen.
		list.getAdapter().getView(1, null, list).performClick();
		Intent detail = shadowOf(posts).getNextStartedActivity();
		assertEquals(DetailMainActivity.class.getName(), detail.getComponent().getClassName());

		// Collections (action 1) and likes (action 2) have no way in from a screen: from the manifest entry.
		String[][] cases = {{"1", "1", "今天的cos照"}, {"2", "2", "日常随拍"}};
		for (String[] c : cases) {
			// The action extra must be an int, so the string from the table is parsed; each case
			// opens a user's list for one action.
			Intent i = new Intent(RuntimeEnvironment.getApplication(), MyitemActivity.class).putExtra("userid", c[0]).putExtra("action", Integer.parseInt(c[1]));
			MyitemActivity a = Robolectric.buildActivity(MyitemActivity.class, i).setup().get();
			ListView l = a.findViewById(R.id.uc_myitem_listview);
			// Both conditions are checked in the same poll, so the single row must be the post
			// with the expected text.
			assertTrue(AppDriver.waitFor(() -> rows(l) == 1 && AppDriver.texts(a).contains(c[2]), 5000));
		}
	}

	@Test
	public void likeFromAUsersPostsFloatsAHeartAndIsStored() throws Exception {
		// a newer one-picture post of Bob's (item 5) that Alice likes
		assertEquals(200, AppDriver.http("POST", "api/items/publish", "tok-bob", "{\"categoryId\":6,\"content\":\"新涂装\",\"images\":[{\"path\":\"item4-1.png\"}]}"));
		// Alice likes the new post before the list loads, so that row starts out liked.
		assertEquals(200, AppDriver.http("PUT", "api/users/1/thumbsup_items/rel/5", "tok-alice"));
		FensiActivity follows = fans(AppDriver.home("13800000001", "alice123"), R.id.userpage_guanzhulayout);
		grid(follows).performItemClick(grid(follows).getChildAt(0), 0, 0);
		UserCenterActivity bob = AppDriver.next(follows, 1000);
		assertTrue(AppDriver.waitFor(() -> bob.findViewById(R.id.usercenter_down_toplayout) != null, 5000));
		bob.findViewById(R.id.usercenter_down_toplayout).performClick();
		MyitemActivity posts = AppDriver.next(bob, 1000);
		ListView list = posts.findViewById(R.id.uc_myitem_listview);
		// The new post makes three rows for Bob.
		assertTrue(AppDriver.waitFor(() -> rows(list) == 3, 5000));
		// The array returned here is read again later by waitFor, so it has to change as hearts
		// are shown and removed.
		int[] hearts = AppDriver.countHearts(MyitemActivity.heartLayout);
		View row = list.getAdapter().getView(1, null, list); // 新涂装, liked
		// Row 1's view is passed as convertView for row 2, so the icon checked here tests that a
		// recycled liked row is reset to the unliked picture.
		ImageView zan = list.getAdapter().getView(2, row, list).findViewById(R.id.item_index_list_zanimageview_v1); // the row reused for 模玩开箱, not yet liked
		assertEquals(R.mipmap.dianzan_index, shadowOf(zan.getDrawable()).getCreatedFromResId());
		zan.performClick();
		assertTrue(AppDriver.waitFor(() -> zan.getDrawable() != null && shadowOf(zan.getDrawable()).getCreatedFromResId() == R.mipmap.newzanfen, 5000));
		// Both counters reaching 1 means exactly one heart was added and then removed.
		assertTrue("a heart floated up and went away", AppDriver.waitFor(() -> hearts[0] == 1 && hearts[1] == 1, 5000));
		// The where filter is JSON that has to be URL-encoded to travel as a query parameter; item
		// 4 is the post liked here.
		String where = java.net.URLEncoder.encode("{\"userId\":1,\"itemId\":4}", "UTF-8");
		assertEquals("the server keeps the like", 1, AppDriver.get("api/thumbsups/count?where=" + where, null).getInt("count"));
	}
}
