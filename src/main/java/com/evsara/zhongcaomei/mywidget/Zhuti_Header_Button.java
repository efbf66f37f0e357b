/*
 * Turns a tap on an image into one of four numbered regions and passes it to the listener.
 * onTouchEvent saves where the press went down, and onClick later picks the region from that point
 * and the size given to measuredSize. The result is 0 until measuredSize has set a positive width
 * and height.
 */
package com.evsara.zhongcaomei.mywidget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;

public class Zhuti_Header_Button extends ImageView implements
		View.OnClickListener {
	private float width;
	private float height;
	private OnThemeOnlcickListener listener;
	private float clickX;
	private float clickY;

	public void setListener(OnThemeOnlcickListener listener) {
		this.listener = listener;
	}

	public Zhuti_Header_Button(Context context) {
		super(context);
		init(context);
	}

	public Zhuti_Header_Button(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	public Zhuti_Header_Button(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context);
	}

	private void init(Context context) {
		this.setOnClickListener(this);
	}

	/**
	 * Must be given the view's size in the same pixel units as the touch coordinates, because
	 * getAction compares against these values.
	 */
	public void measuredSize(int width, int height) {
		this.width = width;
		this.height = height;
	}

	@Override
	public void onClick(View v) {
		if (listener != null) {
			listener.onclick(v, getAction());
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (event.getAction() == MotionEvent.ACTION_DOWN) {
			// Saves only the press point, because the click fires on release and getAction needs
			// where the press began.
			clickX = event.getX();
			clickY = event.getY();
		}
		return super.onTouchEvent(event);
	}

	public interface OnThemeOnlcickListener {
		void onclick(View v, int action);
	}

	/**
	 * The left half splits at height*y1 and the right half at height*y2. Example: height 1000,
	 * left side, clickY 500 is above 461.76, so the result is 3; clickY 400 gives 1.
	 */
	private int getAction() {
		int action = 0;
		if (this.width > 0 && this.height > 0) {
			float halfWidth = this.width / 2;
			float y1 = 0.46176046f;
			float y2 = 0.53823954f;
			if (clickX < halfWidth) {
				if (clickY > height * y1) {
					action = 3;
				} else {
					action = 1;
				}
			} else {
				if (clickY > height * y2) {
					action = 4;
				} else {
					action = 2;
				}
			}
		}

		return action;
	}
}
