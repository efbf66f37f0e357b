/*
 * Extends ListView with two jobs: paging through a footer row, and playing danmaku comments over
 * the item at the first visible position. Scroll callbacks drive both. When scrolling goes idle,
 * showDanmu looks up that item in items; if it has comments, it fetches them through DanmuLoad and
 * hands them to DanmuRunnalable, which adds them to the matching DanmakuView one at a time.
 * ifNeedLoad then asks the OnLoadListener for the next page once the footer is reached. Danmaku
 * stay off until setItems or resetFirstEnter sets isshow. The caller reports each page through
 * setResultSize and onLoadComplete.
 */
package com.evsara.zhongcaomei.mywidget;

import android.content.Context;
import android.database.DataSetObserver;
import android.support.annotation.NonNull;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.evsara.zhongcaomei.R;
import com.evsara.zhongcaomei.UserContext;
import com.evsara.zhongcaomei.event.ScrollEvent;
import com.evsara.zhongcaomei.model.Item;
import com.evsara.zhongcaomei.mywidget.circlerefresh.CircleRefreshLayout;
import com.evsara.zhongcaomei.utils.DanmuLoad;
import com.evsara.zhongcaomei.utils.Utils;
import com.evsara.zhongcaomei.utils.base.Loge;
import com.nineoldandroids.animation.Animator;
import com.nineoldandroids.animation.AnimatorSet;
import com.nineoldandroids.animation.ObjectAnimator;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

import master.flame.danmaku.danmaku.model.BaseDanmaku;
import master.flame.danmaku.ui.widget.DanmakuView;

public class AutoListViewAnimIndex extends ListView implements AbsListView.OnScrollListener {

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        this.firstVisibleItem = firstVisibleItem;

        mFirstVisibleItem = firstVisibleItem;
        mVisibleItemCount = visibleItemCount;

        // The first scroll callback that reports visible rows after setItems or resetFirstEnter
        // shows danmaku for the top row. Clearing isFirstEnter then leaves later updates to the
        // idle branch of onScrollStateChanged until the next reset.
        if (isshow && isFirstEnter && visibleItemCount > 0) {
            showDanmu(mFirstVisibleItem);
            isFirstEnter = false;
        }
    }

    public void onscrollEvent(int firstVisibleItem, int mVisibleItemCount) {


    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        this.scrollState = scrollState;
        switch (scrollState) {
            case OnScrollListener.SCROLL_STATE_IDLE:
                // Danmaku are started only when scrolling stops, using the position saved by the
                // latest onScroll; showDanmu skips a position it has already handled.
                showDanmu(mFirstVisibleItem);
                break;
            case OnScrollListener.SCROLL_STATE_FLING:
                break;
            case OnScrollListener.SCROLL_STATE_TOUCH_SCROLL:
                break;
        }

        // At the top of the list (position 0 visible, its top no more than 2dp above the list
        // edge), a ScrollEvent carrying cateId is posted on the default EventBus. This happens on
        // every scroll-state change, not only once.
        if (getFirstVisiblePosition() == 0 && getChildAt(0).getTop() >= -Utils.dip2px(context, 2)) {
            EventBus.getDefault().post(new ScrollEvent(cateId));
        }

        ifNeedLoad(view, scrollState);
    }

    ListAdapter mAdapter;

    public static final int REFRESH = 0;
    public static final int LOAD = 1;
    private boolean loadEnable = true;
    private View footer;
    /**
     * Set by setResultSize when the latest page was short or empty; while true, reaching the
     * footer requests nothing more.
     */
    private boolean isLoadFull;

    /**
     * True from the moment a page is requested until the caller calls onLoadComplete, so repeated
     * idle states at the footer don't ask for the same page twice.
     */
    private boolean isLoading;
    private OnRefreshListener onRefreshListener;
    private OnLoadListener onLoadListener;

    private TextView loadFull, noData;
    private TextView more;
    private ProgressBar loading;
    private int pageSize = 10;

    private void ifNeedLoad(AbsListView view, int scrollState) {
        if (!loadEnable) {
            return;
        }
        try {
            if (view == null) {
                return;
            }
            if (scrollState == OnScrollListener.SCROLL_STATE_IDLE) {
                // 滚动到底部
                if (!isLoading) {
                    // getPositionForView gives the footer's position in the list, so equality
                    // means the footer is the last row on screen.
                    if (view.getLastVisiblePosition() == view.getPositionForView(footer) && !isLoadFull) {
                        onLoad();
                        isLoading = true;
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Decides from the size of the page just fetched whether more pages remain, and which footer
     * text shows. With pageSize 10: a result of 0 shows noData, 3 shows loadFull (both end
     * paging), and 10 shows more and loading and keeps paging on. A size above pageSize matches no
     * branch and changes nothing.
     */
    public void setResultSize(int resultSize) {
        if (resultSize == 0) {
            //没有数据
            isLoadFull = true;
            footer.setVisibility(View.VISIBLE);
            loadFull.setVisibility(GONE);
            loading.setVisibility(GONE);
            more.setVisibility(GONE);
            noData.setVisibility(VISIBLE);
        } else if (resultSize > 0 && resultSize < pageSize) {
            //加载完成
            isLoadFull = true;
            footer.setVisibility(View.VISIBLE);
            loadFull.setVisibility(View.VISIBLE);
            loading.setVisibility(GONE);
            more.setVisibility(GONE);
            noData.setVisibility(GONE);
        } else if (resultSize == pageSize) {
            //加载更多
            isLoadFull = false;
            footer.setVisibility(View.VISIBLE);
            loadFull.setVisibility(GONE);
            loading.setVisibility(VISIBLE);
            more.setVisibility(VISIBLE);
            noData.setVisibility(GONE);
        }
    }

    class AdapterDataSetObserver extends DataSetObserver {

        @Override
        public void onChanged() {
            if (viewPagerCompat != null && mAdapter != null) {
                ViewGroup.LayoutParams layoutParams = viewPagerCompat.getLayoutParams();
                // The pager gets 490dp of height per row of the adapter given to setAdapter; for
                // example, 3 rows give 1470dp, converted to pixels. The footer is not counted,
                // because mAdapter is the caller's own adapter.
                layoutParams.height = mAdapter.getCount() * Utils.dip2px(context, 490);
                viewPagerCompat.setLayoutParams(layoutParams);
            }
        }

        @Override
        public void onInvalidated() {

        }
    }

    /**
     * One observer instance, created on the first setAdapter and moved from adapter to adapter
     * after that.
     */
    AdapterDataSetObserver mDataSetObserver;
    private boolean isFirstEnter = true;
    private Context context;

    private int firstVisibleItem;
    private int mFirstVisibleItem;
    private int mVisibleItemCount;
    private boolean isRecorded;
    private int startY;
    /**
     * Compared with REFRESH in showDanmu; danmaku proceed only while it equals REFRESH, which is
     * also its default of 0.
     */
    private int state;
    private final static int RELEASE = 2;
    private final static int PULL = 1;
    private final static int NONE = 0;
    private final static int REFRESHING = 3;
    private final static int SPACE = 20;
    private int headerContentHeight;
    private int scrollState;
    private String cateId;

    public AutoListViewAnimIndex(Context context) {
        super(context);
        initView(context);
    }

    public AutoListViewAnimIndex(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public AutoListViewAnimIndex(Context context, AttributeSet attrs,
                                 int defStyle) {
        super(context, attrs, defStyle);
        initView(context);
    }

    public void setMainHeaderLayout(ViewGroup mainHeaderLayout) {
        this.mainHeaderLayout = mainHeaderLayout;
    }

    public void setViewPagerCompat(ViewPager viewPagerCompat) {
        this.viewPagerCompat = viewPagerCompat;
    }

    public void setRefreshLayout(CircleRefreshLayout refreshLayout) {
        this.refreshLayout = refreshLayout;
    }

    public interface OnRefreshListener {
        public void onRefresh();
    }

    public void setOnRefreshListener(OnRefreshListener onRefreshListener) {
        this.onRefreshListener = onRefreshListener;
    }

    public interface OnLoadListener {
        public void onLoad();
    }

    public void setOnLoadListener(OnLoadListener onLoadListener) {
        loadEnable = true;
        this.onLoadListener = onLoadListener;
    }


    /**
     * Re-reads the user's danmaku preference, clears both remembered positions and shows danmaku
     * for position 0 straight away. setItems, by contrast, only resets and waits for the next
     * scroll callback.
     */
    public void resetFirstEnter() {
        isshow = true;
        itemTemp = -1;
        lastDanmuPosition = -1;
        isFirstEnter = true;
        danmuSet = UserContext.getInstance().getDanmuOpen();
        showDanmu(0);
    }

    /**
     * Replaces the list that showDanmu reads by position and re-arms the first-enter path. The
     * list must match the adapter's rows, or showDanmu looks up the wrong item.
     */
    public void setItems(List<Item> items) {
        isFirstEnter = true;
        isshow = true;
        this.items = items;
        itemTemp = -1;
        lastDanmuPosition = -1;
    }

    public void setPageSize(int pageSize) {
        this.pageSize = pageSize;
    }

    private DanmuLoad danmuLoad;
    /**
     * Last position that got past showDanmu's repeat check. -1 means none yet, so position 0 is
     * never skipped after a reset.
     */
    private int itemTemp = -1;
    private boolean danmuSet = true;
    private DanmuRunnalable danmuRunnalable;
    /**
     * Shared by showDanmu and DanmuRunnalable: the view currently receiving danmaku, or null when
     * none is playing.
     */
    private DanmakuView danmakuViewTemp = null;
    private ViewGroup mainHeaderLayout;
    private ViewPager viewPagerCompat;
    private CircleRefreshLayout refreshLayout;
    private int headerAnimHeight2;

    /**
     * The footer is added in the constructor, so it is always in place before setAdapter, which
     * older ListView versions require. It starts INVISIBLE; setResultSize shows it with the child
     * for the page's size.
     */
    private void initView(Context context) {
        this.context = context;

        danmuSet = UserContext.getInstance().getDanmuOpen();
        // 420dp is how far animationHint slides the header and pager, and how much height it adds
        // to the pager.
        headerAnimHeight = Utils.dip2px(context, 420);
        headerAnimHeight2 = Utils.dip2px(context, 62);
        danmuLoad = new DanmuLoad(context);
        footer = LayoutInflater.from(context).inflate(R.layout.listview_footer,
                null);
        footer.setVisibility(View.INVISIBLE);
        loadFull = (TextView) footer.findViewById(R.id.loadFull);
        noData = (TextView) footer.findViewById(R.id.noData);
        more = (TextView) footer.findViewById(R.id.more);
        loading = (ProgressBar) footer.findViewById(R.id.loading);
        danmuRunnalable = new DanmuRunnalable();
        addFooterView(footer);
        setOnScrollListener(this);
        setOverScrollMode(View.OVER_SCROLL_NEVER);
    }

    private List<Item> items = new ArrayList<Item>();

    public void showDanmu(final int firstVisibleItem) {
        Loge.i("TAG", "-->showdanmu " + firstVisibleItem);
        // While state differs from REFRESH, showDanmu returns before touching itemTemp, so the
        // same position can be tried again later.
        if (state != REFRESH) {// 当前正在下拉刷新，直接不走这个逻辑
            return;
        }
        if (!danmuSet || firstVisibleItem == itemTemp) {
            return;
        }
        // itemTemp is updated before the isshow check, so a call made while danmaku are hidden
        // still uses up that position.
        itemTemp = firstVisibleItem;

        if (!isshow) { // 弹幕被隐藏了
            return;
        }

        // The loop covers exactly one index, the first visible one; break, continue and return all
        // end it.
        for (int i = firstVisibleItem; i < (firstVisibleItem + 1); i++) {
            if (i > (items.size() - 1)) {
                return;
            }
            if (i == lastDanmuPosition) {
                return;
            }
            int commentcount = items.get(i).getCommentsCount();
            // lastDanmuPosition is recorded before the comment count is checked, so an item
            // without comments is not looked at again.
            lastDanmuPosition = i;
            if (commentcount <= 0) {
                continue;
            } else {
                // Stops the running sequence and releases the previous view before a new one is
                // taken over.
                if (danmakuViewTemp != null) {
                    danmuRunnalable.cancelDanmu();
                }
                // The item's view is found by its tag, which is the path of the first image. Every
                // item with comments needs at least one image.
                DanmakuView danmakuView = (DanmakuView) findViewWithTag(items.get(i).getImages().get(0).getPath());
                danmakuViewTemp = danmakuView;
                if (danmakuView == null) {
                    return;
                }
                if (!isshow) {
                    return;
                }
                danmuLoad.addDanMu(items.get(i).getId(), 0, danmakuView, new DanmuLoad.addDanmuCallBack() {
                    @Override
                    public void addDanmu(List<BaseDanmaku> danmuList,
                                         DanmakuView danmakuView) {
                        if (danmuList == null) {
                            return;
                        }
                        if (danmakuView == null) {
                            return;
                        }
                        // DanmuLoad gives the list and view back through this callback; playback
                        // begins only when both are non-null.
                        danmuRunnalable.startAnimation(danmuList);
                    }
                });
                break;
            }
        }
    }

    private int lastDanmuPosition = -1;

    /**
     * 隐藏弹幕切换图片不加载弹幕
     */
    public void cancelDanmu() {
        if (danmuRunnalable != null) {
            danmuRunnalable.cancelDanmu();
        }
    }

    public void onRefresh() {
        if (onRefreshListener != null) {
            onRefreshListener.onRefresh();
        }
    }

    public void onLoad() {
        if (onLoadListener != null) {
            onLoadListener.onLoad();
        }
    }

    /**
     * Must be called after each requested page has arrived; until then ifNeedLoad requests
     * nothing.
     */
    public void onLoadComplete() {
        isLoading = false;
    }

    /**
     * Feeds a list of danmaku to danmakuViewTemp, one item per trip through the view's message
     * queue, so a long list is not added in a single frame.
     */
    class DanmuRunnalable implements Runnable {
        private List<BaseDanmaku> danmus;
        private int count;
        private int postion;
        private boolean isShowing = false;

        public DanmuRunnalable() {
        }

        /**
         * 退出时清空弹幕
         */
        public void cancelDanmu() {
            // Clearing isShowing and nulling the shared view turns any run already posted into a
            // no-op.
            isShowing = false;
            if (danmakuViewTemp != null) {
                danmakuViewTemp.removeAllDanmakus();
                danmakuViewTemp.release();
                danmakuViewTemp = null;
            }
        }

        @Override
        public void run() {
            // If any condition fails, run does not re-post itself, so the sequence ends for good
            // until startAnimation is called again. With count 3, three runs each add one danmaku
            // and the fourth clears isShowing.
            if (isShowing && danmakuViewTemp != null
                    && danmakuViewTemp.isPrepared()) {
                if (postion < count) {
                    BaseDanmaku danmu = danmus.get(postion);
                    if (danmu != null) {
                        danmakuViewTemp.addDanmaku(danmu);
                    }
                    postion++;
                    post(this);
                } else {
                    isShowing = false;
                }
            }
        }

        /**
         * Replaces any list in progress and restarts from index 0.
         */
        public void startAnimation(List<BaseDanmaku> danmus) {
            this.danmus = danmus;
            this.count = danmus.size();
            this.postion = 0;
            isShowing = true;
            post(this);
        }
    }

    @Override
    public boolean dispatchTouchEvent(@NonNull MotionEvent ev) {
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                startY = (int) ev.getRawY();
                break;
            case MotionEvent.ACTION_MOVE:
                float ddy = ev.getRawY() - startY;
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // ACTION_UP and ACTION_CANCEL reset startY and fall through to default. Every
                // event still reaches ListView below.
                startY = 0;

            default:
                break;
        }
        return super.dispatchTouchEvent(ev);
    }

    private int headerAnimHeight = 0;

    /**
     * Places the header and pager at an absolute Y and gives the pager new LinearLayout params,
     * adding headerAnimHeight to its measured height.
     */
    private void moveTo(int offset) {
        mainHeaderLayout.setY(offset);
        viewPagerCompat.setY(offset);
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, viewPagerCompat.getMeasuredHeight() + headerAnimHeight);
        viewPagerCompat.setLayoutParams(layoutParams);
    }


    /**
     * Slides the header and pager together by translationY. Returns without effect until both
     * views have been set.
     */
    private void move(int from, int to) {
        if (mainHeaderLayout == null || viewPagerCompat == null) {
            return;
        }
        AnimatorSet animatorSet = new AnimatorSet();
        animatorSet.playTogether(
                ObjectAnimator.ofFloat(mainHeaderLayout, "translationY", from, to),
                ObjectAnimator.ofFloat(viewPagerCompat, "translationY", from, to));
        animatorSet.start();
    }

    /**
     * Slides the header and pager up by headerAnimHeight (420dp). isanimating is true while it
     * runs, and isheaderShow becomes false at the end.
     */
    private void animationHint() {
        if (mainHeaderLayout == null || viewPagerCompat == null) {
            return;
        }
        AnimatorSet animatorSet = new AnimatorSet();
        animatorSet.addListener(new Animator.AnimatorListener() {

            @Override
            public void onAnimationStart(Animator arg0) {
                isanimating = true;

                // The pager is made taller by headerAnimHeight only the first time, so the space
                // left by sliding up is filled. isaddHeight is never cleared afterwards.
                if (!isaddHeight) {
                    LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, viewPagerCompat.getMeasuredHeight() + headerAnimHeight);
                    viewPagerCompat.setLayoutParams(layoutParams);
                    isaddHeight = true;
                }
            }

            @Override
            public void onAnimationRepeat(Animator arg0) {

            }

            @Override
            public void onAnimationEnd(Animator arg0) {
                isanimating = false;
                isheaderShow = false;
            }

            @Override
            public void onAnimationCancel(Animator arg0) {

            }
        });
        animatorSet.playTogether(ObjectAnimator.ofFloat(mainHeaderLayout, "translationY", 0, -headerAnimHeight), ObjectAnimator.ofFloat(viewPagerCompat, "translationY", 0, -headerAnimHeight));
        animatorSet.start();
    }

    boolean isaddHeight = false;

    private void animationShow() {
        if (mainHeaderLayout == null || viewPagerCompat == null) {
            return;
        }
        AnimatorSet animatorSet = new AnimatorSet();
        animatorSet.addListener(new Animator.AnimatorListener() {

            @Override
            public void onAnimationStart(Animator arg0) {
                isanimating = true;
            }

            @Override
            public void onAnimationRepeat(Animator arg0) {

            }

            @Override
            public void onAnimationEnd(Animator arg0) {
                isheaderShow = true;
                isanimating = false;
            }

            @Override
            public void onAnimationCancel(Animator arg0) {

            }
        });
        // Slides from -420dp back down to -(420 - 300) = -120dp, so 300dp of the header comes back
        // into view.
        animatorSet.playTogether(ObjectAnimator.ofFloat(mainHeaderLayout, "translationY", -headerAnimHeight, -(headerAnimHeight - Utils.dip2px(context, 300))), ObjectAnimator.ofFloat(viewPagerCompat, "translationY", -headerAnimHeight, -(headerAnimHeight - Utils.dip2px(context, 300))));
        animatorSet.start();
    }

    private boolean isheaderShow = true;
    private boolean isanimating = false;

    @Override
    public void setAdapter(ListAdapter adapter) {
        // The observer is unregistered from the old adapter first; otherwise that adapter would
        // keep resizing the pager.
        if (mAdapter != null && mDataSetObserver != null) {
            mAdapter.unregisterDataSetObserver(mDataSetObserver);
        }
        mAdapter = adapter;
        if (mAdapter != null) {
            if (mDataSetObserver == null) {
                mDataSetObserver = new AdapterDataSetObserver();
            }
            mAdapter.registerDataSetObserver(mDataSetObserver);
        }
        super.setAdapter(mAdapter);
    }

    /**
     * False until setItems or resetFirstEnter runs, so showDanmu shows nothing before then.
     */
    private boolean isshow = false;

    public void setCateId(String cateId) {
        this.cateId = cateId;
    }
}
