/*
 * Robolectric tests of the figure cabinet screen, its 360° viewer and its first-visit guides.
 * FigureTesting helpers log a user in, build the cabinet activity, download catalogue entries by
 * index, return the current ScrollLayout page and replay touch sequences. A touch with a 600 hold
 * on a cell puts the screen into edit mode, where the header shows a delete button in place of
 * download. Cells are then marked or dragged, and nothing is saved until that button is pressed.
 * After a save the page is rebuilt as a new ScrollLayout instance, so the tests wait for the
 * instance to change. Stored state is checked through DatabaseManager.
 */
package com.evsara.zhongcaomei.figure;

import static com.evsara.zhongcaomei.figure.FigureTesting.middle;
import static com.evsara.zhongcaomei.figure.FigureTesting.titles;
import static com.evsara.zhongcaomei.figure.FigureTesting.touch;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;

import com.evsara.zhongcaomei.R;
import com.evsara.zhongcaomei.figure.sqlite.DatabaseManager;
import com.evsara.zhongcaomei.model.Cabinet;
import com.evsara.zhongcaomei.model.Figure;
import com.evsara.zhongcaomei.mywidget.draggridview.adpter.ScrollAdapter;
import com.evsara.zhongcaomei.mywidget.draggridview.ui.ScrollLayout;
import com.evsara.zhongcaomei.testing.AppDriver;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class FigureCabinetTest {

	@Test
	public void aDownloadedFigureTurnsInTheViewer() throws Exception {
		FigureTesting.start("13800000001", "alice123");
		ActivityController<PanoramaMyListActivity> cabinet = FigureTesting.cabinet();
		FigureTesting.download(cabinet, 0);
		ScrollLayout page = FigureTesting.page(cabinet.get());
		// middle gives the centre coordinates of a view, used as the touch point.
		float[] cell = middle(page.getChildAt(0));
		touch(cabinet.get(), cell[0], cell[1], 0);
		PanoramaMainActivity viewer = AppDriver.next(cabinet.get(), 1000);
		ImageView frame = viewer.findViewById(R.id.panotama_imageview);
		// The first frame's Bitmap is kept so the test can check that a drag replaces it.
		Bitmap first = ((BitmapDrawable) frame.getDrawable()).getBitmap();
		AppDriver.advance(100);
		// Drags along y 200 from x 300 to x 50 in steps of 50 px. assertNotSame compares identity,
		// so any different Bitmap object passes.
		touch(viewer, 300, 200, 0, 250, 200, 200, 200, 150, 200, 100, 200, 50, 200);
		assertNotSame("a drag turns the figure to another frame", first, ((BitmapDrawable) frame.getDrawable()).getBitmap());
		AppDriver.onScreen(viewer.findViewById(R.id.panorama_guanbi)).performClick();
		assertTrue(viewer.isFinishing());
	}

	@Test
	public void aTouchAfterBackLeavesTheViewerClosing() throws Exception {
		FigureTesting.start("13800000001", "alice123");
		ActivityController<PanoramaMyListActivity> cabinet = FigureTesting.cabinet();
		FigureTesting.download(cabinet, 0);
		float[] cell = middle(FigureTesting.page(cabinet.get()).getChildAt(0));
		touch(cabinet.get(), cell[0], cell[1], 0);
		PanoramaMainActivity viewer = AppDriver.next(cabinet.get(), 1000);
		// Back is pressed first, then a touch is sent. The viewer must still be finishing, so the
		// touch does not undo the close.
		viewer.onBackPressed();
		touch(viewer, 300, 200, 0);
		assertTrue(viewer.isFinishing());
	}

	@Test
	public void aConfirmedDeleteIsNotAppliedAgainOnTheNextConfirm() throws Exception {
		FigureTesting.start("13800000001", "alice123");
		ActivityController<PanoramaMyListActivity> cabinet = FigureTesting.cabinet();
		// Downloads catalogue entries 0 and 1. Removing entry 0's figure leaves only 扎古 II.
		FigureTesting.download(cabinet, 0, 1);
		PanoramaMyListActivity screen = cabinet.get();
		ScrollLayout page = FigureTesting.page(screen);
		float[] a = middle(page.getChildAt(0));
		// A hold on the first cell enters edit mode, and tapping that cell's delete mark marks it
		// for removal.
		touch(screen, a[0], a[1], 600);
		float[] mark = middle(page.getChildAt(0).findViewWithTag(ScrollAdapter.DELETE_TAG));
		touch(screen, mark[0], mark[1], 0);
		screen.findViewById(R.id.panorama_header_delete).performClick();
		// Waiting for a new page instance shows that the save has finished and the page was
		// rebuilt.
		assertTrue(AppDriver.waitFor(() -> FigureTesting.page(screen) != page, 5000));
		assertEquals(Arrays.asList("扎古 II"), titles(FigureTesting.page(screen)));

		// Downloading entry 0 again brings 雪初音 2025 back, after 扎古 II.
		FigureTesting.download(cabinet, 0);
		ScrollLayout again = FigureTesting.page(screen);
		assertEquals(Arrays.asList("扎古 II", "雪初音 2025"), titles(again));
		touch(screen, a[0], a[1], 600);
		// Enters edit mode and confirms without marking anything. The earlier mark must not be
		// applied a second time.
		screen.findViewById(R.id.panorama_header_delete).performClick();
		assertTrue(AppDriver.waitFor(() -> FigureTesting.page(screen) != again, 5000));
		assertEquals("the downloaded-again figure stays", Arrays.asList("扎古 II", "雪初音 2025"), titles(FigureTesting.page(screen)));
		// A deleted figure reads back with fid 0, as the check on fid 10 below shows, so 12 here
		// means the figure is still stored.
		assertEquals(12, DatabaseManager.getInstance(screen).getFigurebyFid(12).getFid());
	}

	@Test
	public void editModeReordersAndDeletesOnlyOnConfirm() throws Exception {
		FigureTesting.start("13800000001", "alice123");
		ActivityController<PanoramaMyListActivity> cabinet = FigureTesting.cabinet();
		FigureTesting.download(cabinet, 0, 1, 2);
		PanoramaMyListActivity screen = cabinet.get();
		ScrollLayout page = FigureTesting.page(screen);
		assertEquals(Arrays.asList("雪初音 2025", "扎古 II", "明日香"), titles(page));
		float[] a = middle(page.getChildAt(0)), b = middle(page.getChildAt(1));
		// Holding the first cell and then moving to the second drags it there, swapping the first
		// two titles.
		touch(screen, a[0], a[1], 600, b[0], b[1]);
		assertEquals(View.VISIBLE, screen.findViewById(R.id.panorama_header_delete).getVisibility());
		assertEquals(View.GONE, screen.findViewById(R.id.panorama_header_download).getVisibility());
		assertEquals(Arrays.asList("扎古 II", "雪初音 2025", "明日香"), titles(page));
		// A download-finished broadcast arrives mid-edit. The page must stay the same instance so
		// the unsaved order is not lost.
		screen.sendBroadcast(new Intent(PanoramaMyListActivity.ACTION_DOWNLOAD_SUCCESS).putExtra("title", "明日香"));
		assertEquals("a download ending while editing keeps the edited page", page, FigureTesting.page(screen));
		screen.findViewById(R.id.panorama_header_delete).performClick();
		assertEquals(View.VISIBLE, screen.findViewById(R.id.panorama_header_download).getVisibility());
		assertTrue("rebuilt once saved", AppDriver.waitFor(() -> FigureTesting.page(screen) != page, 5000));
		DatabaseManager db = DatabaseManager.getInstance(screen);
		// Figure 12 (雪初音 2025) is saved with order 1, the second place counting from 0.
		assertEquals(1, db.getFigurebyFid(12).getOrder());
		assertEquals(Arrays.asList("扎古 II", "雪初音 2025", "明日香"), titles(FigureTesting.page(screen)));

		// Two passes. The first marks the cell at index 0 and backs out, confirming the dialog to
		// drop the change. The second marks index 2 (明日香) and saves.
		for (boolean keep : new boolean[] {false, true}) {
			ScrollLayout shown = FigureTesting.page(screen);
			touch(screen, a[0], a[1], 600);
			float[] mark = middle(shown.getChildAt(keep ? 2 : 0).findViewWithTag(ScrollAdapter.DELETE_TAG));
			touch(screen, mark[0], mark[1], 0);
			// Marking removes the cell from the shown page at once, before anything is saved.
			assertEquals(keep ? Arrays.asList("扎古 II", "雪初音 2025") : Arrays.asList("雪初音 2025", "明日香"), titles(shown));
			if (!keep) {
				screen.onBackPressed();
				FigureTesting.pressInDialog("确认");
				assertEquals("back drops the change", Arrays.asList("扎古 II", "雪初音 2025", "明日香"),
						titles(FigureTesting.page(screen)));
			} else {
				screen.findViewById(R.id.panorama_header_delete).performClick();
				assertTrue(AppDriver.waitFor(() -> FigureTesting.page(screen) != shown, 5000));
			}
		}
		assertEquals("only the figure marked last goes", Arrays.asList("扎古 II", "雪初音 2025"), titles(FigureTesting.page(screen)));
		// Fid 10 is the figure removed in the saving pass. Its record, its frame images and its
		// place in the cabinet's count are all gone.
		assertEquals(0, db.getFigurebyFid(10).getFid());
		assertEquals("its frames go with it", 0, db.getImagesByFid(10).size());
		assertEquals(2, db.getAllCabinetList().get(0).getFigureNum());
	}

	@Test
	public void aFullCabinetMakesRoomInANewOneThatGoesWhenEmptied() throws Exception {
		FigureTesting.start("13800000001", "alice123");
		DatabaseManager db = DatabaseManager.getInstance(RuntimeEnvironment.getApplication());
		Cabinet first = db.getAllCabinetList().get(0);
		// Inserts 12 figures with fids 100 to 111 and orders 0 to 11 into the first cabinet, and
		// sets the cabinet's count to 12, so it opens full.
		for (int i = 0; i < 12; i++) {
			Figure figure = new Figure();
			figure.setFid(100 + i);
			figure.setCid(first.getId());
			figure.setOrder(i);
			figure.setTitle("旧手办" + i);
			figure.setState(2);
			db.insertFigure(figure);
		}
		first.setFigureNum(12);
		db.updateCabinet(first);
		ActivityController<PanoramaMyListActivity> cabinet = FigureTesting.cabinet();
		assertEquals(12, FigureTesting.page(cabinet.get()).getChildCount());
		// With a single cabinet, the page indicator group is INVISIBLE.
		assertEquals(View.INVISIBLE, cabinet.get().findViewById(R.id.viewGroup).getVisibility());

		// With the first cabinet full, the download creates a second cabinet, 我的手办2, and the
		// indicator gets two dots.
		FigureTesting.download(cabinet, 0);
		PanoramaMyListActivity screen = cabinet.get();
		assertEquals("我的手办2", db.getAllCabinetList().get(1).getName());
		assertEquals(2, ((ViewGroup) screen.findViewById(R.id.viewGroup)).getChildCount());
		ViewPager pager = screen.findViewById(R.id.panorama_list_vPager);
		pager.setCurrentItem(1);
		AppDriver.advance(1000);
		// The second page's grid is taken from the adapter's view list, since only the current
		// page is looked up by FigureTesting.page.
		ScrollLayout second = ((PanoramaMyListActivity.MyPagerAdapter) pager.getAdapter()).mListViews.get(1)
				.findViewById(R.id.item_panorama_list_gridView);
		assertEquals(Arrays.asList("雪初音 2025"), titles(second));

		float[] a = middle(second.getChildAt(0));
		touch(screen, a[0], a[1], 600);
		float[] mark = middle(second.getChildAt(0).findViewWithTag(ScrollAdapter.DELETE_TAG));
		touch(screen, mark[0], mark[1], 0);
		screen.findViewById(R.id.panorama_header_delete).performClick();
		// Deleting the only figure in the second cabinet removes that cabinet from the database
		// and from the pager.
		assertTrue("the emptied cabinet is removed", AppDriver.waitFor(() -> db.getAllCabinetList().size() == 1, 5000));
		assertEquals(1, pager.getAdapter().getCount());
	}

	@Test
	public void eachGuideShowsOnTheFirstVisitOnly() throws Exception {
		FigureTesting.start("13800000001", "alice123");
		ActivityController<PanoramaMyListActivity> first = Robolectric.buildActivity(PanoramaMyListActivity.class).setup();
		ImageView overlay = first.get().findViewById(R.id.panorama_list_yindao);
		assertEquals(R.mipmap.figure_yindao_800, shadowOf(overlay.getDrawable()).getCreatedFromResId());
		// Tapping the first-visit overlay hides it and starts the cabinet guide.
		overlay.performClick();
		assertEquals(View.GONE, overlay.getVisibility());
		assertGuide(AppDriver.next(first.get(), 0), R.mipmap.figure_guiziyindao);

		ActivityController<PanoramaMyListActivity> again = Robolectric.buildActivity(PanoramaMyListActivity.class).setup();
		// The second build of the screen shows no overlay, because the first visit is remembered.
		assertEquals(View.GONE, again.get().findViewById(R.id.panorama_list_yindao).getVisibility());
		AppDriver.onScreen(again.get().findViewById(R.id.panorama_header_download)).performClick();
		PanoramaDownListActivity list = AppDriver.next(again.get(), 0);
		assertGuide(AppDriver.next(list, 0), R.mipmap.figure_listyindao);
		ListView rows = list.findViewById(R.id.figure_list_main_listview);
		assertTrue(AppDriver.waitFor(() -> rows.getAdapter().getCount() > 1, 5000));
		rows.performItemClick(null, 0, 0);
		// Tapping row 0 starts the figure detail, which in turn starts its guide, so next is
		// applied twice.
		FigureYindaoActivity detailGuide = AppDriver.next(AppDriver.next(list, 0), 0);
		ImageView image = detailGuide.findViewById(R.id.figure_yindao_main);
		assertEquals(R.mipmap.figure_detailyindao, shadowOf(image.getDrawable()).getCreatedFromResId());
		// The first tap on the detail guide switches to its second picture. assertGuide then taps
		// again to close it.
		image.performClick();
		assertFalse("the detail guide has a second page", detailGuide.isFinishing());
		assertGuide(detailGuide, R.mipmap.figure_detailyindao2);

		rows.performItemClick(null, 0, 0);
		AppDriver.next(list, 0);
		AppDriver.onScreen(again.get().findViewById(R.id.panorama_header_download)).performClick();
		AppDriver.next(again.get(), 0);
		// peekNextStartedActivity leaves the intent in place and is used only to check that
		// nothing was started.
		assertEquals("no guide over the detail or the list the second time", null, shadowOf(list).peekNextStartedActivity());
	}

	/**
	 * Checks that the guide shows the given picture and that a single tap on it closes the guide.
	 */
	private static void assertGuide(FigureYindaoActivity guide, int picture) {
		ImageView image = guide.findViewById(R.id.figure_yindao_main);
		assertEquals(picture, shadowOf(image.getDrawable()).getCreatedFromResId());
		image.performClick();
		assertTrue(guide.isFinishing());
	}
}
