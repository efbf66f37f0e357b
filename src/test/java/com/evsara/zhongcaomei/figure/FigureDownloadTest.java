/*
 * Robolectric tests of downloading figures from the download list into the cabinet.
 * DownloadService receives work only through FigureTesting.serve, so each test calls it after
 * every tap that starts a download. The tests cover the server's download count and collection
 * flag, list paging, the list's result back to the cabinet, and the stored database state and
 * frames. They also cover the limit of three concurrent tasks, a missing package, the network and
 * mobile-data checks, and a signed-out user being sent to sign in.
 */
package com.evsara.zhongcaomei.figure;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.ConnectivityManager;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListView;

import com.evsara.zhongcaomei.R;
import com.evsara.zhongcaomei.figure.sqlite.DatabaseManager;
import com.evsara.zhongcaomei.figure.tool.DownloadService;
import com.evsara.zhongcaomei.login.LoginMainActivity;
import com.evsara.zhongcaomei.model.Figure;
import com.evsara.zhongcaomei.mywidget.AutoListViewThemeNew;
import com.evsara.zhongcaomei.mywidget.draggridview.ui.ScrollLayout;
import com.evsara.zhongcaomei.testing.AppDriver;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class FigureDownloadTest {

	@Test
	public void aFigureDownloadedFromTheListLandsInTheCabinet() throws Exception {
		FigureTesting.start("13800000001", "alice123");
		// Reads the server's download count before the tap so the test can check it rises by
		// exactly one.
		int downloads = FigureTesting.figure(12).getInt("downloads");
		ActivityController<PanoramaMyListActivity> controller = FigureTesting.cabinet();
		PanoramaMyListActivity cabinet = controller.get();
		assertEquals("an empty first cabinet", 0, FigureTesting.page(cabinet).getChildCount());

		ActivityController<PanoramaDownListActivity> listController = FigureTesting.list(controller);
		PanoramaDownListActivity list = listController.get();
		ListView listView = list.findViewById(R.id.figure_list_main_listview);
		// The first page holds ten figures, and the adapter counts the footer as an eleventh item.
		assertEquals("a page of ten and the footer", 11, listView.getAdapter().getCount());
		View row = FigureTesting.row(listView, 0);
		assertTrue(AppDriver.texts(list).contains("雪初音 2025"));
		// The tapped row hides its download button before the service has started.
		AppDriver.onScreen(row.findViewById(R.id.item_figure_list_xiazai)).performClick();
		assertEquals(View.GONE, row.findViewById(R.id.item_figure_list_xiazai).getVisibility());
		FigureTesting.serve();
		assertTrue("the row shows the download done", AppDriver.waitFor(
				() -> row.findViewById(R.id.item_figure_list_wancheng).getVisibility() == View.VISIBLE, 10000));
		assertEquals("雪初音 2025下载完成", ShadowToast.getTextOfLatestToast());
		JSONObject onServer = FigureTesting.figure(12);
		// A download from the list raises the server count by one and also marks the figure as
		// collected for the user.
		assertEquals(downloads + 1, onServer.getInt("downloads"));
		assertTrue("the download also collects the figure", onServer.getBoolean("collected"));

		// Selects the footer and calls onScrollStateChanged with SCROLL_STATE_IDLE directly, as
		// the end of a real scroll would, to ask for the next page.
		listView.setSelection(10);
		AppDriver.advance(20);
		((AutoListViewThemeNew) listView).onScrollStateChanged(listView, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
		// The count going from 11 to 13 means a second page of two figures, giving twelve figures
		// plus the footer at index 12.
		assertTrue("the next page comes at the end of the list", AppDriver.waitFor(() -> listView.getAdapter().getCount() == 13, 5000));
		View footer = listView.getAdapter().getView(12, null, listView);
		assertEquals("the footer tells that all is loaded", View.VISIBLE, footer.getVisibility());
		assertEquals(View.VISIBLE, footer.findViewById(R.id.loadFull).getVisibility());

		// Back hands the list's result 1 to the cabinet, which must then show the downloaded
		// figure in its first page.
		FigureTesting.back(listController, controller);
		assertEquals(1, shadowOf(list).getResultCode());
		assertEquals(Arrays.asList("雪初音 2025"), FigureTesting.titles(FigureTesting.page(cabinet)));
		Figure stored = DatabaseManager.getInstance(cabinet).getFigurebyFid(12);
		// State 2 marks a figure as downloaded and unpacked; its three zip entries become three
		// stored frames.
		assertEquals("downloaded and unpacked", 2, stored.getState());
		assertEquals("one frame per zip entry", 3, DatabaseManager.getInstance(cabinet).getImagesByFid(12).size());
	}

	@Test
	public void theCabinetHearsOfADownloadEndingAfterTheListClosed() throws Exception {
		FigureTesting.start("13800000001", "alice123");
		ActivityController<PanoramaMyListActivity> cabinet = FigureTesting.cabinet();
		ActivityController<PanoramaDownListActivity> list = FigureTesting.list(cabinet);
		FigureTesting.row(list.get().findViewById(R.id.figure_list_main_listview), 1).findViewById(R.id.item_figure_list_xiazai).performClick();
		FigureTesting.serve();
		FigureTesting.back(list, cabinet);
		assertTrue(AppDriver.waitFor(() -> "扎古 II下载完成".equals(ShadowToast.getTextOfLatestToast()), 10000));
		assertEquals(Arrays.asList("扎古 II"), FigureTesting.titles(FigureTesting.page(cabinet.get())));
		assertEquals(2, DatabaseManager.getInstance(cabinet.get()).getFigureByCid(1).get(0).getState());
	}

	@Test
	public void aFourthDownloadWaitsForAFreeSlotAndAllEnd() throws Exception {
		FigureTesting.start("13800000003", "carol123");
		ActivityController<PanoramaMyListActivity> cabinet = FigureTesting.cabinet();
		ListView listView = FigureTesting.list(cabinet).get().findViewById(R.id.figure_list_main_listview);
		for (int i = 0; i < 4; i++) FigureTesting.row(listView, i).findViewById(R.id.item_figure_list_xiazai).performClick();
		for (int i = 0; i < 4; i++) FigureTesting.serve();
		assertTrue("three at most run at once", DownloadService.getInstance().getNumTask() <= 3);
		DatabaseManager db = DatabaseManager.getInstance(cabinet.get());
		assertTrue(AppDriver.waitFor(() -> db.getIsDownFigureList().values().stream().filter(f -> f.getState() == 2).count() == 4, 20000));
		assertTrue(AppDriver.waitFor(() -> DownloadService.getInstance().getNumTask() == 0, 5000));
	}

	@Test
	public void aPackageMissingOnTheServerFailsTheDownload() throws Exception {
		FigureTesting.start("13800000001", "alice123");
		Map<String, Object> figure = new HashMap<>();
		figure.put("title", "未上架");
		for (String k : new String[] {"thumbnail", "header", "background"}) figure.put(k, "figure1.png");
		figure.put("path", "figures/none.zip");
		figure.put("frames", 3);
		int id = ((Number) AppDriver.backend().add("figures", figure).get("id")).intValue();
		ActivityController<PanoramaMyListActivity> cabinet = FigureTesting.cabinet();
		ActivityController<PanoramaDownListActivity> listController = FigureTesting.list(cabinet);
		PanoramaDownListActivity list = listController.get();
		View row = FigureTesting.row(list.findViewById(R.id.figure_list_main_listview), 0);
		assertTrue(AppDriver.texts(list).contains("未上架"));
		AppDriver.onScreen(row.findViewById(R.id.item_figure_list_xiazai)).performClick();
		FigureTesting.serve();
		assertTrue(AppDriver.waitFor(() -> "未上架下载失败".equals(ShadowToast.getTextOfLatestToast()), 10000));
		// On failure the row gets its download button back and loses its progress bar, and a fresh
		// getView of row 0 shows the same.
		assertEquals("the download button is back", View.VISIBLE, row.findViewById(R.id.item_figure_list_xiazai).getVisibility());
		assertEquals(View.GONE, row.findViewById(R.id.item_figure_list_progressbar).getVisibility());
		ListView rows = list.findViewById(R.id.figure_list_main_listview);
		assertEquals("a redraw offers it again", View.VISIBLE, rows.getAdapter().getView(0, null, rows).findViewById(R.id.item_figure_list_xiazai).getVisibility());

		DatabaseManager db = DatabaseManager.getInstance(list);
		// The failed figure is still written to the database. The test waits for its record before
		// going back so the cabinet can load it.
		assertTrue(AppDriver.waitFor(() -> db.getFigurebyFid(id).getFid() == id, 5000));
		FigureTesting.back(listController, cabinet);
		ScrollLayout page = FigureTesting.page(cabinet.get());
		assertEquals("the cabinet keeps a place for it", Arrays.asList("未上架"), FigureTesting.titles(page));
		// A tap (hold 0) in the middle of the cabinet cell of a figure that never finished shows a
		// toast and starts nothing.
		float[] cell = FigureTesting.middle(page.getChildAt(0));
		FigureTesting.touch(cabinet.get(), cell[0], cell[1], 0);
		assertEquals("下载完成后才能查看", ShadowToast.getTextOfLatestToast());
		assertEquals(null, shadowOf(cabinet.get()).getNextStartedActivity());
	}

	@Test
	public void onMobileDataTheSizeIsAskedFirstAndWithoutNetworkNothingStarts() throws Exception {
		FigureTesting.start("13800000002", "bob123");
		PanoramaDownListActivity list = FigureTesting.list(FigureTesting.cabinet()).get();
		View button = FigureTesting.row(list.findViewById(R.id.figure_list_main_listview), 0).findViewById(R.id.item_figure_list_xiazai);
		FigureTesting.network(-1);
		button.performClick();
		assertEquals("木有网络,下载不了╮(╯▽╰)╭", ShadowToast.getTextOfLatestToast());
		// On mobile data the tap asks first, naming the server-reported size in M and the title.
		// Cancel starts no service.
		FigureTesting.network(ConnectivityManager.TYPE_MOBILE);
		button.performClick();
		assertTrue(FigureTesting.dialogShows("将消耗大约" + FigureTesting.figure(12).getString("size") + "M流量,确定下载[雪初音 2025]?"));
		FigureTesting.pressInDialog("取消");
		assertEquals(null, shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService());
		button.performClick();
		FigureTesting.pressInDialog("确认");
		// Confirming starts the service with flag start and the figure serialized in the intent.
		Intent start = FigureTesting.serve();
		assertEquals("start", start.getStringExtra("flag"));
		assertEquals(12, ((Figure) start.getSerializableExtra("figure")).getFid());
		assertEquals(View.GONE, button.getVisibility());
		assertTrue(AppDriver.waitFor(() -> "雪初音 2025下载完成".equals(ShadowToast.getTextOfLatestToast()), 10000));
		// A download confirmed through the mobile-data dialog leaves the figure uncollected on the
		// server.
		assertFalse("only the direct path collects", FigureTesting.figure(12).getBoolean("collected"));
	}

	@Test
	public void signedOutTheDownloadAsksForSignIn() throws Exception {
		FigureTesting.start(null, null);
		PanoramaDownListActivity list = FigureTesting.list(FigureTesting.cabinet()).get();
		FigureTesting.row(list.findViewById(R.id.figure_list_main_listview), 0).findViewById(R.id.item_figure_list_xiazai).performClick();
		assertEquals(LoginMainActivity.class.getName(), shadowOf(list).getNextStartedActivity().getComponent().getClassName());
		assertEquals(null, shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService());
	}
}
