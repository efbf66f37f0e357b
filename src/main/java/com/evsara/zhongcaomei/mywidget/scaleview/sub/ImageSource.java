package com.evsara.zhongcaomei.mywidget.scaleview.sub;

import android.net.Uri;

/**
 * Where SubsamplingScaleImageView reads its picture from: a file path, or a file://, content://
 * or android.resource:// uri.
 */
public final class ImageSource {

	final Uri uri;

	private ImageSource(Uri uri) {
		this.uri = uri;
	}

	public static ImageSource uri(String uri) {
		if (uri == null) {
			return new ImageSource(null);
		}
		return new ImageSource(uri.startsWith("/") ? Uri.fromFile(new java.io.File(uri)) : Uri.parse(uri));
	}
}
