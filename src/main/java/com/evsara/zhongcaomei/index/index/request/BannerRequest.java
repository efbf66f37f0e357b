/*
 * Fetches lists of banners with Volley GET requests for a JSON array, parses each response with
 * fastjson into Banner objects, and reports through OnBannerListGetListener. Every query asks for
 * active banners with their thumnail included, ordered by top_at and then created_at, newest
 * first. THEMEURL also limits results to one zone, and the three-argument getBanner splices a
 * caller-supplied filter fragment into the same JSON. Each request carries the caller's tag and
 * goes on the shared queue from UserContext, so callers can cancel it by that tag.
 */
package com.evsara.zhongcaomei.index.index.request;

import com.alibaba.fastjson.JSON;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.evsara.zhongcaomei.UserContext;
import com.evsara.zhongcaomei.utils.InterfaceUri;
import com.evsara.zhongcaomei.utils.Utils;
import com.evsara.zhongcaomei.utils.filetool.JsonArrayRequest;

import java.util.List;

import org.json.JSONArray;

public class BannerRequest {

    /**
     * The listener gets (list, null) on success or (null, error) on failure; an empty array is
     * passed on as whatever parseArray returns.
     */
    public static void getBanner(final OnBannerListGetListener listener, String tag) {
        JsonArrayRequest jsonArrayRequest = new JsonArrayRequest(Request.Method.GET, URL,
                new Response.Listener<JSONArray>() {
                    @Override
                    public void onResponse(JSONArray response) {
                        List<Banner> list = JSON.parseArray(response.toString(), Banner.class);
                        listener.onListLoad(list, null);
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                listener.onListLoad(null, error);
            }
        });
        jsonArrayRequest.setTag(tag);
        UserContext.getInstance().getmRequestQueue().add(jsonArrayRequest);
    }

    public static void getThemeBanner(final OnBannerListGetListener listener, String tag) {
        JsonArrayRequest jsonArrayRequest = new JsonArrayRequest(Request.Method.GET, THEMEURL,
                new Response.Listener<JSONArray>() {
                    @Override
                    public void onResponse(JSONArray response) {
                        List<Banner> list = JSON.parseArray(response.toString(), Banner.class);
                        listener.onListLoad(list, null);
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                listener.onListLoad(null, error);
            }
        });
        jsonArrayRequest.setTag(tag);
        UserContext.getInstance().getmRequestQueue().add(jsonArrayRequest);
    }

    /**
     * filter is pasted in raw after a comma and must be JSON members; for example, "\"limit\":5"
     * yields {...,"order":[...],"limit":5} before encoding.
     */
    public static void getBanner(final OnBannerListGetListener listener, String filter, String tag) {
        String url = InterfaceUri.DOMEN + "api/banners?filter=" + Utils.Utf8URLencode("{\"include\":\"thumnail\",\"where\":{\"active\":true},\"order\":[\"top_at DESC\",\"created_at DESC\"]," + filter + "}");
        JsonArrayRequest jsonArrayRequest = new JsonArrayRequest(Request.Method.GET, url,
                new Response.Listener<JSONArray>() {
                    @Override
                    public void onResponse(JSONArray response) {
                        // A null or empty array is sent to the error path with a fresh
                        // VolleyError, so callers of this overload never get an empty list.
                        if (response != null && response.length() > 0) {
                            List<Banner> list = JSON.parseArray(response.toString(), Banner.class);
                            listener.onListLoad(list, null);
                        } else {
                            listener.onListLoad(null, new VolleyError());
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                listener.onListLoad(null, error);
            }
        });
        jsonArrayRequest.setTag(tag);
        UserContext.getInstance().getmRequestQueue().add(jsonArrayRequest);
    }

    /**
     * Both constant URLs are built once when the class loads, with the filter JSON UTF-8 encoded
     * into the query string.
     */
    public static final String URL = InterfaceUri.DOMEN + "api/banners?filter=" + Utils.Utf8URLencode("{\"include\":\"thumnail\",\"where\":{\"active\":true},\"order\":[\"top_at DESC\",\"created_at DESC\"]}");

    public static final String THEMEURL = InterfaceUri.DOMEN + "api/banners?filter=" + Utils.Utf8URLencode("{\"include\":\"thumnail\",\"where\":{\"active\":true,\"zone\":\"专题分类\"},\"order\":[\"top_at DESC\",\"created_at DESC\"]}");

    /**
     * Builds the closing part of a filter object: null or blank input gives "}", while
     * "\"limit\":5" gives ",\"limit\":5}".
     */
    private static String getUrl(String filter) {
        if (filter == null || filter.trim().length() == 0) {
            return "}";
        }
        return "," + filter + "}";
    }

    /**
     * error is null on every success path in this class; on failure list is null.
     */
    public interface OnBannerListGetListener {
        void onListLoad(List<Banner> list, VolleyError error);
    }
}
