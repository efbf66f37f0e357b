/*
 * Follows the driving pointer by its id and, before handing each event to the single-pointer
 * logic, turns that id into the index that getActiveX and getActiveY read. DOWN takes the first
 * pointer, and UP and CANCEL clear it. A POINTER_UP of the active pointer switches to another
 * pointer and resets the last touch point to it, so the next move's delta starts from there.
 */
package com.evsara.zhongcaomei.mywidget.album.gestures;

import android.content.Context;
import android.view.MotionEvent;

/**
 * Follows one active pointer through multi-touch: when it lifts, another pointer takes over, so
 * drags do not jump.
 */
public class MEclairGestureDetector extends MCupcakeGestureDetector {

	private static final int INVALID_POINTER_ID = -1;
	private int mActivePointerId = INVALID_POINTER_ID;
	private int mActivePointerIndex = 0;

	public MEclairGestureDetector(Context context) {
		super(context);
	}

	@Override
	float getActiveX(MotionEvent ev) {
		try {
			// If the index does not fit this event, any exception falls back to the first pointer.
			return ev.getX(mActivePointerIndex);
		} catch (Exception e) {
			return ev.getX();
		}
	}

	@Override
	float getActiveY(MotionEvent ev) {
		try {
			return ev.getY(mActivePointerIndex);
		} catch (Exception e) {
			return ev.getY();
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		switch (ev.getActionMasked()) {
			case MotionEvent.ACTION_DOWN:
				mActivePointerId = ev.getPointerId(0);
				break;
			case MotionEvent.ACTION_CANCEL:
			case MotionEvent.ACTION_UP:
				mActivePointerId = INVALID_POINTER_ID;
				break;
			case MotionEvent.ACTION_POINTER_UP: {
				final int pointerIndex = ev.getActionIndex();
				if (ev.getPointerId(pointerIndex) == mActivePointerId) {
					// The active pointer lifted: hand over to another one and restart from its spot.
					final int newPointerIndex = pointerIndex == 0 ? 1 : 0;
					mActivePointerId = ev.getPointerId(newPointerIndex);
					mLastTouchX = ev.getX(newPointerIndex);
					mLastTouchY = ev.getY(newPointerIndex);
				}
				break;
			}
		}
		// findPointerIndex gives -1 when the id is not in this event, and then index 0 is used.
		int index = ev.findPointerIndex(mActivePointerId != INVALID_POINTER_ID ? mActivePointerId : 0);
		mActivePointerIndex = index < 0 ? 0 : index;
		return super.onTouchEvent(ev);
	}
}
