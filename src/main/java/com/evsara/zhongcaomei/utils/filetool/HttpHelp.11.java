package com.evsara.zhongcaomei.utils.filetool;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.Response.ErrorListener;
import com.android.volley.Response.Listener;
import com.android.volley.VolleyError;
import com.evsara.zhongcaomei.UserContext;
import com.evsara.zhongcaomei.model.AwardDetail;
import com.evsara.zhongcaomei.model.GashaponAccount;
import com.evsara.zhongcaomei.model.GashaponAward;
import com.evsara.zhongcaomei.model.ImageModel;
import com.evsara.zhongcaomei.model.QianDao;
import com.evsara.zhongcaomei.utils.InterfaceUri;
import com.evsara.zhongcaomei.utils.base.Loge;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Each method builds one request that carries the same three headers, tags it where a tag is set,
 * and adds it to the shared queue held by UserContext. Results come back through the listener
 * passed in.
 */
public class HttpHelp {

    /**
     * Sends userid and min as a JSON body to InterfaceUri.RCIMblock and reports through listener
     * whether the reply counted as success.
     */
    public void blockRCIM(String userid, int min,
                          final HttpInterface.onFeedBackListener listener, final String tag) {
        String url = InterfaceUri.RCIMblock;
        JSONObject jsonObject = new JSONObject();
        // quote the user id so it cannot break out of the JSON string
        String jsonOb = "{userId:" + JSONObject.quote(userid) + "," + "minute:"
                + min + "}";
        // For userid "42" and min 30 the text is {userId:"42",minute:30}. The org.json parser
        // accepts the unquoted keys, and quote() escapes any quote or backslash in userid.
        try {
            jsonObject = new JSONObject(jsonOb);
        } catch (JSONException e) {

            e.printStackTrace();
        }

        if (jsonObject == null) {
            listener.onFeedBackDone(false, new VolleyError());
        } else {
            JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(
                    Request.Method.POST, url, jsonObject, new Listener<JSONObject>() {
                @Override
                public void onResponse(JSONObject response) {
                    try {
                        // Success here comes from the body's "code" field, not from the HTTP
                        // status. Any other code gives false with a null error. A body without an
                        // integer "code" throws, so the listener is not called at all.
                        if (response.getInt("code") == 200) {
                            listener.onFeedBackDone(true, null);

                        } else {
                            listener.onFeedBackDone(false, null);

                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }, new ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    Loge.i("TAG", "-->error " + error.toString());
                    if (error.networkResponse != null) {
                        Loge.i("TAG", "-->error " + error.networkResponse.statusCode);
                    }
                }
            }
            ) {

                // Volley calls getHeaders when the request is performed, so the token and version
                // name are read at send time, not when this method was called.
                @Override
                public Map<String, String> getHeaders() throws AuthFailureError {
                    HashMap<String, String> headers = new HashMap<String, String>();

                    headers.put("Authorization", UserContext.getInstance().getCurrentUser().getToken());
                    headers.put("app", "zhongcaomei");
                    headers.put("app-version", UserContext.getInstance().getVersionName());
                    return headers;
                }
            };
            // 设置tag,用于取消请求
            jsonObjectRequest.setTag(tag);
            UserContext.getInstance().getmRequestQueue().add(jsonObjectRequest);
        }
    }

    /**
     * Two modes share one URL builder. A year above zero GETs that month's record, including the
     * list of days. Zero or a negative year POSTs instead, and that reply carries "point" but no
     * "days". The listener gets null plus the VolleyError on a network failure.
     */
    public void getAttendance(final int year, int month, final String userid, final HttpInterface.OnGetQiandaoListener listener, final String tag) {

        if (year > 0) {
            String url = InterfaceUri.attendance(year, month, userid);
            JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(
                    Request.Method.GET, url, new Listener<JSONObject>() {
                @Override
                public void onResponse(JSONObject response) {
                    QianDao qianDao = new QianDao();
                    try {
                        // getJSONArray throws when "days" is absent or not an array. An empty
                        // array leaves days null rather than a zero-length array.
                        JSONArray daysArray = response.getJSONArray("days");
                        int days[] = null;
                        if (daysArray != null && daysArray.length() > 0) {
                            int len = daysArray.length();
                            days = new int[len];
                            for (int i = 0; i < len; i++) {
                                days[i] = daysArray.getInt(i);
                            }

                        }

                        int last, totalPoint;
                        last = response.getInt("last");
                        totalPoint = response.getInt("totalPoint");
                        qianDao.setText(response.getString("text"));
                        qianDao.setDays(days);
                        qianDao.setLast(last);
                        qianDao.setTotalPoint(totalPoint);
                        // Reached only when every read above succeeded. A missing or mistyped
                        // field skips the listener, and the reply is only logged below.
                        listener.onDone(qianDao, null);
                    } catch (JSONException e) {

                        e.printStackTrace();
                    }

                    Loge.i("TAG", "-->response cal " + response.toString());
                }
            }, new ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    listener.onDone(null, error);
                }
            }) {

                @Override
                public Map<String, String> getHeaders() throws AuthFailureError {
                    HashMap<String, String> headers = new HashMap<String, String>();

                    headers.put("Authorization", UserContext.getInstance().getCurrentUser().getToken());
                    headers.put("app", "zhongcaomei");
                    headers.put("app-version", UserContext.getInstance().getVersionName());
                    return headers;
                }
            };

            jsonObjectRequest.setTag(tag);
            UserContext.getInstance().getmRequestQueue().add(jsonObjectRequest);
        } else {
            // Same URL as the GET branch, but sent as POST. The reply is parsed for "point"
            // instead of "days", so setDays is never called on this path.
            String url = InterfaceUri.attendance(year, month, userid);
            JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(
                    Request.Method.POST, url, new Listener<JSONObject>() {
                @Override
                public void onResponse(JSONObject response) {
                    QianDao qianDao = new QianDao();
                    try {
                        int last, totalPoint, point;
                        last = response.getInt("last");
                        totalPoint = response.getInt("totalPoint");
                        point = response.getInt("point");
                        qianDao.setText(response.getString("text"));
                        qianDao.setPoint(point);
                        qianDao.setLast(last);
                        qianDao.setTotalPoint(totalPoint);
                        // As in the GET branch, the listener is skipped if any of the four fields
                        // is missing.
                        listener.onDone(qianDao, null);
                    } catch (JSONException e) {

                        e.printStackTrace();
                    }

                    Loge.i("TAG", "-->response " + response.toString());
                }
            }, new ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    listener.onDone(null, error);
                }
            }) {

                @Override
                public Map<String, String> getHeaders() throws AuthFailureError {
                    HashMap<String, String> headers = new HashMap<String, String>();

                    headers.put("Authorization", UserContext.getInstance().getCurrentUser().getToken());
                    headers.put("app", "zhongcaomei");
                    headers.put("app-version", UserContext.getInstance().getVersionName());
                    return headers;
                }
            };

            jsonObjectRequest.setTag(tag);
            UserContext.getInstance().getmRequestQueue().add(jsonObjectRequest);
        }
    }

    /**
     * Posts {"userId": userid} to the roll endpoint for gashapon id. On a network error the
     * listener gets null and the error.
     */
    public void gashaponRoll(String id, String userid, final HttpInterface.OnGashaponRollListener listener, final String tag) {
        HashMap<String, String> map = new HashMap<>();
        map.put("userId", userid);
        JSONObject jsonObject = new JSONObject(map);
        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(
                Request.Method.POST, InterfaceUri.getGashaponsRoll(id), jsonObject, new Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                GashaponAward gashaponAward = new GashaponAward();
                try {
                    gashaponAward.setUserId(response.getInt("userId"));
                    gashaponAward.setPoint(response.getInt("point"));
                    gashaponAward.setGashapon(response.getInt("gashapon"));
                    gashaponAward.setTotalPoint(response.getInt("totalPoint"));
                    gashaponAward.setTotalGashapon(response.getInt("totalGashapon"));
                    gashaponAward.setAwarded(response.getBoolean("awarded"));
                    // The "award" object is read only when "awarded" is true. Otherwise
                    // getAwardDetail stays whatever a new GashaponAward holds.
                    if (gashaponAward.isAwarded()) {
                        AwardDetail award = new AwardDetail();
                        // This inner try keeps a malformed "award" from aborting the outer parse.
                        // The award is still attached, filled only up to the first failing key.
                        try {
                            JSONObject jsonObject = response.getJSONObject("award");

                            award.setName(jsonObject.getString("name"));
                            award.setPath(jsonObject.getString("avatar"));
                            award.setId(jsonObject.getInt("id"));
                            award.setType(jsonObject.getString("type"));
                            award.setValue(jsonObject.getString("value"));

                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        gashaponAward.setAwardDetail(award);
                    }


                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // Called even when parsing failed. Fields read before the first missing key are
                // set, and the rest keep the model's defaults.
                listener.onRollDone(gashaponAward, null);

            }
        }, new ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                listener.onRollDone(null, error);
                if (error.networkResponse != null) {
                    String errorBody = new String(error.networkResponse.data);
                }
            }
        }) {

            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                HashMap<String, String> headers = new HashMap<String, String>();

                headers.put("Authorization", UserContext.getInstance().getCurrentUser().getToken());
                headers.put("app", "zhongcaomei");
                headers.put("app-version", UserContext.getInstance().getVersionName());
                return headers;
            }
        };

        jsonObjectRequest.setTag(tag);
        UserContext.getInstance().getmRequestQueue().add(jsonObjectRequest);

    }


    /**
     * Asks for the current and previous award of gashapon id for userid. Both AwardDetail objects
     * are always non-null on success, and both are null on a network error.
     */
    public void getLastGashapon(String id, String userid, final HttpInterface.LastGashaponListener listener, final String tag) {
        String url = InterfaceUri.gashaponQuery(id);
        HashMap<String, String> map = new HashMap<>();
        map.put("userId", userid);
        JSONObject jsonObject = new JSONObject(map);
        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(
                Request.Method.POST, url, jsonObject, new Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                boolean success = false;
                AwardDetail current = new AwardDetail();
                AwardDetail last = new AwardDetail();
                try {
                    // If "success" is missing, nothing after it is parsed and the listener still
                    // gets false with two empty awards.
                    success = response.getBoolean("success");
                    // org.json's getString turns a JSON null into the text "null". Checking for it
                    // first avoids getJSONObject throwing on a null "current", which would also
                    // skip "last".
                    if (!response.getString("current").equals("null")) {
                        JSONObject jsonObject = response.getJSONObject("current");
                        current.setName(jsonObject.getString("name"));
                        current.setPath(jsonObject.getString("avatar"));
                        current.setId(jsonObject.getInt("id"));
                        current.setType(jsonObject.getString("type"));
                        current.setValue(jsonObject.getString("value"));
                    }
                    if (!response.getString("last").equals("null")) {
                        JSONObject jsonObject = response.getJSONObject("last");
                        last.setName(jsonObject.getString("name"));
                        last.setPath(jsonObject.getString("avatar"));
                        last.setId(jsonObject.getInt("id"));
                        last.setType(jsonObject.getString("type"));
                        last.setValue(jsonObject.getString("value"));
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // An award the server sent as null arrives here as an empty AwardDetail, not as
                // null.
                listener.onDone(success, current, last, null);
            }
        }, new ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                listener.onDone(false, null, null, error);
            }
        }) {

            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                HashMap<String, String> headers = new HashMap<String, String>();

                headers.put("Authorization", UserContext.getInstance().getCurrentUser().getToken());
                headers.put("app", "zhongcaomei");
                headers.put("app-version", UserContext.getInstance().getVersionName());
                return headers;
            }
        };

        jsonObjectRequest.setTag(tag);
        UserContext.getInstance().getmRequestQueue().add(jsonObjectRequest);

    }

    /**
     * GETs the gashapon account of userid. The listener always receives a model on a 2xx reply,
     * possibly partly filled, and null with the error otherwise.
     */
    public void getGashaponAccount(String userid, final HttpInterface.OnGetHashaponAccountListener listener, final String tag) {
        String url = InterfaceUri.gashaponAccount(userid);
        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(
                Request.Method.GET, url, new Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                GashaponAccount gashaponAccount = new GashaponAccount();
                try {
                    gashaponAccount.setId(response.getInt("id"));
                    gashaponAccount.setExp(response.getInt("exp"));
                    // address, addressee and mobile may be JSON null. Those are left unset instead
                    // of being stored as the text "null".
                    if (!response.getString("address").equals("null")) {
                        gashaponAccount.setAddress(response.getString("address"));
                    }
                    gashaponAccount.setGashapon(response.getInt("gashapon"));
                    if (!response.getString("addressee").equals("null")) {
                        gashaponAccount.setAddressee(response.getString("addressee"));
                    }
                    if (!response.getString("mobile").equals("null")) {
                        gashaponAccount.setMobile(response.getString("mobile"));
                    }
                    // Reads stop at the first missing or non-integer key, so every field after it
                    // keeps its default.
                    gashaponAccount.setUserId(response.getInt("userId"));
                    gashaponAccount.setPoint(response.getInt("point"));
                    gashaponAccount.setGashapon(response.getInt("gashapon"));

                } catch (JSONException e) {
                    e.printStackTrace();
                }


                listener.onDone(gashaponAccount, null);

            }
        }, new ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                listener.onDone(null, error);
            }
        }) {

            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                HashMap<String, String> headers = new HashMap<String, String>();

                headers.put("Authorization", UserContext.getInstance().getCurrentUser().getToken());
                headers.put("app", "zhongcaomei");
                headers.put("app-version", UserContext.getInstance().getVersionName());
                return headers;
            }
        };

        jsonObjectRequest.setTag(tag);
        UserContext.getInstance().getmRequestQueue().add(jsonObjectRequest);
    }

    /**
     * The body's userId is the logged-in user's id from UserContext, not a parameter. Any reply
     * Volley delivers as a response counts as success; its body is only logged.
     */
    public void gashaponExchange(String id, final HttpInterface.onFeedBackListener listener, final String tag) {
        String url = InterfaceUri.gashaponExchange(id);
        HashMap<String, String> map = new HashMap<>();
        map.put("userId", UserContext.getInstance().getCurrentUser().getId());
        JSONObject jsonObject = new JSONObject(map);
        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(
                Request.Method.POST, url, jsonObject, new Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {

                Loge.i("TAG", "--> " + response.toString());
                listener.onFeedBackDone(true, null);

            }
        }, new ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {

                // On an HTTP error the server's body is logged as text before the listener gets
                // false and the error.
                if (error.networkResponse != null) {
                    Loge.i("TAG", "-->error  " + new String(error.networkResponse.data));
                }
                listener.onFeedBackDone(false, error);
            }
        }) {

            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                HashMap<String, String> headers = new HashMap<String, String>();

                headers.put("Authorization", UserContext.getInstance().getCurrentUser().getToken());
                headers.put("app", "zhongcaomei");
                headers.put("app-version", UserContext.getInstance().getVersionName());
                return headers;
            }
        };

        jsonObjectRequest.setTag(tag);
        UserContext.getInstance().getmRequestQueue().add(jsonObjectRequest);
    }

    /**
     * action selects the endpoint: 1 confirms and 2 cancels the gashapon id. The reply body is not
     * read; reaching onResponse alone is success.
     */
    public void gashaponAction(String id, final int action, String userid, final HttpInterface.onFeedBackListener listener, final String tag) {
        HashMap<String, String> map = new HashMap<>();
        map.put("userId", userid);
        String url = "";

        switch (action) {
            case 1:
                url = InterfaceUri.postGashaponConfirm(id);
                break;
            case 2:
                url = InterfaceUri.gashaponCancel(id);
                break;
        }
        JSONObject jsonObject = new JSONObject(map);
        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(
                Request.Method.POST, url, jsonObject, new Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {

                listener.onFeedBackDone(true, null);

            }
        }, new ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                listener.onFeedBackDone(false, error);
            }
        }) {

            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                HashMap<String, String> headers = new HashMap<String, String>();

                headers.put("Authorization", UserContext.getInstance().getCurrentUser().getToken());
                headers.put("app", "zhongcaomei");
                headers.put("app-version", UserContext.getInstance().getVersionName());
                return headers;
            }
        };

        jsonObjectRequest.setTag(tag);
        UserContext.getInstance().getmRequestQueue().add(jsonObjectRequest);
    }

    /**
     * On success the listener gets the "text" field, or "" if it is missing. It gets null only
     * together with a network error, so "" and null mean different things.
     */
    public void getGashaponRule(final HttpInterface.OnGetStringListener listener, final String tag) {
        String url = InterfaceUri.getGashaponRule;
        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(
                Request.Method.GET, url, new Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                String result = "";
                try {
                    result = response.getString("text");
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                listener.onDone(result, null);

            }
        }, new ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                listener.onDone(null, error);
            }
        }) {

            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                HashMap<String, String> headers = new HashMap<String, String>();
                headers.put("Authorization", UserContext.getInstance().getCurrentUser().getToken());
                headers.put("app", "zhongcaomei");
                headers.put("app-version", UserContext.getInstance().getVersionName());
                return headers;
            }
        };

        jsonObjectRequest.setTag(tag);
        UserContext.getInstance().getmRequestQueue().add(jsonObjectRequest);
    }

    /**
     * Only the first element of the returned array is used. An empty array or a missing key still
     * delivers an AwardDetail, filled up to the point of failure.
     */
    public void getAwardById(String id, final HttpInterface.OnGetAwardByIdListener listener, final String tag) {
        String url = InterfaceUri.getAwardById(id);
        JsonArrayRequest jsonArrayRequest = new JsonArrayRequest(
                Request.Method.GET, url, new Listener<JSONArray>() {
            @Override
            public void onResponse(JSONArray response) {
                AwardDetail award = new AwardDetail();
                try {
                    JSONObject jsonObject = response.getJSONObject(0);

                    award.setName(jsonObject.getString("name"));
                    award.setPath(jsonObject.getString("avatar"));
                    award.setId(jsonObject.getInt("id"));
                    award.setType(jsonObject.getString("type"));
                    award.setValue(jsonObject.getString("value"));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                listener.onDone(award, null);
            }
        }, new ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                listener.onDone(null, error);
            }
        }) {

            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                HashMap<String, String> headers = new HashMap<String, String>();

                headers.put("Authorization", UserContext.getInstance().getCurrentUser().getToken());
                headers.put("app", "zhongcaomei");
                headers.put("app-version", UserContext.getInstance().getVersionName());
                return headers;
            }
        };

        UserContext.getInstance().getmRequestQueue().add(jsonArrayRequest);
    }

    /**
     * Each element must carry period and text as well as the fields used elsewhere. Parsing stops
     * at the first bad element, and the awards collected before it are still delivered.
     */
    public void getAwards(final HttpInterface.OnGetAwardsListener listener, final String tag, String actId) {
        String url = InterfaceUri.getAwardById(actId);
        JsonArrayRequest jsonArrayRequest = new JsonArrayRequest(
                Request.Method.GET, url, new Listener<JSONArray>() {
            @Override
            public void onResponse(JSONArray response) {
                List<AwardDetail> awards = new ArrayList<>();
                try {
                    int length = response.length();
                    for (int i = 0; i < length; i++) {
                        JSONObject jsonObject = response.getJSONObject(i);
                        AwardDetail award = new AwardDetail();
                        award.setName(jsonObject.getString("name"));
                        award.setPath(jsonObject.getString("avatar"));
                        award.setId(jsonObject.getInt("id"));
                        award.setType(jsonObject.getString("type"));
                        award.setValue(jsonObject.getString("value"));
                        award.setPeriod(jsonObject.getString("period"));
                        award.setDetail(jsonObject.getString("text"));
                        awards.add(award);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                listener.onDone(awards, null);
            }
        }, new ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                listener.onDone(null, error);
            }
        }) {

            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                HashMap<String, String> headers = new HashMap<String, String>();

                headers.put("Authorization", UserContext.getInstance().getCurrentUser().getToken());
                headers.put("app", "zhongcaomei");
                headers.put("app-version", UserContext.getInstance().getVersionName());
                return headers;
            }
        };

        jsonArrayRequest.setTag(tag);
        UserContext.getInstance().getmRequestQueue().add(jsonArrayRequest);
    }

    /**
     * Every element needs path, width, height, type, name and active.
     */
    public void getStartUps(final HttpInterface.OnGetStartUpsListener listener, final String tag) {
        JsonArrayRequest jsonArrayRequest = new JsonArrayRequest(
                Request.Method.GET, InterfaceUri.getStartUps, new Listener<JSONArray>() {
            @Override
            public void onResponse(JSONArray response) {
                List<ImageModel> imageModels = new ArrayList<>();
                try {
                    int length = response.length();
                    for (int i = 0; i < length; i++) {
                        ImageModel imageModel = new ImageModel();
                        JSONObject jsonObject = response.getJSONObject(i);
                        imageModel.setPath(jsonObject.getString("path"));
                        imageModel.setWidth(jsonObject.getInt("width"));
                        imageModel.setHeight(jsonObject.getInt("height"));
                        imageModel.setType(jsonObject.getString("type"));
                        imageModel.setName(jsonObject.getString("name"));
                        imageModel.setActive(jsonObject.getBoolean("active"));
                        imageModels.add(imageModel);
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }

                // The list may be shorter than the reply when an element failed to parse. It is
                // empty, not null, when the reply array is empty.
                listener.onDone(imageModels, null);
            }
        }, new ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                listener.onDone(null, error);
            }
        }) {

            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                HashMap<String, String> headers = new HashMap<String, String>();

                headers.put("Authorization", UserContext.getInstance().getCurrentUser().getToken());
                headers.put("app", "zhongcaomei");
                headers.put("app-version", UserContext.getInstance().getVersionName());
                return headers;
            }
        };

        jsonArrayRequest.setTag(tag);
        UserContext.getInstance().getmRequestQueue().add(jsonArrayRequest);
    }
}
