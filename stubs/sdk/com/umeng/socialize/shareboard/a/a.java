// Stand-in for Umeng social's share board (obfuscated a): b the context, c the board dialog, access$6200 shares to the chosen platform.
package com.umeng.socialize.shareboard.a;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;

import com.umeng.socialize.ShareAction;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.shareboard.SnsPlatform;

public class a {
	final Context b;
	final Dialog c;
	private final ShareAction d;

	public a(Activity activity, ShareAction action) {
		b = activity;
		c = new Dialog(activity);
		d = action;
	}

	static void access$6200(a board, SnsPlatform platform, SHARE_MEDIA media) {
		board.d.setPlatform(media).share();
	}
}
