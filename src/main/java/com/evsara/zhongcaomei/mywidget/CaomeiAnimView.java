/*
 * Custom horizontal LinearLayout that plays a three-second animation: an image on the left (weight
 * 9 of 12) steps through frames of the caomei_anim AnimationDrawable, while a text label on the
 * right (weight 3 of 12) fades in and pulses in size. At the end, growing padding and falling
 * alpha shrink and fade the whole view. start() runs one ValueAnimator counting 0 to 115.
 * frameListener maps each count to an image frame and text effects. animatorListener resets state
 * at start, tracks the running flag and forwards start, end and cancel to an OnAnimListener.
 */
package com.evsara.zhongcaomei.mywidget;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.AnimationDrawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.evsara.zhongcaomei.R;
import com.evsara.zhongcaomei.utils.Utils;

public class CaomeiAnimView  extends LinearLayout {
    private AnimationDrawable drawable;
    private ImageView imageView;
    private TextView textView;
    /**
     * Text size multipliers applied from frame 20 on. Its 21 entries cover frames 20 to 40, e.g.
     * frame 23 uses index 3, which is 1.37 times textSize.
     */
    private float[] numFrame={1f,1.17f,1.25f,1.37f,1.25f,1.17f,1f,0.8f,1f,1.17f,1.25f,1.37f,1.25f,1.17f,1f,1.17f,1.25f,1.37f,1.25f,1.17f,1f};
    private AnimatorSet set;
    private ValueAnimator animator;
    private int textSize=23;
    /**
     * True between onAnimationStart and onAnimationEnd; start() ignores calls while it is set.
     */
    private boolean animStart;
    private OnAnimListener onAnimListener;
    /**
     * Width in pixels captured on layout; frameListener uses it to size the closing padding.
     */
    private int viewSize;

    public CaomeiAnimView(Context context) {
        super(context);
        init();
    }

    public CaomeiAnimView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public CaomeiAnimView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        // Frames are read one by one by index in frameListener instead of being run by the
        // drawable, so their timing follows the ValueAnimator.
        drawable= (AnimationDrawable) getResources().getDrawable(R.drawable.caomei_anim);
        set=new AnimatorSet();
        // Counts 0 to 115 as frame indices; the same 115 is hard-coded as all in frameListener.
        animator=ValueAnimator.ofInt(0,115);
        setOrientation(LinearLayout.HORIZONTAL);
        imageView=new ImageView(getContext());
        LinearLayout.LayoutParams params0 =new LayoutParams(0, LayoutParams.MATCH_PARENT);
        params0.weight=9;
        imageView.setLayoutParams(params0);
        imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
        addView(imageView);
        textView=new TextView(getContext());

        LayoutParams txtparams =new LayoutParams(0, LayoutParams.MATCH_PARENT);
        txtparams.weight=3;
        txtparams.gravity = Gravity.CENTER_VERTICAL;
        textView.setLayoutParams(txtparams);
        textView.setGravity(Gravity.CENTER_VERTICAL|Gravity.LEFT);
        textView.setText("13");
        // The label starts invisible and only fades in during the animation.
        textView.setAlpha(0);
        textView.setTextSize(textSize*0.37f);
        textView.setTextColor(Color.parseColor("#ffd074"));

        addView(textView);



    }

    /**
     * Only stores the value without applying it to the label; it is used at the next animation
     * start or frame, and a changed layout overwrites it.
     */
    public void setTextSize(int textSize){
            this.textSize=textSize;
    }
    public void setText(String text){
        textView.setText(text);
    }


    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
        if (changed){
            // Scales text with width in integer math: the width converted by Utils.px2dip, times
            // 23, divided by 150. For example 150 gives 23 and 300 gives 46.
            textSize=Utils.px2dip(getContext(),getWidth())*23/150;
            textView.setTextSize(textSize);
            viewSize=getWidth();
        }

    }

    public void start(){
        if (!animStart) {
            animator.setDuration(3000);
            // Removing before adding keeps each listener registered once, however many times
            // start() runs.
            animator.removeUpdateListener(frameListener);
            animator.removeListener(animatorListener);
            animator.addUpdateListener(frameListener);
            animator.addListener(animatorListener);
            set.play(animator);
            set.start();
        }
    }
    ValueAnimator.AnimatorUpdateListener frameListener=new ValueAnimator.AnimatorUpdateListener() {
        // The last 15 counts (101 to 115) form the closing phase: dismiss is 100 and misstime is
        // 15.
        int all=115;
        int dismiss=all-15;
        int misstime=all-dismiss;
        @Override
        public void onAnimationUpdate(ValueAnimator valueAnimator) {
            Integer frame = (Integer) valueAnimator.getAnimatedValue();
            if (drawable!=null){
                // A count beyond the drawable's frame count leaves the last shown image in place.
                if(drawable.getNumberOfFrames()>frame){
                    imageView.setImageDrawable(drawable.getFrame(frame));
                }
                if (frame>=20&&(frame-20)<numFrame.length){
                    textView.setTextSize(textSize*numFrame[frame-20]);
                }
                if (frame>=20&&frame<=23){
                    // The fade-in over frames 20 to 23 gives alpha 0, 0.33, 0.66 and 0.99.
                    textView.setAlpha(0.33f*(frame-20));
                }
                if (frame>23&&frame<all){
                    textView.setAlpha(1);
                }
                if (frame>dismiss&&frame<=all){

                    // Integer math: for a 300 px view, 300/2/15 = 10, so padding grows 10 px per
                    // frame and reaches 150 on every side at frame 115, squeezing the children to
                    // nothing.
                    int paddingNum=(int) (viewSize/2/misstime*(frame-dismiss));
                    setPadding(paddingNum,paddingNum,paddingNum,paddingNum);
                    // textSize/misstime is integer division. With textSize 23 it is 1, giving
                    // sizes 14 down to 0 over frames 101 to 115.
                    textView.setTextSize(textSize/misstime*(all-frame));
                    // View alpha is (115-frame)*0.2, so it is 1 at frame 110 and 0 at frame 115,
                    // leaving the view fully transparent.
                    setAlpha((all-frame)*0.2f);
                }

            }

        }
    };
    Animator.AnimatorListener animatorListener=new Animator.AnimatorListener() {
        @Override
        public void onAnimationStart(Animator animator) {
            // Undoes everything the closing phase changed, so a repeated run starts at full size
            // and opacity, with the image cleared to the whiteempty colour resource and the label
            // hidden.
            animStart=true;
            setAlpha(1);
            setPadding(0,0,0,0);
            textView.setTextSize(textSize);
            imageView.setImageResource(R.color.whiteempty);
            textView.setAlpha(0);
            if (onAnimListener!=null){
                onAnimListener.onStart(CaomeiAnimView.this);
            }
        }

        @Override
        public void onAnimationEnd(Animator animator) {
            animStart=false;
            if (onAnimListener!=null){
                onAnimListener.onEnd(CaomeiAnimView.this);
            }
        }

        @Override
        public void onAnimationCancel(Animator animator) {
            if (onAnimListener!=null){
                onAnimListener.onCancel(CaomeiAnimView.this);
            }
        }

        @Override
        public void onAnimationRepeat(Animator animator) {

        }
    };

    public void setOnAnimListener(OnAnimListener onAnimListener) {
        this.onAnimListener = onAnimListener;
    }

    /**
     * Callback for animation lifecycle events; each method receives this view.
     */
    interface OnAnimListener{
        void onStart(View view);
        void onEnd(View view);
        void onCancel(View view);
    }
}
