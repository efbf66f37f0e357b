/*
 * Shows one user's profile page. onCreateView reads the User and userid that newInstance packed,
 * looks up the views, then either draws the given User at once through initData or fetches it by
 * id through refreshData, and in both cases starts loading the post grid. initData fills the
 * background row, avatar and text fields and starts two count requests. Each network answer
 * arrives in an anonymous listener that writes straight into the views held in fields.
 * refreshBackgrounds copies backgrounds from UserContext's current user into user and so needs
 * user to be set.
 */
package com.evsara.zhongcaomei.usercenter;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.VolleyError;
import com.facebook.drawee.view.SimpleDraweeView;
import com.evsara.zhongcaomei.R;
import com.evsara.zhongcaomei.UserContext;
import com.evsara.zhongcaomei.detail.DetailMainActivity;
import com.evsara.zhongcaomei.login.interfacetool.BackHandledFragment;
import com.evsara.zhongcaomei.model.ImageModel;
import com.evsara.zhongcaomei.model.Item;
import com.evsara.zhongcaomei.model.User;
import com.evsara.zhongcaomei.usercenter.adapter.VPGridViewAdapter;
import com.evsara.zhongcaomei.utils.InterfaceUri;
import com.evsara.zhongcaomei.utils.Utils;
import com.evsara.zhongcaomei.utils.filetool.HttpHelp;
import com.evsara.zhongcaomei.utils.filetool.HttpInterface;

import java.util.ArrayList;
import java.util.List;

/**
 * A user's page inside UserCenterActivity: background, avatar, nickname, follower and followee
 * counts, signature and hobbies, the background pictures, and the first posts with a link to all
 * of them. UserEditFragment is shown in its place while editing.
 */
public class UserCenterFragment extends BackHandledFragment implements View.OnClickListener {
    /**
     * Tag handed with every HttpHelp request made from this page.
     */
    private static final String TAG = UserCenterFragment.class.getSimpleName();
    private View parentView;
    private Context context;
    private User user;
    private String userId;
    private int sWidth;
    private SimpleDraweeView bgPic, headPic;
    private TextView nickNameView, fensiNumView, guanzhuNumView, qianmingView, xingquView;
    private LinearLayout backgroundsLayout;
    /**
     * The list given to the adapter and indexed by the grid's click handler; getItems clears and
     * refills this same object, then notifies the adapter.
     */
    private ArrayList<Item> items = new ArrayList<>();
    private VPGridViewAdapter itemAdapter;

    /**
     * The keys must match what onCreateView reads; user may be null, and then the page loads it by
     * userid.
     */
    public static UserCenterFragment newInstance(User user, String userid) {
        Bundle bundle = new Bundle();
        bundle.putString("userid", userid);
        bundle.putSerializable("user", user);
        UserCenterFragment fragment = new UserCenterFragment();
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        context = getActivity();
        sWidth = context.getResources().getDisplayMetrics().widthPixels;
        parentView = inflater.inflate(R.layout.user_center_fragment, container, false);
        Bundle bundle = getArguments();
        if (bundle != null) {
            user = (User) bundle.getSerializable("user");
            userId = bundle.getString("userid");
        }
        // initView must come first, since initData and the refreshData callback both write into
        // the views it looks up.
        initView();
        if (user != null) {
            initData();
        } else {
            refreshData();
        }
        // The post grid needs only userId, so it loads whether or not a User was passed in.
        getItems();
        return parentView;
    }

    private void initView() {
        bgPic = (SimpleDraweeView) parentView.findViewById(R.id.usercenter_main_pic);
        headPic = (SimpleDraweeView) parentView.findViewById(R.id.user_center_fragment_head);
        nickNameView = (TextView) parentView.findViewById(R.id.user_center_fragment_nickname);
        fensiNumView = (TextView) parentView.findViewById(R.id.usercneter_fennsinum);
        guanzhuNumView = (TextView) parentView.findViewById(R.id.usercneter_guanzhunum);
        qianmingView = (TextView) parentView.findViewById(R.id.usercneter_qianming);
        xingquView = (TextView) parentView.findViewById(R.id.usercneter_xingqu);
        backgroundsLayout = (LinearLayout) parentView.findViewById(R.id.user_center_fragment_backgrounds);
        fensiNumView.setOnClickListener(this);
        guanzhuNumView.setOnClickListener(this);
        parentView.findViewById(R.id.usercenter_down_toplayout).setOnClickListener(this);

        GridView gridView = (GridView) parentView.findViewById(R.id.user_center_fragment_items);
        // Cell width is a third of the screen after 4dp of spacing, e.g. 1080px at density 3:
        // (1080 - 12) / 3 = 356px.
        itemAdapter = new VPGridViewAdapter(context, items, (sWidth - Utils.dip2px(context, 4)) / 3);
        gridView.setAdapter(itemAdapter);
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent();
                // position indexes the same items list the adapter shows, so the opened post is
                // the tapped cell.
                intent.putExtra("itemid", items.get(position).getId());
                intent.setClass(context, DetailMainActivity.class);
                startActivity(intent);
            }
        });
    }

    private void initData() {
        showBackground();
        // The literal text "null" counts as no image, so the bundled default avatar is loaded
        // through schemeUri plus its resource id.
        if ("null".equals(user.getHeadimg()) || TextUtils.isEmpty(user.getHeadimg())) {
            headPic.setImageURI(Uri.parse(InterfaceUri.schemeUri + R.mipmap.morentouxiang));
        } else if (Utils.isHttp(user.getHeadimg())) {
            headPic.setImageURI(Uri.parse(user.getHeadimg()));
        } else {
            // A stored path gets the QINIUSERVER prefix and a QINIUHEADIMG tail sized to the 70dp
            // avatar; full http addresses above are used as they are.
            headPic.setImageURI(Uri.parse(InterfaceUri.QINIUSERVER + user.getHeadimg() + InterfaceUri.QINIUHEADIMG(Utils.dip2px(context, 70))));
        }
        nickNameView.setText(textOf(user.getNickname()));
        qianmingView.setText(textOf(user.getQianming()));
        xingquView.setText(textOf(user.getAihao()));
        // The counts are requested on every initData call, so refreshData also refreshes them.
        getnum();
    }

    /**
     * Null, empty and the text "null" all show as an empty field.
     */
    private static String textOf(String s) {
        return TextUtils.isEmpty(s) || "null".equals(s) ? "" : s;
    }

    /**
     * The main background and the row of background pictures.
     */
    private void showBackground() {
        if ("null".equals(user.getBackground()) || TextUtils.isEmpty(user.getBackground())) {
            bgPic.setImageURI(Uri.parse(InterfaceUri.schemeUri + R.mipmap.morenbeijing));
        } else {
            bgPic.setImageURI(Uri.parse(InterfaceUri.QINIUSERVER + user.getBackground()));
        }
        // Cleared first so that a redraw after refreshBackgrounds or refreshData does not add the
        // pictures a second time.
        backgroundsLayout.removeAllViews();
        List<ImageModel> backgrounds = user.getBackgrounds();
        if (backgrounds == null) {
            return;
        }
        // Four square pictures fit across after 30dp in total for margins: at 1080px and density
        // 3, (1080 - 90) / 4 = 247px each, each with a 5dp right margin.
        int size = (sWidth - Utils.dip2px(context, 30)) / 4;
        for (ImageModel image : backgrounds) {
            if (image == null) {
                continue;
            }
            SimpleDraweeView pic = new SimpleDraweeView(context);
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(size, size);
            params.setMargins(0, 0, Utils.dip2px(context, 5), 0);
            pic.setLayoutParams(params);
            pic.setImageURI(Uri.parse(InterfaceUri.QINIUSERVER + image.getPath() + InterfaceUri.QINIUHEADIMG(size)));
            backgroundsLayout.addView(pic);
        }
    }

    private void getnum() {
        // Type 1 is the follower count and 2 the followee count, the same values onClick sends as
        // action; on an error the text keeps what the layout set.
        HttpHelp.getInstance().getNumFensiOrGuanzhu(userId, 1, new HttpInterface.onGetFensiOrGuanzhuNumListener() {
            @Override
            public void onGetdone(int num, VolleyError error) {
                if (error == null) {
                    fensiNumView.setText("粉丝 " + num);
                }
            }
        }, TAG);
        HttpHelp.getInstance().getNumFensiOrGuanzhu(userId, 2, new HttpInterface.onGetFensiOrGuanzhuNumListener() {
            @Override
            public void onGetdone(int num, VolleyError error) {
                if (error == null) {
                    guanzhuNumView.setText("关注 " + num);
                }
            }
        }, TAG);
    }

    /**
     * The first screen of the user's posts; only posts with a picture get a cell.
     */
    private void getItems() {
        // On an error or a null list the grid keeps the items it already had.
        HttpHelp.getInstance().getUserCenterItemList(userId, 0, new HttpInterface.onUserCenterItemGetListenter() {
            @Override
            public void onListLoad(List<Item> list, VolleyError error) {
                if (list != null && error == null) {
                    items.clear();
                    for (Item item : list) {
                        // Items with no images, or with a null first image, get no cell.
                        if (item.getImages() != null && !item.getImages().isEmpty() && item.getImages().get(0) != null) {
                            items.add(item);
                        }
                    }
                    itemAdapter.notifyDataSetChanged();
                }
            }
        }, TAG);
    }

    /**
     * After an edit that changed the backgrounds: UserEditFragment left them on the current user.
     */
    public void refreshBackgrounds() {
        // Only the backgrounds are copied; the other profile fields keep their values until
        // refreshData runs. A null list on the current user leaves this user's list as it is.
        User current = UserContext.getInstance().getCurrentUser();
        user.setBackground(current.getBackground());
        if (current.getBackgrounds() != null) {
            user.setBackgrounds(current.getBackgrounds());
        }
        showBackground();
        // Clearing the flag marks the background change as handled.
        UserContext.getInstance().setIsBackgroundsC(false);
    }

    /**
     * Loads the user again, for the profile fields an edit may have changed.
     */
    public void refreshData() {
        HttpHelp.getInstance().getUserById(userId, new HttpInterface.onGetUserByIdListenter() {
            @Override
            public void onGetDone(User muser, VolleyError error) {
                // The fetched user replaces the field; the views are touched only once
                // onCreateView has inflated them. A null user shows the toast whatever the error
                // was.
                if (muser != null) {
                    user = muser;
                    if (parentView != null) {
                        initData();
                    }
                } else {
                    Toast.makeText(context, "数据获取失败", Toast.LENGTH_SHORT).show();
                }
            }
        }, TAG);
    }

    @Override
    public void onClick(View view) {
        Intent intent = new Intent();
        // Follower and followee lists share FensiActivity and are told apart by action 1 or 2. The
        // posts header opens MyitemActivity. Any other id returns without starting anything.
        switch (view.getId()) {
            case R.id.usercneter_fennsinum:
                intent.putExtra("userid", userId);
                intent.putExtra("action", 1);
                intent.setClass(context, FensiActivity.class);
                break;
            case R.id.usercneter_guanzhunum:
                intent.putExtra("userid", userId);
                intent.putExtra("action", 2);
                intent.setClass(context, FensiActivity.class);
                break;
            case R.id.usercenter_down_toplayout:
                intent.putExtra("userid", userId);
                intent.setClass(context, MyitemActivity.class);
                break;
            default:
                return;
        }
        startActivity(intent);
    }

    @Override
    public boolean onBackPressed() {
        return false;
    }
}
