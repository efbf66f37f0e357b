/*
 * Robolectric tests of screens reached from the Me tab: settings (clear cache, feedback, log out),
 * level and points, and the sign-in calendar. The backend is reset before each test. from() opens
 * the Me tab and taps an entry in the list's body row, or anywhere in the main screen when the
 * body row lacks it, then returns the activity that starts. toast() polls the latest toast for up
 * to 5 s.
 */
package com.evsara.zhongcaomei.user;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.evsara.zhongcaomei.R;
import com.evsara.zhongcaomei.UserContext;
import com.evsara.zhongcaomei.index.MainActivity;
import com.evsara.zhongcaomei.index.userpage.Calendar_MainAcitivy;
import com.evsara.zhongcaomei.index.userpage.Jifen_Shuoming_Activity;
import com.evsara.zhongcaomei.index.userpage.LevelActivity;
import com.evsara.zhongcaomei.mywidget.CalendarView;
import com.evsara.zhongcaomei.testing.AppDriver;
import com.evsara.zhongcaomei.usercenter.UserSetActivity;
import com.evsara.zhongcaomei.utils.Utils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

import cn.jpush.android.api.JPushInterface;
import io.rong.imlib.RongIMClient;

/** J64–J66: settings, level and points, calendar sign-in. */
@RunWith(RobolectricTestRunner.class)
public class MeScreensTest {
	@Before
	public void seed() {
		AppDriver.backend().reset();
	}

	/**
	 * The fallback to main.findViewById covers entries that are not inside the body row.
	 */
	private static <T extends Activity> T from(MainActivity main, int entry) {
		View body = Me.open(main)[1];
		View v = body.findViewById(entry);
		AppDriver.onScreen(v != null ? v : main.findViewById(entry)).performClick();
		return AppDriver.next(main, 1000);
	}

	/**
	 * Returns false on timeout rather than failing, so callers can wrap it in assertTrue with
	 * their own message.
	 */
	private static boolean toast(String text) {
		return AppDriver.waitFor(() -> text.equals(ShadowToast.getTextOfLatestToast()), 5000);
	}

	@Test
	public void settingsClearCacheSendFeedbackAndLogOut() throws Exception {
		MainActivity main = AppDriver.home("13800000002", "bob123");
		UserSetActivity set = from(main, R.id.index_user_shezhi);
		assertTrue(AppDriver.texts(set).contains("Bob"));

		// A file placed in the cache directory must be gone after "clear cache", which shows the
		// clearing reached the disk.
		File cached = new File(set.getCacheDir(), "old.tmp");
		assertTrue(cached.createNewFile());
		AppDriver.onScreen(set.findViewById(R.id.userset_clearcache)).performClick();
		assertTrue(toast("清除成功"));
		assertFalse(cached.exists());

		AppDriver.onScreen(set.findViewById(R.id.userset_wenti_layout)).performClick();
		PopupWindow pop = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		EditText text = pop.getContentView().findViewById(R.id.userset_question_editview);
		// "闪退" has 2 characters, under the 5-character minimum, so it is refused. "发帖时闪退了" has 6
		// and is sent, which also closes the popup.
		AppDriver.onScreen(text).setText("闪退");
		AppDriver.onScreen(pop.getContentView().findViewById(R.id.userset_question_sendbutton)).performClick();
		assertTrue("under 5 characters is refused", toast("字数太少了~草酱会看不懂的~"));
		text.setText("发帖时闪退了");
		pop.getContentView().findViewById(R.id.userset_question_sendbutton).performClick();
		assertTrue(toast("感谢亲的反馈"));
		assertFalse(pop.isShowing());

		// While user 2 is signed in, the push alias is the user id "2". Logging out must reset it
		// to "".
		assertEquals("2", JPushInterface.getAlias());
		AppDriver.onScreen(set.findViewById(R.id.userset_loginout)).performClick();
		Dialog sure = ShadowDialog.getLatestDialog();
		AppDriver.withText(sure.getWindow().getDecorView(), "确认").performClick();
		assertFalse(UserContext.getInstance().getIslogin());
		// The token key is kept as an empty string. The null default would only come back if the
		// key had been removed.
		assertEquals("", UserContext.getInstance().getSharedPreferences().getString("intent_token", null));
		assertEquals("", JPushInterface.getAlias());
		assertEquals(null, RongIMClient.getInstance().getCurrentUserId());
		assertTrue(set.isFinishing());
		// The settings screen finishes with result code 5 for its caller.
		assertEquals(5, shadowOf(set).getResultCode());
	}

	@Test
	public void levelShowsProgressAndOpensThePointsRules() {
		LevelActivity level = from(AppDriver.home("13800000002", "bob123"), R.id.userpage_dengji);
		// Waits for the level to load before reading the points texts, which are filled from the
		// same response.
		assertTrue(AppDriver.waitFor(() -> AppDriver.texts(level).contains("LV1"), 5000));
		TextView need = level.findViewById(R.id.level_empnum_txt), span = level.findViewById(R.id.level_emp_txt);
		assertEquals("65 of 150 points: 85 to go of 100", "85/100", need.getText() + "/" + span.getText());
		AppDriver.onScreen(level.findViewById(R.id.level_rule)).performClick();
		Jifen_Shuoming_Activity rules = AppDriver.next(level, 1000);
		assertTrue(AppDriver.texts(rules).contains("积分说明"));
	}

	/**
	 * Lays the calendar out at 700×700 and draws it onto a bitmap canvas. The shadow canvas counts
	 * the circles drawn, which is taken as the number of marked days. Without layout() the view
	 * has no size to draw into.
	 */
	private static int signedDaysDrawn(Activity cal) {
		CalendarView view = cal.findViewById(R.id.calendarview);
		Canvas canvas = new Canvas(Bitmap.createBitmap(700, 700, Bitmap.Config.ARGB_8888));
		view.layout(0, 0, 700, 700);
		view.draw(canvas);
		return shadowOf(canvas).getCirclePaintHistoryCount();
	}

	@Test
	public void calendarShowsTheDaySignedInAtHome() {
		Calendar_MainAcitivy cal = from(AppDriver.home("13800000002", "bob123"), R.id.userpage_qiandao);
		// Opening home signs user 2 in for the day, so the calendar shows one day in a row, 35
		// points and no sign-in button.
		assertTrue(AppDriver.waitFor(() -> AppDriver.texts(cal).contains("连续签到1天"), 5000));
		assertTrue(AppDriver.texts(cal).contains("我的积分  35"));
		assertFalse(cal.findViewById(R.id.cal_date_qiandaoButton).isShown());
		assertEquals(1, signedDaysDrawn(cal));
	}

	@Test
	public void calendarButtonSignsInOnceADay() {
		// The app already holds today's sign-in (so the home screen does not sign in), the server has none.
		Context app = RuntimeEnvironment.getApplication();
		// The flag stores the user id and a yyyy-MM-dd date, the format Utils.getCurrentTime
		// produces here.
		SharedPreferences flag = app.getSharedPreferences("QIANDAO", Context.MODE_PRIVATE);
		flag.edit().putString("userid", "2").putString("date", Utils.getCurrentTime("yyyy-MM-dd")).commit();
		MainActivity main = AppDriver.home("13800000002", "bob123");
		// Both calendar screens open before any sign-in, so `other` still shows its button for the
		// second attempt at the end.
		Calendar_MainAcitivy cal = from(main, R.id.userpage_qiandao), other = from(main, R.id.userpage_qiandao);
		TextView button = cal.findViewById(R.id.cal_date_qiandaoButton);
		assertTrue(AppDriver.waitFor(() -> button.isShown(), 5000));
		// The first tap is refused because the stored flag already holds today's date.
		AppDriver.onScreen(button).performClick();
		assertTrue(toast("今天已签到"));

		flag.edit().putString("date", "2000-01-01").commit(); // the day has turned while the app ran
		// With the flag dated in the past, the tap signs in with the server, and the screen
		// updates and hides its button.
		button.performClick();
		assertTrue(AppDriver.waitFor(() -> AppDriver.texts(cal).contains("连续签到1天"), 5000));
		assertTrue(AppDriver.texts(cal).contains("我的积分  35"));
		assertFalse(button.isShown());
		// The older screen's button tries again, and the server's refusal must surface as "签到失败".
		other.findViewById(R.id.cal_date_qiandaoButton).performClick();
		assertTrue("the server refuses a second sign-in", toast("签到失败"));
	}
}
