/*
 * Checks the update flow that home starts when the backend lists a newer Android version.
 * homeWithNewVersion seeds that version and opens home, and find searches the prompt's view tree
 * by text. The download test confirms the prompt, takes the request that DownloadManager queued
 * and completes it by hand. It then broadcasts the completion twice: once with an archive whose
 * signature differs from the app's and once with a matching one. Only the second may start the
 * installer.
 */
package com.evsara.zhongcaomei.index;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.Signature;
import android.database.Cursor;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.evsara.zhongcaomei.testing.AppDriver;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPackageManager;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.Map;

/** J5 + J88: a newer version is offered, downloaded through DownloadManager and handed to the installer. */
@RunWith(RobolectricTestRunner.class)
public class UpdateTest {

	/**
	 * Resets the backend and adds an Android version 1.1.0 with versionCode 2 and the given force
	 * flag, then opens home with no user, so the update prompt appears on arrival.
	 */
	private static MainActivity homeWithNewVersion(boolean forced) {
		AppDriver.backend().reset();
		Map<String, Object> v = new HashMap<>();
		v.put("os", "android");
		v.put("no", "1.1.0");
		v.put("info", "修复了一些问题");
		v.put("path", "zhongcaomei-1.1.apk");
		v.put("versionCode", 2);
		v.put("forceUpdate", forced);
		AppDriver.backend().add("versions", v);
		return AppDriver.home(null, null);
	}

	/** Other tests share the server: the new version goes again. */
	@After
	public void dropTheNewVersion() {
		AppDriver.backend().reset();
	}

	/**
	 * Searches depth first and returns the first TextView whose text matches exactly, or null when
	 * there is none.
	 */
	private static TextView find(View v, String text) {
		if (v instanceof TextView && text.equals(((TextView) v).getText().toString())) return (TextView) v;
		for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
			TextView t = find(((ViewGroup) v).getChildAt(i), text);
			if (t != null) return t;
		}
		return null;
	}

	/**
	 * Builds the package info with a single signature, which is what the installer check compares
	 * against the app's own signatures.
	 */
	private static PackageInfo archive(String pkg, String signature) {
		PackageInfo p = new PackageInfo();
		p.packageName = pkg;
		p.signatures = new Signature[] {new Signature(signature)};
		return p;
	}

	@Test
	public void theDownloadedPackageGoesToTheInstallerOnlyWhenSignedLikeTheApp() throws Exception {
		MainActivity main = homeWithNewVersion(false);
		Dialog prompt = ShadowDialog.getLatestDialog();
		View root = prompt.getWindow().getDecorView();
		assertTrue(prompt.isShowing());
		assertTrue(find(root, "修复了一些问题") != null);
		// Confirming the prompt shows the background-download toast and queues the download.
		find(root, "确认").performClick();
		assertEquals("已转入后台下载", ShadowToast.getTextOfLatestToast());

		DownloadManager dm = (DownloadManager) main.getSystemService(Context.DOWNLOAD_SERVICE);
		assertTrue(AppDriver.waitFor(() -> shadowOf(dm).getRequestCount() == 1, 5000));
		Cursor queued = dm.query(new DownloadManager.Query());
		queued.moveToFirst();
		// The id is read back from the download query because the app queued the request itself.
		// The same id is put into the completion broadcast.
		long id = queued.getLong(queued.getColumnIndex(DownloadManager.COLUMN_ID));
		DownloadManager.Request request = shadowOf(dm).getRequest(id);
		Intent complete = new Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE).putExtra(DownloadManager.EXTRA_DOWNLOAD_ID, id);
		// The download address is the backend's files URL followed by the path from the version
		// record.
		assertEquals(AppDriver.backend().filesUrl() + "zhongcaomei-1.1.apk", shadowOf(request).getUri().toString());
		// the system's download ends: the file is in place and the completion is broadcast
		File apk = new File(shadowOf(request).getDestination().getPath());
		// The destination must end in zhongcm/zhongcaomei.apk. The test writes two bytes there
		// itself, because no real download runs.
		assertEquals("zhongcm/zhongcaomei.apk", apk.getParentFile().getName() + "/" + apk.getName());
		apk.getParentFile().mkdirs();
		Files.write(apk.toPath(), new byte[] {'P', 'K'});
		shadowOf(request).setStatus(DownloadManager.STATUS_SUCCESSFUL);
		ShadowPackageManager pm = shadowOf(main.getPackageManager());
		// The installed app is given this signature so that each archive's signature has something
		// to match or miss.
		pm.getInternalMutablePackageInfo(main.getPackageName()).signatures = new Signature[] {new Signature("c0ffee")};

		pm.setPackageArchiveInfo(apk.getPath(), archive(main.getPackageName(), "badbad"));
		main.sendBroadcast(complete);
		// Idling the main looper lets the receiver handle the broadcast before anything is
		// asserted.
		shadowOf(Looper.getMainLooper()).idle();
		assertNull("a package signed by someone else is not installed", shadowOf(main).getNextStartedActivity());

		// The same completion, now with an archive that matches, must start a view intent on the
		// file's URI with the package-archive MIME type.
		pm.setPackageArchiveInfo(apk.getPath(), archive(main.getPackageName(), "c0ffee"));
		main.sendBroadcast(complete);
		shadowOf(Looper.getMainLooper()).idle();
		Intent install = shadowOf(main).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, install.getAction());
		assertEquals(Uri.fromFile(apk), install.getData());
		assertEquals("application/vnd.android.package-archive", install.getType());
	}

	@Test
	public void decliningAForcedUpdateClosesHome() {
		MainActivity main = homeWithNewVersion(true);
		// In a forced update the prompt's exit button must finish home.
		find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "退出").performClick();
		assertTrue(main.isFinishing());
	}
}
