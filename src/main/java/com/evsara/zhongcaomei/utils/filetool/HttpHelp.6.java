package com.evsara.zhongcaomei.utils.filetool;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.evsara.zhongcaomei.UserContext;
import com.evsara.zhongcaomei.model.ImageModel;
import com.evsara.zhongcaomei.model.Item;
import com.evsara.zhongcaomei.model.User;
import com.evsara.zhongcaomei.utils.InterfaceUri;
import com.evsara.zhongcaomei.utils.Utils;
import com.evsara.zhongcaomei.utils.base.Loge;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Thin wrappers over the shared Volley queue. Each method builds one request, attaches the user's
 * token, and reports back through a HttpInterface listener. A network failure reaches the listener
 * with zeros or nulls plus the VolleyError.
 */
public class HttpHelp {

    public void getItemById(String itemId, final HttpInterface.onGetItemByIdListener listener, final String tag) {
        // Asks the server to embed the author, commenters, thumbs-up users and ordered images, so
        // one request fills the whole Item.
        String filter = "{\"include\":[\"user\",\"commenters\",\"thumbsup_users\",{\"relation\":\"images\",\"scope\":{\"order\":\"order ASC\"}}]}";
        // The JSON filter contains quotes and braces, so it must be URL-encoded before it goes in
        // the query string.
        String url = InterfaceUri.getItemById(itemId) + "?filter=" + Utils.Utf8URLencode(filter);
        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(Request.Method.GET, url,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        Item item = new Item();
                        try {
                            item.setId(response.getString("id"));
                            item.setCategoryId(response.getString("categoryId") != null ? response.getString("categoryId") : "0");
                            item.setContent(response.getString("content"));
                            // Tags are comma-separated, so "a,b" gives {"a","b"} and an empty
                            // string gives {""}.
                            item.setTagString(response.getString("tagString").split(","));
                            item.setThumbsups(response.getInt("thumbsups"));
                            item.setViews(response.getInt("views"));
                            item.setCreated_at(response.getString("created_at"));
                            item.setUpdated_at(response.getString("updated_at"));
                            // thumbsupOwner is optional. Its absence is only logged and parsing
                            // goes on.
                            try {
                                item.setThumbsupOwner(response.getString("thumbsupOwner"));
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                            item.setUserId(response.getString("userId"));
                            //images
                            JSONArray jsonArray = response.getJSONArray("images");
                            HashMap<Integer, ImageModel> images = new HashMap<>();
                            // The image count and map are set only for a non-empty array.
                            // Otherwise the Item keeps whatever defaults it starts with.
                            if (jsonArray != null && jsonArray.length() > 0) {
                                int imagescount = jsonArray.length();
                                item.setImagesCount(imagescount);
                                for (int y = 0; y < imagescount; y++) {
                                    JSONObject imagesObject = jsonArray.getJSONObject(y);
                                    ImageModel imageModel = new ImageModel();
                                    // Map keys and order both come from the array position. The
                                    // filter sorts images by "order ASC", so key 0 is the first
                                    // image.
                                    imageModel.setOrder(y);
                                    imageModel.setPath(imagesObject.getString("path"));
                                    imageModel.setWidth(imagesObject.getInt("width"));
                                    imageModel.setHeight(imagesObject.getInt("height"));
                                    imageModel.setType(imagesObject.getString("type"));
                                    images.put(y, imageModel);
                                }
                                item.setImages(images);
                            }
                            JSONObject userObject = response.getJSONObject("user");

                            if (userObject != null) {
                                User user = new User();
                                user.setHeadimg(userObject.getString("headimg"));
                                user.setBackground(userObject.getString("background"));
                                user.setNickname(userObject.getString("nickname"));
                                // Interests arrive as JSON-array text, so brackets and quotes are
                                // stripped before splitting. For example, ["food","travel"]
                                // becomes food,travel and then {"food","travel"}. An empty array
                                // gives a single empty string.
                                user.setInterests(userObject.getString("interests").replace("[","").replace("]","").replace("\"","").split(","));
                                user.setGender(userObject.getString("gender"));
                                user.setUsername(userObject.getString("username"));
                                user.setId(userObject.getString("id"));
                                user.setCreated_at(userObject.getString("created_at"));
                                user.setUpdated_at(userObject.getString("updated_at"));
                                try {
                                    // The follow flag is read from the item response, not from the
                                    // user object. A missing flag only logs and leaves the user's
                                    // default.
                                    user.setFollowed(response.getBoolean("followed"));
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                                item.setUser(user);
                            }
                            //评论
                            JSONArray commentsArry = response.getJSONArray("commenters");
                            if (commentsArry != null && commentsArry.length() > 0) {
                                int comlen = commentsArry.length();
                                List<User> commenters = new ArrayList<User>();
                                for (int c = 0; c < comlen; c++) {
                                    JSONObject jsonObject1 = commentsArry.getJSONObject(c);
                                    User user = new User();
                                    user.setHeadimg(jsonObject1.getString("headimg"));
                                    user.setBackground(jsonObject1.getString("background"));
                                    user.setNickname(jsonObject1.getString("nickname"));
                                    user.setInterests(jsonObject1.getString("interests").replace("[","").replace("]","").replace("\"","").split(","));
                                    user.setGender(jsonObject1.getString("gender"));
                                    user.setUsername(jsonObject1.getString("username"));
                                    user.setId(jsonObject1.getString("id"));
                                    user.setCreated_at(jsonObject1.getString("created_at"));
                                    user.setUpdated_at(jsonObject1.getString("updated_at"));
                                    // Any gender value other than "female" is stored as "male".
                                    user.setSex("female".equals(jsonObject1.getString("gender")) ? "female" : "male");
                                    // A JSON null comes back from getString as the text "null", so
                                    // it is stored as "" here. A missing key still throws and ends
                                    // the commenter parsing.
                                    user.setXingzuo("null".equals(jsonObject1.getString("sign")) ? "" : jsonObject1.getString("sign"));
                                    user.setLocation("null".equals(jsonObject1.getString("location")) ? "" : jsonObject1.getString("location"));
                                    user.setQianming("null".equals(jsonObject1.getString("characterSignature")) ? "" : jsonObject1.getString("characterSignature"));
                                    commenters.add(user);
                                }
                                item.setComments(commenters);
                                item.setCommentsCount(comlen);
                            }
                            String thumb = response.getString("thumbsupUsers");
                            // The server may send the thumbs-up list under either of two keys.
                            // org.json's getString turns a JSON null into the text "null", so this
                            // branch runs only when "thumbsupUsers" holds a real value. When it is
                            // null, the list is read from "thumbsup_users", which the filter above
                            // asks to include.
                            if (thumb != null && !thumb.equals("null")) {
                                JSONArray thumbsupUsers = response.getJSONArray("thumbsupUsers");
                                if (thumbsupUsers != null && thumbsupUsers.length() > 0) {
                                    int len = thumbsupUsers.length();
                                    List<User> users = new ArrayList<>();
                                    // A bad thumbs-up entry drops the whole thumbs-up list but
                                    // keeps every other field already set on the item.
                                    try {
                                        for (int i = 0; i < len; i++) {
                                            JSONObject thumbObject = thumbsupUsers.getJSONObject(i);
                                            User user = new User();
                                            user.setId(thumbObject.getString("id"));
                                            user.setNickname(thumbObject.getString("nickname"));
                                            user.setHeadimg(thumbObject.getString("headimg"));
                                            user.setBackground(thumbObject.getString("background"));
                                            user.setUsername(thumbObject.getString("username"));
                                            user.setCreated_at(thumbObject.getString("created_at"));
                                            user.setUpdated_at(thumbObject.getString("updated_at"));

                                            users.add(user);
                                        }
                                        item.setThumbsupUsers(users);
                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                    }
                                }
                            } else {
                                JSONArray thumbsupUsers = response.getJSONArray("thumbsup_users");
                                int len = thumbsupUsers.length();
                                List<User> users = new ArrayList<>();
                                try {
                                    for (int i = 0; i < len; i++) {
                                        JSONObject thumbObject = thumbsupUsers.getJSONObject(i);
                                        User user = new User();
                                        user.setId(thumbObject.getString("id"));
                                        user.setNickname(thumbObject.getString("nickname"));
                                        user.setHeadimg(thumbObject.getString("headimg"));
                                        user.setBackground(thumbObject.getString("background"));
                                        user.setUsername(thumbObject.getString("username"));
                                        user.setCreated_at(thumbObject.getString("created_at"));
                                        user.setUpdated_at(thumbObject.getString("updated_at"));

                                        users.add(user);
                                    }
                                    item.setThumbsupUsers(users);
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                            }


                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        // This runs whether or not parsing finished. A JSONException in a required
                        // field skips every field after it, yet the listener still gets the partly
                        // filled Item with a null error. Only a network failure reports an error.
                        listener.onGetDone(item, null);
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        listener.onGetDone(null, error);
                    }
                }) {

            // Volley asks for headers when it dispatches the request, so the token and version are
            // read from UserContext at send time, not when the method was called. Every request in
            // this class sends the same three headers.
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                HashMap<String, String> headers = new HashMap<String, String>();
                headers.put("Authorization", UserContext.getInstance().getCurrentUser().getToken());
                headers.put("app", "zhongcaomei");
                headers.put("app-version", UserContext.getInstance().getVersionName());
                return headers;
            }
        };
        // The tag lets the caller cancel this request through the queue's cancelAll(tag).
        jsonObjectRequest.setTag(tag);
        UserContext.getInstance().getmRequestQueue().add(jsonObjectRequest);
    }

    public void markMsgReadALL(final String tag) {
        String url = InterfaceUri.markMsgRead;
        // Fire-and-forget: the reply and any failure are both ignored, so callers get no
        // confirmation that messages were marked read.
        StringRequest stringRequest = new StringRequest(Request.Method.PUT,url, new Response.Listener<String>() {

            @Override
            public void onResponse(String response) {

            }
        }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {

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
        stringRequest.setTag(tag);
        UserContext.getInstance().getmRequestQueue().add(stringRequest);
    }
    /**
     * @param userId 当前用户id
     * @param token 当前用户token
     * @param activityId 增删改成的信息id
     * @param type 1.点赞，2，收藏资讯，3.收藏周边
     */
    public void thumbsupAndCollectActivity(String userId,  String token, String activityId, final int type, final HttpInterface.onThumbsupAndCollectListener listener, final String tag) {
        String url = "";
        // Type must be 1, 2 or 3. Any other value leaves the URL empty, and that empty URL is
        // still queued.
        switch (type) {
            case 1:
                url = InterfaceUri.thumbsup_activity(userId, activityId);
                break;
            case 2:
                url = InterfaceUri.collected_tem(userId, activityId);
                break;
            case 3:
                // The token is used only for collecting goods. The other two types ignore it.
                url = InterfaceUri.collectGoods(userId, activityId,token);
                break;
        default:
                break;
        }
        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(Request.Method.PUT, url,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        int activityId = 0;
                        int point = 0;
                        try {
                            // activityId and point stay 0 for anything not read. A parse failure
                            // is still reported with a null error.
                            activityId = response.getInt("activityId");
                            if (response.has("result")) {
                                // Points are read only when the response has a "result" whose
                                // success is true. Otherwise point stays 0.
                                if (response.getJSONObject("result").getBoolean("success")) {
                                    point = response.getJSONObject("result").getInt("point");
                                }
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        listener.onActionDone(activityId, point, null);
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        listener.onActionDone(0, 0, error);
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
     * @param userId 当前用户id
     * @param itemId 增删改成的信息id
     * @param type 1.点赞，2，收藏资讯，3.关注，4.收藏人物
     */
    public void thumbsupAndCollect(String userId, String itemId, final int type, final HttpInterface.onThumbsupAndCollectListener listener, final String tag) {
        String url = "";
        // Type must be 1 to 4. Any other value leaves the URL empty, and that empty URL is still
        // queued.
        switch (type) {
            case 1:
                url = InterfaceUri.thumbsup_item(userId, itemId);
                break;
            case 2:
                url = InterfaceUri.collected_tem(userId, itemId);
                break;
            case 3:
                url = InterfaceUri.followUser(userId, itemId);
                break;
            case 4:
                url = InterfaceUri.collectedFigure(userId, itemId);
                break;
            default:
                break;
        }
        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(Request.Method.PUT, url,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        Loge.d("tag--response--follow",response.toString());
                        int itemid = 0;
                        int point = 0;
                        // The response for collecting a figure (type 4) is not parsed, so the
                        // listener always gets 0 and 0 for it.
                        if (type != 4) {
                            try {
                                itemid = response.getInt("itemId");
                                // Points are read only when "result" exists and reports success.
                                // Otherwise point stays 0.
                                if (response.has("result")) {
                                    if (response.getJSONObject("result").getBoolean("success")) {
                                        point = response.getJSONObject("result").getInt("point");
                                    }
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                        listener.onActionDone(itemid, point, null);
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        listener.onActionDone(0, 0, error);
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
     * @param type 1.发布，2，收藏，3.点赞
     */
    public void getItemsCount(String userId, final int type, final HttpInterface.onGetItemsCountListener listener, final String tag) {
        String url = "";
        // Type must be 1, 2 or 3. Any other value leaves the URL empty, and that empty URL is
        // still queued.
        switch (type) {
            case 1:
                url = InterfaceUri.getMineItemCount(userId);
                break;
            case 2:
                url = InterfaceUri.getMineCollectCount(userId);
                break;
            case 3:
                url = InterfaceUri.getMineZanItemCount(userId);
                break;
            default:
                break;
        }
        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(Request.Method.GET, url,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        int count = 0;
                        try {
                            // A missing or non-numeric count is reported as 0 with a null error.
                            // Only a network failure passes an error.
                            count = response.getInt("count");
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        listener.onCountDone(count, null);
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        listener.onCountDone(0, error);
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

    public void getCommemtCount(String modetype, String modeid, final HttpInterface.onGetCommentCountByItemIdListener listener, final String tag) {

        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(Request.Method.GET, InterfaceUri.getCommentCount(modetype, modeid),
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        int count = 0;
                        try {
                            // A missing or non-numeric count is reported as 0 with a null error.
                            // Only a network failure passes an error.
                            count = response.getInt("count");
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        listener.onCountDone(count, null);
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        listener.onCountDone(0, error);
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
     * @param userid 当前用户id
     * @param page 分页
     * @param type 1.粉丝，2.关注
     */
    public void getFensiOrGuanZhuUsers(String userid, int page, final int type, final HttpInterface.ongetLikeUsersListener likeUsersListener, final String tag) {
        String url = "";
        // Type must be 1 or 2. Any other value leaves the base URL empty.
        switch (type) {
            case 1:
                url = InterfaceUri.getFensiUser(userid);
                break;
            case 2:
                url = InterfaceUri.getGuanzhuUser(userid);
                break;
            default:
                break;
        }
        // Pages start at 1 with 16 users each. Page 3 gives skip = (3 - 1) * 16 = 32, so the
        // request returns users 33 to 48, newest first.
        int skip = (page - 1) * 16;
        String filter = "{\"limit\":16,\"skip\":" + skip + ",\"order\":\"created_at desc\"}";
        filter = Utils.Utf8URLencode(filter);
        // If the filter cannot be encoded, no request is sent. The listener is called at once, on
        // the caller's thread, with a fresh VolleyError.
        if (filter == null) {
            VolleyError error = new VolleyError();
            likeUsersListener.onGetDone(null, error);
            return;
        }
        url = url + "?filter=" + filter;
        JsonArrayRequest jsonArrayRequest = new JsonArrayRequest(Request.Method.GET,url, new Response.Listener<JSONArray>() {
            @Override
            public void onResponse(JSONArray response) {
                int len = response.length();
                List<User> users = new ArrayList<>();
                for (int i = 0; i < len; i++) {
                    try {
                        JSONObject jsonObject = response.getJSONObject(i);
                        User user = new User();
                        user.setId(jsonObject.getString("id"));
                        user.setNickname(jsonObject.getString("nickname"));
                        user.setHeadimg(jsonObject.getString("headimg"));
                        user.setBackground(jsonObject.getString("background"));
                        user.setUsername(jsonObject.getString("username"));
                        user.setCreated_at(jsonObject.getString("created_at"));
                        user.setUpdated_at(jsonObject.getString("updated_at"));
                        // Only the fans list (type 1) carries a "followed" flag. Every user in the
                        // following list (type 2) is by definition followed, so the flag is set to
                        // true without reading it.
                        if (type == 1) {
                            user.setFollowed(jsonObject.getBoolean("followed"));
                        } else {
                            user.setFollowed(true);
                        }
                        users.add(user);
                    } catch (JSONException e) {
                        e.printStackTrace();
                        // One bad entry ends the loop. The listener still gets the users parsed
                        // before it, with a null error, so a short page does not always mean the
                        // list has ended.
                        break;
                    }
                }
                likeUsersListener.onGetDone(users, null);
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                likeUsersListener.onGetDone(null, error);
            }
        }

        ) {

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


    public void delUserItem(String itemId, final HttpInterface.onDelItemListener listener, String tag) {
        // The delete is sent as a PUT to the item's delete URL, and the response body is ignored.
        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(Request.Method.PUT, InterfaceUri.delUserItem(itemId),
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        listener.onDelDone(true,null);
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // an empty 204 reply counts as a successful delete
                        if (error == null || error.networkResponse == null) {
                            // The Volley error is never handed on from this method. Callers only
                            // see the success flag.
                            listener.onDelDone(false,null);
                        } else {
                            if (error.networkResponse.statusCode == 204) {
                                listener.onDelDone(true,null);
                            } else {
                                listener.onDelDone(false,null);
                            }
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

    public void adminDeleteComment(String commentid, final HttpInterface.onDelItemListener listener, String tag) {
        // Unlike delUserItem, no status is treated as success here, and the error is passed to the
        // listener.
        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(Request.Method.DELETE, InterfaceUri.adminDeleteComment(commentid),
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        listener.onDelDone(true,null);
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        listener.onDelDone(false,error);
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

    public void reportItem(JSONObject jsonObject, final HttpInterface.onReportItemListener listener, String tag) {
        // The given JSONObject is sent as the POST body. The reply's content is ignored, and any
        // successful reply counts as reported.
        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(Request.Method.POST, InterfaceUri.reportItem, jsonObject,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        listener.onReportDone(true,null);
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        listener.onReportDone(false,error);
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
