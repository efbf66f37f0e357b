package com.evsara.zhongcaomei.rc;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.evsara.zhongcaomei.R;
import com.evsara.zhongcaomei.UserContext;
import com.evsara.zhongcaomei.login.interfacetool.BackHandledFragment;
import com.evsara.zhongcaomei.rc.database.RcTool;
import com.evsara.zhongcaomei.rc.database.UserInfos;
import com.evsara.zhongcaomei.utils.InterfaceUri;
import com.evsara.zhongcaomei.utils.Utils;
import com.evsara.zhongcaomei.utils.base.BaseFragmentActivity;
import com.evsara.zhongcaomei.utils.readystatesoftware.SystemBarTintManager;

import io.rong.imkit.fragment.ConversationFragment;
import io.rong.imlib.RongIMClient;
import io.rong.imlib.model.Conversation;
import io.rong.imlib.model.Message;

import java.util.List;
import java.util.Locale;

public class ConversationActivity extends BaseFragmentActivity implements View.OnClickListener,BackHandledFragment.BackHandledInterface{



    private ImageView backButton;
    private SimpleDraweeView headerbg;
    private TextView headermask;
    private ImageView moreButton;
    private TextView titleView;
    private RelativeLayout topbar;


    private Context context;
    private View parentView;
    private ConversationFragment conversationFragment;
    private MenuFragmentMain menuFrament;
    private RcTool rcTool;
    /**
     * Gets the first chance to handle back presses; while it is null, back goes straight to the
     * back stack.
     */
    private BackHandledFragment backHandledFragment;

    //传递过来的
    private String mTargetId;
    private String mTargetIds;
    /**
     * Parsed from the last path segment of the intent URI; it decides the fragment URI and whether
     * the menu is offered.
     */
    private Conversation.ConversationType mConversationType;



    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        rcTool = new RcTool(this);
        context = this;
        parentView = getLayoutInflater().inflate(R.layout.conversation, null);
        setContentView(parentView);

        Intent intent = getIntent();

        int status = UserContext.getInstance().getStatusHeight();
        initView();
        // Same translucent-bar offsets as BlackListActivity: the bar sits 60 dp tall below the
        // status height, and the header covers both.
        if (Build.VERSION.SDK_INT >= 19){
            Window window = this.getWindow();
            window.setFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS,
                    WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            SystemBarTintManager tintManager = new SystemBarTintManager(this);
            tintManager.setStatusBarTintEnabled(true);
            tintManager.setNavigationBarTintEnabled(true);
            tintManager.setTintColor(Color.parseColor("#00000000"));

            android.widget.RelativeLayout.LayoutParams lp = new android.widget.RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, Utils.dip2px(context, 60));
            lp.setMargins(0, status, 0, 0);
            topbar.setLayoutParams(lp);


            android.widget.RelativeLayout.LayoutParams lp1 = new android.widget.RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, Utils.dip2px(context, 60)+status);
            headerbg.setLayoutParams(lp1);
            headermask.setLayoutParams(lp1);

        }
        // The first child of the rootview container fits system windows, so its content is padded
        // clear of the translucent status bar; getChildAt returns null when the container is
        // empty, hence the check.
        final ViewGroup rootView = (ViewGroup) ((ViewGroup) parentView.findViewById(R.id.rootview)).getChildAt(0);
        if (rootView != null) {
            rootView.setFitsSystemWindows(true);
            rootView.setClipToPadding(true);

        }

        // Must run before getIntentDate, because enterFragment calls setUri on
        // conversationFragment, which exists only after this call.
        setDefaultFragment();
        getIntentDate(intent);

    }

    private void initView() {
        backButton = (ImageView) parentView.findViewById(R.id.topbar_back);
        headerbg = (SimpleDraweeView) parentView.findViewById(R.id.topbar_header_bg);
        headermask = (TextView) parentView.findViewById(R.id.topbar_header_mask);
        moreButton = (ImageView) parentView.findViewById(R.id.topbar_more);
        titleView = (TextView) parentView.findViewById(R.id.topbar_title);
        topbar = (RelativeLayout) parentView.findViewById(R.id.topbar_topbar_layout);

        backButton.setOnClickListener(this);
        moreButton.setOnClickListener(this);

        initBg();
    }



    private void setDefaultFragment()
    {
        conversationFragment = new ConversationFragment();
        FragmentManager fm = getSupportFragmentManager();
        FragmentTransaction transaction = fm.beginTransaction();
        // replace clears whatever is in the container, and this transaction is not added to the
        // back stack, so a back-stack count of 0 means only the conversation is showing.
        transaction.replace(R.id.conversation, conversationFragment);
        transaction.commit();
    }


    @Override
    public void onClick(View view) {

        switch (view.getId()) {
            case R.id.topbar_back:
                Utils.inputColtrol(context, InputMethodManager.HIDE_NOT_ALWAYS);
                // Mirrors onBackPressed, so the on-screen arrow and system back behave alike.
                if (backHandledFragment == null || !backHandledFragment.onBackPressed()) {
                    if (getSupportFragmentManager().getBackStackEntryCount() == 0) {
                        finish();
                    } else {
                        getSupportFragmentManager().popBackStack();
                        // popBackStack is asynchronous, so this count is still the pre-pop value:
                        // 1 means the menu entry is leaving and the conversation is coming back,
                        // so the more button reappears.
                        if (getSupportFragmentManager().getBackStackEntryCount() == 1) {
                            moreButton.setVisibility(View.VISIBLE);
                        }
                    }
                }

                break;
            case R.id.topbar_more:
                Utils.inputColtrol(context, InputMethodManager.HIDE_NOT_ALWAYS);
                menuFrament = MenuFragmentMain.getInstance(mTargetId);
                FragmentManager fm = getSupportFragmentManager();
                FragmentTransaction transaction = fm.beginTransaction();
                // The conversation is hidden rather than removed, so it keeps its state under the
                // menu and reappears when the entry is popped.
                if (conversationFragment.isAdded()) {
                    transaction.hide(conversationFragment);
                }

                if (!menuFrament.isAdded()) {

                    transaction.add(R.id.conversation, menuFrament);


                }
                transaction.show(menuFrament);
                // The back-stack entry lets a back press undo the hide, add and show as one step.
                transaction.addToBackStack("zcm");
                transaction.commit();
                // Hidden while the menu is shown; the back handling brings it back.
                moreButton.setVisibility(View.GONE);
                break;

        }

    }


    public void initBg() {
        if (context != null) {
            String userbgurl = UserContext.getInstance().getCurrentUser().getBackground();
            if (TextUtils.isEmpty(userbgurl)) {
                headerbg.setImageURI(Uri.parse(InterfaceUri.schemeUri + "2130903315"));
            } else {
                headerbg.setImageURI(Uri.parse(InterfaceUri.QINIUSERVER + userbgurl + InterfaceUri.QINIUTOP(Utils.dip2px(context, 60))));
            }
        }
    }

    private void getIntentDate(Intent intent) {

        // getData() must be non-null, because the target ids and the type are all read from the
        // launch URI.
        mTargetId = intent.getData().getQueryParameter("targetId");
        mTargetIds = intent.getData().getQueryParameter("targetIds");
        if (!TextUtils.isEmpty(mTargetId)) {
            UserInfos userInfos = rcTool.getUserInfosById(mTargetId);
            if (userInfos != null) {
                titleView.setText(userInfos.getUsername());
            }
        }

        // The enum name comes from the URI path, upper-cased with Locale.ROOT so casing does not
        // vary by device locale; for example a segment customer_service becomes CUSTOMER_SERVICE.
        // A segment with no matching constant makes valueOf throw IllegalArgumentException.
        mConversationType = Conversation.ConversationType.valueOf(intent.getData().getLastPathSegment().toUpperCase(Locale.ROOT));

        // Customer-service chats get no menu, and their fixed title replaces any username set
        // above.
        if (mConversationType == Conversation.ConversationType.CUSTOMER_SERVICE) {
            moreButton.setVisibility(View.INVISIBLE);
            titleView.setText("种草酱");
        }






        enterFragment(mConversationType, mTargetId);
        gethistroyMsg(mConversationType,mTargetId);

    }

    private void gethistroyMsg(Conversation.ConversationType mConversationType, String mTargetId) {
        // Requests 10 remote history messages for this target with time 0L; both callbacks are
        // empty, so the result is not used here.
        RongIMClient.getInstance().getRemoteHistoryMessages(
                mConversationType, mTargetId, 0L, 10, new RongIMClient.ResultCallback<List<Message>>() {
                    @Override
                    public void onSuccess(List<Message> messages) {
                    }

                    @Override
                    public void onError(RongIMClient.ErrorCode errorCode) {

                    }
                }
        );
    }

    /**
     * 加载会话页面 ConversationFragment
     *
     * @param mConversationType     会话类型
     * @param mTargetId             目标 Id 根据不同的 ConversationType，可能是用户 Id、讨论组 Id、群组 Id
     */
    private void enterFragment(Conversation.ConversationType mConversationType, String mTargetId) {


        Uri uri = Uri.parse("rong://" + getApplicationInfo().packageName).buildUpon()
                .appendPath("conversation").appendPath(mConversationType.getName().toLowerCase())
                .appendQueryParameter("targetId", mTargetId).build();

        conversationFragment.setUri(uri);
    }



    /**
     * Stores the fragment to consult on back presses, replacing any earlier one.
     */
    @Override
    public void setSelectedFragment(BackHandledFragment selectedFragment) {
        this.backHandledFragment = selectedFragment;
    }


    @Override
    public void onBackPressed() {
        // A registered fragment that returns true consumes the press; otherwise an empty back
        // stack finishes the activity and a non-empty one is popped.
        if (backHandledFragment == null || !backHandledFragment.onBackPressed()) {
            if(getSupportFragmentManager().getBackStackEntryCount() == 0){
                finish();
            } else {
                getSupportFragmentManager().popBackStack();
                if (getSupportFragmentManager().getBackStackEntryCount() == 1) {
                    moreButton.setVisibility(View.VISIBLE);
                }
            }
        }
    }
}
