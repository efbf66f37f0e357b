/*
 * A vertical wheel picker. itemsLayout holds rows for the items around currentItem, and
 * positionItems translates it so the current row sits in the middle, shifted by scrollingOffset. A
 * drag goes through doScroll, which turns each full row of offset into a setCurrentItem call, and
 * that call rebuilds the rows. Flings and the final settle share one Scroller-driven animation: a
 * finished fling leads to justify, and a finished settle leads to finishScrolling. Listeners hear
 * item changes, the start and end of a scroll, and taps on items.
 */
package com.evsara.zhongcaomei.mywidget.trade_widget.cascade.view;

import android.content.Context;
import android.database.DataSetObserver;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.Scroller;

import com.evsara.zhongcaomei.mywidget.trade_widget.cascade.adapter.WheelViewAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * Vertical wheel showing visibleItems rows of a WheelViewAdapter with the current item in the
 * middle, between two lines. A drag or fling scrolls it and it settles on the nearest item; a tap
 * reports the tapped item.
 */
public class WheelView extends ViewGroup {

	/**
	 * Duration of the settle animation, in milliseconds.
	 */
	private static final int SETTLE_DURATION = 300;

	private WheelViewAdapter viewAdapter;
	/**
	 * Also sets the wheel's height, itemHeight × visibleItems, and how many rows are built.
	 */
	private int visibleItems = 5;
	private int currentItem;
	/**
	 * The first row's measured height, with all rows taken to be this tall. It is 0 before
	 * measuring or when there are no rows, and doScroll and justify then do nothing.
	 */
	private int itemHeight;
	// How far the rows are dragged off the current item, in pixels (positive: down).
	private int scrollingOffset;
	/**
	 * True between the scroll listeners' started and finished calls.
	 */
	private boolean scrolling;
	/**
	 * Tells the animation whether it is running a fling or the settle that follows it.
	 */
	private boolean justifying;
	/**
	 * The scroller's previous y, so each frame applies only the new delta.
	 */
	private int lastScrollY;
	private final LinearLayout itemsLayout;
	private final Scroller scroller;
	private final GestureDetector gestureDetector;
	private final Paint linePaint = new Paint();
	private final List<OnWheelChangedListener> changingListeners = new ArrayList<OnWheelChangedListener>();
	private final List<OnWheelScrollListener> scrollingListeners = new ArrayList<OnWheelScrollListener>();
	private final List<OnWheelClickedListener> clickingListeners = new ArrayList<OnWheelClickedListener>();

	private final DataSetObserver dataObserver = new DataSetObserver() {
		@Override
		public void onChanged() {
			// Keeps the current item in the new range, e.g. current 8 with the count dropping to 5
			// gives 4, or 0 when empty. No changed listener is told.
			if (viewAdapter != null && currentItem >= viewAdapter.getItemsCount()) {
				currentItem = Math.max(0, viewAdapter.getItemsCount() - 1);
			}
			scrollingOffset = 0;
			rebuildItems();
		}
	};

	private final Runnable animation = new Runnable() {
		@Override
		public void run() {
			if (scroller.computeScrollOffset()) {
				int y = scroller.getCurrY();
				int delta = y - lastScrollY;
				lastScrollY = y;
				// Once the scroller stops, a fling is followed by justify and a settle by
				// finishScrolling.
				if (delta != 0) {
					doScroll(delta);
				}
			}
			if (!scroller.isFinished()) {
				postOnAnimation(this);
			} else if (!justifying) {
				justify();
			} else {
				finishScrolling();
			}
		}
	};

	public WheelView(Context context) {
		this(context, null);
	}

	public WheelView(Context context, AttributeSet attrs) {
		super(context, attrs);
		itemsLayout = new LinearLayout(context);
		itemsLayout.setOrientation(LinearLayout.VERTICAL);
		addView(itemsLayout);
		scroller = new Scroller(context);
		linePaint.setColor(Color.parseColor("#DDDDDD"));
		linePaint.setStrokeWidth(getResources().getDisplayMetrics().density);
		gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
			@Override
			public boolean onDown(MotionEvent e) {
				// A touch stops any running fling or settle.
				scroller.forceFinished(true);
				removeCallbacks(animation);
				return true;
			}

			@Override
			public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
				startScrolling();
				// distanceY is positive when the finger moves up; negating it makes the rows
				// follow the finger.
				doScroll((int) -distanceY);
				return true;
			}

			@Override
			public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
				startScrolling();
				lastScrollY = 0;
				justifying = false;
				// The scroller's bounds are wide, so the limits at the first and last items are
				// applied in doScroll.
				scroller.fling(0, 0, 0, (int) velocityY, 0, 0, -0x7FFFFFF, 0x7FFFFFF);
				postOnAnimation(animation);
				return true;
			}

			@Override
			public boolean onSingleTapUp(MotionEvent e) {
				if (itemHeight > 0 && viewAdapter != null) {
					// Counts whole rows from the center, e.g. height 250, itemHeight 50 and a tap
					// at y 30 give round(-1.9) = -2, so currentItem - 2.
					int item = currentItem + Math.round((e.getY() - getHeight() / 2f) / itemHeight);
					if (item >= 0 && item < viewAdapter.getItemsCount()) {
						for (OnWheelClickedListener listener : clickingListeners) {
							listener.onItemClicked(WheelView.this, item);
						}
					}
				}
				return true;
			}
		});
	}

	public void setViewAdapter(WheelViewAdapter adapter) {
		if (viewAdapter != null) {
			viewAdapter.unregisterDataSetObserver(dataObserver);
		}
		viewAdapter = adapter;
		if (adapter != null) {
			adapter.registerDataSetObserver(dataObserver);
		}
		// Runs the observer at once, so the current item is clamped and the rows are built for the
		// new adapter.
		dataObserver.onChanged();
	}

	public WheelViewAdapter getViewAdapter() {
		return viewAdapter;
	}

	public void setVisibleItems(int count) {
		visibleItems = count;
		// The row count depends on visibleItems, so the rows are rebuilt and a new layout gives
		// the new height.
		rebuildItems();
	}

	public int getCurrentItem() {
		return currentItem;
	}

	/**
	 * Selects an item at once; out-of-range indexes are clamped.
	 */
	public void setCurrentItem(int index) {
		if (viewAdapter == null || viewAdapter.getItemsCount() == 0) {
			return;
		}
		index = Math.max(0, Math.min(index, viewAdapter.getItemsCount() - 1));
		scrollingOffset = 0;
		// Listeners get the old and new index only on a real change, though the rows are always
		// rebuilt and the offset cleared.
		if (index != currentItem) {
			int old = currentItem;
			currentItem = index;
			for (OnWheelChangedListener listener : changingListeners) {
				listener.onChanged(this, old, currentItem);
			}
		}
		rebuildItems();
	}

	public void addChangingListener(OnWheelChangedListener listener) {
		changingListeners.add(listener);
	}

	public void addScrollingListener(OnWheelScrollListener listener) {
		scrollingListeners.add(listener);
	}

	public void addClickingListener(OnWheelClickedListener listener) {
		clickingListeners.add(listener);
	}

	/**
	 * Rows hold the items from visibleItems/2 + 1 above the current one to as many below; rows
	 * outside the adapter get its empty item.
	 */
	private void rebuildItems() {
		itemsLayout.removeAllViews();
		if (viewAdapter != null) {
			// With 5 visible items, half is 3 and 7 rows are built, one beyond the visible ones on
			// each side so a partly dragged row is never blank.
			int half = visibleItems / 2 + 1;
			for (int i = currentItem - half; i <= currentItem + half; i++) {
				View view = i >= 0 && i < viewAdapter.getItemsCount()
						? viewAdapter.getItem(i, null, itemsLayout) : viewAdapter.getEmptyItem(null, itemsLayout);
				if (view != null) {
					itemsLayout.addView(view);
				}
			}
		}
		requestLayout();
	}

	/**
	 * Moves the rows by delta pixels; each full row of movement changes the current item, stopping
	 * at the first and last items.
	 */
	private void doScroll(int delta) {
		if (itemHeight == 0 || viewAdapter == null || viewAdapter.getItemsCount() == 0) {
			return;
		}
		int offset = scrollingOffset + delta;
		int last = viewAdapter.getItemsCount() - 1;
		// Example: itemHeight 50, current 4 and offset 120 give target 2 and rest 20. Integer
		// division truncates toward zero, so rest keeps the offset's sign.
		int target = Math.max(0, Math.min(last, currentItem - offset / itemHeight));
		int rest = offset - (currentItem - target) * itemHeight;
		// No dragging down past the first item or up past the last.
		if ((target == 0 && rest > 0) || (target == last && rest < 0)) {
			rest = 0;
		}
		// setCurrentItem clears the offset and rebuilds the rows, so the remainder is set back
		// afterwards.
		setCurrentItem(target);
		scrollingOffset = rest;
		positionItems();
	}

	private void startScrolling() {
		if (!scrolling) {
			scrolling = true;
			for (OnWheelScrollListener listener : scrollingListeners) {
				listener.onScrollingStarted(this);
			}
		}
	}

	/**
	 * Animates to the nearest whole item.
	 */
	private void justify() {
		justifying = true;
		lastScrollY = 0;
		int offset = scrollingOffset;
		// Example with itemHeight 50: an offset of 30 is past half, so distance is 20 and it
		// settles one item up; an offset of 10 gives -10 and it settles back.
		int distance = Math.abs(offset) > itemHeight / 2 ? (offset > 0 ? itemHeight - offset : -itemHeight - offset) : -offset;
		if (distance == 0 || itemHeight == 0) {
			finishScrolling();
			return;
		}
		scroller.startScroll(0, 0, 0, distance, SETTLE_DURATION);
		postOnAnimation(animation);
	}

	private void finishScrolling() {
		justifying = false;
		// A tap with no drag never started scrolling, so no finished call is made.
		if (scrolling) {
			scrolling = false;
			for (OnWheelScrollListener listener : scrollingListeners) {
				listener.onScrollingFinished(this);
			}
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (!isEnabled() || viewAdapter == null) {
			return false;
		}
		if (event.getActionMasked() == MotionEvent.ACTION_DOWN && getParent() != null) {
			// From the first touch, the parent may not take the gesture.
			getParent().requestDisallowInterceptTouchEvent(true);
		}
		gestureDetector.onTouchEvent(event);
		int action = event.getActionMasked();
		// A fling started by this up has already run the scroller, so its animation justifies
		// later; otherwise the drag settles now.
		if ((action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) && scroller.isFinished()) {
			justify();
		}
		return true;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int widthMode = MeasureSpec.getMode(widthMeasureSpec);
		// Rows are measured at full height so that all of them fit in itemsLayout; the wheel's own
		// height clips them.
		itemsLayout.measure(widthMode == MeasureSpec.EXACTLY ? widthMeasureSpec
						: MeasureSpec.makeMeasureSpec(MeasureSpec.getSize(widthMeasureSpec), widthMode),
				MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
		itemHeight = itemsLayout.getChildCount() > 0 ? itemsLayout.getChildAt(0).getMeasuredHeight() : 0;
		// Example: a 50px row with 5 visible items asks for 250px, within what the height spec
		// allows.
		setMeasuredDimension(resolveSize(itemsLayout.getMeasuredWidth(), widthMeasureSpec),
				resolveSize(itemHeight * visibleItems, heightMeasureSpec));
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		// itemsLayout keeps its full height at the top, and only its translation moves it.
		itemsLayout.layout(0, 0, r - l, itemsLayout.getMeasuredHeight());
		positionItems();
	}

	/**
	 * Puts the current item's row in the middle, shifted by the drag offset.
	 */
	private void positionItems() {
		int half = visibleItems / 2 + 1;
		// Example: height 250, itemHeight 50 and half 3 give 125 - 25 - 150 = -50, so the current
		// row, at index 3, spans 100 to 150.
		itemsLayout.setTranslationY(getHeight() / 2f - itemHeight / 2f - half * itemHeight + scrollingOffset);
	}

	@Override
	protected void dispatchDraw(Canvas canvas) {
		super.dispatchDraw(canvas);
		// The lines are drawn after the children, over them, and frame the middle row.
		float top = (getHeight() - itemHeight) / 2f, bottom = top + itemHeight;
		canvas.drawLine(0, top, getWidth(), top, linePaint);
		canvas.drawLine(0, bottom, getWidth(), bottom, linePaint);
	}
}
