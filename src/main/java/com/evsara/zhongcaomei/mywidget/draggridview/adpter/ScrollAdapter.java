/*
 * Builds grid cells for ScrollLayout from a figure list and edits that list in place. Positions
 * are plain list indices, so cell i always shows mList.get(i) until exchange or delete shifts the
 * list. Each getView call makes a fresh cell with no view reuse, and only the decoded thumbnails
 * are kept between calls, in a cache keyed by file path. After exchange or delete the caller must
 * rebuild its cells, as ScrollLayout.refreView does.
 */
package com.evsara.zhongcaomei.mywidget.draggridview.adpter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.evsara.zhongcaomei.model.Figure;

import java.util.HashMap;
import java.util.List;

/**
 * Cells of one cabinet page: each figure's saved thumbnail with its title underneath, and in edit
 * mode a round delete mark in the top right corner (tagged DELETE_TAG).
 */
public class ScrollAdapter {

	/**
	 * ScrollLayout finds the delete mark through this tag with findViewWithTag to test whether a
	 * tap hit it.
	 */
	public static final String DELETE_TAG = "delete";

	private final Context mContext;
	private final List<Figure> mList;
	/**
	 * Entries are only added in this class, so each path is decoded once and kept for the
	 * adapter's lifetime.
	 */
	private final HashMap<String, Bitmap> thumbnails = new HashMap<String, Bitmap>();

	public ScrollAdapter(Context context, List<Figure> list) {
		mContext = context;
		// The list is stored, not copied, so exchange and delete also change the caller's list.
		mList = list;
	}

	/**
	 * The figures in their current order, without the deleted ones.
	 */
	public List<Figure> getmList() {
		return mList;
	}

	public int getCount() {
		return mList == null ? 0 : mList.size();
	}

	public Figure getItem(int position) {
		return mList.get(position);
	}

	public View getView(int position, boolean edit) {
		Figure figure = mList.get(position);
		FrameLayout cell = new FrameLayout(mContext);
		int pad = dp(6);

		ImageView thumb = new ImageView(mContext);
		thumb.setScaleType(ImageView.ScaleType.FIT_CENTER);
		thumb.setImageBitmap(thumbnail(figure.getThumbnailPath()));
		FrameLayout.LayoutParams thumbParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
				FrameLayout.LayoutParams.MATCH_PARENT);
		// The 20dp bottom margin keeps the thumbnail clear of the title pinned to the cell's
		// bottom.
		thumbParams.setMargins(pad, pad * 2, pad, dp(20));
		cell.addView(thumb, thumbParams);

		TextView title = new TextView(mContext);
		title.setText(figure.getTitle());
		title.setTextColor(Color.WHITE);
		title.setTextSize(TypedValue.COMPLEX_UNIT_SP, 11);
		title.setShadowLayer(2, 1, 1, Color.BLACK);
		title.setSingleLine(true);
		title.setEllipsize(TextUtils.TruncateAt.END);
		title.setGravity(Gravity.CENTER);
		cell.addView(title, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
				FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM));

		if (edit) {
			TextView delete = new TextView(mContext);
			delete.setTag(DELETE_TAG);
			delete.setText("×");
			delete.setTextColor(Color.WHITE);
			delete.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
			delete.setGravity(Gravity.CENTER);
			GradientDrawable round = new GradientDrawable();
			round.setShape(GradientDrawable.OVAL);
			round.setColor(Color.parseColor("#E64A5F"));
			delete.setBackgroundDrawable(round);
			cell.addView(delete, new FrameLayout.LayoutParams(dp(22), dp(22), Gravity.TOP | Gravity.RIGHT));
		}
		return cell;
	}

	/**
	 * Moves the figure at oldPosition to newPosition; the ones between shift by one.
	 */
	public void exchange(int oldPosition, int newPosition) {
		// After the remove the list is one shorter, so newPosition, being below the old count, is
		// still a valid add index. Example: [A,B,C,D] with exchange(0,2) becomes [B,C,D] and then
		// [B,C,A,D].
		if (oldPosition < getCount() && newPosition < getCount()) {
			mList.add(newPosition, mList.remove(oldPosition));
		}
	}

	public void delete(int position) {
		if (position < getCount()) {
			mList.remove(position);
		}
	}

	private Bitmap thumbnail(String path) {
		if (path == null) {
			return null;
		}
		Bitmap bitmap = thumbnails.get(path);
		if (bitmap == null) {
			BitmapFactory.Options options = new BitmapFactory.Options();
			// A sample size of 2 decodes at half width and half height, a quarter of the pixels.
			options.inSampleSize = 2;
			bitmap = BitmapFactory.decodeFile(path, options);
			// A failed decode is not cached, so the file is tried again on the next call.
			if (bitmap != null) {
				thumbnails.put(path, bitmap);
			}
		}
		return bitmap;
	}

	private int dp(float value) {
		// Adding 0.5 rounds to the nearest pixel: 6dp at density 2.625 gives 15.75 + 0.5, which
		// truncates to 16.
		return (int) (value * mContext.getResources().getDisplayMetrics().density + 0.5f);
	}
}
