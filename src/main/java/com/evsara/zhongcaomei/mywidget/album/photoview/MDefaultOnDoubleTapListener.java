/*
 * Handles single and double taps for an image managed by an MPhotoViewAttacher. A confirmed single
 * tap inside the attacher's display rectangle goes to the photo-tap listener as fractions of the
 * image size; otherwise the view-tap listener gets raw view coordinates. A double tap moves the
 * scale to the attacher's medium scale from either side, and the stored width and height feed the
 * focus point used when zooming back down. Every tap is ignored when no attacher is set.
 */
package com.evsara.zhongcaomei.mywidget.album.photoview;

import android.annotation.SuppressLint;
import android.graphics.RectF;
import android.util.Log;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.widget.ImageView;

@SuppressLint("NewApi")
public class MDefaultOnDoubleTapListener implements GestureDetector.OnDoubleTapListener {

    /**
     * View size given through the second constructor or the setters; it stays 0 with the
     * one-argument constructor, and onDoubleTap uses it only when scaling down.
     */
    private int width = 0;
    private int height = 0;

    public int getWidth() {
        return width;
    }

    public void setWidth(int width) {
        this.width = width;
    }

    private MPhotoViewAttacher photoViewAttacher;

    /**
     * Default constructor
     *
     * @param photoViewAttacher PhotoViewAttacher to bind to
     */
    public MDefaultOnDoubleTapListener(MPhotoViewAttacher photoViewAttacher) {
        setPhotoViewAttacher(photoViewAttacher);
    }

    public MDefaultOnDoubleTapListener(MPhotoViewAttacher photoViewAttacher,
                                       int width, int height) {
        setPhotoViewAttacher(photoViewAttacher);
        setWidth(width);
        setHeight(height);
    }

    public int getHeight() {
        return height;
    }

    public void setHeight(int height) {
        this.height = height;
    }

    /**
     * Allows you to change the attached PhotoViewAttacher
     *
     * @param newPhotoViewAttacher PhotoViewAttacher to bind to
     */
    public void setPhotoViewAttacher(MPhotoViewAttacher newPhotoViewAttacher) {
        this.photoViewAttacher = newPhotoViewAttacher;
    }

    @Override
    public boolean onSingleTapConfirmed(MotionEvent e) {
        // Stays false, so the method returns true only when the photo-tap listener was called.
        boolean result = false;

        if (photoViewAttacher != null) {
            final ImageView imageView = photoViewAttacher.getImageView();

            if (null != photoViewAttacher.getOnPhotoTapListener()) {
                final RectF displayRect = photoViewAttacher.getDisplayRect();

                if (null != displayRect) {
                    final float x = e.getX(), y = e.getY();

                    // Check to see if the user tapped on the photo
                    if (displayRect.contains(x, y)) {

                        // Fractions of the drawn image: a tap at x=150 on a rect with left 100 and
                        // width 200 gives 0.25.
                        float xResult = (x - displayRect.left)
                                / displayRect.width();
                        float yResult = (y - displayRect.top)
                                / displayRect.height();

                        photoViewAttacher.getOnPhotoTapListener().onPhotoTap(
                                imageView, xResult, yResult);

                        return true;
                    }
                }
            }
            // Reached when the tap misses the photo, the display rect is null, or no photo-tap
            // listener is set.
            if (null != photoViewAttacher.getOnViewTapListener()) {
                photoViewAttacher.getOnViewTapListener().onViewTap(imageView,
                        e.getX(), e.getY());
            }
        }

        return result;
    }

    @Override
    public boolean onDoubleTap(MotionEvent ev) {
        boolean result = true;

        if (photoViewAttacher == null) {
            result = false;
        } else {
            try {
                float scale = photoViewAttacher.getScale();
                float x = ev.getX();
                float y = ev.getY();

                // Below medium, the scale zooms in to medium; above it, the scale zooms out to
                // medium; at exactly medium it is left as is, and the method still returns true.
                if (scale < photoViewAttacher.getMediumScale()) {
                    photoViewAttacher.setScale(photoViewAttacher.getMediumScale(),
                            true);
                } else if (scale > photoViewAttacher.getMediumScale()) {
                    // Zooming out uses a focus point computed as the stored width and height minus
                    // the display rect's centre.
                    RectF rect = photoViewAttacher.getDisplayRect();
                    x = width - rect.centerX();
                    y = height - rect.centerY();
                    Log.i("TAG","-->rectf "+height+"-"+rect.centerX()+"-"+rect.centerY()+"-"+rect.width()+"-"+rect.height());
                    Log.i("TAG","-->center "+x+"-"+y);
                    photoViewAttacher.setScale(photoViewAttacher.getMediumScale(), x,
                            y, true);
                }
            } catch (ArrayIndexOutOfBoundsException e) {
                // Can sometimes happen when getX() and getY() is called
            }
        }
        return result;
    }

    @Override
    public boolean onDoubleTapEvent(MotionEvent e) {
        // Wait for the confirmed onDoubleTap() instead
        return false;
    }

}
