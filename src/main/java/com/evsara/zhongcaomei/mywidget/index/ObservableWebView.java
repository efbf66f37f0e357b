package com.evsara.zhongcaomei.mywidget.index;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.webkit.WebView;

/**
 * WebView for the strategy and theme pages. A figure page (setIsFigure(true)) is handled by the
 * page's own script, so while it is touched the parents may not take the gesture.
 */
public class ObservableWebView extends WebView {
	private boolean isFigure;

	public ObservableWebView(Context context) {
		super(context);
	}

	public ObservableWebView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public ObservableWebView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public void setIsFigure(boolean isFigure) {
		this.isFigure = isFigure;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (isFigure && getParent() != null) {
			getParent().requestDisallowInterceptTouchEvent(event.getActionMasked() != MotionEvent.ACTION_UP
					&& event.getActionMasked() != MotionEvent.ACTION_CANCEL);
		}
		return super.onTouchEvent(event);
	}
}
