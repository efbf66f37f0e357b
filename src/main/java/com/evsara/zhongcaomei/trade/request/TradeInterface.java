/*
 * Groups the callback interfaces for trade requests: orders, addresses, goods, cart and payment,
 * and coupons. Each interface has one done method that receives a result and a VolleyError, so a
 * caller can hand its listener to an asynchronous request and read the outcome when it completes.
 */
package com.evsara.zhongcaomei.trade.request;

import com.android.volley.VolleyError;
import com.evsara.zhongcaomei.model.Address;
import com.evsara.zhongcaomei.model.Coupon;
import com.evsara.zhongcaomei.model.Goods;
import com.evsara.zhongcaomei.model.Order;
import com.evsara.zhongcaomei.model.Shoppingcart;

import java.util.List;

/**
 * Only holds nested interfaces; it declares no fields or methods of its own.
 */
public class TradeInterface {
    public interface OnGetOrdersListener {

        public void done(List<Order> orders, VolleyError error);
    }

    public interface OnGetOrderListener {

        public void done(Order order, VolleyError error);
    }

    public interface OnPostAddressListener {
        public void done(Address address, VolleyError error);
    }

    public interface OnGetAddressesListener {
        public void done(List<Address> addresses, VolleyError error);
    }

    public interface OnGetGoodsByidListener {
        public void done(Goods goods, VolleyError error);
    }

    public interface OnGetGoodsListListener {
        public void done(List<Goods> goodsList, VolleyError error);
    }

    //购物车
    public interface OnPostGoodsForOrderListener {
        /**
         * The result comes back as a plain String, not as a model object.
         */
        public void done(String result, VolleyError error);
    }

    public interface OnGetPayInfoListener {
        /**
         * The payment outcome arrives as a String named errorCode beside the VolleyError, so both
         * are checked by the caller.
         */
        public void done(String errorCode, VolleyError error);
    }

    public interface OnGetShoppingcartsListener {
        public void done(List<Shoppingcart> results, VolleyError error);
    }

    //优惠券

    public interface getcouponsListener {
        public void done(List<Coupon> coupons,VolleyError error);
    }


}
