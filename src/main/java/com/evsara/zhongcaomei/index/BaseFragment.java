package com.evsara.zhongcaomei.index;

import android.support.v4.app.Fragment;

/**
 * Lazy-loading fragment. isVisible follows the pager's user-visible hint, or the hidden state
 * when shown and hidden by a transaction; each time it turns true, lazyLoad and then show run.
 * Subclasses check in lazyLoad that their view is ready.
 */
public abstract class BaseFragment extends Fragment {

	protected boolean isVisible;

	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
		super.setUserVisibleHint(isVisibleToUser);
		onVisibilityChanged(isVisibleToUser);
	}

	@Override
	public void onHiddenChanged(boolean hidden) {
		super.onHiddenChanged(hidden);
		onVisibilityChanged(!hidden);
	}

	private void onVisibilityChanged(boolean visible) {
		isVisible = visible;
		if (visible) {
			lazyLoad();
			show();
		}
	}

	protected abstract void lazyLoad();

	public abstract void show();
}
