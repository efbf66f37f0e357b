/*
 * Drives publishing a post from the home screen. Pictures are added to the MediaStore, chosen in
 * the picker across album folders, composed with a category, tag and text on the upload screen,
 * and sent; the new post then leads the feed. The other tests check each refusal the upload screen
 * shows, two server failures, the nine-picture limit and the camera cell. MyBimp.tempSelectBitmap,
 * the static list of chosen pictures, is cleared before each test and read to check the picks.
 * PreviewTest reuses devicePicture and picker.
 */
package com.evsara.zhongcaomei.community;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Instrumentation;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.evsara.zhongcaomei.R;
import com.evsara.zhongcaomei.index.MainActivity;
import com.evsara.zhongcaomei.index.upload.PicSelectActivity;
import com.evsara.zhongcaomei.index.upload.UploadMainActivity;
import com.evsara.zhongcaomei.testing.AppDriver;
import com.evsara.zhongcaomei.utils.MyBimp;

import androidx.test.platform.app.InstrumentationRegistry;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;

@RunWith(RobolectricTestRunner.class)
public class UploadTest {

	@Before
	public void setUp() {
		AppDriver.backend().reset();
		Community.touchMode();
		MyBimp.clearAll();
	}

	/** A picture saved on the device as a camera app saves one: its MediaStore entry, then its file. */
	static void devicePicture(String folder, String name, int w, int h) throws Exception {
		// The file path comes from the DATA column of the inserted row, so the entry has to exist
		// before the file can be written.
		ContentResolver resolver = RuntimeEnvironment.getApplication().getContentResolver();
		ContentValues v = new ContentValues();
		v.put(MediaStore.Images.Media.DISPLAY_NAME, name);
		v.put(MediaStore.Images.Media.MIME_TYPE, "image/png");
		v.put(MediaStore.Images.Media.RELATIVE_PATH, folder);
		v.put(MediaStore.Images.Media.WIDTH, w);
		v.put(MediaStore.Images.Media.HEIGHT, h);
		Uri uri = resolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, v);
		// A solid red bitmap of the given size is written as a PNG at quality 100, so the file's
		// pixels match the width and height stored in its entry.
		Bitmap b = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
		b.eraseColor(Color.RED);
		File file;
		try (Cursor c = resolver.query(uri, new String[] {MediaStore.Images.Media.DATA}, null, null, null)) {
			c.moveToFirst();
			file = new File(c.getString(0));
		}
		// The folder may not exist yet, so it is created before the stream opens.
		file.getParentFile().mkdirs();
		try (OutputStream out = new FileOutputStream(file)) {
			b.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
	}

	/** The picker the home screen's publish button opens, once it shows the device's pictures (and its camera cell). */
	static PicSelectActivity picker(MainActivity main, int pictures) {
		Community.press(main.findViewById(R.id.index_bottom_shequ));
		PicSelectActivity pick = AppDriver.next(main, 1000);
		GridView grid = (GridView) pick.findViewById(R.id.child_grid);
		// The adapter holds one cell per picture plus the camera cell, so three pictures give four
		// cells.
		assertTrue(AppDriver.waitFor(() -> grid.getAdapter().getCount() == pictures + 1, 5000));
		return pick;
	}

	/** Picks a category in the upload screen's popup, waits for its hot tags and ticks one. */
	static void category(UploadMainActivity up, int tile, String tag) {
		up.findViewById(R.id.update_choosecate_layout).performClick();
		// The category chooser shows as a popup and is found as the application's latest popup
		// window.
		PopupWindow cates = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		assertTrue(cates.isShowing());
		cates.getContentView().findViewById(tile).performClick();
		ViewGroup tags = (ViewGroup) up.findViewById(R.id.update_flowlayout);
		// The tags arrive after the category is picked, so the helper waits for the named tag
		// before clicking it.
		assertTrue(AppDriver.waitFor(() -> AppDriver.withText(tags, tag) != null, 5000));
		AppDriver.withText(tags, tag).performClick();
	}

	@Test
	public void pickPicturesComposeAndPublishThenThePostLeadsTheFeed() throws Exception {
		devicePicture("DCIM/Camera", "a.png", 60, 40);
		devicePicture("DCIM/Camera", "b.png", 50, 50);
		devicePicture("Pictures/Screenshots", "c.png", 40, 90);
		MainActivity main = AppDriver.home("13800000001", "alice123");
		ListView feed = Community.openFeed(main, 1);
		assertTrue(AppDriver.waitFor(() -> Community.rows(feed) == 4, 5000));
		// Three pictures in two folders: two in DCIM/Camera and one in Pictures/Screenshots.
		PicSelectActivity pick = picker(main, 3);
		GridView grid = (GridView) pick.findViewById(R.id.child_grid);
		pick.findViewById(R.id.next).performClick();
		assertEquals("至少选择一张图片或者拍照", ShadowToast.getTextOfLatestToast());

		AppDriver.onScreen(pick.findViewById(R.id.album)).performClick();
		PopupWindow albums = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		ListView folders = (ListView) albums.getContentView().findViewById(R.id.id_list_dir);
		// The folder list has one row per folder, two here. The Screenshots row is found by its
		// "Pictures" label and shows its single picture as "1张".
		AppDriver.waitFor(() -> folders.getChildCount() == 2, 1000);
		View screenshots = (View) AppDriver.withText(folders, "Pictures").getParent();
		assertNotNull("each folder shows its count", AppDriver.withText(screenshots, "1张"));
		folders.performItemClick(screenshots, folders.getPositionForView(screenshots), 0);
		AppDriver.waitFor(() -> true, 0);
		// After the switch, the grid holds that folder's one picture plus the camera cell, and
		// cell 1 picks c.png.
		assertEquals("the grid shows the chosen folder", 2, grid.getAdapter().getCount());
		grid.getChildAt(1).performClick();
		pick.findViewById(R.id.album).performClick();
		View camera = (View) AppDriver.withText(folders, "DCIM").getParent();
		folders.performItemClick(camera, folders.getPositionForView(camera), 0);
		AppDriver.waitFor(() -> true, 0);
		// In DCIM the pictures are cells 1 and 2, and cell 2 picks one of them. That makes two
		// picks across both folders.
		grid.getChildAt(2).performClick();
		assertEquals(2, MyBimp.tempSelectBitmap.size());
		pick.findViewById(R.id.next).performClick();
		UploadMainActivity up = AppDriver.next(pick, 1000);
		// Moving on to the upload screen finishes the picker.
		assertTrue(pick.isFinishing());

		category(up, R.id.upload_fenlei_lay_cos, "漫展");
		((EditText) up.findViewById(R.id.update_mainedit)).setText("周末漫展返图");
		up.findViewById(R.id.upload_topbar_sendbutton).performClick();
		// Sending is given ten seconds, twice the page-load limit used elsewhere, for the screen
		// to finish.
		assertTrue(AppDriver.waitFor(up::isFinishing, 10000));
		assertEquals("种草成功!", ShadowToast.getTextOfLatestToast());
		assertEquals(Activity.RESULT_OK, shadowOf(up).getResultCode());

		// back on the home screen: the picker's result arrives and the screen resumes
		Instrumentation host = InstrumentationRegistry.getInstrumentation();
		// Android delivers an activity result between pause and resume, so the three calls run in
		// that order. The new post's row appears only after the resume, making five.
		host.callActivityOnPause(main);
		shadowOf(main).callOnActivityResult(9002, Activity.RESULT_CANCELED, null);
		host.callActivityOnResume(main);
		assertTrue(AppDriver.waitFor(() -> Community.rows(feed) == 5, 5000));
		assertEquals("周末漫展返图", Community.post(feed, 0).getContent());
		// The new post comes first, with both chosen pictures and the ticked tag as its first tag.
		assertEquals(2, Community.post(feed, 0).getImagesCount());
		assertEquals("漫展", Community.post(feed, 0).getTagString()[0]);
	}

	@Test
	public void theUploadScreenRefusesWhatItCannotPublish() throws Exception {
		devicePicture("DCIM/Camera", "a.png", 60, 40);
		MainActivity main = AppDriver.home("13800000001", "alice123");
		PicSelectActivity pick = picker(main, 1);
		((GridView) pick.findViewById(R.id.child_grid)).getChildAt(1).performClick();
		pick.findViewById(R.id.next).performClick();
		UploadMainActivity up = AppDriver.next(pick, 1000);
		// With only one picture chosen, it reaches the upload screen already marked as edited.
		assertTrue("a single picture went through the editor first", MyBimp.tempSelectBitmap.get(0).isedit);
		View send = up.findViewById(R.id.upload_topbar_sendbutton), addTag = up.findViewById(R.id.update_addtag_button);
		EditText text = (EditText) up.findViewById(R.id.update_mainedit), tag = (EditText) up.findViewById(R.id.update_addtag_edit);

		AppDriver.onScreen(addTag).performClick();
		assertEquals("请先选择分类", ShadowToast.getTextOfLatestToast());
		// Ticking BJD and then clicking it again leaves the category chosen but no tag ticked.
		category(up, R.id.upload_fenlei_lay_doll, "BJD");
		AppDriver.withText(up.findViewById(R.id.update_flowlayout), "BJD").performClick(); // untick it again
		text.setText("新衣服");
		send.performClick();
		assertEquals("必须添加一个标签哦~", ShadowToast.getTextOfLatestToast());
		// A send with no tag reopens the category popup, and its cancel button closes it again.
		PopupWindow cates = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		assertTrue("the categories open again", cates.isShowing());
		AppDriver.onScreen(cates.getContentView().findViewById(R.id.upload_quxiao_button)).performClick();
		addTag.performClick();
		assertEquals("标签不能为空哦~", ShadowToast.getTextOfLatestToast());
		tag.setText("这是一个非常非常长的标签");
		addTag.performClick();
		assertEquals("标签字数不能超过20个字符哦~", ShadowToast.getTextOfLatestToast());
		category(up, R.id.upload_fenlei_lay_doll, "BJD"); // the category's tags load again, with the tags kept for it
		// Over a 2000 ms wait, the refused long tag must not appear among the category's reloaded
		// tags.
		assertFalse("the refused tag is not kept", AppDriver.waitFor(() -> AppDriver.withText(up.findViewById(R.id.update_flowlayout), "这是一个非常非常长的标签") != null, 2000));
		tag.setText("换装");
		addTag.performClick();
		text.setText("");
		send.performClick();
		assertEquals("内容不能为空哦~", ShadowToast.getTextOfLatestToast());

		text.setText("新衣服");
		// The server refuses a tag containing a double quote. The screen shows a toast and makes
		// the send button clickable again.
		tag.setText("引号\"标签");
		addTag.performClick();
		send.performClick();
		assertTrue(AppDriver.waitFor(() -> "处理失败，去掉特殊字符再试一次吧~".equals(ShadowToast.getTextOfLatestToast()), 5000));
		assertTrue("the send button works again", send.isClickable());
		AppDriver.withText(up.findViewById(R.id.update_flowlayout), "引号\"标签").performClick(); // untick it
		// With the quote tag unticked, the reset ends the session, so the next send fails with
		// "种草失败...".
		AppDriver.backend().reset(); // the session ends on the server
		send.performClick();
		assertTrue(AppDriver.waitFor(() -> "种草失败...".equals(ShadowToast.getTextOfLatestToast()), 5000));
		((GridView) up.findViewById(R.id.upload_add_gridView)).getChildAt(0).findViewById(R.id.upload_add_delbutton).performClick();
		send.performClick();
		assertEquals("至少上传一张照片哦~", ShadowToast.getTextOfLatestToast());
		assertTrue(!up.isFinishing());
	}

	@Test
	public void atMostNinePicturesAndTheCameraAddsAShot() throws Exception {
		// Ten pictures, one more than the picker allows, give eleven cells.
		for (int i = 0; i < 10; i++) devicePicture("DCIM/Camera", "p" + i + ".png", 20, 20);
		MainActivity main = AppDriver.home("13800000001", "alice123");
		PicSelectActivity pick = picker(main, 10);
		GridView grid = (GridView) pick.findViewById(R.id.child_grid);
		for (int i = 1; i <= 10; i++) {
			grid.smoothScrollToPosition(i);
			AppDriver.waitFor(() -> true, 0);
			// A GridView keeps children only for visible cells, so cell i is child i minus the
			// first visible position once the grid has scrolled to it.
			grid.getChildAt(i - grid.getFirstVisiblePosition()).performClick();
		}
		// The tenth click is refused with a toast, and nine picks remain.
		assertEquals("最多只能选择9张图片", ShadowToast.getTextOfLatestToast());
		assertEquals(9, MyBimp.tempSelectBitmap.size());
		grid.setSelection(0);
		AppDriver.waitFor(() -> true, 0);
		grid.performItemClick(grid.getChildAt(0), 0, 0);
		AppDriver.waitFor(() -> shadowOf(pick).peekNextStartedActivity() != null, 1000);
		// The wait's result is not asserted. After it, the nine picks are unchanged and the upload
		// screen has not been opened.
		assertEquals("the camera takes no tenth picture", 9, MyBimp.tempSelectBitmap.size());
		assertNull("the upload screen does not open", shadowOf(pick).getNextStartedActivity());
		pick.onBackPressed();
		// Backing out of the picker clears the picks, so the next picker starts empty.
		assertTrue("leaving the picker drops the picks", MyBimp.tempSelectBitmap.isEmpty());

		PicSelectActivity again = picker(main, 10);
		GridView cells = (GridView) again.findViewById(R.id.child_grid);
		// With no picks, the camera cell's shot becomes the post's one picture, marked edited and
		// holding a bitmap, and the upload grid shows two cells.
		cells.performItemClick(cells.getChildAt(0), 0, 0);
		UploadMainActivity up = AppDriver.next(again, 1000);
		assertEquals("the shot is the one picture of the post", 1, MyBimp.tempSelectBitmap.size());
		assertTrue(MyBimp.tempSelectBitmap.get(0).isedit && MyBimp.tempSelectBitmap.get(0).getBitmap() != null);
		assertEquals(2, ((GridView) up.findViewById(R.id.upload_add_gridView)).getAdapter().getCount());
	}
}
