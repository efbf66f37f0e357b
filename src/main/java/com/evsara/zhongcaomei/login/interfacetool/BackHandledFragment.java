package com.evsara.zhongcaomei.login.interfacetool;

import android.support.v4.app.Fragment;

/**
 * A fragment that gets the first chance at the back key. On start it registers itself with a host
 * activity that implements BackHandledInterface; the host then calls onBackPressed first.
 */
public abstract class BackHandledFragment extends Fragment {

	/**
	 * @return true when the fragment handled back itself
	 */
	public abstract boolean onBackPressed();

	@Override
	public void onStart() {
		super.onStart();
		if (getActivity() instanceof BackHandledInterface) {
			((BackHandledInterface) getActivity()).setSelectedFragment(this);
		}
	}

	public interface BackHandledInterface {
		void setSelectedFragment(BackHandledFragment selectedFragment);
	}
}
