package com.evsara.zhongcaomei.request;

import com.android.volley.Response;
import com.evsara.zhongcaomei.utils.filetool.JsonObjectRequest;

import org.json.JSONObject;

/**
 * The request that registration, verification codes and password reset are sent with: a JSON body,
 * a JSON object answer, the app's headers.
 */
public class RegisterRequest extends JsonObjectRequest {

	public RegisterRequest(int method, String url, JSONObject jsonRequest,
			Response.Listener<JSONObject> listener, Response.ErrorListener err) {
		super(method, url, jsonRequest, listener, err);
	}
}
