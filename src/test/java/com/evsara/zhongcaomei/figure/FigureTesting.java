package com.evsara.zhongcaomei.figure;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.ListView;

import androidx.test.platform.app.InstrumentationRegistry;

import com.evsara.zhongcaomei.R;
import com.evsara.zhongcaomei.UserContext;
import com.evsara.zhongcaomei.figure.sqlite.DatabaseManager;
import com.evsara.zhongcaomei.figure.tool.DownloadService;
import com.evsara.zhongcaomei.mywidget.draggridview.ui.ScrollLayout;
import com.evsara.zhongcaomei.testing.AppDriver;
import com.evsara.zhongcaomei.utils.filetool.XmlHelp;

import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

/** Shared steps of the figure tests. */
final class FigureTesting {
	private static ServiceController<DownloadService> service;
	private static int startId;

	private FigureTesting() {
	}

	/**
	 * A fresh app process signed in (or anonymous for a null phone) on wifi, touched by a finger. The app
	 * keeps its database and preferences helpers for the life of the process, so they are dropped here.
	 */
	static void start(String phone, String password) throws Exception {
		for (Object[] f : new Object[][] {{DatabaseManager.class, "databaseManager"}, {XmlHelp.class, "instance"}}) {
			Field field = ((Class<?>) f[0]).getDeclaredField((String) f[1]);
			field.setAccessible(true);
			field.set(null, null);
		}
		service = null;
		InstrumentationRegistry.getInstrumentation().setInTouchMode(true);
		AppDriver.backend().reset();
		AppDriver.home(phone, password);
		network(ConnectivityManager.TYPE_WIFI);
	}

	/** type -1: no network. */
	static void network(int type) {
		ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
		shadowOf(cm).setActiveNetworkInfo(type < 0 ? null : ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
				type, 0, true, NetworkInfo.State.CONNECTED));
	}

	/** Hands the service the app started to the one running DownloadService, as the system would. */
	static Intent serve() {
		Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
		if (intent == null) throw new AssertionError("no service started");
		if (service == null) service = Robolectric.buildService(DownloadService.class, intent).create();
		service.withIntent(intent).startCommand(0, ++startId);
		return intent;
	}

	/** The shown row of the list's item at position, once the list is laid out. */
	static View row(ListView list, int position) {
		AppDriver.advance(20);
		return list.getChildAt(position - list.getFirstVisiblePosition());
	}

	/** The cabinet from its manifest entry, with the first-visit guide looked at and closed. */
	static ActivityController<PanoramaMyListActivity> cabinet() {
		ActivityController<PanoramaMyListActivity> cabinet = Robolectric.buildActivity(PanoramaMyListActivity.class,
				new Intent().setClassName(RuntimeEnvironment.getApplication(), PanoramaMyListActivity.class.getName())).setup();
		View guide = cabinet.get().findViewById(R.id.panorama_list_yindao);
		if (guide.getVisibility() == View.VISIBLE) {
			guide.performClick();
			AppDriver.next(cabinet.get(), 1000).findViewById(R.id.figure_yindao_main).performClick();
		}
		AppDriver.advance(20);
		return cabinet;
	}

	/** From the cabinet, 下载: the list of figures to download, its first page loaded. */
	static ActivityController<PanoramaDownListActivity> list(ActivityController<PanoramaMyListActivity> cabinet) {
		AppDriver.onScreen(cabinet.get().findViewById(R.id.panorama_header_download)).performClick();
		Intent started = shadowOf(cabinet.get()).getNextStartedActivity();
		cabinet.pause().stop();
		ActivityController<PanoramaDownListActivity> list = Robolectric.buildActivity(PanoramaDownListActivity.class, started).setup();
		closeGuide(list.get());
		ListView listView = list.get().findViewById(R.id.figure_list_main_listview);
		if (!AppDriver.waitFor(() -> listView.getAdapter().getCount() > 1, 5000)) throw new AssertionError("no figures listed");
		return list;
	}

	/** Back from the list to the cabinet, which gets the list's result. */
	static void back(ActivityController<PanoramaDownListActivity> list, ActivityController<PanoramaMyListActivity> cabinet) {
		list.get().onBackPressed();
		list.pause();
		shadowOf(cabinet.get()).receiveResult(list.getIntent(), shadowOf(list.get()).getResultCode(), null);
		cabinet.restart().resume();
		list.stop().destroy();
	}

	/**
	 * From the cabinet: 下载, then the list's download button on each row given, one after another, each
	 * run to its end by the download service; back to the cabinet with the list's result.
	 */
	static void download(ActivityController<PanoramaMyListActivity> cabinet, int... rows) {
		ActivityController<PanoramaDownListActivity> list = list(cabinet);
		ListView listView = list.get().findViewById(R.id.figure_list_main_listview);
		for (int position : rows) {
			View row = row(listView, position);
			AppDriver.onScreen(row.findViewById(R.id.item_figure_list_xiazai)).performClick();
			serve();
			if (!AppDriver.waitFor(() -> row.findViewById(R.id.item_figure_list_wancheng).getVisibility() == View.VISIBLE, 10000)) {
				throw new AssertionError("download of row " + position + " did not end");
			}
		}
		back(list, cabinet);
	}

	/** Closes the guide page a screen opened on its first visit, as the user taps it away. */
	static void closeGuide(android.app.Activity screen) {
		Intent next = shadowOf(screen).peekNextStartedActivity();
		if (next != null && next.getComponent().getClassName().equals(FigureYindaoActivity.class.getName())) {
			FigureYindaoActivity guide = AppDriver.next(screen, 0);
			for (int i = 0; i < 2 && !guide.isFinishing(); i++) guide.findViewById(R.id.figure_yindao_main).performClick();
		}
	}

	/** A finger's tap (or press held for holdMs) at a point of the window. */
	static void touch(android.app.Activity activity, float x, float y, long holdMs, float... moveTo) {
		View decor = activity.getWindow().getDecorView();
		long down = SystemClock.uptimeMillis();
		decor.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, x, y, 0));
		AppDriver.advance(holdMs);
		for (int i = 0; i < moveTo.length; i += 2) {
			x = moveTo[i];
			y = moveTo[i + 1];
			decor.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), MotionEvent.ACTION_MOVE, x, y, 0));
		}
		decor.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, x, y, 0));
		AppDriver.advance(20);
	}

	/** The window point at the middle of a view. */
	static float[] middle(View v) {
		AppDriver.advance(20);
		int[] at = new int[2];
		v.getLocationInWindow(at);
		return new float[] {at[0] + v.getWidth() / 2f, at[1] + v.getHeight() / 2f};
	}

	/** The shown cabinet page, once laid out. */
	static ScrollLayout page(PanoramaMyListActivity cabinet) {
		AppDriver.advance(20);
		return cabinet.findViewById(R.id.item_panorama_list_gridView);
	}

	/** The titles of a cabinet page's cells, in order. */
	static List<String> titles(ScrollLayout page) {
		List<String> out = new ArrayList<>();
		for (int i = 0; i < page.getChildCount(); i++) {
			out.add(((TextView) ((ViewGroup) page.getChildAt(i)).getChildAt(1)).getText().toString());
		}
		return out;
	}

	static boolean dialogShows(String text) {
		return ShadowDialog.getLatestDialog().isShowing() && AppDriver.withText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), text) != null;
	}

	/** Presses the button with that text in the dialog shown last. */
	static void pressInDialog(String text) {
		if (!dialogShows(text)) throw new AssertionError("no " + text + " in a dialog");
		AppDriver.withText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), text).performClick();
	}

	/** The server's view of a figure for the signed-in user. */
	static JSONObject figure(int id) throws Exception {
		return AppDriver.get("api/figures/" + id, UserContext.getInstance().getCurrentUser().getToken());
	}
}
