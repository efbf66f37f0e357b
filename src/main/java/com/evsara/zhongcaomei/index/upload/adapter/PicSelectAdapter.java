package com.evsara.zhongcaomei.index.upload.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.evsara.zhongcaomei.R;
import com.evsara.zhongcaomei.index.upload.PicSelectActivity;
import com.evsara.zhongcaomei.model.ImageBean;
import com.evsara.zhongcaomei.mywidget.album.tools.NativeImageLoader;
import com.evsara.zhongcaomei.utils.MyBimp;

import java.util.ArrayList;
import java.util.List;

/**
 * Picture grid of the picker. Position 0 is the camera cell (the blank ImageBean AlbumHelper puts
 * first), which the grid's item click handles; a tap on any other cell ticks or unticks its
 * picture in MyBimp.tempSelectBitmap, up to MyBimp.max pictures.
 */
public class PicSelectAdapter extends BaseAdapter {
	private Context context;
	private GridView gridView;
	private List<ImageBean> imageBeans = new ArrayList<ImageBean>();
	private Point mPoint = new Point(0, 0);
	private AbsListView.LayoutParams params;
	private PicSelectActivity.OnImageSelectedCountListener countListener;
	private PicSelectActivity.OnImageSelectedListener selectedListener;
	private String action = "pick";
	private int num = 0;

	public PicSelectAdapter(Context context, GridView gridView, int width,
			PicSelectActivity.OnImageSelectedCountListener countListener) {
		this.context = context;
		this.gridView = gridView;
		this.countListener = countListener;
		mPoint.set(width, width);
		params = new AbsListView.LayoutParams(width, width);
	}

	public void setImageBeans(List<ImageBean> imageBeans) {
		this.imageBeans = imageBeans;
		notifyDataSetChanged();
	}

	/**
	 * "user" picks for the photo wall, which already holds num of its 8 pictures.
	 */
	public void setAction(String action, int num) {
		this.action = action;
		this.num = num;
	}

	public void setOnImageSelectedListener(PicSelectActivity.OnImageSelectedListener listener) {
		this.selectedListener = listener;
	}

	@Override
	public int getCount() {
		return imageBeans == null ? 0 : imageBeans.size();
	}

	@Override
	public Object getItem(int position) {
		return imageBeans.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.item_pic_select, parent, false);
			convertView.setLayoutParams(params);
			holder = new ViewHolder();
			holder.image = (ImageView) convertView.findViewById(R.id.pic_select_image);
			holder.camera = (TextView) convertView.findViewById(R.id.pic_select_camera);
			holder.check = (ImageView) convertView.findViewById(R.id.pic_select_check);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		holder.image.setImageBitmap(null);
		holder.image.setTag(null);
		if (position == 0) {
			// The camera cell has no click listener of its own, so the grid's onItemClick gets it.
			holder.camera.setVisibility(View.VISIBLE);
			holder.camera.setText("拍照");
			holder.check.setVisibility(View.GONE);
			convertView.setOnClickListener(null);
			convertView.setClickable(false);
			return convertView;
		}
		final ImageBean bean = imageBeans.get(position);
		holder.camera.setVisibility(View.GONE);
		holder.check.setVisibility(View.VISIBLE);
		holder.check.setImageResource(bean.isChecked ? R.mipmap.gouxuan : R.mipmap.weigouxuan);
		Bitmap bitmap;
		if (bean.isedit) {
			// Camera shots and edited pictures keep their pixels; their path is no file.
			bitmap = bean.getBitmap();
		} else {
			holder.image.setTag(bean.path);
			bitmap = NativeImageLoader.getInstance().loadNativeImage(bean, mPoint,
					new NativeImageLoader.NativeImageCallBack() {
						@Override
						public void onImageLoader(Bitmap bitmap, String path) {
							// The cell may show another picture by now, so it is found by path.
							ImageView iv = (ImageView) gridView.findViewWithTag(path);
							if (bitmap != null && iv != null) {
								iv.setImageBitmap(bitmap);
							}
						}
					});
		}
		if (bitmap != null) {
			holder.image.setImageBitmap(bitmap);
		}
		final ImageView check = holder.check;
		convertView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				toggle(bean, check);
			}
		});
		return convertView;
	}

	private void toggle(ImageBean bean, ImageView check) {
		if (bean.isChecked) {
			bean.isChecked = false;
			MyBimp.tempSelectBitmap.remove(bean);
		} else {
			// The selection itself is counted: on a reopened picker it already holds the earlier
			// picks while the activity's count starts at 0.
			int selected = Math.max(MyBimp.tempSelectBitmap.size(), countListener.getImageSelectedCount());
			if (selected >= MyBimp.max) {
				Toast.makeText(context, "user".equals(action)
						? "照片墙最多8张，已有" + num + "张，还能选" + MyBimp.max + "张"
						: "最多只能选择" + MyBimp.max + "张图片", Toast.LENGTH_SHORT).show();
				return;
			}
			bean.isChecked = true;
			MyBimp.tempSelectBitmap.add(bean);
		}
		check.setImageResource(bean.isChecked ? R.mipmap.gouxuan : R.mipmap.weigouxuan);
		if (selectedListener != null) {
			selectedListener.notifyChecked();
		}
	}

	private static class ViewHolder {
		ImageView image;
		TextView camera;
		ImageView check;
	}
}
