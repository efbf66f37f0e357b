/*
 * Shows a user's profile in a fragment container, with buttons for back, edit, follow and private
 * chat. onCreate binds the buttons, reads "userid" and "isconversation", and requests the user.
 * The request callback creates the profile and edit fragments, shows the profile fragment and sets
 * the buttons. The edit button swaps to the edit fragment, and its cancel callback, onCancelClick,
 * swaps back and refreshes the profile. The fragments exist only after that request succeeds, and
 * the followed flag changes only when a follow or unfollow request succeeds.
 */
package com.evsara.zhongcaomei.usercenter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.android.volley.VolleyError;
import com.evsara.zhongcaomei.R;
import com.evsara.zhongcaomei.UserContext;
import com.evsara.zhongcaomei.login.interfacetool.BackHandledFragment;
import com.evsara.zhongcaomei.model.User;
import com.evsara.zhongcaomei.utils.MyBimp;
import com.evsara.zhongcaomei.utils.base.BaseFragmentActivity;
import com.evsara.zhongcaomei.utils.filetool.HttpHelp;
import com.evsara.zhongcaomei.utils.filetool.HttpInterface;
import com.evsara.zhongcaomei.utils.readystatesoftware.SystemBarTintManager;
import com.umeng.analytics.MobclickAgent;

import io.rong.imkit.RongIM;

/**个人中心类，包含个人详情以及上传图片 **/
public class UserCenterActivity extends BaseFragmentActivity implements View.OnClickListener,BackHandledFragment.BackHandledInterface,
		UserEditFragment.OnCancelOnclickListener{
	public static final String TAG=UserCenterActivity.class.getSimpleName();
	private ImageView  backButton,editButton,guanzhuButton,liaotianButton;
	private RelativeLayout downLayout;
	private UserCenterFragment userCenterFragment;
	private UserEditFragment userEditFragment;
	private Context context;
	private User shownUser;
	private String userId;
	/**
	 * isconversation is true when the screen was opened with that extra set; the chat button then
	 * just closes the screen.
	 */
	private boolean followed,isconversation;
	private View parentView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		context=this;
		parentView=getLayoutInflater().inflate(R.layout.usercenter_main, null);
		// initView can run before setContentView because it looks views up on parentView directly.
		initView();
		setContentView(parentView);
		if (Build.VERSION.SDK_INT >= 19) {
			Window window = getWindow();
			window.setFlags(
					WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS,
					WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
			SystemBarTintManager tintManager = new SystemBarTintManager(this);
			tintManager.setStatusBarTintEnabled(true);
			tintManager.setNavigationBarTintEnabled(true);
			tintManager.setTintColor(Color.parseColor("#00000000"));
		}

		Intent intent=getIntent();
		if (intent!=null){
			userId=intent.getStringExtra("userid");
			if (intent.hasExtra("isconversation")){
				isconversation=intent.getBooleanExtra("isconversation",false);
			}
		}
		getUserInfo(userId);
	}

	private void initView() {
		backButton=(ImageView)parentView.findViewById(R.id.usercenter_backbutton);
		editButton=(ImageView)parentView.findViewById(R.id.usercenter_editbutton);
		guanzhuButton=(ImageView)parentView.findViewById(R.id.usercenter_guanzhubutton);
		liaotianButton=(ImageView)parentView.findViewById(R.id.usercenter_liaotian);
		liaotianButton.setOnClickListener(this);
		downLayout=(RelativeLayout)parentView.findViewById(R.id.usercenter_downlayout);
		backButton.setOnClickListener(this);
		editButton.setOnClickListener(this);
		guanzhuButton.setOnClickListener(this);
	}

	private void getUserInfo(String userId){
			HttpHelp.getInstance().getUserById(userId, new HttpInterface.onGetUserByIdListenter() {
				@Override
				public void onGetDone(User user, VolleyError error) {
					if (user != null) {
						shownUser = user;
						// Both fragments get the same loaded user and id; setDefaultFragment has
						// to run after both exist, because it uses both.
						userCenterFragment = UserCenterFragment.newInstance(shownUser, userId);
						userEditFragment = UserEditFragment.newInstance(shownUser, userId);
						setDefaultFragment();
						initData(user);
					} else {
						Toast.makeText(context, "数据获取失败", Toast.LENGTH_SHORT).show();
					}
				}
			}, TAG);
	}

	//初始化显示按钮
	private void initData(User user){
		// For viewers who are not logged in, every button keeps its layout default. On the
		// viewer's own profile, edit is shown and follow and chat are hidden. For another user's
		// profile, the follow icon shows the current follow state.
		if (UserContext.getInstance().getIslogin()==true){
			followed=user.getFollowed();
			String currentUserId=UserContext.getInstance().getCurrentUser().getId();
			if (currentUserId.equals(userId)) {
				editButton.setVisibility(View.VISIBLE);
				guanzhuButton.setVisibility(View.GONE);
				liaotianButton.setVisibility(View.GONE);
			}else{
				if (user.getFollowed()){
					guanzhuButton.setImageResource(R.mipmap.guanzhu_button);
				}else{
					guanzhuButton.setImageResource(R.mipmap.weiguanzhu);
				}
			}
		}
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()){
			case R.id.usercenter_backbutton:
				finish();
				break;
			case R.id.usercenter_editbutton:
				FragmentManager fm=getSupportFragmentManager();
				FragmentTransaction transaction=fm.beginTransaction();
				// The first time, the edit fragment is added to the container; later it is only
				// shown, so it keeps its state between openings.
				if (userEditFragment.isAdded()==false){
					transaction.hide(userCenterFragment).add(R.id.usercenter_content, userEditFragment);
					transaction.commit();
				}else {
					transaction.hide(userCenterFragment).show(userEditFragment).commit();
				}
				// INVISIBLE keeps the space of the bottom bar while editing; onCancelClick shows
				// it again.
				downLayout.setVisibility(View.INVISIBLE);
				break;
			case R.id.usercenter_guanzhubutton:// 关注按钮
				if (UserContext.getInstance().getIslogin()==true) {
					if (followed) {
						// Type code 3 is passed both when removing and when adding a follow, with
						// the shown user's id as the target.
						HttpHelp.getInstance().delItem(3, UserContext.getInstance().getCurrentUser().getId(),
								userId, UserContext.getInstance().getCurrentUser().getToken(), new HttpInterface.onDelThumsupOrCollectItem() {
							@Override
							public void onDelDone(VolleyError error) {
								if (error != null) {
									Toast.makeText(context, "取消失败", Toast.LENGTH_SHORT).show();
									return;
								}
								Toast.makeText(context, "取消成功", Toast.LENGTH_SHORT).show();
								followed = false;
								guanzhuButton.setImageResource(R.mipmap.weiguanzhu);
							}
						}, TAG);
					} else {
						HttpHelp.getInstance().thumbsupAndCollect(UserContext.getInstance().getCurrentUser().getId(), userId, 3,
								new HttpInterface.onThumbsupAndCollectListener() {
									@Override
									public void onActionDone(int itemId, int point, VolleyError error) {
										if (error != null) {
											Toast.makeText(context, "关注失败", Toast.LENGTH_SHORT).show();
											return;
										}
										Toast.makeText(context, "关注成功", Toast.LENGTH_SHORT).show();
										followed = true;
										guanzhuButton.setImageResource(R.mipmap.guanzhu_button);
									}
								}, TAG);
					}
				}else{
					UserContext.getInstance().showLogin((Activity)context);
				}
				break;
			case R.id.usercenter_liaotian:
				// When opened from a conversation, finishing returns there instead of starting
				// another chat.
				if (isconversation){
					finish();
				} else {
					if (UserContext.getInstance().getIslogin()) {
						// The chat title needs the loaded nickname, so nothing happens before the
						// user request succeeds.
						if (shownUser != null) {
							RongIM.getInstance().startPrivateChat((Activity) context, userId, shownUser.getNickname());
						}
					} else {
						UserContext.getInstance().showLogin(this);
					}
				}
				break;
			default:
				break;
		}
	}

	//设置默认Fragment
	private void setDefaultFragment(){
		FragmentManager fm=getSupportFragmentManager();
		FragmentTransaction transaction=fm.beginTransaction();
		// replace removes whatever the container held before the profile fragment is placed, and
		// the cancel listener is attached so the edit fragment can return here.
		transaction.replace(R.id.usercenter_content, userCenterFragment);
		transaction.commit();
		userEditFragment.setOnCancelOnclickListener(this);
	}

	@Override
	public void setSelectedFragment(BackHandledFragment selectedFragment) {
	}

	@Override
	public void onCancelClick() {
		// Clears the MyBimp state before the profile fragment is shown again.
		MyBimp.clearAll();
		FragmentManager fm=getSupportFragmentManager();
		FragmentTransaction transaction=fm.beginTransaction();
		transaction.hide(userEditFragment).show(userCenterFragment).commit();
		downLayout.setVisibility(View.VISIBLE);
		// The full data is always reloaded; the backgrounds are refreshed too when isBackgroundsC
		// is set.
		if (UserContext.getInstance().isBackgroundsC()){
			userCenterFragment.refreshBackgrounds();
		}
		userCenterFragment.refreshData();
	}
	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	@Override
	public void onResume() {
		super.onResume();
		MobclickAgent.onResume(context);
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(context);
	}
}
