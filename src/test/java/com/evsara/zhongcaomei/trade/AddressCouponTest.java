/*
 * Drives the address book, the address-choosing step of a direct purchase, and coupon exchange and
 * choice through the app's screens against the reset backend. Each test signs in a seeded user and
 * follows each started screen with AppDriver.next. Server state is read back through TradeRequest
 * and compared with what the screens show. A picker's result is handed to the waiting screen by
 * hand with receiveResult, and the screen left under a closed editor is restarted with
 * callActivityOnStart.
 */
package com.evsara.zhongcaomei.trade;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.widget.EditText;
import android.widget.ListView;

import com.evsara.zhongcaomei.R;
import com.evsara.zhongcaomei.index.MainActivity;
import com.evsara.zhongcaomei.model.Address;
import com.evsara.zhongcaomei.model.Coupon;
import com.evsara.zhongcaomei.mywidget.trade_widget.cascade.view.WheelView;
import com.evsara.zhongcaomei.testing.AppDriver;
import com.evsara.zhongcaomei.trade.coupon.MineCouponListActivity;
import com.evsara.zhongcaomei.trade.good.GoodsDetailActivity;
import com.evsara.zhongcaomei.trade.request.TradeRequest;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;
import java.util.List;

import androidx.test.platform.app.InstrumentationRegistry;

@RunWith(RobolectricTestRunner.class)
public class AddressCouponTest {


	static List<Address> addresses() {
		// The callback runs on the main looper during waitFor and hands back the list through this
		// one-slot array. A null list keeps the wait going until the 5 s limit fails the
		// assertion.
		Object[] got = new Object[1];
		TradeRequest.getInstance().getAddressList((list, e) -> got[0] = list, "test");
		assertTrue(AppDriver.waitFor(() -> got[0] != null, 5000));
		@SuppressWarnings("unchecked") List<Address> list = (List<Address>) got[0];
		return list;
	}

	static ListView rows(Activity a, int n) {
		ListView lv = a.findViewById(R.id.mainlistview);
		// Waits on the count itself, because the list fills only once the server's answer arrives.
		assertTrue(AppDriver.waitFor(() -> lv.getAdapter().getCount() == n, 5000));
		return lv;
	}

	static void save(EditAddressActivity edit, String name, String phone, String block, String toast) {
		((EditText) edit.findViewById(R.id.edit_address_consignee)).setText(name);
		((EditText) edit.findViewById(R.id.edit_address_phone)).setText(phone);
		((EditText) edit.findViewById(R.id.edit_address_block)).setText(block);
		edit.findViewById(R.id.edit_address_save).performClick();
		// With a null toast nothing is checked; that form is for a save expected to succeed and
		// close the editor.
		if (toast != null) assertEquals(toast, ShadowToast.getTextOfLatestToast());
	}

	/** The editor closes and the screen under it comes back to the front. */
	static void back(EditAddressActivity edit, Activity under) {
		assertTrue(AppDriver.waitFor(edit::isFinishing, 5000));
		// Finishing the editor starts nothing else here, so the screen underneath gets its onStart
		// by hand, as it would on coming back to the front.
		InstrumentationRegistry.getInstrumentation().callActivityOnStart(under);
	}

	@Test
	public void addressBookAddsEditsSetsDefaultAndDeletes() {
		AppDriver.backend().reset();
		Trade_Address_ListActivity book = Views.fromMeTab(AppDriver.home("13800000002", "bob123"), R.id.userpage_address);
		ListView lv = rows(book, 2);
		book.findViewById(R.id.trade_addaddress_confrim).performClick();
		EditAddressActivity add = AppDriver.next(book, 1000);
		// These saves walk the checks in order: an empty consignee, then a five-digit phone, then
		// no region, then no detailed address. Each must stop with its own toast before the fifth
		// save succeeds.
		save(add, "", "", "", "请填写收货人姓名");
		save(add, "Bob家", "12345", "", "手机号好像不对诶~");
		save(add, "Bob家", "13800000002", "", "请选择所在地区");
		add.findViewById(R.id.edit_address_region).performClick();
		((WheelView) add.findViewById(R.id.edit_address_province)).setCurrentItem(2);
		((WheelView) add.findViewById(R.id.edit_address_city)).setCurrentItem(1);
		((WheelView) add.findViewById(R.id.edit_address_zone)).setCurrentItem(1);
		add.findViewById(R.id.edit_address_wheel_ok).performClick();
		assertTrue(AppDriver.texts(add).contains("广东省 深圳市 南山区"));
		save(add, "Bob家", "13800000002", "", "请填写详细地址");
		save(add, "Bob家", "13800000002", "科技园1号", null);
		back(add, book);
		rows(book, 3);
		// The new address is the third entry, at index 2 after the two seeded ones, and it is not
		// the default.
		Address made = addresses().get(2);
		assertEquals("Bob家 广东省 深圳市 南山区 科技园1号 false", made.getConsignee() + " " + made.getProvince() + " " + made.getCity() + " "
				+ made.getZone() + " " + made.getBlock() + " " + made.isdefalut());
		// The editor's result intent carries the saved Address with the id the server gave it.
		assertEquals("the saved address goes back, with its id", made.getId(), ((Address) shadowOf(add).getResultIntent().getSerializableExtra("address")).getId());

		// Tappability is checked on the row the list actually laid out (position minus the first
		// visible one), while the click goes to a freshly bound row view for the same position.
		AppDriver.onScreen(lv.getChildAt(2 - lv.getFirstVisiblePosition()).findViewById(R.id.address_bianjilay));
		lv.getAdapter().getView(2, null, lv).findViewById(R.id.address_bianjilay).performClick();
		EditAddressActivity edit = AppDriver.next(book, 1000);
		assertTrue(AppDriver.texts(edit).containsAll(Arrays.asList("编辑地址", "Bob家", "广东省 深圳市 南山区")));
		save(edit, "Bob家", "13800000002", "科技园2号", null);
		back(edit, book);
		// The block is read from the server, which is polled until the update has landed.
		assertTrue(AppDriver.waitFor(() -> "科技园2号".equals(addresses().get(2).getBlock()), 5000));

		lv.getAdapter().getView(2, null, lv).findViewById(R.id.address_morenlay).performClick();
		// Making the third address the default must also leave the first without the flag.
		assertTrue(AppDriver.waitFor(() -> addresses().get(2).isdefalut() && !addresses().get(0).isdefalut(), 5000));
		AppDriver.onScreen(lv.getChildAt(0).findViewById(R.id.address_shanchulay));
		lv.getAdapter().getView(0, null, lv).findViewById(R.id.address_shanchulay).performClick();
		// Deleting asks for confirmation, and the list drops back to two rows only after the
		// dialog's button is pressed.
		Views.dialogButton("确认");
		rows(book, 2);
		// The deleted first seed is gone, leaving the second seed and the edited address in server
		// order.
		assertEquals(Arrays.asList("Bob公司", "Bob家"), Arrays.asList(addresses().get(0).getConsignee(), addresses().get(1).getConsignee()));
	}

	/**
	 * Carol has no address, so paying sends her to the address list, where the empty layout shows;
	 * tapping it opens the editor.
	 */
	@Test
	public void directBuyWithoutAnAddressChoosesOneFirst() {
		AppDriver.backend().reset();
		MainActivity main = AppDriver.home("13800000003", "carol123");
		GoodsDetailActivity good = GoodsTest.openGood(GoodsTest.goods(main), "cos假发");
		good.findViewById(R.id.trade_buylay_buybutton).performClick();
		Views.popupView(R.id.trade_buylay_confirmbutton).performClick();
		OrderSureActivity sure = AppDriver.next(good, 1000);
		assertTrue(AppDriver.waitFor(() -> AppDriver.texts(sure).contains("合计: ￥98.00"), 5000));
		sure.findViewById(R.id.order_bottom_fukuan).performClick();
		Trade_Address_ListActivity choose = AppDriver.next(sure, 1000);
		assertTrue(AppDriver.waitFor(() -> choose.findViewById(R.id.emptylayout).isShown(), 5000));
		AppDriver.onScreen(choose.findViewById(R.id.emptylayout)).performClick();
		EditAddressActivity add = AppDriver.next(choose, 1000);
		add.findViewById(R.id.edit_address_region).performClick();
		// Confirming the wheels without turning them keeps their first entries, which later read
		// as 北京市 北京市 东城区.
		add.findViewById(R.id.edit_address_wheel_ok).performClick();
		save(add, "Carol", "13800000003", "长安街1号", null);
		back(add, choose);
		rows(choose, 1).performItemClick(null, 0, 0);
		assertTrue(choose.isFinishing());
		// The chooser's result is passed to the order screen by hand, using the intent the chooser
		// was started with and its result code and data.
		shadowOf(sure).receiveResult(choose.getIntent(), shadowOf(choose).getResultCode(), shadowOf(choose).getResultIntent());
		assertTrue(AppDriver.texts(sure).containsAll(Arrays.asList("Carol", "北京市 北京市 东城区 长安街1号")));

		// Paying again, now with an address, creates the order on the server: its address text
		// puts consignee, phone and full address on separate lines, and its price is 98.0.
		sure.findViewById(R.id.order_bottom_fukuan).performClick();
		Views.popupView(R.id.trade_confrim_downlay);
		assertEquals("收货人:Carol\n联系电话:13800000003\n详细地址:北京市 北京市 东城区 长安街1号 98.0",
				CartOrderTest.orders(2).get(0).getAddress() + " " + CartOrderTest.orders(2).get(0).getPrice());
	}

	/**
	 * Bob starts with one coupon. An unknown code, a valid code and the same code again each give
	 * their own toast, and only the valid one adds a row, at index 1.
	 */
	@Test
	public void couponsAreExchangedAndChosenForAnOrder() {
		AppDriver.backend().reset();
		MainActivity main = AppDriver.home("13800000002", "bob123");
		MineCouponListActivity mine = Views.fromMeTab(main, R.id.userpage_coupon);
		rows(mine, 1);
		EditText code = AppDriver.onScreen(mine.findViewById(R.id.coupon_exchangetext));
		code.setText("NOPE");
		mine.findViewById(R.id.coupon_exchangebutton).performClick();
		assertTrue(AppDriver.waitFor(() -> "兑换码无效".equals(ShadowToast.getTextOfLatestToast()), 5000));
		code.setText("SALE80");
		mine.findViewById(R.id.coupon_exchangebutton).performClick();
		assertTrue(AppDriver.waitFor(() -> "兑换成功!".equals(ShadowToast.getTextOfLatestToast()), 5000));
		assertEquals("八折券", ((Coupon) rows(mine, 2).getAdapter().getItem(1)).getCouponTemplate().getName());
		mine.findViewById(R.id.coupon_exchangebutton).performClick();
		assertTrue(AppDriver.waitFor(() -> "已兑换过".equals(ShadowToast.getTextOfLatestToast()), 5000));

		ShoppingCartActivity cart = Views.fromMeTab(main, R.id.userpage_shoppingcart);
		ListView lines = CartOrderTest.rows(cart, 1);
		lines.getAdapter().getView(0, null, lines).findViewById(R.id.child_gouxuan).performClick();
		cart.findViewById(R.id.trade_buylay_buybutton).performClick();
		OrderSureActivity sure = AppDriver.next(cart, 1000);
		// The cart's single line totals 300.00. The coupon chosen by default brings it to 270.00,
		// which beats 新人券 at 290.00.
		assertTrue("the larger discount is picked", AppDriver.waitFor(() -> AppDriver.texts(sure).contains("合计: ￥270.00"), 5000));
		AppDriver.onScreen(sure.findViewById(R.id.order_choosecoupon_lay)).performClick();
		MineCouponListActivity choose = AppDriver.next(sure, 1000);
		// Row 0 of the picker is 新人券, which takes the total to 290.00; coupon_unuse then returns
		// with no coupon and the full 300.00.
		rows(choose, 2).performItemClick(null, 0, 0);
		shadowOf(sure).receiveResult(choose.getIntent(), shadowOf(choose).getResultCode(), shadowOf(choose).getResultIntent());
		assertTrue(AppDriver.texts(sure).containsAll(Arrays.asList("新人券", "合计: ￥290.00")));
		AppDriver.onScreen(sure.findViewById(R.id.order_choosecoupon_lay)).performClick();
		MineCouponListActivity none = AppDriver.next(sure, 1000);
		AppDriver.onScreen(none.findViewById(R.id.coupon_unuse)).performClick();
		shadowOf(sure).receiveResult(none.getIntent(), shadowOf(none).getResultCode(), shadowOf(none).getResultIntent());
		assertTrue(AppDriver.texts(sure).containsAll(Arrays.asList("未使用红包", "合计: ￥300.00")));
	}
}
