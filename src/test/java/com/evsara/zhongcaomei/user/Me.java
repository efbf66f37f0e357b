package com.evsara.zhongcaomei.user;

import android.view.MotionEvent;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.evsara.zhongcaomei.R;
import com.evsara.zhongcaomei.index.MainActivity;
import com.evsara.zhongcaomei.testing.AppDriver;



/** Helpers for the Me tab tests. */
final class Me {
	private Me() {
	}

	/** Opens the 我的 tab (its bottom button acts on the press) and returns the list's rows: the header and the body. */
	static View[] open(MainActivity main) {
		main.findViewById(R.id.index_bottom_gerenzhongxin).dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0));
		AppDriver.waitFor(() -> true, 100);
		ListView list = main.findViewById(R.id.index_user_listview);
		ListAdapter a = list.getAdapter();
		return new View[] {a.getView(0, null, list), a.getView(a.getCount() - 1, null, list)};
	}
}
