/*
 * Shows a launch screen, optionally with a cached startup image, then opens MainActivity and
 * forwards the push extras it was started with. onCreate reads any saved image path and calls
 * getStartUps. If no path is saved, the server list is fetched and its chosen path is saved.
 * showAD then loads that image from local storage and sets isBitmapNull. initDone reads
 * isBitmapNull to launch MainActivity either at once or after a delay. The handler and bitmap
 * fields exist so onDestroy can cancel the pending launch and free the image.
 */
package com.evsara.zhongcaomei;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;

import cn.jpush.android.api.JPushInterface;

import com.android.volley.VolleyError;
import com.evsara.zhongcaomei.index.MainActivity;
import com.evsara.zhongcaomei.model.ImageModel;
import com.evsara.zhongcaomei.utils.FileUtils;
import com.evsara.zhongcaomei.utils.InterfaceUri;
import com.evsara.zhongcaomei.utils.base.BaseActivity;
import com.evsara.zhongcaomei.utils.filetool.HttpHelp;
import com.evsara.zhongcaomei.utils.filetool.HttpInterface;
import com.evsara.zhongcaomei.utils.filetool.XmlHelp;
import com.evsara.zhongcaomei.utils.readystatesoftware.SystemBarTintManager;
import com.umeng.analytics.MobclickAgent;

import java.util.List;

/**
 * 启动页
 */
public class QiDongActivity extends BaseActivity {
    /**
     * Kept so the same view can be searched for the image and then set as the content view.
     */
    private View parentView;
    private ImageView adImageView;
    /**
     * Push extras read from the launching intent and passed on unchanged to MainActivity.
     */
    String pushid;
    int pushtype;
    Bitmap bitmap;
    private Context context;
    private String path;
    public static final String TAG = QiDongActivity.class.getSimpleName();
    /**
     * Starts true so that, until an image is actually shown, initDone goes to MainActivity without
     * waiting.
     */
    private boolean isBitmapNull = true;
    private XmlHelp xmlHelp;
    /**
     * Only assigned when a delayed launch is scheduled; onDestroy checks it for null for that
     * reason.
     */
    private Handler handler;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        xmlHelp = new XmlHelp(this);
        // Read before anything else because getStartUps picks its branch from this value.
        path = xmlHelp.getAdPath();
        context = this;
        parentView = getLayoutInflater().inflate(R.layout.qidongye_main, null);
        adImageView = (ImageView) parentView
                .findViewById(R.id.qidong_main_image);
        setContentView(parentView);
        // pushtype defaults to 0 when the extra is absent, and pushid to null.
        pushtype = getIntent().getIntExtra("pushtype", 0);
        pushid = getIntent().getStringExtra("pushid");
        // The translucent status bar and tint manager are only set up on KitKat and later.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            Window window = getWindow();
            // Translucent status bar
            window.setFlags(
                    WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS,
                    WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            // Create status bar manager
            SystemBarTintManager tintManager = new SystemBarTintManager(this);
            tintManager.setStatusBarTintEnabled(true);
            // Set status bar color
            tintManager.setTintColor(Color.parseColor("#00000000"));

            SystemBarTintManager.SystemBarConfig config = tintManager
                    .getConfig();
        }

        // Called last, because showAD and initDone need adImageView and the push extras already
        // set.
        getStartUps();
    }

    private void getStartUps() {
        // A saved path is always used without asking the server, so the server is only asked while
        // no path has been saved.
        if (TextUtils.isEmpty(path)) {
            HttpHelp.getInstance().getStartUps(
                    new HttpInterface.OnGetStartUpsListener() {
                        @Override
                        public void onDone(List<ImageModel> imageModelList,
                                VolleyError error) {
                            if (error == null && imageModelList != null) {
                                ImageModel imageModel = new ImageModel();
                                // The last active entry wins. For example, with [A active, B
                                // inactive, C active] the result is C. With no active entry, the
                                // empty placeholder model stays.
                                for (ImageModel image : imageModelList) {
                                    if (image.isActive()) {
                                        imageModel = image;
                                    }
                                }
                                // An empty path, a failed request or a null list all fall through
                                // to initDone, which opens MainActivity at once.
                                if (!TextUtils.isEmpty(imageModel.getPath())) {
                                    try {
                                        xmlHelp.saveAdPath(imageModel.getPath());
                                    } catch (Error e) {
                                        e.printStackTrace();
                                    }
                                    showAD(imageModel.getPath());
                                    return;
                                }
                            }
                            initDone();
                        }
                    }, TAG);
        } else {
            showAD(path);
        }
    }

    private void showAD(String url) {
        // Builds the local file key by stripping every non-word character from the server prefix
        // plus the path. For example, "/ad/x.jpg" adds "adxjpg" after the stripped prefix.
        String subUrl = (InterfaceUri.QINIUSERVER + url).replaceAll("[^\\w]",
                "");
        bitmap = FileUtils.getBitmap(1, subUrl);
        // If the file is missing or cannot be decoded, bitmap is null and the flow goes straight
        // on to MainActivity.
        if (adImageView != null && bitmap != null) {
            isBitmapNull = false;
            adImageView.setImageBitmap(bitmap);
            initDone();
        } else {
            isBitmapNull = true;
            initDone();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Removes the pending delayed launch, so MainActivity is not started after this screen is
        // destroyed.
        if (handler != null) {
            handler.removeCallbacksAndMessages(null);
        }
        // Checking isRecycled stops a second recycle of the same bitmap.
        if (bitmap != null && !bitmap.isRecycled()) {
            bitmap.recycle();
        }
        this.setContentView(R.layout.view_null);
    }

    /**
     * Both branches launch MainActivity the same way. The only difference is whether the shown
     * image first stays on screen for 2000 ms.
     */
    private void initDone() {
        if (isBitmapNull) {
            Intent intent = new Intent();
            intent.setClass(context, MainActivity.class);
            intent.putExtra("pushid", pushid);
            intent.putExtra("pushtype", pushtype);
            startActivityForResult(intent, 2001);
            overridePendingTransition(R.anim.alpha_in, R.anim.alpha_out);
        } else {
            handler = new Handler();
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    Intent intent = new Intent();
                    intent.setClass(context, MainActivity.class);
                    intent.putExtra("pushid", pushid);
                    intent.putExtra("pushtype", pushtype);
                    startActivityForResult(intent, 2001);
                    overridePendingTransition(R.anim.alpha_in, R.anim.alpha_out);
                }
            }, 2000);
        }
    }

    @Override
    protected void onRecover() {
    }

    @Override
    public void onResume() {
        super.onResume();
        MobclickAgent.onResume(this);
        JPushInterface.onResume(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        // The screen finishes as soon as it leaves the foreground, for example when MainActivity
        // covers it, so it never stays in the back stack.
        finish();
        MobclickAgent.onPause(this);
        JPushInterface.onPause(this);
    }
}
