package com.evsara.zhongcaomei.user;

import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;

import com.evsara.zhongcaomei.R;
import com.evsara.zhongcaomei.index.MainActivity;
import com.evsara.zhongcaomei.testing.AppDriver;



/** Helpers for the Me tab tests. */
final class Me {
	private Me() {
	}

	/** Opens the 我的 tab (its bottom button acts on the press) and returns the rows the list shows: the header and the body. */
	static View[] open(MainActivity main) {
		main.findViewById(R.id.index_bottom_gerenzhongxin).dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0));
		AppDriver.waitFor(() -> true, 100);
		ListView list = main.findViewById(R.id.index_user_listview);
		return new View[] {shown(list, 0), shown(list, list.getCount() - 1)};
	}

	/** The row the list shows at a position, scrolled into view first where it is not. */
	private static View shown(ListView list, int position) {
		if (position < list.getFirstVisiblePosition() || position > list.getLastVisiblePosition()) {
			list.setSelection(position);
			AppDriver.waitFor(() -> true, 0);
		}
		return list.getChildAt(position - list.getFirstVisiblePosition());
	}
}
