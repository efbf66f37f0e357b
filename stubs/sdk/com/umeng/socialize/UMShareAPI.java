// Stand-in for Umeng social's UMShareAPI: sign-in and share answer "cancelled" on the main looper unless a test calls setAnswer first.
package com.umeng.socialize;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import com.umeng.socialize.bean.SHARE_MEDIA;

import java.util.HashMap;
import java.util.Map;

/**
 * Answers sign-in and share requests from a static test setting: setAnswer stores an outcome and
 * optional data, and each later call posts that outcome to its listener on the main looper,
 * opening no platform app or login page, unlike Umeng.
 */
public class UMShareAPI {
	public static final int ANSWER_CANCEL = 0, ANSWER_SUCCESS = 1, ANSWER_ERROR = 2;
	private static final int ACTION_AUTHORIZE = 0, ACTION_GET_PROFILE = 2;

	private static final UMShareAPI sInstance = new UMShareAPI();
	private static int sAnswer = ANSWER_CANCEL;
	private static Map<String, String> sData;

	/**
	 * Test hook: the answer every later sign-in and share gets, until set again. data is what a
	 * successful sign-in hands the listener; null gives a sample with the fields the app reads.
	 */
	public static void setAnswer(int answer, Map<String, String> data) {
		sAnswer = answer;
		sData = data;
	}

	public static UMShareAPI get(Context context) {
		return sInstance;
	}

	public void doOauthVerify(Activity activity, SHARE_MEDIA platform, UMAuthListener listener) {
		answer(platform, ACTION_AUTHORIZE, listener);
	}

	public void getPlatformInfo(Activity activity, SHARE_MEDIA platform, UMAuthListener listener) {
		answer(platform, ACTION_GET_PROFILE, listener);
	}

	/**
	 * This does nothing here, while Umeng passes the platform login screen's result on to its
	 * handler.
	 */
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
	}

	private void answer(final SHARE_MEDIA platform, final int action, final UMAuthListener listener) {
		final int answer = sAnswer;
		final Map<String, String> data = sData != null ? new HashMap<String, String>(sData) : sample();
		post(() -> {
			if (answer == ANSWER_SUCCESS) listener.onComplete(platform, action, data);
			else if (answer == ANSWER_ERROR) listener.onError(platform, action, new Throwable("stand-in error"));
			else listener.onCancel(platform, action);
		});
	}

	static void answer(final SHARE_MEDIA platform, final UMShareListener listener) {
		if (listener == null) return;
		final int answer = sAnswer;
		post(() -> {
			if (answer == ANSWER_SUCCESS) listener.onResult(platform);
			else if (answer == ANSWER_ERROR) listener.onError(platform, new Throwable("stand-in error"));
			else listener.onCancel(platform);
		});
	}

	private static void post(Runnable r) {
		new Handler(Looper.getMainLooper()).post(r);
	}

	private static Map<String, String> sample() {
		Map<String, String> m = new HashMap<String, String>();
		m.put("uid", "10001");
		m.put("openid", "oSampleOpenId10001");
		m.put("access_token", "sample-access-token");
		m.put("refresh_token", "sample-refresh-token");
		m.put("screen_name", "sample user");
		m.put("nickname", "sample user");
		m.put("profile_image_url", "http://127.0.0.1/sample-head.png");
		m.put("headimgurl", "http://127.0.0.1/sample-head.png");
		return m;
	}
}
