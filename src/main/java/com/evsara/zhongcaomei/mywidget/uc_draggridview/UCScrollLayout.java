package com.evsara.zhongcaomei.mywidget.uc_draggridview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.ScrollView;

import com.evsara.zhongcaomei.model.ImageBean;

import java.util.ArrayList;

/**
 * Picture wall grid: colCount x rowCount cells of the size given by setParams, spread evenly.
 * A long press picks a picture up and dropping it on another cell moves it there; a tap on the
 * cell without a picture (the "add" cell) goes to the OnUCItemOnclickListener.
 */
public class UCScrollLayout extends ViewGroup {

	private SAdapter saAdapter;
	private int colCount = 4;
	private int rowCount = 2;
	private RelativeLayout.LayoutParams params;
	private ScrollView scrollView;
	private ArrayList<ImageBean> list;
	private OnUCItemOnclickListener onUCItemOnclickListener;
	private final GestureDetector gestureDetector;
	private int dragIndex = -1;
	private float downRawX, downRawY;

	public UCScrollLayout(Context context) {
		this(context, null);
	}

	public UCScrollLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		setChildrenDrawingOrderEnabled(true);
		gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
			@Override
			public boolean onDown(MotionEvent e) {
				return true;
			}

			@Override
			public boolean onSingleTapUp(MotionEvent e) {
				View child = childAtRaw(e.getRawX(), e.getRawY());
				if (child != null && !(child.getTag() instanceof ImageBean) && onUCItemOnclickListener != null) {
					onUCItemOnclickListener.onClick(child);
				}
				return true;
			}

			@Override
			public void onLongPress(MotionEvent e) {
				View child = childAtRaw(e.getRawX(), e.getRawY());
				if (child != null && child.getTag() instanceof ImageBean) {
					dragIndex = indexOfChild(child);
					downRawX = e.getRawX();
					downRawY = e.getRawY();
					child.setAlpha(0.8f);
					invalidate();
					(scrollView != null ? scrollView : getParent()).requestDisallowInterceptTouchEvent(true);
				}
			}
		});
	}

	public void setSaAdapter(SAdapter saAdapter) {
		this.saAdapter = saAdapter;
	}

	public void setColCount(int colCount) {
		this.colCount = colCount;
	}

	public void setRowCount(int rowCount) {
		this.rowCount = rowCount;
	}

	/**
	 * Size of one cell.
	 */
	public void setParams(RelativeLayout.LayoutParams params) {
		this.params = params;
		requestLayout();
	}

	/**
	 * The scroll view holding this grid; it is kept from scrolling while a picture is dragged.
	 */
	public void setScrollView(ScrollView scrollView) {
		this.scrollView = scrollView;
	}

	public void setlist(ArrayList<ImageBean> list) {
		this.list = list;
	}

	public void setOnUCItemOnclickListener(OnUCItemOnclickListener listener) {
		onUCItemOnclickListener = listener;
	}

	/**
	 * Builds the cells again from the adapter.
	 */
	public void refreView() {
		dragIndex = -1;
		removeAllViews();
		if (saAdapter != null) {
			for (int i = 0; i < saAdapter.getCount(); i++) {
				addView(saAdapter.getView(i));
			}
		}
	}

	private int cellWidth() {
		return params != null && params.width > 0 ? params.width : getMeasuredWidth() / colCount;
	}

	private int cellHeight() {
		return params != null && params.height > 0 ? params.height : cellWidth();
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int width = MeasureSpec.getSize(widthMeasureSpec);
		setMeasuredDimension(width, 0);
		int cw = cellWidth(), ch = cellHeight();
		for (int i = 0; i < getChildCount(); i++) {
			getChildAt(i).measure(MeasureSpec.makeMeasureSpec(cw, MeasureSpec.EXACTLY),
					MeasureSpec.makeMeasureSpec(ch, MeasureSpec.EXACTLY));
		}
		setMeasuredDimension(width, resolveSize(rowCount * ch, heightMeasureSpec));
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		int cw = cellWidth(), ch = cellHeight();
		int hGap = Math.max(0, (r - l - colCount * cw) / (colCount + 1));
		int vGap = Math.max(0, (b - t - rowCount * ch) / (rowCount + 1));
		for (int i = 0; i < getChildCount(); i++) {
			int left = hGap + (i % colCount) * (cw + hGap), top = vGap + (i / colCount) * (ch + vGap);
			getChildAt(i).layout(left, top, left + cw, top + ch);
		}
	}

	@Override
	protected int getChildDrawingOrder(int childCount, int i) {
		// The dragged cell is drawn last, over the others.
		if (dragIndex < 0 || dragIndex >= childCount) {
			return i;
		}
		return i == childCount - 1 ? dragIndex : i >= dragIndex ? i + 1 : i;
	}

	/**
	 * Raw screen coordinates are used so that the same code works when events reach this view
	 * through a parent that does not translate them.
	 */
	private View childAtRaw(float rawX, float rawY) {
		int[] location = new int[2];
		getLocationOnScreen(location);
		float x = rawX - location[0], y = rawY - location[1];
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			if (i != dragIndex && x >= child.getLeft() && x < child.getRight() && y >= child.getTop() && y < child.getBottom()) {
				return child;
			}
		}
		return null;
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		return true;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		gestureDetector.onTouchEvent(event);
		if (dragIndex >= 0) {
			View dragged = getChildAt(dragIndex);
			switch (event.getActionMasked()) {
				case MotionEvent.ACTION_MOVE:
					dragged.setTranslationX(event.getRawX() - downRawX);
					dragged.setTranslationY(event.getRawY() - downRawY);
					break;
				case MotionEvent.ACTION_UP:
				case MotionEvent.ACTION_CANCEL:
					View target = event.getActionMasked() == MotionEvent.ACTION_UP
							? childAtRaw(event.getRawX(), event.getRawY()) : null;
					if (target != null && saAdapter != null) {
						saAdapter.exchange(dragIndex, indexOfChild(target));
					}
					refreView();
					break;
			}
		}
		return true;
	}

	public interface OnUCItemOnclickListener {
		void onClick(View view);
	}

	/**
	 * Supplies the cells: getView builds the cell at a position, exchange moves the item at the
	 * first position to the second.
	 */
	public interface SAdapter {
		View getView(int position);

		int getCount();

		void exchange(int oldPosition, int newPosition);
	}
}
