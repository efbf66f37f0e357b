/*
 * Robolectric tests that drive the shop through the running app: a signed-in user opens the goods
 * list from the new-coupon popup, opens a good's detail, wishlists it, picks a spec and count in
 * the buy popup, adds it to the cart and reaches the cart screen. A signed-out user is sent to
 * login instead. The static helpers are shared with the other trade tests. Each helper polls with
 * AppDriver.waitFor for up to 5 s and fails the assertion when the adapter, screen or network
 * result never arrives.
 */
package com.evsara.zhongcaomei.trade;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.PopupWindow;

import com.evsara.zhongcaomei.R;
import com.evsara.zhongcaomei.index.MainActivity;
import com.evsara.zhongcaomei.login.LoginMainActivity;
import com.evsara.zhongcaomei.model.Goods;
import com.evsara.zhongcaomei.model.Shoppingcart;
import com.evsara.zhongcaomei.mywidget.autogridview.PullToRefreshGridView;
import com.evsara.zhongcaomei.testing.AppDriver;
import com.evsara.zhongcaomei.trade.good.GoodListActiviy;
import com.evsara.zhongcaomei.trade.good.GoodsDetailActivity;
import com.evsara.zhongcaomei.trade.request.TradeRequest;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class GoodsTest {


	/**
	 * Returns the GridView inside the pull-to-refresh wrapper once its adapter holds exactly count
	 * items. Fewer or more items after 5000 ms fail the assertion.
	 */
	static GridView grid(GoodListActiviy list, int count) {
		GridView grid = ((PullToRefreshGridView) list.findViewById(R.id.good_main_gridview)).getRefreshableView();
		assertTrue(AppDriver.waitFor(() -> grid.getAdapter().getCount() == count, 5000));
		return grid;
	}

	/**
	 * Taps the home screen's "more" entry and returns the activity that starts next, which callers
	 * take to be the goods list.
	 */
	static GoodListActiviy goods(MainActivity main) {
		main.findViewById(R.id.index_shangou_more).performClick();
		return AppDriver.next(main, 1000);
	}

	/** The goods row with the given name. */
	static GoodsDetailActivity openGood(GoodListActiviy list, String name) {
		GridView grid = grid(list, 2);
		// Assumes the list holds exactly two goods, as grid(list, 2) checks. Any name that is not
		// at row 0 goes to row 1 without a check. For example, if row 0 is "娃衣套装" and name is
		// "cos假发", at is 1.
		int at = ((Goods) grid.getAdapter().getItem(0)).getName().equals(name) ? 0 : 1;
		AppDriver.onScreen(grid).performItemClick(null, at, at);
		GoodsDetailActivity d = AppDriver.next(list, 1000);
		// Waiting for the detail title to equal name confirms both that the right row was opened
		// and that its data has loaded.
		assertTrue(AppDriver.waitFor(() -> name.equals(Views.text(d, R.id.productdetail_title)), 5000));
		return d;
	}

	/**
	 * Fetches the cart through TradeRequest. The callback stores the lines in a one-element array
	 * because a lambda can only capture effectively final locals. A callback that never delivers a
	 * non-null list ends in the 5 s timeout failure.
	 */
	static List<Shoppingcart> cart() {
		Object[] got = new Object[1];
		TradeRequest.getInstance().getShoppingcarts(1, (lines, e) -> got[0] = lines, "test");
		assertTrue(AppDriver.waitFor(() -> got[0] != null, 5000));
		// The array holds Object, so the list needs an unchecked cast back to its element type.
		@SuppressWarnings("unchecked") List<Shoppingcart> lines = (List<Shoppingcart>) got[0];
		return lines;
	}

	@Test
	public void goodsListDetailWishlistAndCart() {
		// Resets the backend so the wishlist and cart start from the seeded data, which the "库存"
		// and cart-line checks below depend on.
		AppDriver.backend().reset();
		MainActivity main = AppDriver.home("13800000002", "bob123");
		// the new-coupon popup follows the sign-in popup, which closes itself after 3 s
		AppDriver.waitFor(() -> {
			// Each poll moves the clock 300 ms forward, so the self-closing sign-in popup can time
			// out within the 10 s wait.
			AppDriver.advance(300);
			PopupWindow p = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
			return p != null && p.isShowing() && p.getContentView().findViewById(R.id.coupon_pop_use) != null;
		}, 10000);
		// The result of the wait above is not checked. popupView waits again and throws if no
		// popup holds the coupon button.
		Views.popupView(R.id.coupon_pop_use).performClick();
		GoodListActiviy list = AppDriver.next(main, 1000);
		((ViewGroup) list.findViewById(R.id.tradetopbar)).getChildAt(2).performClick();
		// Child index 2 of the list's top bar must start an activity whose intent carries action
		// 3. getIntExtra returns 0 when the extra is missing.
		assertEquals(3, shadowOf(list).getNextStartedActivity().getIntExtra("action", 0));
		GoodsDetailActivity d = openGood(list, "cos假发");
		assertTrue(AppDriver.texts(d).containsAll(java.util.Arrays.asList("￥88.0", "￥120.0", "运费 10.0", "7天发货")));

		// The wishlist button must both toast "收藏成功" and relabel itself "已收藏".
		d.findViewById(R.id.trade_buylay_choucang).performClick();
		assertTrue(AppDriver.waitFor(() -> "收藏成功".equals(ShadowToast.getTextOfLatestToast()), 5000));
		assertEquals("已收藏", Views.text(d, R.id.trade_buylay_choucang));
		// The wishlist opens from the Me tab as another GoodListActiviy, and grid(wishes, 1)
		// requires exactly one wished good.
		GoodListActiviy wishes = Views.fromMeTab(main, R.id.userpage_shoucanggood);
		assertTrue(AppDriver.texts(wishes).contains("我的心愿单"));
		assertEquals("cos假发", ((Goods) grid(wishes, 1).getAdapter().getItem(0)).getName());

		d.findViewById(R.id.trade_buylay_addbutton).performClick();
		View pop = Views.popup(R.id.trade_pop_flowlayout);
		// The default spec shows a stock of 20. Picking the second spec chip switches it to 5.
		assertEquals("库存 20", Views.text(pop, R.id.trade_pop_kucun));
		AppDriver.onScreen(((ViewGroup) pop.findViewById(R.id.trade_pop_flowlayout)).getChildAt(1)).performClick();
		assertEquals("库存 5", Views.text(pop, R.id.trade_pop_kucun));
		// Six taps of plus stop at the stock of 5, and one tap of minus leaves 4, which is the
		// count the cart line must show below.
		for (int i = 0; i < 6; i++) AppDriver.onScreen(pop.findViewById(R.id.trade_pop_count_jia)).performClick();
		assertEquals("no more than the stock", "5", Views.text(pop, R.id.trade_pop_count));
		AppDriver.onScreen(pop.findViewById(R.id.trade_pop_count_jian)).performClick();
		AppDriver.onScreen(pop.findViewById(R.id.trade_buylay_confirmbutton)).performClick();
		assertTrue(AppDriver.waitFor(() -> "成功加入购物车".equals(ShadowToast.getTextOfLatestToast()), 5000));
		// Picks the cart line for good 1. get() throws if the add did not create one.
		Shoppingcart added = cart().stream().filter(l -> l.getGoodId() == 1).findFirst().get();
		assertEquals("银色 4", added.getNorms().getName() + " " + added.getCount());

		((ViewGroup) d.findViewById(R.id.tradetopbar)).getChildAt(2).performClick();
		// On the detail screen, child 2 of the top bar leads to the cart.
		assertEquals(ShoppingCartActivity.class, AppDriver.next(d, 1000).getClass());
	}

	@Test
	public void signedOutUsersAreSentToLogin() {
		// Passing null credentials leaves the app signed out. Both the wishlist button and the buy
		// popup's confirm must then open login.
		MainActivity main = AppDriver.home(null, null);
		GoodsDetailActivity d = openGood(goods(main), "娃衣套装");
		d.findViewById(R.id.trade_buylay_choucang).performClick();
		Activity login = AppDriver.next(d, 1000);
		assertEquals(LoginMainActivity.class, login.getClass());
		d.findViewById(R.id.trade_buylay_buybutton).performClick();
		AppDriver.onScreen(Views.popupView(R.id.trade_buylay_confirmbutton)).performClick();
		assertEquals(LoginMainActivity.class, AppDriver.next(d, 1000).getClass());
	}
}
