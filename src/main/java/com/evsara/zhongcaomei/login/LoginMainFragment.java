/*
 * Runs the first login screen: the account login and register buttons swap in other fragments, the
 * guest link just closes the activity, and the QQ, Weibo and WeChat icons start a social sign-in.
 * A social sign-in goes through two Umeng callbacks (authorization, then profile fetch), a JSON
 * POST to the register endpoint, a user lookup by id and a category load. After that the session
 * is saved and the host activity finishes. The tapped icon is disabled in onClick and re-enabled
 * by whichever Umeng callback ends that stage. setShareAPI must run before any social icon is
 * tapped, and failcount, shared across the callbacks, limits the retry of a failed POST.
 */
package com.evsara.zhongcaomei.login;

import android.content.Context;
import android.content.Intent;
import android.graphics.Paint;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.google.gson.Gson;
import com.evsara.zhongcaomei.R;
import com.evsara.zhongcaomei.UserContext;
import com.evsara.zhongcaomei.login.interfacetool.BackHandledFragment;
import com.evsara.zhongcaomei.model.Categories;
import com.evsara.zhongcaomei.model.User;
import com.evsara.zhongcaomei.utils.InterfaceUri;
import com.evsara.zhongcaomei.utils.SharePreferenceUtil;
import com.evsara.zhongcaomei.utils.Utils;
import com.evsara.zhongcaomei.utils.base.Loge;
import com.evsara.zhongcaomei.utils.filetool.HttpHelp;
import com.evsara.zhongcaomei.utils.filetool.HttpInterface;
import com.umeng.analytics.MobclickAgent;
import com.umeng.socialize.UMAuthListener;
import com.umeng.socialize.UMShareAPI;
import com.umeng.socialize.bean.SHARE_MEDIA;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

/**
 * Acts as the click listener for every button on the screen, and onClick dispatches on the view
 * id.
 */
public class LoginMainFragment extends BackHandledFragment implements View.OnClickListener {
    private LayoutInflater mInflater;
    private Context context;
    private View parentView;
    private TextView loginButton;
    private TextView registerButton;

    /**
     * isready turns true in onStart. visiable records that setVisible was requested, so onResume
     * can replay the button animation when the fragment comes back.
     */
    private boolean isready = false;
    private boolean visiable = false;
    /**
     * Built once in onCreateView and shared by both buttons. Fill-after leaves them in the
     * animation's final frame.
     */
    private AnimationSet clicksAnim;

    private UMShareAPI mShareAPI = null;

    /**
     * Stores the Umeng API that onClick uses to authorize and that the authorization listener uses
     * to fetch the profile.
     */
    public void setShareAPI(UMShareAPI mShareAPI, Context currentContext){
        this.mShareAPI = mShareAPI;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        this.mInflater = inflater;
        // The activity captured here is the context that the toasts and preference writes use
        // later in the asynchronous callbacks.
        context = getActivity();
        // Inflated without a parent view, so the container passed in is not used to resolve the
        // layout's root parameters.
        parentView = inflater.inflate(com.evsara.zhongcaomei.R.layout.login_qidong,null);
        initView(parentView);
        initSocialAndGuestButtons();

        Animation clickanimation = AnimationUtils.loadAnimation(context, R.anim.index_botton_click);
        clicksAnim = new AnimationSet(true);
        clicksAnim.addAnimation(clickanimation);
        clicksAnim.setFillAfter(true);
        clicksAnim.setFillBefore(false);
        return parentView;
    }

    private void initView(View parentView) {
        loginButton =(TextView) parentView.findViewById(R.id.login_main_login_button);
        registerButton = (TextView)parentView.findViewById(R.id.login_main_register_button);
        loginButton.setOnClickListener(this);
        registerButton.setOnClickListener(this);
        registerButton.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
        registerButton.getPaint().setAntiAlias(true);
    }


    @Override
    public void onStart() {
        super.onStart();
        isready = true;
    }

    /**
     * Plays the press animation on both buttons once onStart has run. Called earlier, it only
     * records the request, and the next onResume calls it again so the animation still plays.
     */
    public void setVisible(){
        visiable =true;
        if(isready){
            loginButton.startAnimation(clicksAnim);
            registerButton.startAnimation(clicksAnim);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if(visiable){
            setVisible();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    /**
     * The guest link is underlined with anti-aliasing, the same way as the register button.
     */
    private void initSocialAndGuestButtons(){
        ImageView qqLogin = (ImageView) parentView.findViewById(R.id.login_qq_button);
        ImageView weiboLogin = (ImageView) parentView.findViewById(R.id.login_weibo_button);
        ImageView weixinLogin = (ImageView) parentView.findViewById(R.id.login_weixin_button);

        TextView youkeLogin = (TextView) parentView.findViewById(R.id.login_youke_button);
        youkeLogin.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
        youkeLogin.getPaint().setAntiAlias(true);

        qqLogin.setOnClickListener(this);
        weiboLogin.setOnClickListener(this);
        weixinLogin.setOnClickListener(this);
        youkeLogin.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        FragmentManager fm = getFragmentManager();
        FragmentTransaction transaction;
        SHARE_MEDIA share_media;
        switch (v.getId()){
            // Login and register each replace the content of login_content and push the
            // transaction on the back stack under the name zcm, so Back returns to this screen.
            case R.id.login_main_login_button:
                LoginFragment loginFragment = new LoginFragment();
                transaction = fm.beginTransaction();
                transaction.replace(com.evsara.zhongcaomei.R.id.login_content, loginFragment);
                transaction.addToBackStack("zcm");
                transaction.commit();
                break;
            case R.id.login_main_register_button:
                RegisterMainFragment registerMainFragment =  RegisterMainFragment.newInstance(1);
                transaction = fm.beginTransaction();
                transaction.replace(com.evsara.zhongcaomei.R.id.login_content, registerMainFragment);
                transaction.addToBackStack("zcm");
                transaction.commit();
                break;
            case R.id.login_qq_button:
                // The icon is remembered and disabled so that repeated taps cannot start a second
                // authorization. The Umeng listeners below make it clickable again.
                onclickView = v;
                onclickView.setClickable(false);
                share_media = SHARE_MEDIA.QQ;
                // mShareAPI stays null unless setShareAPI ran first, so the caller must set it
                // before any social button can be tapped.
                mShareAPI.doOauthVerify(getActivity(), share_media, umAuthListener);
                break;
            case R.id.login_weibo_button:
                onclickView = v;
                onclickView.setClickable(false);
                share_media = SHARE_MEDIA.SINA;
                mShareAPI.doOauthVerify(getActivity(), share_media,umAuthListener);
                break;
            case R.id.login_weixin_button:
                onclickView = v;
                onclickView.setClickable(false);
                share_media = SHARE_MEDIA.WEIXIN;
                mShareAPI.doOauthVerify(getActivity(), share_media,umAuthListener);
                break;
            // Guest entry sends no request and only closes the activity.
            case R.id.login_youke_button:
                initDone();
                break;
        }
    }

    @Override
    public boolean onBackPressed() {
        return false;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A result for request code 2001 closes the host activity, and every other code is
        // ignored.
        switch (requestCode){
            case 2001:
                getActivity().finish();
                break;
        }
    }

    /**
     * Holds the icon disabled in onClick. Every listener callback below dereferences it, so they
     * assume that a social tap set it first.
     */
    View onclickView;
    /**
     * Second stage: receives the profile map from getPlatformInfo. On success it resets failcount,
     * so each new sign-in gets its own retry, and then builds and queues the register request. The
     * icon becomes clickable again as soon as the request is queued, not when the server answers.
     */
    private UMAuthListener umAuthListenerInfo = new UMAuthListener() {
        @Override
        public void onComplete(SHARE_MEDIA platform, int action, Map<String, String> data) {
            failcount = 0;
            getInfoSuccess(platform,data,true);
            onclickView.setClickable(true);
        }
        @Override
        public void onError(SHARE_MEDIA platform, int action, Throwable t) {
            Toast.makeText(getContext(), "获取用户信息失败，请重试",Toast.LENGTH_SHORT).show();
            onclickView.setClickable(true);
        }
        @Override
        public void onCancel(SHARE_MEDIA platform, int action) {
            onclickView.setClickable(true);
        }
    };

    /**
     * First stage: stores uid and token from the authorization map under keys that differ per
     * platform, records the sign-in with analytics, and then asks Umeng for the profile. On
     * success the icon stays disabled until the profile stage ends.
     */
    private UMAuthListener umAuthListener = new UMAuthListener() {
        @Override
        public void onComplete(final SHARE_MEDIA platform, int action, final Map<String, String> value) {
            Toast.makeText(getContext(), "授权成功，正在登陆",Toast.LENGTH_SHORT).show();
            if(platform== SHARE_MEDIA.QQ){
                uid=value.get("uid");
                token=value.get("access_token");
                MobclickAgent.onProfileSignIn("qq",uid);
            }
            else if(platform==SHARE_MEDIA.WEIXIN){
                // For WeChat the openid serves as uid, and the refresh token, not the access
                // token, is what gets sent as token.
                token=value.get("refresh_token");
                uid=value.get("openid");
                MobclickAgent.onProfileSignIn("weixin",uid);
            }
            else if(platform==SHARE_MEDIA.SINA){
                token=value.get("access_token");
                uid=value.get("uid");
                MobclickAgent.onProfileSignIn("weibo",uid);
            }

            mShareAPI.getPlatformInfo(getActivity(), platform, umAuthListenerInfo);
        }
        @Override
        public void onError(SHARE_MEDIA platform, int action, Throwable t) {
            Toast.makeText(getContext(), "授权失败",Toast.LENGTH_SHORT).show();
            onclickView.setClickable(true);
        }
        @Override
        public void onCancel(SHARE_MEDIA platform, int action) {
            Toast.makeText(getContext(), "已取消授权，请重试",Toast.LENGTH_SHORT).show();
            onclickView.setClickable(true);
        }
    };

    /**
     * Written by the authorization stage and read by getInfoSuccess, including on its retry, so
     * they always hold the values from the latest authorization.
     */
    String token="";
    String uid="";
    private int failcount = 0;
    /**
     * Builds the register body from the stored uid and token plus the profile map. isAddNickName
     * is true on the first attempt and false on the retry, which leaves out nickName. For Weibo
     * with uid 12345, the first body is
     * {"weibo":12345,"nickName":…,"headimg":…,"service":"weibo","token":…} and it is posted to
     * register_new plus ?service=weibo.
     */
    private void getInfoSuccess(final SHARE_MEDIA platform, final Map<String, String> info, boolean isAddNickName) {
        String query = null;
        String service = null;
        String nickName = null;
        String headimg = null;
        Object uidValue = null;
        if(isAddNickName){
            if(platform == SHARE_MEDIA.SINA){
                nickName = info.get("screen_name");
                headimg = info.get("profile_image_url");
                service = "weibo";
                uidValue = literalValue(uid);
                query = String.format("?service=%s", "weibo");
            }else if(platform == SHARE_MEDIA.WEIXIN){
                nickName = info.get("nickname");
                headimg = info.get("headimgurl");
                service = "wechat";
                uidValue = literalValue(uid);
                query = String.format("?service=%s", "wechat");
            }else if(platform == SHARE_MEDIA.QQ){
                nickName = info.get("screen_name");
                headimg = info.get("profile_image_url");
                service="qq";
                uidValue = literalValue(uid);
                query = String.format("?service=%s", "qq");
            }
        } else {
            if(platform == SHARE_MEDIA.SINA){
                headimg = info.get("profile_image_url");
                service = "weibo";
                uidValue = literalValue(uid);
                query = String.format("?service=%s", "weibo");
            }else if(platform == SHARE_MEDIA.WEIXIN){
                headimg = info.get("headimgurl");
                service = "wechat";
                // On the WeChat retry the openid goes out as a string even when it looks numeric,
                // while the other branches pass it through literalValue.
                uidValue = String.valueOf(uid);
                query = String.format("?service=%s", "wechat");
            }else if(platform == SHARE_MEDIA.QQ){
                headimg = info.get("profile_image_url");
                service = "qq";
                uidValue = literalValue(uid);
                query = String.format("?service=%s", "qq");
            }
        }
        JSONObject object = null;
        // service stays null for any platform other than the three handled above. That leaves
        // object null and ends with the failure toast, as a JSONException does.
        if(service != null){
            try {
                object = new JSONObject();
                object.put(service, uidValue);
                if(isAddNickName){
                    // String.valueOf writes a missing map entry as the text null, not as a JSON
                    // null.
                    object.put("nickName", String.valueOf(nickName));
                }
                object.put("headimg", String.valueOf(headimg));
                object.put("service", service);
                object.put("token", literalValue(token));
            }catch (JSONException ex){
                ex.printStackTrace();
                object = null;
            }
        }
        if(object == null){
            Toast.makeText(context, "处理失败，再试一次吧~", Toast.LENGTH_SHORT).show();
            return;
        }
        // The service name is sent twice, as a query parameter here and as the service field in
        // the body.
        final String finalurl = InterfaceUri.register_new+ query;
        request(object, finalurl, new OnLoginListener() {
            @Override
            public void loginDone(boolean success) {
                if(!success){
                    // failcount is raised in the error listener before loginDone(false) runs and
                    // is reset when a new sign-in starts. The first failure therefore retries once
                    // and the second stops.
                    if(failcount < 2){
                        getInfoSuccess(platform,info,false);
                    }else {
                        Toast.makeText(context, "登录失败，请重试", Toast.LENGTH_SHORT).show();
                    }
                }else {
                    Log.i("TAG","request success "+failcount);
                }
            }
        });
    }

    /**
     * Turns a string that is exactly one JSON number, boolean or null into that value, so the
     * server gets 12345 instead of "12345". Anything else, such as "12ab", or "1 2" where the
     * tokenizer leaves text behind, comes back unchanged. A Java null becomes JSONObject.NULL.
     */
    private static Object literalValue(String value) {
        if (value == null) {
            return JSONObject.NULL;
        }
        try {
            JSONTokener tokener = new JSONTokener(value);
            Object parsed = tokener.nextValue();
            if (!tokener.more() && (parsed instanceof Number || parsed instanceof Boolean || parsed == JSONObject.NULL)) {
                return parsed;
            }
        } catch (JSONException ignored) {
        }
        return value;
    }

    /**
     * POSTs the JSON body with Volley through the shared queue in UserContext. On success it
     * reports true before afterLogin runs. On an error it raises failcount before reporting false,
     * which the retry check in getInfoSuccess depends on.
     */
    private void request(JSONObject jsonObject, String url, final OnLoginListener loginListener){
        // 创建一个请求
        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(Request.Method.POST, url, jsonObject, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                loginListener.loginDone(true);
                afterLogin(response);
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                failcount++;
                loginListener.loginDone(false);
            }
        }) {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                HashMap<String, String> headers = new HashMap<String, String>();
                headers.put("app", "zhongcaomei");
                headers.put("app-version", UserContext.getInstance().getVersionName());
                return headers;
            }
        };
        // 添加到请求队列
        UserContext.getInstance().getmRequestQueue().add(jsonObjectRequest);
    }

    /**
     * Reads the session token from id and the account id from userId. If either is missing, the
     * JSONException ends the flow with only a stack trace and no toast.
     */
    private void afterLogin(JSONObject response){
        try {
            final User user = new User();
            String token = response.getString("id");
            user.setId(response.getString("userId"));
            user.setToken(token);
            MobclickAgent.onProfileSignIn(response.getString("userId"));
            // Fetches the full profile so that the saved user holds more than its id and token. If
            // the lookup returns neither a user nor an error, nothing further happens and the
            // activity stays open.
            HttpHelp.getInstance().getUserById(response.getString("userId"), new HttpInterface.onGetUserByIdListenter() {
                @Override
                public void onGetDone(User muser, VolleyError error) {
                    if(muser != null && error == null){
                        user.setHeadimg(muser.getHeadimg());
                        user.setBackground(muser.getBackground());
                        user.setMainBackground(muser.getMainBackground());
                        user.setNickname(muser.getNickname());
                        user.setGender(muser.getGender());
                        user.setCreated_at(muser.getCreated_at());
                        user.setUpdated_at(muser.getUpdated_at());
                        user.setInterests(muser.getInterests());

                        // The user is published to UserContext and saved to preferences, as the
                        // token plus its Gson JSON, before categories load. A failed category load
                        // therefore still leaves the session stored.
                        UserContext.getInstance().setCurrentUser(user);
                        UserContext.getInstance().setIsLogin(true);
                        UserContext.getInstance().setIsBackChange(true);

                        Gson gson = new Gson();
                        String userJson = gson.toJson(user);
                        SharePreferenceUtil.getInstance(context).saveSharedPreferences("intent_token",user.getToken());
                        SharePreferenceUtil.getInstance(context).saveSharedPreferences("intent_userjson",userJson);
                        HttpHelp.getInstance().getCategories(new HttpInterface.onCatelistGetListener() {
                            @Override
                            public void onListLoad(List<Categories> list, VolleyError error) {
                                // The error argument is not checked, so the login completes and
                                // the activity closes even when the category load fails.
                                UserContext.getInstance().setCategories(list);
                                UserContext.getInstance().setIsUserChange(true);
                                Toast.makeText(context, "登录成功~", Toast.LENGTH_SHORT).show();
                                UserContext.getInstance().setIsloginforguanzhu("2");
                                Utils.connectRC();
                                initDone();
                            }
                        }, context.getClass().getSimpleName());
                    } else if(error != null){
                        Loge.i("TAG", "-->login error " + error.toString());
                        Toast.makeText(context, "登录失败，请重试", Toast.LENGTH_SHORT).show();
                    }
                }
            }, context.getClass().getSimpleName());
        }catch (JSONException ex){
            ex.printStackTrace();
        }
    }

    private void initDone(){
        // getActivity is null once the fragment is detached, which can happen before a network
        // callback arrives. In that case nothing is closed.
        if(getActivity() != null){
            getActivity().finish();
            getActivity().overridePendingTransition(R.anim.alpha_out_null, R.anim.alpha_out);
        }
    }

    /**
     * Passes the outcome of request back to getInfoSuccess, which decides from it whether to
     * retry.
     */
    private interface OnLoginListener{
        public void loginDone(boolean success);
    }
}
