/*
 * A GridView with pull-to-stretch refresh and scroll-to-end loading. dispatchTouchEvent sees each
 * touch before the grid: a downward drag begun at the first row moves state from NONE through PULL
 * to RELEASE while whenMove stretches the header image; lifting either bounces it back or enters
 * REFRESHING and calls the refresh listener until onRefreshComplete. Scroll-state changes call the
 * load listener when the footer is the last visible position, gated by isLoading and by isLoadFull
 * from setResultSize. Vertical drags also slide two caller-supplied header views by
 * headerAnimHeight, and ScalingRunnalable shrinks the image through repeated post calls.
 */
package com.evsara.zhongcaomei.mywidget;

import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.os.SystemClock;
import android.support.annotation.NonNull;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Interpolator;
import android.widget.AbsListView;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.evsara.zhongcaomei.R;
import com.evsara.zhongcaomei.UserContext;
import com.evsara.zhongcaomei.model.Item;
import com.evsara.zhongcaomei.mywidget.index.ViewPagerCompat;
import com.evsara.zhongcaomei.utils.DanmuLoad;
import com.evsara.zhongcaomei.utils.Utils;
import com.nineoldandroids.animation.Animator;
import com.nineoldandroids.animation.AnimatorSet;
import com.nineoldandroids.animation.ObjectAnimator;

import java.util.ArrayList;
import java.util.List;

import master.flame.danmaku.danmaku.model.BaseDanmaku;
import master.flame.danmaku.ui.widget.DanmakuView;

/**
 * 这个刷新头有动画，显示用的是Gridview，不是ListView
 */
public class AutoGridViewAnim extends GridView implements AbsListView.OnScrollListener {
    /**
     * REFRESH and LOAD are public codes separate from the private header states below, even though
     * REFRESH and NONE share the value 0.
     */
    public static final int REFRESH = 0;
    public static final int LOAD = 1;
    /**
     * Header states held in state: NONE idle, PULL dragging short of the release distance, RELEASE
     * dragged far enough that lifting refreshes, REFRESHING waiting for onRefreshComplete.
     */
    private static final int NONE = 0;
    private static final int PULL = 1;
    private static final int RELEASE = 2;
    private static final int REFRESHING = 3;

    private View footer;//包含了加载更多
    private View header;//最顶部的文件
    private TextView more;//显示更多
    private TextView loadFull;//显示全部加载完毕
    private TextView noData;//没有数据
    private ProgressBar loading;

    /**
     * Base unit for every scale factor: image height is headerContentHeight times the scale, so
     * scale 1 is one header height.
     */
    private int headerContentHeight;//头文件的高度，拉伸的时候需要用到
    private int state;//刷新的状态

    /**
     * Set only by an ACTION_DOWN while the first row is visible; whenMove measures space from it.
     */
    private int startY;//ACTION_MOVE 最开始的高度
    private int firstVisibleItem;//第一个item
    private Context context;
    /**
     * Set after onLoad fires and cleared by onLoadComplete; while it is true, ifNeedLoad does not
     * call the load listener again.
     */
    private boolean isLoading;//是否正在加载
    private boolean isRecorded;//是否开始移动了
    /**
     * Set by setResultSize when a page comes back short or empty, and it blocks further loads
     * until a full page clears it.
     */
    private boolean isLoadFull;//是否已经全部加载完了
    private OnRefreshListener onRefreshListener;//下拉刷新的监听
    private OnLoadListener onLoadListener;//加载更多的监听
    private int scrollState;//滚动状态

    /**
     * Rearmed by setItems and cleared by onScroll once items are shown and at least one row is
     * visible.
     */
    private boolean isFirstEnter=true;
    private boolean loadEnable = true;//是否允许加载更多
    private int pageSize = 10;//展示的个数
    private List<Item> items = new ArrayList<>();
    private int itemTemp=-1;
    private ImageView mHeaderImage;//头部的图片
    private ScalingRunnalable mScalingRunnalable;//拉伸的线程
    private int mScreenHeight;//屏幕的高度
    private DanmakuView danmakuViewTemp;
    private DanmuLoad danmuLoad;
    private boolean danmuSet=true;
    private int lastDanmuPosition=-1;//最后一次位置
    /**
     * Distance both header views slide in animationHint and animationShow, and also the extra
     * height given once to viewPagerCompat.
     */
    private int headerAnimHeight=0;//顶部的header的高度
    /**
     * isheaderShow tracks whether the header views sit in their shown position; isanimating keeps
     * a second slide from starting while one runs.
     */
    private boolean isheaderShow = true;
    private boolean isanimating = false;
    private boolean isshow=false;
    private FrameLayout mainHeaderLayout;
    private ViewPagerCompat viewPagerCompat;
    public void setMainHeaderLayout(FrameLayout mainHeaderLayout) {
        this.mainHeaderLayout = mainHeaderLayout;
    }

    public void setViewPagerCompat(ViewPagerCompat viewPagerCompat) {
        this.viewPagerCompat = viewPagerCompat;
    }

    public void setOnRefreshListener(OnRefreshListener onRefreshListener) {
        this.onRefreshListener = onRefreshListener;
    }

    /**
     * Registering a load listener also turns loading back on.
     */
    public void setOnLoadListener(OnLoadListener onLoadListener) {
        loadEnable=true;
        this.onLoadListener = onLoadListener;
    }

    /**
     * Keeps the caller's list itself rather than a copy, and rearms isFirstEnter so onScroll can
     * clear it on the next visible layout.
     */
    public void setItems(List<Item> items) {
        isFirstEnter=true;
        isshow=true;
        this.items = items;
        itemTemp=-1;
    }

    public void setPageSize(int pageSize) {
        this.pageSize = pageSize;
    }

    public AutoGridViewAnim(Context context) {
        super(context);
        initView(context);
    }

    public AutoGridViewAnim(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public AutoGridViewAnim(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initView(context);
    }

    /**
     * Must run from every constructor. It inflates the footer and header that the other methods
     * dereference, sets the header image to height 0 so it starts collapsed, and registers this
     * view as its own scroll listener.
     */
    private void initView(Context context) {
        this.context = context;
        headerAnimHeight = Utils.dip2px(context,50);//最高50
        danmuSet = UserContext.getInstance().getDanmuOpen();
        mScreenHeight = UserContext.getInstance().getHeight();
        danmuLoad=new DanmuLoad(context);
        int itemheigh= UserContext.getInstance().getItemHeight();
        int mWidth=UserContext.getInstance().getWidth();
        RelativeLayout.LayoutParams para =new RelativeLayout.LayoutParams(mWidth,itemheigh);
        para.setMargins(0, Utils.dip2px(context, 35), 0, 0);

//底部
        LayoutInflater inflater = LayoutInflater.from(context);
        footer = inflater.inflate(R.layout.listview_footer, null);
        footer.setVisibility(View.INVISIBLE);
        loadFull = (TextView) footer.findViewById(R.id.loadFull);
        noData = (TextView) footer.findViewById(R.id.noData);
        more = (TextView) footer.findViewById(R.id.more);
        loading = (ProgressBar) footer.findViewById(R.id.loading);
//设置缩放
        mScalingRunnalable = new ScalingRunnalable();

//顶部
        header	= inflater.inflate(R.layout.listview_anim_header, null);
        mHeaderImage = (ImageView) header.findViewById(R.id.listview_header_imageview);
        // All pull distances and scales are measured against this value; the RELEASE threshold,
        // for example, is headerContentHeight + SPACE.
        headerContentHeight = Utils.dip2px(context,60);//这个应该是第一个Item高度的
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,0);
        mHeaderImage.setLayoutParams(layoutParams);
//注册监听
        this.setOnScrollListener(this);
        setOverScrollMode(OVER_SCROLL_NEVER);//关闭上下滑动阴影效果
    }

    /**
     * Quintic ease-out: 0 maps to 0 and 0.5 to 0.96875, so most of the shrink happens early. Past
     * 1 the result exceeds 1 (1.2 gives 1.00032), which lets ScalingRunnalable's loop end once the
     * duration has passed.
     */
    private static  final Interpolator sInterpolator = new  Interpolator() {
        public float getInterpolation(float input) {
//---- 1 + (input-1)^5
            input-=1.0f;
            return input * input * input * input * input +  1.0f;
        }
    };

    /**
     * 刷新
     */
    public void onRefresh() {
        if (onRefreshListener != null) {
            onRefreshListener.onRefresh();
        }
    }

    /**
     * 加载
     */
    public void onLoad() {
        if (onLoadListener != null) {
            onLoadListener.onLoad();
        }
    }

    /**
     * 刷新完成
     */
    public void onRefreshComplete() {
        // Moving to NONE starts the 1000 ms bounce of the header image from its current height
        // down to 0 and clears the stored gesture values.
        state=NONE;
        refreshHeaderViewByState();
    }

    /**
     * 加载完成
     */
    public void onLoadComplete() {
        // Only clears the flag; the footer's text and views are left to setResultSize.
        isLoading=false;
    }

    /**
     * 滚动监听
     */
    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        // Both copies are updated together; firstVisibleItem decides during ACTION_DOWN whether a
        // pull may start.
        this.firstVisibleItem = firstVisibleItem;
        mFirstVisibleItem = firstVisibleItem;
        mVisibleItemCount = visibleItemCount;
		/*判断是否展开了*/
        if (isshow&&isFirstEnter&&visibleItemCount>0){
            isFirstEnter=false;
        }
    }

    /**
     * 状态监听
     */
    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        this.scrollState = scrollState;
        // Both labels share one body, so every scroll state reaches ifNeedLoad, and its own check
        // lets only SCROLL_STATE_IDLE through.
        switch (scrollState) {
            case OnScrollListener.SCROLL_STATE_FLING://滑动状态,刷屏状态
            default:
                ifNeedLoad(view,scrollState);
        }
    }

    /**
     * 判断是否需要加载
     */
    private void ifNeedLoad(AbsListView view, int scrollState) {
        if (!loadEnable || view == null) {//是否这个页面加载更多
            return;
        }
        try {
            // All four conditions must hold: no load in flight, scrolling stopped, the footer's
            // position is the last visible one, and more data is expected. Any exception from the
            // position lookup is printed and the load is skipped.
            if (!isLoading && scrollState == OnScrollListener.SCROLL_STATE_IDLE && view.getLastVisiblePosition() == view.getPositionForView(footer) && !isLoadFull) {
                onLoad();
                isLoading = true;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private int mFirstVisibleItem;
    private int mVisibleItemCount;

    /**
     * Reset to -1 by reset() when the header returns to NONE; ACTION_DOWN sets them again before
     * any stretch uses them.
     */
    float mLastMotionY = -1;//最初始的手指位置
    float mLastScale = -1;//最初始的缩放
    float mMaxScale = -1;//最大的缩放

    private void reset(){
        mLastMotionY = -1;//最初始的手指位置
        mMaxScale =  -1;
        mLastScale  = -1;
    }

    /**
     * 拉伸结束后，根据当前状态，来调用
     */
    private void endScraling() {
        // The duration follows the state at call time: 1000 ms from NONE, which shrinks to 0, and
        // 300 ms otherwise, which in REFRESHING shrinks only to one header height.
        switch (state) {
            case NONE://没刷新的，回弹
                mScalingRunnalable.startAnimation(1000L);//图片回到原来的功能
                break;
            default:
                mScalingRunnalable.startAnimation(300L);
                break;
        }
    }

    private boolean isaddHeight=false;
    @Override
    public boolean dispatchTouchEvent(@NonNull MotionEvent ev) {
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                mLastMotionY = ev.getY();
                // These ratios use float division. A 1920 px screen over a 180 px header gives
                // 10.67, and a header bottom of 90 px gives 0.5.
                mMaxScale = (float) mScreenHeight / headerContentHeight;//可以拉伸的倍数
                // The current stretch as a multiple of headerContentHeight, so a new drag
                // continues from the present size rather than from zero.
                mLastScale = (float) header.getBottom() / headerContentHeight;
                // Only a touch that starts with the first row visible arms a pull; elsewhere
                // isRecorded stays false and whenMove handles only the header slide.
                if(firstVisibleItem==0){//在最顶部
                    isRecorded=true;
                    startY = (int) ev.getY();
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // A pull released short of the threshold bounces back. One released past it
                // switches to REFRESHING, shrinks the image to one header height and calls the
                // refresh listener.
                if(state==PULL){//拉的状态，失败
                    state=NONE;
                    refreshHeaderViewByState();
                }else if(state==RELEASE){//刷新
                    state=REFRESHING;
                    refreshHeaderViewByState();
                    onRefresh();
                }
                isRecorded=false;
                break;
            case MotionEvent.ACTION_MOVE:
                whenMove(ev);
                break;
        }
        return super.dispatchTouchEvent(ev);
    }

    private void whenMove(MotionEvent ev) {
        // startY changes only on an ACTION_DOWN with the first row visible, so for any other drag
        // space is measured from the last such touch.
        int space = (int) ev.getY() - startY;
        // Dragging up by more than 10 px slides the header views out; isheaderShow is flipped
        // before the animation so later move events do not restart it.
        if(isheaderShow&&!isanimating&&space<-10){
            isheaderShow=false;
            animationHint();
        }
        if (isRecorded) {
            // A downward drag stops a running bounce so the two do not both set the image height.
            if(space>0&&!mScalingRunnalable.mIsFinished){//这个线程没有结束
                mScalingRunnalable.abortAnimation();//结束这个线程的走势
            }
            switch (state){
                case RELEASE:
                    ViewGroup.LayoutParams params = mHeaderImage.getLayoutParams();
                    // Damped stretch: the new scale lands halfway between the last scale and the
                    // finger's. With headerContentHeight 120, header bottom 60, last scale 0.5 and
                    // a 60 px move, scale is 1.0, lastScale 0.75 and height 90. The result is
                    // clamped to 0..mMaxScale and applied only while it stays below mScreenHeight.
                    float  scale = (ev.getY() - mLastMotionY + header.getBottom()) / headerContentHeight;
                    float lastScale = (scale - mLastScale) / 2 + mLastScale;
                    mLastScale = Math.min(Math.max(lastScale,0), mMaxScale);
                    params.height = (int) (headerContentHeight * mLastScale);
                    if(params.height<mScreenHeight){
                        mHeaderImage.setLayoutParams(params);
                    }
                    // Storing the position makes the next move add only its own change.
                    mLastMotionY = ev.getY();
                    // Moving back inside the threshold returns to PULL; moving back to or above
                    // the start point drops to NONE and starts the bounce.
                    if(space>0&&space<headerContentHeight+SPACE){
                        state=PULL;
                        refreshHeaderViewByState();
                    }else if(space<=0){
                        state=NONE;
                        refreshHeaderViewByState();
                    }
                    break;
                case PULL:
                    // A downward pull of more than 10 px brings the header views back if an
                    // earlier upward drag hid them.
                    if(!isheaderShow&&space>10&&!isanimating){
                        isheaderShow=true;
                        animationShow();
                    }
                    ViewGroup.LayoutParams params1 = mHeaderImage.getLayoutParams();
                    // Same damped stretch as in RELEASE.
                    float scale1 = (ev.getY() - mLastMotionY + header.getBottom()) / headerContentHeight;
                    float lastScale1 = (scale1 - mLastScale) / 2 + mLastScale;
                    mLastScale = Math.min(Math.max(lastScale1,0), mMaxScale);
                    params1.height = (int) (headerContentHeight * mLastScale);
                    if(params1.height<mScreenHeight){
                        mHeaderImage.setLayoutParams(params1);
                    }
                    mLastMotionY = ev.getY();
                    // RELEASE needs both a distance beyond headerContentHeight + SPACE and
                    // SCROLL_STATE_TOUCH_SCROLL as the state last reported to
                    // onScrollStateChanged.
                    if(scrollState==SCROLL_STATE_TOUCH_SCROLL&&space>headerContentHeight+SPACE){//间距大于头部高度加SPACE
                        state=RELEASE;
                        refreshHeaderViewByState();
                    }
                    break;
                case NONE:
                    // Any downward movement starts PULL and its header frame animation.
                    if(space>0){
                        state=PULL;
                        refreshHeaderViewByState();
                    }
                    break;
            }
        }
    }

    /**
     * Extra pixels past headerContentHeight that a pull must cover before it reaches RELEASE.
     */
    private static final int SPACE=20;

    /**
     * 显示更多（最后一个页面的显示）
     * @param resultSize
     */
    public void setResultSize(int resultSize) {
        // Decides from the size of the last page. With pageSize 10, a result of 0 shows the
        // no-data view and 4 shows all-loaded, both setting isLoadFull; 10 shows the loading row
        // and clears it. Other values, such as 12 or a negative number, change nothing.
        if(resultSize==0){ //返回的是0 显示无数据
            isLoadFull=true;
            loadFull.setVisibility(GONE);
            loading.setVisibility(GONE);
            more.setVisibility(GONE);
            noData.setVisibility(VISIBLE);
            return;
        }
        if(resultSize>0&&resultSize<pageSize){//显示全部加载
            isLoadFull=true;
            loadFull.setVisibility(VISIBLE);
            loading.setVisibility(GONE);
            more.setVisibility(GONE);
            noData.setVisibility(GONE);
            return;
        }
        if (resultSize==pageSize){//还需要加载
            isLoadFull=false;
            loadFull.setVisibility(GONE);
            loading.setVisibility(VISIBLE);
            more.setVisibility(VISIBLE);
            noData.setVisibility(GONE);
            return;
        }
    }

    /**
     * 当前状态，改变头部
     */
    private void refreshHeaderViewByState() {
        // PULL starts the header image's frame animation, so its drawable must be an
        // AnimationDrawable or the cast throws ClassCastException; RELEASE changes nothing
        // visible.
        switch (state) {
            case NONE:
                endScraling();
                reset();
                mHeaderImage.clearAnimation();
                break;
            case PULL:
                AnimationDrawable animationDrawable = (AnimationDrawable) mHeaderImage.getDrawable();
                animationDrawable.start();
                break;
            case RELEASE:
                break;
            case REFRESHING:
                endScraling();
                break;
        }
    }

    /**
     * Shrinks the header image after a gesture by reposting itself with post until the target is
     * reached. state is read on each frame, so in PULL or RELEASE a frame does nothing and the
     * loop stops while mIsFinished stays false.
     */
    class ScalingRunnalable implements Runnable {
        long mStartTime;// 开始时间
        long mDuration;// 持续时间
        float mScale;// 现在的变化（倍数）
        boolean mIsFinished = true;// 动画是否结束

        public void abortAnimation() {
            mIsFinished = true;
        }

        public boolean isFinished() {
            return mIsFinished;
        }

        public void run() {
            float mLastScaleValue = 0;
            ViewGroup.LayoutParams params = mHeaderImage.getLayoutParams();
            switch (state) {
                case NONE:
                    // NONE shrinks from mScale toward 0, and the loop ends once the eased value
                    // reaches 0 or less.
                    if (mIsFinished || mScale <= 0) {
                        return;
                    }
                    // Start and now both come from SystemClock.uptimeMillis, so they must use
                    // the same clock. Example:
                    // mScale 3 at 500 of 1000 ms gives 3 - 3 * 0.96875 = 0.09375.
                    float  i1 = ((float) SystemClock.uptimeMillis() - mStartTime) / mDuration;//最近时间
                    mLastScaleValue = mScale - (mScale * sInterpolator.getInterpolation(i1));
                    if (mLastScaleValue > 0) {
                        params.height = (int) (headerContentHeight * mLastScaleValue);
                        mHeaderImage.setLayoutParams(params);
                        post(this);
                    } else {
                        mIsFinished = true;
                    }
                    break;
                case REFRESHING:
                    // REFRESHING shrinks only the part above 1, leaving the image one header
                    // height tall; mScale 3 at 500 of 1000 ms gives 3 - 2 * 0.96875 = 1.0625.
                    if (mIsFinished || mScale <= 1) {
                        return;
                    }
                    float  i2 = ((float) SystemClock.uptimeMillis() - mStartTime) / mDuration;//最近时间
                    mLastScaleValue = mScale - ((mScale -1) * sInterpolator.getInterpolation(i2));
                    if (mLastScaleValue > 1) {
                        params.height = (int) (headerContentHeight * mLastScaleValue);
                        mHeaderImage.setLayoutParams(params);
                        post(this);
                    } else {
                        mIsFinished = true;
                    }
                    break;
            }

        }

        /**
         * Resets the start time, duration and starting scale, taking the scale from the header's
         * current bottom as a multiple of headerContentHeight.
         */
        public void startAnimation(long duration) {
            mStartTime = SystemClock.uptimeMillis();
            mDuration = duration;
            mScale = (float) header.getBottom() / headerContentHeight;//缩放大小
            mIsFinished = false;
            post(this);
        }
    }

    public interface OnRefreshListener {
        public void onRefresh();
    }

    public interface OnLoadListener {
        public void onLoad();
    }

    /**
     * 动画提示（头部）
     */
    private void animationHint() {
        // Does nothing until both setMainHeaderLayout and setViewPagerCompat have been called,
        // though whenMove has already flipped isheaderShow.
        if (mainHeaderLayout!=null&&viewPagerCompat!=null){
            AnimatorSet set = new AnimatorSet();
            set.addListener(new Animator.AnimatorListener() {
                @Override
                public void onAnimationStart(Animator animation) {//动画一开始的监听
                    isanimating=true;
                    // On the first hide only, viewPagerCompat gets headerAnimHeight of extra
                    // height through new LinearLayout params, which replace any layout params it
                    // had before.
                    if (!isaddHeight) {//添加高度
                        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,  viewPagerCompat.getMeasuredHeight() + headerAnimHeight);
                        viewPagerCompat.setLayoutParams(params);
                        isaddHeight = true;
                    }
                }

                @Override
                public void onAnimationEnd(Animator animation) {
                    isanimating=false;
                    isheaderShow=false;
                }

                @Override
                public void onAnimationCancel(Animator animation) {

                }

                @Override
                public void onAnimationRepeat(Animator animation) {

                }
            });//隐藏的
            // Both views move up together by headerAnimHeight, starting from translation 0.
            set.playTogether(
                    ObjectAnimator.ofFloat(mainHeaderLayout, "translationY", 0, -headerAnimHeight)
                    ,ObjectAnimator.ofFloat(viewPagerCompat, "translationY", 0, -headerAnimHeight)
            );
            set.start();
        }

    }

    /**
     * 动画展示顶部
     */
    private void animationShow() {
        if (mainHeaderLayout!=null&&viewPagerCompat!=null){
            AnimatorSet set = new AnimatorSet();
            set.addListener(new Animator.AnimatorListener() {
                @Override
                public void onAnimationStart(Animator animation) {//动画一开始的监听
                    isanimating=true;
                }

                @Override
                public void onAnimationEnd(Animator animation) {
                    isheaderShow=true;
                    isanimating=false;
                }

                @Override
                public void onAnimationCancel(Animator animation) {

                }

                @Override
                public void onAnimationRepeat(Animator animation) {

                }
            });//显示的
            // The reverse of animationHint: both views move from -headerAnimHeight back to 0, and
            // viewPagerCompat keeps its extra height.
            set.playTogether(
                    ObjectAnimator.ofFloat(mainHeaderLayout, "translationY", -headerAnimHeight,0)
                    ,ObjectAnimator.ofFloat(viewPagerCompat, "translationY", -headerAnimHeight,0)
            );
            set.start();
        }

    }

    /**
     * Feeds a list of danmaku into danmakuViewTemp, one per posted frame, while isShowing is true.
     */
    class DanmuRunnalable implements Runnable {
        private List<BaseDanmaku> danmakus;
        private int position;
        private int count;
        private boolean isShowing=false;

        /**
         * Releases the shared view and sets it to null, so any pending run finds no view and
         * stops.
         */
        public void cancelDanmu(){
            isShowing=false;
            if (danmakuViewTemp!=null){
                danmakuViewTemp.removeAllDanmakus();
                danmakuViewTemp.release();
                danmakuViewTemp=null;
            }
        }

        public void run() {
            // If the view is not prepared yet, the frame does nothing and does not repost, so
            // feeding stops with isShowing still true.
            if (danmakuViewTemp!=null&&isShowing){
                if (danmakuViewTemp.isPrepared()){
                    if (position<count){
                        BaseDanmaku danmaku = danmakus.get(position);
                        // Null entries are skipped but still advance position.
                        if (danmaku!=null) {
                            danmakuViewTemp.addDanmaku(danmaku);
                        }
                        position++;
                        post(this);
                    }else {
                        isShowing=false;
                    }
                }
            }
        }

        /**
         * The list must not be null because its size is read at once; feeding restarts from
         * position 0.
         */
        public void startAnimation(List<BaseDanmaku> danmakus) {
            this.danmakus=danmakus;
            count=danmakus.size();
            position=0;
            isShowing=true;
            post(this);
        }
    }
}
