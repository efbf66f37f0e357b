package com.evsara.zhongcaomei.mywidget.album.tools;

import android.content.Context;
import android.database.Cursor;
import android.os.Handler;
import android.os.Looper;
import android.provider.MediaStore;

import com.evsara.zhongcaomei.model.AlbumBean;
import com.evsara.zhongcaomei.model.ImageBean;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;

/**
 * Reads the device's pictures from MediaStore on a background thread and groups them by folder,
 * newest first. Each folder's image list starts with a blank ImageBean, the picker's camera cell.
 */
public class AlbumHelper {

	private final Context context;

	private AlbumHelper(Context context) {
		this.context = context.getApplicationContext();
	}

	public static AlbumHelper newInstance(Context context) {
		return new AlbumHelper(context);
	}

	/**
	 * The listener gets the folders on the main thread; an empty list when nothing can be read.
	 */
	public void getFolders(final onFoldersLoadListener listener) {
		new Thread(new Runnable() {
			@Override
			public void run() {
				final List<AlbumBean> result = queryFolders();
				new Handler(Looper.getMainLooper()).post(new Runnable() {
					@Override
					public void run() {
						listener.onLoadComplete(result);
					}
				});
			}
		}).start();
	}

	private List<AlbumBean> queryFolders() {
		LinkedHashMap<String, AlbumBean> folders = new LinkedHashMap<String, AlbumBean>();
		String[] projection = {MediaStore.Images.Media.DATA, MediaStore.Images.Media.BUCKET_DISPLAY_NAME,
				MediaStore.Images.Media.DISPLAY_NAME, MediaStore.Images.Media.WIDTH, MediaStore.Images.Media.HEIGHT,
				MediaStore.Images.Media.MIME_TYPE, MediaStore.Images.Media.ORIENTATION};
		Cursor cursor = null;
		try {
			cursor = context.getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, projection,
					null, null, MediaStore.Images.Media.DATE_MODIFIED + " DESC");
			while (cursor != null && cursor.moveToNext()) {
				String path = cursor.getString(0);
				if (path == null) {
					continue;
				}
				String folder = cursor.getString(1);
				AlbumBean album = folders.get(folder);
				if (album == null) {
					album = new AlbumBean();
					album.folderName = folder;
					album.sets = new ArrayList<ImageBean>();
					album.sets.add(new ImageBean());
					folders.put(folder, album);
				}
				ImageBean image = new ImageBean();
				image.path = path;
				image.displayName = cursor.getString(2);
				image.width = cursor.getInt(3);
				image.height = cursor.getInt(4);
				image.type = cursor.getString(5);
				image.rotation = cursor.getInt(6);
				// Pictures shown more than twice as tall as wide go to the large-image viewer, the
				// same rule ImageDetailFragment applies to downloaded pictures.
				boolean turned = image.rotation % 180 != 0;
				int shownWidth = turned ? image.height : image.width, shownHeight = turned ? image.width : image.height;
				image.isLarge = shownWidth > 0 && shownHeight > 2 * shownWidth;
				album.sets.add(image);
			}
		} catch (RuntimeException e) {
			// No permission or no media provider: report what was read so far.
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		return new ArrayList<AlbumBean>(folders.values());
	}

	public interface onFoldersLoadListener {
		void onLoadComplete(List<AlbumBean> result);
	}
}
