package com.evsara.zhongcaomei.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Environment;

import java.io.Closeable;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Files on external storage under "zhongcm". Downloaded images are kept under their key (a URL
 * with every non-word character removed, e.g. the start-up ad's QINIUSERVER + path): saveBitmap
 * writes there and fileIsExists/getBitmap/getBitmapPath read there. Their int is the caller's
 * image kind; all kinds share that one folder, since saveBitmap takes none.
 */
public class FileUtils {

	private static final String ROOT = "zhongcm";

	private static File sd() {
		return Environment.getExternalStorageDirectory();
	}

	private static File imageDir(int type) {
		return new File(sd(), ROOT + "/cache");
	}

	private static File resolve(String path) {
		return path.startsWith("/") ? new File(path) : new File(sd(), path);
	}

	public static Boolean fileIsExists(int type, String key) {
		return new File(imageDir(type), key).isFile();
	}

	/** Null when the file is missing or cannot be decoded. */
	public static Bitmap getBitmap(int type, String key) {
		File f = new File(imageDir(type), key);
		return f.isFile() ? BitmapFactory.decodeFile(f.getPath()) : null;
	}

	public static String getBitmapPath(int type, String key) {
		return new File(imageDir(type), key).getPath();
	}

	public static void saveBitmap(Bitmap bitmap, String key) {
		save(bitmap, new File(imageDir(1), key));
	}

	/** Keeps a picture the user made (e.g. a new page background) in zhongcm/album. */
	public static void saveBitmapAlbum(Bitmap bitmap, String key) {
		save(bitmap, new File(sd(), ROOT + "/album/" + key + ".jpg"));
	}

	/** Saves a figure's cover and returns its path, or null when it could not be written. */
	public static String saveFigureIndexBitmap(Bitmap bitmap, String name) {
		File f = new File(sd(), ROOT + "/figure/index/" + name + ".jpg");
		return save(bitmap, f) ? f.getPath() : null;
	}

	/** Makes the folder (relative to external storage, or absolute) and returns its path. */
	public static String isFolderExist(String path) {
		File dir = resolve(path);
		dir.mkdirs();
		return dir.getPath();
	}

	public static void deleteDir(String path) {
		delete(resolve(path));
	}

	/** Deletes the image folder of that kind. */
	public static void deleteDir(int type) {
		delete(imageDir(type));
	}

	private static void delete(File f) {
		File[] children = f.listFiles();
		if (children != null) {
			for (File c : children) {
				delete(c);
			}
		}
		f.delete();
	}

	private static boolean save(Bitmap bitmap, File f) {
		if (bitmap == null || bitmap.isRecycled() || (!f.getParentFile().isDirectory() && !f.getParentFile().mkdirs())) {
			return false;
		}
		FileOutputStream out = null;
		try {
			out = new FileOutputStream(f);
			return bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
		} catch (IOException e) {
			e.printStackTrace();
			return false;
		} finally {
			close(out);
		}
	}

	static void close(Closeable c) {
		try {
			if (c != null) {
				c.close();
			}
		} catch (IOException e) {
			// nothing left to do
		}
	}
}
