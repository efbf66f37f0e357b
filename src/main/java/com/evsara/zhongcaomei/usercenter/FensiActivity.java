/*
 * Shows a pull-to-refresh grid of users, chosen by the integer "action" extra. Actions 1 and 2
 * page through users for the userid extra via getFensiOrGuanZhuUsers, and action 3 shows the
 * thumbs-up users of the item in the itemid extra. Network callbacks post each fetched list to a
 * Handler, which replaces or appends to the shared users list, passes it to the adapter that
 * initView created for the action, and completes the refresh indicator. The page field tracks the
 * last page requested and is stepped back when an appended page fails. Tapping a cell opens
 * UserCenterActivity for that user.
 */
package com.evsara.zhongcaomei.usercenter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.VolleyError;
import com.facebook.drawee.view.SimpleDraweeView;
import com.evsara.zhongcaomei.R;
import com.evsara.zhongcaomei.UserContext;
import com.evsara.zhongcaomei.model.Item;
import com.evsara.zhongcaomei.model.User;
import com.evsara.zhongcaomei.mywidget.autogridview.PullToRefreshBase;
import com.evsara.zhongcaomei.mywidget.autogridview.PullToRefreshGridView;
import com.evsara.zhongcaomei.usercenter.adapter.AutoGridAdapter;
import com.evsara.zhongcaomei.usercenter.adapter.AutoGridAdapterGuanzhu;
import com.evsara.zhongcaomei.utils.InterfaceUri;
import com.evsara.zhongcaomei.utils.Utils;
import com.evsara.zhongcaomei.utils.base.BaseActivity;
import com.evsara.zhongcaomei.utils.filetool.HttpHelp;
import com.evsara.zhongcaomei.utils.filetool.HttpInterface;
import com.evsara.zhongcaomei.utils.readystatesoftware.SystemBarTintManager;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

public class FensiActivity extends BaseActivity implements PullToRefreshBase.OnRefreshListener2, View.OnClickListener, AdapterView.OnItemClickListener {
    public static final String TAG = FensiActivity.class.getSimpleName();
    private Context context;
    /**
     * 1, 2 or 3; it chooses the adapter, the title, the data source and which adapter the handler
     * updates.
     */
    private int action;
    private String userid;
    private String itemid;
    /**
     * The one list handed to the adapter; the handler changes it in place and onItemClick indexes
     * it by grid position.
     */
    private ArrayList<User> users = new ArrayList<>();
    private View parentView;
    private SimpleDraweeView topbg;
    private TextView titleView;
    private ImageView backButton;
    private PullToRefreshGridView gridView;
    private AutoGridAdapter adapter;
    private AutoGridAdapterGuanzhu guanzhuAdapter;
    private EditText searchView;
    private LinearLayout searchLayout;
    /**
     * Last page requested from getUser; pull-down resets it to 1 and pull-up raises it before
     * asking.
     */
    private int page = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context = this;
        Intent intent = getIntent();
        parentView = getLayoutInflater().inflate(R.layout.fensi_main, null);
        topbg = (SimpleDraweeView) parentView.findViewById(R.id.topbar_bg);
        setContentView(parentView);
        // From KitKat on, the status bar is made translucent and tinted with a transparent colour
        // so the header image shows behind it.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            Window win = getWindow();
            win.setFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS, WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            SystemBarTintManager tintManager = new SystemBarTintManager(this);
            tintManager.setStatusBarTintEnabled(true);
            tintManager.setNavigationBarTintEnabled(true);
            tintManager.setTintColor(Color.parseColor("#00000000"));
        }
        // A missing extra falls back to action 1.
        action = intent.getIntExtra("action", 1);
        if (action == 3) {
            itemid = getIntent().getStringExtra("itemid");
        }
        // Actions 1 and 2 need userid for getUser; without it a toast is shown and the activity is
        // finished.
        if (action != 3) {
            if (intent.hasExtra("userid")) {
                userid = intent.getStringExtra("userid");
            } else {
                Toast.makeText(context, "数据错误", Toast.LENGTH_SHORT).show();
                finish();
            }
        }


        initView();
        initBg();
    }

    /**
     * The header uses the logged-in user's background, not the user whose list is shown. An empty
     * value loads a bundled drawable; otherwise the image key is joined to the server base and a
     * size suffix built from 70dp converted to pixels.
     */
    public void initBg() {
        if (context != null) {
            String headerurl = UserContext.getInstance().getCurrentUser().getBackground();
            if (TextUtils.isEmpty(headerurl)) {
                topbg.setImageURI(Uri.parse(InterfaceUri.schemeUri + R.drawable.userprofile_topbar_bg3));
            } else {
                topbg.setImageURI(Uri.parse(InterfaceUri.QINIUSERVER + headerurl + InterfaceUri.QINIUTOP(Utils.dip2px(context, 70))));
            }
        }
    }

    private void initView() {
        gridView = (PullToRefreshGridView) parentView.findViewById(R.id.fensi_autogridview);
        // Actions 1 and 3 share the adapter field and action 2 uses guanzhuAdapter; the handler's
        // second switch must pick the same field for each action.
        switch (action) {
            case 1:
                adapter = new AutoGridAdapter(context, users);
                gridView.setAdapter(adapter);
                break;
            case 2:
                guanzhuAdapter = new AutoGridAdapterGuanzhu(context, users);
                gridView.setAdapter(guanzhuAdapter);
                break;
            case 3:
                adapter = new AutoGridAdapter(context, users);
                gridView.setAdapter(adapter);
                break;
        }
        gridView.setOnRefreshListener(this);
        gridView.setOnItemClickListener(this);
        backButton = (ImageView) parentView.findViewById(R.id.topbar_back);
        backButton.setOnClickListener(this);
        titleView = (TextView) parentView.findViewById(R.id.topbar_title);
        // Action 1 keeps whatever title the layout sets.
        if (action == 2) {
            titleView.setText("关注");
        }
        if (action == 3) {
            titleView.setText("喜欢的人");
        }
        searchLayout = (LinearLayout) parentView.findViewById(R.id.fensi_sousuo_layout);
        searchView = (EditText) parentView.findViewById(R.id.fensi_sousuo_editview);
        // The search hint layout is hidden while the field has focus and shown again when focus
        // leaves.
        searchView.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    searchLayout.setVisibility(View.INVISIBLE);
                } else {
                    searchLayout.setVisibility(View.VISIBLE);
                }
            }
        });
        searchView.setFocusable(false);
        // The first load asks for page 1 with type 1, so the list is replaced.
        if (action != 3) {
            getUser(1, 1);
        } else {
            getLikeUser();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.topbar_back:
                finish();
                break;
        }
    }

    /**
     * Posts the item's thumbs-up users as what 1, so the whole list is replaced and no paging
     * applies. A null item, an item with no user, an empty list or an error only completes the
     * refresh, leaving the old list on screen.
     */
    private void getLikeUser() {
        HttpHelp.getInstance().getItemById(itemid, new HttpInterface.onGetItemByIdListener() {
            @Override
            public void onGetDone(Item item, VolleyError error) {
                if (item != null && item.getUser() != null && item.getThumbsupUsers() != null && item.getThumbsupUsers().size() > 0 && error == null) {
                    Message msg = handler.obtainMessage();
                    msg.what = 1;
                    msg.obj = item.getThumbsupUsers();
                    handler.sendMessage(msg);
                } else {
                    gridView.onRefreshComplete();
                }
            }
        }, TAG);
    }

    /**
     * For actions 1 and 2. type becomes msg.what: 1 replaces the list and 2 appends the page.
     * Nothing is posted on an error or a null list.
     */
    private void getUser(int page,final int type) {
        // action is passed through, so the one request serves both action 1 and action 2.
        HttpHelp.getInstance().getFensiOrGuanZhuUsers(userid, page, action, new HttpInterface.ongetLikeUsersListener() {
            @Override
            public void onGetDone(List<User> users, VolleyError error) {
                if (users != null && error == null) {
                    Message msg = handler.obtainMessage();
                    msg.what = type;
                    msg.obj = users;
                    handler.sendMessage(msg);
                } else {
                    if (type == 2) {
                        // The field is named through FensiActivity.this because the page parameter
                        // hides it. Stepping back lets the next pull-up ask for the same page
                        // again: a failed page 3 leaves page at 2, and the next pull-up retries 3.
                        FensiActivity.this.page--;
                    }
                    gridView.onRefreshComplete();
                }
            }
        }, TAG);
    }


    // what: 1 replaces the list, 2 appends a page, 3 hides the grid
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // Both request methods post the list they received as obj.
            ArrayList<User> result = (ArrayList<User>) msg.obj;
            switch (msg.what) {
                case 1:
                    gridView.setVisibility(View.VISIBLE);
                    // Clearing and refilling keeps the same list instance that the adapter and
                    // onItemClick use.
                    users.clear();
                    users.addAll(result);
                    break;
                case 2:
                    gridView.setVisibility(View.VISIBLE);
                    users.addAll(result);
                    break;
                case 3:
                    gridView.setVisibility(View.GONE);
                    break;
            }
            // The adapter is given the same users list whatever msg.what was.
            switch (action) {
                case 1:
                    adapter.setItems(users);
                    break;
                case 2:
                    guanzhuAdapter.setItems(users);
                    break;
                case 3:
                    adapter.setItems(users);
                    break;
            }
            // The refresh indicator is completed here, when a list arrives.
            gridView.onRefreshComplete();
        }
    };

    @Override
    public void onPullDownToRefresh(PullToRefreshBase refreshView) {
        // Pull-down restarts at page 1 and replaces the list; for action 3 it reloads the likers.
        page = 1;
        if (action != 3) {
            getUser(page,1);
        } else {
            getLikeUser();
        }
    }

    @Override
    public void onPullUpToRefresh(PullToRefreshBase refreshView) {
        // page advances before the request, and the result is appended (action 3 reloads the
        // likers). Starting from 1, the third pull-up asks for page 4.
        page++;
        if (action != 3) {
            getUser(page,2);
        } else {
            // getLikeUser posts what 1, so a pull-up in action 3 replaces the list instead of
            // appending to it.
            getLikeUser();
        }

    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        Intent intent = new Intent();
        intent.setClass(context, UserCenterActivity.class);
        // position indexes users directly, which matches the grid because the adapter was given
        // this same list. The chosen user's id and followed flag go to UserCenterActivity.
        intent.putExtra("userid", users.get(position).getId());
        intent.putExtra("followed", users.get(position).getFollowed());
        context.startActivity(intent);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Umeng session tracking, paired with MobclickAgent.onPause below.
        MobclickAgent.onResume(context);
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPause(context);
    }

}
