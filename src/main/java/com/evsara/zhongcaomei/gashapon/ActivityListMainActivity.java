/*
 * Fetches every gashapon campaign with a Volley GET tagged with the class name and parses the JSON
 * array with fastjson into the list the inner adapter reads. It then switches between the list and
 * an empty text. Each row shows the issue number, start and stop dates and a state computed
 * against the time the server sent. The request is cancelled by that tag in onDestroy.
 */
package com.evsara.zhongcaomei.gashapon;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.evsara.zhongcaomei.R;
import com.evsara.zhongcaomei.UserContext;
import com.evsara.zhongcaomei.model.Gashapon;
import com.evsara.zhongcaomei.mywidget.trade_widget.TradeTopBar;
import com.evsara.zhongcaomei.utils.InterfaceUri;
import com.evsara.zhongcaomei.utils.Utils;
import com.evsara.zhongcaomei.utils.base.BaseActivity;
import com.evsara.zhongcaomei.utils.filetool.JsonArrayRequest;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;

/**
 * desc：扭蛋活动列表. Extra "id" is the campaign GashaponMainActivity shows; tapping another one
 * reopens GashaponMainActivity with that campaign's "id".
 */
public class ActivityListMainActivity extends BaseActivity implements AdapterView.OnItemClickListener {

	public static final String TAG = ActivityListMainActivity.class.getSimpleName();

	private Context context;
	/**
	 * Kept as the string from the extra and compared with String.valueOf of each campaign id.
	 */
	private String currentId;
	private List<Gashapon> list = new ArrayList<Gashapon>();
	private ListAdapter adapter;
	private ListView listView;
	private TextView emptyView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		context = this;
		setContentView(R.layout.activity_list_main_activity);
		currentId = getIntent().getStringExtra("id");
		TradeTopBar topBar = (TradeTopBar) findViewById(R.id.activity_list_topbar);
		topBar.setTitle("扭蛋活动");
		listView = (ListView) findViewById(R.id.activity_list_listview);
		emptyView = (TextView) findViewById(R.id.activity_list_empty);
		adapter = new ListAdapter();
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(this);
		getList();
	}

	private void getList() {
		JsonArrayRequest request = new JsonArrayRequest(Request.Method.GET, InterfaceUri.gashapons, new Response.Listener<JSONArray>() {
			@Override
			public void onResponse(JSONArray response) {
				List<Gashapon> result = com.alibaba.fastjson.JSON.parseArray(response.toString(), Gashapon.class);
				// The field is replaced, not filled in place. This works because the adapter reads
				// the field on every call. A null parse result becomes an empty list.
				list = result == null ? new ArrayList<Gashapon>() : result;
				adapter.notifyDataSetChanged();
				showEmpty(list.isEmpty());
			}
		}, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				// On error the last loaded list stays, and the empty text shows only if nothing
				// was loaded before.
				showEmpty(list.isEmpty());
				Toast.makeText(context, Utils.getVolleyErrMsg(error), Toast.LENGTH_SHORT).show();
			}
		});
		request.setTag(TAG);
		UserContext.getInstance().getmRequestQueue().add(request);
	}

	private void showEmpty(boolean empty) {
		emptyView.setVisibility(empty ? View.VISIBLE : View.GONE);
		listView.setVisibility(empty ? View.GONE : View.VISIBLE);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// Uses the same string form as currentId, so the extra "5" matches id 5.
		String gid = String.valueOf(list.get(position).getId());
		// Picking the campaign already shown only closes this list, returning to the screen
		// beneath.
		if (!gid.equals(currentId)) {
			// Clears the machine screen under this list and opens it again on the chosen campaign.
			Intent intent = new Intent(context, GashaponMainActivity.class);
			intent.putExtra("id", gid);
			intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(intent);
		}
		// The list closes in both cases.
		finish();
	}

	/**
	 * Same rules as GashaponMainActivity.initGashapon: running until time_stop, then prizes are
	 * claimed until time_end.
	 */
	private static String getState(Gashapon g) {
		// Time is compared against the campaign's current_time from the server, not the device
		// clock. For example, with now after time_stop but before time_end, the first two checks
		// fail and the third returns "待领奖".
		Date now = Utils.getcompareDate(g.getCurrent_time());
		if (Utils.aTimeIsLater(Utils.getDateT(g.getTime_start()), now)) {
			return "未开始";
		} else if (Utils.aTimeIsLater(Utils.getDateT(g.getTime_stop()), now)) {
			return "进行中";
		} else if (Utils.aTimeIsLater(Utils.getDateT(g.getTime_end()), now)) {
			return "待领奖";
		}
		return "已结束";
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Cancelling by tag keeps a late response from updating views of a closed screen.
		UserContext.getInstance().getmRequestQueue().cancelAll(TAG);
	}

	@Override
	public void onResume() {
		super.onResume();
		// Umeng page tracking needs the onResume and onPause calls paired.
		MobclickAgent.onResume(this);
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

	private class ListAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return list.size();
		}

		@Override
		public Object getItem(int position) {
			return list.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				convertView = getLayoutInflater().inflate(R.layout.item_activity_list, parent, false);
			}
			Gashapon g = list.get(position);
			// For example, id 12 gives "第12期扭蛋", and "（当前）" is appended when it matches currentId.
			String title = "第" + g.getId() + "期扭蛋";
			if (String.valueOf(g.getId()).equals(currentId)) {
				title += "（当前）";
			}
			((TextView) convertView.findViewById(R.id.item_activity_list_title)).setText(title);
			((TextView) convertView.findViewById(R.id.item_activity_list_time)).setText(
					Utils.getOrderListDate(g.getTime_start()) + " 至 " + Utils.getOrderListDate(g.getTime_stop()));
			((TextView) convertView.findViewById(R.id.item_activity_list_state)).setText(getState(g));
			return convertView;
		}
	}
}
