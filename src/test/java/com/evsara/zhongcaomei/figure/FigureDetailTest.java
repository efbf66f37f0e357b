/*
 * Robolectric tests of the figure detail screen reached from the download list, and of the online
 * figure page opened by id. Each test first resets the app process and the test backend through
 * FigureTesting.start, then drives the cabinet and the list the way a user would. The detail
 * helper taps a list row and returns the detail screen with its first-visit guide closed. The
 * tests check the shown texts, button visibility, toasts, progress broadcasts and the result codes
 * the detail and list pass back toward the cabinet.
 */
package com.evsara.zhongcaomei.figure;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;

import com.evsara.zhongcaomei.R;
import com.evsara.zhongcaomei.comment.CommentMainActivity;
import com.evsara.zhongcaomei.index.zhuti.detail.StrategyWebActivity;
import com.evsara.zhongcaomei.testing.AppDriver;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class FigureDetailTest {

	/**
	 * Lays the list out before the click so the row at that position exists. It clicks with a null
	 * view and uses the position as the id, takes the activity the list started, and taps away the
	 * guide a first visit opens.
	 */
	private static FigureListDetailActivity detail(PanoramaDownListActivity list, int position) {
		ListView listView = list.findViewById(R.id.figure_list_main_listview);
		FigureTesting.row(listView, position);
		listView.performItemClick(null, position, position);
		FigureListDetailActivity detail = AppDriver.next(list, 1000);
		FigureTesting.closeGuide(detail);
		return detail;
	}

	@Test
	public void theDetailDownloadsTheFigureAndAnswersDone() throws Exception {
		FigureTesting.start("13800000001", "alice123");
		PanoramaDownListActivity list = FigureTesting.list(FigureTesting.cabinet()).get();
		FigureListDetailActivity detail = detail(list, 0);
		List<String> texts = AppDriver.texts(detail);
		// The texts of the backend's seeded figure in row 0, which FigureDownloadTest shows to be
		// figure 12.
		for (String t : new String[] {"雪初音 2025", "GSC", "官方售价 ￥329", " / 规格 无比例", "发售日 2025-02-01", "提供者 草莓君"}) {
			assertTrue(t, texts.contains(t));
		}
		// A figure with no shop gets neither the buy button nor the review button.
		assertEquals("no shop, no buying", View.GONE, detail.findViewById(R.id.figure_detail_button_buy).getVisibility());
		assertEquals(View.GONE, detail.findViewById(R.id.figure_detail_button_test).getVisibility());

		// Once tapped, the download button hides at once, before any service runs.
		AppDriver.onScreen(detail.findViewById(R.id.figure_detail_button_down)).performClick();
		assertEquals("已加入下载列表", ShadowToast.getTextOfLatestToast());
		assertEquals(View.GONE, detail.findViewById(R.id.figure_detail_button_down).getVisibility());
		// Sends progress for figures 11 and 12 as fid * 3, so 33 and 36. Only 36% may appear,
		// which shows the screen ignores broadcasts for other figures.
		for (int fid : new int[] {11, 12}) {
			RuntimeEnvironment.getApplication().sendBroadcast(new Intent("my_download_progress")
					.putExtra("progress", fid * 3).putExtra("fid", fid).putExtra("what", 1));
		}
		// Broadcast receivers run on the main looper, so it has to go idle before the text can
		// change.
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue("its own figure's progress only", AppDriver.texts(detail).contains("36%"));
		// The download only runs once the started service intent reaches DownloadService; the test
		// allows 10 s for the 下载完成 toast.
		FigureTesting.serve();
		assertTrue(AppDriver.waitFor(() -> ShadowToast.showedToast("下载完成"), 10000));
		assertEquals(View.VISIBLE, detail.findViewById(R.id.figure_detail_button_done).getVisibility());
		assertEquals(View.GONE, detail.findViewById(R.id.figure_detail_button_progress).getVisibility());

		// The done button answers with result 2. Robolectric does not deliver results on its own,
		// so the next line feeds it to the list by hand.
		detail.findViewById(R.id.figure_detail_button_done).performClick();
		assertEquals(2, shadowOf(detail).getResultCode());
		shadowOf(list).receiveResult(detail.getIntent(), 2, null);
		// Given result 2, the list closes with result 1, which is the code the cabinet reloads on.
		assertTrue("the list closes for the cabinet to refresh", list.isFinishing());
		assertEquals(1, shadowOf(list).getResultCode());
	}

	@Test
	public void aFigureWithoutShopOrSaleDateShowsNoDate() throws Exception {
		FigureTesting.start("13800000001", "alice123");
		Map<String, Object> figure = new HashMap<>();
		figure.put("title", "未定档");
		figure.put("brandId", 1);
		figure.put("categoryId", 1);
		for (String k : new String[] {"thumbnail", "header", "background"}) figure.put(k, "figure1.png");
		figure.put("path", "figures/undated.zip");
		figure.put("frames", 3);
		int id = ((Number) AppDriver.backend().add("figures", figure).get("id")).intValue();
		PanoramaDownListActivity list = FigureTesting.list(FigureTesting.cabinet()).get();
		FigureListDetailActivity detail = detail(list, 0);
		assertTrue(AppDriver.texts(detail).contains("未定档"));
		assertTrue(AppDriver.texts(detail).contains("发售日 暂无"));

		// Built from an explicit class name as the manifest would resolve it; setup() runs create,
		// start and resume.
		Intent intent = new Intent().setClassName(RuntimeEnvironment.getApplication(), FigurePanoramaActivity.class.getName());
		FigurePanoramaActivity page = Robolectric.buildActivity(FigurePanoramaActivity.class, intent.putExtra("id", id)).setup().get();
		assertTrue(AppDriver.waitFor(() -> AppDriver.texts(page).contains("发售日 暂无"), 5000));
	}

	@Test
	public void aFigureOnSaleCanBeBoughtAndReviewed() throws Exception {
		FigureTesting.start("13800000001", "alice123");
		PanoramaDownListActivity list = FigureTesting.list(FigureTesting.cabinet()).get();
		// Switches the list to 最热, whose first row must turn to the figure with the most downloads
		// within 5 s.
		list.findViewById(R.id.figure_title_all_layout).performClick();
		ListView listView = list.findViewById(R.id.figure_list_main_listview);
		assertTrue("最热 lists by downloads", AppDriver.waitFor(() -> "蕾姆 泳装".equals(
				((com.evsara.zhongcaomei.model.FigureMain) listView.getAdapter().getItem(0)).getTitle()), 5000));
		// Row 1 under this ordering is a figure that is on sale.
		FigureListDetailActivity detail = detail(list, 1);
		assertTrue(AppDriver.texts(detail).contains("初音未来"));
		assertTrue(AppDriver.texts(detail).contains("售卖中"));
		detail.findViewById(R.id.figure_detail_button_buy).performClick();
		// Buying runs through the main looper; with no payment made, the page neither closes nor
		// starts another screen.
		shadowOf(Looper.getMainLooper()).idle();
		assertFalse("not paid: the page stays", detail.isFinishing());
		assertEquals(null, shadowOf(detail).getNextStartedActivity());

		// The review button opens StrategyWebActivity on the figure's article, served from the
		// backend base URL, with isFigure set.
		AppDriver.onScreen(detail.findViewById(R.id.figure_detail_button_test)).performClick();
		Intent review = shadowOf(detail).getNextStartedActivity();
		assertEquals(StrategyWebActivity.class.getName(), review.getComponent().getClassName());
		assertEquals(AppDriver.backend().baseUrl() + "pages/article-2.html", review.getStringExtra("url"));
		assertTrue(review.getBooleanExtra("isFigure", false));
	}

	@Test
	public void theOnlineFigurePageShowsTheServersCopyAndItsComments() throws Exception {
		FigureTesting.start("13800000002", "bob123");
		Intent intent = new Intent().setClassName(RuntimeEnvironment.getApplication(), FigurePanoramaActivity.class.getName());
		FigurePanoramaActivity page = Robolectric.buildActivity(FigurePanoramaActivity.class, intent.putExtra("id", 1)).setup().get();
		assertTrue(AppDriver.waitFor(() -> AppDriver.texts(page).contains("  1  "), 5000));
		assertTrue(AppDriver.texts(page).contains("初音未来"));
		assertTrue(AppDriver.texts(page).contains("售卖中"));
		// Help shows the explanation, and a tap on the explanation shows the main layout again.
		AppDriver.onScreen(page.findViewById(R.id.figure_panorama_help)).performClick();
		assertEquals(View.VISIBLE, page.findViewById(R.id.figure_panorama_main_shuoming).getVisibility());
		page.findViewById(R.id.figure_panorama_main_shuoming).performClick();
		assertEquals(View.VISIBLE, page.findViewById(R.id.figure_panorama_main_linearlayout).getVisibility());
		page.findViewById(R.id.figure_panorama_pinglun).performClick();
		// Comments open CommentMainActivity with action 3 and the figure id as a string.
		Intent comments = shadowOf(page).getNextStartedActivity();
		assertEquals(CommentMainActivity.class.getName(), comments.getComponent().getClassName());
		assertEquals(3, comments.getIntExtra("action", 0));
		assertEquals("1", comments.getStringExtra("modeid"));
		// The play button answers with result 1.
		AppDriver.onScreen(page.findViewById(R.id.figure_panorama_bofang)).performClick();
		assertEquals(1, shadowOf(page).getResultCode());

		// Reuses the intent; putExtra replaces the id with 99. When the load fails, the page
		// closes with a toast.
		FigurePanoramaActivity missing = Robolectric.buildActivity(FigurePanoramaActivity.class, intent.putExtra("id", 99)).setup().get();
		assertTrue(AppDriver.waitFor(missing::isFinishing, 5000));
		assertEquals("数据获取失败", ShadowToast.getTextOfLatestToast());
	}
}
