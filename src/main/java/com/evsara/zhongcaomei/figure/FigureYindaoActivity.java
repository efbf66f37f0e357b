/*
 * Shows one full-screen guide image chosen by the intent's "type" extra and closes with a fade
 * when tapped. Type 3 is a two-step guide: the first tap swaps in a second image and sets type to
 * 4, so only the second tap closes the screen. Types 1 and 2 close on the first tap.
 */
package com.evsara.zhongcaomei.figure;

import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;

import com.evsara.zhongcaomei.MyApplication;
import com.evsara.zhongcaomei.R;
import com.evsara.zhongcaomei.utils.base.BaseActivity;
import com.umeng.analytics.MobclickAgent;

/**
 * @Description 手办指引页
 */
public class FigureYindaoActivity extends BaseActivity {

    private int type;// 引导类型，1柜子指引，2列表指引，3详情指引

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        MyApplication app = (MyApplication) getApplication();
        app.addActivity(this);

        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);

        View parentView = getLayoutInflater().inflate(R.layout.figure_yindao_main, null);
        final ImageView mainView = (ImageView) parentView.findViewById(R.id.figure_yindao_main);

        type = 0;
        // A missing extra gives 0, and any value other than 1 to 3 keeps whatever image the layout
        // defines.
        type = getIntent().getIntExtra("type", 0);

        switch (type) {
            case 1:
                mainView.setImageResource(R.mipmap.figure_guiziyindao);
                break;
            case 2:
                mainView.setImageResource(R.mipmap.figure_listyindao);
                break;
            case 3:
                mainView.setImageResource(R.mipmap.figure_detailyindao);
                break;
        }

        mainView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Setting type to 4 ensures that the next tap reaches the finish branch instead of
                // reloading the second image.
                if (type == 3) {
                    mainView.setImageResource(R.mipmap.figure_detailyindao2);
                    type = 4;
                } else {
                    finish();
                    overridePendingTransition(R.anim.alpha_out_null, R.anim.alpha_out);
                }
            }
        });

        // The content is set last, after the image and listener are ready, and still after
        // requestWindowFeature as Android requires.
        setContentView(parentView);
    }

    @Override
    public void onResume() {
        super.onResume();
        //友盟统计
        MobclickAgent.onResume(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        //友盟统计
        MobclickAgent.onPause(this);
    }
}
