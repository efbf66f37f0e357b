package com.evsara.zhongcaomei.utils.filetool;
import android.text.TextUtils;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.evsara.zhongcaomei.UserContext;
import com.evsara.zhongcaomei.model.Comment;
import com.evsara.zhongcaomei.model.ImageBean;
import com.evsara.zhongcaomei.model.ImageModel;
import com.evsara.zhongcaomei.model.Item;
import com.evsara.zhongcaomei.model.User;
import com.evsara.zhongcaomei.utils.InterfaceUri;
import com.evsara.zhongcaomei.utils.MyBimp;
import com.evsara.zhongcaomei.utils.Utils;
import com.evsara.zhongcaomei.utils.base.Loge;
import com.qiniu.android.http.ResponseInfo;
import com.qiniu.android.storage.UpCompletionHandler;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Wraps image uploads to the upload manager and the JSON requests sent through the shared Volley
 * queue. Every request sends the Authorization, app and app-version headers and is tagged by the
 * caller.
 */
public class HttpHelp {

    /**
     * Uploads a single image and reports the built ImageModel through onDone. It reports null when
     * no bytes could be produced or when the upload returns no JSON.
     */
    private synchronized void uploadImage(final int type,
                                          final int position,
                                          final ImageBean item,
                                          final HttpInterface.OnUploadListenter listenter) {


        // Edited images are uploaded as bytes from their edited bitmap, not from the file at path.
        if (item.isedit) {
            item.getBitmap(new ImageBean.onBitmapLoadListener() {
                @Override
                public void onBitmapLoad(byte[] result) {

                    if (result != null) {

                        // The response JSON is expected to carry path, height, width and type. A
                        // missing field throws JSONException and skips onDone.
                        UserContext.getInstance().getUploadManager().put(result, null,
                                UserContext.getInstance().getCurrentUser().getUptoken(), new UpCompletionHandler() {
                                    @Override
                                    public void complete(String s, ResponseInfo responseInfo, JSONObject jsonObject) {
                                        if (jsonObject != null) {
                                            try {
                                                ImageModel imageModel = new ImageModel();
                                                // position is passed back as the order, so results
                                                // that finish out of order can be put back in
                                                // sequence.
                                                imageModel.setOrder(position);
                                                imageModel.setPath(jsonObject.getString("path"));
                                                imageModel.setHeight(jsonObject.getInt("height"));
                                                // The name is the upload completion time in
                                                // milliseconds, not the original file name.
                                                imageModel.setName(String.valueOf(System.currentTimeMillis()));
                                                imageModel.setType(jsonObject.getString("type"));
                                                imageModel.setWidth(jsonObject.getInt("width"));
                                                imageModel.setType(jsonObject.getString("type"));
                                                // Type 2 marks the image as belonging to the current
                                                // user. The user id must be numeric: parseInt throws
                                                // NumberFormatException, which the JSONException
                                                // handler does not catch.
                                                if (type == 2) {
                                                    String userid = UserContext.getInstance().getCurrentUser().getId();
                                                    imageModel.setImageableId(Integer.parseInt(userid));
                                                    imageModel.setImageableType("user");
                                                }

                                                listenter.onDone(imageModel);
                                            } catch (JSONException e) {
                                                e.printStackTrace();
                                            }

                                        } else {

                                            listenter.onDone(null);

                                        }

                                    }
                                }, null);
                    } else {
                        listenter.onDone(null);
                    }

                }
            });


        } else {
            // Large images, or network state 1, upload the original file directly
            if (item.isLarge || UserContext.getInstance().getNetState() == 1) {
                // The file at path is uploaded as it is, without being re-encoded.
                UserContext.getInstance().getUploadManager().put(item.path, null,
                        UserContext.getInstance().getCurrentUser().getUptoken(), new UpCompletionHandler() {
                            @Override
                            public void complete(String s, ResponseInfo responseInfo, JSONObject jsonObject) {
                                if (jsonObject != null) {
                                    try {
                                        ImageModel imageModel = new ImageModel();
                                        imageModel.setOrder(position);
                                        imageModel.setPath(jsonObject.getString("path"));
                                        imageModel.setHeight(jsonObject.getInt("height"));
                                        imageModel.setName(String.valueOf(System.currentTimeMillis()));
                                        imageModel.setType(jsonObject.getString("type"));
                                        imageModel.setWidth(jsonObject.getInt("width"));
                                        imageModel.setType(jsonObject.getString("type"));
                                        if (type == 2) {
                                            String userid = UserContext.getInstance().getCurrentUser().getId();
                                            imageModel.setImageableId(Integer.parseInt(userid));
                                            imageModel.setImageableType("user");
                                        }

                                        listenter.onDone(imageModel);
                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                    }

                                } else {

                                    listenter.onDone(null);

                                }

                            }
                        }, null);
            } else {

                // Otherwise a locally produced byte copy is uploaded instead of the original file.
                item.getBitmapLocal(new ImageBean.onBitmapLoadListener() {
                    @Override
                    public void onBitmapLoad(byte[] result) {
                        if (result != null) {
                            UserContext.getInstance().getUploadManager().put(result, null,
                                    UserContext.getInstance().getCurrentUser().getUptoken(), new UpCompletionHandler() {
                                        @Override
                                        public void complete(String s, ResponseInfo responseInfo, JSONObject jsonObject) {
                                            if (jsonObject != null) {
                                                try {
                                                    ImageModel imageModel = new ImageModel();
                                                    imageModel.setOrder(position);
                                                    imageModel.setPath(jsonObject.getString("path"));
                                                    imageModel.setHeight(jsonObject.getInt("height"));
                                                    imageModel.setName(String.valueOf(System.currentTimeMillis()));
                                                    imageModel.setType(jsonObject.getString("type"));
                                                    imageModel.setWidth(jsonObject.getInt("width"));
                                                    imageModel.setType(jsonObject.getString("type"));
                                                    if (type == 2) {
                                                        String userid = UserContext.getInstance().getCurrentUser().getId();
                                                        imageModel.setImageableId(Integer.parseInt(userid));
                                                        imageModel.setImageableType("user");
                                                    }

                                                    listenter.onDone(imageModel);
                                                } catch (JSONException e) {
                                                    e.printStackTrace();
                                                }

                                            } else {

                                                listenter.onDone(null);

                                            }

                                        }
                                    }, null);
                        } else {
                            listenter.onDone(null);
                        }
                    }
                });
            }
        }
    }

    /**
     * Starts one upload per entry of MyBimp.tempSelectBitmap, all at once, and detects the end by
     * counting finished results against the size taken at the start. The selection must not change
     * while uploads are running. With an empty selection the loop never runs and no callback is
     * made at all.
     */
    public void uploadImages(final int type, final HttpInterface.onUploadImagesListenter listenter, final String tag) {
        // The user id is read once, before any upload starts, so every type 2 image in this batch
        // gets the same owner.
        final String userid = UserContext.getInstance().getCurrentUser().getId();
        // TextUtils.isEmpty covers both a null token and an empty one.
        if (TextUtils.isEmpty(UserContext.getInstance().getCurrentUser().getUptoken())) {

            // Fetch an upload token first, then retry
            getUptoken(new HttpInterface.onUptokenGetListener() {
                @Override
                public void onGetDone(String upToken, VolleyError error) {
                    // The token is stored on the current user before the retry, so the recursive
                    // call sees a non-empty token and takes the upload branch. If the fetch fails,
                    // a null list and an error message are reported.
                    if (upToken != null) {
                        UserContext.getInstance().getCurrentUser().setUptoken(upToken);
                        uploadImages(type, listenter, tag);
                    } else {
                        listenter.onUploadDone(null, "获取权限失败");
                    }
                }
            }, tag);
        } else {

            // Completion is decided by count, not by index. With 3 images selected, the calls are
            // onProgressUpdate(1,3), (2,3), (3,3) and then onUploadDone(list, "").
            final int len = MyBimp.tempSelectBitmap.size();
            final List<ImageModel> list = new ArrayList<>();
            // Starts at -1 so the first increment gives order 0.
            int position = -1;
            for (final ImageBean item : MyBimp.tempSelectBitmap) {
                position++;
                // The model is created and ordered before the async work starts, so its order is
                // the selection index. The list itself fills in completion order, so a caller that
                // needs selection order must sort by order.
                final ImageModel imageModel = new ImageModel();
                imageModel.setOrder(position);
                if (item.isedit) {
                    item.getBitmap(new ImageBean.onBitmapLoadListener() {
                        @Override
                        public void onBitmapLoad(byte[] result) {
                            if (result != null) {
                                UserContext.getInstance().getUploadManager().put(result, null,
                                        UserContext.getInstance().getCurrentUser().getUptoken(), new UpCompletionHandler() {
                                            @Override
                                            public void complete(String s, ResponseInfo responseInfo, JSONObject jsonObject) {
                                                if (jsonObject != null) {
                                                    try {
                                                        imageModel.setPath(jsonObject.getString("path"));
                                                        imageModel.setHeight(jsonObject.getInt("height"));
                                                        imageModel.setName(String.valueOf(System.currentTimeMillis()));
                                                        imageModel.setType(jsonObject.getString("type"));
                                                        imageModel.setWidth(jsonObject.getInt("width"));
                                                        imageModel.setType(jsonObject.getString("type"));
                                                        if (type == 2) {

                                                            imageModel.setImageableId(Integer.parseInt(userid));
                                                            imageModel.setImageableType("user");
                                                        }
                                                        list.add(imageModel);

                                                        listenter.onProgressUpdate(list.size(), len);
                                                        if (list.size() == len) {
                                                            listenter.onUploadDone(list, "");
                                                        }
                                                    } catch (JSONException e) {
                                                        e.printStackTrace();
                                                    }
                                                } else {
                                                    // A failed upload reports the partial list with an
                                                    // error message. Uploads already started keep
                                                    // running and may still call back afterwards.
                                                    String error = "上传失败";
                                                    listenter.onUploadDone(list, error);
                                                }
                                            }
                                        }, null);
                            } else {
                                String error = "数据错误";
                                listenter.onUploadDone(list, error);
                            }
                        }
                    });
                } else if (item.isLarge) {
                    UserContext.getInstance().getUploadManager().put(item.path, null,
                            UserContext.getInstance().getCurrentUser().getUptoken(), new UpCompletionHandler() {
                                @Override
                                public void complete(String s, ResponseInfo responseInfo, JSONObject jsonObject) {
                                    if (jsonObject != null) {
                                        try {
                                            imageModel.setPath(jsonObject.getString("path"));
                                            imageModel.setHeight(jsonObject.getInt("height"));
                                            imageModel.setName(String.valueOf(System.currentTimeMillis()));
                                            imageModel.setType(jsonObject.getString("type"));
                                            imageModel.setWidth(jsonObject.getInt("width"));
                                            imageModel.setType(jsonObject.getString("type"));
                                            if (type == 2) {

                                                imageModel.setImageableId(Integer.parseInt(userid));
                                                imageModel.setImageableType("user");
                                            }
                                            list.add(imageModel);

                                            listenter.onProgressUpdate(list.size(), len);
                                            if (list.size() == len) {
                                                listenter.onUploadDone(list, "");
                                            }
                                        } catch (JSONException e) {
                                            e.printStackTrace();
                                        }
                                    } else {
                                        String error = "上传失败";
                                        listenter.onUploadDone(list, error);
                                    }
                                }
                            }, null);
                } else {


                    item.getBitmapLocal(new ImageBean.onBitmapLoadListener() {
                        @Override
                        public void onBitmapLoad(byte[] result) {
                            if (result != null) {
                                UserContext.getInstance().getUploadManager().put(result, null,
                                        UserContext.getInstance().getCurrentUser().getUptoken(), new UpCompletionHandler() {
                                            @Override
                                            public void complete(String s, ResponseInfo responseInfo, JSONObject jsonObject) {
                                                if (jsonObject != null) {
                                                    try {
                                                        imageModel.setPath(jsonObject.getString("path"));
                                                        imageModel.setHeight(jsonObject.getInt("height"));
                                                        imageModel.setName(String.valueOf(System.currentTimeMillis()));
                                                        imageModel.setType(jsonObject.getString("type"));
                                                        imageModel.setWidth(jsonObject.getInt("width"));
                                                        imageModel.setType(jsonObject.getString("type"));
                                                        if (type == 2) {

                                                            imageModel.setImageableId(Integer.parseInt(userid));
                                                            imageModel.setImageableType("user");
                                                        }
                                                        list.add(imageModel);

                                                        listenter.onProgressUpdate(list.size(), len);
                                                        if (list.size() == len) {
                                                            listenter.onUploadDone(list, "");
                                                        }
                                                    } catch (JSONException e) {
                                                        e.printStackTrace();
                                                    }
                                                } else {
                                                    String error = "上传失败";
                                                    listenter.onUploadDone(list, error);
                                                }
                                            }
                                        }, null);
                            } else {
                                String error = "数据错误";
                                listenter.onUploadDone(list, error);
                            }
                        }
                    });
                }

            }
        }

    }

    /**
     * POSTs a new item. It reports the item with the returned id, whether the account step
     * succeeded, and the points granted. A missing id leaves the item without an id, but it is
     * still reported.
     */
    public void uploadNewItem(JSONObject jsonObject, final HttpInterface.onUploadNewItemListener listener, String tag) {
        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(Request.Method.POST, InterfaceUri.uploadNewItem, jsonObject,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        Loge.i("TAG", "-->upload " + response.toString());
                        Item item = new Item();
                        try {
                            item.setId(response.getString("id"));
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        // If "account" or "success" is missing, the defaults stay: success false
                        // and 0 points.
                        boolean success = false;
                        int point = 0;
                        try {
                            JSONObject jsonObject1 = response.getJSONObject("account");
                            success = jsonObject1.getBoolean("success");
                            if (success) {
                                // Points are read only when success is true; otherwise they stay
                                // 0.
                                point = jsonObject1.getInt("point");
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        listener.onUploadDone(item, success, point, null);

                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // On a network or HTTP error no item is reported, only the error.
                listener.onUploadDone(null, false, 0, error);
            }
        }) {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                HashMap<String, String> headers = new HashMap<String, String>();

                // Volley calls getHeaders when the request is performed, so the token is read at
                // send time. It is sent as stored, with no scheme prefix.
                headers.put("Authorization", UserContext.getInstance().getCurrentUser().getToken());
                headers.put("app", "zhongcaomei");
                headers.put("app-version", UserContext.getInstance().getVersionName());


                return headers;
            }

        };
        // The tag lets the caller cancel this request through the request queue by tag.
        jsonObjectRequest.setTag(tag);

        UserContext.getInstance().getmRequestQueue().add(jsonObjectRequest);
    }

    /**
     * Posts feedback. Any successful response counts as done, and the response body is not read.
     */
    public void feedBack(JSONObject jsonObject, final HttpInterface.onFeedBackListener listener, String tag) {
        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(Request.Method.POST, InterfaceUri.feedBack, jsonObject,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        listener.onFeedBackDone(true, null);

                    }
                }, new Response.ErrorListener() {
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
     * type picks the comment query, and itemId is the id of whatever the type targets. Every query
     * includes the user and returns the newest first.
     */
    public void getCommentsListShort(String itemId, int type, int page, final HttpInterface.onCommentGetListener listener, String tag) {
        String filter = "";
        String url = InterfaceUri.getCommentList;
        // 1: latest 5 for an item, 2: all for an item, 3: paged for an item,
        // 4: paged for an activity, 5: paged for a figure
        switch (type
                ) {
            case 1:

                // itemId is spliced into the filter without quotes, so it must be a numeric
                // literal or the filter stops being valid JSON. The same holds for the activity
                // and figure ids in cases 4 and 5.
                filter = "{\"include\":\"user\",\"where\":{\"itemId\":" + itemId + "},\"limit\":" + 5 + ",\"order\":\"created_at desc\"}";
                break;
            case 2:
                filter = "{\"include\":\"user\",\"where\":{\"itemId\":" + itemId + "},\"order\":\"created_at desc\"}";
                break;
            case 3:
                // page is 1-based. Page 1 gives skip 0, and page 3 gives skip 10 at 5 per page. A
                // page below 1 would make skip negative.
                int skip = (page - 1) * 5;
                filter = "{\"include\":\"user\",\"where\":{\"itemId\":" + itemId + "},\"limit\":" + 5 + ",\"skip\":" + skip + ",\"order\":\"created_at desc\"}";
                break;
            case 4:
                // 10 per page here, so page 3 gives skip 20.
                skip = (page - 1) * 10;
                filter = "{\"include\":\"user\",\"where\":{\"activityId\":" + itemId + "},\"limit\":" + 10 + ",\"skip\":" + skip + ",\"order\":\"created_at desc\"}";
                break;
            case 5:
                skip = (page - 1) * 10;
                filter = "{\"include\":\"user\",\"where\":{\"figureId\":" + itemId + "},\"limit\":" + 10 + ",\"skip\":" + skip + ",\"order\":\"created_at desc\"}";
                break;
            default:
                break;
        }
        // The filter is JSON with braces and quotes, so it is URL-encoded before going into the
        // query string. If encoding yields null, nothing is sent and the listener gets a bare
        // VolleyError.
        filter = Utils.Utf8URLencode(filter);
        if (filter == null) {
            VolleyError error = new VolleyError();
            listener.onGetDone(null, error);
        } else {
            String temp = url + "?filter=" + filter;
            JsonArrayRequest jsonArrayRequest = new JsonArrayRequest(Request.Method.GET, temp,
                    new Response.Listener<JSONArray>() {
                        @Override
                        public void onResponse(JSONArray response) {
                            List<Comment> cList = new ArrayList<Comment>();
                            try {
                                int len = response.length();
                                for (int i = 0; i < len; i++) {
                                    JSONObject jsonObject = response.getJSONObject(i);
                                    Comment comment = new Comment();
                                    comment.setId(jsonObject.getString("id"));
                                    comment.setContent(jsonObject.getString("content"));
                                    comment.setCreated_at(jsonObject.getString("created_at"));
                                    comment.setItemId(jsonObject.getString("itemId"));
                                    comment.setReplyId(jsonObject.getString("replyId"));
                                    // instId may be JSON null. getString turns that into the text
                                    // "null", and this check keeps getInt from being called on it.
                                    if (!"null".equals(jsonObject.getString("instId"))) {
                                        comment.setInstId(jsonObject.getInt("instId"));
                                    }
                                    comment.setInstModel(jsonObject.getString("instModel"));
                                    comment.setUpdated_at(jsonObject.getString("updated_at"));
                                    comment.setUserId(jsonObject.getString("userId"));
                                    // A missing or malformed user object is caught here, so the
                                    // comment is still kept, just without a user.
                                    try {
                                        JSONObject userObject = jsonObject.getJSONObject("user");
                                        if (userObject != null) {
                                            User user = new User();
                                            user.setHeadimg(userObject.getString("headimg"));
                                            user.setNickname(userObject.getString("nickname"));
                                            user.setId(userObject.getString("id"));
                                            comment.setUser(user);
                                        }
                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                    }
                                    cList.add(comment);
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                            // On a successful response a list is always delivered, possibly empty,
                            // and the error is null.
                            listener.onGetDone(cList, null);

                        }
                    }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    listener.onGetDone(null, error);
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
}
