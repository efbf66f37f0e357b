/*
 * A ListView that pages through a footer row. When scrolling stops with the footer as the last row
 * on screen, and more pages remain, it calls the OnLoadListener once. It then waits for
 * onLoadComplete before it will ask again. After each fetch, the caller passes the page size to
 * setResultSize, which decides whether paging continues and which footer text shows.
 */
package com.evsara.zhongcaomei.mywidget;

import android.content.Context;
import android.util.AttributeSet;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.evsara.zhongcaomei.R;

public class AutoListViewThemeNew extends ListView implements AbsListView.OnScrollListener {

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        // Only the change of scroll state matters here; onScroll does nothing.
        ifNeedLoad(view, scrollState);
    }

    public static final int REFRESH = 0;
    public static final int LOAD = 1;
    private boolean loadEnable = true;
    private View footer;
    private boolean isLoadFull;
    /**
     * Blocks further requests from the moment onLoad is called until onLoadComplete.
     */
    private boolean isLoading;
    private OnLoadListener onLoadListener;
    private OnGetFirstPositionListener listener;
    private TextView loadFull, noData;
    private TextView more;
    private ProgressBar loading;
    private int pageSize = 10;
    private int tatolHeight;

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
                    // The footer's list position equal to the last visible position means the user
                    // has scrolled to the end. isLoadFull stops requests once a short or empty
                    // page has arrived.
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
     * With pageSize 10: 0 results shows noData and 4 shows loadFull, and both end paging; exactly
     * 10 shows more and loading and keeps paging on. A size above pageSize leaves everything as it
     * was, so pageSize must match the page size the caller requests.
     */
    public void setResultSize(int resultSize) {
        if (resultSize == 0) {
            isLoadFull = true;
            footer.setVisibility(View.VISIBLE);
            loadFull.setVisibility(GONE);
            loading.setVisibility(GONE);
            more.setVisibility(GONE);
            noData.setVisibility(VISIBLE);
        } else if (resultSize > 0 && resultSize < pageSize) {
            isLoadFull = true;
            footer.setVisibility(View.VISIBLE);
            loadFull.setVisibility(View.VISIBLE);
            loading.setVisibility(GONE);
            more.setVisibility(GONE);
            noData.setVisibility(GONE);
        } else if (resultSize == pageSize) {
            isLoadFull = false;
            footer.setVisibility(View.VISIBLE);
            loadFull.setVisibility(GONE);
            loading.setVisibility(VISIBLE);
            more.setVisibility(VISIBLE);
            noData.setVisibility(GONE);
        }
    }

    private SparseArray recordSp = new SparseArray(0);
    private int mCurrentfirstVisibleItem = 0;


    public AutoListViewThemeNew(Context context) {
        super(context);
        initView(context);
    }

    public AutoListViewThemeNew(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public AutoListViewThemeNew(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initView(context);
    }

    public void setTatolHeight(int tatolHeight) {
        this.tatolHeight = tatolHeight;
    }

    public void setListener(OnGetFirstPositionListener listener) {
        this.listener = listener;
    }

    public interface OnLoadListener {
        public void onLoad();
    }

    /**
     * Setting a listener turns loading on again.
     */
    public void setOnLoadListener(OnLoadListener onLoadListener) {
        loadEnable = true;
        this.onLoadListener = onLoadListener;
    }

    public void setPageSize(int pageSize) {
        this.pageSize = pageSize;
    }

    /**
     * The footer is added here, before any setAdapter call. It starts INVISIBLE; setResultSize
     * shows it with the child for the page's size.
     */
    private void initView(Context context) {
        footer = LayoutInflater.from(context).inflate(R.layout.listview_footer,
                null);
        footer.setVisibility(View.INVISIBLE);
        loadFull = (TextView) footer.findViewById(R.id.loadFull);
        noData = (TextView) footer.findViewById(R.id.noData);
        more = (TextView) footer.findViewById(R.id.more);
        loading = (ProgressBar) footer.findViewById(R.id.loading);
        addFooterView(footer);
        setOnScrollListener(this);
        setOverScrollMode(View.OVER_SCROLL_NEVER);
    }

    public interface OnGetFirstPositionListener {
        public void onPosition(int postion);
    }

    public void onLoad() {
        if (onLoadListener != null) {
            onLoadListener.onLoad();
        }
    }

    /**
     * Call this after each page arrives, whatever its size; otherwise no later page is requested.
     */
    public void onLoadComplete() {

        isLoading = false;
    }
}
