/*
 * Shows goods matching a search keyword in a pull-to-refresh grid and opens the goods detail
 * screen on tap. Pages come from TradeRequest by keyword and page number. Pull-down reloads page 1
 * and replaces the list; pull-up requests the next page and appends it. The goodses list feeds the
 * adapter and the click handler, so grid positions index straight into it.
 */
package com.evsara.zhongcaomei.search;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.evsara.zhongcaomei.R;
import com.evsara.zhongcaomei.model.Goods;
import com.evsara.zhongcaomei.mywidget.autogridview.PullToRefreshBase;
import com.evsara.zhongcaomei.mywidget.autogridview.PullToRefreshGridView;
import com.evsara.zhongcaomei.trade.adapter.GoodGridViewAdapter;
import com.evsara.zhongcaomei.trade.good.GoodsDetailActivity;
import com.evsara.zhongcaomei.trade.request.TradeInterface;
import com.evsara.zhongcaomei.trade.request.TradeRequest;

import java.util.ArrayList;
import java.util.List;

public class SearchGoodFragment extends Fragment implements
		PullToRefreshBase.OnRefreshListener2, AdapterView.OnItemClickListener{

	private Context context;

	private LayoutInflater mInflater;
	private View parentView;
	/**
	 * Page last requested; 1 is the first.
	 */
	private int page;
	private String searchText;
	// 用来装搜索到的
	private List<Goods> goodses = new ArrayList<Goods>();
	private GoodGridViewAdapter adapter;
	private PullToRefreshGridView gridViewAnim;
	private TextView noresult;

	/**
	 * The keyword goes into the arguments bundle, which Android keeps when it recreates the
	 * fragment.
	 */
	public static SearchGoodFragment newInstance(String searhText) {
		Bundle bundle = new Bundle();
		bundle.putString("keyword", searhText);
		SearchGoodFragment fragmentMain = new SearchGoodFragment();
		fragmentMain.setArguments(bundle);
		return fragmentMain;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		Bundle bundle = getArguments();

		// Arguments are read only while searchText is empty, so a keyword already held by this
		// instance survives a rebuilt view.
		if (bundle != null && TextUtils.isEmpty(searchText)) {
			searchText = bundle.getString("keyword");
		}

		context = getActivity();
		mInflater = inflater;
		parentView = mInflater.inflate(R.layout.search_result_main, null);

		gridViewAnim = (PullToRefreshGridView) parentView
				.findViewById(R.id.search_result_grid);
		noresult = (TextView) parentView
				.findViewById(R.id.search_result_noresult);

		adapter = new GoodGridViewAdapter(context);
		gridViewAnim.setAdapter(adapter);
		gridViewAnim.setOnRefreshListener(this);
		gridViewAnim.setOnItemClickListener(this);
		// With an empty keyword no request is made and the grid starts empty.
		if (searchText != null && !"".equals(searchText)) {
			goodses.clear();
			page = 1;
			// The first load goes through getData, which appends and never touches the no-result
			// text; only onPullDownToRefresh switches between the grid and that text.
			getData();
		}
		return parentView;
	}

	private void getData()
	{
		TradeRequest.getInstance().searchGoodList(searchText, page, new TradeInterface.OnGetGoodsListListener() {
			@Override
			public void done(List<Goods> pageGoods, VolleyError volleyError) {

				if(volleyError == null && pageGoods != null && pageGoods.size()>0) {
					goodses.addAll(pageGoods);
					adapter.setproducts(goodses);
					// onLoadComplete gets the size of the page just received, or 0 when a page is
					// empty or failed.
					gridViewAnim.onLoadComplete(pageGoods.size());
				}else{
					gridViewAnim.onLoadComplete(0);
				}
			}
		},getClass().getSimpleName());
	}

	@Override
	public void onPullDownToRefresh(PullToRefreshBase refreshView) {
        // The list is cleared only when the response arrives, so the grid and the list stay in
        // step until the adapter is handed the new list.
		page = 1;
		TradeRequest.getInstance().searchGoodList(searchText, page, new TradeInterface.OnGetGoodsListListener() {
			@Override
			public void done(List<Goods> pageGoods, VolleyError volleyError) {

				goodses.clear();
				if(volleyError == null && pageGoods != null && pageGoods.size()>0) {
					goodses.addAll(pageGoods);
					adapter.setproducts(goodses);
					gridViewAnim.onLoadComplete(pageGoods.size());
					noresult.setVisibility(View.GONE);
					gridViewAnim.setVisibility(View.VISIBLE);
				}else{
					noresult.setVisibility(View.VISIBLE);
					gridViewAnim.setVisibility(View.GONE);
					gridViewAnim.onLoadComplete(0);
				}
			}
		},getClass().getSimpleName());
	}

	@Override
	public void onPullUpToRefresh(PullToRefreshBase refreshView) {
		// page is raised before the request, so getData asks for the next page, e.g. 1 becomes 2
		// on the first pull-up.
		page++;
		getData();
	}

	@Override
	public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
		Intent intent = new Intent();
		intent.setClass(context, GoodsDetailActivity.class);
		// The id is sent as a string extra named "productid", read from goodses at the tapped
		// position.
		intent.putExtra("productid", "" + goodses.get(position).getId());
		startActivity(intent);
	}
}
