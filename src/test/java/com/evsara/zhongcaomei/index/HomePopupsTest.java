/*
 * Drives the home screen as a signed-in user and checks the two popups it opens in turn: a sign-in
 * popup that closes by itself, then a coupon popup. The helpers poll Robolectric for the
 * application's latest showing PopupWindow and read its text views. Follow-up calls through
 * HttpHelp and TradeRequest then check what the backend recorded. Both tests reset the shared
 * backend at the start and again afterwards, so the user begins each run with no sign-in for the
 * day and coupons still to announce.
 */
package com.evsara.zhongcaomei.index;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.evsara.zhongcaomei.R;
import com.evsara.zhongcaomei.UserContext;
import com.evsara.zhongcaomei.model.Coupon;
import com.evsara.zhongcaomei.model.QianDao;
import com.evsara.zhongcaomei.model.User;
import com.evsara.zhongcaomei.testing.AppDriver;
import com.evsara.zhongcaomei.trade.good.GoodListActiviy;
import com.evsara.zhongcaomei.trade.request.TradeRequest;
import com.evsara.zhongcaomei.utils.filetool.HttpHelp;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/** J6 the automatic daily sign-in popup and J7 the new-coupon popup that follows it. */
@RunWith(RobolectricTestRunner.class)
public class HomePopupsTest {

	/** Other tests share the server: sign-ins, shown coupons and likes go again. */
	@After
	public void resetServer() {
		AppDriver.backend().reset();
	}

	/**
	 * Polls through AppDriver.waitFor with a 5000 limit until the latest popup exists and is
	 * showing. The popup is captured in a one-slot array because a lambda cannot assign a local.
	 * If nothing shows in time, the last value seen is returned, which may be null or a closed
	 * popup.
	 */
	private static PopupWindow shown() {
		PopupWindow[] p = new PopupWindow[1];
		AppDriver.waitFor(() -> (p[0] = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow()) != null
				&& p[0].isShowing(), 5000);
		return p[0];
	}

	/**
	 * Looks the view up inside the popup's content view. A missing id or a view that is not a
	 * TextView throws, and the test reports that as an error.
	 */
	private static String text(PopupWindow p, int id) {
		return ((TextView) p.getContentView().findViewById(id)).getText().toString();
	}

	@Test
	public void homeSignsInForTheDayThenShowsTheNewCouponsOnce() {
		// Resetting at the start as well means a backend left dirty cannot already hold today's
		// sign-in, which would change what the first popup shows.
		AppDriver.backend().reset();
		MainActivity main = AppDriver.home("13800000002", "bob123");
		PopupWindow signIn = shown();
		// After a reset this is the first sign-in, so the streak reads one day and the award
		// equals the five points stated on the rule line.
		assertEquals("已连续1天签到", text(signIn, R.id.qiandao_last));
		assertEquals("今日已签到，获得5草莓", text(signIn, R.id.qiandao_today));
		assertEquals("每日签到可得5草莓", text(signIn, R.id.qiandao_rule));
		// The close button is only handed to AppDriver.onScreen and never clicked, so the closing
		// checked next must come from the popup itself.
		AppDriver.onScreen(signIn.getContentView().findViewById(R.id.qiandao_guanbi));

		// Moving the clock 3000 ms forward lets the sign-in popup's own timer dismiss it and hand
		// over to the coupon popup.
		AppDriver.advance(3000);
		assertFalse("the sign-in popup closes itself", signIn.isShowing());
		PopupWindow coupons = shown();
		// Guards against shown() returning the sign-in popup a second time.
		assertNotSame(signIn, coupons);
		ListView list = (ListView) coupons.getContentView().findViewById(R.id.coupon_pop_listview);
		assertEquals("新人券", ((Coupon) list.getAdapter().getItem(0)).getCouponTemplate().getName());
		AppDriver.onScreen(coupons.getContentView().findViewById(R.id.coupon_pop_use)).performClick();
		assertFalse(coupons.isShowing());
		assertEquals(GoodListActiviy.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());

		// the server now holds today's sign-in and no coupon left to announce
		Calendar now = Calendar.getInstance();
		QianDao[] month = new QianDao[1];
		// Calendar months count from zero, so for example January's 0 becomes 1 here. The
		// attendance for the current month must hold exactly one day, the one just signed.
		HttpHelp.getInstance().getAttendance(now.get(Calendar.YEAR), now.get(Calendar.MONTH) + 1, "2",
				(q, e) -> month[0] = q, "test");
		assertTrue(AppDriver.waitFor(() -> month[0] != null, 5000));
		assertEquals(1, month[0].getDays().length);
		// This is polled rather than asserted once, because the marking of coupons as shown may
		// reach the server after the click.
		assertTrue(AppDriver.waitFor(() -> unseenCoupons() == 0, 5000));
	}

	/**
	 * Counts the coupons the server still lists as not shown. If the answer never arrives,
	 * unseen[0] stays null and size() throws.
	 */
	private static int unseenCoupons() {
		List<?>[] unseen = new List<?>[1];
		TradeRequest.getInstance().getCouponsnotShow((l, e) -> unseen[0] = l, "test");
		AppDriver.waitFor(() -> unseen[0] != null, 5000);
		return unseen[0].size();
	}

	@Test
	public void aSignInTheServerRefusesShowsNoPointsButStillTheCoupons() {
		AppDriver.backend().reset();
		// bob already signed in today elsewhere (e.g. another phone): the server answers 409
		UserContext.getInstance().setCurrentUser(new User());
		Map<String, String> body = new HashMap<>();
		body.put("username", "13800000002");
		body.put("password", "bob123");
		User[] bob = new User[1];
		// Logs in straight over HTTP while an empty User is current, then makes the returned user
		// current so that the attendance call below is made as bob.
		HttpHelp.getInstance().login(new JSONObject(body), (u, e) -> bob[0] = u, "test");
		AppDriver.waitFor(() -> bob[0] != null, 5000);
		UserContext.getInstance().setCurrentUser(bob[0]);
		boolean[] done = new boolean[1];
		// Records today's sign-in before the home screen opens, so the sign-in that home makes
		// afterwards is the refused one.
		HttpHelp.getInstance().getAttendance(0, 0, "2", (q, e) -> done[0] = true, "test");
		AppDriver.waitFor(() -> done[0], 5000);

		AppDriver.home("13800000002", "bob123");
		PopupWindow first = shown();
		// The first popup is recognised as the coupon popup by its list view being present in the
		// content view.
		assertTrue("only the coupon popup opens", first.getContentView().findViewById(R.id.coupon_pop_listview) != null);
	}
}
