/*
 * Shows the chat menu for one other user, whose id comes in the fragment arguments. onCreateView
 * wires the three clickable rows, then starts two independent lookups: the user's name and
 * portrait, taken from the local table or fetched and stored first, and the blacklist status,
 * asked of RongIMClient. Both answers arrive in callbacks that only touch the views while the
 * fragment is still added. The button's label and the inBlacklist field change together in
 * setBlackStatus, and a toggle sends the opposite of the current field, so the label always shows
 * the action the next click will take.
 */
package com.evsara.zhongcaomei.rc;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.facebook.drawee.view.SimpleDraweeView;
import com.evsara.zhongcaomei.R;
import com.evsara.zhongcaomei.login.interfacetool.BackHandledFragment;
import com.evsara.zhongcaomei.rc.database.RcTool;
import com.evsara.zhongcaomei.rc.database.UserInfos;
import com.evsara.zhongcaomei.usercenter.UserCenterActivity;

import io.rong.imlib.RongIMClient;

/**
 * The chat's menu, stacked over the conversation: the other user's profile, adding or removing
 * them from the blacklist, and the way into the blacklist screen.
 */
public class MenuFragmentMain extends BackHandledFragment implements View.OnClickListener {

	/**
	 * Argument key shared by getInstance and onCreateView; the fragment must be created through
	 * getInstance for targetId to be set.
	 */
	private static final String TARGET_ID = "targetId";

	private Context context;
	private String targetId;
	private SimpleDraweeView portraitView;
	private TextView nameView;
	private TextView blackButton;
	// Until getBlacklistStatus answers, the user counts as not blacklisted.
	private boolean inBlacklist;

	public static MenuFragmentMain getInstance(String targetId) {
		MenuFragmentMain fragment = new MenuFragmentMain();
		Bundle args = new Bundle();
		args.putString(TARGET_ID, targetId);
		fragment.setArguments(args);
		return fragment;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		context = getActivity();
		// A missing argument leaves targetId null, and initUser, initBlackStatus and
		// toggleBlacklist then each return at once.
		targetId = getArguments() == null ? null : getArguments().getString(TARGET_ID);
		View parentView = inflater.inflate(R.layout.rc_menu_fragment_main, container, false);
		portraitView = (SimpleDraweeView) parentView.findViewById(R.id.rc_menu_portrait);
		nameView = (TextView) parentView.findViewById(R.id.rc_menu_name);
		blackButton = (TextView) parentView.findViewById(R.id.rc_menu_black);
		parentView.findViewById(R.id.rc_menu_user).setOnClickListener(this);
		blackButton.setOnClickListener(this);
		parentView.findViewById(R.id.rc_menu_blacklist).setOnClickListener(this);
		// Both lookups run after the views are bound, because their callbacks write straight into
		// nameView, portraitView and blackButton.
		initUser();
		initBlackStatus();
		return parentView;
	}

	/** From the local table; an unknown user is fetched and stored first. */
	private void initUser() {
		if (TextUtils.isEmpty(targetId)) {
			return;
		}
		RcTool rcTool = new RcTool(context);
		// A hit in the local table shows the user synchronously; only a miss goes to
		// getMyUserInfo, whose callback may come back after the menu has left.
		UserInfos userInfos = rcTool.getUserInfosById(targetId);
		if (userInfos != null) {
			showUser(userInfos);
		} else {
			rcTool.getMyUserInfo(targetId, new RcTool.GetMyUserCallBack() {
				@Override
				public void getsuccess(UserInfos userInfos) {
					// isAdded keeps a late answer from drawing into a fragment that is no longer
					// attached; a null user leaves the name and portrait as the layout has them.
					if (userInfos != null && isAdded()) {
						showUser(userInfos);
					}
				}
			});
		}
	}

	private void showUser(UserInfos userInfos) {
		nameView.setText(userInfos.getUsername());
		// An empty portrait URL is skipped, so the view keeps whatever the layout shows rather
		// than parsing an empty Uri.
		if (!TextUtils.isEmpty(userInfos.getPortrait())) {
			portraitView.setImageURI(Uri.parse(userInfos.getPortrait()));
		}
	}

	private void initBlackStatus() {
		if (TextUtils.isEmpty(targetId)) {
			return;
		}
		RongIMClient.getInstance().getBlacklistStatus(targetId, new RongIMClient.ResultCallback<RongIMClient.BlacklistStatus>() {
			@Override
			public void onSuccess(RongIMClient.BlacklistStatus status) {
				// Only an IN_BLACK_LIST answer switches the label to remove; any other status
				// keeps the add label.
				if (isAdded()) {
					setBlackStatus(status == RongIMClient.BlacklistStatus.IN_BLACK_LIST);
				}
			}

			// A failed lookup changes nothing, so the button stays on add.
			@Override
			public void onError(RongIMClient.ErrorCode errorCode) {
			}
		});
	}

	private void setBlackStatus(boolean inBlacklist) {
		this.inBlacklist = inBlacklist;
		blackButton.setText(inBlacklist ? R.string.rc_menu_remove_black : R.string.rc_menu_add_black);
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
			case R.id.rc_menu_user:
				// As from a portrait in the chat: the profile's chat button just comes back here.
				Intent intent = new Intent(context, UserCenterActivity.class);
				intent.putExtra("userid", targetId);
				intent.putExtra("followed", "false");
				intent.putExtra("isconversation", true);
				startActivity(intent);
				break;
			case R.id.rc_menu_black:
				toggleBlacklist();
				break;
			case R.id.rc_menu_blacklist:
				startActivity(new Intent(context, BlackListActivity.class));
				break;
			default:
				break;
		}
	}

	private void toggleBlacklist() {
		if (TextUtils.isEmpty(targetId)) {
			return;
		}
		// The intended action is fixed at click time from the current field; the field itself
		// changes only in onSuccess, so a failed call leaves label and state as they were.
		final boolean add = !inBlacklist;
		RongIMClient.OperationCallback callback = new RongIMClient.OperationCallback() {
			@Override
			public void onSuccess() {
				if (isAdded()) {
					// setBlackStatus(add) flips both the stored state and the label, so the next
					// click sends the opposite call.
					setBlackStatus(add);
					Toast.makeText(context, add ? R.string.rc_menu_black_added : R.string.rc_menu_black_removed,
							Toast.LENGTH_SHORT).show();
				}
			}

			@Override
			public void onError(RongIMClient.ErrorCode errorCode) {
				if (isAdded()) {
					Toast.makeText(context, R.string.rc_menu_failed, Toast.LENGTH_SHORT).show();
				}
			}
		};
		// Adding and removing share the one callback, which reads add to pick the toast text.
		if (add) {
			RongIMClient.getInstance().addToBlacklist(targetId, callback);
		} else {
			RongIMClient.getInstance().removeFromBlacklist(targetId, callback);
		}
	}

	/** Back is left to the activity, which pops this menu off the stack. */
	@Override
	public boolean onBackPressed() {
		return false;
	}
}
