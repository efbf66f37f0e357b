/*
 * Connects the RongIM chat SDK to the app. It does this as a process-wide singleton that supplies
 * user profiles and handles clicks inside conversations. init must run before getInstance, or
 * getInstance returns null. Creating the instance registers it with RongIM for both callbacks and
 * sets up the input providers. It also creates the RcTool that getUserInfo later uses to look up
 * profiles. The click handlers turn portrait taps, image taps, app-domain links and text long
 * presses into new screens, network lookups or a clipboard copy.
 */
package com.evsara.zhongcaomei;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.ClipboardManager;
import android.text.TextUtils;
import android.view.View;
import android.widget.Toast;

import com.android.volley.VolleyError;
import com.evsara.zhongcaomei.detail.DetailMainActivity;
import com.evsara.zhongcaomei.index.zhuti.detail.StrategyWebActivity;
import com.evsara.zhongcaomei.index.zhuti.detail.ThemeActivity;
import com.evsara.zhongcaomei.model.GoodsModel;
import com.evsara.zhongcaomei.model.Theme;
import com.evsara.zhongcaomei.mywidget.MyDialog;
import com.evsara.zhongcaomei.rc.PhotoActivity;
import com.evsara.zhongcaomei.rc.database.RcTool;
import com.evsara.zhongcaomei.rc.database.UserInfos;
import com.evsara.zhongcaomei.usercenter.UserCenterActivity;
import com.evsara.zhongcaomei.utils.InterfaceUri;
import com.evsara.zhongcaomei.utils.Utils;
import com.evsara.zhongcaomei.utils.filetool.HttpHelp;
import com.evsara.zhongcaomei.utils.filetool.HttpInterface;

import io.rong.imkit.RongContext;
import io.rong.imkit.RongIM;
import io.rong.imkit.widget.provider.CameraInputProvider;
import io.rong.imkit.widget.provider.ImageInputProvider;
import io.rong.imkit.widget.provider.InputProvider;
import io.rong.imkit.widget.provider.TextInputProvider;
import io.rong.imlib.model.Conversation;
import io.rong.imlib.model.Message;
import io.rong.imlib.model.MessageContent;
import io.rong.imlib.model.UserInfo;
import io.rong.message.ImageMessage;
import io.rong.message.TextMessage;

import java.util.regex.Pattern;

public final class RongCloudEvent implements
		RongIM.UserInfoProvider,
		RongIM.ConversationBehaviorListener {

	/**
	 * Set once by init. Later calls to init keep the first instance and the context it was given.
	 */
	private static RongCloudEvent mRongCloudInstance;

	private Context mContext;

	private static final String TAG = RongCloudEvent.class.getSimpleName();

	private RcTool rcTool;

	public static void init(Context context) {

		// Double-checked locking: the unsynchronized check skips the lock once the instance
		// exists, and the second check inside the lock stops two threads from both creating it.
		if (mRongCloudInstance == null) {

			synchronized (RongCloudEvent.class) {

				if (mRongCloudInstance == null) {
					mRongCloudInstance = new RongCloudEvent(context);
				}
			}
		}
	}
	private RongCloudEvent(Context context) {
		mContext = context;
		// The listeners are registered before rcTool is assigned, so rcTool is only ready once the
		// constructor returns.
		initDefaultListener();
		rcTool = new RcTool(context);

	}

	/**
	 * Returns null until init has been called.
	 */
	public static RongCloudEvent getInstance() {
		return mRongCloudInstance;
	}

	/**
	 * 融云SDK事件监听处理。
	 */
	private void initDefaultListener() {
		RongIM.setUserInfoProvider(this, true);
		RongIM.setConversationBehaviorListener(this);
		setOtherListener();
	}



	/**
	 * Text input is the primary provider. Image-picking and camera extensions are reset only for
	 * private conversations, so other conversation types keep their own extension sets.
	 */
	public void setOtherListener() {
		TextInputProvider textInputProvider = new TextInputProvider(
				RongContext.getInstance());
		RongIM.setPrimaryInputProvider(textInputProvider);

		InputProvider.ExtendProvider[] providers = {
				new ImageInputProvider(RongContext.getInstance()),
				new CameraInputProvider(RongContext.getInstance()) };// 扩展添加图片、拍照功能
		RongIM.resetInputExtensionProvider(Conversation.ConversationType.PRIVATE, providers);
	}

	@Override
	public UserInfo getUserInfo(String id) {
		UserInfo miUserinfo = null;
		// Returns null when the id or the stored context is null.
		if (id != null && mContext != null) {
           UserInfos userInfo= rcTool.getUserInfosById(id);
			// When RcTool has no stored record for the id, getMyUserInfo is asked for it before
			// getUserInfoById reads the profile that is returned.
			if(userInfo ==null) {
				rcTool.getMyUserInfo(id);
			}
			miUserinfo = rcTool.getUserInfoById(id);
		}
		return miUserinfo;
	}

	/*
	 * 点中头像事件
	 */
	@Override
	public boolean onUserPortraitClick(Context context,
			Conversation.ConversationType conversationType, UserInfo userInfo) {
		Intent intent = new Intent();
		intent.setClass(context, UserCenterActivity.class);
		intent.putExtra("userid", userInfo.getUserId());
		// "followed" is passed as the string "false", not a boolean.
		intent.putExtra("followed", "false");
		intent.putExtra("isconversation", true);
		context.startActivity(intent);
		// Returning true marks the portrait tap as handled here.
		return true;
	}

	@Override
	public boolean onUserPortraitLongClick(Context context,
			Conversation.ConversationType conversationType, UserInfo userInfo) {
		return false;
	}

	/*
	 * 点击消息事件
	 */
	@Override
	public boolean onMessageClick(Context context, View view, Message message) {
		MessageContent content = message.getContent();
		// Only image messages open a viewer. Other content types do nothing here.
		if (content instanceof ImageMessage) {
			ImageMessage imageMessage = (ImageMessage) content;
			Intent intent = new Intent(context, PhotoActivity.class);
			// Prefers the local copy of the image and falls back to the remote URI only when no
			// local URI exists.
			intent.putExtra(
					"photo",
					imageMessage.getLocalUri() == null ? imageMessage
							.getRemoteUri() : imageMessage.getLocalUri());
			if (imageMessage.getThumUri() != null)
				intent.putExtra("thumbnail", imageMessage.getThumUri());
			context.startActivity(intent);

			((Activity)context).overridePendingTransition(R.anim.alpha_in, R.anim.alpha_out_null);
		}

		// Always returns false, even after opening the photo screen.
		return false;
	}

	/*
	 * 点中link事件
	 */
	@Override
	public boolean onMessageLinkClick(Context context, String link) {
		boolean isgo = false;
		// Only links containing the app's domain are routed. Any other link returns false.
		if (!TextUtils.isEmpty(link) && link.contains(InterfaceUri.DOMEN)) {
			link = removeChinese(link);
			// The last two path segments choose the route and the id. For example, a link ending
			// in ".../items/123" splits so that strings[leng-2] is "items" and strings[leng-1] is
			// "123". At least three segments are needed.
			String[] strings = link.split("/");
			int leng = strings.length;
			if (leng > 2) {

				if (strings[leng - 2].equals("items")) {
					Intent intent = new Intent();
					intent.putExtra("itemid", strings[leng - 1]);
					intent.setClass(context, DetailMainActivity.class);
					context.startActivity(intent);
				} else if (strings[leng - 2].equals("misc")) {
					// Misc content is fetched by id first. The web screen opens only when the
					// request succeeds, using the first thumbnail's path as the share image.
					HttpHelp.getInstance().getMiscById(strings[leng - 1],
							new HttpInterface.OnGetMiscListener() {
								@Override
								public void onDone(GoodsModel goodsModel,
										VolleyError error) {
									if (error == null && goodsModel != null) {
										Intent intent = new Intent();
										intent.setClass(context,
												StrategyWebActivity.class);
										intent.putExtra("id", goodsModel.getId());
										intent.putExtra("purLink",
												goodsModel.getPurchaseLink());
										intent.putExtra("shareTitle",
												goodsModel.getTitle());
										intent.putExtra("shareContent",
												goodsModel.getDescription());
										intent.putExtra(
												"shareImgUrl",
												goodsModel.getThumbnail()
														.get(0).getPath());
										intent.putExtra("nick",
												goodsModel.getNick());
										context.startActivity(intent);
									}

								}
							}, context.getClass().getSimpleName());
				} else if (strings[leng - 2].equals("activity")) {
					HttpHelp.getInstance().getThemeById(strings[leng - 1],
							new HttpInterface.onGetThemeByIdListener() {
								@Override
								public void ongGetDone(Theme theme,
										VolleyError error) {
									Utils.gotoTheme(theme, context, 1);

								}
							}, context.getClass().getSimpleName());
				}else{
					Intent intent = new Intent();
					intent.putExtra("url", link);
					intent.putExtra("action", 3);
					intent.setClass(context, ThemeActivity.class);
					context.startActivity(intent);
				}
				// Set once a route is chosen, including the asynchronous ones, before their
				// network results arrive.
				isgo = true;
			}
		}

		return isgo;
	}

	private static String removeChinese(String link) {
		// 匹配中文字符
		String regEx = "[\\u4e00-\\u9fa5]";
		Pattern pat = Pattern.compile(regEx);
		return pat.matcher(link).replaceAll("");
	}

	@Override
	public boolean onMessageLongClick(final Context context, View view,
			Message message) {
		MessageContent content = message.getContent();
		boolean isclick = false;
		// Only text messages get the copy dialog. For them true is returned, and false for every
		// other type.
		if (content instanceof TextMessage) {

			MyDialog.showAlertView(context, 0,
										  context.getString(R.string.rc_m_copy), null, context.getString(R.string.cancel), new String[]{context.getString(R.string.confirm)}, new MyDialog.OnAlertViewClickListener() {

				@Override
				public void confirm(String result) {

					// Copies the text content to the clipboard only on confirm. Cancel leaves the
					// clipboard unchanged.
					ClipboardManager cmb = (ClipboardManager) context
							.getSystemService(Context.CLIPBOARD_SERVICE);
					cmb.setText(((TextMessage) message.getContent())
							.getContent());
					Toast.makeText(context, context.getString(R.string.rc_m_copy_complete), Toast.LENGTH_SHORT).show();

				}

				@Override
				public void cancel() {

				}
			});
			isclick=true;

		}
		return isclick;
	}

}
