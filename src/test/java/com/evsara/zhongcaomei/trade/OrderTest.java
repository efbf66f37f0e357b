package com.evsara.zhongcaomei.trade;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.evsara.zhongcaomei.R;
import com.evsara.zhongcaomei.index.MainActivity;
import com.evsara.zhongcaomei.model.Order;
import com.evsara.zhongcaomei.mywidget.AutoLoadListView;
import com.evsara.zhongcaomei.testing.AppDriver;
import com.evsara.zhongcaomei.trade.good.GoodsDetailActivity;
import com.evsara.zhongcaomei.trade.request.TradeRequest;
import com.pingplusplus.android.Pingpp;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import io.rong.imlib.RongIMClient;
import io.rong.imlib.model.Conversation;
import io.rong.message.TextMessage;

@RunWith(RobolectricTestRunner.class)
public class OrderTest {


	/** Bob with an unpaid order made from his cart line (newest, so listed first) and his paid, shipped one. */
	static OrderListActivity orders() throws Exception {
		AppDriver.backend().reset();
		MainActivity main = AppDriver.home("13800000002", "bob123");
		Order[] made = new Order[1];
		// The JSON uses unquoted keys, which org.json's parser accepts. The callback stores the
		// created order so the wait can tell when the server has answered.
		TradeRequest.getInstance().postOrder(new JSONObject("{address:\"Bob 北京\",shoppingcart:[{id:2}]}"), (o, e) -> made[0] = o, "test");
		assertTrue(AppDriver.waitFor(() -> made[0] != null, 5000));
		OrderListActivity list = Views.fromMeTab(main, R.id.userpage_jifen);
		// Waits for both orders, the new unpaid one and the seeded paid one, before any test taps
		// a tab.
		rows(list, 2);
		return list;
	}

	static ListView rows(OrderListActivity list, int n) {
		ListView lv = list.findViewById(R.id.listview);
		// A ListView with footers counts them in its adapter, so the footer count is subtracted.
		// For n = 2 with one footer, the adapter must report 3.
		assertTrue(AppDriver.waitFor(() -> lv.getAdapter().getCount() - lv.getFooterViewsCount() == n, 5000));
		return lv;
	}

	static View row(OrderListActivity list, int at) {
		ListView lv = list.findViewById(R.id.listview);
		// Passing a null convertView builds a fresh row from the adapter's current data each time.
		// Polling row(list, 0), as the receipt check does, therefore sees later changes.
		return lv.getAdapter().getView(at, null, lv);
	}

	@Test
	public void orderListTabsPayCancelAndConfirm() throws Exception {
		OrderListActivity list = orders();
		// The unpaid tab narrows the list to the single unpaid order.
		AppDriver.onScreen(list.findViewById(R.id.msg_mid_lay_unpay)).performClick();
		rows(list, 1);
		assertEquals("付     款", Views.text(row(list, 0), R.id.item_orderlist_action));
		// The row's action opens the pay popup. Because no Pingpp result is set, confirming it
		// ends with "取消支付".
		row(list, 0).findViewById(R.id.item_orderlist_action).performClick();
		AppDriver.onScreen(Views.popupView(R.id.trade_confrim_downlay)).performClick();
		assertTrue("not paid by default", AppDriver.waitFor(() -> "取消支付".equals(ShadowToast.getTextOfLatestToast()), 5000));
		// Tapping the status and confirming the dialog cancels the order. The empty list and the
		// server-side check through CartOrderTest must both agree.
		row(list, 0).findViewById(R.id.item_orderlist_status).performClick();
		Views.dialogButton("确认");
		rows(list, 0);
		assertTrue(CartOrderTest.orders(2).isEmpty());

		// The paid tab shows the shipped order, whose action is receipt confirmation. After the
		// dialog it must read "已完成", and the server's first order must have the expected number.
		AppDriver.onScreen(list.findViewById(R.id.msg_mid_lay_payed)).performClick();
		rows(list, 1);
		assertEquals("确认收货", Views.text(row(list, 0), R.id.item_orderlist_action));
		row(list, 0).findViewById(R.id.item_orderlist_action).performClick();
		Views.dialogButton("确认");
		assertTrue(AppDriver.waitFor(() -> Views.text(row(list, 0), R.id.item_orderlist_action).equals("已完成"), 5000));
		assertEquals("20240501000000001", CartOrderTest.orders(4).get(0).getOid());
		AppDriver.onScreen(list.findViewById(R.id.msg_mid_lay_unpay)).performClick();
		// With the only unpaid order cancelled, the unpaid tab must show its empty view.
		assertTrue(AppDriver.waitFor(() -> list.findViewById(R.id.emptyview).getVisibility() == View.VISIBLE, 5000));
	}

	@Test
	public void tenOrdersEndAtTheirEmptySecondPage() throws Exception {
		AppDriver.backend().reset();
		// Nine orders posted straight to the server plus the seeded one make ten, which fills the
		// first page exactly.
		for (int i = 0; i < 9; i++) AppDriver.http("POST", "api/orders/createaorder", "tok-bob", "{\"address\":\"Bob 北京\",\"shoppingcart\":[{\"goodId\":1,\"normId\":1,\"count\":1}]}");
		OrderListActivity list = Views.fromMeTab(AppDriver.home("13800000002", "bob123"), R.id.userpage_jifen);
		AutoLoadListView lv = (AutoLoadListView) rows(list, 10);
		// Position 10 is just past the tenth order. Selecting it and reporting an idle scroll
		// makes the list try to load a second page.
		lv.setSelection(10);
		AppDriver.advance(50);
		lv.onScrollStateChanged(lv, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
		// The second page is empty, so the loading row must hide and the count must stay at ten.
		assertTrue("no spinner stays", AppDriver.waitFor(() -> lv.findViewById(R.id.loading).getVisibility() == View.GONE, 5000));
		rows(list, 10);
	}

	@Test
	public void aPaidOrderDetailOffersNoSecondPayment() throws Exception {
		OrderListActivity list = orders();
		rows(list, 2).performItemClick(null, 0, 0);
		OrderDetailActivity detail = AppDriver.next(list, 1000);
		detail.findViewById(R.id.item_ordertail_action).performClick();
		// The result must be set before tapping pay, because it decides the outcome of the next
		// payment.
		Pingpp.setNextResult("success");
		AppDriver.onScreen(Views.popupView(R.id.trade_confrim_downlay)).performClick();
		assertTrue(AppDriver.waitFor(() -> "已付款".equals(Views.text(detail, R.id.item_ordertail_action)), 5000));
		detail.findViewById(R.id.item_ordertail_action).performClick();
		// After a short clock advance, no popup may be showing. This also requires the earlier pay
		// popup to have closed.
		AppDriver.advance(100);
		PopupWindow pop = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		assertFalse("the pay popup does not open again", pop != null && pop.isShowing());
	}

	@Test
	public void orderDetailPaysCancelsAndTalksToCustomerService() throws Exception {
		OrderListActivity list = orders();
		ListView lv = rows(list, 2);
		// Row 0 is the newer, unpaid order made by orders().
		lv.performItemClick(null, 0, 0);
		OrderDetailActivity unpaid = AppDriver.next(list, 1000);
		assertEquals("Bob 北京", Views.text(unpaid, R.id.order_detail_address));
		unpaid.findViewById(R.id.item_ordertail_action).performClick();
		// A failing payment must toast "支付失败" and leave the order unpaid, so the cancel below can
		// still run.
		Pingpp.setNextResult("fail");
		AppDriver.onScreen(Views.popupView(R.id.trade_confrim_downlay)).performClick();
		assertTrue(AppDriver.waitFor(() -> "支付失败".equals(ShadowToast.getTextOfLatestToast()), 5000));
		unpaid.findViewById(R.id.item_ordertail_status).performClick();
		Views.dialogButton("确认");
		assertTrue(AppDriver.waitFor(unpaid::isFinishing, 5000));
		// Robolectric does not pass a finished activity's result back on its own. Handing it to
		// the list is what lets the list drop the cancelled row.
		shadowOf(list).receiveResult(unpaid.getIntent(), shadowOf(unpaid).getResultCode(), shadowOf(unpaid).getResultIntent());
		assertEquals("the cancelled first row leaves the list", 1, lv.getAdapter().getCount() - lv.getFooterViewsCount());

		// The only row left is the paid, shipped order.
		lv.performItemClick(null, 0, 0);
		OrderDetailActivity paid = AppDriver.next(list, 1000);
		ListView goods = paid.findViewById(R.id.orderdetail_listview);
		// Position 1 of the detail's list is the goods line whose logistics and picture the test
		// taps.
		View line = goods.getAdapter().getView(1, null, goods);
		line.findViewById(R.id.orderdetail_wuliu_status).performClick();
		// The logistics popup shows the carrier and tracking number on two lines.
		assertEquals("顺丰快递\nSF1000", Views.text(Views.popup(R.id.wuliu_pop_main), R.id.wuliu_pop_main));
		AppDriver.onScreen(paid.findViewById(R.id.item_ordertail_kefu)).performClick();
		Activity chat = AppDriver.next(paid, 1000);
		assertTrue(chat.getIntent().getData().toString().contains("targetId=KEFU_ID_PLACEHOLDER"));
		// Opening customer service must also send the order number and status as the first message
		// of that conversation.
		TextMessage sent = (TextMessage) RongIMClient.getInstance().getMessages(Conversation.ConversationType.CUSTOMER_SERVICE,
				"KEFU_ID_PLACEHOLDER").get(0).getContent();
		assertTrue(sent.getContent().startsWith("订单号:20240501000000001\n状态:已发货"));
		// The goods line's picture leads back to the good's detail screen.
		line.findViewById(R.id.item_orderdetail_mainpic).performClick();
		assertEquals(GoodsDetailActivity.class, AppDriver.next(paid, 1000).getClass());
	}
}
