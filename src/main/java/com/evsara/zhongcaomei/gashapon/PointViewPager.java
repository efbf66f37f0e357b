/*
 * Pairs a full-size ViewPager with a row of dot indicators pinned to the bottom-right corner and
 * keeps the two in step. Selecting a page checks the matching dot, and clicking a dot moves the
 * pager to that page; checkItem does not call back, so the two directions cannot loop. setAdapter
 * sizes the dots from the adapter and registers a DataSetObserver that rebuilds them on every data
 * change. Pager events go on, with this layout as parent, to a single optional
 * OnPageChangeListener.
 */
package com.evsara.zhongcaomei.gashapon;

import android.content.Context;
import android.database.DataSetObserver;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.evsara.zhongcaomei.R;
import com.evsara.zhongcaomei.utils.Utils;

import java.util.ArrayList;
import java.util.List;

public class PointViewPager extends RelativeLayout {
    private ViewPager viewPager;
    private ViewPagerPoint viewPagerPoint;

    public PointViewPager(Context context) {
        super(context);
        init();
    }

    public PointViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public PointViewPager(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    private void init() {
      // Added first so that the dots, added after it, draw on top of the pager.
      viewPager = new ViewPager(getContext());
        LayoutParams vpParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
      viewPager.setLayoutParams(vpParams);
      addView(viewPager);

        viewPagerPoint = new ViewPagerPoint(getContext());
        LayoutParams pointParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        pointParams.addRule(ALIGN_PARENT_BOTTOM);
        pointParams.addRule(ALIGN_PARENT_RIGHT);
        // Sets the dots 10 dp in from the right edge and 20 dp up from the bottom edge.
        pointParams.setMargins(0, 0, Utils.dip2px(getContext(), 10), Utils.dip2px(getContext(), 20));
        viewPagerPoint.setLayoutParams(pointParams);
        addView(viewPagerPoint);

        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                if(onPageChangeListener != null)
                onPageChangeListener.onPageScrolled(PointViewPager.this, position, positionOffset, positionOffsetPixels);
            }

            @Override
            public void onPageSelected(int position) {
                // Guards against pages beyond the dot count, for example when the adapter changed
                // without notifying its observers.
                if (viewPagerPoint.getCount() > position)
                    viewPagerPoint.checkItem(position);
                if(onPageChangeListener != null)
                    onPageChangeListener.onPageSelected(PointViewPager.this, position);
            }

            @Override
            public void onPageScrollStateChanged(int state) {
                if(onPageChangeListener != null)
                    onPageChangeListener.onPageScrollStateChanged(PointViewPager.this, state);
            }
        });

        viewPagerPoint.setOnItemCheckListener(new ViewPagerPoint.OnItemCheckListener() {
            @Override
            public void onItemCheck(int itemNum, View view, View checkView) {
                // Ignores dots that point past the adapter's current page count; setCurrentItem
                // then fires onPageSelected, which checks the same dot again.
                if (viewPager.getAdapter() != null && itemNum < viewPager.getAdapter().getCount())
                    viewPager.setCurrentItem(itemNum);
            }
        });
    }

    public ViewPager getViewPager() {
        return viewPager;
    }

    public ViewPagerPoint getViewPagerPoint() {
        return viewPagerPoint;
    }

    /**
     * Row of count ImageViews, one per page, where the dot at the selected index uses the checked
     * drawable and every other dot uses the unchecked one.
     */
    static class ViewPagerPoint extends LinearLayout {
        int count;
        /**
         * In dp: each dot view is size * 2 dp square with size / 2 dp padding, so the default 5
         * gives a 10 dp view with 2.5 dp padding.
         */
        float size = 5;
        List<ImageView> views = new ArrayList<ImageView>();

        public ViewPagerPoint(Context context) {
            super(context);
            init();
        }

        public ViewPagerPoint(Context context, AttributeSet attrs) {
            super(context, attrs);
            init();
        }

        public ViewPagerPoint(Context context, AttributeSet attrs, int defStyle) {
            super(context, attrs, defStyle);
            init();
        }

        /**
         * Rebuilds all dots and resets the selection to dot 0.
         */
        public void setCount(int count) {
            this.count = count;
            init();
        }

        public int getCount() {
            return  count;
        }

        /**
         * Does not rebuild; the new size applies from the next setCount.
         */
        public void setSize(float size) {
            this.size = size;
        }

        /**
         * Runs from the constructors with count 0, which creates no dots, and checkItem(0) then
         * does nothing. The onClickListener field is already assigned by then, because field
         * initializers run right after the super call.
         */
        private void init() {
            setOrientation(HORIZONTAL);
            removeAllViews();
            views.clear();
            for (int i = 0; i < count; i ++) {
                ImageView view = new ImageView(getContext());
                LayoutParams params = new LayoutParams(Utils.dip2px(getContext(), size * 2), Utils.dip2px(getContext(), size * 2));
                view.setLayoutParams(params);
                int paddingNum = Utils.dip2px(getContext(), size / 2);
                view.setPadding(paddingNum, paddingNum, paddingNum, paddingNum);
                view.setImageResource(R.drawable.shape_point_checked);
                // The tag holds the dot's index, which onClickListener reads back to know which
                // page was tapped.
                view.setTag(i);
                view.setOnClickListener(onClickListener);
                addView(view);
                views.add(view);
            }
            checkItem(0);
        }

        /**
         * Resets every dot to unchecked, then checks num; an index at or past the dot count
         * changes nothing, and num must not be negative.
         */
        public void checkItem(int num) {
            int length = views.size();
            if (length > num) {
                for (int i = 0; i < length; i ++) {
                    views.get(i).setImageResource(R.drawable.shape_point_unchecked);
                }
                views.get(num).setImageResource(R.drawable.shape_point_checked);
            }

        }

        private OnClickListener onClickListener = new OnClickListener() {
            @Override
            public void onClick(View v) {
                Integer num = (Integer) v.getTag();
                if (num != null) {
                    checkItem(num);
                    if (onItemCheckListener != null)
                    onItemCheckListener.onItemCheck(num, ViewPagerPoint.this, v);
                }
            }
        };

        private OnItemCheckListener onItemCheckListener;
        public void setOnItemCheckListener(OnItemCheckListener onItemCheckListener) {
            this.onItemCheckListener = onItemCheckListener;
        }
        public interface OnItemCheckListener {
            void onItemCheck(int itemNum, View parent, View view);
        }
    }

    /**
     * The adapter currently observed, kept so its observer can be unregistered when the adapter is
     * replaced.
     */
    private PagerAdapter mAdapter;
    public void setAdapter(PagerAdapter adapter) {
        // Detaches from the old adapter first so its later changes cannot rebuild the dots for the
        // new one.
        if (mAdapter != null && mObserver != null) {
            mAdapter.unregisterDataSetObserver(mObserver);
        }
        mAdapter = adapter;
        viewPager.setAdapter(adapter);
        // A null adapter clears the dots.
        viewPagerPoint.setCount(adapter != null ? adapter.getCount() : 0);

        if (mAdapter != null) {
            // One observer instance is created on first use and reused across adapters.
            if (mObserver == null) {
                mObserver = new PagerObserver();
            }

            mAdapter.registerDataSetObserver(mObserver);
        }
    }

    private class PagerObserver extends DataSetObserver {
        @Override
        public void onChanged() {
            dataSetChanged();
        }

        @Override
        public void onInvalidated() {
            dataSetChanged();
        }
    }

    /**
     * Only registered on a non-null adapter, so mAdapter is set here. Each data change rebuilds
     * the dots and selects the dot of the current page.
     */
    private void dataSetChanged() {
        // setCount leaves dot 0 checked, so the current page is checked again afterwards. For
        // example, on page 2 of 3 with a page added, four dots are built with dot 0 checked, and
        // then dot 2 is checked instead.
        viewPagerPoint.setCount(mAdapter.getCount());
        viewPagerPoint.checkItem(viewPager.getCurrentItem());
    }

    private PagerObserver mObserver;
    private OnPageChangeListener onPageChangeListener;

    /**
     * Replaces any earlier listener; only one is held at a time.
     */
    public void addOnPageChangeListener(OnPageChangeListener onPageChangeListener) {
        this.onPageChangeListener = onPageChangeListener;
    }

    /**
     * Mirrors ViewPager.OnPageChangeListener with an extra parent argument, which is always this
     * PointViewPager.
     */
    public interface OnPageChangeListener {

        /**
         * This method will be invoked when the current page is scrolled, either as part
         * of a programmatically initiated smooth scroll or a user initiated touch scroll.
         *
         * @param position             Position index of the first page currently being displayed.
         *                             Page position+1 will be visible if positionOffset is nonzero.
         * @param positionOffset       Value from [0, 1) indicating the offset from the page at position.
         * @param positionOffsetPixels Value in pixels indicating the offset from position.
         */
        void onPageScrolled(View parent, int position, float positionOffset, int positionOffsetPixels);

        /**
         * This method will be invoked when a new page becomes selected. Animation is not
         * necessarily complete.
         *
         * @param position Position index of the new selected page.
         */
        void onPageSelected(View parent, int position);

        /**
         * Called when the scroll state changes. Useful for discovering when the user
         * begins dragging, when the pager is automatically settling to the current page,
         * or when it is fully stopped/idle.
         *
         * @param state The new scroll state.
         * @see android.support.v4.view.ViewPager#SCROLL_STATE_IDLE
         * @see android.support.v4.view.ViewPager#SCROLL_STATE_DRAGGING
         * @see android.support.v4.view.ViewPager#SCROLL_STATE_SETTLING
         */
        void onPageScrollStateChanged(View parent, int state);
    }
}
