/*
 * Checks the danmaku comment overlay on community feed rows, with the backend reset and touch mode
 * set before each test. Each test signs in as alice, opens feed 1 with its four posts, scrolls to
 * a row and reads what that row's DanmakuView paints. To do that it draws the view onto an
 * offscreen bitmap and lists the texts recorded by Robolectric's legacy canvas shadow. One test
 * expects the overlays to follow scrolling. The other saves the danmu setting as off first and
 * expects nothing painted and no prepared overlay.
 */
package com.evsara.zhongcaomei.community;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.widget.ListView;

import com.evsara.zhongcaomei.R;
import com.evsara.zhongcaomei.index.MainActivity;
import com.evsara.zhongcaomei.testing.AppDriver;
import com.evsara.zhongcaomei.utils.filetool.HttpHelp;
import com.evsara.zhongcaomei.utils.filetool.XmlHelp;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowLegacyCanvas;

import java.util.ArrayList;
import java.util.List;

import master.flame.danmaku.ui.widget.DanmakuView;

@RunWith(RobolectricTestRunner.class)
public class DanmuTest {

	@Before
	public void setUp() {
		AppDriver.backend().reset();
		Community.touchMode();
	}

	/** The comment texts the overlay of a row paints now. */
	private static List<String> shown(View row) {
		DanmakuView overlay = (DanmakuView) row.findViewById(R.id.item_danmu);
		Canvas canvas = new Canvas(Bitmap.createBitmap(320, 400, Bitmap.Config.ARGB_8888));
		overlay.draw(canvas);
		ShadowLegacyCanvas painted = Shadow.extract(canvas);
		List<String> out = new ArrayList<>();
		// Every drawText call on the canvas is recorded, so the list holds each painted comment
		// text in drawing order.
		for (int i = 0; i < painted.getTextHistoryCount(); i++) out.add(painted.getDrawnTextEvent(i).text);
		return out;
	}

	@Test
	public void commentsFlyOverThePostScrolledToAndStopWhenItScrollsAway() throws Exception {
		MainActivity main = AppDriver.home("13800000001", "alice123");
		boolean[] sent = new boolean[1];
		// 想要 is posted on item 4 before the feed opens, and the test later expects it over the row
		// at position 0.
		HttpHelp.getInstance().postComment("1", new JSONObject("{content:\"想要\",instModel:\"item\",instId:4}"), (c, ok, s, e) -> sent[0] = e == null, "test");
		assertTrue(AppDriver.waitFor(() -> sent[0], 5000));
		ListView list = Community.openFeed(main, 1);
		assertTrue(AppDriver.waitFor(() -> Community.rows(list) == 4, 5000));
		Community.scrollTo(list, 3);
		View cos = Community.row(list, 3);
		assertTrue("the comments of the post scrolled to fly over it", AppDriver.waitFor(() -> shown(cos).contains("好看！"), 5000));
		Community.scrollTo(list, 0);
		View top = Community.row(list, 0);
		assertTrue(AppDriver.waitFor(() -> shown(top).contains("想要"), 5000));
		// Once scrolling has moved to row 0, row 3's overlay paints nothing.
		assertTrue("the overlay of the post scrolled away is closed", shown(cos).isEmpty());
	}

	@Test
	public void noCommentsFlyWhenTheDanmakuSettingIsOff() {
		// The setting is saved before the home screen opens, so the feed already sees it off.
		new XmlHelp(RuntimeEnvironment.getApplication()).saveDanmuSetting(false);
		MainActivity main = AppDriver.home("13800000001", "alice123");
		ListView list = Community.openFeed(main, 1);
		assertTrue(AppDriver.waitFor(() -> Community.rows(list) == 4, 5000));
		Community.scrollTo(list, 3);
		View cos = Community.row(list, 3);
		// A fixed 500 ms wait gives comments time to appear before checking that none did.
		AppDriver.waitFor(() -> false, 500);
		assertTrue(shown(cos).isEmpty());
		assertFalse(((DanmakuView) cos.findViewById(R.id.item_danmu)).isPrepared());
	}
}
