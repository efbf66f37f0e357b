/*
 * Hosts a brand page and a product page as two fragments in R.id.brand_content and switches
 * between them by hiding one and showing the other. type holds the selected tab (1 brand, 2
 * product). It is read from the "type" intent extra, overridden by saved instance state, and saved
 * again in onSaveInstanceState. Fragments are looked up by the tags "brand" and "product" first,
 * so after recreation the instances the FragmentManager restored are reused instead of being added
 * again. onCreate must call initView before setDefaultFragment, which restyles the tab views when
 * type is 2.
 */
package com.evsara.zhongcaomei.brand;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.evsara.zhongcaomei.R;
import com.evsara.zhongcaomei.UserContext;
import com.evsara.zhongcaomei.search.SearchMainActivity;
import com.evsara.zhongcaomei.utils.base.BaseFragmentActivity;
import com.evsara.zhongcaomei.utils.readystatesoftware.SystemBarTintManager;
import com.umeng.analytics.MobclickAgent;

/**
 * 品牌首页
 */
public class BrandMainActivity extends BaseFragmentActivity implements View.OnClickListener {

    private RelativeLayout pinpaiLayout;
    private TextView pinpaiButton;
    private ImageView pinpaiLine;
    private RelativeLayout productLayout;
    private TextView productButton;
    private ImageView productLine;
    private BrandFragmentMain brandFragmentMain;
    private ProductFragmentMain productFragmentMain;
    private ImageView backButton;
    private View parentView;
    private ImageView searchView;
    private Context context;

    private int type = 1;//1代表品牌首页2代表单品首页

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context = this;
        // The intent extra is read first and saved state second. This way a recreated activity
        // keeps the tab last selected rather than the one it was launched with.
        if (getIntent().hasExtra("type")) {
            type = getIntent().getIntExtra("type", 1);
        }
        if (savedInstanceState != null) {
            type = savedInstanceState.getInt("type", type);
        }
        // After recreation the FragmentManager has already restored the tagged fragments. Reusing
        // them avoids adding a second copy of each into brand_content.
        brandFragmentMain = (BrandFragmentMain) getSupportFragmentManager().findFragmentByTag("brand");
        productFragmentMain = (ProductFragmentMain) getSupportFragmentManager().findFragmentByTag("product");
        if (brandFragmentMain == null) {
            brandFragmentMain = new BrandFragmentMain();
        }
        if (productFragmentMain == null) {
            productFragmentMain = new ProductFragmentMain();
        }
        parentView = getLayoutInflater().inflate(R.layout.brand_and_good_main, null);
        setContentView(parentView);
        // From API 19 the status bar is made translucent, and the tint manager paints the status
        // and navigation bars with a fully transparent colour.
        if (Build.VERSION.SDK_INT >= 19) {
            Window window = getWindow();
            // 透明状态栏
            window.setFlags(
                    WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS,
                    WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            SystemBarTintManager tintManager = new SystemBarTintManager(this);
            tintManager.setStatusBarTintEnabled(true);
            // enable navigation bar tint
            tintManager.setNavigationBarTintEnabled(true);
            // set a custom tint color for all system bars
            tintManager.setTintColor(Color.parseColor("#00000000"));
        }
        initView();
        setDefaultFragment();

    }

    /**
     * 初始化布局
     */
    private void initView() {
        backButton = (ImageView) parentView.findViewById(R.id.pinpai_list_title_back);
        backButton.setOnClickListener(this);
        pinpaiLayout = (RelativeLayout) parentView.findViewById(R.id.pinpai_layout);
        pinpaiButton = (TextView) parentView.findViewById(R.id.pinpai_list_title_all_text);
        pinpaiLine = (ImageView) parentView.findViewById(R.id.pinpai_list_title_all_pic);
        productLayout = (RelativeLayout) parentView.findViewById(R.id.danpin_layout);
        productButton = (TextView) parentView.findViewById(R.id.danpin_list_title_new_text);
        productLine = (ImageView) parentView.findViewById(R.id.danpin_list_title_new_pic);
        searchView = (ImageView) parentView.findViewById(R.id.pinpai_list_title_search);
        searchView.setOnClickListener(this);
        pinpaiLayout.setOnClickListener(this);
        productLayout.setOnClickListener(this);

    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            // Acts only while the brand tab is selected. It highlights the product tab and hides
            // the brand fragment. The product fragment is then added here, without a tag, if it
            // was never added; otherwise it is shown.
            case R.id.danpin_layout:
                if (type == 1) {
                    type = 2;
                    productButton.setTextColor(getResources().getColor(R.color.index_pink));
                    productLine.setVisibility(View.VISIBLE);
                    pinpaiButton.setTextColor(getResources().getColor(R.color.white));
                    pinpaiLine.setVisibility(View.INVISIBLE);
                    FragmentManager fm = getSupportFragmentManager();
                    FragmentTransaction transaction = fm.beginTransaction();
                    if (!productFragmentMain.isAdded()) {
                        if (brandFragmentMain.isAdded()) {
                            transaction.hide(brandFragmentMain);
                        }
                        transaction.add(R.id.brand_content, productFragmentMain);
                        transaction.commit();
                    } else {
                        if (brandFragmentMain.isAdded()) {
                            transaction.hide(brandFragmentMain);
                        }
                        transaction.show(productFragmentMain);
                        transaction.commit();
                    }
                }
                break;
            case R.id.pinpai_list_title_back:
                finish();
                break;
            // Opens the search screen with action 3 through UserContext.animationShowShare, which
            // receives the prepared intent.
            case R.id.pinpai_list_title_search:
                Intent intent = new Intent();
                intent.setClass(context, SearchMainActivity.class);
                intent.putExtra("action", 3);
                UserContext.getInstance().animationShowShare((Activity) context, SearchMainActivity.class, intent);
                break;
            // Mirrors the product tab case. It acts only when type is 2 and leaves the brand
            // fragment visible and its tab highlighted.
            case R.id.pinpai_layout:
                if (type == 2) {
                    type = 1;
                    pinpaiButton.setTextColor(getResources().getColor(R.color.index_pink));
                    pinpaiLine.setVisibility(View.VISIBLE);
                    productButton.setTextColor(getResources().getColor(R.color.white));
                    productLine.setVisibility(View.INVISIBLE);
                    FragmentManager fm = getSupportFragmentManager();
                    FragmentTransaction transaction = fm.beginTransaction();
                    if (!brandFragmentMain.isAdded()) {
                        if (productFragmentMain.isAdded()) {
                            transaction.hide(productFragmentMain);
                        }
                        transaction.add(R.id.brand_content, brandFragmentMain);
                        transaction.commit();
                    } else {
                        if (productFragmentMain.isAdded()) {
                            transaction.hide(productFragmentMain);
                        }
                        transaction.show(brandFragmentMain);
                        transaction.commit();
                    }
                }
                break;

            default:
                break;
        }
    }

    /**
     * 设置默认fragment
     */
    private void setDefaultFragment() {
        FragmentManager fm = getSupportFragmentManager();
        FragmentTransaction transaction = fm.beginTransaction();
        // Both fragments are added up front, each with the tag that onCreate uses to find it
        // again, unless the FragmentManager has already restored it.
        if (!brandFragmentMain.isAdded()) {
            transaction.add(R.id.brand_content, brandFragmentMain, "brand");
        }
        if (!productFragmentMain.isAdded()) {
            transaction.add(R.id.brand_content, productFragmentMain, "product");
        }
        // Type 1 hides the product page and leaves the tab views as inflated. Type 2 hides the
        // brand page and restyles the tabs. Any other value hides neither page.
        switch (type) {
            case 1:
                transaction.hide(productFragmentMain);
                break;
            case 2:
                transaction.hide(brandFragmentMain);
                productButton.setTextColor(getResources().getColor(R.color.index_pink));
                productLine.setVisibility(View.VISIBLE);
                pinpaiButton.setTextColor(getResources().getColor(R.color.white));
                pinpaiLine.setVisibility(View.INVISIBLE);
                break;
            default:
                break;
        }

        // The adds and the hide share one transaction, so the unselected page is hidden in the
        // same commit that adds it.
        transaction.commit();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reports the page resume to the Umeng analytics agent; it is paired with the onPause call
        // below.
        MobclickAgent.onResume(context);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Stores the selected tab so that onCreate can restore it after recreation.
        outState.putInt("type", type);
    }


    /**
     * 统计页面生命周期
     */
    @Override
    public void onPause() {
        super.onPause();
        // Paired with MobclickAgent.onResume, so the analytics agent covers the time this activity
        // is in the foreground.
        MobclickAgent.onPause(context);
    }
}
