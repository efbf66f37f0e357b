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

/**
 * Click handler that moves the view's item_expandable_downview between 0 and the given height.
 * isMax starts true, so the first click expands.
 */
public abstract class ExpandableView implements View.OnClickListener {


    private ScalingRunnalable mScalingRunnalable;

    private float height;
    private boolean isMax = true;
    protected ObjectAnimator animation;
    private static final Interpolator sInterpolator = new Interpolator() {
        public float getInterpolation(float paramAnonymousFloat) {
            float f = paramAnonymousFloat - 1.0F;
            return 1.0F + f * (f * f * f * f);
        }
    };
    /**
     * The clicked view is held weakly, while animaView is a strong reference.
     */
    protected WeakReference<View> view;
    /**
     * f1 values recorded while expanding. The next collapse replays them in order, so both
     * directions follow the same curve.
     */
    List<Float> scaleHistory = new ArrayList<Float>();
    protected View animaView;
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
        int count;

        ScalingRunnalable() {
        }

        public boolean isFinished() {
            return this.mIsFinished;
        }

        public void run() {
            if (!this.mIsFinished) {
                float f = ((float) SystemClock.uptimeMillis() - (float) this.mStartTime)
                        / (float) this.mDuration;

                // f1 runs from mScale at the start to 1 at the end of mDuration.
                float f1 = this.mScale
                        - (this.mScale - 1.0F)
                        * sInterpolator.getInterpolation(f);

                // When collapsing, the frame at the same step of the last expansion is used while
                // the history lasts. Only positive values are recorded.
                if(isMax){
                    if(scaleHistory.size()>count)
                        f1 = scaleHistory.get(count);
                }else{
                    if(f1>0)
                        scaleHistory.add(f1);
                }
                count++;
                ViewGroup.LayoutParams localLayoutParams = animaView
                        .getLayoutParams();

                // Expanding sets height*f1 until f1 reaches 1, then snaps to the full height.
                if (!isMax) {
                    if (f1 < 1.0F) {
                        localLayoutParams.height = (int) (height * f1);
                        animaView.setLayoutParams(localLayoutParams);
                        animaView.post(this);
                    } else {
                        localLayoutParams.height = (int) (height);
                        animaView.setLayoutParams(localLayoutParams);
                        this.mIsFinished = true;
                    }
                } else {
                    // Collapsing sets (1-f1)*height and only ever lowers it. Once f1 leaves (0,1)
                    // the height is set to 0.
                    if (f1 > 0.0F&&f1<1f) {
                        if((int) ((1.0F-f1) * height)
                                < localLayoutParams.height){
                            localLayoutParams.height = (int) ((1.0F-f1) * height);
                            animaView.setLayoutParams(localLayoutParams);
                        }
                        animaView.post(this);
                    } else {
                        localLayoutParams.height = 0;
                        animaView.setLayoutParams(localLayoutParams);
                        this.mIsFinished = true;
                    }
                }
            }
        }

        /**
         * Duration scales with the distance left. Expanding from 0.25 of full takes 0.75*200 =
         * 150ms, and collapsing from 0.75 also takes 150ms. Above full height the duration is
         * capped at the full value.
         */
        public void startAnimation(long paramLong) {
            this.mStartTime = SystemClock.uptimeMillis();
            this.mDuration = paramLong;
            this.mScale = animaView.getLayoutParams().height / height;
            count = 0;
            if (isMax){
                mDuration = (long) (mScale *  paramLong);
                if(mDuration>paramLong)
                    mDuration = paramLong;
                // Collapsing reuses the expand formula with the complement, so f1 starts at 1
                // minus the current scale.
                this.mScale = 1f - this.mScale;
            }else{
                // Each expansion starts a fresh history.
                scaleHistory.clear();
                mDuration = (long) ((1f-mScale)*paramLong);
            }
            this.mIsFinished = false;
            animaView.post(this);
        }
    }
    /**
     * Flips direction, then animates from the current height.
     */
    @Override
    public void onClick(View v) {
        if (isMax) {
            isMax = false;
        } else {
            isMax = true;
        }
        animateNow();
    }
    /**
     * Only replaces the weak reference. The click listener and animaView stay tied to the
     * constructor's view.
     */
    public void setView(View view){
        this.view = new WeakReference<>(view);
    }
}
