/*
 * Draws three images stacked at the centre of a RelativeLayout and animates them forever as a
 * pulsing, spinning set of rings. init creates the three ImageViews fully transparent, adds them
 * smallest first, and starts one AnimatorSet that scales, fades and rotates each ring on its own
 * period, so the rings drift out of step. The first onLayout sizes the small and middle rings as
 * fixed fractions of this view and the large ring to fill it. setBitmap supplies the images, and
 * finishAnim stops the animation.
 */
package com.evsara.zhongcaomei.mywidget;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.evsara.zhongcaomei.utils.Utils;

public class RotateCircleView extends RelativeLayout {
    private final static int SMALL = 0;
    private final static int NORMAL = 1;
    private final static int LARGE = 2;
    private ImageView yuanS;
    private ImageView yuanM;
    private ImageView yuanL;
    private Bitmap smallCircle, normalCircle, largeCircle;
    private float smallOriWidth, normalOriWidth, largeOriWidth;
    private boolean hasMeasure = false;
    AnimatorSet animatorSet;

    public RotateCircleView(Context context) {
        super(context);
        init();
    }

    public RotateCircleView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public RotateCircleView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    /**
     * Null bitmaps are skipped, so a ring keeps any image it already had.
     */
    public void setBitmap(Bitmap small, Bitmap normal, Bitmap large) {
        smallCircle = small;
        normalCircle = normal;
        largeCircle = large;
        if (smallCircle != null) {
            yuanS.setImageBitmap(smallCircle);
        }
        if (normalCircle != null) {
            yuanM.setImageBitmap(normalCircle);
        }
        if (largeCircle != null) {
            yuanL.setImageBitmap(largeCircle);
        }
    }


    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
        // hasMeasure limits this sizing to the first layout, so later size changes of the view do
        // not resize the rings.
        if (!hasMeasure) {
            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) yuanS.getLayoutParams();
            // Small ring is this view's size times the ratio of 108 dp to 125 dp in px; if dip2px
            // gave 250 and 216, a 250 px view would get a 216 px ring.
            params.height = (int) ((float) getHeight() / Utils.dip2px(getContext(), 125) * Utils.dip2px(getContext(),
                    108));
            params.width = (int) ((float) getWidth() / Utils.dip2px(getContext(), 125) * Utils.dip2px(getContext(),
                    108));
            smallOriWidth = (int) ((float) getWidth() / Utils.dip2px(getContext(), 125) * Utils.dip2px(getContext(),
                    108));
            yuanS.setLayoutParams(params);
            RelativeLayout.LayoutParams params1 = (RelativeLayout.LayoutParams) yuanM.getLayoutParams();
            // Middle ring uses 116 dp over 125 dp the same way, so it sits between the small ring
            // and the full-size large ring.
            params1.height = (int) ((float) getHeight() / Utils.dip2px(getContext(), 125) * Utils.dip2px(getContext(),
                    116));
            params1.width = (int) ((float) getWidth() / Utils.dip2px(getContext(), 125) * Utils.dip2px(getContext(),
                    116));
            normalOriWidth = (int) ((float) getWidth() / Utils.dip2px(getContext(), 125) * Utils.dip2px(getContext(),
                    116));
            yuanM.setLayoutParams(params1);
            RelativeLayout.LayoutParams params2 = (RelativeLayout.LayoutParams) yuanL.getLayoutParams();
            params2.height = getHeight();
            params2.width = getWidth();
            largeOriWidth = getWidth();
            yuanL.setLayoutParams(params2);
            hasMeasure = true;
        }
    }

    private void init() {
        yuanS = new ImageView(getContext());
        yuanM = new ImageView(getContext());
        yuanL = new ImageView(getContext());
        // Each ring gets its own params object, since the onLayout pass later changes each ring's
        // width and height separately.
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT,
                LayoutParams.MATCH_PARENT);
        params.addRule(CENTER_VERTICAL, RelativeLayout.TRUE);
        params.addRule(CENTER_HORIZONTAL, RelativeLayout.TRUE);
        RelativeLayout.LayoutParams params2 = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT,
                LayoutParams.MATCH_PARENT);
        params2.addRule(CENTER_VERTICAL, RelativeLayout.TRUE);
        params2.addRule(CENTER_HORIZONTAL, RelativeLayout.TRUE);
        RelativeLayout.LayoutParams params3 = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT,
                LayoutParams.MATCH_PARENT);
        params3.addRule(CENTER_VERTICAL, RelativeLayout.TRUE);
        params3.addRule(CENTER_HORIZONTAL, RelativeLayout.TRUE);
        yuanS.setLayoutParams(params);
        yuanM.setLayoutParams(params2);
        yuanL.setLayoutParams(params3);
        yuanS.setScaleType(ImageView.ScaleType.FIT_XY);
        yuanM.setScaleType(ImageView.ScaleType.FIT_XY);
        yuanL.setScaleType(ImageView.ScaleType.FIT_XY);
        // Rings start invisible; their alpha animators then keep them between 0.5 and 1.
        yuanS.setAlpha(0f);
        yuanM.setAlpha(0f);
        yuanL.setAlpha(0f);
        // Added in this order, so the large ring is drawn on top of the other two.
        addView(yuanS);
        addView(yuanM);
        addView(yuanL);
        if (smallCircle != null) {
            yuanS.setImageBitmap(smallCircle);
        }
        if (normalCircle != null) {
            yuanM.setImageBitmap(normalCircle);
        }
        if (largeCircle != null) {
            yuanL.setImageBitmap(largeCircle);
        }
        // The animation starts in the constructor, before any bitmap is set or the view is laid
        // out.
        animStart();
    }

    private void animStart() {
        initAnim();
    }

    private void initAnim() {
        animatorSet = new AnimatorSet();
        //缩放
        PropertyValuesHolder animAlphaV = PropertyValuesHolder.ofFloat("alpha", 0.5f, 1f, 0.5f);
        // Each ring pulses between a smaller scale and its full or near-full size and back within
        // one period.
        ValueAnimator animArea1 = ObjectAnimator.ofPropertyValuesHolder(yuanS,
                PropertyValuesHolder.ofFloat("scaleX", 0.89f, 1f, 0.89f),
                PropertyValuesHolder.ofFloat("scaleY", 0.89f, 1f, 0.89f));
        ValueAnimator animArea2 = ObjectAnimator.ofPropertyValuesHolder(yuanM,
                PropertyValuesHolder.ofFloat("scaleX", 0.951f, 1f, 0.951f),
                PropertyValuesHolder.ofFloat("scaleY", 0.951f, 1f, 0.951f));
        ValueAnimator animArea3 = ObjectAnimator.ofPropertyValuesHolder(yuanL,
                PropertyValuesHolder.ofFloat("scaleX", 0.901f, 0.970f, 0.901f),
                PropertyValuesHolder.ofFloat("scaleY", 0.901f, 0.970f, 0.901f));
        // Scale and alpha for each ring share a period, 2300, 2333 and 2291 ms, while all three
        // rotate once every 2400 ms, so the rings slowly fall out of phase.
        animArea1.setDuration(2300);
        animArea2.setDuration(500 + 1833);
        animArea3.setDuration(1333 + 958);
        animArea1.setRepeatCount(ValueAnimator.INFINITE);
        animArea1.setRepeatMode(ValueAnimator.RESTART);
        animArea2.setRepeatCount(ValueAnimator.INFINITE);
        animArea2.setRepeatMode(ValueAnimator.RESTART);
        animArea3.setRepeatCount(ValueAnimator.INFINITE);
        animArea3.setRepeatMode(ValueAnimator.RESTART);
        //透明度
        ValueAnimator animAlpha1 = ObjectAnimator.ofPropertyValuesHolder(yuanS, animAlphaV);
        ValueAnimator animAlpha2 = ObjectAnimator.ofPropertyValuesHolder(yuanM, animAlphaV);
        ValueAnimator animAlpha3 = ObjectAnimator.ofPropertyValuesHolder(yuanL, animAlphaV);
        // Alpha delays of 500 and 333 ms stagger the fades of the middle and large rings against
        // the small one.
        animAlpha2.setStartDelay(500);
        animAlpha3.setStartDelay(333);
        animAlpha1.setDuration(2300);
        animAlpha2.setDuration(500 + 1833);
        animAlpha3.setDuration(1333 + 958);
        animAlpha1.setRepeatCount(ValueAnimator.INFINITE);
        animAlpha1.setRepeatMode(ValueAnimator.RESTART);
        animAlpha2.setRepeatCount(ValueAnimator.INFINITE);
        animAlpha2.setRepeatMode(ValueAnimator.RESTART);
        animAlpha3.setRepeatCount(ValueAnimator.INFINITE);
        animAlpha3.setRepeatMode(ValueAnimator.RESTART);
        //rotate
        ValueAnimator animRotate1 = ObjectAnimator.ofFloat(yuanS, "rotation", 0f, 360f);
        ValueAnimator animRotate2 = ObjectAnimator.ofFloat(yuanM, "rotation", 0f, 360f);
        ValueAnimator animRotate3 = ObjectAnimator.ofFloat(yuanL, "rotation", 0f, 360f);
        animRotate1.setRepeatCount(ValueAnimator.INFINITE);
        animRotate1.setRepeatMode(ValueAnimator.RESTART);
        animRotate1.setDuration(2400);
        animRotate2.setRepeatCount(ValueAnimator.INFINITE);
        animRotate2.setRepeatMode(ValueAnimator.RESTART);
        animRotate2.setDuration(2400);
        animRotate3.setRepeatCount(ValueAnimator.INFINITE);
        animRotate3.setRepeatMode(ValueAnimator.RESTART);
        animRotate3.setDuration(2400);
        animatorSet.playTogether(animArea1, animArea2, animArea3, animAlpha1, animAlpha2, animAlpha3, animRotate1,
                animRotate2, animRotate3);
        animatorSet.start();
    }

    /**
     * initAnim runs only from init, so once the set is cancelled and cleared here the rings stay
     * still for the rest of this view's life.
     */
    public void finishAnim() {
        if (animatorSet != null) {
            animatorSet.cancel();
        }
        animatorSet = null;
    }
}
