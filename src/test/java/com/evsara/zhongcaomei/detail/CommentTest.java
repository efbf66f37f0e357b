/*
 * Drives the comment screen opened from a post's detail page. It covers listing comments with
 * their replies, posting, replying, deleting one's own comment, and the post's comment preview
 * after returning. It also covers an empty comment, a server failure, the nickname prompt, and the
 * admin tools for messaging every commenter and deleting any comment. The static helpers read the
 * list's laid-out rows and the latest popup, and use settle to wait for asynchronous loads. The
 * backend is reset before each test, so each starts from the same two seeded rows.
 */
package com.evsara.zhongcaomei.detail;

import static com.evsara.zhongcaomei.detail.DetailTest.confirm;
import static com.evsara.zhongcaomei.detail.DetailTest.footer;
import static com.evsara.zhongcaomei.testing.AppDriver.http;
import static com.evsara.zhongcaomei.detail.DetailTest.openFromFeed;
import static com.evsara.zhongcaomei.search.SearchTest.settle;
import static com.evsara.zhongcaomei.detail.DetailTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.evsara.zhongcaomei.R;
import com.evsara.zhongcaomei.comment.CommentMainActivity;
import com.evsara.zhongcaomei.testing.AppDriver;
import com.evsara.zhongcaomei.utils.InterfaceUri;

import io.rong.imlib.RongIMClient;
import io.rong.imlib.model.Conversation;
import io.rong.imlib.model.Message;
import io.rong.message.TextMessage;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class CommentTest {

	@Before
	public void seed() {
		AppDriver.backend().reset();
	}

	static CommentMainActivity openComments(DetailMainActivity detail) {
		footer(detail).findViewById(R.id.detail_main_allpinglun).performClick();
		// The footer's view opens the comment screen, and the next started activity is returned as
		// that screen.
		return AppDriver.next(detail, 1000);
	}

	/** The shown comment rows: content of each row, then its replies. */
	static List<String> rows(CommentMainActivity screen) {
		ListView list = screen.findViewById(R.id.comment_list);
		List<String> out = new ArrayList<>();
		for (int i = 0; i < list.getChildCount(); i++) {
			View row = list.getChildAt(i);
			if (row.findViewById(R.id.item_comment_content) == null) continue;
			out.add(text(row, R.id.item_comment_content));
			ViewGroup replies = row.findViewById(R.id.item_comment_addlay);
			for (int k = 0; k < replies.getChildCount(); k++) out.add(((TextView) replies.getChildAt(k)).getText().toString());
		}
		return out;
	}

	static void rowsAre(CommentMainActivity screen, String... want) {
		// The rows must equal the wanted texts exactly, in order, within three seconds.
		assertTrue(settle(() -> rows(screen).equals(Arrays.asList(want)), 3000));
	}

	/** The text of a shown comment, once the list shows it. */
	static View row(CommentMainActivity screen, String content) {
		ListView list = screen.findViewById(R.id.comment_list);
		// A one-slot array holds the match because the lambda cannot assign a local variable. If
		// two rows share the text, the later row wins.
		View[] found = new View[1];
		assertTrue("no comment " + content, settle(() -> {
			for (int i = 0; i < list.getChildCount(); i++) {
				View c = list.getChildAt(i).findViewById(R.id.item_comment_content);
				if (c != null && content.equals(((TextView) c).getText().toString())) found[0] = c;
			}
			return found[0] != null;
		}, 3000));
		return found[0];
	}

	static View popup() {
		return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
	}

	/**
	 * The toast serves both as the text waited for and as the assertion message, so a failure
	 * names the toast that was expected.
	 */
	static void send(CommentMainActivity screen, String content, String toast) {
		((EditText) screen.findViewById(R.id.item_allpinglun_add_edit)).setText(content);
		screen.findViewById(R.id.item_allpinglun_add_sendbutton).performClick();
		assertTrue(toast, settle(() -> toast.equals(ShadowToast.getTextOfLatestToast()), 3000));
	}

	@Test
	public void listPostReplyAndDeleteMine() {
		DetailMainActivity detail = openFromFeed(AppDriver.home("13800000003", "carol123"), "1");
		CommentMainActivity screen = openComments(detail);
		// The title shows 所有评论2 for the two seeded rows and 所有评论3 after one new comment.
		assertTrue(settle(() -> "所有评论2".equals(text(screen.getWindow().getDecorView(), R.id.topbar_title)), 3000));
		rowsAre(screen, "好看！", "Bob:谢谢~");
		// The admin button stays hidden for a user who is not an admin.
		assertEquals(View.GONE, screen.findViewById(R.id.admind_addtag_button).getVisibility());
		send(screen, "拍得真好", "发布成功~");
		rowsAre(screen, "拍得真好", "好看！", "Bob:谢谢~");
		assertTrue(settle(() -> "所有评论3".equals(text(screen.getWindow().getDecorView(), R.id.topbar_title)), 3000));

		openComments(detail).finish(); // a second comment screen, closed: replies still reach this one
		// Tapping another user's comment turns the input into a reply to its author, shown in the
		// hint. The reply then lists under that comment, ahead of the older reply.
		row(screen, "好看！").performClick();
		assertEquals("回复:Alice", ((EditText) screen.findViewById(R.id.item_allpinglun_add_edit)).getHint().toString());
		send(screen, "同意", "发布成功~");
		rowsAre(screen, "拍得真好", "好看！", "Carol:同意", "Bob:谢谢~");

		// Tapping one's own comment asks whether to delete it.
		row(screen, "拍得真好").performClick();
		confirm("确认删除此条评论?");
		assertTrue(settle(() -> "删除成功".equals(ShadowToast.getTextOfLatestToast()), 3000));
		rowsAre(screen, "好看！", "Carol:同意", "Bob:谢谢~");

		// back on the post, its newest comments are reloaded from the server
		AppDriver.onScreen(screen.findViewById(R.id.topbar_back)).performClick();
		// The detail screen started the comment screen for a result. That result is handed back by
		// hand, with the comment screen's result code.
		shadowOf(detail).receiveResult(shadowOf(detail).getNextStartedActivityForResult().intent, shadowOf(screen).getResultCode(), null);
		ViewGroup preview = footer(detail).findViewById(R.id.detail_main_pinglunList);
		// The preview reloads three entries with the reply just posted first, and tapping that
		// reply deletes it there as well.
		assertTrue(settle(() -> preview.getChildCount() == 3, 2000));
		assertEquals("同意", text(preview.getChildAt(0), R.id.item_comment_content));
		preview.getChildAt(0).findViewById(R.id.item_comment_content).performClick();
		confirm("确认删除此条评论?");
		assertTrue(settle(() -> preview.getChildCount() == 2, 3000));
	}

	@Test
	public void emptyCommentIsRefusedAndServerFailureShown() throws Exception {
		CommentMainActivity screen = openComments(openFromFeed(AppDriver.home("13800000003", "carol123"), "1"));
		send(screen, "", "评论不能为空哦~");
		// After this call, made as Bob and answered with 200, the next comment fails with a toast
		// and the list keeps its two seeded rows.
		assertEquals(200, http("PUT", "api/items/1/boom", "tok-bob"));
		send(screen, "还在吗", "评论发布失败~");
		rowsAre(screen, "好看！", "Bob:谢谢~");
	}

	@Test
	public void unnamedUserNamesHimselfBeforeTheFirstComment() throws Exception {
		// Once user 2 has this nickname, sending a comment first opens a nickname popup, which
		// refuses an empty name.
		assertEquals(200, http("PUT", "api/users/2", "tok-bob", "{\"nickname\":\"New.小草\"}"));
		CommentMainActivity screen = openComments(openFromFeed(AppDriver.home("13800000002", "bob123"), "2"));
		((EditText) screen.findViewById(R.id.item_allpinglun_add_edit)).setText("来了");
		screen.findViewById(R.id.item_allpinglun_add_sendbutton).performClick();
		View pop = popup();
		pop.findViewById(R.id.setnick_sendbutton).performClick();
		assertEquals("昵称不能为空哦", ShadowToast.getTextOfLatestToast());
		((EditText) pop.findViewById(R.id.setnick_editview)).setText("Bobby");
		pop.findViewById(R.id.setnick_sendbutton).performClick();
		assertTrue(settle(() -> "发布成功~".equals(ShadowToast.getTextOfLatestToast()), 3000));
		assertTrue(settle(() -> rows(screen).contains("来了"), 2000));
		assertTrue(AppDriver.texts(screen).contains("Bobby"));
	}

	@Test
	public void adminMessagesEveryCommenterAndDeletesAnyComment() throws Exception {
		// Bob's comment makes two commenters on post 1, and the admin popup counts both.
		assertEquals(200, http("POST", "api/users/2/comments", "tok-bob", "{\"content\":\"顶\",\"instModel\":\"item\",\"instId\":1}"));
		// InterfaceUri.isAdmin is static, so the finally block resets it to keep later tests out
		// of admin mode.
		InterfaceUri.isAdmin = true;
		try {
			DetailMainActivity detail = openFromFeed(AppDriver.home("13800000010", "admin123"), "1");
			CommentMainActivity screen = openComments(detail);
			screen.findViewById(R.id.admind_addtag_button).performClick();
			assertTrue(settle(() -> popup().findViewById(R.id.admin_rc_pop_title) != null, 3000));
			View pop = popup();
			assertEquals("共提取到了2名用户", text(pop, R.id.admin_rc_pop_title));
			((EditText) pop.findViewById(R.id.admin_rc_pop_maincontent)).setText("周末活动通知");
			((EditText) pop.findViewById(R.id.admin_rc_pop_pushcontent)).setText("新通知");
			pop.findViewById(R.id.admin_rc_pop_sendbutton).performClick();
			confirm("确认发送以上消息给当前2名用户");
			assertTrue(settle(() -> "消息发送".equals(ShadowToast.getTextOfLatestToast()), 3000));
			// Users 1 and 2 must each have the admin's text as the last message of their private
			// conversation.
			for (String user : new String[] {"1", "2"}) {
				List<Message> got = RongIMClient.getInstance().getMessages(Conversation.ConversationType.PRIVATE, user);
				assertEquals("周末活动通知", ((TextMessage) got.get(got.size() - 1).getContent()).getContent());
			}

			// The admin can delete Bob's comment, and a fresh comment screen then lists only the
			// seeded rows.
			row(screen, "顶").performClick();
			confirm("确认删除此条评论?");
			assertTrue(settle(() -> "删除成功".equals(ShadowToast.getTextOfLatestToast()), 3000));
			assertTrue(settle(() -> !rows(screen).contains("顶"), 2000));
			screen.finish();
			rowsAre(openComments(detail), "好看！", "Bob:谢谢~");
		} finally {
			InterfaceUri.isAdmin = false;
		}
	}
}
