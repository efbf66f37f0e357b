package com.evsara.zhongcaomei.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

/**
 * The saved sign-in (intent_token, intent_userjson, intent_phone; intent_password is kept empty)
 * and one-off flags, in the default preferences, the file UserContext.getSharedPreferences() also
 * writes on logout.
 */
public class SharePreferenceUtil {

	private final SharedPreferences sp;

	private SharePreferenceUtil(Context context) {
		sp = PreferenceManager.getDefaultSharedPreferences(context);
	}

	public static SharePreferenceUtil getInstance(Context context) {
		return new SharePreferenceUtil(context);
	}

	public void saveSharedPreferences(String key, String value) {
		sp.edit().putString(key, value).apply();
	}

	public void saveSharedPreferences(String key, boolean value) {
		sp.edit().putBoolean(key, value).apply();
	}

	/** "" when not saved. */
	public String loadStringSharedPreference(String key) {
		return sp.getString(key, "");
	}

	public boolean loadBooleanSharedPreference(String key) {
		return sp.getBoolean(key, false);
	}

	public void removeAllKey() {
		sp.edit().clear().apply();
	}
}
