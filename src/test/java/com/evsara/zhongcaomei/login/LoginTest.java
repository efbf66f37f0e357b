/*
 * Robolectric tests walk the sign-in gate opened from the home screen's Me tab through its pages
 * against the test backend: password login, social login with canned answers, SMS registration and
 * its profile step, password reset, the agreement page, and the interest picker. Static helpers
 * find the fragment currently in login_content, then click or type into views inside it, and poll
 * for the latest toast. Steps that start work are followed by a wait before the next check. The
 * backend is reset before every test, and the social answer is set back to cancel after it, so
 * tests share no accounts, codes or answers.
 */
package com.evsara.zhongcaomei.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.support.v4.app.Fragment;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.evsara.zhongcaomei.R;
import com.evsara.zhongcaomei.UserContext;
import com.evsara.zhongcaomei.index.MainActivity;
import com.evsara.zhongcaomei.index.xingqu.XingQuActivity;
import com.evsara.zhongcaomei.model.Categories;
import com.evsara.zhongcaomei.index.userpage.UserMainFragment;
import com.evsara.zhongcaomei.mywidget.WheelView;
import com.evsara.zhongcaomei.testing.AppDriver;
import com.evsara.zhongcaomei.utils.SharePreferenceUtil;
import com.umeng.socialize.UMShareAPI;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class LoginTest {

	@Before
	public void setUp() {
		// Each test starts from the backend's seeded users, such as 13800000002 with id 2, with no
		// codes left over from an earlier test.
		AppDriver.backend().reset();
	}

	@After
	public void tearDown() {
		// Cancel is the answer the social test expects without setting one, so a test that
		// switched to error or success must not leak that answer into the next test.
		UMShareAPI.setAnswer(UMShareAPI.ANSWER_CANCEL, null);
	}

	/** Anonymous home screen, tap the Me tab: the gate opens. */
	static LoginMainActivity gate(MainActivity[] home) {
		// When an array is given, its first slot receives the home activity so the caller can
		// inspect its fragments after the gate closes; passing null skips that.
		MainActivity main = AppDriver.home(null, null);
		if (home != null) home[0] = main;
		tapMe(main);
		// The gate must have been started within a second of the tap, or next fails the test.
		return AppDriver.next(main, 1000);
	}

	/** The bottom tabs act on the press itself. */
	static void tapMe(MainActivity main) {
		// Only an ACTION_DOWN is dispatched, with no ACTION_UP, so the gate must open from the
		// press alone.
		main.findViewById(R.id.index_bottom_gerenzhongxin).dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0));
		// The result is thrown away; the wait uses a never-true condition and no time, and is
		// there only to let the app handle the touch before the caller looks for the started gate.
		AppDriver.waitFor(() -> false, 0);
	}

	static Fragment shown(LoginMainActivity gate) {
		AppDriver.waitFor(() -> false, 0);
		// login_content holds the current page, so this returns whichever login, register, profile
		// or agreement fragment was last put there.
		return gate.getSupportFragmentManager().findFragmentById(R.id.login_content);
	}

	static View view(LoginMainActivity gate, int id) {
		// Lookups go through the current fragment's own view, so an id that exists only on another
		// page gives null and fails in the caller.
		return shown(gate).getView().findViewById(id);
	}

	static void click(LoginMainActivity gate, int id) {
		// The wait after the click lets a page swap finish, so the next shown() sees the new
		// fragment.
		AppDriver.onScreen(view(gate, id)).performClick();
		AppDriver.waitFor(() -> false, 0);
	}

	static void type(LoginMainActivity gate, int id, String text) {
		((TextView) view(gate, id)).setText(text);
	}

	static boolean toast(String text) {
		// Polls for up to five seconds because many toasts follow a server reply; only the latest
		// toast counts, so a matching toast that was later replaced does not pass.
		return AppDriver.waitFor(() -> text.equals(ShadowToast.getTextOfLatestToast()), 5000);
	}

	static JSONObject server(String path) throws Exception {
		// Reads the backend directly over HTTP, not through the app, to confirm what the server
		// stored; the body is decoded as UTF-8 so Chinese nicknames compare equal.
		try (InputStream in = new URL(AppDriver.backend().baseUrl() + path).openStream()) {
			return new JSONObject(new String(in.readAllBytes(), StandardCharsets.UTF_8));
		}
	}

	/** Register page: asks the server for a code and fills the form with it. */
	static void codeAndForm(LoginMainActivity gate, String phone, String password) {
		type(gate, R.id.register_edit_username, phone);
		click(gate, R.id.register_getcode_button);
		// Waiting for the code-sent toast means the server has issued the code before lastCode
		// reads it for that phone.
		assertTrue(toast("验证码已发送"));
		type(gate, R.id.register_edit_pwd, password);
		type(gate, R.id.register_edit_code, AppDriver.backend().lastCode(phone));
	}

	/** Whether the saved sign-in holds the text. */
	static boolean saved(LoginMainActivity gate, String text) {
		SharePreferenceUtil prefs = SharePreferenceUtil.getInstance(gate);
		// The stored password entry and the stored user JSON are joined, so the check is true if
		// the text appears in either one.
		return (prefs.loadStringSharedPreference("intent_password") + prefs.loadStringSharedPreference("intent_userjson")).contains(text);
	}

	@Test
	public void meTabLoginReturnsToHomeSignedIn() {
		MainActivity[] home = new MainActivity[1];
		LoginMainActivity gate = gate(home);
		// The gate first shows its main page, before login or register has been chosen.
		assertTrue(shown(gate) instanceof LoginMainFragment);
		click(gate, R.id.login_main_login_button);
		type(gate, R.id.login_edit_username, "13800000002");
		type(gate, R.id.login_edit_pwd, "bob123");
		click(gate, R.id.login_confirm_button);
		// Success shows first as the gate finishing; the toast is checked only afterwards.
		assertTrue(AppDriver.waitFor(gate::isFinishing, 5000));
		assertTrue(toast("登录成功~"));
		UserContext uc = UserContext.getInstance();
		assertTrue(uc.getIslogin());
		// Id "2" and the matching intent_token show that the session came from the server and was
		// written to preferences.
		assertEquals("2", uc.getCurrentUser().getId());
		assertEquals(uc.getCurrentUser().getToken(), SharePreferenceUtil.getInstance(gate).loadStringSharedPreference("intent_token"));
		assertFalse("the password is not saved", saved(gate, "bob123"));
		Fragment me = null;
		// The loop keeps the last UserMainFragment attached to home; if none is attached, me stays
		// null and the next line throws.
		for (Fragment f : home[0].getSupportFragmentManager().getFragments()) if (f instanceof UserMainFragment) me = f;
		// While the user was signed out, the Me page stayed hidden behind the gate; after login
		// the same tap must show it.
		assertTrue(me.isHidden());
		tapMe(home[0]);
		assertFalse("the Me tab now opens", me.isHidden());
	}

	@Test
	public void loginRefusesEmptyFieldsAndWrongPasswordThenBackAndGuest() {
		LoginMainActivity gate = gate(null);
		click(gate, R.id.login_main_login_button);
		click(gate, R.id.login_confirm_button);
		// The empty-fields refusal is read at once, with no polling, so it must be raised before
		// any request is made.
		assertEquals("账号密码不能为空", ShadowToast.getTextOfLatestToast());
		type(gate, R.id.login_edit_username, "13800000002");
		type(gate, R.id.login_edit_pwd, "wrong1");
		click(gate, R.id.login_confirm_button);
		assertTrue(toast("账号或密码错误~"));
		// A wrong password keeps the gate open and the user signed out.
		assertFalse(gate.isFinishing());
		assertFalse(UserContext.getInstance().getIslogin());
		click(gate, R.id.login_main_back);
		assertTrue(shown(gate) instanceof LoginMainFragment);
		// The guest button closes the gate without signing in.
		click(gate, R.id.login_youke_button);
		assertTrue(gate.isFinishing());
		assertFalse(UserContext.getInstance().getIslogin());
	}

	@Test
	public void backWhileTheLoginIsPendingStillSignsIn() {
		LoginMainActivity gate = gate(null);
		click(gate, R.id.login_main_login_button);
		type(gate, R.id.login_edit_username, "13800000002");
		type(gate, R.id.login_edit_pwd, "bob123");
		// The click is made without the helper's follow-up wait, so the back click lands while the
		// login request is still pending.
		AppDriver.onScreen(view(gate, R.id.login_confirm_button)).performClick();
		// back to the first page before the server answers
		AppDriver.onScreen(view(gate, R.id.login_main_back)).performClick();
		assertTrue(toast("登录成功~"));
		// The late reply still signs the user in, but the page stays the main page that back
		// chose, instead of the gate closing.
		assertTrue(shown(gate) instanceof LoginMainFragment);
		assertTrue(UserContext.getInstance().getIslogin());
	}

	@Test
	public void socialLoginCancelledByDefaultThenSignsInThroughPassport() throws Exception {
		LoginMainActivity gate = gate(null);
		View qq = AppDriver.onScreen(view(gate, R.id.login_qq_button));
		qq.performClick();
		assertTrue(toast("已取消授权，请重试"));
		// After a cancel, the QQ button must be clickable again so the user can retry.
		assertTrue(qq.isClickable());
		UMShareAPI.setAnswer(UMShareAPI.ANSWER_ERROR, null);
		click(gate, R.id.login_weibo_button);
		assertTrue(toast("授权失败"));
		assertFalse(gate.isFinishing());

		// The success answer carries these values; the nickname is later checked both on the app's
		// current user and on the server record.
		Map<String, String> wx = new HashMap<>();
		wx.put("openid", "wx-openid-7");
		wx.put("refresh_token", "wx-token");
		wx.put("nickname", "微信小明");
		wx.put("headimgurl", "http://127.0.0.1/wx.png");
		UMShareAPI.setAnswer(UMShareAPI.ANSWER_SUCCESS, wx);
		click(gate, R.id.login_weixin_button);
		assertTrue(AppDriver.waitFor(gate::isFinishing, 5000));
		assertTrue(toast("登录成功~"));
		String id = UserContext.getInstance().getCurrentUser().getId();
		assertEquals("微信小明", UserContext.getInstance().getCurrentUser().getNickname());
		// The server's record, fetched by id, must carry the WeChat nickname, so the sign-in
		// reached the backend and not only the app.
		assertEquals("微信小明", server("api/users/" + id).getString("nickname"));
		assertTrue(UserContext.getInstance().getIslogin());
	}

	@Test
	public void registerBySmsCodeOpensProfileStep() {
		LoginMainActivity gate = gate(null);
		click(gate, R.id.login_main_register_button);
		// Each refusal below is read at once from the latest toast, so these checks happen before
		// any request is sent.
		click(gate, R.id.register_getcode_button);
		assertEquals("请先输入手机号", ShadowToast.getTextOfLatestToast());
		type(gate, R.id.register_edit_username, "12345");
		click(gate, R.id.register_getcode_button);
		assertEquals("手机号好像不对诶~", ShadowToast.getTextOfLatestToast());
		type(gate, R.id.register_edit_username, "13800000001");
		click(gate, R.id.register_getcode_button);
		// 13800000001 is a seeded account, so the code request is refused, and the button stays
		// usable.
		assertTrue(toast("这个手机号已经注册"));
		assertTrue(view(gate, R.id.register_getcode_button).isClickable());
		click(gate, R.id.register_confirm_button);
		assertEquals("有信息未填写哦", ShadowToast.getTextOfLatestToast());

		codeAndForm(gate, "13900000009", "newpass1");
		// Once a code is sent, the button stays disabled while its countdown runs.
		assertFalse(view(gate, R.id.register_getcode_button).isClickable());
		AppDriver.advance(2000);
		// Two seconds into the countdown the label must read a value in the fifties, for example
		// (58); the pattern accepts any two-digit value starting with 5.
		assertTrue(((TextView) view(gate, R.id.register_getcode_time)).getText().toString().matches("\\(5\\d\\)"));
		// Sixty more seconds run the countdown past its end, which restores the label and makes
		// the button clickable again.
		AppDriver.advance(60000);
		assertEquals("发送验证码", ((TextView) view(gate, R.id.register_getcode_button)).getText().toString());
		assertTrue(view(gate, R.id.register_getcode_button).isClickable());
		// The six-character minimum is enforced before the code is checked: "abc" has only three
		// characters.
		type(gate, R.id.register_edit_pwd, "abc");
		click(gate, R.id.register_confirm_button);
		assertEquals("密码长度至少6位哦~", ShadowToast.getTextOfLatestToast());
		type(gate, R.id.register_edit_pwd, "newpass1");
		String code = AppDriver.backend().lastCode("13900000009");
		// Picks a wrong code that can never equal the real one: if the sent code is 000000 the
		// test types 111111, otherwise it types 000000.
		type(gate, R.id.register_edit_code, code.equals("000000") ? "111111" : "000000");
		click(gate, R.id.register_confirm_button);
		assertTrue(toast("验证码错误"));
		type(gate, R.id.register_edit_code, code);
		click(gate, R.id.register_confirm_button);
		assertTrue(toast("注册成功"));
		// Registration signs the user in and moves on to the profile step instead of closing the
		// gate.
		assertTrue(shown(gate) instanceof RegisterNextFragment);
		assertFalse("the password is not saved", saved(gate, "newpass1"));
		assertEquals("13900000009", UserContext.getInstance().getCurrentUser().getUsername());
		assertTrue(UserContext.getInstance().getIslogin());
	}

	@Test
	public void profileStepSavesAvatarNicknameSexSignAndLocation() throws Exception {
		LoginMainActivity gate = gate(null);
		click(gate, R.id.login_main_register_button);
		codeAndForm(gate, "13900000010", "newpass1");
		click(gate, R.id.register_confirm_button);
		// The profile step arrives only after the server replies, so it is polled for.
		assertTrue(AppDriver.waitFor(() -> shown(gate) instanceof RegisterNextFragment, 5000));
		String id = UserContext.getInstance().getCurrentUser().getId();

		click(gate, R.id.register_header);
		assertTrue(toast("修改成功"));
		// The header tap uploaded an avatar; reading the server's headimg from the files URL and
		// getting one byte (read() >= 0) shows the stored file is not empty.
		String head = server("api/users/" + id).getString("headimg");
		assertTrue(new URL(AppDriver.backend().filesUrl() + head).openStream().read() >= 0);

		// A nickname made of a single space is refused.
		type(gate, R.id.register_edit_nickname, " ");
		click(gate, R.id.register_confirm_button_next);
		assertTrue(toast("此昵称不能用哦"));
		type(gate, R.id.register_edit_nickname, "小新");
		// A single tap on the sex field is what leads to the gender "female" checked at the end.
		click(gate, R.id.register_edit_sex);
		click(gate, R.id.register_edit_xingzuo);
		PopupWindow pop = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		WheelView wheel = (WheelView) pop.getContentView().findViewById(R.id.item_wheelview);
		// h is the height of the wheel's first row, so scrolling to 5h brings index 5 into the
		// selection; that entry is shown as 狮子座 and saved as sign "5".
		wheel.scrollTo(0, 5 * ((ViewGroup) wheel.getChildAt(0)).getChildAt(0).getLayoutParams().height);
		// The release ends the scroll; the 300 ms advance gives the wheel time to settle and
		// report its choice before the field is read.
		wheel.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 0, 0, 0));
		AppDriver.advance(300);
		assertEquals("狮子座", ((TextView) view(gate, R.id.register_edit_xingzuo)).getText().toString());
		pop.getContentView().findViewById(R.id.pop_mask).performClick();
		assertFalse(pop.isShowing());
		type(gate, R.id.register_edit_location, "上海");
		click(gate, R.id.register_confirm_button_next);
		assertTrue(AppDriver.waitFor(gate::isFinishing, 5000));
		JSONObject user = server("api/users/" + id);
		assertEquals("小新", user.getString("nickname"));
		assertEquals("female", user.getString("gender"));
		assertEquals("5", user.getString("sign"));
		assertEquals("上海", user.getString("location"));
		// The avatar uploaded earlier survives the final profile save.
		assertEquals(head, user.getString("headimg"));
	}

	@Test
	public void resetPasswordThenLoginWithIt() {
		LoginMainActivity gate = gate(null);
		click(gate, R.id.login_main_login_button);
		// The forgot-password link opens the register form under the reset title checked next.
		click(gate, R.id.register_forgetpwd_button);
		assertEquals("找回密码", ((TextView) view(gate, R.id.register_main_backtext)).getText().toString());
		type(gate, R.id.register_edit_username, "13900000011");
		click(gate, R.id.register_getcode_button);
		// Reset is refused for an unregistered number, the reverse of the registration rule.
		assertTrue(toast("这个手机号尚未注册"));
		codeAndForm(gate, "13800000003", "carol456");
		click(gate, R.id.register_confirm_button);
		assertTrue(toast("修改成功"));
		// After a reset, the gate returns to the login page instead of closing.
		assertTrue(shown(gate) instanceof LoginFragment);
		type(gate, R.id.login_edit_username, "13800000003");
		type(gate, R.id.login_edit_pwd, "carol456");
		click(gate, R.id.login_confirm_button);
		assertTrue(AppDriver.waitFor(gate::isFinishing, 5000));
		// Seeded user 3 signs in with the new password.
		assertEquals("3", UserContext.getInstance().getCurrentUser().getId());
	}

	@Test
	public void agreementOpensFromRegisterAndBackReturns() {
		LoginMainActivity gate = gate(null);
		click(gate, R.id.login_main_register_button);
		click(gate, R.id.register_xieyi_button);
		assertTrue(shown(gate) instanceof AgreementFragment);
		click(gate, R.id.agreement_back);
		assertTrue(shown(gate) instanceof RegisterMainFragment);
		// System back from the register page returns to the main page, and a second back finishes
		// the gate.
		gate.onBackPressed();
		assertTrue(shown(gate) instanceof LoginMainFragment);
		gate.onBackPressed();
		assertTrue(gate.isFinishing());
	}

	@Test
	public void interestPickerFromItsManifestEntryKeepsTheChoice() {
		// Signing in as Bob fills UserContext with the category list that the picker shows.
		AppDriver.home("13800000002", "bob123");
		List<Categories> cats = UserContext.getInstance().getCategories();
		// The picker is built straight from its own class, not reached through the app's flow.
		XingQuActivity pick = Robolectric.buildActivity(XingQuActivity.class).setup().get();
		GridView grid = pick.findViewById(R.id.xingqu_gridview);
		assertEquals(cats.size(), grid.getAdapter().getCount());
		View first = grid.getAdapter().getView(0, null, grid);
		assertEquals(cats.get(0).getName(), ((TextView) first.findViewById(R.id.xingqu_item_title)).getText().toString());
		first.findViewById(R.id.xingqu_item_image).performClick();
		// After the tap on the first picture, its category reads unchecked; the untouched second
		// category is expected to be checked once the picker closes.
		assertFalse(cats.get(0).getIscheck());
		AppDriver.onScreen(pick.findViewById(R.id.xingqu_downlayout)).performClick();
		assertTrue(pick.isFinishing());
		// The picker closes with result code 9001, and the choices stay in UserContext.
		assertEquals(9001, shadowOf(pick).getResultCode());
		assertFalse(UserContext.getInstance().getCategories().get(0).getIscheck());
		assertTrue(UserContext.getInstance().getCategories().get(1).getIscheck());
	}
}
