/*
 * Robolectric tests of browsing the figure catalogue. hub logs in, opens the cabinet's download
 * list, taps its search button and waits for the brand list on the search hub. From there, brand
 * cells, the all-brands grid and the all-categories list each open Figure_ListActivity.
 * figuresOpenedBy reads that list's texts and closes it, so the same screen can open the next
 * list. The last test downloads a figure straight from a brand's list.
 */
package com.evsara.zhongcaomei.figure;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.evsara.zhongcaomei.R;
import com.evsara.zhongcaomei.testing.AppDriver;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.Collections;
import java.util.HashMap;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class FigureCatalogueTest {

	private static PanoramaSearchActivity hub() throws Exception {
		FigureTesting.start("13800000001", "alice123");
		PanoramaDownListActivity list = FigureTesting.list(FigureTesting.cabinet()).get();
		list.findViewById(R.id.figure_list_title_search).performClick();
		PanoramaSearchActivity hub = AppDriver.next(list, 1000);
		// Waits until the brand name 万代 is on screen, showing the brands have loaded.
		assertTrue(AppDriver.waitFor(() -> AppDriver.texts(hub).contains("万代"), 5000));
		return hub;
	}

	/** The figure list the screen opened, once its first page is in: the titles shown. */
	private static List<String> figuresOpenedBy(Activity from, String title) {
		Figure_ListActivity figures = AppDriver.next(from, 1000);
		ListView list = figures.findViewById(R.id.figure_cate_list_main_listview);
		// The result is ignored, because an empty category never passes the first condition and
		// must instead show its none view.
		AppDriver.waitFor(() -> list.getAdapter().getCount() > 1
				|| figures.findViewById(R.id.figure_cate_none).getVisibility() == View.VISIBLE, 5000);
		AppDriver.advance(20);
		List<String> texts = AppDriver.texts(figures);
		// The first text is the list's title. The rest include the titles, brand names and footer
		// text that the callers check.
		assertEquals(title, texts.get(0));
		// Finishing the list lets the next call to next from the same screen return the newly
		// opened list.
		figures.finish();
		return texts.subList(1, texts.size());
	}

	@Test
	public void theHubLeadsToTheFiguresOfABrandOrACategory() throws Exception {
		PanoramaSearchActivity hub = hub();
		// Brand cells are found by tag, and tag 1 is GSC.
		View gsc = hub.findViewById(R.id.figure_main_brandlist).findViewWithTag(1);
		gsc.findViewById(R.id.item_figure_h_image).performClick();
		List<String> shown = figuresOpenedBy(hub, "GSC");
		for (String t : new String[] {"雪初音 2025", "明日香", "figma 阿尔托莉雅", "初音未来 粘土人", "初音未来"}) {
			assertTrue(t, shown.contains(t));
		}
		// Each of the five GSC figures shows its brand name, so GSC appears five times.
		assertEquals(5, Collections.frequency(shown, "GSC"));
		hub.findViewById(R.id.gundam_figure).performClick();
		shown = figuresOpenedBy(hub, "GUNDAM");
		assertEquals(3, Collections.frequency(shown, "万代"));
		assertTrue(shown.contains("独角兽高达"));
	}

	@Test
	public void allBrandsAndAllCategoriesLeadToTheirFigures() throws Exception {
		// Adds a category with no figures after the hub has loaded, so it appears only in the full
		// category list, at index 7 of 8.
		HashMap<String, Object> empty = new HashMap<>();
		PanoramaSearchActivity hub = hub();
		empty.put("name", "景品");
		AppDriver.backend().add("figureCategories", empty);
		hub.findViewById(R.id.figure_morebrand).performClick();
		Figure_AllBrandActivity brands = AppDriver.next(hub, 1000);
		AdapterView<?> grid = brands.findViewById(R.id.allbrand_grid);
		assertTrue(AppDriver.waitFor(() -> grid.getAdapter().getCount() == 3, 5000));
		assertTrue(AppDriver.texts(brands).contains("所有品牌"));
		grid.performItemClick(null, 1, 1);
		assertTrue(figuresOpenedBy(brands, "寿屋").contains("蕾姆 泳装"));

		hub.findViewById(R.id.figure_morecate).performClick();
		FigureAllCateActivity cates = AppDriver.next(hub, 1000);
		ListView list = cates.findViewById(R.id.figure_allcate_listview);
		assertTrue(AppDriver.waitFor(() -> list.getAdapter().getCount() == 8, 5000));
		list.performItemClick(null, 3, 3);
		List<String> shown = figuresOpenedBy(cates, "figma");
		assertEquals("figma 阿尔托莉雅", shown.get(0));
		// The figma list has one figure, so its texts are the figure's title, one more line and
		// the footer.
		assertEquals(3, shown.size());
		assertEquals("the list's footer says all is loaded", "加载完成", shown.get(2));
		list.performItemClick(null, 7, 7);
		assertEquals("an empty category says so", Collections.singletonList("暂无手办"), figuresOpenedBy(cates, "景品"));
	}

	@Test
	public void aBrandsFigureDownloadsFromItsList() throws Exception {
		PanoramaSearchActivity hub = hub();
		hub.findViewById(R.id.figure_main_brandlist).findViewWithTag(3).findViewById(R.id.item_figure_h_image).performClick();
		Figure_ListActivity figures = AppDriver.next(hub, 1000);
		ListView list = figures.findViewById(R.id.figure_cate_list_main_listview);
		assertTrue(AppDriver.waitFor(() -> list.getAdapter().getCount() == 5, 5000));
		// Row 3 of the five entries of brand tag 3 is the figure whose download is checked below.
		View row = FigureTesting.row(list, 3);
		assertTrue(AppDriver.texts(figures).contains("RX-78-2"));
		AppDriver.onScreen(row.findViewById(R.id.item_figure_list_xiazai)).performClick();
		FigureTesting.serve();
		// Waits up to 10 s for the row's completed marker, then the toast names the figure.
		assertTrue(AppDriver.waitFor(() -> row.findViewById(R.id.item_figure_list_wancheng).getVisibility() == View.VISIBLE, 10000));
		assertEquals("RX-78-2下载完成", ShadowToast.getTextOfLatestToast());
	}
}
