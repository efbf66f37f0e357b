package com.evsara.zhongcaomei.utils;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;

/**
 * Placeholder returned by URLImageParser; draws bitmap once the download has set it.
 */
public class URLDrawable extends BitmapDrawable {

	public Bitmap bitmap;

	@Override
	public void draw(Canvas canvas) {
		if (bitmap != null) {
			canvas.drawBitmap(bitmap, 0, 0, getPaint());
		}
	}
}
