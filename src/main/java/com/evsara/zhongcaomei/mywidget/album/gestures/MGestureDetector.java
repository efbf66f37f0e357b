/*
 * Contract for a touch detector that reports drag, fling and scale gestures.
 */
package com.evsara.zhongcaomei.mywidget.album.gestures;

import android.view.MotionEvent;

public interface MGestureDetector {

    boolean onTouchEvent(MotionEvent ev);

    boolean isScaling();

    void setOnGestureListener(MOnGestureListener listener);

}
