/*
 * Builds a horizontal row of ImageView dots for a pager, one dot per page, with a checked image on
 * the selected dot and an unchecked image on the rest. setSize and setDrawable each rebuild the
 * whole row through initView, so they can be called in either order. If no drawables were
 * supplied, initView loads the default mipmap images into the same fields. changeView repaints the
 * dots for a zero-based position. A tap on a dot moves the bound ViewPager and then forwards the
 * tap to the stored listener.
 */
package com.evsara.zhongcaomei.mywidget.cycleviewpager;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.evsara.zhongcaomei.R;
import com.evsara.zhongcaomei.utils.Utils;

public class LinearIndicator extends LinearLayout implements CustemCycleViewPager.Indicator{
    private Drawable mCheckDrawable;
    private Drawable mUncheckDrawable;
    private int mSize;
    private ViewPager mViewPager;
    /**
     * Held here rather than registered on the layout itself, so only taps on the dots reach it.
     */
    private OnClickListener mOnClicklister;

    public LinearIndicator(Context context) {
        super(context);
    }

    public LinearIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public LinearIndicator(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setDrawable(int checkResId, int uncheckResId){
        mCheckDrawable = getResources().getDrawable(checkResId);
        mUncheckDrawable = getResources().getDrawable(uncheckResId);
        initView();
    }

    @Override
    public void setSize(int size){
        mSize = size;
        initView();
    }

    /**
     * Drops any old dots first, so repeated calls never stack rows. Once this runs with mSize of
     * at least 1, both drawable fields are non-null, which changeView relies on.
     */
    private void initView(){
        removeAllViews();
        for (int i = 0; i< mSize; i++){
            ImageView view = new ImageView(getContext());
            LayoutParams params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
            view.setLayoutParams(params);
            if(mUncheckDrawable != null){
                view.setImageDrawable(mUncheckDrawable);
            }else {
                mUncheckDrawable = getResources().getDrawable(R.mipmap.index_aixin51);
                view.setImageDrawable(mUncheckDrawable);
            }
            // Spacing is 3dp between neighbours: the first dot pads on the right, the last on the
            // left, and middle dots on both sides. With one dot, i > 0 fails, so it takes the
            // first-dot branch and is drawn checked.
            if (i == mSize-1 && i > 0)
                view.setPadding(Utils.dip2px(getContext(), 3f), 0, 0, 0);
            else if( i == 0){
                view.setPadding(0, 0, Utils.dip2px(getContext(), 3f),0);
                if(mCheckDrawable != null){
                    view.setImageDrawable(mCheckDrawable);
                }else {
                    mCheckDrawable = getResources().getDrawable(R.mipmap.index_aixin100);
                    view.setImageDrawable(mCheckDrawable);
                }
            }else {
                view.setPadding(Utils.dip2px(getContext(), 3), 0, Utils.dip2px(getContext(), 3f), 0);
            }
            // The tag is the index plus one and goes straight to setCurrentItem, so tapping the
            // third dot (i = 2) selects pager item 3.
            view.setTag(i+1);
            view.setOnClickListener(onClickListener);
            addView(view);
        }
    }

    @Override
    public void setOnClickListener(OnClickListener onClickListener) {
        mOnClicklister = onClickListener;
    }

    @Override
    public void changeView(int position) {
        // Walks the children actually present rather than mSize. A position outside 0..count-1
        // leaves every dot unchecked.
        int length = getChildCount();
        for( int  i = 0; i < length; i++){
            if (i == position)
                ((ImageView)getChildAt(i)).setImageDrawable(mCheckDrawable);
            else
                ((ImageView)getChildAt(i)).setImageDrawable(mUncheckDrawable);
        }
    }

    @Override
    public void binderViewPager(ViewPager vp) {
        mViewPager = vp;
    }

    private OnClickListener onClickListener = new OnClickListener() {

        @Override
        public void onClick(View v) {
            Integer i =(Integer) v.getTag();
            if (mViewPager != null)
                mViewPager.setCurrentItem(i);
            if (mOnClicklister != null)
                mOnClicklister.onClick(v);

        }
    };
}
