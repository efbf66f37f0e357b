/*
 * Adds a coloured strip behind each translucent system bar. The constructor reads the window flags
 * once, and for each bar flagged translucent it adds a hidden, full-width view of that bar's
 * height to the decor, pinned to the top or bottom edge. SystemBarConfig supplies the heights by
 * looking up the platform's dimension resources. The enable and colour setters act only on strips
 * that were created, so a bar that was not translucent when the manager was built is never tinted,
 * even if its flag is set later.
 */
package com.evsara.zhongcaomei.utils.readystatesoftware;

import android.app.Activity;
import android.content.res.Resources;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;

/**
 * Tints the area behind a translucent status bar (and navigation bar) with a plain view added to
 * the window's decor. Create it after setting the translucent window flags.
 */
public class SystemBarTintManager {

	private final SystemBarConfig config;
	private final View statusView;
	private final View navView;

	public SystemBarTintManager(Activity activity) {
		config = new SystemBarConfig(activity.getResources());
		ViewGroup decor = (ViewGroup) activity.getWindow().getDecorView();
		int flags = activity.getWindow().getAttributes().flags;
		// Null when the status bar was not translucent at construction; each setter checks for
		// null, so that bar is simply left alone.
		statusView = (flags & WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS) != 0
				? addTint(activity, decor, config.getStatusBarHeight(), Gravity.TOP) : null;
		navView = (flags & WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION) != 0
				? addTint(activity, decor, config.navigationBarHeight, Gravity.BOTTOM) : null;
	}

	/**
	 * The decor view is a FrameLayout, so FrameLayout params with a gravity place the strip at the
	 * top or bottom edge over the content; it starts GONE until a setter enables it.
	 */
	private static View addTint(Activity activity, ViewGroup decor, int height, int gravity) {
		View v = new View(activity);
		v.setLayoutParams(new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, height, gravity));
		v.setVisibility(View.GONE);
		decor.addView(v);
		return v;
	}

	public void setStatusBarTintEnabled(boolean enabled) {
		if (statusView != null) {
			statusView.setVisibility(enabled ? View.VISIBLE : View.GONE);
		}
	}

	public void setNavigationBarTintEnabled(boolean enabled) {
		if (navView != null) {
			navView.setVisibility(enabled ? View.VISIBLE : View.GONE);
		}
	}

	/**
	 * One colour is applied to both strips; there is no separate colour for the navigation strip.
	 */
	public void setTintColor(int color) {
		if (statusView != null) {
			statusView.setBackgroundColor(color);
		}
		if (navView != null) {
			navView.setBackgroundColor(color);
		}
	}

	public SystemBarConfig getConfig() {
		return config;
	}

	/**
	 * Heights of the system bars, from the platform's dimensions.
	 */
	public static class SystemBarConfig {
		private final int statusBarHeight;
		private final int navigationBarHeight;

		SystemBarConfig(Resources res) {
			statusBarHeight = dimen(res, "status_bar_height");
			navigationBarHeight = dimen(res, "navigation_bar_height");
		}

		private static int dimen(Resources res, String name) {
			int id = res.getIdentifier(name, "dimen", "android");
			// getIdentifier returns 0 when the platform defines no dimension of that name, so the
			// height falls back to 0 and any strip made from it has zero height.
			return id > 0 ? res.getDimensionPixelSize(id) : 0;
		}

		public int getStatusBarHeight() {
			return statusBarHeight;
		}
	}
}
