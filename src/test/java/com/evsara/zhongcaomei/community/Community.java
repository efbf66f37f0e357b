package com.evsara.zhongcaomei.community;

import android.support.v4.app.Fragment;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;

import com.evsara.zhongcaomei.R;
import com.evsara.zhongcaomei.index.MainActivity;
import com.evsara.zhongcaomei.index.shequ.FragmentCate;
import com.evsara.zhongcaomei.index.shequ.ShequMainFragment;
import com.evsara.zhongcaomei.model.Item;
import com.evsara.zhongcaomei.testing.AppDriver;
import com.evsara.zhongcaomei.utils.filetool.HttpHelp;

import org.json.JSONException;
import org.json.JSONObject;

/** Steps the community tests share. */
final class Community {
	private Community() {
	}

	/** The screen is used by touch (as after any tap on a phone), so lists keep no keyboard selection. */
	static void touchMode() {
		androidx.test.platform.app.InstrumentationRegistry.getInstrumentation().setInTouchMode(true);
	}

	/** A finger going down on a view (the home screen's bottom buttons act on the press). */
	static void press(View v) {
		v.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0));
	}

	/** A finger dragged slowly over a view from one height to another, held still, then lifted. */
	static void drag(View v, float fromY, float toY) {
		long t = android.os.SystemClock.uptimeMillis();
		v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, fromY, 0));
		float step = (toY - fromY) / 10;
		for (int i = 1; i <= 10; i++) v.dispatchTouchEvent(MotionEvent.obtain(t, t + 20 * i, MotionEvent.ACTION_MOVE, 100, fromY + step * i, 0));
		v.dispatchTouchEvent(MotionEvent.obtain(t, t + 800, MotionEvent.ACTION_MOVE, 100, toY, 0));
		v.dispatchTouchEvent(MotionEvent.obtain(t, t + 820, MotionEvent.ACTION_UP, 100, toY, 0));
		AppDriver.waitFor(() -> true, 0);
	}

	/** The user scrolls the list until a row is at its top. */
	static void scrollTo(ListView list, int position) {
		list.setSelection(position);
		AppDriver.waitFor(() -> true, 0);
		drag(list, 200, 160);
	}

	/** The user scrolls the list down to its last row and drags it a little further. */
	static void scrollToEnd(ListView list) {
		list.setSelection(list.getCount() - 1);
		AppDriver.waitFor(() -> true, 0);
		drag(list, list.getHeight() - 10, 10);
	}

	/** Opens the 社区 tab and returns the feed list of the given action once its first page is shown. */
	static ListView openFeed(MainActivity main, int action) {
		press(main.findViewById(R.id.index_bottom_tongzhi));
		AppDriver.waitFor(() -> feed(main, action) != null, 3000);
		return feed(main, action);
	}

	static ListView feed(MainActivity main, int action) {
		for (Fragment tab : main.getSupportFragmentManager().getFragments())
			if (tab instanceof ShequMainFragment)
				for (Fragment f : tab.getChildFragmentManager().getFragments())
					if (f instanceof FragmentCate && f.getArguments().getInt("action") == action && f.getView() != null)
						return (ListView) f.getView().findViewById(R.id.list);
		return null;
	}

	/** The feed's posts, without the footer. */
	static int rows(ListView list) {
		return list.getCount() - list.getFooterViewsCount();
	}

	static Item post(ListView list, int position) {
		return (Item) list.getItemAtPosition(position);
	}

	/** The row view now showing a position (the list lays it out first). */
	static View row(ListView list, int position) {
		list.setSelection(position);
		AppDriver.waitFor(() -> true, 0);
		return list.getChildAt(position - list.getFirstVisiblePosition());
	}

	/** Publishes a post as the signed-in user through the app's own request, the way the upload screen does. */
	static void publish(String userId, String content) {
		final boolean[] done = new boolean[1];
		try {
			HttpHelp.getInstance().uploadNewItem(new JSONObject("{content:\"" + content + "\",categoryId:1,tags:[\"cos\"],images:[{path:\"item1-1.png\"}],userId:" + userId + "}"),
					(item, canShowPoint, point, err) -> done[0] = err == null, "test");
		} catch (JSONException e) {
			throw new AssertionError(e);
		}
		if (!AppDriver.waitFor(() -> done[0], 5000)) throw new AssertionError("publish failed");
	}

}
