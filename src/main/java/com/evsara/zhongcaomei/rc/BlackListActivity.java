/*
 * Shows the current user's blocked contacts in a list under the shared top bar. onCreate inflates
 * the layout and binds the top bar in initView. On API 19+ it makes the status bar translucent and
 * offsets the bar by the status height. It then attaches a BlackListAdapter and calls initData,
 * which asks the Rong IM client for blocked user ids, resolves them to UserInfos through RcTool,
 * drops null entries and hands the rest to the adapter. The back button finishes the activity.
 */
package com.evsara.zhongcaomei.rc;

import android.content.Context;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.evsara.zhongcaomei.R;
import com.evsara.zhongcaomei.UserContext;
import com.evsara.zhongcaomei.rc.adapter.BlackListAdapter;
import com.evsara.zhongcaomei.rc.database.RcTool;
import com.evsara.zhongcaomei.rc.database.UserInfos;
import com.evsara.zhongcaomei.utils.InterfaceUri;
import com.evsara.zhongcaomei.utils.Utils;
import com.evsara.zhongcaomei.utils.base.BaseActivity;
import com.evsara.zhongcaomei.utils.readystatesoftware.SystemBarTintManager;

import io.rong.imlib.RongIMClient;

import java.util.List;

public class BlackListActivity extends BaseActivity implements View.OnClickListener{


    private Context context;
    private ImageView backButton;
    private SimpleDraweeView headerbg;
    private TextView headermask;
    private ImageView moreButton;
    private TextView titleView;
    private RelativeLayout topbar;



    private View parentView;
    private BlackListAdapter adapter;
    private ListView listView;
    /**
     * Resolves blocked ids to local user records in initData's callback, so it is created at the
     * top of onCreate.
     */
    private RcTool rcTool;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        rcTool = new RcTool(this);
        context = this;
        parentView = getLayoutInflater().inflate(R.layout.rc_blacklist_main, null);
        setContentView(parentView);

        // Status bar height is read once here and used only for the translucent-bar offsets below.
        int status = UserContext.getInstance().getStatusHeight();
        initView();
        // A translucent status bar lets content draw underneath it, so the top bar needs the
        // manual offsets that follow.
        if (Build.VERSION.SDK_INT >= 19){
            Window window = this.getWindow();
            window.setFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS,
                    WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            SystemBarTintManager tintManager = new SystemBarTintManager(this);
            tintManager.setStatusBarTintEnabled(true);
            tintManager.setNavigationBarTintEnabled(true);
            tintManager.setTintColor(Color.parseColor("#00000000"));

            // The top bar keeps 60 dp of height and is pushed down by the status height; the
            // header background and mask grow by that amount so they cover both. For example, with
            // status 72 px and 60 dp = 180 px the bar spans 72 to 252 px and the header is 252 px
            // tall.
            android.widget.RelativeLayout.LayoutParams lp = new android.widget.RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, Utils.dip2px(context, 60));
            lp.setMargins(0, status, 0, 0);
            topbar.setLayoutParams(lp);


            android.widget.RelativeLayout.LayoutParams lp1 = new android.widget.RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, Utils.dip2px(context, 60) + status);
            headerbg.setLayoutParams(lp1);
            headermask.setLayoutParams(lp1);

        }
        // The adapter is attached before initData runs, so the callback always has a target for
        // setUserInfoses.
        listView = (ListView) parentView.findViewById(R.id.blacklistview);
        adapter = new BlackListAdapter(context);
        listView.setAdapter(adapter);

        initData();

    }

    private void initView() {
        backButton = (ImageView) parentView.findViewById(R.id.topbar_back);
        headerbg = (SimpleDraweeView) parentView.findViewById(R.id.topbar_header_bg);
        headermask = (TextView) parentView.findViewById(R.id.topbar_header_mask);
        moreButton = (ImageView) parentView.findViewById(R.id.topbar_more);
        titleView = (TextView) parentView.findViewById(R.id.topbar_title);
        topbar = (RelativeLayout) parentView.findViewById(R.id.topbar_topbar_layout);

        backButton.setOnClickListener(this);
        // INVISIBLE rather than GONE, so the more button still takes its space in the bar layout.
        moreButton.setVisibility(View.INVISIBLE);
        titleView.setText(getResources().getString(R.string.rc_blacklist));

        initBg();
    }

    /**
     * An empty background path falls back to a fixed resource URI; otherwise the URI is the server
     * prefix, the path and a suffix sized for a 60 dp bar. The context check passes whenever
     * onCreate has run, since it sets context before initView.
     */
    public void initBg() {
        if (context != null) {
            String userbgurl = UserContext.getInstance().getCurrentUser().getBackground();
            if (TextUtils.isEmpty(userbgurl)) {
                headerbg.setImageURI(Uri.parse(InterfaceUri.schemeUri + "2130903315"));
            } else {
                headerbg.setImageURI(Uri.parse(InterfaceUri.QINIUSERVER + userbgurl + InterfaceUri.QINIUTOP(Utils.dip2px(context, 60))));
            }
        }
    }

    @Override
    public void onClick(View view) {
        // Only the back button registers this listener, so any other id does nothing.
        switch (view.getId()) {
            case R.id.topbar_back:
                finish();
                break;

        }

    }

    private void initData() {
        // Two async steps: first the blacklist ids from the IM client, then local user records for
        // those ids.
        RongIMClient.getInstance().getBlacklist(new RongIMClient.GetBlacklistCallback() {
            @Override
            public void onSuccess(String[] userIds) {

                rcTool.getUserinfos(userIds, new RcTool.GetBlackListCallBack() {
                    @Override
                    public void getsuccess(List<UserInfos> userlist) {
                        // A null or empty result leaves the adapter untouched.
                        if (userlist != null && userlist.size() > 0) {
                            int len = userlist.size();
                            // walk backwards so removals don't shift unchecked entries
                            for (int i = len - 1; i >= 0; i--) {
                                if (userlist.get(i) == null) {
                                    userlist.remove(i);
                                }
                            }

                            // If every entry was null, the adapter keeps what it already shows
                            // instead of receiving an empty list.
                            if (userlist.size() > 0) {
                                adapter.setUserInfoses(userlist);
                            }

                        }
                    }
                });
            }

            // Errors are ignored and the list stays as it was.
            @Override
            public void onError(RongIMClient.ErrorCode errorCode) {

            }
        });

    }
}
