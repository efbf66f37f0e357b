package com.evsara.zhongcaomei.utils.filetool;
import android.text.TextUtils;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.evsara.zhongcaomei.UserContext;
import com.evsara.zhongcaomei.model.ImageModel;
import com.evsara.zhongcaomei.model.Item;
import com.evsara.zhongcaomei.model.Product;
import com.evsara.zhongcaomei.model.Shop;
import com.evsara.zhongcaomei.model.Theme;
import com.evsara.zhongcaomei.model.User;
import com.evsara.zhongcaomei.model.Version;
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
 * Each method builds one Volley request, tags it with the given tag, adds it to the shared queue
 * in UserContext and reports through the listener from the response or error callback. Every
 * request sends the same Authorization, app and app-version headers.
 */
public class HttpHelp {

    //获得版本信息
    public void getVersionMsg(final HttpInterface.onVersionGetListener listener, String tag) {
        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(Request.Method.GET, InterfaceUri.versionUpdate, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                try {
                    Version version = new Version();
                    version.setId(response.getString("id"));
                    version.setInfo(response.getString("info"));
                    version.setNo(response.getString("no"));
                    version.setPath(response.getString("path"));
                    // forceUpdate and versionCode sit in their own try, so if they are missing the
                    // version is still stored and delivered with the fields read so far.
                    try {
                        //强制更新字段
                        if (!response.getString("forceUpdate").equals("null")) {
                            version.setForceUpdate("true".equals(response.getString("forceUpdate")));
                        }
                        if(!response.getString("versionCode").equals("null")) {
                            version.setVersionCode(response.getInt("versionCode"));
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    // The version is stored in UserContext before the listener runs, so the
                    // listener can already read it there.
                    UserContext.getInstance().setVersionMsg(version);
                    listener.onVersionDone(version, null);
                } catch (JSONException e) {
                    e.printStackTrace();
                    // A missing id, info, no or path is reported as an empty VolleyError with a
                    // null version.
                    VolleyError volleyError = new VolleyError();
                    listener.onVersionDone(null, volleyError);
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                listener.onVersionDone(null, error);
            }
        }) {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                // Volley asks for headers when it sends the request, so the token is read from the
                // current user at send time, not when the request is built.
                Map<String, String> map = new HashMap<String, String>();
                map.put("Authorization", UserContext.getInstance().getCurrentUser().getToken());
                map.put("app", "zhongcaomei");
                map.put("app-version", UserContext.getInstance().getVersionName());
                return map;
            }
        };
        // The tag lets a caller cancel every request sharing it through the queue's
        // cancelAll(tag).
        jsonObjectRequest.setTag(tag);
        UserContext.getInstance().getmRequestQueue().add(jsonObjectRequest);
    }
    /**
     * 取消点赞、收藏、关注或删除评论
     *
     * @param type
     */
    public void delItem(int type, String userId, String itemId, String token, final HttpInterface.onDelThumsupOrCollectItem listener, String tag) {

        // The path stays "" for any type outside 1 to 6. Only type 4 puts the token into the path;
        // the others rely on the Authorization header alone.
        String path = "";
        switch (type) {
            case 1:
                path = InterfaceUri.delThumsupItem(userId, itemId);
                break;
            case 2:
                path = InterfaceUri.delCollectItem(userId, itemId);
                break;
            case 3:
                path = InterfaceUri.delFloowUser(userId, itemId);
                break;
            case 4:
                path = InterfaceUri.delcollectGoods(userId, itemId, token);
                break;
            case 5:
                path = InterfaceUri.delComment(itemId);
                break;
            case 6:
                path = InterfaceUri.delmyComment(itemId);
                break;
        }
        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(Request.Method.DELETE, path, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                // The response body is not read; success and error both end in onDelDone(null).
                listener.onDelDone(null);
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                listener.onDelDone(null);
            }
        }) {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                Map<String, String> map = new HashMap<String, String>();
                map.put("Authorization", UserContext.getInstance().getCurrentUser().getToken());
                map.put("app", "zhongcaomei");
                map.put("app-version", UserContext.getInstance().getVersionName());
                return map;
            }
        };
        jsonObjectRequest.setTag(tag);
        UserContext.getInstance().getmRequestQueue().add(jsonObjectRequest);
    }


    /**
     * 获取用户是否收藏或点赞
     *
     * @param itemId
     * @param userId
     * @param listener
     */
    public void getIsCollect(String itemId, String userId, final HttpInterface.ongetIsCollectListener listener, String tag) {
        String path = InterfaceUri.getUserIsCollect(userId, itemId);

        JsonObjectRequest jsonArrayRequest = new JsonObjectRequest(Request.Method.GET, path, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
              try{
                  // The server returns a count; on a network error the listener gets 0 together
                  // with the error.
                  int count = response.getInt("count");
                listener.onGetDone(count,null);
              }catch(JSONException e){
                  e.printStackTrace();
              }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                listener.onGetDone(0, error);

            }
        }) {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                Map<String, String> map = new HashMap<String, String>();
                map.put("Authorization", UserContext.getInstance().getCurrentUser().getToken());
                map.put("app", "zhongcaomei");
                map.put("app-version", UserContext.getInstance().getVersionName());
                return map;
            }
        };
        jsonArrayRequest.setTag(tag);
        UserContext.getInstance().getmRequestQueue().add(jsonArrayRequest);
    }


    /**
     * 搜索帖子
     * @param keyword
     * @param listener
     */
public void getSearchItem(String keyword, int page, final HttpInterface.onSearchItemListener listener, String tag) {

        // Pages start at 1 and hold 10 entries to match "limit":10; page 1 skips 0 and page 3
        // skips 20.
        int skip= ((int)page-1)*10;
    String fileString = "{\"include\":[{\"relation\":\"images\",\"scope\":{\"order\":\"order ASC\"}},\"commenters\"],\"limit\":10,\"skip\":"
            + skip + ",\"order\":\"created_at desc\"}";
    // The filter JSON is URL-encoded before it goes into the query string; a null result means
    // encoding failed, so no request is sent and the listener gets an empty VolleyError.
    fileString = Utils.Utf8URLencode(fileString);


    if(fileString==null){
        VolleyError volleyError = new VolleyError();
        listener.onSearchDone(null, volleyError);
        return;
    }

    String path = InterfaceUri.searchItem(keyword, 1);
    path = path+ "&filter=" + fileString;

        JsonArrayRequest jsonObjectRequest = new JsonArrayRequest(Request.Method.GET, path, new Response.Listener<JSONArray>() {
            @Override
            public void onResponse(JSONArray response) {
                List<Item> list = new ArrayList<>();
                JSONObject jsonObject = null;
                int len = response.length();
                for (int i=0;i<len;i++) {
                    // The try covers one entry, so a malformed post is skipped and the rest of the
                    // page is still delivered.
                    try {
                        jsonObject = response.getJSONObject(i);
                    Item item = new Item();
                    item.setId(jsonObject.getString("id"));
                    // getString throws on a missing key rather than returning null.
                    item.setCategoryId(jsonObject.getString("categoryId")!= null ? jsonObject.getString("categoryId") : "0");
                    item.setContent(jsonObject.getString("content"));
                    // Tags come as one comma-separated string.
                    item.setTagString(jsonObject.getString("tagString").split(","));
                    item.setThumbsups(jsonObject.getInt("thumbsups"));
                    item.setCreated_at(jsonObject.getString("created_at"));
                    item.setUpdated_at(jsonObject.getString("updated_at"));
                    item.setUserId(jsonObject.getString("userId"));
                    item.setViews(jsonObject.getInt("views"));

                    JSONArray jsonArray = jsonObject.getJSONArray("images");
                    HashMap<Integer, ImageModel> images = new HashMap<Integer, ImageModel>();

                    // When the array is empty, the image count and image map are not set on the
                    // item.
                    if (jsonArray != null && jsonArray.length() > 0) {
                        int imagescount = jsonArray.length();
                        item.setImagesCount(imagescount);
                        JSONObject jsonObject1 = null;
                        for (int y = 0; y < imagescount; y++) {
                            jsonObject1 = jsonArray.getJSONObject(y);
                            ImageModel imageModel = new ImageModel();
                            // Order is the position in the array, which the filter sorts by "order
                            // ASC"; keys run 0 to n-1.
                            imageModel.setOrder(y);
                            imageModel.setPath(jsonObject1.getString("path"));
                            imageModel.setWidth(jsonObject1.getInt("width"));
                            imageModel.setHeight(jsonObject1.getInt("height"));
                            imageModel.setType(jsonObject1.getString("type"));
                            images.put(y, imageModel);
                        }
                        item.setImages(images);
                    }
                    //获取评论者信息
                    if(jsonObject.getJSONArray("commenters") !=null){
                        JSONArray commentsArry = jsonObject.getJSONArray("commenters");

                        if(commentsArry != null && commentsArry.length() > 0) {
                            int comlen = commentsArry.length();
                            List<User> commenters = new ArrayList<User>();
                            for(int c=0; c<comlen; c++) {
                                // Only the first five commenters are kept, but the count at 259
                                // uses the full array length; 8 commenters give 5 User objects and
                                // a count of 8.
                                if(c==5){
                                    break;
                                }
                                JSONObject jsonObject1 = commentsArry.getJSONObject(c);
                                User user = new User();
                                user.setHeadimg(jsonObject1.getString("headimg"));
                                user.setBackground(jsonObject1.getString("background"));
                                user.setNickname(jsonObject1.getString("nickname"));
                                // Interests arrive as a JSON array written as text; brackets and
                                // quotes are stripped before splitting, so ["a","b"] becomes {"a",
                                // "b"}.
                                user.setInterests(jsonObject1.getString("interests").replace("[", "").replace("]", "").replace("\"", "").split(","));
                                user.setGender(jsonObject1.getString("gender"));
                                user.setUsername(jsonObject1.getString("username"));
                                user.setId(jsonObject1.getString("id"));
                                user.setCreated_at(jsonObject1.getString("created_at"));
                                user.setUpdated_at(jsonObject1.getString("updated_at"));
                                commenters.add(user);
                            }
                            item.setComments(commenters);
                            item.setCommentsCount(comlen);
                        }
                    }else{
                            item.setCommentsCount(0);
                        }

                    list.add(item);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }

                listener.onSearchDone(list, null);

            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                listener.onSearchDone(null,error);
            }
        }){
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                Map<String,String> map =new HashMap<String, String>();
                map.put("Authorization", UserContext.getInstance().getCurrentUser().getToken());
                map.put("app", "zhongcaomei");
                map.put("app-version", UserContext.getInstance().getVersionName());
                return map;
            }
        };
        jsonObjectRequest.setTag(tag);
        UserContext.getInstance().getmRequestQueue().add(jsonObjectRequest);
    }

    //    获取主题
    public void getSearchTheme(String ketword,String datetime, int page,final HttpInterface.onThemeListGetListener listener, String tag) {

        // Same paging as posts: page 2 skips 10.
        int skip= (page-1)*10;

        String path = InterfaceUri.searchItem(ketword, 2);
        String fileString = "{\"include\":\"comments\",\"limit\":10,\"skip\":"
                + skip + ",\"where\":{\"type\":\"scroll\",\"active\":\"true\",\"order\":\"updated_at desc\"}";

        fileString = Utils.Utf8URLencode(fileString);
        if(fileString== null){
            VolleyError volleyError = new VolleyError();
            listener.onListLoad(null, volleyError);
        }

        // updatedAt is added to the query only when a datetime is given.
        if(TextUtils.isEmpty(datetime)) {
            path = path + "&filter=" + fileString;
        }else{
            path = path+"&updatedAt="+datetime+ "&filter=" + fileString;
        }

        JsonArrayRequest jsonArrayRequest = new JsonArrayRequest(Request.Method.GET, path, new Response.Listener<JSONArray>() {

            @Override
            public void onResponse(JSONArray jsonArray) {
                // A missing required field in any theme stops parsing of the whole page at the
                // outer catch.
                try {
                    int len = jsonArray.length();
                    List<Theme> themes = new ArrayList<Theme>();
                    for (int i = 0; i < len; i++) {
                        Theme theme = new Theme();
                        JSONObject themeObject = jsonArray.getJSONObject(i);
                        theme.setUpdated_at(themeObject.getString("updated_at"));
                        theme.setCreated_at(themeObject.getString("created_at"));
                        theme.setContent(themeObject.getString("content"));
                        theme.setPath(themeObject.getString("path"));
                        theme.setText(themeObject.getString("text"));
                        theme.setType(themeObject.getString("type"));
                        theme.setActive(themeObject.getBoolean("active"));
                        // thumbsupOwner is optional; when it is absent the Theme keeps its
                        // default.
                        try {
                            theme.setThumbsupOwner(themeObject.getBoolean("thumbsupOwner"));
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        // A JSON null thumbsups counts as 0.
                        if (!"null".equals(themeObject.getString("thumbsups"))) {
                            theme.setThumbsups(themeObject.getInt("thumbsups"));
                        } else {
                            theme.setThumbsups(0);
                        }

                        // A missing commentCount leaves the comment count unset, while a JSON null
                        // sets 0.
                        try {
                            //评论数量
                            if(themeObject.getString("commentCount")!=null){
                                if(!"null".equals(themeObject.getString("commentCount"))){
                                    theme.setCommentsNum(themeObject.getInt("commentCount"));
                                }else{
                                    theme.setCommentsNum(0);
                                }
                            }else{
                                theme.setCommentsNum(0);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                        theme.setId(themeObject.getInt("id"));
                        theme.setDescription(themeObject.getString("description"));
                        theme.setContentType(themeObject.getString("contentType"));
                        theme.setOrderId(themeObject.getInt("orderId"));
                        try {
                            // Only themes whose content type is "topic" read extra.topic.
                            if (theme.getContentType().equals("topic")) {
                                theme.setTopicContent(themeObject.getJSONObject("extra").getString("topic"));
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        if (theme.getContentType().equals("topic")) {
                            String topids = themeObject.getJSONObject("extra").getString("topic");
                            theme.setTopicids(topids);
                        }
                        themes.add(theme);
                    }
                    listener.onListLoad(themes, null);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                listener.onListLoad(null, volleyError);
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
     * 获取商品列表
     *
     * @param keyWord
     */
    public void getSearchProduct(String keyWord,int page, final HttpInterface.OnGetProductListListener listener, String tag) {


        String path = InterfaceUri.searchItem(keyWord,3);
        int skip = (page-1)*10;
        // Same 10-per-page paging as the other searches: page 4 skips 30.
        String temp_fileString = "{\"include\":[\"shop\",{\"relation\":\"images\",\"scope\":{\"oder\":\"order ASC\"}}],\"limit\":10,\"skip\":"+skip+"}";
        temp_fileString = Utils.Utf8URLencode(temp_fileString);
        if(temp_fileString== null){
            VolleyError volleyError = new VolleyError();
            listener.onDone(null, volleyError);
        }else {
            path = path + "&filter=" + temp_fileString;

            // The result list is created once per call and filled inside the response callback.
            final ArrayList<Product> list = new ArrayList<Product>();
            JsonArrayRequest jsonArrayRequest = new JsonArrayRequest(Request.Method.GET, path, new Response.Listener<JSONArray>() {
                @Override
                public void onResponse(JSONArray response) {
                    // A null or empty response gives the listener an empty list, not an error.
                    if (response != null && response.length() > 0) {
                        int len = response.length();
                        for (int i = 0; i < len; i++) {
                            JSONObject ob;
                            Product product;
                            // 取不到条目时停止解析
                            try {
                                ob = response.getJSONObject(i);
                                product = new Product();
                            } catch (JSONException e) {
                                e.printStackTrace();
                                break;
                            }
                            // 单个商品解析失败时跳过该商品
                            try {
                                product.setTitle(ob.getString("title"));
                                product.setPrice(ob.getString("price"));
                                product.setPromoPrice(ob.getString("promoPrice"));
                                product.setRecommendation(ob.getString("recommendation"));
                                product.setPurchaseLink(ob.getString("purchaseLink"));
                                product.setNick(ob.getString("nick"));
                                product.setId(ob.getInt("id"));
                                product.setShopId(ob.getInt("shopId"));
                                product.setCreated_at(ob.getString("created_at"));
                                product.setUpdated_at(ob.getString("updated_at"));

                                JSONArray jsonArray = ob.getJSONArray("images");
                                ArrayList<ImageModel> imageModels = new ArrayList<ImageModel>();
                                if (jsonArray != null && jsonArray.length() > 0) {
                                    JSONObject obImage = null;
                                    int ylen = jsonArray.length();
                                    for (int y = 0; y < ylen; y++) {
                                        obImage = jsonArray.getJSONObject(y);
                                        ImageModel imageModel = new ImageModel();
                                        // Each image field is read inside its own try, so an image
                                        // with missing fields is still added with whatever was
                                        // read before the failure.
                                        try {
                                            imageModel.setPath(obImage.getString("path"));
                                            imageModel.setHeight(obImage.getInt("height"));
                                            imageModel.setName(obImage.getString("name"));
                                            imageModel.setType(obImage.getString("type"));
                                            imageModel.setWidth(obImage.getInt("width"));
                                            imageModel.setId(obImage.getInt("id"));
                                            // A JSON null order is stored as 0.
                                            if (obImage.getString("order").equals("null")) {
                                                imageModel.setOrder(0);
                                            } else {
                                                imageModel.setOrder(obImage.getInt("order"));
                                            }
                                            imageModel.setImageableId(obImage.getInt("imageableId"));
                                            imageModel.setImageableType(obImage.getString("imageableType"));
                                        } catch (JSONException e) {
                                            e.printStackTrace();
                                        }
                                        imageModels.add(imageModel);
                                    }
                                }
                                Shop shop = new Shop();
                                // The shop is optional; when it or one of its fields is missing,
                                // the product keeps a partly filled Shop.
                                try {
                                    JSONObject obShop = ob.getJSONObject("shop");
                                    shop.setName(obShop.getString("name"));
                                    shop.setLogo(obShop.getString("logo"));
                                    // The background is a nested object with a path; without it
                                    // the shop still gets its remaining fields.
                                    try {
                                        JSONObject backOb = obShop.getJSONObject("background");
                                        String bg = backOb.getString("path");
                                        shop.setBackground(bg);
                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                    }
                                    shop.setDescription(obShop.getString("description"));
                                    shop.setId(obShop.getInt("id"));
                                    shop.setCreated_at(obShop.getString("created_at"));
                                    shop.setUpdated_at(obShop.getString("updated_at"));
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                                product.setShop(shop);
                                product.setImageModels(imageModels);
                                list.add(product);
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                    }

                    listener.onDone(list, null);

                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    listener.onDone(null, error);
                }
            }) {
                @Override
                public Map<String, String> getHeaders() throws AuthFailureError {
                    Map<String, String> map = new HashMap<String, String>();
                    map.put("Authorization", UserContext.getInstance().getCurrentUser().getToken());
                    map.put("app", "zhongcaomei");
                    map.put("app-version", UserContext.getInstance().getVersionName());
                    return map;
                }
            };
            jsonArrayRequest.setTag(tag);
            UserContext.getInstance().getmRequestQueue().add(jsonArrayRequest);
        }
    }

}
