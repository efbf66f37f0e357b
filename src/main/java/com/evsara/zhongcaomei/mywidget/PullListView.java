/*
 * Shows a list whose first row is an inflated header that stretches when the user drags down at
 * the top and springs back on release, and opens a full-screen image pager when a row is tapped.
 * setImagesPath turns each image's size into a row height scaled to the screen width and caches it
 * in result, which getMyScrollY and onMyClick sum to estimate the scroll offset and to find which
 * row a tap hit. onTouchEvent drives both gestures: a near-still ACTION_UP counts as a tap,
 * ACTION_MOVE resizes the header, and ACTION_UP or ACTION_CANCEL hands the stretch to
 * ScalingRunnalable to shrink it back.
 */
package com.evsara.zhongcaomei.mywidget;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Interpolator;
import android.widget.AbsListView;
import android.widget.ListView;

import com.evsara.zhongcaomei.R;
import com.evsara.zhongcaomei.UserContext;
import com.evsara.zhongcaomei.model.ImageModel;
import com.evsara.zhongcaomei.mywidget.album.activity.ImagePagerActivity;
import com.evsara.zhongcaomei.utils.InterfaceUri;

import java.util.ArrayList;
import java.util.HashMap;

public class PullListView extends ListView implements AbsListView.OnScrollListener {

    private View header;//顶部布局文件；
    private View footer;
    /**
     * Measured once in initView before the header is laid out; every stretch ratio in this class
     * is the header's bottom or height divided by this value.
     */
    private int headerContentHeight;//顶部布局文件内容的高度
    private int headerContentInitialHeight;//顶部布局文件的原始上内边距


    private int startY;//开始触摸的y坐标
    private int state;//当前的状态

    private int firstVisibleItem;//当前第一个可以见的item的位置
    private int scrollState;//listview 当前滚动状态

    private LayoutInflater inflater;
    private HashMap<Integer, ImageModel> imagesPath;
    private int mWidth;

    private int mScreenHeight;//屏幕高度
    float mLastMotionY = -1;
    float mLastScale = -1;
    float mMaxScale = -1;

    private Context mContext;
    private int statusheight;//状态栏高度
    private Boolean isDownShow = true;
    private Activity activity;

    /**
     * Quintic ease-out (t-1)^5+1: 0 at input 0, 1 at input 1, about 0.763 already at 0.25, so most
     * of the spring-back happens early.
     */
    private static final Interpolator sInterpolator = new Interpolator() {
        public float getInterpolation(float input) {
            float f = input - 1.0F;
            return f * f * f * f * f + 1.0F;
        }
    };

    public PullListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initView(context);
    }

    public PullListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public PullListView(Context context) {
        super(context);
        initView(context);
    }


    /**
     * Only keys 0 to size-1 are visited, so rows are expected under contiguous keys from 0; null
     * entries get no cached height.
     */
    public void setImagesPath(HashMap<Integer, ImageModel> imagesPath, final Activity activity) {
        int len = imagesPath.size();
        for (int i = 0; i < len; i++) {
            if (imagesPath.get(i) != null) {
                float f = (float) imagesPath.get(i).getHeight();
                // Height scaled to keep the aspect ratio at screen width, e.g. a 1080x720 image
                // with mWidth 720 gives 720*720/1080 = 480.
                int height = (int) (mWidth * f / imagesPath.get(i).getWidth());
                result.put(i, height);
            }
        }
        this.imagesPath = imagesPath;
        this.activity = activity;
    }

    private boolean isBottom = false;

    /**
     * onclicky is the touch y inside this view. Row bottoms are accumulated in order and the first
     * row whose bottom lies below the tap wins, since the loop returns on the first match.
     */
    private void onMyClick(int onclicky) {

        int headheigh = headerContentHeight + statusheight;
        scrollY = getMyScrollY();
        if (result != null) {
            int len = result.size();
            int heigh = 0;
            for (int i = 0; i < len; i++) {
                if (result.get(i) != null) {
                    heigh += result.get(i);
                }
                // E.g. header 300, status bar 50, scrollY 0, heights 400 and 500: a tap at 800
                // fails row 0 (bottom 750) and matches row 1 (bottom 1250). A tap above 350, on
                // the header, matches nothing.
                if (onclicky > headheigh - scrollY && onclicky < headheigh + heigh - scrollY) {
                    imageBrower(i);
                    return;
                } else if (scrollY > getTotalHeigh() - 120) {
                }
            }
        } else {
            return;
        }

    }

    /**
     * Sum of every cached row height, i.e. the image area below the header.
     */
    private int getTotalHeigh() {
        int i = 0;
        if (result != null) {
            int len = result.size();
            for (int j = 0; j < len; j++) {
                if (result.get(j) != null) {
                    i += result.get(j);
                }
            }
        }
        return i;
    }


    private int scrollY = 0;
    /**
     * Row position to on-screen row height, filled only by setImagesPath; while it is empty no tap
     * can reach imageBrower.
     */
    private HashMap<Integer, Integer> result = new HashMap<Integer, Integer>();
    private SparseArray recordSp = new SparseArray(0);
    private int mCurrentfirstVisibleItem = 0;


    /**
     * Estimated from the cached heights, since ListView gives no pixel offset for rows of
     * different heights. One is subtracted because position 0 is the header; once it is scrolled
     * off, its height is added with the rows wholly above the first visible one.
     */
    public int getMyScrollY() {
        int i = 0;
        View c = this.getChildAt(0);
        if (null == c) {
            return 0;
        }
        // Minus one because adapter position 0 is the header, so rows in result start at list
        // position 1.
        int firstVisiblePosition = this.getFirstVisiblePosition() - 1;
        // Adds the status bar height so the value lines up with the headheigh term in onMyClick.
        // E.g. first visible position 3, top -100, status 50, header 300, heights 400 and 500 give
        // 100+50+300+400+500 = 1350.
        i = i - c.getTop() + statusheight;
        if (firstVisiblePosition >= 0) {
            i += headerContentHeight;
            for (int j = 0; j < firstVisiblePosition; j++) {
                if (result != null && result.get(j) != null) {
                    i += result.get(j);
                }
            }
        }

        return i;
    }


    public void removeHeader() {
        this.removeHeaderView(header);
    }

    /**
     * 跳转至全屏图片详情
     *
     * @param position
     */
    protected void imageBrower(int position) {
        Intent intent = new Intent(mContext, ImagePagerActivity.class);
        ArrayList<String> list = new ArrayList<String>();
        int len = imagesPath.size();
        int index = position;
        // Builds one URL per non-null image, so the pager's list skips gaps left by null keys.
        for (int i = 0; i < len; i++) {
            if (imagesPath.get(i) == null) {
                if (i < position) {
                    // Shifts the start index down for each gap before the tapped row, e.g.
                    // position 3 with key 1 null opens list index 2.
                    index--;
                }
                continue;
            }
            // Images narrower than the screen are requested with one query suffix; others ask for
            // a thumbnail sized by mWidth.
            if (imagesPath.get(i).getWidth() < mWidth) {
                list.add(InterfaceUri.QINIUSERVER + "/" + imagesPath.get(i).getPath() + "?imageView2/1/format/jpg");
            } else {
                list.add(InterfaceUri.QINIUSERVER + "/" + imagesPath.get(i).getPath() + "?imageMogr2/thumbnail/" + mWidth + "x/format/jpg");
            }
        }
        intent.putExtra("image_urls", list);
        intent.putExtra("image_index", index);
        intent.putExtra("iamge_action", 2);
        mContext.startActivity(intent);
        activity.overridePendingTransition(R.anim.alpha_in_long, R.anim.alpha_out_null);
    }

    /**
     * 将上下文对象和布局文件对象初始化，并为listview添加滚动监听
     *
     * @param context
     */
    private void initView(Context context) {
        mContext = context;
        inflater = LayoutInflater.from(context);
        mScreenHeight = UserContext.getInstance().getHeight();
        mWidth = UserContext.getInstance().getWidth();
        // Inflated with no parent, so the header has no LayoutParams yet and measureView falls
        // back to match-parent by wrap-content.
        header = inflater.inflate(R.layout.detail_pull_newhead, null);
        headerContentInitialHeight = header.getPaddingTop();
        statusheight = UserContext.getInstance().getStatusHeight();
        // Must run before getMeasuredHeight, which is 0 until the view has been measured.
        measureView(header);

        headerContentHeight = header.getMeasuredHeight();
        addHeaderView(header);
        // The list listens to its own scroll events to track the first visible item and the idle
        // state.
        this.setOnScrollListener(this);

        mScalingRunnalable = new ScalingRunnalable();
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount,
                         int totalItemCount) {
        this.firstVisibleItem = firstVisibleItem;
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        this.scrollState = scrollState;
        switch (scrollState) {
            case OnScrollListener.SCROLL_STATE_IDLE:
                // True only when scrolling stops with the last adapter row visible.
                if (view.getLastVisiblePosition() == (view.getCount() - 1)) {
                    isBottom = true;
                } else {
                    isBottom = false;
                }
                break;
        }
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);
    }

    private float mStartY;
    private float mEndY;
    private float mStartX;
    private float mEndX;

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                mStartY = ev.getY();
                mStartX = ev.getX();
                // A new touch stops any running spring-back so the header size is read from where
                // it was left.
                if (!mScalingRunnalable.mIsFinished) {
                    mScalingRunnalable.abortAnimation();
                }
                mActivePointerId = ev.getPointerId(0);
                mLastMotionY = ev.getY();
                // The header may grow until it is as tall as the screen, e.g. screen 1920 over
                // header 480 gives a max scale of 4.
                mMaxScale = (float) mScreenHeight / headerContentHeight;
                // Starts from the current stretch; below 1 means the header is partly scrolled
                // off, so it is clamped to the resting size.
                mLastScale = (float) header.getBottom() / headerContentHeight;
                if (mLastScale < 1) {
                    mLastScale = 1;
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                mEndY = ev.getY();
                mEndX = ev.getX();
                // 几乎没有移动时视为点击
                if (ev.getAction() == MotionEvent.ACTION_UP
                        && Math.abs(mStartY - mEndY) < 5 && Math.abs(mStartX - mEndX) < 5) {
                    onMyClick((int) mStartY);
                }

                reset();
                endScraling();
                break;
            case MotionEvent.ACTION_MOVE:

                mEndY = ev.getY();
                float deltaY = mEndY - mStartY;
                int pointerIndex = ev.findPointerIndex(mActivePointerId);
                // Once the list is scrolled past the header, moves scroll normally and never
                // stretch it.
                if (getMyScrollY() > headerContentHeight + statusheight) {
                    break;
                }
                // 下拉时按手指移动距离的一半放大header
                if (header.getBottom() >= headerContentHeight) {
                    ViewGroup.LayoutParams localLayoutParams = header.getLayoutParams();
                    // Only half of the finger movement is applied. E.g. header 300, bottom 300,
                    // mLastScale 1, finger down 60 px: ((60+300)/300-1)/2+1 = 1.1, so height 330.
                    float scale = ((ev.getY() - mLastMotionY + header.getBottom()) / headerContentHeight - mLastScale) / 2
                            + mLastScale;
                    // A drag upward gives a scale under 1; it is stored and the event falls
                    // through so the list scrolls instead.
                    if (scale < 1.0) {
                        mLastScale = scale;
                        break;
                    }
                    mLastScale = Math.min(Math.max(scale, 1), mMaxScale);
                    localLayoutParams.height = (int) (headerContentHeight * mLastScale);
                    if (localLayoutParams.height < mScreenHeight)
                        header.setLayoutParams(localLayoutParams);
                    mLastMotionY = ev.getY();
                    // Consumes the move so the list itself does not scroll while the header is
                    // stretching.
                    return true;
                }
                mLastMotionY = ev.getY();
                break;
        }
        return super.onTouchEvent(ev);
    }

    /**
     * -1 marks the per-gesture values unset until the next ACTION_DOWN fills them again.
     */
    private void reset() {
        mLastMotionY = -1;
        mMaxScale = -1;
        mLastScale = -1;
    }

    private void endScraling() {
        // Animates the header from its current stretch back to the resting height over 200 ms.
        mScalingRunnalable.startAnimation(200L);
    }

    /**
     * Spring-back loop run on the UI thread through post; each run sets one frame's header height
     * and reposts itself until the scale reaches 1.
     */
    class ScalingRunnalable implements Runnable {
        long mDuration;
        boolean mIsFinished = true;
        float mScale;
        long mStartTime;

        ScalingRunnalable() {
        }

        public void abortAnimation() {
            mIsFinished = true;

        }

        public boolean isFinished() {
            return mIsFinished;
        }

        public void run() {
            if (mIsFinished) {
                return;
            }
            // A header at or below resting size needs no animation, so nothing is posted again.
            if (mScale <= 1.0) {
                return;
            }
            float progress = ((float) SystemClock.uptimeMillis() - mStartTime) / mDuration;
            // E.g. with mScale 1.5 halfway through: 1.5 - 0.5*0.96875 ≈ 1.016. Past the duration
            // the curve exceeds 1, so scale drops to 1 or below and the loop ends.
            float scale = mScale - (mScale - 1.0F) * sInterpolator.getInterpolation(progress);
            ViewGroup.LayoutParams localLayoutParams = header.getLayoutParams();
            if (scale > 1.0F) {
                localLayoutParams.height = headerContentHeight;
                localLayoutParams.height = (int) (headerContentHeight * scale);
                header.setLayoutParams(localLayoutParams);
                // Reposting schedules the next frame; progress comes from the clock, so frame
                // timing does not change the duration.
                post(this);
                return;
            }
            mIsFinished = true;
        }

        public void startAnimation(long duration) {
            mStartTime = SystemClock.uptimeMillis();
            mDuration = duration;
            // Captures the starting stretch as header bottom over resting height, e.g. bottom 360
            // over 300 gives 1.2.
            mScale = ((float) header.getBottom() / headerContentHeight);
            mIsFinished = false;
            post(this);
        }
    }

    private ScalingRunnalable mScalingRunnalable;

    private int mActivePointerId = -1;


    /**
     * 根据child的LayoutParams来测量它的大小
     *
     * @param child
     */
    private void measureView(View child) {
        ViewGroup.LayoutParams p = child.getLayoutParams();
        if (p == null) {
            p = new ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        }
        // With a parent size of 0 the width spec carries no real limit.
        int childWidthSpec = ViewGroup.getChildMeasureSpec(0,
                0 + 0, p.width);
        int lpHeight = p.height;
        int childHeightSpec;
        // A fixed positive height is measured exactly; match-parent or wrap-content becomes
        // UNSPECIFIED so the header reports its natural height.
        if (lpHeight > 0) {
            childHeightSpec = View.MeasureSpec.makeMeasureSpec(lpHeight,
                    View.MeasureSpec.EXACTLY);
        } else {
            childHeightSpec = View.MeasureSpec.makeMeasureSpec(0,
                    View.MeasureSpec.UNSPECIFIED);
        }
        child.measure(childWidthSpec, childHeightSpec);
    }


}
