/*
 * ViewPager that can hand its touches to a ScrollLayout. When one is set and isIntercept is true,
 * every event goes to that layout instead of the pager.
 */
package com.evsara.zhongcaomei.mywidget;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

import com.evsara.zhongcaomei.mywidget.draggridview.ui.ScrollLayout;

public class FigrueViewPage extends ViewPager {

	private ScrollLayout scrollLayout;

	public boolean isIntercept = false;

	public void setScrollLayout(ScrollLayout scrollLayout) {
		this.scrollLayout = scrollLayout;
	}

	public void setIsIntercept(boolean isIntercept) {
		this.isIntercept = isIntercept;
	}

	public FigrueViewPage(Context context) {
		super(context);
	}

	public FigrueViewPage(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		// Stays true while redirecting, so the pager keeps receiving the rest of the gesture.
		boolean handled = true;
		if (scrollLayout != null && isIntercept) {
			scrollLayout.dispatchTouchEvent(ev);
		} else
			handled = super.dispatchTouchEvent(ev);
		return handled;
	}

}
