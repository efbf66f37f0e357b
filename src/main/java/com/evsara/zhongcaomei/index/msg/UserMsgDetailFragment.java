/*
 * Shows one type of the logged-in user's messages as a paged list, with pull-to-refresh and
 * load-more. The type comes from the "type" argument and is passed to HttpHelp.getMsgListMine
 * along with a page number. Network callbacks forward results to a Handler, where message.what
 * picks the merge: 0 replaces the list (refresh), 1 appends (first load and load-more). page holds
 * the last page loaded successfully, and onLoad asks for the one after it. Opening the view also
 * marks all messages as read when the user is logged in.
 */
package com.evsara.zhongcaomei.index.msg;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.android.volley.VolleyError;
import com.evsara.zhongcaomei.R;
import com.evsara.zhongcaomei.UserContext;
import com.evsara.zhongcaomei.index.msg.adapter.MsgListAdapter;
import com.evsara.zhongcaomei.model.Messages;
import com.evsara.zhongcaomei.mywidget.AutoListViewThemeNew;
import com.evsara.zhongcaomei.mywidget.circlerefresh.CircleRefreshLayout;
import com.evsara.zhongcaomei.utils.filetool.HttpHelp;
import com.evsara.zhongcaomei.utils.filetool.HttpInterface;

import java.util.ArrayList;
import java.util.List;

public class UserMsgDetailFragment extends Fragment implements CircleRefreshLayout.OnCircleRefreshListener, AutoListViewThemeNew.OnLoadListener {
    private Context context;
    private View parentView;
    private AutoListViewThemeNew mList;

    private CircleRefreshLayout mRefreshLayout;
    /**
     * The adapter is given this same list object, so the handler changes it in place and then
     * calls notifyDataSetChanged.
     */
    private List<Messages> messagesList = new ArrayList<Messages>();
    private MsgListAdapter mAdapter;
    private int page = 1;
    /**
     * Stays empty until read from the arguments; the check in onCreateView reads them only while
     * it is still empty.
     */
    private String type = "";

    /**
     * Stores the type in the arguments bundle so it is read back in onCreateView.
     */
    public static UserMsgDetailFragment newInstance(String type) {
        Bundle args = new Bundle();
        args.putString("type", type);
        UserMsgDetailFragment fragment = new UserMsgDetailFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        context = getActivity();
        parentView = inflater.inflate(R.layout.user_msg_detail_main, null);
        mList = (AutoListViewThemeNew) parentView.findViewById(R.id.user_messge_list);
        mRefreshLayout = (CircleRefreshLayout) parentView.findViewById(R.id.refresh_layout);
        mRefreshLayout.setOnRefreshListener(this);
        Bundle args = getArguments();
        if (args != null && type.equals("")) {
            type = args.getString("type");
        }
        mAdapter = new MsgListAdapter(context, messagesList);
        mList.setAdapter(mAdapter);
        // The first page is loaded in append mode onto the still-empty list.
        initMsg(1, 1);
        mList.setOnLoadListener(this);
        initOnclick();
        // Runs only when logged in, and uses the activity's simple class name as the request tag.
        markMsgAll();
        return parentView;
    }

    private void initOnclick() {

    }

    private void markMsgAll() {
        if (UserContext.getInstance().getIslogin()) {
            HttpHelp.getInstance().markMsgReadALL(context.getClass().getSimpleName());
        }
    }

    /**
     * mode only becomes msg.what, which picks how the handler merges results, while the request
     * filters by type.
     */
    private void initMsg(final int page, final int mode) {
        // When logged out, no request is made; only the list's loading state is ended.
        if (UserContext.getInstance().getIslogin()) {
            HttpHelp.getInstance().getMsgListMine(page, type, new HttpInterface.onGetMsgListListener() {
                @Override
                public void onGetDone(List<Messages> list, VolleyError error) {
                    if (error == null) {
                        // page advances only on success, so a failed load-more asks for the same
                        // page number next time.
                        UserMsgDetailFragment.this.page = page;
                        // The result goes through the Handler, which runs on the looper of the
                        // thread that created this fragment, and is merged there rather than
                        // inside the callback.
                        Message msg = handler.obtainMessage();
                        msg.what = mode;
                        msg.obj = list;
                        handler.sendMessage(msg);
                    } else {
                        mList.onLoadComplete();
                        Toast.makeText(context, "出错啦~", Toast.LENGTH_SHORT).show();
                    }
                }
            }, context.getClass().getSimpleName());
        } else {
            mList.onLoadComplete();
        }
    }


    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message message) {
            super.handleMessage(message);
            @SuppressWarnings("unchecked")
            ArrayList<Messages> pageList = (ArrayList<Messages>) message.obj;
            // Case 3 shows the "no messages" toast and sets the result size to 0 without touching
            // the list.
            switch (message.what) {
                case 0:
                    messagesList.clear();
                    messagesList.addAll(pageList);
                    break;
                case 1:
                    mList.onLoadComplete();
                    messagesList.addAll(pageList);
                    break;
                case 3:
                    mList.onLoadComplete();
                    mList.setResultSize(0);
                    Toast.makeText(context, "没有消息诶~", Toast.LENGTH_SHORT).show();
                    break;
                default:
                    break;
            }
            // The adapter is refreshed for every message, and the list view is told the size of
            // the page just received whenever one was sent.
            mAdapter.notifyDataSetChanged();
            if (pageList != null) {
                mList.setResultSize(pageList.size());
            }
        }
    };

    @Override
    public void onLoad() {
        // Each load-more asks for the next page number; page moves forward only once that page
        // has loaded.
        initMsg(page + 1, 1);
    }

    @Override
    public void completeRefresh() {

    }

    @Override
    public void refreshing() {
        // page resets to 1 before the request, and stays 1 even if the refresh fails.
        page = 1;
        HttpHelp.getInstance().getMsgListMine(page, type, new HttpInterface.onGetMsgListListener() {
            @Override
            public void onGetDone(List<Messages> list, VolleyError error) {
                // The refresh indicator stops whether or not the request succeeded; on success the
                // list is replaced through what = 0.
                mRefreshLayout.finishRefreshing();
                if (error == null) {
                    Message msg = handler.obtainMessage();
                    msg.what = 0;
                    msg.obj = list;
                    handler.sendMessage(msg);
                } else {
                    Toast.makeText(context, "出错啦~", Toast.LENGTH_SHORT).show();
                }
            }
        }, context.getClass().getSimpleName());
    }
}
