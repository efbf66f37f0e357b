/*
 * Robolectric tests of the Me tab for a signed-in user: fan and follow counts, nickname, the
 * unread-notice dot, the danmu switch, the message entry, and changing the avatar and background.
 * The backend is reset before each test. Me.open returns the list's header and body rows, and the
 * tests read views from them. Uploads are checked three ways: by the toast, by the server's user
 * record, and by the app's stored user.
 */
package com.evsara.zhongcaomei.user;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.evsara.zhongcaomei.R;
import com.evsara.zhongcaomei.UserContext;
import com.evsara.zhongcaomei.index.MainActivity;
import com.evsara.zhongcaomei.index.userpage.MessageActivity;
import com.evsara.zhongcaomei.index.userpage.UserMainFragment;
import com.evsara.zhongcaomei.testing.AppDriver;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import io.rong.imkit.RongIM;

/** J59: the Me tab. */
@RunWith(RobolectricTestRunner.class)
public class MeTabTest {
	@Before
	public void seed() {
		AppDriver.backend().reset();
	}

	@Test
	public void showsCountsUnreadDotAndDanmuSwitch() {
		MainActivity main = AppDriver.home("13800000002", "bob123");
		// Index 1 of Me.open's result is the body row holding the counts and switches.
		View body = Me.open(main)[1];
		TextView fans = body.findViewById(R.id.userpage_fensinum), follows = body.findViewById(R.id.userpage_guanzhunum);
		// The counts arrive from the server, so the test polls until fans read 2 and follows read
		// 1.
		assertTrue(AppDriver.waitFor(() -> "2".equals(fans.getText().toString()) && "1".equals(follows.getText().toString()), 5000));
		// The nickname is followed by two spaces and the male sign.
		assertEquals("Bob  \u2642", ((TextView) main.findViewById(R.id.index_user_nickname)).getText().toString());
		// The dot lives in UserMainFragment's view, found by scanning the fragments. get() throws
		// if that fragment is absent.
		View dot = main.getSupportFragmentManager().getFragments().stream().filter(f -> f instanceof UserMainFragment)
				.findFirst().get().getView().findViewById(R.id.index_bottom_tishi);
		assertTrue("two unread notices", AppDriver.waitFor(() -> dot.getVisibility() == View.VISIBLE, 5000));

		TextView danmu = body.findViewById(R.id.userpage_danmuview);
		String before = danmu.getText().toString();
		AppDriver.onScreen(body.findViewById(R.id.userpage_danmu)).performClick();
		// Each tap flips the danmu label, and the stored flag must be true exactly when the label
		// reads "on".
		assertNotEquals(before, danmu.getText().toString());
		assertEquals(danmu.getText().toString().equals("on"), UserContext.getInstance().getDanmuOpen());

		AppDriver.onScreen(main.findViewById(R.id.index_user_ziliao)).performClick();
		// Opening messages hides the dot as INVISIBLE, so it keeps its space in the layout.
		assertEquals(View.INVISIBLE, dot.getVisibility());
		assertEquals(MessageActivity.class, AppDriver.next(main, 1000).getClass());
	}

	@Test
	public void changeAvatarAndBackgroundUploadAndSave() throws Exception {
		MainActivity main = AppDriver.home("13800000002", "bob123");
		View[] rows = Me.open(main);
		// Tapping the header must upload a new avatar. The server's headimg must change from the
		// seeded file, and the chat profile's portrait must point at it.
		AppDriver.onScreen(rows[0].findViewById(R.id.userpage_header_lay)).performClick();
		assertTrue(AppDriver.waitFor(() -> "修改成功".equals(ShadowToast.getTextOfLatestToast()), 5000));
		String head = AppDriver.get("api/users/2", null).getString("headimg");
		assertNotEquals("u2-head.png", head);
		assertTrue(RongIM.getInstance().getUserInfo("2").getPortraitUri().toString().contains(head));

		// Clearing toasts stops the earlier "修改成功" from satisfying the background check.
		ShadowToast.reset();
		AppDriver.onScreen(rows[1].findViewById(R.id.userpage_huanfu)).performClick();
		PopupWindow pop = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		assertTrue(pop.isShowing());
		pop.getContentView().findViewById(R.id.item_popupwindows_Photo).performClick();
		assertTrue(AppDriver.waitFor(() -> "修改成功".equals(ShadowToast.getTextOfLatestToast()), 5000));
		assertTrue(!pop.isShowing());
		String bg = AppDriver.get("api/users/2", null).getString("mainBackground");
		assertNotEquals("u2-bg.png", bg);
		// The server's mainBackground must match the background held by the app's current user.
		assertEquals("the background the Me tab draws on its next resume", bg, UserContext.getInstance().getCurrentUser().getBackground());
	}
}
