/*
 * Builds the logged-in user's home page: a custom list view whose header is the avatar area and
 * whose single row is a menu panel, plus a popup for changing the background. onCreateView
 * inflates the views and sends every tap to onClick. onResume reloads the current user from
 * UserContext and, when logged in, refreshes the unread badge, follower counts, background, avatar
 * and nickname. Taps open another activity, toggle the danmu setting, or start an image flow: the
 * avatar goes through the avatar component, and the background goes through an album pick and then
 * the turn-and-cut crop editor. Both flows get an upload token, upload the bytes, store the
 * returned path on the user, push it with updateUser and cache the returned user as JSON in shared
 * preferences.
 */
package com.evsara.zhongcaomei.index.userpage;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.VolleyError;
import com.facebook.drawee.view.SimpleDraweeView;
import com.google.gson.Gson;
import com.evsara.zhongcaomei.R;
import com.evsara.zhongcaomei.UserContext;
import com.evsara.zhongcaomei.gashapon.GashaponMainActivity;
import com.evsara.zhongcaomei.index.MainActivity;
import com.evsara.zhongcaomei.model.ImageBean;
import com.evsara.zhongcaomei.model.User;
import com.evsara.zhongcaomei.mywidget.UserIndexListView;
import com.evsara.zhongcaomei.mywidget.clickheart.ScreenUtil;
import com.evsara.zhongcaomei.trade.OrderListActivity;
import com.evsara.zhongcaomei.trade.ShoppingCartActivity;
import com.evsara.zhongcaomei.trade.Trade_Address_ListActivity;
import com.evsara.zhongcaomei.trade.coupon.MineCouponListActivity;
import com.evsara.zhongcaomei.trade.good.GoodListActiviy;
import com.evsara.zhongcaomei.usercenter.FensiActivity;
import com.evsara.zhongcaomei.usercenter.MyitemActivity;
import com.evsara.zhongcaomei.usercenter.UserCenterActivity;
import com.evsara.zhongcaomei.usercenter.UserSetActivity;
import com.evsara.zhongcaomei.utils.ACache;
import com.evsara.zhongcaomei.utils.ConfigConstants;
import com.evsara.zhongcaomei.utils.FileUtils;
import com.evsara.zhongcaomei.utils.ImageDownLoader;
import com.evsara.zhongcaomei.utils.InterfaceUri;
import com.evsara.zhongcaomei.utils.SharePreferenceUtil;
import com.evsara.zhongcaomei.utils.Utils;
import com.evsara.zhongcaomei.utils.filetool.HttpHelp;
import com.evsara.zhongcaomei.utils.filetool.HttpInterface;
import com.evsara.zhongcaomei.utils.filetool.XmlHelp;
import com.qiniu.android.http.ResponseInfo;
import com.qiniu.android.storage.UpCompletionHandler;
import com.qiniu.android.storage.UploadManager;

import io.rong.imkit.RongIM;
import io.rong.imlib.model.UserInfo;

import java.lang.ref.WeakReference;
import java.util.Arrays;
import java.util.Random;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONException;
import org.json.JSONObject;
import org.lasque.tusdk.TuSdkGeeV1;
import org.lasque.tusdk.core.TuSdkResult;
import org.lasque.tusdk.core.struct.TuSdkSize;
import org.lasque.tusdk.core.utils.TLog;
import org.lasque.tusdk.impl.activity.TuFragment;
import org.lasque.tusdk.impl.components.TuAvatarComponent;
import org.lasque.tusdk.impl.components.edit.TuEditTurnAndCutFragment;
import org.lasque.tusdk.impl.components.edit.TuEditTurnAndCutOption;
import org.lasque.tusdk.modules.components.TuSdkComponent;
import org.lasque.tusdk.modules.components.TuSdkHelperComponent;

/**
 * Implements the crop-editor delegate so that the background chosen in the album flow comes back,
 * cropped, to onTuEditTurnAndCutFragmentEdited.
 */
public class UserMainFragment extends Fragment implements View.OnClickListener, TuEditTurnAndCutFragment.TuEditTurnAndCutFragmentDelegate {
    private Context context; // 上下文
    /**
     * Set from UserContext in onResume, and only when logged in. It stays null until then, which
     * is why several onClick cases break early and why the upload callbacks need a prior logged-in
     * resume.
     */
    private User user;
    private View parentView; // 父布局
    private TextView ziliaoButton; // 消息按钮
    private ImageView shezhiButton; // 设置按钮

    private RelativeLayout headerLayout;
    /**
     * Inflated once in initView and returned by MyAdapter as the list's only row, so every menu
     * item below is looked up in this view rather than in parentView.
     */
    private View footView; // foot的布局
    private SimpleDraweeView bg; // 主背景
    private SimpleDraweeView headerView; // 头像
    private SimpleDraweeView minHeaderView; // 缩小的頭像背景
    private TextView nickName; // 昵称
    private View topLayout; // toplayout
    /**
     * Read once in onCreateView. Used as the crop size for backgrounds and inside the file name of
     * the saved background.
     */
    private int screenH, screenW; // 屏幕的宽度和高度
    private LayoutInflater inflater;
    private LinearLayout fensiLayout; // 粉丝
    private LinearLayout guanzhuLayout; // 关注
    private TextView fensiNum, guanzhuNum; // 粉丝数和关注数
    private LinearLayout figureLayout; // 身材管理
    private LinearLayout huanfuLayout; // 更换背景
    private LinearLayout danmuLayout; // 开启或关闭弹幕
    private TextView danmuView;
    private LinearLayout qiandaoLayout; // 签到
    private LinearLayout dengjiLayout; // 等级
    private LinearLayout shoppingcartLayout; // 购物车
    private LinearLayout jifenLayout; // 积分
    private SimpleDraweeView downBg; // 下部背景
    private ImageView localBg; // 下部背景
    Timer timer;
    /**
     * Chosen in onResume from the user's background field. initBg reads it to pick between the
     * bundled blurred image and the server image.
     */
    private boolean islocalBg = true; // 是否是本地背景
    private UserIndexListView listView;
    /**
     * Built in initView and shown by the huanfu tap. It is dismissed by its mask and cancel
     * buttons, or by the background upload callbacks.
     */
    private PopupWindow pop = null;
    private LinearLayout ll_popup;
    private ACache mCache;
    private ImageDownLoader imageDownLoader;
    private XmlHelp xmlHelp;
    /**
     * Unread badge. initTongzhiNum shows or hides it, and markMsgAll hides it at once.
     */
    private ImageView tishiView;
    private LinearLayout shedingLayout; // 创建簇
    /**
     * Created in the album tap handler just before the album opens. openTuEditTurnAndCut needs it
     * to present the crop editor when there is no previous fragment to push onto.
     */
    public TuSdkHelperComponent componentHelper; // 相册选择的帮助
    /**
     * Keeps the cropped background from the start of the upload to its completion, so the same
     * bitmap can be saved to the album under a name built from the returned path.
     */
    private Bitmap editedBackground;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // context is the hosting activity. Every later intent, toast and request tag uses it, and
        // getActivity gives null if the fragment is not attached.
        context = getActivity();
        xmlHelp = new XmlHelp(context);
        mCache = ACache.get(context);
        imageDownLoader = new ImageDownLoader(context);
        screenW = UserContext.getInstance().getWidth();
        screenH = UserContext.getInstance().getHeight();
        this.inflater = inflater;
        parentView = inflater.inflate(R.layout.index_user_main, null);
        // Looked up before initView because the badge sits in the outer layout and has no click
        // handler.
        tishiView = (ImageView) parentView.findViewById(R.id.index_bottom_tishi);
        initView();
        return parentView;
    }

    private void initView() {
        bg = (SimpleDraweeView) parentView.findViewById(R.id.index_user_mainbg);
        bg.setHierarchy(ConfigConstants.getGenericDraweeHierarchy(context));
        headerView = (SimpleDraweeView) parentView
                .findViewById(R.id.index_user_headerpic);
        nickName = (TextView) parentView.findViewById(R.id.index_user_nickname);
        minHeaderView = (SimpleDraweeView) parentView
                .findViewById(R.id.index_user_minheader);
        // The small header starts at zero scale, so it is invisible. It is handed to the list view
        // below through setHeaderView.
        minHeaderView.setScaleY(0f);
        minHeaderView.setScaleX(0f);
        topLayout = parentView.findViewById(R.id.index_user_toplay);
        headerLayout = (RelativeLayout) parentView.findViewById(R.id.userpageheader);
        headerView.setOnClickListener(UserMainFragment.this);

        footView = inflater.inflate(R.layout.item_index_user_mid, null);

        downBg = (SimpleDraweeView) parentView
                .findViewById(R.id.index_user_downbg);
        localBg = (ImageView) parentView.findViewById(R.id.index_user_localdownbg);
        // Both candidate lower backgrounds start fully opaque. Each branch of initBg then shows
        // one of them and hides the other.
        downBg.setAlpha(1f);
        localBg.setAlpha(1f);


        TextView mask = (TextView) parentView.findViewById(R.id.index_user_mask);
        mask.setOnClickListener(UserMainFragment.this);

        // The menu row is as tall as the screen minus a 65dp strip and the status bar. For
        // example, 1920 - 195 - 72 = 1653 px when dip2px turns 65dp into 195 px and the status bar
        // is 72 px.
        int heigh = UserContext.getInstance().getHeight()-Utils.dip2px(context,65)-UserContext.getInstance().getStatusHeight();
        AbsListView.LayoutParams params1 = new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, heigh);
        footView.setLayoutParams(params1);

        listView = (UserIndexListView) parentView.findViewById(R.id.index_user_listview);
        listView.setTatolHeight(Utils.dip2px(context, 241));
        // The list header holds two tap targets. The headerpic area adds a floating heart, and the
        // userpage_header_lay area starts the avatar change.
        View listheader = inflater.inflate(R.layout.item_userpage_headerpic, null);
        TextView clickheaderLay = (TextView) listheader.findViewById(R.id.item_userpage_headerpic_lay);
        clickheaderLay.setOnClickListener(UserMainFragment.this);
        listheader.setOnClickListener(UserMainFragment.this);
        TextView tempheader = (TextView) listheader.findViewById(R.id.userpage_header_lay);
        tempheader.setOnClickListener(UserMainFragment.this);
        AbsListView.LayoutParams paramslv = new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, Utils.dip2px(context,255));
        listheader.setLayoutParams(paramslv);
        listView.setHeader(listheader);
        listView.setDividerHeight(0);
        // MyAdapter supplies exactly one row, the footView menu, so the list content is the header
        // plus that panel.
        listView.setAdapter(new MyAdapter());
        // The top bar and the small header are passed to the custom list view, and initBg later
        // passes it whichever lower background is visible.
        listView.setTopLayout(topLayout);
        listView.setHeaderView(minHeaderView);
        listView.removeFoot();
        ziliaoButton = (TextView) parentView.findViewById(R.id.index_user_ziliao);
        ziliaoButton.setOnClickListener(UserMainFragment.this);
        shezhiButton = (ImageView) parentView.findViewById(R.id.index_user_shezhi);
        shezhiButton.setOnClickListener(UserMainFragment.this);

        fensiLayout = (LinearLayout) footView.findViewById(R.id.userpage_fensilayout);
        fensiLayout.setOnClickListener(UserMainFragment.this);
        guanzhuLayout = (LinearLayout) footView.findViewById(R.id.userpage_guanzhulayout);
        guanzhuLayout.setOnClickListener(UserMainFragment.this);
        danmuLayout = (LinearLayout) footView.findViewById(R.id.userpage_danmu);
        danmuView = (TextView) footView.findViewById(R.id.userpage_danmuview);
        danmuLayout.setOnClickListener(UserMainFragment.this);
        qiandaoLayout = (LinearLayout) footView.findViewById(R.id.userpage_qiandao);
        qiandaoLayout.setOnClickListener(UserMainFragment.this);
        dengjiLayout = (LinearLayout) footView.findViewById(R.id.userpage_dengji);
        dengjiLayout.setOnClickListener(UserMainFragment.this);
        shoppingcartLayout = (LinearLayout) footView.findViewById(R.id.userpage_shoppingcart);
        shoppingcartLayout.setOnClickListener(UserMainFragment.this);
        jifenLayout = (LinearLayout) footView.findViewById(R.id.userpage_jifen);
        jifenLayout.setOnClickListener(UserMainFragment.this);
        LinearLayout addressLay = (LinearLayout) footView.findViewById(R.id.userpage_address);
        addressLay.setOnClickListener(UserMainFragment.this);
        huanfuLayout = (LinearLayout) footView.findViewById(R.id.userpage_huanfu);
        huanfuLayout.setOnClickListener(UserMainFragment.this);
        figureLayout = (LinearLayout) footView.findViewById(R.id.userpage_figure);
        figureLayout.setOnClickListener(UserMainFragment.this);

        fensiNum = (TextView) footView.findViewById(R.id.userpage_fensinum);
        guanzhuNum = (TextView) footView.findViewById(R.id.userpage_guanzhunum);
        LinearLayout niudanlayout = (LinearLayout) footView.findViewById(R.id.userpage_niudanlayout);
        niudanlayout.setOnClickListener(UserMainFragment.this);
        LinearLayout coupon = (LinearLayout) footView.findViewById(R.id.userpage_coupon);
        coupon.setOnClickListener(UserMainFragment.this);
        LinearLayout shoucanggood = (LinearLayout) footView.findViewById(R.id.userpage_shoucanggood);
        shoucanggood.setOnClickListener(UserMainFragment.this);

        // 换肤 popup: a picture from the album is cropped and uploaded as the main background.
        View popView = inflater.inflate(R.layout.item_popupwindows, null);
        // Full screen and focusable, so the popup takes every touch while shown. Its mask view
        // covers the area outside ll_popup.
        pop = new PopupWindow(popView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, true);
        // A background drawable is set so the popup reacts to outside touches and the back key on
        // older platform versions.
        pop.setBackgroundDrawable(new BitmapDrawable());
        ll_popup = (LinearLayout) popView.findViewById(R.id.ll_popup);
        // Shared by the mask and the cancel button. Besides dismissing, it clears the slide-in
        // animation that the huanfu tap starts on ll_popup.
        View.OnClickListener closePop = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                pop.dismiss();
                ll_popup.clearAnimation();
            }
        };
        popView.findViewById(R.id.pop_maskBg).setOnClickListener(closePop);
        popView.findViewById(R.id.item_popupwindows_cancel).setOnClickListener(closePop);
        popView.findViewById(R.id.item_popupwindows_Photo).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // componentHelper has to exist before the album returns, because
                // openTuEditTurnAndCut uses it when there is no lastFragment.
                componentHelper = new TuSdkHelperComponent(getActivity());
                TuSdkGeeV1.albumCommponent(getActivity(), new TuSdkComponent.TuSdkComponentDelegate() {
                    @Override
                    public void onComponentFinished(TuSdkResult result, Error error, TuFragment lastFragment) {
                        // The picked photo goes on to the crop editor, whose result comes back
                        // through this fragment's delegate methods.
                        openTuEditTurnAndCut(result, error, lastFragment);
                    }
                }).showComponent();
            }
        });
    }

    /**
     * Called from onResume only after user and islocalBg are set; getnum, initBg, initHeader and
     * the nickname line all read them.
     */
    private void initdata() {
        boolean isopen = UserContext.getInstance().getDanmuOpen();

        // Follower counts load asynchronously, and the text views change only when the callbacks
        // arrive.
        getnum();

        // The label follows the in-memory danmu flag, which the danmu tap keeps in step with the
        // saved setting.
        if (isopen) {
            danmuView.setText("on");
        } else {
            danmuView.setText("off");
        }

        if (UserContext.getInstance().getIslogin()) {
            initBg();
            initHeader();

            // A sex of "female" appends ♀. Any other value, null included, appends ♂; for example,
            // nickname "abc" with sex "male" shows "abc  ♂".
            nickName
                    .setText("female".equals(user.getSex()) ? user.getNickname() + "  \u2640" : user.getNickname() + "  \u2642");

        }
    }

    /**
     * 获取未读通知数
     */
    private void initTongzhiNum() {
        // Does nothing when logged out, so the badge keeps its last state.
        if (UserContext.getInstance().getIslogin()) {
            // The id comes from UserContext rather than the user field, because onResume calls
            // this before assigning that field.
            HttpHelp.getInstance().getMsgNotReadCount(UserContext.getInstance().getCurrentUser().getId(), new HttpInterface.onGetMsgNotReadCountListener() {
                @Override
                public void onGetDone(int count, VolleyError error) {
                    // A positive server count shows the badge. Zero or a negative count falls back
                    // to the local chat unread count: count -1 with 2 chat unread shows it, and
                    // count 0 with 0 chat unread hides it.
                    if (count != 0) {
                        if (count > 0) {
                            // 有未读消息
                            tishiView.setVisibility(View.VISIBLE);
                        } else {
                            if (UserContext.getInstance().getRcUnReadCount() > 0) {
                                tishiView.setVisibility(View.VISIBLE);
                            } else {
                                tishiView.setVisibility(View.INVISIBLE);
                            }
                        }
                    } else {
                        if (UserContext.getInstance().getRcUnReadCount() > 0) {
                            tishiView.setVisibility(View.VISIBLE);
                        } else {
                            tishiView.setVisibility(View.INVISIBLE);
                        }
                    }
                }
            }, context.getClass().getSimpleName());
        }
    }

    /**
     * Hides the badge right away without waiting for the mark-read request to finish.
     */
    private void markMsgAll() {
        HttpHelp.getInstance().markMsgReadALL(context.getClass().getSimpleName());
        tishiView.setVisibility(View.INVISIBLE);
    }

    @Override
    public void onResume() {
        super.onResume();
        // When logged out, all refresh work is skipped, leaving user and the views as the last
        // logged-in resume left them.
        if (UserContext.getInstance().getIslogin()) {
            initTongzhiNum();
            user = UserContext.getInstance().getCurrentUser();
            // A literal "null" string counts as an empty background, so both lead to the bundled
            // image.
            if ("null".equals(user.getBackground()) || TextUtils.isEmpty(user.getBackground())) {
                islocalBg = true;
            } else {
                islocalBg = false;
            }
            // Must come after the assignments above, since initBg and initHeader read both user
            // and islocalBg.
            initdata();
        }

    }

    private void initHeader() {
        // A missing avatar, empty or the literal "null", shows a bundled resource on both the
        // large and the small header view.
        if ("null".equals(user.getHeadimg()) || TextUtils.isEmpty(user.getHeadimg())) {
            headerView.setImageURI(Uri.parse(InterfaceUri.schemeUri
                    + "2130903317"));
            minHeaderView.setImageURI(Uri.parse(InterfaceUri.schemeUri
                    + "2130903317"));
        } else {
            String headimg;
            // Full http URLs are used as given. A bare key gets the server prefix, a slash and a
            // size suffix built for 70dp; for example, key abc.jpg becomes server/abc.jpg plus
            // that suffix.
            if (Utils.isHttp(user.getHeadimg())) {
                headimg = user.getHeadimg();
            } else {
                headimg = InterfaceUri.QINIUSERVER + "/" + user.getHeadimg() + InterfaceUri.QINIUHEADIMG(Utils.dip2px(context, 70));
            }
            headerView.setImageURI(Uri.parse(headimg));
            minHeaderView.setImageURI(Uri.parse(headimg));
        }
    }

    /**
     * Sends two independent requests: type 1 fills the fans count and type 2 fills the follow
     * count. It needs user set, so it must run after a logged-in onResume.
     */
    public void getnum() {
        if (UserContext.getInstance().getIslogin()) {
            HttpHelp.getInstance().getNumFensiOrGuanzhu(user.getId(), 1, new HttpInterface.onGetFensiOrGuanzhuNumListener() {
                @Override
                public void onGetdone(int num, VolleyError error) {
                    // num + "" turns the count into text, so 12 becomes "12".
                    fensiNum.setText(num + "");
                }
            }, context.getClass().getSimpleName());
            HttpHelp.getInstance().getNumFensiOrGuanzhu(user.getId(), 2, new HttpInterface.onGetFensiOrGuanzhuNumListener() {
                @Override
                public void onGetdone(int num, VolleyError error) {
                    guanzhuNum.setText(num + "");
                }
            }, context.getClass().getSimpleName());
        }
    }

    /**
     * 模糊处理图片后显示到指定的ImageView，并回收原图
     *
     * @param imageView
     * @param bmp
     */
    private void getBlurBit(final ImageView imageView, final Bitmap bmp) {
        // Blurs through a listener callback, then recycles bmp once the blurred copy is shown.
        // Callers must not use bmp after passing it here.
        Utils.getFastBlurBit(bmp, 6, 10, new Utils.OnGetBlurBitListener() {
            @Override
            public void onDone(Bitmap bitmap) {
                if (bitmap != null && imageView != null) {
                    imageView.setImageBitmap(bitmap);
                }
                // The check prevents recycling a null source or recycling it twice.
                if (bmp != null && !bmp.isRecycled()) {
                    bmp.recycle();
                }
            }
        });
    }

    @Override
    public void onClick(View v) {
        // One switch handles every view wired in initView. Cases that need a user id break early
        // while user is still null, that is, before any logged-in resume.
        switch (v.getId()) {
            case R.id.userpage_fensilayout:
                if (user == null) break;
                Intent fensiIntent = new Intent();
                fensiIntent.putExtra("userid", user.getId());
                // action 1 here and action 2 below open the same activity, with the same 1 and 2
                // that getnum uses for the two counts.
                fensiIntent.putExtra("action", 1);
                fensiIntent.setClass(context, FensiActivity.class);
                startActivity(fensiIntent);
                break;
            case R.id.userpage_guanzhulayout:
                if (user == null) break;
                Intent guanzhuIntent = new Intent();
                guanzhuIntent.putExtra("userid", user.getId());
                guanzhuIntent.putExtra("action", 2);
                guanzhuIntent.setClass(context, FensiActivity.class);
                startActivity(guanzhuIntent);
                break;
            case R.id.userpage_jifen:
                Intent jifenIntent = new Intent();
                jifenIntent.setClass(context, OrderListActivity.class);
                startActivity(jifenIntent);
                break;
            case R.id.userpage_shoppingcart:
                Intent shopppingCartIntent = new Intent();
                shopppingCartIntent.setClass(context, ShoppingCartActivity.class);
                startActivity(shopppingCartIntent);
                break;
            case R.id.userpage_coupon:
                Intent couponIntent = new Intent();
                couponIntent.setClass(context, MineCouponListActivity.class);
                startActivity(couponIntent);
                break;
            case R.id.userpage_address:
                Intent addressIntent = new Intent();
                addressIntent.setClass(context, Trade_Address_ListActivity.class);
                startActivity(addressIntent);
                break;
            case R.id.userpage_shoucanggood:
                Intent goodIntent = new Intent();
                goodIntent.putExtra("action", 2); // 我収藏的
                goodIntent.setClass(context, GoodListActiviy.class);
                startActivity(goodIntent);
                break;
            case R.id.userpage_figure:
                if (user == null) break;
                Intent figureIntent = new Intent();
                figureIntent.putExtra("userid", user.getId());
                figureIntent.setClass(context, UserCenterActivity.class);
                startActivity(figureIntent);
                break;
            case R.id.userpage_niudanlayout:
                Intent niudanIntent = new Intent();
                niudanIntent.setClass(context, GashaponMainActivity.class);
                startActivity(niudanIntent);
                break;
            case R.id.userpage_shoucanglayout:
                if (user == null) break;
                Intent shoucangIntent = new Intent();
                shoucangIntent.putExtra("userid", user.getId());
                shoucangIntent.putExtra("action", 1);
                shoucangIntent.setClass(context, MyitemActivity.class);
                startActivity(shoucangIntent);
                break;
            case R.id.userpage_danmu:
                // The flag is saved through xmlHelp and mirrored in UserContext, so the stored
                // value and the value initdata reads flip together, from on to off or back.
                boolean isopen = UserContext.getInstance().getDanmuOpen();
                if (isopen) {
                    // 关闭
                    xmlHelp.saveDanmuSetting(false);
                    UserContext.getInstance().setDanmuOpen(false);
                    danmuView.setText("off");
                    Toast.makeText(getActivity(), "弹幕引擎已关闭...", Toast.LENGTH_LONG).show();
                } else {
                    // 打开
                    xmlHelp.saveDanmuSetting(true);
                    UserContext.getInstance().setDanmuOpen(true);
                    danmuView.setText("on");
                    Toast.makeText(getActivity(), "恭喜开启新世界的大门~快去首页看看吧~", Toast.LENGTH_SHORT).show();
                }
                break;
            case R.id.userpage_qiandao:
                Intent qiandaoIntent = new Intent();
                qiandaoIntent.setClass(context, Calendar_MainAcitivy.class);
                startActivity(qiandaoIntent);
                break;
            case R.id.userpage_dengji:
                if (user == null) break;
                Intent dengjiIntent = new Intent();
                dengjiIntent.putExtra("userid", user.getId());
                dengjiIntent.setClass(context, LevelActivity.class);
                startActivity(dengjiIntent);
                break;
            case R.id.userpage_huanfu:
                // The slide-in animation starts on ll_popup before the popup appears at the bottom
                // of parentView.
                ll_popup.startAnimation(AnimationUtils.loadAnimation(
                        getActivity(), R.anim.activity_translate_in));
                pop.showAtLocation(parentView, Gravity.BOTTOM, 0, 0);
                break;
            case R.id.index_user_shezhi:
                UserContext.getInstance().animationShowSetting(getActivity(), UserSetActivity.class);
                break;
            case R.id.index_user_ziliao:
                if (user == null) break;
                // All messages are marked read before the message screen opens. The badge is
                // hidden now, and the next onResume's initTongzhiNum decides it again.
                markMsgAll();
                Intent ziliaoInten = new Intent();
                ziliaoInten.putExtra("userid", user.getId());
                ziliaoInten.setClass(context, MessageActivity.class);
                startActivity(ziliaoInten);
                break;
            case R.id.item_userpage_headerpic_lay:
                // Any earlier timer is cancelled before a new one is scheduled, so at most one is
                // pending.
                if (timer != null) {
                    timer.cancel();
                }
                timer = null;
                timer = new Timer();
                timer.schedule(new TimerTask() {
                    @Override
                    public void run() {
                    }
                }, 2000);
                // y is the screen height in pixels minus MainActivity.pointY, e.g. 1920 - 500 =
                // 1420.
                final float y = ScreenUtil.getScreenHeightInPx(context) - MainActivity.pointY;
                MainActivity.heartLayout.post(new Runnable() {
                    @Override
                    public void run() {
                        // nextInt(76) picks an index from 0 to 75 into Utils.pic for the heart
                        // image, and the heart is added on the heart layout's own thread queue
                        // through post.
                        MainActivity.heartLayout.addHeart(Utils.pic[new Random()
                                .nextInt(76)], MainActivity.pointX, y);
                    }
                });
                break;
            case R.id.userpage_header_lay:
                if (user == null) break;
                // user is needed because the upload callbacks write the new avatar path onto it.
                updateHeaderPic();
                break;
            default:
                break;
        }
    }

    /**
     * 更改头像
     */
    private void updateHeaderPic() {
        // Clears the whole ACache, not only images, before the avatar component opens.
        mCache.clear(); // 删除缓存的图片
        TuAvatarComponent component = TuSdkGeeV1.avatarCommponent(getActivity(), new TuSdkComponent.TuSdkComponentDelegate() {

            @Override
            public void onComponentFinished(TuSdkResult result, Error error, TuFragment lastFragment) {
                // A cancelled or empty result leaves the user untouched.
                if (result == null || result.image == null) return;
                // Because the token is cleared here, the check below fails, and the else branch
                // fetches a fresh upload token before every avatar upload.
                user.setUptoken("");
                if (user.getUptoken() != null && !"".equals(user.getUptoken())) {
                    final ImageBean imageBean = new ImageBean();
                    imageBean.setBitmap(result.image);
                    imageBean.getBitmap(new ImageBean.onBitmapLoadListener() {
                        @Override
                        public void onBitmapLoad(byte[] result) {
                            UploadManager uploadManager = UserContext.getInstance().getUploadManager();
                            uploadManager.put(result, null, user.getUptoken(), new UpCompletionHandler() {
                                @Override
                                public void complete(String key, ResponseInfo info, JSONObject response) {
                                    try {
                                        if (response != null) {
                                            user.setHeadimg(response.getString("path"));
                                            updateUser(user, 5);
                                        } else {
                                            user.setUptoken("");
                                            UserContext.getInstance().getCurrentUser().setUptoken("");
                                            Toast.makeText(context, "权限获取失败,请重试", Toast.LENGTH_SHORT).show();
                                        }
                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                    }
                                }
                            }, null);
                        }
                    });
                } else {
                    final ImageBean imageBean = new ImageBean();
                    imageBean.setBitmap(result.image);
                    // The fetched token is stored on UserContext's current user, and then the
                    // bitmap is encoded to bytes for the upload.
                    HttpHelp.getInstance().getUptoken(new HttpInterface.onUptokenGetListener() {
                        @Override
                        public void onGetDone(String upToken, VolleyError error) {
                            UserContext.getInstance().getCurrentUser().setUptoken(upToken);
                            imageBean.getBitmap(new ImageBean.onBitmapLoadListener() {
                                @Override
                                public void onBitmapLoad(byte[] result) {
                                    UploadManager uploadManager = UserContext.getInstance().getUploadManager();
                                    // Uploads the bytes with no key, and the path field of the
                                    // returned JSON becomes the new avatar.
                                    uploadManager.put(result, null, user.getUptoken(), new UpCompletionHandler() {
                                        @Override
                                        public void complete(String key, ResponseInfo info, JSONObject response) {
                                            try {
                                                if (response != null) {
                                                    user.setHeadimg(response.getString("path"));
                                                    // Action 5 selects the branch in updateUser's
                                                    // callback that redraws the header and refreshes the
                                                    // chat cache.
                                                    updateUser(user, 5);
                                                } else {
                                                    // A null response clears the token on both user
                                                    // objects so the next attempt requests a new one. A
                                                    // missing path field throws JSONException, which is
                                                    // only printed.
                                                    user.setUptoken("");
                                                    UserContext.getInstance().getCurrentUser().setUptoken("");
                                                    Toast.makeText(context, "权限获取失败,请重试", Toast.LENGTH_SHORT).show();
                                                }
                                            } catch (JSONException e) {
                                                e.printStackTrace();
                                            }
                                        }
                                    }, null);
                                }
                            });
                        }
                    }, context.getClass().getSimpleName());
                }
            }
        });
        // These filter names are handed, as given, to the camera's filter group.
        String[] filters = new String[]{"SkinNature", "SkinPink", "SkinJelly", "SkinNoir", "SkinRuddy", "SkinPowder", "SkinSugar"};
        component.componentOption().cameraOption().setFilterGroup(Arrays.asList(filters));
        // The edited avatar is not saved to the album, and the component closes itself once it
        // completes.
        component.componentOption().editTurnAndCutOption().setSaveToAlbum(false);

        component.setAutoDismissWhenCompleted(true).showComponent();
    }

    /**
     * 背景的设置
     */
    private void initBg() {
        // Does nothing if context is null, so neither lower background changes visibility.
        if (context != null) {
            if (islocalBg) {
                bg.setImageURI(Uri.parse(InterfaceUri.schemeUri
                        + "2130903315"));
                // The bundled image is decoded, blurred into localBg, and recycled by getBlurBit
                // after blurring.
                Bitmap bitmap = BitmapFactory.decodeResource(context.getResources(),
                        R.mipmap.morenbeijing);
                WeakReference<Bitmap> bgbit = new WeakReference<Bitmap>(bitmap);
                getBlurBit(localBg, bgbit.get());
                // Whichever view is made visible is also the one handed to the list view.
                listView.setBgView(localBg);
                downBg.setVisibility(View.GONE);
                localBg.setVisibility(View.VISIBLE);
            } else {
                // The background key is appended directly to the server prefix. The lower view
                // gets the server-side blur suffix, and the main view gets the plain URL.
                String bgurl = InterfaceUri.QINIUSERVER + user.getBackground();
                downBg.setImageURI(Uri.parse(bgurl + InterfaceUri.QINIUBLUR(15, 10)));
                bg.setImageURI(Uri.parse(bgurl));
                listView.setBgView(downBg);
                downBg.setVisibility(View.VISIBLE);
                localBg.setVisibility(View.GONE);
            }
        }
    }

    /**
     * A fixed one-row adapter. getView returns the same footView for the only position and ignores
     * convertView, so the menu panel is never rebuilt.
     */
    private class MyAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return 1;
        }

        @Override
        public Object getItem(int position) {
            return null;
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            return footView;
        }
    }

    /**
     * Stops when the album gave no result or an error. Otherwise it opens the crop editor with
     * filters on, cropping to screenW by screenH (e.g. 1080 x 1920) and removing the temp file
     * after saving.
     */
    private void openTuEditTurnAndCut(final TuSdkResult result, final Error error, final TuFragment lastFragment) {
        if (result == null || error != null) return;
        TuEditTurnAndCutOption option = new TuEditTurnAndCutOption();
        option.setEnableFilters(true);
        // 裁切尺寸
        option.setCutSize(new TuSdkSize(screenW, screenH));
        // 临时文件 (如开启该项，保存结果后临时文件将被移除)
        option.setAutoRemoveTemp(true);

        TuEditTurnAndCutFragment fragment = option.fragment();
        // Passes the picked image's record to the editor and makes this fragment its delegate for
        // the edited result.
        fragment.setImageSqlInfo(result.imageSqlInfo);
        fragment.setDelegate(this);

        // With no album fragment to push onto, the editor is presented as a modal through
        // componentHelper, which the album tap handler created.
        if (lastFragment == null) {
            componentHelper.presentModalNavigationActivity(fragment);
        } else {
            // 压入上一个页面的导航堆栈
            lastFragment.pushFragment(fragment);
        }
    }

    /**
     * Receives the cropped background. Unlike the avatar flow, it reuses the stored upload token
     * when there is one and fetches a new token only when that token is null or empty. Both
     * branches then upload the same way.
     */
    @Override
    public void onTuEditTurnAndCutFragmentEdited(final TuEditTurnAndCutFragment fragment, TuSdkResult result) {
        TLog.d("onTuEditTurnAndCutFragmentEdited: %s", result);
        if (result.image != null) {
            if (user.getUptoken() != null && !"".equals(user.getUptoken())) {
                final ImageBean imageBean = new ImageBean();
                imageBean.setBitmap(result.image);
                // Kept in a field so the upload callback can still save this exact bitmap after
                // the bytes are sent.
                editedBackground = result.image;
                imageBean.getBitmap(new ImageBean.onBitmapLoadListener() {
                    @Override
                    public void onBitmapLoad(byte[] result) {
                        UploadManager uploadManager = UserContext.getInstance().getUploadManager();
                        uploadManager.put(result, null, user.getUptoken(), new UpCompletionHandler() {
                            @Override
                            public void complete(String key, ResponseInfo info, JSONObject response) {
                                try {
                                    if (response != null) {
                                        // The returned path becomes the main background. The
                                        // cropped bitmap is saved under the crop-size URL with
                                        // every non-word character removed, so
                                        // .../bg.jpg?imageView2/1/w/1080/h/1920 becomes
                                        // ...bgjpgimageView21w1080h1920.
                                        user.setMainBackground(response.getString("path"));
                                        String mImageUrl = InterfaceUri.QINIUSERVER + user.getMainBackground() + "?imageView2/1/w/" + screenW + "/h/" + screenH;
                                        FileUtils.saveBitmapAlbum(editedBackground, mImageUrl.replaceAll("[^\\w]", ""));
                                        // The overload that takes the fragment sends action 3 and,
                                        // on success, closes the popup and the editor.
                                        updateUser(user, fragment);
                                    } else {
                                        // On a null response the token is cleared so the next try
                                        // fetches a new one. The popup closes at once, and the
                                        // editor does too unless it is showing its result preview.
                                        user.setUptoken("");
                                        UserContext.getInstance().getCurrentUser().setUptoken("");
                                        Toast.makeText(getActivity(), "权限获取失败,请重试", Toast.LENGTH_SHORT).show();
                                        pop.dismiss();
                                        ll_popup.clearAnimation();
                                        if (fragment != null && !fragment.isShowResultPreview()) {
                                            fragment.hubDismissRightNow();
                                            fragment.dismissActivityWithAnim();
                                        }
                                    }
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }

                            }
                        }, null);
                    }
                });
            } else {
                final ImageBean imageBean = new ImageBean();
                imageBean.setBitmap(result.image);
                editedBackground = result.image;
                // With no usable token, one is fetched and stored on UserContext's current user,
                // and the upload then runs as in the branch above.
                HttpHelp.getInstance().getUptoken(new HttpInterface.onUptokenGetListener() {
                    @Override
                    public void onGetDone(String upToken, VolleyError error) {
                        UserContext.getInstance().getCurrentUser().setUptoken(upToken);
                        imageBean.getBitmap(new ImageBean.onBitmapLoadListener() {
                            @Override
                            public void onBitmapLoad(byte[] result) {
                                UploadManager uploadManager = UserContext.getInstance().getUploadManager();
                                uploadManager.put(result, null, user.getUptoken(), new UpCompletionHandler() {
                                    @Override
                                    public void complete(String key, ResponseInfo info, JSONObject response) {
                                        try {
                                            if (response != null) {
                                                user.setMainBackground(response.getString("path"));
                                                String mImageUrl = InterfaceUri.QINIUSERVER + user.getMainBackground() + "?imageView2/1/w/" + screenW + "/h/" + screenH;
                                                FileUtils.saveBitmapAlbum(editedBackground, mImageUrl.replaceAll("[^\\w]", ""));
                                                updateUser(user, fragment);
                                            } else {
                                                user.setUptoken("");
                                                UserContext.getInstance().getCurrentUser().setUptoken("");
                                                Toast.makeText(getActivity(), "权限获取失败,请重试", Toast.LENGTH_SHORT).show();
                                                pop.dismiss();
                                                ll_popup.clearAnimation();
                                                if (fragment != null && !fragment.isShowResultPreview()) {
                                                    fragment.hubDismissRightNow();
                                                    fragment.dismissActivityWithAnim();
                                                }
                                            }
                                        } catch (JSONException e) {
                                            e.printStackTrace();
                                        }

                                    }
                                }, null);
                            }
                        });
                    }
                }, context.getClass().getSimpleName());
            }
        } else {
            // A null edited image is only logged, and the popup stays open.
            Log.i("TAG", "-->bit is null  upload bg");
        }
    }

    @Override
    public boolean onTuEditTurnAndCutFragmentEditedAsync(TuEditTurnAndCutFragment fragment, TuSdkResult result) {
        return false;
    }

    /**
     * Component errors are ignored, and nothing is shown to the user.
     */
    @Override
    public void onComponentError(TuFragment fragment, TuSdkResult result, Error error) {
    }


    /**
     * Background update, always sent with action 3. On success it closes the popup, closes the
     * editor unless it is showing its preview, and stores the server's returned user as JSON under
     * intent_userjson. On error it only shows a toast.
     */
    private void updateUser(final User tuser, final TuEditTurnAndCutFragment fragment) {
        HttpHelp.getInstance().updateUser(tuser, 3, new HttpInterface.onUpdateUserListener() {
            @Override
            public void onUpdateDone(User user, VolleyError error) {
                if (error == null) {
                    Toast.makeText(getActivity(), "修改成功", Toast.LENGTH_SHORT).show();
                    pop.dismiss();
                    ll_popup.clearAnimation();
                    if (fragment != null && !fragment.isShowResultPreview()) {
                        fragment.hubDismissRightNow();
                        fragment.dismissActivityWithAnim();
                    }
                    Gson gson = new Gson();
                    String userJson = gson.toJson(user);
                    SharePreferenceUtil.getInstance(context).saveSharedPreferences(
                            "intent_userjson", userJson);
                } else {
                    Toast.makeText(getActivity(), "修改失败", Toast.LENGTH_SHORT).show();
                }
            }
        }, context.getClass().getSimpleName());
    }

    /**
     * Generic update with the caller's action. For action 5 it redraws the avatar and refreshes
     * the chat SDK's cached user info. Every success stores the returned user JSON under
     * intent_userjson, and a failure toasts only for action 5.
     */
    private void updateUser(final User tuser, final int action) {
        HttpHelp.getInstance().updateUser(tuser, action, new HttpInterface.onUpdateUserListener() {

            @Override
            public void onUpdateDone(User user, VolleyError error) {
                if (error == null) {
                    if (action == 5) {
                        // initHeader reads the user field, whose headimg was already set to the
                        // uploaded path before this request.
                        initHeader();
                        // The chat cache entry takes its id and nickname from UserContext and its
                        // image from the server's returned user, with a 150 size suffix.
                        UserInfo userInfo = new UserInfo(UserContext.getInstance().getCurrentUser().getId(), UserContext.getInstance().getCurrentUser().getNickname(), Uri.parse(InterfaceUri.QINIUSERVER + user.getHeadimg() + InterfaceUri.QINIUHEADIMG(150)));
                        RongIM.getInstance().refreshUserInfoCache(userInfo);
                    }
                    Gson gson = new Gson();
                    String userJson = gson.toJson(user);
                    SharePreferenceUtil.getInstance(context).saveSharedPreferences(
                            "intent_userjson", userJson);
                    Toast.makeText(context, "修改成功", Toast.LENGTH_SHORT).show();
                } else {
                    if (action == 5)
                        Toast.makeText(context, "修改失败了...", Toast.LENGTH_SHORT)
                                .show();
                }
            }
        }, context.getClass().getSimpleName());
    }
}
