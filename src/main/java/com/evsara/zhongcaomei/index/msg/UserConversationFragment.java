/*
 * Reads the RongIM conversation list into a single list that both the adapter and the click
 * handler index. Names and portraits come from RcTool's stored user info. The latest message is
 * shown as text, an image label or blank. A tap starts a customer-service or private chat, titled
 * with the name the row currently shows.
 */
package com.evsara.zhongcaomei.index.msg;

import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.evsara.zhongcaomei.R;
import com.evsara.zhongcaomei.rc.database.RcTool;
import com.evsara.zhongcaomei.rc.database.UserInfos;

import io.rong.imkit.RongIM;
import io.rong.imlib.RongIMClient;
import io.rong.imlib.model.Conversation;
import io.rong.imlib.model.MessageContent;
import io.rong.imlib.model.UserInfo;
import io.rong.message.ImageMessage;
import io.rong.message.TextMessage;

import java.util.ArrayList;
import java.util.List;

/**
 * The chat tab: the signed-in user's conversations, latest first. A row opens its conversation.
 * The list is read again when the tab is shown and on resume.
 */
public class UserConversationFragment extends Fragment {

	private Context context;
	private ListView listView;
	private ConversationAdapter adapter;
	private RcTool rcTool;
	/**
	 * One final list is cleared and refilled in place, so adapter positions and click positions
	 * always refer to the same entries.
	 */
	private final List<Conversation> conversations = new ArrayList<Conversation>();

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		context = getActivity();
		rcTool = new RcTool(context);
		View parentView = inflater.inflate(R.layout.rc_conversation_list, container, false);
		listView = (ListView) parentView.findViewById(R.id.rc_conversation_listview);
		listView.setEmptyView(parentView.findViewById(R.id.rc_conversation_empty));
		adapter = new ConversationAdapter();
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Conversation conversation = conversations.get(position);
				// The title is read from the row, so it is whatever getView showed: the stored
				// name, the service label, or the bare target id.
				String title = ((TextView) view.findViewById(R.id.rc_conversation_name)).getText().toString();
				if (conversation.getConversationType() == Conversation.ConversationType.CUSTOMER_SERVICE) {
					RongIM.getInstance().startCustomerServiceChat(context, conversation.getTargetId(), title);
				} else {
					RongIM.getInstance().startPrivateChat(context, conversation.getTargetId(), title);
				}
			}
		});
		return parentView;
	}

	@Override
	public void onResume() {
		super.onResume();
		// Reloading here picks up new messages after returning from a chat screen.
		loadConversations();
	}

	@Override
	public void onHiddenChanged(boolean hidden) {
		super.onHiddenChanged(hidden);
		if (!hidden) {
			loadConversations();
		}
	}

	private void loadConversations() {
		// Not signed in to chat: no conversations to list.
		if (RongIMClient.getInstance().getCurrentUserId() == null) {
			// Cleared so a signed-out user sees no conversations left from before.
			conversations.clear();
			adapter.notifyDataSetChanged();
			return;
		}
		RongIMClient.getInstance().getConversationList(new RongIMClient.ResultCallback<List<Conversation>>() {
			@Override
			public void onSuccess(List<Conversation> list) {
				// The callback can arrive after the fragment has left its activity; then the
				// result is dropped.
				if (isAdded()) {
					conversations.clear();
					if (list != null) {
						conversations.addAll(list);
					}
					adapter.notifyDataSetChanged();
				}
			}

			// On error the list shown stays as it was.
			@Override
			public void onError(RongIMClient.ErrorCode errorCode) {
			}
		});
	}

	private class ConversationAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return conversations.size();
		}

		@Override
		public Object getItem(int position) {
			return conversations.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				// Rows are recycled; every field below is set on each call so no value from an
				// earlier row remains.
				convertView = LayoutInflater.from(context).inflate(R.layout.rc_item_conversation, parent, false);
			}
			SimpleDraweeView portraitView = (SimpleDraweeView) convertView.findViewById(R.id.rc_conversation_portrait);
			TextView nameView = (TextView) convertView.findViewById(R.id.rc_conversation_name);
			TextView contentView = (TextView) convertView.findViewById(R.id.rc_conversation_content);
			Conversation conversation = conversations.get(position);
			Uri portrait = null;
			if (conversation.getConversationType() == Conversation.ConversationType.CUSTOMER_SERVICE) {
				nameView.setText(R.string.rc_conversation_service);
			} else {
				// The stored user; one not stored yet is fetched, and the list is redrawn once stored.
				UserInfo userInfo = rcTool.getUserInfoById(conversation.getTargetId());
				if (userInfo == null) {
					rcTool.getMyUserInfo(conversation.getTargetId(), new RcTool.GetMyUserCallBack() {
						@Override
						public void getsuccess(UserInfos userInfos) {
							if (userInfos != null && isAdded()) {
								adapter.notifyDataSetChanged();
							}
						}
					});
				}
				// Until user info is stored, the row shows the target id as its name.
				nameView.setText(userInfo != null ? userInfo.getName() : conversation.getTargetId());
				// An empty portrait address counts as none.
				if (userInfo != null && userInfo.getPortraitUri() != null
						&& userInfo.getPortraitUri().toString().length() > 0) {
					portrait = userInfo.getPortraitUri();
				}
			}
			// Called even with null so a recycled row does not keep the previous user's picture.
			portraitView.setImageURI(portrait);
			MessageContent content = conversation.getLatestMessage();
			if (content instanceof TextMessage) {
				contentView.setText(((TextMessage) content).getContent());
			} else if (content instanceof ImageMessage) {
				contentView.setText(R.string.rc_conversation_image);
			} else {
				// Message types other than text and image show an empty line, which also clears
				// recycled text.
				contentView.setText("");
			}
			return convertView;
		}
	}
}
