/*
 * Lists the articles of one zone page by page, with pull-to-refresh and automatic loading of the
 * next page. The "action" extra picks the zone, the title and the adapter mode. refreshing()
 * resets page to 1 and replaces the list, while onLoad() appends the next page. Both paths share
 * the page counter and the callback in getList, which stops the refresh indicator and updates the
 * adapter and the list view. A tapped row opens ArticleDetailActivity with that Article as the
 * "article" extra.
 */
package com.evsara.zhongcaomei.index.article;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;

import com.android.volley.VolleyError;
import com.evsara.zhongcaomei.R;
import com.evsara.zhongcaomei.index.article.adapter.ArticleAdapter;
import com.evsara.zhongcaomei.model.Article;
import com.evsara.zhongcaomei.mywidget.AutoLoadListView;
import com.evsara.zhongcaomei.mywidget.circlerefresh.CircleRefreshLayout;
import com.evsara.zhongcaomei.mywidget.trade_widget.TradeTopBar;
import com.evsara.zhongcaomei.utils.base.BaseActivity;
import com.evsara.zhongcaomei.utils.filetool.HttpHelp;
import com.evsara.zhongcaomei.utils.filetool.HttpInterface;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

public class ArticleListMainActivity extends BaseActivity implements AdapterView.OnItemClickListener,CircleRefreshLayout.OnCircleRefreshListener,AutoLoadListView.OnLoadListener {
    public static final String TAG = ArticleListMainActivity.class.getSimpleName();
    private AutoLoadListView listView;
    private CircleRefreshLayout refreshLayout;
    private ArticleAdapter articleAdapter;
    private View parentView;

    private TradeTopBar topBar;
    private Context context;
    /**
     * Backs both the adapter and onItemClick; a refresh swaps in the returned list and a load
     * appends to it.
     */
    private List<Article> articleList = new ArrayList<>();
    private int action = 1;//1代表每日情报，2代表好物测评

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context = this;
        parentView = getLayoutInflater().inflate(R.layout.article_main,null);
        topBar = (TradeTopBar) parentView.findViewById(R.id.tradetopbar);
        setContentView(parentView);
        listView = (AutoLoadListView) parentView.findViewById(R.id.article_listview);
        refreshLayout = (CircleRefreshLayout) parentView.findViewById(R.id.refresh_layout);
        refreshLayout.setOnRefreshListener(this);
        listView.setOnLoadListener(this);
        listView.setOnItemClickListener(this);

        // Without the extra, mode 1 is used.
        action = getIntent().getIntExtra("action",1);
        // Action 2 changes both zone and title; action 1 keeps the default title, which equals its
        // zone string.
        switch (action) {
            case 1:
                zone = "每日情报";
                articleAdapter = new ArticleAdapter(context,1);
                break;
            case 2:
                zone = "好物测评";
                title = "次元种草";
                articleAdapter = new ArticleAdapter(context,2);
                break;
            default:
                break;
        }
        listView.setAdapter(articleAdapter);
        topBar.setTitle(title);
        // The first page is loaded as soon as the screen is built.
        refreshing();
    }


    /**
     * Sent with the page number to getArticles to choose which articles come back.
     */
    String zone = "每日情报";

    private String title = "每日情报";

    /**
     * One-based page index shared by refreshing(), onLoad() and the failure rollback in getList.
     */
    int page = 1;

    /**
     * mode 0 replaces the list and 1 appends to it.
     */
    private void getList(final int mode){

        HttpHelp.getInstance().getArticles(page, zone, new HttpInterface.OnGetArticlesListener() {
            @Override
            public void done(List<Article> result, VolleyError volleyError) {
                // The refresh indicator stops on every response, including failures.
                if (refreshLayout != null) {
                    refreshLayout.finishRefreshing();
                }
                if (result != null && volleyError == null) {
                    switch (mode) {
                        case 0:
                            // The returned list becomes the backing list itself, so a later load
                            // appends to this same object.
                            articleList = result;
                            articleAdapter.setArticles(articleList);
                            completeRefresh();
                            // The list view receives the size of this page.
                            listView.setResultSize(result.size());
                            listView.onLoadComplete();
                            break;
                        case 1:
                            articleList.addAll(result);
                            articleAdapter.setArticles(articleList);
                            completeRefresh();
                            listView.setResultSize(result.size());
                            listView.onLoadComplete();
                            break;
                        default:
                            break;
                    }
                } else if (mode == 1 && page > 1) {
                    page--;
                    listView.onLoadComplete();
                }
            }
        },TAG);
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
        // Positions at or beyond the list size are ignored.
        if (articleList != null&&i<articleList.size()) {
            Intent intent = new Intent();
            intent.putExtra("article",articleList.get(i));
            intent.setClass(context,ArticleDetailActivity.class);
            startActivity(intent);
        }
    }


    @Override
    public void completeRefresh() {
    }

    @Override
    public void refreshing() {
        // Restarting at page 1 in mode 0 discards any pages loaded before.
        page = 1;
        getList(0);
    }

    @Override
    public void onLoad() {
        // The page number is raised before the request and lowered again if the request fails. After
        // page 2, the next load asks for page 3.
        page++;
        getList(1);
    }

    @Override
    public void onResume() {
        super.onResume();
        MobclickAgent.onResume(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }
}
