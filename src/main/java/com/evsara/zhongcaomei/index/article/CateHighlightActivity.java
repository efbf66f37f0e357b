package com.evsara.zhongcaomei.index.article;

import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;

import com.evsara.zhongcaomei.R;
import com.evsara.zhongcaomei.mywidget.clickheart.HeartLayout;
import com.evsara.zhongcaomei.mywidget.trade_widget.TradeTopBar;
import com.evsara.zhongcaomei.utils.base.BaseFragmentActivity;
import com.umeng.analytics.MobclickAgent;

/**
 * The highlight feed screen: a title bar with back over FragmentHighLight. The heart layer on top
 * records where a finger last went down; ListViewAdapter in highlight mode floats its like hearts
 * from there.
 */
public class CateHighlightActivity extends BaseFragmentActivity {
	public static HeartLayout heartLayout;
	public static float pointX;
	public static float pointY;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		View parentView = getLayoutInflater().inflate(R.layout.cate_highlight_activity, null);
		setContentView(parentView);
		((TradeTopBar) parentView.findViewById(R.id.cate_highlight_topbar)).setTitle("精选");
		heartLayout = (HeartLayout) parentView.findViewById(R.id.cate_highlight_heart_layout);
		// Returning false lets the touch reach the list underneath.
		heartLayout.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					pointX = event.getRawX();
					pointY = event.getRawY();
				}
				return false;
			}
		});
		if (savedInstanceState == null) {
			getSupportFragmentManager().beginTransaction()
					.add(R.id.cate_highlight_container, FragmentHighLight.newInstance()).commit();
		}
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
