package com.evsara.zhongcaomei.mywidget.clickheart;

import android.content.Context;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import java.util.Random;

/**
 * Layer that floats hearts up from a touch point. Each heart pops in, drifts up while fading and
 * removes itself at the end.
 */
public class HeartLayout extends RelativeLayout {

	private static final int DURATION = 1500;
	private final Random random = new Random();

	public HeartLayout(Context context) {
		super(context);
	}

	public HeartLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public HeartLayout(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
	}

	/**
	 * x is the raw screen x; y is measured up from the bottom of the screen
	 * (ScreenUtil.getScreenHeightInPx minus the raw y).
	 */
	public void addHeart(int resId, float x, float y) {
		final ImageView heart = new ImageView(getContext());
		heart.setImageResource(resId);
		int w = heart.getDrawable() == null ? 0 : heart.getDrawable().getIntrinsicWidth();
		int h = heart.getDrawable() == null ? 0 : heart.getDrawable().getIntrinsicHeight();
		int[] location = new int[2];
		getLocationOnScreen(location);
		heart.setTranslationX(x - location[0] - w / 2f);
		heart.setTranslationY(ScreenUtil.getScreenHeightInPx(getContext()) - y - location[1] - h / 2f);
		heart.setScaleX(0.3f);
		heart.setScaleY(0.3f);
		addView(heart, new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
		float rise = getResources().getDisplayMetrics().density * (160 + random.nextInt(80));
		float sway = getResources().getDisplayMetrics().density * (random.nextInt(81) - 40);
		heart.animate().scaleX(1f).scaleY(1f).alpha(0f).translationYBy(-rise).translationXBy(sway)
				.setDuration(DURATION).withEndAction(new Runnable() {
					@Override
					public void run() {
						removeView(heart);
					}
				}).start();
	}
}
