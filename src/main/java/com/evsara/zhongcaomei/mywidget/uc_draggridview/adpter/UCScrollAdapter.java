/*
 * Supplies the cells of a UCScrollLayout image grid from a list of ImageBean entries, adding one
 * extra "add" cell while fewer than nine images are held. getView builds each square cell. Network
 * pictures load through a URI into the drawee view, and local pictures load through
 * NativeImageLoader into the plain ImageView. The drawables it builds are filed in a
 * soft-reference cache keyed by image path. The layout reads getCount and getView and calls
 * exchange when items are dragged, while add, delete and setmList edit the same list that getView
 * reads.
 */
package com.evsara.zhongcaomei.mywidget.uc_draggridview.adpter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.facebook.drawee.view.SimpleDraweeView;
import com.evsara.zhongcaomei.R;
import com.evsara.zhongcaomei.model.ImageBean;
import com.evsara.zhongcaomei.mywidget.album.tools.NativeImageLoader;
import com.evsara.zhongcaomei.mywidget.uc_draggridview.UCScrollLayout;
import com.evsara.zhongcaomei.utils.ImageDownLoader;
import com.evsara.zhongcaomei.utils.InterfaceUri;

import java.lang.ref.SoftReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Set;

@SuppressLint("UseSparseArrays")
public class UCScrollAdapter implements UCScrollLayout.SAdapter {
	private Context mContext;
	private ArrayList<ImageBean> mList = new ArrayList<ImageBean>();
	 private UCScrollLayout scrollLayout;
	private int width;
	private ImageDownLoader imageDownLoader;
	/**
	 * Soft references keyed by image path; their drawables can be reclaimed under memory pressure,
	 * so every lookup below treats a null get() as a miss and stores the newly built drawable.
	 */
	private HashMap<String, SoftReference<Drawable>> mCache;

	private Point mPoint = new Point(0, 0);// 用来封装ImageView的宽和高的对象
	/**
	 * One width-by-width params object is set on every cell and its image and is handed to the
	 * layout in the constructor, so all cells are square.
	 */
	private RelativeLayout.LayoutParams params;
	private OnDataChangeListener dataChangeListener = null;

	/**
	 * Replaces the list reference rather than copying it, then asks the layout to rebuild;
	 * scrollLayout must already be set, which the constructor does.
	 */
	public void setmList(ArrayList<ImageBean> figures) {
		mList = figures;
		scrollLayout.refreView();

	}

	public ArrayList<ImageBean> getmList() {
		return mList;
	}


	private LayoutInflater mInflater;

	public UCScrollAdapter(Context context, ArrayList<ImageBean> list, int w,
			UCScrollLayout scrollLayout) {
		mContext = context;
		mInflater = LayoutInflater.from(context);
		width = w;
		imageDownLoader = new ImageDownLoader(context);
		// Cells and the local decode target are both width by width; for example w = 200 gives
		// 200x200 cells and passes 200x200 as the target size to NativeImageLoader.
		params = new RelativeLayout.LayoutParams(width, width);
		mList = list;
mCache = new HashMap<String, SoftReference<Drawable>>();
		mPoint.set(width, width);
		this.scrollLayout = scrollLayout;
		this.scrollLayout.setParams(params);
	}

	@Override
	public View getView(final int position) {
		// A fresh cell is inflated on every call, so each call returns a new view.
		View view = mInflater.inflate(R.layout.item_uc_gradgridview, null);
		 final ImageView iv = (ImageView) view
				.findViewById(R.id.item_ucedit_mainimage);
		 //看网络的
		 final SimpleDraweeView ivs = (SimpleDraweeView) view.findViewById(R.id.item_ucedit_mainimage_sim);
		
		view.setLayoutParams(params);
		iv.setLayoutParams(params);
		
		// Positions inside the list show an image; the one position past the end, present only
		// while getCount adds it, shows the add cell.
		if (position < mList.size()) {
			final ImageBean imageBean = mList.get(position);
			iv.setBackgroundColor(mContext.getResources().getColor(R.color.whiteempty));
			iv.setBackgroundDrawable(null);
			iv.setScaleType(ImageView.ScaleType.CENTER_CROP);
			
			
			final StateListDrawable states = new StateListDrawable();
			
			final String imgUrl = imageBean.path;
			// The path tag lets the async callback find this ImageView again through
			// findViewWithTag; if the cell is no longer in the layout the lookup returns null and
			// the bitmap is not applied.
			iv.setTag(imgUrl);
			
			// Network pictures hide the plain ImageView and use the drawee view; local pictures do
			// the reverse.
			if (imageBean.isNetPic) {
				//网络图片
				iv.setVisibility(View.GONE);
				
				
				// The URL is the server prefix, then the stored path, then a size suffix that
				// InterfaceUri computes from the cell width.
				String url = InterfaceUri.QINIUSERVER + imgUrl + InterfaceUri.QINIUHEADIMG(width);
				ivs.setImageURI(Uri.parse(url));
				
				final Drawable drawable=  (ivs).getDrawable();
				Drawable pressed = null;
				Drawable normal = null;
				// Pressed and normal read and write the same cache key, so after the first miss
				// both end up holding the same drawable.
				SoftReference<Drawable> p = mCache.get(imgUrl);
				if (p != null) {
					pressed = p.get();
				}
				SoftReference<Drawable> n = mCache.get(imgUrl);
				if (n != null) {
					normal = n.get();
				}
				if (pressed == null) {
					pressed = drawable;
					mCache.put(imgUrl, new SoftReference<Drawable>(pressed));
				}
				if (normal == null) {
					normal = drawable;
					mCache.put(imgUrl, new SoftReference<Drawable>(normal));
				}
				states.addState(new int[] { android.R.attr.state_pressed },
						pressed);
				states.addState(new int[] { android.R.attr.state_focused },
						pressed);
				states.addState(new int[] {}, normal);
				
				
				
			} else {
				ivs.setVisibility(View.GONE);
				// When the loader hands back a bitmap right away it is applied below; otherwise
				// the callback applies it once loading finishes.
				Bitmap bitmap = NativeImageLoader.getInstance().loadNativeImage(
					mList.get(position), mPoint,
					new NativeImageLoader.NativeImageCallBack() {
						@Override
						public void onImageLoader(Bitmap bitmap, String path) {
							// Re-checks the list size because the callback can run after items
							// were removed; for example a list shrunk from 3 to 2 skips a late
							// load for position 2.
							if (mList.size() > position) {
								ImageView mImageView = (ImageView) scrollLayout.findViewWithTag(imgUrl);
								if (bitmap != null && mImageView != null) {
									mImageView.setImageBitmap(bitmap);
								}

								if (bitmap != null) {
									Drawable drawable = new BitmapDrawable(mContext.getResources(), bitmap);
									Drawable pressed = null;
									Drawable normal = null;

									SoftReference<Drawable> p = mCache.get(imgUrl);
									if (p != null) {
										pressed = p.get();
									}
									SoftReference<Drawable> n = mCache.get(imgUrl);
									if (n != null) {
										normal = n.get();
									}
									if (pressed == null) {
										pressed = drawable;
										mCache.put(imgUrl, new SoftReference<Drawable>(pressed));
									}
									if (normal == null) {
										normal = drawable;
										mCache.put(imgUrl, new SoftReference<Drawable>(normal));
									}
									states.addState(new int[] { android.R.attr.state_pressed }, pressed);
									states.addState(new int[] { android.R.attr.state_focused }, pressed);
									states.addState(new int[] {}, normal);
								}
							}
						}
					});
		
				if (bitmap != null) {
					iv.setImageBitmap(bitmap);
				}
				if (bitmap != null) {
					Drawable drawable = new BitmapDrawable(mContext.getResources(), bitmap);
					Drawable pressed = null;
					Drawable normal = null;

					SoftReference<Drawable> p = mCache.get(imgUrl);
					if (p != null) {
						pressed = p.get();
					}
					SoftReference<Drawable> n = mCache.get(imgUrl);
					if (n != null) {
						normal = n.get();
					}
					if (pressed == null) {
						pressed = drawable;
						mCache.put(imgUrl, new SoftReference<Drawable>(pressed));
					}
					if (normal == null) {
						normal = drawable;
						mCache.put(imgUrl, new SoftReference<Drawable>(normal));
					}
					states.addState(new int[] { android.R.attr.state_pressed }, pressed);
					states.addState(new int[] { android.R.attr.state_focused }, pressed);
					states.addState(new int[] {}, normal);
				}
			
				
			}
	
			// Image cells carry their bean as the view tag; the add cell gets no tag.
			view.setTag(imageBean);
		} else {
			// Add cell: drawee hidden, add background and icon, centred without cropping.
			ivs.setVisibility(View.GONE);
			iv.setBackgroundDrawable(mContext.getResources().getDrawable(
					R.drawable.back_uc_addbackgrounds));
			iv.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
			iv.setImageResource(R.mipmap.userjia);
		}

		return view;
	}

	/**
	 * One extra cell for adding, capped at nine: 3 images give 4 cells, 8 give 9, and 9 or more
	 * give exactly 9 with no add cell.
	 */
	@Override
	public int getCount() {
		return mList.size() < 9 ? mList.size() + 1 : 9;
	}


	/**
	 * Moves rather than swaps the item and renumbers the span between the two positions; for
	 * example [A,B,C,D] with (0,2) removes A to get [B,C,D], inserts it at 2 to get [B,C,A,D],
	 * then sets B=0, C=1, A=2. A move involving the add cell index is ignored.
	 */
	@Override
	public void exchange(int oldPosition, int newPositon) {
		if (oldPosition < mList.size() && newPositon < mList.size()) {
			ImageBean imageBean = mList.get(oldPosition);
			ImageBean newimageBean = mList.get(newPositon);
			
			newimageBean.position = oldPosition;
			mList.remove(oldPosition);
			
			
			
			imageBean.position = newPositon;
			mList.add(newPositon, imageBean);
			// Every index between the two positions shifted by one, so the whole range is
			// renumbered.
			for (int i = Math.min(oldPosition, newPositon); i <= Math.max(oldPosition, newPositon); i++) {
				mList.get(i).position = i;
			}
			
		}
	}


	public OnDataChangeListener getOnDataChangeListener() {
		return dataChangeListener;
	}

	public void setOnDataChangeListener(OnDataChangeListener dataChangeListener) {
		this.dataChangeListener = dataChangeListener;
	}

	public interface OnDataChangeListener {
		public void ondataChange();
	}

	/**
	 * 删除 gridView的子项
	 */
	public void delete(int position) {
		// Out-of-range positions, including the add cell index, are ignored; unlike setmList this
		// does not call refreView.
		if (position < mList.size()) {
			mList.remove(position);
		}
	}

	/**
	 * 添加gridView的子项
	 */
	public void add(ImageBean item) {
		// Appends with no size check and no refresh; getCount still caps the cells at nine.
		mList.add(item);
	}

	/**
	 * 获取GridView position位置的item数据
	 */
	public ImageBean getMoveItem(int position) {
		// No bounds check here: the add cell index (equal to the list size) makes ArrayList throw
		// IndexOutOfBoundsException.
		return mList.get(position);
	}
	
	
	/**
	 * Clears every soft reference, empties the map and drops it; a second call finds mCache null
	 * and does nothing.
	 */
	public void recycleCache() {
		if (mCache != null) {
			Set<String> keys = mCache.keySet();
			Iterator<String> it = keys.iterator();
			while (it.hasNext()) {
				String key = it.next();

				SoftReference<Drawable> reference = mCache.get(key);
				if (reference != null) {
					reference.clear();
				}
			}
			mCache.clear();
			mCache = null;
		}
	
	}
}
