package com.evsara.zhongcaomei.mywidget.circlerefresh;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;

/**
 * Pull-to-refresh container around one scrolling child. Dragging the child down from its top
 * shows a circle that closes as the pull grows; letting go past the header height keeps the
 * child lowered and calls refreshing(). finishRefreshing() moves the child back up and then calls
 * completeRefresh().
 */
public class CircleRefreshLayout extends FrameLayout {

	public interface OnCircleRefreshListener {
		void completeRefresh();

		void refreshing();
	}

	private OnCircleRefreshListener onRefreshListener;
	private final View header;
	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final RectF oval = new RectF();
	private final int headerHeight;
	private final int touchSlop;
	private float offset;
	private float downY;
	private boolean pulling;
	private boolean refreshing;

	public CircleRefreshLayout(Context context) {
		this(context, null);
	}

	public CircleRefreshLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		float density = getResources().getDisplayMetrics().density;
		headerHeight = (int) (60 * density);
		touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
		paint.setStyle(Paint.Style.STROKE);
		paint.setStrokeWidth(3 * density);
		paint.setColor(Color.parseColor("#FF5E8E"));
		header = new View(context) {
			@Override
			protected void onDraw(Canvas canvas) {
				drawHeader(canvas);
			}
		};
		// Added first, so the child is drawn over it and only the strip it uncovers shows.
		addView(header, new LayoutParams(LayoutParams.MATCH_PARENT, headerHeight));
	}

	public void setOnRefreshListener(OnCircleRefreshListener onRefreshListener) {
		this.onRefreshListener = onRefreshListener;
	}

	private View target() {
		return getChildCount() > 1 ? getChildAt(getChildCount() - 1) : null;
	}

	private void drawHeader(Canvas canvas) {
		if (offset <= 0) {
			return;
		}
		float r = headerHeight * 0.2f;
		float cx = header.getWidth() / 2f;
		float cy = Math.min(offset, headerHeight) / 2f;
		oval.set(cx - r, cy - r, cx + r, cy + r);
		float sweep = refreshing ? 300 : 300 * Math.min(1f, offset / headerHeight);
		canvas.drawArc(oval, -90, sweep, false, paint);
	}

	private void setOffset(float offset) {
		this.offset = offset;
		View target = target();
		if (target != null) {
			target.setTranslationY(offset);
		}
		header.invalidate();
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		View target = target();
		switch (ev.getActionMasked()) {
			case MotionEvent.ACTION_DOWN:
				downY = ev.getY();
				pulling = false;
				break;
			case MotionEvent.ACTION_MOVE:
				if (!refreshing && target != null && ev.getY() - downY > touchSlop
						&& !target.canScrollVertically(-1)) {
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
				// The child follows the finger at half speed, at most twice the header height.
				setOffset(Math.max(0, Math.min((ev.getY() - downY) / 2, headerHeight * 2)));
				break;
			case MotionEvent.ACTION_UP:
			case MotionEvent.ACTION_CANCEL:
				pulling = false;
				if (offset >= headerHeight && ev.getActionMasked() == MotionEvent.ACTION_UP) {
					refreshing = true;
					setOffset(headerHeight);
					if (onRefreshListener != null) {
						onRefreshListener.refreshing();
					}
				} else {
					setOffset(0);
				}
				break;
		}
		return true;
	}

	public boolean isRefreshing() {
		return refreshing;
	}

	/**
	 * Ends a refresh: the child slides back up, then completeRefresh() is called.
	 */
	public void finishRefreshing() {
		refreshing = false;
		View target = target();
		if (target == null) {
			setOffset(0);
			if (onRefreshListener != null) {
				onRefreshListener.completeRefresh();
			}
			return;
		}
		target.animate().translationY(0).setDuration(200).withEndAction(new Runnable() {
			@Override
			public void run() {
				setOffset(0);
				if (onRefreshListener != null) {
					onRefreshListener.completeRefresh();
				}
			}
		}).start();
	}
}
