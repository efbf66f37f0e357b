/*
 * Builds the home screen inside a pull-to-refresh scroll view: a cycling banner pager, three entry
 * buttons, a horizontal activity strip, a shangou grid and a haowu list. A single banner request
 * fills everything. The response is sorted by each Banner's zone into four lists that the adapters
 * and pager share, and then the adapters are notified. Views and adapters must exist before the
 * first load starts, which is why onCreateView runs initView, initListener and initData before
 * refreshing. The first load and every pull both go through refreshing to dataRefresh.
 */
package com.evsara.zhongcaomei.index.index;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.evsara.zhongcaomei.R;
import com.evsara.zhongcaomei.brand.BrandMainActivity;
import com.evsara.zhongcaomei.index.article.ArticleListMainActivity;
import com.evsara.zhongcaomei.index.index.request.Banner;
import com.evsara.zhongcaomei.index.index.request.BannerRequest;
import com.evsara.zhongcaomei.mywidget.ChildGridView;
import com.evsara.zhongcaomei.mywidget.ChildListView;
import com.evsara.zhongcaomei.mywidget.circlerefresh.CircleRefreshLayout;
import com.evsara.zhongcaomei.mywidget.cycleviewpager.CustemCycleViewPager;
import com.evsara.zhongcaomei.mywidget.cycleviewpager.LinearIndicator;
import com.evsara.zhongcaomei.mywidget.cycleviewpager.ViewFactory;
import com.evsara.zhongcaomei.trade.good.GoodListActiviy;

import java.util.ArrayList;
import java.util.List;

public class IndexFragment extends Fragment implements CircleRefreshLayout.OnCircleRefreshListener{
	
	private View mParentView;
	
	private ScrollView mParentScroll;
	
	private Context mContext;
	private CircleRefreshLayout mRefreshView;
	
	private CustemCycleViewPager mBannerVp;
	private LinearIndicator mBannerIn;
	private RelativeLayout mQingbaoArea;
	private RelativeLayout mHaowuArea;
	private RelativeLayout mShopArea;
	private TextView mActivityMore;
	private RecyclerView mActivityList;
	private TextView mShangouMore;
	private ChildGridView mShangouList;
	private TextView mHaowuMore;
	private ChildListView mHaowuList;
	
	private IndexActivityAdapter mActivityAdapter;
	private IndexShangouAdapter mShangouAdapter;
	private IndexHaowuAdapter mHaowuAdapter;
	
	/**
	 * These lists are shared by reference: activitys, shangous and products with the adapters, and
	 * cycThemeList with bannerRefresh and the click listener. They must be cleared and refilled in
	 * place, never reassigned, or the adapters keep showing the old lists.
	 */
	private List<Banner> cycThemeList=new ArrayList<>();
	private List<Banner> activitys=new ArrayList<>();
	private List<Banner> shangous=new ArrayList<>();
	private List<Banner> products=new ArrayList<>();
	/**
	 * Pages handed to the banner pager, rebuilt on each successful refresh.
	 */
	private List<View> views = new ArrayList<View>();
	

	@SuppressWarnings("deprecation")
	@Nullable
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		mParentView = inflater.inflate(R.layout.fragment_index, container, false);
		
		mContext=getActivity();
		
		// initView must run first, because initListener attaches to the views it finds.
		initView();  //顺序
		initListener();
		initData();
		
		// Starts the first load at once. Results arrive later through the request callback.
		refreshing();
		return mParentView;
	}
	
	@SuppressWarnings("deprecation")
	private void initView() {
		mParentScroll = (ScrollView) mParentView.findViewById(R.id.index_parent_scroll);
		mRefreshView = (CircleRefreshLayout) mParentView.findViewById(R.id.refresh_layout);
		
		mBannerVp = (CustemCycleViewPager) mParentView.findViewById(R.id.index_banner);
		mBannerIn = (LinearIndicator) mParentView.findViewById(R.id.index_banner_indicator);
		
		mQingbaoArea = (RelativeLayout) mParentView.findViewById(R.id.index_button_qingbao);
		mHaowuArea = (RelativeLayout) mParentView.findViewById(R.id.index_button_haowu);
		mShopArea = (RelativeLayout) mParentView.findViewById(R.id.index_button_shop);
		
		mActivityMore = (TextView) mParentView.findViewById(R.id.index_activity_more);
		mActivityList = (RecyclerView) mParentView.findViewById(R.id.index_activity_list);
		mShangouMore = (TextView) mParentView.findViewById(R.id.index_shangou_more);
		mShangouList = (ChildGridView) mParentView.findViewById(R.id.index_shangou_list);
		mHaowuMore = (TextView) mParentView.findViewById(R.id.index_haowu_more);
		mHaowuList = (ChildListView) mParentView.findViewById(R.id.index_haowu_list);
		
		// The adapters receive the very lists that toCategoryBanner fills, so notifyAllAdapter is
		// enough to show new data.
		mActivityAdapter=new IndexActivityAdapter(mContext,activitys);
		mActivityList.setAdapter(mActivityAdapter);
		
		mHaowuAdapter=new IndexHaowuAdapter(mContext, products);
		mHaowuList.setAdapter(mHaowuAdapter);
		
		mShangouAdapter=new IndexShangouAdapter(mContext, shangous);
		mShangouList.setAdapter(mShangouAdapter);
		
		mBannerVp.bindIndicator(mBannerIn);
		mRefreshView.setOnRefreshListener(this);
		// The horizontal LinearLayoutManager makes the activity strip scroll sideways.
		mActivityList.setLayoutManager(new LinearLayoutManager(mContext, LinearLayoutManager.HORIZONTAL, false));
		
		mBannerVp.setWheel(true);
		mBannerVp.setTime(4000);
		mBannerVp.setCycle(true);
	}

	private void initListener() {
		
		View.OnClickListener onClickListener=new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent=new Intent();
				Class startClass=null;
			// One listener serves all six views, and the switch picks the target screen and extras
			// by view id. Ids with no case leave startClass null, and nothing is started.
			switch (v.getId()) {
			case R.id.index_button_qingbao:
				startClass=ArticleListMainActivity.class;				
				// ArticleListMainActivity opens from two buttons, which are told apart by the
				// action extra, 1 or 2.
				intent.putExtra("action", 1);
				break;
			case R.id.index_button_haowu:
				startClass=ArticleListMainActivity.class;
				intent.putExtra("action", 2);
				break;
			case R.id.index_button_shop:
				startClass=BrandMainActivity.class;
				intent.putExtra("type", 2);
				break;
			case R.id.index_shangou_more:
				startClass=GoodListActiviy.class;			
				break;
				
			default:
				break;
			}
			
			if(startClass!=null){
				intent.setClass(getActivity(), startClass);
				startActivity(intent);
			}
			
			}
		};
		mQingbaoArea.setOnClickListener(onClickListener);
		mHaowuArea.setOnClickListener(onClickListener);
		mShopArea.setOnClickListener(onClickListener);
		mActivityMore.setOnClickListener(onClickListener);
		mShangouMore.setOnClickListener(onClickListener);
		mHaowuMore.setOnClickListener(onClickListener);
	}

	private void initData() {
		
	}

	@Override
	public void completeRefresh() {
	}
	
	private void clearAllList(){
		cycThemeList.clear();
		activitys.clear();
		shangous.clear();
		products.clear();
	}
	
	private void toCategoryBanner(List<Banner> list){
		for(Banner banner:list){
			// An exact zone match sorts a banner into one of three lists, and unknown zones fall
			// through.
			switch (banner.getZone()) {
			case "首页焦点":
				cycThemeList.add(banner);
				break;
			case "首页侧滑":
				activitys.add(banner);
				break;
			case "闪购商品":
				shangous.add(banner);
				break;
			default:
				break;
			}
			// Products use a substring test instead, so every zone containing that text feeds the
			// same list.
			if(banner.getZone().indexOf("主题商品")!=-1){
				products.add(banner);
			}
		}
	}
	
	/**
	 * Builds the pager pages as [last, all banners, first], so there is one copy at each end for
	 * wrapping. For example, A,B,C becomes C,A,B,C,A. With no focus banner, the pager and its
	 * indicator are hidden.
	 */
	private void bannerRefresh(){
		//banner页
		int length=cycThemeList.size();
		mBannerVp.setVisibility(length==0?View.GONE:View.VISIBLE);
		mBannerIn.setVisibility(length==0?View.GONE:View.VISIBLE);
		if(length==0){
			return;
		}
		views.clear();
		// Page 0 is a copy of the last banner, which is why the click listener subtracts one from
		// the page position.
		views.add(ViewFactory.getImageView(mContext, cycThemeList.get(length-1).getThumnail()));
		for(int i=0;i<length;i++){
			com.evsara.zhongcaomei.index.index.request.Banner.ThumnailBean thumnailBean
			=new com.evsara.zhongcaomei.index.index.request.Banner.ThumnailBean();
			thumnailBean.setPath(cycThemeList.get(i).getThumnail().getPath());
			views.add(ViewFactory.getImageView(mContext, cycThemeList.get(i).getThumnail()));
		}
		views.add(ViewFactory.getImageView(mContext, cycThemeList.get(0).getThumnail()));
		// The click listener goes in with the pages and maps a tapped page back to its banner.
		mBannerVp.setData(views, mAdCycleViewListener);
		
	}
	
	private void notifyAllAdapter(){
		mActivityAdapter.notifyDataSetChanged();
		mShangouAdapter.notifyDataSetChanged();
		mHaowuAdapter.notifyDataSetChanged();
	}
	
	private CustemCycleViewPager.ImageCycleViewListener mAdCycleViewListener = new CustemCycleViewPager.ImageCycleViewListener() {
		@Override
		public void onImageClick(int position, View imageView) {
			// Page positions count the leading copy, so position-1 is the banner index. With A,B,C
			// the pages are C,A,B,C,A, and page 2 maps to B at index 1.
			if(mBannerVp.isCycle()){
				cycThemeList.get(position-1).jumpTo(mContext);
			}
		}
	};
	
	private void dataRefresh(){
		// The callback runs once per response and stops the refresh spinner whether or not the
		// request failed.
		BannerRequest.getBanner(new BannerRequest.OnBannerListGetListener() {
			
			@Override
			public void onListLoad(List<Banner> list, VolleyError error) {
				if (mRefreshView != null)
					mRefreshView.finishRefreshing();
				// On error the old lists, adapters and pages are left as they were.
				if (error == null) {
					// Clearing before sorting makes a refresh replace the data instead of
					// appending to it. Adapters are notified before the pager is rebuilt, and then
					// the scroll view returns to the top.
					clearAllList();
					toCategoryBanner(list);
					notifyAllAdapter();
					bannerRefresh();
					mParentScroll.smoothScrollTo(0, 0);
				} 
			}
		}, mContext.getClass().getSimpleName());
	}

	@Override
	public void refreshing() {
		dataRefresh();
	}
}
