/*
 * Shows a strategy page in a WebView under a top bar with back and share buttons, plus a bottom
 * bar whose buy button opens a product page. The page URL and buy target come from Intent extras.
 * A nonzero id selects the share-theme page for that id; otherwise the "url" extra is loaded.
 * Every load, including links tapped in the page, passes through loadPage. loadPage adds the app's
 * request headers only when the target is http or https on the same host as the share-theme base
 * URL. Unless the page is a figure, opening it logs an analytics event. After a successful
 * payment, the strawberry animation shows the count the server returns.
 */
package com.evsara.zhongcaomei.index.zhuti.detail;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alibaba.sdk.android.AlibabaSDK;
import com.alibaba.sdk.android.trade.ItemService;
import com.alibaba.sdk.android.trade.callback.TradeProcessCallback;
import com.alibaba.sdk.android.trade.model.TaokeParams;
import com.alibaba.sdk.android.trade.model.TradeResult;
import com.android.volley.VolleyError;
import com.evsara.zhongcaomei.R;
import com.evsara.zhongcaomei.ShareActivity;
import com.evsara.zhongcaomei.UserContext;
import com.evsara.zhongcaomei.mywidget.CaomeiAnimView;
import com.evsara.zhongcaomei.mywidget.index.ObservableWebView;
import com.evsara.zhongcaomei.utils.InterfaceUri;
import com.evsara.zhongcaomei.utils.Utils;
import com.evsara.zhongcaomei.utils.base.BaseActivity;
import com.evsara.zhongcaomei.utils.filetool.HttpHelp;
import com.evsara.zhongcaomei.utils.filetool.HttpInterface;
import com.evsara.zhongcaomei.utils.readystatesoftware.SystemBarTintManager;
import com.taobao.tae.sdk.constant.ResultCode;
import com.taobao.tae.sdk.webview.TaeWebViewUiSettings;
import com.umeng.analytics.MobclickAgent;

import java.util.HashMap;

public class StrategyWebActivity extends BaseActivity implements View.OnClickListener {

    private View parentView;

    private TextView title_bar;
    private TextView goumaiButton;
    private TextView youhuiButton;

    private ImageView topback;
    private ImageView topfenxiang;

    private String shareTitle;
    private String shareContent;
    private String shareImgUrl;
    private String nick;
    private String purLink;
    private String itemId;

    /**
     * Stays 0 when the extra is absent and becomes -1 if getIntExtra finds no int. initViews
     * treats both as having no id.
     */
    private int id;
    private ObservableWebView strategy_web;
    private boolean isUrl = false;
    /**
     * Begins as the share-theme base and gets the id appended in initViews.
     */
    private String rootUrl = InterfaceUri.shareThemeUrl;
    private String url;
    private LinearLayout downLayout;
    private Context context;
    private boolean isFigure = false;

    public static final String TAG = StrategyWebActivity.class.getSimpleName();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context = this;
        // The item id is taken from the purchase link by a first parser, and the second is tried
        // only if the first yields an empty string. A null link leaves itemId null, so
        // buyGoodsClick does nothing.
        if (getIntent().hasExtra("purLink")) {
            purLink = getIntent().getStringExtra("purLink");
            if (purLink != null) {
                itemId = Utils.getItemIdOne(purLink);
                if ("".equals(itemId)) {
                    itemId = Utils.getItemIdTwo(purLink);
                }
            }
        }
        if (getIntent().hasExtra("shareTitle")) {
            shareTitle = getIntent().getStringExtra("shareTitle");
        }
        if (getIntent().hasExtra("shareContent")) {
            shareContent = getIntent().getStringExtra("shareContent");
        }
        if (getIntent().hasExtra("url")) {
            url = getIntent().getStringExtra("url");
        }
        if (getIntent().hasExtra("shareImgUrl")) {
            shareImgUrl = getIntent().getStringExtra("shareImgUrl");
        }
        if (getIntent().hasExtra("id")) {
            id = getIntent().getIntExtra("id", -1);
        }
        if (getIntent().hasExtra("nick")) {
            nick = getIntent().getStringExtra("nick");
        }
        // Only the extra's presence matters, not its value. The url is read again here, which
        // gives the same value as the earlier read.
        if (getIntent().hasExtra("isFigure")) {
            isFigure = true;
            url = getIntent().getStringExtra("url");
        }
        parentView = getLayoutInflater().inflate(R.layout.activity_strateg_web, null);
        downLayout = (LinearLayout) parentView.findViewById(R.id.webdown);
        int statusBarHeight = UserContext.getInstance().getStatusHeight();
        // Translucency is applied only on API 19+ and when a positive status-bar height has been
        // recorded, so the layout is not drawn under a bar of unknown height.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT && statusBarHeight > 0) {
            Window window = getWindow();
            window.setFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS, WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            SystemBarTintManager tintManager = new SystemBarTintManager(this);
            tintManager.setStatusBarTintEnabled(true);
            tintManager.setNavigationBarTintEnabled(true);
            tintManager.setTintColor(Color.parseColor("#00000000"));
        }
        setContentView(parentView);

        initViews();

    }

    private void initViews() {

        title_bar = (TextView) parentView.findViewById(R.id.topbar_title);
        topback = (ImageView) parentView.findViewById(R.id.topbar_back);
        topfenxiang = (ImageView) parentView.findViewById(R.id.topbar_fenxiang);

        topback.setOnClickListener(this);
        topfenxiang.setOnClickListener(this);

        goumaiButton = (TextView) parentView.findViewById(R.id.productdetail_goumai);
        youhuiButton = (TextView) parentView.findViewById(R.id.productdetail_youhui);

        goumaiButton.setOnClickListener(this);
        youhuiButton.setOnClickListener(this);

        strategy_web = (ObservableWebView) parentView.findViewById(R.id.strategy_web_detail);
        // Figure mode hides the bottom buy bar and, below, skips the analytics event.
        strategy_web.setIsFigure(isFigure);
        if (isFigure) {
            downLayout.setVisibility(View.GONE);
        }
        // For example, id 42 gives shareThemeUrl + "42", while id 0 or -1 loads the "url" extra
        // unchanged.
        if (id == -1 || id == 0) {
            rootUrl = url;
        } else if (isUrl) {
            rootUrl = url;
        } else {
            rootUrl = rootUrl + id;
        }

        title_bar.setText(shareTitle);
        // The first load uses loadPage directly; the client set next routes later navigations
        // through the same header check.
        loadPage(strategy_web, rootUrl);
        strategy_web.setWebViewClient(new webViewClient());
        if (!isFigure) {
            // The event "miscs" records uid as "userId-nickname", or a fixed not-logged-in label,
            // and mid as "id-title".
            if (UserContext.getInstance().getCurrentUser() != null) {
                HashMap<String, String> map = new HashMap<String, String>();
                map.put("uid", UserContext.getInstance().getCurrentUser().getId() + "-" + UserContext.getInstance().getCurrentUser().getNickname());
                map.put("mid", id + "-" + shareTitle);
                MobclickAgent.onEvent(context, "miscs", map);
            } else {
                HashMap<String, String> map = new HashMap<String, String>();
                map.put("uid", "未登录用户");
                map.put("mid", id + "-" + shareTitle);
                MobclickAgent.onEvent(context, "miscs", map);
            }
        }

    }

    @Override
    public void onClick(View arg0) {
        switch (arg0.getId()) {
            case R.id.topbar_back:
                finish();
                break;
            case R.id.productdetail_goumai:
                // Buying and sharing both need a logged-in user; otherwise the login screen is
                // shown instead.
                if (UserContext.getInstance().getIslogin()) {
                    buyGoodsClick();
                } else {
                    UserContext.getInstance().showLogin(this);
                }
                break;
            case R.id.topbar_fenxiang:
                if (UserContext.getInstance().getIslogin()) {
                    Intent intent = new Intent();
                    intent.setClass(context, ShareActivity.class);
                    intent.putExtra("content", shareContent);
                    intent.putExtra("image", shareImgUrl);
                    // The share screen gets action 3 and the id as a string, so an absent id is
                    // sent as "0".
                    intent.putExtra("action", 3);
                    intent.putExtra("id", "" + id);
                    UserContext.getInstance().animationShowShare((Activity) context, ShareActivity.class, intent);
                } else {
                    UserContext.getInstance().showLogin((Activity) context);
                }
                break;
        }

    }

    /**
     * Returning true after loadPage tells the WebView the app handled the navigation, so each
     * tapped link gets the same header decision as the first page.
     */
    private class webViewClient extends WebViewClient {
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            loadPage(view, url);
            return true;
        }
    }

    /**
     * Only requests to the app's own server carry Utils.getHeader; any other site gets a plain
     * load with no extra headers.
     */
    private void loadPage(WebView view, String target) {
        if (isAppServer(target)) {
            view.loadUrl(target, Utils.getHeader(context));
        } else {
            view.loadUrl(target);
        }
    }

    /**
     * True when the host matches the share-theme base host, ignoring case, and the scheme is http
     * or https. The same host over ftp gives false, and a target with no host, such as a mailto
     * link, also gives false.
     */
    private boolean isAppServer(String target) {
        if (target == null || InterfaceUri.shareThemeUrl == null) {
            return false;
        }
        Uri uri = Uri.parse(target);
        Uri base = Uri.parse(InterfaceUri.shareThemeUrl);
        String host = uri.getHost();
        String scheme = uri.getScheme();
        return host != null && host.equalsIgnoreCase(base.getHost())
                && ("http".equalsIgnoreCase(scheme) || "https".equalsIgnoreCase(scheme));
    }

    /**
     * 购买按钮
     */
    public void buyGoodsClick() {
        // The item id must parse as a long: "123abc" makes the method return without opening
        // anything, while "123" passes and is parsed again for the call.
        if (itemId != null) {
            try {
                Long.parseLong(itemId);
            } catch (Exception ex) {
                return;
            }
            TaeWebViewUiSettings taeWebViewUiSettings = new TaeWebViewUiSettings();
            TaokeParams taokeParams = new TaokeParams();
            taokeParams.pid = "YOUR_TAOKE_PID";
            taokeParams.unionId = "null";
            ItemService itemService = AlibabaSDK.getService(ItemService.class);
            itemService.showTaokeItemDetailByItemId(StrategyWebActivity.this, new TradeProcessCallback() {
                        @Override
                        public void onPaySuccess(TradeResult tradeResult) {
                            // 支付成功回调

                            final String userid = UserContext.getInstance().getCurrentUser().getId();
                            String url = InterfaceUri.getPurchased(userid);
                            HttpHelp.getInstance().pointCallBack(url, TAG, new HttpInterface.pointCallBack() {
                                @Override
                                public void callBack(boolean success, int dicequantity, int increasequantity, VolleyError e) {
                                    if (e == null && success) {
                                        CaomeiAnimView moveView = (CaomeiAnimView) parentView.findViewById(R.id.caomeianiaview);
                                        moveView.setText(String.valueOf(increasequantity));
                                        Utils.moveCaomei(context, moveView);
                                    }
                                }
                            });
                        }

                        @Override
                        public void onFailure(int code, String msg) {
                            // 支付失败回调
                            if (code == ResultCode.QUERY_ORDER_RESULT_EXCEPTION.code) {
                            }
                        }

                    }
                    , taeWebViewUiSettings, Long.parseLong(itemId), 1, null, taokeParams);
        }

    }

    /**
     * 收藏按钮
     */
    public void collectGoodsClick() {

    }

    /**
     * 评论按钮
     */

    public void commentClick() {

    }

}
