/*
 * Robolectric tests of the gashapon screen, reached from the Me tab and run against the test
 * backend, which each test resets first. The helpers open the screen and wait for points and
 * prizes. They also create a current campaign with one prize of weight 1, so every roll wins that
 * prize, and roll by tapping and then moving the clock 2300 ms. The server's account and prizes
 * are read back through HttpHelp callbacks, with waitFor bounding each read at 5 s. The tests
 * cover keeping and replacing a prize, the points cost, a pending prize blocking rolls, cancelling
 * a roll, the shipping address, claiming after a campaign ends, and the rules, share and campaign
 * list.
 */
package com.evsara.zhongcaomei.gashapon;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.net.Uri;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;

import com.evsara.zhongcaomei.R;
import com.evsara.zhongcaomei.ShareActivity;
import com.evsara.zhongcaomei.model.AwardDetail;
import com.evsara.zhongcaomei.model.GashaponAccount;
import com.evsara.zhongcaomei.testing.AppDriver;
import com.evsara.zhongcaomei.trade.Views;
import com.evsara.zhongcaomei.utils.InterfaceUri;
import com.evsara.zhongcaomei.utils.filetool.HttpHelp;
import com.facebook.datasource.DataSource;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.imagepipeline.request.ImageRequest;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class GashaponTest {


	/** From the launcher, signed in, to the Me tab's 扭蛋 row; waits for the points and the prizes. */
	static GashaponMainActivity open(String phone, String pw) {
		// Signs in, opens the Me tab's gashapon row, and waits until the points text is non-empty
		// and the prize wheel has at least one item.
		GashaponMainActivity g = Views.fromMeTab(AppDriver.home(phone, pw), R.id.userpage_niudanlayout);
		assertTrue(AppDriver.waitFor(() -> Views.text(g, R.id.niudan_num_jifen).length() > 0 && prizeCount(g) > 0, 5000));
		return g;
	}

	static int prizeCount(GashaponMainActivity g) {
		// Counts the items in the adapter behind the wheel of prizes.
		return ((AdapterView<?>) g.findViewById(R.id.circle_listview)).getAdapter().getCount();
	}

	/** A campaign the operators start (it becomes the current one) with a single prize: {campaign id, prize id}. */
	static long[] campaign(String stop, String name, String type, String value) {
		// Only time_stop varies between campaigns: a stop date in the past gives a campaign that
		// has stopped rolling while time_end still lies ahead.
		Map<String, Object> g = AppDriver.backend().add("gashapons", Map.of("name", "测试扭蛋", "time_start", "2021-01-01T00:00:00.000Z",
				"time_stop", stop, "time_end", "2099-02-01T00:00:00.000Z"));
		Map<String, Object> a = AppDriver.backend().add("awards", Map.of("gashaponId", g.get("id"), "name", name, "avatar", "award3.png",
				"type", type, "value", value, "period", "测试", "text", name, "weight", 1));
		// The casts need the backend to hand the ids back as Long values.
		return new long[] {(Long) g.get("id"), (Long) a.get("id")};
	}

	static void roll(GashaponMainActivity g, int view) {
		// Moves the clock 2300 ms past the tap so the roll's outcome is handled before the caller
		// checks it.
		tap(g.findViewById(view));
		AppDriver.advance(2300);
	}

	/** Taps a control once it lies inside its window. */
	static void tap(View control) {
		AppDriver.onScreen(control).performClick();
	}

	static GashaponAccount account(String uid) {
		// A one-element array lets the callback pass the account out of the lambda. The wait fails
		// the test if no account arrives within 5 s.
		GashaponAccount[] got = new GashaponAccount[1];
		HttpHelp.getInstance().getGashaponAccount(uid, (a, e) -> got[0] = a, "test");
		assertTrue(AppDriver.waitFor(() -> got[0] != null, 5000));
		return got[0];
	}

	/** The server's [current, pending] prizes of the user (a null prize comes back empty). */
	static AwardDetail[] prizes(long gid, String uid) {
		AwardDetail[] got = new AwardDetail[2];
		HttpHelp.getInstance().getLastGashapon(String.valueOf(gid), uid, (ok, cur, last, e) -> {
			// Sets the pending prize before the current one, because the wait below watches only
			// got[0].
			got[1] = last;
			got[0] = cur;
		}, "test");
		assertTrue(AppDriver.waitFor(() -> got[0] != null, 5000));
		return got;
	}

	static String title(GashaponMainActivity g) {
		return Views.text(g, R.id.niudanmaintitle);
	}

	@Test
	public void rollKeepThenReplaceTheHeldPrize() {
		AppDriver.backend().reset();
		long gid = campaign("2099-01-01T00:00:00.000Z", "限定手办", "实物", "1")[0];
		GashaponMainActivity g = open("13800000001", "alice123");
		// Checks that the hard-coded resource number resolves to the start button's picture, and
		// that Fresco can load it through the app's scheme URI.
		assertEquals("the start button's number names its picture", "com.evsara.zhongcaomei:mipmap/niudan_startbutton",
				g.getResources().getResourceName(2130903364));
		DataSource<?> picture = Fresco.getImagePipeline().fetchDecodedImage(ImageRequest.fromUri(Uri.parse(InterfaceUri.schemeUri + "2130903364")), null);
		assertTrue("the picture loads as the app asks for it", AppDriver.waitFor(() -> picture.getResult() != null, 5000));
		roll(g, R.id.niudan_startbutton);
		assertTrue(AppDriver.waitFor(() -> title(g).equals("获得限定手办"), 5000));
		// One coin is left after the first roll and none after the second, so the user starts with
		// two.
		assertEquals("a roll spends a gashapon coin first", 1, account("1").getGashapon());
		// A new win sits as the pending prize until the user keeps it or gives it up.
		assertEquals("限定手办", prizes(gid, "1")[1].getName());

		// Keeping moves the prize to current and empties pending.
		tap(g.findViewById(R.id.niudan_confirmaward));
		assertTrue(AppDriver.waitFor(() -> "限定手办".equals(prizes(gid, "1")[0].getName()), 5000));
		assertNull(prizes(gid, "1")[1].getName());

		roll(g, R.id.niudan_startbutton);
		assertTrue(AppDriver.waitFor(() -> g.findViewById(R.id.niudanmainzhongjian).getVisibility() == View.VISIBLE, 5000));
		// A second keep while a prize is held asks for confirmation in a CoverSureDialog that
		// names the held prize.
		tap(g.findViewById(R.id.niudan_confirmaward));
		Dialog cover = ShadowDialog.getLatestDialog();
		assertTrue(cover instanceof CoverSureDialog && cover.isShowing());
		assertEquals("确认覆盖之前的奖品\n[限定手办]？", Views.text(cover.getWindow().getDecorView(), R.id.gashapon_coversure_desc_txt));
		tap(cover.findViewById(R.id.gashapon_coversure_confirm_txt));
		assertFalse(cover.isShowing());
		// Confirming clears pending; current keeps the same name because the single prize was won
		// both times.
		assertTrue(AppDriver.waitFor(() -> prizes(gid, "1")[1].getName() == null, 5000));
		assertEquals("限定手办", prizes(gid, "1")[0].getName());
		assertEquals(0, account("1").getGashapon());
		// The mine popup lists the held prize between dashes.
		tap(g.findViewById(R.id.niudan_mine_button));
		View mine = Views.popup(R.id.niudanmine_pop_awardname);
		assertTrue("my prize", AppDriver.waitFor(() -> Views.text(mine, R.id.niudanmine_pop_awardname).equals("- 限定手办 -"), 5000));
	}

	@Test
	public void pointsPrizeCostsPointsAndShortUsersAreRefused() {
		AppDriver.backend().reset();
		campaign("2099-01-01T00:00:00.000Z", "20草莓", "积分", "20");
		GashaponMainActivity g = open("13800000002", "bob123");
		int before = account("2").getPoint();
		roll(g, R.id.niudan_startbutton);
		assertTrue(AppDriver.waitFor(() -> title(g).equals("获得20草莓"), 5000));
		assertEquals("20 points spent without a coin, 20 won", before, account("2").getPoint());
		assertEquals(String.valueOf(before), Views.text(g, R.id.niudan_num_jifen));
		// A points prize is paid out at once and cannot be kept, so the keep control is not
		// clickable.
		assertFalse("a points prize can't be kept", g.findViewById(R.id.niudan_confirmaward).isClickable());

		GashaponMainActivity poor = open("13800000003", "carol123");
		// The refusal toast is checked right after the tap, so it comes without waiting for a
		// server reply.
		tap(poor.findViewById(R.id.niudan_startbutton));
		assertEquals("草莓不足~赶紧参照扭蛋说明积累草莓吧~", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void pendingPrizeBlocksRollsUntilGivenUp() {
		AppDriver.backend().reset();
		long gid = campaign("2099-01-01T00:00:00.000Z", "限定手办", "实物", "1")[0];
		GashaponMainActivity g = open("13800000001", "alice123");
		roll(g, R.id.niudan_startbutton);
		assertTrue(AppDriver.waitFor(() -> title(g).equals("获得限定手办"), 5000));
		// Rolling again while a prize is pending is refused by the server, and that message
		// reaches the user as a toast.
		roll(g, R.id.niudan_again);
		assertTrue("the server's refusal reaches the user",
				AppDriver.waitFor(() -> "请先处理上次的奖品".equals(ShadowToast.getTextOfLatestToast()), 5000));

		g.finish();
		// Reopening the screen offers the pending prize first; giving it up and confirming empties
		// both pending and current.
		GashaponMainActivity back = open("13800000001", "alice123");
		View pending = Views.popup(R.id.niudan_last_pop_lname);
		assertEquals("the pending prize is offered first", "限定手办\n(待处理)", Views.text(pending, R.id.niudan_last_pop_lname));
		tap(pending.findViewById(R.id.niudan_last_pop_giveupbutton));
		Views.dialogButton("确认");
		assertTrue(AppDriver.waitFor(() -> prizes(gid, "1")[1].getName() == null, 5000));
		assertNull(prizes(gid, "1")[0].getName());
		tap(back.findViewById(R.id.niudan_back_button));
		assertTrue(back.isFinishing());
	}

	@Test
	public void backDuringTheRollCancelsItAndSpendsNothing() {
		AppDriver.backend().reset();
		long gid = campaign("2099-01-01T00:00:00.000Z", "限定手办", "实物", "1")[0];
		GashaponMainActivity g = open("13800000001", "alice123");
		int coins = account("1").getGashapon();
		tap(g.findViewById(R.id.niudan_startbutton));
		AppDriver.advance(1000);
		tap(g.findViewById(R.id.niudan_back_button));
		AppDriver.advance(2000);
		AppDriver.drain();
		assertFalse(g.isFinishing());
		assertEquals("no roll is sent", coins, account("1").getGashapon());
		assertNull(prizes(gid, "1")[1].getName());
	}

	/**
	 * Fills the three address fields, then saves; empty strings test the form's checks.
	 */
	static void fill(View pop, String name, String mobile, String address) {
		((EditText) pop.findViewById(R.id.mine_pop_anameview)).setText(name);
		((EditText) pop.findViewById(R.id.mine_pop_mobileview)).setText(mobile);
		((EditText) pop.findViewById(R.id.mine_pop_addressview)).setText(address);
		tap(pop.findViewById(R.id.niudan_popsavebutton));
	}

	@Test
	public void myPrizeTakesTheShippingDetailsAndIsClaimedAfterTheRolls() {
		AppDriver.backend().reset();
		GashaponMainActivity g = open("13800000001", "alice123");
		tap(g.findViewById(R.id.niudan_mine_button));
		View mine = Views.popup(R.id.niudanmine_pop_titlelay);
		tap(mine.findViewById(R.id.niudanmine_pop_titlelay));
		AppDriver.advance(1000);
		assertEquals(View.VISIBLE, mine.findViewById(R.id.mine_pop_readress_lay).getVisibility());
		// With every field empty, the toast names the address field, the last one checked.
		fill(mine, "", "", "");
		assertEquals("the last empty field is named", "请填写收货地址", ShadowToast.getTextOfLatestToast());
		// A name and an address but no number gets the phone prompt.
		fill(mine, "暂无", "", "上海市1号");
		assertEquals("请填写联系号码", ShadowToast.getTextOfLatestToast());
		fill(mine, "Alice", "13800000001", "上海市1号");
		assertTrue(AppDriver.waitFor(() -> "保存成功".equals(ShadowToast.getTextOfLatestToast()), 5000));
		GashaponAccount a = account("1");
		assertEquals("Alice 13800000001 上海市1号", a.getAddressee() + " " + a.getMobile() + " " + a.getAddress());

		// A campaign whose stop date is past, with a held prize seeded for user 3.
		long[] ended = campaign("2021-02-01T00:00:00.000Z", "冬季手办", "实物", "1");
		AppDriver.backend().add("gashaponAwards", Map.of("userId", 3L, "gashaponId", ended[0], "current", ended[1]));
		GashaponMainActivity claiming = open("13800000003", "carol123");
		// The start button on a stopped campaign offers to claim the held prize instead of
		// rolling.
		tap(claiming.findViewById(R.id.niudan_startbutton));
		assertEquals("扭蛋已结束，请填写地址领奖", ShadowToast.getTextOfLatestToast());
		View claim = Views.popup(R.id.lingjiang_pop_confirm);
		// Claiming before an address is saved is refused by the server.
		tap(claim.findViewById(R.id.lingjiang_pop_confirm));
		assertTrue("the server refuses a claim without an address",
				AppDriver.waitFor(() -> "请填写收货信息".equals(ShadowToast.getTextOfLatestToast()), 5000));
		// Opens the address form inside the claim popup; the clock moves 1000 ms so the form is
		// shown before it is filled.
		tap(claim.findViewById(R.id.niudan_poplingjiangbutton));
		AppDriver.advance(1000);
		fill(claim, "Carol", "13800000003", "广州市3号");
		assertTrue(AppDriver.waitFor(() -> "保存成功".equals(ShadowToast.getTextOfLatestToast()), 5000));
		tap(claim.findViewById(R.id.lingjiang_pop_confirm));
		assertTrue(AppDriver.waitFor(() -> "领奖成功".equals(ShadowToast.getTextOfLatestToast()), 5000));
		// A successful claim clears the user's current prize.
		assertNull(prizes(ended[0], "3")[0].getName());
	}

	@Test
	public void rulesShareAndThePastCampaign() {
		AppDriver.backend().reset();
		GashaponMainActivity g = open("13800000001", "alice123");
		tap(g.findViewById(R.id.niudan_shuoming_button));
		assertEquals("每次扭蛋消耗1个扭蛋币，没有扭蛋币时消耗20草莓。", Views.text(Views.popup(R.id.gashapon_pop_uptext), R.id.gashapon_pop_uptext));

		// The short share button is hidden while the day's share task is open.
		assertTrue("today's share task is open", AppDriver.waitFor(() -> g.findViewById(R.id.niudan_fenxiang_button).getVisibility() == View.GONE, 5000));
		AppDriver.advance(100);
		View prize = AppDriver.onScreen(((ViewGroup) g.findViewById(R.id.circle_listview)).getChildAt(2).findViewById(R.id.item_gashapon_circlepic));
		// Sends a raw down and up at (10, 10) on the third prize's picture, which opens that
		// prize's detail popup.
		prize.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 10, 0));
		prize.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 10, 10, 0));
		assertEquals("稀有手办", Views.text(Views.popup(R.id.awarddetail_pop_awardname), R.id.awarddetail_pop_awardname));
		// The long share button opens ShareActivity with action 5 and the gashapon share image.
		tap(g.findViewById(R.id.niudan_fenxiang_button_long));
		ShareActivity share = AppDriver.next(g, 1000);
		assertEquals(5, share.getIntent().getIntExtra("action", 0));
		assertEquals("sharegacha.jpg", share.getIntent().getStringExtra("image"));

		tap(g.findViewById(R.id.niudan_list_button));
		ActivityListMainActivity list = AppDriver.next(g, 1000);
		ListView rows = list.findViewById(R.id.activity_list_listview);
		// With no campaign added, the list holds the two seeded campaigns; row 1 is the past one,
		// with id "1".
		assertTrue(AppDriver.waitFor(() -> rows.getAdapter().getCount() == 2, 5000));
		assertTrue(AppDriver.texts(list).containsAll(Arrays.asList("第2期扭蛋（当前）", "进行中", "第1期扭蛋", "已结束")));
		rows.performItemClick(null, 1, 1);
		GashaponMainActivity past = AppDriver.next(list, 1000);
		assertEquals("1", past.getIntent().getStringExtra("id"));
		assertTrue(AppDriver.waitFor(() -> prizeCount(past) == 1, 5000));
		// Rolling in a past campaign is refused, since it is not the current one.
		tap(past.findViewById(R.id.niudan_startbutton));
		assertEquals("当前没有扭蛋活动", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void aRunningCampaignFromTheListPlaysAndShowsTheHeldPrize() {
		AppDriver.backend().reset();
		// The added campaign becomes the third and current one, so campaign 2 is listed without 当前
		// but still running. The seeded award makes prize 1 current for user 1 there.
		campaign("2099-01-01T00:00:00.000Z", "限定手办", "实物", "1");
		AppDriver.backend().add("gashaponAwards", Map.of("userId", 1L, "gashaponId", 2L, "current", 1L));
		GashaponMainActivity g = open("13800000001", "alice123");
		tap(g.findViewById(R.id.niudan_list_button));
		ActivityListMainActivity list = AppDriver.next(g, 1000);
		ListView rows = list.findViewById(R.id.activity_list_listview);
		assertTrue(AppDriver.waitFor(() -> rows.getAdapter().getCount() == 3, 5000));
		assertTrue(AppDriver.texts(list).containsAll(Arrays.asList("第2期扭蛋", "进行中")));
		rows.performItemClick(null, 1, 1);
		GashaponMainActivity spring = AppDriver.next(list, 1000);
		assertEquals("2", spring.getIntent().getStringExtra("id"));
		// Waits for points and for campaign 2's three prizes before using the screen.
		assertTrue(AppDriver.waitFor(() -> Views.text(spring, R.id.niudan_num_jifen).length() > 0 && prizeCount(spring) == 3, 5000));
		tap(spring.findViewById(R.id.niudan_mine_button));
		View mine = Views.popup(R.id.niudanmine_pop_awardname);
		assertTrue("the prize held in this campaign", AppDriver.waitFor(() -> Views.text(mine, R.id.niudanmine_pop_awardname).equals("- 限定徽章 -"), 5000));
		tap(mine.findViewById(R.id.niumine_quxiao_button));
		roll(spring, R.id.niudan_startbutton);
		assertTrue("a roll in the chosen campaign", AppDriver.waitFor(() -> title(spring).startsWith("获得"), 5000));
		// Moves the clock 600 ms after the win before the give-up tap.
		AppDriver.advance(600);
		tap(spring.findViewById(R.id.niudan_giveup));
		// Giving up clears only the pending win; the prize held before stays current.
		assertTrue(AppDriver.waitFor(() -> prizes(2, "1")[1].getName() == null, 5000));
		assertEquals("限定徽章", prizes(2, "1")[0].getName());
	}
}
