/*
 * Holds one banner as fastjson fills it and turns a tap into navigation. A known scope with a
 * non-empty scopeId starts the matching detail screen directly, except themes, which are loaded
 * over HTTP first. Anything else falls back to the url. The image path reaches the cycle pager's
 * ViewFactory through ThumnailBean.
 */
package com.evsara.zhongcaomei.index.index.request;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.android.volley.VolleyError;
import com.evsara.zhongcaomei.brand.ProductDetailActivity;
import com.evsara.zhongcaomei.detail.DetailMainActivity;
import com.evsara.zhongcaomei.index.article.ArticleDetailActivity;
import com.evsara.zhongcaomei.index.zhuti.detail.ThemeActivity;
import com.evsara.zhongcaomei.model.Theme;
import com.evsara.zhongcaomei.mywidget.cycleviewpager.ViewFactory;
import com.evsara.zhongcaomei.trade.good.GoodsDetailActivity;
import com.evsara.zhongcaomei.utils.Utils;
import com.evsara.zhongcaomei.utils.filetool.HttpHelp;
import com.evsara.zhongcaomei.utils.filetool.HttpInterface;

/**
 * Banner of api/banners, parsed with fastjson (the setters are its way in). zone is the place it
 * is shown in. What it opens is given like a push or a deep link: scope is the push type (2 theme,
 * 4 item, 5 product, 6 goods, 7 article) and scopeId the id; without a known scope a url opens as
 * a web page.
 */
public class Banner {
    private String title;
    private String zone;
    private ThumnailBean thumnail;
    /**
     * Read only when scopeId is non-empty. The default 0 matches no case.
     */
    private int scope;
    private String scopeId;
    private String url;

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getZone() {
        return zone;
    }

    public void setZone(String zone) {
        this.zone = zone;
    }

    public ThumnailBean getThumnail() {
        return thumnail;
    }

    public void setThumnail(ThumnailBean thumnail) {
        this.thumnail = thumnail;
    }

    public void setScope(int scope) {
        this.scope = scope;
    }

    public void setScopeId(String scopeId) {
        this.scopeId = scopeId;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    /**
     * Opens what the banner points at, with the extras the target screen reads.
     */
    public void jumpTo(final Context context) {
        // One Intent is shared, and each branch sets its own target class and extra.
        Intent intent = new Intent();
        if (!TextUtils.isEmpty(scopeId)) {
            // An unknown scope leaves the switch and goes on to the url fallback. For example,
            // scope 3 with scopeId "9" and a url opens the url.
            switch (scope) {
                case 2:
                    // Utils.gotoTheme needs a full Theme, so it is fetched first, with the request
                    // tagged by the calling screen's class name. If the fetch yields no theme
                    // nothing opens, and because of the return the url is not tried.
                    HttpHelp.getInstance().getThemeById(scopeId, new HttpInterface.onGetThemeByIdListener() {
                        @Override
                        public void ongGetDone(Theme theme, VolleyError error) {
                            if (theme != null) {
                                Utils.gotoTheme(theme, context, 1);
                            }
                        }
                    }, context.getClass().getSimpleName());
                    return;
                case 4:
                    intent.setClass(context, DetailMainActivity.class);
                    intent.putExtra("itemid", scopeId);
                    context.startActivity(intent);
                    return;
                case 5:
                    intent.setClass(context, ProductDetailActivity.class);
                    intent.putExtra("productid", scopeId);
                    context.startActivity(intent);
                    return;
                case 6:
                    intent.setClass(context, GoodsDetailActivity.class);
                    // Goods use the same "productid" key as products, but a different screen reads
                    // it.
                    intent.putExtra("productid", scopeId);
                    context.startActivity(intent);
                    return;
                case 7:
                    intent.setClass(context, ArticleDetailActivity.class);
                    intent.putExtra("articleid", scopeId);
                    context.startActivity(intent);
                    return;
            }
        }
        // With no matching scope and an empty url, a tap does nothing.
        if (!TextUtils.isEmpty(url)) {
            intent.setClass(context, ThemeActivity.class);
            intent.putExtra("url", url);
            // The banner title travels with the web page as its share title.
            intent.putExtra("shareTitle", title);
            intent.putExtra("action", 3);
            context.startActivity(intent);
        }
    }

    /**
     * Implementing ViewFactory.ImagePath lets a banner's thumbnail be handed to the cycle pager,
     * which asks only for getPath.
     */
    public static class ThumnailBean implements ViewFactory.ImagePath {
        private String path;

        @Override
        public String getPath() {
            return path;
        }

        public void setPath(String path) {
            this.path = path;
        }
    }
}
