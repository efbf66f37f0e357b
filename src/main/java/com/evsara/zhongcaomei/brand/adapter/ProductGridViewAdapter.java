/*
 * Fills a two-column product grid in which each cell shows the product's first image, its title
 * and a price. The constructor sizes square image cells once from the screen width. getView reuses
 * recycled cells through a holder stored in the view tag, then binds the image URL, title and
 * price for the position. setproducts replaces the list and triggers a redraw.
 */
package com.evsara.zhongcaomei.brand.adapter;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.evsara.zhongcaomei.R;
import com.evsara.zhongcaomei.UserContext;
import com.evsara.zhongcaomei.model.Product;
import com.evsara.zhongcaomei.utils.InterfaceUri;
import com.evsara.zhongcaomei.utils.Utils;

import java.util.ArrayList;

public class ProductGridViewAdapter extends BaseAdapter {
	private LinearLayout.LayoutParams para;
	private Context context;
	/**
	 * Shared holder field, reassigned on every getView call, so it only refers to the row
	 * currently being bound.
	 */
	private ViewHolder holder;
	private ArrayList<Product> products = new ArrayList<>();
	private String url;
	private int count;

	public ProductGridViewAdapter(Context context, ArrayList<Product> products) {
		this.context = context;
		this.products = products;
		int w = UserContext.getInstance().getWidth();
		// Two columns share the width left after three 13dp gaps; if dip2px turns 13 into 39 on a
		// 1080-pixel screen, each cell is (1080 - 117) / 2 = 481 pixels square.
		int mw = (w - Utils.dip2px(context, 13) * 3) / 2;
		para = new LinearLayout.LayoutParams(mw, mw);
	}

	public void setproducts(ArrayList<Product> products) {
		this.products = products;
		this.notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return (products == null || products.size() == 0) ? 0 : products.size();
	}

	@Override
	public Object getItem(int i) {
		return (products == null || products.size() == 0) ? null : products
				.get(i);
	}

	@Override
	public long getItemId(int i) {
		return i;
	}

	@Override
	public View getView(int postion, View view, ViewGroup viewGroup) {
		// A new holder is made on each call, but it is replaced by the tagged holder when the view
		// is recycled.
		holder = new ProductGridViewAdapter.ViewHolder();
		Product p = products.get(postion);
		if (view == null) {
			view = LayoutInflater.from(context).inflate(
					R.layout.item_product_gridview, null);
			holder.mainView = (SimpleDraweeView) view
					.findViewById(R.id.item_product_gridview_pic);
			holder.mainView.setLayoutParams(para);
			holder.title = (TextView) view
					.findViewById(R.id.item_product_gridview_title);
			holder.price = (TextView) view
					.findViewById(R.id.item_product_gridview_price);
			view.setTag(holder);
		} else {
			holder = (ProductGridViewAdapter.ViewHolder) view.getTag();
		}
		// Each product needs at least one image model; the thumbnail size passed is 165dp
		// converted to pixels.
		holder.mainView
				.setImageURI(Uri.parse(InterfaceUri.QINIUSERVER
						+ p.getImageModels().get(0).getPath()
						+ InterfaceUri.QINIUHEADIMG(Utils.dip2px(context, 165))));
		String price = null;
		// The promo price is shown only when it is non-empty and parses to more than zero. An
		// empty, zero or negative promo falls back to the regular price, and a non-numeric one
		// makes Float.valueOf throw NumberFormatException.
		if (!TextUtils.isEmpty(p.getPromoPrice())) {
			if (Float.valueOf(p.getPromoPrice()) > 0.0f) {
				price = p.getPromoPrice();
			} else {
				price = p.getPrice();
			}
		} else {
			price = p.getPrice();
		}
		holder.price.setText("￥ " + price);
		holder.title.setText(p.getTitle());
		return view;
	}

	private class ViewHolder {
		SimpleDraweeView mainView;
		TextView title;
		TextView price;
	}

}
