/*
 * Shows one figure as a full-screen panorama, taking the Figure from the "figure" extra and a
 * scene count from the "num" extra. onCreate sizes and prepares MyPanoramaImageView from the
 * figure's height, width, path, count and pre index. init then loads the figure's image bytes from
 * DatabaseManager on a background thread, hands them to the view and starts it. Every touch
 * reaches the view before normal dispatch. The close button and back both clean the view, null the
 * field and clear the bytes before finishing with a fade.
 */
package com.evsara.zhongcaomei.figure;

import android.content.Intent;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;

import com.evsara.zhongcaomei.MyApplication;
import com.evsara.zhongcaomei.R;
import com.evsara.zhongcaomei.figure.sqlite.DatabaseManager;
import com.evsara.zhongcaomei.model.Figure;
import com.evsara.zhongcaomei.mywidget.MyPanoramaImageView;
import com.evsara.zhongcaomei.utils.base.BaseActivity;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

public class PanoramaMainActivity extends BaseActivity {

    private MyPanoramaImageView imageView;
    private ImageView guanbiButton;
    private View parentView;
    //展示的物件
    private Figure panorama;
    private int numSence;
    /**
     * Starts empty and is replaced by the loader thread's result; close and back clear it.
     */
    private List<byte[]> bytes = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        MyApplication app = (MyApplication) getApplication();
        app.addActivity(this);

        // Title and fullscreen are set before setContentView, which is deferred to the end of
        // onCreate because the window feature must be requested before content is added.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);

        parentView = getLayoutInflater().inflate(R.layout.panotama_main, null);
        imageView = (MyPanoramaImageView) parentView.findViewById(R.id.panotama_imageview);
        guanbiButton = (ImageView) parentView.findViewById(R.id.panorama_guanbi);
        panorama = ((Figure) getIntent().getSerializableExtra("figure"));
        // Falls back to 5 scenes when the caller sends no "num" extra.
        numSence = getIntent().getIntExtra("num",5);
        imageView.setNumSence(numSence);
        imageView.setFigure(panorama);
        imageView.setpicSize(panorama.getHeight(),panorama.getWidth());
        imageView.initImage(panorama.getPath(), panorama.getNum());
        imageView.showPre(panorama.getPreIndex());

        init();
        initOnlcick();
        setContentView(parentView);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        // The field is nulled on close and back, so later events skip the view.
        if (imageView != null) {
            // The view sees every event whatever child it lands on, and its return value is
            // ignored so normal dispatch still runs.
            imageView.onTouchEvent(event);
        }
        return super.dispatchTouchEvent(event);
    }

    private void init() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                // Runs off the main thread because it is a database read by figure id.
                bytes = DatabaseManager.getInstance(PanoramaMainActivity.this).getImagesByFid(panorama.getFid());
                // Reads the field after the load so that a close which nulled it meanwhile skips
                // setList and start.
                MyPanoramaImageView view = imageView;
                if (view != null) {
                    view.setList(bytes);
                    view.start();
                }
            }
        }).start();
    }

    private void initOnlcick() {
        guanbiButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //释放内存
                if (imageView != null) {
                    // Cleaning and then nulling the field makes dispatchTouchEvent and the loader
                    // thread skip the view from now on.
                    imageView.clean();
                    imageView = null;
                }
                bytes.clear();
                finish();
                overridePendingTransition(R.anim.alpha_in, R.anim.alpha_out);
            }
        });

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode) {
            case 1001:
                // Only request 1001 with result code 1 restarts the panorama; other results are
                // ignored.
                if (resultCode == 1) {
                    imageView.runPanorama();
                }
                break;
            default:
                break;
        }
    }


    @Override
    public void onBackPressed() {
        if (imageView != null) {
            imageView.clean();
            imageView = null;
        }
        bytes.clear();
        finish();
        overridePendingTransition(R.anim.alpha_in, R.anim.alpha_out);
    }

    @Override
    protected void onDestroy() {
        // Swaps in the view_null layout before super.onDestroy so the window stops holding the
        // panorama layout.
        setContentView(R.layout.view_null);
        super.onDestroy();
    }

    @Override
    public void onResume() {
        super.onResume();
        MobclickAgent.onResume(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }
}
