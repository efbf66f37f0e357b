/*
 * Robolectric tests open the share sheet from an item's detail page, from the gashapon page and
 * from a direct theme intent. They check each platform button under cancel, error and success
 * answers, the points a success earns, the copied link, reporting, and the text handed to
 * ShareAction for each platform. A Bitmap shadow makes a full-size crop of a mutable bitmap return
 * a copy, so a crop never returns the capture it came from, just as on a device. The last test
 * clicks platform labels in the dialog shown by an object built on a bare activity, with and
 * without a network.
 */
package com.evsara.zhongcaomei.share;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.drawable.BitmapDrawable;
import android.net.ConnectivityManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.evsara.zhongcaomei.R;
import com.evsara.zhongcaomei.ShareActivity;
import com.evsara.zhongcaomei.UserContext;
import com.evsara.zhongcaomei.detail.DetailMainActivity;
import com.evsara.zhongcaomei.gashapon.GashaponMainActivity;
import com.evsara.zhongcaomei.testing.AppDriver;
import com.evsara.zhongcaomei.trade.Views;
import com.umeng.socialize.ShareAction;
import com.umeng.socialize.UMShareAPI;
import com.umeng.socialize.UMShareListener;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.shareboard.SnsPlatform;
import com.umeng.socialize.shareboard.a.a;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowLegacyBitmap;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShareTest.CopyingBitmap.class)
public class ShareTest {

	/** As on Android, a whole-size crop of a mutable bitmap (the screen capture) is a copy, not the source. */
	@Implements(Bitmap.class)
	public static class CopyingBitmap extends ShadowLegacyBitmap {
		@Implementation
		protected static Bitmap createBitmap(Bitmap src, int x, int y, int w, int h, Matrix m, boolean filter) {
			// Example: a 1080x1920 mutable source cropped at 0,0 to 1080x1920 returns a new
			// mutable copy; an offset or smaller crop, or an immutable source, goes to the stock
			// shadow instead.
			if (src.isMutable() && x == 0 && y == 0 && w == src.getWidth() && h == src.getHeight()) return src.copy(src.getConfig(), true);
			return ShadowLegacyBitmap.createBitmap(src, x, y, w, h, m, filter);
		}
	}

	@Before
	public void setUp() {
		AppDriver.backend().reset();
	}

	@After
	public void tearDown() {
		// Cancel is restored because the first share click in the item test expects a cancel
		// without setting one.
		UMShareAPI.setAnswer(UMShareAPI.ANSWER_CANCEL, null);
	}

	/** Signed in, an item's detail page (shown once its author is), tap share: the sheet opens over the page's blurred picture. */
	private static ShareActivity shareItem(String itemId, String author) {
		Activity home = AppDriver.home("13800000002", "bob123");
		Intent open = new Intent(home, DetailMainActivity.class).putExtra("itemid", itemId);
		DetailMainActivity detail = Robolectric.buildActivity(DetailMainActivity.class, open).setup().get();
		// The share button is used only once the author's name shows, meaning the item has loaded.
		assertTrue(AppDriver.waitFor(() -> AppDriver.texts(detail).contains(author), 5000));
		AppDriver.onScreen(detail.findViewById(R.id.detail_fenxiang_view)).performClick();
		ShareActivity share = AppDriver.next(detail, 1000);
		// The 1.5 s advance lets the sheet finish opening before it is read.
		AppDriver.advance(1500);
		return share;
	}

	private static boolean toast(String text) {
		return AppDriver.waitFor(() -> text.equals(ShadowToast.getTextOfLatestToast()), 5000);
	}

	private static long points() throws Exception {
		// Points come from the server's account record for user 2, Bob, read with his session
		// token.
		return AppDriver.get("api/users/2/account", UserContext.getInstance().getCurrentUser().getToken()).getLong("point");
	}

	private static void clickText(View root, String text) {
		if (root instanceof TextView && text.equals(((TextView) root).getText().toString())) {
			root.performClick();
		} else if (root instanceof ViewGroup) {
			// Every matching text view in the tree is clicked, not only the first one found.
			for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) clickText(((ViewGroup) root).getChildAt(i), text);
		}
	}

	@Test
	public void itemShareSheetSharesCopiesReportsAndEarnsPoints() throws Exception {
		ShareActivity share = shareItem("1", "Bob");
		View sheet = ((ViewGroup) share.findViewById(android.R.id.content)).getChildAt(0);
		// The sheet's background must be the very bitmap held in UserContext, compared by
		// identity.
		assertSame(UserContext.getInstance().getLoginBgBit(), ((BitmapDrawable) sheet.getBackground()).getBitmap());
		assertTrue(AppDriver.texts(share).containsAll(Arrays.asList("微信", "朋友圈", "QQ", "微博", "复制链接", "举报")));
		long before = points();

		share.findViewById(R.id.share_weixin_layout).performClick();
		assertTrue(toast("分享取消"));
		UMShareAPI.setAnswer(UMShareAPI.ANSWER_ERROR, null);
		share.findViewById(R.id.share_weibo_layout).performClick();
		assertTrue(toast("分享失败"));
		// Neither a cancel nor an error adds any points.
		assertEquals(before, points());

		UMShareAPI.setAnswer(UMShareAPI.ANSWER_SUCCESS, null);
		share.findViewById(R.id.share_qq_layout).performClick();
		assertTrue(toast("分享成功"));
		TextView earned = (TextView) ((ViewGroup) share.findViewById(R.id.caomeianiaview)).getChildAt(1);
		// The second child of the points view holds the number earned.
		assertTrue("the points animation shows the points earned", AppDriver.waitFor(() -> earned.getText().toString().equals("3"), 5000));
		// A successful share adds 3 points on the server.
		assertEquals(before + 3, points());

		share.findViewById(R.id.share_lianjie_layout).performClick();
		ClipboardManager clip = (ClipboardManager) share.getSystemService(Context.CLIPBOARD_SERVICE);
		// The copied link is the backend's base URL plus share/items/ and the item id.
		assertEquals(AppDriver.backend().baseUrl() + "share/items/1", clip.getPrimaryClip().getItemAt(0).getText().toString());
		assertEquals("已经将链接复制到剪切板啦~", ShadowToast.getTextOfLatestToast());

		share.findViewById(R.id.share_jubao_layout).performClick();
		Dialog ask = ShadowDialog.getLatestDialog();
		// The report dialog is confirmed through its button text, which must match exactly,
		// including the space between the two characters.
		clickText(ask.getWindow().getDecorView(), "确 认");
		assertTrue(toast("已成功举报~我们将尽快处理"));
	}

	@Test
	public void gashaponShareGivesWeiboTheTitleOnceAndWechatNone() {
		GashaponMainActivity g = Views.fromMeTab(AppDriver.home("13800000001", "alice123"), R.id.userpage_niudanlayout);
		g.findViewById(R.id.niudan_fenxiang_button_long).performClick();
		ShareActivity share = AppDriver.next(g, 1000);
		AppDriver.advance(1500);
		String text = "万份奖品免费拿，要多欧有多欧，来玩就送扭蛋机会～";
		for (int i = 0; i < 2; i++) {
			share.findViewById(R.id.share_weibo_layout).performClick();
			// Sharing to Weibo twice yields the same text both times, so the topic and title
			// prefix is added once and does not pile up.
			assertEquals("#晒出我的二次元#我在@种草没App,分享了\"告诉你一个超高震率的扭蛋！" + text + "\"http://share.example/niudanh5.html", ShareAction.lastText);
		}
		share.findViewById(R.id.share_weixin_layout).performClick();
		// WeChat is given only the bare text, with no title or link.
		assertEquals(text, ShareAction.lastText);
	}

	@Test
	public void themeShareCopiesItsOwnUrlAndOffersNoReport() {
		AppDriver.home("13800000002", "bob123");
		// Action 4 with a url and content extras builds a theme sheet directly.
		Intent theme = new Intent(RuntimeEnvironment.getApplication(), ShareActivity.class)
				.putExtra("action", 4).putExtra("url", "http://127.0.0.1/theme/7").putExtra("content", "主题");
		ShareActivity sheet = Robolectric.buildActivity(ShareActivity.class, theme).setup().get();
		AppDriver.advance(1500);
		assertEquals(View.VISIBLE, sheet.findViewById(R.id.share_lianjie_layout).getVisibility());
		// Report is INVISIBLE rather than GONE, so it keeps its space; clicking it opens no
		// dialog.
		assertEquals(View.INVISIBLE, sheet.findViewById(R.id.share_jubao_layout).getVisibility());
		sheet.findViewById(R.id.share_jubao_layout).performClick();
		assertNull(ShadowDialog.getLatestDialog());
		sheet.findViewById(R.id.share_lianjie_layout).performClick();
		ClipboardManager clip = (ClipboardManager) sheet.getSystemService(Context.CLIPBOARD_SERVICE);
		// The theme's own url is copied, not a share/items link.
		assertEquals("http://127.0.0.1/theme/7", clip.getPrimaryClip().getItemAt(0).getText().toString());
	}

	@Test
	public void shareBoardSharesTheChosenPlatform() {
		Activity host = Robolectric.buildActivity(Activity.class).setup().get();
		List<SHARE_MEDIA> shared = new ArrayList<>();
		UMShareListener listener = new UMShareListener() {
			public void onResult(SHARE_MEDIA platform) { shared.add(platform); }
			public void onError(SHARE_MEDIA platform, Throwable t) { }
			public void onCancel(SHARE_MEDIA platform) { }
		};
		SnsPlatform wx = new SnsPlatform();
		wx.mPlatform = SHARE_MEDIA.WEIXIN;
		SnsPlatform sms = new SnsPlatform();
		sms.mPlatform = SHARE_MEDIA.SMS;
		UMShareAPI.setAnswer(UMShareAPI.ANSWER_SUCCESS, null);
		// board is built on host with a ShareAction whose callback records each shared platform,
		// followed by the two platforms offered.
		a board = new a(host, new ShareAction(host).setCallback(listener), wx, sms);

		board.show();
		Dialog dialog = ShadowDialog.getLatestDialog();
		// The dialog shows the labels WEIXIN and SMS; clicking WEIXIN closes the dialog and
		// reports WEIXIN to the listener.
		clickText(dialog.getWindow().getDecorView(), "WEIXIN");
		AppDriver.waitFor(() -> false, 0);
		assertFalse(dialog.isShowing());
		assertEquals(SHARE_MEDIA.WEIXIN, shared.get(0));

		ConnectivityManager cm = (ConnectivityManager) host.getSystemService(Context.CONNECTIVITY_SERVICE);
		// From here on there is no active network.
		shadowOf(cm).setActiveNetworkInfo(null);
		board.show();
		// The dialog captured after the first show is clicked again after each later show.
		clickText(dialog.getWindow().getDecorView(), "WEIXIN");
		AppDriver.waitFor(() -> false, 0);
		assertEquals("您的网络不可用,请检查网络连接...", ShadowToast.getTextOfLatestToast());
		// With no network, the WeChat share is refused with a toast and the listener gets nothing,
		// so it still holds one entry.
		assertEquals(1, shared.size());
		board.show();
		clickText(dialog.getWindow().getDecorView(), "SMS");
		AppDriver.waitFor(() -> false, 0);
		// SMS still reaches the listener with no network.
		assertEquals(SHARE_MEDIA.SMS, shared.get(1));
	}
}
