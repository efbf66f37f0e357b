/*
 * Exercises the shopping cart and order creation against the reset backend. Lines are seeded or
 * added through TradeRequest, and the cart is driven by clicks on freshly bound row views. Totals
 * are read from the shown texts, and the resulting cart and orders are checked on the server.
 * Payment goes through Pingpp, whose next result is set before the second pay tap.
 * AddressCouponTest also uses the static helpers orders and rows.
 */
package com.evsara.zhongcaomei.trade;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;

import com.evsara.zhongcaomei.R;
import com.evsara.zhongcaomei.index.MainActivity;
import com.evsara.zhongcaomei.model.Order;
import com.evsara.zhongcaomei.testing.AppDriver;
import com.evsara.zhongcaomei.trade.request.TradeRequest;
import com.pingplusplus.android.Pingpp;

import org.json.JSONObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class CartOrderTest {


	static List<Order> orders(int tab) {
		Object[] got = new Object[1];
		// A null list stores the error instead, so the wait ends on failure too; the method then
		// returns an empty list, and a later get(0) fails.
		TradeRequest.getInstance().getOrders(tab, 1, (list, e) -> got[0] = list == null ? e : list, "test");
		assertTrue(AppDriver.waitFor(() -> got[0] != null, 5000));
		@SuppressWarnings("unchecked") List<Order> list = got[0] instanceof List ? (List<Order>) got[0] : new ArrayList<Order>();
		return list;
	}

	static ListView rows(ShoppingCartActivity cart, int n) {
		ListView lv = cart.findViewById(R.id.shoppingcart_listview);
		// Footer views count as adapter items, so they are subtracted before the count is compared
		// with the number of cart lines.
		assertTrue(AppDriver.waitFor(() -> lv.getAdapter().getCount() - lv.getFooterViewsCount() == n, 5000));
		return lv;
	}

	/** The tick a freshly bound row shows. */
	static int tick(ListView lv, int i) {
		// A freshly bound row shows the adapter's current state rather than a view drawn earlier;
		// the tick is identified by the resource its drawable was created from.
		return shadowOf(((ImageView) lv.getAdapter().getView(i, null, lv).findViewById(R.id.child_gouxuan)).getDrawable()).getCreatedFromResId();
	}

	@Test
	public void cartCountsSelectionDeleteAndCheckout() throws Exception {
		AppDriver.backend().reset();
		MainActivity main = AppDriver.home("13800000002", "bob123");
		boolean[] added = new boolean[1];
		// The added line joins the one already in the seeded cart, giving the two rows awaited
		// below.
		TradeRequest.getInstance().addShoppingcart(new JSONObject("{count:1,goodId:1,normId:1}"), (ok, e) -> added[0] = ok, "test");
		assertTrue(AppDriver.waitFor(() -> added[0], 5000));
		ShoppingCartActivity cart = Views.fromMeTab(main, R.id.userpage_shoppingcart);
		ListView lv = rows(cart, 2);
		AppDriver.onScreen(cart.findViewById(R.id.shoppingcart_choosealllay)).performClick();
		// With both lines selected, the dress at 2 × 150.00 plus the wig at 88.00 gives 388.00.
		assertEquals("合计: ￥388.00", Views.text(cart, R.id.order_bottom_num));
		assertEquals("结算(2)", Views.text(cart, R.id.trade_buylay_buybutton));
		lv.getAdapter().getView(1, null, lv).findViewById(R.id.child_gouxuan).performClick();
		// Unticking after select-all must stick; ticking again brings the count back to 2.
		assertEquals("a line unticked after 全选 stays unticked", R.mipmap.weigouxuan, tick(lv, 1));
		lv.getAdapter().getView(1, null, lv).findViewById(R.id.child_gouxuan).performClick();
		assertEquals("结算(2)", Views.text(cart, R.id.trade_buylay_buybutton));

		View dress = lv.getAdapter().getView(0, null, lv);
		AppDriver.onScreen(lv.getChildAt(0).findViewById(R.id.item_shoppingdetail_edit));
		dress.findViewById(R.id.item_shoppingdetail_edit).performClick();
		assertEquals(View.VISIBLE, dress.findViewById(R.id.item_shoppingcartdetail_editlay).getVisibility());
		// One increment takes the dress from 2 to 3 pieces, so the total rises by one unit price:
		// 388.00 + 150.00 = 538.00.
		dress.findViewById(R.id.item_shoppingcartdetail_editjia).performClick();
		dress.findViewById(R.id.item_shoppingdetail_editconfirm).performClick();
		assertTrue(AppDriver.waitFor(() -> Views.text(cart, R.id.order_bottom_num).equals("合计: ￥538.00"), 5000));
		assertEquals("the new count is stored", 3, GoodsTest.cart().get(0).getCount());

		View wig = lv.getAdapter().getView(1, null, lv);
		wig.findViewById(R.id.item_shoppingdetail_edit).performClick();
		wig.findViewById(R.id.item_shoppingcartdetail_editjian).performClick();
		// Going below one piece is refused with a toast.
		assertEquals("至少购买一个", ShadowToast.getTextOfLatestToast());
		wig.findViewById(R.id.item_shoppingcartdetail_editnormlay).performClick();
		View norms = Views.popup(R.id.trade_pop_flowlayout);
		// Picking the second norm shows 银色 and adds 10.00 to the wig line, taking the total from
		// 538.00 to 548.00.
		AppDriver.onScreen(((ViewGroup) norms.findViewById(R.id.trade_pop_flowlayout)).getChildAt(1)).performClick();
		AppDriver.onScreen(norms.findViewById(R.id.trade_buylay_confirmbutton)).performClick();
		assertEquals("银色", Views.text(wig, R.id.item_shoppingcartdetail_editnorm));
		wig.findViewById(R.id.item_shoppingdetail_editconfirm).performClick();
		assertTrue(AppDriver.waitFor(() -> Views.text(cart, R.id.order_bottom_num).equals("合计: ￥548.00"), 5000));
		assertEquals("银色", GoodsTest.cart().get(1).getNorms().getName());
		AppDriver.onScreen(lv.getChildAt(1 - lv.getFirstVisiblePosition()).findViewById(R.id.item_shoppingdetail_delete));
		// Deleting the wig, at 98.00 after the norm change, leaves 3 × 150.00 = 450.00 and one
		// line to check out.
		wig.findViewById(R.id.item_shoppingdetail_delete).performClick();
		Views.dialogButton("确认");
		assertTrue(AppDriver.waitFor(() -> Views.text(cart, R.id.trade_buylay_buybutton).equals("结算(1)"), 5000));
		assertEquals("合计: ￥450.00", Views.text(cart, R.id.order_bottom_num));
		assertEquals(1, GoodsTest.cart().size());

		AppDriver.onScreen(cart.findViewById(R.id.trade_buylay_buybutton)).performClick();
		OrderSureActivity sure = AppDriver.next(cart, 1000);
		// The order screen lists the remaining dress with its count of 3.
		assertTrue(AppDriver.texts(sure).containsAll(Arrays.asList("娃衣套装", "X3")));
	}

	@Test
	public void orderFromTheCartIsMadeOnTheServerThenPaid() {
		AppDriver.backend().reset();
		ShoppingCartActivity cart = Views.fromMeTab(AppDriver.home("13800000002", "bob123"), R.id.userpage_shoppingcart);
		ListView lv = rows(cart, 1);
		lv.getAdapter().getView(0, null, lv).findViewById(R.id.child_gouxuan).performClick();
		assertEquals("a hand tick survives a redraw", R.mipmap.gouxuan, tick(lv, 0));
		AppDriver.onScreen(cart.findViewById(R.id.trade_buylay_buybutton)).performClick();
		OrderSureActivity sure = AppDriver.next(cart, 1000);
		// The default address and the coupon worth 10.00 are filled in without any taps: 300.00
		// becomes 290.00.
		assertTrue("default address and the best coupon", AppDriver.waitFor(() -> AppDriver.texts(sure).containsAll(
				Arrays.asList("Bob", "13800000002", "新人券", "合计: ￥290.00")), 5000));

		sure.findViewById(R.id.order_bottom_fukuan).performClick();
		// Paying creates the order before the payment popup is used, and orders(2) reads it back
		// from the server.
		View pay = Views.popupView(R.id.trade_confrim_downlay);
		Order made = orders(2).get(0);
		assertEquals("300.0 - 10.0 = 290.0", made.getGoodprice() + " - " + made.getDiscount() + " = " + made.getPrice());
		assertTrue(made.getAddress().startsWith("收货人:Bob\n联系电话:13800000002"));
		// The ordered line is removed from the cart on the server.
		assertEquals("the cart line went into the order", 0, GoodsTest.cart().size());

		AppDriver.onScreen(pay).performClick();
		// With no result set, Pingpp reports a cancel: the toast shows and the order screen stays
		// open.
		assertTrue("Ping++ answers not paid by default", AppDriver.waitFor(() -> "支付取消".equals(ShadowToast.getTextOfLatestToast()), 5000));
		assertFalse(sure.isFinishing());
		// Once success is set, the next tap leads to the order detail for the same order id, shown
		// as paid.
		Pingpp.setNextResult("success");
		pay.performClick();
		OrderDetailActivity detail = AppDriver.next(sure, 5000);
		assertEquals(made.getOid(), ((Order) detail.getIntent().getSerializableExtra("orderjson")).getOid());
		assertEquals("已付款", Views.text(detail, R.id.item_ordertail_action));
	}

	@Test
	public void anOrderOfGoodsWithShipmentsCostsTheTotalShown() throws Exception {
		AppDriver.backend().reset();
		MainActivity main = AppDriver.home("13800000002", "bob123");
		// A second good with a 6.00 shipment and one norm is added straight to the backend, and
		// its ids feed the cart request below.
		Map<String, Object> g = AppDriver.backend().add("goods", Map.of("name", "手办底座", "type", "实物", "price", 20.0, "shipment", 6.0,
				"active", true, "storeId", "1", "thumnail", Map.of("path", "good1.png")));
		Object norm = AppDriver.backend().add("norms", Map.of("goodId", g.get("id"), "name", "默认", "price", 20.0, "count", 5L)).get("id");
		int[] added = new int[1];
		// Both adds are in flight at once, so the callback counts answers, whatever their outcome,
		// until there are two.
		TradeRequest.getInstance().addShoppingcart(new JSONObject("{count:1,goodId:1,normId:1}"), (ok, e) -> added[0]++, "test");
		TradeRequest.getInstance().addShoppingcart(new JSONObject(Map.of("count", 1, "goodId", g.get("id"), "normId", norm)), (ok, e) -> added[0]++, "test");
		assertTrue(AppDriver.waitFor(() -> added[0] == 2, 5000));
		ShoppingCartActivity cart = Views.fromMeTab(main, R.id.userpage_shoppingcart);
		rows(cart, 3);
		cart.findViewById(R.id.shoppingcart_choosealllay).performClick();
		cart.findViewById(R.id.trade_buylay_buybutton).performClick();
		OrderSureActivity sure = AppDriver.next(cart, 1000);
		assertTrue("both goods' shipments", AppDriver.waitFor(() -> AppDriver.texts(sure).contains("￥16.00"), 5000));
		sure.findViewById(R.id.order_bottom_fukuan).performClick();
		Views.popupView(R.id.trade_confrim_downlay);
		Order made = orders(2).get(0);
		// The shown total is compared with the server's price formatted to two decimals, so the
		// check holds whatever the goods, shipments and coupon add up to.
		assertTrue(AppDriver.texts(sure).contains(String.format("合计: ￥%.2f", made.getPrice())));
	}
}
