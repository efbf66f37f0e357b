/*
 * ImageView that adds one settable callback of type ZanImageOnclickLisenter; construction and
 * drawing otherwise defer to ImageView.
 */
package com.evsara.zhongcaomei.mywidget;

import android.content.Context;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;

public class MyZanImageButton  extends ImageView{
    private ZanImageOnclickLisenter lisenter;

    private final Paint mBitmapPaint = new Paint();

    public MyZanImageButton(Context context) {
        super(context);

    }

    public MyZanImageButton(Context context, AttributeSet attrs) {
        super(context, attrs);

    }
    public MyZanImageButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

    }

    public void setLisenter(ZanImageOnclickLisenter lisenter){
        this.lisenter=lisenter;
    }
    /**
     * Single-method callback that receives a View, set through setLisenter.
     */
    public interface ZanImageOnclickLisenter {
        void onClick(View v);
    }

}
