package com.evsara.zhongcaomei.mywidget.album.tools;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.Point;
import android.os.Handler;
import android.os.Looper;
import android.util.LruCache;

import com.evsara.zhongcaomei.model.ImageBean;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Loads local picture files scaled down to a target size on a small thread pool and keeps the
 * results in a memory cache of an eighth of the heap.
 */
public class NativeImageLoader {

	private static final NativeImageLoader mInstance = new NativeImageLoader();
	private final LruCache<String, Bitmap> mMemoryCache;
	private final ExecutorService mImageThreadPool = Executors.newFixedThreadPool(2);
	private final Handler mHandler = new Handler(Looper.getMainLooper());

	private NativeImageLoader() {
		int cacheSize = (int) (Runtime.getRuntime().maxMemory() / 8);
		mMemoryCache = new LruCache<String, Bitmap>(cacheSize) {
			@Override
			protected int sizeOf(String key, Bitmap bitmap) {
				return bitmap.getRowBytes() * bitmap.getHeight();
			}
		};
	}

	public static NativeImageLoader getInstance() {
		return mInstance;
	}

	/**
	 * Returns the cached bitmap for the bean's path at once. Otherwise returns null and decodes the
	 * file in the background; the callback then gets the bitmap (null if it cannot be read) and
	 * the path on the main thread. A point of 0 x 0 decodes at full size.
	 */
	public Bitmap loadNativeImage(final ImageBean bean, final Point point, final NativeImageCallBack callBack) {
		final String path = bean.path;
		if (path == null) {
			return null;
		}
		final int w = point == null ? 0 : point.x, h = point == null ? 0 : point.y;
		final String key = path + "_" + w + "x" + h;
		Bitmap bitmap = mMemoryCache.get(key);
		if (bitmap != null && !bitmap.isRecycled()) {
			return bitmap;
		}
		mImageThreadPool.execute(new Runnable() {
			@Override
			public void run() {
				final Bitmap result = decodeThumbBitmap(path, w, h, bean.rotation);
				if (result != null) {
					mMemoryCache.put(key, result);
				}
				mHandler.post(new Runnable() {
					@Override
					public void run() {
						if (callBack != null) {
							callBack.onImageLoader(result, path);
						}
					}
				});
			}
		});
		return null;
	}

	public void saveCacheBitmap(Bitmap bitmap, int type, String key) {
		if (bitmap != null && key != null) {
			mMemoryCache.put(type + "_" + key, bitmap);
		}
	}

	public Bitmap showCacheBitmap(int type, String key) {
		if (key == null) {
			return null;
		}
		Bitmap bitmap = mMemoryCache.get(type + "_" + key);
		return bitmap != null && !bitmap.isRecycled() ? bitmap : null;
	}

	/**
	 * Picks the largest power-of-two sample size that still keeps both sides at least the target
	 * size. For example, a 4000 x 3000 file and a 500 x 500 target decode at 1/4: 1000 x 750. The
	 * result is turned by rotation degrees.
	 */
	private static Bitmap decodeThumbBitmap(String path, int w, int h, int rotation) {
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(path, options);
		int sample = 1;
		if (w > 0 && h > 0) {
			while (options.outWidth / (sample * 2) >= w && options.outHeight / (sample * 2) >= h) {
				sample *= 2;
			}
		}
		options.inJustDecodeBounds = false;
		options.inSampleSize = sample;
		try {
			Bitmap bitmap = BitmapFactory.decodeFile(path, options);
			if (bitmap != null && rotation % 360 != 0) {
				Matrix matrix = new Matrix();
				matrix.postRotate(rotation);
				bitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
			}
			return bitmap;
		} catch (OutOfMemoryError e) {
			return null;
		}
	}

	public interface NativeImageCallBack {
		void onImageLoader(Bitmap bitmap, String path);
	}
}
