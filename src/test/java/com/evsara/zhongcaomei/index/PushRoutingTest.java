/*
 * Launches the app through NewQidongActivity with either a view link or a push intent, then checks
 * which screen the home screen opens. open calls saveinstruction and savefirst on XmlHelp before
 * launching. It then follows each started activity until it reaches MainActivity. Each test
 * inspects the next activity started from home, or checks that none is.
 */
package com.evsara.zhongcaomei.index;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import com.evsara.zhongcaomei.NewQidongActivity;
import com.evsara.zhongcaomei.brand.ProductDetailActivity;
import com.evsara.zhongcaomei.detail.DetailMainActivity;
import com.evsara.zhongcaomei.index.article.ArticleDetailActivity;
import com.evsara.zhongcaomei.index.zhuti.detail.StrategyDetailActivity;
import com.evsara.zhongcaomei.testing.AppDriver;
import com.evsara.zhongcaomei.trade.good.GoodsDetailActivity;
import com.evsara.zhongcaomei.utils.filetool.XmlHelp;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** J4 + J83: a push or a link opens the app and the screen it names, behind the home screen. */
@RunWith(RobolectricTestRunner.class)
public class PushRoutingTest {

	/** Starts the launcher with the intent and follows it to the home screen. */
	private static MainActivity open(Intent intent) {
		XmlHelp xml = new XmlHelp(RuntimeEnvironment.getApplication());
		xml.saveinstruction();
		xml.savefirst();
		Activity screen = Robolectric.buildActivity(NewQidongActivity.class, intent).setup().get();
		// Moves one screen at a time, advancing the clock 100 ms per poll until the current screen
		// starts another, then steps to it with AppDriver.next. A launcher that never reaches home
		// keeps this loop running.
		while (!(screen instanceof MainActivity)) {
			Activity current = screen;
			AppDriver.waitFor(() -> {
				AppDriver.advance(100);
				return shadowOf(current).peekNextStartedActivity() != null;
			}, 5000);
			screen = AppDriver.next(current, 1000);
		}
		return (MainActivity) screen;
	}

	@Test
	public void aLinkOpensThePostItNames() {
		// Scope 4 with id 3 must open the post detail screen with item id "3".
		MainActivity main = open(new Intent(Intent.ACTION_VIEW, Uri.parse("zhongcaomei://open?scope=4&id=3")));
		Activity post = AppDriver.next(main, 5000);
		assertEquals(DetailMainActivity.class, post.getClass());
		assertEquals("3", post.getIntent().getStringExtra("itemid"));
	}

	@Test
	public void aLinkWhoseScopeIsNoNumberOpensTheHomeScreen() {
		MainActivity main = open(new Intent(Intent.ACTION_VIEW, Uri.parse("zhongcaomei://open?scope=post&id=3")));
		// The condition is never true, so this simply lets 300 ms pass before checking that home
		// started nothing.
		AppDriver.waitFor(() -> false, 300);
		assertNull("no screen of its own", shadowOf(main).getNextStartedActivity());
	}

	@Test
	public void pushTypesOpenTheirScreens() {
		// Each row holds a push type, the screen it must open and the extra that carries the push
		// id: 5 product, 6 goods, 7 article and 2 strategy.
		Object[][] pushes = {{5, ProductDetailActivity.class, "productid"}, {6, GoodsDetailActivity.class, "productid"},
				{7, ArticleDetailActivity.class, "articleid"}, {2, StrategyDetailActivity.class, "id"}};
		for (Object[] p : pushes) {
			MainActivity main = open(new Intent(Intent.ACTION_MAIN).putExtra("pushtype", (int) p[0]).putExtra("pushid", "3"));
			Intent[] started = new Intent[1];
			AppDriver.waitFor(() -> (started[0] = shadowOf(main).getNextStartedActivity()) != null, 5000);
			assertEquals(((Class<?>) p[1]).getName(), started[0].getComponent().getClassName());
			assertEquals("3", started[0].getStringExtra((String) p[2]));
		}
		// Type 3 is not in the table, and such a push must leave home as the only screen.
		MainActivity plain = open(new Intent(Intent.ACTION_MAIN).putExtra("pushtype", 3).putExtra("pushid", "3"));
		AppDriver.waitFor(() -> false, 300);
		assertNull("an unknown push type opens nothing", shadowOf(plain).getNextStartedActivity());
	}
}
