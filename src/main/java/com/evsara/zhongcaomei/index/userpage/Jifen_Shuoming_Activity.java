package com.evsara.zhongcaomei.index.userpage;

import android.os.Bundle;
import android.view.View;

import com.evsara.zhongcaomei.R;
import com.evsara.zhongcaomei.utils.base.BaseActivity;

/**
 * Points rules page opened from LevelActivity's rule button: a title with back and the rules text.
 */
public class Jifen_Shuoming_Activity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.jifen_shuoming_activity);
        findViewById(R.id.jifen_shuoming_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }
}
