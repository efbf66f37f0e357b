/*
 * Runs a capsule-toy prize screen. On creation it fetches a campaign, either the current one or
 * the one whose id arrives in the intent, and derives state from the campaign's server times. It
 * then builds the prize and address popup and loads the account, the prize list and the rule text.
 * Pressing start plays a staged series of animations on rollHandler and ends with a roll request,
 * whose result appears in a winning panel with confirm, give-up and again buttons. isAnima blocks
 * most buttons and the back key while a roll runs. Looping animators are tracked in fields,
 * loopAnims and setMap so that finishAnim can cancel them when the screen is destroyed.
 */
package com.evsara.zhongcaomei.gashapon;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.Html;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.facebook.drawee.view.SimpleDraweeView;
import com.evsara.zhongcaomei.R;
import com.evsara.zhongcaomei.ShareActivity;
import com.evsara.zhongcaomei.UserContext;
import com.evsara.zhongcaomei.model.AwardDetail;
import com.evsara.zhongcaomei.model.Gashapon;
import com.evsara.zhongcaomei.model.GashaponAccount;
import com.evsara.zhongcaomei.model.GashaponAward;
import com.evsara.zhongcaomei.model.Level;
import com.evsara.zhongcaomei.model.User;
import com.evsara.zhongcaomei.mywidget.CaomeiAnimView;
import com.evsara.zhongcaomei.mywidget.MyDialog;
import com.evsara.zhongcaomei.mywidget.RotateCircleView;
import com.evsara.zhongcaomei.mywidget.matrixlinearlayout.BaseHorizontalListView;
import com.evsara.zhongcaomei.mywidget.matrixlinearlayout.MatrixAdapter;
import com.evsara.zhongcaomei.utils.InterfaceUri;
import com.evsara.zhongcaomei.utils.Utils;
import com.evsara.zhongcaomei.utils.base.BaseActivity;
import com.evsara.zhongcaomei.utils.base.Loge;
import com.evsara.zhongcaomei.utils.filetool.HttpHelp;
import com.evsara.zhongcaomei.utils.filetool.HttpInterface;
import com.evsara.zhongcaomei.utils.filetool.JsonObjectRequest;
import com.evsara.zhongcaomei.utils.filetool.XmlHelp;
import com.evsara.zhongcaomei.utils.readystatesoftware.SystemBarTintManager;
import com.nineoldandroids.animation.Animator;
import com.nineoldandroids.animation.AnimatorSet;
import com.nineoldandroids.animation.ObjectAnimator;
import com.nineoldandroids.animation.ValueAnimator;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Serves as both the click listener for every button, dispatched by view id in onClick, and the
 * item listener of the horizontal prize list, where onItemClick opens the prize detail popup.
 */
public class GashaponMainActivity extends BaseActivity implements View.OnClickListener, MatrixAdapter.OnItemClickListener {
    public static final String TAG = GashaponMainActivity.class.getSimpleName();
    /**
     * Give-up button on the winning panel. showAward swaps its image depending on whether the roll
     * produced a real prize.
     */
    SimpleDraweeView giveup;
    /**
     * Starts at 3 and is computed from the loaded campaign's times in initGashapon, whether the
     * campaign is the current one or arrives as an id through the intent.
     */
    private int state = 3;//当前状态 1进行中 2活动已结束，待选择 3活动已结束
    private String id;//当前扭蛋机的id
    /**
     * Set to true when a roll sequence starts, from the start button, the again button or the
     * popup's again button. hide and clearAnima set it back to false. While it is true, back
     * presses, the list, help and share buttons and the prize popup do nothing.
     */
    private boolean isAnima = false;
    private boolean isshowZJ = false;
    /**
     * Filled by getAccount on success. getLast then stores the currently owned award in it through
     * setAward. The start button reads its capsule count and points to decide whether a roll is
     * allowed.
     */
    private GashaponAccount account;
    /**
     * pop is built by initPop after the state is known. helpPop is built only when the rule text
     * is non-null. lastPop is rebuilt every time getLast succeeds. detailPop is built once from
     * initImageRotation during initView.
     */
    private PopupWindow pop = null, helpPop = null, lastPop = null, detailPop = null;
    LinearInterpolator lin = new LinearInterpolator();
    private View helpPopView, minePopView, parentView, lastPopView, awardDetailView;
    private ImageView backButton, fenxiangButton, shareButton, mineButton, listButton, helpButton;
    private RelativeLayout ll_popup, helpLl_popup, lastLl_popup, detailll_popup, mainViewp, mainLay, niudanMid, zhongjiangLay;
    //各引导图是否已显示过
    private boolean[] isshow;
    /**
     * Counts taps on the multi-page intro guide (action 0). Taps 0 to 2 switch the image, and the
     * tap made while it is 3 saves the flags and removes the overlay.
     */
    int guideTaps = 0;
    private TextView mask, titleView;
    private SimpleDraweeView quan, star1, star2, star3, star4, niudanUp, niudanDown, bg, bg2, niudanmidbg, niudanmid, mainBg, itemDownPic, startButton, leftView, rightView, jiangpinView, againButton, confirmAward;
    private EditText accountPName, mobile, address;
    private TextView jifenNum, accountAName, lname, cname;
    private CaomeiAnimView caomeiAnimView;
    private XmlHelp xmlHelp;
    private SimpleDraweeView accountPic, lpic, cpic, detailpic;
    /**
     * Thumbnail query appended to award image paths. For example, if dip2px returns 100 for 50dp,
     * the suffix becomes "?imageView2/1/w/100/h/100/format/jpg", giving a 100 by 100 jpg.
     */
    private String qiniutail;
    /**
     * Filled only when getAwards succeeds. onItemClick indexes it with the adapter position, so it
     * has to be the same list that was given to the adapter.
     */
    private List<AwardDetail> awardlist;
    private BaseHorizontalListView circleListView;
    private MatrixAdapter adapter;
    private TextView awardname_pop, awardDetail_pop;
    /**
     * Unresolved award from the previous period, set by getLast. While it is non-null, the start
     * button in state 1 opens lastPop instead of rolling. It is cleared after every
     * gashaponConfirm response, whether or not the call succeeded.
     */
    private AwardDetail lastAward;
    /**
     * Result of the latest roll, stored by showAward. The confirm-award button reads it to decide
     * whether to ask before replacing an owned prize.
     */
    private GashaponAward gashaponAward;
    private Context context;
    private int width, height;

    /**
     * Cancels view animations and the tracked animators, clears the images of the main views, and
     * then swaps the content for an empty layout so that the old hierarchy is no longer attached.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        clearAnima();
        finishAnim();
        quan.setImageURI(null);
        niudanUp.setImageURI(null);
        star1.setImageURI(null);
        star2.setImageURI(null);
        star3.setImageURI(null);
        star4.setImageURI(null);
        niudanUp.setImageURI(null);
        niudanDown.setImageURI(null);
        mainBg.setImageURI(null);
        leftView.setImageURI(null);
        rightView.setImageURI(null);
        setContentView(R.layout.view_null);
    }

    /**
     * Resets both flags and clears the view animations, such as the endless spins from
     * mainRotation and xuanzhuan, which were started with startAnimation. Callers pair it with
     * hide so that both the visibility and the motion return to idle.
     */
    private void clearAnima() {
        isAnima = false;
        isshowZJ = false;
        quan.clearAnimation();
        star1.clearAnimation();
        star2.clearAnimation();
        star3.clearAnimation();
        star4.clearAnimation();
        mainLay.clearAnimation();
        niudanUp.clearAnimation();
        niudanMid.clearAnimation();
        niudanDown.clearAnimation();
        zhongjiangLay.clearAnimation();
        leftView.clearAnimation();
        rightView.clearAnimation();
    }

    /**
     * Hides the capsule parts, the winning panel and the dim mask, and clears the flags, but stops
     * no animation. After a successful roll, showZJ shows the panel again right away, while the
     * other callers follow with clearAnima.
     */
    private void hide() {
        isAnima = false;
        isshowZJ = false;
        niudanMid.setVisibility(View.INVISIBLE);
        niudanDown.setVisibility(View.INVISIBLE);
        niudanUp.setVisibility(View.INVISIBLE);
        zhongjiangLay.setVisibility(View.INVISIBLE);
        mask.setVisibility(View.GONE);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Order matters here. The content view is set before any findViewById, the intent id is
        // read before getGashapon, and initView runs before the network calls because their
        // callbacks write into views.
        super.onCreate(savedInstanceState);
        context = this;
        xmlHelp = new XmlHelp(this.context);
        parentView = getLayoutInflater().inflate(R.layout.gashapon_main, null);
        mainViewp = (RelativeLayout) parentView.findViewById(R.id.gashapon_mainview);
        setContentView(parentView);
        id = getIntent().getStringExtra("id");
        // On API 19 and above, the status bar is made translucent and tinted with a fully
        // transparent color so that the background draws under it.
        if (Build.VERSION.SDK_INT >= 19) {
            //透明状态栏
            Window window = getWindow();
            window.setFlags(
                    WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS,
                    WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            SystemBarTintManager tintManager = new SystemBarTintManager(this);
            tintManager.setStatusBarTintEnabled(true);
            tintManager.setNavigationBarTintEnabled(true);
            // set a custom tint color for the system bars.
            tintManager.setTintColor(Color.parseColor("#00000000"));
        }
        width = UserContext.getInstance().getWidth();
        height = UserContext.getInstance().getHeight();
        qiniutail = "?imageView2/1/w/" + Utils.dip2px(context, 50) + "/h/" + Utils.dip2px(context, 50) + "/format/jpg";
        circleListView = (BaseHorizontalListView) parentView.findViewById(R.id.circle_listview);
        adapter = new MatrixAdapter(this);
        // The list may not be laid out yet, so its width here can be 0. The request-layout
        // listener below passes the real width to the adapter once layout happens.
        adapter.setParentWidth(circleListView.getWidth());
        adapter.setOnItemClickListener(this);
        circleListView.setAdapter(adapter);
        circleListView.setOnRequestLayoutListener(new BaseHorizontalListView.OnRequestLayoutListener() {
            @Override
            public void onRequestLayout() {
                adapter.setParentWidth(circleListView.getWidth());
                // Every visible child is invalidated so that it redraws against the new parent
                // width held by the adapter.
                for (int i = 0; i < circleListView.getChildCount(); i++) {
                    circleListView.getChildAt(i).invalidate();
                }
            }
        });
        initView();
        // The extra can be absent, empty or the literal text "null". In all three cases the
        // current activity id is fetched from the server first. Otherwise that campaign is loaded.
        if ("null".equals(id) || TextUtils.isEmpty(id)) {
            getGashapon(InterfaceUri.gashaponCurrent);
        } else {
            getGashapon(InterfaceUri.gashapons + "/" + id);
        }
        // initLevel reads the current user's id, so it is only called for a logged-in user.
        // onActivityResult calls it again after a login.
        if (UserContext.getInstance().getIslogin()) {
            initLevel();
        }
        // Loads the persisted guide flags. Index 3 marks the intro guide as done, so a first visit
        // shows the intro overlay on top of the screen.
        isshow = xmlHelp.getGashapon();
        if (!isshow[3]) {
            showYindao(0);
        }
    }

    /**
     * 获取当前活动id, or loads the campaign whose id came through the intent (same id back)
     */
    private void getGashapon(String url) {
        // The JSON body is parsed into a Gashapon with fastjson. The id field is replaced with the
        // server's id, so later calls (awards, roll, confirm, exchange, list) use a real id even
        // when the intent gave none. A request error is ignored: state stays at 3 and no prize
        // popup is built.
        JsonObjectRequest request = new JsonObjectRequest(Request.Method.GET, url, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                Gashapon gashapon = com.alibaba.fastjson.JSONObject.parseObject(response.toString(), Gashapon.class);
                id = String.valueOf(gashapon.getId());
                initGashapon(gashapon);
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {

            }
        });
        request.setTag(TAG);
        UserContext.getInstance().getmRequestQueue().add(request);
    }

    private void initGashapon(Gashapon gashapon) {
        // Assuming aTimeIsLater(a, b) means a is after b: take start 10:00, stop 18:00 and end
        // 20:00. At 12:00 the state is 1 (rolling open). At 19:00 it is 2 (rolling closed, prizes
        // still claimable). At 21:00 it is 3. Before 10:00 no branch matches, so state keeps its
        // old value, which is 3 on first load.
        if (Utils.aTimeIsLater(Utils.getDateT(gashapon.getTime_stop()), Utils.getDateT(gashapon.getCurrent_time()))
                && !Utils.aTimeIsLater(Utils.getDateT(gashapon.getTime_start()), Utils.getDateT(gashapon.getCurrent_time()))) {
            state = 1;
        } else if (Utils.aTimeIsLater(Utils.getDateT(gashapon.getCurrent_time()), Utils.getDateT(gashapon.getTime_end()))) {
            state = 3;
        } else if (Utils.aTimeIsLater(Utils.getDateT(gashapon.getCurrent_time()), Utils.getDateT(gashapon.getTime_stop()))
                && Utils.aTimeIsLater(Utils.getDateT(gashapon.getTime_end()), Utils.getDateT(gashapon.getCurrent_time()))) {
            state = 2;
        }
        // initPop must follow the state calculation because state picks the layout. It must
        // precede initData so the address EditTexts exist before getAccount fills them in.
        initPop();
        initData();
    }

    /**
     * Lays a full-screen guide image over the main layout. Action 0 is the multi-page intro, and
     * any other action shows one page that goes away on the first tap.
     */
    private void showYindao(final int action) {
        final SimpleDraweeView imageView = new SimpleDraweeView(context);
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
        imageView.setLayoutParams(params);
        switch (action) {
            case 0:
                imageView.setImageURI(Uri.parse(InterfaceUri.schemeUri + "2130903382"));
                break;
            case 1:
                imageView.setImageURI(Uri.parse(InterfaceUri.schemeUri + "2130903379"));
                break;
            case 2:
                imageView.setImageURI(Uri.parse(InterfaceUri.schemeUri + "2130903380"));
                break;

            default:
                break;
        }
        imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // In the intro, the first three taps move through three more images. The tap made
                // when guideTaps is 3 marks flags 2, 3 and 4 as seen, saves them and removes the
                // overlay. guideTaps keeps counting afterwards, but the view is gone by then.
                if (action == 0) {
                    switch (guideTaps) {
                        case 0:
                            imageView.setImageURI(Uri.parse(InterfaceUri.schemeUri + "2130903377"));
                            break;
                        case 1:
                            imageView.setImageURI(Uri.parse(InterfaceUri.schemeUri + "2130903378"));
                            break;
                        case 2:
                            imageView.setImageURI(Uri.parse(InterfaceUri.schemeUri + "2130903376"));
                            break;
                        case 3:
                            isshow[2] = true;
                            isshow[3] = true;
                            isshow[4] = true;
                            // A failed save is only logged. The overlay is still removed, so the
                            // guide can come back on the next launch.
                            try {
                                xmlHelp.saveGashapon(isshow);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            view.setVisibility(View.GONE);
                            mainViewp.removeView(view);
                            break;
                        default:
                            break;
                    }
                    guideTaps++;
                } else {
                    // showZJ has already set flag 6 in memory before it shows this page. This tap
                    // persists it, so the winning guide appears only once.
                    isshow[6] = true;
                    try {
                        xmlHelp.saveGashapon(isshow);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    view.setVisibility(View.GONE);
                    mainViewp.removeView(view);
                }
            }
        });
        mainViewp.addView(imageView);
    }

    /**
     * Same overlay as showYindao, but added inside a popup's layout so that it covers the popup.
     * The callers set isshow[5] right after this call, so by the time of the tap the saved array
     * already includes that flag.
     */
    private void showPopYindao(final RelativeLayout mainview, final int action) {
        final SimpleDraweeView imageView = new SimpleDraweeView(context);
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
        imageView.setLayoutParams(params);
        switch (action) {
            case 1:
                imageView.setImageURI(Uri.parse(InterfaceUri.schemeUri + "2130903379"));
                break;
            case 2:
                imageView.setImageURI(Uri.parse(InterfaceUri.schemeUri + "2130903380"));
                break;
            default:
                break;
        }
        imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                try {
                    xmlHelp.saveGashapon(isshow);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                view.setVisibility(View.GONE);
                mainview.removeView(view);
            }
        });
        mainview.addView(imageView);
    }

    @Override
    public void onItemClick(View view, int position) {
        // The checks guard taps that arrive before getAwards has filled awardlist, and positions
        // beyond the list. The detail image is loaded as a 70dp square thumbnail.
        if (awardlist != null && awardlist.size() > 0 && position < awardlist.size()) {
            String imgUrl = Utils.getQiNiuUrl(awardlist.get(position).getPath(), Utils.dip2px(context, 70), Utils.dip2px(context, 70));
            detailpic.setImageURI(Uri.parse(imgUrl));
            awardname_pop.setText(awardlist.get(position).getName());
            awardDetail_pop.setText(awardlist.get(position).getDetail());
            detailll_popup.startAnimation(AnimationUtils.loadAnimation(context, R.anim.activity_translate_in));
            detailPop.showAtLocation(parentView, Gravity.CENTER, 0, 0);
        }
    }

    /**
     * quananima spins the ring and lampPulse pulses a lamp. Both are restarted only by initView.
     */
    ObjectAnimator quananima, lampPulse;
    /**
     * Holds only the last star set created by shuttingStar. All four star sets are also kept in
     * loopAnims for cancellation.
     */
    AnimatorSet shuttingStarSet;
    /**
     * Created once and started again on every roll, by showZJ and anniu respectively.
     */
    private AnimatorSet ZJAnimSet = new AnimatorSet();
    private AnimatorSet anniuAnimSet = new AnimatorSet();
    /**
     * Keyed by view id: the current pop-in animator set for each capsule part, so that a new roll
     * cancels the previous one for the same view.
     */
    private HashMap<Integer, AnimatorSet> setMap = new HashMap<Integer, AnimatorSet>();
    private List<Animator> loopAnims = new ArrayList<Animator>();
    /**
     * Every staged roll step is posted to this one handler, so the back button can drop all
     * pending steps with a single removeCallbacksAndMessages(null).
     */
    private Handler rollHandler = new Handler();

    private void initView() {
        mask = (TextView) parentView.findViewById(R.id.niudan_mask);
        quan = (SimpleDraweeView) parentView.findViewById(R.id.niudanquan);
        star1 = (SimpleDraweeView) parentView.findViewById(R.id.star1);
        star2 = (SimpleDraweeView) parentView.findViewById(R.id.star2);
        star3 = (SimpleDraweeView) parentView.findViewById(R.id.star3);
        star4 = (SimpleDraweeView) parentView.findViewById(R.id.star4);
        // Stars start fully transparent. Each star's animator set fades it in over 100ms when its
        // delayed start runs.
        star1.setAlpha(0);
        star2.setAlpha(0);
        star3.setAlpha(0);
        star4.setAlpha(0);
        mainLay = (RelativeLayout) parentView.findViewById(R.id.niudan_mainlay);
        niudanUp = (SimpleDraweeView) parentView.findViewById(R.id.niudanup_view);
        niudanMid = (RelativeLayout) parentView.findViewById(R.id.niudanmid_view);
        niudanDown = (SimpleDraweeView) parentView.findViewById(R.id.niudandown_view);
        bg = (SimpleDraweeView) parentView.findViewById(R.id.niudan_bg);
        bg2 = (SimpleDraweeView) parentView.findViewById(R.id.niudan_bg2);
        niudanmid = (SimpleDraweeView) parentView.findViewById(R.id.niudanmid_image);
        niudanmidbg = (SimpleDraweeView) parentView.findViewById(R.id.niudanmid_redbg);
        // The capsule parts stay invisible until animations makes each one visible during a roll.
        niudanUp.setVisibility(View.INVISIBLE);
        niudanMid.setVisibility(View.INVISIBLE);
        niudanDown.setVisibility(View.INVISIBLE);
        zhongjiangLay = (RelativeLayout) parentView.findViewById(R.id.niudanmainzhongjian);
        titleView = (TextView) parentView.findViewById(R.id.niudanmaintitle);
        SimpleDraweeView main = (SimpleDraweeView) parentView.findViewById(R.id.niudanmianbg);
        main.setImageURI(Uri.parse(InterfaceUri.schemeUri + "2130903342"));
        mainBg = (SimpleDraweeView) parentView.findViewById(R.id.niudanmianmid);
        leftView = (SimpleDraweeView) parentView.findViewById(R.id.niudanmainl);
        rightView = (SimpleDraweeView) parentView.findViewById(R.id.niudanmainr);
        jiangpinView = (SimpleDraweeView) parentView.findViewById(R.id.niudanmainnico);
        itemDownPic = (SimpleDraweeView) parentView.findViewById(R.id.niudan_down_pic);
        startButton = (SimpleDraweeView) parentView.findViewById(R.id.niudan_startbutton);
        startButton.setImageURI(Uri.parse(InterfaceUri.schemeUri + "2130903364"));
        startButton.setOnClickListener(this);
        listButton = (ImageView) parentView.findViewById(R.id.niudan_list_button);
        helpButton = (ImageView) parentView.findViewById(R.id.niudan_shuoming_button);
        backButton = (ImageView) parentView.findViewById(R.id.niudan_back_button);
        mineButton = (ImageView) parentView.findViewById(R.id.niudan_mine_button);
        fenxiangButton = (ImageView) parentView.findViewById(R.id.niudan_fenxiang_button);
        shareButton = (ImageView) parentView.findViewById(R.id.niudan_fenxiang_button_long);
        mineButton.setOnClickListener(this);
        listButton.setOnClickListener(this);
        helpButton.setOnClickListener(this);
        backButton.setOnClickListener(this);
        fenxiangButton.setOnClickListener(this);
        shareButton.setOnClickListener(this);
        againButton = (SimpleDraweeView) parentView.findViewById(R.id.niudan_again);
        againButton.setImageURI(Uri.parse(InterfaceUri.schemeUri + "2130903327"));
        giveup = (SimpleDraweeView) parentView.findViewById(R.id.niudan_giveup);
        giveup.setImageURI(Uri.parse(InterfaceUri.schemeUri + "2130903335"));
        confirmAward = (SimpleDraweeView) parentView.findViewById(R.id.niudan_confirmaward);
        confirmAward.setImageURI(Uri.parse(InterfaceUri.schemeUri + "2130903331"));
        againButton.setOnClickListener(this);
        giveup.setOnClickListener(this);
        confirmAward.setOnClickListener(this);

        jifenNum = (TextView) parentView.findViewById(R.id.niudan_num_jifen);
        SimpleDraweeView jifenPic = (SimpleDraweeView) parentView.findViewById(R.id.niudan_jifen);
        jifenPic.setImageURI(Uri.parse(InterfaceUri.schemeUri + "2130903330"));
        SimpleDraweeView logo = (SimpleDraweeView) parentView.findViewById(R.id.niudan_logo);
        logo.setImageURI(Uri.parse(InterfaceUri.schemeUri + "2130903340"));
        // Sets the static images and starts the lamp pulses, then sets the capsule images and
        // builds the detail popup, then starts the ring and the star loops.
        initImagebg();
        initImageRotation();
        shottingStar();
    }

    /**
     * Runs after the state is computed, after a login result and after a successful confirm. The
     * account and its chained last-award lookup need a logged-in user, while the prize list and
     * rules are always fetched.
     */
    private void initData() {
        if (UserContext.getInstance().getIslogin()) {
            getAccount();
        }
        getAwards();
        getRule();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // For request code 9001, account data is reloaded only if a user is now logged in, and the
        // share button visibility is refreshed through initLevel.
        if (requestCode == 9001) {
            if (UserContext.getInstance().getIslogin()) {
                initData();
            }
            initLevel();
        }
    }

    private void initLevel() {
        // Looks for the daily task of type "分享" in the level data. If its total is above its
        // count, for example total 3 and count 1, the long share button shows and the short one
        // hides. At total 3 and count 3 the short one shows. Errors are ignored and the buttons
        // keep their layout visibility.
        JsonObjectRequest request = new JsonObjectRequest(Request.Method.GET, InterfaceUri.getLevel(UserContext.getInstance().getCurrentUser().getId()), new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                Level lv = com.alibaba.fastjson.JSONObject.parseObject(response.toString(), Level.class);
                if (lv != null) {
                    for (Level.DailysBean daily : lv.getDailys()) {
                        if ("分享".equals(daily.getType())) {
                            if (daily.getTotal() > daily.getCount()) {
                                shareButton.setVisibility(View.VISIBLE);
                                fenxiangButton.setVisibility(View.GONE);
                            } else {
                                shareButton.setVisibility(View.GONE);
                                fenxiangButton.setVisibility(View.VISIBLE);
                            }
                        }
                    }
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {

            }
        });
        request.setTag(TAG);
        UserContext.getInstance().getmRequestQueue().add(request);
    }

    private void getAccount() {
        // On success it shows the points and fills the address fields that the server provides.
        // onActivityResult can reach here before initGashapon has built the popup, which is why
        // each EditText is null-checked. getLast is chained last because it writes into account.
        HttpHelp.getInstance().getGashaponAccount(UserContext.getInstance().getCurrentUser().getId(), new HttpInterface.OnGetHashaponAccountListener() {
            @Override
            public void onDone(GashaponAccount gashaponAccount, VolleyError error) {
                if (gashaponAccount != null && error == null) {
                    account = gashaponAccount;
                    jifenNum.setText(String.valueOf(gashaponAccount.getPoint()));
                    if (!TextUtils.isEmpty(gashaponAccount.getAddressee()) && accountPName != null) {
                        accountPName.setText(gashaponAccount.getAddressee());
                    }
                    if (!TextUtils.isEmpty(gashaponAccount.getAddress()) && address != null) {
                        address.setText(gashaponAccount.getAddress());
                    }
                    if (!TextUtils.isEmpty(gashaponAccount.getMobile()) && GashaponMainActivity.this.mobile != null) {
                        GashaponMainActivity.this.mobile.setText(gashaponAccount.getMobile());
                    }
                    getLast();
                }
            }
        }, TAG);
    }

    private void getLast() {
        // Requires account to be set, which holds because getLast is only called from a successful
        // getAccount. lastPop is rebuilt before its views are filled, so its lpic, lname, cpic and
        // cname fields always point at the newest popup.
        HttpHelp.getInstance().getLastGashapon(id, UserContext.getInstance().getCurrentUser().getId(), new HttpInterface.LastGashaponListener() {
            @Override
            public void onDone(boolean success, AwardDetail current, AwardDetail last, VolleyError error) {
                if (error == null) {
                    account.setAward(current);
                    initLastPop();
                    // The owned award is shown both in the prize popup and in the "current" slot
                    // of lastPop. Awards without a name are treated as none.
                    if (current != null && account.getAward() != null && !TextUtils.isEmpty(current.getName())) {
                        accountPic.setImageURI(Uri.parse(current.getPath() + qiniutail));
                        accountAName.setText("- " + current.getName() + " -");
                        GashaponMainActivity.this.cpic.setImageURI(Uri.parse(account.getAward().getPath() + qiniutail));
                        GashaponMainActivity.this.cname.setText(Html.fromHtml(account.getAward().getName() + "<br>(当前拥有)"));
                    }

                    // A pending previous-period award pops lastPop open right away, so the user
                    // has to resolve it before rolling.
                    if (last != null && !TextUtils.isEmpty(last.getName())) {
                        lastAward = last;
                        GashaponMainActivity.this.lpic.setImageURI(Uri.parse(lastAward.getPath() + qiniutail));
                        GashaponMainActivity.this.lname.setText(Html.fromHtml(lastAward.getName() + "<br>(待处理)"));
                        lastLl_popup.startAnimation(AnimationUtils.loadAnimation(
                                context, R.anim.activity_translate_in));
                        lastPop.showAtLocation(parentView, Gravity.CENTER, 0, 0);
                    }
                }
            }
        }, TAG);
    }

    private void getAwards() {
        // The list is made visible only once a non-null result arrives without error. The campaign
        // id is passed so that the prizes match this campaign.
        HttpHelp.getInstance().getAwards(new HttpInterface.OnGetAwardsListener() {
            @Override
            public void onDone(List<AwardDetail> awardDetails, VolleyError error) {
                if (awardDetails != null && error == null) {
                    awardlist = awardDetails;
                    circleListView.setVisibility(View.VISIBLE);
                    adapter.setAwardDetails(awardDetails);
                }
            }
        }, TAG, id);
    }

    private void getRule() {
        // Called back even on error. initHelpPop ignores a null result, and the help button then
        // shows a toast instead of a popup.
        HttpHelp.getInstance().getGashaponRule(new HttpInterface.OnGetStringListener() {
            @Override
            public void onDone(String result, VolleyError error) {
                Loge.i("TAG", "-->result getrule " + result + " " + error);
                initHelpPop(result);
            }
        }, TAG);
    }


    private void initImagebg() {
        star4.setImageURI(Uri.parse(InterfaceUri.schemeUri + "2130903472"));
        star3.setImageURI(Uri.parse(InterfaceUri.schemeUri + "2130903471"));
        star2.setImageURI(Uri.parse(InterfaceUri.schemeUri + "2130903470"));
        star1.setImageURI(Uri.parse(InterfaceUri.schemeUri + "2130903469"));
        quan.setImageURI(Uri.parse(InterfaceUri.schemeUri + "2130903368"));
        bg2.setImageURI(Uri.parse(InterfaceUri.schemeUri + "2130903361"));
        bg.setImageURI(Uri.parse(InterfaceUri.schemeUri + "2130903360"));
        itemDownPic.setImageURI(Uri.parse(InterfaceUri.schemeUri + "2130903332"));
        ImageView deng1 = (ImageView) parentView.findViewById(R.id.niudan_logodeng_l);
        ImageView deng2 = (ImageView) parentView.findViewById(R.id.niudan_logodeng_r);
        ImageView deng3 = (ImageView) parentView.findViewById(R.id.niudan_zjdeng_l);
        ImageView deng4 = (ImageView) parentView.findViewById(R.id.niudan_zjdeng_r);
        // Each call replaces lampPulse, so the field ends up holding the last lamp's animator.
        animaAlph(deng1);
        animaAlph(deng2);
        animaAlph(deng3);
        animaAlph(deng4);
    }

    private void initImageRotation() {
        niudanmidbg.setImageURI(Uri.parse(InterfaceUri.schemeUri + "2130903342"));
        niudanmid.setImageURI(Uri.parse(InterfaceUri.schemeUri + "2130903367"));
        niudanUp.setImageURI(Uri.parse(InterfaceUri.schemeUri + "2130903369"));
        niudanDown.setImageURI(Uri.parse(InterfaceUri.schemeUri + "2130903365"));
        rightView.setImageURI(Uri.parse(InterfaceUri.schemeUri + "2130903371"));
        mainBg.setImageURI(Uri.parse(InterfaceUri.schemeUri + "2130903366"));
        leftView.setImageURI(Uri.parse(InterfaceUri.schemeUri + "2130903370"));
        // The detail popup is built here, during initView, so onItemClick can use detailPop and
        // its views before any network reply.
        initDetailPop();
    }

    /**
     * state decides the layout. State 1 gets the variant with cancel, edit-title and again
     * controls. States 2 and 3 get the claim variant with share, claim and edit buttons. Both
     * layouts have to provide the shared ids looked up below.
     */
    private void initPop() {
        pop = new PopupWindow(this.context);
        if (state == 1) {
            minePopView = getLayoutInflater().inflate(R.layout.item_niudan_mine_popupwindows, null);
        } else {
            minePopView = getLayoutInflater().inflate(R.layout.item_niudan_lingjiang_popupwindows, null);
        }
        RelativeLayout layout = (RelativeLayout) minePopView.findViewById(R.id.niumine_pop_parent);
        View mask = (View) minePopView.findViewById(R.id.niumine_pop_maskBg);
        ll_popup = (RelativeLayout) minePopView.findViewById(R.id.niumine_pop_anilay);
        final SimpleDraweeView mainpic = (SimpleDraweeView) minePopView.findViewById(R.id.niudan_mine_jiangpin);
        mainpic.setImageURI(Uri.parse(InterfaceUri.schemeUri + "2130903354"));
        final LinearLayout awardmainlay = (LinearLayout) minePopView.findViewById(R.id.mine_pop_awarmainlay);
        accountPic = (SimpleDraweeView) minePopView.findViewById(R.id.niudan_mine_jiangpin);
        accountAName = (TextView) minePopView.findViewById(R.id.niudanmine_pop_awardname);
        accountPName = (EditText) minePopView.findViewById(R.id.mine_pop_anameview);
        mobile = (EditText) minePopView.findViewById(R.id.mine_pop_mobileview);
        address = (EditText) minePopView.findViewById(R.id.mine_pop_addressview);
        final RotateCircleView back = (RotateCircleView) minePopView.findViewById(R.id.niudan_mine_back);
        final LinearLayout retitleLay = (LinearLayout) minePopView.findViewById(R.id.mine_pop_retitlelay);
        final LinearLayout reLay = (LinearLayout) minePopView.findViewById(R.id.mine_pop_rename_lay);
        final LinearLayout rephonelay = (LinearLayout) minePopView.findViewById(R.id.mine_pop_rephone_lay);
        final LinearLayout redress = (LinearLayout) minePopView.findViewById(R.id.mine_pop_readress_lay);
        final TextView reline = (TextView) minePopView.findViewById(R.id.mine_pop_reline);
        final TextView saveButton = (TextView) minePopView.findViewById(R.id.niudan_popsavebutton);
        // dismiss is overridden so that the rotating circle view stops its animation however the
        // popup closes.
        pop = new PopupWindow(this.context) {
            @Override
            public void dismiss() {
                super.dismiss();
                back.finishAnim();
            }
        };
        pop.setWidth(RelativeLayout.LayoutParams.MATCH_PARENT);
        pop.setHeight(RelativeLayout.LayoutParams.MATCH_PARENT);
        // A non-null background drawable lets the popup handle the back key and outside touches on
        // older platform versions.
        pop.setBackgroundDrawable(new BitmapDrawable());
        pop.setFocusable(true);
        pop.setOutsideTouchable(false);
        pop.setTouchable(true);
        pop.setContentView(minePopView);
        // The rotating circle receives its three layered bitmaps decoded from mipmap resources.
        back.setBitmap(BitmapFactory.decodeResource(getResources(),
                R.mipmap.niudan_yuan1), BitmapFactory.decodeResource(getResources(),
                R.mipmap.niudan_yuan2), BitmapFactory.decodeResource(getResources(),
                R.mipmap.niudan_yuan3));
        if (state == 1) {
            ImageView cancelButton = (ImageView) minePopView.findViewById(R.id.niumine_quxiao_button);
            cancelButton.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View view) {
                    pop.dismiss();
                    ll_popup.clearAnimation();
                }
            });
        } else {
            TextView fenxiangButton = (TextView) minePopView.findViewById(R.id.niudan_popsharebutton);
            fenxiangButton.setOnClickListener(this);
            TextView shuoming = (TextView) minePopView.findViewById(R.id.lingjiang_shuoming);
            String shuomingtext = "注意:<br>1.必须在领奖时间内领奖，并填写有效收货地址，否则视为放弃奖品。" +
                    "<br>2.流量奖将充入收货信息中的电话，请填写正确的手机号码。";
            shuoming.setText(Html.fromHtml(shuomingtext));
            TextView lingjiangbutton = (TextView) minePopView.findViewById(R.id.lingjiang_pop_confirm);
            lingjiangbutton.setOnClickListener(this);
        }
        if (state == 1) {
            final LinearLayout titlelay = (LinearLayout) minePopView.findViewById(R.id.niudanmine_pop_titlelay);
            final TextView againButton = (TextView) minePopView.findViewById(R.id.niudan_popagainbutton);
            // Enters edit mode. The award area fades out, the four edit rows slide in 200ms apart
            // (at 0, 200, 400 and 600ms), and the divider and save button fade in at 400ms. The
            // title and again buttons are disabled until edit mode is left.
            titlelay.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    addAlphlAnima(awardmainlay, true, 0);
                    titlelay.setClickable(false);
                    againButton.setClickable(false);
                    addMoveAnima(retitleLay, 0, true);
                    addMoveAnima(reLay, 200, true);
                    addMoveAnima(rephonelay, 400, true);
                    addMoveAnima(redress, 600, true);
                    addAlphlAnima(reline, false, 400);
                    addAlphlAnima(saveButton, false, 400);
                }
            });
            // Leaves edit mode with Utils.inputColtrol(context, 2), then reverses the steps. The
            // rows slide out faster, 100ms apart, and the award area fades back in at 400ms, after
            // the rows have started moving.
            retitleLay.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Utils.inputColtrol(context, 2);
                    addAlphlAnima(awardmainlay, false, 400);
                    titlelay.setClickable(true);
                    againButton.setClickable(true);
                    addMoveAnima(retitleLay, 0, false);
                    addMoveAnima(reLay, 100, false);
                    addMoveAnima(rephonelay, 200, false);
                    addMoveAnima(redress, 300, false);
                    addAlphlAnima(reline, true, 0);
                    addAlphlAnima(saveButton, true, 0);
                }
            });
            // Closes the popup and runs the same staged roll as the start button. Unlike the start
            // button, this path checks neither the points nor lastAward before rolling.
            againButton.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View view) {
                    pop.dismiss();
                    ll_popup.clearAnimation();
                    isAnima = true;
                    anniu(1);
                    Handler handler = rollHandler;
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            animations(niudanMid);
                        }
                    }, 600);
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            animations(niudanUp);
                        }
                    }, 1000);
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            animations(niudanDown);
                        }
                    }, 1400);
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            mainRotation();
                        }
                    }, 1800);
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            getGashaponRoll();
                        }
                    }, 2200);
                }
            });
        } else {
            // In the claim layout, the claim-edit button opens the same edit-mode animation. It
            // disables only itself, since this layout has no again button.
            final TextView bianjiButton = (TextView) minePopView.findViewById(R.id.niudan_poplingjiangbutton);
            bianjiButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    addAlphlAnima(awardmainlay, true, 0);
                    bianjiButton.setClickable(false);
                    addMoveAnima(retitleLay, 0, true);
                    addMoveAnima(reLay, 200, true);
                    addMoveAnima(rephonelay, 400, true);
                    addMoveAnima(redress, 600, true);
                    addAlphlAnima(reline, false, 400);
                    addAlphlAnima(saveButton, false, 400);
                }
            });
            retitleLay.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Utils.inputColtrol(context, 2);
                    addAlphlAnima(awardmainlay, false, 400);
                    bianjiButton.setClickable(true);
                    addMoveAnima(retitleLay, 0, false);
                    addMoveAnima(reLay, 100, false);
                    addMoveAnima(rephonelay, 200, false);
                    addMoveAnima(redress, 300, false);
                    addAlphlAnima(reline, true, 0);
                    addAlphlAnima(saveButton, true, 0);
                }
            });
        }
        saveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                updateUserInfo();
            }
        });
        // Tapping the dim mask closes the popup only in state 2. In state 1 the cancel button is
        // the way out.
        mask.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (state == 2) {
                    pop.dismiss();
                    ll_popup.clearAnimation();
                    Utils.inputColtrol(context, 2);
                }
            }
        });
    }

    private void initDetailPop() {
        detailPop = new PopupWindow(this.context);
        awardDetailView = getLayoutInflater().inflate(
                R.layout.item_niudan_awarddetail, null);
        RelativeLayout layout = (RelativeLayout) awardDetailView
                .findViewById(R.id.awarddetail_pop_parent);
        View mask = (View) awardDetailView
                .findViewById(R.id.awarddetail_pop_maskBg);
        detailll_popup = (RelativeLayout) awardDetailView
                .findViewById(R.id.awarddetail_pop_anilay);
        detailPop.setWidth(RelativeLayout.LayoutParams.MATCH_PARENT);
        detailPop.setHeight(RelativeLayout.LayoutParams.MATCH_PARENT);
        detailPop.setBackgroundDrawable(new BitmapDrawable());
        detailPop.setFocusable(true);
        detailPop.setOutsideTouchable(false);
        detailPop.setTouchable(true);
        detailPop.setContentView(awardDetailView);
        detailpic = (SimpleDraweeView) awardDetailView
                .findViewById(R.id.awarddetail_mine_jiangpin);
        awardname_pop = (TextView) awardDetailView
                .findViewById(R.id.awarddetail_pop_title);
        awardDetail_pop = (TextView) awardDetailView
                .findViewById(R.id.awarddetail_pop_awardname);
        ImageView cancel = (ImageView) awardDetailView
                .findViewById(R.id.awarddetail_quxiao_button);
        cancel.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                detailPop.dismiss();
                detailll_popup.clearAnimation();
            }
        });
        // The empty listener makes the mask consume taps, so only the cancel button closes the
        // detail popup.
        mask.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {

            }
        });
    }

    /**
     * Each failed check overwrites msg, so the toast names the last missing field. For example, an
     * empty name and an empty address give "请填写收货地址". The placeholder "暂无" counts as empty.
     */
    private void updateUserInfo() {
        boolean isready = true;
        String msg = "";
        String name = accountPName.getText().toString();
        String mobile = GashaponMainActivity.this.mobile.getText().toString();
        String address = GashaponMainActivity.this.address.getText().toString();

        if (TextUtils.isEmpty(name) || name.equals("暂无")) {
            msg = "请填写收货人姓名";
            isready = false;
        }
        if (TextUtils.isEmpty(mobile) || mobile.equals("暂无")) {
            msg = "请填写联系号码";
            isready = false;
        }
        if (TextUtils.isEmpty(address) || address.equals("暂无")) {
            msg = "请填写收货地址";
            isready = false;
        }
        if (!isready) {
            Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
        } else {
            HashMap<String, String> map = new HashMap<String, String>();
            map.put("mobile", mobile);
            map.put("addressee", name);
            map.put("address", address);
            // The server receives a JSON object with the keys mobile, addressee and address. Only
            // success is reported: an error response shows no toast.
            JSONObject jsonObject = new JSONObject(map);
            HttpHelp.getInstance().updateUserJsonObject(jsonObject, UserContext.getInstance().getCurrentUser().getId(), new HttpInterface.onUpdateUserListener() {
                @Override
                public void onUpdateDone(User user, VolleyError error) {
                    if (error == null) {
                        Toast.makeText(context, "保存成功", Toast.LENGTH_SHORT).show();
                    }
                }
            }, TAG);
        }
    }

    private void initHelpPop(String result) {
        if (result != null) {
            // Each newline becomes two line breaks so that Html.fromHtml shows paragraphs spaced
            // apart. For example, "a\nb" becomes "a<br><br>b".
            String newup = result.replace("\n", "<br><br>");
            helpPop = new PopupWindow(this.context);
            helpPopView = getLayoutInflater().inflate(R.layout.item_gashapon_popupwindows, null);
            RelativeLayout layout = (RelativeLayout) helpPopView.findViewById(R.id.gashapon_pop_parent);
            View mask = (View) helpPopView.findViewById(R.id.gashapon_pop_maskBg);
            helpLl_popup = (RelativeLayout) helpPopView.findViewById(R.id.gashapon_pop_anilay);
            helpPop.setWidth(RelativeLayout.LayoutParams.MATCH_PARENT);
            helpPop.setHeight(RelativeLayout.LayoutParams.MATCH_PARENT);
            helpPop.setBackgroundDrawable(new BitmapDrawable());
            helpPop.setFocusable(true);
            helpPop.setOutsideTouchable(true);
            helpPop.setContentView(helpPopView);
            ImageView cancelButton = (ImageView) helpPopView.findViewById(R.id.gashapon_quxiao_button);
            TextView up = (TextView) helpPopView.findViewById(R.id.gashapon_pop_uptext);
            up.setText(Html.fromHtml(newup));
            mask.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    helpPop.dismiss();
                    helpLl_popup.clearAnimation();
                }
            });
            cancelButton.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View view) {
                    helpPop.dismiss();
                    helpLl_popup.clearAnimation();
                }
            });
        }
    }

    /**
     * Rebuilt on every successful getLast. The confirm actions below dismiss the current instance
     * and send gashaponConfirm with 1 to take the previous award or 2 to give it up.
     */
    private void initLastPop() {
        lastPop = new PopupWindow(this.context);
        lastPopView = getLayoutInflater().inflate(R.layout.item_niudan_last_popupwindows, null);
        RelativeLayout layout = (RelativeLayout) lastPopView.findViewById(R.id.niudan_last_pop_parent);
        View mask = (View) lastPopView.findViewById(R.id.niudan_last_pop_maskBg);
        lastLl_popup = (RelativeLayout) lastPopView.findViewById(R.id.niudan_last_pop_anilay);
        lastPop.setWidth(RelativeLayout.LayoutParams.MATCH_PARENT);
        lastPop.setHeight(RelativeLayout.LayoutParams.MATCH_PARENT);
        lastPop.setBackgroundDrawable(new BitmapDrawable());
        lastPop.setFocusable(true);
        lastPop.setOutsideTouchable(true);
        lastPop.setContentView(lastPopView);

        lpic = (SimpleDraweeView) lastPopView.findViewById(R.id.niudan_last_pop_lpic);
        lname = (TextView) lastPopView.findViewById(R.id.niudan_last_pop_lname);
        cpic = (SimpleDraweeView) lastPopView.findViewById(R.id.niudan_last_pop_cpic);
        cname = (TextView) lastPopView.findViewById(R.id.niudan_last_pop_cname);
        TextView changeButton = (TextView) lastPopView.findViewById(R.id.niudan_last_pop_changebutton);
        TextView giveupButton = (TextView) lastPopView.findViewById(R.id.niudan_last_pop_giveupbutton);
        changeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // If an award is already owned, the dialog asks whether to give it up and replace
                // it with lastAward. Otherwise it only asks whether to claim lastAward.
                String title = account.getAward() != null && account.getAward().getName() != null ? "  确定放弃[" + account.getAward().getName() + "]并替换为[" + lastAward.getName() + "]?  " : "  确定领取[" + lastAward.getName() + "]?  ";
                MyDialog.showAlertView(context, 0, title, null, "取消", new String[]{"确认"}, new MyDialog.OnAlertViewClickListener() {
                    @Override
                    public void confirm(String result) {
                        gashaponConfirm(1);
                        lastPop.dismiss();
                        lastLl_popup.clearAnimation();
                    }

                    @Override
                    public void cancel() {
                    }
                });
            }
        });
        giveupButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String title = "  确定放弃奖品[" + lastAward.getName() + "]?  ";
                MyDialog.showAlertView(context, 0, title, null, "取消", new String[]{"确认"}, new MyDialog.OnAlertViewClickListener() {
                    @Override
                    public void confirm(String result) {
                        gashaponConfirm(2);
                        lastPop.dismiss();
                        lastLl_popup.clearAnimation();
                    }

                    @Override
                    public void cancel() {
                    }
                });
            }
        });
    }

    /**
     * Fades in 400ms: out when action is true, in when it is false. The view is made VISIBLE
     * before either, so a faded-out view stays VISIBLE at alpha 0. A delay of 0 still posts, so
     * the fade starts on the next pass of the main loop.
     */
    private void addAlphlAnima(final View view, boolean action, long delay) {
        ObjectAnimator fade;
        if (action) {
            fade = ObjectAnimator.ofFloat(view, "alpha", 1f, 0f).setDuration(400);
        } else {
            fade = ObjectAnimator.ofFloat(view, "alpha", 0f, 1f).setDuration(400);
        }
        final AnimatorSet set = new AnimatorSet();
        set.play(fade);
        Handler handler = new Handler();
        if (delay > 0) {
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    view.setVisibility(View.VISIBLE);
                    set.start();
                }
            }, delay);
        } else {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    view.setVisibility(View.VISIBLE);
                    set.start();
                }
            });
        }
    }

    /**
     * If action is true, the view slides in from 1000px to the right while fading in. If it is
     * false, it slides out over 600ms, and the fade-out starts 200ms late so that both end
     * together (200 + 400 = 600ms).
     */
    private void addMoveAnima(final View view, long delay, boolean action) {
        ObjectAnimator slide;
        ObjectAnimator fade;
        if (action) {
            slide = ObjectAnimator.ofFloat(view, "translationX", 1000, 0).setDuration(600);
            fade = ObjectAnimator.ofFloat(view, "alpha", 0f, 1f).setDuration(400);
        } else {
            slide = ObjectAnimator.ofFloat(view, "translationX", 0, 1000).setDuration(600);
            fade = ObjectAnimator.ofFloat(view, "alpha", 1f, 0f).setDuration(400);
            fade.setStartDelay(200);
        }
        final AnimatorSet set = new AnimatorSet();
        set.playTogether(fade, slide);
        Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                view.setVisibility(View.VISIBLE);
                set.start();
            }
        }, delay);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            // Rolling requires a login, an open campaign (state 1), no pending lastAward, no roll
            // already running, and either a capsule left or at least 20 points. For example, 0
            // capsules and 19 points give the toast instead.
            case R.id.niudan_startbutton:
                if (UserContext.getInstance().getIslogin()) {
                    switch (state) {
                        case 1: {
                            //获得上期没有处理的奖励，需要优先处理
                            if (lastAward != null) {
                                lastLl_popup.startAnimation(AnimationUtils.loadAnimation(
                                        context, R.anim.activity_translate_in));
                                lastPop.showAtLocation(parentView, Gravity.CENTER, 0, 0);
                            } else {
                                if (!isAnima) {
                                    // Staged timeline on rollHandler: the button spin starts after
                                    // 100ms, the middle part pops in at 600ms, the upper part at
                                    // 1000ms, the lower part at 1400ms, the main layout starts
                                    // spinning at 1800ms, and the roll request is sent at 2200ms.
                                    if (account != null && (account.getGashapon() > 0 || account.getPoint() >= 20)) {
                                        isAnima = true;
                                        anniu(1);
                                        Handler handler = rollHandler;
                                        handler.postDelayed(new Runnable() {
                                            @Override
                                            public void run() {
                                                animations(niudanMid);
                                            }
                                        }, 600);
                                        handler.postDelayed(new Runnable() {
                                            @Override
                                            public void run() {
                                                animations(niudanUp);
                                            }
                                        }, 1000);
                                        handler.postDelayed(new Runnable() {
                                            @Override
                                            public void run() {
                                                animations(niudanDown);
                                            }
                                        }, 1400);
                                        handler.postDelayed(new Runnable() {
                                            @Override
                                            public void run() {
                                                mainRotation();
                                            }
                                        }, 1800);
                                        handler.postDelayed(new Runnable() {
                                            @Override
                                            public void run() {
                                                getGashaponRoll();
                                            }
                                        }, 2200);
                                    } else {
                                        Toast.makeText(context, "草莓不足~赶紧参照扭蛋说明积累草莓吧~", Toast.LENGTH_SHORT).show();
                                    }
                                }
                            }
                            break;
                        }
                        case 2: {
                            // In state 2 the claim popup opens only when no roll is running, but
                            // the toast telling the user to claim is shown either way. The popup
                            // guide is shown the first time only.
                            if (!isAnima) {
                                ll_popup.startAnimation(AnimationUtils.loadAnimation(
                                        context, R.anim.activity_translate_in));
                                pop.showAtLocation(parentView, Gravity.CENTER, 0, 0);
                                if (!isshow[5]) {
                                    showPopYindao(ll_popup, 1);
                                    isshow[5] = true;
                                }
                            }
                            Toast.makeText(context, "扭蛋已结束，请填写地址领奖", Toast.LENGTH_SHORT).show();
                            break;
                        }
                        case 3: {
                            Toast.makeText(context, "当前没有扭蛋活动", Toast.LENGTH_SHORT).show();
                            break;
                        }
                        default:
                            break;
                    }
                } else {
                    UserContext.getInstance().showLogin(this);
                }
                break;
            case R.id.niudan_list_button:
                if (!isAnima) {
                    Intent intent = new Intent();
                    // The list screen receives the resolved campaign id, which is the server id
                    // after getGashapon has returned.
                    intent.putExtra("id", id);
                    intent.setClass(context, ActivityListMainActivity.class);
                    startActivity(intent);
                }
                break;
            case R.id.niudan_mine_button:
                if (UserContext.getInstance().getIslogin()) {
                    // The prize popup is created in initGashapon. State 3 (also the state until a
                    // campaign has loaded) keeps this path from using it.
                    if (state != 3) {
                        if (!isAnima) {
                            ll_popup.startAnimation(AnimationUtils.loadAnimation(
                                    context, R.anim.activity_translate_in));
                            pop.showAtLocation(parentView, Gravity.CENTER, 0, 0);
                            if (!isshow[5]) {
                                showPopYindao(ll_popup, 1);
                                isshow[5] = true;
                            }
                        }
                    } else {
                        Toast.makeText(context, "当前没有活动", Toast.LENGTH_SHORT).show();
                    }
                } else {
                    UserContext.getInstance().showLogin(this);
                }
                break;
            case R.id.niudan_shuoming_button:
                if (!isAnima) {
                    if (helpLl_popup != null) {
                        helpLl_popup.startAnimation(AnimationUtils.loadAnimation(
                                context, R.anim.activity_translate_in));
                        helpPop.showAtLocation(parentView, Gravity.CENTER, 0, 0);
                    } else {
                        Toast.makeText(context, "当前没有活动", Toast.LENGTH_SHORT).show();
                    }
                }
                break;
            case R.id.niudan_back_button:
                // During a roll, all pending staged steps are dropped and the screen is reset, so
                // back cancels the roll sequence instead of leaving the screen.
                if (isAnima) {
                    rollHandler.removeCallbacksAndMessages(null);
                    hide();
                    clearAnima();
                } else {
                    finish();
                }
                break;
            case R.id.niudan_fenxiang_button:
                if (!isAnima) {
                    Intent intent = new Intent();
                    intent.putExtra("image", "sharegacha.jpg");
                    intent.setClass(context, ShareActivity.class);
                    intent.putExtra("url", "http://share.example/niudanh5.html");
                    intent.putExtra("action", 5);
                    UserContext.getInstance().animationShowShare((Activity) context, ShareActivity.class, intent);
                }
                break;
            case R.id.niudan_fenxiang_button_long:
                if (!isAnima) {
                    Intent intent = new Intent();
                    intent.putExtra("image", "sharegacha.jpg");
                    intent.setClass(context, ShareActivity.class);
                    intent.putExtra("url", "http://share.example/niudanh5.html");
                    intent.putExtra("action", 5);
                    UserContext.getInstance().animationShowShare((Activity) context, ShareActivity.class, intent);
                }
                break;
            case R.id.niudan_giveup:
                // Giving up the shown prize sends action 2 and resets the winning panel and
                // animations straight away, without waiting for the response.
                gashaponConfirm(2);
                hide();
                clearAnima();
                break;
            case R.id.niudan_again:
                // Resets the panel and immediately runs the same staged roll as the start button,
                // with the same timings and no check of points.
                hide();
                clearAnima();
                isAnima = true;
                anniu(1);
                Handler handler = rollHandler;
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        animations(niudanMid);
                    }
                }, 600);
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        animations(niudanUp);
                    }
                }, 1000);
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        animations(niudanDown);
                    }
                }, 1400);
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        mainRotation();
                    }
                }, 1800);
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        getGashaponRoll();
                    }
                }, 2200);
                break;
            case R.id.niudan_confirmaward:
                // A confirmation dialog appears only when the user already owns a named award and
                // the new roll has a named award. Otherwise action 1 is sent directly.
                if (account != null && account.getAward() != null && account.getAward().getName() != null
                        && gashaponAward != null && gashaponAward.getAwardDetail() != null && gashaponAward.getAwardDetail().getName() != null) {
                    String title = "确认覆盖之前的奖品<br>[" + account.getAward().getName() + "]？";
                    CoverSureDialog dialog = new CoverSureDialog(GashaponMainActivity.this, R.style.DialogStyle);
                    dialog.setTitle(title);
                    dialog.setOnAlertViewClickListener(new CoverSureDialog.OnAlertViewClickListener() {
                        @Override
                        public void confirm(View v, Dialog dialog) {
                            gashaponConfirm(1);
                            hide();
                            clearAnima();
                        }

                        @Override
                        public void cancel(View v, Dialog dialog) {
                        }
                    });
                    dialog.show();
                } else {
                    gashaponConfirm(1);
                    hide();
                    clearAnima();
                }
                break;
            case R.id.niudan_popsharebutton:
                if (!isAnima) {
                    Intent intent = new Intent();
                    intent.putExtra("image", "sharegacha.jpg");
                    intent.setClass(context, ShareActivity.class);
                    intent.putExtra("url", "http://share.example/niudanh5.html");
                    intent.putExtra("action", 5);
                    UserContext.getInstance().animationShowShare((Activity) context, ShareActivity.class, intent);
                }
                break;
            case R.id.lingjiang_pop_confirm:
                // Claims the campaign prize. An error body shaped like {"error":{"message":"X"}}
                // shows "X". getString on an object value returns its JSON text, which is then
                // parsed again. A missing or unparsable body leaves the default message.
                HttpHelp.getInstance().gashaponExchange(id, new HttpInterface.onFeedBackListener() {
                    @Override
                    public void onFeedBackDone(boolean success, VolleyError error) {
                        if (success) {
                            Toast.makeText(context, "领奖成功", Toast.LENGTH_SHORT).show();
                        } else {
                            String emsg = "未知错误，请重试";
                            // 超时等错误没有响应体
                            if (error != null && error.networkResponse != null && error.networkResponse.data != null) {
                                try {
                                    JSONObject jsonObject = new JSONObject(new String(error.networkResponse.data));
                                    JSONObject eobj = new JSONObject(jsonObject.getString("error"));
                                    emsg = eobj.getString("message");
                                } catch (JSONException ex) {
                                    ex.printStackTrace();
                                }
                            }
                            Toast.makeText(context, emsg, Toast.LENGTH_SHORT).show();
                        }
                    }
                }, TAG);
                break;
            default:
                break;
        }
    }

    /**
     * action 1 takes the offered prize and action 2 gives it up, as the callers use it. Success
     * reloads the account, awards and rules. lastAward is cleared after any response, even a
     * failed one.
     */
    private void gashaponConfirm(int action) {
        HttpHelp.getInstance().gashaponAction(id, action, UserContext.getInstance().getCurrentUser().getId(), new HttpInterface.onFeedBackListener() {
            @Override
            public void onFeedBackDone(boolean success, VolleyError error) {
                if (success) {
                    initData();
                }
                lastAward = null;
            }
        }, TAG);
    }

    private void getGashaponRoll() {
        HashMap<String, String> map = new HashMap<String, String>();
        // Before rolling, an analytics event is sent through MobclickAgent with the uid as
        // "userId-nickname" and the campaign id.
        map.put("uid", UserContext.getInstance().getCurrentUser().getId() + "-" + UserContext.getInstance().getCurrentUser().getNickname());
        map.put("gid", String.valueOf(id));
        MobclickAgent.onEvent(context, "gashapon", map);
        HttpHelp.getInstance().gashaponRoll(id, UserContext.getInstance().getCurrentUser().getId(), new HttpInterface.OnGashaponRollListener() {
            @Override
            public void onRollDone(GashaponAward gashaponAward, VolleyError error) {
                // On success the capsule parts are hidden and the result is shown. On failure, an
                // error body of {"error":{"message":"X"}} gives the toast "X". A missing body
                // leaves the text "null", which fails to parse, so "请检查网络" is shown.
                if (gashaponAward != null && error == null) {
                    hide();
                    showAward(gashaponAward);
                } else {
                    hide();
                    String errorJson = "null";
                    if (error.networkResponse != null && error.networkResponse.data != null) {
                        errorJson = new String(error.networkResponse.data);
                    }
                    String msg = "请检查网络";
                    try {
                        JSONObject obj = new JSONObject(errorJson).getJSONObject("error");
                        msg = obj.getString("message");
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    Toast.makeText(GashaponMainActivity.this, msg, Toast.LENGTH_SHORT).show();
                    clearAnima();
                }
            }
        }, TAG);
    }

    /**
     * anniu(2) resets the start button's 50-degree tilt left by the roll. The shown points use
     * getTotalPoint, and it is overwritten below when the award itself is points.
     */
    private void showAward(GashaponAward gashaponAward) {
        anniu(2);
        this.gashaponAward = gashaponAward;
        if (gashaponAward != null) {
            jifenNum.setText(String.valueOf(gashaponAward.getTotalPoint()));
        }
        if (gashaponAward != null && gashaponAward.getAwardDetail() != null && gashaponAward.isAwarded()) {
            titleView.setText("获得" + gashaponAward.getAwardDetail().getName());
            jiangpinView.setImageURI(Uri.parse(gashaponAward.getAwardDetail().getPath() + qiniutail));
            // For a points award, an award value of "10" with getTotalPoint 120 shows 130. Confirm
            // is disabled, since there is nothing to ship, and give-up shows its other image.
            if (gashaponAward.getAwardDetail().getType().equals("积分")) {
                giveup.setImageURI(Uri.parse(InterfaceUri.schemeUri + "2130903337"));
                caomeiAnimView = (CaomeiAnimView) parentView.findViewById(R.id.caomeianiaview);
                caomeiAnimView.setText(gashaponAward.getAwardDetail().getValue());
                Utils.moveCaomei(context, caomeiAnimView);
                jifenNum.setText(String.valueOf(gashaponAward.getTotalPoint() + Integer.valueOf(gashaponAward.getAwardDetail().getValue())));
                confirmAward.setClickable(false);
                confirmAward.setAlpha(0.5f);
            } else {
                giveup.setImageURI(Uri.parse(InterfaceUri.schemeUri + "2130903335"));
                confirmAward.setClickable(true);
                confirmAward.setAlpha(1f);
            }
        } else {
            giveup.setImageURI(Uri.parse(InterfaceUri.schemeUri + "2130903337"));
            confirmAward.setClickable(false);
            confirmAward.setAlpha(0.5f);
            titleView.setText(Utils.getNiudanTitle());
            jiangpinView.setImageURI(Uri.parse(InterfaceUri.schemeUri + "2130903354"));
        }
        showZJ();
    }

    /**
     * Action 1 tilts the start button from 0 to 50 degrees over 500ms while its scale pulses 1 to
     * 1.2 to 1 to 0.8 to 1 over 300ms, after a 100ms delay. The tilt stays until action 2 sets the
     * rotation back to 0.
     */
    private void anniu(int action) {
        switch (action) {
            case 1: {
                ObjectAnimator rotate = ObjectAnimator.ofFloat(startButton, "rotation", 0, 50).setDuration(500);
                ObjectAnimator scalex = ObjectAnimator.ofFloat(startButton, "scaleX", 1f, 1.2f, 1f, 0.8f, 1f).setDuration(300);
                ObjectAnimator scaley = ObjectAnimator.ofFloat(startButton, "scaleY", 1f, 1.2f, 1f, 0.8f, 1f).setDuration(300);

                anniuAnimSet.playTogether(scalex, scaley, rotate);
                anniuAnimSet.setStartDelay(100);
                anniuAnimSet.start();
                break;
            }
            case 2: {
                startButton.setRotation(0);
                break;
            }
            default:
                break;
        }
    }

    /**
     * The dim mask appears first. The winning panel then pops from scale 0 past 1.2 to 1 over
     * 500ms while fading in over 100ms, and both side views start spinning. The winning guide is
     * shown the first time only.
     */
    private void showZJ() {
        mask.setVisibility(View.VISIBLE);
        ObjectAnimator scalex = ObjectAnimator.ofFloat(zhongjiangLay, "scaleX", 0f, 1.2f, 1f).setDuration(500);
        ObjectAnimator scaley = ObjectAnimator.ofFloat(zhongjiangLay, "scaleY", 0f, 1.2f, 1f).setDuration(500);
        ObjectAnimator alpha = ObjectAnimator.ofFloat(zhongjiangLay, "alpha", 0f, 1f).setDuration(100);
        ZJAnimSet.playTogether(scalex, scaley, alpha);
        zhongjiangLay.setVisibility(View.VISIBLE);
        ZJAnimSet.start();
        xuanzhuan(leftView);
        xuanzhuan(rightView);
        if (!isshow[6]) {
            showYindao(2);
            isshow[6] = true;
        }
    }

    /**
     * One full turn about the view's center every 1600ms at a constant speed, repeated forever
     * until clearAnimation.
     */
    private void xuanzhuan(ImageView imageView) {
        RotateAnimation animation = new RotateAnimation(0, 360,
                RotateAnimation.RELATIVE_TO_SELF, 0.5f,
                RotateAnimation.RELATIVE_TO_SELF, 0.5f);

        animation.setInterpolator(lin);
        animation.setRepeatCount(Animation.INFINITE);
        animation.setRepeatMode(RotateAnimation.RESTART);
        animation.setDuration(1600);

        imageView.startAnimation(animation);
    }

    private void shottingStar() {
        // The ring turns once every 25 seconds at a constant speed, forever.
        quananima = ObjectAnimator.ofFloat(quan, "rotation", 0, 360).setDuration(25000);
        quananima.setInterpolator(lin);
        quananima.setRepeatCount(ValueAnimator.INFINITE);
        quananima.setRepeatMode(RotateAnimation.RESTART);
        quananima.start();

        // Each star gets its own speed, start point and start delay. For example, star1 moves from
        // (500, -300) to (-1000, 600) every 2500ms with no delay, while star4 takes 2800ms and
        // starts 700ms late.
        shuttingStar(star1, 2500, 500, -300, 0);
        shuttingStar(star2, 2000, 1000, -600, 200);
        shuttingStar(star3, 2500, 1000, -600, 500);
        shuttingStar(star4, 2800, 1000, -600, 700);

    }

    /**
     * Pops the view in by scaling 0, 0.8, 1.4, 0.8, 1 over 600ms while it rotates once every 800ms
     * without end. The endless rotation keeps the part spinning until its set is cancelled or
     * replaced.
     */
    private void animations(View view) {
        ObjectAnimator rotation = ObjectAnimator.ofFloat(view, "rotation", 0, 360).setDuration(800);
        rotation.setInterpolator(lin);
        ObjectAnimator scalex = ObjectAnimator.ofFloat(view, "scaleX", 0f, 0.8f, 1.4f, 0.8f, 1f).setDuration(600);
        ObjectAnimator scaley = ObjectAnimator.ofFloat(view, "scaleY", 0f, 0.8f, 1.4f, 0.8f, 1f).setDuration(600);
        ObjectAnimator alpha = ObjectAnimator.ofFloat(view, "alpha", 0f, 1f).setDuration(100);
        // Each capsule part keeps its latest AnimatorSet in setMap: the previous roll's set is
        // cancelled here, and finishAnim cancels the rest when the screen is destroyed.
        AnimatorSet set = setMap.get(view.getId());
        if (set != null) {
            set.cancel();
        }
        set = new AnimatorSet();
        setMap.put(view.getId(), set);
        rotation.setRepeatCount(ValueAnimator.INFINITE);
        set.playTogether(scalex, scaley, rotation);
        view.setVisibility(View.VISIBLE);
        set.start();
    }

    @Override
    public void onBackPressed() {
        // The back key is ignored while a roll runs. The on-screen back button handles that case
        // instead, by cancelling the staged roll.
        if (!isAnima) {
            super.onBackPressed();
        }
    }

    /**
     * Spins the main layout once every 10 seconds about its center, forever, until clearAnima
     * clears it.
     */
    private void mainRotation() {
        RotateAnimation animation = new RotateAnimation(0, 360,
                RotateAnimation.RELATIVE_TO_SELF, 0.5f,
                RotateAnimation.RELATIVE_TO_SELF, 0.5f);

        animation.setInterpolator(lin);
        animation.setRepeatCount(Animation.INFINITE);
        animation.setRepeatMode(RotateAnimation.RESTART);
        animation.setDuration(10000);

        mainLay.startAnimation(animation);
    }

    /**
     * Loops the star in a straight line from (startx, starty) to (-1000, 600) every duration ms.
     * The 100ms fade-in plays once per set start, so the star stays visible during the repeats.
     */
    private void shuttingStar(View view, long duration, float startx, float starty, long delay) {
        ObjectAnimator moveX = ObjectAnimator.ofFloat(view, "translationX", startx, -1000).setDuration(duration);
        ObjectAnimator moveY = ObjectAnimator.ofFloat(view, "translationY", starty, 600).setDuration(duration);
        ObjectAnimator fadeIn = ObjectAnimator.ofFloat(view, "alpha", 0f, 1f).setDuration(100);
        moveX.setRepeatCount(ValueAnimator.INFINITE);
        moveX.setRepeatMode(Animation.RESTART);
        shuttingStarSet = new AnimatorSet();

        moveY.setRepeatCount(ValueAnimator.INFINITE);
        moveY.setRepeatMode(Animation.RESTART);
        moveY.setRepeatCount(ValueAnimator.INFINITE);
        moveY.setRepeatMode(Animation.RESTART);
        shuttingStarSet.playTogether(fadeIn, moveX, moveY);
        if (delay > 0) {
            shuttingStarSet.setStartDelay(delay);
        }
        shuttingStarSet.start();
        loopAnims.add(shuttingStarSet);
    }

    /**
     * Cancels the lamp, star and ring loops, the winning and button sets, and the latest
     * capsule-part set for each view.
     */
    private void finishAnim() {
        if (lampPulse != null) {
            lampPulse.cancel();
        }

        if (shuttingStarSet != null) {
            shuttingStarSet.cancel();
        }

        if (quananima != null) {
            quananima.cancel();
        }
        if (ZJAnimSet != null) {
            ZJAnimSet.cancel();
        }
        if (anniuAnimSet != null) {
            anniuAnimSet.cancel();
        }

        for (Animator anim : loopAnims) {
            anim.cancel();
        }

        Iterator<AnimatorSet> iterator = setMap.values().iterator();
        while (iterator.hasNext()) {
            AnimatorSet set = iterator.next();
            if (set != null) {
                set.cancel();
            }
        }
    }

    private void animaAlph(View view) {
        // Pulses alpha 0.5 to 1 to 0.5 every 1800ms at a linear rate, forever. Each call replaces
        // lampPulse but also adds the animator to loopAnims.
        lampPulse = ObjectAnimator.ofFloat(view, "alpha", 0.5f, 1f, 0.5f).setDuration(1800);
        lampPulse.setRepeatCount(ValueAnimator.INFINITE);
        lampPulse.setInterpolator(lin);
        lampPulse.start();
        loopAnims.add(lampPulse);
    }

}
