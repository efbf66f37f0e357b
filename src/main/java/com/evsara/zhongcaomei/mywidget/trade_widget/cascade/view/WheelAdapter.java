/*
 * Text-based wheel data: item count, item string by index, maximum length.
 */
package com.evsara.zhongcaomei.mywidget.trade_widget.cascade.view;

public interface WheelAdapter {
    int getItemsCount();
    
     String getItem(int index);
     
     int getMaximumLength();
}
