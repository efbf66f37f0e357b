/*
 * Feeds the folder list of the picture picker with rows built from AlbumBean entries. setData
 * swaps in the folder list and refreshes the list, and getView fills a recycled row holder with
 * the folder name, a picture count and a cover. The cover is requested from NativeImageLoader at
 * the size given to the constructor. If the loader returns a bitmap at once, it is shown directly.
 * If it arrives later through the callback, it is placed by finding the ImageView in the ListView
 * that is tagged with the picture's path.
 */
package com.evsara.zhongcaomei.index.upload.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.evsara.zhongcaomei.R;
import com.evsara.zhongcaomei.model.AlbumBean;
import com.evsara.zhongcaomei.model.ImageBean;
import com.evsara.zhongcaomei.mywidget.album.tools.NativeImageLoader;

import java.util.ArrayList;
import java.util.List;

/**
 * Folder list of the picker: each row shows the folder's first picture, its name and how many
 * pictures it holds. A folder's sets start with the blank camera cell, which is not counted.
 */
public class AlbumAdapter extends BaseAdapter {
	private Context context;
	private ListView listView;
	private List<AlbumBean> data = new ArrayList<AlbumBean>();
	private Point mPoint = new Point(0, 0);

	public AlbumAdapter(Context context, int width, ListView listView) {
		this.context = context;
		this.listView = listView;
		// Covers are requested as a width-by-width square, so a width of 200 asks the loader for
		// 200x200.
		mPoint.set(width, width);
	}

	public void setData(List<AlbumBean> data) {
		this.data = data;
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		// A null list is reported as an empty list.
		return data == null ? 0 : data.size();
	}

	@Override
	public Object getItem(int position) {
		return data.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.item_album_folder, parent, false);
			holder = new ViewHolder();
			holder.cover = (ImageView) convertView.findViewById(R.id.album_folder_cover);
			holder.name = (TextView) convertView.findViewById(R.id.album_folder_name);
			holder.count = (TextView) convertView.findViewById(R.id.album_folder_count);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		AlbumBean album = data.get(position);
		// Worked count: a folder whose sets hold 6 entries shows "5张", and a null sets list shows
		// "0张" and gets no cover.
		int len = album.sets == null ? 0 : album.sets.size() - 1;
		holder.name.setText(album.folderName);
		holder.count.setText(len + "张");
		// A recycled row may still hold the previous folder's cover and tag, so both are cleared
		// first; otherwise the old picture would show until the new one loads.
		holder.cover.setImageBitmap(null);
		holder.cover.setTag(null);
		if (len > 0) {
			// The cover is the entry right after the camera cell.
			ImageBean first = album.sets.get(1);
			// The path tag is how the callback finds this row later, and only while the row still
			// shows this folder.
			holder.cover.setTag(first.path);
			Bitmap bitmap = NativeImageLoader.getInstance().loadNativeImage(first, mPoint,
					new NativeImageLoader.NativeImageCallBack() {
						@Override
						public void onImageLoader(Bitmap bitmap, String path) {
							// Looked up by tag because the row may have been recycled since the
							// request; if no view carries this path any more, the bitmap is
							// dropped.
							ImageView iv = (ImageView) listView.findViewWithTag(path);
							if (bitmap != null && iv != null) {
								iv.setImageBitmap(bitmap);
							}
						}
					});
			// A non-null return means the picture was ready at once, so it is shown without
			// waiting for the callback.
			if (bitmap != null) {
				holder.cover.setImageBitmap(bitmap);
			}
		}
		return convertView;
	}

	private static class ViewHolder {
		ImageView cover;
		TextView name;
		TextView count;
	}
}
