/*
 * Hosts five message tabs and swaps the detail list under them as tabs are chosen. Each tab is a
 * LinearLayout holding a title TextView and an underline TextView, numbered 1 zan, 2 pinglun, 3
 * shoucang, 4 guanzhu, 5 huifu. selectTab records the number in action, recolours the tabs through
 * setindicor, and replaces the child fragment in usermsg_content with a new UserMsgDetailFragment
 * whose type is that number as a string. Clicks on the tab already active are ignored, and the
 * fragment opens on tab 5.
 */
package com.evsara.zhongcaomei.index.msg;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.evsara.zhongcaomei.R;

public class UserMsgFragment extends Fragment implements View.OnClickListener {
    private Context context;
    private View parentView;
    private TextView zanView;
    private TextView pinglunView;
    private TextView huifuView;
    private TextView shoucangView;
    private TextView guanzhuView;
    private LinearLayout zanLay;
    private LinearLayout pinglunLay;
    private LinearLayout huifuLay;
    private LinearLayout shocuangLay;
    private LinearLayout guanzhuLay;
    private TextView zanXian;
    private TextView pinglunXian;
    private TextView huifuXian;
    private TextView shoucangXian;
    private TextView guanzhuXian;
    private UserMsgDetailFragment userMsgDetailFragment;
    /**
     * Number of the active tab, 1 to 5; set to 5 in onCreateView and changed only in selectTab.
     */
    int action;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        context = getActivity();
        parentView = inflater.inflate(R.layout.user_messge_main, null);
        // Must run before any indicator change, because hideAll and setindicor use the views found
        // here.
        initView();
        // setDefaultFragment then calls selectTab(5), which sets action to 5 again.
        action = 5;
        setDefaultFragment();
        return parentView;
    }

    private void initView() {
        pinglunLay = (LinearLayout) parentView.findViewById(R.id.msg_mid_lay_pinglun);
        pinglunView = (TextView) parentView.findViewById(R.id.msg_mid_pinglun);
        pinglunXian = (TextView) parentView.findViewById(R.id.msg_mid_pinglun_xian);
        pinglunLay.setOnClickListener(this);
        zanLay = (LinearLayout) parentView.findViewById(R.id.msg_mid_lay_zan);
        zanView = (TextView) parentView.findViewById(R.id.msg_mid_zan);
        zanXian = (TextView) parentView.findViewById(R.id.msg_mid_zan_xian);
        zanLay.setOnClickListener(this);
        shocuangLay = (LinearLayout) parentView.findViewById(R.id.msg_mid_lay_shoucang);
        shoucangView = (TextView) parentView.findViewById(R.id.msg_mid_shoucang);
        shoucangXian = (TextView) parentView.findViewById(R.id.msg_mid_shoucang_xian);
        shocuangLay.setOnClickListener(this);
        guanzhuLay = (LinearLayout) parentView.findViewById(R.id.msg_mid_lay_guanzhu);
        guanzhuView = (TextView) parentView.findViewById(R.id.msg_mid_guanzhu);
        guanzhuXian = (TextView) parentView.findViewById(R.id.msg_mid_guanzhu_xian);
        guanzhuLay.setOnClickListener(this);
        huifuLay = (LinearLayout) parentView.findViewById(R.id.msg_mid_lay_huifu);
        huifuView = (TextView) parentView.findViewById(R.id.msg_mid_huifu);
        huifuXian = (TextView) parentView.findViewById(R.id.msg_mid_huifu_xian);
        huifuLay.setOnClickListener(this);
        // Highlights tab 5 as soon as the views exist, matching the tab selected next.
        setindicor(5);
    }

    /**
     * Every tab is reset first, then the one matching action gets the pink title and a visible
     * underline; any number outside 1 to 5 leaves all five plain.
     */
    private void setindicor(int action) {
        hideAll();
        switch (action) {
            case 1:
                zanView.setTextColor(getResources().getColor(R.color.index_pink));
                zanXian.setVisibility(View.VISIBLE);
                break;
            case 2:
                pinglunView.setTextColor(getResources().getColor(R.color.index_pink));
                pinglunXian.setVisibility(View.VISIBLE);
                break;
            case 3:
                shoucangView.setTextColor(getResources().getColor(R.color.index_pink));
                shoucangXian.setVisibility(View.VISIBLE);
                break;
            case 4:
                guanzhuView.setTextColor(getResources().getColor(R.color.index_pink));
                guanzhuXian.setVisibility(View.VISIBLE);
                break;
            case 5:
                huifuView.setTextColor(getResources().getColor(R.color.index_pink));
                huifuXian.setVisibility(View.VISIBLE);
                break;
            default:
                break;
        }
    }

    /**
     * Sets all five titles to msg_title and hides all five underlines; INVISIBLE keeps each
     * underline's space, so the layout does not shift.
     */
    private void hideAll() {
        pinglunView.setTextColor(getResources().getColor(R.color.msg_title));
        pinglunXian.setVisibility(View.INVISIBLE);
        zanView.setTextColor(getResources().getColor(R.color.msg_title));
        zanXian.setVisibility(View.INVISIBLE);
        shoucangView.setTextColor(getResources().getColor(R.color.msg_title));
        shoucangXian.setVisibility(View.INVISIBLE);
        guanzhuView.setTextColor(getResources().getColor(R.color.msg_title));
        guanzhuXian.setVisibility(View.INVISIBLE);
        huifuView.setTextColor(getResources().getColor(R.color.msg_title));
        huifuXian.setVisibility(View.INVISIBLE);
    }

    private void setDefaultFragment() {
        FragmentManager fm = getChildFragmentManager();
        FragmentTransaction transaction = fm.beginTransaction();
        // selectTab(5) below commits a second replace into the same container, so the type "5"
        // fragment is the one that ends up shown.
        userMsgDetailFragment = UserMsgDetailFragment.newInstance("2");

        // commit schedules the transaction instead of running it at once; this one and the one
        // from selectTab run in the order they were committed.
        transaction.replace(R.id.usermsg_content, userMsgDetailFragment);
        transaction.commit();
        selectTab(5);
    }

    /**
     * Unlike onClick, this does not check action, so a new tab-5 list is created and loaded even
     * when tab 5 is already shown.
     */
    public void initData() {
        selectTab(5);
    }

    @Override
    public void onClick(View view) {
        // Each tab id maps to its number; for example, tapping pinglun while action is 5 calls
        // selectTab(2), which shows a list of type "2".
        switch (view.getId()) {
            case R.id.msg_mid_lay_huifu:
                if (action != 5) {
                    selectTab(5);
                }
                break;
            case R.id.msg_mid_lay_pinglun:
                if (action != 2) {
                    selectTab(2);
                }
                break;
            case R.id.msg_mid_lay_zan:
                if (action != 1) {
                    selectTab(1);
                }
                break;
            case R.id.msg_mid_lay_shoucang:
                if (action != 3) {
                    selectTab(3);
                }
                break;
            case R.id.msg_mid_lay_guanzhu:
                if (action != 4) {
                    selectTab(4);
                }
                break;
            default:
                break;
        }
    }

    /**
     * Each call builds a new detail fragment, and replace drops the old one, so its loaded pages
     * and page counter are lost; for example, selectTab(3) sets action to 3, highlights shoucang
     * and loads type "3" from page 1.
     */
    public void selectTab(int type) {
        action = type;
        setindicor(type);
        FragmentManager fm = getChildFragmentManager();
        FragmentTransaction transaction = fm.beginTransaction();
        // The int is turned into the string argument UserMsgDetailFragment reads as its type.
        userMsgDetailFragment = UserMsgDetailFragment.newInstance(type + "");
        transaction.replace(R.id.usermsg_content, userMsgDetailFragment);
        transaction.commit();
    }
}
