package com.evsara.zhongcaomei.utils.filetool;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.evsara.zhongcaomei.UserContext;
import com.evsara.zhongcaomei.model.ImageModel;
import com.evsara.zhongcaomei.model.Item;
import com.evsara.zhongcaomei.model.Tags;
import com.evsara.zhongcaomei.model.User;
import com.evsara.zhongcaomei.utils.InterfaceUri;
import com.evsara.zhongcaomei.utils.Utils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Builds and queues the app's Volley requests for user pages, user profiles and category tags.
 * Each call reports back through its listener exactly once, with either a result and a null error
 * or a null result and an error.
 */
public class HttpHelp {

    /**
     * 获取用户主页信息
     */
    public void getUserCenterCollectItemList(String userId, int page, final HttpInterface.onUserCenterItemGetListenter listenter, String tag) {
        //filter : {"include":[{"relation":"images",scope:{"order":"order ASC"}},"user","commenters"],"limit":10,"skip":0,order:"created_at desc"}

        String url = InterfaceUri.getUserCollectItems(userId);
        // Pages are 1-based and hold 10 items, matching the "limit" of 10 below. For example, page
        // 1 gives skip 0 and page 3 gives skip 20.
        int skip = (page - 1) * 10;
        // Images are asked for in ascending "order", so their position in the returned array is
        // their display order.
        String filter = "{\"include\":[{\"relation\":\"images\",\"scope\":{\"order\":\"order ASC\"}},\"user\",\"commenters\"],\"limit\":10,\"skip\":" + skip + ",\"order\":\"created_at desc\"}";

        // A null result means the filter could not be encoded. The listener then gets an empty
        // VolleyError and no request is sent.
        filter = Utils.Utf8URLencode(filter);
        if (filter == null) {
            VolleyError error = new VolleyError();
            listenter.onListLoad(null, error);
        } else {
            String temp = "?filter=" + filter;
            // The tag set on the request lets the caller cancel it through the shared queue with
            // cancelAll(tag).
            JsonArrayRequest jsonObjectRequest = new JsonArrayRequest(Request.Method.GET, url + temp, new Response.Listener<JSONArray>() {
                @Override
                public void onResponse(JSONArray response) {
                    List<Item> list = new ArrayList<>();
                    int len = response.length();
                    for (int i = 0; i < len; i++) {
                        // A JSONException on any required item field drops only that item, and the
                        // loop goes on with the next one.
                        try {
                            JSONObject jsonObject = response.getJSONObject(i);
                            Item item = new Item();
                            item.setId(jsonObject.getString("id"));
                            item.setCategoryId(jsonObject.getString("categoryId") != null ? jsonObject.getString("categoryId") : "0");
                            item.setContent(jsonObject.getString("content"));
                            item.setTagString(jsonObject.getString("tagString").split(","));
                            item.setThumbsups(jsonObject.getInt("thumbsups"));
                            item.setViews(jsonObject.getInt("views"));
                            item.setCreated_at(jsonObject.getString("created_at"));
                            item.setUpdated_at(jsonObject.getString("updated_at"));
                            item.setUserId(jsonObject.getString("userId"));

                            JSONArray jsonArray = jsonObject.getJSONArray("images");
                            // Images are keyed by their array position, starting at 0, and that
                            // position also becomes their order.
                            HashMap<Integer, ImageModel> images = new HashMap<Integer, ImageModel>();
                            if (jsonArray != null && jsonArray.length() > 0) {
                                int imagescount = jsonArray.length();
                                item.setImagesCount(imagescount);
                                for (int y = 0; y < imagescount; y++) {
                                    JSONObject imagesObject = jsonArray.getJSONObject(y);
                                    ImageModel imageModel = new ImageModel();
                                    imageModel.setOrder(y);
                                    imageModel.setPath(imagesObject.getString("path"));
                                    imageModel.setWidth(imagesObject.getInt("width"));
                                    imageModel.setType(imagesObject.getString("type"));
                                    imageModel.setHeight(imagesObject.getInt("height"));
                                    images.put(y, imageModel);
                                }
                                item.setImages(images);
                            }

                            // "thumbsupOwner" is optional. If it is absent or unreadable, the item
                            // keeps its default and is still listed.
                            if (jsonObject.has("thumbsupOwner")) {
                                try {
                                    item.setThumbsupOwner(jsonObject.getString("thumbsupOwner"));
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                            }

                            User muser = new User();

                            // A failure while reading the author is caught, so the item is still
                            // listed. The author User keeps whatever fields were set before the
                            // failure.
                            try {
                                JSONObject userObject = jsonObject.getJSONObject("user");
                                if (userObject != null) {
                                    muser.setHeadimg(userObject.getString("headimg"));
                                    muser.setBackground(userObject.getString("background"));
                                    muser.setNickname(userObject.getString("nickname"));

                                    muser.setInterests(userObject.getString("interests").split(","));

                                    muser.setGender(userObject.getString("gender"));
                                    muser.setUsername(userObject.getString("username"));
                                    muser.setId(userObject.getString("id"));
                                    muser.setCreated_at(userObject.getString("created_at"));
                                    muser.setUpdated_at(userObject.getString("updated_at"));
                                    // A JSON null comes back from getString as the text "null",
                                    // and it is shown as an empty signature.
                                    muser.setQianming("null".equals(userObject.getString("characterSignature")) ? "" : userObject.getString("characterSignature"));
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                            item.setUser(muser);

                            // A failure in this block discards every commenter already built. The
                            // item keeps its default comments and count but is still listed.
                            try {
                                if (jsonObject.getJSONArray("commenters") != null) {
                                    JSONArray commentsArry = jsonObject.getJSONArray("commenters");
                                    if (commentsArry != null && commentsArry.length() > 0) {
                                        int comlen = commentsArry.length();
                                        List<User> commenters = new ArrayList<>();
                                        for (int c = 0; c < comlen; c++) {
                                            // At most the first 5 commenters are turned into
                                            // Users.
                                            if (c == 5) {
                                                break;
                                            }
                                            JSONObject jsonObject1 = commentsArry.getJSONObject(c);
                                            User user = new User();
                                            user.setHeadimg(jsonObject1.getString("headimg"));
                                            user.setBackground(jsonObject1.getString("background"));
                                            user.setNickname(jsonObject1.getString("nickname"));
                                            // Commenter interests may arrive as a JSON array text,
                                            // so brackets and quotes are removed before splitting.
                                            // For example, ["a","b"] becomes a and b.
                                            user.setInterests(jsonObject1.getString("interests").replace("[", "").replace("]", "").replace("\"", "").split(","));
                                            user.setGender(jsonObject1.getString("gender"));
                                            user.setUsername(jsonObject1.getString("username"));
                                            user.setId(jsonObject1.getString("id"));
                                            user.setCreated_at(jsonObject1.getString("created_at"));
                                            user.setUpdated_at(jsonObject1.getString("updated_at"));
                                            // Any gender other than "female", including null or
                                            // empty, is shown as male.
                                            user.setSex("female".equals(jsonObject1.getString("gender")) ? "female" : "male");
                                            user.setXingzuo("null".equals(jsonObject1.getString("sign")) ? "" : jsonObject1.getString("sign"));
                                            user.setLocation("null".equals(jsonObject1.getString("location")) ? "" : jsonObject1.getString("location"));
                                            user.setQianming("null".equals(jsonObject1.getString("characterSignature")) ? "" : jsonObject1.getString("characterSignature"));
                                            commenters.add(user);
                                        }
                                        item.setComments(commenters);
                                        // The count is the full number of commenters, not the 5
                                        // kept. For example, 8 commenters give a list of 5 and a
                                        // count of 8.
                                        item.setCommentsCount(comlen);
                                    }
                                } else {
                                    item.setCommentsCount(0);
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }

                            // Only items whose image map has an entry at key 0 reach the list.
                            if (item.getImages() != null) {
                                if (item.getImages().get(0) != null) {
                                    list.add(item);
                                }
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                    // This runs even when nothing survives parsing, so callers can get an empty
                    // list with no error.
                    listenter.onListLoad(list, null);
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    listenter.onListLoad(null, error);
                }
            }) {
                @Override
                public Map<String, String> getHeaders() throws AuthFailureError {
                    HashMap<String, String> headers = new HashMap<String, String>();
                    // Every request carries the current user's token and the app name and version.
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
     * 获取用户喜欢的
     */
    public void getUserThumsupItemList(String userId, int page, final HttpInterface.onUserCenterItemGetListenter listenter, String tag) {
        // Same paging, filter and item parsing as getUserCenterCollectItemList; only the endpoint
        // differs.
        String url = InterfaceUri.getThumbsp_items(userId);
        // 1-based pages of 10. For example, page 2 gives skip 10.
        int skip = (page - 1) * 10;
        String filter = "{\"include\":[{\"relation\":\"images\",\"scope\":{\"order\":\"order ASC\"}},\"user\",\"commenters\"],\"limit\":10,\"skip\":" + skip + ",\"order\":\"created_at desc\"}";

        // A null result means the filter could not be encoded. The listener then gets an empty
        // VolleyError and no request is sent.
        filter = Utils.Utf8URLencode(filter);
        if (filter == null) {
            VolleyError error = new VolleyError();
            listenter.onListLoad(null, error);
        } else {
            String temp = "?filter=" + filter;
            JsonArrayRequest jsonObjectRequest = new JsonArrayRequest(Request.Method.GET, url + temp, new Response.Listener<JSONArray>() {
                @Override
                public void onResponse(JSONArray response) {
                    List<Item> list = new ArrayList<>();
                    int len = response.length();
                    for (int i = 0; i < len; i++) {
                        try {
                            JSONObject jsonObject = response.getJSONObject(i);
                            Item item = new Item();
                            item.setId(jsonObject.getString("id"));
                            item.setCategoryId(jsonObject.getString("categoryId") != null ? jsonObject.getString("categoryId") : "0");
                            item.setContent(jsonObject.getString("content"));
                            item.setTagString(jsonObject.getString("tagString").split(","));
                            item.setThumbsups(jsonObject.getInt("thumbsups"));
                            item.setViews(jsonObject.getInt("views"));
                            item.setCreated_at(jsonObject.getString("created_at"));
                            item.setUpdated_at(jsonObject.getString("updated_at"));
                            item.setUserId(jsonObject.getString("userId"));

                            // Images are keyed by their array position, starting at 0, and that
                            // position also becomes their order.
                            JSONArray jsonArray = jsonObject.getJSONArray("images");
                            HashMap<Integer, ImageModel> images = new HashMap<Integer, ImageModel>();
                            if (jsonArray != null && jsonArray.length() > 0) {
                                int imagescount = jsonArray.length();
                                item.setImagesCount(imagescount);
                                for (int y = 0; y < imagescount; y++) {
                                    JSONObject imagesObject = jsonArray.getJSONObject(y);
                                    ImageModel imageModel = new ImageModel();
                                    imageModel.setOrder(y);
                                    imageModel.setPath(imagesObject.getString("path"));
                                    imageModel.setWidth(imagesObject.getInt("width"));
                                    imageModel.setType(imagesObject.getString("type"));
                                    imageModel.setHeight(imagesObject.getInt("height"));
                                    images.put(y, imageModel);
                                }
                                item.setImages(images);
                            }

                            if (jsonObject.has("thumbsupOwner")) {
                                try {
                                    item.setThumbsupOwner(jsonObject.getString("thumbsupOwner"));
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                            }

                            User muser = new User();

                            // A failure while reading the author is caught. The item is still
                            // listed with a partly filled User.
                            try {
                                JSONObject userObject = jsonObject.getJSONObject("user");
                                if (userObject != null) {
                                    muser.setHeadimg(userObject.getString("headimg"));
                                    muser.setBackground(userObject.getString("background"));
                                    muser.setNickname(userObject.getString("nickname"));

                                    muser.setInterests(userObject.getString("interests").split(","));

                                    muser.setGender(userObject.getString("gender"));
                                    muser.setUsername(userObject.getString("username"));
                                    muser.setId(userObject.getString("id"));
                                    muser.setCreated_at(userObject.getString("created_at"));
                                    muser.setUpdated_at(userObject.getString("updated_at"));
                                    muser.setQianming("null".equals(userObject.getString("characterSignature")) ? "" : userObject.getString("characterSignature"));
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                            item.setUser(muser);


                            // Only the first 5 commenters are kept, while the count is the full
                            // length. A failure here discards every commenter already built.
                            try {
                                if (jsonObject.getJSONArray("commenters") != null) {
                                    JSONArray commentsArry = jsonObject.getJSONArray("commenters");
                                    if (commentsArry != null && commentsArry.length() > 0) {
                                        int comlen = commentsArry.length();
                                        List<User> commenters = new ArrayList<>();
                                        for (int c = 0; c < comlen; c++) {
                                            // At most the first 5 commenters are turned into
                                            // Users.
                                            if (c == 5) {
                                                break;
                                            }
                                            JSONObject jsonObject1 = commentsArry.getJSONObject(c);
                                            User user = new User();
                                            user.setHeadimg(jsonObject1.getString("headimg"));
                                            user.setBackground(jsonObject1.getString("background"));
                                            user.setNickname(jsonObject1.getString("nickname"));
                                            user.setInterests(jsonObject1.getString("interests").replace("[", "").replace("]", "").replace("\"", "").split(","));
                                            user.setGender(jsonObject1.getString("gender"));
                                            user.setUsername(jsonObject1.getString("username"));
                                            user.setId(jsonObject1.getString("id"));
                                            user.setCreated_at(jsonObject1.getString("created_at"));
                                            user.setUpdated_at(jsonObject1.getString("updated_at"));
                                            user.setSex("female".equals(jsonObject1.getString("gender")) ? "female" : "male");
                                            user.setXingzuo("null".equals(jsonObject1.getString("sign")) ? "" : jsonObject1.getString("sign"));
                                            user.setLocation("null".equals(jsonObject1.getString("location")) ? "" : jsonObject1.getString("location"));
                                            user.setQianming("null".equals(jsonObject1.getString("characterSignature")) ? "" : jsonObject1.getString("characterSignature"));
                                            commenters.add(user);
                                        }
                                        item.setComments(commenters);
                                        item.setCommentsCount(comlen);
                                    }
                                } else {
                                    item.setCommentsCount(0);
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }

                            // Only items whose image map has an entry at key 0 reach the list.
                            if (item.getImages() != null) {
                                if (item.getImages().get(0) != null) {
                                    list.add(item);
                                }
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                    // This runs even when nothing survives parsing, so callers can get an empty
                    // list with no error.
                    listenter.onListLoad(list, null);
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    listenter.onListLoad(null, error);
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
     * 根据id获取user
     */
    public void getUserById(String id, final HttpInterface.onGetUserByIdListenter listenter, String tag) {
        //filter：filter={"include":"backgrounds"}
        String filter = "{\"include\":\"backgrounds\"}";
        // A null result means the filter could not be encoded. The listener then gets an empty
        // VolleyError and no request is sent.
        filter = Utils.Utf8URLencode(filter);
        if (filter == null) {
            VolleyError error = new VolleyError();
            listenter.onGetDone(null, error);
        } else {
            // The filter asks the server to embed the user's "backgrounds" in the response.
            String url = InterfaceUri.getUserById(id) + "?filter=" + filter;
            JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(Request.Method.GET, url, new Response.Listener<JSONObject>() {
                @Override
                public void onResponse(JSONObject response) {
                    User user = new User();
                    // If a required field fails, the catch at the end still reports success with
                    // this partly filled user and a null error.
                    try {
                        user.setId(response.getString("id"));
                        // Only the text "true" counts as followed. A JSON boolean true comes back
                        // from getString as that text.
                        user.setFollowed("true".equals(response.getString("followed")) ? true : false);
                        user.setHeadimg(response.getString("headimg"));
                        user.setBackground(response.getString("background"));
                        user.setNickname(response.getString("nickname"));
                        user.setGender(response.getString("gender"));
                        user.setMainBackground(response.getString("mainBackground"));
                        user.setCreated_at(response.getString("created_at"));
                        user.setUpdated_at(response.getString("updated_at"));

                        user.setSex("female".equals(response.getString("gender")) ? "female" : "male");
                        // A JSON null comes back from getString as the text "null", and these
                        // fields show it as empty.
                        user.setXingzuo("null".equals(response.getString("sign")) ? "" : response.getString("sign"));
                        user.setLocation("null".equals(response.getString("location")) ? "" : response.getString("location"));
                        user.setQianming("null".equals(response.getString("characterSignature")) ? "" : response.getString("characterSignature"));

                        try {
                            // Only the first hobby is kept. For example, ["a","b"] gives "a",
                            // while a "null" or empty value gives "".
                            if (!response.getString("hobbies").equals("null") && !response.getString("hobbies").equals("")) {
                                String[] strings = response.getString("hobbies").replace("[", "").replace("]", "").replace("\"", "").split(",");
                                user.setAihao(strings[0]);
                            } else {
                                user.setAihao("");
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                        try {
                            // A "null" or empty value leaves interests as null rather than an
                            // empty array.
                            if (!response.getString("interests").equals("null") && !response.getString("interests").equals("")) {
                                String[] strings = response.getString("interests").replace("[", "").replace("]", "").replace("\"", "").split(",");
                                user.setInterests(strings);
                            } else {
                                user.setInterests(null);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                        ArrayList<ImageModel> list = new ArrayList<ImageModel>();
                        // A failure in this block leaves backgrounds unset, but the user is still
                        // reported.
                        try {
                            JSONArray jsonArray = response.getJSONArray("backgrounds");

                            int len = jsonArray.length();
                            HashMap<Integer, ImageModel> map = new HashMap<Integer, ImageModel>();
                            for (int i = 0; i < len; i++) {
                                JSONObject jsonObject = jsonArray.getJSONObject(i);
                                ImageModel imageModel = new ImageModel();
                                imageModel.setPath(jsonObject.getString("path"));
                                imageModel.setOrder(jsonObject.getInt("order"));
                                imageModel.setId(jsonObject.getInt("id"));
                                imageModel.setHeight(jsonObject.getInt("height"));
                                imageModel.setName(String.valueOf(System.currentTimeMillis()));
                                imageModel.setType(jsonObject.getString("type"));
                                imageModel.setWidth(jsonObject.getInt("width"));
                                // Each background is marked as belonging to this user, so the id
                                // set above must already be numeric text.
                                imageModel.setImageableId(Integer.parseInt(user.getId()));
                                imageModel.setImageableType("user");

                                // keep only the first background for each order
                                if (!map.containsKey(imageModel.getOrder())) {
                                    map.put(imageModel.getOrder(), imageModel);
                                }
                            }
                            // The list is rebuilt by looking up orders 0 to count−1, which sorts
                            // backgrounds by order. For example, orders 2, 0, 1 come out as 0, 1,
                            // 2.
                            int mlen = map.size();
                            for (int i = 0; i < mlen; i++) {
                                list.add(map.get(i));
                            }
                            user.setBackgrounds(list);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        listenter.onGetDone(user, null);
                    } catch (JSONException e) {
                        e.printStackTrace();
                        // The callback fires on this path as well, so the listener is always
                        // answered on a parsed response.
                        listenter.onGetDone(user, null);
                    }
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    listenter.onGetDone(null, error);
                }
            }) {
                @Override
                public Map<String, String> getHeaders() throws AuthFailureError {
                    HashMap<String, String> headers = new HashMap<String, String>();
                    headers.put("Authorization", UserContext.getInstance().getCurrentUser().getToken());
                    headers.put("app", "zhongcaomei");
                    // If reading the version throws a NullPointerException, the request is still
                    // sent without the app-version header.
                    try {
                        headers.put("app-version", UserContext.getInstance().getVersionName());
                    } catch (NullPointerException e) {
                        e.printStackTrace();
                    }
                    return headers;
                }
            };
            jsonObjectRequest.setTag(tag);
            UserContext.getInstance().getmRequestQueue().add(jsonObjectRequest);
        }
    }

    /**
     * Loads the tags for a category. Every tag is marked as a default tag.
     */
    public void onGetTagsByCateId(String cateId, final HttpInterface.onGetTagsListenter listenter, String tag) {
        // The URL carries no filter, so nothing needs encoding and there is no early error path.
        StringRequest stringRequest = new StringRequest(Request.Method.GET, InterfaceUri.getHotCateTags(cateId), new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                List<Tags> tagses = new ArrayList<>();
                // The JSON array text is flattened by hand. For example, ["a","b"] gives tags a
                // and b. An empty "[]" yields one tag with an empty name, and tags containing
                // commas, brackets or quotes are split or altered.
                String[] tags = response.replace("[", "").replace("]", "").replace("\"", "").split(",");
                for (String var : tags) {
                    Tags tag = new Tags();
                    tag.setName(var);
                    tag.setIsdefault(true);
                    tagses.add(tag);
                }
                listenter.onGetDone(tagses, null);
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                listenter.onGetDone(null, error);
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
        // The tag set on the request lets the caller cancel it through the shared queue with
        // cancelAll(tag).
        stringRequest.setTag(tag);
        UserContext.getInstance().getmRequestQueue().add(stringRequest);
    }
}
