/*
 * Shows products in a pull-to-refresh grid, loading page 1 on open and on pull-down, and the next
 * page on pull-up. Each network callback posts a Message to handler, which replaces or appends to
 * the shared products list and refreshes the adapter, so list changes happen on the main thread.
 * page tracks the last page loaded, and a tap opens the detail screen for the tapped product.
 */
package com.evsara.zhongcaomei.brand;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import com.android.volley.VolleyError;
import com.evsara.zhongcaomei.R;
import com.evsara.zhongcaomei.brand.adapter.ProductGridViewAdapter;
import com.evsara.zhongcaomei.model.Product;
import com.evsara.zhongcaomei.mywidget.autogridview.PullToRefreshBase;
import com.evsara.zhongcaomei.mywidget.autogridview.PullToRefreshGridView;
import com.evsara.zhongcaomei.utils.filetool.HttpHelp;
import com.evsara.zhongcaomei.utils.filetool.HttpInterface;

import java.util.ArrayList;
import java.util.List;

public class ProductFragmentMain extends Fragment implements PullToRefreshBase.OnRefreshListener2, AdapterView.OnItemClickListener{
	
	private View parentView; 
	private Context context;
	private PullToRefreshGridView gridViewAnim;
	private ArrayList<Product> products = new ArrayList<Product>();
	private ProductGridViewAdapter adapter; 
	 
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		context = getActivity();  
		parentView = inflater.inflate(R.layout.product_main, null); 
		
		gridViewAnim = (PullToRefreshGridView)parentView.findViewById(R.id.product_main_gridview); 
		adapter = new ProductGridViewAdapter(context, products);
		gridViewAnim.setAdapter(adapter);
		gridViewAnim.setOnRefreshListener(this); 
		gridViewAnim.setOnItemClickListener(this);
		
		//刷新
		onPullDownToRefresh(null);
		
		// The refresh started above with a null view fills the grid later through handler, after
		// this view has been returned.
		return parentView;
	}
	
	/**
	 * Code 1 replaces the list, code 2 appends and code 3 leaves it unchanged; every code
	 * refreshes the adapter and ends loading with the result size, or with 0 when obj is null.
	 */
	private Handler handler = new Handler() {
		@SuppressWarnings("unchecked")
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			ArrayList<Product> result = (ArrayList<Product>) msg.obj;
			switch (msg.what) {
			case 1:
				gridViewAnim.setVisibility(View.VISIBLE);
				products.clear();
				products.addAll(result);
				break;
			case 2:
				gridViewAnim.setVisibility(View.VISIBLE);
				products.addAll(result);
				break;
			default:
				break;
			}
			adapter.setproducts(products);
			if (result != null) {
				gridViewAnim.onLoadComplete(result.size());
			} else {
				gridViewAnim.onLoadComplete(0);
			}
		}

	};

	/**
	 * Holds the last page loaded successfully; pull-up increments it before the request and rolls
	 * it back when nothing arrives, so page 3 requests 4 and returns to 3 on an empty reply.
	 */
	int page = 1;

	@Override
	public void onPullDownToRefresh(PullToRefreshBase refreshView) {
		// Page 1 replaces the list under code 1 only when it arrives, so a failed reload keeps the
		// current list.
		HttpHelp.getInstance().getProduct(1,
				new HttpInterface.OnGetProductListListener() {

					@Override
					public void onDone(List<Product> products, VolleyError error) {
						if (products != null && products.size() > 0
								&& error == null) {
							// page resets to 1 only on a non-empty reply, so after a failed
							// refresh, later pull-ups continue from the old page.
							page = 1;
							Message msg = handler.obtainMessage();
							msg.what = 1;
							msg.obj = products;
							handler.sendMessage(msg);
						} else {
							Message msg = handler.obtainMessage();
							msg.what = 3;
							msg.obj = products;
							handler.sendMessage(msg);
						}
					} 
				},context.getClass().getSimpleName());
	}

	@Override
	public void onPullUpToRefresh(PullToRefreshBase refreshView) {
		page = page + 1;
		HttpHelp.getInstance().getProduct(page,
				new HttpInterface.OnGetProductListListener() {

					@Override
					public void onDone(List<Product> products, VolleyError error) {
						if (products != null && products.size() > 0
								&& error == null) {
							Message msg = handler.obtainMessage();
							msg.what = 2;
							msg.obj = products;
							handler.sendMessage(msg);
						} else {
							page = page - 1;
							Message msg = handler.obtainMessage();
							msg.what = 3;
							msg.obj = products;
							handler.sendMessage(msg);
						}
					}
				},context.getClass().getSimpleName());

	}

	@Override
	public void onItemClick(AdapterView<?> adapterView, View view, int position,
			long id) {
		Intent intent = new Intent();
		intent.setClass(context, ProductDetailActivity.class);
		intent.putExtra("action", 1);
		// The position indexes products directly, and the id is sent as a string because
		// ProductDetailActivity reads "productid" as a string extra and requires it for action 1.
		intent.putExtra("productid", "" + products.get(position).getId());
		startActivity(intent);
	}

}
