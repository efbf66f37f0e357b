package com.evsara.zhongcaomei.utils.filetool;

import com.android.volley.Response;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A request whose answer is a JSON object, sent with the app's headers (see BaseRequest).
 */
public class JsonObjectRequest extends BaseRequest<JSONObject> {

	public JsonObjectRequest(int method, String url, Response.Listener<JSONObject> listener,
			Response.ErrorListener err) {
		super(method, url, listener, err);
	}

	public JsonObjectRequest(int method, String url, JSONObject jsonRequest,
			Response.Listener<JSONObject> listener, Response.ErrorListener err) {
		super(method, url, jsonRequest, listener, err);
	}

	@Override
	protected JSONObject doParseNetworkResponse(String jsonString) throws JSONException {
		return new JSONObject(jsonString);
	}
}
