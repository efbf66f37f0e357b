/*
 * Shows one topic as a header with title, image and summary, followed by a list of themes for that
 * topic. Title, summary, topic, image path and action come from the launching Intent. When no
 * topic is given, getData first fetches the theme by its "id" extra and takes its topic ids. Then
 * init fills the header and initData loads the topic's themes into the adapter. The static
 * heartLayout and pointX/pointY let the last touch-down position and the heart layout of the
 * current instance be read without a reference to the activity.
 */
package com.evsara.zhongcaomei.index.zhuti.detail;

import android.content.Context;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.VolleyError;
import com.facebook.drawee.view.SimpleDraweeView;
import com.evsara.zhongcaomei.R;
import com.evsara.zhongcaomei.index.zhuti.adapter.ZhutiAdapter;
import com.evsara.zhongcaomei.model.Theme;
import com.evsara.zhongcaomei.mywidget.clickheart.HeartLayout;
import com.evsara.zhongcaomei.utils.InterfaceUri;
import com.evsara.zhongcaomei.utils.base.BaseActivity;
import com.evsara.zhongcaomei.utils.filetool.HttpHelp;
import com.evsara.zhongcaomei.utils.filetool.HttpInterface;
import com.evsara.zhongcaomei.utils.readystatesoftware.SystemBarTintManager;

import java.util.ArrayList;
import java.util.List;

public class StrategyListActivity extends BaseActivity implements View.OnClickListener {
	public static final String TAG = StrategyListActivity.class.getSimpleName();

	private Context context;// 上下文

	private View parentView;
	private View topview;

	private SimpleDraweeView imageView;// 图片

	private ImageView backButton;// 返回按钮
	private ImageView fenxiangButton;// 分享按钮

	/**
	 * Shared by every instance: onResume points it at this activity's view, and onDestroy clears
	 * it only while it still points there.
	 */
	public static HeartLayout heartLayout;

	/**
	 * Raw screen coordinates of the last ACTION_DOWN on the heart layout, written by the touch
	 * listener in onCreate.
	 */
	public static float pointX;
	public static float pointY;

	private String qiniutail;// 七牛后缀

	private TextView titleView;
	private TextView detailView;

	private String title;// 标题
	private String detail;// 简述
	private String topic;// 主题
	private String imgUrl;// 图片链接
	private String id;

	private ListView listView;
	private List<Theme> list = new ArrayList<>();
	private ZhutiAdapter adapterTheme;

	/**
	 * Chooses the request initData makes; only 1 issues one. It stays 1 when the extra is absent.
	 */
	private int action = 1;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		context = this;

		// Each extra is read only if present, so a missing one leaves its field null.
		if (getIntent().hasExtra("shareTitle")) {
			title = getIntent().getStringExtra("shareTitle");
		}
		if (getIntent().hasExtra("shareContent")) {
			detail = getIntent().getStringExtra("shareContent");
		}
		if (getIntent().hasExtra("topicContent")) {
			topic = getIntent().getStringExtra("topicContent");
		}
		if (getIntent().hasExtra("shareImgUrl")) {
			imgUrl = getIntent().getStringExtra("shareImgUrl");
		}
		if (getIntent().hasExtra("action")) {
			action = getIntent().getIntExtra("action", 1);
		}

		parentView = getLayoutInflater().inflate(R.layout.strategylist_main, null);
		// Inflated apart from the main layout because it becomes the list header and scrolls with
		// the items.
		topview = getLayoutInflater().inflate(R.layout.strategylist_item, null);

		imageView = (SimpleDraweeView) topview.findViewById(R.id.strategylist_imageview);
		titleView = (TextView) parentView.findViewById(R.id.topbar_title);

		fenxiangButton = (ImageView) parentView.findViewById(R.id.topbar_fenxiang);
		// INVISIBLE rather than GONE, so the share icon still takes its place in the top bar.
		fenxiangButton.setVisibility(View.INVISIBLE);
		backButton = (ImageView) parentView.findViewById(R.id.topbar_back);
		backButton.setOnClickListener(this);

		heartLayout = (HeartLayout) parentView.findViewById(R.id.heart_layout);
		// Only records where the touch began; returning false lets the event continue to the heart
		// layout as normal.
		heartLayout.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				switch (event.getAction()) {
					case MotionEvent.ACTION_DOWN: {
						pointX = event.getRawX();
						pointY = event.getRawY();
						break;
					}
				}
				return false;
			}
		});

		detailView = (TextView) topview.findViewById(R.id.strategylist_detail);
		listView = (ListView) parentView.findViewById(R.id.strategylist_listview);
		listView.setDividerHeight(0);// 除去分割线
		adapterTheme = new ZhutiAdapter(this, list);
		// The header is added before setAdapter, because older ListView versions reject
		// addHeaderView after an adapter is set.
		listView.addHeaderView(topview);
		listView.setAdapter(adapterTheme);
		// From API 19 the status bar becomes translucent with a fully transparent tint, so the
		// layout draws beneath it.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
			Window window = getWindow();
			window.setFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS, WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);

			SystemBarTintManager tintManager = new SystemBarTintManager(this);
			tintManager.setStatusBarTintEnabled(true);
			tintManager.setNavigationBarTintEnabled(true);
			tintManager.setTintColor(Color.parseColor("#00000000"));
		}
		setContentView(parentView);

		// An empty or null topic means the caller passed only an id, so the topic must be fetched
		// before anything is shown.
		if (TextUtils.isEmpty(topic)) {
			id = getIntent().getStringExtra("id");
			getData();
		} else {
			init();
		}
	}

	/**
	 * Asks for the theme with this id, tagging the request with the activity's simple class name.
	 * A returned theme supplies the topic and leads to init; a null theme shows an error toast and
	 * closes the screen.
	 */
	private void getData() {
		HttpHelp.getInstance().getThemeById("" + id, new HttpInterface.onGetThemeByIdListener() {
			@Override
			public void ongGetDone(Theme theme, VolleyError e) {
				if (theme != null) {
					topic = theme.getTopicids();
					init();
				} else {
					Toast.makeText(context, "数据错误", Toast.LENGTH_SHORT).show();
					finish();
				}
			}
		}, context.getClass().getSimpleName());
	}

	@Override
	public void onClick(View arg0) {
		switch (arg0.getId()) {
			case R.id.topbar_back:
				finish();
				break;
		}

	}

	@Override
	protected void onResume() {
		super.onResume();
		// Reclaims the shared field when returning to this screen, for example after another
		// instance took it over in its own onResume.
		heartLayout = (HeartLayout) parentView.findViewById(R.id.heart_layout);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// An identity check, so destroying an older instance never nulls the layout a newer,
		// still-visible instance has claimed.
		if (parentView != null && heartLayout == parentView.findViewById(R.id.heart_layout)) {
			heartLayout = null;
		}
	}

	private void init() {
		titleView.setText(title);
		// The image path from the Intent is joined to the image server base with a slash, and
		// Fresco loads the result.
		String mImageUrl = InterfaceUri.QINIUSERVER + "/" + imgUrl;
		imageView.setImageURI(Uri.parse(mImageUrl));

		detailView.setText(detail);

		initData();
	}

	private void initData() {
		switch (action) {
			case 1:
				HttpHelp.getInstance().onGetThemeByTopic(topic, new HttpInterface.onGetThemeByTopicListener() {
					@Override
					public void onGetDone(List<Theme> listtheme, VolleyError e) {
						// On error the adapter keeps its current list, which is empty on first
						// load; on success the returned list replaces it.
						if (e == null)
							adapterTheme.setList(listtheme);
					}
				}, TAG);
				break;
		}
	}

}
