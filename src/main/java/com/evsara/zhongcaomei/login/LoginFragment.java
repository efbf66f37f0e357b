/*
 * Runs the sign-in screen. Text watchers on the username and password fields keep the ableLogin
 * flag and the clear buttons in step with the text. The confirm button sends the credentials, and
 * another button swaps in the register flow. At creation the fields are pre-filled from shared
 * preferences. A successful login stores the user in UserContext and in preferences, then requests
 * all categories; once that reply arrives, the hosting activity is finished with a fade.
 */
package com.evsara.zhongcaomei.login;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.VolleyError;
import com.google.gson.Gson;
import com.evsara.zhongcaomei.R;
import com.evsara.zhongcaomei.UserContext;
import com.evsara.zhongcaomei.login.interfacetool.BackHandledFragment;
import com.evsara.zhongcaomei.model.Categories;
import com.evsara.zhongcaomei.model.User;
import com.evsara.zhongcaomei.utils.SharePreferenceUtil;
import com.evsara.zhongcaomei.utils.Utils;
import com.evsara.zhongcaomei.utils.filetool.HttpHelp;
import com.evsara.zhongcaomei.utils.filetool.HttpInterface;

import java.util.HashMap;
import java.util.List;

import org.json.JSONObject;
import org.lasque.tusdk.core.TuSdk;

/**
 * 类描述：登录
 */
public class LoginFragment extends BackHandledFragment implements View.OnClickListener{

    private EditText userNameView ,pwdView;
    private ImageView confrimButton;
    private ImageView deletePwdButton,deleteUsername;
    private Context context;
    private TextView forgetPwdButton;
    /**
     * True only while both fields hold text. The watchers set and clear it, and the delete buttons
     * also clear it when they empty a field.
     */
    private boolean ableLogin = false;
    private boolean hadIntercept;
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        // Kept for toasts, preference access and request tags used later inside network callbacks.
        context = getActivity();
        View parentView = inflater.inflate(R.layout.login_login,null);
        initView(parentView);
        return parentView;
    }

    private void initView(View parentView) {
        LinearLayout back = (LinearLayout) parentView.findViewById(R.id.login_main_back);
        userNameView = (EditText) parentView.findViewById(R.id.login_edit_username);
        pwdView = (EditText) parentView.findViewById(R.id.login_edit_pwd);
        // The watchers are attached before the saved values are filled in below. The restored text
        // therefore runs them, which sets ableLogin and the clear-button visibility just as typed
        // input would.
        userNameView.addTextChangedListener(new EditChangeListenerUserName());
        pwdView.addTextChangedListener(new EditChangeListenerPwd());
        confrimButton = (ImageView) parentView.findViewById(R.id.login_confirm_button);
        forgetPwdButton = (TextView) parentView.findViewById(R.id.register_forgetpwd_button);
        deletePwdButton = (ImageView) parentView.findViewById(R.id.login_pwd_delete);
        deleteUsername = (ImageView) parentView.findViewById(R.id.login_username_delete);
        deleteUsername.setOnClickListener(this);
        deletePwdButton.setOnClickListener(this);
        confrimButton.setOnClickListener(this);
        back.setOnClickListener(this);
        forgetPwdButton.setOnClickListener(this);
        /**
         * 填入本地保存的账号（密码登录后不再保存）
         */
        String password = SharePreferenceUtil.getInstance(context).loadStringSharedPreference("intent_password");
        // Each saved value is written only when non-empty. An empty stored password leaves its
        // field blank, so pressing confirm shows the empty-field toast.
        String username = SharePreferenceUtil.getInstance(context).loadStringSharedPreference("intent_phone");
        if(!TextUtils.isEmpty(username)){
            userNameView.setText(username);
        }
        if(!TextUtils.isEmpty(password)){
            pwdView.setText(password);
        }
    }

    @Override
    public void onClick(View view) {
        FragmentManager fm = getFragmentManager();
        switch (view.getId()){
            case R.id.login_main_back:
                fm.popBackStack();
                break;
            case R.id.login_username_delete:
                // The field is cleared only if it holds text. ableLogin is reset here as well as
                // by the watcher, which drops it anyway when the text becomes empty.
                if(!userNameView.getText().toString().equals("")){
                    userNameView.setText("");
                    if(ableLogin){
                        ableLogin = false;
                    }
                }
                break;
            case R.id.login_pwd_delete:
                if(!pwdView.getText().toString().equals("")){
                    pwdView.setText("");
                    if(ableLogin){
                        ableLogin = false;
                    }
                }
                break;
            case R.id.register_forgetpwd_button:
                FragmentTransaction transaction = fm.beginTransaction();
                // The new fragment replaces the login content and is added to the back stack under
                // "zcm", so back returns to this login page.
                RegisterMainFragment registerMainFragment = RegisterMainFragment.newInstance(2);
                transaction.replace(R.id.login_content, registerMainFragment);
                transaction.addToBackStack("zcm");
                transaction.commit();
                break;
            case R.id.login_confirm_button:
                final String username = userNameView.getText().toString();
                final String password = pwdView.getText().toString();
                // With ableLogin false, the text is rechecked and an empty field shows a toast
                // instead of sending. With the flag true, the request goes out straight away; both
                // paths send the current field text.
                if(!ableLogin){
                    if(TextUtils.isEmpty(username)||TextUtils.isEmpty(password)){
                        Toast.makeText(context,"账号密码不能为空",Toast.LENGTH_SHORT).show();
                    }else{
                        login(username, password);
                    }
                }else{
                    login(username, password);
                }


                break;
        }
    }

    private void login(final String username,final String password) {
        // A waiting status is shown. It stays up until one of the callbacks below dismisses it.
        TuSdk.messageHub().setStatus(context,R.string.public_holdon);
        HashMap<String,String> map = new HashMap<>();
        map.put("username",username);
        map.put("password",password);
        // The credentials go out as a JSON object with the keys username and password.
        JSONObject jsonObject = new JSONObject(map);
        HttpHelp.getInstance().login(jsonObject,new HttpInterface.onGetUserByIdListenter() {
            @Override
            public void onGetDone(User user, VolleyError volleyError) {
                // Success needs both a returned user and no error. Otherwise an error toast shows
                // and the waiting status is dismissed.
                if(user != null && volleyError == null){
                    user.setPassword(password);
                    user.setUsername(username);
                    // The current user and the logged-in and back-change flags are set in
                    // UserContext before anything is saved to preferences.
                    UserContext.getInstance().setCurrentUser(user);
                    UserContext.getInstance().setIsLogin(true);
                    UserContext.getInstance().setIsBackChange(true);
                    Gson gson = new Gson();
                    String userJson = gson.toJson(user);
                    //登录成功   本地保存到sharepreference里面
                    // 密码不保存在本地（会话靠 token 恢复），这里清掉早先存下的明文密码
                    SharePreferenceUtil.getInstance(context).saveSharedPreferences("intent_password","");
                    // The phone key keeps the username so that initView can pre-fill it next time.
                    // The token and the serialized user are stored beside it.
                    SharePreferenceUtil.getInstance(context).saveSharedPreferences("intent_phone",username);
                    SharePreferenceUtil.getInstance(context).saveSharedPreferences("intent_token",user.getToken());
                    SharePreferenceUtil.getInstance(context).saveSharedPreferences("intent_userjson",userJson);
                    if(user.getInterests()!= null && user.getInterests().length<1){

                    }
                    //获取全部分类
                    HttpHelp.getInstance().getCategories(new HttpInterface.onCatelistGetListener() {
                        @Override
                        public void onListLoad(List<Categories> categoriesList, VolleyError volleyError) {
                            UserContext.getInstance().setCategories(categoriesList);
                            UserContext.getInstance().setIsUserChange(true);
                            Toast.makeText(context,"登录成功~",Toast.LENGTH_SHORT).show();
                            UserContext.getInstance().setIsloginforguanzhu("2");
                            Utils.connectRC();
                            TuSdk.messageHub().dismissRightNow();
                            // Qualified so the anonymous listener calls the fragment's own method.
                            LoginFragment.this.initDone();

                        }
                    },context.getClass().getSimpleName());
                }else{
                    Toast.makeText(context,"账号或密码错误~",Toast.LENGTH_SHORT).show();
                    TuSdk.messageHub().dismissRightNow();
                }
            }
        },context.getClass().getSimpleName());
    }

    private void initDone() {
        // The reply may arrive after the fragment is detached, when getActivity returns null. In
        // that case nothing is finished.
        if (getActivity() == null) {
            return;
        }
        getActivity().finish();
        // Called right after finish, so closing uses these fade animations instead of the default
        // transition.
        getActivity().overridePendingTransition(R.anim.alpha_out_null,R.anim.alpha_out);
    }

    /**
     * true  --> 拦截  false  --> 不拦截
     * @return
     */
    @Override
    public boolean onBackPressed() {
        // Never intercepts, so every back press falls through to the host's handling.
        return false;
    }

    /**
     * 监听编辑栏的内容修改  用户名
     */
    private class EditChangeListenerUserName implements TextWatcher {

        @Override
        public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

        }

        @Override
        public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            // An empty field hides the clear button and drops ableLogin. With text, the flag turns
            // on only if the password field also has text; for example, typing "a" with an empty
            // password leaves it false until the password watcher sees input.
            if(TextUtils.isEmpty(charSequence)){
                deleteUsername.setVisibility(View.INVISIBLE);
                if(ableLogin){
                    ableLogin = false;
                }
            }else{
                deleteUsername.setVisibility(View.VISIBLE);
                if(!pwdView.getText().toString().equals("")&&!ableLogin){
                    ableLogin = true;
                }
            }
        }

        @Override
        public void afterTextChanged(Editable editable) {

        }
    }

    /**
     * 监听编辑栏的内容修改  密码
     */
    private class EditChangeListenerPwd implements TextWatcher{

        @Override
        public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

        }

        @Override
        public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            // Mirrors the username watcher with the two fields swapped, so whichever field is
            // filled second turns ableLogin on.
            if(TextUtils.isEmpty(charSequence)){
                deletePwdButton.setVisibility(View.INVISIBLE);
                if(ableLogin){
                    ableLogin = false;
                }
            }else{
                deletePwdButton.setVisibility(View.VISIBLE);
                if(!userNameView.getText().toString().equals("")&&!ableLogin){
                    ableLogin = true;
                }
            }
        }

        @Override
        public void afterTextChanged(Editable editable) {

        }
    }
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only request code 2001 is handled, and it finishes the hosting activity. Other results
        // are ignored.
        switch (requestCode){
            case 2001:
                getActivity().finish();
                break;
        }
    }
}
