package com.evsara.zhongcaomei.utils.filetool;
import android.text.TextUtils;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.evsara.zhongcaomei.UserContext;
import com.evsara.zhongcaomei.model.ImageModel;
import com.evsara.zhongcaomei.model.Product;
import com.evsara.zhongcaomei.model.RecommentProduct;
import com.evsara.zhongcaomei.model.Shop;
import com.evsara.zhongcaomei.utils.InterfaceUri;
import com.evsara.zhongcaomei.utils.Utils;
import com.evsara.zhongcaomei.utils.base.Loge;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Builds the app's Volley requests and parses the replies into model objects. Every request sends
 * the same Authorization, app and app-version headers, carries the caller's tag, and is added to
 * the shared queue from UserContext.
 */
public class HttpHelp {

    // 通过Id获取商品
    public void getProductById(String productid, final HttpInterface.OnGetProductByIdListener listener, String tag) {
        // Loads one product with its shop and its images. On a network error, onDone receives a
        // null product together with the error.
        String url = InterfaceUri.getProductById(productid);
        String filter = "{\"include\":[\"shop\",{\"relation\":\"images\",\"scope\":{\"oder\":\"order ASC\"}}]}";
        // The filter contains braces, quotes and spaces, so it is encoded before it goes into the
        // query string. A null result is reported to the listener as a VolleyError, and no request
        // is queued.
        filter = Utils.Utf8URLencode(filter);
        if (filter == null) {
            VolleyError error = new VolleyError();
            listener.onDone(null, error);
            return;
        }
        String temp = url + "?filter=" + filter;

        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(Request.Method.GET, temp,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        Product product = new Product();
                        // One try covers every field. The first missing or mistyped field stops
                        // parsing, which leaves the later fields, the shop and the images unset.
                        // onDone still receives that product with a null error.
                        try {
                            product.setTitle(response.getString("title"));
                            product.setPrice(response.getString("price"));
                            product.setPromoPrice(response.getString("promoPrice"));
                            product.setRecommendation(response.getString("recommendation"));
                            product.setPurchaseLink(response.getString("purchaseLink"));
                            product.setNick(response.getString("nick"));
                            product.setId(response.getInt("id"));
                            product.setShopId(response.getInt("shopId"));
                            product.setCreated_at(response.getString("created_at"));
                            product.setUpdated_at(response.getString("updated_at"));

                            JSONArray imagesArray = response.getJSONArray("images");
                            ArrayList<ImageModel> imageModels = new ArrayList<>();
                            if (imagesArray != null && imagesArray.length() > 0) {
                                int ylen = imagesArray.length();
                                for (int y = 0; y < ylen; y++) {
                                    JSONObject obImage = imagesArray.getJSONObject(y);
                                    ImageModel imageModel = new ImageModel();
                                    // Each image has its own try. A bad field leaves that image
                                    // partly filled, but it is still added, so the list keeps one
                                    // entry per array element.
                                    try {

                                        imageModel.setPath(obImage.getString("path"));
                                        imageModel.setHeight(obImage.getInt("height"));
                                        imageModel.setName(obImage.getString("name"));
                                        imageModel.setType(obImage.getString("type"));
                                        imageModel.setWidth(obImage.getInt("width"));
                                        imageModel.setId(obImage.getInt("id"));
                                        // org.json returns a JSON null as the text "null". This
                                        // test maps a null order to 0 before getInt is called,
                                        // since getInt would throw on it.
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
                            try {
                                // A missing or malformed shop leaves the Shop empty or partly
                                // filled, but it is still attached below.
                                JSONObject obShop = response.getJSONObject("shop");
                                shop.setName(obShop.getString("name"));
                                shop.setLogo(obShop.getString("logo"));
                                // The background sits in its own try, so a shop without one still
                                // gets its description, id and timestamps.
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
                                shop.setStatus(obShop.getString("status"));
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }

                            product.setShop(shop);
                            product.setImageModels(imageModels);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                        listener.onDone(product, null);
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                listener.onDone(null, error);
            }
        }) {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                HashMap<String, String> headers = new HashMap<String, String>();
                // Volley calls getHeaders when it sends the request, so the token is read at send
                // time rather than at call time. A current user must exist by then.
                headers.put("Authorization", UserContext.getInstance().getCurrentUser().getToken());
                headers.put("app", "zhongcaomei");
                headers.put("app-version", UserContext.getInstance().getVersionName());
                return headers;
            }
        };

        jsonObjectRequest.setTag(tag);
        // The tag lets a caller cancel this request later with RequestQueue.cancelAll(tag).
        UserContext.getInstance().getmRequestQueue().add(jsonObjectRequest);
    }

    public void getProduct(final int page, final HttpInterface.OnGetProductListListener listener, String tag) {
        // Loads one page of products, most recently updated first, with each product's shop and
        // images.
        String url = InterfaceUri.getProduct();
        // Pages are 1-based and hold 10 items, matching "limit":10 in the filter. Page 1 gives
        // skip 0 and page 3 gives skip 20. Page 0 or below gives a negative skip.
        int skip = (page - 1) * 10;
        String filter = "{\"include\":[\"shop\",{\"relation\":\"images\",\"scope\":{\"oder\":\"order ASC\"}}],\"limit\":10,\"skip\":" + skip + ",\"order\":\"updated_at desc\"}";
        filter = Utils.Utf8URLencode(filter);
        if (filter == null) {
            VolleyError error = new VolleyError();
            listener.onDone(null, error);
            return;
        }
        // Example: page 2 encodes a filter ending in "limit":10,"skip":10,"order":"updated_at
        // desc".
        String temp = url + "?filter=" + filter;

        // A new list is made for each call. The response callback fills it and passes it to onDone
        // even when it is empty.
        final ArrayList<Product> list = new ArrayList<>();
        JsonArrayRequest jsonArrayRequest = new JsonArrayRequest(Request.Method.GET, temp, new Response.Listener<JSONArray>() {
            @Override
            public void onResponse(JSONArray array) {
                if (array != null && array.length() > 0) {
                    JSONObject response;
                    int len = array.length();
                    for (int i = 0; i < len; i++) {
                        try {
                            // There are two levels of failure. If an element is not an object, the
                            // outer catch ends the loop and keeps the products parsed so far. If a
                            // field inside an object is bad, the inner catch drops only that
                            // product.
                            response = array.getJSONObject(i);
                            Product product = new Product();
                            try {
                                product.setTitle(response.getString("title"));
                                product.setPrice(response.getString("price"));
                                product.setPromoPrice(response.getString("promoPrice"));
                                product.setRecommendation(response.getString("recommendation"));
                                product.setPurchaseLink(response.getString("purchaseLink"));
                                product.setNick(response.getString("nick"));
                                product.setId(response.getInt("id"));
                                product.setShopId(response.getInt("shopId"));
                                product.setCreated_at(response.getString("created_at"));
                                product.setUpdated_at(response.getString("updated_at"));

                                JSONArray imagesArray = response.getJSONArray("images");
                                ArrayList<ImageModel> imageModels = new ArrayList<>();
                                if (imagesArray != null && imagesArray.length() > 0) {
                                    int ylen = imagesArray.length();
                                    for (int y = 0; y < ylen; y++) {
                                        JSONObject obImage = imagesArray.getJSONObject(y);
                                        ImageModel imageModel = new ImageModel();
                                        try {

                                            imageModel.setPath(obImage.getString("path"));
                                            imageModel.setHeight(obImage.getInt("height"));
                                            imageModel.setName(obImage.getString("name"));
                                            imageModel.setType(obImage.getString("type"));
                                            imageModel.setWidth(obImage.getInt("width"));
                                            imageModel.setId(obImage.getInt("id"));
                                            // A JSON null order comes back here as the text "null"
                                            // and is stored as 0, so getInt never sees it.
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
                                // A product without "shop" still gets an empty Shop, and no
                                // exception is logged. getProductById has no such check.
                                if (response.has("shop")) {
                                    try {
                                        JSONObject obShop = response.getJSONObject("shop");
                                        shop.setName(obShop.getString("name"));
                                        shop.setLogo(obShop.getString("logo"));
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
                                }

                                product.setShop(shop);
                                product.setImageModels(imageModels);
                                list.add(product);
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            break;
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

    // 获取商品轮播图接口
    public void getRecommendProducts(final HttpInterface.OnGetRecommendProductListener listener, String tag) {
        // Loads the banner list. Each item keeps the banner path and the id and type of the
        // recommended target.
        String url = InterfaceUri.getRecommendProducts();
        JsonArrayRequest jsonArrayRequest = new JsonArrayRequest(Request.Method.GET, url, new Response.Listener<JSONArray>() {
            @Override
            public void onResponse(JSONArray response) {
                // A null or empty response yields an empty list, not an error.
                final ArrayList<RecommentProduct> products = new ArrayList<>();
                if (response != null) {
                    // A single try wraps the whole loop. The first item that fails ends parsing,
                    // and only the earlier items are delivered, still with a null error.
                    try {
                        int len = response.length();
                        for (int i = 0; i < len; i++) {
                            JSONObject jsonObject = response.getJSONObject(i);
                            RecommentProduct product = new RecommentProduct();
                            // The banner has its own try, so an item without it is kept with an
                            // unset path.
                            try {
                                JSONObject ob = jsonObject.getJSONObject("banner");
                                if (ob != null) {
                                    product.setPath(ob.getString("path"));
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                            product.setCreated_at(jsonObject.getString("created_at"));
                            product.setUpdated_at(jsonObject.getString("updated_at"));
                            product.setId(jsonObject.getInt("id"));
                            product.setRecommendationId(jsonObject.getInt("recommendationId"));
                            product.setRecommendationType(jsonObject.getString("recommendationType"));
                            products.add(product);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
                listener.onDone(products, null);
            }
        }, new Response.ErrorListener() {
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

    // 积分查询回调接口
    public void pointCallBack(String url, String tag, final HttpInterface.pointCallBack callBack) {
        // Queries points at a URL the caller supplies. The URL is used as given, without a filter.
        String temp = url;
        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(Request.Method.GET, temp, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                boolean success = false;
                // Both counts stay 0 unless success is true and both of them parse. A missing
                // "success" is reported as false with a null error.
                int totalPoint = 0, point = 0;
                try {
                    success = response.getBoolean("success");
                    if (success) {
                        totalPoint = response.getInt("totalPoint");
                        point = response.getInt("point");
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                callBack.callBack(success, totalPoint, point, null);
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                callBack.callBack(false, 0, 0, error);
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

    // 即时通讯获取token
    public void getRCIMtoken(String userid, String name, String headerurl, final HttpInterface.OnGetRCIMtokenListener listener, String tag) {
        // Requests an instant messaging token for the user, sending the id, name and portrait URL
        // in a POST body.
        String url = InterfaceUri.RCIMgettoken;
        JSONObject jsonObject = new JSONObject();
        // values are quoted and escaped so they cannot break out of the JSON string
        String jsonOb = "{userId:" + JSONObject.quote(String.valueOf(userid))
                + ",name:" + JSONObject.quote(String.valueOf(name))
                + ",portraitUri:" + JSONObject.quote(String.valueOf(headerurl)) + "}";
        try {
            // org.json accepts the unquoted keys in this text, so it parses to an object with
            // userId, name and portraitUri. String.valueOf turns a null argument into the text
            // "null", which is then sent as a string.
            jsonObject = new JSONObject(jsonOb);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        if (jsonObject == null) {
            listener.onDone(null, new VolleyError());
            return;
        }
        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(Request.Method.POST, url, jsonObject, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                String token = "";
                try {
                    token = response.getString("token");
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // An absent or empty token is reported as a VolleyError with no network response.
                // The listener therefore always gets exactly one of a token or an error.
                if (!TextUtils.isEmpty(token)) {
                    listener.onDone(token, null);
                } else {
                    listener.onDone(null, new VolleyError());
                }
                Loge.i("TAG", "-->response received");
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                listener.onDone(null, error);
                Loge.i("TAG", "-->error " + error.toString());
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

    // 即时通讯解除屏蔽用户
    public void unblockRCIM(String userid, final HttpInterface.onFeedBackListener listener, String tag) {
        // Asks the server to unblock the user for instant messaging. The body holds only userId.
        String url = InterfaceUri.RCIMunblock;
        JSONObject jsonObject = new JSONObject();
        String jsonOb = "{userId:" + JSONObject.quote(String.valueOf(userid)) + "}";
        try {
            jsonObject = new JSONObject(jsonOb);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        if (jsonObject == null) {
            listener.onFeedBackDone(false, new VolleyError());
            return;
        }
        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(Request.Method.POST, url, jsonObject, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                try {
                    // Only code 200 counts as success. Any other code reports false with a null
                    // error.
                    if (response.getInt("code") == 200) {
                        listener.onFeedBackDone(true, null);
                    } else {
                        listener.onFeedBackDone(false, null);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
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
        jsonObjectRequest.setTag(tag);
        UserContext.getInstance().getmRequestQueue().add(jsonObjectRequest);
    }

    /**
     * Sets instant messaging tags for a user. requestTag is the Volley tag used for cancelling.
     * The local variable tag holds the JSON array text.
     */
    public void settagRCIM(String userid, String[] tags, final HttpInterface.onFeedBackListener listener, String requestTag) {
        String url = InterfaceUri.RCIMsetTag;
        JSONObject jsonObject = new JSONObject();
        // Builds a JSON array of quoted tags, with a comma after every element except the last.
        // {"x","y"} gives ["x","y"], and an empty array gives [].
        String tag = "[";
        int len = tags.length;
        for (int i = 0; i < len; i++) {
            if (i < len - 1) {
                tag = tag + JSONObject.quote(String.valueOf(tags[i])) + ",";
            } else {
                tag = tag + JSONObject.quote(String.valueOf(tags[i]));
            }
        }
        tag = tag + "]";
        // With userid "7" and tags {"a"}, this gives {"userId":"7","tags":["a"]}.
        String jsonOb = "{\"userId\":" + JSONObject.quote(String.valueOf(userid)) + ",\"tags\":" + tag + "}";
        try {
            jsonObject = new JSONObject(jsonOb);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        if (jsonObject == null) {
            listener.onFeedBackDone(false, new VolleyError());
            return;
        }
        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(Request.Method.POST, url, jsonObject, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                try {
                    // Only code 200 counts as success. Any other code reports false with a null
                    // error.
                    if (response.getInt("code") == 200) {
                        listener.onFeedBackDone(true, null);
                    } else {
                        listener.onFeedBackDone(false, null);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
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
        jsonObjectRequest.setTag(requestTag);
        UserContext.getInstance().getmRequestQueue().add(jsonObjectRequest);
    }
}
