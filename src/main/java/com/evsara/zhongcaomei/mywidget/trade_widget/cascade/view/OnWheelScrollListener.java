package com.evsara.zhongcaomei.mywidget.trade_widget.cascade.view;

/**
 * Interface for callback
 */
public interface OnWheelScrollListener {
    /**
     * start
     */
    void onScrollingStarted(WheelView wheel);
    
    /**
     * end
     */
    void onScrollingFinished(WheelView wheel);
}
