package com.evsara.zhongcaomei.mywidget;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewGroup;

/**
 * ViewPager placed inside a scrolling parent (a list header). While a touch moves it sideways it
 * stops the parent set with setNestedpParent from taking the gesture; a mainly vertical drag is
 * left to the parent.
 */
public class DecoratorViewPager extends ViewPager {
	private ViewGroup nestedpParent;
	private float downX, downY;

	public DecoratorViewPager(Context context) {
		super(context);
	}

	public DecoratorViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setNestedpParent(ViewGroup nestedpParent) {
		this.nestedpParent = nestedpParent;
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		if (nestedpParent != null) {
			switch (ev.getActionMasked()) {
				case MotionEvent.ACTION_DOWN:
					downX = ev.getX();
					downY = ev.getY();
					nestedpParent.requestDisallowInterceptTouchEvent(true);
					break;
				case MotionEvent.ACTION_MOVE:
					float dx = Math.abs(ev.getX() - downX), dy = Math.abs(ev.getY() - downY);
					if (dy > dx) {
						nestedpParent.requestDisallowInterceptTouchEvent(false);
					}
					break;
				case MotionEvent.ACTION_UP:
				case MotionEvent.ACTION_CANCEL:
					nestedpParent.requestDisallowInterceptTouchEvent(false);
					break;
			}
		}
		return super.dispatchTouchEvent(ev);
	}
}
