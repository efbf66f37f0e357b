/*
 * Extends ListView into a paged feed that also plays bullet comments (danmaku) over the row at the
 * top. The view listens to its own scrolling. When scrolling settles, it starts bullet comments
 * for the first visible row and, if the footer is the last visible row, asks the OnLoadListener
 * for the next page; the caller then reports back through onLoadComplete and setResultSize.
 * Comments are fetched through DanmuLoad into the DanmakuView tagged with the item's first image
 * path, and DanmuRunnalable adds them one per posted message. While a ViewPager is set, each
 * scroll also records the first row's height and top, so getnewScrollY can rebuild an absolute
 * scroll offset.
 */
package com.evsara.zhongcaomei.index.shequ;

import android.content.Context;
import android.database.DataSetObserver;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.evsara.zhongcaomei.R;
import com.evsara.zhongcaomei.UserContext;
import com.evsara.zhongcaomei.model.Item;
import com.evsara.zhongcaomei.mywidget.circlerefresh.CircleRefreshLayout;
import com.evsara.zhongcaomei.utils.DanmuLoad;
import com.evsara.zhongcaomei.utils.Utils;
import com.nineoldandroids.animation.Animator;
import com.nineoldandroids.animation.AnimatorSet;
import com.nineoldandroids.animation.ObjectAnimator;

import java.util.ArrayList;
import java.util.List;

import master.flame.danmaku.danmaku.model.BaseDanmaku;
import master.flame.danmaku.ui.widget.DanmakuView;

public class AutoLoadListViewIndex extends ListView implements AbsListView.OnScrollListener {

    public interface OnLoadListener {
        public void onLoad();
    }

    public interface OnRefreshListener {
        public void onRefresh();
    }

    private Context context;
    private View footer;
    private TextView loadFull;
    private TextView noData;
    private TextView more;
    private ProgressBar loading;
    private OnLoadListener onLoadListener;
    private OnRefreshListener onRefreshListener;

    /**
     * Set true when onLoad fires and cleared only by onLoadComplete, so without that call no
     * further page is requested.
     */
    private boolean isLoading;
    /**
     * Set by setResultSize when a page came back short or empty, and cleared only when a full page
     * is reported; while true ifNeedLoad never loads.
     */
    private boolean isLoadFull;
    private boolean isRecorded;
    /**
     * Lets the first onScroll that has visible rows start bullet comments, because no idle scroll
     * state has happened yet at that point.
     */
    private boolean isFirstEnter = true;

    private int startY;
    /**
     * Private and never assigned in this class, so it keeps its default 0, which equals NONE in
     * showDanmu's check.
     */
    private int state;
    private DanmuRunnalable danmuRunnalable;
    private boolean loadEnable = true;
    /**
     * A result of exactly this many rows means more may follow, and fewer means the list has
     * ended; see setResultSize.
     */
    private int pageSize = 10;
    public static final int REFRESH = 0;
    public static final int LOAD = 1;

    private static final int NONE = 0;
    private String cateId;
    private static final int PULL = 1;
    private static final int RELEASE = 2;
    private static final int REFRESHING = 3;
    private boolean danmuSet = true;
    private int mVisibleItemCount;
    private int mFirstVisibleItem;
    private static final int SPACE = 20;
    private int scrollState;
    private int firstVisibleItem;
    private ViewPager viewPagerCompat;

    private CircleRefreshLayout refreshLayout;
    ListAdapter mAdapter;
    AutoLoadListViewIndex.AdapterDataSetObserver mDataSetObserver;
    private boolean isToppadding = true;
    private List<Item> items = new ArrayList<>();
    /**
     * Last position accepted by showDanmu's first check; -1 lets position 0 count as new after a
     * reset.
     */
    private int itemTemp = -1;
    private FragmentCate fragmentCate;
    private ViewGroup mainHeaderLayout;
    private int headerAnimHeight = 0;
    private boolean isheaderShow = true;
    private boolean isanimating = false;
    private DanmakuView danmakuViewTemp;
    private DanmuLoad danmuLoad;
    /**
     * Stays false until setItems or resetFirstEnter, so no bullet comments play before items are
     * supplied.
     */
    private boolean isshow = false;
    /**
     * Last index whose comment count was checked, even if it had none, so the same row is not
     * looked up twice until a reset.
     */
    private int lastDanmuPosition = -1;
    /**
     * Maps an adapter position to the ItemRecod of the height and top that row had when it was
     * last first visible.
     */
    private SparseArray recordSp = new SparseArray(0);

    public void setIsToppadding( boolean isToppadding){
        this.isToppadding = isToppadding;
    }

    public void setMainHeaderLayout(ViewGroup mainHeaderLayout, int headerAnimHeight){
        this.mainHeaderLayout = mainHeaderLayout;
        this.headerAnimHeight  = headerAnimHeight;
    }

    public void setViewPagerCompat(ViewPager viewPagerCompat) {
        this.viewPagerCompat = viewPagerCompat;
    }

    public void setFragmentCate(FragmentCate fragmentCate){
        this.fragmentCate =fragmentCate;
    }

    public void setRefreshLayout(CircleRefreshLayout rereshLayout){
        this.refreshLayout = rereshLayout;
    }

    /**
     * Adds one danmaku per run to danmakuViewTemp and posts itself again on this list's message
     * queue. For a list of 3 it adds at positions 0, 1 and 2, and the fourth run sees position ==
     * count and stops.
     */
    class DanmuRunnalable implements Runnable {
        private List<BaseDanmaku> danmakus;
        private int count;
        private int position;
        private boolean isShowing = false;

        /**
         * Clearing isShowing makes any run already queued return without adding; the view is
         * released and nulled, so the next showDanmu must find a view again.
         */
        public void cancelDanmu(){
            isShowing = false;
            if(danmakuViewTemp != null){
                danmakuViewTemp.removeAllDanmakus();
                danmakuViewTemp.release();
                danmakuViewTemp = null;
            }
        }

        @Override
        public void run(){
            if(isShowing){
                // If the view is missing or not yet prepared, the run returns without posting
                // again, so the feed ends there.
                if(danmakuViewTemp != null && danmakuViewTemp.isPrepared()){
                    if (position < count){
                        BaseDanmaku danmaku = danmakus.get(position);
                        // Null entries are skipped but still advance the position.
                        if (danmaku != null){
                            danmakuViewTemp.addDanmaku(danmaku);
                        }
                        position++;
                        post(this);
                    }else{
                        isShowing = false;
                    }
                }
            }
        }

        /**
         * Restarts from index 0 on the given list and queues the first run.
         */
        public void startAnimation(List<BaseDanmaku> danmukus) {
            this.danmakus = danmukus;
            count = danmakus.size();
            position = 0;
            isShowing = true;
            post(this);
        }
    }

    public void setOnRefreshListener(OnRefreshListener onRefreshListener) {
        this.onRefreshListener = onRefreshListener;
    }

    public AutoLoadListViewIndex(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public AutoLoadListViewIndex(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initView(context);
    }

    public AutoLoadListViewIndex(Context context) {
        super(context);
        initView(context);
    }

    public void setOnLoadListener(OnLoadListener onLoadListener) {
        loadEnable = true;
        this.onLoadListener = onLoadListener;
    }

    /**
     * Re-reads the user's danmaku setting, forgets the remembered positions and tries position 0
     * at once.
     */
    public void resetFirstEnter(){
        isshow = true;
        itemTemp = -1;
        lastDanmuPosition = -1;
        isFirstEnter = true;
        danmuSet = UserContext.getInstance().getDanmuOpen();
        showDanmu(0);
    }

    /**
     * Positions passed to showDanmu index into this list. Resetting the markers lets the next
     * onScroll with visible rows replay comments for the top row.
     */
    public void setItems(List<Item> items){
        isFirstEnter = true;
        isshow = true;
        this.items = items;
        itemTemp = -1;
        lastDanmuPosition = -1;
    }

    public void setPageSize(int pageSize) {
        this.pageSize = pageSize;
    }

    /**
     * The footer starts invisible until setResultSize shows it. Being added as a footer, it is the
     * last adapter position, which ifNeedLoad compares against.
     */
    private void initView(Context context) {
        this.context = context;
        danmuSet = UserContext.getInstance().getDanmuOpen();
        danmuLoad = new DanmuLoad(context);
        // 底部
        footer = LayoutInflater.from(context).inflate(R.layout.listview_footer, null);
        footer.setVisibility(View.INVISIBLE);
        loadFull = (TextView) footer.findViewById(R.id.loadFull);
        noData = (TextView) footer.findViewById(R.id.noData);
        more = (TextView) footer.findViewById(R.id.more);
        loading = (ProgressBar) footer.findViewById(R.id.loading);
        danmuRunnalable = new DanmuRunnalable();
        this.addFooterView(footer);
        this.setOnScrollListener(this);
        this.setOverScrollMode(View.OVER_SCROLL_NEVER);

    }



    /**
     * Example: with itemTemp 3, a call for 3 returns at once; a call for 4 records 4, reads
     * items[4], and if it has comments cancels the running feed, finds the row's DanmakuView and
     * fetches comments for the item id.
     */
    public void showDanmu(int firstVisibleItem){
        if(state != NONE || !danmuSet || firstVisibleItem == itemTemp){
            return;
        }
        // Recorded before the isshow check, so a call while hidden still marks that position as
        // handled.
        itemTemp = firstVisibleItem;
        if(!isshow){
            return;
        }

        for(int i = firstVisibleItem; i< firstVisibleItem+1;i++){
            // The loop covers only firstVisibleItem; a position past the end of items, such as the
            // footer, ends the call.
            if(i > items.size()-1 || i == lastDanmuPosition){
                return;
            }
            int commentcount = items.get(i).getCommentsCount();
            lastDanmuPosition = i;
            if(commentcount > 0){
                if( danmakuViewTemp != null){
                    danmuRunnalable.cancelDanmu();
                }
                // The row's view is found by its tag, the path of the item's first image, so the
                // item must have at least one image.
                DanmakuView danmakuView = (DanmakuView) findViewWithTag(items.get(i).getImages().get(0).getPath());
                danmakuViewTemp = danmakuView;
                // findViewWithTag gives null when that row is not currently laid out, and then
                // nothing plays.
                if(danmakuViewTemp == null){
                    return;
                }
                if(!isshow){
                    return;
                }
                // The callback starts the feed only when both the list and the view are non-null,
                // and the feed writes to danmakuViewTemp.
                danmuLoad.addDanMu(items.get(i).getId(), 0, danmakuView, new DanmuLoad.addDanmuCallBack(){
                    @Override
                    public void addDanmu(List<BaseDanmaku> danmakus, DanmakuView danmakuView) {
                        if(danmakus != null && danmakuView != null){
                            danmuRunnalable.startAnimation(danmakus);
                        }
                    }
                });
                break;
            }
        }
    }

    public void cancelDanmu(){
        if(danmuRunnalable != null){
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
     * Must be called after each load finishes, or ifNeedLoad will not request the next page.
     */
    public void onLoadComplete() {
        isLoading = false;
    }


    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        this.firstVisibleItem = firstVisibleItem;
        mFirstVisibleItem = firstVisibleItem;
        mVisibleItemCount = visibleItemCount;

        // isaddHeight is set only by animationHint, which requires a non-null viewPagerCompat. At
        // the top of the list this puts back the 56dp top margin, keeping the pager's current
        // measured height.
        if(firstVisibleItem == 0 && isaddHeight){
            RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, viewPagerCompat.getMeasuredHeight());
            layoutParams.setMargins(0, Utils.dip2px(context, 56), 0, 0);
            viewPagerCompat.setLayoutParams(layoutParams);
            isaddHeight = false;
        }
        if(isshow){
            if(isFirstEnter && (visibleItemCount > 0)){
                showDanmu(mFirstVisibleItem);
                isFirstEnter = false;
            }
        }
        if(viewPagerCompat != null){
            View firstChild = view.getChildAt(0);
            if(firstChild != null){
                // Reuses the record for this position if one exists, so the stored height and top
                // follow the latest layout.
                ItemRecod itemRecod = (ItemRecod) recordSp.get(firstVisibleItem);
                if(itemRecod == null){
                    itemRecod = new ItemRecod();
                }

                itemRecod.height = firstChild.getHeight();
                itemRecod.top = firstChild.getTop();

                // SparseArray.append replaces the value for a key that is already present.
                recordSp.append(firstVisibleItem, itemRecod);
            }
        }
    }

    /**
     * True while the header-hidden layout is applied; set in animationHint's start callback and
     * cleared in onScroll at the top of the list.
     */
    boolean isaddHeight = false;
    private void topPadding(int topPadding ){
        viewPagerCompat.setPadding(viewPagerCompat.getPaddingLeft(),  -topPadding, viewPagerCompat.getPaddingRight(), viewPagerCompat.getPaddingBottom());
        viewPagerCompat.invalidate();
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        this.scrollState = scrollState;
        switch (scrollState) {
            case OnScrollListener.SCROLL_STATE_FLING:
                break;
            // Only a settled scroll triggers bullet comments and paging, so a fling does not start
            // a load or feed for every row it passes.
            case OnScrollListener.SCROLL_STATE_IDLE:
                showDanmu(mFirstVisibleItem);
                ifNeedLoad(view, scrollState);

                break;
            case OnScrollListener.SCROLL_STATE_TOUCH_SCROLL:
                break;
        }
    }

    /**
     * Sums the recorded heights of all rows above the first visible one and subtracts that row's
     * top. Example: rows 0 and 1 recorded 300 and 200 px, and row 2 is first with top -50, giving
     * 500 + 50 = 550. Rows never recorded count as 0.
     */
    public int getnewScrollY(){
        int y = 0;
        for(int i= 0; i<firstVisibleItem; i++){
            ItemRecod itemRecod = (ItemRecod) recordSp.get(i);
            if(itemRecod != null){
                y += itemRecod.height;
            }
        }

        ItemRecod itemRecod = (ItemRecod) recordSp.get(firstVisibleItem);
        if(itemRecod == null){
            itemRecod = new ItemRecod();
        }

        y -= itemRecod.top;
        return  y;
    }

    class ItemRecod{
        int height = 0;
        int top = 0;
    }
    /*
        * 方法名称：ifNeedLoad
        * 功能介绍：是否需要加载更多
        * */
    private void ifNeedLoad(AbsListView view, int scrollState) {
        if (!loadEnable) {
            return;
        }
        // Any exception during the check is printed and dropped, so no load starts.
        try {
            if (view == null) {
                return;
            }
            if(scrollState == OnScrollListener.SCROLL_STATE_IDLE){
                // A load starts only once the footer is the last visible row.
                if (!isLoading && view.getLastVisiblePosition() == view.getPositionForView(footer) && !isLoadFull) {
                    onLoad();
                    isLoading = true;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Example with pageSize 10: 0 shows the no-data text, 7 shows the load-full text, and 10 shows
     * the spinner and more text. A negative value or one above pageSize changes nothing.
     */
    public void setResultSize(int resultSize) {
        if (resultSize == 0) {
            isLoadFull = true;
            footer.setVisibility(View.VISIBLE);
            loadFull.setVisibility(View.GONE);
            loading.setVisibility(View.GONE);
            more.setVisibility(View.GONE);
            noData.setVisibility(View.VISIBLE);
        } else if (resultSize > 0 && resultSize < pageSize) {
            isLoadFull = true;
            footer.setVisibility(View.VISIBLE);
            loadFull.setVisibility(View.VISIBLE);
            loading.setVisibility(View.GONE);
            more.setVisibility(View.GONE);
            noData.setVisibility(View.GONE);
        } else if (resultSize == pageSize) {
            isLoadFull = false;
            footer.setVisibility(View.VISIBLE);
            loadFull.setVisibility(View.GONE);
            loading.setVisibility(View.VISIBLE);
            more.setVisibility(View.VISIBLE);
            noData.setVisibility(View.GONE);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Stores the raw Y of the finger-down position, which whenMove measures from; other
        // actions go straight to ListView.
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                startY = (int) event.getRawY();
                break;
        }

        return super.onTouchEvent(event);
    }

    /**
     * Hides the header when the finger has moved more than 10px up from the down point and shows
     * it when it has moved more than 10px down. It acts only if the header is in the other state
     * and no animation is running.
     */
    private void whenMove(MotionEvent event) {

        int tmpY = (int) event.getRawY();
        int space = tmpY - startY;
        if(!isanimating){
            if(space<-10){
                if(isheaderShow){
                    isheaderShow = false;
                    animationHint();
                }
            }else if(space > 10){
                if(!isheaderShow){
                    isheaderShow = true;
                    animationShow();
                }
            }
        }
    }

    /**
     * Slides the header up by headerAnimHeight. Once per hide, it also switches the pager to
     * match-parent with no margin.
     */
    private void animationHint(){
        if(mainHeaderLayout != null && viewPagerCompat != null){
            AnimatorSet animatorSet = new AnimatorSet();

            animatorSet.addListener(new Animator.AnimatorListener() {
                @Override
                public void onAnimationStart(Animator animation) {
                    isanimating = true;
                    if(!isaddHeight){
                        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
                        layoutParams.setMargins(0, 0, 0, 0);
                        viewPagerCompat.setLayoutParams(layoutParams);
                        isaddHeight = true;
                    }
                }

                @Override
                public void onAnimationEnd(Animator animation) {
                    isanimating = false;
                    isheaderShow = false;
                }

                @Override
                public void onAnimationCancel(Animator animation) {}
                @Override
                public void onAnimationRepeat(Animator animation) {}
            });

            // The header's translationY goes from 0 to -headerAnimHeight.
            animatorSet.playTogether(ObjectAnimator.ofFloat(mainHeaderLayout, "translationY", 0, -headerAnimHeight));

            animatorSet.start();
        }
    }

    /**
     * Reverses animationHint, sliding the header from -headerAnimHeight back to 0; it leaves the
     * pager's layout unchanged.
     */
    private void animationShow(){
        if(mainHeaderLayout != null && viewPagerCompat != null) {
            AnimatorSet animatorSet = new AnimatorSet();

            animatorSet.addListener(new Animator.AnimatorListener() {
                @Override
                public void onAnimationStart(Animator animation) {
                    isanimating = true;
                }

                @Override
                public void onAnimationEnd(Animator animation) {
                    isheaderShow = true;
                    isanimating = false;
                }

                @Override
                public void onAnimationCancel(Animator animation) {

                }

                @Override
                public void onAnimationRepeat(Animator animation) {

                }
            });

            animatorSet.playTogether(ObjectAnimator.ofFloat(mainHeaderLayout, "translationY", -headerAnimHeight, 0));
            animatorSet.start();
        }
    }



    @Override
    public void setAdapter(ListAdapter adapter) {
        super.setAdapter(adapter);
    }

    /**
     * On each data change, sets the pager height to 490dp for every adapter item; for example, 3
     * items give 1470dp, converted with dip2px. Nothing happens until mAdapter is set.
     */
    class AdapterDataSetObserver extends DataSetObserver {
        @Override
        public void onChanged() {
            if (viewPagerCompat != null && mAdapter != null) {
                ViewGroup.LayoutParams layoutParams = viewPagerCompat.getLayoutParams();
                layoutParams.height = mAdapter.getCount() * Utils.dip2px(context, 490);
                viewPagerCompat.setLayoutParams(layoutParams);
            }
        }

        @Override
        public void onInvalidated() {
        }
    }

    public void setCateId(String cateId) {
        this.cateId = cateId;
    }
}
