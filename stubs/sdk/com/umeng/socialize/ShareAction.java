// Stand-in for Umeng social's ShareAction: the content goes nowhere (the latest shared text is kept in lastText); share() answers as UMShareAPI.setAnswer says (default cancelled).
package com.umeng.socialize;

import android.app.Activity;

import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMImage;

public class ShareAction {
	private SHARE_MEDIA platform;
	private UMShareListener listener;
	private String text;
	public static String lastText;

	public ShareAction(Activity activity) {
	}

	public ShareAction setPlatform(SHARE_MEDIA platform) { this.platform = platform; return this; }

	public ShareAction setCallback(UMShareListener listener) { this.listener = listener; return this; }

	public ShareAction withTitle(String title) { return this; }

	public ShareAction withText(String text) { this.text = text; return this; }

	public ShareAction withMedia(UMImage media) { return this; }

	public ShareAction withTargetUrl(String targetUrl) { return this; }

	public void share() {
		lastText = text;
		UMShareAPI.answer(platform, listener);
	}
}
