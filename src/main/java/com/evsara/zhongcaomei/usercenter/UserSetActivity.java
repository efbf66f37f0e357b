/*
 * Shows the settings page for the logged-in user: avatar, nickname and app version, plus rows for
 * clearing caches, sending feedback and logging out. onCreate inflates a scroll container and a
 * content layout, attaches one inside the other, then calls init. init fills the views, wires the
 * logout dialog and builds the feedback popup once, through initPop. Taps are dispatched by view
 * id in onClick, which opens that popup or closes the screen. Logging out wipes the stored
 * credentials, the push alias and the IM session, then returns result 5 to the caller. The
 * background bitmap is borrowed from UserContext, so onDestroy only recycles it when it is a
 * different object from the one UserContext still holds.
 */
package com.evsara.zhongcaomei.usercenter;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Build;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.AnimationUtils;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import cn.jpush.android.api.JPushInterface;
import cn.jpush.android.api.TagAliasCallback;

import com.android.volley.VolleyError;
import com.evsara.zhongcaomei.R;
import com.evsara.zhongcaomei.UserContext;
import com.evsara.zhongcaomei.model.User;
import com.evsara.zhongcaomei.mywidget.MyDialog;
import com.evsara.zhongcaomei.mywidget.album.tools.NativeImageLoader;
import com.evsara.zhongcaomei.utils.ACache;
import com.evsara.zhongcaomei.utils.DataCleanManager;
import com.evsara.zhongcaomei.utils.InterfaceUri;
import com.evsara.zhongcaomei.utils.Utils;
import com.evsara.zhongcaomei.utils.base.BaseActivity;
import com.evsara.zhongcaomei.utils.filetool.HttpHelp;
import com.evsara.zhongcaomei.utils.filetool.HttpInterface;
import com.evsara.zhongcaomei.utils.readystatesoftware.SystemBarTintManager;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.umeng.analytics.MobclickAgent;

import io.rong.imlib.RongIMClient;

import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Activity that acts as its own click listener for the root view, the back button, the feedback
 * row and the clear-cache row; onClick tells them apart by id.
 */
public class UserSetActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Tag handed to HttpHelp alongside each feedback request.
     */
    public static final String TAG = UserSetActivity.class.getSimpleName();
    private View mainView, parentView;
    private LinearLayout wentiLayout;
    private TextView loginOutView;
    private LinearLayout clearCacheLayout;             //清除缓存

    private ScrollView mScrollView;
    private RelativeLayout headerLayout;
    private ImageView headerPic;
    private TextView nickNameView;

    private int sreenW = 0;
    /**
     * Current user as read in onCreate; the feedback text uses its id and username, and loginOut
     * blanks its token.
     */
    private User user;                                  //当前登陆

    /**
     * Result sent back on the back key; nothing here changes it from 0, while logout sends 5
     * instead.
     */
    private int resultCode = 0;

    private TextView versionView;
    private ImageView backButton;

    /**
     * Disk cache emptied together with the app cache when the clear-cache row is tapped.
     */
    private ACache mCache;
    private Context context;

    private LinearLayout ll_popup;
    private PopupWindow pop = null;
    private TextView mask;
    /**
     * Background bitmap taken from UserContext; onDestroy decides whether this screen may recycle
     * it.
     */
    private Bitmap bg;
    private Bitmap tempHeadimg;

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Only a bitmap that is still live and not the shared login background gets recycled.
        if (bg != null && !bg.isRecycled() && bg != UserContext.getInstance().getLoginBgBit()) {
            bg.recycle();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mCache = ACache.get(this);
        context = this;
        user = UserContext.getInstance().getCurrentUser();
        sreenW = UserContext.getInstance().getWidth();
        // Registering the root as a click target routes taps on it to onClick, where the
        // userset_main_scroll case closes the screen.
        parentView = getLayoutInflater().inflate(R.layout.userset_main_scroll, null);
        parentView.setOnClickListener(this);
        mScrollView = (ScrollView) parentView.findViewById(R.id.userset_main_scroll);
        // Content is inflated on its own and only reachable through parentView.findViewById after
        // it is added to the scroll view.
        mainView = getLayoutInflater().inflate(R.layout.userset_main, null);
        headerLayout = (RelativeLayout) mainView.findViewById(R.id.userset_topBar);
        mask = (TextView) mainView.findViewById(R.id.userset_header_mask);

        backButton = (ImageView) parentView.findViewById(R.id.set_topbar_back);    //返回键
        backButton.setOnClickListener(this);

        // Must come before init(), which looks up the header, nickname and row views through
        // parentView.
        mScrollView.addView(mainView);

        //延伸状态栏
        int statusBarHeight = UserContext.getInstance().getStatusHeight();
        // The translucent status bar is only applied on KitKat or later, and only when UserContext
        // reports a non-zero status bar height.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT && statusBarHeight > 0) {
            Window window = this.getWindow();
            window.setFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS,
                    WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            SystemBarTintManager tintManager = new SystemBarTintManager(this);
            tintManager.setStatusBarTintEnabled(true);
            tintManager.setNavigationBarTintEnabled(true);

            // ARGB with alpha 0, so the tint is fully transparent and the page background shows
            // under the status bar.
            tintManager.setTintColor(Color.parseColor("#00000000"));
        }

        //设置背景
        int api = UserContext.getInstance().getApistate();
        // The drawable below wraps this same shared bitmap, which is why onDestroy checks it
        // against UserContext before recycling.
        bg = UserContext.getInstance().getLoginBgBit();
        try {
            // setBackground exists from API 16; older levels use the deprecated
            // setBackgroundDrawable with the same drawable.
            if (api >= 16) {
                if (bg != null) {
                    parentView.setBackground(new BitmapDrawable(getResources(), bg));
                }
            } else {
                if (bg != null) {
                    parentView.setBackgroundDrawable(new BitmapDrawable(getResources(), bg));
                }
            }
        } catch (OutOfMemoryError ex) {
            ex.printStackTrace();
        }

        // Views are found through parentView directly, so init can run before the layout is
        // attached to the window.
        init();
        setContentView(parentView);
    }

    /*设置设置内容*/
    private void init() {
        headerPic = (ImageView) parentView.findViewById(R.id.userset_header_pic);
        // A missing avatar is null, empty or the literal text "null"; any of these shows the
        // bundled default image instead of loading.
        if (user.getHeadimg() != null && !user.getHeadimg().equals("null") && !user.getHeadimg().equals("")) {
            showHeadPic();
        } else {
            headerPic.setImageResource(R.mipmap.morentouxiang);
        }
        nickNameView = (TextView) parentView.findViewById(R.id.userset_nickname);
        // The nickname uses the same three checks, so a nickname stored as "null" shows the
        // placeholder name.
        nickNameView.setText((user.getNickname() != null && !user.getNickname().equals("null") && !user.getNickname().equals("")) ? user.getNickname() : "New.小草");

        clearCacheLayout = (LinearLayout) parentView.findViewById(R.id.userset_clearcache);
        clearCacheLayout.setOnClickListener(this);

        wentiLayout = (LinearLayout) parentView.findViewById(R.id.userset_wenti_layout);
        wentiLayout.setOnClickListener(this);


        loginOutView = (TextView) parentView.findViewById(R.id.userset_loginout);
        versionView = (TextView) parentView.findViewById(R.id.userset_version);
        // The same version and build text is also written into every feedback message.
        versionView.setText("version " + Utils.getVersion(context) + " build " + Utils.getVersionCode(context));

        initOnclick();
        // Builds pop and ll_popup, which the feedback case in onClick uses, so this must run
        // during onCreate.
        initPop();
    }

    private void initPop() {
        // The popup fills the screen and is focusable; it is given a background drawable so that
        // outside touches and the back key can dismiss it.
        pop = new PopupWindow(context);
        View view = getLayoutInflater().inflate(R.layout.userset_question, null);
        RelativeLayout parent = (RelativeLayout) view.findViewById(R.id.userset_question_pop_parent);
        View mask = view.findViewById(R.id.userset_question_pop_maskBg);
        ll_popup = (LinearLayout) view.findViewById(R.id.userset_question_pop_anilay);
        pop.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        pop.setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
        pop.setBackgroundDrawable(new BitmapDrawable());
        pop.setFocusable(true);
        pop.setOutsideTouchable(true);
        pop.setContentView(view);

        final TextView cancelButton = (TextView) view.findViewById(R.id.userset_question_cancelbutton);
        final TextView sendButton = (TextView) view.findViewById(R.id.userset_question_sendbutton);
        final EditText mainEditView = (EditText) view.findViewById(R.id.userset_question_editview);

        // The mask and the cancel button both dismiss the popup and clear the slide-in animation
        // that onClick started on ll_popup.
        mask.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                pop.dismiss();
                ll_popup.clearAnimation();
            }
        });

        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                pop.dismiss();
                ll_popup.clearAnimation();
            }
        });

        sendButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Text under 5 characters, for example "help" with 4, only shows a toast and sends
                // nothing.
                if (mainEditView.getText().toString().equals("") || mainEditView.getText().toString().length() < 5) {
                    Toast.makeText(UserSetActivity.this, "字数太少了~草酱会看不懂的~", Toast.LENGTH_SHORT).show();
                } else {


                    String deviceInfo = "";
                    String appInfo = "";

                    //设备信息
                    deviceInfo = "手机型号:" + android.os.Build.MODEL + "\r" +
                            "Android版本:" + android.os.Build.VERSION.SDK_INT + " " + android.os.Build.VERSION.RELEASE + "\r";

                    //APP信息
                    appInfo = "APP版本:" + "version " + Utils.getVersion(context) + " build " + Utils.getVersionCode(context) + "\r" +
                            "用户id:" + user.getId() + " username:" + user.getUsername() + "\r";

                    String feedBack = deviceInfo + appInfo + "问题描述:" + mainEditView.getText().toString();
                    JSONObject jsonObject = null;
                    try {
                        // put() escapes the text, so quotes typed by the user cannot break the JSON
                        jsonObject = new JSONObject().put("content", feedBack);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    if (jsonObject == null) {
                        Toast.makeText(UserSetActivity.this, "处理失败，再试一次吧~", Toast.LENGTH_SHORT).show();
                    }
                    // On success the popup closes; on a network error it stays open with the typed
                    // text still in place, so the user can send again.
                    HttpHelp.getInstance().feedBack(jsonObject, new HttpInterface.onFeedBackListener() {
                        @Override
                        public void onFeedBackDone(boolean isSuccess, VolleyError error) {
                            if (error != null) {
                                Toast.makeText(UserSetActivity.this, "网络傲娇啦~反馈失败~", Toast.LENGTH_SHORT).show();
                            } else {
                                Toast.makeText(UserSetActivity.this, "感谢亲的反馈", Toast.LENGTH_SHORT).show();
                                pop.dismiss();
                                ll_popup.clearAnimation();
                            }
                        }
                    }, TAG);
                }
            }
        });
    }

    private void showHeadPic() {
        // The cache key is the avatar path with every non-word character removed, so "a/b-1.jpg"
        // becomes "ab1jpg"; slot 1 is used for both the read here and the save below.
        Bitmap bitmap_head = NativeImageLoader.getInstance().showCacheBitmap(1, user.getHeadimg().replaceAll("[^\\w]", ""));
        if (bitmap_head != null) {
            headerPic.setImageBitmap(bitmap_head);
        } else {
            // Full http URLs are loaded as they are; a relative path is appended to QINIUSERVER,
            // with a size suffix built from 90dp converted to pixels.
            ImageLoader.getInstance().displayImage(
                    (Utils.isHttp(user.getHeadimg())) ? user.getHeadimg() : InterfaceUri.QINIUSERVER + "/" + user.getHeadimg() + InterfaceUri.QINIUHEADIMG(Utils.dip2px(this, 90.0F)), headerPic, new ImageLoadingListener() {
                        @Override
                        public void onLoadingStarted(String imageUri, View view) {

                        }

                        @Override
                        public void onLoadingFailed(String imageUri, View view, FailReason failReason) {

                        }

                        @Override
                        public void onLoadingComplete(String imageUri, View view, Bitmap bitmap) {
                            // A loaded avatar is saved under the same key, so the next visit takes
                            // the cached branch above without a download.
                            if (bitmap != null) {
                                headerPic.setImageBitmap(bitmap);
                                NativeImageLoader.getInstance().saveCacheBitmap(bitmap, 1, user.getHeadimg().replaceAll("[^\\w]", ""));
                            }

                        }

                        @Override
                        public void onLoadingCancelled(String imageUri, View view) {

                        }
                    });
        }
    }

    @Override
    public void onClick(View v) {
        // The root tap and the back button both finish with the fade-out transition; the feedback
        // row plays the slide-in on ll_popup and shows the popup centred over parentView.
        switch (v.getId()) {
            case R.id.userset_main_scroll:
                finish();
                overridePendingTransition(R.anim.alpha_out_null, R.anim.alpha_out);
                break;

            case R.id.set_topbar_back:
                finish();
                overridePendingTransition(R.anim.alpha_out_null, R.anim.alpha_out);
                break;


            case R.id.userset_wenti_layout:
                //显示弹窗
                ll_popup.startAnimation(AnimationUtils.loadAnimation(context, R.anim.activity_translate_in));
                pop.showAtLocation(parentView, Gravity.CENTER, 0, 0);
                break;

            case R.id.userset_clearcache:
                // Clears both caches and then shows a success toast without checking what was
                // actually removed.
                DataCleanManager.clearAllCache(this);
                mCache.clear();
                Toast.makeText(context, "清除成功", Toast.LENGTH_SHORT).show();
                break;
            default:
                break;
        }
    }

    /**
     * 账号退出
     */
    private void loginOut() {
        // The login flag is turned off and the old user's token is blanked, then an empty User
        // replaces it in UserContext so other screens see no session.
        UserContext.getInstance().setIsLogin(false);
        this.user.setToken("");

        User user = new User();
        user.setHeadimg("");
        user.setId("");
        user.setToken("");
        user.setNickname("");
        user.setHeadimg("");
        UserContext.getInstance().setCurrentUser(user);
        // The saved token, password and user JSON are emptied so that no stored login remains;
        // apply() writes them in the background.
        SharedPreferences.Editor editor = UserContext.getInstance().getSharedPreferences().edit();
        editor.putString("intent_token", "");
        editor.putString("intent_password", "");
        editor.putString("intent_userjson", "");
        editor.apply();

        //取消推送服务
        JPushInterface.setAlias(this, "", new TagAliasCallback() {
            @Override
            public void gotResult(int i, String s, Set<String> set) {

            }
        });
        RongIMClient.getInstance().logout();

        // Result 5 tells the calling activity that a logout happened, whereas the back key returns
        // resultCode.
        setResult(5);
        finish();
    }

    private void initOnclick() {
        loginOutView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Logout only runs after "确认" is chosen in the dialog; cancel leaves everything as
                // it is.
                MyDialog.showAlertView(context, 0, "确认退出此账号?", null, "取消", new String[]{"确认"}, new MyDialog.OnAlertViewClickListener() {
                    @Override
                    public void confirm(String result) {
                        loginOut();
                    }

                    @Override
                    public void cancel() {
                    }
                });
            }
        });
    }

    @Override
    public void onBackPressed() {
        // The back key closes the screen with the same fade transition as the back button and
        // passes resultCode.
        super.onBackPressed();
        setResult(resultCode);
        finish();
        overridePendingTransition(R.anim.alpha_out_null, R.anim.alpha_out);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Paired with MobclickAgent.onPause below so the analytics service can measure time spent
        // on this page.
        MobclickAgent.onResume(this);          //统计时长
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }
}
