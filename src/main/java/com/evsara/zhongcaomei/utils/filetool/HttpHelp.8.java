package com.evsara.zhongcaomei.utils.filetool;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.google.gson.Gson;
import com.evsara.zhongcaomei.UserContext;
import com.evsara.zhongcaomei.model.ImageModel;
import com.evsara.zhongcaomei.model.Theme;
import com.evsara.zhongcaomei.model.User;
import com.evsara.zhongcaomei.utils.InterfaceUri;
import com.evsara.zhongcaomei.utils.Utils;
import com.evsara.zhongcaomei.utils.base.Loge;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Every request here is sent through the shared Volley queue with the same three headers, and is
 * tagged with the caller's tag so that RequestQueue.cancelAll(tag) can drop it, for example when a
 * screen closes.
 */
public class HttpHelp {

    /**
     * 根据用户名进行模糊搜索
     * @param string    匹配的字符串
     * @param listener
     */
    public void getSearchUser(String string, int page,
                              final HttpInterface.ongetLikeUsersListener listener,
                              final String tag) {
        // page is 1-based and pages hold 10 users. Page 1 gives skip 0, and page 3 gives skip 20.
        int skip=(page-1)*10;
        String url= InterfaceUri.searchUser(string,skip);
        JsonArrayRequest objRequest = new JsonArrayRequest(
                Request.Method.GET,
                url,
                new Response.Listener<JSONArray>() {
                    @Override
                    public void onResponse(JSONArray response) {
                        int len=response.length();
                        List<User> users=new ArrayList<User>();
                        for(int i=0;i<len;i++){
                            try {
                                JSONObject jsonObject=response.getJSONObject(i);
                                User user=new User();
                                user.setId(jsonObject.getString("id"));
                                user.setNickname(jsonObject.getString("nickname"));
                                user.setHeadimg(jsonObject.getString("headimg"));
                                user.setBackground(jsonObject.getString("background"));
                                user.setUsername(jsonObject.getString("username"));
                                user.setCreated_at(jsonObject.getString("created_at"));
                                user.setUpdated_at(jsonObject.getString("updated_at"));
                                users.add(user);
                            } catch (JSONException e) {
                                e.printStackTrace();
                                // Parsing stops at the first malformed user. The users read before
                                // it are still delivered, with a null error.
                                break;
                            }
                        }
                        listener.onGetDone(users, null);
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        listener.onGetDone(null,error);
                    }
                }){
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                HashMap<String, String> params = new HashMap<>();
                // Volley builds these headers when it sends the request, not when it is queued.
                // The token is read at that moment, so getCurrentUser() must not be null then.
                params.put("Authorization", UserContext.getInstance().getCurrentUser().getToken());
                params.put("app","zhongcaomei");
                params.put("app-version", UserContext.getInstance().getVersionName());
                return params;
            }
        };
        objRequest.setTag(tag);
        UserContext.getInstance().getmRequestQueue().add(objRequest);
    }
    /**
     * 请求某一用户的粉丝数或关注数量
     * @param userid
     * @param type 1获取粉丝数量  2获取观注数量
     * @param listener
     * @param tag
     */
    public void getNumFensiOrGuanzhu(String userid, int type,
                              final HttpInterface.onGetFensiOrGuanzhuNumListener listener,
                              final String tag) {
        String url="";
        // Any type other than 1 or 2 leaves url empty.
        switch (type){
            case 1:
                url= InterfaceUri.getFensiNum(userid);
                break;
            case 2:
                url= InterfaceUri.getGuanzhuNum(userid);
                break;
        }
        JsonObjectRequest objRequest = new JsonObjectRequest(
                Request.Method.GET,
                url,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        int count=0;
                        try {
                            // A missing or non-integer "count" reports 0 with a null error, the
                            // same callback as a real count of zero.
                            count=response.getInt("count");
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        listener.onGetdone(count,null);
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        listener.onGetdone(0, error);
                    }
                }){
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                HashMap<String, String> params = new HashMap<>();
                params.put("Authorization", UserContext.getInstance().getCurrentUser().getToken());
                params.put("app","zhongcaomei");
                params.put("app-version", UserContext.getInstance().getVersionName());
                return params;
            }
        };
        objRequest.setTag(tag);
        UserContext.getInstance().getmRequestQueue().add(objRequest);
    }
    /**
     * 获取相应theme
     * @param listener
     */
    public void onGetThemeByTopic(String topicContent,final HttpInterface.onGetThemeByTopicListener listener, final String tag) {
        String url= InterfaceUri.getThemeByTopic(topicContent);
        Loge.i("TAG", "-->onGetThemeByTopic " + url);
        JsonArrayRequest objRequest = new JsonArrayRequest(
                Request.Method.GET,
                url,
                new Response.Listener<JSONArray>() {
                    @Override
                    public void onResponse(JSONArray response) {
                        if(response!=null&&response.length()>0) {
                            List<Theme> themes = new ArrayList<Theme>();
                            // One try wraps the whole loop. A bad element ends parsing, and the
                            // themes read before it are still delivered with a null error.
                            try {
                                int len = response.length();
                                for (int i = 0; i < len; i++) {
                                    Theme theme = new Theme();
                                    JSONObject themeObject = response.getJSONObject(i);
                                    theme.setUpdated_at(themeObject.getString("updated_at"));
                                    theme.setCreated_at(themeObject.getString("created_at"));
                                    theme.setContent(themeObject.getString("content"));
                                    theme.setPath(themeObject.getString("path"));
                                    theme.setText(themeObject.getString("text"));
                                    theme.setType(themeObject.getString("type"));
                                    theme.setActive(themeObject.getBoolean("active"));
                                    theme.setThumbsupOwner(themeObject.getBoolean("thumbsupOwner"));

                                    // org.json returns the text "null" from getString for a JSON
                                    // null. getInt would throw on that value, so it is checked
                                    // first and mapped to 0.
                                    if (!"null".equals(themeObject.getString("thumbsups"))) {
                                        theme.setThumbsups(themeObject.getInt("thumbsups"));
                                    } else {
                                        theme.setThumbsups(0);
                                    }
                                    // getJSONArray throws when "comments" is missing or is not an
                                    // array. This inner catch keeps the theme, and commentsNum
                                    // keeps the Theme default.
                                    try {
                                        if (themeObject.getJSONArray("comments") != null) {
                                            JSONArray commentsArry = themeObject.getJSONArray("comments");
                                            if (commentsArry != null) {
                                                int comlen = commentsArry.length();
                                                theme.setCommentsNum(comlen);
                                            }
                                        } else {
                                            theme.setCommentsNum(0);
                                        }

                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                    }
                                    theme.setId(themeObject.getInt("id"));
                                    theme.setDescription(themeObject.getString("description"));
                                    theme.setContentType(themeObject.getString("contentType"));
                                    theme.setOrderId(themeObject.getInt("orderId"));
                                    // topicContent is optional. A missing key is caught here so
                                    // the theme is still added.
                                    try {
                                        theme.setTopicContent(themeObject.getString("topicContent"));
                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                    }
                                    // Only "topic" themes must have extra.topic. If it is missing,
                                    // the outer catch ends the loop.
                                    if (theme.getContentType().equals("topic")) {
                                        String topids = themeObject.getJSONObject("extra").getString("topic");
                                        theme.setTopicids(topids);
                                    }
                                    themes.add(theme);
                                }

                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                            listener.onGetDone(themes, null);
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {

                    }
                }){
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                HashMap<String, String> params = new HashMap<>();
                params.put("Authorization", UserContext.getInstance().getCurrentUser().getToken());
                params.put("app","zhongcaomei");
                params.put("app-version", UserContext.getInstance().getVersionName());
                return params;
            }
        };
        objRequest.setTag(tag);
        UserContext.getInstance().getmRequestQueue().add(objRequest);
    }

    /**
     * 更新用户的信息，
     * @param user 需要更新的信息已经设置过了
     * @param listener
     */
    public void updateUser(final User user,final int type, final HttpInterface.onUpdateUserListener listener, String tag) {
        Map<String,String> map=new HashMap<>();
            String url = InterfaceUri.updateUser(user.getId());
        switch (type){
            case 1:
                map.put("nickname",user.getNickname());
                break;
            case 2:
                map.put("background",user.getBackground());
                break;
            case 3:
                map.put("mainBackground",user.getMainBackground());
                break;
            case 4:
                map.put("interests", Utils.getInterestsFrom(user.getInterests()));
                break;
            case 5:
                map.put("headimg",user.getHeadimg());
                break;
            case 6:
                Gson gson=new Gson();
                int len=user.getBackgrounds().size();
                // The backgrounds go out as one JSON array held in a string, because map only
                // holds strings. Two images give "[{...},{...}]", and none give "[]".
                String imagejson="[";
                for(int i=0;i<len;i++){
                    String imagegson=gson.toJson(user.getBackgrounds().get(i));
                    if(i<len-1){
                        imagejson+=imagegson+",";
                    }else{
                        imagejson+=imagegson;
                    }
                }
                imagejson+="]";
                map.put("backgrounds"    ,      imagejson);
                break;

        }
        // Only the field chosen by type is in the body. An unknown type sends "{}".
        JSONObject jsonObject=new JSONObject(map);
            JsonObjectRequest objRequest = new JsonObjectRequest(
                    Request.Method.PUT,
                    url,
                    jsonObject,
                    new Response.Listener<JSONObject>() {
                        @Override
                        public void onResponse(JSONObject response) {
                            //根据返回结果更新当前登录的信息
                            try {
                                // Types 1 to 5 copy the saved value back from the response onto
                                // user. Type 6 does not read backgrounds back, so user keeps the
                                // list it was sent with.
                                switch (type){
                                    case 1:
                                        user.setNickname(response.getString("nickname"));
                                        break;
                                    case 2:
                                        user.setBackground(response.getString("background"));
                                        break;
                                    case 3:
                                        user.setMainBackground(response.getString("mainBackground"));
                                        break;
                                    case 4:
                                        // interests comes back as an array in text form. Removing
                                        // brackets and quotes and splitting on commas turns
                                        // ["a","b"] into {"a","b"}.
                                        user.setInterests(response.getString("interests").replace("[", "").replace("]", "").replace("\"", "").split(","));
                                        break;
                                    case 5:
                                        user.setHeadimg(response.getString("headimg"));
                                        break;
                                }
                                // The current user is replaced before the listener runs, so the
                                // listener sees the updated context.
                                UserContext.getInstance().setCurrentUser(user);

                             Gson gson=new Gson();
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                            listener.onUpdateDone(user,null);
                        }
                    },
                    new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError error) {
                            if(error!=null)
                                listener.onUpdateDone(null,error);
                        }
                    }){
                @Override
                public Map<String, String> getHeaders() throws AuthFailureError {
                    HashMap<String, String> params = new HashMap<>();
                    params.put("Authorization", UserContext.getInstance().getCurrentUser().getToken());
                    params.put("app","zhongcaomei");
                    params.put("app-version", UserContext.getInstance().getVersionName());
                    return params;
                }
            };
            objRequest.setTag(tag);
            UserContext.getInstance().getmRequestQueue().add(objRequest);
    }

    /**
     * 更新用户信息
     * @param jsonObject 函更新的信息已经设置好了
     * @param userid
     * @param listener
     * @param tag
     */
    public void updateUserJsonObject(JSONObject jsonObject, String userid, final HttpInterface.onUpdateUserListener listener, String tag) {
        String url = InterfaceUri.updateUser(userid);
        JsonObjectRequest objRequest = new JsonObjectRequest(
                Request.Method.PUT,
                url,
                jsonObject,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        //根据返回结果更新当前登录的信息
                        User user=UserContext.getInstance().getCurrentUser();
                        // The fields are written in place on the current user object. If a key is
                        // missing, the fields set before it stay changed, and the listener still
                        // gets the user with a null error.
                        try {
                            user.setId(response.getString("id"));
                            user.setHeadimg(response.getString("headimg"));
                            user.setBackground(response.getString("background"));
                            user.setNickname(response.getString("nickname"));
                            user.setGender(response.getString("gender"));
                            user.setMainBackground(response.getString("mainBackground"));
                            user.setCreated_at(response.getString("created_at"));
                            user.setUpdated_at(response.getString("updated_at"));
                            // Any gender other than "female", including "null", is stored as
                            // "male".
                            user.setSex("female".equals(response.getString("gender")) ? "female" : "male");
                            // JSON nulls arrive as the text "null" and are stored as empty
                            // strings.
                            user.setXingzuo("null".equals(response.getString("sign")) ? "" : response.getString("sign"));
                            user.setLocation("null".equals(response.getString("location")) ? "" : response.getString("location"));
                            user.setQianming("null".equals(response.getString("characterSignature")) ? "" : response.getString("characterSignature"));
                            try {
                                // Only the first hobby is kept. ["x","y"] gives "x". hobbies and
                                // interests each have their own try, so a missing key skips only
                                // that field.
                                if (!response.getString("hobbies").equals("null") && !response.getString("hobbies").equals("")) {
                                    String[] strings = response.getString("hobbies").replace("[", "").replace("]", "").replace("\"", "").split(",");
                                    String string = strings[0];
                                    user.setAihao(string);
                                } else {
                                    user.setAihao("");
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                            try {
                                // A null or empty interests value clears the interests to null
                                // instead of leaving an empty array.
                                if (!response.getString("interests").equals("null") && !response.getString("interests").equals("")) {
                                    String[] strings = response.getString("interests").replace("[", "").replace("]", "").replace("\"", "").split(",");
                                    user.setInterests(strings);
                                } else {
                                    user.setInterests(null);
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                            UserContext.getInstance().setCurrentUser(user);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        listener.onUpdateDone(user,null);
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        if(error!=null)
                            listener.onUpdateDone(null,error);
                    }
                }){
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                HashMap<String, String> params = new HashMap<>();
                params.put("Authorization", UserContext.getInstance().getCurrentUser().getToken());
                params.put("app","zhongcaomei");
                params.put("app-version", UserContext.getInstance().getVersionName());
                return params;
            }
        };
        objRequest.setTag(tag);
        UserContext.getInstance().getmRequestQueue().add(objRequest);


    }

    /**
     * 批量更新用户的Backgrounds
     * imageableType user
     * @param imageModelList
     * @param listener
     * @param tag
     */
    public void updateUserBackgrounds(final String userid, List<ImageModel> imageModelList, final HttpInterface.onUploadImagesListenter listener, String tag) {
        String url= InterfaceUri.updateBackgrounds(userid);
        Iterator iterator=imageModelList.iterator();
        // This list is shared by every callback created in this loop, so it must stay final and be
        // created before the loop.
        final ArrayList<ImageModel> result=new ArrayList<ImageModel>();
        final int len=imageModelList.size();
        // The iterator is used only for hasNext(). position indexes the list directly and stops at
        // len. An empty list sends no request and never calls the listener.
        int position=-1;
        while (iterator.hasNext()) {
            position++;
            if(position==len) break;
            Map<String,String> map = new HashMap<String, String>();
            map.put("path", imageModelList.get(position).getPath());
            map.put("width", "" + imageModelList.get(position).getWidth());
            map.put("height", "" + imageModelList.get(position).getHeight());
            map.put("type", imageModelList.get(position).getType());
            map.put("name", imageModelList.get(position).getName());
            map.put("order", "" + imageModelList.get(position).getOrder());
            map.put("imageableId", userid);
            map.put("imageableType", "user");
            try {
                JSONObject jsonObject = new JSONObject(map);
                JsonObjectRequest objRequest = new JsonObjectRequest(
                        Request.Method.POST,
                        url,
                        jsonObject,
                        new Response.Listener<JSONObject>() {
                            @Override
                            public void onResponse(JSONObject response) {
                                //设置images的数据结构对象
                                ImageModel imageModel = new ImageModel();
                                try {
                                    imageModel.setPath(response.getString("path"));
                                    imageModel.setHeight(response.getInt("height"));
                                    // This name is replaced further down by the name returned by
                                    // the server.
                                    imageModel.setName(String.valueOf(System.currentTimeMillis()));
                                    imageModel.setType(response.getString("type"));
                                    imageModel.setWidth(response.getInt("width"));
                                    imageModel.setId(response.getInt("id"));
                                    imageModel.setOrder(response.getInt("order"));
                                    imageModel.setImageableId(Integer.parseInt(userid));
                                    imageModel.setImageableType("user");
                                    imageModel.setName(response.getString("name"));
                                    result.add(imageModel);
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                                // Every request adds one entry to result, on success or on error,
                                // so result.size() reaches len exactly once, after the last
                                // response. Volley delivers responses on the main thread in
                                // completion order, so result follows arrival order, not list
                                // order.
                                if (result.size() == len) {
                                    listener.onUploadDone(result, null);
                                }
                            }
                        },
                        new Response.ErrorListener() {
                            @Override
                            public void onErrorResponse(VolleyError error) {
                                ImageModel imageModel = new ImageModel();
                                // This empty model only counts the failed request so the len check
                                // above can still be reached.
                                result.add(imageModel);
                                if (result.size() == len) {
                                    listener.onUploadDone(null, "更新失败");
                                }
                            }
                        }) {
                    @Override
                    public Map<String, String> getHeaders() throws AuthFailureError {
                        HashMap<String, String> params = new HashMap<>();
                        params.put("Authorization", UserContext.getInstance().getCurrentUser().getToken());
                        params.put("app", "zhongcaomei");
                        params.put("app-version", UserContext.getInstance().getVersionName());
                        return params;
                    }
                };
                // All uploads from one call share the same tag, so cancelling the tag drops the
                // whole batch.
                objRequest.setTag(tag);
                UserContext.getInstance().getmRequestQueue().add(objRequest);

            }catch(Exception e){
                e.printStackTrace();
            }


        }

    }

/**
 * Success sends nothing to the listener. Only an error calls it, with 0.
 */
public void onActivityClick(String id,final HttpInterface.onActivityClickListener listener,String tag){
    final String url=InterfaceUri.getClickActivity(id);
    JsonObjectRequest jsonObjectRequest=new JsonObjectRequest(Request.Method.POST, url, new Response
            .Listener<JSONObject>() {
        @Override
        public void onResponse(JSONObject response) {
        }
    }, new Response.ErrorListener() {
        @Override
        public void onErrorResponse(VolleyError error) {
            listener.onClickDone(0,error);
        }
    }){
        @Override
        public Map<String, String> getHeaders() throws AuthFailureError {
            HashMap<String, String> params = new HashMap<>();
            params.put("Authorization", UserContext.getInstance().getCurrentUser().getToken());
            params.put("app","zhongcaomei");
            params.put("app-version", UserContext.getInstance().getVersionName());
            return params;
        }
    };
    jsonObjectRequest.setTag(tag);
    UserContext.getInstance().getmRequestQueue().add(jsonObjectRequest);

}
}
