package com.evsara.zhongcaomei.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Bitmaps cached on disk by key in the app's cache dir. The int is the kind of image the caller
 * loads (ImageDownLoader's type: 1 detail pictures, 2 shop headers, 3 user grid avatars, 1001
 * avatars in lists); the same key under another kind is another entry.
 */
public class ACache {

	private final File dir;

	private ACache(File dir) {
		this.dir = dir;
	}

	public static ACache get(Context context) {
		return new ACache(new File(context.getCacheDir(), "ACache"));
	}

	private File file(int type, String key) {
		return new File(dir, type + "_" + key);
	}

	/** Null when nothing is stored or the file cannot be decoded. */
	public Bitmap getBitmap(int type, String key) {
		File f = file(type, key);
		return f.isFile() ? BitmapFactory.decodeFile(f.getPath()) : null;
	}

	public void putBitmap(int type, String key, Bitmap bitmap) {
		if (bitmap == null || bitmap.isRecycled() || (!dir.isDirectory() && !dir.mkdirs())) {
			return;
		}
		FileOutputStream out = null;
		try {
			out = new FileOutputStream(file(type, key));
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			FileUtils.close(out);
		}
	}

	public void clear() {
		File[] files = dir.listFiles();
		if (files != null) {
			for (File f : files) {
				f.delete();
			}
		}
	}
}
