/*
 * Shows a grid of interest categories read from UserContext and lets the user toggle them through
 * XingQuAdapter. Both the confirm area and the quxiao button write the adapter's list back to
 * UserContext before closing. The "action" extra (1 when absent) is handed to the adapter and,
 * when it is 2, also relabels the confirm text. Tapping a grid item swaps the bg image for that
 * category's background picture through the adapter's listener. On KitKat and later the status bar
 * is made translucent, with a fully transparent tint.
 */
package com.evsara.zhongcaomei.index.xingqu;

import android.content.Context;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.evsara.zhongcaomei.MyApplication;
import com.evsara.zhongcaomei.R;
import com.evsara.zhongcaomei.UserContext;
import com.evsara.zhongcaomei.index.xingqu.adapter.XingQuAdapter;
import com.evsara.zhongcaomei.model.Categories;
import com.evsara.zhongcaomei.utils.InterfaceUri;
import com.evsara.zhongcaomei.utils.base.BaseActivity;
import com.evsara.zhongcaomei.utils.filetool.XmlHelp;
import com.evsara.zhongcaomei.utils.readystatesoftware.SystemBarTintManager;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

/**
 * Screen for picking interest categories. The result code tells the caller how it closed: 9001 on
 * confirm, RESULT_CANCELED on quxiao, -1 on back.
 */
public class XingQuActivity extends BaseActivity implements View.OnClickListener {

	private SimpleDraweeView bg;
	private SimpleDraweeView mainbg;
	private TextView bgmask;
	private ImageView quxiaoButton;
	private GridView gridView;
	private View parentView;
	/**
	 * Replaced in onCreate by the list from UserContext, and again on either button from the
	 * adapter's list.
	 */
	private List<Categories> categories = new ArrayList<Categories>();
	private Context context;
	private int width, height;
	private RelativeLayout.LayoutParams params;
	private RelativeLayout downView;
	private XingQuAdapter adapter;
	int action = 1;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		context = this;
		((MyApplication) getApplication()).addActivity(this);
		parentView = getLayoutInflater().inflate(R.layout.xingqu_main, null);
		// Read before initView, which uses action both for the confirm label and for the adapter's
		// default-check behaviour.
		action = getIntent().getIntExtra("action", 1);
		setContentView(parentView);
		// Must be set before initView, because the adapter is constructed with this list.
		categories = UserContext.getInstance().getCategories();

		int[] sz = XmlHelp.getInstance(context).getScreenSize();
		width = sz[0];
		height = sz[1];

		RelativeLayout main = (RelativeLayout) parentView.findViewById(R.id.xingqu_mainlayout);
		main.setOnClickListener(this);
		initView();

		// 4.4及以上版本开启
		if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.KITKAT) {
			Window window = getWindow();
			// 设置透明状态栏
			window.setFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS, WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
			SystemBarTintManager tintManager = new SystemBarTintManager(this);
			tintManager.setStatusBarTintEnabled(true);
			tintManager.setNavigationBarTintEnabled(true);
			tintManager.setTintColor(Color.parseColor("#00000000"));
		}

	}

	private void initView() {
		mainbg = (SimpleDraweeView) parentView.findViewById(R.id.xingqu_mainbg);
		bg = (SimpleDraweeView) parentView.findViewById(R.id.xingqu_bg);
		// bg starts with a fixed image and is replaced on every item tap by the listener below.
		bg.setImageURI(Uri.parse(InterfaceUri.schemeUri + "2130903356"));
		bgmask = (TextView) parentView.findViewById(R.id.xingqu_bgmask);
		bgmask.setVisibility(View.INVISIBLE);
		quxiaoButton = (ImageView) parentView.findViewById(R.id.xingqu_quxiao);
		gridView = (GridView) parentView.findViewById(R.id.xingqu_gridview);
		downView = (RelativeLayout) parentView.findViewById(R.id.xingqu_downlayout);
		downView.setOnClickListener(this);
		quxiaoButton.setOnClickListener(this);
		if (action == 2) {
			TextView textView = (TextView) parentView.findViewById(R.id.xingqu_downview);
			textView.setText("选好了");
		}
		bgmask.setVisibility(View.VISIBLE);
		mainbg.setImageURI(Uri.parse(InterfaceUri.schemeUri + "2130903354"));
		adapter = new XingQuAdapter(context, categories, action);
		// The adapter calls this after both checking and unchecking, so any tap changes the
		// background, not only a selection.
		adapter.setListener(new XingQuAdapter.OnAdapterItemClickListener() {
			@Override
			public void onClick(int position, View view, Categories cate) {
				// getBgPicId is appended to the same scheme prefix as the fixed images above.
				bg.setImageURI(Uri.parse(InterfaceUri.schemeUri + cate.getBgPicId()));
			}
		});
		gridView.setAdapter(adapter);

	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.xingqu_downlayout:
			// The adapter returns the list it was built with, since setCategories is never called
			// on it here, so the stored Categories carry the check flags toggled in the grid.
			categories = adapter.getCategories();
			UserContext.getInstance().setCategories(categories);
			setResult(9001);
			finish();
			// Called right after finish so the closing screen fades instead of using the default
			// transition.
			overridePendingTransition(R.anim.alpha_in, R.anim.alpha_out);
			break;
		case R.id.xingqu_quxiao:
			// Cancelling still saves the toggled list; only the result code differs from confirm.
			categories = adapter.getCategories();
			UserContext.getInstance().setCategories(categories);
			setResult(RESULT_CANCELED);
			finish();
			overridePendingTransition(R.anim.alpha_in, R.anim.alpha_out);
			break;
		default:
			break;
		}
	}

	@Override
	public void onBackPressed() {
		// Back does not call setCategories, unlike both buttons in onClick. The result is set
		// before super finishes the activity, which sends the result set by then.
		setResult(-1);
		super.onBackPressed();
		finish();
		// Same fade as the buttons, applied to the back exit.
		overridePendingTransition(R.anim.alpha_in, R.anim.alpha_out);
	}

	@Override
	public void onResume() {
		super.onResume();
		// Paired with MobclickAgent.onPause in onPause so the analytics SDK can time this screen.
		MobclickAgent.onResume(context);
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(context);
	}
}
