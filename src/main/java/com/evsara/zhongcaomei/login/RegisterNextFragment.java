/*
 * Collects the profile details a user fills in after registering (nickname, gender, a xingzuo
 * value picked from a wheel popup, location and an avatar) and sends them to the server.
 * onCreateView inflates the layout and wires the views to the fragment's own onClick dispatcher.
 * The confirm button builds a JSON map in updateUser(); on success it caches the returned user in
 * shared preferences and closes the activity. Tapping the avatar opens the TuSdk avatar component,
 * fetches an upload token, uploads the image bytes, writes the returned path into the field user
 * and sends it with updateUser(User, int).
 */
package com.evsara.zhongcaomei.login;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.EditText;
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
import com.evsara.zhongcaomei.login.interfacetool.BackHandledFragment;
import com.evsara.zhongcaomei.model.ImageBean;
import com.evsara.zhongcaomei.model.User;
import com.evsara.zhongcaomei.mywidget.WheelView;
import com.evsara.zhongcaomei.utils.InterfaceUri;
import com.evsara.zhongcaomei.utils.SharePreferenceUtil;
import com.evsara.zhongcaomei.utils.Utils;
import com.evsara.zhongcaomei.utils.filetool.HttpHelp;
import com.evsara.zhongcaomei.utils.filetool.HttpInterface;
import com.qiniu.android.http.ResponseInfo;
import com.qiniu.android.storage.UpCompletionHandler;
import com.qiniu.android.storage.UploadManager;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;
import org.lasque.tusdk.TuSdkGeeV1;
import org.lasque.tusdk.core.TuSdk;
import org.lasque.tusdk.core.TuSdkResult;
import org.lasque.tusdk.impl.activity.TuFragment;
import org.lasque.tusdk.impl.components.TuAvatarComponent;
import org.lasque.tusdk.modules.components.TuSdkComponent;

/**
 * Acts as its own click listener, so a single switch on view id handles every tap, including the
 * popup's parent and mask views.
 */
public class RegisterNextFragment extends BackHandledFragment implements View.OnClickListener {
    private View parentView;
    private Context context;
    private LayoutInflater inflater;

    private SimpleDraweeView headView;
    private EditText nicknameView;
    private EditText locationView;
    private TextView sexView;
    private TextView xingzuoView;

    /**
     * Set to true by either text watcher the first time its field holds text, and never set back
     * to false.
     */
    private boolean ableLogin = false;

    private ImageView backView;
    private ImageView confrimButton;
    private TextView skipButton;

    private PopupWindow popupWindow;
    private LinearLayout ll_pop;

    private String nickname;
    private String sex;
    /**
     * Starts false, so the first tap on the sex field shows the girl label.
     */
    private boolean isgirl;
    /**
     * Taken from UserContext when the view is created; the avatar upload writes the new image path
     * into this object before sending it.
     */
    private User user;

    /**
     * Holds the wheel's selectedIndex minus two and is sent as the sign field; it stays 0 if the
     * wheel never reports a selection.
     */
    private int xingzuo = 0;


    @Override
    public View onCreateView(LayoutInflater factory, ViewGroup container, Bundle savedInstanceState) {
        // The inflater and context must be stored before initView runs, because initPop inflates
        // the popup with this inflater and builds the PopupWindow with this context.
        inflater = factory;
        context = getActivity();
        parentView = inflater.inflate(R.layout.register_next, null);
        initView();

        user = UserContext.getInstance().getCurrentUser();
        Log.i("TAG","-->5");
        return parentView;
    }

    private void initView() {
        headView = (SimpleDraweeView) parentView.findViewById(R.id.register_header);
        // Shows a default header image from a resource URI until an avatar is uploaded.
        headView.setImageURI(Uri.parse(InterfaceUri.schemeUri + "2130903431"));
        headView.setOnClickListener(this);

        nicknameView = (EditText) parentView.findViewById(R.id.register_edit_nickname);
        sexView = (TextView) parentView.findViewById(R.id.register_edit_sex);
        xingzuoView = (TextView) parentView.findViewById(R.id.register_edit_xingzuo);
        locationView = (EditText) parentView.findViewById(R.id.register_edit_location);

        backView = (ImageView) parentView.findViewById(R.id.register_main_back2);
        skipButton = (TextView) parentView.findViewById(R.id.register_skip);
        confrimButton = (ImageView) parentView.findViewById(R.id.register_confirm_button_next);

        nicknameView.setOnClickListener(this);
        sexView.setOnClickListener(this);
        xingzuoView.setOnClickListener(this);
        locationView.setOnClickListener(this);
        nicknameView.addTextChangedListener(new EditChangeListenerNickName());
        locationView.addTextChangedListener(new EditChangeListenerLocation());
        backView.setOnClickListener(this);
        skipButton.setOnClickListener(this);
        confrimButton.setOnClickListener(this);

        // The popup is built once here and reused each time the field is tapped.
        initPop();
    }


    private void initPop() {
        popupWindow = new PopupWindow(context);

        View popView = inflater.inflate(R.layout.item_wheelview, null);
        RelativeLayout parent = (RelativeLayout) popView.findViewById(R.id.pop_parent);
        ll_pop = (LinearLayout) popView.findViewById(R.id.ll_popup);
        View pop_mask = popView.findViewById(R.id.pop_mask);

        popupWindow.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        popupWindow.setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
        // A background drawable is set so the window can be closed by an outside touch or by the
        // back key.
        popupWindow.setBackgroundDrawable(new BitmapDrawable());
        popupWindow.setFocusable(true);//响应返回键
        popupWindow.setOutsideTouchable(true);
        popupWindow.setContentView(popView);

        WheelView wv = (WheelView) popView.findViewById(R.id.item_wheelview);
        wv.setOffset(2);
        wv.setItems(Arrays.asList(Utils.XINGZUO));
        wv.setSeletion(3);
        wv.setOnWheelViewListener(new WheelView.OnWheelViewListener() {
            @Override
            public void onSelected(int selectedIndex, String item) {
                // The placeholder item clears the field instead of being shown, but xingzuo is
                // still updated below.
                if (!item.equals("请选择"))
                    xingzuoView.setText(item);
                else
                    xingzuoView.setText("");
                // Example: a selectedIndex of 5 is stored as 3 and later sent as the string "3".
                xingzuo = selectedIndex - 2;
            }
        });

        parent.setOnClickListener(this);
        pop_mask.setOnClickListener(this);
    }

    @Override
    public boolean onBackPressed() {
        return false;
    }

    @Override
    public void onClick(View v) {
        FragmentManager fragmentManager = getFragmentManager();
        switch (v.getId()) {
            // Taps on the popup's outer layout and on its mask both close the popup and clear the
            // slide-in animation started when it opened.
            case R.id.pop_parent:
                popupWindow.dismiss();
                ll_pop.clearAnimation();
                break;
            case R.id.register_main_back2:
                // Pops the fragment back stack.
                fragmentManager.popBackStack();
                break;
            case R.id.register_skip:
                // Closes the hosting activity without sending any profile data.
                getActivity().finish();
                getActivity().overridePendingTransition(R.anim.alpha_out_null, R.anim.alpha_out);
                break;
            case R.id.register_header:
                updateHeaderPic();
                break;
            case R.id.register_edit_sex:
                Utils.inputColtrol(context, 2);
                // Each tap flips between the two labels; updateUser later reads the label text,
                // not isgirl.
                if (isgirl) {
                    sexView.setText(getResources().getString(R.string.register_sex_boy));
                    isgirl = false;
                } else {
                    isgirl = true;
                    sexView.setText(getResources().getString(R.string.register_sex_girl));
                }
                break;
            case R.id.register_edit_xingzuo:
                Utils.inputColtrol(context, 2);
                // The panel's slide-in animation is started before the full-screen popup is shown
                // at the bottom of the fragment's view.
                ll_pop.startAnimation(AnimationUtils.loadAnimation(context, R.anim.activity_translate_in));
                popupWindow.showAtLocation(parentView, Gravity.BOTTOM, 0, 0);
                break;
            case R.id.register_confirm_button_next:
                updateUser();
                break;
            case R.id.pop_mask:
                popupWindow.dismiss();
                ll_pop.clearAnimation();
                break;
        }
    }

    private void updateUser() {
        // Nickname is trimmed but location is sent as typed; gender is female only when the sex
        // text equals that exact literal, so any other text, including an empty field, sends male.
        Map<String, String> updateMap = new HashMap<String, String>();
        String nickname = nicknameView.getText().toString().trim();
        updateMap.put("nickname", nickname);
        String sex_map = sexView.getText().toString().trim();
        if ("妹子".equals(sex_map)) {
            updateMap.put("gender", "female");
        } else {
            updateMap.put("gender", "male");
        }
        updateMap.put("sign", xingzuo + "");
        String location = locationView.getText().toString();
        updateMap.put("location", location);
        JSONObject jb = new JSONObject(updateMap);
        // Uses the id of the user currently held by UserContext rather than the field user; the
        // activity's simple class name is passed as the final argument to HttpHelp.
        HttpHelp.getInstance().updateUserJsonObject(jb, UserContext.getInstance().getCurrentUser().getId(), new HttpInterface.onUpdateUserListener() {
            @Override
            public void onUpdateDone(User user, VolleyError error) {
                // Every error, whatever its cause, shows the same nickname toast, and the screen
                // stays open so the user can try again.
                if (error != null) {
                    Toast.makeText(context, "此昵称不能用哦", Toast.LENGTH_SHORT).show();
                } else {
                    Toast.makeText(context, "设置成功", Toast.LENGTH_SHORT).show();
                    Gson gson = new Gson();
                    String userJson = gson.toJson(user);
                    // The returned user is serialized with Gson and stored under the key
                    // intent_userjson.
                    SharePreferenceUtil.getInstance(context).saveSharedPreferences("intent_userjson", userJson);
                    // The response arrives asynchronously, so the fragment may already be
                    // detached; getActivity is checked before the activity is finished.
                    if (getActivity() != null) {
                        getActivity().finish();
                        getActivity().overridePendingTransition(R.anim.alpha_out_null, R.anim.alpha_out);
                    }
                }
            }
        }, context.getClass().getSimpleName());
    }

    private void updateHeaderPic() {
        // The steps run as nested callbacks: the avatar component returns an image, a token is
        // requested, the image bytes are produced, then the bytes are uploaded and the user is
        // updated.
        TuAvatarComponent avatar = TuSdkGeeV1.avatarCommponent(getActivity(), new TuSdkComponent.TuSdkComponentDelegate() {
            @Override
            public void onComponentFinished(TuSdkResult result, Error error, TuFragment lastFragment) {
                // When the component ends without an image, nothing happens, so no status message
                // is left showing.
                if (result == null || result.image == null) return;
                TuSdk.messageHub().setStatus(context, R.string.public_holdon);
                final ImageBean imageBean = new ImageBean();
                imageBean.setBitmap(result.image);

                // The status message set above is dismissed both in the empty-token branch and at
                // the end of the upload callback.
                HttpHelp.getInstance().getUptoken(new HttpInterface.onUptokenGetListener() {
                    @Override
                    public void onGetDone(final String uptoken, VolleyError error) {
                        if (!TextUtils.isEmpty(uptoken)) {
                            imageBean.getBitmap(new ImageBean.onBitmapLoadListener() {
                                @Override
                                public void onBitmapLoad(byte[] bytes) {
                                    final UploadManager uploadManager = UserContext.getInstance().getUploadManager();
                                    // The upload key is the current time in milliseconds, and the
                                    // trailing null leaves the upload options unset.
                                    uploadManager.put(bytes, String.valueOf(System.currentTimeMillis()), uptoken,
                                            new UpCompletionHandler() {
                                                @Override
                                                public void complete(String s, ResponseInfo responseInfo, JSONObject json) {
                                                    // A null json skips the header update, but the
                                                    // status message is still dismissed below.
                                                    if (json != null) {
                                                        try {
                                                            user.setHeadimg(json.getString("path"));
                                                            // Passes action 5 so that a failed update shows a
                                                            // failure toast; see updateUser(User, int).
                                                            updateUser(user, 5);
                                                        } catch (JSONException e) {
                                                            e.printStackTrace();
                                                        }
                                                        // Also runs after a JSONException, in which case the
                                                        // URL is built from the previous headimg. The URL
                                                        // joins the server prefix, headimg, a size part
                                                        // computed for 100dp, and a jpg format suffix.
                                                        String url = InterfaceUri.QINIUSERVER + user.getHeadimg() + InterfaceUri.QINIUHEADIMG(Utils.dip2px(getActivity(), 100)) + "/format/jpg";
                                                        headView.setImageURI(Uri.parse(url));
                                                    }
                                                    TuSdk.messageHub().dismiss();
                                                }
                                            }, null);

                                }
                            });
                        } else {
                            TuSdk.messageHub().dismiss();
                        }
                    }
                }, context.getClass().getSimpleName());

            }
        });
        // Seven filter names are given to the camera; the edited image is not saved to the album,
        // and the component closes itself when it finishes.
        String[] names = {"SkinNature", "SkinPink", "SkinJelly", "SkinNoir", "SkinRuddy",
                "SkinPowder", "SkinSugar"};
        avatar.componentOption().cameraOption().setFilterGroup(Arrays.asList(names));
        avatar.componentOption().editTurnAndCutOption().setSaveToAlbum(false);
        avatar.setAutoDismissWhenCompleted(true).showComponent();
    }

    /**
     * A success always shows a toast, while a failure shows one only when action is 5.
     */
    private void updateUser(User user, final int action) {
        HttpHelp.getInstance().updateUser(user, action, new HttpInterface.onUpdateUserListener() {
            @Override
            public void onUpdateDone(User user, VolleyError error) {
                if (error == null) {
                    Toast.makeText(context, "修改成功", Toast.LENGTH_SHORT).show();
                } else if (action == 5) {
                    Toast.makeText(context, "修改失败了...", Toast.LENGTH_SHORT).show();
                }
            }
        }, context.getClass().getSimpleName());
    }

    /**
     * Only onTextChanged has a body; clearing the field afterwards leaves ableLogin true.
     */
    private class EditChangeListenerNickName implements TextWatcher {

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            if (!TextUtils.isEmpty(s)) {
                if (!ableLogin)
                    ableLogin = true;
            }
        }

        @Override
        public void afterTextChanged(Editable s) {

        }
    }

    /**
     * Applies the same rule as the nickname watcher to the location field.
     */
    private class EditChangeListenerLocation implements TextWatcher {

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            if (!TextUtils.isEmpty(s)) {
                if (!ableLogin)
                    ableLogin = true;
            }
        }

        @Override
        public void afterTextChanged(Editable s) {

        }
    }


}
