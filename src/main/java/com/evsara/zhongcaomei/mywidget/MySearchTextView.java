/*
 * TextView that registers itself as its own click listener in every constructor. onClick does
 * nothing, so the view is clickable but a tap has no effect until a caller replaces the listener
 * through setOnClickListener.
 */
package com.evsara.zhongcaomei.mywidget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

public class MySearchTextView extends TextView implements View.OnClickListener {
    private Context context;


    public MySearchTextView(Context context) {
        super(context);
        this.context=context;
        setOnClickListener(this);



    }

    public MySearchTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context=context;
        setOnClickListener(this);

    }

    public MySearchTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context=context;
        setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
    }


}
