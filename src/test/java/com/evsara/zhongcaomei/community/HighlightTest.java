/*
 * Opens the Highlight screen on its own, as its manifest entry would, after a user has signed in
 * on the home screen. It checks that the screen lists only highlighted posts with their tags. It
 * checks that a like there raises the count, floats a heart on this screen's own layer and
 * survives a reload. It also checks that paging stops cleanly at an empty second page.
 */
package com.evsara.zhongcaomei.community;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.evsara.zhongcaomei.R;
import com.evsara.zhongcaomei.index.article.CateHighlightActivity;
import com.evsara.zhongcaomei.index.shequ.AutoLoadListViewIndex;
import com.evsara.zhongcaomei.testing.AppDriver;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class HighlightTest {

	@Test
	public void highlightScreenListsHighlightedPostsWithTheirTagsAndLikesThem() {
		AppDriver.backend().reset();
		Community.touchMode();
		// Signing in through the home screen and then closing it leaves a session behind for the
		// Highlight screen, which is built afterwards by itself.
		AppDriver.home("13800000003", "carol123").finish();
		CateHighlightActivity screen = open();
		assertNotNull(AppDriver.withText(screen.getWindow().getDecorView(), "精选"));
		ListView list = (ListView) screen.findViewById(R.id.list);
		assertTrue(AppDriver.waitFor(() -> Community.rows(list) == 2, 5000));
		assertNotNull(AppDriver.withText(Community.row(list, 1), "今天的cos照"));
		View row = Community.row(list, 0);
		assertNotNull("the tag row", AppDriver.withText(row.findViewById(R.id.item_index_taglist), "高达"));

		// The counter is taken before the click. Its first slot counts hearts floated on
		// CateHighlightActivity.heartLayout rather than on the home screen's layer.
		int[] hearts = AppDriver.countHearts(CateHighlightActivity.heartLayout);
		row.findViewById(R.id.item_index_list_dianzan_layout).performClick();
		TextView count = (TextView) row.findViewById(R.id.item_index_list_zan);
		// The like count text carries two leading spaces, so no likes read "  0" and one like
		// reads "  1".
		assertTrue(AppDriver.waitFor(() -> count.getText().toString().equals("  1"), 5000));
		assertEquals("the heart floats on this screen's layer", 1, hearts[0]);
		screen.finish();
		ListView again = (ListView) open().findViewById(R.id.list);
		assertTrue(AppDriver.waitFor(() -> Community.rows(again) == 2, 5000));
		assertEquals("the server keeps the like", "true", Community.post(again, 0).getThumbsupOwner());
	}

	@Test
	public void tenHighlightsEndAtTheirEmptySecondPage() {
		AppDriver.backend().reset();
		// Eight added highlighted posts plus the two seeded ones make ten, exactly one page, so
		// the second page that the scroll asks for comes back empty.
		for (int i = 0; i < 8; i++) AppDriver.backend().add("items", Map.of("userId", 2L, "categoryId", 1L, "content", "精选" + i, "tagString", "cos",
				"views", 0L, "highlight", true, "images", List.of(Map.of("path", "item2-1.png", "width", 300L, "height", 400L, "type", "image/png"))));
		AppDriver.home("13800000003", "carol123").finish();
		AutoLoadListViewIndex list = (AutoLoadListViewIndex) open().findViewById(R.id.list);
		assertTrue(AppDriver.waitFor(() -> Community.rows(list) == 10, 5000));
		Community.scrollToEnd(list);
		// After the empty page the loading view must end up hidden, and the row count must stay at
		// ten.
		assertTrue("no spinner stays", AppDriver.waitFor(() -> list.findViewById(R.id.loading).getVisibility() == View.GONE, 5000));
		assertEquals(10, Community.rows(list));
	}

	/** The screen as its manifest entry starts it (nothing in the app starts it). */
	private static CateHighlightActivity open() {
		return Robolectric.buildActivity(CateHighlightActivity.class,
				new Intent(RuntimeEnvironment.getApplication(), CateHighlightActivity.class)).setup().get();
	}
}
