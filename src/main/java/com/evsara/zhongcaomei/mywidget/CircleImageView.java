/*
 * Wraps ImageView's drawing in a circular clip rebuilt from the current size on every draw, then
 * restores the canvas so nothing drawn afterwards is clipped. setLisenter stores the callback and
 * installs a click listener that forwards to it, so a later setOnClickListener call replaces that
 * forwarding.
 */
package com.evsara.zhongcaomei.mywidget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;

/**
 * ImageView that shows its picture inside the largest circle centred in the view. A tap is passed
 * to the CircleImageOnclickLisenter set with setLisenter.
 */
public class CircleImageView extends ImageView {
	private CircleImageOnclickLisenter lisenter;
	private final Path clip = new Path();

	public CircleImageView(Context context) {
		super(context);
	}

	public CircleImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public CircleImageView(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
	}

	public void setLisenter(CircleImageOnclickLisenter lisenter) {
		this.lisenter = lisenter;
		setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (CircleImageView.this.lisenter != null) {
					CircleImageView.this.lisenter.onClick(v);
				}
			}
		});
	}

	@Override
	protected void onDraw(Canvas canvas) {
		int w = getWidth(), h = getHeight();
		clip.reset();
		// In a 100 by 60 view the circle has radius 30 and is centred at (50, 30), so the sides
		// outside it are cut off.
		clip.addCircle(w / 2f, h / 2f, Math.min(w, h) / 2f, Path.Direction.CW);
		canvas.save();
		canvas.clipPath(clip);
		super.onDraw(canvas);
		canvas.restore();
	}

	public interface CircleImageOnclickLisenter {
		void onClick(View view);
	}
}
