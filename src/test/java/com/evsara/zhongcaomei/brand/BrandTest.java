/*
 * Drives the shop hub under Robolectric, with the backend reset before each test. Each test signs
 * in with a phone and password, or with nulls, taps the home screen's shop button, and then works
 * the product grid, shop list, shop detail and product detail screens through clicks, synthetic
 * touch events and direct scroll-state calls. Slow loads are awaited by polling AppDriver.waitFor
 * against a timeout. Started screens are taken from AppDriver.next or read as intents from the
 * activity shadow. Some tests add products to the backend first, and the purchase test reads the
 * user's point balance from the account endpoint to check the reward.
 */
package com.evsara.zhongcaomei.brand;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.sdk.android.trade.ItemService;
import com.evsara.zhongcaomei.R;
import com.evsara.zhongcaomei.UserContext;
import com.evsara.zhongcaomei.index.MainActivity;
import com.evsara.zhongcaomei.login.LoginMainActivity;
import com.evsara.zhongcaomei.model.Product;
import com.evsara.zhongcaomei.mywidget.ShopListView;
import com.evsara.zhongcaomei.mywidget.autogridview.PullToRefreshGridView;
import com.evsara.zhongcaomei.mywidget.circlerefresh.CircleRefreshLayout;
import com.evsara.zhongcaomei.search.SearchMainActivity;
import com.evsara.zhongcaomei.testing.AppDriver;
import com.evsara.zhongcaomei.utils.filetool.HttpHelp;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;
import java.util.List;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class BrandTest {

	@Before
	public void reset() {
		// Clearing the backend keeps products added by one test out of the counts asserted by
		// another, such as the grid's four items or the shop list's three rows.
		AppDriver.backend().reset();
	}

	/** The home tab's shop button opens the hub on the product tab. */
	private static BrandMainActivity hub(String phone, String password) {
		MainActivity main = AppDriver.home(phone, password);
		main.findViewById(R.id.index_button_shop).performClick();
		return AppDriver.next(main, 1000);
	}

	/**
	 * Scans the hub's attached fragments and returns the first instance of the given type. When
	 * none matches it throws an AssertionError carrying the class name, so a missing tab fails
	 * here and not as a null later.
	 */
	private static <T extends Fragment> T fragment(BrandMainActivity hub, Class<T> type) {
		for (Fragment f : hub.getSupportFragmentManager().getFragments()) if (type.isInstance(f)) return type.cast(f);
		throw new AssertionError(type.getSimpleName());
	}

	private static int points(String userId) throws Exception {
		// Sends the token of whoever UserContext holds as signed in, so this only works after a
		// sign-in, and reads the "point" field of the account named by userId.
		return AppDriver.get("api/users/" + userId + "/account", UserContext.getInstance().getCurrentUser().getToken()).getInt("point");
	}

	/** A finger drags the view down from its top and lets go. */
	private static void pullDown(View v) {
		long t = SystemClock.uptimeMillis();
		// Every event shares one down time and event time t. The pointer stays at x = 100 while y
		// goes 10, 100, 400 and is released at 400, a 390-pixel drag downward from near the top.
		for (int[] e : new int[][] {{MotionEvent.ACTION_DOWN, 10}, {MotionEvent.ACTION_MOVE, 100}, {MotionEvent.ACTION_MOVE, 400}, {MotionEvent.ACTION_UP, 400}}) {
			v.dispatchTouchEvent(MotionEvent.obtain(t, t, e[0], 100, e[1], 0));
		}
	}

	@Test
	public void hubOpensOnProductsSwitchesTabsAndSearchesProducts() {
		BrandMainActivity hub = hub("13800000002", "bob123");
		BrandFragmentMain brands = fragment(hub, BrandFragmentMain.class);
		ProductFragmentMain products = fragment(hub, ProductFragmentMain.class);
		// The hub starts with the product tab shown and the brand tab hidden.
		assertTrue(brands.isHidden());
		assertFalse(products.isHidden());

		hub.findViewById(R.id.pinpai_layout).performClick();
		// A zero-timeout wait on a true condition is used as a step, so work queued by the tab
		// click is processed before isHidden is read.
		AppDriver.waitFor(() -> true, 0);
		assertFalse(brands.isHidden());
		assertTrue(products.isHidden());
		hub.findViewById(R.id.danpin_layout).performClick();
		AppDriver.waitFor(() -> true, 0);
		assertTrue(brands.isHidden());

		AppDriver.onScreen(hub.findViewById(R.id.pinpai_list_title_search)).performClick();
		Intent search = shadowOf(hub).getNextStartedActivity();
		assertEquals(SearchMainActivity.class.getName(), search.getComponent().getClassName());
		// The search button's intent carries action 3. The default of 0 makes a missing extra
		// fail. The product grid uses 1 and the shop list's pictures use 2.
		assertEquals(3, search.getIntExtra("action", 0));
	}

	@Test
	public void shopListShowsOnlineShopsAndTheRecommendedCarousel() {
		BrandMainActivity hub = hub(null, null);
		PullToRefreshGridView products = (PullToRefreshGridView) hub.findViewById(R.id.product_main_gridview);
		pullDown(products); // products that arrive after the switch stay under the brand list
		hub.findViewById(R.id.pinpai_layout).performClick();
		ListView list = (ListView) hub.findViewById(R.id.pinpai_list_main_listview);
		// Waits for three shop rows plus one header row, and for the product grid's refresh,
		// started by the pull above, to finish.
		assertTrue(AppDriver.waitFor(() -> list.getAdapter().getCount() == 3 && list.getHeaderViewsCount() == 1 && !products.isRefreshing(), 10000));
		assertFalse(products.isShown());
		assertTrue(AppDriver.texts(hub).contains("萌物小店"));
		CircleRefreshLayout refresh = (CircleRefreshLayout) hub.findViewById(R.id.refresh_layout);
		pullDown(refresh);
		// The pull on the shop list starts a refresh at once.
		assertTrue(refresh.isRefreshing());
		assertTrue(AppDriver.waitFor(() -> !refresh.isRefreshing(), 10000));
		// After the refresh the list still has 3 rows and 1 header, so reloading replaces the rows
		// and does not append to them.
		assertEquals(3, list.getAdapter().getCount());
		assertEquals(1, list.getHeaderViewsCount());

		// Child 0 is the header, so child 1 is the first shop row. Its header view opens
		// ShopMainActivity with shopid "1".
		AppDriver.onScreen(list.getChildAt(1).findViewById(R.id.item_pinpai_vh_header)).performClick();
		ShopMainActivity shop = AppDriver.next(hub, 1000);
		assertEquals("1", shop.getIntent().getStringExtra("shopid"));
		// The first picture in that row starts a product screen with productid "2" and action 2.
		// The intent is read from the shadow instead of waiting for the activity.
		AppDriver.onScreen(list.getChildAt(1).findViewById(R.id.item_pinpai_vh1_pic1)).performClick();
		Intent product = shadowOf(hub).getNextStartedActivity();
		assertEquals("2", product.getStringExtra("productid"));
		assertEquals(2, product.getIntExtra("action", 0));
	}

	@Test
	public void productGridRefreshesLoadsMoreAndOpensAProduct() {
		BrandMainActivity hub = hub(null, null);
		PullToRefreshGridView pull = (PullToRefreshGridView) hub.findViewById(R.id.product_main_gridview);
		GridView grid = pull.getRefreshableView();
		// The first page holds four products.
		assertTrue(AppDriver.waitFor(() -> grid.getAdapter().getCount() == 4, 10000));

		// scrolling stops on the last row: page 2 is asked for and is empty
		grid.setSelection(3);
		AppDriver.waitFor(() -> true, 0);
		// The scroll-state callback is called directly with SCROLL_STATE_IDLE while the last
		// position is selected, which makes the grid ask for the next page.
		pull.onScrollStateChanged(grid, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
		assertTrue(pull.isRefreshing());
		assertTrue(AppDriver.waitFor(() -> !pull.isRefreshing(), 10000));
		// The empty second page adds nothing, so the count stays at 4.
		assertEquals(4, grid.getAdapter().getCount());

		// a pull down from the top reloads page 1
		grid.setSelection(0);
		AppDriver.waitFor(() -> true, 0);
		pullDown(pull);
		assertTrue(pull.isRefreshing());
		assertTrue(AppDriver.waitFor(() -> !pull.isRefreshing(), 10000));
		// Reloading page 1 leaves 4 items, not 8, so a refresh replaces the grid's contents.
		assertEquals(4, grid.getAdapter().getCount());

		grid.performItemClick(grid.getChildAt(0), 0, 0);
		ProductDetailActivity detail = AppDriver.next(hub, 1000);
		// A product opened from the grid carries action 1.
		assertEquals(1, detail.getIntent().getIntExtra("action", 0));
		assertTrue(AppDriver.waitFor(() -> AppDriver.texts(detail).contains("初音手办"), 10000));
	}

	@Test
	public void productPicturesComeInTheirOrder() {
		AppDriver.home("13800000002", "bob123");
		Object id = AppDriver.backend().add("products", Map.of("shopId", 1L, "title", "双图手办", "price", "10.00", "promoPrice", "9.00",
				"recommendation", "新品", "purchaseLink", "/pages/item.htm?id=2009", "nick", "萌物小店",
				"images", List.of(Map.of("path", "p2.png", "order", 1L), Map.of("path", "p1.png", "order", 0L)))).get("id");
		// The callback stores its product in a one-element array, because the lambda cannot assign
		// a local variable.
		Product[] got = new Product[1];
		HttpHelp.getInstance().getProductById(String.valueOf(id), (p, e) -> got[0] = p, "test");
		assertTrue(AppDriver.waitFor(() -> got[0] != null, 5000));
		// The first image of the fetched product is p1.png, so images come back sorted by their
		// "order" value and not in the order they were stored.
		assertEquals("p1.png", got[0].getImageModels().get(0).getPath());
	}

	@Test
	public void aProductWithoutPicturesOpens() {
		AppDriver.home("13800000002", "bob123");
		Object id = AppDriver.backend().add("products", Map.of("shopId", 1L, "title", "无图手办", "price", "10.00", "promoPrice", "9.00",
				"recommendation", "新品", "purchaseLink", "/pages/item.htm?id=2010", "nick", "萌物小店", "images", List.of())).get("id");
		ProductDetailActivity detail = Robolectric.buildActivity(ProductDetailActivity.class,
				new Intent().putExtra("productid", String.valueOf(id))).setup().get();
		assertTrue(AppDriver.waitFor(() -> AppDriver.texts(detail).contains("无图手办"), 10000));
		// The screen shows the title and stays open with no pictures.
		assertFalse(detail.isFinishing());
	}

	/** The shop list's first shop, opened from its logo. */
	private static ShopMainActivity shop(BrandMainActivity hub) {
		hub.findViewById(R.id.pinpai_layout).performClick();
		ListView list = (ListView) hub.findViewById(R.id.pinpai_list_main_listview);
		// The result of waitFor is ignored, so a timeout shows up as a failure on the next line.
		AppDriver.waitFor(() -> list.getHeaderViewsCount() == 1 && list.getChildCount() > 1
				&& list.getChildAt(1).findViewById(R.id.item_pinpai_vh_header) != null, 10000);
		AppDriver.onScreen(list.getChildAt(1).findViewById(R.id.item_pinpai_vh_header)).performClick();
		return AppDriver.next(hub, 1000);
	}

	@Test
	public void shopDetailShowsTheShopItsProductsAndIntroduction() {
		ShopMainActivity shop = shop(hub(null, null));
		// The expected texts are the shop name, its description, a product title and a price
		// written as "￥" followed by two spaces.
		assertTrue(AppDriver.waitFor(() -> AppDriver.texts(shop).containsAll(Arrays.asList("萌物小店", "手办与周边", "初音手办", "￥  399.00")), 10000));
		View intro = shop.findViewById(R.id.shopdetail_longdescrition_layout);
		// The introduction starts INVISIBLE. The introduction button shows its text, and the
		// product button hides it again.
		assertEquals(View.INVISIBLE, intro.getVisibility());
		shop.findViewById(R.id.shopdetail_jieshao_button).performClick();
		assertTrue(AppDriver.texts(shop).contains("开店十年"));
		shop.findViewById(R.id.shopdetail_product_button).performClick();
		assertEquals(View.INVISIBLE, intro.getVisibility());

		ListView list = (ListView) shop.findViewById(R.id.shopdetail_listview);
		list.getChildAt(1).findViewById(R.id.shopdetail_vh_mainpic).performClick();
		ProductDetailActivity product = AppDriver.next(shop, 1000);
		// The first product row's main picture opens ProductDetailActivity with productid "1".
		assertEquals("1", product.getIntent().getStringExtra("productid"));
		assertTrue(AppDriver.waitFor(() -> AppDriver.texts(product).contains("初音手办"), 10000));
		assertFalse("a product opened from its shop hides the shop row", AppDriver.texts(product).contains("萌物小店"));
	}

	@Test
	public void shopWithTenProductsEndsAtItsEmptySecondPage() {
		// Six products named 新品0 to 新品5 are added to shop 1 before its page opens.
		for (int i = 0; i < 6; i++) AppDriver.backend().add("products", Map.of("shopId", 1L, "title", "新品" + i, "price", "10.00", "promoPrice", "9.00",
				"recommendation", "", "purchaseLink", "/pages/item.htm?id=2007", "nick", "萌物小店",
				"images", List.of(Map.of("path", "p1.png", "width", 200L, "height", 200L, "type", "image/png", "name", "p1.png", "order", 0L, "id", 0L))));
		ShopMainActivity shop = shop(hub(null, null));
		ShopListView list = (ShopListView) shop.findViewById(R.id.shopdetail_listview);
		// The last adapter position is the footer. Its "more" and "loading" views are watched for
		// the paging states.
		View footer = list.getAdapter().getView(list.getCount() - 1, null, list);
		assertTrue(AppDriver.waitFor(() -> footer.findViewById(R.id.more).getVisibility() == View.VISIBLE && AppDriver.texts(shop).contains("初音手办"), 10000));
		list.setSelection(list.getCount() - 1);
		// The selection is made, the clock is advanced 50 ms, and then an idle scroll state is
		// reported, which asks for the next page.
		AppDriver.advance(50);
		list.onScrollStateChanged(list, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
		assertTrue("no spinner stays", AppDriver.waitFor(() -> footer.findViewById(R.id.loading).getVisibility() == View.GONE, 5000));
		// 新品5 is on screen once the next page has been asked for.
		assertTrue(AppDriver.texts(shop).contains("新品5"));
	}

	@Test
	public void unknownShopOrProductClosesWithTheAppsMessage() {
		ShopMainActivity shop = Robolectric.buildActivity(ShopMainActivity.class,
				new Intent().putExtra("shopid", "99")).setup().get();
		assertTrue(AppDriver.waitFor(shop::isFinishing, 10000));
		// The shop screen closes with "数据错误" while the product screen closes with "获取数据失败", so
		// each screen has its own message.
		assertEquals("数据错误", ShadowToast.getTextOfLatestToast());
		ProductDetailActivity product = Robolectric.buildActivity(ProductDetailActivity.class,
				new Intent().putExtra("productid", "99")).setup().get();
		assertTrue(AppDriver.waitFor(product::isFinishing, 10000));
		assertEquals("获取数据失败", ShadowToast.getTextOfLatestToast());
	}

	/** The product grid's first product (初音手办, 399 reduced to 359, shop 萌物小店). */
	private static ProductDetailActivity product(BrandMainActivity hub) {
		GridView grid = ((PullToRefreshGridView) hub.findViewById(R.id.product_main_gridview)).getRefreshableView();
		AppDriver.waitFor(() -> grid.getChildCount() > 0, 10000);
		grid.performItemClick(grid.getChildAt(0), 0, 0);
		ProductDetailActivity detail = AppDriver.next(hub, 1000);
		AppDriver.waitFor(() -> AppDriver.texts(detail).contains("初音手办"), 10000);
		return detail;
	}

	@Test
	public void productDetailBuysOnTaobaoAndEarnsPurchasePointsOnlyWhenPaid() throws Exception {
		ProductDetailActivity detail = product(hub("13800000002", "bob123"));
		// 9.0折 matches 359 / 399 ≈ 0.90 shown to one decimal. 人气款 is also expected on the page.
		assertTrue(AppDriver.texts(detail).containsAll(Arrays.asList("￥359.00", "￥399.00", "9.0折", "萌物小店", "人气款")));
		View buy = detail.findViewById(R.id.productdetail_goumai);
		ViewGroup reward = (ViewGroup) detail.findViewById(R.id.caomeianiaview);
		// Bob's balance is read before any purchase, so later checks are relative to it.
		int before = points("2");

		buy.performClick();
		// A wait on a false condition just lets 300 ms pass, giving any late toast or point change
		// time to appear.
		AppDriver.waitFor(() -> false, 300);
		assertEquals("the Taobao stand-in answers not paid: no toast, no points", 0, ShadowToast.shownToastCount());
		assertEquals(before, points("2"));

		// Makes the next purchase report paid.
		ItemService.setNextPaid(true);
		buy.performClick();
		// The reward view's second child shows 10, and the balance rises by exactly 10.
		assertTrue(AppDriver.waitFor(() -> "10".equals(((TextView) reward.getChildAt(1)).getText().toString()), 10000));
		assertEquals("支付成功", ShadowToast.getTextOfLatestToast());
		assertEquals(before + 10, points("2"));

		// the day's purchase points are used up: the server answers success false
		ItemService.setNextPaid(true);
		buy.performClick();
		// A second toast follows 支付成功, and the balance stays at before + 10.
		assertTrue(AppDriver.waitFor(() -> ShadowToast.shownToastCount() == 2, 10000));
		AppDriver.waitFor(() -> false, 300);
		assertEquals(before + 10, points("2"));

		detail.findViewById(R.id.productdetail_pinpailayout).performClick();
		ShopMainActivity shop = AppDriver.next(detail, 1000);
		// Either the introduction text or the shop description counts as the shop having loaded.
		assertTrue(AppDriver.waitFor(() -> AppDriver.texts(shop).contains("开店十年") || AppDriver.texts(shop).contains("手办与周边"), 10000));
	}

	@Test
	public void buyingNeedsASignedInUser() {
		ProductDetailActivity detail = product(hub(null, null));
		detail.findViewById(R.id.productdetail_goumai).performClick();
		// Buying while signed out starts LoginMainActivity.
		assertEquals(LoginMainActivity.class.getName(), shadowOf(detail).getNextStartedActivity().getComponent().getClassName());
	}
}
