/*
 * Shows the theme list with a banner carousel and an icon header above it, backed by
 * pull-to-refresh, page-by-page loading and a search box. onCreateView shows the themes cached by
 * XmlHelp at once and then calls refreshing, which reloads page 1 and the banners. onLoad appends
 * later pages, and page holds the last page requested. Banners become BannerItemView pages in a
 * DecoratorViewPager with a negative page margin and a scaling transformer, and each banner image
 * is masked by the shared postprocessor. Search opens SearchMainActivity with the typed keyword.
 */
package com.evsara.zhongcaomei.index.zhuti;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.android.volley.VolleyError;
import com.facebook.cache.common.CacheKey;
import com.facebook.imagepipeline.request.BasePostprocessor;
import com.facebook.imagepipeline.request.Postprocessor;
import com.evsara.zhongcaomei.R;
import com.evsara.zhongcaomei.UserContext;
import com.evsara.zhongcaomei.index.index.request.Banner;
import com.evsara.zhongcaomei.index.index.request.BannerRequest;
import com.evsara.zhongcaomei.index.zhuti.adapter.ZhutiAdapter;
import com.evsara.zhongcaomei.index.zhuti.view.BannerItemView;
import com.evsara.zhongcaomei.model.Theme;
import com.evsara.zhongcaomei.mywidget.AutoLoadListView;
import com.evsara.zhongcaomei.mywidget.DecoratorViewPager;
import com.evsara.zhongcaomei.mywidget.circlerefresh.CircleRefreshLayout;
import com.evsara.zhongcaomei.search.SearchMainActivity;
import com.evsara.zhongcaomei.utils.filetool.HttpHelp;
import com.evsara.zhongcaomei.utils.filetool.HttpInterface;
import com.evsara.zhongcaomei.utils.filetool.XmlHelp;

import java.util.ArrayList;
import java.util.List;

public class ZhutiMainFragment extends Fragment implements CircleRefreshLayout.OnCircleRefreshListener, AutoLoadListView.OnLoadListener, View.OnClickListener {

    private ZhutiAdapter mAdapter;
    private AutoLoadListView mThemeListView;
    private CircleRefreshLayout mRefreshLayout;
    private View parentView;
    /**
     * Replaced by the list from each successful refresh; onLoad appends to whichever list is
     * current.
     */
    private List<Theme> themeList = new ArrayList<>();
    private Context context;
    private XmlHelp xmlHelp;
    private View bannerView;
    private View icView;
    private EditText searchStr;
    private ImageView searchButton;

    List<Banner> bannerlist = new ArrayList<>();
    private LinearLayout viewPagerContainer;
    private DecoratorViewPager view_pager;
    /**
     * Banner pages shared with MyPagerAdapter; cleared and refilled on each banner load.
     */
    private List<BannerItemView> views = new ArrayList<>();
    //当前fragment的页数
    int page = 1;


    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        context = getActivity();
        xmlHelp=new XmlHelp(context);

        parentView = inflater.inflate(R.layout.fragment_zhuti, null);

        mRefreshLayout=(CircleRefreshLayout)parentView.findViewById(R.id.refresh_layout);
        mRefreshLayout.setOnRefreshListener(this);

        mThemeListView=(AutoLoadListView)parentView.findViewById(R.id.zhuti_list);
        mThemeListView.setOnLoadListener(this);

        //初始化顶部轮播
        bannerView=inflater.inflate(R.layout.item_theme_banner,null);
        bannerView.setTag("bannerview");
        icView=inflater.inflate(R.layout.item_zhuti_header_ic,null);
        view_pager=(DecoratorViewPager)bannerView.findViewById(R.id.view_pager);
        view_pager.setNestedpParent(mThemeListView);
        viewPagerContainer=(LinearLayout)bannerView.findViewById(R.id.pager_layout);
        // Headers are added before setAdapter, which ListView requires on older platform versions.
        mThemeListView.addHeaderView(bannerView);
        mThemeListView.addHeaderView(icView);

        // Cached themes are shown right away, and the network refresh started below replaces them.
        themeList = xmlHelp.getThemeList();
        mAdapter = new ZhutiAdapter(context, themeList);
        mAdapter.setIsTop(true);
        mThemeListView.setAdapter(mAdapter);

        searchStr=(EditText)parentView.findViewById(R.id.zhuti_search);
        searchButton=(ImageView)parentView.findViewById(R.id.zhuti_search_sure);
        searchButton.setOnClickListener(this);

        lazyLoad();
        if (mThemeListView != null) {
            mThemeListView.setOnLoadListener(this);
        }
        return parentView;
    }
    //初始化轮播图
    private void initBannerViews(List<Banner> list){
        views.clear();
        for (Banner banner : list) {
            // Only banners whose zone equals the string shown become pages, so a list without any
            // leaves the pager with no pages.
            if (banner.getZone()
                    .equals("专题分类")) {
                BannerItemView view = new BannerItemView(context);
                view.setBanner(banner,postprocessor);
                views.add(view);
            }
        }
        initBannerView();
    }

    private void initBannerView() {
        // Creates a new adapter on each load, holding the same views list.
        view_pager.setAdapter(new MyPagerAdapter(views));
        view_pager.setOffscreenPageLimit(3);
        // Starts on the second banner, leaving one on each side; ViewPager clamps this to the last
        // page when there are fewer than two.
        view_pager.setCurrentItem(1);
        view_pager.setPageTransformer(true, new CubeTransformer());
        // A negative margin of half of UserContext's width makes pages overlap, so parts of the
        // neighbouring pages show beside the current one.
        view_pager.setPageMargin(-(UserContext.getInstance().getWidth() / 2));

        view_pager.setOnPageChangeListener(new MyOnPageChangeListener());
        // Touches on the surrounding container are passed to the pager, so swipes outside the
        // pager's bounds also move it.
        viewPagerContainer.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return view_pager.dispatchTouchEvent(event);
            }
        });

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.zhuti_search_sure:
                String search=searchStr.getText().toString();
                // The trim check rejects input made only of spaces; the keyword itself is sent
                // untrimmed.
                if(!TextUtils.isEmpty(search)&&!TextUtils.isEmpty(search.trim())){
                    Intent intent=new Intent();
                    intent.setClass(context, SearchMainActivity.class);
                    intent.putExtra("action",2);
                    intent.putExtra("keyword",search);
                    UserContext.getInstance().animationShowShare(getActivity(), SearchMainActivity.class,intent);
                }
                break;
        }
    }
    @Override
    public void onLoad() {
        // page is raised before the request and lowered again on error, so a failed load requests
        // the same page next time.
        page++;
        HttpHelp.getInstance().getTheme(1,page,context, new HttpInterface.onThemeListGetListener() {
            @Override
            public void onListLoad(List<Theme> list, VolleyError error) {
                if(error==null){
                    themeList.addAll(list);
                    mAdapter.setList(themeList);
                    // setResultSize gets the size of the page just returned, not of the whole
                    // list.
                    mThemeListView.setResultSize(list.size());
                    mThemeListView.onLoadComplete();
                }else{
                    page--;
                    mThemeListView.onLoadComplete();
                }
            }

        },context.getClass().getSimpleName());
    }

    protected void lazyLoad(){
        refreshing();
    }

    @Override
    public void completeRefresh() {

    }

    @Override
    public void refreshing() {
        //获取主题列表
        page=1;
        // Page 1 and the banners are requested independently, so either callback can arrive first.
        HttpHelp.getInstance().getTheme(1,page,context, new HttpInterface.onThemeListGetListener() {
            @Override
            public void onListLoad(List<Theme> list, VolleyError error) {
                // The refresh indicator stops whether or not the request failed; on failure the
                // current list stays.
                if(mRefreshLayout!=null) {
                    mRefreshLayout.finishRefreshing();
                }
                if(error==null){
                    // The returned list itself becomes themeList, so later pages are appended to
                    // it.
                    themeList=list;
                    mAdapter.setList(themeList);
                    mThemeListView.setResultSize(themeList.size());
                    mThemeListView.onLoadComplete();
                }
            }

        },context.getClass().getSimpleName());
        //获取轮播
        BannerRequest.getThemeBanner(new BannerRequest.OnBannerListGetListener() {
            @Override
            public void onListLoad(List<Banner> list, VolleyError error) {
                if(list!=null&&error==null){
                    initBannerViews(list);
                }
            }
        },context.getClass().getSimpleName());
    }

    @SuppressWarnings("deprecation")
    class MyPagerAdapter extends PagerAdapter {
        private List<BannerItemView> dataList;

        public MyPagerAdapter(List<BannerItemView> dataList) {
            this.dataList = dataList;
            this.notifyDataSetChanged();
        }

        @Override
        public int getCount() {
            return dataList.size();
        }

        @Override
        public boolean isViewFromObject(View arg0, Object arg1) {
            return arg0 == arg1;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // Removal uses the page object itself, so a later change to the list does not affect it.
            container.removeView((View) object);
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {

            container.addView(dataList.get(position));
            return dataList.get(position);
        }
    }

    /**
     * Pages within one page width of the centre shrink toward 0.8 and move toward the centre,
     * while pages further out keep whatever transform they last had. For a 1000x500 page at
     * position 0.1, scale is max(0.8, 0.9) = 0.9, horzMargin is 50 and vertMargin is 25, so
     * translationX is -50 + 12.5 = -37.5. At position 0.5 the scale clamps to 0.8.
     */
    public class CubeTransformer implements ViewPager.PageTransformer {

        private static final float MIN_SCALE = 0.8f;
        private static final float MIN_ALPHA = 0.8f;

        @Override
        public void transformPage(View view, float position) {
            int pageWidth = view.getWidth();
            int pageHeight = view.getHeight();
            if (position < -1) {
            } else if (position <= 1) { // [-1,1]
                float scaleFactor = Math.max(MIN_SCALE, 1 - Math.abs(position));
                float vertMargin = pageHeight * (1 - scaleFactor) / 2;
                float horzMargin = pageWidth * (1 - scaleFactor) / 2;
                // Left pages move right and right pages move left by the same amount.
                if (position < 0) {
                    view.setTranslationX(horzMargin - vertMargin / 2);
                } else {
                    view.setTranslationX(-horzMargin + vertMargin / 2);
                }
                view.setScaleX(scaleFactor);
                view.setScaleY(scaleFactor);
                view.setAlpha(0.99f);
            }
        }
    }


    public class MyOnPageChangeListener implements ViewPager.OnPageChangeListener {

        @Override
        public void onPageScrolled(int i, float v, int i2) {
            // Invalidating the container on each scroll callback makes it redraw while pages move.
            if (viewPagerContainer != null) {
                viewPagerContainer.invalidate();
            }
        }

        @Override
        public void onPageSelected(int i) {
        }

        @Override
        public void onPageScrollStateChanged(int i) {
        }
    }
    /**
     * Cuts each banner bitmap to the shape of the zhuti_six image. DST_IN keeps the bitmap's
     * pixels scaled by the mask's alpha, so they stay where the mask is opaque and vanish where it
     * is transparent. The mask is drawn at 0,0 without scaling, so only the area it covers is
     * affected, and it is decoded again for every bitmap.
     */
    Postprocessor postprocessor=new BasePostprocessor() {
        @Override
        public void process(Bitmap paramBitmap) {
            Canvas canvas = new Canvas(paramBitmap);
            Paint paint = new Paint();
            paint.setAntiAlias(true);
            paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_IN));
            canvas.drawBitmap(BitmapFactory.decodeResource(
                    context.getResources(), R.mipmap.zhuti_six), 0, 0, paint);
        }

        @Override
        public String getName() {
            return null;
        }

        @Override
        public CacheKey getPostprocessorCacheKey() {
            return null;
        }
    };
}
