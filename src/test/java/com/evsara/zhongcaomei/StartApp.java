/*
 * Runs as a plain Java program: main hands StartApp to JUnit, prints each failure's trace and
 * exits with 0 or 1 according to the result. The single test builds the launcher activity, then
 * advances the clock in 100 ms steps until the current screen starts another activity or 5 seconds
 * pass. Each time one is started it moves on to that screen; when a screen starts nothing, it
 * waits one more second and prints that screen's class and its visible texts.
 */
package com.evsara.zhongcaomei;

import android.app.Activity;
import android.content.Intent;

import com.evsara.zhongcaomei.testing.AppDriver;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static org.robolectric.Shadows.shadowOf;

/**
 * The README's start command: starts the launcher under Robolectric against the backend stand-in,
 * follows the screens the app opens by itself, and prints the one it stays on.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

	public static void main(String[] args) {
		Result result = JUnitCore.runClasses(StartApp.class);
		for (Failure failure : result.getFailures()) {
			System.out.println(failure.getTrace());
		}
		System.exit(result.wasSuccessful() ? 0 : 1);
	}

	@Test
	public void start() {
		Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
		Activity screen = Robolectric.buildActivity(NewQidongActivity.class, launch).setup().get();
		while (true) {
			Activity current = screen;
			// A one-slot array, because the lambda cannot assign a local; it also carries the
			// found intent out to the null check below.
			final Intent[] started = new Intent[1];
			AppDriver.waitFor(() -> {
				AppDriver.advance(100);
				return (started[0] = shadowOf(current).peekNextStartedActivity()) != null;
			}, 5000);
			if (started[0] == null) break;
			screen = AppDriver.next(current, 1000);
		}
		AppDriver.waitFor(() -> false, 1000);
		System.out.println("Screen: " + screen.getClass().getName());
		for (String text : AppDriver.texts(screen)) {
			System.out.println("  " + text);
		}
	}
}
