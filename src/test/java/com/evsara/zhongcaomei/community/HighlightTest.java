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
import com.evsara.zhongcaomei.testing.AppDriver;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class HighlightTest {

	@Test
	public void highlightScreenListsHighlightedPostsWithTheirTagsAndLikesThem() {
		AppDriver.backend().reset();
		Community.touchMode();
		AppDriver.home("13800000003", "carol123").finish();
		CateHighlightActivity screen = open();
		assertNotNull(AppDriver.withText(screen.getWindow().getDecorView(), "精选"));
		ListView list = (ListView) screen.findViewById(R.id.list);
		assertTrue(AppDriver.waitFor(() -> Community.rows(list) == 2, 5000));
		assertNotNull(AppDriver.withText(Community.row(list, 1), "今天的cos照"));
		View row = Community.row(list, 0);
		assertNotNull("the tag row", AppDriver.withText(row.findViewById(R.id.item_index_taglist), "高达"));

		int[] hearts = AppDriver.countHearts(CateHighlightActivity.heartLayout);
		row.findViewById(R.id.item_index_list_dianzan_layout).performClick();
		TextView count = (TextView) row.findViewById(R.id.item_index_list_zan);
		assertTrue(AppDriver.waitFor(() -> count.getText().toString().equals("  1"), 5000));
		assertEquals("the heart floats on this screen's layer", 1, hearts[0]);
		screen.finish();
		ListView again = (ListView) open().findViewById(R.id.list);
		assertTrue(AppDriver.waitFor(() -> Community.rows(again) == 2, 5000));
		assertEquals("the server keeps the like", "true", Community.post(again, 0).getThumbsupOwner());
	}

	/** The screen as its manifest entry starts it (nothing in the app starts it). */
	private static CateHighlightActivity open() {
		return Robolectric.buildActivity(CateHighlightActivity.class,
				new Intent(RuntimeEnvironment.getApplication(), CateHighlightActivity.class)).setup().get();
	}
}
