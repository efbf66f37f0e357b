// Stand-in for the TuSdk component base: showComponent hands the delegate the component's result on the main looper.
package org.lasque.tusdk.modules.components;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import org.lasque.tusdk.core.TuSdkResult;
import org.lasque.tusdk.impl.activity.TuFragment;

public abstract class TuSdkComponent {
	public interface TuSdkComponentDelegate {
		void onComponentFinished(TuSdkResult result, Error error, TuFragment lastFragment);
	}

	protected final Activity activity;
	protected final TuSdkComponentDelegate delegate;
	public boolean autoDismissWhenCompleted;

	protected TuSdkComponent(Activity activity, TuSdkComponentDelegate delegate) {
		this.activity = activity;
		this.delegate = delegate;
	}

	/**
	 * The flag is stored, but this stub never reads it, since it shows no screen to dismiss.
	 */
	public TuSdkComponent setAutoDismissWhenCompleted(boolean b) {
		autoDismissWhenCompleted = b;
		return this;
	}

	protected abstract TuSdkResult result();

	public void showComponent() {
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				delegate.onComponentFinished(result(), null, null);
			}
		});
	}
}
