/*
 * Base activity that removes the title bar and sets the fullscreen window flag before the parent
 * onCreate runs.
 */
package com.evsara.zhongcaomei.utils.base;

import android.app.Activity;
import android.os.Bundle;
import android.view.Window;
import android.view.WindowManager;

/**
 * 使其他Activity的元素全屏
 */
public class FullScreenActivity extends Activity {
    protected void onCreate(Bundle savedInstanceState) {
        // Window features must be requested before any content is added, so this step comes ahead
        // of super.onCreate and any setContentView in a subclass.
        this.requestWindowFeature(Window.FEATURE_NO_TITLE); //去除应用标题栏
        int flag = WindowManager.LayoutParams.FLAG_FULLSCREEN;
        final Window window = getWindow();
        window.setFlags(flag, flag);
        super.onCreate(savedInstanceState);
    }

}
