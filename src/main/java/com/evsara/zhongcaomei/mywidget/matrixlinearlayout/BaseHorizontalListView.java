/*
 * An AdapterView that creates one child per adapter item in fillChildren. onMeasure gives each
 * child its own width, and onLayout places the children in a row shifted left by mScroll. A drag
 * first passes the touch slop in onInterceptTouchEvent, which steals the gesture from the
 * children; onTouchEvent then moves mScroll by the finger's delta. On release, an OverScroller
 * fling feeds computeScroll. Every change to mScroll goes through scrollContentTo and
 * requestLayout, so each scroll step is a full layout followed by the listener call.
 */
package com.evsara.zhongcaomei.mywidget.matrixlinearlayout;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListAdapter;
import android.widget.OverScroller;

/**
 * Horizontal list holding one child per adapter item, side by side. Dragging and flinging move
 * the children by laying them out again, so each child's getLeft() is its visible position; the
 * OnRequestLayoutListener is told after every layout.
 */
public class BaseHorizontalListView extends AdapterView<ListAdapter> {

	private ListAdapter mAdapter;
	private OnRequestLayoutListener mOnRequestLayoutListener;
	/**
	 * Pixels the content is shifted left, kept within 0..mMaxScroll.
	 */
	private int mScroll;
	/**
	 * Set in onLayout; before the first layout it is 0, so scrollContentTo clamps every scroll to
	 * 0.
	 */
	private int mMaxScroll;
	/**
	 * The x of the last applied move, used for the per-move delta.
	 */
	private float mLastX;
	/**
	 * The x at ACTION_DOWN, compared against the touch slop.
	 */
	private float mDownX;
	private boolean mDragging;
	private final int mTouchSlop;
	private final int mMinimumVelocity;
	private final OverScroller mScroller;
	private VelocityTracker mVelocityTracker;

	/**
	 * Removing the children makes the next layout's fillChildren create them again, even when the
	 * item count is unchanged.
	 */
	private final DataSetObserver mObserver = new DataSetObserver() {
		@Override
		public void onChanged() {
			removeAllViewsInLayout();
			requestLayout();
		}

		@Override
		public void onInvalidated() {
			onChanged();
		}
	};

	public BaseHorizontalListView(Context context) {
		this(context, null);
	}

	public BaseHorizontalListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		ViewConfiguration configuration = ViewConfiguration.get(context);
		mTouchSlop = configuration.getScaledTouchSlop();
		mMinimumVelocity = configuration.getScaledMinimumFlingVelocity();
		mScroller = new OverScroller(context);
	}

	public void setOnRequestLayoutListener(OnRequestLayoutListener listener) {
		mOnRequestLayoutListener = listener;
	}

	@Override
	public ListAdapter getAdapter() {
		return mAdapter;
	}

	@Override
	public void setAdapter(ListAdapter adapter) {
		if (mAdapter != null) {
			mAdapter.unregisterDataSetObserver(mObserver);
		}
		mAdapter = adapter;
		if (adapter != null) {
			adapter.registerDataSetObserver(mObserver);
		}
		// A new adapter starts scrolled to the left edge.
		mScroll = 0;
		removeAllViewsInLayout();
		requestLayout();
	}

	@Override
	public View getSelectedView() {
		return null;
	}

	@Override
	public void setSelection(int position) {
	}

	private void fillChildren() {
		// Children are rebuilt only when their count differs from the item count, e.g. 5 children
		// for 5 items are kept; this is why callers remove them first to force a refresh.
		if (mAdapter == null || getChildCount() == mAdapter.getCount()) {
			return;
		}
		removeAllViewsInLayout();
		for (int i = 0; i < mAdapter.getCount(); i++) {
			View child = mAdapter.getView(i, null, this);
			ViewGroup.LayoutParams params = child.getLayoutParams();
			if (params == null) {
				// onMeasure reads p.width and p.height, so a child without params gets
				// WRAP_CONTENT.
				params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
			}
			// Adding in layout without requesting a layout avoids starting another pass from
			// inside onMeasure or onLayout.
			addViewInLayout(child, -1, params, true);
		}
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		fillChildren();
		int maxHeight = 0;
		int verticalPadding = getPaddingTop() + getPaddingBottom();
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			ViewGroup.LayoutParams p = child.getLayoutParams();
			// An UNSPECIFIED width lets each child take its natural width, while the height
			// follows the parent's spec minus the vertical padding.
			child.measure(getChildMeasureSpec(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED), 0, p.width),
					getChildMeasureSpec(heightMeasureSpec, verticalPadding, p.height));
			maxHeight = Math.max(maxHeight, child.getMeasuredHeight());
		}
		// The width always comes from super. Unless the height is exact, it becomes the tallest
		// child plus padding within the spec, e.g. children of 40 and 60 with padding 8 give 68.
		if (MeasureSpec.getMode(heightMeasureSpec) != MeasureSpec.EXACTLY) {
			setMeasuredDimension(getMeasuredWidth(), resolveSize(maxHeight + verticalPadding, heightMeasureSpec));
		}
	}

	@Override
	protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
		fillChildren();
		int contentWidth = 0;
		for (int i = 0; i < getChildCount(); i++) {
			contentWidth += getChildAt(i).getMeasuredWidth();
		}
		// Example: three children 100 wide, padding 10+10 and width 200 give 320 - 200 = 120.
		mMaxScroll = Math.max(0, contentWidth + getPaddingLeft() + getPaddingRight() - getWidth());
		// Re-clamping here keeps the scroll valid when the content shrinks.
		mScroll = Math.max(0, Math.min(mScroll, mMaxScroll));
		int x = getPaddingLeft() - mScroll;
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			child.layout(x, getPaddingTop(), x + child.getMeasuredWidth(), getPaddingTop() + child.getMeasuredHeight());
			x += child.getMeasuredWidth();
		}
		// The listener runs at the end of every layout, including each drag and fling step.
		if (mOnRequestLayoutListener != null) {
			mOnRequestLayoutListener.onRequestLayout();
		}
	}

	private void scrollContentTo(int scroll) {
		// Only a changed value triggers a layout, and the move shows after that layout.
		scroll = Math.max(0, Math.min(scroll, mMaxScroll));
		if (scroll != mScroll) {
			mScroll = scroll;
			requestLayout();
		}
	}

	@Override
	public void computeScroll() {
		// While the fling runs, its current x becomes the scroll and another frame is requested.
		if (mScroller.computeScrollOffset()) {
			scrollContentTo(mScroller.getCurrX());
			postInvalidateOnAnimation();
		}
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		switch (ev.getActionMasked()) {
			case MotionEvent.ACTION_DOWN:
				mDownX = mLastX = ev.getX();
				// A touch during a fling stops it and keeps the gesture here.
				mDragging = !mScroller.isFinished();
				mScroller.forceFinished(true);
				trackVelocity(ev, true);
				break;
			case MotionEvent.ACTION_MOVE:
				trackVelocity(ev, false);
				// Beyond the slop the drag starts. mLastX is reset so the content does not jump by
				// the slop, and the parent is barred from taking the gesture.
				if (!mDragging && Math.abs(ev.getX() - mDownX) > mTouchSlop) {
					mDragging = true;
					mLastX = ev.getX();
					if (getParent() != null) {
						getParent().requestDisallowInterceptTouchEvent(true);
					}
				}
				break;
			case MotionEvent.ACTION_UP:
			case MotionEvent.ACTION_CANCEL:
				mDragging = false;
				break;
		}
		// Returning true sends the rest of the gesture to onTouchEvent instead of the children.
		return mDragging;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		switch (ev.getActionMasked()) {
			case MotionEvent.ACTION_DOWN:
				mDownX = mLastX = ev.getX();
				mScroller.forceFinished(true);
				trackVelocity(ev, true);
				// Returning true on down claims the rest of the gesture when no child took it.
				return true;
			case MotionEvent.ACTION_MOVE:
				trackVelocity(ev, false);
				if (!mDragging && Math.abs(ev.getX() - mDownX) > mTouchSlop) {
					mDragging = true;
					mLastX = ev.getX();
				}
				if (mDragging) {
					// A finger moving left scrolls forward, e.g. mLastX 200 to x 180 adds 20.
					scrollContentTo(mScroll + (int) (mLastX - ev.getX()));
					mLastX = ev.getX();
				}
				return true;
			case MotionEvent.ACTION_UP:
				trackVelocity(ev, false);
				if (mDragging && mVelocityTracker != null) {
					// Velocity is in pixels per second and negated, since the content scrolls
					// against the finger. The fling is bounded to 0..mMaxScroll, with y fixed.
					mVelocityTracker.computeCurrentVelocity(1000);
					int velocity = (int) mVelocityTracker.getXVelocity();
					if (Math.abs(velocity) > mMinimumVelocity) {
						mScroller.fling(mScroll, 0, -velocity, 0, 0, mMaxScroll, 0, 0);
						postInvalidateOnAnimation();
					}
				}
				// fall through
			case MotionEvent.ACTION_CANCEL:
				// Reached on cancel and, by fall-through, on up; both end the drag and return the
				// tracker.
				mDragging = false;
				if (mVelocityTracker != null) {
					mVelocityTracker.recycle();
					mVelocityTracker = null;
				}
				return true;
		}
		return super.onTouchEvent(ev);
	}

	/**
	 * restart clears old samples on down. The tracker is obtained lazily and recycled at the end
	 * of a gesture in onTouchEvent.
	 */
	private void trackVelocity(MotionEvent ev, boolean restart) {
		if (restart && mVelocityTracker != null) {
			mVelocityTracker.clear();
		}
		if (mVelocityTracker == null) {
			mVelocityTracker = VelocityTracker.obtain();
		}
		mVelocityTracker.addMovement(ev);
	}

	/**
	 * Called after every layout of the children.
	 */
	public interface OnRequestLayoutListener {
		void onRequestLayout();
	}
}
