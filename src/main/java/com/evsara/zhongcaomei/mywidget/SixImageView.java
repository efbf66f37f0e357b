package com.evsara.zhongcaomei.mywidget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;

/**
 * ImageView that shows its picture clipped to a hexagon (pointed top and bottom) centred in the
 * view. A tap is passed to the SixImageOnclickLisenter set with setLisenter.
 */
public class SixImageView extends ImageView {
	private SixImageOnclickLisenter lisenter;
	private final Path clip = new Path();

	public SixImageView(Context context) {
		super(context);
	}

	public SixImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public SixImageView(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
	}

	public void setLisenter(SixImageOnclickLisenter lisenter) {
		this.lisenter = lisenter;
		setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (SixImageView.this.lisenter != null) {
					SixImageView.this.lisenter.onClick(v);
				}
			}
		});
	}

	@Override
	protected void onDraw(Canvas canvas) {
		float cx = getWidth() / 2f, cy = getHeight() / 2f;
		// Radius that fits the hexagon's width (r * sqrt(3)) and height (2r) into the view.
		float r = Math.min(getWidth() / (float) Math.sqrt(3), getHeight() / 2f);
		clip.reset();
		for (int i = 0; i < 6; i++) {
			double a = Math.PI / 3 * i - Math.PI / 2;
			float x = cx + (float) (r * Math.cos(a));
			float y = cy + (float) (r * Math.sin(a));
			if (i == 0) {
				clip.moveTo(x, y);
			} else {
				clip.lineTo(x, y);
			}
		}
		clip.close();
		canvas.save();
		canvas.clipPath(clip);
		super.onDraw(canvas);
		canvas.restore();
	}

	public interface SixImageOnclickLisenter {
		void onClick(View view);
	}
}
