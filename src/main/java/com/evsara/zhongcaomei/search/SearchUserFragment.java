/*
 * Runs a paged keyword search for users and shows them in a load-more list, or shows a no-result
 * text when none are held. newInstance stores the keyword in the arguments. onCreateView reads it,
 * builds the list and adapter over the shared users list and asks for page 1. The request callback
 * posts a message to the handler, which edits that list, hands it to the adapter and ends the
 * list's loading state. Reaching the end of the list calls onLoad, which requests the next page by
 * number alone.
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
import com.evsara.zhongcaomei.model.User;
import com.evsara.zhongcaomei.mywidget.UserIndexListView;
import com.evsara.zhongcaomei.search.adapter.SearchListAdapter;
import com.evsara.zhongcaomei.utils.filetool.HttpHelp;
import com.evsara.zhongcaomei.utils.filetool.HttpInterface;

import java.util.ArrayList;
import java.util.List;

public class SearchUserFragment extends Fragment implements UserIndexListView.OnLoadListener
{
    private Context context;
    private View parentView;

    private SearchListAdapter adapter;
    private LayoutInflater mInflater;
    private UserIndexListView listView;
    private String searchText;

    /**
     * The same instance is given to the adapter and passed back through setUsers, so edits here
     * are what the rows show.
     */
    private List<User> items = new ArrayList<User>();

    private int page = 1; // 页码
    private TextView noresult;
    /**
     * Handles messages on the looper of the thread that creates the fragment, so view changes from
     * the request callback happen there.
     */
    private Handler handler = new Handler()
    {
        @SuppressWarnings("unchecked")
        @Override
        public void handleMessage(Message msg)
        {
            super.handleMessage(msg);
            ArrayList<User> result = (ArrayList<User>) msg.obj;
            // Code 1 replaces the users, 2 appends a page, and 3 keeps earlier users and shows the
            // no-result text in place of the list only when no users are held. getList only sends
            // 2 and 3.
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
            adapter.setUsers(items);
            listView.onLoadComplete();
            // The list gets the size of the page just received, or 0 when a null page arrives with
            // code 3.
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
    public static SearchUserFragment newInstance(String keyword)
    {
        Bundle bundle = new Bundle();

        bundle.putString("keyword", keyword);
        SearchUserFragment fragmentMain = new SearchUserFragment();
        fragmentMain.setArguments(bundle);
        return fragmentMain;
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        Bundle bundle = getArguments();
        // Read only while searchText is empty, so a keyword already held survives re-creation of
        // the view.
        if (bundle != null && TextUtils.isEmpty(searchText))
        {
            searchText = bundle.getString("keyword");
        }
        context = getActivity();
        mInflater = inflater;
        // Uses the same layout and list id as the theme search; only the adapter and its data
        // differ.
        parentView = mInflater.inflate(R.layout.search_theme_main, null);

        listView = (UserIndexListView) parentView.findViewById(R.id.search_zhuti_list);
        listView.setShop(true);
        noresult = (TextView) parentView.findViewById(R.id.search_result_noresult);
        adapter = new SearchListAdapter(context, items);
        listView.setAdapter(adapter);
        listView.setOnLoadListener(this);
        // An empty or missing keyword sends no request. Otherwise paging restarts from page 1 with
        // the list cleared.
        if (searchText != null && !"".equals(searchText))
        {
            page = 1;
            items.clear();
            getList(1);
        }
        return parentView;
    }

    /**
     * 获取列表内容
     *
     * @param page 页码
     */
    private void getList(int page)
    {
        // Null users or any error post code 3, which keeps earlier rows; a page of users is
        // appended with code 2.
        HttpHelp.getInstance().getSearchUser(searchText, page, new HttpInterface.ongetLikeUsersListener()
        {
            @Override
            public void onGetDone(List<User> users, VolleyError error)
            {
                if (users == null || error != null)
                {
                    Message msg = handler.obtainMessage();
                    msg.what = 3;
                    msg.obj = users;
                    handler.sendMessage(msg);
                    return;
                }

                Message msg = handler.obtainMessage();
                msg.what = 2;
                msg.obj = users;
                handler.sendMessage(msg);

            }
        }, context.getClass().getSimpleName());
    }

    @Override
    public void onLoad()
    {
        // Only the page number is sent, with no cursor. It is incremented before the request, so
        // the next load after a failed one asks for the page after it.
        page++;
        getList(page);
    }
}
