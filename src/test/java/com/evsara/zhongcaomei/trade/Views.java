package com.evsara.zhongcaomei.trade;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.evsara.zhongcaomei.R;
import com.evsara.zhongcaomei.index.MainActivity;
import com.evsara.zhongcaomei.testing.AppDriver;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/** Reaching the views of the shop and gashapon screens: Me-tab rows, popups, dialogs without ids. */
public final class Views {
	private Views() {
	}

	/** Opens a row of the Me tab (its bottom button acts on the press): taps it in the list's body row as the list shows it, scrolled into view. */
	public static <T extends Activity> T fromMeTab(MainActivity main, int row) {
		main.findViewById(R.id.index_bottom_gerenzhongxin).dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0));
		AppDriver.waitFor(() -> true, 0);
		ListView lv = main.findViewById(R.id.index_user_listview);
		int body = lv.getCount() - 1;
		if (body > lv.getLastVisiblePosition()) {
			lv.setSelection(body);
			AppDriver.waitFor(() -> true, 0);
		}
		AppDriver.onScreen(lv.getChildAt(body - lv.getFirstVisiblePosition()).findViewById(row)).performClick();
		return AppDriver.next(main, 1000);
	}

	public static String text(View root, int id) {
		return ((TextView) root.findViewById(id)).getText().toString();
	}

	public static String text(Activity a, int id) {
		return text(a.getWindow().getDecorView(), id);
	}

	/** Taps the button of the dialog on top (MyDialog's 确认/取消). */
	public static void dialogButton(String text) {
		AppDriver.withText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), text).performClick();
	}

	/** Waits for the popup holding the view with this id to show; returns the popup's content. */
	public static View popup(int id) {
		View[] got = new View[1];
		if (!AppDriver.waitFor(() -> {
			PopupWindow p = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
			return p != null && p.isShowing() && (got[0] = p.getContentView()).findViewById(id) != null;
		}, 5000)) throw new AssertionError("no popup shows it");
		return got[0];
	}

	public static View popupView(int id) {
		return popup(id).findViewById(id);
	}
}
