/*
 * Binds coupons to rows that show the value, name, description and validity dates. The
 * one-argument constructor shows every coupon in normal colours. The two-argument constructor
 * takes an order total and turns on choose mode, in which a coupon is drawn grey when its minimum
 * spend is above the total or when it has not started yet. The current time is captured once, when
 * the adapter is built.
 */
package com.evsara.zhongcaomei.trade.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.evsara.zhongcaomei.R;
import com.evsara.zhongcaomei.model.Coupon;
import com.evsara.zhongcaomei.utils.Utils;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

/**
 * desc：优惠券适配器
 */
public class CouponAdapter extends BaseAdapter {
	private Context context;
	private ViewHolder holder;
	private List<Coupon> list = new ArrayList<Coupon>();
	/**
	 * desc：是否显示优惠券失效
	 *
	 */
	private boolean choose = false;

	/**
	 * Order total compared against each coupon's limit price; it is set only by the two-argument
	 * constructor.
	 */
	private double priceall;
	DecimalFormat decimalFormat;

	/**
	 * cal holds the moment the adapter was built; c2 is reused for each row's start time.
	 */
	Calendar cal;
	Calendar c2;

	public CouponAdapter(Context context) {
		this.context = context;
		decimalFormat = new DecimalFormat("0.00");
		choose = false;
		cal = Calendar.getInstance();
		c2 = Calendar.getInstance();
		cal.setTime(new Date());
	}

	public CouponAdapter(Context context, double priceall) {
		this.context = context;
		decimalFormat = new DecimalFormat("0.00");
		choose = true;
		this.priceall = priceall;
		cal = Calendar.getInstance();
		c2 = Calendar.getInstance();
		cal.setTime(new Date());
	}

	public void setList(List<Coupon> list) {
		this.list = list;
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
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

		// The value is formatted with exactly two decimals, so 5 becomes "5.00".
		String price = decimalFormat.format(coupon.getCouponTemplate()
				.getPriceOrdiscount());

		holder.priceview.setText("￥" + price);
		// Type 3 is shown as a discount: a formatted value of "0.85" becomes roughly 8.5 followed
		// by 折 instead of a yuan price.
		if (coupon.getCouponTemplate().getType() == 3) {
			// A comma is swapped for a dot because the default-locale DecimalFormat may use a
			// comma, which Float.valueOf cannot parse.
			float d = Float.valueOf(price.replace(',', '.')) * 10;
			holder.priceview.setText(d + "折");
		}
		holder.nameview.setText(coupon.getCouponTemplate().getName());

		holder.descritionview
				.setText(coupon.getCouponTemplate().getDescription());

		holder.dateview.setText(Utils.getOrderListDate(coupon.getStart_at())
				+ " - " + Utils.getOrderListDate(coupon.getEnd_at()));

		c2.setTime(Utils.getcompareDate(coupon.getStart_at()));
		// In choose mode a total of 80 against a limit of 100 greys the row, and so does a coupon
		// starting tomorrow whatever the total.
		if (choose
				&& ((priceall < coupon.getCouponTemplate().getLimitPrice()) || (cal
						.compareTo(c2) < 0))) {
			holder.priceview.setTextColor(context.getResources().getColor(
					R.color.login_mask));
			holder.nameview.setTextColor(context.getResources().getColor(
					R.color.login_mask));
			holder.descritionview.setTextColor(context.getResources().getColor(
					R.color.login_mask));

		} else {
			// Colours are set in both branches because a recycled row may still carry the grey
			// from a dimmed coupon.
			holder.priceview.setTextColor(context.getResources().getColor(
					R.color.index_pink));
			holder.nameview.setTextColor(context.getResources().getColor(
					R.color.set_header_bg));
			holder.descritionview.setTextColor(context.getResources().getColor(
					R.color.login_mask));
		}

		return convertView;
	}

	private class ViewHolder {
		private TextView priceview;
		private TextView nameview;
		private TextView descritionview;
		private TextView dateview;
		View view;

		public ViewHolder() {
			init();
		}

		public void init() {
			view = LayoutInflater.from(context).inflate(
					R.layout.item_couponlist, null);
			priceview = (TextView) view.findViewById(R.id.item_coupon_price);
			nameview = (TextView) view.findViewById(R.id.item_coupon_name);
			descritionview = (TextView) view
					.findViewById(R.id.item_coupon_descrition);
			dateview = (TextView) view.findViewById(R.id.item_coupon_date);

		}
	}
}
