package com.evsara.zhongcaomei.testing;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.robolectric.Robolectric;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import stub.backend.BackendServer;

/** Test-side host helpers: the backend stand-in, the main looper, and following started screens. */
public final class AppDriver {
	private static BackendServer server;

	private AppDriver() {
	}

	/** One backend stand-in per test JVM; the app is pointed at it before its classes load. */
	public static synchronized BackendServer backend() {
		if (server == null) {
			try {
				server = new BackendServer();
				server.start();
			} catch (Exception e) {
				throw new IllegalStateException(e);
			}
			server.setAppProperties();
		}
		return server;
	}

	/** Runs the main looper (answers from the server arrive there) until the condition holds. */
	public static boolean waitFor(BooleanSupplier condition, long timeoutMs) {
		long end = System.nanoTime() + timeoutMs * 1000000L;
		while (true) {
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.getAsBoolean()) return true;
			if (System.nanoTime() > end) return false;
			try {
				Thread.sleep(10);
			} catch (InterruptedException e) {
				return false;
			}
		}
	}

	/** Lets the main looper's clock run on, for the app's delayed steps. */
	public static void advance(long ms) {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
	}

	/** Waits for the activity to start another screen and starts that screen as the system would. */
	@SuppressWarnings("unchecked")
	public static <T extends Activity> T next(Activity from, long timeoutMs) {
		final Intent[] started = new Intent[1];
		waitFor(() -> (started[0] = shadowOf(from).getNextStartedActivity()) != null, timeoutMs);
		if (started[0] == null) throw new AssertionError(from.getClass().getSimpleName() + " started nothing");
		try {
			Class<T> cls = (Class<T>) Class.forName(started[0].getComponent().getClassName());
			return Robolectric.buildActivity(cls, started[0]).setup().get();
		} catch (ClassNotFoundException e) {
			throw new AssertionError(e);
		}
	}

	/** The texts of the shown text views of a screen, in layout order. */
	public static List<String> texts(Activity activity) {
		List<String> out = new ArrayList<>();
		collect(activity.getWindow().getDecorView(), out);
		return out;
	}

	private static void collect(View v, List<String> out) {
		if (v.getVisibility() != View.VISIBLE) return;
		if (v instanceof TextView) {
			CharSequence t = ((TextView) v).getText();
			if (t != null && t.length() > 0) out.add(t.toString());
		}
		if (v instanceof ViewGroup) {
			ViewGroup g = (ViewGroup) v;
			for (int i = 0; i < g.getChildCount(); i++) collect(g.getChildAt(i), out);
		}
	}
}
