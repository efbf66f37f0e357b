/*
 * ListView that grows a clicked item's item_expandable_downview child toward a fixed full height
 * of 240dp. onItemClick hands the child to animateNow, which starts the shared ScalingRunnalable.
 * The runnable then posts itself to the list once per frame. Each frame sets the child's layout
 * height from an eased scale, until the scale leaves the 0 to 1 range.
 */
package com.evsara.zhongcaomei.mywidget.expandablelistview;

import android.content.Context;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Interpolator;
import android.widget.AdapterView;
import android.widget.ListView;

import com.evsara.zhongcaomei.R;
import com.evsara.zhongcaomei.utils.Utils;

public class ExpandableListview extends ListView implements AdapterView.OnItemClickListener{
    private float height;
    private boolean isMax = false;
    private ScalingRunnalable mScalingRunnalable;
    /**
     * Ease-out curve 1 + (t - 1)^5. It is 0 at t = 0, 1 at t = 1, and already 0.96875 at t = 0.5,
     * so most of the growth happens early.
     */
    private static final Interpolator sInterpolator = new Interpolator() {
        public float getInterpolation(float input) {
            float f = input - 1.0F;
            return 1.0F + f * (f * f * f * f);
        }
    };
    private static final Interpolator sInterpolator_new = new Interpolator() {
        public float getInterpolation(float input) {
            float f = input - 1.0F;
            return 1.0F + f * (f * f * f * f);
        }
    };
    public ExpandableListview(Context context) {
        super(context);
        init();
    }

    public ExpandableListview(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public ExpandableListview(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }
    private void init(){
        // Full height in pixels, the target that scale 1 maps to.
        height = Utils.dip2px(getContext(), 240);
        mScalingRunnalable = new ScalingRunnalable();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        animateNow(view.findViewById(R.id.item_expandable_downview));
    }
    /**
     * One runnable instance is reused, so a new click restarts it with the newly clicked view
     * instead of running two animations side by side.
     */
    protected synchronized void animateNow(View view) {
        if(null!=view){
            if (this.mScalingRunnalable != null) {
                mScalingRunnalable.startAnimation(600L, view);
            } else {
                this.mScalingRunnalable = new ScalingRunnalable();
                mScalingRunnalable.startAnimation(600L, view);
            }
        }
    }

    /**
     * Animation state lives in fields, so each posted run can compute its frame from the start
     * time alone.
     */
    class ScalingRunnalable implements Runnable {

        long mDuration;
        boolean mIsFinished = true;
        float mScale;
        long mStartTime;
        View view;

        ScalingRunnalable() {
        }

        public void abortAnimation() {
            this.mIsFinished = true;
        }

        public boolean isFinished() {
            return this.mIsFinished;
        }

        public void run() {
            // A start scale of 1 or more means the view is already at or above full height, so
            // nothing changes.
            if ((!this.mIsFinished) && (this.mScale < 1.0D)) {
                // Elapsed time uses SystemClock.uptimeMillis, so the 600ms is counted in
                // uptime rather than in the UI thread's running time.
                float progress = ((float) SystemClock.uptimeMillis() - (float) this.mStartTime)
                        / (float) this.mDuration;

                // 按插值器计算当前高度比例
                float scale = this.mScale
                        - (this.mScale - 1.0F)
                        * sInterpolator_new.getInterpolation(progress);

                ViewGroup.LayoutParams localLayoutParams = this.view
                        .getLayoutParams();
                // Past the duration the interpolation exceeds 1, so scale does too and the run
                // ends. The height keeps the last in-range frame's value.
                if ((scale > 1.0) || (scale < 0f)) {
                    isMax = true;
                    this.mIsFinished = true;
                    return;
                }
                // For example, with a height of 720 px and a scale of 0.5, the view is set to 360
                // px.
                localLayoutParams.height = (int) (height * scale);
                this.view.setLayoutParams(localLayoutParams);

                // Reposting schedules the next frame on the list's message queue. The loop stops
                // only through the return above.
                ExpandableListview.this.post(this);
            }
        }

        public void startAnimation(long duration, View view) {
            this.mStartTime = SystemClock.uptimeMillis();
            this.mDuration = duration;
            // The start scale is current height over full height. A WRAP_CONTENT height of -2
            // gives a negative scale, which the first run treats as out of range, ending without
            // any resize.
            this.mScale = ((float) view.getLayoutParams().height) / height;
            this.mIsFinished = false;
            this.view = view;
            ExpandableListview.this.post(this);
        }
    }

}
