package com.evsara.zhongcaomei.utils.filetool;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.evsara.zhongcaomei.UserContext;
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
 * Builds paged GET requests for item feeds, turns the JSON arrays into Item models, and reports
 * the result through the caller's listener.
 */
public class HttpHelp {
    // action: 1 = all items, 2 = followed items, 3 = highlighted items
    public void getItemList(final int action, final int page, final HttpInterface.onItemListGetListenter listenter, final String tag) {
        String mItemListUri = null;
        // Pages are 1-based with 10 items each. Page 1 skips 0 and page 3 skips 20. Page 0 would
        // give -10.
        int willSkipPageNum = (page - 1) * 10;
        switch (action) {
            case 1:
                mItemListUri = InterfaceUri.getItems(willSkipPageNum);
                break;
            case 2:
                mItemListUri = InterfaceUri.getFollowItems(willSkipPageNum);
                break;
            case 3:
                mItemListUri = InterfaceUri.getHighLightItems;
                // The highlight feed has no skip-aware URI helper, so the paging filter is built
                // inline: 10 highlighted items from the computed offset, newest highlight first.
                String temp = "{\"include\":[{\"relation\":\"images\",\"scope\":{\"order\":\"order ASC\"}},{\"relation\": \"user\", \"scope\": {\"include\": [\"account\"]}},\"commenters\",\"thumbsup_users\"]," +
                        "\"where\":{\"highlight\":true},\"limit\":10,\"skip\":" + willSkipPageNum + ",\"order\":\"highlight DESC,updated_at desc\"}";
                // If encoding fails, the listener gets a bare VolleyError and no request is
                // queued.
                temp = Utils.Utf8URLencode(temp);
                if (temp == null) {
                    VolleyError e = new VolleyError();
                    listenter.onListLoad(null, e);
                    return;
                }
                mItemListUri = mItemListUri + "?filter=" + temp;
                break;
            // Any unknown action falls back to the full item list.
            default:
                mItemListUri = InterfaceUri.getItems(willSkipPageNum);
                break;
        }

        JsonArrayRequest jsonObjectRequest = new JsonArrayRequest(Request.Method.GET, mItemListUri, new Response.Listener<JSONArray>() {
            @Override
            public void onResponse(JSONArray response) {
                List<Item> list = new ArrayList<Item>();
                int len = response.length();
                for (int i = 0; i < len; i++) {
                    try {
                        // Each item has its own try, so one malformed element is skipped and the
                        // rest of the page is still delivered.
                        JSONObject jsonObject = response.getJSONObject(i);
                        Item item = new Item();
                        item.setId(jsonObject.getString("id"));
                        // getString throws when categoryId is absent, which drops the item.
                        item.setCategoryId(jsonObject.getString("categoryId") != null ? jsonObject.getString("categoryId") : "0");
                        item.setContent(jsonObject.getString("content"));
                        item.setTagString(jsonObject.getString("tagString").split(","));
                        // Non-numeric or missing counts throw and drop the item.
                        item.setThumbsups(jsonObject.getInt("thumbsups"));
                        item.setViews(jsonObject.getInt("views"));
                        item.setCreated_at(jsonObject.getString("created_at"));
                        item.setUpdated_at(jsonObject.getString("updated_at"));
                        // thumbsupOwner is optional. A parse failure leaves it unset without
                        // dropping the item.
                        if (jsonObject.has("thumbsupOwner"))
                            try {
                                item.setThumbsupOwner(jsonObject.getString("thumbsupOwner"));
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        try {
                            // Only the exact text "true" sets highlight. JSON false, null or any
                            // other value gives false. A missing key is caught and leaves the
                            // default.
                            item.setHighLight("true".equals(jsonObject.getString("highlight")) ? true : false);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        // get imagesCount

                        JSONArray jsonArray;
                        // A missing or non-array "images" key throws and drops the item.
                        jsonArray = jsonObject.getJSONArray("images");
                        HashMap<Integer, ImageModel> images = new HashMap<Integer, ImageModel>();
                        if (jsonArray != null && jsonArray.length() > 0) {
                            int imagescount = jsonArray.length();
                            item.setImagesCount(imagescount);
                            for (int y = 0; y < imagescount; y++) {
                                JSONObject imagesObject = jsonArray.getJSONObject(y);
                                ImageModel imageModel = new ImageModel();
                                // Image order is the position in the response array. The filter
                                // asks the server to sort images by "order ASC", so key 0 is the
                                // first image.
                                imageModel.setOrder(y);
                                imageModel.setPath(imagesObject.getString("path"));
                                imageModel.setWidth(imagesObject.getInt("width"));
                                imageModel.setHeight(imagesObject.getInt("height"));
                                imageModel.setType(imagesObject.getString("type"));
                                images.put(y, imageModel);
                            }
                            item.setImages(images);
                        }
                        // get user info

                        JSONObject userObject;
                        // If the user object is missing or any field fails, the item is still
                        // kept, just without a user. setUser only runs after every field has
                        // parsed.
                        try {
                            userObject = jsonObject.getJSONObject("user");
                            if (userObject != null) {
                                User user = new User();
                                user.setHeadimg(userObject.getString("headimg"));
                                user.setBackground(userObject.getString("background"));
                                user.setNickname(userObject.getString("nickname"));
                                // Interests arrive as JSON array text. Brackets and quotes are
                                // stripped before splitting, so ["a","b"] becomes the two strings
                                // a and b.
                                user.setInterests(userObject.getString("interests").replace("[", "").replace("]", "").replace("\"", "").split(","));
                                user.setGender(userObject.getString("gender"));
                                user.setUsername(userObject.getString("username"));
                                user.setId(userObject.getString("id"));
                                user.setCreated_at(userObject.getString("created_at"));
                                user.setUpdated_at(userObject.getString("updated_at"));
                                // Any gender other than exactly "female", including JSON null,
                                // maps to "male".
                                user.setSex("female".equals(userObject.getString("gender")) ? "female" : "male");
                                // The account level is optional. If it fails, the user is still
                                // attached without lv.
                                try {
                                    JSONObject account = userObject.getJSONObject("account");

                                    String lv = account.getString("lv");
                                    user.setLv(lv);

                                } catch (final JSONException e) {
                                    e.printStackTrace();
                                }
                                item.setUser(user);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        // get comments
                        if (jsonObject.getJSONArray("commenters") != null) {
                            JSONArray commentsArry = jsonObject.getJSONArray("commenters");
                            // An empty commenters array leaves both the comments and the count
                            // unset on the item.
                            if (commentsArry != null && commentsArry.length() > 0) {
                                int comlen = commentsArry.length();
                                List<User> commenters = new ArrayList<User>();
                                int c = 0;
                                // Only the first five commenters are parsed, but the count below
                                // is the full array length. For example, 8 commenters give 5 users
                                // and a count of 8.
                                for (; c < comlen && c != 5; c++) {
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
                                    commenters.add(user);
                                }
                                item.setComments(commenters);
                                item.setCommentsCount(comlen);
                            }
                        } else {
                            item.setCommentsCount(0);
                        }
                        // get thumb experts
                        JSONArray thumbsupUsers;
                        List<User> experts;
                        try {
                            JSONObject thumbObject;
                            // A JSON null comes back from getString as the text "null", which
                            // sends parsing to the "thumbsup_users" key named in the include
                            // filter. A missing "thumbsupUsers" key throws instead and is caught
                            // below, so no thumbsup users are set.
                            if (jsonObject.getString("thumbsupUsers") != null && !jsonObject.getString("thumbsupUsers").equals("null")) {
                                thumbsupUsers = jsonObject.getJSONArray("thumbsupUsers");
                                if (thumbsupUsers != null && thumbsupUsers.length() > 0) {
                                    int tlen = thumbsupUsers.length();
                                    experts = new ArrayList<>();
                                    for (int t = 0; t < tlen; t++) {
                                        thumbObject = thumbsupUsers.getJSONObject(t);
                                        User user = new User();
                                        user.setId(thumbObject.getString("id"));
                                        user.setNickname(thumbObject.getString("nickname"));
                                        user.setHeadimg(thumbObject.getString("headimg"));
                                        user.setBackground(thumbObject.getString("background"));
                                        user.setUsername(thumbObject.getString("username"));
                                        user.setCreated_at(thumbObject.getString("created_at"));
                                        user.setUpdated_at(thumbObject.getString("updated_at"));
                                        experts.add(user);
                                    }
                                    item.setThumbsupUsers(experts);
                                }
                            } else {
                                thumbsupUsers = jsonObject.getJSONArray("thumbsup_users");
                                int tlen = thumbsupUsers.length();
                                experts = new ArrayList<>();
                                for (int t = 0; t < tlen; t++) {
                                    thumbObject = thumbsupUsers.getJSONObject(t);
                                    User user = new User();
                                    user.setId(thumbObject.getString("id"));
                                    user.setNickname(thumbObject.getString("nickname"));
                                    user.setHeadimg(thumbObject.getString("headimg"));
                                    user.setBackground(thumbObject.getString("background"));
                                    user.setUsername(thumbObject.getString("username"));
                                    user.setCreated_at(thumbObject.getString("created_at"));
                                    user.setUpdated_at(thumbObject.getString("updated_at"));
                                    experts.add(user);
                                }
                                item.setThumbsupUsers(experts);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        // An item is kept only if its image map has an entry at key 0. The map is
                        // only set when the images array is non-empty, so items without images
                        // never reach the listener.
                        if (item.getImages() != null && item.getImages().get(0) != null) {
                            list.add(item);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
                // Success always passes a list, which can be empty if every item was dropped,
                // together with a null error.
                listenter.onListLoad(list, null);
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Network or parse failures from Volley arrive here with a null list.
                listenter.onListLoad(null, error);
            }
        }) {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                HashMap<String, String> headers = new HashMap<String, String>();
                // Volley calls getHeaders when the request is sent, so this reads the token of
                // whichever user is current at that moment.
                headers.put("Authorization", UserContext.getInstance().getCurrentUser().getToken());
                headers.put("app", "zhongcaomei");
                headers.put("app-version", UserContext.getInstance().getVersionName());
                return headers;
            }
        };
        // The tag lets the caller cancel pending list requests as a group through the request
        // queue.
        jsonObjectRequest.setTag(tag);
        UserContext.getInstance().getmRequestQueue().add(jsonObjectRequest);
    }

    /**
     * Loads one page of a user's own items, newest first. Page 0 is a larger first screen rather
     * than a normal page.
     */
    public void getUserCenterItemList(String userId, final int page, final HttpInterface.onUserCenterItemGetListenter listenter, final String tag) {
        String temp;
        String tempus;
        String mItemListUri;
        tempus = InterfaceUri.getUserCenterItem(userId);
        // Only used for pages other than 0.
        int willSkipPageNum = (page - 1) * 10;

        // Page 0 asks for the first 18 items from offset 0. Later pages ask for 10 each, so page 1
        // (skip 0) returns the same first 10 items as page 0.
        if (page == 0) {
            temp = "{\"include\":[{\"relation\":\"images\",\"scope\":{\"order\":\"order ASC\"}},\"user\",\"commenters\"],\"limit\":18,\"skip\":0,\"order\":\"created_at desc\"}";
        } else {
            temp = "{\"include\":[{\"relation\":\"images\",\"scope\":{\"order\":\"order ASC\"}},\"user\",\"commenters\"],\"limit\":10,\"skip\":" + willSkipPageNum + ",\"order\":\"created_at desc\"}";
        }

        temp = Utils.Utf8URLencode(temp);
        // Both outcomes go through the listener: (null, error) here, (list, null) on success.
        if (temp == null) {
            VolleyError e = new VolleyError();
            listenter.onListLoad(null, e);
        } else {
            // The encoded filter is appended as the "filter" query parameter on the user's item
            // URI.
            temp = "?filter=" + temp;
            mItemListUri = tempus + temp;
            JsonArrayRequest jsonObjectRequest = new JsonArrayRequest(Request.Method.GET, mItemListUri, new Response.Listener<JSONArray>() {
                @Override
                public void onResponse(JSONArray response) {
                    List<Item> list = new ArrayList<Item>();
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
                            item.setCreated_at(jsonObject.getString("created_at"));
                            item.setUpdated_at(jsonObject.getString("updated_at"));
                            if (jsonObject.has("thumbsupOwner"))
                                try {
                                    item.setThumbsupOwner(jsonObject.getString("thumbsupOwner"));
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                            // Views are read after the optional owner, but a failure still drops
                            // the item like the other required fields.
                            item.setViews(jsonObject.getInt("views"));
                            // get imagesCount
                            JSONArray jsonArray;
                            jsonArray = jsonObject.getJSONArray("images");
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
                                    imageModel.setHeight(imagesObject.getInt("height"));
                                    imageModel.setType(imagesObject.getString("type"));
                                    images.put(y, imageModel);
                                }
                                item.setImages(images);
                            }
                            // get user info
                            JSONObject userObject;
                            // The user object is created outside the try and always attached. If a
                            // field throws partway through, the item keeps a partly filled user.
                            User muser = new User();
                            try {
                                userObject = jsonObject.getJSONObject("user");
                                if (userObject != null) {
                                    muser.setHeadimg(userObject.getString("headimg"));
                                    muser.setBackground(userObject.getString("background"));
                                    muser.setNickname(userObject.getString("nickname"));
                                    // Here interests are split without stripping, so ["a","b"]
                                    // yields ["a" and "b"].
                                    muser.setInterests(userObject.getString("interests").split(","));

                                    muser.setGender(userObject.getString("gender"));
                                    muser.setUsername(userObject.getString("username"));
                                    muser.setId(userObject.getString("id"));
                                    muser.setCreated_at(userObject.getString("created_at"));
                                    muser.setUpdated_at(userObject.getString("updated_at"));
                                    // A JSON null signature reads as the text "null" and is stored
                                    // as an empty string.
                                    muser.setQianming("null".equals(userObject.getString("characterSignature")) ? "" : userObject.getString("characterSignature"));

                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                            item.setUser(muser);
                            // get comments
                            if (jsonObject.getJSONArray("commenters") != null) {
                                JSONArray commentsArry = jsonObject.getJSONArray("commenters");
                                if (commentsArry != null && commentsArry.length() > 0) {
                                    int comlen = commentsArry.length();
                                    List<User> commenters = new ArrayList<User>();
                                    int c = 0;
                                    for (; c < comlen && c != 5; c++) {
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
                                        commenters.add(user);
                                    }
                                    item.setComments(commenters);
                                    // The count is the full commenter total even though at most
                                    // five users are kept.
                                    item.setCommentsCount(comlen);
                                }
                            } else {
                                item.setCommentsCount(0);
                            }
                            // Same rule as the item list: items whose image array was empty are
                            // not returned.
                            if (item.getImages() != null && item.getImages().get(0) != null) {
                                list.add(item);
                            }


                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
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
}
