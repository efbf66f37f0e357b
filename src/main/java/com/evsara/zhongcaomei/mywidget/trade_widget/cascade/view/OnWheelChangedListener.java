package com.evsara.zhongcaomei.mywidget.trade_widget.cascade.view;

/**
 * callback
 */

public interface OnWheelChangedListener {
    
    /**
     * callback
     */
    void onChanged(WheelView wheel, int oldValue, int newValue);
}
