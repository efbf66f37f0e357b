/*
 * Chooses two device pictures, one wider than tall and one taller than wide, and opens them in the
 * image viewer from the upload screen. It checks the page indicator, and that the edit button
 * shows only on the page of the picture not flagged isLarge. It also checks that editing marks
 * that entry of MyBimp.tempSelectBitmap as edited and gives it a bitmap.
 */
package com.evsara.zhongcaomei.community;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.GridView;
import android.widget.TextView;

import com.evsara.zhongcaomei.R;
import com.evsara.zhongcaomei.index.MainActivity;
import com.evsara.zhongcaomei.index.upload.PicSelectActivity;
import com.evsara.zhongcaomei.index.upload.UploadMainActivity;
import com.evsara.zhongcaomei.mywidget.album.activity.ImagePagerActivity;
import com.evsara.zhongcaomei.testing.AppDriver;
import com.evsara.zhongcaomei.utils.MyBimp;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class PreviewTest {

	@Test
	public void chosenPicturesPageInTheViewerAndOneIsEdited() throws Exception {
		AppDriver.backend().reset();
		Community.touchMode();
		// MyBimp.tempSelectBitmap is static, so it is emptied before any picks are made.
		MyBimp.clearAll();
		UploadTest.devicePicture("DCIM/Camera", "a.png", 60, 40);
		UploadTest.devicePicture("DCIM/Camera", "long.png", 40, 90);
		MainActivity main = AppDriver.home("13800000001", "alice123");
		// Two pictures give three picker cells. Cell 0 is the camera, so cells 1 and 2 are the
		// pictures.
		PicSelectActivity pick = UploadTest.picker(main, 2);
		GridView cells = (GridView) pick.findViewById(R.id.child_grid);
		cells.getChildAt(1).performClick();
		cells.getChildAt(2).performClick();
		pick.findViewById(R.id.next).performClick();
		UploadMainActivity up = AppDriver.next(pick, 1000);
		GridView grid = (GridView) up.findViewById(R.id.upload_add_gridView);
		AppDriver.waitFor(() -> grid.getChildCount() == 3, 1000);
		// first is the index of the picture that is not flagged isLarge: 1 when the first chosen
		// picture is large, otherwise 0.
		int first = MyBimp.tempSelectBitmap.get(0).isLarge ? 1 : 0;
		grid.performItemClick(grid.getChildAt(first), first, 0);
		ImagePagerActivity viewer = AppDriver.next(up, 1000);
		TextView indicator = (TextView) viewer.findViewById(R.id.ImagePager_indicator);
		View edit = viewer.findViewById(R.id.imagePager_edit);
		ViewPager pager = (ViewPager) viewer.findViewById(R.id.ImagePager_pager);
		assertEquals("1/2", indicator.getText().toString());
		assertEquals(View.VISIBLE, edit.getVisibility());
		// 1 - first is the index of the other picture, the long one, whose page hides the edit
		// button.
		pager.setCurrentItem(1 - first);
		AppDriver.waitFor(() -> true, 0);
		assertEquals("2/2", indicator.getText().toString());
		assertEquals("a long picture is not edited", View.INVISIBLE, edit.getVisibility());
		pager.setCurrentItem(first);
		AppDriver.waitFor(() -> true, 0);
		edit.performClick();
		assertTrue("the editor's picture replaces the chosen one", AppDriver.waitFor(() -> MyBimp.tempSelectBitmap.get(first).isedit, 1000));
		assertNotNull(MyBimp.tempSelectBitmap.get(first).getBitmap());
	}
}
