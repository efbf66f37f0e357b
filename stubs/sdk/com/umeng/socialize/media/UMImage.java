// Stand-in for Umeng social: a picture to share, given by its URL (nothing is sent anywhere).
package com.umeng.socialize.media;

import android.content.Context;

public class UMImage {
	public UMImage(Context context, String url) {
	}
}
