/*
 * Shows the comment thread for one item, activity, figure or product, chosen by the launching
 * intent's action and modeid, and lets the logged-in user post comments or replies. The
 * list-loading callbacks never touch the list directly. They post coded messages to handler, which
 * merges each page into the shared comments list that AdapterPinglun displays, while page tracks
 * the last page requested. When a reply is tapped in the adapter, onclick sets isreply, replyid
 * and replycommentid, and sendComment folds them into the posted body; emptying the input box
 * resets that reply state. When InterfaceUri.isAdmin is set, an extra button fetches the whole
 * thread, collects the distinct commenter ids and sends each of them a private RongIM text message
 * in turn, through addTaghandler and sendMsg.
 */
package com.evsara.zhongcaomei.comment;

import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.AnimationUtils;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.VolleyError;
import com.facebook.drawee.view.SimpleDraweeView;
import com.google.gson.Gson;
import com.evsara.zhongcaomei.R;
import com.evsara.zhongcaomei.UserContext;
import com.evsara.zhongcaomei.comment.adapter.AdapterPinglun;
import com.evsara.zhongcaomei.model.Comment;
import com.evsara.zhongcaomei.model.User;
import com.evsara.zhongcaomei.mywidget.CaomeiAnimView;
import com.evsara.zhongcaomei.mywidget.MyDialog;
import com.evsara.zhongcaomei.mywidget.UserIndexListView;
import com.evsara.zhongcaomei.utils.InterfaceUri;
import com.evsara.zhongcaomei.utils.SharePreferenceUtil;
import com.evsara.zhongcaomei.utils.Utils;
import com.evsara.zhongcaomei.utils.base.BaseActivity;
import com.evsara.zhongcaomei.utils.filetool.HttpHelp;
import com.evsara.zhongcaomei.utils.filetool.HttpInterface;
import com.evsara.zhongcaomei.utils.readystatesoftware.SystemBarTintManager;
import com.umeng.analytics.MobclickAgent;

import io.rong.imlib.RongIMClient;
import io.rong.imlib.model.Conversation;
import io.rong.message.TextMessage;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;
import org.lasque.tusdk.core.TuSdk;

/**
 * Serves as its own back-arrow listener, as the list's load-more listener (onLoad) and as the
 * adapter's reply listener (onclick).
 */
public class CommentMainActivity extends BaseActivity implements
        UserIndexListView.OnLoadListener, View.OnClickListener, AdapterPinglun.OnReplyOnclickListener {
    public static final String TAG = CommentMainActivity.class.getSimpleName();
    /**
     * Page number of the most recent list request. initPinglunIndex resets it to 1, and onLoad
     * increments it before each request, so page two is the first one fetched by scrolling.
     */
    private int page = 1;
    private TextView title_bar;
    private ImageView backButton;
    private UserIndexListView comment_list;
    private SimpleDraweeView allmyHeadimg;
    private TextView allsendButton;
    private EditText allpinglunEdit;
    private ArrayList<Comment> comments;
    private AdapterPinglun allAdapter;
    /**
     * Id of the commented target, read from the intent. A missing or empty id makes onCreate
     * schedule finish().
     */
    private String modeid;
    /**
     * Target kind from the intent extra, defaulting to 0. Values 1 to 4 select modetype in
     * onCreate, and the raw value is also sent with every list request.
     */
    private int action;
    private String modetype;
    private Context context;
    private View parentView;
    /**
     * JSON fragment appended to the post body, including its own leading comma. It stays empty for
     * action 4 and for any unknown action.
     */
    private String idField = "";
    /**
     * Set after any successful post and never cleared, so both back paths report RESULT_OK from
     * then on.
     */
    private boolean isSend = false;
    private String replyid;
    /**
     * Nickname prompt that appears before posting while the user still has a placeholder nickname.
     * initPop builds it once.
     */
    private PopupWindow pop = null;
    /**
     * Admin broadcast popup. Only initAdmin builds it, so it stays null unless admin mode is on.
     */
    private PopupWindow rcpop = null;
    private LinearLayout ll_popup;
    private LinearLayout rcll_popup;
    /**
     * Chooses the reply form of the post body. onclick sets it, and it is cleared whenever the
     * input text becomes empty, including the setText("") after a successful post.
     */
    private boolean isreply;
    private String replycommentid;
    private SimpleDraweeView topBg;
    private TextView topMask;
    private RelativeLayout topBar;
    private TextView popTiele;
    /**
     * Message body read by every sendMsg call. It is set from the admin popup only when the
     * confirmation is accepted.
     */
    private String mainContent;
    /**
     * Push text passed with each broadcast message, captured at the same moment as mainContent.
     */
    private String pushContent;
    /**
     * Distinct user count from the last getUserids run. sendMsg stops once position reaches it.
     */
    private int userCount;
    private String[] tag;
    /**
     * Built during activity construction on the main thread, so this Handler uses the main looper.
     * List and adapter changes therefore happen there, whatever thread the HTTP callbacks run on.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // Code 1 always carries a non-null list and code 2 a non-empty one; code 3 may carry null
            // or an empty list, which is why the size update below checks for null.
            ArrayList<Comment> result = (ArrayList<Comment>) msg.obj;

            switch (msg.what) {
                // 初始化事件
                case 1:
                    comment_list.onLoadComplete();
                    // Code 1 is a fresh first page. Clearing before adding replaces the whole
                    // thread, so a refresh after posting or deleting does not duplicate comments.
                    comments.clear();
                    comments.addAll(result);
                    break;

                case 2:
                    comment_list.onLoadComplete();
                    // Code 2 appends a later page after the comments already shown.
                    comments.addAll(result);
                    break;

                case 3:
                    comment_list.onLoadComplete();
                    // Both failed fetches and empty later pages report a result size of 0 to the
                    // list.
                    comment_list.setResultSize(0);
                    break;

            }
            // The adapter is refreshed after every code, including code 3, where comments is
            // unchanged.
            allAdapter.setComments(comments,false);
            if (result != null) {
                // For codes 1 and 2 the list receives the size of the page just merged; a
                // 10-comment page gives 10. For code 3 with an empty non-null list, this repeats
                // the 0 set above.
                comment_list.setResultSize(result.size());
            }
        }

    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Everything below depends on the action and modeid extras, so they are read before any
        // view or request is set up.
        Intent intent = getIntent();
        action = intent.getIntExtra("action", 0);
        modeid = intent.getStringExtra("modeid");
        context = this;
        comments = new ArrayList<Comment>();
        parentView = getLayoutInflater().inflate(R.layout.activity_strategy_comment, null);
        setContentView(parentView);
        topBg = (SimpleDraweeView) parentView.findViewById(R.id.comment_header_bg);
        topMask = (TextView) parentView.findViewById(R.id.comment_header_mask);
        topBar = (RelativeLayout) parentView.findViewById(R.id.comment_topbar_layout);
        int status = UserContext.getInstance().getStatusHeight();
        // On API 19 and above, the status bar becomes translucent so the header draws under it.
        // The top bar is pushed down by the status height, and the background and mask grow by the
        // same amount. For example, with status 24 px and 60 dp converting to 180 px, the bar gets
        // a top margin of 24 and the background is 204 px tall.
        if (Build.VERSION.SDK_INT >= 19) {
            Window window = getWindow();
            window.setFlags(
                    WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS,
                    WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            SystemBarTintManager tintManager = new SystemBarTintManager(this);
            tintManager.setStatusBarTintEnabled(true);
            tintManager.setNavigationBarTintEnabled(true);
            // This tint is fully transparent (alpha 0), so the header image itself shows through
            // the status area.
            tintManager.setTintColor(Color.parseColor("#00000000"));
            RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(
                    RelativeLayout.LayoutParams.MATCH_PARENT,
                    Utils.dip2px(context, 60.0f));
            lp.setMargins(0, status, 0, 0);
            topBar.setLayoutParams(lp);

            RelativeLayout.LayoutParams lp1 = new RelativeLayout.LayoutParams(
                    RelativeLayout.LayoutParams.MATCH_PARENT,
                    Utils.dip2px(context, 60.0f) + status);
            topBg.setLayoutParams(lp1);
            topMask.setLayoutParams(lp1);
        }
        // initViews must run before initData, because the count and list callbacks write to
        // title_bar, comment_list and allAdapter.
        initViews();
        // Invalid input only schedules finish() after 1000 ms. The switch and initData below still
        // run with the values given.
        if (action == 0 || TextUtils.isEmpty(modeid)) {
            Toast.makeText(context, "加载数据失败", Toast.LENGTH_SHORT).show();
            Handler handler = new Handler();
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    finish();
                }
            }, 1000);
        }

        // modetype and idField feed the count request and the body built in sendComment. Action 2
        // with modeid 7 gives "activity" and ",activityId:7". Action 4 folds the id into modetype,
        // e.g. "product7", and adds no id field. Any other action leaves modetype null and
        // idField empty.
        switch (action) {
            case 1:
                modetype = "item";
                idField = ",itemId:" + modeid;
                break;

            case 2:
                modetype = "activity";
                idField = ",activityId:" + modeid;
                break;

            case 3:
                modetype = "figure";
                idField = ",figureId:" + modeid;
                break;

            case 4:
                modetype = "product" + modeid;
                idField = "";
                break;

        }
        // Runs after the switch because getCommentNum and sendComment read modetype and idField.
        initData();
        initBg();

    }

    /**
     * Fills the header background from the current user's background path, or from a fixed
     * schemeUri image when the path is empty. It requires UserContext to hold a current user.
     */
    public void initBg() {
        if (context != null) {
            String headerurl = UserContext.getInstance().getCurrentUser()
                    .getBackground();
            if (TextUtils.isEmpty(headerurl)) {
                topBg.setImageURI(Uri.parse(InterfaceUri.schemeUri
                        + "2130903315"));
            } else {

                // A non-empty path is placed between the QINIUSERVER prefix and the QINIUTOP
                // suffix, which is computed from 60 dp converted to pixels.
                topBg.setImageURI(Uri.parse(InterfaceUri.QINIUSERVER
                        + headerurl
                        + InterfaceUri.QINIUTOP(Utils.dip2px(context, 60f))));
            }
        }
    }


    /**
     * Builds the nickname popup once. The send button in initViews shows it. A successful rename
     * posts the pending comment straight away, and dismissing it any other way leaves the comment
     * text unsent in the box.
     */
    private void initPop() {
        pop = new PopupWindow(context);
        View view = getLayoutInflater().inflate(R.layout.userset_nickname_pop,
                null);
        RelativeLayout layout = (RelativeLayout) view
                .findViewById(R.id.setnick_pop_parent);
        View mask = view.findViewById(R.id.setnick_pop_maskBg);
        this.ll_popup = (LinearLayout) view
                .findViewById(R.id.setnick_pop_anilay);
        pop.setWidth(RelativeLayout.LayoutParams.MATCH_PARENT);
        pop.setHeight(RelativeLayout.LayoutParams.MATCH_PARENT);
        // 是否聚焦，点击空白地方popView隐藏
        pop.setBackgroundDrawable(new BitmapDrawable());
        pop.setFocusable(true);
        pop.setOutsideTouchable(true);
        pop.setContentView(view);
        TextView cancelButton = (TextView) view
                .findViewById(R.id.setnick_cancelbutton);
        TextView sendButton = (TextView) view
                .findViewById(R.id.setnick_sendbutton);
        final EditText mainEditView = (EditText) view
                .findViewById(R.id.setnick_editview);
        // The mask and the cancel button both dismiss the popup and clear the slide-in animation
        // that the send button started on ll_popup.
        mask.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                pop.dismiss();
                ll_popup.clearAnimation();
            }
        });
        cancelButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                pop.dismiss();
                ll_popup.clearAnimation();

            }
        });
        sendButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                // Only emptiness is checked locally. Any other rejection of the name arrives as a
                // VolleyError and shows the toast below.
                String nickname = mainEditView.getText().toString();
                HashMap<String, String> map = new HashMap<String, String>();

                if (TextUtils.isEmpty(nickname)) {
                    Toast.makeText(context, "昵称不能为空哦", Toast.LENGTH_SHORT)
                            .show();
                } else {
                    map.put("nickname", nickname);
                    JSONObject jsonObject = new JSONObject(map);
                    HttpHelp.getInstance().updateUserJsonObject(
                            jsonObject,
                            UserContext.getInstance().getCurrentUser().getId(),
                            new HttpInterface.onUpdateUserListener() {
                                @Override
                                public void onUpdateDone(User user,
                                                         VolleyError error) {
                                    if (error != null) {
                                        Toast.makeText(context, "此昵称不能用哦", Toast.LENGTH_SHORT)
                                                .show();
                                    } else {
                                        // The updated user is stored as JSON under
                                        // intent_userjson. sendComment itself takes the user id
                                        // from UserContext.
                                        Gson gson = new Gson();
                                        String userJson = gson.toJson(user);
                                        SharePreferenceUtil.getInstance(
                                                context)
                                                .saveSharedPreferences(
                                                        "intent_userjson",
                                                        userJson);
                                        // The comment is posted only after the rename succeeds,
                                        // and the popup closes only afterwards.
                                        sendComment();
                                        pop.dismiss();
                                        ll_popup.clearAnimation();

                                    }
                                }
                            }, TAG);
                }
            }
        });

    }

    /**
     * Reloads page one and the comment count together. It runs at start-up and after each
     * successful post.
     */
    private void initData() {
        initPinglunIndex(action);
        getCommentNum();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The avatar is redrawn on every resume, so it follows whichever user UserContext holds
        // when the screen returns to the foreground.
        showHeadPic(UserContext.getInstance().getCurrentUser().getHeadimg());
        MobclickAgent.onResume(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }

    /**
     * The error argument is not read; only the count decides the title. A count above zero is
     * appended to the label, so 12 gives the label followed by 12, while 0 or less shows the label
     * alone.
     */
    private void getCommentNum() {
        HttpHelp.getInstance().getCommemtCount(modetype, modeid,
                new HttpInterface.onGetCommentCountByItemIdListener() {
                    @Override
                    public void onCountDone(int commentCount, VolleyError error) {
                        if (commentCount > 0) {
                            title_bar.setText("所有评论" + commentCount);
                        } else {
                            title_bar.setText("所有评论");
                        }
                    }
                }, TAG);
    }


    @Override
    public void onClick(View view) {
        // Only the back arrow is registered with this listener.
        switch (view.getId()) {
            case R.id.topbar_back:
                // RESULT_OK is set only after a successful post, so the caller can tell a comment
                // was added.
                if (isSend) {
                    setResult(RESULT_OK);
                }
                finish();

                break;

        }
    }

    /**
     * An http path is used as is. A relative path gets QINIUSERVER, a slash and the QINIUHEADIMG
     * suffix computed for 50 dp. A null path, an empty path or the literal text "null" falls back
     * to a fixed schemeUri image.
     */
    private void showHeadPic(String imagePath) {
        String s = null;
        if (imagePath != null && !imagePath.equals("null")
                && !imagePath.equals("")) {

            if (Utils.isHttp(imagePath)) {
                s = imagePath;
            } else {
                s = InterfaceUri.QINIUSERVER + "/" + imagePath
                        + InterfaceUri.QINIUHEADIMG(Utils.dip2px(this, 50f));
            }
            allmyHeadimg.setImageURI(Uri.parse(s));
        } else {
            allmyHeadimg.setImageURI(Uri.parse(InterfaceUri.schemeUri
                    + "2130903317"));
        }
    }


    /**
     * Always restarts paging at page 1. A null or failed result sends code 3, so the comments on
     * screen keep their old contents; an empty page one clears them.
     */
    private void initPinglunIndex(int action) {

        page = 1;
        // The listener only routes results to handler. Null or failed results become code 3, and
        // any non-null list, even an empty one, becomes code 1.
        HttpHelp.getInstance().getCommentsListAll(modeid, action, page,
                new HttpInterface.onCommentGetListener() {
                    @Override
                    public void onGetDone(List<Comment> commentList,
                                          VolleyError error) {
                        if (commentList == null || error != null) {
                            Message message = handler.obtainMessage();
                            message.obj = commentList;
                            message.what = 3;
                            handler.sendMessage(message);

                        } else {
                            Message message = handler.obtainMessage();
                            message.obj = commentList;
                            message.what = 1;
                            handler.sendMessage(message);
                        }
                    }
                }, TAG);

    }

    /**
     * Binds the header, input bar and list, and points the adapter at the shared comments list.
     * The admin button and broadcast popup are set up first when admin mode is on, and the
     * nickname popup is built last.
     */
    private void initViews() {
        if (InterfaceUri.isAdmin) {
            initAdmin();
        }
        title_bar = (TextView) parentView.findViewById(R.id.topbar_title);
        backButton = (ImageView) parentView
                .findViewById(R.id.topbar_back);
        backButton.setOnClickListener(this);
        allmyHeadimg = (SimpleDraweeView) parentView
                .findViewById(R.id.item_allpinglun_add_headimg);
        allpinglunEdit = (EditText) parentView
                .findViewById(R.id.item_allpinglun_add_edit);
        allpinglunEdit.addTextChangedListener(new EditChangeListener());
        allsendButton = (TextView) parentView
                .findViewById(R.id.item_allpinglun_add_sendbutton);
        comment_list = (UserIndexListView) parentView
                .findViewById(R.id.comment_list);
        comment_list.setDividerHeight(0);
        comment_list.setShop(true);
        comment_list.setOnLoadListener(this);
        // The adapter receives the same comments list that handler mutates, plus the current user
        // id.
        allAdapter = new AdapterPinglun(this, comments, comment_list, UserContext.getInstance().getCurrentUser().getId());
        allAdapter.setListener(this);
        comment_list.setAdapter(allAdapter);


        // A logged-out user is sent to the login screen. A user whose nickname is the placeholder
        // "New.小草" or the text "null" must set a nickname in pop first, and the post then happens
        // from that popup on success.
        allsendButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                if (UserContext.getInstance().getIslogin()) {
                    if (UserContext.getInstance().getCurrentUser()
                            .getNickname().equals("New.小草")
                            || UserContext.getInstance().getCurrentUser()
                            .getNickname().equals("null")) {
                        // The slide-in animation runs on the popup's inner layout, and both
                        // dismiss handlers in initPop clear it.
                        ll_popup.startAnimation(AnimationUtils
                                .loadAnimation(context,
                                        R.anim.activity_translate_in));
                        pop.showAtLocation(parentView, Gravity.CENTER, 0,
                                0);
                    } else {
                        sendComment();
                    }


                } else {
                    UserContext.getInstance().showLogin(CommentMainActivity.this);
                }

            }
        });

        initPop();
    }

    @Override
    public void onBackPressed() {

        // Mirrors the back arrow, so both ways out report RESULT_OK once a post has succeeded.
        if (isSend) {
            setResult(RESULT_OK);
        }
        finish();
    }

    /**
     * Called by the adapter when a comment's reply action is tapped. The hint names the target,
     * and the two ids wait in fields until sendComment reads them.
     */
    @Override
    public void onclick(String replyid, String nickname, String commentid) {
        allpinglunEdit.setHint("回复:" + nickname);
        isreply = true;
        this.replyid = replyid;
        replycommentid = commentid;
        allpinglunEdit.requestFocus();
        Utils.inputColtrol(context, 1);
    }


    /**
     * Validates the input, builds the body as a JSON-like string and posts it. The send button
     * stays unclickable for the whole attempt and is made clickable again on every exit path:
     * empty text, unparsable body, and every callback outcome.
     */
    private void sendComment() {
        allsendButton.setClickable(false);
        // quoted and escaped so the text cannot break out of the JSON string
        String conteng = JSONObject.quote(allpinglunEdit.getText().toString());
        // JSONObject.quote of an empty string is the two-character text "\"\"", which the last
        // test catches.
        if (conteng == null || conteng.equals("")
                || conteng.trim().equals("\"\"")) {
            Toast.makeText(this, "评论不能为空哦~", Toast.LENGTH_SHORT).show();
            allsendButton.setClickable(true);
            return;
        }
        String userId = UserContext.getInstance().getCurrentUser().getId();
        String jsonOb = null;
        // For a plain comment with action 1, modeid 7 and text hi, the body is
        // {content:"hi",itemId:7,instModel:"item",instId:7}. A reply also adds replyId and
        // commentId from the fields set in onclick. org.json's parser accepts the unquoted keys
        // and bare values.
        if (isreply) {
            jsonOb = "{" + "content:" + conteng + ",replyId:" + replyid
                    + idField + ",instModel:" + "\"" + modetype + "\""
                    + ",instId:" + modeid + "," + "commentId:" + replycommentid + "}";

        } else {
            jsonOb = "{" + "content:" + conteng + idField + ",instModel:"
                    + "\"" + modetype + "\"" + ",instId:" + modeid + "}";
        }

        JSONObject jsonObject = null;
        // If the body fails to parse, jsonObject stays null and the toast below reports it instead
        // of posting.
        try {
            jsonObject = new JSONObject(jsonOb);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        if (jsonObject == null) {
            Toast.makeText(CommentMainActivity.this, "处理失败，再试一次吧~",
                    Toast.LENGTH_SHORT).show();
            allsendButton.setClickable(true);
        } else {
            HttpHelp.getInstance().postComment(userId, jsonObject,
                    new HttpInterface.onPostCommentsListener() {
                        @Override
                        public void onPostDone(Comment comment,
                                               boolean getcaomei, int num, VolleyError error) {
                            // Success needs both a returned comment and no error. A null comment
                            // without an error shows no toast but still re-enables the button.
                            if (comment != null && error == null) {
                                Toast.makeText(CommentMainActivity.this, "发布成功~",
                                        Toast.LENGTH_SHORT).show();
                                Utils.inputColtrol(context, 2);
                                // Clearing the text also fires EditChangeListener, which resets
                                // isreply, so the next post is a top-level comment again.
                                allpinglunEdit.setTag(null);
                                allpinglunEdit.setText("");
                                allpinglunEdit.setHint("添加评论");

                                isSend = true;
                                // Reloads page one and the count, so the new comment and the new
                                // total appear.
                                initData();
                                // When the server flags a reward, the CaomeiAnimView shows num and
                                // Utils.moveCaomei animates it.
                                if (getcaomei) {
                                    CaomeiAnimView caomeiAnimView = (CaomeiAnimView) parentView.findViewById(R.id.caomeianiaview);
                                    caomeiAnimView.setText(String.valueOf(num));
                                    Utils.moveCaomei(context,
                                            caomeiAnimView);
                                }
                            } else if (error != null) {
                                Toast.makeText(CommentMainActivity.this, "评论发布失败~",
                                        Toast.LENGTH_SHORT).show();
                            }
                            allsendButton.setClickable(true);
                        }

                    }, TAG);
        }
    }

    /**
     * Deletes through delItem with the fixed first argument 6, the comment's item id, its own id
     * and the current user's token. On success only page one is reloaded, so the count in the
     * title keeps its old value.
     */
    public void deleteItem(Comment comment) {
        HttpHelp.getInstance().delItem(6, comment.getItemId(),
                comment.getId(),
                UserContext.getInstance().getCurrentUser().getToken(),
                new HttpInterface.onDelThumsupOrCollectItem() {
                    @Override
                    public void onDelDone(VolleyError error) {
                        if (error == null) {
                            Toast.makeText(context, "删除成功", Toast.LENGTH_SHORT)
                                    .show();
                            initPinglunIndex(action);
                        } else {
                            Toast.makeText(context, "删除失败", Toast.LENGTH_SHORT)
                                    .show();
                        }
                    }
                }, TAG);
    }

    /**
     * Only onTextChanged acts. Any change that leaves the box empty drops the reply target, so
     * deleting the text turns a pending reply back into a plain comment.
     */
    private class EditChangeListener implements TextWatcher {
        @Override
        public void beforeTextChanged(CharSequence charSequence, int i, int i1,
                                      int i2) {
        }

        @Override
        public void onTextChanged(CharSequence charSequence, int i, int i1,
                                  int i2) {
            if (TextUtils.isEmpty(charSequence)) {
                allpinglunEdit.setTag(null);
                isreply = false;
            }
        }

        @Override
        public void afterTextChanged(Editable editable) {

        }
    }

    /**
     * Load-more callback that advances page and requests it. A null, empty or failed page goes to
     * code 3, and anything else goes to code 2, which appends.
     */
    @Override
    public void onLoad() {

        page++;
        HttpHelp.getInstance().getCommentsListAll(modeid, action, page,
                new HttpInterface.onCommentGetListener() {

                    @Override
                    public void onGetDone(List<Comment> commentList,
                                          VolleyError error) {
                        if (commentList == null || commentList.size() == 0
                                || error != null) {

                            Message message = handler.obtainMessage();
                            message.obj = commentList;
                            message.what = 3;
                            handler.sendMessage(message);

                        } else {

                            Message message = handler.obtainMessage();
                            message.obj = commentList;
                            message.what = 2;
                            handler.sendMessage(message);

                        }
                    }
                }, TAG);
    }

    /**
     * Shows the admin button and builds rcpop. The button requests page -1 and passes the result
     * to addTaghandler: code 1 for a non-empty list, code 3 otherwise.
     */
    private void initAdmin() {
        initrcPop();
        TextView adminAddTagButton = (TextView) parentView.findViewById(R.id.admind_addtag_button);
        adminAddTagButton.setVisibility(View.VISIBLE);
        adminAddTagButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                HttpHelp.getInstance().getCommentsListAll(modeid, action, -1,
                        new HttpInterface.onCommentGetListener() {
                            @Override
                            public void onGetDone(List<Comment> commentList,
                                                  VolleyError error) {
                                if (commentList == null || commentList.size() == 0
                                        || error != null) {

                                    Message message = addTaghandler.obtainMessage();
                                    message.obj = commentList;
                                    message.what = 3;
                                    addTaghandler.sendMessage(message);

                                } else {

                                    Message message = addTaghandler.obtainMessage();
                                    message.obj = commentList;
                                    message.what = 1;
                                    addTaghandler.sendMessage(message);

                                }

                            }

                        }, TAG);
            }
        });
    }


    /**
     * Handles the admin broadcast steps on the main thread. Code 1 extracts ids and opens rcpop,
     * code 2 ends the progress status once sendMsg runs out of users, and code 3 reports a failed
     * or empty fetch.
     */
    private Handler addTaghandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            ArrayList<Comment> result = (ArrayList<Comment>) msg.obj;

            switch (msg.what) {
                case 1:
                    getUserids(result);
                    rcll_popup.startAnimation(AnimationUtils
                            .loadAnimation(context,
                                    R.anim.activity_translate_in));
                    rcpop.showAtLocation(parentView, Gravity.CENTER, 0,
                            0);
                    break;

                case 2:
                    // Replaces the per-user status set in sendMsg with a success message, then
                    // closes it at once.
                    TuSdk.messageHub().showSuccess(context, "发送结束");
                    TuSdk.messageHub().dismissRightNow();
                    Toast.makeText(context, "消息发送", Toast.LENGTH_SHORT).show();
                    break;
                case 3:
                    Toast.makeText(context, "获取用户id失败", Toast.LENGTH_SHORT).show();
                    break;
            }
        }

    };

    /**
     * Distinct commenter ids in first-seen order. Each extraction replaces the list, and sendMsg
     * indexes into it by position.
     */
    private List<String> userids = new ArrayList<String>();

    /**
     * Builds the admin broadcast popup once. Unlike pop, taps on the mask are consumed without
     * closing it, and the cancel button dismisses it.
     */
    private void initrcPop() {
        rcpop = new PopupWindow(context);
        View view = getLayoutInflater().inflate(R.layout.item_admin_rc_pop,
                null);
        RelativeLayout layout = (RelativeLayout) view
                .findViewById(R.id.admin_rc_pop_parent);
        View mask = view.findViewById(R.id.admin_rc_pop_maskBg);
        this.rcll_popup = (LinearLayout) view
                .findViewById(R.id.admin_rc_pop_anilay);
        rcpop.setWidth(RelativeLayout.LayoutParams.MATCH_PARENT);
        rcpop.setHeight(RelativeLayout.LayoutParams.MATCH_PARENT);
        // 是否聚焦，点击空白地方popView隐藏
        rcpop.setBackgroundDrawable(new BitmapDrawable());
        rcpop.setFocusable(true);
        rcpop.setOutsideTouchable(true);
        rcpop.setContentView(view);
        TextView cancelButton = (TextView) view
                .findViewById(R.id.admin_rc_pop_cancelbutton);
        TextView sendButton = (TextView) view
                .findViewById(R.id.admin_rc_pop_sendbutton);

        final EditText mainEditView = (EditText) view
                .findViewById(R.id.admin_rc_pop_maincontent);
        final EditText pushEditview = (EditText) view
                .findViewById(R.id.admin_rc_pop_pushcontent);
        // A long press replaces the body field's text with the clipboard text. Returning false
        // lets the default long-press handling run as well.
        mainEditView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View view) {
               ClipboardManager cmb = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE); 
                mainEditView.setText(cmb.getText());
                return false;
            }
        });
        popTiele = (TextView) view
                .findViewById(R.id.admin_rc_pop_title);
        mask.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
            }
        });
        cancelButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                rcpop.dismiss();
                rcll_popup.clearAnimation();

            }
        });
        sendButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                // The confirmation text uses the current userids size. Only the confirm branch
                // reads both fields and starts sending at position 0.
                MyDialog.showAlertView(context, 0, "确认发送以上消息给当前" + userids.size() + "名用户", null, "取消", new String[]{"确认"}, new MyDialog.OnAlertViewClickListener() {
                    @Override
                    public void confirm(String result) {
                        pushContent = pushEditview.getText().toString();
                        mainContent = mainEditView.getText().toString();
                        sendMsg(0);
                    }

                    @Override
                    public void cancel() {

                    }
                });


            }
        });

    }

    /**
     * Keeps each comment's user id once, in order of first appearance. Comments by A, B and A give
     * [A, B] and a count of 2, and the count also goes into the popup title.
     */
    private void getUserids(List<Comment> comments) {
        int size = comments.size();  
      
        userids = new ArrayList<String>();  
        for (int i = 0; i < size; i++) {  
            String userid = comments.get(i).getUserId();           
            if (!userids.contains(userid)) {  
               userids.add(userid);  
            }  
        } 
        this.userCount=userids.size();
        popTiele.setText("共提取到了"+this.userCount+"名用户");
    }

    /**
     * Sends to one user at a time: the next call starts from either send callback, so a failed
     * user is skipped rather than retried. Once position reaches userCount the handler gets code
     * 2; with no users that happens at once.
     */
    private void sendMsg(final int position) {
        // userCount is the field set by getUserids, equal to userids.size() at extraction.
        if (position<userCount) {
            // The status shows the zero-based position before each send, so the first of three
            // users shows 0/3.
            TuSdk.messageHub().setStatus(context, "正在发送消息..."+position+"/"+userCount);
            // Sends mainContent as a private text message to userids[position] with pushContent as
            // the push text. The progression is driven by the first callback only; the second
            // callback's results are ignored.
            RongIMClient.getInstance().sendMessage(Conversation.ConversationType.PRIVATE, userids.get(position), TextMessage.obtain(mainContent), pushContent, "",
                    new RongIMClient.SendMessageCallback() {
                        @Override
                        public void onError(Integer integer, RongIMClient.ErrorCode errorCode) {
                            sendMsg(position + 1);
                        }

                        @Override
                        public void onSuccess(Integer integer) {
                            sendMsg(position + 1);
                        }
                    }, new RongIMClient.ResultCallback<io.rong.imlib.model.Message>() {

                        @Override
                        public void onError(RongIMClient.ErrorCode e) {
                        }

                        @Override
                        public void onSuccess(io.rong.imlib.model.Message message) {

                        }
                    });
        }else{
            Message message = addTaghandler.obtainMessage();
            message.what = 2;
            addTaghandler.sendMessage(message);

        }
    }
}
