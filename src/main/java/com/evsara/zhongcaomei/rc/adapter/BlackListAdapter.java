/*
 * Adapts a list of UserInfos to blacklist rows. getView binds the portrait, the name and a remove
 * button per row; the button calls RongIMClient.removeFromBlacklist and, only once that succeeds,
 * takes the user out of the list and refreshes the rows.
 */
package com.evsara.zhongcaomei.rc.adapter;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;
import android.widget.Toast;

import com.facebook.drawee.view.SimpleDraweeView;
import com.evsara.zhongcaomei.R;
import com.evsara.zhongcaomei.rc.database.UserInfos;

import io.rong.imlib.RongIMClient;

import java.util.List;

/**
 * Rows of the blacklist: portrait, name and a remove button that takes the user off the
 * blacklist and out of the list.
 */
public class BlackListAdapter extends BaseAdapter {

	private Context context;
	private List<UserInfos> userInfoses;

	public BlackListAdapter(Context context) {
		this.context = context;
	}

	/**
	 * Keeps the caller's list itself, so the removals made on success also change the list the
	 * caller holds.
	 */
	public void setUserInfoses(List<UserInfos> userInfoses) {
		this.userInfoses = userInfoses;
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		// No list yet means an empty ListView rather than an error.
		return userInfoses == null ? 0 : userInfoses.size();
	}

	@Override
	public Object getItem(int position) {
		return userInfoses.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		// Rows are recycled: the holder built on first inflation is stored as the view's tag and
		// read back on later binds.
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.rc_item_blacklist, parent, false);
			holder = new ViewHolder();
			holder.portrait = (SimpleDraweeView) convertView.findViewById(R.id.rc_black_portrait);
			holder.name = (TextView) convertView.findViewById(R.id.rc_black_name);
			holder.remove = (TextView) convertView.findViewById(R.id.rc_black_remove);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		final UserInfos userInfos = userInfoses.get(position);
		holder.name.setText(userInfos.getUsername());
		String portrait = userInfos.getPortrait();
		// Null is passed instead of skipping the call, so a recycled row does not keep the
		// previous user's portrait.
		holder.portrait.setImageURI(TextUtils.isEmpty(portrait) ? null : Uri.parse(portrait));
		// The listener is replaced on every bind so that a recycled row removes the user it now
		// shows, not the one it showed before.
		holder.remove.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				remove(userInfos);
			}
		});
		return convertView;
	}

	private void remove(final UserInfos userInfos) {
		RongIMClient.getInstance().removeFromBlacklist(userInfos.getUserid(), new RongIMClient.OperationCallback() {
			@Override
			public void onSuccess() {
				// Removes by object, the same UserInfos the row was bound to, and only after the
				// server has confirmed.
				userInfoses.remove(userInfos);
				notifyDataSetChanged();
				Toast.makeText(context, R.string.rc_menu_black_removed, Toast.LENGTH_SHORT).show();
			}

			@Override
			public void onError(RongIMClient.ErrorCode errorCode) {
				Toast.makeText(context, R.string.rc_menu_failed, Toast.LENGTH_SHORT).show();
			}
		});
	}

	static class ViewHolder {
		SimpleDraweeView portrait;
		TextView name;
		TextView remove;
	}
}
