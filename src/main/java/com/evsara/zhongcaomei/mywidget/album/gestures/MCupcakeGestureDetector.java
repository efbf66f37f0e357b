/*
 * Turns the touch events of one pointer into drag and fling callbacks for the listener. On
 * ACTION_DOWN it starts a velocity tracker and remembers the touch point. Later moves only count
 * as a drag once the distance from that point reaches the touch slop; after that, each move
 * reports its delta and moves the reference point. On ACTION_UP after a drag, the tracked velocity
 * decides whether a fling is reported, and UP and CANCEL both recycle the tracker. Subclasses
 * choose which pointer is read by overriding getActiveX and getActiveY.
 */
package com.evsara.zhongcaomei.mywidget.album.gestures;

import android.content.Context;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.ViewConfiguration;

/**
 * Single-pointer detector: reports drags once the touch slop is passed, and a fling on release
 * when the velocity is high enough. It never scales.
 */
public class MCupcakeGestureDetector implements MGestureDetector {

	protected MOnGestureListener mListener;
	float mLastTouchX;
	float mLastTouchY;
	final float mTouchSlop;
	final float mMinimumVelocity;
	private VelocityTracker mVelocityTracker;
	private boolean mIsDragging;

	public MCupcakeGestureDetector(Context context) {
		ViewConfiguration configuration = ViewConfiguration.get(context);
		mMinimumVelocity = configuration.getScaledMinimumFlingVelocity();
		mTouchSlop = configuration.getScaledTouchSlop();
	}

	@Override
	public void setOnGestureListener(MOnGestureListener listener) {
		mListener = listener;
	}

	float getActiveX(MotionEvent ev) {
		return ev.getX();
	}

	float getActiveY(MotionEvent ev) {
		return ev.getY();
	}

	@Override
	public boolean isScaling() {
		return false;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		switch (ev.getActionMasked()) {
			case MotionEvent.ACTION_DOWN:
				mVelocityTracker = VelocityTracker.obtain();
				mVelocityTracker.addMovement(ev);
				mLastTouchX = getActiveX(ev);
				mLastTouchY = getActiveY(ev);
				mIsDragging = false;
				break;
			case MotionEvent.ACTION_MOVE: {
				final float x = getActiveX(ev), y = getActiveY(ev);
				final float dx = x - mLastTouchX, dy = y - mLastTouchY;
				if (!mIsDragging) {
					// The distance is measured from the last reported point. For example, with a
					// slop of 8 px a move of dx 6, dy 6 gives about 8.49, so dragging starts and
					// that whole 6, 6 delta goes to onDrag.
					mIsDragging = Math.sqrt(dx * dx + dy * dy) >= mTouchSlop;
				}
				if (mIsDragging) {
					if (mListener != null) {
						mListener.onDrag(dx, dy);
					}
					// The reference point only moves once dragging, so until the slop is passed
					// the distance keeps growing from the DOWN point.
					mLastTouchX = x;
					mLastTouchY = y;
					if (mVelocityTracker != null) {
						mVelocityTracker.addMovement(ev);
					}
				}
				break;
			}
			case MotionEvent.ACTION_CANCEL:
				recycleTracker();
				break;
			case MotionEvent.ACTION_UP:
				if (mIsDragging && mVelocityTracker != null) {
					mLastTouchX = getActiveX(ev);
					mLastTouchY = getActiveY(ev);
					mVelocityTracker.addMovement(ev);
					// 1000 gives pixels per second, the same unit as the scaled minimum fling
					// velocity it is compared with.
					mVelocityTracker.computeCurrentVelocity(1000);
					final float vX = mVelocityTracker.getXVelocity(), vY = mVelocityTracker.getYVelocity();
					// The fling listener gets the velocity with the finger's direction reversed, which
					// is the direction the content scroller runs in.
					if (Math.max(Math.abs(vX), Math.abs(vY)) >= mMinimumVelocity && mListener != null) {
						mListener.onFling(mLastTouchX, mLastTouchY, -vX, -vY);
					}
				}
				recycleTracker();
				break;
		}
		// Every event is reported as handled.
		return true;
	}

	private void recycleTracker() {
		if (mVelocityTracker != null) {
			mVelocityTracker.recycle();
			mVelocityTracker = null;
		}
	}
}
