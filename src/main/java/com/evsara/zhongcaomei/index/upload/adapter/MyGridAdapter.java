/*
 * Shows the pictures in the shared static list MyBimp.tempSelectBitmap as a grid, followed by an
 * "add" cell while more can be picked. getView builds a fresh cell for each position. Unedited
 * pictures load through NativeImageLoader, and each late result is matched to its ImageView by a
 * path tag. The delete button removes an entry from the shared list and refreshes. update() posts
 * message 1 from a short-lived thread to handler, which refreshes the cells and then resizes the
 * GridView to fit one to three rows of square cells.
 */
package com.evsara.zhongcaomei.index.upload.adapter;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.evsara.zhongcaomei.R;
import com.evsara.zhongcaomei.UserContext;
import com.evsara.zhongcaomei.mywidget.album.tools.NativeImageLoader;
import com.evsara.zhongcaomei.utils.MyBimp;

@SuppressLint("HandlerLeak")
public class MyGridAdapter extends BaseAdapter {
	private Context context;
	private LayoutInflater inflater;
	private AbsListView.LayoutParams params;
	private boolean shape;
	private int mwidth;
	GridView gridView;
	/**
	 * Only stored and returned by its accessors; it stays -1 until setSelectedPosition is called.
	 */
	private int selectedPosition = -1;

	private Activity activity;
	private RelativeLayout.LayoutParams paraDel;
	/**
	 * Target size handed to NativeImageLoader; the constructor sets it to the cell size on both
	 * axes.
	 */
	private Point mPoint = new Point(0, 0);
	
	public boolean isShape() {
		return shape;
	}

	public void setShape(boolean shape) {
		this.shape = shape;
	}

	public void update() {
		loading();
	}

	public MyGridAdapter(GridView gridView, Context context, Activity activity) {
		this.context = context;
		this.activity=activity;
		mwidth = UserContext.getInstance().getWidth();
		this.gridView=gridView;
		// Cells are square, one third of the width less 24, so a width of 1080 gives (1080 - 24) /
		// 3 = 352 px.
		mPoint.set((mwidth - 24) / 3, (mwidth  - 24) / 3);
		params = new AbsListView.LayoutParams((mwidth  - 24) / 3, (mwidth  - 24) / 3);
		inflater = LayoutInflater.from(context);
	}

	public int getCount() {
		int count = 0;
		// With nine pictures the add cell is dropped; otherwise one extra cell follows the
		// pictures, so three pictures give four cells.
		if (MyBimp.tempSelectBitmap.size() == 9) {
			count = 9;
		} else {
			count = MyBimp.tempSelectBitmap.size() + 1;
		}
		return count;
	}

	public Object getItem(int arg0) {
		return null;
	}

	public long getItemId(int arg0) {
		return 0;
	}

	public void setSelectedPosition(int position) {
		selectedPosition = position;
	}

	public int getSelectedPosition() {
		return selectedPosition;
	}

	/**
	 * GridView Item设置
	 */
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder holder = new ViewHolder();
		View view = null;
		final int count = MyBimp.tempSelectBitmap.size();
		// The cell just past the last picture is the add cell; it is hidden once the list holds
		// MyBimp.max entries.
		if (position == count) {
			view = inflater.inflate(R.layout.item_upload_gridview_add, parent, false);
			view.setLayoutParams(params);
			holder.addLayout = (LinearLayout) view.findViewById(R.id.upload_add_layout);
			if (count == MyBimp.max) {
				view.setVisibility(View.GONE);
			}
		} else {
			// Inflated without a parent, so the explicit params set on the next line decide the
			// cell size.
			view = inflater.inflate(R.layout.item_upload_gridview, null);
			view.setLayoutParams(params);
			holder.mainImage = (ImageView) view.findViewById(R.id.upload_main_image);
			
			// The path tag lets the load callback find this ImageView later with findViewWithTag,
			// even after the cells have been rebuilt.
			holder.mainImage.setTag(MyBimp.tempSelectBitmap.get(position).path);
			holder.del = (ImageView) view.findViewById(R.id.upload_add_delbutton);
			
			if (MyBimp.tempSelectBitmap.size() > position) {
				Bitmap bitmap;
				if (!MyBimp.tempSelectBitmap.get(position).isedit) {
					// A non-null return value is shown at once; otherwise the callback fills the
					// view when the picture arrives.
					bitmap = NativeImageLoader
							.getInstance()
							.loadNativeImage(MyBimp.tempSelectBitmap.get(position), mPoint, new NativeImageLoader.NativeImageCallBack() {
										@Override
										public void onImageLoader(Bitmap bitmap,
												String path) {
											// The list may shrink before the load finishes, so the
											// size is checked again and the view is looked up by
											// the path that was loaded.
											if (MyBimp.tempSelectBitmap.size() > position) {
											ImageView mImageView = (ImageView) gridView
													.findViewWithTag(path);
											if (bitmap != null && mImageView != null) {
												mImageView.setImageBitmap(bitmap);
											}
											}
										}
									});
				} else {
					// Edited pictures already carry their bitmap, so no load is started for them.
					bitmap = MyBimp.tempSelectBitmap.get(position).getBitmap();
				}
				if (bitmap != null) {
					holder.mainImage.setImageBitmap(bitmap);
				}
				if (holder.del != null) {
					holder.del.setOnClickListener(new View.OnClickListener() {
						public void onClick(View v) {
							// isChecked is cleared before the entry leaves the list, so other
							// holders of the same object see it as unselected.
							MyBimp.tempSelectBitmap.get(position).isChecked = false;
							MyBimp.tempSelectBitmap.remove(position);
							notifyDataSetChanged();
						}
					});
				}
			}
		}
		return view;
	}

	public class ViewHolder {
		public LinearLayout addLayout;
		public ImageView mainImage;
		public ImageView del;
	}

	/**
	 * Built with the no-argument constructor, so messages run on the looper of the thread that
	 * created the adapter; message 1 refreshes the cells before setting the grid height.
	 */
	Handler handler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			case 1:
				notifyDataSetChanged();
				setPullLvHeight(gridView);
				break;
			}
			super.handleMessage(msg);
		}
	};

	public void loading() {
		// The thread only posts message 1, so the refresh and resize run on the handler's thread,
		// not the caller's.
		new Thread(new Runnable() {
			public void run() {
				Message message = new Message();
				message.what = 1;
				handler.sendMessage(message);
			}
		}).start();
	}

	/**
	 * 设置GridView高度的方法
	 */
	@SuppressLint("NewApi")
	private void setPullLvHeight(GridView pull) {
		int height = 0;
		// One to three cells give one row, four to six give two, and seven to nine give three,
		// each row adding one spacing. With cellSize 352, spacing 8 and five cells, this gives
		// 352*2 + 8*2 = 720.
		int cellSize = (mwidth  - 24) / 3;
		MyGridAdapter adapter = (MyGridAdapter) pull.getAdapter();
		int itemcount = adapter.getCount();
		if (itemcount > 0) {
			View listItem = adapter.getView(0, null, pull);
			if (listItem != null) {
				listItem.measure(0, 0);
				if (itemcount < 4) {
					height =cellSize+pull.getHorizontalSpacing();
				} else if (itemcount < 7) {
					height =(cellSize)*2+pull.getHorizontalSpacing()*2;
				} else if (itemcount < 10) {
					height =(cellSize)*3+pull.getHorizontalSpacing()*3;
				} 
				ViewGroup.LayoutParams params = pull.getLayoutParams();
				// Spacing is added once more for each grid item after the first, so five items add
				// 4 × 8 = 32, for 752 in all.
				params.height = height
						+ (pull.getHorizontalSpacing() * (pull.getCount() - 1));
				pull.setLayoutParams(params);
			}
		}
	}
}
