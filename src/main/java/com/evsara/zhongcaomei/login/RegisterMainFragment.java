/*
 * Drives one screen that either registers a new phone account or resets a forgotten password,
 * depending on the mode held in type (1 register, 2 reset), which starts from the "type" argument
 * and can later switch to 2 from the screen itself. The user first asks for an SMS code through
 * getCode, which starts a countdown and posts the phone number; confirm then calls registerMain
 * with the phone, password and code. Three text watchers keep the ableLogin flag in step with
 * whether all three fields are filled, and onClick reads it. A successful registration logs in
 * with the same credentials, stores the session, loads categories and moves to the next step. A
 * successful reset returns to the login screen.
 */
package com.evsara.zhongcaomei.login;

import android.content.Context;
import android.graphics.Paint;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.VolleyError;
import com.google.gson.Gson;
import com.evsara.zhongcaomei.R;
import com.evsara.zhongcaomei.UserContext;
import com.evsara.zhongcaomei.login.interfacetool.BackHandledFragment;
import com.evsara.zhongcaomei.model.Categories;
import com.evsara.zhongcaomei.model.User;
import com.evsara.zhongcaomei.mywidget.CountDownButtonHelper;
import com.evsara.zhongcaomei.utils.SharePreferenceUtil;
import com.evsara.zhongcaomei.utils.Utils;
import com.evsara.zhongcaomei.utils.filetool.HttpHelp;
import com.evsara.zhongcaomei.utils.filetool.HttpInterface;
import com.evsara.zhongcaomei.utils.filetool.XmlHelp;
import com.umeng.analytics.MobclickAgent;

import java.util.HashMap;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;
import org.lasque.tusdk.core.TuSdk;

/**
 * 注册/找回密码界面，手机号，密码，验证码输入，获取验证码，确认按钮
 */
public class RegisterMainFragment extends BackHandledFragment implements View.OnClickListener
{

    private View parentView;
    private Context context;
    private RelativeLayout back;
    private TextView forgetPwdButton, getcodeView, timeCode,titleView,xieyiButton;
    private EditText userNameView, pwdView,codeEditView;
    private ImageView deletePwd, deleteUsername, confrimButton;
    /**
     * True only while the phone, password and code fields are all non-empty, as kept by the three
     * watchers; onClick uses it as a quick path to submit.
     */
    private boolean ableLogin = false;
    /**
     * Snapshot of the phone and password taken when confirm is tapped; registerMain and its nested
     * callbacks read these fields rather than the live EditTexts.
     */
    private String username, password;
    /**
     * Set on each valid code request in getCode; the send callbacks stop it on failure so the code
     * button becomes usable again.
     */
    private CountDownButtonHelper helper;
    /**
     * buttonAction records which button last started a request (1 code, 2 confirm), so a 404 reply
     * can mean "number not registered" for a code request and "wrong code" for a submit.
     */
    private int type=1,buttonAction=1;//1，注册 2，找回密码



    /**
     * Stores the mode under the "type" key; onCreateView reads it back, and without arguments the
     * field keeps its default of 1 (register).
     */
    public static RegisterMainFragment newInstance(int item)
    {
        Bundle args = new Bundle();
        args.putInt("type", item);
        RegisterMainFragment fragment = new RegisterMainFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState)
    {
        // The Activity is cached as context for toasts, preferences and request tags used by later
        // callbacks.
        context = getActivity();
        Bundle bundle = getArguments();
        if (bundle != null)
        {
            type = bundle.getInt("type");
        }
        // initView must run after inflation because it looks up every widget from parentView.
        parentView = inflater.inflate(R.layout.register_main, null);
        initView();
        return parentView;
    }


    private void initView()
    {
        back = (RelativeLayout) parentView.findViewById(R.id.register_main_back);
        titleView = (TextView) parentView.findViewById(R.id.register_main_backtext);
        forgetPwdButton = (TextView) parentView.findViewById(R.id.register_main_forgetpwd);
        forgetPwdButton.setOnClickListener(this);
        forgetPwdButton.setVisibility(View.VISIBLE);
        userNameView = (EditText) parentView.findViewById(R.id.register_edit_username);
        pwdView = (EditText) parentView.findViewById(R.id.register_edit_pwd);
        deleteUsername = (ImageView) parentView.findViewById(R.id.register_username_delete);
        deletePwd = (ImageView) parentView.findViewById(R.id.register_pwd_delete);
        getcodeView= (TextView) parentView.findViewById(R.id.register_getcode_button);
        codeEditView= (EditText) parentView.findViewById(R.id.register_edit_code);
        timeCode= (TextView) parentView.findViewById(R.id.register_getcode_time);
        xieyiButton= (TextView) parentView.findViewById(R.id.register_xieyi_button);

        //给协议按钮设置下划线并抗锯齿
        xieyiButton.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
        xieyiButton.getPaint().setAntiAlias(true);
        userNameView.addTextChangedListener(new EditChangeListenerUserName());
        pwdView.addTextChangedListener(new EditChangeListenerPwd());
        codeEditView.addTextChangedListener(new EditChangeListenerCode());
        confrimButton = (ImageView) parentView.findViewById(R.id.register_confirm_button);
        deletePwd.setOnClickListener(this);
        deleteUsername.setOnClickListener(this);
        confrimButton.setOnClickListener(this);
        back.setOnClickListener(this);
        getcodeView.setOnClickListener(this);
        xieyiButton.setOnClickListener(this);
        // Only mode 2 needs changes: reset-password hints and title, and the agreement link is
        // hidden. Mode 1 keeps the layout's own texts.
        switch (type)
        {
            case 2:
                userNameView.setHint(getResources().getString(R.string.findpwd_username));
                pwdView.setHint(getResources().getString(R.string.findpwd_pwd));
                titleView.setText(getResources().getString(R.string.findpwd_back));
                xieyiButton.setVisibility(View.INVISIBLE);
                break;
        }
    }

    @Override
    public void onClick(View v)
    {
        FragmentManager fm = getFragmentManager();
        switch (v.getId())
        {
            // Pops this fragment off the back stack, showing whatever screen added it.
            case R.id.register_main_back:
                fm.popBackStack();
                break;
            case R.id.register_username_delete:
                // Clearing the text also fires the username watcher, which hides the delete icon
                // and sets ableLogin to false.
                userNameView.setHint("请输入您的手机号");
                userNameView.setText("");
                break;
            case R.id.register_pwd_delete:
                pwdView.setHint("请输入密码");
                pwdView.setText("");
                break;
            // Marks the request as a code request before sending, so registerMain's and getCode's
            // 404 handling picks the "not registered" message.
            case R.id.register_getcode_button:
                buttonAction = 1;
                getCode();
                break;
            case R.id.register_confirm_button:
                // Set before any validation, so a 404 from this submit is reported as a wrong
                // code.
                buttonAction = 2;

                username = userNameView.getText().toString();
                password = pwdView.getText().toString();
                // Fast path: all fields were filled when last edited and the password has at least
                // 6 characters. Mode 1 submits with action 3 and mode 2 with action 4.
                if (ableLogin && password.length() >= 6)
                {
                    switch (type)
                    {
                        case 1://代表注册模式
                            registerMain(3);
                            break;
                        case 2://代表修改密码
                            registerMain(4);
                            break;
                    }
                } else
                {
                    // Slow path, reached when ableLogin is false or the password is too short:
                    // checks the fields again directly so a stale flag cannot block a valid form.
                    if (TextUtils.isEmpty(userNameView.getText().toString())
                            || TextUtils.isEmpty(pwdView.getText().toString())
                            || TextUtils.isEmpty(codeEditView.getText().toString()))
                        Toast.makeText(context, "有信息未填写哦", Toast.LENGTH_SHORT).show();
                    else
                    {
                        // All three fields are filled here, so the flag is brought back in line
                        // before the length check.
                        ableLogin = true;

                        // Example: "12345" has length 5, so the user sees the length toast and
                        // nothing is sent; "123456" passes and goes on to submit.
                        if (password.length()<6)
                        {
                            Toast.makeText(context, "密码长度至少6位哦~", Toast.LENGTH_SHORT).show();
                        }else
                        {
                            switch (type)
                            {
                                case 1:
                                    registerMain(3);
                                    break;
                                case 2:
                                    registerMain(4);
                                    break;
                            }
                        }
                    }
                }

                break;
            case R.id.register_main_forgetpwd:
                // Switches the live screen into reset mode without recreating it; later submits
                // use action 4, and a 409 reply reads as "not registered".
                type  =2;
                userNameView.setHint(getResources().getString(R.string.findpwd_username));
                pwdView.setHint(getResources().getString(R.string.findpwd_pwd));
                titleView.setText(getResources().getString(R.string.findpwd_back));

                forgetPwdButton.setVisibility(View.INVISIBLE);
                break;
            case R.id.register_xieyi_button:
                // Opens the user agreement screen on top of this one, with a back-stack entry.
                gotoFragment(2);
                break;
        }
    }


    //注册或找回密码，action 3代表注册  4代表找回密码
    private void registerMain(final int action)
    {
        // Shows a blocking wait message; every completion branch below dismisses it.
        TuSdk.messageHub().setStatus(context,R.string.public_holdon);
        String code = codeEditView.getText().toString();
        // The body is built from the username and password saved in onClick plus the code read
        // now, so all three come from one tap.
        HashMap<String, String> map = new HashMap<String, String>();
        map.put("username", username);
        map.put("password", password);
        map.put("code", code);
        JSONObject jsonOb = new JSONObject(map);
        // Action 3 creates the account and action 4 resets the password; the Activity's simple
        // class name is passed as the request tag.
        HttpHelp.getInstance().register(action, jsonOb, new HttpInterface.onGetUserByIdListenter()
        {
            @Override
            public void onGetDone(User user, VolleyError error)
            {
                if (error == null)
                {


                    // Action 3 needs a login right away to obtain the user and token. Action 4
                    // only confirms and sends the user back to login.
                    switch (action)
                    {
                        case 3://注册
                            HashMap<String, String> maplogin = new HashMap<>();
                            maplogin.put("username", username);
                            maplogin.put("password", password);
                            JSONObject loginOb = new JSONObject(maplogin);
                            // Logs in with the credentials just registered. Only a non-null user
                            // with no error counts as success.
                            HttpHelp.getInstance().login(loginOb, new HttpInterface.onGetUserByIdListenter()
                            {
                                @Override
                                public void onGetDone(User user, VolleyError error)
                                {
                                    if (user!=null&&error==null)
                                    {
                                        Log.i("TAG","-->1");
                                        // The analytics profile is keyed by the server's user id.
                                        MobclickAgent.onProfileSignIn(user.getId());
                                        // The returned user is filled in with the local phone and
                                        // password before it is stored in UserContext and
                                        // serialised.
                                        user.setPassword(password);
                                        user.setUsername(username);
                                        UserContext.getInstance().setCurrentUser(user);
                                        UserContext.getInstance().setIsLogin(true);
                                        Gson gson = new Gson();
                                        String userJson = gson.toJson(user);
                                        // The phone, token and user JSON are kept for later
                                        // automatic sign-in; the password entry is written blank.
                                        SharePreferenceUtil.getInstance(context).saveSharedPreferences("intent_password","");
                                        SharePreferenceUtil.getInstance(context).saveSharedPreferences("intent_phone",username);
                                        SharePreferenceUtil.getInstance(context).saveSharedPreferences("intent_token",user.getToken());
                                        SharePreferenceUtil.getInstance(context).saveSharedPreferences("intent_userjson",userJson);

                                        if (null != user.getInterests() && 1 > user.getInterests().length)
                                        {

                                        }
                                        XmlHelp xmlHelp = new XmlHelp(context);
                                        // The user id is also kept in local XML storage through
                                        // XmlHelp.
                                        xmlHelp.saveLocalUserId(user.getId());
                                        // Categories load last; the final success steps run only
                                        // in its callback, so the next screen opens with
                                        // categories already set.
                                        HttpHelp.getInstance().getCategories(new HttpInterface.onCatelistGetListener()
                                        {
                                            @Override
                                            public void onListLoad(List<Categories> categores, VolleyError error)
                                            {
                                                // Whatever list the callback hands over is stored in
                                                // UserContext as it is.
                                                UserContext.getInstance().setCategories(categores);
                                                TuSdk.messageHub().dismiss();
                                                Toast.makeText(context,"注册成功",Toast.LENGTH_SHORT).show();
                                                // These flags tell later screens this session began
                                                // with a new registration; then connectRC runs and
                                                // the next registration step opens.
                                                UserContext.getInstance().setIsloginforguanzhu("2");
                                                UserContext.getInstance().setIsRegister(true);
                                                Utils.connectRC();
                                                gotoFragment(1);
                                            }
                                        },context.getClass().getSimpleName());
                                    }
                                    else
                                    {
                                        // Any login failure after a successful registration gets
                                        // this one message, and the wait message is dismissed.
                                        Toast.makeText(context,"账号或密码错误~",Toast.LENGTH_SHORT).show();
                                        TuSdk.messageHub().dismiss();
                                    }
                                }
                            },context.getClass().getSimpleName());
                            break;
                        case 4://修改密码 回到登录界面
                            TuSdk.messageHub().dismiss();
                            Toast.makeText(context, "修改成功", Toast.LENGTH_SHORT).show();
                            // Replaces this screen with the login screen and adds a back-stack
                            // entry.
                            gotoFragment(3);
                            break;
                        default:
                            TuSdk.messageHub().dismiss();
                            break;
                    }
                } else
                {
                    TuSdk.messageHub().dismiss();
                    // A response with a status means the server answered; no response means the
                    // request never got a reply, which gets the generic network message.
                    if (error.networkResponse != null)
                    {
                        int status = error.networkResponse.statusCode;
                        switch (status)
                        {
                            // 409 depends on mode: in register mode the number already exists, in
                            // reset mode the message says it is not registered.
                            case 409:
                                if (type==1)
                                    Toast.makeText(context, "这个手机号已经注册", Toast.LENGTH_SHORT).show();
                                else
                                    Toast.makeText(context, "这个手机号尚未注册", Toast.LENGTH_SHORT).show();
                                break;
                            // 404 depends on which button started the request. For submits, where
                            // buttonAction is 2, it means a bad code.
                            case 404:
                                if (buttonAction==1)
                                    Toast.makeText(context, "这个手机号尚未注册", Toast.LENGTH_SHORT).show();
                                else
                                    Toast.makeText(context, "验证码错误", Toast.LENGTH_SHORT).show();
                                break;
                            default:
                                // Other statuses show their number, e.g. a 500 reply shows the
                                // unknown-error text followed by 500.
                                Toast.makeText(context, "未知网络错误" + status, Toast.LENGTH_SHORT).show();
                                break;
                        }
                    } else
                    {
                        Toast.makeText(context, "网络错误，请稍后再试", Toast.LENGTH_SHORT).show();
                    }
                }
            }
        },context.getClass().getSimpleName());
    }


    private void getCode()
    {
        String phonenum = userNameView.getText().toString();
        // Empty input and numbers rejected by Utils.isMobileNO stop here with a toast, before any
        // countdown or request starts.
        if (TextUtils.isEmpty(phonenum))
        {
            Toast.makeText(context, "请先输入手机号", Toast.LENGTH_SHORT).show();
        } else if (!Utils.isMobileNO(phonenum))
        {
            Toast.makeText(context, "手机号好像不对诶~", Toast.LENGTH_SHORT).show();
        } else
        {
            Utils.inputColtrol(context, 2);
            // The code button is disabled and relabelled at once; only the countdown's finish
            // listener makes it clickable again.
            getcodeView.setClickable(false);
            getcodeView.setText("验证码已发送");
            // The countdown drives the timeCode view and runs until it finishes or stop() is
            // called.
            helper = new CountDownButtonHelper(timeCode, "获取验证码", 60, 1);
            helper.setOnFinishListener(new CountDownButtonHelper.OnFinishListener()
            {
                @Override
                public void finish()

                {
                    getcodeView.setText("发送验证码");
                    getcodeView.setClickable(true);
                }
            });
            helper.start();
            // 向指定手机发送验证码，下面一行为需要传递的手机号
            String jsonOb = "{to:" + phonenum + "}";
            JSONObject jsonObject = null;
            try
            {
                jsonObject = new JSONObject(jsonOb);
            } catch (JSONException e)
            {
                e.printStackTrace();
            }
            // A null body means nothing is sent, so the countdown is stopped at once.
            if (null == jsonObject)
            {
                Toast.makeText(context, "处理失败，再试一次吧~", Toast.LENGTH_SHORT).show();
                if (helper!=null)
                    helper.stop();
            } else
            {
                // The code request reuses register with the screen mode (1 or 2) as its action,
                // whereas submission in registerMain uses 3 or 4.
                HttpHelp.getInstance().register(type, jsonObject, new HttpInterface.onGetUserByIdListenter()
                {
                    @Override
                    public void onGetDone(User user, VolleyError error)
                    {


                        // Errors with a status get the same status-to-message mapping as
                        // registerMain, and then the countdown is stopped.
                        if (error != null && error.networkResponse != null)
                        {
                            int status = error.networkResponse.statusCode;
                            Log.i("TAG", "--> "+type+" " + status);
                            switch (status)
                            {
                                case 409:
                                    if (type==1)
                                        Toast.makeText(context, "这个手机号已经注册", Toast.LENGTH_SHORT).show();
                                    else
                                        Toast.makeText(context, "这个手机号尚未注册", Toast.LENGTH_SHORT).show();
                                    break;
                                case 404:
                                    if (buttonAction==1)
                                        Toast.makeText(context, "这个手机号尚未注册", Toast.LENGTH_SHORT).show();
                                    else
                                        Toast.makeText(context, "验证码错误", Toast.LENGTH_SHORT).show();
                                    break;
                                default:
                                    Toast.makeText(context, "未知网络错误" + status, Toast.LENGTH_SHORT).show();
                                    break;
                            }
                            if (helper!=null)
                            helper.stop();
                        } else if (error != null)
                        {
                            Toast.makeText(context, "网络错误，请稍后再试", Toast.LENGTH_SHORT).show();
                            if (helper!=null)
                                helper.stop();
                        } else
                        {
                            // On success the countdown keeps running, so the button stays disabled
                            // until it finishes.
                            Toast.makeText(context, "验证码已发送", Toast.LENGTH_SHORT).show();
                        }


                    }
                },context.getClass().getSimpleName());
            }
        }
    }

    /**
     * Shows the username delete icon only when there is text, and updates ableLogin whenever the
     * username changes.
     */
    private class EditChangeListenerUserName implements TextWatcher
    {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count,
                                      int after)
        {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before,
                                  int count)
        {
            // Emptying this field always clears ableLogin, whatever the other fields hold.
            if (TextUtils.isEmpty(s))
            {
                deleteUsername.setVisibility(View.INVISIBLE);
                if (ableLogin)
                    ableLogin = false;

            } else
            {
                deleteUsername.setVisibility(View.VISIBLE);
                // Becoming non-empty sets ableLogin only if the password and code are also
                // non-empty. If either is empty, the flag keeps its old value.
                if (!pwdView.getText().toString().equals("")
                        &&!codeEditView.getText().toString().equals("")
                        && !ableLogin)
                    ableLogin = true;
            }
        }

        @Override
        public void afterTextChanged(Editable s)
        {

        }
    }

    /**
     * Same rule as the username watcher, but for the password field and its delete icon.
     */
    private class EditChangeListenerPwd implements TextWatcher
    {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count,
                                      int after)
        {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before,
                                  int count)
        {
            if (TextUtils.isEmpty(s))
            {
                deletePwd.setVisibility(View.INVISIBLE);
                if (ableLogin)
                    ableLogin = false;

            } else
            {
                deletePwd.setVisibility(View.VISIBLE);
                // Here the username and code are the other fields that must be filled before the
                // flag turns true.
                if (!userNameView.getText().toString().equals("")
                        &&!codeEditView.getText().toString().equals("")
                        && !ableLogin)
                    ableLogin = true;
            }
        }

        @Override
        public void afterTextChanged(Editable s)
        {

        }
    }

    /**
     * Watches the code field, which has no delete icon, so it only keeps ableLogin in step.
     */
    private class EditChangeListenerCode implements TextWatcher
    {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count,
                                      int after)
        {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before,
                                  int count)
        {
            if (TextUtils.isEmpty(s))
            {
                if (ableLogin)
                    ableLogin = false;

            } else
            {
                // The code field sets the flag only when the username and password are also
                // non-empty.
                if (!userNameView.getText().toString().equals("")
                        &&!pwdView.getText().toString().equals("")
                        && !ableLogin)
                    ableLogin = true;
            }
        }

        @Override
        public void afterTextChanged(Editable s)
        {

        }
    }

    /**
     * Item 1 opens the next registration step, 2 the agreement and 3 the login screen. Each
     * replaces the content of R.id.login_content.
     */
    private void gotoFragment(int item)
    {
        FragmentManager fm = getFragmentManager();
        FragmentTransaction transaction = fm.beginTransaction();
        switch (item)
        {
            case 1:
                Log.i("TAG", "-->4");
                RegisterNextFragment registerNextFragment= new RegisterNextFragment();
                transaction.replace(R.id.login_content, registerNextFragment);
                break;
            case 2:
                AgreementFragment agreementFragment = new AgreementFragment();
                transaction.replace(R.id.login_content, agreementFragment);
                break;
            case 3:
                LoginFragment loginFragment = new LoginFragment();
                transaction.replace(R.id.login_content, loginFragment);
                break;
        }
        // Every switch is added to the back stack under the same name, so back returns to this
        // screen.
        transaction.addToBackStack("zcm");
        transaction.commit();
    }

    /**
     * Returns false on every call and does nothing else.
     */
    @Override
    public boolean onBackPressed()
    {
        return false;
    }
}
