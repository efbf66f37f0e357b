package com.evsara.zhongcaomei.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.android.volley.VolleyError;
import com.evsara.zhongcaomei.UserContext;
import com.evsara.zhongcaomei.model.User;
import com.evsara.zhongcaomei.testing.AppDriver;
import com.evsara.zhongcaomei.utils.filetool.HttpHelp;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.HashMap;
import java.util.Map;

/** Issue 5: a HttpHelp request and its listener run against the server stand-in, errors included. */
@RunWith(RobolectricTestRunner.class)
public class HttpHelpTest {

	private static Object[] login(String phone, String password) {
		Map<String, String> body = new HashMap<>();
		body.put("username", phone);
		body.put("password", password);
		Object[] answer = new Object[2];
		HttpHelp.getInstance().login(new JSONObject(body), (user, error) -> {
			answer[0] = user;
			answer[1] = error;
		}, "test");
		assertTrue(AppDriver.waitFor(() -> answer[0] != null || answer[1] != null, 5000));
		return answer;
	}

	@Test
	public void loginDeliversTheUserOrTheServersRefusal() {
		UserContext.getInstance().setCurrentUser(new User());
		User alice = (User) login("13800000001", "alice123")[0];
		assertEquals("1", alice.getId());
		assertEquals("Alice", alice.getNickname());
		assertTrue(alice.getToken().length() > 0);

		Object[] refused = login("13800000001", "wrong");
		assertNull(refused[0]);
		assertEquals(401, ((VolleyError) refused[1]).networkResponse.statusCode);
	}
}
