package com.evsara.zhongcaomei.utils.filetool;

import com.android.volley.Response;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * A request whose answer is a JSON array, sent with the app's headers (see BaseRequest).
 */
public class JsonArrayRequest extends BaseRequest<JSONArray> {

	public JsonArrayRequest(int method, String url, Response.Listener<JSONArray> listener,
			Response.ErrorListener err) {
		super(method, url, listener, err);
	}

	@Override
	protected JSONArray doParseNetworkResponse(String jsonString) throws JSONException {
		return new JSONArray(jsonString);
	}
}
