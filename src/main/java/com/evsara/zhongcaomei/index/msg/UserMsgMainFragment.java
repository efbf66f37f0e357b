package com.evsara.zhongcaomei.index.msg;

import android.content.Context;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.evsara.zhongcaomei.R;
import com.evsara.zhongcaomei.UserContext;
import com.evsara.zhongcaomei.utils.InterfaceUri;
import com.evsara.zhongcaomei.utils.Utils;

/**
 * Hosts the message and chat tabs in one container and swaps them with hide/show, so each child
 * fragment keeps its state while the other is visible.
 */
public class UserMsgMainFragment extends Fragment implements View.OnClickListener{
	
	private View parentView;
	private int action = 1;  // 1：消息   2：聊天
	private Context context ;
	private UserMsgFragment userMsgFragment;
	private UserConversationFragment userConversationFragment;
	private ImageView liaotianTishi;
	private SimpleDraweeView headerBg;
	private TextView xiaoxiButton,liaotianButton;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		context = getActivity();
		parentView = inflater.inflate(R.layout.user_msg_main_fragment, null);
		headerBg = (SimpleDraweeView) parentView.findViewById(R.id.usermsg_headerbg);
		// Needs context and headerBg already set; when context is null the header keeps whatever
		// image the layout gives it.
		initBg();
		initView();
		// Must run after initView, because it colors xiaoxiButton to mark the message tab as
		// selected.
		setDefaultFragment();
		return parentView;
	} 
	/**
	 * 初始化View
	 */
	private void initView() {
		xiaoxiButton = (TextView)parentView.findViewById(R.id.msg_xiaoxi);
		xiaoxiButton.setOnClickListener(this);
		liaotianButton = (TextView)parentView.findViewById(R.id.msg_conversation_view);
		RelativeLayout liaotian = (RelativeLayout)parentView.findViewById(R.id.msg_conversation);
		liaotianTishi = (ImageView)parentView.findViewById(R.id.msg_conversation_tishi);
		liaotian.setOnClickListener(this);
	}
	/**
	 * 设置背景图片
	 */
	public void initBg() {
		if(context!=null){
			String headerurl = UserContext.getInstance().getCurrentUser().getBackground();
			if(TextUtils.isEmpty(headerurl)){
				headerBg.setImageURI(Uri.parse(InterfaceUri.schemeUri+R.drawable.msgheaderbg));
			}else{
				headerBg.setImageURI(Uri.parse(InterfaceUri.QINIUSERVER+headerurl+InterfaceUri.QINIUTOP(Utils.dip2px(context, 70))));
			}
		}
	}
	private void setDefaultFragment() {
		FragmentManager fm = getChildFragmentManager();
		FragmentTransaction transaction = fm.beginTransaction();
		userMsgFragment = new UserMsgFragment();
		transaction.add(R.id.usermsg_main_content, userMsgFragment);
		transaction.show(userMsgFragment);
		transaction.commit();
		action = 1;
		xiaoxiButton.setTextColor(getResources().getColor(R.color.index_pink));
	}
	
	@Override
	public void onStart() {
		super.onStart();
		// Checked on every start so the badge follows unread chats that arrived while this screen
		// was away. INVISIBLE keeps the badge's layout space.
		if (UserContext.getInstance().getRcUnReadCount() > 0) {
			liaotianTishi.setVisibility(View.VISIBLE);
		} else {
			liaotianTishi.setVisibility(View.INVISIBLE);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.msg_xiaoxi:
			// This branch only runs after the chat tab was opened once, since action starts at 1.
			// That is where userConversationFragment is created, so it is non-null here.
			if(action!=1){
				action = 1;
				xiaoxiButton.setTextColor(getResources().getColor(R.color.index_pink));
				liaotianButton.setTextColor(Color.WHITE);
				FragmentManager fm = getChildFragmentManager();
				FragmentTransaction transaction = fm.beginTransaction();
				if(userConversationFragment.isAdded()){
					transaction.hide(userConversationFragment);
				}
				// Adding a fragment that is already added throws, so add is guarded and show alone
				// is used otherwise.
				if(!userMsgFragment.isAdded()){
					transaction.add(R.id.usermsg_main_content, userMsgFragment);
				}
				transaction.show(userMsgFragment);
				transaction.commit();
				
			}
			break;
		case R.id.msg_conversation:
			if(action!=2){
				// Only hides the badge; the unread count in UserContext is left as it is.
				liaotianTishi.setVisibility(View.INVISIBLE);
				
				action = 2;
				liaotianButton.setTextColor(getResources().getColor(R.color.index_pink));
				xiaoxiButton.setTextColor(Color.WHITE);
				FragmentManager fm = getChildFragmentManager();
				FragmentTransaction transaction = fm.beginTransaction();
				// The chat fragment is created on the first switch to chat and reused after that,
				// so its state survives tab changes.
				if(userConversationFragment!=null){
					if(!userConversationFragment.isAdded()){
						transaction.add(R.id.usermsg_main_content, userConversationFragment);
					}
					if(userMsgFragment.isAdded()){
						transaction.hide(userMsgFragment);
					}
					transaction.show(userConversationFragment);
					transaction.commit();
				}else{
					userConversationFragment = new UserConversationFragment();
                     if(!userConversationFragment.isAdded()){
						transaction.add(R.id.usermsg_main_content, userConversationFragment);
					}
					if(userMsgFragment.isAdded()){
						transaction.hide(userMsgFragment);
					}
					transaction.show(userConversationFragment);
					transaction.commit();
				}
			}
			break;

		default:
			break;
		}
	}
}
