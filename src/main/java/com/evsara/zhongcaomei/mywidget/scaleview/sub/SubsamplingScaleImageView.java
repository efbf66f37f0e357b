package com.evsara.zhongcaomei.mywidget.scaleview.sub;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.PointF;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.widget.ImageView;

import java.io.InputStream;

/**
 * ImageView for very tall pictures. The picture is decoded in the background, sampled down to
 * about the view width, and shown filling the width from the top; a drag pans it and, with zoom
 * enabled, a double tap toggles 2x. With setIsOnclick(false) it leaves all touches to its parent.
 */
public class SubsamplingScaleImageView extends ImageView {

	private final Handler mainHandler = new Handler(Looper.getMainLooper());
	private final GestureDetector gestureDetector;
	private final Matrix matrix = new Matrix();
	private boolean isOnclick = true;
	private boolean zoomEnabled = true;
	private Bitmap bitmap;
	private int sample = 1;
	private int generation;
	// Picture pixels to view pixels, and the picture's top-left in the view.
	private float scale, baseScale, tx, ty;
	private Float pendingScale;
	private PointF pendingCenter;

	public SubsamplingScaleImageView(Context context) {
		this(context, null);
	}

	public SubsamplingScaleImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setScaleType(ScaleType.MATRIX);
		gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
			@Override
			public boolean onDown(MotionEvent e) {
				return true;
			}

			@Override
			public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
				tx -= distanceX;
				ty -= distanceY;
				applyMatrix();
				return true;
			}

			@Override
			public boolean onSingleTapConfirmed(MotionEvent e) {
				return performClick();
			}

			@Override
			public boolean onDoubleTap(MotionEvent e) {
				if (zoomEnabled && bitmap != null) {
					float target = scale > baseScale * 1.01f ? baseScale : baseScale * 2;
					tx = e.getX() - (e.getX() - tx) * target / scale;
					ty = e.getY() - (e.getY() - ty) * target / scale;
					scale = target;
					applyMatrix();
				}
				return true;
			}
		});
	}

	public void setIsOnclick(boolean isOnclick) {
		this.isOnclick = isOnclick;
	}

	public void setZoomEnabled(boolean zoomEnabled) {
		this.zoomEnabled = zoomEnabled;
	}

	/**
	 * scale is view pixels per source pixel; the source point center is placed at the view's
	 * center as far as the picture's edges allow. Applies to the picture set next.
	 */
	public void setScaleAndCenter(float scale, PointF center) {
		pendingScale = scale;
		pendingCenter = center;
		resetMatrix();
	}

	public void setImage(final ImageSource source) {
		final int myGeneration = ++generation;
		final int targetWidth = getWidth() > 0 ? getWidth() : getResources().getDisplayMetrics().widthPixels;
		bitmap = null;
		setImageBitmap(null);
		new Thread(new Runnable() {
			@Override
			public void run() {
				final int[] sampleOut = new int[1];
				final Bitmap decoded = decode(source, targetWidth, sampleOut);
				mainHandler.post(new Runnable() {
					@Override
					public void run() {
						// A later setImage (a recycled list row) wins over this one.
						if (myGeneration == generation && decoded != null) {
							bitmap = decoded;
							sample = sampleOut[0];
							setImageBitmap(decoded);
							resetMatrix();
						}
					}
				});
			}
		}).start();
	}

	private Bitmap decode(ImageSource source, int targetWidth, int[] sampleOut) {
		if (source == null || source.uri == null) {
			return null;
		}
		InputStream in = null;
		try {
			BitmapFactory.Options options = new BitmapFactory.Options();
			options.inJustDecodeBounds = true;
			in = getContext().getContentResolver().openInputStream(source.uri);
			BitmapFactory.decodeStream(in, null, options);
			in.close();
			int s = 1;
			while (options.outWidth / (s * 2) >= targetWidth || options.outHeight / s > 8192) {
				s *= 2;
			}
			options.inJustDecodeBounds = false;
			options.inSampleSize = s;
			sampleOut[0] = s;
			in = getContext().getContentResolver().openInputStream(source.uri);
			Bitmap result = BitmapFactory.decodeStream(in, null, options);
			in.close();
			return result;
		} catch (Exception e) {
			return null;
		} catch (OutOfMemoryError e) {
			return null;
		} finally {
			if (in != null) {
				try {
					in.close();
				} catch (Exception ignored) {
				}
			}
		}
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		resetMatrix();
	}

	private void resetMatrix() {
		if (bitmap == null || getWidth() == 0) {
			return;
		}
		baseScale = (float) getWidth() / bitmap.getWidth();
		if (pendingScale != null) {
			scale = pendingScale * sample;
			tx = getWidth() / 2f - pendingCenter.x / sample * scale;
			ty = getHeight() / 2f - pendingCenter.y / sample * scale;
		} else {
			scale = baseScale;
			tx = 0;
			ty = 0;
		}
		applyMatrix();
	}

	/**
	 * Centers the picture on an axis where it is smaller than the view and otherwise keeps its
	 * edges outside the view.
	 */
	private void applyMatrix() {
		if (bitmap == null) {
			return;
		}
		float w = bitmap.getWidth() * scale, h = bitmap.getHeight() * scale;
		tx = w <= getWidth() ? (getWidth() - w) / 2 : Math.max(getWidth() - w, Math.min(0, tx));
		ty = h <= getHeight() ? (getHeight() - h) / 2 : Math.max(getHeight() - h, Math.min(0, ty));
		matrix.setScale(scale, scale);
		matrix.postTranslate(tx, ty);
		setImageMatrix(matrix);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (!isOnclick) {
			return false;
		}
		return gestureDetector.onTouchEvent(event);
	}
}
