/*
 * Abstract Volley request that sends an optional JSON body, attaches auth and app headers, and
 * turns the response bytes into T through the subclass hook doParseNetworkResponse. Volley calls
 * getHeaders and getBody when it builds the request and parseNetworkResponse on a worker thread
 * once bytes arrive. It then calls deliverResponse with the parsed value, while a null parse
 * result or a JSON or charset exception becomes an error instead. Only the constructor without a
 * body wraps the error listener in BaseErrorListener, which logs the error body before forwarding
 * it. All logging goes through Loge, so it is silent unless that switch is on.
 */
package com.evsara.zhongcaomei.utils.filetool;

import com.android.volley.AuthFailureError;
import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.VolleyLog;
import com.android.volley.toolbox.HttpHeaderParser;
import com.evsara.zhongcaomei.UserContext;
import com.evsara.zhongcaomei.utils.base.Loge;

import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 基本请求
 */

public abstract class BaseRequest<T> extends Request<T>
{
    protected Response.Listener<T> mListener;
    private String mRequestBody;
    protected static final String PROTOCOL_CHARSET = "utf-8";
    /**
     * Resolves to "application/json; charset=utf-8", the value sent as Content-Type for every
     * request.
     */
    private static final String PROTOCOL_CONTENT_TYPE =
            String.format("application/json; charset=%s",PROTOCOL_CHARSET);

    /**
     * One map per request; getHeaders writes the same three keys into it on each call, so repeated
     * calls overwrite entries rather than add new ones.
     */
    protected Map<String,String> mHeader = new HashMap<>(1);

    /**
     * Sets no body, so getBody returns null for requests built this way.
     */
    public BaseRequest(int method, String url,Response.Listener<T> listener,
                       Response.ErrorListener err){
        // Only this constructor wraps err, so only its failures pass through BaseErrorListener's
        // logging.
        super(method, url,new BaseErrorListener(err));
        String[] urls = url.split("\\?");
        mListener = listener;
    }


    public BaseRequest(int method, String url, Map<String,String> jsonRequest
            , Response.Listener<T> listener,Response.ErrorListener err){
        super(method, url,err);
        String[] urls = url.split("\\?");
        mListener = listener;
        // The map becomes a flat JSON object: a map with key id and value "5" gives {"id":"5"},
        // with every value staying a string.
        JSONObject jsonObject = new JSONObject(jsonRequest);
        mRequestBody = jsonObject.toString();
    }

    public BaseRequest(int method, String url, JSONObject jsonRequest
            , Response.Listener<T> listener,Response.ErrorListener err)
    {
        super(method, url,err);
        String[] urls = url.split("\\?");
        mListener = listener;
        mRequestBody = jsonRequest.toString();
    }

    @Override
    public Map<String, String> getHeaders() throws AuthFailureError {
        // The token is read from UserContext's current user when Volley asks for headers, not when
        // the request object was built.
        mHeader.put("Authorization",UserContext.getInstance().getCurrentUser().getToken());
        mHeader.put("app", "zhongcaomei");
        mHeader.put("app-version", UserContext.getInstance().getVersionName());
        return mHeader;
    }

    @Override
    protected void deliverResponse(T response) {
        // With no listener the parsed value is simply dropped.
        if(mListener != null){
            mListener.onResponse(response);
        }
    }

    @Override
    protected Response<T> parseNetworkResponse(NetworkResponse response)
    {
        Response<T> volleyResponse = null;
        try {
            // The charset comes from the response's Content-Type header, falling back to utf-8:
            // "text/html; charset=gbk" decodes as gbk, and a header with no charset decodes as
            // utf-8.
            String jsonString = new String(response.data,
                    HttpHeaderParser.parseCharset(response.headers,PROTOCOL_CHARSET));

            T parsed = doParseNetworkResponse(jsonString);
            // A subclass reports an unusable body by returning null, which is turned into an error
            // rather than a success carrying null.
            if (parsed == null)
            {
                volleyResponse = Response.error(new VolleyError("The result is null"));
            }else{
                // The cache entry is built from the response headers, so Volley's cache follows
                // the server's caching headers.
                volleyResponse =Response.success(parsed,
                        HttpHeaderParser.parseCacheHeaders(response));
            }
        } catch (UnsupportedEncodingException e) {
            volleyResponse = Response.error(new ParseError(e));
        } catch (JSONException je){
            volleyResponse = Response.error(new ParseError(je));
        }
        return volleyResponse;
    }

    @Override
    protected VolleyError parseNetworkError(VolleyError volleyError)
    {
        // Default log text, used when the error carries no response body, as with a timeout or
        // lost connection.
        String msg = "请检查网络";
        if(volleyError != null&&volleyError.networkResponse != null&&volleyError.networkResponse.data!=null){
            // Decoded with the platform default charset, unlike BaseErrorListener, which asks for
            // utf-8.
            msg = new String(volleyError.networkResponse.data);
        }
        Loge.e("Volley",msg);
        // Only logs here; the error passed on is whatever Volley's default parseNetworkError
        // returns.
        return super.parseNetworkError(volleyError);
    }

    /**
     * 解析response
     * @param jsonString 请求的结果
     * @throws UnsupportedEncodingException
     */
    protected abstract T doParseNetworkResponse(String jsonString)
            throws UnsupportedEncodingException, JSONException;

    /**
     * 记录错误信息并转发给原监听器
     */
    private static class BaseErrorListener implements Response.ErrorListener{

        /**
         * Listener to forward to; when null, errors are only logged.
         */
        Response.ErrorListener errorListener;

        public BaseErrorListener(Response.ErrorListener errorListener){
            this.errorListener = errorListener;
        }

        @Override
        public void onErrorResponse(VolleyError error)
        {
            // Logs only when there is a non-empty response body to show.
            if(error != null&&error.networkResponse != null&&error.networkResponse.data!=null&&error.networkResponse.data.length>0){
                String msg = null;
                try {
                    msg = new String(error.networkResponse.data,PROTOCOL_CHARSET);
                    Loge.e("baseRequest",msg);
                } catch (UnsupportedEncodingException e) {
                    Loge.e("baseRequestNoUTF8",new String(error.networkResponse.data));
                }
            }else if(error == null){
                String data = "error is null";
                // A null error is replaced, so the forwarded listener always gets a VolleyError
                // whose networkResponse holds the bytes of "error is null".
                error = new VolleyError(new NetworkResponse(data.getBytes()));
            }
            if(errorListener != null)
            {
                errorListener.onErrorResponse(error);
            }
        }
    }

    @Override
    public byte[] getBody(){

        byte[] bytes = null;
        try{
            // A null body means Volley sends no bytes.
            if (mRequestBody == null)
                bytes = null;
            else
                bytes = mRequestBody.getBytes(PROTOCOL_CHARSET);
        }catch (Exception e){
            VolleyLog.wtf("Unsupported Encoding while trying to get the bytes of %s using %s",
                    mRequestBody, PROTOCOL_CHARSET);
            // Fallback encodes with the platform default charset.
            bytes = mRequestBody.getBytes();
        }
        return bytes;
    }

    @Override
    public String getPostBodyContentType(){

        // The POST-specific variants route to the general content type and body, so both Volley
        // paths send the same JSON.
        return getBodyContentType();
    }

    @Override
    public byte[] getPostBody(){

        return getBody();
    }

    @Override
    public String getBodyContentType() {

        return PROTOCOL_CONTENT_TYPE;
    }
}
