package com.evsara.zhongcaomei.mywidget.trade_widget.cascade.view;

/**
 * callback
 */

public interface OnWheelClickedListener {
    /**
     * callback
     */
    void onItemClicked(WheelView wheel, int itemIndex);
}
