/*
 * Binds addresses to list rows and forwards taps on each row's three button areas to a single
 * listener as an action code with the row position. Code 1 (set default) is sent only for
 * addresses that are not already default, code 2 is edit and code 3 is delete. The list is
 * replaced wholesale through setList, which triggers a redraw. Rows reuse their inflated views
 * through a ViewHolder stored in the view's tag.
 */
package com.evsara.zhongcaomei.trade.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.evsara.zhongcaomei.R;
import com.evsara.zhongcaomei.model.Address;

import java.util.ArrayList;
import java.util.List;

/**
 * desc：地址适配器
 */
public class AddressAdapter extends BaseAdapter {
	private Context context;
	private ViewHolder holder;
	private List<Address> list = new ArrayList<Address>();
	/**
	 * Holds the icon of the most recently bound default row.
	 */
	private ImageView cuurrentMorenIc;
	/**
	 * While this is null, taps on the row buttons are ignored.
	 */
	private onAddressItemOnclick onAddressItemOnclick;

	public interface onAddressItemOnclick {

		/**
		 * @param view 当前默认图标
		 */
		public void onclick(ImageView view, int action, int position);
	}

	public void setOnAddressItemOnclick(onAddressItemOnclick onAddressItemOnclick) {
		this.onAddressItemOnclick = onAddressItemOnclick;
	}

	public void setList(List<Address> list) {
		this.list = list;
		notifyDataSetChanged();
	}

	public AddressAdapter(Context context) {
		this.context = context;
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
		// The list is read with no null check; the view calls this only for positions below
		// getCount.
		final Address address = list.get(position);
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = holder.view;
			// The holder is kept as the tag so a recycled row can skip inflating and looking up
			// its views again.
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		holder.nameView.setText(address.getConsignee() + "  "
				+ address.getPhonenum());

		holder.addressView.setText(address.getProvince() + " "
				+ address.getCity() + " " + address.getZone() + " "
				+ address.getBlock());

		// Both branches set the icon because a recycled row still shows the previous address's
		// state.
		if (!address.isdefalut()) {

			holder.morenIc.setImageResource(R.mipmap.trade_morenaddress_empty);

		} else {
			holder.morenIc.setImageResource(R.mipmap.trade_morendizhi_choose);
			cuurrentMorenIc = holder.morenIc;
		}
		// Listeners are attached again on every bind so each closure captures the current address
		// and position.
		holder.morenLay.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				if (onAddressItemOnclick != null && !address.isdefalut()) {
					// The icon is looked up inside the clicked layout and handed to the listener
					// with the action code.
					ImageView imageView = (ImageView) v
							.findViewById(R.id.morendizhiic);
					onAddressItemOnclick.onclick(imageView, 1, position);
				}
			}
		});

		holder.bianjiLay.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (onAddressItemOnclick != null) {
					ImageView imageView = (ImageView) v
							.findViewById(R.id.morendizhiic);
					onAddressItemOnclick.onclick(imageView, 2, position);
				}
			}
		});
		holder.shanchuLay.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (onAddressItemOnclick != null) {
					ImageView imageView = (ImageView) v
							.findViewById(R.id.morendizhiic);
					onAddressItemOnclick.onclick(imageView, 3, position);
				}
			}
		});

		return convertView;
	}

	private class ViewHolder {
		private TextView nameView;
		private TextView addressView;
		View view;
		private ImageView morenIc;
		private LinearLayout morenLay;
		private LinearLayout bianjiLay;
		private LinearLayout shanchuLay;

		public ViewHolder() {
			init();
		}

		public void init() {
			// Each new holder inflates its own row layout without a parent.
			view = LayoutInflater.from(context).inflate(
					R.layout.item_trade_addresslist, null);
			nameView = (TextView) view.findViewById(R.id.address_name);
			addressView = (TextView) view.findViewById(R.id.address_adddress);
			morenIc = (ImageView) view.findViewById(R.id.morendizhiic);
			morenLay = (LinearLayout) view.findViewById(R.id.address_morenlay);
			bianjiLay = (LinearLayout) view.findViewById(R.id.address_bianjilay);
			shanchuLay = (LinearLayout) view
					.findViewById(R.id.address_shanchulay);

		}
	}
}
