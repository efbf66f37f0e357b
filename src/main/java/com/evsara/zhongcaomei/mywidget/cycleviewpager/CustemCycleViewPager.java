package com.evsara.zhongcaomei.mywidget.cycleviewpager;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

/**
 * Banner pager. In cycle mode the pages given to setData are [last, 1st..nth, first]: it starts on
 * page 1 and jumps from a copy to its real page when the pager settles, so paging never ends. With
 * wheel on it advances every time ms unless the user is touching it.
 */
public class CustemCycleViewPager extends ViewPager {

	private final List<View> views = new ArrayList<View>();
	private ImageCycleViewListener listener;
	private Indicator indicator;
	private boolean cycle;
	private boolean wheel;
	private int time = 5000;
	private boolean touching;
	private final CycleViewPagerHandler handler;

	private final Runnable wheelRunnable = new Runnable() {
		@Override
		public void run() {
			if (!touching && views.size() > 1) {
				setCurrentItem(getCurrentItem() + 1 < views.size() ? getCurrentItem() + 1 : 0, true);
			}
			startWheel();
		}
	};

	public CustemCycleViewPager(Context context) {
		this(context, null);
	}

	public CustemCycleViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
		handler = new CycleViewPagerHandler(context);
		addOnPageChangeListener(new SimpleOnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				if (indicator != null) {
					indicator.changeView(realIndex(position));
				}
			}

			@Override
			public void onPageScrollStateChanged(int state) {
				// Once settled on a copy, move to the page it copies without animation.
				int position = getCurrentItem();
				if (state == SCROLL_STATE_IDLE && cycle && views.size() > 2) {
					if (position == 0) {
						setCurrentItem(views.size() - 2, false);
					} else if (position == views.size() - 1) {
						setCurrentItem(1, false);
					}
				}
			}
		});
	}

	public void setCycle(boolean cycle) {
		this.cycle = cycle;
	}

	public boolean isCycle() {
		return cycle;
	}

	public void setWheel(boolean wheel) {
		this.wheel = wheel;
		startWheel();
	}

	public void setTime(int time) {
		this.time = time;
		startWheel();
	}

	public void bindIndicator(Indicator indicator) {
		this.indicator = indicator;
		indicator.binderViewPager(this);
	}

	/**
	 * The listener gets the pager position of the tapped page; in cycle mode the first real page
	 * is position 1.
	 */
	public void setData(List<View> list, ImageCycleViewListener listener) {
		views.clear();
		views.addAll(list);
		this.listener = listener;
		setAdapter(new CycleAdapter());
		int first = cycle && views.size() > 2 ? 1 : 0;
		if (indicator != null) {
			indicator.setSize(first == 1 ? views.size() - 2 : views.size());
		}
		setCurrentItem(first, false);
		if (indicator != null) {
			indicator.changeView(realIndex(first));
		}
		startWheel();
	}

	private int realIndex(int position) {
		if (!cycle || views.size() <= 2) {
			return position;
		}
		int real = views.size() - 2;
		return ((position - 1) % real + real) % real;
	}

	private void startWheel() {
		handler.removeCallbacks(wheelRunnable);
		if (wheel && time > 0 && views.size() > 1) {
			handler.postDelayed(wheelRunnable, time);
		}
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		int action = ev.getActionMasked();
		if (action == MotionEvent.ACTION_DOWN) {
			touching = true;
		} else if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
			touching = false;
			startWheel();
		}
		return super.dispatchTouchEvent(ev);
	}

	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		startWheel();
	}

	@Override
	protected void onDetachedFromWindow() {
		handler.removeCallbacks(wheelRunnable);
		super.onDetachedFromWindow();
	}

	private class CycleAdapter extends PagerAdapter {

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
			View view = views.get(position);
			// A copy page may still sit in the container; detach it before adding it again.
			if (view.getParent() != null) {
				((ViewGroup) view.getParent()).removeView(view);
			}
			view.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					if (listener != null) {
						listener.onImageClick(position, v);
					}
				}
			});
			container.addView(view);
			return view;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			container.removeView((View) object);
		}
	}

	public interface ImageCycleViewListener {
		void onImageClick(int position, View imageView);
	}

	/**
	 * Page indicator bound to this pager: setSize gives the number of real pages, changeView the
	 * zero-based real page shown.
	 */
	public interface Indicator {
		void setSize(int size);

		void changeView(int position);

		void binderViewPager(ViewPager vp);
	}
}
