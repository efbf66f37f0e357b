/*
 * Checks two cold starts in one test. launch builds the launcher, advances the clock in 100 ms
 * steps until it starts a screen (up to 5 s) and returns that screen. On the first start the
 * instruction screen must appear, and its start button leads to MainActivity, whose home tab must
 * list one flash-sale entry and download the active ad into a file. After MainActivity is
 * finished, the second start must show QiDongActivity with that ad and move on to MainActivity
 * after 2.5 s.
 */
package com.evsara.zhongcaomei;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.ListAdapter;

import com.evsara.zhongcaomei.index.MainActivity;
import com.evsara.zhongcaomei.testing.AppDriver;
import com.evsara.zhongcaomei.utils.FileUtils;
import com.evsara.zhongcaomei.utils.InterfaceUri;
import com.evsara.zhongcaomei.utils.filetool.XmlHelp;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

	private static Activity launch() {
		Intent intent = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
		Activity splash = Robolectric.buildActivity(NewQidongActivity.class, intent).setup().get();
		AppDriver.waitFor(() -> {
			AppDriver.advance(100);
			return shadowOf(splash).peekNextStartedActivity() != null;
		}, 5000);
		return AppDriver.next(splash, 1000);
	}

	@Test
	public void launcherShowsInstructionsThenHomeThenTheCachedAd() {
		Activity first = launch();
		assertEquals(InstructionActivity.class, first.getClass());
		first.findViewById(R.id.instruction_activity_start).performClick();
		MainActivity main = AppDriver.next(first, 1000);
		ListAdapter flash = ((AbsListView) main.findViewById(R.id.index_shangou_list)).getAdapter();
		assertTrue("the home tab lists the server's flash-sale banner",
				AppDriver.waitFor(() -> flash.getCount() == 1, 5000));
		assertTrue(AppDriver.texts(main).contains("首页"));
		// The expected file name is the full ad URL with every non-word character removed, built
		// the same way here so the check can find the downloaded file.
		assertTrue("the home screen downloads the active ad", AppDriver.waitFor(() -> FileUtils.fileIsExists(1,
				(InterfaceUri.QINIUSERVER + new XmlHelp(main).getAdPath()).replaceAll("[^\\w]", "")), 10000));
		main.finish();

		Activity second = launch();
		assertEquals("the ad the home screen downloaded is shown on the next start",
				QiDongActivity.class, second.getClass());
		// The shown image must be the downloaded ad: its bitmap must be 480 pixels high.
		assertEquals("the ad's picture", 480, ((BitmapDrawable) ((ImageView) second.findViewById(R.id.qidong_main_image)).getDrawable()).getBitmap().getHeight());
		AppDriver.advance(2500);
		assertEquals(MainActivity.class, AppDriver.next(second, 1000).getClass());
	}
}
