/*
 * Form for adding or editing one shipping address. The region is picked on three cascading wheels
 * over the fixed PROVINCES, CITIES and ZONES arrays: moving the province wheel reloads the city
 * and zone wheels, moving the city wheel reloads the zone wheel, and the chosen names reach
 * province, city and zone only when the wheel's OK button is pressed. save checks the fields,
 * sends them as JSON through TradeRequest.postAddress, with POST for a new address and PUT for an
 * edited one, and on success returns the saved Address to the caller.
 */
package com.evsara.zhongcaomei.trade;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.DataSetObserver;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.VolleyError;
import com.evsara.zhongcaomei.R;
import com.evsara.zhongcaomei.model.Address;
import com.evsara.zhongcaomei.mywidget.trade_widget.TradeTopBar;
import com.evsara.zhongcaomei.mywidget.trade_widget.cascade.adapter.WheelViewAdapter;
import com.evsara.zhongcaomei.mywidget.trade_widget.cascade.view.OnWheelChangedListener;
import com.evsara.zhongcaomei.mywidget.trade_widget.cascade.view.WheelView;
import com.evsara.zhongcaomei.trade.request.TradeInterface;
import com.evsara.zhongcaomei.trade.request.TradeRequest;
import com.evsara.zhongcaomei.utils.Utils;
import com.evsara.zhongcaomei.utils.base.BaseActivity;
import com.umeng.analytics.MobclickAgent;

import java.util.Arrays;

import org.json.JSONException;
import org.json.JSONObject;
import org.lasque.tusdk.core.TuSdk;

/**
 * desc：新增/编辑收货地址. Extra "address" (Address) edits it; without it a new address is added.
 * On success the result is RESULT_OK with the saved Address as "address".
 */
public class EditAddressActivity extends BaseActivity implements View.OnClickListener, OnWheelChangedListener {

	/**
	 * Also passed as the request tag for postAddress.
	 */
	public static final String TAG = EditAddressActivity.class.getSimpleName();

	// A small region list for the cascade wheels: provinces, their cities, and each city's zones.
	private static final String[] PROVINCES = {"北京市", "上海市", "广东省", "浙江省", "四川省"};
	/**
	 * The arrays are parallel: CITIES[p] holds the cities of PROVINCES[p] and ZONES[p][c] the
	 * zones of CITIES[p][c], so every province needs a city row and every city a zone row, or the
	 * wheels index past the end.
	 */
	private static final String[][] CITIES = {{"北京市"}, {"上海市"}, {"广州市", "深圳市"},
			{"杭州市", "宁波市"}, {"成都市"}};
	private static final String[][][] ZONES = {
			{{"东城区", "西城区", "朝阳区", "海淀区"}},
			{{"黄浦区", "徐汇区", "静安区", "浦东新区"}},
			{{"天河区", "越秀区", "海珠区"}, {"福田区", "南山区", "罗湖区"}},
			{{"上城区", "西湖区", "滨江区"}, {"海曙区", "鄞州区"}},
			{{"锦江区", "青羊区", "武侯区"}}};

	private Context context;
	private Address address;
	private EditText consigneeView, phoneView, blockView;
	private TextView regionView, saveButton;
	private CheckBox defaultBox;
	private View wheelLay;
	private WheelView provinceWheel, cityWheel, zoneWheel;
	/**
	 * Null for a new address until OK is pressed on the wheels; save checks only province, since
	 * OK always sets all three together.
	 */
	private String province, city, zone;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		context = this;
		setContentView(R.layout.edit_address_activity);
		address = (Address) getIntent().getSerializableExtra("address");
		TradeTopBar topBar = (TradeTopBar) findViewById(R.id.edit_address_topbar);
		topBar.setTitle(address == null ? "新增地址" : "编辑地址");
		consigneeView = (EditText) findViewById(R.id.edit_address_consignee);
		phoneView = (EditText) findViewById(R.id.edit_address_phone);
		blockView = (EditText) findViewById(R.id.edit_address_block);
		regionView = (TextView) findViewById(R.id.edit_address_region);
		defaultBox = (CheckBox) findViewById(R.id.edit_address_default);
		saveButton = (TextView) findViewById(R.id.edit_address_save);
		wheelLay = findViewById(R.id.edit_address_wheel_lay);
		provinceWheel = (WheelView) findViewById(R.id.edit_address_province);
		cityWheel = (WheelView) findViewById(R.id.edit_address_city);
		zoneWheel = (WheelView) findViewById(R.id.edit_address_zone);
		regionView.setOnClickListener(this);
		saveButton.setOnClickListener(this);
		findViewById(R.id.edit_address_wheel_ok).setOnClickListener(this);

		// Wheel positions to start on; a new address starts every wheel at the first entry.
		int p = 0, c = 0, z = 0;
		if (address != null) {
			consigneeView.setText(address.getConsignee());
			phoneView.setText(address.getPhonenum());
			blockView.setText(address.getBlock());
			defaultBox.setChecked(address.isdefalut());
			province = address.getProvince();
			city = address.getCity();
			zone = address.getZone();
			regionView.setText(province + " " + city + " " + zone);
			// Starts the wheels on the stored region when it is in the list.
			p = Math.max(0, Arrays.asList(PROVINCES).indexOf(province));
			// The lookups go in order because each needs the index before it: for 广东省, 深圳市 and
			// 南山区, p is 2, so CITIES[2] gives c = 1, and ZONES[2][1] gives z = 1.
			c = Math.max(0, Arrays.asList(CITIES[p]).indexOf(city));
			z = Math.max(0, Arrays.asList(ZONES[p][c]).indexOf(zone));
		}
		// The city and zone wheels are filled from the chosen p and c, so all three start
		// consistent with each other.
		provinceWheel.setViewAdapter(new RegionAdapter(PROVINCES));
		provinceWheel.setCurrentItem(p);
		cityWheel.setViewAdapter(new RegionAdapter(CITIES[p]));
		cityWheel.setCurrentItem(c);
		zoneWheel.setViewAdapter(new RegionAdapter(ZONES[p][c]));
		zoneWheel.setCurrentItem(z);
		// Only the province and city wheels are listened to, because nothing depends on the zone
		// wheel until OK reads it.
		provinceWheel.addChangingListener(this);
		cityWheel.addChangingListener(this);
	}

	@Override
	public void onChanged(WheelView wheel, int oldValue, int newValue) {
		// The province index is read in both cases, since the zone list depends on province and
		// city together.
		int p = provinceWheel.getCurrentItem();
		if (wheel == provinceWheel) {
			// A new province replaces the city list, and the city wheel is put back to 0 so its
			// index is valid for the shorter or longer list.
			cityWheel.setViewAdapter(new RegionAdapter(CITIES[p]));
			cityWheel.setCurrentItem(0);
		}
		// Either wheel moving reloads the zone list for the current pair and resets it to its
		// first zone.
		zoneWheel.setViewAdapter(new RegionAdapter(ZONES[p][cityWheel.getCurrentItem()]));
		zoneWheel.setCurrentItem(0);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.edit_address_region:
			Utils.inputColtrol(context, 2);
			wheelLay.setVisibility(View.VISIBLE);
			break;
		case R.id.edit_address_wheel_ok:
			// The wheel positions become names only here; closing the wheels any other way leaves
			// the earlier region in place.
			int p = provinceWheel.getCurrentItem(), c = cityWheel.getCurrentItem();
			province = PROVINCES[p];
			city = CITIES[p][c];
			zone = ZONES[p][c][zoneWheel.getCurrentItem()];
			regionView.setText(province + " " + city + " " + zone);
			wheelLay.setVisibility(View.GONE);
			break;
		case R.id.edit_address_save:
			save();
			break;
		default:
			break;
		}
	}

	@Override
	public void onBackPressed() {
		// Back first closes an open region picker and only leaves the screen when none is showing.
		if (wheelLay.getVisibility() == View.VISIBLE) {
			wheelLay.setVisibility(View.GONE);
		} else {
			super.onBackPressed();
		}
	}

	/**
	 * The checks run in order and only the first failure is shown; the phone number must be
	 * non-empty and pass Utils.isMobileNO.
	 */
	private void save() {
		String consignee = consigneeView.getText().toString().trim();
		String phone = phoneView.getText().toString().trim();
		String block = blockView.getText().toString().trim();
		String msg = null;
		if (TextUtils.isEmpty(consignee)) {
			msg = "请填写收货人姓名";
		} else if (TextUtils.isEmpty(phone)) {
			msg = "请填写联系号码";
		} else if (!Utils.isMobileNO(phone)) {
			msg = "手机号好像不对诶~";
		} else if (TextUtils.isEmpty(province)) {
			msg = "请选择所在地区";
		} else if (TextUtils.isEmpty(block)) {
			msg = "请填写详细地址";
		}
		if (msg != null) {
			Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
			return;
		}
		// Keys are the Address fields; an update also carries the id, which its URL is built from.
		final JSONObject json = new JSONObject();
		try {
			if (address != null) {
				json.put("id", address.getId());
			}
			json.put("consignee", consignee);
			json.put("phonenum", phone);
			json.put("province", province);
			json.put("city", city);
			json.put("zone", zone);
			json.put("block", block);
			json.put("defalut", defaultBox.isChecked());
		} catch (JSONException e) {
			e.printStackTrace();
		}
		// The button is made unclickable while the request is in flight so a second tap does not
		// send the address twice.
		saveButton.setClickable(false);
		TuSdk.messageHub().setStatus(context, "正在保存");
		// The method alone tells the server apart an add from an edit: POST when no address came
		// in, PUT with its id otherwise.
		TradeRequest.getInstance().postAddress(address == null ? Request.Method.POST : Request.Method.PUT, json,
				new TradeInterface.OnPostAddressListener() {

					@Override
					public void done(Address saved, VolleyError e) {
						if (e == null) {
							Utils.dismissDialog(context, true, "保存成功", saveButton);
							Intent intent = new Intent();
							// The caller gets the Address as the server returned it, not the
							// form's values.
							intent.putExtra("address", saved);
							setResult(Activity.RESULT_OK, intent);
							finish();
						} else {
							Utils.dismissDialog(context, false, Utils.getVolleyErrMsg(e), saveButton);
						}
					}
				}, TAG);
	}

	@Override
	public void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

	/**
	 * Wheel rows for a fixed list of names.
	 */
	private static class RegionAdapter implements WheelViewAdapter {
		/**
		 * Held as given; each wheel change builds a new adapter instead of changing this array.
		 */
		private final String[] items;

		RegionAdapter(String[] items) {
			this.items = items;
		}

		@Override
		public int getItemsCount() {
			return items.length;
		}

		@Override
		public View getItem(int index, View convertView, ViewGroup parent) {
			TextView view = (TextView) getEmptyItem(convertView, parent);
			view.setText(items[index]);
			return view;
		}

		@Override
		public View getEmptyItem(View convertView, ViewGroup parent) {
			// A recycled TextView is reused and reset, so its previous text and style do not carry
			// over into the new row.
			TextView view = convertView instanceof TextView ? (TextView) convertView : new TextView(parent.getContext());
			view.setText("");
			view.setSingleLine(true);
			view.setGravity(Gravity.CENTER);
			view.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
			int pad = Utils.dip2px(parent.getContext(), 8);
			view.setPadding(0, pad, 0, pad);
			return view;
		}

		/**
		 * The lists never change after construction, so there is no observer to tell.
		 */
		@Override
		public void registerDataSetObserver(DataSetObserver observer) {
		}

		@Override
		public void unregisterDataSetObserver(DataSetObserver observer) {
		}
	}
}
