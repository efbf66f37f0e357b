/*
 * Shows product search results for one keyword in a pull-to-refresh grid, fetched page by page
 * through HttpHelp. Pulling down reloads page 1 and replaces the list; pulling up asks for the
 * next page and appends it. The network callbacks do not touch views: they post a message to
 * handler, which updates the shared items list, passes it to the adapter and ends the refresh
 * animation. The keyword comes from the arguments set by newInstance, and page 1 is requested as
 * soon as the view is created.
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
import com.evsara.zhongcaomei.model.Product;
import com.evsara.zhongcaomei.mywidget.autogridview.PullToRefreshBase;
import com.evsara.zhongcaomei.mywidget.autogridview.PullToRefreshGridView;
import com.evsara.zhongcaomei.search.adapter.ResultProductAdapter;
import com.evsara.zhongcaomei.utils.filetool.HttpHelp;
import com.evsara.zhongcaomei.utils.filetool.HttpInterface;

import java.util.ArrayList;
import java.util.List;

public class SearchProductFragment extends Fragment implements
        PullToRefreshBase.OnRefreshListener2 {
    private View parentView;
    private PullToRefreshGridView resultGridView;
    private TextView noresult;
    private LayoutInflater mInflater;
    private List<Product> items = new ArrayList<Product>();
    private ResultProductAdapter adapter;
    private int page;
    private String searchText;
    private Context context;

    /**
     * Stores the keyword under "keyword" in the arguments, where onCreateView reads it; fragment
     * arguments survive recreation of the fragment.
     */
    public static SearchProductFragment newInstance(String keyword) {
        Bundle args = new Bundle();
        args.putString("keyword", keyword);
        SearchProductFragment fragmentMain = new SearchProductFragment();
        fragmentMain.setArguments(args);
        return fragmentMain;
    }

    @Override
    public View onCreateView(LayoutInflater paramLayoutInflater,
                             ViewGroup paramViewGroup, Bundle paramBundle) {
        Bundle bundle = getArguments();
        // Reads the arguments only while searchText is empty, so a later view creation keeps the
        // keyword already held.
        if (bundle != null && TextUtils.isEmpty(searchText))
            searchText = bundle.getString("keyword");
        context = getActivity();
        mInflater = paramLayoutInflater;
        parentView = mInflater.inflate(R.layout.search_result_main, null);
        resultGridView = (PullToRefreshGridView) parentView
                .findViewById(R.id.search_result_grid);
        noresult = (TextView) parentView
                .findViewById(R.id.search_result_noresult);
        // The adapter is built over items, the same list the handler fills.
        adapter = new ResultProductAdapter(context, items, mInflater);
        resultGridView.setAdapter(adapter);
        resultGridView.setOnRefreshListener(this);
        // Without a keyword nothing is requested and the grid stays empty.
        if (searchText != null && !("".equals(searchText))) {

            // Calls the pull-down handler directly with null to start the first page-1 load; its
            // refreshView argument is not read.
            onPullDownToRefresh(null);

        }

        return parentView;
    }

    @Override
    public void onPullDownToRefresh(PullToRefreshBase refreshView) {
        // Resets paging, so the next pull-up asks for page 2.
        page = 1;
        HttpHelp.getInstance().getSearchProduct(searchText, page,
                new HttpInterface.OnGetProductListListener() {

                    @Override
                    public void onDone(List<Product> list, VolleyError error) {
                        // An error, a null list and an empty list all go to message 3, which
                        // leaves the current items as they are.
                        if (list != null && list.size() > 0 && error == null) {
                            Message message = handler.obtainMessage();
                            message.what = 1;
                            message.obj = list;
                            handler.sendMessage(message);
                        } else {
                            Message message = handler.obtainMessage();
                            message.what = 3;
                            message.obj = list;
                            handler.sendMessage(message);
                        }

                    }
                }, context.getClass().getSimpleName());
    }

    @Override
    public void onPullUpToRefresh(PullToRefreshBase refreshView) {
        // page is raised before the request and is lowered again if the request fails, so the
        // next pull-up asks for the page that was not loaded.
        page++;
        // Remembers the number this request asked for, so a failure rolls page back only if
        // nothing has changed it since. For example, page 3 failing while page is still 3 goes
        // back to 2, but a pull-down that reset page to 1 in between is left alone.
        final int requestedPage = page;
        HttpHelp.getInstance().getSearchProduct(searchText, page,
                new HttpInterface.OnGetProductListListener() {

                    @Override
                    public void onDone(List<Product> list, VolleyError error) {
                        if (list != null && list.size() > 0 && error == null) {
                            Message message = handler.obtainMessage();
                            message.what = 2;
                            message.obj = list;
                            handler.sendMessage(message);
                        } else {
                            // An empty page returned without an error keeps the raised number.
                            if (error != null && page == requestedPage) {
                                page--;
                            }
                            Message message = handler.obtainMessage();
                            message.what = 3;
                            message.obj = list;
                            handler.sendMessage(message);
                        }

                    }
                }, context.getClass().getSimpleName());
    }

    /**
     * The no-argument constructor binds it to the looper of the thread that constructs the
     * fragment, and the view updates below run there.
     */
    private Handler handler = new Handler() {
        @Override
        @SuppressWarnings("unchecked")
        public void handleMessage(android.os.Message msg) {
            super.handleMessage(msg);
            // Messages 1 and 2 always carry a non-empty list; message 3 may carry null, and its
            // branch never reads it.
            ArrayList<Product> list = (ArrayList<Product>) msg.obj;
            switch (msg.what) {
                case 1:
                    noresult.setVisibility(View.GONE);
                    resultGridView.setVisibility(View.VISIBLE);
                    // Message 1 replaces the list with page 1; message 2 appends a later page.
                    items.clear();
                    items.addAll(list);

                    break;

                case 2:
                    noresult.setVisibility(View.GONE);
                    resultGridView.setVisibility(View.VISIBLE);
                    items.addAll(list);
                    break;
                case 3:

                    break;

                default:
                    break;
            }
            // Runs for every message, 3 included, so the refresh animation ends even when nothing
            // was loaded.
            adapter.setItems(items);
            resultGridView.onRefreshComplete();
        }
    };
}
