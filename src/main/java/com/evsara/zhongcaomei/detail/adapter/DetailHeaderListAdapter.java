/*
 * Supplies a ListView with one row per image from an ImageModel map keyed by position, sizing each
 * row to the screen width while keeping the image's aspect ratio. Rows of moderate height show the
 * image through a Fresco drawee loaded from a server URL with resize parameters. Very tall or
 * narrow images are instead downloaded to a local file and shown in a subsampling view. New data
 * is passed through a Handler message, so the map swap and the refresh run on the handler's
 * thread.
 */
package com.evsara.zhongcaomei.detail.adapter;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.graphics.PointF;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;

import com.facebook.drawee.view.SimpleDraweeView;
import com.facebook.imagepipeline.request.Postprocessor;
import com.evsara.zhongcaomei.R;
import com.evsara.zhongcaomei.UserContext;
import com.evsara.zhongcaomei.model.ImageModel;
import com.evsara.zhongcaomei.mywidget.PullListView;
import com.evsara.zhongcaomei.mywidget.scaleview.sub.ImageSource;
import com.evsara.zhongcaomei.mywidget.scaleview.sub.SubsamplingScaleImageView;
import com.evsara.zhongcaomei.utils.ACache;
import com.evsara.zhongcaomei.utils.ConfigConstants;
import com.evsara.zhongcaomei.utils.FileUtils;
import com.evsara.zhongcaomei.utils.ImageDownLoader;
import com.evsara.zhongcaomei.utils.InterfaceUri;

import java.util.HashMap;

public class DetailHeaderListAdapter extends BaseAdapter {
	private Context context;
	/**
	 * Keys are row positions starting at 0, and getView looks each row up by its position. A
	 * position with no entry gets its row back without any image being loaded.
	 */
	private HashMap<Integer, ImageModel> imagesPath = new HashMap<Integer, ImageModel>();
	private LayoutInflater inflater;
	private Postprocessor postprocessor; // 位图处理接口
	private Point mPoint = new Point(0, 0);// 设置默认宽高
	private PullListView listView;
	private int count = 0;
	private ImageDownLoader mImageDownLoader;
	private boolean isdone = false;
	private int currentPosition;
	private boolean isFirstEnter = true;
	public int mFirstVisibleItem = 0;
	public int mVisibleItemCount = 1;

	private LinearLayout.LayoutParams mpara; 
	private int mWidth;
	private int itemWidth;
 
	private ACache mCache;
	private int mHeight;
	private Activity activity;
	public DetailHeaderListAdapter(Context contexts,
			HashMap<Integer, ImageModel> imagesPath, LayoutInflater inflater,
			PullListView listView, Activity activity) {
		super();
		this.inflater = inflater;
		this.context = contexts;
		this.listView = listView;
		mImageDownLoader = new ImageDownLoader(context);
		this.imagesPath = imagesPath;
		count = imagesPath.size();
		currentPosition = 0;
		mCache = ACache.get(contexts); 
		this.activity = activity;
		// Screen width drives every row's width. itemWidth is the thumbnail width put in the URL
		// for images wider than the screen.
		mWidth = UserContext.getInstance().getWidth();
		itemWidth= UserContext.getInstance().getItemWidth();
		mHeight=UserContext.getInstance().getHeight();
		para=new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT,LinearLayout.LayoutParams.WRAP_CONTENT);
		mpara=new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT,LinearLayout.LayoutParams.FILL_PARENT);
		mPoint.set(mWidth, 0);
	}

	private LinearLayout.LayoutParams para; 

	/**
	 * A null map is ignored and the current data stays in place. Otherwise count is updated at
	 * once, while the map itself is assigned later by the handler, which then calls
	 * notifyDataSetChanged.
	 */
	public void setImagesPath(HashMap<Integer, ImageModel> imagesPath) {
		currentPosition = 0;
		if (imagesPath == null)
			return;
		count = imagesPath.size();
		Message msg = handler.obtainMessage();
		msg.what = 1;
		msg.obj = imagesPath;
		handler.sendMessage(msg);
	}

	/**
	 * Created with the no-argument constructor, the handler binds to the looper of the thread that
	 * builds the adapter. Message 1 therefore swaps the map and refreshes the list on that thread.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			@SuppressWarnings("unchecked")
			HashMap<Integer, ImageModel> result = (HashMap<Integer, ImageModel>) msg.obj;
			switch (msg.what) {
			case 1:
				imagesPath = result;
				notifyDataSetChanged();
				break;
			}
		}
	};

	public int getCount() {
		return (imagesPath != null && imagesPath.size() != 0) ? imagesPath
				.size() : 0;
	}

	/**
	 * Returns the ImageModel for the position, or a boxed Integer 0 when the map is null or empty,
	 * so callers receive different types in the two cases.
	 */
	public Object getItem(int position) {
		return (imagesPath != null && imagesPath.size() != 0) ? imagesPath
				.get(position) : 0;
	}

	public long getItemId(int position) {
		return position;
	}
	
	private boolean isshowing = false;
	
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder;
        currentPosition = position;
		if (convertView == null) {
			viewHolder = new ViewHolder();
			convertView = inflater.inflate(R.layout.item_detail_index_header,
					null);
			viewHolder.imageView = (SimpleDraweeView) convertView
					.findViewById(R.id.item_detail_index_pic);
			viewHolder.imageView.setHierarchy(ConfigConstants
					.getGenericDraweeHierarchy(context));
			viewHolder.imageView_large=(SubsamplingScaleImageView) convertView
					.findViewById(R.id.item_detail_index_pic_large);
			viewHolder.imageView_large.setIsOnclick(false);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}


		// Row height is screen width × image height / image width. For example, a 1080-wide screen
		// and a 2000×3000 image give 1080×3000/2000 = 1620 pixels. Both views get the same params,
		// so whichever one is shown has that size.
		if(imagesPath.get(currentPosition)!=null){
			 int  rowHeight = (int) (mWidth * ((float) ( imagesPath.get(currentPosition).getHeight())) / imagesPath.get(currentPosition).getWidth());
		     para=new LinearLayout.LayoutParams(mWidth,rowHeight);
			 viewHolder.imageView.setLayoutParams(para);
		     viewHolder.imageView_large.setLayoutParams(para);
		} else {
			return convertView;
		}
		String mImageUrl;

		float heightToWidth=0;
		// Images wider than the screen request a thumbnail of itemWidth and record their
		// height-to-width ratio, and non-JPEG sources also ask for JPEG format. Narrower images
		// keep heightToWidth at 0, so only the 4000-pixel height check can send them to the large
		// view.
		if(imagesPath.get(currentPosition).getWidth() > mWidth){
			mImageUrl=InterfaceUri.QINIUSERVER+imagesPath.get(currentPosition).getPath()+
					"?imageMogr2/thumbnail/"+itemWidth;
			heightToWidth=(1.0f*imagesPath.get(currentPosition).getHeight()/(imagesPath.get(currentPosition).getWidth()))*1.0f;
			if(!imagesPath.get(currentPosition).getType().equals("image/jpeg")){
				 mImageUrl=mImageUrl+"x/format/jpg";
			}
		}else{
			mImageUrl=InterfaceUri.QINIUSERVER+imagesPath.get(currentPosition).getPath()+
					"?imageView2/2/format/jpg"; 
		}
		
		// The URL with every non-word character removed is used as the tag and as the file key
		// passed to FileUtils.getBitmapPath. This matches the key the download callback uses.
		viewHolder.imageView_large.setTag(mImageUrl.replaceAll("[^\\w]", ""));
		 
		// A row under 4000 pixels tall with a ratio under 2 uses the drawee. For example, a
		// 1200×3000 image on a 1080-wide screen has a ratio of 2.5 and goes to the subsampling
		// view instead.
		if(para.height<4000&&heightToWidth<2){
			viewHolder.imageView_large.setVisibility(View.GONE);
			viewHolder.imageView.setVisibility(View.VISIBLE);
			viewHolder.imageView.setImageURI(Uri.parse(mImageUrl));
		}else{ 
			viewHolder.imageView_large.setVisibility(View.VISIBLE);
			viewHolder.imageView.setVisibility(View.GONE);
			  
			// Scale is screen width / image width, anchored at the top-left corner, so the image
			// fills the row's width. Zoom is then turned off.
			viewHolder.imageView_large.setScaleAndCenter(1.0f*mWidth/(1.0f*imagesPath.get(currentPosition).getWidth()), new PointF(0,0));
			
			viewHolder.imageView_large.setZoomEnabled(false);
			 
			// The listener loads the local file once the download delivers a URL. When
			// downloadImage returns true, the file at the same derived path is loaded immediately.
			boolean isdown=mImageDownLoader.downloadImage(mImageUrl,
					1002,viewHolder.imageView_large,
					new ImageDownLoader.onImageLoaderListenerSimple() {
						@Override
						public void onImageLoader(Bitmap bitmap, String url,  SubsamplingScaleImageView imageView) {
							  
							if(url!=null)
							imageView.setImage(ImageSource.uri(FileUtils.getBitmapPath(1, url.replaceAll("[^\\w]", ""))));
						}
					});
			if(isdown)
				viewHolder.imageView_large.setImage(ImageSource.uri(FileUtils.getBitmapPath(1, mImageUrl.replaceAll("[^\\w]", ""))));
	 
		}

	
		// Uses position rather than currentPosition, which here hold the same value.
		viewHolder.imageView.setTag(imagesPath.get(position));
		return convertView;
	}

	static class ViewHolder { 
		public SimpleDraweeView imageView;
		public SubsamplingScaleImageView imageView_large;
 

	}
}
