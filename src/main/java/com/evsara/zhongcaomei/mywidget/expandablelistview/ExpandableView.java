/*
 * Click handler that toggles a view's item_expandable_downview child between zero height and a
 * given full height in pixels. Each click flips isMax and calls animateNow, which restarts the
 * single ScalingRunnalable. The runnable recomputes the child's layout height each time it is
 * posted to the child, using an ease-out curve. The direction comes from isMax after the flip:
 * false expands and true collapses. Durations shrink in proportion to the distance left, so a
 * half-open view moves in half the time.
 */
package com.evsara.zhongcaomei.mywidget.expandablelistview;

import android.os.SystemClock;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Interpolator;

import com.evsara.zhongcaomei.R;
import com.nineoldandroids.animation.ObjectAnimator;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

public abstract class ExpandableView implements View.OnClickListener {


    private ScalingRunnalable mScalingRunnalable;

    private float height;
    /**
     * Starts true, so the first click flips it to false and expands.
     */
    private boolean isMax = true;
    protected ObjectAnimator animation;
    private static final Interpolator sInterpolator = new Interpolator() {
        public float getInterpolation(float input) {
            float f = input - 1.0F;
            return 1.0F + f * (f * f * f * f);
        }
    };
    /**
     * Weak reference, so this handler does not keep the clicked view alive.
     */
    protected WeakReference<View> view;
    /**
     * Scale values recorded while expanding. The next collapse replays them in order, so both
     * directions follow the same curve.
     */
    List<Float> scaleHistory = new ArrayList<Float>();
    protected View animaView;
    /**
     * height is in pixels and becomes the expanded layout height.
     */
    public ExpandableView(View view, float height){
        this.height = height;
        view.setOnClickListener(this);
        this.view = new WeakReference<View>(view);
        this.animaView = view.findViewById(R.id.item_expandable_downview);
        mScalingRunnalable = new ScalingRunnalable();
    }
    protected synchronized void animateNow() {
        if(null!=animaView){
            if (mScalingRunnalable != null) {
                mScalingRunnalable.startAnimation(200L);
            } else {
                mScalingRunnalable = new ScalingRunnalable();
                mScalingRunnalable.startAnimation(200L);
            }
        }
    }
    class ScalingRunnalable implements Runnable {
        long mDuration;
        boolean mIsFinished = true;
        float mScale;
        long mStartTime;
        /**
         * Frame index since the last start, used to look up the matching entry in scaleHistory.
         */
        int count;

        ScalingRunnalable() {
        }

        public boolean isFinished() {
            return this.mIsFinished;
        }

        public void run() {
            if (!this.mIsFinished) {
                float progress = ((float) SystemClock.uptimeMillis() - (float) this.mStartTime)
                        / (float) this.mDuration;

                // scale runs from mScale at the start to 1 at the end of mDuration.
                float scale = this.mScale
                        - (this.mScale - 1.0F)
                        * sInterpolator.getInterpolation(progress);

                if(isMax){
                    // Replay uses the recorded value only while entries remain. After that, the
                    // freshly computed scale is used.
                    if(scaleHistory.size()>count)
                        scale = scaleHistory.get(count);
                }else{
                    // Only positive scales are recorded.
                    if(scale>0)
                        scaleHistory.add(scale);
                }
                count++;
                ViewGroup.LayoutParams localLayoutParams = animaView
                        .getLayoutParams();

                // Expanding sets height*scale until scale reaches 1, then snaps to the full height.
                if (!isMax) {
                    if (scale < 1.0F) {
                        localLayoutParams.height = (int) (height * scale);
                        animaView.setLayoutParams(localLayoutParams);
                        animaView.post(this);
                    } else {
                        localLayoutParams.height = (int) (height);
                        animaView.setLayoutParams(localLayoutParams);
                        this.mIsFinished = true;
                    }
                } else {
                    // Collapsing sets (1-scale)*height and only ever lowers it. Once scale leaves
                    // (0,1) the height is set to 0.
                    if (scale > 0.0F&&scale<1f) {
                        if((int) ((1.0F-scale) * height)
                                < localLayoutParams.height){
                            localLayoutParams.height = (int) ((1.0F-scale) * height);
                            animaView.setLayoutParams(localLayoutParams);
                        }
                        // Keeps posting even when the height did not drop, so the loop still
                        // reaches its end condition.
                        animaView.post(this);
                    } else {
                        localLayoutParams.height = 0;
                        animaView.setLayoutParams(localLayoutParams);
                        this.mIsFinished = true;
                    }
                }
            }
        }

        public void startAnimation(long duration) {
            this.mStartTime = SystemClock.uptimeMillis();
            this.mDuration = duration;
            // The starting scale is current height over full height; for example, 300 of 600 px
            // gives 0.5.
            this.mScale = animaView.getLayoutParams().height / height;
            count = 0;
            if (isMax){
                // Collapse time is proportional to how open the view is: 0.5 of 200 ms gives 100
                // ms. Heights above full are capped at the full 200 ms.
                mDuration = (long) (mScale *  duration);
                if(mDuration>duration)
                    mDuration = duration;
                // Collapsing reuses the expand formula with the complement, so scale starts at 1
                // minus the current scale.
                this.mScale = 1f - this.mScale;
            }else{
                // A new expansion starts a fresh recording. From scale 0 it takes 200 ms, and from
                // 0.5 only 100 ms.
                scaleHistory.clear();
                mDuration = (long) ((1f-mScale)*duration);
            }
            this.mIsFinished = false;
            animaView.post(this);
        }
    }
    @Override
    public void onClick(View v) {
        // Flipping before animating means startAnimation reads the new direction. A click
        // mid-animation restarts from the current height.
        if (isMax) {
            isMax = false;
        } else {
            isMax = true;
        }
        animateNow();
    }
    /**
     * Only replaces the weak reference; animaView and the click listener stay tied to the
     * constructor's view.
     */
    public void setView(View view){
        this.view = new WeakReference<>(view);
    }
}
