/*
 * Robolectric tests of the message screen opened from the Me tab: notice tabs by type, marking
 * notices read, a server error, the chat conversation tab, and keeping one fragment across
 * recreation. The backend is reset before each test. open() goes through the Me tab's message
 * entry. rows() counts only the data rows behind the list's header and footer wrapper.
 */
package com.evsara.zhongcaomei.user;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;

import com.evsara.zhongcaomei.R;
import com.evsara.zhongcaomei.UserContext;
import com.evsara.zhongcaomei.comment.CommentMainActivity;
import com.evsara.zhongcaomei.index.MainActivity;
import com.evsara.zhongcaomei.index.userpage.MessageActivity;
import com.evsara.zhongcaomei.rc.ConversationActivity;
import com.evsara.zhongcaomei.testing.AppDriver;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;

import io.rong.imlib.RongIMClient;
import io.rong.imlib.model.Conversation;
import io.rong.imlib.model.Message;
import io.rong.message.TextMessage;

/** J67: notifications and conversations. */
@RunWith(RobolectricTestRunner.class)
public class MessagesTest {
	@Before
	public void seed() {
		AppDriver.backend().reset();
	}

	/**
	 * Me.open runs first so the message entry is on screen before it is tapped.
	 */
	private static MessageActivity open(MainActivity main) {
		Me.open(main);
		AppDriver.onScreen(main.findViewById(R.id.index_user_ziliao)).performClick();
		return AppDriver.next(main, 1000);
	}

	private static ListView shownList(MessageActivity m) {
		return m.findViewById(R.id.user_messge_list);
	}

	/**
	 * Unwrapping leaves out header and footer rows. The cast requires the list to have header or
	 * footer views, since only then is the adapter wrapped.
	 */
	private static int rows(ListView list) {
		return ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter().getCount();
	}

	@Test
	public void noticesByTypeAllMarkedRead() throws Exception {
		MainActivity main = AppDriver.home("13800000002", "bob123");
		String token = UserContext.getInstance().getCurrentUser().getToken();
		// The query is the URL-encoded filter {"read":false}. Two notices are unread before the
		// screen opens.
		assertEquals(2, AppDriver.get("api/messages/count?where=%7B%22read%22%3Afalse%7D", token).getInt("count"));
		MessageActivity m = open(main);
		// The first tab, 回复, lists the comment notices (type 5); 评论 the replies (type 2).
		assertTrue(AppDriver.waitFor(() -> AppDriver.texts(m).containsAll(Arrays.asList("Alice", "评论了你")), 5000));
		assertEquals(1, rows(shownList(m)));
		// Opening the screen marks every notice read, including those of tabs not yet shown, so
		// the count drops from 2 to 0.
		assertEquals(0, AppDriver.get("api/messages/count?where=%7B%22read%22%3Afalse%7D", token).getInt("count"));

		ListView list = shownList(m);
		// A comment notice opens the comment screen for mode id "1".
		list.getAdapter().getView(0, null, list).findViewById(R.id.item_msg_layout).performClick();
		Intent comments = shadowOf(m).getNextStartedActivity();
		assertEquals(CommentMainActivity.class.getName(), comments.getComponent().getClassName());
		assertEquals("1", comments.getStringExtra("modeid"));

		m.findViewById(R.id.msg_mid_lay_zan).performClick();
		assertTrue(AppDriver.waitFor(() -> AppDriver.texts(m).contains("赞了你"), 5000));
		m.findViewById(R.id.msg_mid_lay_pinglun).performClick();
		// The reply tab has no notices and must show zero rows.
		assertTrue("no replies", AppDriver.waitFor(() -> rows(shownList(m)) == 0, 5000));
	}

	@Test
	public void aServerErrorIsToldAndTheChatTabListsConversations() {
		MainActivity main = AppDriver.home("13800000002", "bob123");
		// Waits for the chat client to connect as user 2 before injecting an incoming private
		// message from user 1.
		assertTrue(AppDriver.waitFor(() -> "2".equals(RongIMClient.getInstance().getCurrentUserId()), 5000));
		Message in = Message.obtain("1", Conversation.ConversationType.PRIVATE, TextMessage.obtain("在吗"));
		in.setSenderUserId("1");
		RongIMClient.getInstance().receiveMessage(in);

		AppDriver.backend().reset(); // the signed-in session is no longer known to the server
		MessageActivity m = open(main);
		// The reset backend no longer knows the session, so loading notices fails with the error
		// toast.
		assertTrue(AppDriver.waitFor(() -> "出错啦~".equals(ShadowToast.getTextOfLatestToast()), 5000));

		// The conversation tab reads from the chat client rather than the failed notice request,
		// so it still lists the chat.
		AppDriver.onScreen(m.findViewById(R.id.msg_conversation)).performClick();
		// Alice is not stored yet: her name is fetched and shows on this first listing.
		assertTrue(AppDriver.waitFor(() -> AppDriver.texts(m).contains("Alice") && AppDriver.texts(m).contains("在吗"), 5000));
		ListView chats = m.findViewById(R.id.rc_conversation_listview);
		// Tapping the first conversation opens the chat with user 1 as its target.
		chats.performItemClick(chats.getChildAt(0), 0, 0);
		ConversationActivity chat = AppDriver.next(m, 1000);
		assertEquals("1", chat.getIntent().getData().getQueryParameter("targetId"));
	}

	@Test
	public void turningTheScreenKeepsOneMessageList() {
		AppDriver.home("13800000002", "bob123");
		// Builds the message screen directly and recreates it as a configuration change would.
		// More than one fragment afterwards fails the check.
		ActivityController<MessageActivity> screen = Robolectric.buildActivity(MessageActivity.class).setup();
		screen.recreate();
		AppDriver.waitFor(() -> true, 0);
		assertEquals(1, screen.get().getSupportFragmentManager().getFragments().size());
	}
}
