/*
 * Runs the search screen: a top bar with a text box, a search button and a back button, four
 * result tabs (content, theme, single product, user), and one content frame. The frame shows
 * either the index page fragment or one result fragment. The field action holds the current tab
 * and decides three things: the tab highlight, which fragment a search builds, and the tab saved
 * with the keyword in the history. A search can start from typed text, from a tab click, from the
 * launch intent or from a keyword picked on the index page. Each search hides every fragment,
 * removes the current tab's old result, adds a new one built for the keyword, and puts the keyword
 * at the front of a history list kept through XmlHelp. The heart layout, the animation view and
 * the last touch-down point are published in static fields, and onDestroy clears the two views.
 */
package com.evsara.zhongcaomei.search;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.evsara.zhongcaomei.R;
import com.evsara.zhongcaomei.UserContext;
import com.evsara.zhongcaomei.model.SearchTag;
import com.evsara.zhongcaomei.mywidget.CaomeiAnimView;
import com.evsara.zhongcaomei.mywidget.clickheart.HeartLayout;
import com.evsara.zhongcaomei.utils.Utils;
import com.evsara.zhongcaomei.utils.base.BaseFragmentActivity;
import com.evsara.zhongcaomei.utils.filetool.XmlHelp;
import com.evsara.zhongcaomei.utils.readystatesoftware.SystemBarTintManager;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.Iterator;

/**
 * Implements OnTagClickListener so the index fragment can hand a keyword and its tab back through
 * onClick(int, String).
 */
public class SearchMainActivity extends BaseFragmentActivity implements
        View.OnClickListener, SearchIndexFragment.OnTagClickListener {
    private View parentView;
    /**
     * Public and static, so it can be reached without a reference to the activity; each onCreate
     * overwrites it with that instance's own view.
     */
    public static HeartLayout heartLayout;
    public static CaomeiAnimView caomeiAnimView;
    // 最近一次按下的屏幕坐标
    public static float pointX;
    /**
     * Set together with pointX from raw coordinates, so both are relative to the whole screen, not
     * to the heart layout.
     */
    public static float pointY;

    private ImageView sousuoButton, backButton;
    private EditText searchEditView;
    private LinearLayout neirongLay, zhutiLay, danpinLay, yonghuLay;
    private TextView neirongView, zhutiView, danpinView, yonghuView;
    private TextView neirongXian, zhutiXian, danpinXian, yonghuXian;

    private SearchIndexFragment indexFragment;// 索引页，默认
    /**
     * Each search replaces the result fields with a new instance, so after a search they point at
     * the latest result for their tab.
     */
    private SearchItemFragment neiRongFragment;// 对应内容
    private SearchThemeFragment themeFragment;// 对应主题
    private SearchGoodFragment productFragment;// 对应单品
    private SearchUserFragment userFragment;// 对应用户

    private int action = 0;// 0:默认页面,1：内容搜索，2：主题搜索，3：单品搜索，4：用户搜索
    /**
     * Trimmed text of the last search; Search() and the tab handlers read it again from the text
     * box.
     */
    private String searchText;
    private XmlHelp xmlHelp;
    private Context context;
    private Bitmap bg;
    private boolean istagSearch;// 是否是热词搜索过来的

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Drops this screen's reference to the background bitmap taken from UserContext in
        // onCreate. UserContext still owns the bitmap and shares it with other screens.
        bg = null;
        // Clears the static field only if it still points at this activity's view, so a newer
        // search screen that has replaced it keeps its own reference.
        if (heartLayout == parentView.findViewById(R.id.heart_layout)) {
            heartLayout = null;
        }
        // Same rule as above for the animation view.
        if (caomeiAnimView == parentView.findViewById(R.id.caomeianiaview)) {
            caomeiAnimView = null;
        }
    }

    @Override
    @SuppressWarnings("deprecation")
    public void onCreate(Bundle paramBundle) {
        super.onCreate(paramBundle);
        xmlHelp = new XmlHelp(this);
        context = this;
        // Inflated with no parent and kept in parentView, because every view lookup and the
        // background setup below go through it.
        parentView = getLayoutInflater().inflate(R.layout.search_main, null);
        setContentView(parentView);

        heartLayout = (HeartLayout) parentView.findViewById(R.id.heart_layout);
        heartLayout.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View paramAnonymousView,
                                   MotionEvent paramAnonymousMotionEvent) {
                // Only ACTION_DOWN is recorded; every other action passes through unchanged.
                switch (paramAnonymousMotionEvent.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        pointX = paramAnonymousMotionEvent.getRawX();
                        pointY = paramAnonymousMotionEvent.getRawY();

                }
                // Returning false leaves the touch unconsumed, so the heart layout's own touch
                // handling still runs after the point is stored.
                return false;
            }
        });

        caomeiAnimView = (CaomeiAnimView) parentView
                .findViewById(R.id.caomeianiaview);

        Intent intent = getIntent();
        // Without the extra, action stays 0 and the index page is shown; the default 1 is used
        // only when the extra exists but holds no int.
        if (intent.hasExtra("action"))
            action = intent.getIntExtra("action", 1);
        if (intent.hasExtra("keyword"))
            searchText = intent.getStringExtra("keyword");

        // Translucent status bars need API level 19; the tint manager then colours the status and
        // navigation bars with a fully transparent tint.
        if (android.os.Build.VERSION.SDK_INT >= 19) {
            Window window = getWindow();
            window.setFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS,
                    WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            SystemBarTintManager tintManager = new SystemBarTintManager(this);
            tintManager.setStatusBarTintEnabled(true);
            tintManager.setNavigationBarTintEnabled(true);
            tintManager.setTintColor(Color.parseColor("#00000000"));
        }

        int api = UserContext.getInstance().getApistate();
        bg = UserContext.getInstance().getLoginBgBit();
        try {
            // setBackground exists only from API level 16; below that the deprecated
            // setBackgroundDrawable is used, which is why the deprecation warning is suppressed.
            if (api >= 16) {
                if (bg != null) {
                    parentView.setBackground(new BitmapDrawable(getResources(),
                            bg));
                }
            } else {
                if (bg != null) {
                    parentView.setBackgroundDrawable(new BitmapDrawable(
                            getResources(), bg));
                }
            }
        } catch (OutOfMemoryError e) {
            e.printStackTrace();
        }

        // All five fragments must exist before anything else runs, because hiheAll, removeResult
        // and the tab handlers call isAdded on them, which would throw on null.
        indexFragment = new SearchIndexFragment();
        indexFragment.setListener(this);
        neiRongFragment = new SearchItemFragment();
        themeFragment = new SearchThemeFragment();
        productFragment = new SearchGoodFragment();
        userFragment = new SearchUserFragment();
        // initView has to run before Search() and setindicator, since both use the views it looks
        // up.
        initView();
        // A launch that carries both a tab number above 0 and a keyword searches at once: for
        // example action 2 with keyword abc fills the text box and builds a theme result for abc.
        // istagSearch then makes the top bar back button close the screen.
        if (action > 0 && !TextUtils.isEmpty(searchText)) {
            searchEditView.setText(searchText);
            istagSearch = true;// 点热词搜索
            Search();
        } else {
            setDefaultFragment();
        }
        // initView already highlighted tab 1. For action 0 setindicator changes nothing, so tab 1
        // stays lit; for 1 to 4 it lights the launched tab.
        setindicator(action);

    }

    private void initView() {
        sousuoButton = (ImageView) parentView
                .findViewById(R.id.search_topbar_image);
        sousuoButton.setOnClickListener(this);
        searchEditView = (EditText) parentView
                .findViewById(R.id.search_topbar_edittext);
        backButton = (ImageView) parentView
                .findViewById(R.id.search_topbar_back);

        backButton.setOnClickListener(this);
        neirongLay = (LinearLayout) parentView
                .findViewById(R.id.search_mid_lay_neirong);
        neirongLay.setOnClickListener(this);
        neirongView = (TextView) parentView.findViewById(R.id.search_mid_neirong);
        neirongXian = (TextView) parentView.findViewById(R.id.search_mid_neirong_xian);

        zhutiLay = (LinearLayout) parentView
                .findViewById(R.id.search_mid_lay_zhuti);
        zhutiLay.setOnClickListener(this);
        zhutiView = (TextView) parentView.findViewById(R.id.search_mid_zhuti);
        zhutiXian = (TextView) parentView.findViewById(R.id.search_mid_zhuti_xian);

        danpinLay = (LinearLayout) parentView
                .findViewById(R.id.search_mid_lay_danpin);
        danpinLay.setOnClickListener(this);
        danpinView = (TextView) parentView.findViewById(R.id.search_mid_danpin);
        danpinXian = (TextView) parentView.findViewById(R.id.search_mid_danpin_xian);

        yonghuLay = (LinearLayout) parentView
                .findViewById(R.id.search_mid_lay_yonghu);
        yonghuLay.setOnClickListener(this);
        yonghuView = (TextView) parentView.findViewById(R.id.search_mid_yonghu);
        yonghuXian = (TextView) parentView.findViewById(R.id.search_mid_yonghu_xian);
        // Tab 1 is the starting highlight; onCreate may move it afterwards.
        setindicator(1);
    }

    /**
     * Lights tab num (1 content, 2 theme, 3 product, 4 user) by showing its underline and
     * colouring its title white. The other three underlines become INVISIBLE, which keeps their
     * space, and their titles get the search_title colour. Any other value, 0 included, leaves the
     * tabs as they were.
     */
    private void setindicator(int num) {

        switch (num) {
            case 1:
                neirongXian.setVisibility(View.VISIBLE);
                zhutiXian.setVisibility(View.INVISIBLE);
                danpinXian.setVisibility(View.INVISIBLE);
                yonghuXian.setVisibility(View.INVISIBLE);
                neirongView.setTextColor(getResources().getColor(R.color.white));
                zhutiView.setTextColor(getResources().getColor(R.color.search_title));
                danpinView.setTextColor(getResources().getColor(R.color.search_title));
                yonghuView.setTextColor(getResources().getColor(R.color.search_title));
                break;
            case 2:
                neirongXian.setVisibility(View.INVISIBLE);
                zhutiXian.setVisibility(View.VISIBLE);
                danpinXian.setVisibility(View.INVISIBLE);
                yonghuXian.setVisibility(View.INVISIBLE);
                neirongView.setTextColor(getResources().getColor(R.color.search_title));
                zhutiView.setTextColor(getResources().getColor(R.color.white));
                danpinView.setTextColor(getResources().getColor(R.color.search_title));
                yonghuView.setTextColor(getResources().getColor(R.color.search_title));
                break;
            case 3:
                neirongXian.setVisibility(View.INVISIBLE);
                zhutiXian.setVisibility(View.INVISIBLE);
                danpinXian.setVisibility(View.VISIBLE);
                yonghuXian.setVisibility(View.INVISIBLE);
                neirongView.setTextColor(getResources().getColor(R.color.search_title));
                zhutiView.setTextColor(getResources().getColor(R.color.search_title));
                danpinView.setTextColor(getResources().getColor(R.color.white));
                yonghuView.setTextColor(getResources().getColor(R.color.search_title));
                break;
            case 4:
                neirongXian.setVisibility(View.INVISIBLE);
                zhutiXian.setVisibility(View.INVISIBLE);
                danpinXian.setVisibility(View.INVISIBLE);
                yonghuXian.setVisibility(View.VISIBLE);
                neirongView.setTextColor(getResources().getColor(R.color.search_title));
                zhutiView.setTextColor(getResources().getColor(R.color.search_title));
                danpinView.setTextColor(getResources().getColor(R.color.search_title));
                yonghuView.setTextColor(getResources().getColor(R.color.white));
                break;
            default:
                break;
        }

    }

    // 设置默认fragment
    private void setDefaultFragment() {
        // Called once from onCreate when no launch search runs, while the content frame is still
        // empty.
        FragmentManager fm = getSupportFragmentManager();
        FragmentTransaction transaction = fm.beginTransaction();
        transaction.add(R.id.search_content_frame, indexFragment);
        transaction.show(indexFragment);
        transaction.commit();
    }

    /**
     * Searches for the text box contents on the current tab. Hiding all fragments, removing the
     * tab's old result and adding the new one share one transaction, so they take effect together
     * when it is committed.
     */
    private void Search() {
        FragmentManager fm = getSupportFragmentManager();
        FragmentTransaction transaction = fm.beginTransaction();
        hiheAll(transaction);

        Utils.inputColtrol(context, InputMethodManager.HIDE_NOT_ALWAYS);
        // Trimming makes a box holding only spaces count as empty: for example "  " becomes "" and
        // takes the toast branch.
        searchText = searchEditView.getText().toString().trim();
        if (!TextUtils.isEmpty(searchText)) {
            // Removes the fragment of the tab that is current before the switch; for action 0 that
            // is the content fragment, which case 0 then replaces.
            removeResult(transaction, action);
            switch (action) {
                // A search from the index page goes to the content tab, so action and the
                // highlight move to tab 1 before the result is built.
                case 0:
                    action = 1;
                    setindicator(1);
                    neiRongFragment = SearchItemFragment
                            .newInstance(searchText);
                    if (neiRongFragment.isAdded()) {
                        transaction.show(neiRongFragment).commit();
                    } else {
                        transaction.add(R.id.search_content_frame,
                                neiRongFragment);
                        transaction.show(neiRongFragment).commit();
                    }
                    break;
                case 1:
                    neiRongFragment = SearchItemFragment
                            .newInstance(searchText);
                    if (neiRongFragment.isAdded()) {
                        transaction.show(neiRongFragment).commit();
                    } else {
                        transaction.add(R.id.search_content_frame,
                                neiRongFragment);
                        transaction.show(neiRongFragment).commit();
                    }
                    break;
                case 2:
                    themeFragment = SearchThemeFragment
                            .newInstance(searchText);
                    if (themeFragment.isAdded()) {
                        transaction.show(themeFragment).commit();
                    } else {
                        transaction.add(R.id.search_content_frame,
                                themeFragment);
                        transaction.show(themeFragment).commit();
                    }
                    break;
                case 3:
                    productFragment = SearchGoodFragment
                            .newInstance(searchText);
                    if (productFragment.isAdded()) {
                        transaction.show(productFragment).commit();
                    } else {
                        transaction.add(R.id.search_content_frame,
                                productFragment);
                        transaction.show(productFragment).commit();
                    }
                    break;
                case 4:
                    userFragment = SearchUserFragment
                            .newInstance(searchText);
                    if (userFragment.isAdded()) {
                        transaction.show(userFragment).commit();
                    } else {
                        transaction.add(R.id.search_content_frame,
                                userFragment);
                        transaction.show(userFragment).commit();
                    }
                    break;
                // For an action outside 0 to 4, nothing is removed or shown and the transaction is
                // not committed, but the keyword is still saved.
                default:
                    break;
            }
            // 保存历史记录 (after the switch, so it is tagged with the tab shown)
            saveHistroy(searchText);
        } else {
            // With empty text the queued hides are never committed, so whatever fragment was
            // visible stays on screen.
            Toast.makeText(context, "没东西可以搜诶~", Toast.LENGTH_SHORT).show();
        }

    }

    /**
     * Handles the top bar buttons and the four tab headers. The transaction begun here already
     * hides every fragment. Only the return to the index page and the empty-text tab branches
     * commit it; Search() begins and commits its own.
     */
    @Override
    public void onClick(View paramView) {
        FragmentManager fm = getSupportFragmentManager();
        FragmentTransaction transaction = fm.beginTransaction();
        hiheAll(transaction);
        switch (paramView.getId()) {

            case R.id.search_topbar_image:
                Search();
                break;
            case R.id.search_topbar_back:
                // Closes the screen from the index page, or after a search started by the launch
                // intent; otherwise it goes back to the index page.
                if (action == 0 || istagSearch) {
                    finish();
                    overridePendingTransition(R.anim.alpha_out_null,
                            R.anim.alpha_out);
                } else {
                    // With action 0, the next search goes to the content tab again.
                    action = 0;

                    if (neiRongFragment.isAdded()) {
                        transaction.hide(neiRongFragment);
                    }
                    if (themeFragment.isAdded()) {
                        transaction.hide(themeFragment);
                    }
                    if (productFragment.isAdded()) {
                        transaction.hide(productFragment);
                    }
                    if (userFragment.isAdded()) {
                        transaction.hide(userFragment);
                    }

                    // When the screen opened with a keyword search, the index fragment was never
                    // added, so it is added on the first return.
                    if (!indexFragment.isAdded()) {
                        transaction.add(R.id.search_content_frame, indexFragment);
                    }
                    transaction.show(indexFragment);
                    transaction.commit();
                    indexFragment.initHistroy();
                    // An empty box means a following tab click shows that tab's existing fragment
                    // instead of searching.
                    searchEditView.setText("");
                    searchEditView.setHint("搜索用户,主题,单品,内容");

                }
                break;
            case R.id.search_mid_lay_neirong:
                // Each tab header sets action before deciding, so both Search() and the empty-text
                // branch work on the newly chosen tab. For example, with abc typed, tapping the
                // theme tab sets action 2 and builds a theme result for abc.
                action = 1;
                setindicator(1);
                searchText = searchEditView.getText().toString().trim();
                if (!TextUtils.isEmpty(searchText)) {
                    Search();
                } else {
                    // With an empty box the tab shows the fragment it already holds: the plain one
                    // made in onCreate, or the result of its last search.
                    if (neiRongFragment.isAdded()) {
                        transaction.show(neiRongFragment).commit();
                    } else {
                        transaction.add(R.id.search_content_frame,
                                neiRongFragment);
                        transaction.show(neiRongFragment).commit();
                    }
                }
                break;
            case R.id.search_mid_lay_zhuti:
                action = 2;
                setindicator(2);
                searchText = searchEditView.getText().toString().trim();
                if (!TextUtils.isEmpty(searchText)) {
                    Search();
                } else {
                    if (themeFragment.isAdded()) {
                        transaction.show(themeFragment).commit();
                    } else {
                        transaction.add(R.id.search_content_frame,
                                themeFragment);
                        transaction.show(themeFragment).commit();
                    }
                }
                break;
            case R.id.search_mid_lay_danpin:
                action = 3;

                setindicator(3);
                searchText = searchEditView.getText().toString().trim();
                if (!TextUtils.isEmpty(searchText)) {
                    Search();
                } else {
                    if (productFragment.isAdded()) {
                        transaction.show(productFragment).commit();
                    } else {
                        transaction.add(R.id.search_content_frame,
                                productFragment);
                        transaction.show(productFragment).commit();
                    }
                }
                break;
            case R.id.search_mid_lay_yonghu:
                action = 4;
                setindicator(4);
                searchText = searchEditView.getText().toString().trim();
                if (!TextUtils.isEmpty(searchText)) {
                    Search();
                } else {
                    if (userFragment.isAdded()) {
                        transaction.show(userFragment).commit();
                    } else {
                        transaction.add(R.id.search_content_frame,
                                userFragment);
                        transaction.show(userFragment).commit();
                    }
                }
                break;

            default:
                break;
        }

    }

    /**
     * Queues a hide for each fragment that is already in the container, index page included;
     * nothing changes until the caller commits.
     */
    private void hiheAll(FragmentTransaction transaction) {

        if (neiRongFragment.isAdded()) {
            transaction.hide(neiRongFragment);
        }
        if (themeFragment.isAdded()) {
            transaction.hide(themeFragment);
        }
        if (productFragment.isAdded()) {
            transaction.hide(productFragment);
        }
        if (userFragment.isAdded()) {
            transaction.hide(userFragment);
        }
        if (indexFragment.isAdded()) {
            transaction.hide(indexFragment);
        }

    }

    /**
     * Maps a tab number to its result fragment (0 and 1 content, 2 theme, 3 product, 4 user,
     * anything else none). It queues that fragment's removal if it is in the container, so only
     * the new instance added next stays in search_content_frame.
     */
    private void removeResult(FragmentTransaction transaction, int num) {
        Fragment old = num == 2 ? themeFragment : num == 3 ? productFragment
                : num == 4 ? userFragment : (num == 0 || num == 1) ? neiRongFragment : null;
        if (old != null && old.isAdded()) {
            transaction.remove(old);
        }
    }

    /**
     * Puts keyword, tagged with the current action, at the front of the stored history and writes
     * the whole list back through XmlHelp.
     */
    private void saveHistroy(String keyword) {
        SearchTag item = new SearchTag();
        item.setAction(action);
        item.setContent(keyword);

        ArrayList<SearchTag> list = xmlHelp.getsearchTag();
        ArrayList<SearchTag> temp = new ArrayList<SearchTag>();
        if (list != null && list.size() > 0) {
            for (SearchTag tag : list) {
                // An exact, case-sensitive match anywhere in the list ends the method, so a
                // repeated keyword keeps its old position and its old tab.
                if (tag.getContent().equals(keyword)) {
                    return;
                }
            }

            // 最多保留10条，新记录放在最前
            int len = list.size();
            // Worked example: 4 stored entries give len 5 and the list [new, old0..old3]. 10
            // stored entries give len 10 and [new, old0..old8], dropping old9. A list longer than
            // 10 keeps its length and loses only its last entry.
            if (len < 10) {
                len = len + 1;
            }
            // Index 0 takes the new item and index i takes old entry i-1, so each older entry
            // moves one place back.
            for (int i = 0; i < len; i++) {
                if (i > 0) {
                    temp.add(list.get(i - 1));
                } else {
                    temp.add(item);
                }
            }
            xmlHelp.savesearch(temp);
        } else {
            // A missing or empty history starts with just this keyword.
            temp.add(item);
            xmlHelp.savesearch(temp);
        }

    }

    @Override
    public void onBackPressed() {
        // The system back key closes the screen even from a result tab, unlike the top bar back
        // button, which first returns to the index page.
        finish();
        overridePendingTransition(R.anim.alpha_out_null, R.anim.alpha_out);
    }

    @Override
    public void onClick(int action, String keyword) {
        // A keyword stored with action 0 (the index page) opens the content tab.
        if (action == 0)
            action = 1;
        // Set before saveHistroy reads it, so the history entry gets the adjusted tab.
        this.action = action;
        setindicator(action);
        Utils.inputColtrol(context, InputMethodManager.HIDE_NOT_ALWAYS);
        searchText = keyword;
        searchEditView.setText(searchText);
        // An empty keyword only shows the toast; the text box has already been set to it.
        if (!TextUtils.isEmpty(searchText)) {
            // 保存历史记录
            saveHistroy(searchText);
            FragmentManager fm = getSupportFragmentManager();
            FragmentTransaction transaction = fm.beginTransaction();
            hiheAll(transaction);
            // There is no case for values above 4. For those the history is still saved, but
            // nothing is shown and the transaction is not committed.
            removeResult(transaction, action);
            switch (action) {

                case 1:
                    neiRongFragment = SearchItemFragment
                            .newInstance(searchText);
                    if (neiRongFragment.isAdded()) {
                        transaction.show(neiRongFragment).commit();
                    } else {
                        transaction.add(R.id.search_content_frame,
                                neiRongFragment);
                        transaction.show(neiRongFragment).commit();
                    }
                    break;
                case 2:
                    themeFragment = SearchThemeFragment
                            .newInstance(searchText);
                    if (themeFragment.isAdded()) {
                        transaction.show(themeFragment).commit();
                    } else {
                        transaction.add(R.id.search_content_frame,
                                themeFragment);
                        transaction.show(themeFragment).commit();
                    }
                    break;
                case 3:
                    productFragment = SearchGoodFragment
                            .newInstance(searchText);
                    if (productFragment.isAdded()) {
                        transaction.show(productFragment).commit();
                    } else {
                        transaction.add(R.id.search_content_frame,
                                productFragment);
                        transaction.show(productFragment).commit();
                    }
                    break;
                case 4:
                    userFragment = SearchUserFragment
                            .newInstance(searchText);
                    if (userFragment.isAdded()) {
                        transaction.show(userFragment).commit();
                    } else {
                        transaction.add(R.id.search_content_frame,
                                userFragment);
                        transaction.show(userFragment).commit();
                    }
                    break;
                default:
                    break;
            }
        } else {
            Toast.makeText(context, "没东西可以搜诶~", Toast.LENGTH_SHORT).show();
        }

    }

    @Override
    public void onResume() {
        super.onResume();
        // Reports the resume to Umeng's MobclickAgent, paired with the onPause call below.
        MobclickAgent.onResume(this.context);
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPause(this.context);
    }

}
