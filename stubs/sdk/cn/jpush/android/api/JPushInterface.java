// Stand-in for JPush's JPushInterface: no push service is reached; calls are accepted and an alias call answers success (0) on the main looper.
package cn.jpush.android.api;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class JPushInterface {

	public static void init(Context context) {
	}

	public static void onResume(Context context) {
	}

	public static void onPause(Context context) {
	}

	private static String sAlias;

	/** Test hook: the alias last set (null before any call). */
	public static String getAlias() {
		return sAlias;
	}

	public static void setAlias(Context context, final String alias, final TagAliasCallback callback) {
		sAlias = alias;
		if (callback != null) new Handler(Looper.getMainLooper()).post(() -> callback.gotResult(0, alias, null));
	}
}
