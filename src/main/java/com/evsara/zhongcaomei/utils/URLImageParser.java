/*
 * Serves img sources for Html text. getDrawable returns a URLDrawable placeholder at once and
 * queues a Volley ImageRequest on the shared queue from UserContext. When the bitmap arrives, it
 * is stored in the placeholder and the bounds are set to the bitmap size. The TextView's text is
 * then set again so the image is laid out.
 */
package com.evsara.zhongcaomei.utils;

import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.text.Html;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageRequest;
import com.evsara.zhongcaomei.UserContext;

public class URLImageParser implements Html.ImageGetter {

    private int width;
    TextView mTextView;

    public URLImageParser(TextView t,int width) {
        this.mTextView = t;
        this.width = width;
    }


    @Override
    public Drawable getDrawable(String source) {
        final URLDrawable urlDrawable = new URLDrawable();

        // Decodes to at most width pixels wide. A maximum height of 0 leaves the height unbounded,
        // so the aspect ratio is kept.
        ImageRequest imageRequest = new ImageRequest(source,
                new Response.Listener<Bitmap>() {

                    @Override
                    public void onResponse(Bitmap response) {
                        urlDrawable.bitmap = response;
                        urlDrawable.setBounds(0, 0, response.getWidth(), response.getHeight());
                        mTextView.invalidate();

                        // re-set the text so the loaded image gets laid out
                        mTextView.setText(mTextView.getText());

                    }
                }, width, 0,
                ImageView.ScaleType.CENTER_CROP, Bitmap.Config.ARGB_8888,
                new Response.ErrorListener() {

                    @Override
                    public void onErrorResponse(VolleyError error) {

                    }
                });
        UserContext.getInstance().getmRequestQueue().add(imageRequest);

        return urlDrawable;
    }
}
