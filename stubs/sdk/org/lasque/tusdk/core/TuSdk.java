// Stand-in for the TuSdk entry point: the message hub shows its texts as toasts.
package org.lasque.tusdk.core;

import android.content.Context;
import android.widget.Toast;

public class TuSdk {
	private static final MessageHub hub = new MessageHub();

	public static MessageHub messageHub() {
		return hub;
	}

	/** Status, success and error texts; a status stays up until dismissed. */
	public static class MessageHub {
		private Toast toast;

		public void setStatus(Context context, String text) {
			show(context, text, Toast.LENGTH_LONG);
		}

		public void setStatus(Context context, int resId) {
			setStatus(context, context.getString(resId));
		}

		public void showSuccess(Context context, String text) {
			show(context, text, Toast.LENGTH_SHORT);
		}

		public void showError(Context context, String text) {
			show(context, text, Toast.LENGTH_SHORT);
		}

		public void dismiss() {
			dismissRightNow();
		}

		public void dismissRightNow() {
			if (toast != null) toast.cancel();
			toast = null;
		}

		private void show(Context context, String text, int duration) {
			dismissRightNow();
			toast = Toast.makeText(context, text, duration);
			toast.show();
		}
	}
}
