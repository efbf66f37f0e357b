/*
 * Shows a looping, auto-advancing image carousel: a ViewPager whose pages are ViewFactory views,
 * with a row of indicator images that follows the selected page. Either setProductResources or
 * setImageResources must be called first. Each one builds the page list as the last image, every
 * image, then the first image, installs the adapter on page 1 and creates the Handler that drives
 * auto-advance. A posted Runnable uses the time since the last release or advance to choose
 * between WHEEL, which moves one page, and WHEEL_WAIT, which re-posts. The page listener maps the
 * two copy pages back to their real pages and updates the indicators, and touches on the pager
 * pause and re-arm the timer.
 */
package com.evsara.zhongcaomei.mywidget.cycleviewpager;

import android.content.Context;
import android.os.Message;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.facebook.drawee.view.SimpleDraweeView;
import com.evsara.zhongcaomei.R;
import com.evsara.zhongcaomei.model.Product;
import com.evsara.zhongcaomei.utils.Utils;

import java.util.ArrayList;

public class ImageCycleView extends LinearLayout {
	//上下文
	private Context mContext;
	//轮播图片容器
	private ViewPager mAdvPager = null;
	//轮播图片适配器
	private ImageCycleAdapter mAdvAdapter;
	//轮播小点容器
	private LinearLayout mGroup;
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
	 * 轮播小点指示器
	 */
	private ImageView[] indicators = null;
	/**
	 * 是否正在滚动
	 */
	private boolean isScrolling = false;
	private float mScale;
	/**
	 * Horizontal margin on each side of a dot indicator: 6dp converted to pixels in init and
	 * applied in setProductResources.
	 */
	private int margin;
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
	/**
	 * Handler message codes: WHEEL advances one page, and WHEEL_WAIT only schedules the next
	 * check.
	 */
	private int WHEEL_WAIT = 101;
	/**
	 * When false, the Runnable sends nothing and startImageTimerTask posts nothing, so
	 * auto-advance stays off until this is set true and the timer is restarted.
	 */
	private boolean isWheel = true;
	//轮播时间
	private int time = 5000;
	//图片展示模式指示
	private int action = 0;
	//自动轮播
	private CycleViewPagerHandler handler;
	//为了线程开启的
	final Runnable runnable = new Runnable() {

		// Fires after time ms and sends WHEEL only if more than time minus 500 ms has passed since
		// releaseTime. With time 5000 and a swipe released 3000 ms ago, 3000 > 4500 is false, so
		// WHEEL_WAIT re-posts and the page stays. A run posted right after an advance sees about
		// 5000 ms and passes.
		public void run() {
			if(mContext!=null){
				if(isWheel){
					long now = System.currentTimeMillis();
					if (now - releaseTime > time - 500) {
						handler.sendEmptyMessage(WHEEL);
					} else {
						handler.sendEmptyMessage(WHEEL_WAIT);
					}
				}
			}
		}
	};
	public ImageCycleView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mContext = context;
		init();
	}
	public ImageCycleView(Context context) {
		super(context);
		mContext = context;
		init();
	}
	/**
	 * Read on each Runnable run and each startImageTimerTask call; a run that is already posted
	 * stays posted but does nothing while this is false.
	 */
	public void setIsWheel(boolean isWheel){
		this.isWheel = isWheel;
	}
	/**
	 * Interval in milliseconds between advances, which also sets the threshold in the Runnable; it
	 * is read at each post, so a change applies from the next scheduling.
	 */
	public void setTime(int time){
		this.time = time;
	}
	/**
	 * 初始化视图
	 */
	private void init(){
		margin = Utils.dip2px(mContext,6);
		mScale = mContext.getResources().getDisplayMetrics().density;
		// The layout must contain adv_pager and viewGroup; otherwise findViewById returns null and
		// the calls below fail.
		LayoutInflater.from(mContext).inflate(R.layout.ad_cycle_view, this);
		mAdvPager = (ViewPager) findViewById(R.id.adv_pager);
		mAdvPager.setOnPageChangeListener(new GuidePageChangeListener());
		// Any touch other than ACTION_UP or ACTION_CANCEL cancels the pending advance, and release
		// or cancel re-arms it.
		// Returning false leaves the event to the pager.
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
		//轮播小点容器
		mGroup = (LinearLayout) findViewById(R.id.viewGroup);
	}

	/**
	 * 初始化图片资源
	 * @param imageUrlList
	 */
	public void setProductResources(int gravity,int height,ArrayList<Product> imageUrlList,ImageCycleViewListener imageCycleViewListener){
		// Clears indicators left by an earlier call so they do not pile up.
		mGroup.removeAllViews();
		//轮播图片数量
		final int imageCount = imageUrlList.size();
		// action 1 makes setIndicator use the round dot images.
		action = 1;
		indicators = new ImageView[imageCount];
		for (int i = 0; i < imageCount; i++) {
			ImageView mImageView = new ImageView(mContext);
			LayoutParams lp = new LayoutParams(
					LayoutParams.WRAP_CONTENT,
					LayoutParams.WRAP_CONTENT);
			mImageView.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
			lp.setMargins(margin, 0, margin, 0);
			mImageView.setLayoutParams(lp);
			indicators[i] = mImageView;
			if (i == 0) {
				indicators[i].setBackgroundResource(R.mipmap.yuanquanxuanzhong);
			} else {
				indicators[i].setBackgroundResource(R.mipmap.yuanquanweixuanzhong);
			}
			mGroup.addView(indicators[i]);
		}
		//指示器对齐方式
        switch (gravity){
            // Gravity codes: 1 centre, 2 left, 3 right; any other value leaves the group's gravity
            // unchanged.
            case 1:
                mGroup.setGravity(Gravity.CENTER);
                break;
            case 2:
                mGroup.setGravity(Gravity.LEFT);
                break;
            case 3:
                mGroup.setGravity(Gravity.RIGHT);
                break;
        }
		imageViews = new ArrayList<View>();
		//最后一张放到第一个，第一张放到最后一个，达到首尾相连
		if (imageCount > 0) imageViews.add(ViewFactory.getImageView(mContext, imageUrlList.get(imageCount-1).getImageModel().getPath(),height));
		for (int i = 0; i < imageCount; i++) {

			imageViews.add(ViewFactory.getImageView(mContext, imageUrlList.get(i).getImageModel().getPath(),height));

		}
		if (imageCount > 0) imageViews.add(ViewFactory.getImageView(mContext, imageUrlList.get(0).getImageModel().getPath(),height));
		//更新适配器
		mAdvAdapter = new ImageCycleAdapter(mContext, imageViews, imageCycleViewListener);
		mAdvPager.setAdapter(mAdvAdapter);
		// Starts on index 1, the first real image, so the copy at index 0 sits to its left.
		mAdvPager.setCurrentItem(1);
		//开始轮播
		handler = new CycleViewPagerHandler(mContext) {
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				if(msg.what==WHEEL&&imageViews.size()!=0){
					if(!isScrolling){
						int max=imageViews.size()+1;
						// Next index after currentPosition. With pages C,A,B,C,A and
						// currentPosition 3 it animates to 4, the copy of A; onPageSelected maps
						// that to 1 and the idle state jumps there.
						int position=(currentPosition+1)%imageViews.size();
						mAdvPager.setCurrentItem(position,true);
						if(position==max){
							mAdvPager.setCurrentItem(1,false);
						}
					}
					// Counts this advance as the latest release, so the next check, about time ms
					// later, passes the threshold and advances again.
					releaseTime = System.currentTimeMillis();
					// Removing before posting leaves exactly one pending run.
					handler.removeCallbacks(runnable);
					handler.postDelayed(runnable, time);
				}else if(msg.what==WHEEL_WAIT&&imageViews.size()!=0){
					handler.removeCallbacks(runnable);
					handler.postDelayed(runnable, time);
				}
			}
		};
		// Schedules the first check time ms from now.
		startImageTimerTask();

	}
	/**
	 * 初始化图片资源
	 * @param imageUrlList
	 */
	public void setImageResources(ArrayList<String> imageUrlList,ImageCycleViewListener imageCycleViewListener){
		mGroup.removeAllViews();
		// action 0 makes setIndicator use the pinpai bar images.
		action = 0;
		//轮播图片数量
		final int imageCount = imageUrlList.size();
		indicators = new ImageView[imageCount];
		for (int i = 0; i < imageCount; i++) {
			ImageView mImageView = new ImageView(mContext);
			// Each bar is 14dp wide and 2dp high with no margins, unlike the dots.
			LayoutParams lp = new LayoutParams(
					Utils.dip2px(mContext,14),
					Utils.dip2px(mContext,2));
			mImageView.setScaleType(ImageView.ScaleType.MATRIX);
			mImageView.setLayoutParams(lp);
			indicators[i] = mImageView;
			if (i == 0) {
				indicators[i].setBackgroundResource(R.mipmap.pinpai_ch);
			} else {
				indicators[i].setBackgroundResource(R.mipmap.pinpai_unch);
			}
			mGroup.addView(indicators[i]);
		}

		imageViews = new ArrayList<View>();
		//最后一张放到第一个，第一张放到最后一个，达到首尾相连
		if (imageCount > 0) imageViews.add(ViewFactory.getImageView(mContext, imageUrlList.get(imageCount-1),0));
		for (int i = 0; i < imageCount; i++) {

			imageViews.add(ViewFactory.getImageView(mContext, imageUrlList.get(i),0));

		}
		if (imageCount > 0) imageViews.add(ViewFactory.getImageView(mContext, imageUrlList.get(0),0));
		//更新适配器
		mAdvAdapter = new ImageCycleAdapter(mContext, imageViews, imageCycleViewListener);
		mAdvPager.setAdapter(mAdvAdapter);
		mAdvPager.setCurrentItem(1);
		//开始轮播
		handler = new CycleViewPagerHandler(mContext) {
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				if(msg.what==WHEEL&&imageViews.size()!=0){
					if(!isScrolling){
						int max=imageViews.size()+1;
						int position=(currentPosition+1)%imageViews.size();
						mAdvPager.setCurrentItem(position,true);
						if(position==max){
							mAdvPager.setCurrentItem(1,false);
						}
					}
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
		// Does nothing until a resources method has created the handler.
		startImageTimerTask();
	}
	/**
	 * Pauses auto-advance by removing the pending run; startImageCycle resumes it.
	 */
	public void pushImageCycle(){
		stopImageTimerTask();
	}

	/**
	 * 开始计时滚动
	 */
	private void startImageTimerTask() {
		// Removes any pending run first, so repeated calls never stack timers.
		stopImageTimerTask();
		if(isWheel && handler != null){
			handler.postDelayed(runnable, time);
		}
	}

	/**
	 * 停止滚动
	 */
	private void stopImageTimerTask(){
		if (handler != null) handler.removeCallbacks(runnable);
	}
	//轮播监听事件
	private final class GuidePageChangeListener implements ViewPager.OnPageChangeListener {

		/**
		 * 滑动状态改变时
		 * @param state
		 */
		public void onPageScrollStateChanged(int state) {
			// While dragging, WHEEL does not change the page. Settling and idle both clear the
			// flag.
			if(state==ViewPager.SCROLL_STATE_DRAGGING){
				isScrolling = true;
			}else{
				if(state==ViewPager.SCROLL_STATE_IDLE){
					// Once settled, restarts the elapsed-time count and jumps without animation
					// from a copy page to the real page that onPageSelected stored in
					// currentPosition.
					releaseTime = System.currentTimeMillis();
					mAdvPager.setCurrentItem(currentPosition, false);
				}
				isScrolling = false;
			}
		}
		public void onPageScrolled(int arg0, float arg1, int arg2) {
		}
		public void onPageSelected(int position) {
			// max is the index of the trailing copy. Index 0 maps to max-1, the real last image,
			// and max maps to 1, the real first. With 3 images there are 5 pages and max is 4:
			// index 0 gives currentPosition 3 and indicator 2, and index 4 gives 1 and indicator
			// 0.
			int max=imageViews.size()-1;
			currentPosition=position;
			if(position==0){
				currentPosition=max-1;
			}else if(position==max){
				currentPosition=1;
			}
			// Indicator indices are page indices minus one, because page 0 is the leading copy.
			position=currentPosition-1;
			setIndicator(position);
		}
	}
	private void setIndicator(int selectedPosition) {
		// Sets every indicator to unselected, then marks one; the length check skips marking when
		// the index is past the end.
		for (int i = 0; i < indicators.length; i++) {
			if(action==1){
				indicators[i]
						.setBackgroundResource(R.mipmap.yuanquanweixuanzhong);
			}else{
				indicators[i]
						.setBackgroundResource(R.mipmap.pinpai_unch);
			}
		}
		if (indicators.length > selectedPosition) {
			if(action==1){
				indicators[selectedPosition]
						.setBackgroundResource(R.mipmap.yuanquanxuanzhong);
			}else{
				indicators[selectedPosition]
						.setBackgroundResource(R.mipmap.pinpai_ch);
			}
		}
	}

	/**
	 *
	 *  轮播图片适配器
	 *
	 */
	private class ImageCycleAdapter extends PagerAdapter {
		/**
		 * Set to the same list object as imageViews, so the pages are those fixed instances and no
		 * new views are made.
		 */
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
			View imageView = views.get(position);
			// A view can have only one parent; removing it first keeps addView from failing when
			// the container still holds this fixed instance.
			container.removeView(imageView);
			//图片装入
			imageView.setOnClickListener(new OnClickListener() {
				public void onClick(View v) {
					// Both branches report position-1, the page index shifted past the leading
					// copy.
					if(position!=0){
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
			if (!mImageViewCacheList.contains(view)) mImageViewCacheList.add(view);
		}

	}
}
