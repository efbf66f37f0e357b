/*
 * Empties the internal cache folder and, when external storage is mounted, the external one too,
 * deleting their contents depth first while keeping the two folders themselves.
 */
package com.evsara.zhongcaomei.utils;

import android.content.Context;
import android.os.Environment;

import java.io.File;

/**
 * Clears the app's cache folders.
 */
public class DataCleanManager {

	public static void clearAllCache(Context context) {
		deleteChildren(context.getCacheDir());
		if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
			deleteChildren(context.getExternalCacheDir());
		}
	}

	private static void deleteChildren(File dir) {
		File[] files = dir == null ? null : dir.listFiles();
		if (files != null) {
			for (File f : files) {
				deleteChildren(f);
				f.delete();
			}
		}
	}
}
