/*
 * Extracts the archive with zip4j and collects every .zcm file under the destination folder at any
 * depth. It sorts them by the number at the end of the name and replaces the figure's stored
 * frames with one row per file in that order. Failure reaches the listener as false: an invalid
 * zip, an extraction or read error, no frames, or a failed insert. The result is passed through a
 * Handler post to the main looper.
 */
package com.evsara.zhongcaomei.figure.tool;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.evsara.zhongcaomei.figure.sqlite.DatabaseManager;
import com.evsara.zhongcaomei.model.Figure;

import net.lingala.zip4j.core.ZipFile;
import net.lingala.zip4j.exception.ZipException;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * Unzips a downloaded figure archive and stores its frames (*.zcm: 6 header bytes, then the
 * image) in the imagelist table, where PanoramaMainActivity reads them. Runs on the calling
 * thread (Downloader's unzip pool); the listener is called on the main thread.
 */
public class CompressUtil {

	public interface UnZipCompleteListenser {
		void onComplete(boolean complete);
	}

	/**
	 * Frames are ordered by the number before ".zcm" (0-based); the startFrame one becomes the
	 * figure's preIndex, which Downloader saves with the figure.
	 */
	public static void unzip(Context context, Figure figure, String zipPath, String destDir,
			String password, final UnZipCompleteListenser listener) throws ZipException {
		boolean complete = false;
		// A ZipException thrown here leaves the method before the post, so the listener is not
		// called in that case.
		ZipFile zipFile = new ZipFile(zipPath);
		if (zipFile.isValidZipFile()) {
			try {
				if (zipFile.isEncrypted()) {
					zipFile.setPassword(password);
				}
				zipFile.extractAll(destDir);
				complete = saveFrames(context, figure, new File(destDir));
			} catch (ZipException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		// Copied into a final local so the posted Runnable can read it.
		final boolean result = complete;
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				listener.onComplete(result);
			}
		});
	}

	private static boolean saveFrames(Context context, Figure figure, File dir) throws IOException {
		List<File> frames = new ArrayList<File>();
		findFrames(dir, frames);
		// Returning before the delete leaves any frames already stored for this figure in place.
		if (frames.size() == 0) {
			return false;
		}
		Collections.sort(frames, new Comparator<File>() {
			@Override
			public int compare(File a, File b) {
				// Names with equal numbers fall back to name order. For example, "a2.zcm" sorts
				// before "a10.zcm" because 2 < 10, where plain text order would put "a10" first.
				int d = frameIndex(a) - frameIndex(b);
				return d != 0 ? d : a.getName().compareTo(b.getName());
			}
		});
		DatabaseManager manager = DatabaseManager.getInstance(context);
		// Old rows are removed first so unzipping the same figure again does not stack duplicate
		// frames.
		manager.deleteImageList(String.valueOf(figure.getFid()));
		// An out-of-range startFrame falls back to the first frame. For example, startFrame 40
		// with 36 frames gives 0.
		int start = figure.getStartFrame() < frames.size() ? figure.getStartFrame() : 0;
		for (int i = 0; i < frames.size(); i++) {
			byte[] bytes = readFile(frames.get(i));
			// The stored index is the sorted position, not the number in the name. Files 1.zcm and
			// 2.zcm become 0 and 1. A failed insert stops here and keeps the rows inserted before
			// it.
			if (!manager.insertImage(bytes, figure.getFid(), i)) {
				return false;
			}
			if (i == start) {
				figure.setPreIndex(bytes);
			}
		}
		return true;
	}

	private static void findFrames(File dir, List<File> frames) {
		File[] files = dir.listFiles();
		// listFiles gives null when the path is not a readable directory; such a folder adds no
		// frames.
		if (files == null) {
			return;
		}
		for (File f : files) {
			if (f.isDirectory()) {
				findFrames(f, frames);
			} else if (f.getName().toLowerCase().endsWith(".zcm")) {
				frames.add(f);
			}
		}
	}

	private static int frameIndex(File f) {
		// Drops the four characters of ".zcm"; findFrames only passes names with that ending.
		String name = f.getName().substring(0, f.getName().length() - 4);
		int i = name.length();
		// Walks back over trailing digits. "pano_012" gives 12, and a name with no trailing digits
		// gives 0.
		while (i > 0 && Character.isDigit(name.charAt(i - 1))) {
			i--;
		}
		return i < name.length() ? Integer.parseInt(name.substring(i)) : 0;
	}

	private static byte[] readFile(File f) throws IOException {
		InputStream in = new FileInputStream(f);
		try {
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			// The whole file is gathered in memory, 8 KB per read, because it is stored as one
			// byte array.
			byte[] buf = new byte[8192];
			int n;
			while ((n = in.read(buf)) != -1) {
				out.write(buf, 0, n);
			}
			return out.toByteArray();
		} finally {
			in.close();
		}
	}
}
