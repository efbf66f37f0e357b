/*
 * Lists figures by hottest or newest, pages through them, tracks their downloads, and returns a
 * result of 1 or 0 to its caller based on the adapter. onCreate finds the views, asks for page 1,
 * sets up the adapter and listeners, and opens a guide screen when XmlHelp's figure-list flag is
 * set. The two tabs, the circle pull-to-refresh and the load-more list all call
 * HttpHelp.onGetFigures with the current user's token, the page, the type and a timestamp. Replies
 * become handler codes that replace or extend figureMains and push it to DownListAdapter. A
 * receiver registered between onStart and onStop feeds download broadcasts to the adapter.
 */
package com.evsara.zhongcaomei.figure;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.VolleyError;
import com.evsara.zhongcaomei.MyApplication;
import com.evsara.zhongcaomei.R;
import com.evsara.zhongcaomei.UserContext;
import com.evsara.zhongcaomei.figure.adpter.DownListAdapter;
import com.evsara.zhongcaomei.model.FigureMain;
import com.evsara.zhongcaomei.mywidget.AutoListViewThemeNew;
import com.evsara.zhongcaomei.mywidget.AutoListViewThemeNew.OnLoadListener;
import com.evsara.zhongcaomei.mywidget.circlerefresh.CircleRefreshLayout;
import com.evsara.zhongcaomei.mywidget.circlerefresh.CircleRefreshLayout.OnCircleRefreshListener;
import com.evsara.zhongcaomei.utils.Utils;
import com.evsara.zhongcaomei.utils.base.BaseActivity;
import com.evsara.zhongcaomei.utils.filetool.HttpHelp;
import com.evsara.zhongcaomei.utils.filetool.HttpHelp.onGetFiguresListener;
import com.evsara.zhongcaomei.utils.filetool.XmlHelp;
import com.umeng.analytics.MobclickAgent;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class PanoramaDownListActivity extends BaseActivity implements
		OnCircleRefreshListener, OnLoadListener {
	private Context context;

	/**
	 * onLoad sets this from the last loaded figure. onRefresh and refreshing clear it before
	 * asking for page 1.
	 */
	private String dateTime;// 本地数据最后一个更新时间

	private View parentView;
	private CircleRefreshLayout mRefreshLayout;
	private AutoListViewThemeNew listView;

	private DownListAdapter downListAdapter;

	private RelativeLayout hotLayout;// 最热
	private TextView hotButton;// 最热
	private ImageView hotLine;// 最热
	private RelativeLayout newLayout;// 最新
	private TextView newButton;// 最新
	private ImageView newLine;// 最新

	private ImageView searchView;
	private ImageView backView;

	/**
	 * Replaced in onCreate and repointed to the adapter's list on each appended page. Item clicks
	 * and onLoad's timestamp both read it.
	 */
	private List<FigureMain> figureMains = new ArrayList<FigureMain>();
	private int page = 1;

	/**
	 * Set by the two tab listeners and sent with every request, so a tab switch takes effect on
	 * the refresh that the listener starts.
	 */
	private int type = 2;// 1，最热。 2，最新。 默认最新；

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
		parentView = getLayoutInflater().inflate(R.layout.figure_list_main,
				null);
		// Runs first, because the adapter setup and listeners below use the views it finds.
		init();
		initData();

		figureMains = new ArrayList<FigureMain>();
		downListAdapter = new DownListAdapter(this, figureMains, listView);
		listView.setAdapter(downListAdapter);

		initOnclick();
		listView.setOnLoadListener(this);

		setContentView(parentView);

		// Created here and registered in onStart, which Android calls after onCreate returns.
		receiver = new MyDownReceiver();

		// 是否需要显示引导页,true显示
		if (XmlHelp.getInstance(this).isFigurelistFirst()) {
			// This activity is not finished, so it stays beneath the guide.
			Intent intent = new Intent();
			intent.putExtra("type", 2);
			intent.setClass(context, FigureYindaoActivity.class);
			startActivity(intent);
			overridePendingTransition(R.anim.alpha_in, R.anim.alpha_out_null);
		}
	}

	private void init() {
		mRefreshLayout = (CircleRefreshLayout) parentView
				.findViewById(R.id.refresh_layout);
		mRefreshLayout.setOnRefreshListener(this);

		listView = (AutoListViewThemeNew) parentView
				.findViewById(R.id.figure_list_main_listview);

		hotLayout = (RelativeLayout) parentView
				.findViewById(R.id.figure_title_all_layout);
		hotButton = (TextView) parentView
				.findViewById(R.id.figure_list_title_all_text);
		hotLine = (ImageView) parentView
				.findViewById(R.id.figure_list_title_all_pic);
		newLayout = (RelativeLayout) parentView
				.findViewById(R.id.figure_title_new_layout);
		newButton = (TextView) parentView
				.findViewById(R.id.figure_list_title_new_text);
		newLine = (ImageView) parentView
				.findViewById(R.id.figure_list_title_new_pic);

		searchView = (ImageView) parentView
				.findViewById(R.id.figure_list_title_search);
		backView = (ImageView) parentView
				.findViewById(R.id.figure_list_title_back);
	}

	/**
	 * 遵循正常的生命周期 onCreate()-->onStart()-->onResume()-->
	 * onPause()-->onStop()-->onDestroy()
	 */

	@Override
	protected void onStart() {
		super.onStart();
		IntentFilter filter = new IntentFilter();
		filter.addAction(PanoramaDownListActivity.ACTION_DOWNLOAD_PROGRESS);
		filter.addAction(PanoramaDownListActivity.ACTION_DOWNLOAD_SUCCESS);
		filter.addAction(PanoramaDownListActivity.ACTION_DOWNLOAD_FAIL);
		registerReceiver(receiver, filter);
	}

	@Override
	protected void onStop() {
		super.onStop();
		unregisterReceiver(receiver);
	}

	private void initData() {
		page = 1;
		onRefresh();
	}

	private void initOnclick() {

		hotLayout.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// type changes before the refresh, so the hot list's page 1 is requested. The tab
				// colors switch at once, without waiting for the reply.
				type = 1;
				onRefresh();
				hotButton.setTextColor(getResources().getColor(
						R.color.index_pink));
				hotLine.setVisibility(View.VISIBLE);
				newButton.setTextColor(getResources().getColor(R.color.white));
				newLine.setVisibility(View.INVISIBLE);
			}
		});

		backView.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {

				// Matches onBackPressed, so the caller gets the same result whichever way the user
				// leaves. The result is 1 when the adapter's isHasDown is true and 0 otherwise.
				if (downListAdapter != null) {
					if (downListAdapter.isHasDown()) {
						setResult(1);
						finish();
					} else {
						setResult(0);
						finish();
					}
				} else {
					finish();
				}
			}
		});

		newLayout.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				type = 2;
				onRefresh();
				hotButton.setTextColor(getResources().getColor(R.color.white));
				hotLine.setVisibility(View.INVISIBLE);
				newButton.setTextColor(getResources().getColor(
						R.color.index_pink));
				newLine.setVisibility(View.VISIBLE);
			}
		});

		listView.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// The figure id serves as the tag of a row's progress bar, and only rows the list
				// currently holds can be found. When no bar is found, the detail page gets 0.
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
				// The detail page's answer comes back to onActivityResult under code 1001.
				startActivityForResult(intent, 1001);
				overridePendingTransition(R.anim.alpha_in,
						R.anim.alpha_out_null);
			}
		});

		searchView.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {

				Intent intent = new Intent();
				intent.setClass(context, PanoramaSearchActivity.class);
				startActivity(intent);
			}
		});
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		switch (requestCode) {
		case 1001:// 详情页返回结果为2时，以结果1关闭本页
			if (resultCode == 2) {
				setResult(1);
				finish();
			}
			break;
		default:
			break;
		}

	}

	@Override
	public void onLoad() {
		// Example: with 20 figures loaded, this asks for page 2 and sends the updated_at of the
		// 20th figure. With none loaded, it sends Utils.getDateTimeZ() instead.
		page++;
		if (figureMains != null && figureMains.size() > 0) {
			dateTime = figureMains.get(figureMains.size() - 1).getUpdated_at();
		} else {
			dateTime = Utils.getDateTimeZ();
		}
		// The token is read from the current user on every request, so a user must be present
		// whenever a page is fetched.
		HttpHelp.getInstance().onGetFigures(context,
				UserContext.getInstance().getCurrentUser().getToken(), page,
				type, dateTime, new onGetFiguresListener() {

					@Override
					public void onGetDone(List<FigureMain> figureMains,
							VolleyError error) {
						// Inside the callback, figureMains is the reply, which hides the field of
						// the same name. A null reply steps page back, so the next scroll asks for
						// the same page again.
						if (figureMains != null) {
							Log.i("TAG", "-->figure " + figureMains.size());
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
		dateTime = "";
		HttpHelp.getInstance().onGetFigures(context,
				UserContext.getInstance().getCurrentUser().getToken(), page,
				type, dateTime, new onGetFiguresListener() {
					@Override
					public void onGetDone(List<FigureMain> figureMains,
							VolleyError error) {
						// The error argument is not checked. An empty but non-null page still
						// posts code 0, which clears the list.
						if (figureMains != null) {
							Message msg = handler.obtainMessage();
							msg.what = 0;
							msg.obj = figureMains;
							handler.sendMessage(msg);
						} else {
							Log.i("TAG", "-->figure null ");
						}
					}
				});
	}

	/**
	 * Same message codes as Figure_ListActivity. Only 0, 1 and 2 are posted from this class: 2 ends
	 * a failed load-more. A null first page posts nothing, so the list is left as it was.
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
				// Repointing before appending keeps onLoad's timestamp and item clicks reading the
				// rows the adapter shows.
				figureMains = downListAdapter.getFigures();
				figureMains.addAll(result);
				break;
			case 2:// onLoad failed
				listView.onLoadComplete();
				break;
			case 3:// error
				listView.onLoadComplete();
				listView.setResultSize(0);
				break;
			default:
				break;
			}

			// Runs after every code. For code 1, figureMains was just taken from the adapter and
			// extended, so the adapter gets its grown list back. setResultSize then gets the
			// reply's size, for example 20 after a full page of 20.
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
	 * Left empty, because refreshing's callback stops the pull indicator itself.
	 */
	@Override
	public void completeRefresh() {

	}

	@Override
	public void refreshing() {
		// Makes the same page-1 request as onRefresh, and also ends the pull indicator when the
		// reply arrives.
		page = 1;
		dateTime = "";
		HttpHelp.getInstance().onGetFigures(context,
				UserContext.getInstance().getCurrentUser().getToken(), page,
				type, dateTime, new onGetFiguresListener() {
					@Override
					public void onGetDone(List<FigureMain> figureMains,
							VolleyError error) {
						// 刷新完成
						mRefreshLayout.finishRefreshing();
						// The indicator is stopped before the reply is checked, so it ends even
						// when the page is null and nothing is posted.
						if (figureMains != null) {
							Message msg = handler.obtainMessage();
							msg.what = 0;
							msg.obj = figureMains;
							handler.sendMessage(msg);
						} else {
							Log.i("TAG", "-->figure null ");
						}
					}
				});

	}

	@Override
	public void onBackPressed() {
		// super.onBackPressed is not called. Each branch picks a result and then finishes the
		// activity itself.
		if (downListAdapter != null) {
			if (downListAdapter.isHasDown()) {
				setResult(1);
				finish();
			} else {
				setResult(0);
				finish();
			}
		} else {
			finish();
		}
	}

	/**
	 * Figure_ListActivity uses the same three strings, so both receivers react to one broadcast
	 * when both are registered.
	 */
	public static final String ACTION_DOWNLOAD_PROGRESS = "my_download_progress";// 广播action
	public static final String ACTION_DOWNLOAD_SUCCESS = "my_download_success";// 广播action
	public static final String ACTION_DOWNLOAD_FAIL = "my_download_fail";// 广播action

	/**
	 * Created in onCreate. Registered in onStart and unregistered in onStop.
	 */
	private MyDownReceiver receiver;

	class MyDownReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {

			String action = intent.getAction();
			if (action.equals(ACTION_DOWNLOAD_PROGRESS)) {// 下载进度
				// fid picks the adapter row. The progress value and the what code go through
				// unchanged.
				int pro = intent.getExtras().getInt("progress");
				int fid = intent.getExtras().getInt("fid");
				int what = intent.getExtras().getInt("what");
				downListAdapter.setProgress(fid, pro, what);
			} else if (action.equals(ACTION_DOWNLOAD_SUCCESS)) {// 下载完成

				String title = intent.getStringExtra("title");
				Toast.makeText(PanoramaDownListActivity.this, title + "下载完成",
						Toast.LENGTH_SHORT).show();
				int fid = intent.getExtras().getInt("fid");
				// Success sets the row to 100 with code 1, and failure below sets it to 100 with
				// code 3. The adapter tells the two apart only by that code.
				downListAdapter.setProgress(fid, 100, 1);
			} else if (action.equals(ACTION_DOWNLOAD_FAIL)) {// 下载失败

				int fid = intent.getExtras().getInt("fid");
				String title = intent.getExtras().getString("title");
				downListAdapter.setProgress(fid, 100, 3);

				Toast.makeText(PanoramaDownListActivity.this, title + "下载失败",
						Toast.LENGTH_SHORT).show();
			}
		}
	}

}
