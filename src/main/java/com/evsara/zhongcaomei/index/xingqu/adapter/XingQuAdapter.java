/*
 * Binds Categories to grid cells that show an image, a name and a check mark, and flips each
 * category's ischeck flag when its circular image is tapped. The list is held by reference and
 * returned unchanged by getCategories, so a caller reads the selection from the flags on those
 * same objects. The action given at construction (1 for the two-argument constructor) decides
 * whether categories are forced to checked on their first bind. Checking plays a short scale pop
 * on the mark, and every tap is then reported to an optional listener.
 */
package com.evsara.zhongcaomei.index.xingqu.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.evsara.zhongcaomei.R;
import com.evsara.zhongcaomei.model.Categories;
import com.evsara.zhongcaomei.mywidget.CircleImageView;
import com.nineoldandroids.animation.AnimatorSet;
import com.nineoldandroids.animation.ObjectAnimator;

import java.util.Collections;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Set;

public class XingQuAdapter extends BaseAdapter {

	private List<Categories> categories;
	private Context context;
	private int action;
	private OnAdapterItemClickListener listener;
	/**
	 * Keyed by object identity, so an overridden equals cannot merge categories. Because it
	 * remembers what was already defaulted, a rebind on scroll leaves a user's uncheck alone.
	 */
	private final Set<Categories> defaulted = Collections.newSetFromMap(new IdentityHashMap<Categories, Boolean>());

	public void setListener(OnAdapterItemClickListener listener) {
		this.listener = listener;
	}

	public List<Categories> getCategories() {
		return categories;
	}

	public void setCategories(List<Categories> categories) {
		this.categories = categories;
		notifyDataSetChanged();
	}

	public XingQuAdapter(Context context, List<Categories> categories, int action) {
		this.categories = categories;
		this.context = context;
		this.action = action;
	}

	public XingQuAdapter(Context context, List<Categories> categories) {
		this.categories = categories;
		this.context = context;
		this.action = 1;
	}

	public int getCount() {
		// A null list is treated as empty, so the grid draws no cells instead of failing.
		if (categories == null || categories.size() == 0) {
			return 0;
		}
		return categories.size();
	}

	@Override
	public Object getItem(int position) {
		if (categories == null || categories.size() == 0) {
			return null;
		}
		return categories.get(position);
	}

	@Override
	public long getItemId(int Id) {
		return 0;
	}

@Override
	public View getView(final int index, View convertView, ViewGroup parent) {
		// Non-null here because the grid only asks for positions below getCount.
		final Categories cate = (Categories) getItem(index);
		ViewHolder holder = null;
		// Reuses recycled cells through the ViewHolder tag, so findViewById runs only when a cell
		// is first inflated.
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = View.inflate(context, R.layout.item_xingqu_gridview, null);
			holder.mImageView = (CircleImageView) convertView.findViewById(R.id.xingqu_item_image);
			holder.gouxuan = (ImageView) convertView.findViewById(R.id.xingqu_item_gouxuan);
			holder.title = (TextView) convertView.findViewById(R.id.xingqu_item_title);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		holder.mImageView.setImageResource(cate.getMainPicId());
		holder.title.setText(cate.getName());
		// With action 1, the first bind of each category marks it as checked, so all start selected.
		// After that, the stored flag is shown.
		if (action == 1 && defaulted.add(cate)) {
			cate.setIscheck(true);
		}
		if (cate.getIscheck()) {
			holder.gouxuan.setImageResource(R.mipmap.xingqu_choose);
		} else {
			holder.gouxuan.setImageResource(R.mipmap.xingqu_unchoose);
		}
		// Final copy so the click callback can reach this cell's views.
		final ViewHolder rowHolder = holder;

		// Replaced on every bind, so a recycled cell toggles the category it currently shows, not
		// the one it showed before.
		holder.mImageView.setLisenter(new CircleImageView.CircleImageOnclickLisenter() {

			@Override
			public void onClick(View view) {
				if (!cate.getIscheck()) {
					// The pop animation plays only when checking; unchecking just swaps the image.
					addAnimation(rowHolder.gouxuan);
					cate.setIscheck(true);
					rowHolder.gouxuan.setImageResource(R.mipmap.xingqu_choose);

				} else {
					cate.setIscheck(false);
					rowHolder.gouxuan.setImageResource(R.mipmap.xingqu_unchoose);
				}
				if (listener != null) {
					listener.onClick(index, view, cate);
				}
			}

		});
		return convertView;
	}

	public static class ViewHolder {
		public CircleImageView mImageView;
		public ImageView gouxuan;
		public TextView title;

	}

	private void addAnimation(View view) {
		// Fourteen scale keyframes spread evenly over 150 ms, about 11.5 ms apart: the mark grows
		// from half size to 1.3 and settles back to 1.0.
		float[] vaules = new float[] { 0.5f, 0.6f, 0.7f, 0.8f, 0.9f, 1.0f, 1.1f, 1.2f, 1.3f, 1.25f, 1.2f, 1.15f, 1.1f, 1.0f };
		AnimatorSet set = new AnimatorSet();
		set.playTogether(ObjectAnimator.ofFloat(view, "scaleX", vaules), ObjectAnimator.ofFloat(view, "scaleY", vaules));
		set.setDuration(150);
		set.start();
	}

	public interface OnAdapterItemClickListener {
		void onClick(int position, View view, Categories cate);
	}

}
