/*
 * Shows the user's saved addresses, reloads them from the server each time the screen starts, and
 * handles the row buttons that AddressAdapter reports as an action code plus a row position. Code
 * 1 sends a set-default request and reloads on success. Code 2 opens EditAddressActivity with that
 * address. Code 3 asks for confirmation, deletes on the server and removes the row locally. When
 * launched with the "ischoose" extra, tapping a row returns that address as the activity result
 * and closes the screen. An empty or failed load swaps the list for an image that, like the add
 * button and the top bar's right button, opens the editor.
 */
package com.evsara.zhongcaomei.trade;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.evsara.zhongcaomei.R;
import com.evsara.zhongcaomei.UserContext;
import com.evsara.zhongcaomei.model.Address;
import com.evsara.zhongcaomei.mywidget.MyDialog;
import com.evsara.zhongcaomei.mywidget.trade_widget.TradeTopBar;
import com.evsara.zhongcaomei.trade.adapter.AddressAdapter;
import com.evsara.zhongcaomei.trade.request.TradeInterface;
import com.evsara.zhongcaomei.trade.request.TradeRequest;
import com.evsara.zhongcaomei.utils.base.BaseActivity;
import com.evsara.zhongcaomei.utils.base.Loge;
import com.evsara.zhongcaomei.utils.filetool.HttpInterface;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

import org.lasque.tusdk.core.TuSdk;

/**
 * desc：地址管理
 */
public class Trade_Address_ListActivity extends BaseActivity implements
		AdapterView.OnItemClickListener, View.OnClickListener,
		AddressAdapter.onAddressItemOnclick {

	/**
	 * Also passed as the request tag with the address-list and delete requests.
	 */
	public static final String TAG = Trade_Address_ListActivity.class
			.getSimpleName();

	private ListView listView;

	private Context context;

	private View parentView;

	private TradeTopBar topBar;

	private AddressAdapter addressAdapter;

	/**
	 * Replaced by the server's list on each non-empty load, and that same object is handed to the
	 * adapter, so row positions index straight into it.
	 */
	private List<Address> addressArrayList = new ArrayList<Address>();

	private ImageView emptylayout;

	/**
	 * True only when the caller opened this screen to pick an address; read from the "ischoose"
	 * extra, default false.
	 */
	private boolean isChoose = false;

	private TextView addAddress;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.context = this;

		UserContext.getInstance().addToGoodActivitys(this);
		parentView = getLayoutInflater()
				.inflate(R.layout.trade_address_list_main, null);
		this.listView = (ListView) parentView.findViewById(R.id.mainlistview);
		this.addressAdapter = new AddressAdapter(context);
		this.listView.setAdapter(this.addressAdapter);
		this.listView.setOnItemClickListener(this);
		topBar = (TradeTopBar) parentView.findViewById(R.id.tradetopbar);
		topBar.setTitle("地址管理");
		isChoose = getIntent().getBooleanExtra("ischoose", false);
		topBar.setRightOnclick(new TradeTopBar.OnRightButtonClickListener() {

			@Override
			public void onclick(View view) {
				Intent intent = new Intent();
				intent.setClass(context, EditAddressActivity.class);
				startActivity(intent);
			}
		});
		emptylayout = (ImageView) parentView.findViewById(R.id.emptylayout);
		emptylayout.setOnClickListener(this);
		addAddress = (TextView) parentView
				.findViewById(R.id.trade_addaddress_confrim);
		addAddress.setOnClickListener(this);
		// The content view is set only after every child view has been looked up and wired.
		setContentView(parentView);
		addressAdapter.setOnAddressItemOnclick(this);

	}

	@Override
	protected void onStart() {
		super.onStart();
		// Loading here rather than in onCreate means coming back from EditAddressActivity redraws
		// the list with any added or edited address.
		getAdresses();
	}

	@Override
	public void onclick(ImageView view, int action, final int position) {
		// The position comes from the adapter and matches this list because both hold the same
		// object after a load.
		final Address address = addressArrayList.get(position);
		switch (action) {
		case 1:// 设为默认

			TradeRequest.getInstance().postSetDefaultAddress(
					address.getUserId(), String.valueOf(address.getId()),
					new HttpInterface.onFeedBackListener() {

						@Override
						public void onFeedBackDone(boolean sucess, VolleyError error) {
							if (sucess) {

								// The whole list is reloaded so the server's new default flags are
								// redrawn, rather than flipping flags locally.
								getAdresses();

							}

						}
					});

			break;

		case 2:// 编辑

			Intent intent = new Intent();
			intent.setClass(context, EditAddressActivity.class);
			intent.putExtra("address", address);
			startActivity(intent);
			break;
		case 3:// 删除
			MyDialog.showAlertView(Trade_Address_ListActivity.this, 0,
					"确定删除?", null, "取消", new String[] { "确认" },
					new MyDialog.OnAlertViewClickListener() {

						@Override
						public void confirm(String result) {

							TuSdk.messageHub()
									.setStatus(context, "正在删除");
							TradeRequest.getInstance().deleteAddress(
									"" + address.getId(),
									new HttpInterface.onFeedBackListener() {

										@Override
										public void onFeedBackDone(
												boolean sucess,
												VolleyError error) {
											if (sucess) {

												// Removing from the shared list and calling setList
												// makes the adapter redraw; when the last address
												// goes, the empty image replaces the list.
												addressArrayList.remove(position);
												addressAdapter
														.setList(addressArrayList);
												if (addressArrayList.isEmpty()) {
													emptylayout.setVisibility(View.VISIBLE);
													listView.setVisibility(View.GONE);
												}

											}
											// The toast text depends only on whether an error
											// object came back, not on the success flag.
											if (error == null) {
												dismissDialog(true, "成功");
											} else
												dismissDialog(false, "失败");
										}
									}, TAG);

						}

						@Override
						public void cancel() {

						}
					});

			break;

		default:
			break;
		}

	}

	/**
	 * desc：dismiss提醒框
	 */
	private void dismissDialog(boolean sucess, String mes) {
		// The success or error message is shown and the hub is dismissed immediately after.
		if (sucess) {
			TuSdk.messageHub().showSuccess(this, mes);
		} else
			TuSdk.messageHub().showError(this, mes);
		TuSdk.messageHub().dismissRightNow();
	}

	@Override
	public void onClick(View view) {
		// Both buttons open the editor with no address extra, so it starts a new address.
		Intent intent = new Intent();
		switch (view.getId()) {
		case R.id.trade_addaddress_confrim:
			intent.setClass(context, EditAddressActivity.class);
			startActivity(intent);
			break;
		case R.id.emptylayout:
			intent.setClass(context, EditAddressActivity.class);
			startActivity(intent);
			break;

		default:
			break;
		}

	}

	@Override
	public void onItemClick(AdapterView<?> adapterView, View view, int position,
			long id) {
		Loge.i("TAG", "-->ischoose" + isChoose);
		// Outside choose mode a row tap does nothing; editing goes through the row's own buttons.
		if (isChoose) {
			Address address = addressArrayList.get(position);
			Intent intent = new Intent();
			intent.putExtra("address", address);
			setResult(Activity.RESULT_OK, intent);
			finish();
		}

	}

	private void getAdresses() {
		TradeRequest.getInstance().getAddressList(
				new TradeInterface.OnGetAddressesListener() {

					@Override
					public void done(List<Address> addresses, VolleyError e) {
						// The add button becomes visible once any load finishes, whatever the
						// outcome.
						addAddress.setVisibility(View.VISIBLE);
						// An error, a null list and an empty list all fall through to the empty
						// state, and the old addressArrayList is kept in that case.
						if (e == null && addresses != null
								&& addresses.size() > 0) {
							emptylayout.setVisibility(View.GONE);
							listView.setVisibility(View.VISIBLE);
							addressArrayList = addresses;
							addressAdapter.setList(addresses);
						} else {
							emptylayout.setVisibility(View.VISIBLE);
							listView.setVisibility(View.GONE);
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
}
