/*
 * Exercises the RongCloud chat screens under Robolectric, with the backend reset before each test.
 * Tests sign in as bob, wait until RongIMClient reports user "2", and reach a conversation either
 * through 我的, 关注, Alice's page and its chat button, or through an order's customer-service button.
 * Incoming messages are injected with receiveMessage as sent by user "1". Shown messages are read
 * by asking the conversation list's adapter for a fresh view, whose child 0 is the sender name and
 * child 1 the body. Recursive helpers walk view trees, including dialog windows, to reach widgets,
 * and toasts, intents and the clipboard are checked through Robolectric.
 */
package com.evsara.zhongcaomei.chat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.evsara.zhongcaomei.R;
import com.evsara.zhongcaomei.RongCloudEvent;
import com.evsara.zhongcaomei.detail.DetailMainActivity;
import com.evsara.zhongcaomei.index.MainActivity;
import com.evsara.zhongcaomei.mywidget.autogridview.PullToRefreshGridView;
import com.evsara.zhongcaomei.rc.BlackListActivity;
import com.evsara.zhongcaomei.rc.ConversationActivity;
import com.evsara.zhongcaomei.rc.PhotoActivity;
import com.evsara.zhongcaomei.rc.database.RcTool;
import com.evsara.zhongcaomei.testing.AppDriver;
import com.evsara.zhongcaomei.trade.OrderListActivity;
import com.evsara.zhongcaomei.usercenter.FensiActivity;
import com.evsara.zhongcaomei.usercenter.UserCenterActivity;
import com.evsara.zhongcaomei.utils.InterfaceUri;

import java.util.Locale;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import io.rong.imkit.RongIM;
import io.rong.imlib.RongIMClient;
import io.rong.imlib.model.Conversation;
import io.rong.imlib.model.Message;
import io.rong.imlib.model.MessageContent;
import io.rong.message.ImageMessage;
import io.rong.message.TextMessage;

/** J70–J74: chat session, private chat, customer service, blacklist, image viewer. */
@RunWith(RobolectricTestRunner.class)
public class ChatTest {
	@Before
	public void seed() {
		// Clearing the backend keeps blacklist entries and fetched users from one test out of the
		// next.
		AppDriver.backend().reset();
	}

	private static MainActivity signedIn() {
		MainActivity main = AppDriver.home("13800000002", "bob123");
		// Fails the test unless the IM client reports user "2" as current within 5 seconds.
		assertTrue("connected after the session restore", AppDriver.waitFor(() -> "2".equals(RongIMClient.getInstance().getCurrentUserId()), 5000));
		return main;
	}

	/** Opens the 我的 tab and clicks an entry of its body row. */
	private static <T extends Activity> T meEntry(MainActivity main, int entry) {
		// A bare ACTION_DOWN at (0, 0) is enough, because the bottom tab acts on the press.
		main.findViewById(R.id.index_bottom_gerenzhongxin).dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0));
		ListView list = main.findViewById(R.id.index_user_listview);
		// The entry buttons sit in the adapter's last row. A view is built for that row with no
		// convertView, and the entry inside it is clicked.
		list.getAdapter().getView(list.getAdapter().getCount() - 1, null, list).findViewById(entry).performClick();
		return AppDriver.next(main, 1000);
	}

	/** Bob's chat with Alice, opened from her page (我的 → 关注 → Alice → 聊天). */
	private static ConversationActivity chatWithAlice(MainActivity main) {
		FensiActivity follows = meEntry(main, R.id.userpage_guanzhulayout);
		GridView grid = ((PullToRefreshGridView) follows.findViewById(R.id.fensi_autogridview)).getRefreshableView();
		// Bob follows exactly one user, Alice.
		assertTrue(AppDriver.waitFor(() -> grid.getCount() == 1, 5000));
		grid.getAdapter().getView(0, null, grid).findViewById(R.id.fensi_headerpic).performClick();
		UserCenterActivity alice = AppDriver.next(follows, 1000);
		// Alice's page counts as loaded once its nickname view exists.
		assertTrue(AppDriver.waitFor(() -> alice.findViewById(R.id.user_center_fragment_nickname) != null, 5000));
		alice.findViewById(R.id.usercenter_liaotian).performClick();
		ConversationActivity chat = AppDriver.next(alice, 1000);
		// Polls until the conversation container holds a ListView.
		assertTrue(AppDriver.waitFor(() -> rows(chat) != null, 5000));
		return chat;
	}

	private static ListView rows(Activity chat) {
		// Returns null until the conversation view has a ListView inside it, which is why callers
		// poll it.
		return find(chat.findViewById(R.id.conversation), ListView.class);
	}

	/** The name (0) or body (1) view of a shown message. */
	private static View part(Activity chat, int index, int which) {
		ListView list = rows(chat);
		// Builds a new row view for the position instead of reading the laid-out child, so the
		// message does not need to be scrolled into view.
		return ((ViewGroup) list.getAdapter().getView(index, null, list)).getChildAt(which);
	}

	/**
	 * Depth-first search that checks the view itself before its children and returns the first
	 * match, or null when the tree has none.
	 */
	private static <T extends View> T find(View v, Class<T> c) {
		if (c.isInstance(v)) return c.cast(v);
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				T t = find(((ViewGroup) v).getChildAt(i), c);
				if (t != null) return t;
			}
		}
		return null;
	}

	private static View withText(View root, String text) {
		// Matches the exact text after toString. The first match in depth-first order wins, and
		// the result is null when none matches.
		if (root instanceof TextView && text.equals(((TextView) root).getText().toString())) return root;
		if (root instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
				View hit = withText(((ViewGroup) root).getChildAt(i), text);
				if (hit != null) return hit;
			}
		}
		return null;
	}

	private static void fromAlice(MessageContent content) {
		// Both the conversation target and the sender are "1", so the message lands in Bob's
		// private chat with Alice as incoming.
		Message m = Message.obtain("1", Conversation.ConversationType.PRIVATE, content);
		m.setSenderUserId("1");
		RongIMClient.getInstance().receiveMessage(m);
	}

	private static boolean toast(String text) {
		// Returns whether the latest toast equals the text within 5 seconds, and leaves the
		// assertion to the caller.
		return AppDriver.waitFor(() -> text.equals(ShadowToast.getTextOfLatestToast()), 5000);
	}

	@Test
	public void sessionAnswersUserInfoFromTheServerAndKeepsItLocally() {
		signedIn();
		Context app = RuntimeEnvironment.getApplication();
		// IMKit asks the app's provider for a user it does not know: the first answer is empty, the user is fetched.
		assertEquals(null, RongCloudEvent.getInstance().getUserInfo("3"));
		assertTrue(AppDriver.waitFor(() -> new RcTool(app).getUserInfosById("3") != null, 5000));
		assertEquals("Carol", new RcTool(app).getUserInfosById("3").getUsername());
		assertTrue(new RcTool(app).getUserInfosById("3").getPortrait().contains("u3-head.png"));
		// Once stored, the same user is answered by both the app's provider and RongIM, with the
		// name Carol.
		assertEquals("Carol", RongCloudEvent.getInstance().getUserInfo("3").getName());
		assertEquals("Carol", RongIM.getInstance().getUserInfo("3").getName());
	}

	@Test
	public void privateChatHandlesTaps() {
		ConversationActivity chat = chatWithAlice(signedIn());
		int before = rows(chat).getCount();
		// The text holds a link to items/1 on the app's domain.
		fromAlice(TextMessage.obtain("看这个 " + InterfaceUri.DOMEN + "items/1"));
		assertTrue(AppDriver.waitFor(() -> rows(chat).getCount() == before + 1, 5000));
		part(chat, before, 1).performClick();
		Intent detail = shadowOf(chat).getNextStartedActivity();
		assertEquals(DetailMainActivity.class.getName(), detail.getComponent().getClassName());
		// Tapping the message body opens the item detail with itemid "1", taken from the link.
		assertEquals("1", detail.getStringExtra("itemid"));

		part(chat, before, 1).performLongClick();
		// A long press opens a dialog, and its 确认 button copies the message text to the clipboard.
		withText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "确认").performClick();
		ClipboardManager clip = (ClipboardManager) chat.getSystemService(Context.CLIPBOARD_SERVICE);
		assertTrue(clip.getPrimaryClip().getItemAt(0).getText().toString().startsWith("看这个"));

		// The sender name reads "Alice: " only after her user info is known, so it is polled.
		assertTrue(AppDriver.waitFor(() -> "Alice: ".equals(((TextView) part(chat, before, 0)).getText().toString()), 5000));
		part(chat, before, 0).performClick();
		UserCenterActivity page = AppDriver.next(chat, 1000);
		assertEquals("1", page.getIntent().getStringExtra("userid"));
		page.findViewById(R.id.usercenter_liaotian).performClick();
		// On a page opened from the chat, the chat button finishes the page instead of opening
		// another chat.
		assertTrue("the page's chat button goes back to the chat", page.isFinishing());
	}

	@Test
	public void customerServiceChatFromTheOrderList() {
		OrderListActivity orders = meEntry(signedIn(), R.id.userpage_jifen);
		ListView list = orders.findViewById(R.id.listview);
		// The footer row is there before the orders come: wait for an order row.
		assertTrue(AppDriver.waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() > list.getFooterViewsCount(), 5000));
		list.getAdapter().getView(0, null, list).findViewById(R.id.item_orderlist_kefu).performClick();
		ConversationActivity chat = AppDriver.next(orders, 1000);
		assertEquals("种草酱", ((TextView) chat.findViewById(R.id.topbar_title)).getText().toString());
		// The customer-service chat is titled 种草酱 and its more button is INVISIBLE.
		assertEquals(View.INVISIBLE, chat.findViewById(R.id.topbar_more).getVisibility());
		// A message starting with the order number shows up in the conversation.
		assertTrue(AppDriver.waitFor(() -> AppDriver.texts(chat).stream().anyMatch(t -> t.startsWith("订单号:20240501000000001")), 5000));
	}

	@Test
	public void blacklistFromTheChatMenuListsAndRemoves() {
		ConversationActivity chat = chatWithAlice(signedIn());
		AppDriver.onScreen(chat.findViewById(R.id.topbar_more)).performClick();
		assertTrue(AppDriver.waitFor(() -> AppDriver.texts(chat).contains("Alice"), 5000));
		chat.findViewById(R.id.rc_menu_black).performClick();
		// Blocking Alice from the menu shows 已加入黑名单.
		assertTrue(toast("已加入黑名单"));

		chat.findViewById(R.id.rc_menu_blacklist).performClick();
		BlackListActivity black = AppDriver.next(chat, 1000);
		ListView list = black.findViewById(R.id.blacklistview);
		assertTrue(AppDriver.waitFor(() -> list.getCount() == 1 && AppDriver.texts(black).contains("Alice"), 5000));
		list.getAdapter().getView(0, null, list).findViewById(R.id.rc_black_remove).performClick();
		// Removing the only entry empties the blacklist.
		assertTrue(AppDriver.waitFor(() -> list.getCount() == 0, 5000));
	}

	@Test
	public void theMenuTakesThePlaceOfTheConversation() {
		ConversationActivity chat = chatWithAlice(signedIn());
		AppDriver.onScreen(chat.findViewById(R.id.topbar_more)).performClick();
		assertTrue(AppDriver.waitFor(() -> AppDriver.texts(chat).contains("Alice"), 5000));
		assertFalse("the conversation is hidden under the menu", rows(chat).isShown());
	}

	@Test
	public void aPrivateChatOpensOnATurkishPhone() {
		Locale before = Locale.getDefault();
		Locale.setDefault(new Locale("tr", "TR"));
		try {
			ConversationActivity chat = chatWithAlice(signedIn());
			assertEquals(View.VISIBLE, chat.findViewById(R.id.topbar_more).getVisibility());
		} finally {
			// The default locale is restored even on failure, so later tests keep the original
			// locale.
			Locale.setDefault(before);
		}
	}

	@Test
	public void anImageMessageOpensTheViewer() {
		ConversationActivity chat = chatWithAlice(signedIn());
		int before = rows(chat).getCount();
		// The first URI is the thumbnail and the second the full photo. The viewer's extras below
		// check that each one reaches the right key.
		fromAlice(ImageMessage.obtain(Uri.parse("file:///thumb.jpg"), Uri.parse("file:///photo.jpg")));
		assertTrue(AppDriver.waitFor(() -> rows(chat).getCount() == before + 1, 5000));
		part(chat, before, 1).performClick();
		PhotoActivity photo = AppDriver.next(chat, 1000);
		assertEquals(Uri.parse("file:///photo.jpg"), photo.getIntent().getParcelableExtra("photo"));
		assertEquals(Uri.parse("file:///thumb.jpg"), photo.getIntent().getParcelableExtra("thumbnail"));
		photo.findViewById(R.id.rc_photo_view).performClick();
		// A tap on the photo closes the viewer.
		assertTrue(photo.isFinishing());
	}
}
