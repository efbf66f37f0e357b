/*
 * Shows one article: its title in the top bar, its note, a thumbnail image and a body in a
 * WebView. The Article arrives either as the serialized "article" extra that
 * ArticleListMainActivity sends, or is fetched by the "articleid" extra while a loading status is
 * shown. With neither extra, a toast is shown and the screen closes. init() fills the views from
 * the article field, so it is only reached once that field is non-null.
 */
package com.evsara.zhongcaomei.index.article;

import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.VolleyError;
import com.facebook.drawee.view.SimpleDraweeView;
import com.evsara.zhongcaomei.R;
import com.evsara.zhongcaomei.UserContext;
import com.evsara.zhongcaomei.model.Article;
import com.evsara.zhongcaomei.mywidget.trade_widget.TradeTopBar;
import com.evsara.zhongcaomei.utils.ConfigConstants;
import com.evsara.zhongcaomei.utils.InterfaceUri;
import com.evsara.zhongcaomei.utils.Utils;
import com.evsara.zhongcaomei.utils.base.BaseActivity;
import com.evsara.zhongcaomei.utils.filetool.HttpHelp;
import com.evsara.zhongcaomei.utils.filetool.HttpInterface;
import com.umeng.analytics.MobclickAgent;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

import org.lasque.tusdk.core.TuSdk;

public class ArticleDetailActivity extends BaseActivity {

    private View parentView;
    private RelativeLayout detailLay;
    private WebView webView;
    private SimpleDraweeView mainpic;
    private TextView content;
    private TradeTopBar topBar;
    private Context context;

    /**
     * Set from the intent extra or from the fetch result before init() runs; init() dereferences
     * it without a null check.
     */
    private Article article;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context = this;
        parentView = getLayoutInflater().inflate(R.layout.article_detail_main,null);
        setContentView(parentView);
        topBar = (TradeTopBar) parentView.findViewById(R.id.tradetopbar);
        article = (Article) getIntent().getSerializableExtra("article");
        if (article != null) {
            init();
        }else{
            // Only read when no Article extra was passed; an empty or missing id ends the screen
            // at once.
            articleid = getIntent().getStringExtra("articleid");
            if (!TextUtils.isEmpty(articleid)) {
                // The status stays visible until the fetch callback dismisses it, on success and
                // on failure.
                TuSdk.messageHub().setStatus(context, "加载中");
                getArticle();
            }else{
                Toast.makeText(context,"数据获取失败",Toast.LENGTH_SHORT).show();
                finish();
            }
        }
    }



    private String articleid;
    private void getArticle(){
        HttpHelp.getInstance().getArticleById(articleid, new HttpInterface.OnGetArticleListener() {
            @Override
            public void done(Article result, VolleyError volleyError) {
                // On an error or a null result a toast is shown and the screen closes; the status is
                // still dismissed below.
                if (volleyError == null && result != null) {
                    article = result;
                    init();
                }else{
                    Toast.makeText(context,"数据获取失败",Toast.LENGTH_SHORT).show();
                    finish();
                }
                TuSdk.messageHub().dismissRightNow();
            }
        },this.getClass().getSimpleName());
    }

    /**
     * Body views are looked up only here, so those fields stay null until an article is available;
     * article and its thumbnail must be non-null.
     */
    private void init(){
        detailLay = (RelativeLayout) parentView.findViewById(R.id.article_detail_layout);
        webView = (WebView) parentView.findViewById(R.id.article_detail_webview);
        mainpic = (SimpleDraweeView) parentView.findViewById(R.id.article_detail_mainpic);
        content = (TextView) parentView.findViewById(R.id.article_detail_content);

        topBar.setTitle(article.getTitle());
        content.setText(article.getNote());
        mainpic.setHierarchy(ConfigConstants.getGenericDraweeHierarchy(context));
        // The image URI joins, as plain strings, the server base, the thumbnail path and a tail
        // computed from the screen width held in UserContext.
        mainpic.setImageURI(Uri.parse(InterfaceUri.QINIUSERVER + article.getThumnail().getPath() + Utils.getQiniuTail(UserContext.getInstance().getWidth())));

        // A link counts as missing when it is empty, null or the literal text "null"; only then is
        // the inline HTML content rendered.
        if (!TextUtils.isEmpty(article.getHref())&&!"null".equals(article.getHref())) {
            WebSettings settings = webView.getSettings();
            settings.setJavaScriptEnabled(true);
            settings.setAllowFileAccess(false);
            settings.setDatabaseEnabled(true);
            settings.setDomStorageEnabled(true);
            settings.setGeolocationEnabled(true);
            webView.setWebChromeClient(new WebChromeClient());
            // The remote page is requested with the extra headers built by Utils.getHeader.
            webView.loadUrl(article.getHref(), Utils.getHeader(context));
        }else {
            // This style block caps every img at 340px wide so inline images stay within the view.
            String CSS_STYPE = "<head><style>img{max-width:340px !important;}</style></head>";
            webView.loadDataWithBaseURL(null, CSS_STYPE + article.getContent(), "text/html", "utf-8", null);
            webView.setWebChromeClient(new WebChromeClient());
        }

        // Returning true consumes every long press, so the WebView's default long-press handling,
        // such as text selection, does not start.
        webView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View view) {
                return true;
            }
        });
    }

    /**
     * URL-encodes text as UTF-8 form data, so "a b&c" becomes "a+b%26c"; on an encoding error the
     * empty string is returned.
     */
    private String fmtString(String str) {
        String notice = "";
        try {
            notice = URLEncoder.encode(str, "utf-8");
        } catch (UnsupportedEncodingException e) {

        }
        return notice;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Paired with MobclickAgent.onPause below, so Umeng records the time spent on this screen.
        MobclickAgent.onResume(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }

}
