/*
 * Click-to-toggle panel that animates a child view's height between 0 and the height given to
 * init, easing with a quintic curve over a duration of up to 200 ms scaled by the distance left. A
 * click flips the collapsed flag and starts ScalingRunnalable, which re-posts itself on the
 * animated view each step and resizes it. The click then goes to the optional OnClickListener2
 * with the new state. Scale values recorded while expanding are replayed by step index while
 * collapsing, so a collapse follows the curve of the last expansion. init must run after the child
 * views exist and before any click.
 */
package com.evsara.zhongcaomei.gashapon;

import android.content.Context;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Interpolator;
import android.widget.LinearLayout;

import com.evsara.zhongcaomei.R;
import com.evsara.zhongcaomei.utils.Utils;
import com.nineoldandroids.animation.ObjectAnimator;

import java.util.ArrayList;
import java.util.List;

/**
 * Clicking anywhere on this layout toggles the lower view between 0 and the height given to init.
 */
public class ExpandableView extends LinearLayout implements View.OnClickListener {
    protected View headView;
    protected View animaView;
    private ScalingRunnalable mScalingRunnalable;
    // Scale values recorded while expanding, replayed while collapsing
    List<Float> expandScales = new ArrayList<Float>();

    /**
     * Quintic ease-out that maps t in [0,1] to 1 + (t-1)^5, so 0 maps to 0, 1 maps to 1, and 0.5
     * maps to 1 - 0.03125 = 0.96875; most of the motion happens early.
     */
    private static final Interpolator sInterpolator = new Interpolator() {
        public float getInterpolation(float t) {
            t -= 1.0F;
            return 1.0F + t * (t * (t * (t * t)));
        }
    };

    public ExpandableView(Context context) {
        super(context);
    }

    public ExpandableView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ExpandableView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * collapsed holds the target state; height is the expanded size, used directly as the layout
     * height in pixels.
     */
    private boolean collapsed;
    private float height;
    public void init(float height) {
        // Starts collapsed; the flag is assumed to match the down view's starting height, since
        // nothing here sets that height.
        collapsed = true;
        this.height = height;
        headView = findViewById(R.id.item_expandable_headview);
        setOnClickListener(this);
        animaView = findViewById(R.id.item_expandable_downview);
        mScalingRunnalable = new ScalingRunnalable();
    }


    protected ObjectAnimator animation;

    protected synchronized void animateNow() {
        if (animaView != null) {
            // Recreates the runnable if init has not created one.
            if (mScalingRunnalable != null) {
            mScalingRunnalable.startAnimation(200);
            } else {
                mScalingRunnalable = new ScalingRunnalable();
                mScalingRunnalable.startAnimation(200);
            }
        }
    }

    @Override
    public void onClick(View view) {
        // The flag flips before animating because the runnable reads it to choose expand or
        // collapse.
        if (collapsed) {
            collapsed = false;
        } else {
            collapsed = true;
        }
        animateNow();
        if (onClickListener2 != null)
            onClickListener2.onClick(view, collapsed);
    }

    /**
     * Jumps to a state with no animation and no listener call, editing the existing params in
     * place; the open height here is a fixed 255 dp, not the height passed to init.
     */
    public void setCollapsed(boolean collapsed) {
        if (animaView != null) {
            LayoutParams layoutParams = (LayoutParams)animaView.getLayoutParams();
            if (layoutParams == null) layoutParams = new LayoutParams(LayoutParams.MATCH_PARENT, 0);
            this.collapsed = collapsed;
            if (!collapsed)
                layoutParams.height = Utils.dip2px(getContext(), 255);
            else
                layoutParams.height = Utils.dip2px(getContext(), 0);
        }
    }

    private OnClickListener2 onClickListener2;
    public void setOnClickListener2(OnClickListener2 l) {
        onClickListener2 = l;
    }
    public interface OnClickListener2 {
        public void onClick(View view, boolean collapsed);
    }

    class ScalingRunnalable implements Runnable {
        long mStartTime;
        long mDuration;
        float mScale;
        boolean mIsFinished;
        int count;

        ScalingRunnalable() {
            mIsFinished = true;
        }

        public boolean isFinished() {
            return mIsFinished;
        }

        @Override
        public void run() {
            if ((!mIsFinished)) {
                float elapsed = (float) SystemClock.uptimeMillis() - mStartTime;
                // scale eases from mScale toward 1 over mDuration. The progress elapsed / mDuration
                // is 0 at the start and 1 at the end.
                float scale = mScale - (mScale - 1.0F) * sInterpolator.getInterpolation(elapsed / mDuration);
                // Expanding records every positive scale. Collapsing swaps in the scale recorded
                // at the same step index while recorded values remain, then falls back to its own
                // computed curve.
                if (!collapsed) {
                    if (scale > 0)
                        expandScales.add(scale);
                } else {
                    if (expandScales.size() > count)
                        scale = expandScales.get(count);
                }
                count++;
                ViewGroup.LayoutParams layoutParams = animaView.getLayoutParams();
                if (!collapsed) {
                    // A zero mDuration makes the progress NaN, which fails this test and lands in
                    // the else branch, jumping straight to full height.
                    if (scale < 1.0F) {
                        layoutParams.height = (int) (height * scale);
                        animaView.setLayoutParams(layoutParams);
                        animaView.post(this);
                    } else {
                        layoutParams.height = (int) (height);
                        animaView.setLayoutParams(layoutParams);
                        mIsFinished = true;
                    }
                } else {
                    if (scale > 0 && scale < 1) {
                        // Collapsing only ever lowers the height, so a replayed or computed value
                        // above the current height is skipped for that step.
                        if((int) ((1.0F - scale) * height) < layoutParams.height) {
                            layoutParams.height = (int) ((1.0F - scale) * height);
                            animaView.setLayoutParams(layoutParams);
                        }
                        animaView.post(this);
                    } else {
                        layoutParams.height = 0;
                        animaView.setLayoutParams(layoutParams);
                        mIsFinished = true;
                    }
                }
            }
        }

        /**
         * Derives the start scale and a duration in proportion to the distance left. Example with
         * height 300 and duration 200: expanding from 0 gives mScale 0 and 200 ms. Collapsing from
         * 150 gives mScale 0.5, then mDuration 100 and mScale flipped to 0.5, so the scale rises
         * from 0.5 to 1 while the height (1 - scale) * 300 falls from 150 toward 0.
         */
        public void startAnimation(long duration) {
            mStartTime = SystemClock.uptimeMillis();
            mDuration = duration;
            mScale = animaView.getLayoutParams().height / height;

            count = 0;
            if (collapsed) {
                mDuration = (long) (mScale * (float) duration);
                if (mDuration > duration)
                    mDuration = duration;
                mScale = 1.0F -mScale;
            } else {
                // Only a new expansion clears the recording, so a collapse replays the most recent
                // expansion.
                expandScales.clear();
                mDuration = (long) ((1f - mScale) * (float) duration);
            }
            mIsFinished = false;
            animaView.post(this);
        }
    }
}
