/*
 * Shows a list that loads more pages from a footer, fades and scales a set of external views as it
 * scrolls, and lets the user pull down to stretch a header that springs back on release. onScroll
 * saves each first-visible row's height and top in recordSp, keyed by position. getnewScrollY adds
 * these up into a scroll offset, and that offset drives topLayout, headerView and bgView.
 * onScrollStateChanged passes control to ifNeedLoad, which asks the listener for the next page,
 * and setResultSize then sets the footer from the page size. setHeader must run before any touch,
 * because dispatchTouchEvent and ScalingRunnalable read header and headerContentHeight.
 */
package com.evsara.zhongcaomei.mywidget;

import android.app.Activity;
import android.content.Context;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Interpolator;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.evsara.zhongcaomei.R;
import com.evsara.zhongcaomei.UserContext;

public class UserIndexListView extends ListView implements AbsListView.OnScrollListener {
	private Activity activity;
	private Context mContext;
	private LayoutInflater inflater;
	private View footer;
	private TextView loadFull, more, noData;
	private ProgressBar loading;

	private int firstVisibleItem;
	private int scrollState;
	private boolean isLoading;
	private boolean isLoadFull;

	private int startY;
	private int state;
	private int headerContentHeight;
	private View headerView;// 放大后的view
	private View topLayout;// 顶栏
	private View bgView;
	private View downButtonView;
	private int statusheight;
	private boolean isBottom = false;
	private int tatolHeight;
	private Boolean isDownShow = true;
	private SparseArray recordSp;
	private int mWidth;
	private int mScreenHeight;
	private float mStartX;
	private float mEndX;
	private float mEndY;
	private float mStartY;

	private boolean isShop = false;

	public void removeHeader() {
		this.removeHeaderView(header);
	}

	private View header;

	float mLastScale = -1.0F;
	float mMaxScale = -1.0F;
	float mLastMotionY = -1.0F;
	private int mActivePointerId = -1;

	/**
	 * Ease-out curve (t-1)^5+1: it maps 0 to 0 and 1 to 1, changes fast at the start and settles
	 * slowly, so the header snaps back quickly and then slows.
	 */
	private static final Interpolator sInterpolator = new Interpolator() {
		@Override
		public float getInterpolation(float t) { // _回_弹
			t -= 1.0f;
			return t * t * t * t * t + 1;
		}
	};
	private ScalingRunnalable mScalingRunnalable;
	private int scrollY;
	/**
	 * Last seen height and top of the row at one adapter position, stored in recordSp by onScroll.
	 */
	class ItemRecod {
		int height = 0;
		int top = 0;
	}

	public View getTopLayout() {
		return topLayout;
	}

	public void setTopLayout(View topLayout) {
		this.topLayout = topLayout;
	}

	public View getHeaderView() {
		return headerView;
	}

	public void setHeaderView(View headerView) {
		this.headerView = headerView;
	}

	/**
	 * Measures the header before adding it, so headerContentHeight holds its resting height; the
	 * stretch and spring-back code divides by this value.
	 */
	public void setHeader(View view) {
		header = view;
		measureView(header);
		headerContentHeight = header.getMeasuredHeight();
		addHeaderView(header);
	}

	public void setBgView(View bgView) {
		this.bgView = bgView;
	}

	public void setTatolHeight(int tatolHeight) {
		this.tatolHeight = tatolHeight;
	}

	private boolean loadEnable = false;
	private OnLoadListener onLoadListener;

	public void setLoadEnable(boolean loadEnable) {
		this.loadEnable = loadEnable;
	}

	/**
	 * Must be called once a page has loaded, because ifNeedLoad asks for no new page while
	 * isLoading is true.
	 */
	public void onLoadComplete() {
		isLoading = false;
	}

	/**
	 * Setting a listener also turns loading on, so setLoadEnable(false) must come after this call
	 * to turn it off.
	 */
	public void setOnLoadListener(OnLoadListener onLoadListener) {
		this.loadEnable = true;
		this.onLoadListener = onLoadListener;
	}

	public void setShop(boolean flag) {
		isShop = flag;
	}

	/**
	 * 获取第一个显示出来的item的position
	 */

	private int mCurrentfirstVisibleItem = 0;

	public UserIndexListView(Context context) {
		super(context);
		initView(context);
	}

	public UserIndexListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initView(context);
	}

	public UserIndexListView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initView(context);
	}

	public void setDownButtonView(View view) {
		downButtonView = view;
	}

	public interface OnLoadListener {
		public void onLoad();
	}

	private int pageSize = 10;

	/**
	 * Reads screen size and status-bar height from UserContext, then adds the hidden footer once
	 * as the list's last row, so ifNeedLoad can find it through getPositionForView.
	 */
	private void initView(Context context) {
		mContext = context;
		inflater = LayoutInflater.from(context);
		mScreenHeight = UserContext.getInstance().getHeight();
		mWidth = UserContext.getInstance().getWidth();
		statusheight = UserContext.getInstance().getStatusHeight();
		recordSp = new SparseArray(0);
		footer = inflater.inflate(R.layout.listview_footer, null);
		footer.setVisibility(View.GONE);
		loadFull = (TextView) footer.findViewById(R.id.loadFull);
		noData = (TextView) footer.findViewById(R.id.noData);
		more = (TextView) footer.findViewById(R.id.more);
		loading = (ProgressBar) footer.findViewById(R.id.loading);
		addFooterView(footer);
		setOnScrollListener(this);
		mScalingRunnalable = new ScalingRunnalable();

	}

	public void removeFoot() {
		this.removeFooterView(footer);
	}

	public void onLoad() {
		if (onLoadListener != null) {
			onLoadListener.onLoad();
		}
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
		// Saves the row's height and top each time it is first visible, so getnewScrollY can add
		// up the rows scrolled past. Rows never seen at the top count as 0.
		this.firstVisibleItem = firstVisibleItem;
		mCurrentfirstVisibleItem = firstVisibleItem;
		View firstView = view.getChildAt(0);
		// 记录滚动的距离
		if (firstView != null) {
			ItemRecod itemRecord = (ItemRecod) recordSp.get(firstVisibleItem);
			if (itemRecord == null) {
				itemRecord = new ItemRecod();
			}
			itemRecord.height = firstView.getHeight();
			itemRecord.top = firstView.getTop();
			recordSp.append(firstVisibleItem, itemRecord);
		}

		if (topLayout != null) {
			if (headerView != null) {
				if (bgView != null) {
					int y = getnewScrollY();
					// Example with tatolHeight 400: an offset of 100 gives scale 0.25, so
					// topLayout shrinks to 0.75 while headerView and bgView's alpha rise to 0.25.
					// An offset of 500 gives 1 - 1.25 < 0, which pins topLayout at 0 and the other
					// two at 1.
					float scale = (float) y / (float) tatolHeight;
					if (1.0f - scale < 0.0f) {
						topLayout.setScaleX(0.0f);
						topLayout.setScaleY(0.0f);
						headerView.setScaleX(1.0f);
						headerView.setScaleY(1.0f);
						bgView.setAlpha(1.0f);
					} else {
						topLayout.setScaleX(1.0f - scale);
						topLayout.setScaleY(1.0f - scale);
						headerView.setScaleX(scale);
						headerView.setScaleY(scale);
						bgView.setAlpha(scale);
					}
				}
			}
		}

	}

	/**
	 * （滑过的item的高度）-（滑过的item的top坐标）
	 */
	public int getnewScrollY() {
		// Example: rows 0 and 1 were 200 and 150 tall, and row 2 is now first with top -30, so the
		// result is 350 - (-30) = 380.
		int height = 0;
		for (int i = 0; i < mCurrentfirstVisibleItem; i++) {
			ItemRecod itemRecod = (ItemRecod) recordSp.get(i);
			if (itemRecod != null) {
				height += itemRecod.height;
			}
		}
		ItemRecod itemRecod = (ItemRecod) recordSp
				.get(mCurrentfirstVisibleItem);
		if (itemRecod == null) {
			itemRecod = new ItemRecod();
		}
		return height - itemRecod.top;
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		this.scrollState = scrollState;
		switch (scrollState) {
		case OnScrollListener.SCROLL_STATE_IDLE:
			// 当不滚动时
			// 判断滚动到底部 如果是最后一个itemposition是getLastVisiblePosition，或者总的item数目-1
			if (view.getLastVisiblePosition() == (view.getCount() - 1)) {
				isBottom =true;
			}else{
				isBottom = false;
			}
			break;
		case OnScrollListener.SCROLL_STATE_TOUCH_SCROLL:
			break;
		case OnScrollListener.SCROLL_STATE_FLING:
			break;
		}
		ifNeedLoad(view, scrollState);
	}

	private void ifNeedLoad(AbsListView view, int scrollState) {
		if (!loadEnable) {
			return;
		}
		try {
			if (view == null) {
				return;
			}
			// The field scrollState was set to the same value just before this call in
			// onScrollStateChanged, so in practice only the idle state gets past here.
			if (scrollState == OnScrollListener.SCROLL_STATE_IDLE
					&& this.scrollState == OnScrollListener.SCROLL_STATE_IDLE) {
				if (!isLoading
						&& view.getLastVisiblePosition() == view
								.getPositionForView(footer) && !isLoadFull) {
					// isLoading is set after the callback, so the guard stays on until
					// onLoadComplete, even if the listener loads at once.
					onLoad();
					isLoading = true;
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	/**
	 * Example with pageSize 10: 0 shows noData, 1 to 9 shows loadFull, and both stop further
	 * loads; 10 or more shows loading and more and allows the next load. A negative size leaves
	 * everything unchanged.
	 */
	public void setResultSize(int resultSize) {
		if (resultSize == 0) {
			this.isLoadFull = true;
			footer.setVisibility(View.VISIBLE);
			loadFull.setVisibility(View.GONE);
			loading.setVisibility(View.GONE);
			more.setVisibility(View.GONE);
			noData.setVisibility(View.VISIBLE);
		} else if (resultSize > 0 && resultSize < pageSize) {
			this.isLoadFull = true;
			footer.setVisibility(View.VISIBLE);
			loadFull.setVisibility(View.VISIBLE);
			loading.setVisibility(View.GONE);
			more.setVisibility(View.GONE);
			noData.setVisibility(View.GONE);
		} else if (resultSize >= pageSize) {
			this.isLoadFull = false;
			footer.setVisibility(View.VISIBLE);
			loadFull.setVisibility(View.GONE);
			loading.setVisibility(View.VISIBLE);
			more.setVisibility(View.VISIBLE);
			noData.setVisibility(View.GONE);
		}
	}

	@Override
	protected void onScrollChanged(int l, int t, int oldl, int oldt) {
		super.onScrollChanged(l, t, oldl, oldt);
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		// In shop mode the header never stretches and touches go straight to the list.
		if (isShop) {
			return super.dispatchTouchEvent(ev);
		}
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			mStartY = ev.getY();
			mStartX = ev.getX();
			if (!mScalingRunnalable.isFinished()) {
				mScalingRunnalable.abortAnimation();
			}
			mActivePointerId = ev.getPointerId(0);
			mLastMotionY = ev.getY();
			// mMaxScale caps the stretch at screen height; for example, 1920 / 300 allows up to
			// 6.4 times the resting height. mLastScale starts from the header's current stretch,
			// floored at 1.
			mMaxScale = (float) mScreenHeight / headerContentHeight;
			mLastScale = (float) header.getBottom() / headerContentHeight;
			if (mLastScale < 1) {
				mLastScale = 1;
			}
			break;
		case MotionEvent.ACTION_MOVE:
			mEndY = ev.getY();
			float distancey = mEndY - mStartY;
			final int pointerIndex = ev.findPointerIndex(mActivePointerId);
			boolean isOK = true;
			// While the header is partly scrolled off, it does not stretch and the list scrolls
			// normally; mLastMotionY keeps up with the finger so the stretch does not jump once
			// the header is fully back.
			if (header.getBottom() < headerContentHeight) {
				isOK = false;
				mLastMotionY = ev.getY();
			}
			if (isOK) {
				ViewGroup.LayoutParams localLayoutParams = header
						.getLayoutParams();
				// Adds only half of the finger's movement to the stretch. Example with
				// headerContentHeight 300, mLastScale 1 and bottom 300: a 60 px drag gives
				// (360/300 - 1)/2 + 1 = 1.1, so the height becomes 330.
				float scale = ((ev.getY() - mLastMotionY + header.getBottom())
						/ (float) headerContentHeight - mLastScale) / 2
						+ mLastScale;
				// When the pull turns into an upward push, the header stays as it is and the event
				// falls through, so the list scrolls.
				if (scale < 1.0) {
					mLastScale = scale;
					break;
				}
				mLastScale = Math.min(Math.max(scale, 1.0F), mMaxScale);

				localLayoutParams.height = (int) (headerContentHeight * mLastScale);
				if (localLayoutParams.height < mScreenHeight) {
					header.setLayoutParams(localLayoutParams);
				}
				mLastMotionY = ev.getY();
				// The move is consumed so the ListView does not scroll while the header is
				// stretched.
				return true;
			}
			break;
		case MotionEvent.ACTION_CANCEL:
		case MotionEvent.ACTION_UP:
			mEndY = ev.getY();
			mEndX = ev.getX();
			// Clears the drag values, then starts a 200 ms spring-back from whatever height the
			// header has right now.
			reset();
			// 放大图片后当手抬起来进行还原复原的过程
			endScraling();
			break;
		}

		return super.dispatchTouchEvent(ev);
	}

	private void reset() {
		mLastMotionY = -1.0F;
		mMaxScale = -1.0F;
		mLastScale = -1.0F;
	}

	private void endScraling() {
		mScalingRunnalable.startAnimation(200L);
	}

	/**
	 * Measures a view that has not yet been laid out. A positive fixed height in its layout params
	 * is used exactly; otherwise the height is left unspecified, so the content decides it.
	 */
	private void measureView(View view) {
		ViewGroup.LayoutParams localLayoutParams = view.getLayoutParams();
		if (localLayoutParams == null) {
			localLayoutParams = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		}
		int childWidthSpec = ViewGroup.getChildMeasureSpec(0, 0, localLayoutParams.width);
		int lpHeight = localLayoutParams.height;
		if (lpHeight > 0) {
			int childHeightSpec = View.MeasureSpec.makeMeasureSpec(lpHeight,
					View.MeasureSpec.EXACTLY);
			view.measure(childWidthSpec, childHeightSpec);
			return;
		}
		int childHeightSpec = View.MeasureSpec.makeMeasureSpec(0,
				View.MeasureSpec.UNSPECIFIED);
		view.measure(childWidthSpec, childHeightSpec);
	}

	/**
	 * Animates the header back to headerContentHeight, one frame per post() call on the list,
	 * until the scale drops to 1 or abortAnimation clears it.
	 */
	class ScalingRunnalable implements Runnable {
		long mDuration;
		boolean mIsFinished = true;
		float mScale;
		long mStartTime;

		ScalingRunnalable() {
		}

		public void abortAnimation() {
			mIsFinished = true;
		}

		public boolean isFinished() {
			return mIsFinished;
		}

		public void run() {
			// Runs only for a header stretched past its resting height; a new ACTION_DOWN sets
			// mIsFinished, which ends the chain of posts.
			if (!mIsFinished && mScale > 1.0) {
				float elapsed = (float) SystemClock.uptimeMillis()
						- (float) mStartTime;
				float progress = elapsed / mDuration;
				// Eases from mScale down to 1. With mScale 1.5 at half the duration: 1.5 - 0.5 *
				// 0.96875 ≈ 1.016. After the duration the interpolation exceeds 1, so scale drops
				// below 1 and the loop ends.
				float scale = mScale
						- (mScale - 1.0F)
						* UserIndexListView.sInterpolator.getInterpolation(progress);

				ViewGroup.LayoutParams localLayoutParams = header
						.getLayoutParams();
				if (scale > 1.0F) {
					localLayoutParams.height = headerContentHeight;
					localLayoutParams.height = (int) (headerContentHeight * scale);
					header.setLayoutParams(localLayoutParams);
					post(this);
					return;
				} else {
					mIsFinished = true;
				}
			}
		}

		public void startAnimation(long duration) {
			mStartTime = SystemClock.uptimeMillis();
			mDuration = duration;
			// The starting scale comes from the header's current bottom, so the animation picks up
			// from the height left by the drag.
			mScale = (float) header.getBottom() / headerContentHeight;
			mIsFinished = false;
			post(this);
		}
	}
}
