/*
 * Shows a paged list of figures loaded from a URL chosen by the launching intent's type and id,
 * and keeps their download state up to date. onCreate builds the views, picks the URL and calls
 * onRefresh for page 1, and the list widget calls onLoad for each later page. Both requests answer
 * through callbacks that post codes to one Handler, which updates figureMains and the
 * DownListAdapter on the thread that created the activity. A BroadcastReceiver, registered only
 * between onStart and onStop, passes download progress, success and failure for a figure id to the
 * same adapter.
 */
package com.evsara.zhongcaomei.figure;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.VolleyError;
import com.evsara.zhongcaomei.MyApplication;
import com.evsara.zhongcaomei.R;
import com.evsara.zhongcaomei.figure.adpter.DownListAdapter;
import com.evsara.zhongcaomei.model.FigureMain;
import com.evsara.zhongcaomei.mywidget.AutoListViewThemeNew;
import com.evsara.zhongcaomei.mywidget.AutoListViewThemeNew.OnLoadListener;
import com.evsara.zhongcaomei.utils.InterfaceUri;
import com.evsara.zhongcaomei.utils.base.BaseActivity;
import com.evsara.zhongcaomei.utils.filetool.HttpHelp;
import com.evsara.zhongcaomei.utils.filetool.HttpHelp.onGetFiguresListener;
import com.umeng.analytics.MobclickAgent;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class Figure_ListActivity extends BaseActivity implements
		OnLoadListener {

	private Context context;

	private View parentView;
	private AutoListViewThemeNew listView;

	private DownListAdapter downListAdapter;
	private TextView noneView;

	/**
	 * Replaced in onCreate, and on each appended page repointed to the adapter's list. Item clicks
	 * read it by list position, so it is expected to match the rows the adapter shows.
	 */
	private List<FigureMain> figureMains = new ArrayList<FigureMain>();
	/**
	 * 1-based number of the last page requested. onRefresh resets it to 1, and onLoad moves it
	 * forward, then back again if that page fails.
	 */
	private int page = 1;

	private String url;

	/**
	 * Overwritten in onCreate from the intent extra, which defaults to 1 when the extra is absent,
	 * so this initial value is never read.
	 */
	private int type = 2;
	private TextView titleview;

	private MyDownReceiver receiver;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		MyApplication application = (MyApplication) getApplication();
		application.addActivity(this);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		Window window = getWindow();
		window.setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);

		this.context = this;
		parentView = getLayoutInflater().inflate(
				R.layout.figure_cate_list_main, null);

		receiver = new MyDownReceiver();

		setContentView(parentView);

		listView = (AutoListViewThemeNew) parentView
				.findViewById(R.id.figure_cate_list_main_listview);
		noneView = (TextView) parentView.findViewById(R.id.figure_cate_none);

		figureMains = new ArrayList<FigureMain>();
		downListAdapter = new DownListAdapter(this, figureMains, listView);
		listView.setAdapter(downListAdapter);
		listView.setOnLoadListener(this);

		titleview = (TextView) parentView.findViewById(R.id.figure_top_title);

		type = getIntent().getIntExtra("type", 1);
		String title = getIntent().getStringExtra("title");
		if (!TextUtils.isEmpty(title)) {
			titleview.setText(title);
		}
		
		String id = getIntent().getStringExtra("id");

		// Type 1 builds the URL from a brand id and type 2 from a category id. Any other type
		// leaves url null for every later request.
		switch (type) {
		case 1:
			url = InterfaceUri.getFigureByBrandId(id);
			break;
		case 2:
			url = InterfaceUri.getFigureByCateId(id);
			break;
		default:
			break;
		}
		
		// Asks for page 1 right away. Its rows only reach the list when the handler receives code
		// 0, or code 3 on failure.
		onRefresh();
		initview();
	}

	private void initview() {
		ImageView back = (ImageView) parentView
				.findViewById(R.id.figure_cate_back);
		back.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
		listView.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// The lookup uses the figure id as a view tag, so it finds a bar only among the
				// rows the list view currently holds. When no bar is found, the detail page gets
				// progress 0.
				ProgressBar progressBar = (ProgressBar) listView
						.findViewWithTag(figureMains.get(position).getId());
				int pro = 0;
				if (progressBar != null) {
					pro = progressBar.getProgress();
				}

				Intent intent = new Intent();
				intent.putExtra("item", (Serializable) figureMains
						.get(position));
				intent.putExtra("pro", pro);
				intent.setClass(context, FigureListDetailActivity.class);
				startActivityForResult(intent, 1001);
				overridePendingTransition(R.anim.alpha_in,
						R.anim.alpha_out_null);
			}
		});
	}

	@Override
	protected void onStart() {
		super.onStart();
		IntentFilter filter = new IntentFilter();
		filter.addAction(Figure_ListActivity.ACTION_DOWNLOAD_PROGRESS);
		filter.addAction(Figure_ListActivity.ACTION_DOWNLOAD_SUCCESS);
		filter.addAction(Figure_ListActivity.ACTION_DOWNLOAD_FAIL);
		// Pairing this with the unregister in onStop gives one removal per registration.
		// Broadcasts sent while the activity is stopped never reach it.
		registerReceiver(receiver, filter);
	}

	@Override
	protected void onStop() {
		super.onStop();
		unregisterReceiver(receiver);
	}

	@Override
	public void onLoad() {

		// page is advanced before the request, so the first load-more after a refresh asks for
		// page 2. A null result steps page back and posts code 2.
		page++;

		HttpHelp.getInstance().getFigures(context, url, page,
				new onGetFiguresListener() {

					@Override
					public void onGetDone(List<FigureMain> figureMains,
							VolleyError error) {
						if (figureMains != null) {
							Message msg = handler.obtainMessage();
							msg.what = 1;
							msg.obj = figureMains;
							handler.sendMessage(msg);
						} else {
							page--;
							handler.sendEmptyMessage(2);
						}
					}
				});
	}

	public void onRefresh() {
		page = 1;
		HttpHelp.getInstance().getFigures(context, url, page,
				new onGetFiguresListener() {
					@Override
					public void onGetDone(List<FigureMain> figureMains,
							VolleyError error) {
						// An empty first page is handled like an error and posts code 3. That code
						// hides the list and shows the empty-state text.
						if (error == null && figureMains.size() > 0) {
							Message msg = handler.obtainMessage();
							msg.what = 0;
							msg.obj = figureMains;
							handler.sendMessage(msg);
						} else {
							Message msg = handler.obtainMessage();
							msg.what = 3;
							handler.sendMessage(msg);
						}
					}
				});
	}

	/**
	 * Message codes: 0 replaces the list with a first page, 1 appends a further page, 2 ends a
	 * failed load-more, and 3 means nothing to show. Codes 2 and 3 carry no obj, so result is null
	 * and only code 3 applies setResultSize(0).
	 */
	private Handler handler = new Handler() {

		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
			ArrayList<FigureMain> result = (ArrayList<FigureMain>) msg.obj;
			switch (msg.what) {
			case 0:// onRefresh
				figureMains.clear();
				figureMains.addAll(result);
				break;
			case 1:// onLoad
				listView.onLoadComplete();
				// The page is appended to the adapter's list, and figureMains is pointed at that
				// list so later item clicks read the same rows.
				figureMains = downListAdapter.getFigures();
				figureMains.addAll(result);
				break;
			case 2:// onLoad failed
				listView.onLoadComplete();
				break;
			case 3:// error
				listView.onLoadComplete();
				listView.setResultSize(0);
				// Nothing in this class makes the list visible again after this.
				noneView.setVisibility(View.VISIBLE);
				listView.setVisibility(View.GONE);
				break;
			default:
				break;
			}

			// Runs after every code, including a failed load-more. setResultSize then gets the
			// size of the page just received: for example 10 after a page of 10 figures, while
			// codes 2 and 3 skip it.
			downListAdapter.setFigures(figureMains);
			if (result != null) {
				listView.setResultSize(result.size());
			}
		};

	};

	@Override
	public void onResume() {
		super.onResume();
		MobclickAgent.onResume(this); // 统计时长
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

	/**
	 * PanoramaDownListActivity declares the same three action strings, so one broadcast reaches
	 * both receivers when both are registered.
	 */
	public static final String ACTION_DOWNLOAD_PROGRESS = "my_download_progress";// 广播action
	public static final String ACTION_DOWNLOAD_SUCCESS = "my_download_success";// 广播action
	public static final String ACTION_DOWNLOAD_FAIL = "my_download_fail";// 广播action

	class MyDownReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if (action.equals(ACTION_DOWNLOAD_PROGRESS)) {// 下载进度
				// The fid extra selects the adapter row, and the progress value and the what code
				// are passed through unchanged.
				int pro = intent.getExtras().getInt("progress");
				int fid = intent.getExtras().getInt("fid");
				int what = intent.getExtras().getInt("what");
				downListAdapter.setProgress(fid, pro, what);
			} else if (action.equals(ACTION_DOWNLOAD_SUCCESS)) {// 下载完成

				String title = intent.getStringExtra("title");
				Toast.makeText(Figure_ListActivity.this, title + "下载完成",
						Toast.LENGTH_SHORT).show();
				int fid = intent.getExtras().getInt("fid");
				// Success sets the row to 100 with code 1, and failure below sets it to 100 with
				// code 3. The two outcomes differ only in the code the adapter receives.
				downListAdapter.setProgress(fid, 100, 1);
			} else if (action.equals(ACTION_DOWNLOAD_FAIL)) {// 下载失败

				int fid = intent.getExtras().getInt("fid");
				String title = intent.getExtras().getString("title");
				downListAdapter.setProgress(fid, 100, 3);

				Toast.makeText(Figure_ListActivity.this, title + "下载失败",
						Toast.LENGTH_SHORT).show();
			}
		}
	}

}
