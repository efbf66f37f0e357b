/*
 * Lays out a shop's products as list rows that repeat in groups of three: one wide single-product
 * row, then two rows with two products side by side, so each group uses five products. getCount
 * turns the product count into a row count. getView maps a row to one or two product indexes and
 * builds a new OneViewHolder, which inflates and fills the matching layout and opens the product
 * detail screen when a picture is tapped. setListViewHeight measures every row to give the
 * ListView a fixed height.
 */
package com.evsara.zhongcaomei.brand.adapter;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.evsara.zhongcaomei.R;
import com.evsara.zhongcaomei.UserContext;
import com.evsara.zhongcaomei.brand.ProductDetailActivity;
import com.evsara.zhongcaomei.model.Product;
import com.evsara.zhongcaomei.utils.ConfigConstants;
import com.evsara.zhongcaomei.utils.InterfaceUri;
import com.evsara.zhongcaomei.utils.Utils;

import java.util.ArrayList;
import java.util.List;

public class ShopDetailAdapter extends BaseAdapter {

	private Context context;
	private List<Product> products;
	private RelativeLayout.LayoutParams params;
	private int vh1_height;
	private int mWidth;
	private int vh2_height;
	private int vh2_width;
	/**
	 * These are static, so each constructor call overwrites them for all instances and the static
	 * OneViewHolder can read them; the newest adapter's sizes apply to every row built afterwards.
	 * qiniutail sizes the half-width two-item pictures, and qiniutail1 sizes the full-width single
	 * picture.
	 */
	private static String qiniutail;
	private static String qiniutail1;

	public ShopDetailAdapter(Context context, List<Product> products) {
		this.context = context;
		this.products = products;
		mWidth = UserContext.getInstance().getWidth();
		// Each two-item row splits the screen width in half, so a 1080-pixel screen requests
		// pictures 540 wide.
		vh2_width = mWidth / 2;
		vh1_height = Utils.dip2px(context, 220);
		vh2_height = Utils.dip2px(context, 260);
		qiniutail = "?imageView2/2/w/" + vh2_width + "/h/" + vh2_height
				+ "/format/jpg";
		qiniutail1 = "?imageView2/2/w/" + mWidth + "/h/" + vh1_height
				+ "/format/jpg";
		params = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.MATCH_PARENT,
				RelativeLayout.LayoutParams.WRAP_CONTENT);
		params.setMargins(Utils.dip2px(context, 10), 0,
				Utils.dip2px(context, 10), 0);

	}

	public void setProducts(List<Product> products) {
		this.products = products;
		this.notifyDataSetChanged();
	}

	// Every 5 products form 3 rows: one single-item row and two double-item rows
	@Override
	public int getCount() {
		int result = 0;
		if (products != null) {
			int len = products.size();
			// Products left over after whole blocks of five need extra rows. One leftover takes
			// the single row. Two add a pair row holding one product, and three fill that pair
			// row. Four need a second pair row holding one product.
			int left = len % 5;
			int add = 0;
			switch (left) {
			case 0:
				add = 0;
				break;
			case 1:
				add = 1;
				break;
			case 2:
				add = 2;
				break;
			case 3:
				add = 2;
				break;
			case 4:
				add = 3;
				break;
			}
			// For 7 products this gives 7 / 5 * 3 = 3 rows, plus 2 for the two leftovers, for 5
			// rows; a null list gives 0.
			result = len / 5 * 3 + add;
		}
		return result;
	}

	@Override
	public Object getItem(int i) {
		return (products == null || products.size() == 0) ? null : products
				.get(i);
	}

	@Override
	public long getItemId(int i) {
		return 0;
	}

	int count = 1;

	@Override
	public View getView(int i, View view, ViewGroup viewGroup) {
		// Rows are never recycled: each call inflates a new view through a new holder, and the
		// incoming view is ignored.
		ArrayList<Product> newproducts = new ArrayList<>();
		int type;
		int singleIndex;
		int pairStart;
		// The 1-based number of the block of five this row belongs to.
		int block = i / 3 + 1;
		// Row 0 of each block holds one product, the one at the block start, (block - 1) * 5.
		if (i % 3 == 0) {
			type = 1;
			singleIndex = (block - 1) * 5;
			newproducts.add(products.get(singleIndex));
		} else {
			type = 2;
			// Two-item rows start at 2 * i - block. Rows 1 and 2 give products 1 and 3, and rows 4
			// and 5 give 6 and 8.
			pairStart = 2 * i - block;
			newproducts.add(products.get(pairStart));
			// The last pair row may hold only one product: with 7 products, row 4 starts at 2 * 4
			// - 2 = 6, and index 7 does not exist.
			if (pairStart + 1 < products.size()) {
				newproducts.add(products.get(pairStart + 1));
			}

		}

		OneViewHolder viewHolder = new OneViewHolder(context, type, newproducts);
		return viewHolder.view;
	}

	public void setListViewHeight(ListView listView) {
		ShopDetailAdapter listAdapter = (ShopDetailAdapter) listView
				.getAdapter();
		if (listAdapter != null) {
			// The sum starts at 100 pixels of extra room before any row heights are added.
			int totalHeight = 100;
			try {
				for (int i = 0, len = listAdapter.getCount(); i < len; i++) {
					// Each row is built afresh and measured unconstrained, so this runs the full
					// inflate and image setup for every row.
					View listItem = listAdapter.getView(i, null, listView);
					listItem.measure(0, 0);
					totalHeight += listItem.getMeasuredHeight();
				}
			} catch (RuntimeException ex) {
				ex.printStackTrace();
			}

			ViewGroup.LayoutParams params = listView.getLayoutParams();
			// Adds one divider between each pair of adjacent rows.
			params.height = totalHeight
					+ (listView.getDividerHeight() * (listAdapter.getCount() - 1));
			listView.setLayoutParams(params);
		}
	}

	/**
	 * Owns one row's view. The constructor stores the row type and its one or two products, then
	 * inflates at once, and the same object listens for taps on the row's pictures.
	 */
	private static class OneViewHolder implements View.OnClickListener {
		int type = 1;
		Context context;
		View view;
		SimpleDraweeView mainPicView;
		SimpleDraweeView leftPic;
		SimpleDraweeView rightPic;
		TextView titleView;
		TextView leftTitle;
		TextView dianzanNumView;
		TextView leftDianzanNum;
		TextView rightDianzanNum;
		TextView leftPrice;
		TextView rightPrice;
		TextView rightTitle;
		private ArrayList<Product> products = new ArrayList<>();
		TextView price;
		private RelativeLayout rightLayout;

		public OneViewHolder(Context context, int type,
				ArrayList<Product> products) {
			this.context = context;
			this.type = type;
			this.products = products;
			init();
		}

		public void init() {
			switch (type) {
			case 1:
				view = LayoutInflater.from(context).inflate(
						R.layout.item_shopdetail_vh1, null);
				mainPicView = (SimpleDraweeView) view
						.findViewById(R.id.shopdetail_vh_mainpic);
				mainPicView.setHierarchy(ConfigConstants
						.getGenericDraweeHierarchy(context));
				mainPicView.setOnClickListener(this);
				titleView = (TextView) view
						.findViewById(R.id.shopdetail_vh_itemtitle);
				price = (TextView) view.findViewById(R.id.shopdetail_vh_price);
				dianzanNumView = (TextView) view
						.findViewById(R.id.shopdetail_vh_num);
				// Type 1 shows only products.get(0) with the full-width size suffix; each product
				// needs at least one image model.
				mainPicView.setImageURI(Uri.parse(InterfaceUri.QINIUSERVER
						+ products.get(0).getImageModels().get(0).getPath()
						+ qiniutail1));
				titleView.setText(products.get(0).getTitle());
				price.setText("￥  " + products.get(0).getPrice());
				break;
			case 2:
				view = LayoutInflater.from(context).inflate(
						R.layout.item_shopdetail_vh2, null);
				leftPic = (SimpleDraweeView) view
						.findViewById(R.id.left_shopdetail_vh_mainpic);
				leftPic.setHierarchy(ConfigConstants
						.getGenericDraweeHierarchy(context));
				leftPic.setOnClickListener(this);
				leftDianzanNum = (TextView) view
						.findViewById(R.id.left_shopdetail_vh_num);
				leftPrice = (TextView) view
						.findViewById(R.id.left_shopdetail_vh_price);
				leftTitle = (TextView) view
						.findViewById(R.id.left_shopdetail_vh_itemtitle);
				leftPic.setImageURI(Uri.parse(InterfaceUri.QINIUSERVER
						+ products.get(0).getImageModels().get(0).getPath()
						+ qiniutail));

				leftTitle.setText(products.get(0).getTitle());
				leftPrice.setText("￥  " + products.get(0).getPrice());

				rightLayout = (RelativeLayout) view
						.findViewById(R.id.right_shopdetail_layout);
				// With only one product, the right half is made invisible rather than gone, so it
				// still takes up space and the left item keeps half the width.
				if (products.size() > 1) {
					rightDianzanNum = (TextView) view
							.findViewById(R.id.right_shopdetail_vh_num);
					rightPic = (SimpleDraweeView) view
							.findViewById(R.id.right_shopdetail_vh_mainpic);
					rightPic.setHierarchy(ConfigConstants
							.getGenericDraweeHierarchy(context));
					rightPic.setOnClickListener(this);

					rightPrice = (TextView) view
							.findViewById(R.id.right_shopdetail_vh_price);
					rightTitle = (TextView) view
							.findViewById(R.id.right_shopdetail_vh_itemtitle);
					rightPic.setImageURI(Uri.parse(InterfaceUri.QINIUSERVER
							+ products.get(1).getImageModels().get(0).getPath()
							+ qiniutail));
					rightPrice.setText("￥  " + products.get(1).getPrice());
					rightTitle.setText(products.get(1).getTitle());
				} else {
					rightLayout.setVisibility(View.INVISIBLE);
				}

				break;
			}
		}

		@Override
		public void onClick(View view) {
			Intent intent = new Intent();
			// Picture ids map to product slots: the single and left pictures open product 0, and
			// the right picture opens product 1. The id is sent as a string, together with action
			// 2.
			switch (view.getId()) {
			case R.id.shopdetail_vh_mainpic:
				intent.putExtra("productid", products.get(0).getId() + "");
				intent.putExtra("action", 2);
				intent.setClass(context, ProductDetailActivity.class);
				context.startActivity(intent);
				break;

			case R.id.left_shopdetail_vh_mainpic:
				intent.putExtra("productid", products.get(0).getId() + "");
				intent.putExtra("action", 2);
				intent.setClass(context, ProductDetailActivity.class);
				context.startActivity(intent);
				break;

			case R.id.right_shopdetail_vh_mainpic:
				intent.putExtra("productid", products.get(1).getId() + "");
				intent.putExtra("action", 2);
				intent.setClass(context, ProductDetailActivity.class);
				context.startActivity(intent);
				break;
			}

		}
	}

}
