package com.evsara.zhongcaomei.utils.filetool;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.evsara.zhongcaomei.UserContext;
import com.evsara.zhongcaomei.model.Article;
import com.evsara.zhongcaomei.model.ImageModel;
import com.evsara.zhongcaomei.model.Item;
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
 * Each method queues one GET on the shared request queue and reports through its listener, either
 * parsed data with a null error or null data with the VolleyError.
 */
public class HttpHelp {


    public void getArticles(int page, String mzone, final HttpInterface.OnGetArticlesListener listener, final String tag) {
        // Pages are 1-based with ten articles per page: page 1 skips 0, page 3 skips 20.
        String url = InterfaceUri.getArticles(mzone, (page - 1) * 10);
        JsonArrayRequest jsonArrayRequest = new JsonArrayRequest(Request.Method.GET, url,
                new Response.Listener<JSONArray>() {
                    @Override
                    public void onResponse(JSONArray response) {
                        List<Article> list = new ArrayList<Article>();
                        // The try wraps the whole loop, so one malformed article ends parsing.
                        // Articles added before it are still delivered, and the listener gets no
                        // error.
                        try {
                            for (int i = 0; i < response.length(); i++) {
                                Article article = new Article();
                                JSONObject jsonObject = response.getJSONObject(i);
                                article.setTitle(jsonObject.getString("title"));
                                article.setNote(jsonObject.getString("note"));
                                article.setZone(jsonObject.getString("zone"));
                                article.setType(jsonObject.getString("type"));
                                article.setContent(jsonObject.getString("content"));
                                article.setHref(jsonObject.getString("href"));
                                article.setActive(jsonObject.getBoolean("active"));
                                article.setTop_at(jsonObject.getString("top_at"));
                                article.setId(jsonObject.getInt("id"));
                                article.setAlbumId(jsonObject.getInt("albumId"));
                                article.setCreated_at(jsonObject.getString("created_at"));
                                article.setUpdateed_at(jsonObject.getString("updated_at"));
                                article.setAuthorId(jsonObject.getInt("authorId"));
                                // A missing or JSON-null thumbnail leaves it unset instead of
                                // failing the article.
                                if (!jsonObject.isNull("thumnail")) {
                                    ImageModel imageModel = new ImageModel();
                                    JSONObject imageOb = jsonObject
                                            .getJSONObject("thumnail");
                                    imageModel.setOrder(imageOb.getInt("order"));
                                    imageModel.setPath(imageOb.getString("path"));
                                    imageModel.setHeight(imageOb.getInt("height"));
                                    imageModel.setType(imageOb.getString("type"));
                                    imageModel.setWidth(imageOb.getInt("width"));
                                    imageModel.setType(imageOb.getString("type"));
                                    imageModel.setImageableId(imageOb
                                            .getInt("imageableId"));
                                    imageModel.setImageableType(imageOb
                                            .getString("imageableType"));
                                    article.setThumnail(imageModel);
                                }
                                // A missing or JSON-null author leaves it unset. Nickname and id
                                // are then required, but the avatar is optional.
                                if (!jsonObject.isNull("author")) {
                                    User user = new User();
                                    JSONObject userOb = jsonObject.getJSONObject("author");
                                    user.setNickname(userOb.getString("nickname"));
                                    user.setId(userOb.getString("id"));
                                    if (!userOb.isNull("avatar")) {
                                        user.setHeadimg(userOb.getJSONObject("avatar").getString("path"));
                                    }
                                    article.setAuthor(user);
                                }
                                list.add(article);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        // The list may be empty or cut short by a parse error, but the error
                        // argument here is always null.
                        listener.done(list, null);
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // On a network or HTTP failure the list is null and only the error is set.
                listener.done(null, error);
            }
        }) {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                Map<String, String> localMap = new HashMap<String, String>();
                localMap.put("Authorization", UserContext.getInstance().getCurrentUser().getToken());
                localMap.put("app", "zhongcaomei");
                localMap.put("app-version", UserContext.getInstance().getVersionName());
                return localMap;
            }

        };
        // The tag lets the caller cancel this request through the queue's cancelAll(tag).
        jsonArrayRequest.setTag(tag);
        UserContext.getInstance().getmRequestQueue().add(jsonArrayRequest);
    }


    public void getArticleById(String id, final HttpInterface.OnGetArticleListener listener, final String tag) {
        String url = InterfaceUri.getArticle(id);
        JsonArrayRequest jsonArrayRequest = new JsonArrayRequest(Request.Method.GET, url,
                new Response.Listener<JSONArray>() {
                    @Override
                    public void onResponse(JSONArray response) {
                        List<Article> list = new ArrayList<Article>();
                        try {
                            for (int i = 0; i < response.length(); i++) {
                                Article article = new Article();
                                JSONObject jsonObject = response.getJSONObject(i);
                                article.setTitle(jsonObject.getString("title"));
                                article.setNote(jsonObject.getString("note"));
                                article.setZone(jsonObject.getString("zone"));
                                article.setType(jsonObject.getString("type"));
                                article.setContent(jsonObject.getString("content"));
                                article.setHref(jsonObject.getString("href"));
                                article.setActive(jsonObject.getBoolean("active"));
                                article.setTop_at(jsonObject.getString("top_at"));
                                article.setId(jsonObject.getInt("id"));
                                article.setAlbumId(jsonObject.getInt("albumId"));
                                article.setCreated_at(jsonObject.getString("created_at"));
                                article.setUpdateed_at(jsonObject.getString("updated_at"));
                                article.setAuthorId(jsonObject.getInt("authorId"));
                                // A missing or JSON-null thumbnail leaves it unset instead of
                                // failing the article.
                                if (!jsonObject.isNull("thumnail")) {
                                    ImageModel imageModel = new ImageModel();
                                    JSONObject imageOb = jsonObject
                                            .getJSONObject("thumnail");
                                    imageModel.setOrder(imageOb.getInt("order"));
                                    imageModel.setPath(imageOb.getString("path"));
                                    imageModel.setHeight(imageOb.getInt("height"));
                                    imageModel.setType(imageOb.getString("type"));
                                    imageModel.setWidth(imageOb.getInt("width"));
                                    imageModel.setType(imageOb.getString("type"));
                                    imageModel.setImageableId(imageOb
                                            .getInt("imageableId"));
                                    imageModel.setImageableType(imageOb
                                            .getString("imageableType"));
                                    article.setThumnail(imageModel);
                                }
                                // A missing or JSON-null author leaves it unset. Nickname and id
                                // are then required, but the avatar is optional.
                                if (!jsonObject.isNull("author")) {
                                    User user = new User();
                                    JSONObject userOb = jsonObject.getJSONObject("author");
                                    user.setNickname(userOb.getString("nickname"));
                                    user.setId(userOb.getString("id"));
                                    if (!userOb.isNull("avatar")) {
                                        user.setHeadimg(userOb.getJSONObject("avatar").getString("path"));
                                    }
                                    article.setAuthor(user);
                                }
                                list.add(article);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        // Only the first parsed article is passed on. Any further elements of the
                        // array are parsed and then discarded.
                        listener.done(list.get(0), null);
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                listener.done(null, error);
            }
        }) {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                Map<String, String> localMap = new HashMap<String, String>();
                localMap.put("Authorization", UserContext.getInstance().getCurrentUser().getToken());
                localMap.put("app", "zhongcaomei");
                localMap.put("app-version", UserContext.getInstance().getVersionName());
                return localMap;
            }

        };
        // The tag lets the caller cancel this request through the queue's cancelAll(tag).
        jsonArrayRequest.setTag(tag);
        UserContext.getInstance().getmRequestQueue().add(jsonArrayRequest);

    }


    public void getHighLightItemList(int pager, final HttpInterface.onItemListGetListenter listenter, final String tag) {

        String url = InterfaceUri.getHighLightItems;
        // Pages are 1-based and match the limit of 10 in the filter: pager 2 gives skip 10, which
        // is rows 11 to 20.
        int skip = (pager - 1) * 10;
        // One request pulls images sorted by order, the user with its account, the commenters and
        // the thumbs-up users. Only highlighted items are returned, ordered by highlight and then
        // by latest update.
        String filter = "{\"include\":[{\"relation\":\"images\",\"scope\":{\"order\":\"order ASC\"}},{\"relation\": \"user\", \"scope\": {\"include\": [\"account\"]}},\"commenters\",\"thumbsup_users\"],\"where\":{\"highlight\":true},\"limit\":10,\"skip\":" + skip + ",\"order\":\"highlight DESC,updated_at desc\"}";
        filter = Utils.Utf8URLencode(filter);
        // When encoding fails no request is queued. The listener gets a null list and an empty
        // VolleyError, the same shape as a network failure.
        if (filter == null) {
            VolleyError error = new VolleyError();
            listenter.onListLoad(null, error);
            return;
        }

        String temp = "?filter=" + filter;
        url = url + temp;

        JsonArrayRequest jsonObjectRequest = new JsonArrayRequest(Request.Method.GET, url,
                new Response.Listener<JSONArray>() {
                    @Override
                    public void onResponse(JSONArray response) {
                        int len = response.length();
                        List<Item> list = new ArrayList<>();
                        for (int i = 0; i < len; i++) {
                            // The try sits inside the loop, so a JSONException in a required field
                            // drops only this item and parsing goes on with the next one.
                            try {
                                JSONObject jsonObject = response.getJSONObject(i);
                                Item item = new Item();
                                item.setId(jsonObject.getString("id"));
                                item.setCategoryId(jsonObject.getString("categoryId") != null ? jsonObject.getString("categoryId") : "0");
                                item.setContent(jsonObject.getString("content"));
                                // The tag string is split on commas, so "a,b" yields two tags and
                                // an empty string yields one empty tag.
                                item.setTagString(jsonObject.getString("tagString").split(","));
                                item.setThumbsups(jsonObject.getInt("thumbsups"));
                                item.setViews(jsonObject.getInt("views"));
                                item.setCreated_at(jsonObject.getString("created_at"));
                                item.setUpdated_at(jsonObject.getString("updated_at"));
                                try {
                                    // The thumbs-up owner is optional and is only read when the
                                    // key is present.
                                    if (jsonObject.has("thumbsupOwner"))
                                        item.setThumbsupOwner(jsonObject.getString("thumbsupOwner"));

                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                                try {
                                    // The value is read as a string and compared to "true", so a
                                    // JSON boolean true and the string "true" both count. A
                                    // missing key leaves the flag unset and keeps the item.
                                    item.setHighLight("true".equals(jsonObject.getString("highlight")));
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                                // a malformed images array drops the whole item
                                JSONArray jsonArray = jsonObject.getJSONArray("images");
                                HashMap<Integer, ImageModel> images = new HashMap<>();
                                if (jsonArray != null && jsonArray.length() > 0) {
                                    int imagescount = jsonArray.length();
                                    item.setImagesCount(imagescount);
                                    for (int y = 0; y < imagescount; y++) {
                                        JSONObject imagesObject = jsonArray.getJSONObject(y);
                                        ImageModel imageModel = new ImageModel();
                                        // The order is the position in the array, not the server's
                                        // "order" field. The filter asks for images sorted by
                                        // "order ASC", so the two line up, and the map is keyed by
                                        // the same index.
                                        imageModel.setOrder(y);
                                        imageModel.setPath(imagesObject.getString("path"));
                                        imageModel.setWidth(imagesObject.getInt("width"));
                                        imageModel.setHeight(imagesObject.getInt("height"));
                                        imageModel.setType(imagesObject.getString("type"));
                                        images.put(y, imageModel);
                                    }

                                    item.setImages(images);
                                }

                                // A missing user or user field aborts only this block, and the
                                // item is still kept without a user.
                                try {
                                    JSONObject userObject = jsonObject.getJSONObject("user");
                                    if (userObject != null) {
                                        User user = new User();
                                        user.setHeadimg(userObject.getString("headimg"));
                                        user.setBackground(userObject.getString("background"));
                                        user.setNickname(userObject.getString("nickname"));
                                        // Interests arrive as JSON array text. Brackets and quotes
                                        // are stripped before splitting, so ["a","b"] becomes the
                                        // two strings a and b.
                                        user.setInterests(userObject.getString("interests").replace("[", "").replace("]", "").replace("\"", "").split(","));
                                        user.setGender(userObject.getString("gender"));
                                        user.setUsername(userObject.getString("username"));
                                        user.setId(userObject.getString("id"));
                                        user.setCreated_at(userObject.getString("created_at"));
                                        user.setUpdated_at(userObject.getString("updated_at"));
                                        // Any gender other than "female" is stored as "male".
                                        user.setSex("female".equals(userObject.getString("gender")) ? "female" : "male");
                                        // The account level is optional; if it is absent, the user
                                        // is still set without a level.
                                        try {
                                            JSONObject account = userObject.getJSONObject("account");
                                            String lv = account.getString("lv");
                                            user.setLv(lv);
                                        } catch (JSONException e) {
                                            e.printStackTrace();
                                        }
                                        item.setUser(user);
                                    }


                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }

                                // a malformed commenters array drops the whole item
                                if (jsonObject.getJSONArray("commenters") != null) {
                                    JSONArray commentsArry = jsonObject.getJSONArray("commenters");
                                    // An empty commenters array sets neither the list nor the
                                    // count.
                                    if (commentsArry != null && commentsArry.length() > 0) {
                                        int comlen = commentsArry.length();
                                        List<User> commenters = new ArrayList<>();
                                        // At most five commenters are parsed and stored, while the
                                        // count below keeps the full array length. With 8
                                        // commenters the item holds 5 users and a comments count
                                        // of 8.
                                        for (int c = 0; c < comlen && c != 5; c++) {
                                            JSONObject jsonObject1 = commentsArry.getJSONObject(c);
                                            User user = new User();
                                            user.setHeadimg(jsonObject1.getString("headimg"));
                                            user.setBackground(jsonObject1.getString("background"));
                                            user.setNickname(jsonObject1.getString("nickname"));
                                            // Same stripping as for the item's user: ["a","b"]
                                            // becomes the two strings a and b.
                                            user.setInterests(jsonObject1.getString("interests").replace("[", "").replace("]", "").replace("\"", "").split(","));
                                            user.setGender(jsonObject1.getString("gender"));
                                            user.setUsername(jsonObject1.getString("username"));
                                            user.setId(jsonObject1.getString("id"));
                                            user.setCreated_at(jsonObject1.getString("created_at"));
                                            user.setUpdated_at(jsonObject1.getString("updated_at"));
                                            // Any gender other than "female" is stored as "male".
                                            user.setSex("female".equals(jsonObject1.getString("gender")) ? "female" : "male");
                                            commenters.add(user);
                                        }

                                        item.setComments(commenters);
                                        item.setCommentsCount(comlen);


                                    }
                                } else {
                                    item.setCommentsCount(0);
                                }

                                try {
                                    JSONArray thumbsupUsers;
                                    int tlen;
                                    // A missing "thumbsupUsers" key throws and leaves the item
                                    // without thumbs-up users. A JSON null comes back from
                                    // getString as the text "null", which selects the
                                    // "thumbsup_users" key instead.
                                    String thumb = jsonObject.getString("thumbsupUsers");
                                    boolean fallback = thumb == null || thumb.equals("null");
                                    if (fallback)
                                        thumbsupUsers = jsonObject.getJSONArray("thumbsup_users");
                                    else
                                        thumbsupUsers = jsonObject.getJSONArray("thumbsupUsers");
                                    // the "thumbsup_users" list is stored even when empty
                                    if (fallback || (thumbsupUsers != null && thumbsupUsers.length() > 0)) {
                                        tlen = thumbsupUsers.length();
                                        List<User> users = new ArrayList<>();
                                        for (int t = 0; t < tlen; t++) {

                                            JSONObject thumbObject = thumbsupUsers.getJSONObject(t);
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
                                    }

                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }


                                // An item is kept only if its images map has an entry at key 0.
                                // Items whose images array is empty never get a map, so they are
                                // dropped from the list instead of being returned without a
                                // picture.
                                if (item.getImages() != null && item.getImages().get(0) != null) {
                                    list.add(item);
                                }

                            } catch (JSONException e) {
                                e.printStackTrace();
                            }

                        }
                        // This is delivered with a null error even when every item was dropped, in
                        // which case the list is empty.
                        listenter.onListLoad(list, null);
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // On a network or HTTP failure the list is null and only the error is set.
                listenter.onListLoad(null, error);
            }
        }) {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                Map<String, String> localMap = new HashMap<String, String>();
                localMap.put("Authorization", UserContext.getInstance().getCurrentUser().getToken());
                localMap.put("app", "zhongcaomei");
                localMap.put("app-version", UserContext.getInstance().getVersionName());
                return localMap;
            }

        };
        // The tag lets the caller cancel this request through the queue's cancelAll(tag).
        jsonObjectRequest.setTag(tag);
        UserContext.getInstance().getmRequestQueue().add(jsonObjectRequest);
    }


}
