// Stand-in for the Ping++ payment SDK: starts no payment and answers onActivityResult "cancel" (not paid) unless a test called setNextResult.
package com.pingplusplus.android;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public class Pingpp {
	public static final int REQUEST_CODE_PAYMENT = 1;
	private static String nextResult;

	/** Test hook: the next payment answers with this pay_result ("success", "fail", "cancel" or "invalid"). */
	public static void setNextResult(String result) {
		nextResult = result;
	}

	/** Hands the activity the result the payment screen would return (RESULT_OK with pay_result, error_msg, extra_msg). */
	public static void createPayment(final Activity activity, String charge) {
		String result = nextResult != null ? nextResult : "cancel";
		nextResult = null;
		final Intent data = new Intent();
		data.putExtra("pay_result", result);
		data.putExtra("error_msg", "cancel".equals(result) ? "user_cancelled" : "");
		data.putExtra("extra_msg", "");
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				try {
					Method m = Activity.class.getDeclaredMethod("onActivityResult", int.class, int.class, Intent.class);
					m.setAccessible(true);
					m.invoke(activity, REQUEST_CODE_PAYMENT, Activity.RESULT_OK, data);
				} catch (InvocationTargetException e) {
					throw e.getCause() instanceof RuntimeException ? (RuntimeException) e.getCause() : new RuntimeException(e.getCause());
				} catch (ReflectiveOperationException e) {
					throw new RuntimeException(e);
				}
			}
		});
	}
}
