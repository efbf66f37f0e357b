/*
 * Receives detector callbacks: drag offsets, fling start and velocity, scale factor and focus.
 */
package com.evsara.zhongcaomei.mywidget.album.gestures;

public interface MOnGestureListener {

	void onDrag(float dx, float dy);

	void onFling(float startX, float startY, float velocityX,
				 float velocityY);

	void onScale(float scaleFactor, float focusX, float focusY);

}
