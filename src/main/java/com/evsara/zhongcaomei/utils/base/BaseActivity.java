package com.evsara.zhongcaomei.utils.base;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.evsara.zhongcaomei.NewQidongActivity;
import com.evsara.zhongcaomei.UserContext;

/**
 * Base of the app's plain activities. When the system recreates one after the process was killed,
 * the state NewQidongActivity set up (screen size, user, categories) is gone, and onRecover runs.
 */
public class BaseActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// A saved state with no screen width in UserContext means a new process, not a rotation.
		if (savedInstanceState != null
				&& (UserContext.getInstance() == null || UserContext.getInstance().getWidth() == 0)) {
			onRecover();
		}
	}

	/**
	 * By default the app starts again from the launch screen and this activity closes. Screens
	 * that need none of that state override it.
	 */
	protected void onRecover() {
		Intent intent = new Intent(this, NewQidongActivity.class);
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
		startActivity(intent);
		finish();
	}
}
