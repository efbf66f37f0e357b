/*
 * Builds a fixed title bar in code: a back arrow that finishes the activity, a centered
 * single-line title, and a right image button that is hidden until it is shown. All children are
 * created in the constructor and kept in final fields, so setTitle and showRightButton only update
 * them. A tap on the right button goes to the listener from setRightOnclick, and onMeasure keeps
 * the bar 48dp high unless the parent gives an exact height.
 */
package com.evsara.zhongcaomei.mywidget.trade_widget;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.PathShape;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

/**
 * Title bar of the shop screens, built in code: a back arrow that finishes the activity, a centered
 * title and a right image button that stays hidden until showRightButton.
 */
public class TradeTopBar extends RelativeLayout {

	/**
	 * Shared by the title text and the arrow stroke.
	 */
	private static final int TEXT_COLOR = Color.parseColor("#333333");
	private final TextView titleView;
	private final ImageView rightButton;
	private OnRightButtonClickListener rightOnclick;

	public TradeTopBar(Context context) {
		this(context, null);
	}

	public TradeTopBar(Context context, AttributeSet attrs) {
		super(context, attrs);
		// 14dp of padding around the back and right icons widens their touch areas.
		int padding = dp(14);
		setMinimumHeight(dp(48));
		// A background set from XML or a style is kept; only a bar without one becomes white.
		if (getBackground() == null) {
			setBackgroundColor(Color.WHITE);
		}

		ImageView back = new ImageView(context);
		back.setImageDrawable(backArrow());
		back.setPadding(padding, padding, padding, padding);
		LayoutParams backParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);
		backParams.addRule(ALIGN_PARENT_LEFT);
		back.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// The back click finishes only when the context is an Activity; with any other
				// context it does nothing.
				if (getContext() instanceof Activity) {
					((Activity) getContext()).finish();
				}
			}
		});
		addView(back, backParams);

		titleView = new TextView(context);
		titleView.setTextColor(TEXT_COLOR);
		titleView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 17);
		titleView.setSingleLine(true);
		titleView.setEllipsize(TextUtils.TruncateAt.END);
		titleView.setGravity(Gravity.CENTER);
		LayoutParams titleParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);
		titleParams.addRule(CENTER_IN_PARENT);
		// 56dp side margins keep the title clear of both buttons while it stays centered. Longer
		// titles are cut with an ellipsis.
		titleParams.leftMargin = titleParams.rightMargin = dp(56);
		addView(titleView, titleParams);

		rightButton = new ImageView(context);
		rightButton.setPadding(padding, 0, padding, 0);
		rightButton.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
		// GONE keeps the button out of layout until showRightButton makes it visible.
		rightButton.setVisibility(GONE);
		LayoutParams rightParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);
		rightParams.addRule(ALIGN_PARENT_RIGHT);
		rightButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// With no listener set, a tap on the right button does nothing.
				if (rightOnclick != null) {
					rightOnclick.onclick(v);
				}
			}
		});
		addView(rightButton, rightParams);
	}

	public void setTitle(String title) {
		titleView.setText(title);
	}

	public void showRightButton(int resId) {
		rightButton.setImageResource(resId);
		rightButton.setVisibility(VISIBLE);
	}

	public void setRightOnclick(OnRightButtonClickListener rightOnclick) {
		this.rightOnclick = rightOnclick;
	}

	/**
	 * The path runs from the top right to the middle left and back to the bottom right, in a 10×18
	 * box. PathShape scales that box to the drawable's bounds, and the 1.6 stroke scales with it;
	 * the intrinsic size is 10dp by 18dp.
	 */
	private ShapeDrawable backArrow() {
		Path path = new Path();
		path.moveTo(9, 1);
		path.lineTo(1, 9);
		path.lineTo(9, 17);
		ShapeDrawable arrow = new ShapeDrawable(new PathShape(path, 10, 18));
		arrow.getPaint().setColor(TEXT_COLOR);
		arrow.getPaint().setStyle(Paint.Style.STROKE);
		arrow.getPaint().setStrokeWidth(1.6f);
		arrow.getPaint().setAntiAlias(true);
		arrow.setIntrinsicWidth(dp(10));
		arrow.setIntrinsicHeight(dp(18));
		return arrow;
	}

	/** A bar: 48dp high unless the layout gives it an exact height. */
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		if (MeasureSpec.getMode(heightMeasureSpec) != MeasureSpec.EXACTLY) {
			// e.g. wrap_content at density 2 becomes exactly 96px.
			heightMeasureSpec = MeasureSpec.makeMeasureSpec(dp(48), MeasureSpec.EXACTLY);
		}
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
	}

	private int dp(float value) {
		// Rounds to the nearest pixel, e.g. 14dp at density 2.75 is 38.5 + 0.5, giving 39.
		return (int) (value * getResources().getDisplayMetrics().density + 0.5f);
	}

	public interface OnRightButtonClickListener {
		void onclick(View view);
	}
}
