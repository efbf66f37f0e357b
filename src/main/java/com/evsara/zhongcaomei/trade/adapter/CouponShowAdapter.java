/*
 * Binds coupons to a lighter row that shows only value, name and description, with no dates and no
 * availability colouring. A divider line is hidden above the first row and shown above every later
 * one. Views are reused through a ViewHolder kept in each row's tag.
 */
package com.evsara.zhongcaomei.trade.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.evsara.zhongcaomei.R;
import com.evsara.zhongcaomei.model.Coupon;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

/**
 * desc：优惠券展示适配器
 */
public class CouponShowAdapter extends BaseAdapter {
	private Context context;
	private ViewHolder holder;
	private List<Coupon> list = new ArrayList<Coupon>();
	DecimalFormat decimalFormat;

	public CouponShowAdapter(Context context) {
		this.context = context;
		decimalFormat = new DecimalFormat("0.00");
	}

	public void setList(List<Coupon> list) {
		this.list = list;
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		// A null list counts as empty, so nothing is drawn.
		return (list == null || list.size() == 0) ? 0 : list.size();
	}

	@Override
	public Object getItem(int position) {
		return (list == null || list.size() == 0) ? null : list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		Coupon coupon = list.get(position);
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = holder.view;
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// Both branches set visibility because a recycled row may come from a different position.
		if (position == 0) {
			holder.lineLay.setVisibility(View.GONE);
		} else
			holder.lineLay.setVisibility(View.VISIBLE);
		// The value is formatted with two decimals before being shown in yuan.
		String price = decimalFormat.format(coupon.getCouponTemplate()
				.getPriceOrdiscount());

		holder.priceview.setText("￥" + price);
		// Type 3 is a discount: a value of "0.85" is shown as roughly 8.5 followed by 折, with any
		// comma separator turned into a dot first so it parses.
		if (coupon.getCouponTemplate().getType() == 3) {
			float d = Float.valueOf(price.replace(',', '.')) * 10;
			holder.priceview.setText(d + "折");
		}
		holder.nameview.setText(coupon.getCouponTemplate().getName());

		holder.descritionview
				.setText(coupon.getCouponTemplate().getDescription());

		return convertView;
	}

	private class ViewHolder {
		private TextView priceview;
		private TextView nameview;
		private TextView descritionview;
		private LinearLayout lineLay;
		View view;

		public ViewHolder() {
			init();
		}

		public void init() {
			view = LayoutInflater.from(context).inflate(
					R.layout.item_coupon_poplist, null);
			lineLay = (LinearLayout) view.findViewById(R.id.item_coupon_linelay);
			priceview = (TextView) view.findViewById(R.id.item_coupon_price);
			nameview = (TextView) view.findViewById(R.id.item_coupon_name);
			descritionview = (TextView) view
					.findViewById(R.id.item_coupon_descrition);

		}
	}
}
