/*
 * ImageView that plays a short bounce by scaling both axes together through 1.0, 1.4, 0.8, 1, 0.9
 * and back to 1 over 400 ms. init builds the AnimatorSet once per instance, and each startAnima
 * call reuses it. setAnimatorListener keeps at most one caller listener attached to it. Plain
 * fields hold two picture ids and a Categories value for callers.
 */
package com.evsara.zhongcaomei.mywidget;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.evsara.zhongcaomei.model.Categories;

public class MyImageButton  extends ImageView {
    private Context context;
    Animator.AnimatorListener animatorListener;
    AnimatorSet set;
    ObjectAnimator ani1,ani2;
    private int changePicId;
    private int picId;

    public int getChangePicId() {
        return changePicId;
    }

    public void setChangePicId(int changePicId) {
        this.changePicId = changePicId;
    }


    public int getPicId() {
        return picId;
    }

    public void setPicId(int picId) {
        this.picId = picId;
    }
    private Categories categories;

    public Categories getCategories() {
        return categories;
    }

    public void setCategories(Categories categories) {
        this.categories = categories;
    }
    public MyImageButton(Context context) {
        super(context);
        init(context);
    }

    public MyImageButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public MyImageButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    public AnimatorSet getSet() {
        return set;
    }

    private void init(Context context){
        this.context=context;
        set=new AnimatorSet();
        // ObjectAnimator drives the view's setScaleX, so the pulse scales around the view's pivot,
        // which is its centre by default.
        ani1 = ObjectAnimator.ofFloat(this,"ScaleX",1.0f,1.4f,0.8f,1f,0.9f,1f);
        ani1.setDuration(400);
        ani2 = ObjectAnimator.ofFloat(this,"ScaleY",1.0f,1.4f,0.8f,1f,0.9f,1f);
        ani2.setDuration(400);
        set.playTogether(ani1,ani2);
    }

    public void startAnima(){
        set.start();
    }

    public void setAnimatorListener(Animator.AnimatorListener animatorListener){
        // Removing the previous listener first means a swap never leaves two attached; passing
        // null just removes the current one.
        if (this.animatorListener != null) set.removeListener(this.animatorListener);
        this.animatorListener=animatorListener;
        if (animatorListener != null) set.addListener(animatorListener);
    }





}
