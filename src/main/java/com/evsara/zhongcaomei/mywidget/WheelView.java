/*
 * A ScrollView holding one LinearLayout of fixed-height TextViews, one per padded item.
 * onScrollChanged recolours the row nearest the centre as the content moves. After each finger
 * lift, the settle runnable polls the scroll position until it stops, then snaps to a row and
 * reports it. setOffset must be called before setItems, because the padding rows, the starting
 * selection and the measured height all read offset.
 */
package com.evsara.zhongcaomei.mywidget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

/**
 * Vertical picker. It shows offset * 2 + 1 rows; the middle row is the selection. The item list is
 * padded with offset empty rows at each end, so indexes passed to onSelected count those rows: with
 * offset 2, the first real item is index 2. When a drag or fling comes to rest the wheel snaps to
 * the nearest row and calls onSelected.
 */
public class WheelView extends ScrollView {

	public interface OnWheelViewListener {
		void onSelected(int selectedIndex, String item);
	}

	private static final int SELECTED_COLOR = Color.parseColor("#333333");
	private static final int NORMAL_COLOR = Color.parseColor("#BBBBBB");

	private LinearLayout views;
	private List<String> items = new ArrayList<String>();
	private int offset = 1;
	private int itemHeight;
	/**
	 * Index into the padded items list, so it starts at offset, which is the first real item.
	 */
	private int selectedIndex = 1;
	/**
	 * -1 is never a scroll position, so the first settle check always waits one more round.
	 */
	private int lastScrollY = -1;
	private OnWheelViewListener onWheelViewListener;
	private final Paint linePaint = new Paint();

	public WheelView(Context context) {
		super(context);
		init(context);
	}

	public WheelView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	public WheelView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context);
	}

	private void init(Context context) {
		setVerticalScrollBarEnabled(false);
		setOverScrollMode(OVER_SCROLL_NEVER);
		// Every row is 40 dp, and scroll y divided by this gives the centred row.
		itemHeight = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 40, getResources().getDisplayMetrics());
		linePaint.setColor(Color.parseColor("#DDDDDD"));
		linePaint.setStrokeWidth(Math.max(1, itemHeight / 40));
		views = new LinearLayout(context);
		views.setOrientation(LinearLayout.VERTICAL);
		addView(views);
	}

	public void setOffset(int offset) {
		this.offset = offset;
	}

	public void setItems(List<String> list) {
		items = new ArrayList<String>();
		for (int i = 0; i < offset; i++) {
			items.add("");
		}
		items.addAll(list);
		for (int i = 0; i < offset; i++) {
			items.add("");
		}
		views.removeAllViews();
		for (String item : items) {
			TextView tv = new TextView(getContext());
			tv.setText(item);
			tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
			tv.setGravity(Gravity.CENTER);
			views.addView(tv, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, itemHeight));
		}
		selectedIndex = offset;
		refreshItems();
		requestLayout();
	}

	public void setOnWheelViewListener(OnWheelViewListener onWheelViewListener) {
		this.onWheelViewListener = onWheelViewListener;
	}

	/**
	 * Moves to the position-th real item without calling the listener.
	 */
	public void setSeletion(int position) {
		final int p = position;
		selectedIndex = p + offset;
		refreshItems();
		post(new Runnable() {
			@Override
			public void run() {
				// Posted so it runs after layout, once the rows exist. The scroll y for real item
				// p is p * itemHeight, because the offset blank rows fill the space above it.
				scrollTo(0, p * itemHeight);
			}
		});
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// The height is forced to offset * 2 + 1 rows: with offset 2 and 40 dp rows, that is 200
		// dp.
		super.onMeasure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(itemHeight * (offset * 2 + 1), MeasureSpec.EXACTLY));
	}

	@Override
	protected void onScrollChanged(int l, int t, int oldl, int oldt) {
		super.onScrollChanged(l, t, oldl, oldt);
		// At scroll y 100 with 40 px rows, 2.5 rounds to 3, so with offset 1, index 4 is
		// highlighted.
		int index = Math.round((float) t / itemHeight) + offset;
		if (index != selectedIndex) {
			selectedIndex = index;
			refreshItems();
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		boolean handled = super.onTouchEvent(ev);
		if (ev.getActionMasked() == MotionEvent.ACTION_UP || ev.getActionMasked() == MotionEvent.ACTION_CANCEL) {
			lastScrollY = -1;
			removeCallbacks(settle);
			// The 50 ms delay lets a fling start moving before the first check. Any pending settle
			// is dropped first, so only one runs at a time.
			postDelayed(settle, 50);
		}
		return handled;
	}

	/**
	 * Waits until scrolling stops, then snaps to the nearest row and reports it.
	 */
	private final Runnable settle = new Runnable() {
		@Override
		public void run() {
			int y = getScrollY();
			if (y != lastScrollY) {
				lastScrollY = y;
				postDelayed(this, 50);
				return;
			}
			int row = Math.round((float) y / itemHeight);
			// max is the last real item's row, and clamping keeps a snap off the blank padding
			// rows at either end. With 5 real items and offset 1 it is 4.
			int max = Math.max(0, items.size() - offset * 2 - 1);
			row = Math.max(0, Math.min(row, max));
			if (row * itemHeight != y) {
				// The listener is called right away, before this smooth scroll ends.
				smoothScrollTo(0, row * itemHeight);
			}
			selectedIndex = row + offset;
			refreshItems();
			if (onWheelViewListener != null && selectedIndex < items.size()) {
				onWheelViewListener.onSelected(selectedIndex, items.get(selectedIndex));
			}
		}
	};

	private void refreshItems() {
		for (int i = 0; i < views.getChildCount(); i++) {
			((TextView) views.getChildAt(i)).setTextColor(i == selectedIndex ? SELECTED_COLOR : NORMAL_COLOR);
		}
	}

	@Override
	protected void dispatchDraw(Canvas canvas) {
		super.dispatchDraw(canvas);
		// The lines mark the top and bottom of the middle row. scrollY is added because the canvas
		// here is in content coordinates.
		float top = getScrollY() + itemHeight * offset;
		canvas.drawLine(0, top, getWidth(), top, linePaint);
		canvas.drawLine(0, top + itemHeight, getWidth(), top + itemHeight, linePaint);
	}
}
