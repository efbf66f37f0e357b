/*
 * Builds and queues the app's authenticated trade HTTP calls with Volley, covering orders, payment
 * info, addresses, goods, shopping carts, collections and coupons. Each request method gets a URL
 * from InterfaceUri and wraps a StringRequest, JsonObjectRequest or JsonArrayRequest whose
 * getHeaders adds the current user's token plus app name and version headers. It then adds the
 * request to the queue held by UserContext, with the caller's tag on every request except the one
 * from postSetDefaultAddress. Results come back only through the listener passed in: success
 * handlers turn the JSON into models such as Order, Goods, Address or Coupon, and error handlers
 * pass the VolleyError on with a null or false result. Apart from its lazily created single
 * instance the class holds no state, so calls need no set order.
 */
package com.evsara.zhongcaomei.trade.request;

import android.text.TextUtils;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.google.gson.Gson;
import com.evsara.zhongcaomei.UserContext;
import com.evsara.zhongcaomei.model.Address;
import com.evsara.zhongcaomei.model.Coupon;
import com.evsara.zhongcaomei.model.Goods;
import com.evsara.zhongcaomei.model.ImageModel;
import com.evsara.zhongcaomei.model.Norms;
import com.evsara.zhongcaomei.model.Order;
import com.evsara.zhongcaomei.model.Shoppingcart;
import com.evsara.zhongcaomei.utils.InterfaceUri;
import com.evsara.zhongcaomei.utils.base.Loge;
import com.evsara.zhongcaomei.utils.filetool.HttpInterface;
import com.evsara.zhongcaomei.utils.filetool.JsonArrayRequest;
import com.evsara.zhongcaomei.utils.filetool.JsonObjectRequest;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Http请求
 */
public class TradeRequest {

    /**
     * The one shared instance; it stays null until getInstance runs for the first time.
     */
    private static TradeRequest instance = null;
    public static final String USERREQUEST="user_request";
    public static final String INDEXREQUEST="index_request";
    public static final String DETAILREQUEST="detail_request";

    /**
     * Private, so the only way to get an instance is through getInstance.
     */
    private TradeRequest(){

    }

    /**
     * Creates the instance on the first call and returns that same object afterwards; since it
     * carries no per-call state, every caller can share it.
     */
    public static TradeRequest getInstance(){
        if(instance==null){
            instance=new TradeRequest();
        }
        return instance;
    }

    //确认收货
    public void postConfirmReceipt(String scid, final HttpInterface.onFeedBackListener listener, String tag){
        // The scid argument is handed to InterfaceUri.confirmReceipt to build the URL, and the
        // POST carries no JSON body.
        String url=InterfaceUri.confirmReceipt(scid);
        JsonObjectRequest jsonObjectRequest=new JsonObjectRequest(Request.Method.POST, url,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        // The reply is only logged; any JSON object reply counts as success and
                        // reaches the listener as true with a null error.
                        Loge.i("TAG", "-->postConfirmReceipt " + response.toString());
                        listener.onFeedBackDone(true,null);
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Loge.i("TAG", "-->postConfirmReceipt " + error.toString());
                // Network failures, non-success HTTP statuses and replies that are not valid JSON
                // all arrive here, and the listener sees false together with the error.
                listener.onFeedBackDone(false,error);
            }
        })
        {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                // Volley calls getHeaders when it sends the request, so the token and version are
                // read at that moment, not when the request was built; getCurrentUser must return
                // a user by then.
                Map<String, String> headers = new HashMap<String, String>();
                headers.put("Authorization", UserContext.getInstance().getCurrentUser().getToken());
                headers.put("app", "zhongcaomei");
                headers.put("app-version", UserContext.getInstance().getVersionName());
                return headers;
            }
        };
        // The tag lets the caller cancel this request, along with any others carrying the same
        // tag, through the shared queue.
        jsonObjectRequest.setTag(tag);
        // Adding to the queue starts the call asynchronously; the method returns at once and the
        // outcome arrives only through the listener.
        UserContext.getInstance().getmRequestQueue().add(jsonObjectRequest);
    }

    //取消订单
    public void postCancelOrder(String oid, final HttpInterface.onFeedBackListener listener, String tag){
        // Only the order id shapes this request; like postConfirmReceipt it POSTs without a body
        // and treats any JSON object reply as success.
        String url=InterfaceUri.cancelOrder(oid);
        JsonObjectRequest jsonObjectRequest=new JsonObjectRequest(Request.Method.POST, url,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        // The reply content is logged but not inspected.
                        Loge.i("TAG", "-->postCancelOrder " + response.toString());
                        listener.onFeedBackDone(true,null);
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Loge.i("TAG", "-->postCancelOrder " + error.toString());
                // A failure leaves the order untouched on the client side; the listener alone
                // decides how to report it.
                listener.onFeedBackDone(false,error);
            }
        })
        {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                // The same three headers go on every request in this class: the token, the fixed
                // app name and the version name from UserContext.
                Map<String, String> headers = new HashMap<String, String>();
                headers.put("Authorization", UserContext.getInstance().getCurrentUser().getToken());
                headers.put("app", "zhongcaomei");
                headers.put("app-version", UserContext.getInstance().getVersionName());
                return headers;
            }
        };
        // Tagging happens before queuing so a cancel by tag can also reach a request that has not
        // started yet.
        jsonObjectRequest.setTag(tag);
        UserContext.getInstance().getmRequestQueue().add(jsonObjectRequest);
    }

    //获取订单列表
    public void getOrders(int action,int page,final TradeInterface.OnGetOrdersListener listener,String tag){
        // Pages count from 1 and hold 10 orders each: page 1 gives skip 0 and page 3 gives skip
        // 20, while page 0 or below gives a negative skip.
        int skip=(page-1)*10;
        // action is passed to InterfaceUri.getOrderList together with skip; this method does not
        // check its value.
        String url=InterfaceUri.getOrderList(skip,action);
        JsonObjectRequest jsonObjectRequest=new JsonObjectRequest(Request.Method.GET, url,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject result) {
                        // The list starts empty and is always handed to the listener, so a reply
                        // without a data array yields an empty list rather than an error.
                        List<Order> orders=new ArrayList<>();
                        // One Gson instance serves every nested good and norm in this reply.
                        Gson gson=new Gson();
                        try {
                            // The orders sit in the reply's data array; if that key is missing the
                            // outer catch skips the loop entirely.
                            JSONArray res=result.getJSONArray("data");
                            Loge.i("TAG","-->res "+res.toString());
                            int len=res.length();
                            for (int i = 0; i <len ; i++) {
                                // The Order is created before parsing and added after the inner
                                // try, so a record that throws midway is still added, holding only
                                // the fields set before the failing key.
                                Order order=new Order();
                                try {
                                    JSONObject ob=res.getJSONObject(i);
                                    order.setOid(ob.getString("oid"));
                                    order.setDiscount(ob.getDouble("discount"));
                                    order.setPrice(ob.getDouble("price"));
                                    order.setAddress(ob.getString("address"));
                                    order.setPaid(ob.getBoolean("paid"));
                                    order.setPaid_at(ob.getString("paid_at"));
                                    order.setPayId(ob.getString("payId"));
                                    order.setPayType(ob.getString("payType"));
                                    // Android's org.json returns the text null for a JSON null and
                                    // getDouble would throw on it, so this guard leaves goodprice
                                    // at the Order's default when it is empty or null instead of
                                    // ending the record.
                                    if(!TextUtils.isEmpty(ob.getString("goodprice"))&&!"null".equals(ob.getString("goodprice"))){
                                        order.setGoodprice(ob.getDouble("goodprice"));
                                    }
                                    // shipment uses the same guard, so an empty or null value also
                                    // keeps the default.
                                    if(!TextUtils.isEmpty(ob.getString("shipment"))&&!"null".equals(ob.getString("shipment"))){
                                        order.setShipment(ob.getDouble("shipment"));
                                    }
                                    order.setId(ob.getInt("id"));
                                    // An empty or null couponId is stored as 0, and state below
                                    // follows the same rule.
                                    if(!TextUtils.isEmpty(ob.getString("couponId"))&&!"null".equals(ob.getString("couponId"))){
                                        order.setCouponId(ob.getInt("couponId"));
                                    }else{
                                        order.setCouponId(0);
                                    }
                                    if(!TextUtils.isEmpty(ob.getString("state"))&&!"null".equals(ob.getString("state"))){
                                        order.setState(ob.getInt("state"));
                                    }else{
                                        order.setState(0);
                                    }
                                    order.setCreated_at(ob.getString("created_at"));
                                    order.setUpdated_at(ob.getString("updated_at"));

                                    // Each order carries its cart lines in the shoppingcart array;
                                    // if that array is missing, the throw ends this record after
                                    // its header fields.
                                    ArrayList<Shoppingcart> scs=new ArrayList<Shoppingcart>();
                                    JSONArray searry = ob.getJSONArray("shoppingcart");
                                    int slen = searry.length();
                                    if (slen > 0) {
                                        for (int y = 0; y < slen; y++) {
                                            JSONObject sob = searry.getJSONObject(y);
                                            Shoppingcart sc = new Shoppingcart();
                                            // good and norm are nested objects mapped whole by
                                            // Gson, and their ids are then copied to goodId and
                                            // normId; if either object is missing, the throw
                                            // abandons the remaining lines and setShoppingcarts is
                                            // never called.
                                            Goods goods = gson.fromJson(sob.getJSONObject("good").toString(), Goods.class);
                                            Norms norms = gson.fromJson(sob.getJSONObject("norm").toString(), Norms.class);
                                            sc.setGoods(goods);
                                            sc.setNorms(norms);
                                            sc.setGoodId(goods.getId());
                                            sc.setNormId(norms.getId());
                                            sc.setId(sob.getInt("id"));
                                            sc.setCount(sob.getInt("count"));
                                            sc.setExpressId(sob.getString("expressId"));
                                            // expressCode and state fall back to 0 when empty or
                                            // null, just as the order-level fields do.
                                            if(!TextUtils.isEmpty(sob.getString("expressCode"))&&!"null".equals(sob.getString("expressCode"))){
                                                sc.setExpressCode(sob.getInt("expressCode"));
                                            }else{
                                                sc.setExpressCode(0);
                                            }
                                            if(!TextUtils.isEmpty(sob.getString("state"))&&!"null".equals(sob.getString("state"))){
                                                sc.setState(sob.getInt("state"));
                                            }else{
                                                sc.setState(0);
                                            }

                                            sc.setCreated_at(sob.getString("created_at"));
                                            sc.setUpdated_at(sob.getString("updated_at"));
                                            scs.add(sc);
                                        }
                                    }
                                    // Reached only when every cart line parsed; otherwise the
                                    // order keeps no shoppingcarts list at all.
                                    order.setShoppingcarts(scs);
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                                // Sits outside the inner try, so it runs whether or not the record
                                // parsed fully.
                                orders.add(order);
                            }
                        } catch (JSONException e1) {
                            e1.printStackTrace();
                        }
                        // Success always reports a non-null list and a null error, even when some
                        // or all records failed to parse.
                        listener.done(orders, null);
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Loge.i("TAG", "-->error " + error.toString());
                // On a Volley error the list is null, which lets the listener tell a failure from
                // an empty page.
                listener.done(null,error);
            }
        }){
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                Map<String, String> headers = new HashMap<String, String>();
                headers.put("Authorization", UserContext.getInstance().getCurrentUser().getToken());
                headers.put("app", "zhongcaomei");
                headers.put("app-version", UserContext.getInstance().getVersionName());
                return headers;
            }
        };
        jsonObjectRequest.setTag(tag);
        UserContext.getInstance().getmRequestQueue().add(jsonObjectRequest);
    }

    //从订单列表中再次支付
    public void payfromlist(String orderid,final TradeInterface.OnGetPayInfoListener listener,String tag){
        // The order id goes to InterfaceUri.payFromOrderlist, and a StringRequest is used because
        // the reply body is passed on as raw text.
        String url=InterfaceUri.payFromOrderlist(orderid);
        StringRequest stringRequest = new StringRequest(Request.Method.POST, url,
                new com.android.volley.Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        // The raw string goes to the listener unparsed; reading payment data out
                        // of it is left to the caller.
                        listener.done(response, null);
                    }
                }, new com.android.volley.Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Only failures are logged here; a successful reply is not.
                Loge.i("TAG", "-->payfromlist " + error.toString());
                listener.done(null,error);
            }
        }) {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                Map<String, String> headers = new HashMap<String, String>();
                // The token is required here as everywhere else; without a current user,
                // getHeaders cannot run.
                headers.put("Authorization", UserContext.getInstance().getCurrentUser().getToken());
                headers.put("app", "zhongcaomei");
                headers.put("app-version", UserContext.getInstance().getVersionName());
                return headers;
            }
        };
        stringRequest.setTag(tag);
        UserContext.getInstance().getmRequestQueue().add(stringRequest);
    }

    //获取ping++信息
    public void getPingppMsg(String paytype,String orderid, final TradeInterface.OnGetPayInfoListener listener,String tag) {
        // Both the pay type and the order id feed the URL, sent as a GET with no body.
        String url=InterfaceUri.getPingppMsg(paytype,orderid);
        StringRequest stringRequest = new StringRequest(Request.Method.GET, url,
                new com.android.volley.Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        // Uses the same OnGetPayInfoListener as payfromlist, so the caller
                        // receives raw reply text from either path.
                        listener.done(response, null);
                    }
                }, new com.android.volley.Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Loge.i("TAG", "-->getPingppMsg " + error.toString());
                listener.done(null,error);
            }
        }) {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                Map<String, String> headers = new HashMap<String, String>();
                headers.put("Authorization", UserContext.getInstance().getCurrentUser().getToken());
                headers.put("app", "zhongcaomei");
                headers.put("app-version", UserContext.getInstance().getVersionName());
                return headers;
            }
        };
        stringRequest.setTag(tag);
        UserContext.getInstance().getmRequestQueue().add(stringRequest);
    }

    //从购物车下订单获取订单号
    public void postGoodsForOrder(JSONObject jsonObject,final TradeInterface.OnGetOrderListener listener,String tag){
        // The caller's JSON object is posted as the request body, and the reply is read as one
        // order object, not a data-wrapped list.
        String url=InterfaceUri.postaOrder;
        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(Request.Method.POST, url,jsonObject,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        Loge.i("TAG", "-->postGoodsForOrder " + response.toString());
                        Gson gson=new Gson();
                        // A null reply is reported as a failure with a freshly made VolleyError
                        // that carries no network response.
                        if(response!=null){
                            // Fields are read in the same order and with the same empty-or-null
                            // guards as in getOrders; if a key is missing, the fields already set
                            // are kept.
                            Order order=new Order();
                            try {
                                JSONObject ob=response;
                                order.setOid(ob.getString("oid"));
                                order.setDiscount(ob.getDouble("discount"));
                                order.setPrice(ob.getDouble("price"));
                                order.setAddress(ob.getString("address"));
                                order.setPaid(ob.getBoolean("paid"));
                                order.setPaid_at(ob.getString("paid_at"));
                                order.setPayId(ob.getString("payId"));
                                order.setPayType(ob.getString("payType"));
                                if(!TextUtils.isEmpty(ob.getString("goodprice"))&&!"null".equals(ob.getString("goodprice"))){
                                    order.setGoodprice(ob.getDouble("goodprice"));
                                }
                                if(!TextUtils.isEmpty(ob.getString("shipment"))&&!"null".equals(ob.getString("shipment"))){
                                    order.setShipment(ob.getDouble("shipment"));
                                }
                                order.setId(ob.getInt("id"));
                                if(!TextUtils.isEmpty(ob.getString("couponId"))&&!"null".equals(ob.getString("couponId"))){
                                    order.setCouponId(ob.getInt("couponId"));
                                }else{
                                    order.setCouponId(0);
                                }
                                if(!TextUtils.isEmpty(ob.getString("state"))&&!"null".equals(ob.getString("state"))){
                                    order.setState(ob.getInt("state"));
                                }else{
                                    order.setState(0);
                                }
                                order.setCreated_at(ob.getString("created_at"));
                                order.setUpdated_at(ob.getString("updated_at"));

                                // Cart lines are read exactly as in getOrders, including the
                                // fallbacks to 0 for expressCode and state.
                                ArrayList<Shoppingcart> scs=new ArrayList<Shoppingcart>();
                                JSONArray searry = ob.getJSONArray("shoppingcart");
                                int slen = searry.length();
                                if (slen > 0) {
                                    for (int y = 0; y < slen; y++) {
                                        JSONObject sob = searry.getJSONObject(y);
                                        Shoppingcart sc = new Shoppingcart();
                                        Goods goods = gson.fromJson(sob.getJSONObject("good").toString(), Goods.class);
                                        Norms norms = gson.fromJson(sob.getJSONObject("norm").toString(), Norms.class);
                                        sc.setGoods(goods);
                                        sc.setNorms(norms);
                                        sc.setGoodId(goods.getId());
                                        sc.setNormId(norms.getId());
                                        sc.setId(sob.getInt("id"));
                                        sc.setCount(sob.getInt("count"));
                                        sc.setExpressId(sob.getString("expressId"));
                                        if(!TextUtils.isEmpty(sob.getString("expressCode"))&&!"null".equals(sob.getString("expressCode"))){
                                            sc.setExpressCode(sob.getInt("expressCode"));
                                        }else{
                                            sc.setExpressCode(0);
                                        }
                                        if(!TextUtils.isEmpty(sob.getString("state"))&&!"null".equals(sob.getString("state"))){
                                            sc.setState(sob.getInt("state"));
                                        }else{
                                            sc.setState(0);
                                        }

                                        sc.setCreated_at(sob.getString("created_at"));
                                        sc.setUpdated_at(sob.getString("updated_at"));
                                        scs.add(sc);
                                    }
                                }
                                order.setShoppingcarts(scs);
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                            // Reached after the try whether or not parsing failed, so success is
                            // reported even for a partly filled Order.
                            listener.done(order,null );
                        }else{
                            // This bare error lets the listener treat a null reply like any other
                            // failure.
                            VolleyError volleyError=new VolleyError();
                            listener.done(null, volleyError);
                        }

                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Loge.i("TAG", "-->postGoodsForOrder " + error.toString());
                listener.done(null,error);
            }
        }) {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                Map<String, String> headers = new HashMap<String, String>();
                headers.put("Authorization", UserContext.getInstance().getCurrentUser().getToken());
                headers.put("app", "zhongcaomei");
                headers.put("app-version", UserContext.getInstance().getVersionName());
                return headers;
            }
        };
        jsonObjectRequest.setTag(tag);
        UserContext.getInstance().getmRequestQueue().add(jsonObjectRequest);
    }

    /**************************地址接口************************************/
    /**
     * @param methed 1 增加地址, 2 修改地址
     * @param address
     * @param listener
     */
    public void postAddress(int methed,JSONObject address,final TradeInterface.OnPostAddressListener listener,String tag){
        //action= 1 增加地址 2修改地址
        String url=InterfaceUri.postAddress;
        // Volley's Request.Method.POST is 1 and PUT is 2, matching the 1 add / 2 update values in
        // the doc comment. For PUT the id inside the address body picks the URL, so id 15 gives
        // updateAddress("15"); if id is absent the exception is logged and the request goes out as
        // PUT to the create URL.
        if(methed==Request.Method.PUT){
            try {
                url=InterfaceUri.updateAddress(address.getString("id"));
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        // The same JSON object serves as the request body and, for updates, as the source of the
        // id; any method other than PUT keeps the create URL.
        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(methed, url,address,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        // The response body is the saved address, with its id.
                        Address address=new Gson().fromJson(response.toString(),Address.class);
                        // The listener gets the Address as Gson mapped it from the reply; fields
                        // the reply lacks stay at their defaults.
                        listener.done(address,null);
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // No logging on failure; the error goes straight to the listener with a null
                // address.
                listener.done(null,error);
            }
        }) {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                Map<String, String> headers = new HashMap<String, String>();
                headers.put("Authorization", UserContext.getInstance().getCurrentUser().getToken());
                headers.put("app", "zhongcaomei");
                headers.put("app-version", UserContext.getInstance().getVersionName());
                return headers;
            }
        };
        jsonObjectRequest.setTag(tag);
        UserContext.getInstance().getmRequestQueue().add(jsonObjectRequest);
    }


    public void deleteAddress(String addressid,final HttpInterface.onFeedBackListener listener,String tag) {
        // The address id goes to InterfaceUri.deleteAddress, and the DELETE is sent without a
        // body.
        String url = InterfaceUri.deleteAddress(addressid);
        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(Request.Method.DELETE, url,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        // The reply content is ignored; reaching this handler is itself the
                        // success signal.
                        listener.onFeedBackDone(true, null);
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                listener.onFeedBackDone(false, error);
            }
        }){
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                Map<String, String> headers = new HashMap<String, String>();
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
     * 获取所有地址
     * @param listener
     */
    public void getAddressList(final TradeInterface.OnGetAddressesListener listener,String tag) {
        // The list URL is a fixed value, so no argument shapes this request.
        String url=InterfaceUri.getAddresses;
        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(Request.Method.GET, url,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        if(response!=null){
                            // Addresses come from the data array of the reply; the list is
                            // delivered even if data is missing or an element fails, because the
                            // two catches only stop it from filling further.
                            List<Address> addresses=new ArrayList<Address>();
                            try {
                                JSONArray res=response.getJSONArray("data");
                                Gson gson=new Gson();
                                try {
                                    // res.get sits in its own try: if it throws, the loop ends and
                                    // the addresses read so far are kept.
                                    for (int i = 0; i <res.length() ; i++) {
                                        // Each element is turned back into text and mapped whole
                                        // by Gson into an Address.
                                        Address address=gson.fromJson(res.get(i).toString(),Address.class);
                                        addresses.add(address);
                                    }
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }

                            listener.done(addresses,null);
                        }else{
                            // A null reply becomes a bare VolleyError, so the listener gets either
                            // a list or an error, never both.
                            VolleyError volleyError=new VolleyError();
                            listener.done(null, volleyError);
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // The error is passed on unlogged with a null list.
                listener.done(null, error);
            }
        }){
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                Map<String, String> headers = new HashMap<String, String>();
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
     *获取默认地址
     */
    public void getDefaultAddress(String userid, final TradeInterface.OnPostAddressListener listener,String tag){
        // The default-address URL is a fixed value, and the reply is expected as a JSON array.
        String url=InterfaceUri.getDefaultAddress;
        JsonArrayRequest jsonArrayRequest=new JsonArrayRequest(Request.Method.GET, url,
                new Response.Listener<JSONArray>() {
                    @Override
                    public void onResponse(JSONArray response) {
                        // A null or empty array is reported as a failure with a bare VolleyError,
                        // so an empty reply and a network error both reach the listener with a
                        // null address.
                        if(response!=null&&response.length()>0){
                            // Starts as a blank Address, so if reading the first element throws,
                            // the listener still gets this blank object as success.
                            Address address=new Address();
                            Gson gson=new Gson();
                            try {
                                // Only the first element is used; any further entries are ignored.
                                address=gson.fromJson(response.get(0).toString(),Address.class);
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                            listener.done(address,null);
                        }else{
                            VolleyError volleyError=new VolleyError();
                            listener.done(null, volleyError);
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                listener.done(null,error);
            }
        })
        {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                Map<String, String> headers = new HashMap<String, String>();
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
     * 设置默认地址
     * @param listener
     */
    public void postSetDefaultAddress(String userid, String addressid,final HttpInterface.onFeedBackListener listener){
        // Both the user id and the address id go to InterfaceUri.setDefaultAddress to build the
        // URL, and the POST carries no body.
        String url=InterfaceUri.setDefaultAddress(userid, addressid);
        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(Request.Method.POST, url,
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
        }){
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                // Headers are built the same way here even though this method takes no tag.
                Map<String, String> headers = new HashMap<String, String>();
                headers.put("Authorization", UserContext.getInstance().getCurrentUser().getToken());
                headers.put("app", "zhongcaomei");
                headers.put("app-version", UserContext.getInstance().getVersionName());
                return headers;
            }
        };
        // No tag is set on this request, so cancelling by tag does not affect it.
        UserContext.getInstance().getmRequestQueue().add(jsonObjectRequest);
    }

    //根据ID获取商品信息
    public void getGoodsByid(final String id, final TradeInterface.OnGetGoodsByidListener listener,String tag){
        // The good id alone picks the URL, and both are logged before sending.
        String url= InterfaceUri.getGoodsById(id);
        Loge.i("TAG",  "-->getgood " +id+" "+ url);
        JsonArrayRequest jsonArrayRequest=new JsonArrayRequest(Request.Method.GET, url,
                new Response.Listener<JSONArray>() {
                    @Override
                    public void onResponse(JSONArray jsonArray) {
                        Loge.i("TAG", "-->getgood " + jsonArray.toString());
                        // Created up front and always delivered: an empty array makes
                        // getJSONObject(0) throw, so the listener gets a blank Goods with a null
                        // error.
                        Goods good=new Goods();
                        Gson gson=new Gson();
                        try{
                            // Only the first object of the array is read, and a missing key stops
                            // every field after it, including norms and thumnail.
                            good.setName(jsonArray.getJSONObject(0).getString("name"));
                            good.setType(jsonArray.getJSONObject(0).getString("type"));
                            good.setPrice(jsonArray.getJSONObject(0).getDouble("price"));
                            good.setOriginalPrice(jsonArray.getJSONObject(0).getDouble("originalPrice"));
                            // Only the literal null text is checked here: a JSON null shipment
                            // becomes 0, while an empty string would still make getDouble throw.
                            if(!("null".equals(jsonArray.getJSONObject(0).getString("shipment")))){
                                good.setShipment(jsonArray.getJSONObject(0).getDouble("shipment"));
                            }else{
                                good.setShipment(0);
                            }
                            good.setActive(jsonArray.getJSONObject(0).getBoolean("active"));
                            good.setHtml(jsonArray.getJSONObject(0).getString("html"));
                            good.setNote(jsonArray.getJSONObject(0).getString("note"));
                            good.setId(jsonArray.getJSONObject(0).getInt("id"));
                            good.setStoreId(jsonArray.getJSONObject(0).getString("storeId"));
                            // iscollection is optional; when absent the Goods keeps its default
                            // flag.
                            if(jsonArray.getJSONObject(0).has("iscollection")){
                                good.setIscollection(jsonArray.getJSONObject(0).getBoolean("iscollection"));
                            }
                            // Norms have their own try, so a missing norms array is logged and
                            // parsing goes on to the thumbnail; setNorms runs only once every
                            // element has been read.
                            List<Norms> normses=new ArrayList<Norms>();
                            try {
                                JSONArray normArray=jsonArray.getJSONObject(0).getJSONArray("norms");
                                int len=normArray.length();
                                for(int j=0;j<len;j++){
                                    Norms norms=gson.fromJson(normArray.get(j).toString(),Norms.class);
                                    normses.add(norms);
                                }
                                good.setNorms(normses);
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }

                            // The thumnail object is copied by hand into an ImageModel with path,
                            // width, height and type; a missing key here leaves the thumbnail
                            // unset.
                            ImageModel thumnailObject=new ImageModel();
                            JSONObject icon= jsonArray.getJSONObject(0).getJSONObject("thumnail");
                            thumnailObject.setPath(icon.getString("path"));
                            thumnailObject.setWidth(icon.getInt("width"));
                            thumnailObject.setHeight(icon.getInt("height"));
                            thumnailObject.setType(icon.getString("type"));
                            good.setThumnail(thumnailObject);
                        }catch(JSONException ex){
                            ex.printStackTrace();
                        }
                        // Reached whether or not parsing failed, with a null error either way.
                        listener.done(good,null);
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                listener.done(null,error);
            }
        }){
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                Map<String, String> headers = new HashMap<String, String>();
                headers.put("Authorization", UserContext.getInstance().getCurrentUser().getToken());
                headers.put("app", "zhongcaomei");
                headers.put("app-version", UserContext.getInstance().getVersionName());
                return headers;
            }
        };
        jsonArrayRequest.setTag(tag);
        UserContext.getInstance().getmRequestQueue().add(jsonArrayRequest);
    }

    //获取商品列表
    public void getGoodList(int page,final TradeInterface.OnGetGoodsListListener listener,String tag ){
        // Pages hold 10 goods: page 2 asks from skip 10 and page 4 from skip 30.
        int skip=(page-1)*10;
        String url= InterfaceUri.getGoods(skip);
        JsonArrayRequest jsonArrayRequest=new JsonArrayRequest(Request.Method.GET, url,
                new Response.Listener<JSONArray>() {
                    @Override
                    public void onResponse(JSONArray jsonArray) {
                        int n=jsonArray.length();
                        List<Goods> goodses=new ArrayList<Goods>();
                        Gson gson=new Gson();
                        // Each element has its own try and is added only at its end, so a good
                        // with a missing required key is dropped while the others are kept.
                        for (int i = 0; i <n ; i++) {
                            try{
                                Goods good=new Goods();
                                good.setName(jsonArray.getJSONObject(i).getString("name"));
                                good.setType(jsonArray.getJSONObject(i).getString("type"));
                                good.setPrice(jsonArray.getJSONObject(i).getDouble("price"));
                                good.setOriginalPrice(jsonArray.getJSONObject(i).getDouble("originalPrice"));
                                // JSON null shipment becomes 0, the same rule as in getGoodsByid.
                                if(!("null".equals(jsonArray.getJSONObject(i).getString("shipment")))){
                                    good.setShipment(jsonArray.getJSONObject(i).getDouble("shipment"));
                                }else{
                                    good.setShipment(0);
                                }
                                good.setActive(jsonArray.getJSONObject(i).getBoolean("active"));
                                good.setHtml(jsonArray.getJSONObject(i).getString("html"));
                                good.setNote(jsonArray.getJSONObject(i).getString("note"));
                                good.setId(jsonArray.getJSONObject(i).getInt("id"));
                                good.setStoreId(jsonArray.getJSONObject(i).getString("storeId"));
                                if(jsonArray.getJSONObject(i).has("iscollection")){
                                    good.setIscollection(jsonArray.getJSONObject(i).getBoolean("iscollection"));
                                }

                                // A norms failure is absorbed here and the good is still added,
                                // just without norms.
                                List<Norms> normses=new ArrayList<Norms>();
                                try {
                                    JSONArray normArray=jsonArray.getJSONObject(i).getJSONArray("norms");
                                    int len=normArray.length();
                                    for(int j=0;j<len;j++){
                                        Norms norms=gson.fromJson(normArray.get(j).toString(),Norms.class);
                                        normses.add(norms);
                                    }
                                    good.setNorms(normses);
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }

                                // A missing thumnail, unlike missing norms, throws to the outer
                                // catch and drops the whole good.
                                ImageModel thumnailObject=new ImageModel();
                                JSONObject icon= jsonArray.getJSONObject(i).getJSONObject("thumnail");
                                thumnailObject.setPath(icon.getString("path"));
                                thumnailObject.setWidth(icon.getInt("width"));
                                thumnailObject.setHeight(icon.getInt("height"));
                                thumnailObject.setType(icon.getString("type"));
                                good.setThumnail(thumnailObject);

                                goodses.add(good);
                            }catch(JSONException ex){
                                ex.printStackTrace();
                            }
                        }

                        // The list holds only goods that parsed fully apart from norms, and it may
                        // be empty.
                        listener.done(goodses,null);
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // On failure the list is null, never empty.
                listener.done(null,error);
            }
        }){
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                Map<String, String> headers = new HashMap<String, String>();
                headers.put("Authorization", UserContext.getInstance().getCurrentUser().getToken());
                headers.put("app", "zhongcaomei");
                headers.put("app-version", UserContext.getInstance().getVersionName());
                return headers;
            }
        };
        jsonArrayRequest.setTag(tag);
        UserContext.getInstance().getmRequestQueue().add(jsonArrayRequest);
    }


    //搜索商品列表
    public void searchGoodList(String searchText,int page,final TradeInterface.OnGetGoodsListListener listener,String tag ){
        // Uses the same 10-per-page skip, and InterfaceUri.searchGood builds the URL from the
        // search text and skip.
        int skip=(page-1)*10;
        String url= InterfaceUri.searchGood(searchText,skip);
        JsonArrayRequest jsonArrayRequest=new JsonArrayRequest(Request.Method.GET, url,
                new Response.Listener<JSONArray>() {
                    @Override
                    public void onResponse(JSONArray jsonArray) {
                        int n=jsonArray.length();
                        List<Goods> goodses=new ArrayList<Goods>();
                        Gson gson=new Gson();
                        for (int i = 0; i <n ; i++) {
                            try{
                                Goods good=new Goods();
                                // Parsing mirrors getGoodList except that iscollection is not
                                // read, so search results keep the Goods default for it.
                                good.setName(jsonArray.getJSONObject(i).getString("name"));
                                good.setType(jsonArray.getJSONObject(i).getString("type"));
                                good.setPrice(jsonArray.getJSONObject(i).getDouble("price"));
                                good.setOriginalPrice(jsonArray.getJSONObject(i).getDouble("originalPrice"));
                                if(!("null".equals(jsonArray.getJSONObject(i).getString("shipment")))){
                                    good.setShipment(jsonArray.getJSONObject(i).getDouble("shipment"));
                                }else{
                                    good.setShipment(0);
                                }
                                good.setActive(jsonArray.getJSONObject(i).getBoolean("active"));
                                good.setHtml(jsonArray.getJSONObject(i).getString("html"));
                                good.setNote(jsonArray.getJSONObject(i).getString("note"));
                                good.setId(jsonArray.getJSONObject(i).getInt("id"));
                                good.setStoreId(jsonArray.getJSONObject(i).getString("storeId"));

                                List<Norms> normses=new ArrayList<Norms>();
                                try {
                                    JSONArray normArray=jsonArray.getJSONObject(i).getJSONArray("norms");
                                    int len=normArray.length();
                                    for(int j=0;j<len;j++){
                                        Norms norms=gson.fromJson(normArray.get(j).toString(),Norms.class);
                                        normses.add(norms);
                                    }
                                    good.setNorms(normses);
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }

                                ImageModel thumnailObject=new ImageModel();
                                JSONObject icon= jsonArray.getJSONObject(i).getJSONObject("thumnail");
                                thumnailObject.setPath(icon.getString("path"));
                                thumnailObject.setWidth(icon.getInt("width"));
                                thumnailObject.setHeight(icon.getInt("height"));
                                thumnailObject.setType(icon.getString("type"));
                                good.setThumnail(thumnailObject);

                                goodses.add(good);
                            }catch(JSONException ex){
                                ex.printStackTrace();
                            }
                        }

                        // Goods that failed a required key or their thumbnail are absent from this
                        // list.
                        listener.done(goodses,null);
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                listener.done(null,error);
            }
        }){
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                Map<String, String> headers = new HashMap<String, String>();
                headers.put("Authorization", UserContext.getInstance().getCurrentUser().getToken());
                headers.put("app", "zhongcaomei");
                headers.put("app-version", UserContext.getInstance().getVersionName());
                return headers;
            }
        };
        jsonArrayRequest.setTag(tag);
        UserContext.getInstance().getmRequestQueue().add(jsonArrayRequest);
    }

    //获取购物车列表
    public void getShoppingcarts(int page,final TradeInterface.OnGetShoppingcartsListener listener,String tag){
        // Cart pages also hold 10 entries: page 1 gives skip 0.
        int skip=(page-1)*10;
        String url=InterfaceUri.getmineShoppingcarts(skip);
        JsonObjectRequest jsonObjectRequest=new JsonObjectRequest(Request.Method.GET, url,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject result) {
                        // Delivered even when empty, so the listener sees an empty list rather
                        // than null when the cart has no lines or data is missing.
                        List<Shoppingcart> shoppingcarts=new ArrayList<Shoppingcart>();
                        Gson gson=new Gson();
                        try {
                            // Cart lines come from the data array of a JSON object reply, unlike
                            // the goods calls, which get a bare array.
                            JSONArray res=result.getJSONArray("data");
                            Loge.i("TAG", "-->res " + res.toString());
                            int slen = res.length();
                            if (slen > 0) {
                                for (int y = 0; y < slen; y++) {
                                    // Each line has its own try: a line missing good, norm, id,
                                    // count or a timestamp is skipped and the rest are still
                                    // listed.
                                    try {
                                        JSONObject sob = res.getJSONObject(y);
                                        Shoppingcart sc = new Shoppingcart();
                                        // Only the goods, norms, ids, count and timestamps are
                                        // read; the express fields and state stay at their
                                        // defaults.
                                        Goods goods = gson.fromJson(sob.getJSONObject("good").toString(), Goods.class);
                                        Norms norms = gson.fromJson(sob.getJSONObject("norm").toString(), Norms.class);
                                        sc.setGoods(goods);
                                        sc.setNorms(norms);
                                        sc.setGoodId(goods.getId());
                                        sc.setNormId(norms.getId());
                                        sc.setId(sob.getInt("id"));
                                        sc.setCount(sob.getInt("count"));

                                        sc.setCreated_at(sob.getString("created_at"));
                                        sc.setUpdated_at(sob.getString("updated_at"));
                                        shoppingcarts.add(sc);
                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                    }
                                }
                            }
                        } catch (JSONException e1) {
                            e1.printStackTrace();
                        }
                        // Success is reported with the lines that parsed, even if some were
                        // skipped.
                        listener.done(shoppingcarts, null);
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Loge.i("TAG", "-->error " + error.toString());
                // A Volley failure is logged and the list passed on is null.
                listener.done(null,error);
            }
        }){
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                Map<String, String> headers = new HashMap<String, String>();
                headers.put("Authorization", UserContext.getInstance().getCurrentUser().getToken());
                headers.put("app", "zhongcaomei");
                headers.put("app-version", UserContext.getInstance().getVersionName());
                return headers;
            }
        };
        jsonObjectRequest.setTag(tag);
        UserContext.getInstance().getmRequestQueue().add(jsonObjectRequest);
    }
    //加入购物车
    public void addShoppingcart(JSONObject jsonObject,final HttpInterface.onFeedBackListener listener,String tag){
        // The add-to-cart URL is fixed, and the caller's JSON object is posted as is.
        String url=InterfaceUri.addShoppingcart;
        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(Request.Method.POST, url,jsonObject,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        // Any non-null reply counts as success; its content is not checked.
                        if(response!=null){
                            listener.onFeedBackDone(true,null);
                        }else{
                            // A null reply is turned into a bare VolleyError so the listener
                            // reports it as a failure.
                            VolleyError volleyError=new VolleyError();
                            listener.onFeedBackDone(false, volleyError);
                        }

                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                listener.onFeedBackDone(false,error);
            }
        }){
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                Map<String, String> headers = new HashMap<String, String>();
                headers.put("Authorization", UserContext.getInstance().getCurrentUser().getToken());
                headers.put("app", "zhongcaomei");
                headers.put("app-version", UserContext.getInstance().getVersionName());
                return headers;
            }
        };
        jsonObjectRequest.setTag(tag);
        UserContext.getInstance().getmRequestQueue().add(jsonObjectRequest);
    }
    //直接下订单

    public void postOrder(JSONObject jsonObject,final TradeInterface.OnGetOrderListener listener,String tag){
        // Posts to InterfaceUri.postOrder, not postaOrder, and reads the reply with the same
        // fields and fallbacks as postGoodsForOrder.
        String url=InterfaceUri.postOrder;
        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(Request.Method.POST, url,jsonObject,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        Loge.i("TAG", "-->order "+response);
                        Gson gson=new Gson();
                        if(response!=null){
                            Order order=new Order();
                            try {
                                JSONObject ob=response;
                                order.setOid(ob.getString("oid"));
                                order.setDiscount(ob.getDouble("discount"));
                                order.setPrice(ob.getDouble("price"));
                                order.setAddress(ob.getString("address"));
                                order.setPaid(ob.getBoolean("paid"));
                                order.setPaid_at(ob.getString("paid_at"));
                                // Here goodprice and shipment are read before payId and payType;
                                // because a JSONException skips the rest, this order decides which
                                // fields survive a missing key.
                                if(!TextUtils.isEmpty(ob.getString("goodprice"))&&!"null".equals(ob.getString("goodprice"))){
                                    order.setGoodprice(ob.getDouble("goodprice"));
                                }
                                if(!TextUtils.isEmpty(ob.getString("shipment"))&&!"null".equals(ob.getString("shipment"))){
                                    order.setShipment(ob.getDouble("shipment"));
                                }
                                order.setPayId(ob.getString("payId"));
                                order.setPayType(ob.getString("payType"));
                                order.setId(ob.getInt("id"));
                                if(!TextUtils.isEmpty(ob.getString("couponId"))&&!"null".equals(ob.getString("couponId"))){
                                    order.setCouponId(ob.getInt("couponId"));
                                }else{
                                    order.setCouponId(0);
                                }
                                if(!TextUtils.isEmpty(ob.getString("state"))&&!"null".equals(ob.getString("state"))){
                                    order.setState(ob.getInt("state"));
                                }else{
                                    order.setState(0);
                                }
                                order.setCreated_at(ob.getString("created_at"));
                                order.setUpdated_at(ob.getString("updated_at"));

                                // Cart lines of the new order are parsed the same way as in
                                // getOrders.
                                ArrayList<Shoppingcart> scs=new ArrayList<Shoppingcart>();
                                JSONArray searry = ob.getJSONArray("shoppingcart");
                                int slen = searry.length();
                                if (slen > 0) {
                                    for (int y = 0; y < slen; y++) {
                                        JSONObject sob = searry.getJSONObject(y);
                                        Shoppingcart sc = new Shoppingcart();
                                        Goods goods = gson.fromJson(sob.getJSONObject("good").toString(), Goods.class);
                                        Norms norms = gson.fromJson(sob.getJSONObject("norm").toString(), Norms.class);
                                        sc.setGoods(goods);
                                        sc.setNorms(norms);
                                        sc.setGoodId(goods.getId());
                                        sc.setNormId(norms.getId());
                                        sc.setId(sob.getInt("id"));
                                        sc.setCount(sob.getInt("count"));
                                        sc.setExpressId(sob.getString("expressId"));
                                        if(!TextUtils.isEmpty(sob.getString("expressCode"))&&!"null".equals(sob.getString("expressCode"))){
                                            sc.setExpressCode(sob.getInt("expressCode"));
                                        }else{
                                            sc.setExpressCode(0);
                                        }
                                        if(!TextUtils.isEmpty(sob.getString("state"))&&!"null".equals(sob.getString("state"))){
                                            sc.setState(sob.getInt("state"));
                                        }else{
                                            sc.setState(0);
                                        }

                                        sc.setCreated_at(sob.getString("created_at"));
                                        sc.setUpdated_at(sob.getString("updated_at"));
                                        scs.add(sc);
                                    }
                                }
                                order.setShoppingcarts(scs);
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                            // Delivered as success after the try even when parsing stopped early.
                            listener.done(order,null );
                        }else{
                            VolleyError volleyError=new VolleyError();
                            listener.done(null, volleyError);
                        }

                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Loge.i("TAG", "-->order " + error.toString());
                listener.done(null,error);
            }
        })
        {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                Map<String, String> headers = new HashMap<String, String>();
                headers.put("Authorization", UserContext.getInstance().getCurrentUser().getToken());
                headers.put("app", "zhongcaomei");
                headers.put("app-version", UserContext.getInstance().getVersionName());
                return headers;
            }
        };
        jsonObjectRequest.setTag(tag);
        UserContext.getInstance().getmRequestQueue().add(jsonObjectRequest);
    }
    //修改购物车
    public void editShoppingcart(String id,JSONObject jsonObject,final HttpInterface.onFeedBackListener listener,String tag) {
        // The cart line id picks the URL, and the caller's JSON is sent as the PUT body.
        String url = InterfaceUri.editShoppingcart(id);
        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(Request.Method.PUT, url,jsonObject,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        // The reply is only logged, and the listener learns nothing beyond
                        // success.
                        Loge.i("TAG", "-->editShoppingcart " + response);
                        listener.onFeedBackDone(true, null);
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                listener.onFeedBackDone(false, error);
            }
        }){
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                Map<String, String> headers = new HashMap<String, String>();
                headers.put("Authorization", UserContext.getInstance().getCurrentUser().getToken());
                headers.put("app", "zhongcaomei");
                headers.put("app-version", UserContext.getInstance().getVersionName());
                return headers;
            }
        };
        jsonObjectRequest.setTag(tag);
        UserContext.getInstance().getmRequestQueue().add(jsonObjectRequest);
    }

    //删除购物车
    public void deleteShoppingcart(String id,final HttpInterface.onFeedBackListener listener,String tag) {
        // The cart line id picks the URL, and the DELETE is sent without a body.
        String url = InterfaceUri.deleteShoppingcart(id);
        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(Request.Method.DELETE, url,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        Loge.i("TAG", "-->deleteShoppingcart " + response);
                        // Any JSON object reply counts as success.
                        listener.onFeedBackDone(true, null);
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                listener.onFeedBackDone(false, error);
            }
        }){
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                Map<String, String> headers = new HashMap<String, String>();
                headers.put("Authorization", UserContext.getInstance().getCurrentUser().getToken());
                headers.put("app", "zhongcaomei");
                headers.put("app-version", UserContext.getInstance().getVersionName());
                return headers;
            }
        };
        jsonObjectRequest.setTag(tag);
        UserContext.getInstance().getmRequestQueue().add(jsonObjectRequest);
    }

    //收藏商品
    public void collectgood(String userId,String goodid,int action,final HttpInterface.onFeedBackListener listener,String tag){
        // Stays empty unless action matches one of the cases below, which also leaves the method
        // at its PUT default.
        String url="";
        // PUT is the default, used for action 1.
        int httpMethod=Request.Method.PUT;
        // action 1 adds the good to the user's collection with PUT, and 2 removes it with DELETE.
        // Callers pass only these two values.
        switch(action){
            case 1://收藏
                // Both ids go to the collected_good URL builder.
                url=InterfaceUri.collected_good(userId, goodid);
                break;
            case 2://取消收藏
                httpMethod=Request.Method.DELETE;
                // Removal switches the URL builder as well as the method, so the two always change
                // together.
                url=InterfaceUri.delCollectgood(userId, goodid);
                break;
        }
        JsonObjectRequest jsonObjectRequest=new JsonObjectRequest(httpMethod, url,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        // Success only confirms the call went through; the collection state is not
                        // read from the reply.
                        Loge.i("TAG", "-->collectgood " + response.toString());
                        listener.onFeedBackDone(true, null);
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Loge.i("TAG", "-->collectgood " + error.toString());
                listener.onFeedBackDone(false,error);
            }
        })
        {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                Map<String, String> headers = new HashMap<String, String>();
                headers.put("Authorization", UserContext.getInstance().getCurrentUser().getToken());
                headers.put("app", "zhongcaomei");
                headers.put("app-version", UserContext.getInstance().getVersionName());
                return headers;
            }
        };
        jsonObjectRequest.setTag(tag);
        UserContext.getInstance().getmRequestQueue().add(jsonObjectRequest);
    }

    //获取用户收藏商品列表
    public void getCollectionGoodList(String userid, int page, final TradeInterface.OnGetGoodsListListener listener,String tag ){
        // Paged like the other lists: page 1 gives skip 0 and each later page moves on by 10.
        int skip=(page-1)*10;
        String url= InterfaceUri.getUserCollectGoods(userid, skip);
        JsonArrayRequest jsonArrayRequest=new JsonArrayRequest(Request.Method.GET, url,
                new Response.Listener<JSONArray>() {
                    @Override
                    public void onResponse(JSONArray jsonArray) {
                        int n=jsonArray.length();
                        List<Goods> goodses=new ArrayList<Goods>();
                        Gson gson=new Gson();
                        for (int i = 0; i <n ; i++) {
                            try{
                                Goods good=new Goods();
                                // Parsed like getGoodList without the iscollection flag; a good
                                // missing a required key or its thumnail is dropped, while a norms
                                // failure is not.
                                good.setName(jsonArray.getJSONObject(i).getString("name"));
                                good.setType(jsonArray.getJSONObject(i).getString("type"));
                                good.setPrice(jsonArray.getJSONObject(i).getDouble("price"));
                                good.setOriginalPrice(jsonArray.getJSONObject(i).getDouble("originalPrice"));
                                if(!("null".equals(jsonArray.getJSONObject(i).getString("shipment")))){
                                    good.setShipment(jsonArray.getJSONObject(i).getDouble("shipment"));
                                }else{
                                    good.setShipment(0);
                                }
                                good.setActive(jsonArray.getJSONObject(i).getBoolean("active"));
                                good.setHtml(jsonArray.getJSONObject(i).getString("html"));
                                good.setNote(jsonArray.getJSONObject(i).getString("note"));
                                good.setId(jsonArray.getJSONObject(i).getInt("id"));
                                good.setStoreId(jsonArray.getJSONObject(i).getString("storeId"));
                                List<Norms> normses=new ArrayList<Norms>();
                                try {
                                    JSONArray normArray=jsonArray.getJSONObject(i).getJSONArray("norms");
                                    int len=normArray.length();
                                    for(int j=0;j<len;j++){
                                        Norms norms=gson.fromJson(normArray.get(j).toString(),Norms.class);
                                        normses.add(norms);
                                    }
                                    good.setNorms(normses);
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }

                                ImageModel thumnailObject=new ImageModel();
                                JSONObject icon= jsonArray.getJSONObject(i).getJSONObject("thumnail");
                                thumnailObject.setPath(icon.getString("path"));
                                thumnailObject.setWidth(icon.getInt("width"));
                                thumnailObject.setHeight(icon.getInt("height"));
                                thumnailObject.setType(icon.getString("type"));
                                good.setThumnail(thumnailObject);

                                goodses.add(good);
                            }catch(JSONException ex){
                                ex.printStackTrace();
                            }
                        }

                        // Success carries whatever goods parsed, possibly none.
                        listener.done(goodses,null);
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                listener.done(null,error);
            }
        }){
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                Map<String, String> headers = new HashMap<String, String>();
                headers.put("Authorization", UserContext.getInstance().getCurrentUser().getToken());
                headers.put("app", "zhongcaomei");
                headers.put("app-version", UserContext.getInstance().getVersionName());
                return headers;
            }
        };
        jsonArrayRequest.setTag(tag);
        UserContext.getInstance().getmRequestQueue().add(jsonArrayRequest);
    }


    //获取优惠券
    public void getcoupons(final TradeInterface.getcouponsListener listener,String tag){
        // The coupon URL is fixed, and the reply is read as a bare JSON array.
        String url=InterfaceUri.getmineCoupons;
        JsonArrayRequest jsonArrayRequest=new JsonArrayRequest(Request.Method.GET, url,
                new Response.Listener<JSONArray>() {
                    @Override
                    public void onResponse(JSONArray response) {
                        Gson gson=new Gson();
                        List<Coupon> coupons=new ArrayList<Coupon>();
                        int length=response.length();
                        // Each coupon is mapped whole by Gson; an element that is not a JSON
                        // object throws and is skipped, while the rest are still listed.
                        for (int i = 0; i <length ; i++) {
                            try {
                                Coupon coupon=gson.fromJson(response.getJSONObject(i).toString(),Coupon.class);
                                coupons.add(coupon);
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                        // The list may be empty but is never null on success.
                        listener.done(coupons,null);
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                listener.done(null,error);
            }
        })
        {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                Map<String, String> headers = new HashMap<String, String>();
                headers.put("Authorization", UserContext.getInstance().getCurrentUser().getToken());
                headers.put("app", "zhongcaomei");
                headers.put("app-version", UserContext.getInstance().getVersionName());
                return headers;
            }
        };
        jsonArrayRequest.setTag(tag);
        UserContext.getInstance().getmRequestQueue().add(jsonArrayRequest);
    }

    //兑换优惠券
    public void exchangeCoupon(JSONObject jsonObject,final HttpInterface.onFeedBackListener listener,String tag){
        // The caller's JSON is posted as is, and no coupon is parsed from the reply.
        String url=InterfaceUri.exchangeCoupon;
        JsonObjectRequest jsonObjectRequest=new JsonObjectRequest(Request.Method.POST, url,jsonObject,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        // Any JSON object reply counts as success; it is only logged.
                        Loge.i("TAG", "-->exchange "+response);
                        listener.onFeedBackDone(true,null);
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                listener.onFeedBackDone(false,error);
            }
        }){
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                Map<String, String> headers = new HashMap<String, String>();
                headers.put("Authorization", UserContext.getInstance().getCurrentUser().getToken());
                headers.put("app", "zhongcaomei");
                headers.put("app-version", UserContext.getInstance().getVersionName());
                return headers;
            }
        };
        jsonObjectRequest.setTag(tag);
        UserContext.getInstance().getmRequestQueue().add(jsonObjectRequest);
    }

    //获取未显示过的优惠券
    public void getCouponsnotShow(final TradeInterface.getcouponsListener listener, String tag){
        // The same array reply and parsing as getcoupons, but from the not-yet-shown URL, which is
        // logged before sending.
        String url=InterfaceUri.getmineCouponsNotShow;
        Loge.i("TAG", "-->getCouponsnotShow  " + url);
        JsonArrayRequest jsonArrayRequest=new JsonArrayRequest(Request.Method.GET, url,
                new Response.Listener<JSONArray>() {
                    @Override
                    public void onResponse(JSONArray response) {
                        Gson gson=new Gson();
                        List<Coupon> coupons=new ArrayList<Coupon>();
                        int length=response.length();
                        for (int i = 0; i <length ; i++) {
                            try {
                                Coupon coupon=gson.fromJson(response.getJSONObject(i).toString(),Coupon.class);
                                coupons.add(coupon);
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                        // An empty list here means the server returned no unshown coupons.
                        listener.done(coupons,null);
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                listener.done(null,error);
            }
        })
        {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                Map<String, String> headers = new HashMap<String, String>();
                headers.put("Authorization", UserContext.getInstance().getCurrentUser().getToken());
                headers.put("app", "zhongcaomei");
                headers.put("app-version", UserContext.getInstance().getVersionName());
                return headers;
            }
        };
        jsonArrayRequest.setTag(tag);
        UserContext.getInstance().getmRequestQueue().add(jsonArrayRequest);
    }

    //查看优惠券后设置不再显示
    public void setCouponsShow(final HttpInterface.onFeedBackListener listener,String tag){
        // Posts with no body and no ids, so the request names no coupons; it pairs with
        // getCouponsnotShow, which fetches the ones not yet shown.
        String url=InterfaceUri.setCouponisshow;
        JsonObjectRequest jsonObjectRequest=new JsonObjectRequest(Request.Method.POST, url,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        // Success carries no data, only true with a null error.
                        listener.onFeedBackDone(true,null);
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                listener.onFeedBackDone(false,error);
            }
        }){
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                Map<String, String> headers = new HashMap<String, String>();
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
