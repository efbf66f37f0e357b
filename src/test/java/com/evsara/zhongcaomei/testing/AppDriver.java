package com.evsara.zhongcaomei.testing;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Rect;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.android.volley.RequestQueue;
import com.evsara.zhongcaomei.NewQidongActivity;
import com.evsara.zhongcaomei.UserContext;
import com.evsara.zhongcaomei.model.User;
import com.evsara.zhongcaomei.utils.filetool.HttpHelp;
import com.google.gson.Gson;
import com.evsara.zhongcaomei.index.MainActivity;
import com.evsara.zhongcaomei.utils.SharePreferenceUtil;
import com.evsara.zhongcaomei.utils.filetool.XmlHelp;

import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Scanner;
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

	/**
	 * Starts the app from its launcher to the home screen, signed in with a seeded phone and password
	 * (or anonymous when phone is null) through the app's own session restore: the login request is
	 * made and its user stored the way the login screen does it. It is not the first run, and the
	 * first-use instructions count as seen.
	 */
	public static MainActivity home(String phone, String password) {
		Context app = RuntimeEnvironment.getApplication();
		// The request queue outlives a test (UserContext is process-wide): an earlier test's answers
		// must not arrive here.
		UserContext.getInstance().getmRequestQueue().cancelAll(r -> true);
		XmlHelp xml = new XmlHelp(app);
		xml.saveinstruction();
		xml.savefirst();
		if (phone != null) {
			UserContext.getInstance().setCurrentUser(new User());
			final User[] signedIn = new User[1];
			Map<String, String> body = new HashMap<>();
			body.put("username", phone);
			body.put("password", password);
			HttpHelp.getInstance().login(new JSONObject(body), (user, error) -> signedIn[0] = user, "test");
			if (!waitFor(() -> signedIn[0] != null, 5000)) throw new AssertionError("login failed");
			SharePreferenceUtil prefs = SharePreferenceUtil.getInstance(app);
			prefs.saveSharedPreferences("intent_token", signedIn[0].getToken());
			prefs.saveSharedPreferences("intent_userjson", new Gson().toJson(signedIn[0]));
		}
		Intent intent = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
		Activity screen = Robolectric.buildActivity(NewQidongActivity.class, intent).setup().get();
		while (!(screen instanceof MainActivity)) {
			Activity current = screen;
			waitFor(() -> {
				advance(100);
				return shadowOf(current).peekNextStartedActivity() != null;
			}, 5000);
			screen = next(current, 1000);
		}
		return (MainActivity) screen;
	}

	/**
	 * Lets the server's answers still on their way reach the app before a test ends (TestMyApplication
	 * calls it after each test). The request queue outlives the test while the main looper is reset,
	 * and Volley holds back any later GET of a URL whose earlier request was never delivered.
	 */
	public static void drain() {
		RequestQueue queue = UserContext.getInstance().getmRequestQueue();
		waitFor(() -> {
			boolean[] busy = new boolean[1];
			queue.cancelAll(r -> {
				busy[0] = true;
				return false;
			});
			return !busy[0];
		}, 5000);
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

	/** Waits for the activity to start another screen (explicit or implicit intent) and starts that screen as the system would. */
	@SuppressWarnings("unchecked")
	public static <T extends Activity> T next(Activity from, long timeoutMs) {
		final Intent[] started = new Intent[1];
		waitFor(() -> (started[0] = shadowOf(from).getNextStartedActivity()) != null, timeoutMs);
		if (started[0] == null) throw new AssertionError(from.getClass().getSimpleName() + " started nothing");
		try {
			// An implicit intent (such as the chat SDK's rong:// VIEW) goes to the activity the manifest matches.
			String name = started[0].getComponent() != null ? started[0].getComponent().getClassName()
					: from.getPackageManager().resolveActivity(started[0], 0).activityInfo.name;
			Class<T> cls = (Class<T>) Class.forName(name);
			return Robolectric.buildActivity(cls, started[0]).setup().get();
		} catch (ClassNotFoundException e) {
			throw new AssertionError(e);
		}
	}

	/** Counts the hearts that go into (index 0) and leave (index 1) a heart layer from now on. */
	public static int[] countHearts(ViewGroup layer) {
		int[] n = new int[2];
		layer.setOnHierarchyChangeListener(new ViewGroup.OnHierarchyChangeListener() {
			@Override
			public void onChildViewAdded(View parent, View child) {
				n[0]++;
			}

			@Override
			public void onChildViewRemoved(View parent, View child) {
				n[1]++;
			}
		});
		return n;
	}

	/** A GET of the server stand-in with a user's token (none when null), as JSON. */
	public static JSONObject get(String path, String token) throws Exception {
		URLConnection c = new URL(backend().baseUrl() + path).openConnection();
		if (token != null) c.setRequestProperty("Authorization", token);
		try (InputStream in = c.getInputStream()) {
			return new JSONObject(new Scanner(in, "UTF-8").useDelimiter("\\A").next());
		}
	}

	/** A request straight to the server stand-in (another device's doing); answers the status. */
	public static int http(String method, String path, String token, String... json) throws Exception {
		HttpURLConnection c = (HttpURLConnection) new URL(backend().baseUrl() + path).openConnection();
		c.setRequestMethod(method);
		if (token != null) c.setRequestProperty("Authorization", token);
		if (json.length > 0) {
			c.setDoOutput(true);
			c.setRequestProperty("Content-Type", "application/json");
			c.getOutputStream().write(json[0].getBytes(StandardCharsets.UTF_8));
		}
		return c.getResponseCode();
	}

	/**
	 * Asserts that a user can reach the view to tap it: shown, with a size, and wholly inside its window
	 * and its parents once any scrolling container holding it has scrolled it into view. Answers the view.
	 */
	public static <T extends View> T onScreen(T view) {
		view.requestRectangleOnScreen(new Rect(0, 0, view.getWidth(), view.getHeight()), true);
		shadowOf(Looper.getMainLooper()).idle();
		Rect shown = new Rect();
		int[] at = new int[2];
		view.getLocationInWindow(at);
		View window = view.getRootView();
		boolean inside = view.isShown() && view.getWidth() > 0 && view.getHeight() > 0
				&& view.getGlobalVisibleRect(shown) && shown.width() == view.getWidth() && shown.height() == view.getHeight()
				&& at[0] >= 0 && at[1] >= 0 && at[0] + view.getWidth() <= window.getWidth() && at[1] + view.getHeight() <= window.getHeight();
		if (!inside) throw new AssertionError(view.getResources().getResourceName(view.getId()) + " can't be tapped: "
				+ view.getWidth() + "x" + view.getHeight() + " at " + at[0] + "," + at[1] + " shown " + shown.toShortString()
				+ " in a window of " + window.getWidth() + "x" + window.getHeight());
		return view;
	}

	/** The shown view with this text under root, or null. */
	public static View withText(View root, String text) {
		if (root.getVisibility() != View.VISIBLE) return null;
		if (root instanceof TextView && text.equals(((TextView) root).getText().toString())) return root;
		for (int i = 0; root instanceof ViewGroup && i < ((ViewGroup) root).getChildCount(); i++) {
			View hit = withText(((ViewGroup) root).getChildAt(i), text);
			if (hit != null) return hit;
		}
		return null;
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
