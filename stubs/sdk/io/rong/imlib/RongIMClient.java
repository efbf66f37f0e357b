// Stand-in for RongCloud IMLib's RongIMClient: an in-process chat service keeping messages in memory per user and conversation; callbacks come on the main looper.
package io.rong.imlib;

import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import io.rong.imlib.model.Conversation;
import io.rong.imlib.model.Message;
import io.rong.imlib.model.MessageContent;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class RongIMClient {

	public enum ErrorCode { UNKNOWN, IPC_DISCONNECT }

	public enum BlacklistStatus { IN_BLACK_LIST, NOT_IN_BLACK_LIST }

	public static abstract class ResultCallback<T> {
		public abstract void onSuccess(T t);

		public abstract void onError(ErrorCode errorCode);
	}

	public static abstract class ConnectCallback extends ResultCallback<String> {
		public abstract void onTokenIncorrect();
	}

	public static abstract class GetBlacklistCallback extends ResultCallback<String[]> {
	}

	public static abstract class OperationCallback {
		public abstract void onSuccess();

		public abstract void onError(ErrorCode errorCode);
	}

	public static abstract class SendMessageCallback {
		public abstract void onSuccess(Integer messageId);

		public abstract void onError(Integer messageId, ErrorCode errorCode);
	}

	public static abstract class SendImageMessageCallback {
		public abstract void onAttached(Message message);

		public abstract void onError(Message message, ErrorCode errorCode);

		public abstract void onSuccess(Message message);

		public abstract void onProgress(Message message, int progress);
	}

	public interface OnReceiveMessageListener {
		boolean onReceived(Message message, int left);
	}

	private static final RongIMClient sInstance = new RongIMClient();
	private static OnReceiveMessageListener sReceiveListener;

	// key: user id + "/" + type + "/" + target id, in order of first message
	private final Map<String, List<Message>> mMessages = new LinkedHashMap<String, List<Message>>();
	private final Set<String> mBlacklist = new LinkedHashSet<String>();
	private final List<Runnable> mWatchers = new ArrayList<Runnable>();
	private String mUserId;
	private int mNextId = 1;

	public static RongIMClient getInstance() {
		return sInstance;
	}

	private static void post(Runnable r) {
		new Handler(Looper.getMainLooper()).post(r);
	}

	/**
	 * No server checks tokens here: any non-empty token signs in. A token the backend stand-in issues
	 * reads rc-<userId>-<nonce> and signs in that user; any other token is taken as the user id.
	 */
	public static RongIMClient connect(final String token, final ConnectCallback callback) {
		final String userId = token != null && token.matches("rc-[^-]+-.*") ? token.split("-")[1] : token;
		if (!TextUtils.isEmpty(token)) sInstance.mUserId = userId;
		if (callback != null) post(() -> {
			if (TextUtils.isEmpty(token)) callback.onTokenIncorrect();
			else callback.onSuccess(userId);
		});
		return sInstance;
	}

	public static void setOnReceiveMessageListener(OnReceiveMessageListener listener) {
		sReceiveListener = listener;
	}

	public String getCurrentUserId() {
		return mUserId;
	}

	public void disconnect() {
		mUserId = null;
	}

	public void logout() {
		mUserId = null;
	}

	/** Customer service starts with a robot in the real service; here there is only the human mode. */
	public void switchToHumanMode(String targetId) {
	}

	private String key(Conversation.ConversationType type, String targetId) {
		return mUserId + "/" + type + "/" + targetId;
	}

	private void store(Message m) {
		m.setMessageId(mNextId++);
		m.setSentTime(System.currentTimeMillis());
		String k = key(m.getConversationType(), m.getTargetId());
		List<Message> list = mMessages.get(k);
		if (list == null) mMessages.put(k, list = new ArrayList<Message>());
		list.add(m);
		notifyWatchers();
	}

	/** Runs the watchers on the main looper; IMKit also redraws its lists when cached user info changes. */
	public void notifyWatchers() {
		for (Runnable w : new ArrayList<Runnable>(mWatchers)) post(w);
	}

	/** The messages of one conversation of the signed-in user, oldest first. */
	public List<Message> getMessages(Conversation.ConversationType type, String targetId) {
		List<Message> list = mMessages.get(key(type, targetId));
		return list == null ? new ArrayList<Message>() : new ArrayList<Message>(list);
	}

	/** Runs the watcher (on the main looper) after every message stored; the conversation screen uses it. */
	public void addMessageWatcher(Runnable watcher) {
		mWatchers.add(watcher);
	}

	public void removeMessageWatcher(Runnable watcher) {
		mWatchers.remove(watcher);
	}

	public void sendMessage(Conversation.ConversationType type, String targetId, MessageContent content, String pushContent,
			String pushData, final SendMessageCallback callback, final ResultCallback<Message> resultCallback) {
		final Message m = Message.obtain(targetId, type, content);
		final boolean sent = mUserId != null;
		if (sent) {
			m.setSenderUserId(mUserId);
			store(m);
		}
		post(() -> {
			if (resultCallback != null) {
				if (sent) resultCallback.onSuccess(m);
				else resultCallback.onError(ErrorCode.IPC_DISCONNECT);
			}
			if (callback != null) {
				if (sent) callback.onSuccess(m.getMessageId());
				else callback.onError(m.getMessageId(), ErrorCode.IPC_DISCONNECT);
			}
		});
	}

	public void sendMessage(final Message message, String pushContent, String pushData, final SendImageMessageCallback callback) {
		final boolean sent = mUserId != null;
		if (sent) {
			message.setSenderUserId(mUserId);
			store(message);
		}
		if (callback != null) post(() -> {
			if (!sent) {
				callback.onError(message, ErrorCode.IPC_DISCONNECT);
				return;
			}
			callback.onAttached(message);
			callback.onProgress(message, 100);
			callback.onSuccess(message);
		});
	}

	/**
	 * Test entry: delivers an incoming message as the server would (set its sender first). It is
	 * kept and handed to the receive listener unless the sender is on the blacklist.
	 */
	public void receiveMessage(Message message) {
		if (mBlacklist.contains(message.getSenderUserId())) return;
		store(message);
		if (sReceiveListener != null) sReceiveListener.onReceived(message, 0);
	}

	/** There is no server history: the "remote" history is the kept messages, newest first. */
	public void getRemoteHistoryMessages(Conversation.ConversationType type, String targetId, long dataTime, int count,
			final ResultCallback<List<Message>> callback) {
		final List<Message> result = new ArrayList<Message>();
		for (Message m : getMessages(type, targetId)) {
			if (dataTime <= 0 || m.getSentTime() < dataTime) result.add(m);
		}
		Collections.reverse(result);
		final List<Message> page = new ArrayList<Message>(result.subList(0, Math.min(count, result.size())));
		post(() -> callback.onSuccess(page));
	}

	/** The signed-in user's conversations, the one with the latest message first. */
	public void getConversationList(final ResultCallback<List<Conversation>> callback) {
		List<Message> latest = new ArrayList<Message>();
		for (Map.Entry<String, List<Message>> e : mMessages.entrySet()) {
			if (e.getKey().startsWith(mUserId + "/")) latest.add(e.getValue().get(e.getValue().size() - 1));
		}
		Collections.sort(latest, (a, b) -> b.getMessageId() - a.getMessageId());
		final List<Conversation> result = new ArrayList<Conversation>();
		for (Message m : latest) result.add(new Conversation(m.getConversationType(), m.getTargetId(), m));
		post(() -> callback.onSuccess(result));
	}

	public void addToBlacklist(String userId, final OperationCallback callback) {
		mBlacklist.add(userId);
		if (callback != null) post(callback::onSuccess);
	}

	public void removeFromBlacklist(String userId, final OperationCallback callback) {
		mBlacklist.remove(userId);
		if (callback != null) post(callback::onSuccess);
	}

	public void getBlacklistStatus(String userId, final ResultCallback<BlacklistStatus> callback) {
		final BlacklistStatus s = mBlacklist.contains(userId) ? BlacklistStatus.IN_BLACK_LIST : BlacklistStatus.NOT_IN_BLACK_LIST;
		post(() -> callback.onSuccess(s));
	}

	public void getBlacklist(final GetBlacklistCallback callback) {
		final String[] ids = mBlacklist.toArray(new String[0]);
		post(() -> callback.onSuccess(ids));
	}
}
