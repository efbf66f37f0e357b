/*
 * Every event goes first to a ScaleGestureDetector, which reports the pinch factor and focus to
 * the same listener, and then to the drag logic. isScaling is true while a pinch runs, so callers
 * can ignore drags meanwhile.
 */
package com.evsara.zhongcaomei.mywidget.album.gestures;

import android.content.Context;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;

/**
 * Adds pinch scaling through ScaleGestureDetector on top of the multi-pointer drag detector.
 */
public class MFroyoGestureDetector extends MEclairGestureDetector {

	protected final ScaleGestureDetector mDetector;

	public MFroyoGestureDetector(Context context) {
		super(context);
		mDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
			@Override
			public boolean onScale(ScaleGestureDetector detector) {
				float scaleFactor = detector.getScaleFactor();
				// Returning false skips the factor, and the detector then measures the next factor
				// from the last accepted span.
				if (Float.isNaN(scaleFactor) || Float.isInfinite(scaleFactor)) {
					return false;
				}
				if (mListener != null) {
					mListener.onScale(scaleFactor, detector.getFocusX(), detector.getFocusY());
				}
				return true;
			}
		});
	}

	@Override
	public boolean isScaling() {
		return mDetector.isInProgress();
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		// The pinch state is updated before the drag logic sees the same event.
		mDetector.onTouchEvent(ev);
		return super.onTouchEvent(ev);
	}
}
