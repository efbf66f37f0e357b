/*
 * Sends system and app broadcasts and back presses to the home screen, then checks the reactions.
 * A connectivity change must update UserContext's net state, a message broadcast must become a
 * toast, and two back presses must kill the process. Each test reads its result through
 * Robolectric shadows.
 */
package com.evsara.zhongcaomei.index;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Process;

import com.evsara.zhongcaomei.UserContext;
import com.evsara.zhongcaomei.testing.AppDriver;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowProcess;
import org.robolectric.shadows.ShadowToast;

/** J84 the network state receiver, J85 the push message toast, and the double-back exit. */
@RunWith(RobolectricTestRunner.class)
public class HomeReceiversTest {

	@Test
	public void networkChangesReachTheAppState() {
		Context app = RuntimeEnvironment.getApplication();
		ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
		// Each row pairs a network type with the net state expected: Wi-Fi gives 2 and mobile
		// gives 1. A type of -1 sets no active network at all (null) and must give -1.
		int[][] cases = {{ConnectivityManager.TYPE_WIFI, 2}, {ConnectivityManager.TYPE_MOBILE, 1}, {-1, -1}};
		for (int[] c : cases) {
			shadowOf(cm).setActiveNetworkInfo(c[0] < 0 ? null : ShadowNetworkInfo.newInstance(
					NetworkInfo.DetailedState.CONNECTED, c[0], 0, true, NetworkInfo.State.CONNECTED));
			app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
			// Waits up to 1000 for the receiver to run, then asserts anyway, so a timeout reports
			// the value actually held.
			AppDriver.waitFor(() -> UserContext.getInstance().getNetState() == c[1], 1000);
			assertEquals(c[1], UserContext.getInstance().getNetState());
		}
	}

	@Test
	public void aPushMessageIsToastedOnHome() {
		MainActivity main = AppDriver.home(null, null);
		main.sendBroadcast(new Intent(MainActivity.MESSAGE_RECEIVED_ACTION)
				.putExtra(MainActivity.KEY_MESSAGE, "新活动上线").putExtra(MainActivity.KEY_EXTRAS, "{\"id\":1}"));
		// The toast labels the message and the extras on separate lines with a trailing newline,
		// so the whole string must match exactly.
		String shown = "message : 新活动上线\nextras : {\"id\":1}\n";
		assertTrue(AppDriver.waitFor(() -> shown.equals(ShadowToast.getTextOfLatestToast()), 1000));
	}

	@Test
	public void backTwiceEndsTheApp() {
		MainActivity main = AppDriver.home(null, null);
		// Clears earlier kill records so that wasKilled reflects only the presses in this test.
		ShadowProcess.clearKilledProcesses();
		main.onBackPressed();
		assertEquals("再按一次退出", ShadowToast.getTextOfLatestToast());
		// The first press only warns; the second, sent straight after, is the one that kills the
		// process.
		assertFalse(ShadowProcess.wasKilled(Process.myPid()));
		main.onBackPressed();
		assertTrue(ShadowProcess.wasKilled(Process.myPid()));
	}
}
