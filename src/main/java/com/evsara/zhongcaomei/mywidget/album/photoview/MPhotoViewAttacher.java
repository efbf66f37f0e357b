package com.evsara.zhongcaomei.mywidget.album.photoview;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.os.SystemClock;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewParent;
import android.view.ViewTreeObserver;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.OverScroller;

import com.evsara.zhongcaomei.mywidget.album.gestures.MGestureDetector;
import com.evsara.zhongcaomei.mywidget.album.gestures.MOnGestureListener;
import com.evsara.zhongcaomei.mywidget.album.gestures.MVersionedGestureDetector;

import java.util.List;

/**
 * Makes an ImageView zoomable: pinch, drag, fling and double tap act on a matrix. The view's own
 * scale type becomes MATRIX; the one given through setScaleType lays out the picture at scale 1.
 * In panorama mode a horizontal drag turns through the frames (setBytesList) instead of panning.
 */
public class MPhotoViewAttacher implements View.OnTouchListener, MOnGestureListener,
		ViewTreeObserver.OnPreDrawListener {

	private static final int ZOOM_DURATION = 200;

	private ImageView mImageView;
	private GestureDetector mGestureDetector;
	private MGestureDetector mScaleDragDetector;
	private OnPhotoTapListener mPhotoTapListener;
	private OnViewTapListener mViewTapListener;

	private float mMinScale = 1f, mMidScale = 1.75f, mMaxScale = 3f;
	private ScaleType mScaleType = ScaleType.FIT_CENTER;
	private final Matrix mBaseMatrix = new Matrix(), mSuppMatrix = new Matrix(), mDrawMatrix = new Matrix();
	private final RectF mDisplayRect = new RectF();
	private final float[] mValues = new float[9];
	// Sizes the base matrix was built for; a change rebuilds it.
	private int mViewW, mViewH, mDrawableW, mDrawableH;
	private FlingRunnable mFling;

	private boolean isPanorama;
	private volatile boolean isPanoramaready;
	private int id;
	private int currentFrame;
	private int length;
	private int spantime;
	private float space;
	private float dragSum;
	private List<String> nameList;
	private volatile List<byte[]> bytesList;
	private Runnable panoramaRunnable;

	public MPhotoViewAttacher(ImageView imageView) {
		init(imageView);
		mGestureDetector.setOnDoubleTapListener(new MDefaultOnDoubleTapListener(this));
	}

	/**
	 * width and height are handed to the double tap listener, which mirrors the zoom-out focus
	 * against them.
	 */
	public MPhotoViewAttacher(ImageView imageView, int width, int height) {
		init(imageView);
		mGestureDetector.setOnDoubleTapListener(new MDefaultOnDoubleTapListener(this, width, height));
	}

	private void init(ImageView imageView) {
		mImageView = imageView;
		imageView.setOnTouchListener(this);
		imageView.getViewTreeObserver().addOnPreDrawListener(this);
		mScaleDragDetector = MVersionedGestureDetector.newInstance(imageView.getContext(), this);
		mGestureDetector = new GestureDetector(imageView.getContext(), new GestureDetector.SimpleOnGestureListener());
		update();
	}

	public ImageView getImageView() {
		return mImageView;
	}

	public OnPhotoTapListener getOnPhotoTapListener() {
		return mPhotoTapListener;
	}

	public void setOnPhotoTapListener(OnPhotoTapListener listener) {
		mPhotoTapListener = listener;
	}

	public OnViewTapListener getOnViewTapListener() {
		return mViewTapListener;
	}

	public void setOnViewTapListener(OnViewTapListener listener) {
		mViewTapListener = listener;
	}

	public float getMinimumScale() {
		return mMinScale;
	}

	public float getMediumScale() {
		return mMidScale;
	}

	public float getMaximumScale() {
		return mMaxScale;
	}

	/**
	 * Sets the maximum, medium and minimum zoom, in that order.
	 */
	public void setAllScale(float maxScale, int midScale, float minScale) {
		mMaxScale = maxScale;
		mMidScale = midScale;
		mMinScale = minScale;
	}

	public void setScaleType(ScaleType scaleType) {
		if (scaleType != null && scaleType != ScaleType.MATRIX) {
			mScaleType = scaleType;
			update();
		}
	}

	/**
	 * Current zoom relative to the scale-type layout.
	 */
	public float getScale() {
		mSuppMatrix.getValues(mValues);
		return (float) Math.sqrt(mValues[Matrix.MSCALE_X] * mValues[Matrix.MSCALE_X]
				+ mValues[Matrix.MSKEW_Y] * mValues[Matrix.MSKEW_Y]);
	}

	public void setScale(float scale, boolean animate) {
		if (mImageView != null) {
			setScale(scale, mImageView.getWidth() / 2f, mImageView.getHeight() / 2f, animate);
		}
	}

	/**
	 * Zooms around the focal point in view coordinates. Values outside the minimum..maximum range
	 * are ignored.
	 */
	public void setScale(float scale, float focalX, float focalY, boolean animate) {
		if (mImageView == null || scale < mMinScale || scale > mMaxScale) {
			return;
		}
		if (animate) {
			mImageView.post(new AnimatedZoomRunnable(getScale(), scale, focalX, focalY));
		} else {
			mSuppMatrix.setScale(scale, scale, focalX, focalY);
			checkAndDisplayMatrix();
		}
	}

	/**
	 * Displayed bounds of the picture in view coordinates, or null without a picture.
	 */
	public RectF getDisplayRect() {
		checkMatrixBounds();
		return getDisplayRect(getDrawMatrix());
	}

	/**
	 * Lays the picture out again for the current view and picture size and resets the zoom.
	 */
	public void update() {
		if (mImageView == null) {
			return;
		}
		mImageView.setScaleType(ScaleType.MATRIX);
		Drawable d = mImageView.getDrawable();
		mViewW = mImageView.getWidth();
		mViewH = mImageView.getHeight();
		mDrawableW = d == null ? 0 : d.getIntrinsicWidth();
		mDrawableH = d == null ? 0 : d.getIntrinsicHeight();
		if (mViewW <= 0 || mViewH <= 0 || mDrawableW <= 0 || mDrawableH <= 0) {
			return;
		}
		float ws = (float) mViewW / mDrawableW, hs = (float) mViewH / mDrawableH;
		mBaseMatrix.reset();
		if (mScaleType == ScaleType.CENTER || mScaleType == ScaleType.CENTER_CROP
				|| mScaleType == ScaleType.CENTER_INSIDE) {
			float s = mScaleType == ScaleType.CENTER ? 1f
					: mScaleType == ScaleType.CENTER_CROP ? Math.max(ws, hs) : Math.min(1f, Math.min(ws, hs));
			mBaseMatrix.postScale(s, s);
			mBaseMatrix.postTranslate((mViewW - mDrawableW * s) / 2f, (mViewH - mDrawableH * s) / 2f);
		} else {
			Matrix.ScaleToFit fit = mScaleType == ScaleType.FIT_START ? Matrix.ScaleToFit.START
					: mScaleType == ScaleType.FIT_END ? Matrix.ScaleToFit.END
					: mScaleType == ScaleType.FIT_XY ? Matrix.ScaleToFit.FILL : Matrix.ScaleToFit.CENTER;
			mBaseMatrix.setRectToRect(new RectF(0, 0, mDrawableW, mDrawableH), new RectF(0, 0, mViewW, mViewH), fit);
		}
		mSuppMatrix.reset();
		checkAndDisplayMatrix();
	}

	/**
	 * Detaches from the view and stops any running animation. The attacher is unusable afterwards.
	 */
	public void cleanup() {
		if (mImageView == null) {
			return;
		}
		cancelFling();
		if (panoramaRunnable != null) {
			mImageView.removeCallbacks(panoramaRunnable);
		}
		ViewTreeObserver observer = mImageView.getViewTreeObserver();
		if (observer.isAlive()) {
			observer.removeOnPreDrawListener(this);
		}
		mImageView.setOnTouchListener(null);
		mGestureDetector.setOnDoubleTapListener(null);
		mPhotoTapListener = null;
		mViewTapListener = null;
		bytesList = null;
		mImageView = null;
	}

	@Override
	public boolean onPreDraw() {
		// The view keeps no hook for a new picture or size, so both are checked before each draw.
		// A new picture of the same size (a panorama frame) keeps the zoom.
		if (mImageView != null) {
			Drawable d = mImageView.getDrawable();
			int dw = d == null ? 0 : d.getIntrinsicWidth(), dh = d == null ? 0 : d.getIntrinsicHeight();
			if (mImageView.getWidth() != mViewW || mImageView.getHeight() != mViewH || dw != mDrawableW
					|| dh != mDrawableH) {
				update();
			}
		}
		return true;
	}

	@Override
	public boolean onTouch(View v, MotionEvent ev) {
		if (mImageView == null || mImageView.getDrawable() == null) {
			return false;
		}
		ViewParent parent = v.getParent();
		switch (ev.getActionMasked()) {
			case MotionEvent.ACTION_DOWN:
				// Keeps a pager from taking the gesture until a drag reaches the picture's edge.
				if (parent != null) {
					parent.requestDisallowInterceptTouchEvent(true);
				}
				cancelFling();
				if (panoramaRunnable != null) {
					v.removeCallbacks(panoramaRunnable);
				}
				break;
			case MotionEvent.ACTION_UP:
			case MotionEvent.ACTION_CANCEL:
				// Zoomed out below the minimum by a pinch: spring back.
				if (getScale() < mMinScale) {
					RectF rect = getDisplayRect();
					if (rect != null) {
						v.post(new AnimatedZoomRunnable(getScale(), mMinScale, rect.centerX(), rect.centerY()));
					}
				}
				break;
		}
		mScaleDragDetector.onTouchEvent(ev);
		mGestureDetector.onTouchEvent(ev);
		return true;
	}

	@Override
	public void onDrag(float dx, float dy) {
		if (mImageView == null || mScaleDragDetector.isScaling()) {
			return;
		}
		if (isPanorama) {
			turn(dx);
			return;
		}
		mSuppMatrix.postTranslate(dx, dy);
		checkAndDisplayMatrix();
		RectF rect = getDisplayRect(getDrawMatrix());
		ViewParent parent = mImageView.getParent();
		if (parent != null && rect != null && ((dx >= 1f && rect.left >= -0.5f)
				|| (dx <= -1f && rect.right <= mImageView.getWidth() + 0.5f))) {
			parent.requestDisallowInterceptTouchEvent(false);
		}
	}

	@Override
	public void onFling(float startX, float startY, float velocityX, float velocityY) {
		if (mImageView == null || isPanorama) {
			return;
		}
		mFling = new FlingRunnable();
		mFling.fling((int) velocityX, (int) velocityY);
		mImageView.post(mFling);
	}

	@Override
	public void onScale(float scaleFactor, float focusX, float focusY) {
		float scale = getScale();
		if ((scale < mMaxScale || scaleFactor < 1f) && (scale > mMinScale * 0.75f || scaleFactor > 1f)) {
			mSuppMatrix.postScale(scaleFactor, scaleFactor, focusX, focusY);
			checkAndDisplayMatrix();
		}
	}

	private Matrix getDrawMatrix() {
		mDrawMatrix.set(mBaseMatrix);
		mDrawMatrix.postConcat(mSuppMatrix);
		return mDrawMatrix;
	}

	private RectF getDisplayRect(Matrix matrix) {
		Drawable d = mImageView == null ? null : mImageView.getDrawable();
		if (d == null) {
			return null;
		}
		mDisplayRect.set(0, 0, d.getIntrinsicWidth(), d.getIntrinsicHeight());
		matrix.mapRect(mDisplayRect);
		return mDisplayRect;
	}

	private void checkAndDisplayMatrix() {
		if (checkMatrixBounds()) {
			mImageView.setImageMatrix(getDrawMatrix());
		}
	}

	/**
	 * Centers the picture on an axis where it is smaller than the view; otherwise keeps its edges
	 * from moving inside the view.
	 */
	private boolean checkMatrixBounds() {
		RectF rect = getDisplayRect(getDrawMatrix());
		if (rect == null) {
			return false;
		}
		int vw = mImageView.getWidth(), vh = mImageView.getHeight();
		float dx = 0, dy = 0;
		if (rect.height() <= vh) {
			dy = (vh - rect.height()) / 2 - rect.top;
		} else if (rect.top > 0) {
			dy = -rect.top;
		} else if (rect.bottom < vh) {
			dy = vh - rect.bottom;
		}
		if (rect.width() <= vw) {
			dx = (vw - rect.width()) / 2 - rect.left;
		} else if (rect.left > 0) {
			dx = -rect.left;
		} else if (rect.right < vw) {
			dx = vw - rect.right;
		}
		mSuppMatrix.postTranslate(dx, dy);
		return true;
	}

	private void cancelFling() {
		if (mFling != null) {
			mFling.scroller.forceFinished(true);
			mFling = null;
		}
	}

	public void setIsPanorama(boolean isPanorama) {
		this.isPanorama = isPanorama;
	}

	public void setisPanoramaready(boolean isPanoramaready) {
		this.isPanoramaready = isPanoramaready;
	}

	/**
	 * Id of the figure the frames belong to.
	 */
	public void setId(int id) {
		this.id = id;
	}

	public void setStartFrame(int startFrame) {
		currentFrame = startFrame;
	}

	/**
	 * Drag distance in pixels per frame.
	 */
	public void setSpace(float space) {
		this.space = space;
	}

	/**
	 * Milliseconds per frame when turning by itself.
	 */
	public void setSpantime(int spantime) {
		this.spantime = spantime;
	}

	public void setLength(int length) {
		this.length = length;
	}

	/**
	 * Frame file paths, read when a frame's bytes are not there.
	 */
	public void setNameList(List<String> nameList) {
		this.nameList = nameList;
	}

	/**
	 * Frame data as stored: a 6-byte header followed by the picture.
	 */
	public void setBytesList(List<byte[]> bytesList) {
		this.bytesList = bytesList;
	}

	/**
	 * Turns once all the way round, one frame per spantime; a touch stops it.
	 */
	public void runPanorama() {
		if (mImageView == null || !isPanoramaready || length <= 0) {
			return;
		}
		if (panoramaRunnable != null) {
			mImageView.removeCallbacks(panoramaRunnable);
		}
		panoramaRunnable = new Runnable() {
			int steps = 0;

			@Override
			public void run() {
				if (mImageView != null && steps++ < length) {
					showFrame(currentFrame + 1);
					mImageView.postDelayed(this, Math.max(spantime, 16));
				}
			}
		};
		mImageView.post(panoramaRunnable);
	}

	/**
	 * Each full space of drag moves one frame; a drag to the right turns back through the frames.
	 */
	private void turn(float dx) {
		if (!isPanoramaready || length <= 0 || space <= 0) {
			return;
		}
		dragSum += dx;
		int steps = (int) (dragSum / space);
		if (steps != 0) {
			dragSum -= steps * space;
			showFrame(currentFrame - steps);
		}
	}

	private void showFrame(int frame) {
		currentFrame = ((frame % length) + length) % length;
		Bitmap bitmap = null;
		List<byte[]> bytes = bytesList;
		try {
			if (bytes != null && currentFrame < bytes.size() && bytes.get(currentFrame) != null
					&& bytes.get(currentFrame).length > 6) {
				byte[] b = bytes.get(currentFrame);
				bitmap = BitmapFactory.decodeByteArray(b, 6, b.length - 6);
			} else if (nameList != null && currentFrame < nameList.size()) {
				bitmap = BitmapFactory.decodeFile(nameList.get(currentFrame));
			}
		} catch (OutOfMemoryError e) {
			bitmap = null;
		}
		if (bitmap != null && mImageView != null) {
			mImageView.setImageBitmap(bitmap);
		}
	}

	private class AnimatedZoomRunnable implements Runnable {
		private final float mZoomStart, mZoomEnd, mFocalX, mFocalY;
		private final long mStartTime = SystemClock.uptimeMillis();
		private final AccelerateDecelerateInterpolator mInterpolator = new AccelerateDecelerateInterpolator();

		AnimatedZoomRunnable(float currentZoom, float targetZoom, float focalX, float focalY) {
			mZoomStart = currentZoom;
			mZoomEnd = targetZoom;
			mFocalX = focalX;
			mFocalY = focalY;
		}

		@Override
		public void run() {
			if (mImageView == null) {
				return;
			}
			float t = Math.min(1f, (SystemClock.uptimeMillis() - mStartTime) / (float) ZOOM_DURATION);
			float scale = mZoomStart + mInterpolator.getInterpolation(t) * (mZoomEnd - mZoomStart);
			float delta = scale / getScale();
			mSuppMatrix.postScale(delta, delta, mFocalX, mFocalY);
			checkAndDisplayMatrix();
			if (t < 1f) {
				mImageView.postOnAnimation(this);
			}
		}
	}

	private class FlingRunnable implements Runnable {
		final OverScroller scroller = new OverScroller(mImageView.getContext());
		private int mCurrentX, mCurrentY;

		/**
		 * The scroller runs over the part of the picture outside the view: position 0 is the left
		 * (top) edge at the view's edge.
		 */
		void fling(int velocityX, int velocityY) {
			RectF rect = getDisplayRect();
			if (rect == null) {
				return;
			}
			int vw = mImageView.getWidth(), vh = mImageView.getHeight();
			mCurrentX = Math.round(-rect.left);
			mCurrentY = Math.round(-rect.top);
			int minX = 0, maxX = Math.round(rect.width() - vw), minY = 0, maxY = Math.round(rect.height() - vh);
			if (maxX <= 0) {
				minX = maxX = mCurrentX;
			}
			if (maxY <= 0) {
				minY = maxY = mCurrentY;
			}
			if (minX != maxX || minY != maxY) {
				scroller.fling(mCurrentX, mCurrentY, velocityX, velocityY, minX, maxX, minY, maxY, 0, 0);
			}
		}

		@Override
		public void run() {
			if (mImageView == null || scroller.isFinished() || !scroller.computeScrollOffset()) {
				return;
			}
			int x = scroller.getCurrX(), y = scroller.getCurrY();
			mSuppMatrix.postTranslate(mCurrentX - x, mCurrentY - y);
			checkAndDisplayMatrix();
			mCurrentX = x;
			mCurrentY = y;
			mImageView.postOnAnimation(this);
		}
	}

	public interface OnPhotoTapListener {
		/**
		 * x and y are the tap position as fractions (0..1) of the displayed picture.
		 */
		void onPhotoTap(View view, float x, float y);
	}

	public interface OnViewTapListener {
		/**
		 * x and y are the tap position in view coordinates.
		 */
		void onViewTap(View view, float x, float y);
	}
}
