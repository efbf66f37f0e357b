// Stand-in for RongCloud IMKit's ConversationFragment: lists a conversation's messages from RongIMClient, with a text input that sends.
package io.rong.imkit.fragment;

import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.util.Patterns;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import io.rong.imkit.RongIM;
import io.rong.imlib.RongIMClient;
import io.rong.imlib.model.Conversation;
import io.rong.imlib.model.Message;
import io.rong.imlib.model.MessageContent;
import io.rong.imlib.model.UserInfo;
import io.rong.message.ImageMessage;
import io.rong.message.TextMessage;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.regex.Matcher;

/**
 * Shows one conversation as a plain list read from RongIMClient. setUri picks the type and target,
 * and onCreateView builds the list and a send box for a TextMessage. It also registers a watcher
 * that reloads the list after each stored message, until onDestroyView removes it. refresh waits
 * for both the view and the URI, so setUri and onCreateView may come in either order.
 */
public class ConversationFragment extends Fragment {
	private Conversation.ConversationType mType;
	private String mTargetId;
	private final List<Message> mShown = new ArrayList<Message>();
	private ListView mList;
	private BaseAdapter mAdapter;
	private final Runnable mWatcher = this::refresh;

	/** rong://<package>/conversation/<type>?targetId=… */
	public void setUri(Uri uri) {
		mTargetId = uri.getQueryParameter("targetId");
		mType = Conversation.ConversationType.valueOf(uri.getLastPathSegment().toUpperCase(Locale.ROOT));
		refresh();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		final Context ctx = getActivity();
		LinearLayout root = new LinearLayout(ctx);
		root.setOrientation(LinearLayout.VERTICAL);
		mList = new ListView(ctx);
		mAdapter = new BaseAdapter() {
			@Override
			public int getCount() { return mShown.size(); }

			@Override
			public Object getItem(int i) { return mShown.get(i); }

			@Override
			public long getItemId(int i) { return i; }

			@Override
			public View getView(int i, View convertView, ViewGroup parent) {
				return row(ctx, mShown.get(i));
			}
		};
		mList.setAdapter(mAdapter);
		root.addView(mList, new LinearLayout.LayoutParams(-1, 0, 1f));
		LinearLayout bar = new LinearLayout(ctx);
		final EditText input = new EditText(ctx);
		input.setHint("输入消息");
		Button send = new Button(ctx);
		send.setText("发送");
		send.setOnClickListener(v -> {
			String text = input.getText().toString();
			if (TextUtils.isEmpty(text) || mType == null) return;
			input.setText("");
			RongIMClient.getInstance().sendMessage(mType, mTargetId, TextMessage.obtain(text), null, null,
					new RongIMClient.SendMessageCallback() {
						@Override
						public void onSuccess(Integer messageId) {
						}

						@Override
						public void onError(Integer messageId, RongIMClient.ErrorCode errorCode) {
							if (getActivity() != null) Toast.makeText(getActivity(), "发送失败", Toast.LENGTH_SHORT).show();
						}
					}, null);
		});
		bar.addView(input, new LinearLayout.LayoutParams(0, -2, 1f));
		bar.addView(send);
		root.addView(bar, new LinearLayout.LayoutParams(-1, -2));
		RongIMClient.getInstance().addMessageWatcher(mWatcher);
		refresh();
		return root;
	}

	@Override
	public void onDestroyView() {
		RongIMClient.getInstance().removeMessageWatcher(mWatcher);
		mAdapter = null;
		super.onDestroyView();
	}

	private void refresh() {
		if (mAdapter == null || mType == null) return;
		mShown.clear();
		mShown.addAll(RongIMClient.getInstance().getMessages(mType, mTargetId));
		mAdapter.notifyDataSetChanged();
		if (!mShown.isEmpty()) mList.setSelection(mShown.size() - 1);
	}

	private View row(final Context ctx, final Message m) {
		final RongIM.ConversationBehaviorListener l = RongIM.getConversationBehaviorListener();
		final UserInfo user = m.getSenderUserId() == null ? null : RongIM.getInstance().getUserInfo(m.getSenderUserId());
		LinearLayout row = new LinearLayout(ctx);
		TextView name = new TextView(ctx);
		name.setText((user != null ? user.getName() : m.getSenderUserId()) + ": ");
		name.setOnClickListener(v -> {
			if (l != null && user != null) l.onUserPortraitClick(ctx, mType, user);
		});
		name.setOnLongClickListener(v -> l != null && user != null && l.onUserPortraitLongClick(ctx, mType, user));
		TextView body = new TextView(ctx);
		MessageContent c = m.getContent();
		// Only text is drawn; an image shows as a placeholder, unlike IMKit, which shows the
		// picture.
		body.setText(c instanceof TextMessage ? ((TextMessage) c).getContent() : c instanceof ImageMessage ? "[图片]" : "");
		body.setOnClickListener(v -> {
			if (l == null) return;
			// A text with a link counts as a click on the link; anything else as a click on the message.
			Matcher link = c instanceof TextMessage ? Patterns.WEB_URL.matcher(((TextMessage) c).getContent()) : null;
			if (link != null && link.find()) l.onMessageLinkClick(ctx, link.group());
			else l.onMessageClick(ctx, v, m);
		});
		body.setOnLongClickListener(v -> l != null && l.onMessageLongClick(ctx, v, m));
		row.addView(name);
		row.addView(body, new LinearLayout.LayoutParams(0, -2, 1f));
		return row;
	}
}
