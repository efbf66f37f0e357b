/*
 * Shows one full-screen image, either a bitmap passed in directly or one loaded from a URL, and
 * picks between a zoomable ImageView and a SubsamplingScaleImageView to display it. newInstance
 * packs the URL or bitmap and the action code into the arguments, and onCreate reads them back.
 * onCreateView binds both views and makes a tap on either one close the activity, then
 * onActivityCreated decides what to load and shows it. The views and progress bar exist only after
 * onCreateView, so the display code relies on that order. Tall images, whose height is more than
 * twice their width, go to the subsampling view.
 */
package com.evsara.zhongcaomei.mywidget.album.imagealbum;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;

import com.evsara.zhongcaomei.R;
import com.evsara.zhongcaomei.mywidget.album.photoview.MPhotoViewAttacher;
import com.evsara.zhongcaomei.mywidget.scaleview.sub.ImageSource;
import com.evsara.zhongcaomei.mywidget.scaleview.sub.SubsamplingScaleImageView;
import com.evsara.zhongcaomei.utils.ACache;
import com.evsara.zhongcaomei.utils.FileUtils;
import com.evsara.zhongcaomei.utils.ImageDownLoader;

/**
 * 加载一张图片的用的单独的fragment，显示大图的
 */
public class ImageDetailFragment extends Fragment {
    private String mImageUrl;//url
    /**
     * Only filled when the arguments carry no URL; when it is non-null, onActivityCreated shows it
     * as is and skips any loading.
     */
    private Bitmap bitmap;
    private ImageView mImageView;
    private ProgressBar progressBar;//进度条
    /**
     * Wraps mImageView to add zoom gestures and the photo-tap callback that closes the activity.
     */
    private MPhotoViewAttacher mAttacher;
    private ImageDownLoader mImageDownLoader;//下载器
    private ACache mCache;//缓存器
    //4：直接用超大图控件加载url，其它：下载后根据图片比例显示
    private int action;
    /**
     * Used instead of mImageView for tall images or when action is 4; each display path makes one
     * of the two views visible and hides the other.
     */
    private SubsamplingScaleImageView subsamplingScaleImageView;

    /**
     * Message what 1 shows the Bitmap in msg.obj in the ordinary view. What 2 shows the large view
     * from the file path FileUtils builds out of the String in msg.obj. The progress bar is hidden
     * for every message, including unknown codes.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 1://显示普通图片
                    mImageView.setVisibility(View.VISIBLE);
                    subsamplingScaleImageView.setVisibility(View.GONE);
                    mImageView.setImageBitmap((Bitmap) (msg.obj));
                    break;
                case 2://显示超大图
                    mImageView.setVisibility(View.GONE);
                    subsamplingScaleImageView.setVisibility(View.VISIBLE);
                    subsamplingScaleImageView.setImage(ImageSource.uri(FileUtils.getBitmapPath(1, (String) msg.obj)));
                    break;
            }
            progressBar.setVisibility(View.GONE);
        }
    };

    /**
     * @param imageUrl url地址
     * @param bitmap   没有url时直接显示的图片
     * @param action   4：直接用超大图控件加载url，其它：下载后根据图片比例显示
     * @return 返回本类
     */
    public static ImageDetailFragment newInstance(String imageUrl, Bitmap bitmap, int action) {
        final ImageDetailFragment f = new ImageDetailFragment();
        Bundle args = new Bundle();
        // A null or empty URL falls back to the bitmap, so the arguments hold either "url" or
        // "img", never both.
        if (imageUrl != null && !imageUrl.equals("")) {
            args.putString("url", imageUrl);
        } else {
            args.putParcelable("img", bitmap);
        }
        args.putInt("action", action);
        f.setArguments(args);
        return f;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mImageDownLoader = new ImageDownLoader(getActivity());
        mCache = ACache.get(getActivity());
        mImageUrl = getArguments() != null ? getArguments().getString("url") : null;
        if (mImageUrl == null) {
            bitmap = getArguments() != null ? (Bitmap) getArguments().getParcelable("img") : null;
        }
        // A missing action defaults to 1, which takes the download path rather than the direct
        // large-image path.
        action = getArguments() != null ? getArguments().getInt("action", 1) : 1;

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final View v = inflater.inflate(R.layout.image_detail_fragment, container, false);
        mImageView = (ImageView) v.findViewById(R.id.ImagePager_image);
        subsamplingScaleImageView = (SubsamplingScaleImageView) v.findViewById(R.id.ImagePager_image_large);
        mAttacher = new MPhotoViewAttacher(mImageView);
        // Both tap handlers close the hosting activity with a fade, so tapping whichever view is
        // visible dismisses the viewer.
        subsamplingScaleImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getActivity().finish();//结束当前的activity的生命周期
                getActivity().overridePendingTransition(R.anim.alpha_in, R.anim.alpha_out);
            }
        });
        mAttacher.setOnPhotoTapListener(new MPhotoViewAttacher.OnPhotoTapListener() {

            @Override
            public void onPhotoTap(View arg0, float arg1, float arg2) {
                getActivity().finish();//结束当前的activity的生命周期
                getActivity().overridePendingTransition(R.anim.alpha_in, R.anim.alpha_out);
            }

        });
        progressBar = (ProgressBar) v.findViewById(R.id.ImagePager_loading);
        return v;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        if (bitmap != null) {
            mImageView.setVisibility(View.VISIBLE);
            mImageView.setImageBitmap(bitmap);
        } else {
            progressBar.setVisibility(View.VISIBLE);
            if (action != 4) {
                // The download call can return a bitmap and also reports through the listener;
                // both results go through the same ratio check. The local bitmap hides the field
                // of the same name.
                Bitmap bitmap = mImageDownLoader.downloadImage(mImageUrl, 1, new ImageDownLoader.onImageLoaderListener() {

                    @Override
                    public void onImageLoader(Bitmap bitmap, String url, ImageView imageView) {
                        if (bitmap != null && !bitmap.isRecycled() && mImageView != null && subsamplingScaleImageView != null) {
                            // Height over width: 1000x2500 gives 2.5 and uses the large view,
                            // while 800x1200 gives 1.5 and uses the ImageView.
                            float scale = (float) bitmap.getHeight() / (float) bitmap.getWidth();
                            if (scale > 2) {//根据图片的长宽比进图片加载策略，超过长比例显示超大图，否则显示缩放图片
                                mImageView.setVisibility(View.GONE);
                                subsamplingScaleImageView.setVisibility(View.VISIBLE);
                                // The large view reads the file that FileUtils locates from the
                                // URL with every non-word character removed, so "a/b.jpg" becomes
                                // "abjpg".
                                subsamplingScaleImageView.setImage(ImageSource.uri(FileUtils.getBitmapPath(1, mImageUrl.replaceAll("[^\\w]", ""))));
                            } else {
                                mImageView.setVisibility(View.VISIBLE);
                                subsamplingScaleImageView.setVisibility(View.GONE);
                                mImageView.setImageBitmap(bitmap);//设置图片
                            }
                        }
                        // Hidden even when the callback brings no usable bitmap, so a failed load
                        // stops the spinner with nothing shown.
                        progressBar.setVisibility(View.GONE);//关闭进度条
                    }
                });
                // Only a returned bitmap is shown here; a null return leaves the progress bar up
                // until the listener fires.
                if (bitmap != null && !bitmap.isRecycled() && mImageView != null && subsamplingScaleImageView != null) {
                    float scale = (float) bitmap.getHeight() / (float) bitmap.getWidth();
                    if (scale > 2) {//根据图片的长宽比进图片加载策略，超过长比例显示超大图，否则显示缩放图片
                        mImageView.setVisibility(View.GONE);
                        subsamplingScaleImageView.setVisibility(View.VISIBLE);
                        subsamplingScaleImageView.setImage(ImageSource.uri(FileUtils.getBitmapPath(1, mImageUrl.replaceAll("[^\\w]", ""))));
                    } else {
                        mImageView.setVisibility(View.VISIBLE);
                        subsamplingScaleImageView.setVisibility(View.GONE);
                        mImageView.setImageBitmap(bitmap);//设置图片
                    }
                    progressBar.setVisibility(View.GONE);//关闭进度条
                }
            } else {
                // Action 4 hands the raw URL straight to the large view, with no download or ratio
                // check.
                mImageView.setVisibility(View.GONE);
                subsamplingScaleImageView.setVisibility(View.VISIBLE);
                subsamplingScaleImageView.setImage(ImageSource.uri(mImageUrl));
                progressBar.setVisibility(View.GONE);//关闭进度条
            }
        }
    }
}
