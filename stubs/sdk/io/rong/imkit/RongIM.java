// Stand-in for RongCloud IMKit's RongIM: keeps the app's providers and listeners, caches user info, opens chats by the rong:// VIEW intent.
package io.rong.imkit;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.View;

import io.rong.imkit.widget.provider.InputProvider;
import io.rong.imlib.RongIMClient;
import io.rong.imlib.model.Conversation;
import io.rong.imlib.model.Message;
import io.rong.imlib.model.UserInfo;

import java.util.HashMap;
import java.util.Map;

public class RongIM {

	public interface UserInfoProvider {
		UserInfo getUserInfo(String userId);
	}

	public interface ConversationBehaviorListener {
		boolean onUserPortraitClick(Context context, Conversation.ConversationType type, UserInfo userInfo);

		boolean onUserPortraitLongClick(Context context, Conversation.ConversationType type, UserInfo userInfo);

		boolean onMessageClick(Context context, View view, Message message);

		boolean onMessageLinkClick(Context context, String link);

		boolean onMessageLongClick(Context context, View view, Message message);
	}

	private static final RongIM sInstance = new RongIM();
	private static UserInfoProvider sUserInfoProvider;
	private static boolean sCacheUserInfo;
	private static ConversationBehaviorListener sBehaviorListener;
	private static InputProvider.MainInputProvider sPrimaryInputProvider;
	private static final Map<Conversation.ConversationType, InputProvider.ExtendProvider[]> sExtendProviders =
			new HashMap<Conversation.ConversationType, InputProvider.ExtendProvider[]>();
	private static final Map<String, UserInfo> sUserInfoCache = new HashMap<String, UserInfo>();

	public static void init(Context context) {
		RongContext.init(context);
	}

	public static RongIM getInstance() {
		return sInstance;
	}

	public static RongIMClient connect(String token, RongIMClient.ConnectCallback callback) {
		return RongIMClient.connect(token, callback);
	}

	public void disconnect() {
		RongIMClient.getInstance().disconnect();
	}

	public void logout() {
		RongIMClient.getInstance().logout();
	}

	public static void setOnReceiveMessageListener(RongIMClient.OnReceiveMessageListener listener) {
		RongIMClient.setOnReceiveMessageListener(listener);
	}

	public static void setUserInfoProvider(UserInfoProvider provider, boolean isCacheUserInfo) {
		sUserInfoProvider = provider;
		sCacheUserInfo = isCacheUserInfo;
	}

	public static void setConversationBehaviorListener(ConversationBehaviorListener listener) {
		sBehaviorListener = listener;
	}

	public static ConversationBehaviorListener getConversationBehaviorListener() {
		return sBehaviorListener;
	}

	/**
	 * This is only stored here, and no chat screen reads it, unlike IMKit, which builds its input
	 * bar from the main and extension providers.
	 */
	public static void setPrimaryInputProvider(InputProvider.MainInputProvider provider) {
		sPrimaryInputProvider = provider;
	}

	public static void resetInputExtensionProvider(Conversation.ConversationType type, InputProvider.ExtendProvider[] providers) {
		sExtendProviders.put(type, providers);
	}

	public void refreshUserInfoCache(UserInfo userInfo) {
		sUserInfoCache.put(userInfo.getUserId(), userInfo);
		RongIMClient.getInstance().notifyWatchers();
	}

	/** From the cache, else from the app's provider (cached if the app asked for it); null if unknown. */
	public UserInfo getUserInfo(String userId) {
		UserInfo info = sUserInfoCache.get(userId);
		if (info == null && sUserInfoProvider != null) {
			info = sUserInfoProvider.getUserInfo(userId);
			if (info != null && sCacheUserInfo) sUserInfoCache.put(userId, info);
		}
		return info;
	}

	public void startPrivateChat(Context context, String targetId, String title) {
		startConversation(context, Conversation.ConversationType.PRIVATE, targetId, title);
	}

	public void startCustomerServiceChat(Context context, String targetId, String title) {
		startConversation(context, Conversation.ConversationType.CUSTOMER_SERVICE, targetId, title);
	}

	public void startConversation(Context context, Conversation.ConversationType type, String targetId, String title) {
		Uri uri = Uri.parse("rong://" + context.getApplicationInfo().packageName).buildUpon()
				.appendPath("conversation").appendPath(type.getName())
				.appendQueryParameter("targetId", targetId).appendQueryParameter("title", title).build();
		Intent intent = new Intent(Intent.ACTION_VIEW, uri);
		if (!(context instanceof Activity)) intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(intent);
	}
}
