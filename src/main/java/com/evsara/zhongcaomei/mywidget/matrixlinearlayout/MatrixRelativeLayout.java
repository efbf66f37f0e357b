/*
 * Draws its children shifted down by an amount that grows with the distance of this layout's
 * centre from the middle of the parent width, so cells in a row lie on an arc. The width is 1080
 * until setParentWidth replaces it.
 */
package com.evsara.zhongcaomei.mywidget.matrixlinearlayout;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

public class MatrixRelativeLayout extends RelativeLayout {

    public MatrixRelativeLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    private float trans;
    private int w = 1080;

    public void setParentWidth(int parentWidth) {
        w = parentWidth;
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        // save and restore keep the offset from reaching anything drawn after this layout.
        canvas.save();
        final int left = getLeft() + getWidth() / 2;
        trans = calculatetrans(left, w);

        Matrix m = canvas.getMatrix();
        m.preTranslate(getWidth() == 0 ? 0 : -2 / getWidth(), getHeight() == 0 ? 0 : -2 / getHeight());
        m.postTranslate(0, trans);
        canvas.concat(m);

        super.dispatchDraw(canvas);
        canvas.restore();
    }

    private float fullTrans = 3;

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    private float calculatetrans(int left, int w) {
        double r = w / 2f * fullTrans;
        double x;
        if (left < (w / 2f)) {//mid-------->left
            x = w / 2f - left;
        } else if (left > (w / 2f)) {//mid-------->right
            x = left - w / 2f;
        } else {
            return 0;//left == w/2
        }
        // With r three half-widths, the offset is r minus the circle height at x; e.g. w 1080
        // gives r 1620, and a centre at 0 gives x 540 and an offset of about 92.65.
        return (float) (r - (float) Math.sqrt(Math.abs(r * r - x * x)));
    }
}
