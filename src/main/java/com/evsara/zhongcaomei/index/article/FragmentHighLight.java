/*
 * Shows highlighted items in an auto-loading list, using ListViewAdapter in highlight mode. The
 * first page is requested as soon as the view is created. onLoad() appends further pages and rolls
 * the page counter back on failure. After each load, items go both to the adapter and to the list
 * view, and the list view's danmu is cancelled before a reload and when the fragment is destroyed.
 * refreshing() and onLoad() read context for the request tag, so both need onCreateView() to have
 * run first.
 */
package com.evsara.zhongcaomei.index.article;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.android.volley.VolleyError;
import com.evsara.zhongcaomei.R;
import com.evsara.zhongcaomei.index.shequ.AutoLoadListViewIndex;
import com.evsara.zhongcaomei.index.shequ.adapter.ListViewAdapter;
import com.evsara.zhongcaomei.model.Item;
import com.evsara.zhongcaomei.utils.filetool.HttpHelp;
import com.evsara.zhongcaomei.utils.filetool.HttpInterface;

import java.util.ArrayList;
import java.util.List;

public class FragmentHighLight extends Fragment implements AutoLoadListViewIndex.OnLoadListener {

    private ListViewAdapter mAdapter;

    protected Context mContext;

    private AutoLoadListViewIndex mListView;

    protected View mMainView;

    private Context context;

    public FragmentHighLight() {
    }

    /**
     * Attaches an empty argument bundle; no arguments are read back.
     */
    public static FragmentHighLight newInstance() {
        Bundle args = new Bundle();
        FragmentHighLight fragment = new FragmentHighLight();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        context = getActivity();
        mMainView = inflater.inflate(R.layout.fragment_main, container, false);
        mListView = (AutoLoadListViewIndex) mMainView.findViewById(R.id.list);
        // The adapter starts with the empty items list; later loads pass lists in through setList.
        mAdapter = new ListViewAdapter(getActivity(), items);
        mListView.setAdapter(mAdapter);
        mAdapter.setIshighlight(true);
        mListView.setOnLoadListener(this);
        refreshing();
        return mMainView;
    }



    private List<Item> items = new ArrayList<>();

    @Override
    public void onDestroy() {
        // The list view is null when no view was ever created, so only an existing one is stopped.
        if (mListView != null) {
            mListView.cancelDanmu();
        }
        super.onDestroy();
    }

    private int currentPage = 1;

    public void refreshing() {

        // Paging restarts before the first-page request.
        currentPage = 1;
        if (mListView != null) {
            mListView.cancelDanmu();
        }
        HttpHelp.getInstance().getHighLightItemList(currentPage, new HttpInterface.onItemListGetListenter() {
            @Override
            public void onListLoad(List<Item> results, VolleyError volleyError) {
                // An error, a null result or an empty first page leaves the current items and the
                // page counter untouched.
                if (volleyError == null && results != null && results.size() > 0) {
                    // A fresh list is built, so after a refresh the adapter holds results while
                    // the list view holds this separate copy.
                    items = new ArrayList<>();
                    items.addAll(results);
                    mAdapter.setList(results);
                    mListView.onLoadComplete();
                    mListView.setItems(items);
                    mListView.resetFirstEnter();
                    mAdapter.notifyDataSetChanged();
                    mListView.setResultSize(results.size());
                }
            }
        },context.getClass().getSimpleName());
    }

    @Override
    public void onLoad() {
        // The page is advanced before the request and is restored on failure.
        currentPage++;
        HttpHelp.getInstance().getHighLightItemList(currentPage, new HttpInterface.onItemListGetListenter() {
            @Override
            public void onListLoad(List<Item> results, VolleyError volleyError) {
                // Unlike a refresh, an empty page is accepted here, and the list view then gets a
                // result size of 0.
                if (volleyError == null && results != null) {
                    items.addAll(results);
                    mAdapter.setList(items);
                    mListView.setResultSize(results.size());
                    mListView.setItems(items);
                    mListView.onLoadComplete();
                    mAdapter.notifyDataSetChanged();
                } else {
                    // Undoes the increment: after a failed request for page 3 the counter is back
                    // at 2, so the next load asks for page 3 again.
                    currentPage--;
                    mListView.onLoadComplete();
                }
            }
        },context.getClass().getSimpleName());
    }
}
