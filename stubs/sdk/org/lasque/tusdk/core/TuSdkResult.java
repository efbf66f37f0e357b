// Stand-in for the TuSdk component result: the picture handed back to the app.
package org.lasque.tusdk.core;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;

import org.lasque.tusdk.core.utils.sqllite.ImageSqlInfo;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class TuSdkResult {
	public Bitmap image;
	public File imageFile;
	public ImageSqlInfo imageSqlInfo;

	/** What the stand-in camera and album give: a plain white picture, also written to the app's cache dir. */
	public static TuSdkResult blankPicture(Context context) {
		TuSdkResult r = new TuSdkResult();
		r.image = Bitmap.createBitmap(640, 640, Bitmap.Config.ARGB_8888);
		r.image.eraseColor(Color.WHITE);
		r.imageFile = new File(context.getCacheDir(), "tusdk_" + System.currentTimeMillis() + ".jpg");
		try (FileOutputStream out = new FileOutputStream(r.imageFile)) {
			r.image.compress(Bitmap.CompressFormat.JPEG, 90, out);
		} catch (IOException e) {
			throw new RuntimeException(e);
		}
		r.imageSqlInfo = new ImageSqlInfo();
		r.imageSqlInfo.path = r.imageFile.getPath();
		return r;
	}
}
