/*
 * Shows a paged, pull-to-refresh grid of goods. It loads either the general goods list (action 1,
 * the default) or, for any other action value, the current user's collection. getData appends the
 * page held in page to goodses and passes that batch's size to onLoadComplete, or 0 on an error or
 * empty result. Pull-down clears the list, resets page to 1 and reloads. Pull-up increments page
 * and calls getData. A tap opens GoodsDetailActivity for the goods item at that position in
 * goodses.
 */
package com.evsara.zhongcaomei.trade.good;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;

import com.android.volley.VolleyError;
import com.evsara.zhongcaomei.R;
import com.evsara.zhongcaomei.UserContext;
import com.evsara.zhongcaomei.model.Goods;
import com.evsara.zhongcaomei.mywidget.autogridview.PullToRefreshBase;
import com.evsara.zhongcaomei.mywidget.autogridview.PullToRefreshGridView;
import com.evsara.zhongcaomei.mywidget.trade_widget.TradeTopBar;
import com.evsara.zhongcaomei.search.SearchMainActivity;
import com.evsara.zhongcaomei.trade.adapter.GoodGridViewAdapter;
import com.evsara.zhongcaomei.trade.request.TradeInterface;
import com.evsara.zhongcaomei.trade.request.TradeRequest;
import com.evsara.zhongcaomei.utils.base.BaseActivity;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

/**
 * 商品列表界面
 */
public class GoodListActiviy extends BaseActivity implements PullToRefreshBase.OnRefreshListener2,
        AdapterView.OnItemClickListener{
    private TradeTopBar topBar;

    private PullToRefreshGridView gridViewAnim;

    private GoodGridViewAdapter adapter;

    private List<Goods> goodses = new ArrayList<>();

    /**
     * The page number is 1-based. Pull-down resets it to 1, and every pull-up increments it before
     * loading, whatever the previous page returned.
     */
    private int page;

    private Context context;

    private View parentView;
    private View footview;

    /**
     * 1 loads the general goods list. Any other value loads the current user's collection.
     */
    private int action = 1;//标示显示普通的商品列表还是收藏列表

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context = this;
        parentView = getLayoutInflater().inflate(R.layout.good_main,null);
        setContentView(parentView);

        action = getIntent().getIntExtra("action",1);

        topBar = (TradeTopBar)parentView.findViewById(R.id.tradetopbar);
        topBar.setTitle("商品");
        // Only action 2 gets the wishlist title. Every other action, including any other non-1
        // value, gets the search button.
        if(action==2){
            topBar.setTitle("我的心愿单");
        }else {
            topBar.showRightButton(R.mipmap.sousuo);
            topBar.setRightOnclick(new TradeTopBar.OnRightButtonClickListener() {
                @Override
                public void onclick(View v) {
                    Intent intent = new Intent();
                    intent.setClass(context, SearchMainActivity.class);
                    intent.putExtra("action",3);
                    // Opens the search screen with action 3, through UserContext's transition
                    // helper.
                    UserContext.getInstance().animationShowShare((Activity) context, SearchMainActivity.class, intent);
                }
            });
        }

        gridViewAnim = (PullToRefreshGridView)parentView.findViewById(R.id.good_main_gridview);

        footview = getLayoutInflater().inflate(R.layout.item_loadend,null);

        gridViewAnim.setDividerPadding(12);
        adapter = new GoodGridViewAdapter(context);
        gridViewAnim.setAdapter(adapter);
        gridViewAnim.setOnRefreshListener(this);
        gridViewAnim.setOnItemClickListener(this);

        // Starts at page 1 with goodses still empty, so the first getData call fills the grid from
        // scratch.
        page = 1;
        getData();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        Intent intent = new Intent();
        intent.setClass(context, GoodsDetailActivity.class);
        // The id is sent as a string built by concatenating it to "".
        intent.putExtra("productid","" + goodses.get(position).getId());
        startActivity(intent);
    }

    @Override
    public void onPullDownToRefresh(PullToRefreshBase refreshView) {
        // goodses is emptied before the request returns. If the reload fails, nothing is appended
        // and the grid reports 0 loaded.
        goodses.clear();
        page = 1;
        if(action == 1){
            TradeRequest.getInstance().getGoodList(page,new TradeInterface.OnGetGoodsListListener() {
                @Override
                public void done(List<Goods> data, VolleyError err) {
                    if(err == null && data != null && data.size() > 0){
                        goodses.addAll(data);
                        adapter.setproducts(goodses);
                        // onLoadComplete gets the number of items in this batch, not the running
                        // total.
                        gridViewAnim.onLoadComplete(data.size());
                    }else {
                        gridViewAnim.onLoadComplete(0);
                    }
                }
            }, this.getClass().getSimpleName());
        }else {
            // Collection mode sends the current user's id from UserContext along with the page.
            TradeRequest.getInstance().getCollectionGoodList(UserContext.getInstance().getCurrentUser().getId(),page,new TradeInterface.OnGetGoodsListListener() {
                @Override
                public void done(List<Goods> data, VolleyError err) {
                    if(err == null && data != null && data.size() > 0){
                        goodses.addAll(data);
                        adapter.setproducts(goodses);
                        gridViewAnim.onLoadComplete(data.size());
                    }else {
                        gridViewAnim.onLoadComplete(0);
                    }
                }
            }, this.getClass().getSimpleName());
        }
    }

    @Override
    public void onPullUpToRefresh(PullToRefreshBase refreshView) {
        // Incremented before loading, so the first pull-up after the initial load asks for page 2.
        page++;
        getData();
    }


    /**
     * Appends the page's results to goodses and passes the whole list to the adapter. It never
     * clears, so it relies on onCreate or onPullDownToRefresh for a fresh start.
     */
    private void getData(){
        if(action == 1){
            TradeRequest.getInstance().getGoodList(page,new TradeInterface.OnGetGoodsListListener() {
                @Override
                public void done(List<Goods> data, VolleyError err) {
                    if(err == null && data != null && data.size() > 0){
                        goodses.addAll(data);
                        adapter.setproducts(goodses);
                        gridViewAnim.onLoadComplete(data.size());
                    }else {
                        gridViewAnim.onLoadComplete(0);
                    }
                }
            }, this.getClass().getSimpleName());
        }else {
            TradeRequest.getInstance().getCollectionGoodList(UserContext.getInstance().getCurrentUser().getId(),page,new TradeInterface.OnGetGoodsListListener() {
                @Override
                public void done(List<Goods> data, VolleyError err) {
                    if(err == null && data != null && data.size() > 0){
                        goodses.addAll(data);
                        adapter.setproducts(goodses);
                        gridViewAnim.onLoadComplete(data.size());
                    }else {
                        gridViewAnim.onLoadComplete(0);
                    }
                }
            }, this.getClass().getSimpleName());
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // The Umeng analytics onResume and onPause calls are paired here and in onPause below, so
        // page sessions are recorded.
        MobclickAgent.onResume(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }
}
