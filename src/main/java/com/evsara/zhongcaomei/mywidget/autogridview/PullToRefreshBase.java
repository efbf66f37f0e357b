package com.evsara.zhongcaomei.mywidget.autogridview;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * Vertical container holding a scrolling view (getRefreshableView) between a pull header and a
 * loading footer. Pulling down at the top past the header height and letting go calls
 * onPullDownToRefresh; the subclass calls pullUp when the view reaches its end, which calls
 * onPullUpToRefresh. Either way the container stays refreshing until onRefreshComplete.
 */
public abstract class PullToRefreshBase<T extends View> extends LinearLayout {

	public interface OnRefreshListener2 {
		void onPullDownToRefresh(PullToRefreshBase refreshView);

		void onPullUpToRefresh(PullToRefreshBase refreshView);
	}

	protected T refreshableView;
	private TextView header;
	private TextView footer;
	private OnRefreshListener2 listener;
	private boolean refreshing;
	private boolean pulling;
	private float downY;
	private final int touchSlop;
	private final int headerHeight;

	public PullToRefreshBase(Context context) {
		this(context, null);
	}

	public PullToRefreshBase(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(VERTICAL);
		touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
		headerHeight = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 50, getResources().getDisplayMetrics());
		header = label(context);
		addView(header, new LayoutParams(LayoutParams.MATCH_PARENT, 0));
		refreshableView = createRefreshableView(context, attrs);
		addView(refreshableView, new LayoutParams(LayoutParams.MATCH_PARENT, 0, 1));
		footer = label(context);
		footer.setText("正在加载...");
		footer.setVisibility(GONE);
		addView(footer, new LayoutParams(LayoutParams.MATCH_PARENT, headerHeight));
	}

	private TextView label(Context context) {
		TextView tv = new TextView(context);
		tv.setGravity(Gravity.CENTER);
		tv.setTextColor(Color.GRAY);
		tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
		return tv;
	}

	protected abstract T createRefreshableView(Context context, AttributeSet attrs);

	/**
	 * True when the view shows its first row at the top, so a downward drag pulls the header.
	 */
	protected boolean isReadyForPullDown() {
		return !refreshableView.canScrollVertically(-1);
	}

	public final T getRefreshableView() {
		return refreshableView;
	}

	public void setOnRefreshListener(OnRefreshListener2 listener) {
		this.listener = listener;
	}

	public boolean isRefreshing() {
		return refreshing;
	}

	public void onRefreshComplete() {
		refreshing = false;
		setHeaderHeight(0);
		footer.setVisibility(GONE);
	}

	/**
	 * Called by the subclass when its view has been scrolled to the end.
	 */
	protected void pullUp() {
		if (refreshing || listener == null) {
			return;
		}
		refreshing = true;
		footer.setVisibility(VISIBLE);
		listener.onPullUpToRefresh(this);
	}

	private void setHeaderHeight(int height) {
		LayoutParams lp = (LayoutParams) header.getLayoutParams();
		lp.height = height;
		header.setLayoutParams(lp);
		header.setText(refreshing ? "正在刷新..." : height >= headerHeight ? "松开刷新" : "下拉刷新");
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		switch (ev.getActionMasked()) {
			case MotionEvent.ACTION_DOWN:
				downY = ev.getY();
				pulling = false;
				break;
			case MotionEvent.ACTION_MOVE:
				if (!refreshing && listener != null && ev.getY() - downY > touchSlop && isReadyForPullDown()) {
					pulling = true;
					downY = ev.getY();
				}
				break;
		}
		return pulling;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		if (!pulling) {
			return super.onTouchEvent(ev);
		}
		switch (ev.getActionMasked()) {
			case MotionEvent.ACTION_MOVE:
				// The header follows the finger at half speed.
				setHeaderHeight((int) Math.max(0, (ev.getY() - downY) / 2));
				break;
			case MotionEvent.ACTION_UP:
			case MotionEvent.ACTION_CANCEL:
				pulling = false;
				if (header.getLayoutParams().height >= headerHeight && ev.getActionMasked() == MotionEvent.ACTION_UP) {
					refreshing = true;
					setHeaderHeight(headerHeight);
					listener.onPullDownToRefresh(this);
				} else {
					setHeaderHeight(0);
				}
				break;
		}
		return true;
	}
}
