/*
 * Loads bitmaps by URL, checking local stores before fetching over the network with Volley. Each
 * URL is reduced to a key made of its word characters, and that key is used for lookups in the
 * ACache-backed cache and in the FileUtils file store. Network results arrive through
 * onImageLoaderListener2 and are passed on by a Handler bound to the caller's thread, where the
 * caller's listener runs. The downloadImage methods return a locally found result at once;
 * otherwise they return null or false and deliver the image later through the listener.
 */
package com.evsara.zhongcaomei.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Message;
import android.widget.ImageView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageRequest;
import com.evsara.zhongcaomei.UserContext;
import com.evsara.zhongcaomei.mywidget.scaleview.sub.SubsamplingScaleImageView;
import com.evsara.zhongcaomei.utils.base.Loge;

import java.util.concurrent.ExecutorService;

/**
 * 图片加载，1.先在内存缓存中查找，找不到后寻找手机存储，都没找到，则到网络中获取 2.支持放大的图片加载
 */

public class ImageDownLoader {

  /**
   * ACache store whose entries are keyed by type and the stripped URL.
   */
  private ACache mDiskCache;
  private Context context;
  private FileUtils fileUtils;
  public ImageDownLoader(Context context) {
    this.context = context;
    mDiskCache = ACache.get(context);
    fileUtils = new FileUtils();
  }

  public Bitmap downloadImage(final String url, final int type, final ImageView mImageView,
      final onImageLoaderListener listener) {

    Bitmap bitmap = null;
    if (url == null) {
      return null;
    }
    final String suburl = url.replaceAll("[^\\w]", "");
    bitmap = showCacheBitmap(type, suburl);
    // A recycled bitmap cannot be drawn, so it counts as a miss.
    if (bitmap != null && !bitmap.isRecycled()) {
      return bitmap;
    } else {
      bitmap = null;
    }

    // Bound to the calling thread's Looper, so the listener runs on that thread, normally the main
    // thread.
    final Handler handler = new Handler() {
      @Override
      public void handleMessage(Message msg) {
        super.handleMessage(msg);
        listener.onImageLoader((Bitmap) msg.obj, url, mImageView);
      }
    };
    getBitmapFormUrl(url, new onImageLoaderListener2() {

      @Override
      public void onImageLoader(Bitmap bitmap, String url, VolleyError error) {

        // Posted even when the download fails; in that case the listener gets a null bitmap with
        // the original url and view.
        Message msg = handler.obtainMessage();
        msg.obj = bitmap;
        handler.sendMessage(msg);
        if (bitmap!=null){
          // Only successful downloads are stored, under the same type and key used for the lookup
          // above.
          mDiskCache.putBitmap(type, suburl, bitmap);
        }
      }
    });
    // Null means the result will arrive through the listener.
    return null;
  }

  /**
   * Checks the ACache in the cache dir, then the file store, then the network. Only types 1 and 3 deliver a
   * downloaded bitmap; for other types the listener is called only when the download fails.
   */
  public Bitmap downloadImage(final String url, final int type, final onImageLoaderListener listener) {

    Bitmap bitmap = null;
    if (url == null) {
      return null;
    }
    final String suburl = url.replaceAll("[^\\w]", "");
    bitmap = showCacheBitmap(type, suburl);
    // Falls back to the file store only when the ACache lookup finds nothing.
    if (bitmap == null) {
      bitmap = FileUtils.getBitmap(type, suburl);
    } else {
      Loge.i("TAG", "-->bitmap is not in cache");
    }
    if (bitmap != null && !bitmap.isRecycled()) {
      return bitmap;
    }
    //network
    final Handler handler = new Handler() {
      @Override
      public void handleMessage(Message msg) {
        super.handleMessage(msg);
        if (msg.obj != null) {
          listener.onImageLoader((Bitmap) msg.obj, url, null);
        } else {
          listener.onImageLoader(null, url, null);
        }
      }
    };
    getBitmapFormUrl(url, new onImageLoaderListener2() {

      @Override
      public void onImageLoader(final Bitmap bitmap, String url, VolleyError error) {
        if (bitmap!=null){
          switch (type) {
          case 1:
            // An image more than twice as tall as it is wide (400x1000 gives a ratio of 2.5) is
            // also written to the file store before delivery. Other images are delivered without
            // being saved.
            if (((float) bitmap.getHeight()) / ((float) bitmap.getWidth()) > 2){
              if (url != null) {
                FileUtils.saveBitmap(bitmap, suburl);
                Message msg = handler.obtainMessage();
                msg.obj = bitmap;
                handler.sendMessage(msg);

              }

            }else {
              Message msg = handler.obtainMessage();
              msg.obj = bitmap;
              handler.sendMessage(msg);
            }
            break;
          case 3:
            Message msg = handler.obtainMessage();
            msg.obj = bitmap;
            handler.sendMessage(msg);

            break;
          default:
            break;
          }

        }else{
          // A failed download reaches the listener as a null bitmap, whatever the type.
          Message msg = handler.obtainMessage();
          msg.obj = null;
          handler.sendMessage(msg);
        }
      }
    });

    return null;
  }

  public boolean downloadImage(final String url, final int type, final SubsamplingScaleImageView mImageView,
      final onImageLoaderListenerSimple listener) {

    if (url == null) {
      return false;
    }
    final String suburl = url.replaceAll("[^\\w]", "");
    // A stored file returns true at once, and nothing is downloaded.
    Boolean fileExists = FileUtils.fileIsExists(type, suburl);
    if (fileExists) {
      return true;
    }
    final Handler handler = new Handler() {
      @Override
      public void handleMessage(Message msg) {
        super.handleMessage(msg);
        listener.onImageLoader((Bitmap) msg.obj, url, mImageView);
      }
    };
    getBitmapFormUrl(url, new onImageLoaderListener2() {

      @Override
      public void onImageLoader(Bitmap bitmap, String url, VolleyError error) {
        if (bitmap != null) {
          // Saved before the listener is told, so the file already exists when the listener runs.
          FileUtils.saveBitmap(bitmap, suburl);
        }
        Message msg = handler.obtainMessage();
        msg.obj = bitmap;
        handler.sendMessage(msg);
      }
    });
    // False means a download has started and the result will come through the listener.
    return false;
  }

  /**
   * Prefetches into the file store when no type-1 file exists for the key. Download errors are
   * ignored and nothing is reported back.
   */
  public void getBitmapFormUrl(final String url, int type) {

    final String suburl = url.replaceAll("[^\\w]", "");
    boolean isExists = FileUtils.fileIsExists(1, suburl);
    if (!isExists){
      ImageRequest imageRequest = new ImageRequest(url,
          new Response.Listener<Bitmap>() {
            @Override
            public void onResponse(Bitmap response) {
              if (response != null) {
                FileUtils.saveBitmap(response, suburl);
              }
            }
          }, 0, 0, ImageView.ScaleType.CENTER_CROP, Bitmap.Config.ARGB_8888, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {

            }
          });

      imageRequest.setTag("images");
      UserContext.getInstance().getmRequestQueue().add(imageRequest);
    }

  }

  public Bitmap showCacheBitmap(int type, String key) {
    if (mDiskCache.getBitmap(type, key) != null) {
      return mDiskCache.getBitmap(type, key);
    }
    return null;
  }

  public void getBitmapFormUrl(final String url, final onImageLoaderListener2 loaderListener) {
    // Width and height limits of 0 make Volley decode the image at full size, as ARGB_8888.
    ImageRequest imageRequest = new ImageRequest(url,
        new Response.Listener<Bitmap>() {
          @Override
          public void onResponse(Bitmap response) {
            loaderListener.onImageLoader(response, url, null);
          }
        }, 0, 0, ImageView.ScaleType.CENTER_CROP, Bitmap.Config.ARGB_8888, new Response.ErrorListener() {
      @Override
      public void onErrorResponse(VolleyError error) {
        // On failure the url argument is null, so listeners should use the url they captured
        // themselves.
        loaderListener.onImageLoader(null, null, error);
      }
    });

    // The shared tag lets all image requests be cancelled together from the request queue.
    imageRequest.setTag("images");
    UserContext.getInstance().getmRequestQueue().add(imageRequest);

  }

  public synchronized void cancelTask() {
    if (mImageThreadPool != null) {
      mImageThreadPool.shutdownNow();
      mImageThreadPool = null;
    }
  }

  private ExecutorService mImageThreadPool = null;

  /**
   * Receives the bitmap, or null on failure, together with the url and view of the request.
   */
  public interface onImageLoaderListener {

    void onImageLoader(Bitmap bitmap, String url, ImageView mImageView);
  }

  public interface onImageLoaderListenerSimple {

    void onImageLoader(Bitmap bitmap, String url, SubsamplingScaleImageView mImageView);
  }


  public interface onImageLoaderListener2 {

    void onImageLoader(Bitmap bitmap, String url, VolleyError error);
  }
}
