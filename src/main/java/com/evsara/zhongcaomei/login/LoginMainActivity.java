package com.evsara.zhongcaomei.login;

import android.content.Intent;
import android.os.Bundle;

import com.evsara.zhongcaomei.R;
import com.evsara.zhongcaomei.login.interfacetool.BackHandledFragment;
import com.evsara.zhongcaomei.utils.base.BaseFragmentActivity;
import com.umeng.socialize.UMShareAPI;

/**
 * Login gate started by UserContext.showLogin (request 9001). It hosts the login fragments in
 * login_content; they replace each other there (back stack "zcm") and finish this activity once
 * the user is logged in or goes on as a guest. The caller reads the login from UserContext.
 */
public class LoginMainActivity extends BaseFragmentActivity implements BackHandledFragment.BackHandledInterface {
	private static final String TAG_MAIN = "login_main";
	private BackHandledFragment selectedFragment;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.login_main_activity);
		LoginMainFragment mainFragment;
		if (savedInstanceState == null) {
			mainFragment = new LoginMainFragment();
			getSupportFragmentManager().beginTransaction().add(R.id.login_content, mainFragment, TAG_MAIN).commit();
		} else {
			mainFragment = (LoginMainFragment) getSupportFragmentManager().findFragmentByTag(TAG_MAIN);
		}
		if (mainFragment != null) {
			// The social buttons sign in through this API.
			mainFragment.setShareAPI(UMShareAPI.get(this), this);
			// Plays the buttons' animation once the fragment is ready.
			mainFragment.setVisible();
		}
	}

	@Override
	public void setSelectedFragment(BackHandledFragment selectedFragment) {
		this.selectedFragment = selectedFragment;
	}

	/**
	 * The fragment shown gets the key first; otherwise back pops the fragment stack, and on the
	 * first screen it closes the gate without a login.
	 */
	@Override
	public void onBackPressed() {
		if (selectedFragment == null || !selectedFragment.onBackPressed()) {
			super.onBackPressed();
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// QQ, Weibo and WeChat sign-in come back here.
		UMShareAPI.get(this).onActivityResult(requestCode, resultCode, data);
	}
}
