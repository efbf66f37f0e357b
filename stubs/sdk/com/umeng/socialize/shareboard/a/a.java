// Stand-in for Umeng social's share board (obfuscated a): b the context, c the board dialog, access$6200 shares to the chosen platform.
package com.umeng.socialize.shareboard.a;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.umeng.socialize.ShareAction;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.shareboard.SnsPlatform;

public class a {
	final Context b;
	final Dialog c;
	private final ShareAction d;

	/** The board shows one button per platform; a tap runs the click listener b. */
	public a(Activity activity, ShareAction action, SnsPlatform... platforms) {
		b = activity;
		c = new Dialog(activity);
		d = action;
		LinearLayout row = new LinearLayout(activity);
		for (SnsPlatform platform : platforms) {
			TextView button = new TextView(activity);
			button.setText(platform.mPlatform.name());
			button.setOnClickListener(new b(this, platform));
			row.addView(button);
		}
		c.setContentView(row);
	}

	public void show() {
		c.show();
	}

	static void access$6200(a board, SnsPlatform platform, SHARE_MEDIA media) {
		board.d.setPlatform(media).share();
	}
}
