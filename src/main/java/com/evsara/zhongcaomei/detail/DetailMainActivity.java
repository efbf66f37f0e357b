/*
 * Displays one posted item (its images, author header, text, likers and latest comments) and lets
 * the viewer like, collect, follow, share, comment on, delete or report it. onCreate inflates the
 * layout and sizes the header for a translucent status bar. It then takes the Item from the
 * launching Intent or, failing that, fetches it by id; both paths end in initData, which fills the
 * views and starts the comment and collect-count requests. Comment results and liked-user lists
 * reach the UI through two main-thread Handlers. A window-level touch hook slides the top bar and
 * bottom buttons in or out with the drag direction.
 */
package com.evsara.zhongcaomei.detail;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.VolleyError;
import com.facebook.drawee.view.SimpleDraweeView;
import com.evsara.zhongcaomei.R;
import com.evsara.zhongcaomei.ShareActivity;
import com.evsara.zhongcaomei.UserContext;
import com.evsara.zhongcaomei.comment.CommentMainActivity;
import com.evsara.zhongcaomei.detail.adapter.AdpterLike;
import com.evsara.zhongcaomei.detail.adapter.DetailHeaderListAdapter;
import com.evsara.zhongcaomei.detail.adapter.DetailPinglunToll;
import com.evsara.zhongcaomei.model.Comment;
import com.evsara.zhongcaomei.model.ImageModel;
import com.evsara.zhongcaomei.model.Item;
import com.evsara.zhongcaomei.model.User;
import com.evsara.zhongcaomei.mywidget.CaomeiAnimView;
import com.evsara.zhongcaomei.mywidget.CircleImageView;
import com.evsara.zhongcaomei.mywidget.MyDialog;
import com.evsara.zhongcaomei.mywidget.PullListView;
import com.evsara.zhongcaomei.mywidget.clickheart.HeartLayout;
import com.evsara.zhongcaomei.mywidget.clickheart.ScreenUtil;
import com.evsara.zhongcaomei.mywidget.horizontalListView.HorizontalListView;
import com.evsara.zhongcaomei.usercenter.FensiActivity;
import com.evsara.zhongcaomei.usercenter.UserCenterActivity;
import com.evsara.zhongcaomei.utils.ACache;
import com.evsara.zhongcaomei.utils.ImageDownLoader;
import com.evsara.zhongcaomei.utils.InterfaceUri;
import com.evsara.zhongcaomei.utils.Utils;
import com.evsara.zhongcaomei.utils.base.BaseActivity;
import com.evsara.zhongcaomei.utils.filetool.HttpHelp;
import com.evsara.zhongcaomei.utils.filetool.HttpInterface;
import com.evsara.zhongcaomei.utils.readystatesoftware.SystemBarTintManager;
import com.nineoldandroids.animation.AnimatorSet;
import com.nineoldandroids.animation.ObjectAnimator;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Random;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as click listener for its own header, footer and bottom-bar buttons, and as the delete
 * listener of the comment row builder so a deleted comment triggers a reload of the comment
 * preview.
 */
public class DetailMainActivity extends BaseActivity implements View.OnClickListener, DetailPinglunToll.OnDeleteListener {

    /**
     * Passed as the request tag on every HttpHelp call made from this screen.
     */
    public static final String TAG = DetailMainActivity.class.getSimpleName();

    private Context context;

    private PullListView mPullListView;
    private ImageView houtuiButton, shoucanView, fenxiangButton,
            dianzanButton, allLikeUser;
    private RelativeLayout mHeaderView, shoucangButton, pinglunButton;
    private TextView shoucangnumView, pinglunNumview, dateView, contentView,
            likeNumView, newpinglunNumView, nicknameView, guanzhuView;

    /**
     * Filled by getCollectCount, then adjusted locally by one after each successful collect or
     * uncollect instead of being fetched again.
     */
    private int collectors; // 收藏数量

    /**
     * 喜欢的人的布局
     */
    private LinearLayout likeLayout;

    // 展示喜欢的用户
    private List<User> likeUsers = new ArrayList<User>();
    // 评论列表
    private LinearLayout pinglunListView;


    // 喜欢适配器
    private AdpterLike adpterLike;
    private HorizontalListView likePeopleView; // 喜欢的头像

    // 查看全部评论的按钮
    private TextView checkallPinglun;
    // 当前查看的详情
    private Item item;
    /**
     * Starts empty and is handed to the adapter in init; initData replaces it with the item's own
     * image map keyed by Integer.
     */
    private HashMap<Integer, ImageModel> imagesPath = new HashMap<Integer, ImageModel>();
    private CircleImageView headImg;
    private ImageView headbgImg, deleteButton;

    /**
     * itemId comes from the Item or, on the fallback path, from the "itemid" extra; itemUserId is
     * the author's id and is passed on to the user-center screen.
     */
    private String itemId, itemUserId;
    // 整个父VIEW
    private View parentView, downButtonView;
    // 首次进入的时候的状态
    private int action = 1;
    /**
     * 1 means the delete button deletes the viewer's own item, 2 means it reports someone else's;
     * set just before the confirm dialog and read by requestDelOrReport.
     */
    private int Delaction = 1; // 详情页默认的操作状态
    private String yuanThum;

    // 是否收藏了,false为未选,true为选中
    private boolean isCollect = false;
    private boolean ischange = false;
    // 心动屏幕
    public static HeartLayout heartLayout;
    // 最近一次按下的屏幕坐标
    public static float pointX;
    public static float pointY;

    private int positionInItemList; // 内容在列表中的位置

    // 定时器
    Timer timer;
    /**
     * Status bar height in pixels, read once from UserContext and used for the header margin and
     * the blurred background height.
     */
    int status;//状态栏
    private ViewGroup.MarginLayoutParams lp;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        context = this;

        // Inflated with no parent because it becomes the whole content view; it is kept in a field
        // because every later view lookup goes through it.
        parentView = getLayoutInflater().inflate(R.layout.detail_main, null);

        heartLayout = (HeartLayout) parentView.findViewById(R.id.heart_layout);
        // The listener only records where a press started and returns false, so it never consumes
        // the touch and the press still reaches the view's normal handling.
        heartLayout.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {

                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        // getRawX/getRawY give screen coordinates, not view-relative ones; the
                        // like handler flips Y against the screen height before placing the heart.
                        pointX = event.getRawX();
                        pointY = event.getRawY();
                        break;

                    default:
                        break;
                }
                return false;
            }
        });
        mPullListView = (PullListView) parentView.findViewById(R.id.detail_main_listview);
        downButtonView = parentView.findViewById(R.id.detail_index_downbutton_view);
        mHeaderView = (RelativeLayout) parentView.findViewById(R.id.detail_header_Framelayout_new);
        // The footer holds the date, content, liker and comment views; init looks them up here and
        // attaches this view as the list footer, so it must exist before init runs.
        listFootView = getLayoutInflater().inflate(R.layout.detail_index_text, null);
        topBg = (SimpleDraweeView) parentView.findViewById(R.id.detail_header_bg);
        topMask = (TextView) parentView.findViewById(R.id.detail_header_mask);
        topLay = parentView.findViewById(R.id.detail_toplay);
        setContentView(parentView);

        status = UserContext.getInstance().getStatusHeight();
        // Default hide threshold for the bars, in pixels; it grows by the status bar height on the
        // translucent branch below.
        topheigh = Utils.dip2px(context, 50);
        // With a translucent status bar, content draws under the bar, so the header is pushed down
        // by the bar's height and its background and mask are made taller by the same amount.
        // Example: status 72 px and 50 dp = 150 px at density 3 gives a header top margin of 72
        // and a background height and topheigh of 222.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            // 透明状态栏,顶部布局下移状态栏高度
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS,
                    WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            SystemBarTintManager tintManager = new SystemBarTintManager(this);
            tintManager.setStatusBarTintEnabled(true);
            tintManager.setNavigationBarTintEnabled(true);
            // An alpha of zero makes the tint fully transparent, so the header background shows
            // through the status bar.
            tintManager.setTintColor(Color.parseColor("#00000000"));
            FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    Utils.dip2px(context, 50));
            lp.setMargins(0, status, 0, 0);
            mHeaderView.setLayoutParams(lp);
            FrameLayout.LayoutParams lp1 = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    Utils.dip2px(context, 50) + status);
            topheigh = Utils.dip2px(context, 50) + status;
            topBg.setLayoutParams(lp1);
            topMask.setLayoutParams(lp1);
        }
        lp = new ViewGroup.MarginLayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        lp.leftMargin = Utils.dip2px(this, 10);
        lp.rightMargin = Utils.dip2px(this, 1);
        lp.topMargin = 0;
        lp.bottomMargin = 0;

        // Extras read: "itemgson" is a serialized Item, "action" defaults to 1 and "position"
        // defaults to 0; when no usable Item arrives, "itemid" is used instead.
        Intent intent = getIntent();
        item = (Item) intent.getSerializableExtra("itemgson");
        action = intent.getIntExtra("action", 1);
        positionInItemList = intent.getIntExtra("position", 0);
        // Must run before the item handling below, because likeNumView, likeLayout and the other
        // footer views are bound inside init.
        init();

        if (item != null && item.getUser() != null) {

            itemId = item.getId();
            if (itemId != null && !TextUtils.isEmpty(itemId)) {
                itemUserId = item.getUser().getId();
                if (item.getThumbsupUsers() != null
                        && item.getThumbsupUsers().size() > 0) {
                    // Example: three liking users give "3人喜欢"; the list itself goes through
                    // likeHandler, which shows at most five avatars.
                    likeNumView.setText(item.getThumbsupUsers().size() + "人喜欢");
                    Message msg1 = likeHandler.obtainMessage();
                    msg1.what = 1;
                    msg1.obj = item.getThumbsupUsers();
                    likeHandler.sendMessage(msg1);
                } else {
                    likeLayout.setVisibility(View.GONE);
                }
                yuanThum = item.getThumbsupOwner();
                initData();
            }
        } else {
            // On this path itemId has not been assigned yet, so the id is taken from the "itemid"
            // extra and the whole item is loaded from the server.
            if (TextUtils.isEmpty(itemId)) {
                itemId = intent.getStringExtra("itemid");
                initItem(itemId);
            }
        }
    }

    /**
     * Chooses the header backdrop: a bundled resource URI when there is no author or the author
     * has no background, otherwise the server path with a blur suffix sized to the header height
     * (50 dp plus the status bar).
     */
    public void initBg() {
        if (item.getUser() != null &&context!=null) {
            String headerurl = item.getUser().getBackground();
            if (TextUtils.isEmpty(headerurl)) {
                topBg.setImageURI(Uri.parse(InterfaceUri.schemeUri
                        + "2130903315"));
            } else {
                topBg.setImageURI(Uri.parse(InterfaceUri.QINIUSERVER
                        + headerurl+InterfaceUri.QINIUBLUR(10,15,Utils.dip2px(context,50)+status)));
            }
        } else {
            topBg.setImageURI(Uri.parse(InterfaceUri.schemeUri
                    + "2130903315"));
        }
    }

    /**
     * Fallback loader used when the Intent carried no Item. On success it repeats onCreate's
     * steps: it stores the item and author id, shows the like count and calls initData. On failure
     * it shows a toast and closes the screen one second later.
     */
    private void initItem(String itemId) {
        HttpHelp.getInstance().getItemById(itemId, new HttpInterface.onGetItemByIdListener() {

            @Override
            public void onGetDone(Item item, VolleyError error) {
                // A missing item, a missing author or any Volley error are all treated as the item
                // no longer existing.
                if (item == null || item.getUser() == null || error != null) {
                    Toast.makeText(DetailMainActivity.this, "该内容不存在或已删除", Toast.LENGTH_SHORT).show();

                    Handler handler = new Handler();
                    handler.postDelayed(new Runnable() {

                        @Override
                        public void run() {
                            DetailMainActivity.this.finish();
                        }
                    }, 1000);
                } else {
                    // Assigns the field, because the callback parameter shadows it and initData
                    // reads the field.
                    DetailMainActivity.this.item = item;
                    itemUserId = item.getUser().getId();
                    if (item.getThumbsupUsers() != null
                            && item.getThumbsupUsers().size() > 0) {
                        likeNumView
                                .setText(item.getThumbsupUsers().size() + "人喜欢");
                        Message msg1 = likeHandler.obtainMessage();
                        msg1.what = 1;
                        msg1.obj = item.getThumbsupUsers();
                        likeHandler.sendMessage(msg1);
                    } else {
                        likeLayout.setVisibility(View.GONE);
                    }
                    yuanThum = item.getThumbsupOwner();
                    initData();
                }
            }
        }, TAG);
    }

    // 为界面填充数据
    private void initData() {

        // Callers guarantee that item and item.getUser() are non-null and that init has already
        // bound the views.
        initBg();

        // The liked flag is the string "true"; comparing against the literal means a null value
        // counts as not liked.
        boolean dianzan = "true".equals(item.getThumbsupOwner());
        if (dianzan) {
            dianzanButton.setImageResource(R.mipmap.newzanfen);
        }
        // Only the followed style is applied here; an author who is not followed keeps the
        // button's layout default.
        if (item.getUser().getFollowed()) {
            guanzhuView.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.tag_empty_pink));
            guanzhuView.setTextColor(context.getResources().getColor(R.color.index_pink));
            guanzhuView.setText("已关注");
            guanzhuView.setPadding(Utils.dip2px(context, 11),
                    Utils.dip2px(context, 3),
                    Utils.dip2px(context, 11),
                    Utils.dip2px(context, 3));

        }

        if (item.getUser() != null) {
            // Other users' items show the follow button, and the author's own item shows the
            // delete button instead. This needs a non-null current user from UserContext.
            if (!item.getUser().getId().equals(UserContext.getInstance().getCurrentUser().getId())) {

                guanzhuView.setVisibility(View.VISIBLE);
            } else {
                deleteButton.setVisibility(View.VISIBLE);
            }
        } else {
            guanzhuView.setVisibility(View.VISIBLE);
            deleteButton.setVisibility(View.GONE);
        }

        // 展示头像
        showHeadPic(item.getUser().getHeadimg());

        // Falls back to a default nickname when the name is null, empty or the literal text
        // "null".
        nicknameView
                .setText((item.getUser().getNickname() == null
                        || item.getUser().getNickname().equals("null") || item
                        .getUser().getNickname().equals("")) ? "New.小草" : item
                        .getUser().getNickname());

        dateView.setText(Utils.getNewTimeDiff(item.getCreated_at()));

        contentView.setText(item.getContent());
        // 评论数
        if (item.getCommentsCount() > 0) {
            pinglunNumview.setText(String.valueOf(item.getCommentsCount()));
            checkallPinglun.setText("查看全部评论" + item.getCommentsCount() + "条");
            pinglunNumview.setVisibility(View.VISIBLE);
        } else {
            checkallPinglun.setText("还没有评论,赶紧抢个沙发吧~");
            pinglunListView.setVisibility(View.GONE);
            pinglunNumview.setVisibility(View.INVISIBLE);
        }

        // Created before initPinglunIndex is called, because the comment handler builds each row
        // through it and it reports deletes back through onDelete.
        pinglunToll = new DetailPinglunToll(context);
        pinglunToll.setListener(this);
        initPinglunIndex(1);


        getCollectCount(); // 获取收藏数量

        // 设置图片
        imagesPath = item.getImages();
        mAdapter.setImagesPath(imagesPath);
        mPullListView.setImagesPath(imagesPath, this);
    }

    /**
     * The last comment list that was rendered by initPinglun.
     */
    private ArrayList<Comment> comments = new ArrayList<Comment>();

    /**
     * Created as a field on the UI thread, so handleMessage runs on the main thread. Code 1
     * carries a comment list to render, 2 hides the preview and its count, and 4 shows a failure
     * toast.
     */
    private Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            ArrayList<Comment> result = new ArrayList<Comment>();
            switch (msg.what) {
                case 1:
                    result = (ArrayList<Comment>) msg.obj;
                    pinglunListView.setVisibility(View.VISIBLE);
                    newpinglunNumView.setVisibility(View.VISIBLE);
                    pinglunListView.removeAllViews();
                    initPinglun(result);
                    break;
                case 2:
                    pinglunListView.setVisibility(View.GONE);
                    newpinglunNumView.setVisibility(View.GONE);
                    break;
                case 4:
                    Toast.makeText(context, "获取失败", Toast.LENGTH_SHORT).show();
                    break;
            }
        }
    };

    /**
     * Rebuilds the preview from scratch, adding one row per comment built by pinglunToll with its
     * index. A null or empty list leaves the container empty.
     */
    private void initPinglun(ArrayList<Comment> comments) {
        this.comments = comments;
        pinglunListView.removeAllViews();
        if (comments != null && comments.size() > 0) {
            int len = comments.size();
            for (int i = 0; i < len; i++) {
                pinglunListView.addView(pinglunToll.getView(i, comments.get(i)));
            }
        }
    }

    /**
     * True while the top bar and bottom buttons are on screen; it stops the same slide animation
     * from being started twice.
     */
    private Boolean isDownShow = true;
    /**
     * Y positions of the press and of the latest move, in the window's coordinates.
     */
    private float mStartY, mEndY;
    /**
     * Scroll distance in pixels the list must pass before an upward drag may hide the bars.
     */
    int topheigh;

    private SimpleDraweeView topBg;
    private TextView topMask;
    private View topLay;

    /**
     * Sees every touch before any child view. On each move it compares the current Y with the
     * press Y: a downward drag of more than 1 px shows the bars, and an upward drag hides them
     * only after the list has scrolled past topheigh. Example: press at 800, move to 790 gives m =
     * -10, which hides only if the scroll offset is over topheigh. The event is always passed on
     * to super, so the children still receive it.
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {


        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                mStartY = ev.getY();
                break;
            case MotionEvent.ACTION_UP:
                mEndY = ev.getY();
                break;

            case MotionEvent.ACTION_CANCEL:
                mEndY = ev.getY();
                break;
            case MotionEvent.ACTION_MOVE:
                mEndY = ev.getY();
                float m = mEndY - mStartY;
                if (m > 1) {
                    showDownButton();

                } else if (m < -1) {
                    if (Math.abs(mPullListView.getMyScrollY()) > topheigh) {
                        hideDownButton();
                    }
                }
                break;
        }

        return super.dispatchTouchEvent(ev);
    }

    /**
     * 评论删除回调
     */
    @Override
    public void onDelete(int position) {
        initPinglunIndex(1);
    }

    /**
     * Shows at most the first five likers. Example: seven users show indexes 0 to 4, three users
     * show all three, and an empty list hides the liker row.
     */
    private Handler likeHandler = new Handler() {
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            ArrayList<User> result = (ArrayList<User>)msg.obj;
            switch (msg.what) {
                case 1:
                    int len = result.size();
                    if (len < 5) {
                        if (len == 0) {
                            likeLayout.setVisibility(View.GONE);
                        } else {
                            likeLayout.setVisibility(View.VISIBLE);
                            // likeUsers is the list given to the adapter in init, so it is
                            // refilled in place and then set on the adapter again.
                            likeUsers.clear();
                            likeUsers.addAll(result);
                            adpterLike.setUsers(likeUsers);
                        }
                    } else {
                        likeLayout.setVisibility(View.VISIBLE);
                        likeUsers.clear();
                        for (int i = 0; i < 5; i++) {
                            likeUsers.add(result.get(i));
                        }
                        adpterLike.setUsers(likeUsers);
                    }
                    break;
            }
        }
    };

    /**
     * 刷新喜欢的人
     */
    private void initLikeUser() {
        HttpHelp.getInstance().getItemById(itemId, new HttpInterface.onGetItemByIdListener() {

            @Override
            public void onGetDone(Item item, VolleyError error) {
                if (item != null && item.getUser() != null && error == null) {
                    if (item.getThumbsupUsers() != null
                            && item.getThumbsupUsers().size() > 0) {
                        Message msg = likeHandler.obtainMessage();
                        msg.what = 1;
                        msg.obj = item.getThumbsupUsers();
                        likeHandler.sendMessage(msg);

                    }
                }
            }
        }, TAG);
    }

    /**
     * An empty user id means no signed-in user, so the icon is reset to uncollected without a
     * request. Otherwise a result above zero marks the item as collected, and an error leaves the
     * current state unchanged.
     */
    private void getIscollect(String userid, String itemid) {
        if (TextUtils.isEmpty(userid)) {
            isCollect = false;
            shoucanView.setImageResource(R.mipmap.detail_shoucang_bai);

        } else {
            HttpHelp.getInstance().getIsCollect(itemid, userid, new HttpInterface.ongetIsCollectListener() {

                @Override
                public void onGetDone(int result, VolleyError error) {
                    if (error == null) {
                        if (result > 0) {
                            isCollect = true;
                            shoucanView.setImageResource(R.mipmap.detail_shoucang_fen);
                        } else {
                            isCollect = false;
                            shoucanView.setImageResource(R.mipmap.detail_shoucang_bai);
                        }
                    }
                }
            }, TAG);
        }
    }

    /**
     * Calls the same endpoint with an empty user id and takes the returned int as the item's total
     * collect count; a count of zero hides the number.
     */
    private void getCollectCount() {
        HttpHelp.getInstance().getIsCollect(itemId, "", new HttpInterface.ongetIsCollectListener() {

            @Override
            public void onGetDone(int count, VolleyError error) {
                collectors = count;
                if (count > 0) {
                    shoucangnumView.setText(String.valueOf(collectors));
                    shoucangnumView.setVisibility(View.VISIBLE);
                } else {
                    shoucangnumView.setVisibility(View.INVISIBLE);
                }

            }
        }, TAG);
    }

    private DetailPinglunToll pinglunToll;

    /**
     * Binds the header views from parentView and the footer views from listFootView, creates the
     * liker adapter and the image adapter, and adds the footer before the adapter is set on the
     * list.
     */
    private void init() {
        headImg = (CircleImageView) parentView
                .findViewById(R.id.detail_header_headerpic);
        nicknameView = (TextView) parentView.findViewById(R.id.detail_header_name);
        guanzhuView = (TextView) parentView.findViewById(R.id.detail_header_guanzhu);
        deleteButton = (ImageView) parentView.findViewById(R.id.detail_header_deletebutton);
        deleteButton.setOnClickListener(this);

        dateView = (TextView) listFootView.findViewById(R.id.detail_main_date);
        contentView = (TextView) listFootView.findViewById(R.id.detail_main_content);

        likeLayout = (LinearLayout) listFootView.findViewById(R.id.detail_like_gridview_layout);
        newpinglunNumView = (TextView) listFootView.findViewById(R.id.detail_main_newpinglunnum);

        pinglunListView = (LinearLayout) listFootView.findViewById(R.id.detail_main_pinglunList);

        likeNumView = (TextView) listFootView.findViewById(R.id.detail_like_num);
        allLikeUser = (ImageView) listFootView.findViewById(R.id.detail_main_likeren_linearLayout);
        likePeopleView = (HorizontalListView) listFootView.findViewById(R.id.detail_main_likegridview);
        dianzanButton = (ImageView) listFootView.findViewById(R.id.detail_dianzan);
        dianzanButton.setOnClickListener(this);

        adpterLike = new AdpterLike(this, likeUsers);
        likePeopleView.setAdapter(adpterLike);

        checkallPinglun = (TextView) listFootView.findViewById(R.id.detail_main_allpinglun);
        checkallPinglun.setOnClickListener(this);

        mAdapter = new DetailHeaderListAdapter(this, imagesPath, getLayoutInflater(), mPullListView, this);
        mPullListView.addFooterView(listFootView);
        mPullListView.setAdapter(mAdapter);

        initButton();

        initOnclick(); // 各种点击监听
    }

    /**
     * Handles every view registered with this activity as click listener, choosing the action by
     * view id.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.detail_houtui_view:
                this.finish();
                break;
            case R.id.detail_fenxiang_view:
                if (UserContext.getInstance().getIslogin()) {
                    Intent intent = new Intent();
                    intent.setClass(context, ShareActivity.class);
                    intent.putExtra("content", item.getContent());
                    // The first image of the share is the entry under key 0 of the item's image
                    // map.
                    intent.putExtra("image", item.getImages().get(0).getPath());
                    intent.putExtra("action", 1);
                    intent.putExtra("id", itemId);
                    UserContext
                            .getInstance().animationShowShare((Activity)context, ShareActivity.class, intent);
                } else {
                    UserContext.getInstance().showLogin((Activity)context);
                }
                break;
            case R.id.detail_pinglun_lay:
                Intent intent = new Intent();
                intent.setClass(context, CommentMainActivity.class);
                intent.putExtra("action", 1);
                intent.putExtra("modeid", itemId);
                // Opened for a result; when the comment screen returns RESULT_OK, onActivityResult
                // reloads the comment preview.
                startActivityForResult(intent, RESULTACTIVITYCOMMENT);
                break;
            case R.id.detail_shoucang_lay:
                // The button is disabled for the whole request. Every callback path and the
                // not-signed-in branch enable it again, so the user cannot send a second request
                // while one is pending.
                shoucangButton.setClickable(false);
                if (UserContext.getInstance().getIslogin()) {
                    if (isCollect) { // 取消收藏
                        // Type 2 marks the collect relation, the same code the collect request
                        // below sends; type 3 is used for follows in initOnclick.
                        HttpHelp.getInstance().delItem(2,
                                UserContext.getInstance().getCurrentUser().getId(), itemId,
                                UserContext.getInstance().getCurrentUser().getToken(),

                                new HttpInterface.onDelThumsupOrCollectItem() {

                                    @Override
                                    public void onDelDone(VolleyError error) {
                                        if (error == null) {
                                            isCollect = false;
                                            shoucanView.setImageResource(R.mipmap.detail_shoucang_bai);
                                            // Local adjustment only. Example: a count of 1 drops
                                            // to 0 and the number is hidden.
                                            collectors--;
                                            if (collectors > 0) {
                                                shoucangnumView.setText(String.valueOf(collectors));
                                                shoucangnumView.setVisibility(View.VISIBLE);
                                            } else {
                                                shoucangnumView.setVisibility(View.INVISIBLE);
                                            }
                                            Toast.makeText(DetailMainActivity.this, "取消收藏成功",
                                                    Toast.LENGTH_SHORT).show();
                                        } else {
                                            Toast.makeText(DetailMainActivity.this, "取消收藏失败",
                                                    Toast.LENGTH_SHORT).show();
                                        }
                                        shoucangButton.setClickable(true);
                                    }
                                }, TAG);

                    } else {

                        HttpHelp.getInstance().thumbsupAndCollect(UserContext.getInstance().getCurrentUser()
                                .getId(), itemId, 2, new HttpInterface.onThumbsupAndCollectListener() {

                            @Override
                            public void onActionDone(int itemId, int point, VolleyError err) {
                                if (err == null) {
                                    isCollect = true;
                                    shoucanView.setImageResource(R.mipmap.detail_shoucang_fen);
                                    // Example: a count of 0 becomes 1 and the number is shown.
                                    collectors++;
                                    shoucangnumView.setText(String.valueOf(collectors));
                                    shoucangnumView.setVisibility(View.VISIBLE);
                                    Toast.makeText(DetailMainActivity.this, "收藏成功",
                                            Toast.LENGTH_SHORT).show();
                                } else {
                                    Toast.makeText(DetailMainActivity.this, "收藏失败", Toast.LENGTH_SHORT)
                                            .show();
                                }
                                shoucangButton.setClickable(true);
                            }

                        }, TAG);
                    }

                } else {
                    shoucangButton.setClickable(true);
                    UserContext.getInstance().showLogin(this);
                }
                break;
            // The same button deletes the viewer's own item or reports someone else's. Delaction
            // records which one, and the confirm dialog then calls requestDelOrReport.
            case R.id.detail_header_deletebutton:
                if (UserContext.getInstance().getIslogin()) {
                    String title = "";
                    if (item.getUser().getId().equals(UserContext.getInstance().getCurrentUser().getId())) {
                        title = "是否删除该内容?";
                        Delaction = 1;
                    } else {
                        Delaction = 2;
                        title = "确认举报此内容?";
                    }
                    MyDialog.showAlertView(this, 0, title, null, "取消", new String[]{"确认"},
                            new MyDialog.OnAlertViewClickListener() {

                                @Override
                                public void confirm(String result) {
                                    requestDelOrReport();
                                }

                                @Override
                                public void cancel() {
                                }
                            });
                } else {
                    UserContext.getInstance().showLogin(this);
                }
                break;

            // Disables the button and floats a heart from the last touch point. If the viewer
            // already liked the item, only the animation plays. Otherwise a type 1 request is
            // sent; on success the icon changes, the item is marked liked, and a positive point
            // value plays the points animation.
            case R.id.detail_dianzan:// 点赞按钮
                if (UserContext.getInstance().getIslogin()) {
                    if (v!=null)
                    {v.setClickable(false);}
                    // Any earlier timer is cancelled before a new one is scheduled, so at most one
                    // is pending.
                    if (timer != null) {
                        timer.cancel();
                    }
                    timer = null;
                    timer = new Timer();
                    timer.schedule(new TimerTask() {

                        @Override
                        public void run() {

                        }
                    }, 2000);

                    // Converts the top-based touch Y into a distance from the bottom of the
                    // screen. Example: height 1920 and pointY 1500 give 420.
                    final float y = ScreenUtil.getScreenHeightInPx(context)
                            - pointY;

                    // Posted to the overlay's message queue, so the heart is added on the UI
                    // thread once the view can handle it.
                    heartLayout.post(new Runnable() {

                        @Override
                        public void run() {
                            // nextInt(76) picks an index from 0 to 75 into Utils.pic.
                            heartLayout.addHeart(Utils.pic[new Random().nextInt(76)], pointX, y);
                        }
                    });

                    boolean dianzan = "true".equals(item.getThumbsupOwner());
                    if (dianzan) { //点过赞了

                        if (v!=null)
                        {v.setClickable(true);}
                    } else {
                        HttpHelp.getInstance().thumbsupAndCollect(UserContext.getInstance().getCurrentUser()
                                .getId(), itemId, 1, new HttpInterface.onThumbsupAndCollectListener() {

                            @Override
                            public void onActionDone(int itemId, int point, VolleyError err) {
                                if (err != null) {
                                    Toast.makeText(context, "点赞失败", Toast.LENGTH_SHORT).show();
                                } else {

                                    ((ImageView) v).setImageResource(R.mipmap.newzanfen);
                                    // Updating the local flag makes the next tap play only the
                                    // animation, with no second request.
                                    item.setThumbsupOwner("true");
                                    if (point > 0) {
                                        CaomeiAnimView caomeiAnimView = (CaomeiAnimView) parentView.findViewById(R.id.caomeianiaview);
                                        caomeiAnimView.setText(String.valueOf(point));
                                        Utils.moveCaomei(context, caomeiAnimView);
                                    }
                                }
                                if (v!=null)
                                {v.setClickable(true);}
                            }
                        }, TAG);
                    }
                } else {
                    UserContext.getInstance().showLogin((Activity)context);
                }
                break;
            case R.id.detail_main_allpinglun:
                Intent intent2 = new Intent();
                intent2.setClass(context, CommentMainActivity.class);
                intent2.putExtra("action", 1);
                intent2.putExtra("modeid", itemId);
                startActivityForResult(intent2, RESULTACTIVITYCOMMENT);
                break;
        }
    }

    /**
     * Fetches the short comment list for the given type starting at 0. An empty list or an error
     * sets the count to 0 and posts code 2; otherwise the count becomes the list's size and the
     * list is posted with code 1.
     */
    private void initPinglunIndex(int type) {
        HttpHelp.getInstance().getCommentsListShort(item.getId(), type, 0, new HttpInterface.onCommentGetListener() {

            @Override
            public void onGetDone(List<Comment> list,
                                  VolleyError err) {
                if (list == null || list.size() == 0 || err != null) {
                    Message msg = handler.obtainMessage();
                    msg.what = 2;
                    msg.obj = list;
                    item.setCommentsCount(0);
                    handler.sendMessage(msg);
                } else {
                    Message msg = handler.obtainMessage();
                    msg.what = 1;
                    msg.obj = list;
                    item.setCommentsCount(list.size());
                    handler.sendMessage(msg);
                }
            }
        }, TAG);
    }

    /**
     * Delaction 1 deletes the item and closes the screen on success. Delaction 2 sends a report
     * with the viewer and item ids and, on success, shows a one-button notice.
     */
    private void requestDelOrReport() {
        switch (Delaction) {
            case 1:
                HttpHelp.getInstance().delUserItem(itemId, new HttpInterface.onDelItemListener() {

                    @Override
                    public void onDelDone(boolean isdone, VolleyError err) {
                        if (err == null) { // 删除成功
                            Toast.makeText(DetailMainActivity.this, "删除成功", Toast.LENGTH_SHORT).show();
                            DetailMainActivity.this.finish();
                        } else {
                            Log.i("TAG", "--> " + err.toString());
                            Toast.makeText(DetailMainActivity.this, "删除失败...", Toast.LENGTH_SHORT).show();
                        }
                    }
                }, TAG);

                break;
            case 2:
                // org.json accepts unquoted keys and plain values. Example: ids 12 and 34 give
                // {reporterId:12,itemId:34}. If parsing fails, jsonObject stays null and the
                // branch below stops before any request.
                String jsonOb = "{reporterId:" + UserContext.getInstance().getCurrentUser().getId() + ",itemId:" + itemId + "}";
                JSONObject jsonObject = null;
                try {
                    jsonObject = new JSONObject(jsonOb);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                if (jsonObject == null) {
                    Toast.makeText(this, "处理失败，再试一次吧~", Toast.LENGTH_SHORT).show();
                    break;
                }
                HttpHelp.getInstance().reportItem(jsonObject, new HttpInterface.onReportItemListener() {
                    @Override
                    public void onReportDone(boolean isdone, VolleyError err) {
                        if (err == null) {
                            MyDialog.showAlertView(DetailMainActivity.this, 0, "已成功举报", null,
                                    "确 定", null, new MyDialog.OnAlertViewClickListener() {

                                        @Override
                                        public void confirm(String result) {
                                        }

                                        @Override
                                        public void cancel() {
                                        }
                                    });
                        }
                    }
                }, TAG);
                break;
        }
    }

    /**
     * Wires the follow button, the author avatar and the show-all-likers arrow. Follow and the
     * liker list need a signed-in user; the avatar opens the author's user center.
     */
    private void initOnclick() {

        guanzhuView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(final View view) {
                if (UserContext.getInstance().getIslogin()) {
                    // The follow button toggles on the author's followed flag. Each success
                    // callback flips the flag, so the next tap does the opposite; a failure leaves
                    // both the flag and the button unchanged.
                    if (item.getUser().getFollowed()) {// 点击,取消关注
                        HttpHelp.getInstance().delItem(3, UserContext.getInstance().getCurrentUser().getId(),
                                item.getUser().getId(), UserContext.getInstance()
                                        .getCurrentUser().getToken(),
                                new HttpInterface.onDelThumsupOrCollectItem() {

                                    @Override
                                    public void onDelDone(VolleyError error) {
                                        if (error != null) {
                                            Toast.makeText(context,
                                                    "取消失败", Toast.LENGTH_SHORT).show();
                                            return;
                                        }
                                        Toast.makeText(context,
                                                "取消成功", Toast.LENGTH_SHORT).show();
                                        // This listener is attached only to guanzhuView, so the
                                        // clicked view is that TextView.
                                        TextView textView = (TextView) view;
                                        textView.setText("关    注");
                                        textView.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.tag_pink));
                                        textView.setTextColor(context.getResources().getColor(R.color.white));
                                        textView.setPadding(Utils.dip2px(context, 11),
                                                Utils.dip2px(context, 3),
                                                Utils.dip2px(context, 11),
                                                Utils.dip2px(context, 3));
                                        item.getUser().setFollowed(false);
                                    }
                                }, TAG);

                    } else {// 点击关注
                        HttpHelp.getInstance().thumbsupAndCollect(UserContext.getInstance().getCurrentUser()
                                .getId(), item.getUser().getId(), 3,
                                new HttpInterface.onThumbsupAndCollectListener() {

                                    @Override
                                    public void onActionDone(int itemId, int point, VolleyError err) {
                                        if (err != null) {
                                            Toast.makeText(context,
                                                    "关注失败", Toast.LENGTH_SHORT).show();
                                            return;
                                        }
                                        Toast.makeText(context,
                                                "关注成功", Toast.LENGTH_SHORT).show();
                                        TextView textView = (TextView) view;
                                        textView.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.tag_empty_pink));
                                        textView.setTextColor(context.getResources().getColor(R.color.index_pink));
                                        textView.setText("已关注");
                                        textView.setPadding(Utils.dip2px(context, 11),
                                                Utils.dip2px(context, 3),
                                                Utils.dip2px(context, 11),
                                                Utils.dip2px(context, 3));
                                        item.getUser().setFollowed(true);
                                    }

                                }, TAG);
                    }
                } else {
                    UserContext.getInstance().showLogin(DetailMainActivity.this);
                }
            }
        });
        // Passes the author id and current followed flag so the user-center screen opens in a
        // matching state.
        headImg.setLisenter(new CircleImageView.CircleImageOnclickLisenter() {

            @Override
            public void onClick(View view) {
                Intent intent = new Intent();
                intent.setClass(context, UserCenterActivity.class);
                intent.putExtra("userid", itemUserId);
                intent.putExtra("followed", item.getUser().getFollowed());
                startActivity(intent);
            }
        });

        allLikeUser.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (UserContext.getInstance().getIslogin()) {
                    Intent intent = new Intent();
                    intent.setClass(DetailMainActivity.this, FensiActivity.class);
                    // Action 3 together with the item id asks the follower screen for this item's
                    // likers.
                    intent.putExtra("action", 3);
                    intent.putExtra("itemid", itemId);
                    startActivity(intent);
                } else {
                    UserContext.getInstance().showLogin(DetailMainActivity.this);
                }
            }
        });
    }

    /**
     * Request code shared by both ways of opening the comment screen.
     */
    private static final int RESULTACTIVITYCOMMENT = 1001;

    /**
     * UserContext carries a followed-user id and flag in shared state. When the id matches this
     * author, the button and the item's followed flag are brought in line with it. The id is then
     * cleared, so the change is applied only once.
     */
    @Override
    protected void onRestart(){
        super.onRestart();
        String guanzhuid = UserContext.getInstance().getGuanzhuId();
        if (guanzhuid!=null&&!"".equals(guanzhuid) && guanzhuid.equals(item.getUser().getId())) {
            boolean isfollowed = UserContext.getInstance().isGuanzhu();
            if (isfollowed) {
                guanzhuView.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.tag_empty_pink));
                guanzhuView.setTextColor(context.getResources().getColor(R.color.index_pink));
                guanzhuView.setText("已关注");
                guanzhuView.setPadding(Utils.dip2px(context, 11),
                        Utils.dip2px(context, 3),
                        Utils.dip2px(context, 11),
                        Utils.dip2px(context, 3));
                item.getUser().setFollowed(true);
                UserContext.getInstance().setGuanzhuId(null);
                UserContext.getInstance().setIsGuanzhu(true);
            } else {
                guanzhuView.setText("关    注");
                guanzhuView.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.tag_pink));
                guanzhuView.setTextColor(context.getResources().getColor(R.color.white));
                guanzhuView.setPadding(Utils.dip2px(context, 11),
                        Utils.dip2px(context, 3),
                        Utils.dip2px(context, 11),
                        Utils.dip2px(context, 3));
                item.getUser().setFollowed(false);
                UserContext.getInstance().setGuanzhuId(null);
                UserContext.getInstance().setIsGuanzhu(false);
            }

        }

    }


    /**
     * Both are recreated on each showHeadPic call.
     */
    ImageDownLoader mImageDownLoader;
    ACache mCache;

    /**
     * 展示头像
     *
     * @param imagePath
     */
    private void showHeadPic(String imagePath) {
        mImageDownLoader = new ImageDownLoader(context);
        mCache = ACache.get(context);
        if (imagePath == null || imagePath.equals("null") || imagePath.equals("")) {
            headImg.setImageResource(R.mipmap.morentouxiang);
        } else {
            String url;
            if (Utils.isHttp(imagePath)){
                url= imagePath;
            }else{
                url = InterfaceUri.QINIUSERVER + "/" + imagePath + InterfaceUri.QINIUHEADIMG(Utils.dip2px(context, 50));
            }
            Bitmap bitmaphead = mImageDownLoader.downloadImage(url, 1001, headImg, new ImageDownLoader.onImageLoaderListener() {
                @Override
                public void onImageLoader(Bitmap bitmap, String url, ImageView iv) {
                    if (bitmap != null && iv != null) {
                        iv.setImageBitmap(bitmap);
                    }
                }
            });

            if (bitmaphead != null) {
                headImg.setImageBitmap(bitmaphead);
            } else {
                headImg.setImageResource(R.mipmap.morentouxiang);
            }
        }
    }

    /**
     * Binds the back, collect, comment and share controls and routes their clicks to onClick.
     */
    private void initButton() {
        houtuiButton = (ImageView) parentView.findViewById(R.id.detail_houtui_view);
        shoucangButton = (RelativeLayout) parentView.findViewById(R.id.detail_shoucang_lay);
        shoucangnumView = (TextView) parentView.findViewById(R.id.detail_shoucang_num);
        shoucanView = (ImageView) parentView.findViewById(R.id.detail_shoucang_pic);

        pinglunButton = (RelativeLayout) parentView.findViewById(R.id.detail_pinglun_lay);
        pinglunNumview = (TextView) parentView.findViewById(R.id.detail_pinglun_num);

        fenxiangButton = (ImageView) parentView.findViewById(R.id.detail_fenxiang_view);

        houtuiButton.setOnClickListener(this);
        shoucangButton.setOnClickListener(this);
        pinglunButton.setOnClickListener(this);
        fenxiangButton.setOnClickListener(this);
    }

    @Override
    protected void onDestroy() {
        // Clears the shared reference only while it still points at this instance's overlay, so a
        // screen that has since taken it over keeps its own.
        if (heartLayout == parentView.findViewById(R.id.heart_layout)) {
            heartLayout = null;
        }
        super.onDestroy();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode,
                                    Intent data) {

        switch (requestCode) {
            case RESULTACTIVITYCOMMENT:
                if (resultCode == Activity.RESULT_OK) {
                    // Reloads the preview only when the comment screen reports RESULT_OK.
                    initPinglunIndex(1);
                }
                break;
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Takes the shared overlay back for this instance each time it becomes visible. It also
        // rechecks the collect state, which picks up sign-in or collect changes made on other
        // screens; this needs a non-null current user.
        heartLayout = (HeartLayout) parentView.findViewById(R.id.heart_layout);
        getIscollect(UserContext.getInstance().getCurrentUser().getId(), itemId);
        // The analytics session begins here and ends in onPause.
        MobclickAgent.onResume(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }

    /**
     * Slides both bars from off screen to their resting place at once: the bottom buttons up from
     * 75 dp below, and the top bar down from 60 dp plus the status height above. Example: at
     * density 3 with a 72 px status bar they start at 225 px and -252 px.
     */
    private void animationShow() {
        isDownShow = true;
        AnimatorSet animatorSet = new AnimatorSet();
        animatorSet.playTogether(
                ObjectAnimator.ofFloat(downButtonView, "translationY", new float[]{Utils.dip2px(context, 75), 0}),
                ObjectAnimator.ofFloat(topLay, "translationY", new float[]{-Utils.dip2px(context, 60) - UserContext.getInstance().getStatusHeight(), 0}));
        animatorSet.start();
    }

    /**
     * Reverses animationShow, using the same offsets so the bars end fully off screen.
     */
    private void animationHint() {
        isDownShow = false;
        AnimatorSet animatorSet = new AnimatorSet();
        animatorSet.playTogether(
                ObjectAnimator.ofFloat(downButtonView, "translationY", new float[]{0, Utils.dip2px(context, 75)}),
                ObjectAnimator.ofFloat(topLay, "translationY", new float[]{0, -Utils.dip2px(context, 60) - UserContext.getInstance().getStatusHeight()}));
        animatorSet.start();
    }

    /**
     * Shows the bars only if they are hidden.
     */
    public void showDownButton() {
        if (!isDownShow) {
            animationShow();
        }

    }

    /**
     * Hides the bars only if they are showing.
     */
    public void hideDownButton() {
        if (isDownShow) {
            animationHint();
        }
    }

    /**
     * Created in init with the empty image map; initData gives it the item's images.
     */
    private DetailHeaderListAdapter mAdapter;
    private View listFootView;


}
