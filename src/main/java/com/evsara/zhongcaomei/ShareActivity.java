/*
 * Shows a share panel over the login background bitmap and sends the shared item's title, text,
 * thumbnail and link to WeChat, WeChat Moments, QQ or Weibo through Umeng's ShareAction, copies
 * the link to the clipboard, or reports the item. onCreate reads the intent extras, trims the
 * text, builds the share data from the action code, inflates the layout and wires the tile and
 * background listeners. onStart then posts a one-time delayed animation that flies the tiles into
 * place. When a share succeeds, the listener asks the server to award points and animates the
 * returned value. Tapping the background or pressing back closes the panel with a fade.
 */
package com.evsara.zhongcaomei;

import android.content.ClipData;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.ClipboardManager;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.jpush.android.api.JPushInterface;

import com.android.volley.VolleyError;
import com.evsara.zhongcaomei.mywidget.CaomeiAnimView;
import com.evsara.zhongcaomei.mywidget.MyDialog;
import com.evsara.zhongcaomei.utils.InterfaceUri;
import com.evsara.zhongcaomei.utils.Utils;
import com.evsara.zhongcaomei.utils.base.BaseActivity;
import com.evsara.zhongcaomei.utils.filetool.HttpHelp;
import com.evsara.zhongcaomei.utils.filetool.HttpInterface;
import com.evsara.zhongcaomei.utils.readystatesoftware.SystemBarTintManager;
import com.nineoldandroids.animation.Animator;
import com.nineoldandroids.animation.AnimatorSet;
import com.nineoldandroids.animation.ObjectAnimator;
import com.umeng.analytics.MobclickAgent;
import com.umeng.socialize.ShareAction;
import com.umeng.socialize.UMShareListener;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMImage;

import org.json.JSONException;
import org.json.JSONObject;

public class ShareActivity extends BaseActivity implements View.OnClickListener {
    public static final String TAG = ShareActivity.class.getSimpleName();

    private LinearLayout weixinLayout;
    private ImageView weixinPic;
    private TextView weixinView;
    private LinearLayout pengyouquanLayout;
    private ImageView pengyouquanPic;
    private TextView pengyouquanView;
    private LinearLayout qqLayout;
    private ImageView qqPic;
    private TextView qqView;
    private LinearLayout weiboLayout;
    private ImageView weiboPic;
    private TextView weiboView;
    private LinearLayout lianjieLayout;
    private ImageView lianjiePic;
    private TextView lianjieView;
    private LinearLayout jubaoLayout;
    private ImageView jubaoPic;
    private TextView jubaoView;
    private ClipData myClip;
    private ClipboardManager myClipboard;
    private Context context;

    private int height, width;
    private String shareContent, modeid, targetUrl, sharememo, imagePath, url;
    private UMImage urlImage;
    private Bitmap bg;
    private View parentView;

    private CaomeiAnimView caomeiAnimView;
    private int action;
    /**
     * One listener is shared by all four platform shares in onClick, so every result, error or
     * cancel from any of them ends up here.
     */
    private UMShareListener umShareListener = new UMShareListener() {
        @Override
        public void onResult(SHARE_MEDIA platform) {
            // The platform's enum name is compared as text, so a WeChat favorite gets its own
            // toast and every other platform gets the shared-success toast.
            if (platform.name().equals("WEIXIN_FAVORITE")) {
                Toast.makeText(ShareActivity.this, "收藏成功", Toast.LENGTH_SHORT).show();
            } else {
                Toast.makeText(ShareActivity.this, "分享成功", Toast.LENGTH_SHORT).show();
            }

            // After each successful share, the share endpoint is called for the current user. The
            // callback reports whether points were granted and a points value.
            String userid = UserContext.getInstance().getCurrentUser().getId();
            String url = InterfaceUri.getShare(userid);
            HttpHelp.getInstance().pointCallBack(url, TAG, new HttpInterface.pointCallBack() {
                @Override
                public void callBack(boolean isdone, int offsetPoints, int points, VolleyError error) {
                    // The points animation runs only when the request had no error and isdone is
                    // true. On failure nothing is shown.
                    if (error == null && isdone) {
                        // The animated view is looked up in parentView on each success, not in
                        // initView. The points value is shown as its decimal string.
                        caomeiAnimView = (CaomeiAnimView) parentView.findViewById(R.id.caomeianiaview);
                        caomeiAnimView.setText(String.valueOf(points));
                        Utils.moveCaomei(context, caomeiAnimView);
                    }
                }
            });
        }

        @Override
        public void onError(SHARE_MEDIA platform, Throwable t) {
            // The throwable may be null, so its message is logged only when one is present.
            Toast.makeText(ShareActivity.this, "分享失败", Toast.LENGTH_SHORT).show();
            if (t != null) {
                Log.d("throw", "throw:" + t.getMessage());
            }
        }

        @Override
        public void onCancel(SHARE_MEDIA platform) {
            Toast.makeText(ShareActivity.this, "分享取消", Toast.LENGTH_SHORT).show();
        }
    };

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Drops this screen's reference to the background bitmap. UserContext still owns the
        // bitmap and shares it with other screens, so it is not recycled here.
        bg = null;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        // Each extra is read only if present. Without an "action" extra the field stays 0: no case
        // in setShareContent matches, targetUrl stays null and the report tile is hidden. The
        // default of 1 applies only when the key exists but holds a value of another type.
        if (intent.hasExtra("content")) {
            shareContent = intent.getStringExtra("content");
        }
        if (intent.hasExtra("action")) {
            action = intent.getIntExtra("action", 1);
        }
        if (intent.hasExtra("id")) {
            modeid = intent.getStringExtra("id");
        }
        if (intent.hasExtra("image")) {
            imagePath = intent.getStringExtra("image");
        }
        if (intent.hasExtra("url")) {
            url = intent.getStringExtra("url");
        }

        // Default share title. Action 5 replaces it, and replaces the content as well, inside
        // setShareContent.
        sharememo = "种草没,晒出我的二次元！";
        // Must run before setShareContent, or the fixed action-5 text would be trimmed or
        // replaced. For example, a 45-character string keeps its first 30 characters, and null or
        // "" becomes the default prompt.
        shareContent = getShareContent(shareContent);

        // context has to be set before setShareContent, because the UMImage built there takes it.
        context = this;
        //设置分享内容
        setShareContent();

        // The view is inflated by hand so that initView, the background bitmap and the
        // tap-to-close listener can all use it before setContentView attaches it.
        parentView = this.getLayoutInflater().inflate(R.layout.share_main, null);
        // 一些初始化
        width = UserContext.getInstance().getWidth();
        height = UserContext.getInstance().getHeight();
        initView();
        // From KitKat up, the status bar is made translucent and tinted fully transparent, so the
        // background bitmap shows behind the system bars.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.KITKAT) {
            // 透明状态栏
            Window window = getWindow();
            window.setFlags(
                    WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS,
                    WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);// Window添加透明的flag

            // 创建状态栏的管理实例
            SystemBarTintManager tintManager = new SystemBarTintManager(this);
            // 激活状态栏设置
            tintManager.setStatusBarTintEnabled(true);
            // 激活导航栏设置
            tintManager.setNavigationBarTintEnabled(true);
            // 设置状态栏的颜色
            tintManager.setTintColor(Color.parseColor("#00000000"));

        }
        int api = UserContext.getInstance().getApistate();

        // The bitmap comes from UserContext and may be null, in which case the layout keeps its
        // own background.
        bg = UserContext.getInstance().getLoginBgBit();
        try {
            if (api >= Build.VERSION_CODES.JELLY_BEAN) {
                if (bg != null) {
                    parentView.setBackgroundDrawable(new BitmapDrawable(
                            getResources(), bg));

                }

            } else {
                if (bg != null) {
                    parentView.setBackgroundDrawable(new BitmapDrawable(
                            getResources(), bg));
                }
            }
        } catch (OutOfMemoryError e) {
            e.printStackTrace();
        }
        setContentView(parentView);

        myClipboard = (ClipboardManager) getSystemService(CLIPBOARD_SERVICE);
    }

    //设置分享内容
    private void setShareContent() {
        // Actions 1 to 3 append the item id to one of three base share URLs; for example, base +
        // "%s" with id "42" gives base followed by "42". Actions 4 and 5 use the "url" extra as
        // is.
        String url = "";
        switch (action) {
            case 1:
                url = InterfaceUri.shareUrl;
                targetUrl = String.format(url + "%s", modeid);
                break;
            case 2:
                url = InterfaceUri.shareActivity;
                targetUrl = String.format(url + "%s", modeid);
                break;
            case 3:
                url = InterfaceUri.shareThemeUrl;
                targetUrl = String.format(url + "%s", modeid);
                break;
            case 4:
                targetUrl = this.url;
                break;
            case 5:
                targetUrl = this.url;
                shareContent = "万份奖品免费拿，要多欧有多欧，来玩就送扭蛋机会～";
                sharememo = "告诉你一个超高震率的扭蛋！";
                break;
        }
        // The thumbnail URL is the Qiniu server, "/", the image path from the intent, and the
        // suffix returned by QINIUHEADIMG(200). The same image goes to every platform.
        urlImage = new UMImage(context, InterfaceUri.QINIUSERVER + "/" + imagePath + InterfaceUri.QINIUHEADIMG(200));
    }

    private void initView() {
        weixinLayout = (LinearLayout) parentView.findViewById(R.id.share_weixin_layout);
        weixinPic = (ImageView) parentView.findViewById(R.id.share_weixin_pic);
        weixinView = (TextView) parentView.findViewById(R.id.share_weixin_text);

        pengyouquanLayout = (LinearLayout) parentView.findViewById(R.id.share_pengyouquan_layout);
        pengyouquanPic = (ImageView) parentView.findViewById(R.id.share_pengyouquan_pic);
        pengyouquanView = (TextView) parentView.findViewById(R.id.share_pengyouquan_text);

        qqLayout = (LinearLayout) parentView.findViewById(R.id.share_qq_layout);
        qqPic = (ImageView) parentView.findViewById(R.id.share_qq_pic);
        qqView = (TextView) parentView.findViewById(R.id.share_qq_text);

        weiboLayout = (LinearLayout) parentView.findViewById(R.id.share_weibo_layout);
        weiboPic = (ImageView) parentView.findViewById(R.id.share_weibo_pic);
        weiboView = (TextView) parentView.findViewById(R.id.share_weibo_text);

        lianjieLayout = (LinearLayout) parentView.findViewById(R.id.share_lianjie_layout);
        lianjiePic = (ImageView) parentView.findViewById(R.id.share_lianjie_pic);
        lianjieView = (TextView) parentView.findViewById(R.id.share_lianjie_text);

        jubaoLayout = (LinearLayout) parentView.findViewById(R.id.share_jubao_layout);
        jubaoPic = (ImageView) parentView.findViewById(R.id.share_jubao_pic);
        jubaoView = (TextView) parentView.findViewById(R.id.share_jubao_text);

        // Only action 1 offers reporting. INVISIBLE, rather than GONE, keeps the tile's space, so
        // the other tiles keep their layout positions.
        if (action != 1)
            jubaoLayout.setVisibility(View.INVISIBLE);

        weixinLayout.setOnClickListener(this);
        pengyouquanLayout.setOnClickListener(this);
        qqLayout.setOnClickListener(this);
        weiboLayout.setOnClickListener(this);
        lianjieLayout.setOnClickListener(this);
        jubaoLayout.setOnClickListener(this);
        // Taps on the background close the panel with a fade. Tiles with their own click listeners
        // handle their own taps.
        parentView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                finish();
                overridePendingTransition(R.anim.alpha_out_null,
                        R.anim.alpha_out);
            }

        });
    }

    /**
     * Static and free of side effects. It returns at most 30 characters, or the default prompt for
     * null or empty input.
     */
    private static String getShareContent(String contnet) {
        if (!TextUtils.isEmpty(contnet)) {
            if (contnet.length() > 30)
                contnet = contnet.substring(0, 30);
        } else
            contnet = "快来种草吧！";
        return contnet;
    }

    /**
     * The index passed to animationShow picks each tile's target slot and its start delay. Indexes
     * 1 to 3 form the first row and 4 to 6 the second.
     */
    private void show() {
        animationShow(weixinLayout, 1);
        animationShow(pengyouquanLayout, 2);
        animationShow(qqLayout, 3);
        animationShow(weiboLayout, 4);
        animationShow(lianjieLayout, 5);
        if (action == 1) {
            animationShow(jubaoLayout, 6);
        }

    }

    /**
     * Guards the fly-in so it runs once per activity instance. onStart runs again when the user
     * comes back from a share app, and the tiles are already in place then.
     */
    boolean isShow = false;

    @Override
    protected void onStart() {
        super.onStart();
        if (!isShow) {
            isShow = true;
            // The 700 ms delay is added to each tile's own start delay in animationShow.
            Handler handler = new Handler();
            handler.postDelayed(new Runnable() {

                @Override
                public void run() {
                    show();
                }
            }, 700);

        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.share_weixin_layout:
                // Each platform gets a new ShareAction with the same title, text, thumbnail and
                // target URL. Results come back through umShareListener.
                new ShareAction(this).setPlatform(SHARE_MEDIA.WEIXIN).setCallback(umShareListener).
                        withTitle(sharememo).withText(shareContent).
                        withMedia(urlImage).withTargetUrl(targetUrl).share();
                break;
            case R.id.share_pengyouquan_layout:
                new ShareAction(this).setPlatform(SHARE_MEDIA.WEIXIN_CIRCLE).setCallback(umShareListener).
                        withTitle(sharememo).withText(shareContent).
                        withMedia(urlImage).withTargetUrl(targetUrl).share();
                break;
            case R.id.share_qq_layout:
                new ShareAction(this).setPlatform(SHARE_MEDIA.QQ).setCallback(umShareListener).
                        withTitle(sharememo).withText(shareContent).
                        withMedia(urlImage).withTargetUrl(targetUrl).share();
                break;
            case R.id.share_weibo_layout:
                // Weibo takes no separate title or target URL here. For action 5 the title text is
                // prepended to this post only, and the link is placed inside the post text.
                new ShareAction(this).setPlatform(SHARE_MEDIA.SINA).setCallback(umShareListener).
                        withText("#晒出我的二次元#我在@种草没App,分享了\"" + (action == 5 ? sharememo : "") + shareContent + "\"" + targetUrl).
                        withMedia(this.urlImage).share();
                break;
            case R.id.share_lianjie_layout:
                // The older text ClipboardManager is used, so only the link text is copied, with
                // no ClipData label.
                ClipboardManager cmb = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
                cmb.setText(targetUrl);
                Toast.makeText(getApplicationContext(), "已经将链接复制到剪切板啦~", Toast.LENGTH_SHORT).show();
                break;
            case R.id.share_jubao_layout:
                // Checked again here because the tile still has a click listener when it is only
                // made invisible.
                if (action == 1) {
                    MyDialog.showAlertView(context,0, "确认举报当前内容吗？", null, "取 消", new String[]{"确 认"}, new MyDialog.OnAlertViewClickListener() {
                        @Override
                        public void confirm(String where) {
                            // The JSON text has unquoted keys and values, which org.json's lenient
                            // parser accepts. If parsing throws, jsonObject stays null and the
                            // retry toast below is shown.
                            String jsonOb = "{reporterId:" + UserContext.getInstance().getCurrentUser().getId() + ",itemId:" + modeid + "}";
                            JSONObject jsonObject = null;
                            try {
                                jsonObject = new JSONObject(jsonOb);
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                            if (jsonObject == null) {
                                Toast.makeText(context, "处理失败，再试一次吧~", Toast.LENGTH_SHORT).show();
                            } else {
                                HttpHelp.getInstance().reportItem(jsonObject, new HttpInterface.onReportItemListener() {
                                    @Override
                                    public void onReportDone(boolean isreport, VolleyError error) {
                                        // The success toast depends only on error being null. No
                                        // message is shown when the request fails.
                                        if(null==error){
                                            Toast.makeText(context, "已成功举报~我们将尽快处理", Toast.LENGTH_SHORT).show();
                                        }
                                    }
                                }, TAG);
                            }
                        }

                        @Override
                        public void cancel() {
                        }
                    });
                }
                break;
        }
    }

    /**
     * Moves a tile from its layout position by minus byX and minus byY while it scales and fades
     * in from 0 to 1. For example, if dip50 is 150 and dip100 is 300 on a 1080×1920 screen, index
     * 1 moves 360 left and 960+150+300 = 1410 up. Index 4 moves 360 left and 960-150+300 = 1110
     * up, and index 2 stays centred horizontally.
     */
    private void animationShow(final View view, int index) {
        int byX = 0, byY = 0;
        int dip50 = Utils.dip2px(context, 50);
        int dip100 = Utils.dip2px(context, 100);
        switch (index) {
            case 1:
                byX = width / 3;
                byY = height / 2 + dip50 + dip100;
                break;
            case 2:
                byX = 0;
                byY = height / 2 + dip50 + dip100;
                break;
            case 3:
                byX = -width / 3;
                byY = height / 2 + dip50 + dip100;
                break;
            case 4:
                byX = width / 3;
                byY = height / 2 - dip50 + dip100;
                break;
            case 5:
                byX = 0;
                byY = height / 2 - dip50 + dip100;
                break;
            case 6:
                byX = -width / 3;
                byY = height / 2 - dip50 + dip100;
                break;
        }

        AnimatorSet animatorSet = new AnimatorSet();
        // Staggers the tiles by 90 ms each, from 90 ms for index 1 to 540 ms for index 6.
        animatorSet.setStartDelay(index * 90);
        animatorSet.addListener(new Animator.AnimatorListener() {

            @Override
            public void onAnimationStart(Animator animation) {
                // Visibility is switched on only when this tile's delayed animation starts, so a
                // tile hidden beforehand, such as the invisible report tile, does not appear early
                // at its layout position.
                if (view != null)
                    view.setVisibility(View.VISIBLE);
            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }

            @Override
            public void onAnimationEnd(Animator animation) {

            }

            @Override
            public void onAnimationCancel(Animator animation) {

            }
        });

        animatorSet.playTogether(
                ObjectAnimator.ofFloat(view, "translationX", 0, -byX),
                ObjectAnimator.ofFloat(view, "translationY", 0, -byY),
                ObjectAnimator.ofFloat(view, "scaleX", 0, 1),
                ObjectAnimator.ofFloat(view, "scaleY", 0, 1),
                ObjectAnimator.ofFloat(view, "alpha", 0, 1));

        animatorSet.start();

    }

    @Override
    public void onResume() {
        super.onResume();
        // Umeng session timing and JPush are told about each resume here and each pause in
        // onPause, so the two calls stay paired.
        MobclickAgent.onResume(this); //统计时长

        //调用JPush API
        JPushInterface.onResume(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);

        //调用JPush API
        JPushInterface.onPause(this);
    }

    @Override
    public void onBackPressed() {
        // super already finishes the activity. Calling finish again and overriding the transition
        // gives the same fade as a tap on the background.
        super.onBackPressed();
        finish();
        overridePendingTransition(R.anim.alpha_out_null, R.anim.alpha_out);
    }
}
