/*
 * ListView that shows a separate changeView while the list's first visible position is 0 and hides
 * it (GONE) otherwise. The check runs again on every scroll change. Nothing is toggled until a
 * non-null header has been added and setChangeView has supplied a view.
 */
package com.evsara.zhongcaomei.mywidget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ListView;

/**
 * 有头部，头部变化的ListView
 */
public class HeadChangeListView extends ListView {

    private boolean hasHeadView = false;
    private View changeView;

    public HeadChangeListView(Context context) {
        super(context);
    }

    public HeadChangeListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public HeadChangeListView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setChangeView(View changeView){
        this.changeView=changeView;
    }

    @Override
    public void addHeaderView(View v) {
        if (v!=null){
            // Once set, the flag stays true; nothing here clears it.
            hasHeadView=true;
        }
        super.addHeaderView(v);
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);
        if (hasHeadView) {
            // Position 0 is the first header, so changeView is visible only while that header row
            // is at least partly on screen.
            if (getFirstVisiblePosition() == 0) {
                if (changeView!=null) {
                    change(true);
                }
            } else {
                if (changeView!=null) {
                    change(false);
                }
            }
        }
    }

    private void change(boolean isShow){
        if (isShow) {
            changeView.setVisibility(VISIBLE);
        }else {
            changeView.setVisibility(GONE);
        }
    }

}
