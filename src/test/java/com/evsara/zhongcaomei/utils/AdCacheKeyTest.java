package com.evsara.zhongcaomei.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.widget.ImageView;

import com.evsara.zhongcaomei.QiDongActivity;
import com.evsara.zhongcaomei.R;
import com.evsara.zhongcaomei.testing.AppDriver;
import com.evsara.zhongcaomei.utils.filetool.XmlHelp;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Issue 7: the start-up ad the home screen downloads is stored under the key the splash screens read. */
@RunWith(RobolectricTestRunner.class)
public class AdCacheKeyTest {

	@Test
	public void theDownloadedAdIsFoundAndShownUnderItsUrlKey() {
		Context app = RuntimeEnvironment.getApplication();
		String url = InterfaceUri.QINIUSERVER + "ad.png";
		// the rule: the key is the ad's full URL with every non-word character removed
		String key = url.replaceAll("[^\\w]", "");
		new ImageDownLoader(app).getBitmapFormUrl(url, 1);
		assertTrue(AppDriver.waitFor(() -> FileUtils.fileIsExists(1, key), 5000));

		new XmlHelp(app).saveAdPath("ad.png");
		Activity splash = Robolectric.buildActivity(QiDongActivity.class).setup().get();
		Bitmap shown = ((BitmapDrawable) ((ImageView) splash.findViewById(R.id.qidong_main_image)).getDrawable()).getBitmap();
		assertEquals(320, shown.getWidth());
		assertEquals(480, shown.getHeight());
	}
}
