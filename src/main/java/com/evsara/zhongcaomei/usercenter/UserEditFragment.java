/*
 * Shows a user's profile in editable form and saves it to the server. The user comes from the
 * fragment arguments or is fetched by id, then initData fills the labels, the background picture,
 * a four-by-two picture wall and the fan and follow counts. Each text row switches between a label
 * and an edit box and raises a flag, and initInfo lowers all flags again. Save runs a callback
 * chain in which each step starts only if the one before succeeds: delete the old wall pictures,
 * upload the current list, register the uploaded list, then send the flagged text fields in one
 * JSON request. The background picture is saved on its own path: album picker, TuSdk crop, upload
 * token, Qiniu upload, then updateUser.
 */
package com.evsara.zhongcaomei.usercenter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.VolleyError;
import com.facebook.drawee.view.SimpleDraweeView;
import com.google.gson.Gson;
import com.evsara.zhongcaomei.R;
import com.evsara.zhongcaomei.UserContext;
import com.evsara.zhongcaomei.index.upload.PicSelectActivity;
import com.evsara.zhongcaomei.login.interfacetool.BackHandledFragment;
import com.evsara.zhongcaomei.model.ImageBean;
import com.evsara.zhongcaomei.model.ImageModel;
import com.evsara.zhongcaomei.model.User;
import com.evsara.zhongcaomei.mywidget.MyDialog;
import com.evsara.zhongcaomei.mywidget.WheelView;
import com.evsara.zhongcaomei.mywidget.uc_draggridview.UCScrollLayout;
import com.evsara.zhongcaomei.mywidget.uc_draggridview.adpter.UCScrollAdapter;
import com.evsara.zhongcaomei.utils.ACache;
import com.evsara.zhongcaomei.utils.InterfaceUri;
import com.evsara.zhongcaomei.utils.MyBimp;
import com.evsara.zhongcaomei.utils.SharePreferenceUtil;
import com.evsara.zhongcaomei.utils.Utils;
import com.evsara.zhongcaomei.utils.filetool.HttpHelp;
import com.evsara.zhongcaomei.utils.filetool.HttpInterface;
import com.qiniu.android.http.ResponseInfo;
import com.qiniu.android.storage.UpCompletionHandler;
import com.qiniu.android.storage.UploadManager;

import io.rong.imkit.RongIM;
import io.rong.imlib.model.UserInfo;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;
import org.lasque.tusdk.TuSdkGeeV1;
import org.lasque.tusdk.core.TuSdk;
import org.lasque.tusdk.core.TuSdkResult;
import org.lasque.tusdk.core.struct.TuSdkSize;
import org.lasque.tusdk.impl.activity.TuFragment;
import org.lasque.tusdk.impl.components.edit.TuEditTurnAndCutFragment;
import org.lasque.tusdk.impl.components.edit.TuEditTurnAndCutOption;
import org.lasque.tusdk.modules.components.TuSdkComponent;
import org.lasque.tusdk.modules.components.TuSdkHelperComponent;

/**
 * Profile editor that is both the click listener for its own rows and popups and the delegate that
 * receives the cropped background image from the TuSdk crop screen.
 */
public class UserEditFragment extends BackHandledFragment implements View.OnClickListener, TuEditTurnAndCutFragment.TuEditTurnAndCutFragmentDelegate {
    /**
     * 父布局
     */
    private View parentView;
    /**
     * 顶部布局
     */
    private RelativeLayout topLayout;
    /**
     * 标题栏
     */
    private TextView topView;

    /**
     * 昵称栏
     */
    private RelativeLayout nicknameLayout, sexLayout, xingzuoLayout, locationLayout, aihaoLayout, qianmingLayout;


    /**
     * 个人信息等
     */

    /*
    关注数量
     */
    private TextView guanzhuNumView;
    /*
    粉丝数量
     */
    private TextView fensiNumView;
    /*
    签名
     */
    private TextView qianmingView;
    /*
    兴趣
     */
    private TextView xingquView;

    /**
     * 内容栏
     */
    /**
     * 呢称
     */
    private TextView nickNameView, sexView, xingzuoView, locationView;
    /**
     * Edit boxes that replace the matching labels while a field is marked for editing; initInfo
     * hides them all again.
     */
    private EditText nicknameEdit, locationEdit, aihaoEdit, qianmingEdit;
    /**
     * Each is* flag is true only while its field is marked for saving. updateInfo sends only the
     * flagged fields, and initInfo resets every flag to false after data loads or a save succeeds.
     */
    private boolean isnickname = false;
    private boolean issex = false;
    private boolean isxingzuo = false;
    private boolean islocation = false;
    private boolean isaihao = false;
    private boolean isqianming = false;
    /**
     * Index into Utils.XINGZUO. initInfo sets it from the stored value, and the wheel sets it to
     * the selected index minus 2. It is sent as the "sign" value.
     */
    private int xingzuo = 0;

    /**
     * Id used in every request in this class. It is read from the arguments only while it is still
     * empty.
     */
    private String userId;
    /**
     * 背景pic
     */
    private SimpleDraweeView bgPic;

    /**
     * 更换显示栏
     */
    private TextView changeBgButton;
    /*
    取消，保存
     */
    private TextView cancelButton, saveButton;


    /**
     * Picture wall laid out by initGridciew as four columns by two rows. It is given the scroll
     * view so the two can work together.
     */
    private UCScrollLayout gridView;
    private LinearLayout.LayoutParams gridviewParams;
    private UCScrollAdapter adapter;
    /**
     * Working list of wall pictures. Before each picker launch and each save it is replaced by the
     * adapter's current list, so reorders made in the grid are kept. onActivityResult appends new
     * picks to it.
     */
    ArrayList<ImageBean> list = new ArrayList<>();
    private ScrollView scrollView;

    /**
     * Supplied by the host. The cancel button calls it directly, so it has to be set before that
     * button can be tapped.
     */
    private OnCancelOnclickListener onCancelOnclickListener;

    public User getUser() {
        return user;
    }

    /**
     * onCreateView replaces this value with the argument user when arguments exist and userId is
     * still empty. In that case a value set here before the view is created does not survive.
     */
    public void setUser(User user) {
        this.user = user;
    }

    /**
     * 用户实体类
     */
    private User user;

    public void setOnCancelOnclickListener(OnCancelOnclickListener onCancelOnclickListener) {
        this.onCancelOnclickListener = onCancelOnclickListener;
    }

    /**
     * 弹出选择框
     */
    private PopupWindow pop = null;
    /**
     * Sliding panel inside the background popup. It is animated in when the popup opens, and its
     * animation is cleared whenever the popup closes.
     */
    private LinearLayout ll_popup;
    private Context context;

    /**
     * Puts the user and id into the arguments. The user may be null, in which case initView
     * fetches it by id instead.
     */
    public static UserEditFragment newInstance(User user, String userid) {
        Bundle bundle = new Bundle();
        bundle.putString("userid", userid);
        bundle.putSerializable("user", user);
        UserEditFragment fragmentMain = new UserEditFragment();
        fragmentMain.setArguments(bundle);
        return fragmentMain;
    }

    /**
     * Screen width taken from UserContext. It sets the grid cell size and the width of the
     * background crop.
     */
    private int sWidth;
    private LayoutInflater inflater;
    /**
     * Full-screen popup holding the star-sign wheel. It is built once in initXingzuoPop and reused
     * for every later opening.
     */
    private PopupWindow xingzuoPop;
    private LinearLayout xingzuoPopLayout;


    /**
     * context, mCache and inflater are stored first because initPop and initXingzuoPop inflate
     * their layouts through this inflater. The background crop size is screen width by 500dp.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        context = getActivity();
        mCache = ACache.get(context);
        this.inflater = inflater;
        sWidth = UserContext.getInstance().getWidth();
        parentView = inflater.inflate(R.layout.usercenter_edit_fragment_main, null);
        picHeigh = Utils.dip2px(context, 500);
        float density = context
                .getResources()
                .getDisplayMetrics().density;
        picWidth = sWidth;
        Bundle bundle = getArguments();
        // Arguments are read only while userId is empty. If the view is created again, the
        // existing id and user are kept and not overwritten by the arguments.
        if (null != bundle && TextUtils.isEmpty(userId)) {
            this.user = (User) bundle.getSerializable("user");
            this.userId = bundle.getString("userid");
        }
        initView();
        return parentView;
    }

    /**
     * Looks up and wires every view. Both popups are built before any data is shown. The user
     * object is then rendered directly when present, or fetched by id.
     */
    private void initView() {
        scrollView = (ScrollView) parentView.findViewById(R.id.useredit_scrollview);
        bgPic = (SimpleDraweeView) parentView.findViewById(R.id.usercenter_main_pic);
        bgPic.setOnClickListener(this);
        gridView = (UCScrollLayout) parentView.findViewById(R.id.item_usercenter_edit_gridview);
        gridView.setScrollView(scrollView);
        // Opens the picture picker and passes it the current picture count as "num". The picks
        // come back through onActivityResult under request 1001.
        gridView.setOnUCItemOnclickListener(new UCScrollLayout.OnUCItemOnclickListener() {
            @Override
            public void onClick(View view) {
                // The list is refreshed from the adapter so the count reflects pictures added or
                // removed in the grid.
                list = adapter.getmList();
                int len = list.size();
                Intent intent = new Intent();
                intent.putExtra("action", "user");
                intent.putExtra("num", len);
                intent.setClass(context, PicSelectActivity.class);
                startActivityForResult(intent, 1001);

            }
        });
        guanzhuNumView = (TextView) parentView.findViewById(R.id.usercneter_guanzhunum);
        fensiNumView = (TextView) parentView.findViewById(R.id.usercneter_fennsinum);
        qianmingView = (TextView) parentView.findViewById(R.id.usercneter_qianming);
        xingquView = (TextView) parentView.findViewById(R.id.usercneter_xingqu);
        nickNameView = (TextView) parentView.findViewById(R.id.nicheng_main);
        sexView = (TextView) parentView.findViewById(R.id.sex_main);
        xingzuoView = (TextView) parentView.findViewById(R.id.xingzuo_main);
        locationView = (TextView) parentView.findViewById(R.id.diqu_main);
        // These later lookups replace the xingquView and qianmingView bindings made above. From
        // here on both fields point at the edit rows' labels, which initInfo and onClick use.
        xingquView = (TextView) parentView.findViewById(R.id.aihao_main);
        qianmingView = (TextView) parentView.findViewById(R.id.qianming_main);

        nicknameEdit = (EditText) parentView.findViewById(R.id.nicheng_editview);
        locationEdit = (EditText) parentView.findViewById(R.id.diqu_editview);
        aihaoEdit = (EditText) parentView.findViewById(R.id.aihao_editview);
        qianmingEdit = (EditText) parentView.findViewById(R.id.qianming_editview);


        nicknameLayout = (RelativeLayout) parentView.findViewById(R.id.useredit_nichenglayout);
        sexLayout = (RelativeLayout) parentView.findViewById(R.id.useredit_sexlayout);
        xingzuoLayout = (RelativeLayout) parentView.findViewById(R.id.useredit_xingzuolayout);
        locationLayout = (RelativeLayout) parentView.findViewById(R.id.useredit_locationlayout);
        aihaoLayout = (RelativeLayout) parentView.findViewById(R.id.useredit_aihaolayout);
        qianmingLayout = (RelativeLayout) parentView.findViewById(R.id.useredit_qianminglayout);
        // All six rows send their taps to onClick, which switches on the view id.
        nicknameLayout.setOnClickListener(this);
        sexLayout.setOnClickListener(this);
        xingzuoLayout.setOnClickListener(this);
        locationLayout.setOnClickListener(this);
        aihaoLayout.setOnClickListener(this);
        qianmingLayout.setOnClickListener(this);


        changeBgButton = (TextView) parentView.findViewById(R.id.item_usercenter_changebg);
        changeBgButton.setOnClickListener(this);
        cancelButton = (TextView) parentView.findViewById(R.id.useredit_cancel);
        saveButton = (TextView) parentView.findViewById(R.id.useredit_save);

        topLayout = (RelativeLayout) parentView.findViewById(R.id.usercenter_top_layout);
        topView = (TextView) parentView.findViewById(R.id.usercenter_top);
        cancelButton.setOnClickListener(this);
        saveButton.setOnClickListener(this);
        initPop();
        initXingzuoPop();
        // "" + userId turns a null id into the text "null" before the request is made.
        if (user != null) {
            initData();
        } else {
            getUserInfo("" + userId);
        }
    }

    /**
     * Builds the star-sign picker: a wheel over Utils.XINGZUO with offset 2, starting at selection
     * 3. Each selection updates the label and the xingzuo index.
     */
    private void initXingzuoPop() {
        xingzuoPop = new PopupWindow(context);
        View view = inflater.inflate(R.layout.item_wheelview, null);

        RelativeLayout parent = (RelativeLayout) view.findViewById(R.id.pop_parent);
        xingzuoPopLayout = (LinearLayout) view.findViewById(R.id.ll_popup);
        View mask = view.findViewById(R.id.pop_mask);
        xingzuoPop.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        xingzuoPop.setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
        // Focusable plus outside-touchable with a non-null background drawable is what lets a
        // PopupWindow close on outside taps and the back key.
        xingzuoPop.setBackgroundDrawable(new BitmapDrawable());
        xingzuoPop.setFocusable(true);
        xingzuoPop.setOutsideTouchable(true);
        xingzuoPop.setContentView(view);

        WheelView wheelView = (WheelView) view.findViewById(R.id.item_wheelview);
        wheelView.setOffset(2);
        wheelView.setItems(Arrays.asList(Utils.XINGZUO));
        wheelView.setSeletion(3);
        wheelView.setOnWheelViewListener(new WheelView.OnWheelViewListener() {
            @Override
            public void onSelected(int selectedIndex, String item) {
                // The "请选择" placeholder leaves the label blank, but the index is still stored
                // below.
                if (!item.equals("请选择")) {
                    xingzuoView.setText(item);
                } else {
                    xingzuoView.setText("");
                }
                // Subtracts the same 2 passed to setOffset. For example, selectedIndex 5 stores 3,
                // which updateInfo sends as sign "3".
                xingzuo = selectedIndex - 2;
            }
        });

        // Both the parent and the mask use the pop_parent and pop_mask ids, so a tap on either
        // reaches onClick, which closes this popup.
        parent.setOnClickListener(this);
        mask.setOnClickListener(this);
    }

    /**
     * On success, stores the fetched user and renders it through initData. On failure, shows a
     * toast and leaves the views empty. The request is tagged with the host activity's class name.
     */
    private void getUserInfo(String userId) {

        HttpHelp.getInstance().getUserById(userId, new HttpInterface.onGetUserByIdListenter() {
            @Override
            public void onGetDone(User muser, VolleyError error) {
                if (muser != null) {
                    user = muser;
                    initData();
                } else {
                    Toast.makeText(context, "数据获取失败", Toast.LENGTH_SHORT).show();
                }
            }
        }, context.getClass().getSimpleName());

    }

    /**
     * Cache cleared each time the album picker is opened from the background popup.
     */
    private ACache mCache;


    /**
     * Sends two independent count requests, type 1 for fans and type 2 for follows. Either can
     * finish first. The error argument is not checked, so the num received is shown either way.
     */
    public void getnum() {

        HttpHelp.getInstance().getNumFensiOrGuanzhu("" + userId, 1, new HttpInterface.onGetFensiOrGuanzhuNumListener() {
            @Override
            public void onGetdone(int num, VolleyError error) {
                fensiNumView.setText(String.format("粉丝\r\r\r\r\r%d", num));
            }
        }, context.getClass().getSimpleName());
        HttpHelp.getInstance().getNumFensiOrGuanzhu("" + userId, 2, new HttpInterface.onGetFensiOrGuanzhuNumListener() {
            @Override
            public void onGetdone(int num, VolleyError error) {
                guanzhuNumView.setText(String.format("关注\r\r\r%d", num));
            }
        }, context.getClass().getSimpleName());
    }


    /**
     * The session user's token is copied onto this user so later updateUser calls carry it. An
     * empty background, or the literal text "null", shows the bundled default image. Any other
     * value is treated as a key appended to QINIUSERVER.
     */
    private void initData() {
        user.setToken(UserContext.getInstance().getCurrentUser().getToken());
        if ("null".equals(user.getBackground()) || TextUtils.isEmpty(user.getBackground())) {
            bgPic.setImageURI(Uri.parse(InterfaceUri.schemeUri + "2130903315"));
        } else {
            String backgroundPicUri = InterfaceUri.QINIUSERVER + user.getBackground();
            bgPic.setImageURI(Uri.parse(backgroundPicUri));
        }
        initInfo(user);
        initGridciew();
        getnum();
    }

    /**
     * Rebuilds the working list in place from server models, marking each entry as a network
     * picture and carrying its order as position. Clearing first keeps entries from piling up on
     * repeat calls.
     */
    private void fillList(List<ImageModel> imageModels) {
        list.clear();
        int len = imageModels.size();
        for (int i = 0; i < len; i++) {
            ImageBean imageBean = new ImageBean();
            imageBean.isNetPic = true;
            imageBean.path = imageModels.get(i).getPath();
            imageBean.position = imageModels.get(i).getOrder();
            imageBean.id = imageModels.get(i).getId();
            imageBean.width = imageModels.get(i).getWidth();
            imageBean.height = imageModels.get(i).getHeight();
            imageBean.displayName = imageModels.get(i).getName();
            imageBean.type = imageModels.get(i).getType();
            list.add(imageBean);
        }
    }

    /**
     * Cell width is (screen width − 30dp) / 4, with integer division. For example, at 1080px with
     * 30dp equal to 90px, the width is 990 / 4 = 247. The height is two rows plus 12dp: 2 × 247 +
     * 36 = 530 when 12dp is 36px.
     */
    private void initGridciew() {
        fillList(user.getBackgrounds());
        int width = (sWidth - Utils.dip2px(context, 30)) / 4;
        gridviewParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 2 * width + Utils.dip2px(context, 12));
        gridView.setLayoutParams(gridviewParams);
        gridView.setlist(list);
        adapter = new UCScrollAdapter(context, list, width, gridView);
        gridView.setSaAdapter(adapter);
        gridView.setColCount(4);
        gridView.setRowCount(2);
        gridView.refreView();
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
//            退出popwindow
            case R.id.pop_parent:
            // Only the star-sign popup's parent and mask are wired to this listener. The
            // background popup closes through its own listeners in initPop.
            case R.id.pop_mask:
                xingzuoPop.dismiss();
                xingzuoPopLayout.clearAnimation();
                break;
//            查看个人所有贴子
            case R.id.usercenter_down_toplayout:
                Intent intent = new Intent();
                intent.putExtra("userid", userId);
                intent.setClass(context, MyitemActivity.class);
                startActivity(intent);
                break;
//            执行编辑更换bgpic
            case R.id.item_usercenter_changebg:
                // The panel animation is started before the popup is shown at the bottom of the
                // fragment's root view.
                ll_popup.startAnimation(AnimationUtils.loadAnimation(context, R.anim.activity_translate_in));
                pop.showAtLocation(parentView, Gravity.BOTTOM, 0, 0);
                break;
//            更改昵称
            case R.id.useredit_nichenglayout:
                // The first tap shows the edit box filled with the saved nickname and marks it for
                // saving. A second tap hides the box and unmarks it, so anything typed is not
                // sent.
                if (!isnickname) {
                    nickNameView.setVisibility(View.GONE);
                    nicknameEdit.setVisibility(View.VISIBLE);
                    nicknameEdit.setText(user.getNickname());
                    isnickname = true;
                } else {
                    nickNameView.setVisibility(View.VISIBLE);
                    nicknameEdit.setVisibility(View.GONE);
                    isnickname = false;
                }
                break;
//            更改性别
            case R.id.useredit_sexlayout:
                // Each tap swaps between the two labels, and an empty label becomes "汉子". Any tap
                // marks sex for saving, even after two taps have brought it back to where it
                // started.
                String sex = sexView.getText().toString().trim();
                if (!TextUtils.isEmpty(sex)) {
                    if (sex.equals("汉子")) {
                        sexView.setText("妹子");
                    } else {
                        sexView.setText("汉子");
                    }
                } else {
                    sexView.setText("汉子");
                }
                issex = true;
                break;
//            更改星座
            case R.id.useredit_xingzuolayout:
                // Opening the picker marks the sign for saving; unless the wheel moves, the stored
                // sign is sent again.
                isxingzuo = true;
                xingzuoPopLayout.startAnimation(AnimationUtils.loadAnimation(context, R.anim.activity_translate_in));
                xingzuoPop.showAtLocation(parentView, Gravity.BOTTOM, 0, 0);
                break;
//            更改地区
            case R.id.useredit_locationlayout:
                // Same toggle as the nickname: the edit box starts with the saved location, and
                // closing it drops the edit from the save.
                if (!islocation) {
                    locationView.setVisibility(View.GONE);
                    locationEdit.setVisibility(View.VISIBLE);
                    locationEdit.setText(user.getLocation());
                    islocation = true;
                } else {
                    locationView.setVisibility(View.VISIBLE);
                    locationEdit.setVisibility(View.GONE);
                    islocation = false;
                }
                break;
//            修改爱好
            case R.id.useredit_aihaolayout:
                // Same toggle for hobbies. It is paired with xingquView as rebound in initView.
                if (!isaihao) {
                    xingquView.setVisibility(View.GONE);
                    aihaoEdit.setVisibility(View.VISIBLE);
                    aihaoEdit.setText(user.getAihao());
                    isaihao = true;
                } else {
                    xingquView.setVisibility(View.VISIBLE);
                    aihaoEdit.setVisibility(View.GONE);
                    isaihao = false;
                }
                break;
//            修改签名
            case R.id.useredit_qianminglayout:
                // Same toggle for the signature, using the rebound qianmingView.
                if (!isqianming) {
                    qianmingView.setVisibility(View.GONE);
                    qianmingEdit.setVisibility(View.VISIBLE);
                    qianmingEdit.setText(user.getQianming());
                    isqianming = true;
                } else {
                    qianmingView.setVisibility(View.VISIBLE);
                    qianmingEdit.setVisibility(View.GONE);
                    isqianming = false;
                }
                break;
//            选择照片墙
            case R.id.item_usercenter_edit_gridview:
                // Same picker launch as the grid's item listener: the current count and action
                // "user", under request 1001.
                Intent intent2 = new Intent();
                list = adapter.getmList();
                int len = list.size();
                intent2.putExtra("num", len);
                intent2.putExtra("action", "user");
                intent2.setClass(context, PicSelectActivity.class);
                startActivityForResult(intent2, 1001);
                break;
            case R.id.useredit_cancel:
                onCancelOnclickListener.onCancelClick();
                break;
            case R.id.useredit_save:
                /**
                 * 保存更改
                 */
                TuSdk.messageHub().setStatus(context, "正在保存...");
                // Start of the save chain. old holds the wall as last stored, and list holds the
                // wall as now arranged in the grid.
                final List<ImageModel> old = user.getBackgrounds();
                final ArrayList<Integer> ids = new ArrayList<>();
                int olen = old.size();
                list = adapter.getmList();
                int nlen = list.size();
                // Renumbers positions 0..n-1 in grid order so the upload carries the new
                // arrangement.
                for (int y = 0; y < nlen; y++) {
                    list.get(y).position = y;
                }
                if (olen > 0) {
                    for (int i = 0; i < olen; i++) {
                        ids.add(old.get(i).getId());
                    }
                    // When the picture count changed, a shared flag is raised in UserContext. For
                    // example, 3 stored and 2 now shown gives ids [a, b, c], raises the flag,
                    // deletes all three, then uploads two.
                    if (ids.size() != list.size()) {
                        UserContext.getInstance().setIsBackgroundsC(true);
                    }

                    if (ids.size() > 0) {
                        // Every previously stored picture is deleted, and the current list is
                        // uploaded only after the delete succeeds. On a failed delete the chain
                        // stops with an error and nothing is uploaded.
                        HttpHelp.getInstance().deleteUserBackgrounds(userId, ids, new HttpInterface.onDelThumsupOrCollectItem() {
                            @Override
                            public void onDelDone(VolleyError error) {
                                if (error == null) {
                                    upload(list);
                                } else {
                                    dismissDialog(false, "删除失败");
                                }
                            }
                        }, context.getClass().getSimpleName());
                    } else {
                        upload(list);
                    }
                } else {
                    // With no stored pictures there is nothing to delete, so the upload starts at
                    // once.
                    upload(list);
                }

                break;
            default:
                break;
        }
    }

    /**
     * Handles only request 1001 with RESULT_OK. Picks are read from the shared static
     * MyBimp.tempSelectBitmap and appended to the working list, which is then handed to the
     * adapter. The static selection is cleared so the next pick starts empty.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode) {
            case 1001:
                if (resultCode == Activity.RESULT_OK) {
                    list.addAll(MyBimp.tempSelectBitmap);
                    adapter.setmList(list);
                    MyBimp.clearAll();
                }
                break;
        }

    }

    /**
     * Last step of the save chain. If no field is flagged, the save is reported as a success
     * without a request. An empty nickname aborts only this step; pictures saved earlier in the
     * chain stay saved.
     */
    private void updateInfo() {
        if (isnickname || issex || isxingzuo || islocation || isaihao || isqianming) {
            // The JSON body contains only the keys of flagged fields. Unflagged fields are left
            // out entirely rather than sent as empty values.
            HashMap<String, String> map = new HashMap<>();
            if (isnickname) {
                String nickname = nicknameEdit.getText().toString().trim();
                if (TextUtils.isEmpty(nickname)) {
                    TuSdk.messageHub().dismiss();
                    Toast.makeText(context, "昵称不能为空哦", Toast.LENGTH_SHORT).show();
                    return;
                }
                map.put("nickname", nickname);

            }
            if (issex) {
                String sex = sexView.getText().toString().trim();
                if ("妹子".equals(sex)) {
                    // Only the "妹子" label maps to "female"; every other label is sent as "male".
                    map.put("gender", "female");
                } else {
                    map.put("gender", "male");
                }
            }
            if (isxingzuo) {
                map.put("sign", "" + xingzuo);

            }
            if (islocation) {
                String location = locationEdit.getText().toString();
                map.put("location", location);

            }
            if (isaihao) {
                // Hobbies are sent as one free-text entry, wrapped in a one-element array for
                // Utils.getInterestsFrom.
                String[] aihao = new String[1];
                aihao[0] = aihaoEdit.getText().toString();
                map.put("hobbies", Utils.getInterestsFrom(aihao));

            }
            if (isqianming) {
                String qianming = qianmingEdit.getText().toString();
                map.put("characterSignature", qianming);

            }
            JSONObject jsonObject = new JSONObject(map);

            HttpHelp.getInstance().updateUserJsonObject(jsonObject, userId, new HttpInterface.onUpdateUserListener() {
                @Override
                public void onUpdateDone(User user, VolleyError error) {
                    // Any error on this request produces the same two messages, whatever its
                    // cause.
                    if (error != null) {
                        dismissDialog(false, "失败");
                        Toast.makeText(context, "此昵称不能用哦", Toast.LENGTH_SHORT).show();
                    } else {
                        // The chat library's user cache is refreshed only when the nickname was
                        // sent. The avatar URI is built from QINIUSERVER, the head image key and
                        // the 150 size suffix.
                        if (isnickname) {
                            UserInfo userInfo = new UserInfo(user.getId(), user.getNickname(), Uri.parse(InterfaceUri.QINIUSERVER + user.getHeadimg() + InterfaceUri.QINIUHEADIMG(150)));
                            RongIM.getInstance().refreshUserInfoCache(userInfo);
                        }
                        // Renders the user returned by the server, which here shadows the field.
                        // This also resets every flag and hides the edit boxes.
                        initInfo(user);

                        dismissDialog(true, "成功");
                    }
                }
            }, context.getClass().getSimpleName());
        } else {
            dismissDialog(true, "成功");
        }
    }

    /**
     * Returns every row to label mode and lowers all six flags before filling the labels.
     * Nickname, location and signature treat the literal text "null" as empty. Hobbies only check
     * for empty.
     */
    private void initInfo(User user) {

        nicknameEdit.setVisibility(View.GONE);
        nickNameView.setVisibility(View.VISIBLE);
        locationEdit.setVisibility(View.GONE);
        locationView.setVisibility(View.VISIBLE);
        xingquView.setVisibility(View.VISIBLE);
        aihaoEdit.setVisibility(View.GONE);
        qianmingEdit.setVisibility(View.GONE);
        qianmingView.setVisibility(View.VISIBLE);
        isnickname = false;
        issex = false;
        isxingzuo = false;
        islocation = false;
        isaihao = false;
        isqianming = false;

        nickNameView.setText("null".equals(user.getNickname()) ? "" : user.getNickname());
        // Only "female" shows "妹子"; empty or any other value shows "汉子".
        sexView.setText(!TextUtils.isEmpty(user.getSex()) && "female".equals(user.getSex()) ? "妹子" : "汉子");
        // The field keeps the stored sign; an empty sign is none (index 0). Any other value must be
        // an integer within Utils.XINGZUO, or parseInt or the array lookup throws.
        xingzuo = TextUtils.isEmpty(
                user.getXingzuo()) ? 0 : Integer.parseInt(user.getXingzuo()
        );
        xingzuoView.setText(Utils.XINGZUO[xingzuo]);
        locationView.setText(!TextUtils.isEmpty(user.getLocation()) && !"null".equals(user.getLocation()) ? user.getLocation() : "");
        xingquView.setText(!TextUtils.isEmpty(user.getAihao()) ? user.getAihao() : "");
        qianmingView.setText(!TextUtils.isEmpty(user.getQianming()) && !"null".equals(user.getQianming()) ? user.getQianming() : "");

    }

    /**
     * 上传
     *
     * @param changeList
     */
    private void upload(final ArrayList<ImageBean> changeList) {
        // An empty wall makes no request. It clears the session user's backgrounds locally and
        // moves straight on to updateInfo.
        int len = changeList.size();
        if (len > 0) {
            // Clears the session's cached upload token before the upload request starts.
            UserContext.getInstance().getCurrentUser().setUptoken(null);
            HttpHelp.getInstance().uploadBackgroundsImages(changeList, 2, new HttpInterface.onUploadImagesListenter() {
                @Override
                public void onProgressUpdate(int position, int tatol) {
                    // Progress is shown in the message hub as position/total.
                    TuSdk.messageHub().setStatus(context, "正在上传..." + position + "/" + tatol);
                }

                @Override
                public void onUploadDone(List<ImageModel> imageModelList, String error) {
                    if (!TextUtils.isEmpty(error)) {
                        dismissDialog(false, error);
                    } else if (TextUtils.isEmpty(error)) {
                        // The uploaded models are stored first and then registered against the
                        // user. The next step runs only if registration succeeds.
                        user.setBackgrounds(imageModelList);
                        HttpHelp.getInstance().updateUserBackgrounds(userId, imageModelList, new HttpInterface.onUploadImagesListenter() {
                            @Override
                            public void onUploadDone(List<ImageModel> imageModelList, String error) {
                                if (error != null) {
                                    dismissDialog(false, "失败");
                                } else {
                                    // Reorders the server reply by each model's order. For
                                    // example, orders [2, 0, 1] give slots 0, 1, 2 in order. An
                                    // order missing from 0..len-1 leaves a null slot, because
                                    // HashMap.get returns null for an absent key.
                                    HashMap<Integer, ImageModel> map = new HashMap<Integer, ImageModel>();
                                    int len = imageModelList.size();
                                    for (int i = 0; i < len; i++) {
                                        map.put(imageModelList.get(i).getOrder(), imageModelList.get(i));
                                    }
                                    ArrayList<ImageModel> newlist = new ArrayList<>();
                                    len = imageModelList.size();
                                    for (int i = 0; i < len; i++) {
                                        newlist.add(map.get(i));
                                    }
                                    user.setBackgrounds(newlist);
                                    // Rebuilds the working list from the ordered result and
                                    // publishes the user to UserContext. The text fields are sent
                                    // only after this.
                                    fillList(user.getBackgrounds());
                                    UserContext.getInstance().setCurrentUser(user);
                                    UserContext.getInstance().setIsBackgroundsC(true);
                                    updateInfo();
                                }
                            }

                            @Override
                            public void onProgressUpdate(int position, int tatol) {

                            }
                        }, context.getClass().getSimpleName());
                    } else {
                        dismissDialog(false, error);
                    }
                }
            }, context.getClass().getSimpleName());
        } else {
            List<ImageModel> list = new ArrayList<ImageModel>();
            UserContext.getInstance().getCurrentUser().setBackgrounds(list);
            updateInfo();
        }
    }

    /**
     * Ends a save on the TuSdk message hub: it shows success or error with the message, then calls
     * dismiss.
     */
    private void dismissDialog(boolean success, String msg) {
        if (success) {
            TuSdk.messageHub().showSuccess(context, msg);
        } else {
            TuSdk.messageHub().showError(context, msg);
        }
        TuSdk.messageHub().dismiss();
    }

    @Override
    public boolean onBackPressed() {
        return false;
    }


    /**
     * Builds the background popup with camera, album, cancel and reset buttons. Cancel and the
     * mask both close it and clear the panel animation.
     */
    private void initPop() {


        pop = new PopupWindow(context);

        View view = inflater.inflate(R.layout.item_popupwindows, null);

        RelativeLayout parent = (RelativeLayout) view
                .findViewById(R.id.pop_parent);
        View mask = view.findViewById(R.id.pop_maskBg);
        ll_popup = (LinearLayout) view.findViewById(R.id.ll_popup);
        pop.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        pop.setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
        pop.setBackgroundDrawable(new BitmapDrawable());
        pop.setFocusable(true);
        pop.setOutsideTouchable(true);
        pop.setContentView(view);


        Button cameraButton = (Button) view
                .findViewById(R.id.item_popupwindows_camera);
        Button albumButton = (Button) view
                .findViewById(R.id.item_popupwindows_Photo);
        Button popCancelButton = (Button) view
                .findViewById(R.id.item_popupwindows_cancel);
        final Button resetButton = (Button) view
                .findViewById(R.id.item_popupwindows_reset);
        mask.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                pop.dismiss();
                ll_popup.clearAnimation();
            }
        });
        popCancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                pop.dismiss();
                ll_popup.clearAnimation();
            }
        });
        cameraButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

            }
        });
        albumButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The helper is created here because openTuEditTurnAndCut uses it to present the
                // crop screen when the album returns no fragment.
                componentHelper = new TuSdkHelperComponent(UserEditFragment.this.getActivity());
                mCache.clear();
                // The album result is passed on to openTuEditTurnAndCut for cropping.
                TuSdkGeeV1.albumCommponent(UserEditFragment.this.getActivity(),
                        new TuSdkComponent.TuSdkComponentDelegate() {
                            @Override
                            public void onComponentFinished(TuSdkResult result, Error error, TuFragment lastFragment) {
                                openTuEditTurnAndCut(result, error, lastFragment);
                            }
                        }).showComponent();
            }
        });
        resetButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Reset only proceeds when a real background is set. After confirmation the
                // background becomes "" and is sent through updateUser with no crop screen to
                // close.
                if (!TextUtils.isEmpty(user.getBackground()) && !"null".equals(user.getBackground())) {
                    MyDialog.showAlertView(context, 0, "确定重置当前背景?", null, "取消", new String[]{"确认"}, new MyDialog.OnAlertViewClickListener() {
                        @Override
                        public void confirm(String result) {
                            user.setBackground("");
                            updateUser(user,null);
                        }

                        @Override
                        public void cancel() {
                        }
                    });
                }else{
                    Toast.makeText(context,"当前已经是默认背景了哦~", Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    /**
     * Crop target size: the screen width by 500dp, set in onCreateView.
     */
    private int picWidth;
    private int picHeigh;
    public TuSdkHelperComponent componentHelper;

    /**
     * Ignores a missing result or an album error. The crop option enables filters, fixes the
     * output size and removes temporary files. The crop screen is pushed onto the album's
     * navigation when a fragment is available, or presented modally through componentHelper
     * otherwise. Its result reaches onTuEditTurnAndCutFragmentEdited.
     */
    private void openTuEditTurnAndCut(TuSdkResult result, Error error, TuFragment lastFragment) {
        if (result == null || error != null)
            return;
        TuEditTurnAndCutOption option = new TuEditTurnAndCutOption();
        option.setEnableFilters(true);
        option.setCutSize(new TuSdkSize(picWidth, picHeigh));
        option.setAutoRemoveTemp(true);
        TuEditTurnAndCutFragment fragment = option.fragment();
        fragment.setImageSqlInfo(result.imageSqlInfo);
        fragment.setDelegate(this);
        if (lastFragment == null) {
            componentHelper.presentModalNavigationActivity(fragment);
        } else {
            lastFragment.pushFragment(fragment);
        }
    }

    @Override
    public boolean onTuEditTurnAndCutFragmentEditedAsync(TuEditTurnAndCutFragment tuEditTurnAndCutFragment, TuSdkResult tuSdkResult) {
        return false;
    }

    /**
     * 图片裁剪完成
     *
     * @param fragment
     * @param result
     */
    @Override
    public void onTuEditTurnAndCutFragmentEdited(final TuEditTurnAndCutFragment fragment, TuSdkResult result) {
        // Runs only when the crop produced an image. It fetches an upload token, stores it on the
        // user, turns the bitmap into bytes and uploads them with a null key. The returned "path"
        // becomes the new background, which updateUser saves.
        if (result.image != null) {
            final ImageBean imageBean = new ImageBean();
            imageBean.setBitmap(result.image);
            HttpHelp.getInstance().getUptoken(new HttpInterface.onUptokenGetListener() {
                @Override
                public void onGetDone(String upToken, VolleyError error) {
                    // The token is stored even when error is set, because the error argument is
                    // not checked.
                    user.setUptoken(upToken);
                    imageBean.getBitmap(new ImageBean.onBitmapLoadListener() {
                        @Override
                        public void onBitmapLoad(byte[] result) {
                            UploadManager uploadManager = UserContext.getInstance().getUploadManager();
                            uploadManager.put(result, null, user.getUptoken(), new UpCompletionHandler() {
                                @Override
                                public void complete(String key, ResponseInfo info, JSONObject res) {
                                    try {
                                        if (null != res) {
                                            user.setBackground(res.getString("path"));
                                            // The crop fragment is passed along so updateUser can
                                            // close the crop screen once the server accepts the
                                            // change.
                                            updateUser(user,fragment);
                                        } else {
                                            // A null response clears the token on both this user
                                            // and the session user so the next attempt fetches a
                                            // new one. The popup then closes, and so does the crop
                                            // screen when it is not showing a result preview.
                                            user.setUptoken("");
                                            UserContext.getInstance().getCurrentUser().setUptoken("");

                                            Toast.makeText(context, "权限获取失败,请重试", Toast.LENGTH_SHORT).show();
                                            pop.dismiss();
                                            ll_popup.clearAnimation();
                                            if (null != fragment && !fragment.isShowResultPreview()) {
                                                fragment.hubDismissRightNow();
                                                fragment.dismissActivityWithAnim();
                                            }
                                        }
                                    } catch (JSONException e) {
                                        // A reply without "path" ends here after the stack trace
                                        // is printed. The background, the popup and the crop
                                        // screen stay as they are.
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
    /**
     * Sends the whole user with mode 2. On error only a toast is shown, and the popup and crop
     * screen stay open. Inside the callback, user is the server's reply, which shadows the
     * parameter.
     */
    private void updateUser(final User user,final TuEditTurnAndCutFragment fragment) {
        HttpHelp.getInstance().updateUser(user, 2, new HttpInterface.onUpdateUserListener() {
            @Override
            public void onUpdateDone(User user, VolleyError error) {
                if (error != null) {
                    Toast.makeText(context, "修改失败...", Toast.LENGTH_SHORT).show();
                } else {
                    // The new background key is copied to the session user, and the image uses the
                    // same default-or-key rule as initData.
                    UserContext.getInstance().getCurrentUser().setBackground(user.getBackground());
                    if ("null".equals(user.getBackground()) || TextUtils.isEmpty(user.getBackground())) {
                        bgPic.setImageURI(Uri.parse(InterfaceUri.schemeUri + "2130903315"));
                    } else {
                        String backgroundPicUri = InterfaceUri.QINIUSERVER + user.getBackground();
                        bgPic.setImageURI(Uri.parse(backgroundPicUri));
                    }
                    UserContext.getInstance().setIsBackgroundsC(true);
                    pop.dismiss();
                    ll_popup.clearAnimation();
                    // The crop screen is closed only when one was passed in and it is not showing
                    // a result preview. The reset path passes null and skips this.
                    if (null != fragment && !fragment.isShowResultPreview()) {
                        fragment.hubDismissRightNow();
                        fragment.dismissActivityWithAnim();
                    }
                    Toast.makeText(context, "修改成功", Toast.LENGTH_SHORT).show();
                    // The server's user is saved as JSON under "intent_userjson" in shared
                    // preferences.
                    Gson gson = new Gson();
                    String userJson = gson.toJson(user);
                    SharePreferenceUtil.getInstance(context).saveSharedPreferences("intent_userjson", userJson);
                }
            }
        }, context.getClass().getSimpleName());

    }

    @Override
    public void onComponentError(TuFragment tuFragment, TuSdkResult tuSdkResult, Error error) {

    }

    // 取消回调
    public interface OnCancelOnclickListener {
        /**
         * Called when the cancel button is tapped; nothing is saved.
         */
        void onCancelClick();
    }
}
