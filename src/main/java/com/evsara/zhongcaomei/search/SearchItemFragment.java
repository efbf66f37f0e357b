/*
 * Shows items matching a search keyword in a pull-to-refresh grid, loading pages through
 * HttpHelp.getSearchItem. Network callbacks do not touch views; they post a Message to handler.
 * There, what 1 replaces the list with page 1, 2 appends a later page, and any other value leaves
 * the list unchanged. Every message, failures included, ends with adapter.setItems and
 * onRefreshComplete, so the refresh indicator stops.
 */
package com.evsara.zhongcaomei.search;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.evsara.zhongcaomei.R;
import com.evsara.zhongcaomei.model.Item;
import com.evsara.zhongcaomei.mywidget.autogridview.PullToRefreshBase;
import com.evsara.zhongcaomei.mywidget.autogridview.PullToRefreshGridView;
import com.evsara.zhongcaomei.search.adapter.ResultAutoGridAdapter;
import com.evsara.zhongcaomei.utils.filetool.HttpHelp;
import com.evsara.zhongcaomei.utils.filetool.HttpInterface;

import java.util.ArrayList;
import java.util.List;

public class SearchItemFragment extends Fragment implements
		PullToRefreshBase.OnRefreshListener2{

	private Context context;
	
	private LayoutInflater mInflater;
	private View parentView;
	private int page;
	private String searchText;
	//用来装搜索到的
	private List<Item> items = new ArrayList<Item>();
	private ResultAutoGridAdapter adapter;
	private PullToRefreshGridView resultGridView;
	private TextView noresult;
	
	public static SearchItemFragment newInstance(String searhText) {
		Bundle bundle = new Bundle();
		bundle.putString("keyword", searhText);
		SearchItemFragment fragmentMain = new SearchItemFragment();
		fragmentMain.setArguments(bundle);
		return fragmentMain;
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		Bundle bundle = getArguments();
		
		if (bundle != null && TextUtils.isEmpty(searchText)) {
			searchText = bundle.getString("keyword");
		}
		
		context = getActivity();
		mInflater = inflater;
		parentView = mInflater.inflate(R.layout.search_result_main, null);
		
		resultGridView = (PullToRefreshGridView) parentView.findViewById(R.id.search_result_grid);
		noresult = (TextView)parentView.findViewById(R.id.search_result_noresult);

		adapter = new ResultAutoGridAdapter(context, items, mInflater);
		resultGridView.setAdapter(adapter);
		resultGridView.setOnRefreshListener(this);
		if (searchText != null && !"".equals(searchText)) {
			 // The first load reuses the pull-down path; refreshView is never read, so null is
			 // accepted.
			 onPullDownToRefresh(null);
		}
		return parentView;
	}
	/**
	 * Built without a Looper argument, so it runs messages on the thread that created the
	 * fragment, normally the main thread where view updates belong.
	 */
	private Handler handler = new Handler()
	{
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// Case 3 also carries the list in obj but falls into default, so nothing is added.
			ArrayList<Item> result = (ArrayList<Item>)msg.obj;
			switch (msg.what) {
			case 1:
				noresult.setVisibility(View.GONE);
				resultGridView.setVisibility(View.VISIBLE);
				items.clear();
				items.addAll(result);
				break;
			case 2:
				noresult.setVisibility(View.GONE);
				resultGridView.setVisibility(View.VISIBLE);
				items.addAll(result);
				break;
			default:
				break;
			}
			adapter.setItems(items);
			resultGridView.onRefreshComplete();
		}
	};
		
	@Override
	public void onPullDownToRefresh(PullToRefreshBase refreshView) {
		
		page = 1;
		HttpHelp.getInstance().getSearchItem(searchText, page, new HttpInterface.onSearchItemListener() {
			@Override
			public void onSearchDone(List<Item> itemList, VolleyError error) {
				if(itemList != null && itemList.size() > 0 && error == null)
				{
					// 第一页：替换已有结果
					Message msg = handler.obtainMessage();
					msg.what = 1;
					msg.obj = itemList;
					handler.sendMessage(msg);
				}else{
					Message msg = handler.obtainMessage();
					// A failed or empty first page keeps the earlier results and only stops the
					// refresh indicator.
					msg.what = 3;
					msg.obj = itemList;
					handler.sendMessage(msg);
				}
			}
		},context.getClass().getSimpleName());
	}

	@Override
	public void onPullUpToRefresh(PullToRefreshBase refreshView) {
		// page rises before the request and drops back on error, so the next pull-up retries the
		// same page: a failed page 3 resets page to 2, and the next pull asks for 3 again.
		page ++;
		HttpHelp.getInstance().getSearchItem(searchText, page, new HttpInterface.onSearchItemListener() {
			@Override
			public void onSearchDone(List<Item> itemList, VolleyError error) {
				// A later page is appended whenever there was no error, with no check that
				// itemList has entries.
				if(error == null)
				{
					Message msg = handler.obtainMessage();
					msg.what = 2;
					msg.obj = itemList;
					handler.sendMessage(msg);
				}else{
					page --;
					Message msg = handler.obtainMessage();
					msg.what = 3;
					msg.obj = itemList;
					handler.sendMessage(msg);
				}
			}
		},context.getClass().getSimpleName());
	}
}
