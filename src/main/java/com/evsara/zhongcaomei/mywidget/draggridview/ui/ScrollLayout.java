/*
 * Lays out the adapter's cells as equal grid slots filled row by row, and takes every touch itself
 * so a GestureDetector can turn it into a tap or a long press. All hit tests convert raw screen
 * points through toLocal. dragIndex links the parts: a long press sets it, onTouchEvent moves that
 * child with the finger, getChildDrawingOrder draws it last, childAtRaw skips it, and refreView
 * clears it. Cells appear only after setSaAdapter and then refreView or showEdit.
 */
package com.evsara.zhongcaomei.mywidget.draggridview.ui;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.evsara.zhongcaomei.figure.PanoramaMainActivity;
import com.evsara.zhongcaomei.model.Figure;
import com.evsara.zhongcaomei.mywidget.draggridview.adpter.ScrollAdapter;

import java.util.List;

/**
 * One cabinet page: a colCount x rowCount grid of figures over the cabinet picture. A tap opens a
 * downloaded figure in PanoramaMainActivity. A long press enters edit mode (OnEditModeListener
 * .onEdit) and picks the figure up; dropping it on another cell moves it there, and in edit mode
 * the delete mark removes a figure (onDelete). Changes stay in the adapter's list.
 */
public class ScrollLayout extends ViewGroup {

	private ScrollAdapter saAdapter;
	private List<Figure> figures;
	private int colCount = 3;
	private int rowCount = 4;
	/**
	 * Used only as the page number passed to the listener.
	 */
	private int currentPage;
	private boolean edit;
	private OnEditModeListener onEditModeListener;
	private final GestureDetector gestureDetector;
	/**
	 * -1 means nothing is being dragged; otherwise it is the index of the picked-up child.
	 */
	private int dragIndex = -1;
	/**
	 * Raw point of the long press; the dragged child's translation is measured from it.
	 */
	private float downRawX, downRawY;

	public ScrollLayout(Context context) {
		this(context, null);
	}

	public ScrollLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		setChildrenDrawingOrderEnabled(true);
		gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
			@Override
			public boolean onDown(MotionEvent e) {
				return true;
			}

			@Override
			public boolean onSingleTapUp(MotionEvent e) {
				onTap(e.getRawX(), e.getRawY());
				return true;
			}

			@Override
			public void onLongPress(MotionEvent e) {
				View child = childAtRaw(e.getRawX(), e.getRawY());
				if (child == null) {
					return;
				}
				// The index is taken before showEdit because showEdit rebuilds all children, which
				// makes child stale; getChildAt(dragIndex) then fetches the new cell at the same
				// index.
				int index = indexOfChild(child);
				if (!edit) {
					showEdit(true);
					if (onEditModeListener != null) {
						onEditModeListener.onEdit(currentPage);
					}
				}
				dragIndex = index;
				downRawX = e.getRawX();
				downRawY = e.getRawY();
				getChildAt(dragIndex).setAlpha(0.8f);
				invalidate();
				if (getParent() != null) {
					// Stops the parent from taking the drag as its own scroll.
					getParent().requestDisallowInterceptTouchEvent(true);
				}
			}
		});
	}

	public void setSaAdapter(ScrollAdapter saAdapter) {
		this.saAdapter = saAdapter;
	}

	public ScrollAdapter getSaAdapter() {
		return saAdapter;
	}

	public void setFigures(List<Figure> figures) {
		this.figures = figures;
	}

	public void setColCount(int colCount) {
		this.colCount = colCount;
	}

	public void setRowCount(int rowCount) {
		this.rowCount = rowCount;
	}

	/**
	 * Index of this page, reported back to the OnEditModeListener.
	 */
	public void setCurrentPage(int currentPage) {
		this.currentPage = currentPage;
	}

	public void setBackGroud(Bitmap bitmap) {
		setBackgroundDrawable(new BitmapDrawable(getResources(), bitmap));
	}

	public void setOnEditModeListener(OnEditModeListener onEditModeListener) {
		this.onEditModeListener = onEditModeListener;
	}

	/**
	 * False while a figure is being dragged.
	 */
	public boolean isScrollFinish() {
		return dragIndex < 0;
	}

	public void showEdit(boolean edit) {
		this.edit = edit;
		refreView();
	}

	/**
	 * Builds the cells again from the adapter.
	 */
	public void refreView() {
		// Cleared first, because the rebuilt children no longer carry the drag translation.
		dragIndex = -1;
		removeAllViews();
		if (saAdapter != null) {
			for (int i = 0; i < saAdapter.getCount(); i++) {
				addView(saAdapter.getView(i, edit));
			}
		}
	}

	private void onTap(float rawX, float rawY) {
		View child = childAtRaw(rawX, rawY);
		if (child == null || saAdapter == null) {
			return;
		}
		int index = indexOfChild(child);
		Figure figure = saAdapter.getItem(index);
		if (edit) {
			View delete = child.findViewWithTag(ScrollAdapter.DELETE_TAG);
			float[] p = toLocal(rawX, rawY);
			// The hit zone reaches half the mark's size past its left and bottom edges. With a
			// 44px mark in the top right, a tap counts within 66px of the cell's right and top.
			if (delete != null && p[0] >= child.getLeft() + delete.getLeft() - delete.getWidth() / 2f
					&& p[1] <= child.getTop() + delete.getBottom() + delete.getHeight() / 2f) {
				// figure was read before the delete so its fid can still be reported.
				saAdapter.delete(index);
				refreView();
				if (onEditModeListener != null) {
					onEditModeListener.onDelete(figure.getFid(), currentPage);
				}
			}
		} else if (figure.getState() == 2) {
			// State 2: downloaded and unpacked.
			Intent intent = new Intent(getContext(), PanoramaMainActivity.class);
			intent.putExtra("figure", figure);
			getContext().startActivity(intent);
		} else {
			Toast.makeText(getContext(), "下载完成后才能查看", Toast.LENGTH_SHORT).show();
		}
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int width = MeasureSpec.getSize(widthMeasureSpec), height = MeasureSpec.getSize(heightMeasureSpec);
		setMeasuredDimension(width, height);
		for (int i = 0; i < getChildCount(); i++) {
			// Integer division leaves any remainder unused: a width of 1000 with 3 columns gives
			// 333px cells and 1px spare.
			getChildAt(i).measure(MeasureSpec.makeMeasureSpec(width / colCount, MeasureSpec.EXACTLY),
					MeasureSpec.makeMeasureSpec(height / rowCount, MeasureSpec.EXACTLY));
		}
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		int cw = (r - l) / colCount, ch = (b - t) / rowCount;
		for (int i = 0; i < getChildCount(); i++) {
			// Children past colCount*rowCount get rows below the page's bottom edge.
			int left = (i % colCount) * cw, top = (i / colCount) * ch;
			getChildAt(i).layout(left, top, left + cw, top + ch);
		}
	}

	@Override
	protected int getChildDrawingOrder(int childCount, int i) {
		if (dragIndex < 0 || dragIndex >= childCount) {
			return i;
		}
		// With 5 children and dragIndex 1, the order is 0,2,3,4,1, so the dragged cell is drawn on
		// top.
		return i == childCount - 1 ? dragIndex : i >= dragIndex ? i + 1 : i;
	}

	/**
	 * Raw screen coordinates are used because in edit mode the pager hands its own events straight
	 * to this view without translating them.
	 */
	private float[] toLocal(float rawX, float rawY) {
		int[] location = new int[2];
		getLocationOnScreen(location);
		return new float[]{rawX - location[0], rawY - location[1]};
	}

	private View childAtRaw(float rawX, float rawY) {
		float[] p = toLocal(rawX, rawY);
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			// The dragged child is skipped so that a drop finds the cell under it, not itself.
			if (i != dragIndex && p[0] >= child.getLeft() && p[0] < child.getRight() && p[1] >= child.getTop()
					&& p[1] < child.getBottom()) {
				return child;
			}
		}
		return null;
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		// Children never receive touches; every gesture is decoded here.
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
					// A cancel drops the figure back in its old place.
					View target = event.getActionMasked() == MotionEvent.ACTION_UP
							? childAtRaw(event.getRawX(), event.getRawY()) : null;
					if (target != null) {
						// The adapter reorders its list, and refreView then builds new cells in
						// that order, discarding the translation.
						saAdapter.exchange(dragIndex, indexOfChild(target));
					}
					refreView();
					break;
			}
		}
		return true;
	}

	public interface OnEditModeListener {
		/**
		 * Called only when a long press switches from normal mode into edit mode.
		 */
		void onEdit(int page);

		void onDelete(int fid, int page);
	}
}
