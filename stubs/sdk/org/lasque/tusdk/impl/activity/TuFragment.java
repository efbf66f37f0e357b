// Stand-in for the TuSdk screen base: presenting it does its work on the main looper instead of showing a screen.
package org.lasque.tusdk.impl.activity;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.Fragment;

import org.lasque.tusdk.core.TuSdk;

public class TuFragment extends Fragment {
	protected Activity host;

	/** Called where the SDK would open this screen. */
	public void present(Activity host) {
		this.host = host;
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				onPresented();
			}
		});
	}

	protected void onPresented() {
	}

	public void pushFragment(TuFragment fragment) {
		fragment.present(host);
	}

	// No screen was opened, so there is nothing to close.
	public void dismissActivity() {
	}

	public void dismissActivityWithAnim() {
	}

	public void hubDismissRightNow() {
		TuSdk.messageHub().dismissRightNow();
	}
}
