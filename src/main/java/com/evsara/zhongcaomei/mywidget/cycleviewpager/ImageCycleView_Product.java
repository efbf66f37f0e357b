/*
 * Shows a looping, auto-advancing product image carousel with a text page counter in place of
 * indicator images. setProductResources builds the pages as the last image, every image, then the
 * first image, each 375dp high. It starts on page 1, writes the counter and creates the Handler
 * behind auto-advance. A posted Runnable sends WHEEL to move one page once enough time has passed
 * since the last release or advance, and WHEEL_WAIT to re-post otherwise; touching the pager
 * pauses the timer and releasing re-arms it. The page listener maps copy pages back to real pages
 * and updates the counter.
 */
package com.evsara.zhongcaomei.mywidget.cycleviewpager;

import android.content.Context;
import android.os.Message;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.evsara.zhongcaomei.R;
import com.evsara.zhongcaomei.model.ImageModel;
import com.evsara.zhongcaomei.utils.Utils;

import java.util.ArrayList;

public class ImageCycleView_Product extends LinearLayout {
	//上下文
	private Context mContext;
	//轮播图片容器
	private ViewPager mAdvPager = null;
	//轮播图片适配器
	private ImageCycleAdapter mAdvAdapter;


	public interface ImageCycleViewListener {
		/**
		 * 加载圖片顯示效果
		 * @param imageURL
		 * @param imageView
		 */
		public void displayImage(String imageURL, SimpleDraweeView imageView);

		/**
		 * 图片点击事件
		 * @param position
		 * @param imageView
         */
		public void onImageClick(int position, View imageView);
	}

	/**
	 * 是否正在滚动
	 */
	private boolean isScrolling = false;
	/**
	 * Counter text, filled from the viewpager_indicator format string with the page number and the
	 * image count.
	 */
	private TextView indicatorText;
	/**
	 * 当前轮播页
	 */
	private int currentPosition = 0;
	/**
	 * 轮播照片缓存
	 */
	private ArrayList<View> imageViews = new ArrayList<View>();
	//上次滑动结束或自动翻页的时间
	private long releaseTime = 0;
	//滚动常数
	private int WHEEL = 100;
	private int WHEEL_WAIT = 101;
	private boolean isWheel = true;
	/**
	 * Page count including the two copies, so ivSize-2 is the number of images.
	 */
	private int ivSize;
	//轮播时间
	private int time = 5000;
	//自动轮播
	private CycleViewPagerHandler handler;
	//为了线程开启的
	final Runnable runnable = new Runnable() {

		public void run() {
			if(mContext!=null){
				if(isWheel){
					long now = System.currentTimeMillis();
					// Advances only if more than time minus 500 ms has passed since releaseTime.
					// With time 5000 and a release 2000 ms ago, 2000 > 4500 is false, so
					// WHEEL_WAIT waits another full interval.
					if (now - releaseTime > time - 500) {
						handler.sendEmptyMessage(WHEEL);
					} else {
						handler.sendEmptyMessage(WHEEL_WAIT);
					}
				}
			}
		}
	};
	public ImageCycleView_Product(Context context, AttributeSet attrs) {
		super(context, attrs);
		mContext = context;
		init();
	}
	public ImageCycleView_Product(Context context) {
		super(context);
		mContext = context;
		init();
	}
	public void setIsWheel(boolean isWheel){
		this.isWheel = isWheel;
	}
	/**
	 * Interval in milliseconds; each post reads it, so a change applies from the next scheduling.
	 */
	public void setTime(int time){
		this.time = time;
	}
	/**
	 * 初始化视图
	 */
	private void init(){
		// findViewById below needs adv_pager and zhuti_indicator_text in this layout.
		LayoutInflater.from(mContext).inflate(R.layout.view_cycle_viewpager_contet_product, this);
		mAdvPager = (ViewPager) findViewById(R.id.adv_pager);
		mAdvPager.setOnPageChangeListener(new GuidePageChangeListener());
		// Any touch other than ACTION_UP or ACTION_CANCEL cancels the pending advance, and release
		// or cancel re-arms it.
		// Returning false lets the pager handle the event.
		mAdvPager.setOnTouchListener(new OnTouchListener() {
			public boolean onTouch(View v, MotionEvent event) {
				switch (event.getAction()) {
					case MotionEvent.ACTION_UP:
					case MotionEvent.ACTION_CANCEL:
						startImageTimerTask();
						break;
					default:
						stopImageTimerTask();
						break;
				}
				return false;
			}
		});
		//轮播文字容器
		indicatorText = (TextView) findViewById(R.id.zhuti_indicator_text);
	}

	/**
	 * 初始化图片资源
	 * @param imageUrlList
	 */
	public void setProductResources(ArrayList<ImageModel> imageUrlList,ImageCycleViewListener imageCycleViewListener){
		//轮播图片数量
		final int imageCount = imageUrlList.size();
		// An empty list returns before anything changes, so earlier pages, counter and timer stay
		// as they were.
		if (imageCount == 0) {
			return;
		}
		imageViews = new ArrayList<View>();
		//最后一张放到第一个，第一张放到最后一个，达到首尾相连
		imageViews.add(ViewFactory.getImageView(mContext, imageUrlList.get(imageCount-1).getPath(), Utils.dip2px(mContext,375)));
		for (int i = 0; i < imageCount; i++) {
			imageViews.add(ViewFactory.getImageView(mContext, imageUrlList.get(i).getPath(), Utils.dip2px(mContext,375)));
		}
		imageViews.add(ViewFactory.getImageView(mContext, imageUrlList.get(0).getPath(), Utils.dip2px(mContext,375)));
		//更新适配器
		mAdvAdapter = new ImageCycleAdapter(mContext, imageViews, imageCycleViewListener);
		mAdvPager.setAdapter(mAdvAdapter);
		mAdvPager.setCurrentItem(1);
		//设置指示图片页数
		ivSize = imageViews.size();
		String text = mContext.getString(R.string.viewpager_indicator);
		// Shows page 1 of n, where ivSize-2 leaves out the two copy pages.
		indicatorText.setText(String.format(text,1,ivSize -2));
		//开始轮播
		handler = new CycleViewPagerHandler(mContext) {
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				if(msg.what==WHEEL&&imageViews.size()!=0){
					if(!isScrolling){
						int max=imageViews.size()+1;
						// Moves one page on. From the last real image this lands on the trailing
						// copy, which onPageSelected maps to 1, and the idle state jumps there
						// without animation.
						int position=(currentPosition+1)%imageViews.size();
						mAdvPager.setCurrentItem(position,true);
						if(position==max){
							mAdvPager.setCurrentItem(1,false);
						}
					}
					// Restarts the elapsed-time count at this advance, so the check about time ms
					// later passes.
					releaseTime = System.currentTimeMillis();
					handler.removeCallbacks(runnable);
					handler.postDelayed(runnable, time);
				}else if(msg.what==WHEEL_WAIT&&imageViews.size()!=0){
					handler.removeCallbacks(runnable);
					handler.postDelayed(runnable, time);
				}
			}
		};
		startImageTimerTask();
	}
	/**
	 * 开始轮播
	 */
	public void startImageCycle() {
		// Does nothing until setProductResources has created the handler.
		startImageTimerTask();
	}
	public void pushImageCycle(){
		stopImageTimerTask();
	}

	/**
	 * 开始计时滚动
	 */
	private void startImageTimerTask() {
		// Clears first so only one run is ever pending.
		stopImageTimerTask();
		if(isWheel && handler != null){
			handler.postDelayed(runnable, time);
		}
	}

	/**
	 * 停止滚动
	 */
	private void stopImageTimerTask(){
		if (handler != null){
			handler.removeCallbacks(runnable);
		}
	}
	//轮播监听事件
	private final class GuidePageChangeListener implements ViewPager.OnPageChangeListener {

		/**
		 * 滑动状态改变时
		 * @param state
		 */
		public void onPageScrollStateChanged(int state) {
			// Dragging blocks auto-advance; settling and idle clear it.
			if(state==ViewPager.SCROLL_STATE_DRAGGING){
				isScrolling = true;
			}else{
				if(state==ViewPager.SCROLL_STATE_IDLE){
					// Once settled, restarts the timer and jumps without animation from a copy
					// page to the real page chosen in onPageSelected.
					releaseTime = System.currentTimeMillis();
					mAdvPager.setCurrentItem(currentPosition, false);
				}
				isScrolling = false;
			}
		}
		public void onPageScrolled(int arg0, float arg1, int arg2) {
		}
		public void onPageSelected(int position) {
			// With n images the pages run from 0 to n+1, and max is n+1. Index 0 maps to n, the
			// real last image, and max maps to 1. With 3 images, index 4 gives currentPosition 1
			// and the counter shows 1.
			int max=imageViews.size()-1;
			currentPosition=position;
			if(position==0){
				currentPosition=max-1;
			}else if(position==max){
				currentPosition=1;
			}
			position=currentPosition-1;
			setIndicator(position);
		}
	}
	private void setIndicator(int selectedPosition) {
		String text = mContext.getString(R.string.viewpager_indicator);
		// selectedPosition is zero-based, so +1 gives the page shown; index 2 of 3 images shows 3
		// and 3.
		indicatorText.setText(String.format(text,selectedPosition+1,ivSize -2));
	}

	/**
	 *
	 *  轮播图片适配器
	 *
	 */
	private class ImageCycleAdapter extends PagerAdapter {
		private ArrayList<View> views = new ArrayList<View>();
		private Context mContext;
		private ImageCycleViewListener mImageCycleViewListener;
		private ArrayList<View> mImageViewCacheList;

		public ImageCycleAdapter(Context context, ArrayList<View> views, ImageCycleViewListener imageCycleViewListener) {
			this.mContext = context;
			this.views = views;
			this.mImageCycleViewListener = imageCycleViewListener;
			mImageViewCacheList = new ArrayList<View>();
		}

		@Override
		public int getCount() {
			return views.size();
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view == object;
		}

		@Override
		public Object instantiateItem(ViewGroup container, final int position) {
			// Pages are fixed instances; removing one first keeps addView from failing if the
			// container still holds it.
			View imageView = views.get(position);
			container.removeView(imageView);
			//图片装入
			imageView.setOnClickListener(new OnClickListener() {
				public void onClick(View v) {
					if(position!=0){
						// Both branches pass position-1, shifting past the leading copy page.
						mImageCycleViewListener.onImageClick(position-1, v);
					}else{
						mImageCycleViewListener.onImageClick(position-1, v);
					}
				}
			});
			container.addView(imageView);
			return imageView;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			View view = (View)object;
			container.removeView(view);
			mImageViewCacheList.add(view);
		}

	}
}
