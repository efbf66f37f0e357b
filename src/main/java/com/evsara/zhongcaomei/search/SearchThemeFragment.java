/*
 * Runs a paged keyword search for themes and shows the results in a load-more list, or shows a
 * no-result text when nothing is held. newInstance stores the keyword in the arguments.
 * onCreateView reads it, wires the list, adapter and listener, and requests page 1. Each request
 * answers through a callback that posts to the handler. The handler edits the shared items list,
 * refreshes the adapter and ends the list's loading state. Reaching the list end calls onLoad,
 * which advances the page and the timestamp cursor before the next request.
 */
package com.evsara.zhongcaomei.search;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.evsara.zhongcaomei.R;
import com.evsara.zhongcaomei.index.zhuti.adapter.ZhutiAdapter;
import com.evsara.zhongcaomei.model.Theme;
import com.evsara.zhongcaomei.mywidget.UserIndexListView;
import com.evsara.zhongcaomei.utils.filetool.HttpHelp;
import com.evsara.zhongcaomei.utils.filetool.HttpInterface;

import java.util.ArrayList;
import java.util.List;

public class SearchThemeFragment extends Fragment implements UserIndexListView.OnLoadListener
{
    private Context context;
    private View parentView;

    private ZhutiAdapter adapter;
    private LayoutInflater mInflater;
    private UserIndexListView listView;
    private String searchText;
    /**
     * Cursor sent with each request. It is empty for the first page, then holds the updated_at of
     * the last theme held.
     */
    private String datetime;

    /**
     * One list instance is shared with the adapter and changed in place, so clearing it here also
     * empties what the adapter shows.
     */
    private List<Theme> items = new ArrayList<Theme>();

    private int page = 1; // 页码
    private TextView noresult;
    /**
     * Created with the no-argument constructor, so it handles messages on the looper of the thread
     * that builds the fragment, and view updates from the request callback run there.
     */
    private Handler handler = new Handler()
    {
        @SuppressWarnings("unchecked")
        @Override
        public void handleMessage(Message msg)
        {
            super.handleMessage(msg);
            ArrayList<Theme> result = (ArrayList<Theme>) msg.obj;
            // Code 1 replaces the items, 2 appends a page, and 3 keeps the items and shows the
            // no-result text in place of the list only when no items are held. getThemes only
            // sends 2 and 3.
            switch (msg.what)
            {
                case 1:
                    noresult.setVisibility(View.GONE);
                    listView.setVisibility(View.VISIBLE);
                    items.clear();
                    items.addAll(result);
                    break;

                case 2:
                    noresult.setVisibility(View.GONE);
                    listView.setVisibility(View.VISIBLE);
                    items.addAll(result);
                    break;

                case 3:
                    noresult.setVisibility(items.isEmpty() ? View.VISIBLE : View.GONE);
                    listView.setVisibility(items.isEmpty() ? View.GONE : View.VISIBLE);
                    break;
            }
            adapter.setList(items);
            listView.onLoadComplete();
            // The list is told the size of the page just received. A null page, as can arrive with
            // code 3, counts as 0.
            if (result != null)
                listView.setResultSize(result.size());
            else
                listView.setResultSize(0);
        }
    };


    /**
     * 创建fragment实例
     *
     * @param keyword 搜索关键字
     * @return fragment对象
     */
    public static SearchThemeFragment newInstance(String keyword)
    {
        Bundle bundle = new Bundle();

        bundle.putString("keyword", keyword);
        SearchThemeFragment fragmentMain = new SearchThemeFragment();
        fragmentMain.setArguments(bundle);
        return fragmentMain;
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        Bundle bundle = getArguments();
        // The keyword is read from the arguments only while searchText is empty, so a keyword
        // already held is kept when the view is re-created.
        if (bundle != null && TextUtils.isEmpty(searchText))
        {
            searchText = bundle.getString("keyword");
        }
        context = getActivity();
        mInflater = inflater;
        parentView = mInflater.inflate(R.layout.search_theme_main, null);

        listView = (UserIndexListView) parentView.findViewById(R.id.search_zhuti_list);
        listView.setShop(true);
        noresult = (TextView) parentView.findViewById(R.id.search_result_noresult);
        adapter = new ZhutiAdapter(context, items);
        adapter.setIsSearch(true);
        listView.setOnLoadListener(this);
        listView.setAdapter(adapter);

        // With a non-empty keyword, each view creation starts over: page 1, no items, an empty
        // cursor. An empty or missing keyword sends no request and leaves the list empty.
        if (searchText != null && !"".equals(searchText))
        {
            page = 1;
            items.clear();
            datetime = "";
            getThemes(1);
        }
        return parentView;
    }

    /**
     * 获取列表内容
     *
     * @param page 页码
     */
    private void getThemes(int page)
    {
        // A null list or any Volley error posts code 3, which keeps the rows already shown; a page
        // of themes is appended with code 2.
        HttpHelp.getInstance().getSearchTheme(searchText, datetime, page, new HttpInterface.onThemeListGetListener()
        {
            @Override
            public void onListLoad(List<Theme> list, VolleyError error)
            {
                if (list == null || error != null)
                {
                    Message msg = handler.obtainMessage();
                    msg.what = 3;
                    msg.obj = list;
                    handler.sendMessage(msg);
                    return;
                }

                Message msg = handler.obtainMessage();
                msg.what = 2;
                msg.obj = list;
                handler.sendMessage(msg);
            }
        }, context.getClass().getSimpleName());
    }

    @Override
    public void onLoad()
    {
        // Example: after page 1 brings 10 themes, this sets page to 2 and datetime to the 10th
        // theme's updated_at, then requests page 2. The counter advances before the request
        // returns.
        page++;
        if (items != null)
        {
            datetime = items.get(items.size() - 1).getUpdated_at();
        }
        getThemes(page);
    }
}
