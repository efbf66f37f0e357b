/*
 * Shows a paged shop list with pull-to-refresh, plus a banner of recommended products as a list
 * header. onRefresh and refreshing reset page to 1, and onLoad advances it. Each request callback
 * posts the shop list to handler with what 0 (replace), 1 (append) or 3 (failure), so the adapter
 * is updated inside handleMessage. getBanner rebuilds the banner header whenever its request
 * returns a non-empty list. onCreateView sets up the views and then runs the first onRefresh, so
 * context, listView, adapter and bannerView already exist when any callback arrives.
 */
package com.evsara.zhongcaomei.brand;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;

import com.android.volley.VolleyError;
import com.facebook.drawee.view.SimpleDraweeView;
import com.evsara.zhongcaomei.R;
import com.evsara.zhongcaomei.brand.adapter.PinpaiListAdapter;
import com.evsara.zhongcaomei.index.BaseFragment;
import com.evsara.zhongcaomei.model.RecommentProduct;
import com.evsara.zhongcaomei.model.Shop;
import com.evsara.zhongcaomei.mywidget.AutoListViewThemeNew;
import com.evsara.zhongcaomei.mywidget.circlerefresh.CircleRefreshLayout;
import com.evsara.zhongcaomei.mywidget.cycleviewpager.ImageCycleView;
import com.evsara.zhongcaomei.utils.Utils;
import com.evsara.zhongcaomei.utils.filetool.HttpHelp;
import com.evsara.zhongcaomei.utils.filetool.HttpInterface;

import java.util.ArrayList;

/**
 * 品牌首面
 */
public class BrandFragmentMain extends BaseFragment implements
        CircleRefreshLayout.OnCircleRefreshListener,
        AutoListViewThemeNew.OnLoadListener {

    private Context context;
    /**
     * 轮播图
     */
    private ImageCycleView bannerView;

    /**
     * 轮播图
     */

    private ArrayList<String> mImageUrl = new ArrayList<>();

    private View parentView;
    private CircleRefreshLayout mRefreshLayout;
    private AutoListViewThemeNew listView;

    private String url;

    private PinpaiListAdapter adapter;
    private ArrayList<Shop> shops = new ArrayList<>();
    /**
     * Page number of the latest shop request. It is 1 after a refresh and goes up by one before
     * each load-more request.
     */
    int page = 1;
    /**
     * Receives shop results from getShops and refreshing. msg.obj holds the list and msg.what
     * picks the action. Afterwards the adapter is always handed the current shops list.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // For what 3 no list is attached, so result is null and that case only resets the
            // load-more footer.
            ArrayList<Shop> result = (ArrayList<Shop>) msg.obj;

            switch (msg.what) {
                case 0:
                    shops.clear();
                    shops.addAll(result);
                    break;
                case 1:
                    listView.onLoadComplete();
                    // Appends to the adapter's own list so the new page follows the rows already
                    // shown. For example, page 1 with 10 shops followed by page 2 with 10 more
                    // gives 20 rows.
                    shops = adapter.getShops();
                    shops.addAll(result);
                    break;
                case 3:
                    listView.onLoadComplete();
                    listView.setResultSize(0);
                    break;
            }
            adapter.setShops(shops);
        }
    };
    private ArrayList<RecommentProduct> products = new ArrayList<>();
    /**
     * Handles what 1 by taking the product list from msg.obj, appending each path to mImageUrl and
     * adding the banner back as the list header.
     */
    private Handler bannerHandle = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            products = (ArrayList<RecommentProduct>) msg.obj;
            switch (msg.what) {
                case 1:
                    // The banner is removed before it is added again, so it does not appear as a
                    // second header.
                    if (listView.getHeaderViewsCount() > 0) {
                        listView.removeHeaderView(bannerView);

                    }

                    int len = products.size();

                    for (int i = 0; i < len; i++) {
                        mImageUrl.add(products.get(i).getPath());
                    }

                    bannerView.setImageResources(mImageUrl,
                            new ImageCycleView.ImageCycleViewListener() {
                                @Override
                                public void onImageClick(int position, View imageView) {

                                    Intent intent = new Intent();
                                    // The recommendation id is sent as a string under "productid".
                                    // position indexes products, whose order matches the order of
                                    // mImageUrl.
                                    intent.putExtra("productid", products.get(position).getRecommendationId() + "");
                                    intent.setClass(context, ProductDetailActivity.class);
                                    context.startActivity(intent);

                                }

                                public void displayImage(String imageURL, SimpleDraweeView imageView) {

                                }
                            });
                    listView.addHeaderView(bannerView);
                    break;
                default:
                    break;
            }


        }
    };


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        context = getActivity();
        parentView = inflater.inflate(R.layout.pinpai_list_main, null);
        listView = (AutoListViewThemeNew) parentView.findViewById(R.id.pinpai_list_main_listview);
        mRefreshLayout = (CircleRefreshLayout) parentView.findViewById(R.id.refresh_layout);
        mRefreshLayout.setOnRefreshListener(this);

        bannerView = new ImageCycleView(context);
        // The banner is 210 dp tall, converted to pixels for the header's list layout params.
        AbsListView.LayoutParams params = new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, Utils.dip2px(context, 210));
        bannerView.setLayoutParams(params);
        // The adapter starts with the shared shops list; handleMessage later replaces its contents
        // through setShops.
        adapter = new PinpaiListAdapter(context, shops, listView);
        listView.setAdapter(adapter);
        listView.setOnLoadListener(this);
        // Starts the page-1 shop request and the banner request as soon as the view exists.
        onRefresh();
        return parentView;
    }

    @Override
    protected void lazyLoad() {

    }

    @Override
    public void show() {

    }

    /**
     * state is the message code posted on success: 0 replaces the list and 1 appends to it. An
     * error or a null list posts 3 instead. The host activity's simple class name is passed as the
     * last HttpHelp argument.
     */
    private void getShops(int page, final int state) {
        HttpHelp.getInstance().getShop(page, new HttpInterface.OnGetShopListener() {
            @Override
            public void done(ArrayList<Shop> shops, VolleyError error) {
                if (error == null && shops != null) {
                    Message msg = handler.obtainMessage();
                    msg.obj = shops;
                    msg.what = state;
                    handler.sendMessage(msg);
                } else {
                    Message msg = handler.obtainMessage();
                    msg.what = 3;
                    handler.sendMessage(msg);
                }
            }
        }, context.getClass().getSimpleName());
    }

    private void getBanner() {

        HttpHelp.getInstance().getRecommendProducts(new HttpInterface.OnGetRecommendProductListener() {
            @Override
            public void onDone(ArrayList<RecommentProduct> recommendProducts, VolleyError error) {
                // An error, a null result or an empty result leaves the current banner as it is.
                if (error == null && recommendProducts != null && recommendProducts.size() > 0) {
                    products = recommendProducts;
                    if (listView.getHeaderViewsCount() > 0) {
                        listView.removeHeaderView(bannerView);

                    }

                    int len = products.size();

                    // Rebuild the banner image list so it matches the new products
                    mImageUrl.clear();
                    for (int i = 0; i < len; i++) {
                        mImageUrl.add(products.get(i).getPath());
                    }

                    bannerView.setImageResources(mImageUrl, new ImageCycleView.ImageCycleViewListener() {

                        @Override
                        public void onImageClick(int position, View imageView) {
                            Intent intent = new Intent();
                            intent.putExtra("productid", products.get(position).getRecommendationId() + "");
                            intent.setClass(context, ProductDetailActivity.class);
                            context.startActivity(intent);
                        }

                        public void displayImage(String imageURL, SimpleDraweeView imageView) {

                        }
                    });
                    listView.addHeaderView(bannerView);
                }
            }
        }, context.getClass().getSimpleName());
    }

    /**
     * Resets paging, reloads page 1 with state 0, then reloads the banner.
     */
    public void onRefresh() {
        page = 1;
        getShops(page, 0);
        getBanner();
    }

    @Override
    public void onLoad() {
        // The page advances before the request, so the first load-more after a refresh asks for
        // page 2.
        page++;
        getShops(page, 1);

    }

    @Override
    public void completeRefresh() {

    }

    /**
     * Called from the circle refresh layout. It works like onRefresh but also calls
     * finishRefreshing as soon as the shop response arrives, before the result is posted.
     */
    @Override
    public void refreshing() {
        page = 1;

        HttpHelp.getInstance().getShop(page, new HttpInterface.OnGetShopListener() {
            @Override
            public void done(ArrayList<Shop> shops, VolleyError error) {
                // The refresh animation ends whether the request succeeded or failed.
                mRefreshLayout.finishRefreshing();
                if (error == null && shops != null) {
                    Message msg = handler.obtainMessage();
                    msg.obj = shops;
                    msg.what = 0;
                    handler.sendMessage(msg);
                } else {
                    Message msg = handler.obtainMessage();
                    msg.what = 3;
                    handler.sendMessage(msg);
                }
            }
        }, context.getClass().getSimpleName());

        getBanner();
    }
}
