// Stand-in for afinal's FinalHttp: download really fetches the URL to a file on a background thread (HttpURLConnection), resuming a partial file when asked.
package net.tsz.afinal;

import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

import net.tsz.afinal.http.AjaxCallBack;
import net.tsz.afinal.http.HttpHandler;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class FinalHttp {
	/** Least time between two onLoading reports, in ms; the last report (current == count) always comes. */
	private static final long RATE = 1000;
	private final Handler main = new Handler(Looper.getMainLooper());

	public HttpHandler<File> download(final String url, final String target, final boolean isResume, final AjaxCallBack<File> callback) {
		final HttpHandler<File> handler = new HttpHandler<File>();
		post(handler, new Runnable() {
			@Override
			public void run() {
				callback.onStart();
			}
		});
		new Thread(new Runnable() {
			@Override
			public void run() {
				File file = new File(target);
				try {
					fetch(url, file, isResume, callback, handler);
				} catch (final IOException e) {
					if (!handler.isStop()) post(handler, new Runnable() {
						@Override
						public void run() {
							callback.onFailure(e, 0, e.getMessage());
						}
					});
				}
			}
		}).start();
		return handler;
	}

	private void fetch(String url, final File file, boolean isResume, final AjaxCallBack<File> callback, HttpHandler<File> handler) throws IOException {
		long have = isResume && file.exists() ? file.length() : 0;
		HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
		try {
			if (have > 0) conn.setRequestProperty("Range", "bytes=" + have + "-");
			final int code = conn.getResponseCode();
			// A 416 on a resumed download counts as success here, while afinal reports any status
			// of 300 or above as failure, adding for 416 only a hint that the download may be
			// complete.
			if (code == 416 && have > 0) { // the file is already complete
				report(handler, callback, have, have);
				succeed(handler, callback, file);
				return;
			}
			if (code / 100 != 2) {
				final String msg = conn.getResponseMessage();
				post(handler, new Runnable() {
					@Override
					public void run() {
						callback.onFailure(new IOException("HTTP " + code + " " + msg), code, msg);
					}
				});
				return;
			}
			if (code != 206) have = 0;
			long length = conn.getContentLengthLong();
			long count = length < 0 ? 0 : have + length;
			long current = have;
			long last = 0;
			InputStream in = conn.getInputStream();
			OutputStream out = new FileOutputStream(file, have > 0);
			try {
				byte[] buf = new byte[8192];
				for (int n; (n = in.read(buf)) > 0; ) {
					if (handler.isStop()) return;
					out.write(buf, 0, n);
					current += n;
					if (SystemClock.uptimeMillis() - last >= RATE && current != count) {
						last = SystemClock.uptimeMillis();
						report(handler, callback, count, current);
					}
				}
			} finally {
				out.close();
				in.close();
			}
			report(handler, callback, current, current);
			succeed(handler, callback, file);
		} finally {
			conn.disconnect();
		}
	}

	private void report(HttpHandler<File> handler, final AjaxCallBack<File> callback, final long count, final long current) {
		post(handler, new Runnable() {
			@Override
			public void run() {
				callback.onLoading(count, current);
			}
		});
	}

	private void succeed(HttpHandler<File> handler, final AjaxCallBack<File> callback, final File file) {
		post(handler, new Runnable() {
			@Override
			public void run() {
				callback.onSuccess(file);
			}
		});
	}

	/** Runs r on the main looper unless the download was stopped meanwhile. */
	private void post(final HttpHandler<File> handler, final Runnable r) {
		main.post(new Runnable() {
			@Override
			public void run() {
				if (!handler.isStop()) r.run();
			}
		});
	}
}
