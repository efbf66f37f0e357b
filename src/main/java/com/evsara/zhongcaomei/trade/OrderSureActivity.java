/*
 * Shows the order confirmation screen, creates the order on the server, then starts payment for
 * it. The screen fills from one of two sources. Either single-product intent extras (action 1), or
 * a serialized Order whose shopping-cart entries each become a row (action 2). The goods subtotal
 * in priceall feeds the coupon choice and the displayed totals. onCreate starts the
 * default-address and coupon requests, and the loading indicator closes only when both have
 * answered and the view is built. The pay button first posts the order and keeps its id in
 * orderid, then opens a popup where a channel is picked. Confirming there fetches a charge and
 * hands it to Pingpp, whose result, like the address and coupon pickers, returns through
 * onActivityResult.
 */
package com.evsara.zhongcaomei.trade;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.view.animation.AnimationUtils;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.VolleyError;
import com.facebook.drawee.view.SimpleDraweeView;
import com.evsara.zhongcaomei.R;
import com.evsara.zhongcaomei.UserContext;
import com.evsara.zhongcaomei.model.Address;
import com.evsara.zhongcaomei.model.Coupon;
import com.evsara.zhongcaomei.model.Order;
import com.evsara.zhongcaomei.model.Shoppingcart;
import com.evsara.zhongcaomei.mywidget.trade_widget.TradeTopBar;
import com.evsara.zhongcaomei.trade.coupon.MineCouponListActivity;
import com.evsara.zhongcaomei.trade.request.TradeInterface.OnGetOrderListener;
import com.evsara.zhongcaomei.trade.request.TradeInterface.OnGetPayInfoListener;
import com.evsara.zhongcaomei.trade.request.TradeInterface.OnPostAddressListener;
import com.evsara.zhongcaomei.trade.request.TradeInterface.getcouponsListener;
import com.evsara.zhongcaomei.trade.request.TradeRequest;
import com.evsara.zhongcaomei.utils.InterfaceUri;
import com.evsara.zhongcaomei.utils.Utils;
import com.evsara.zhongcaomei.utils.base.BaseActivity;
import com.evsara.zhongcaomei.utils.base.Loge;
import com.pingplusplus.android.Pingpp;
import com.umeng.analytics.MobclickAgent;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;
import org.lasque.tusdk.core.TuSdk;

/**
 * Handles its own clicks through one switch on view id in onClick, covering the address area,
 * coupon row, pay button and the popup's channel and confirm views.
 */
@SuppressWarnings("deprecation")
public class OrderSureActivity extends BaseActivity implements OnClickListener {

    /**
     * Passed as the request tag to TradeRequest calls and to cancelAll when payment is confirmed.
     */
    public static final String TAG = EditAddressActivity.class.getSimpleName();
    private Context context;

    private View parentView;
    private RelativeLayout chooseAddressLay;
    private TextView changeAddressView;
    private ImageView addressIc;
    private RelativeLayout addressLay;
    RelativeLayout couponlay;

    private LinearLayout kefuButton;
    private TextView payButton;

    private EditText memoView;
    private TextView addressView;
    private TextView addressnameView;
    private TextView addressPhoneView;
    private TextView youhuiView;
    private LinearLayout productLay;

    private TextView price;
    private TextView allPrice;
    private TextView huodongyouhui;
    private TextView yunfei;
    private TextView yuanjia;

    private View popView;
    private RelativeLayout ll_popup;
    private PopupWindow pop = null;
    private ImageView alipayLay;
    private ImageView wxpayLay;
    /**
     * Set only when no Order arrives in the intent (direct purchase); used in the order body and
     * in the purchase analytics event.
     */
    private String productid;
    private String normid;
    private String userid;

    private Order newOrder;
    /**
     * Stays empty until a submit succeeds; once set, the pay button skips the request and only
     * reopens the payment popup, so one screen never creates two orders.
     */
    private String orderid;
    /**
     * Quantity and unit price of the single product in direct purchase; priceall is their product.
     */
    private int recount;
    private double redanjia;
    private String productName;
    private String normName;
    private String url;

    /**
     * Goods subtotal before shipping and discount, e.g. 3 × 12.5 = 37.5 for a direct purchase.
     */
    private double priceall;
    /**
     * The value is turned into the channel string "alipay" or "wx" when the payment is confirmed.
     */
    private int payAction = 1; // 1为支付宝支付，2为微信支付
    private static final int chooseAddressCode = 9001;
    private static final int chooseCouponCode = 9002;
    /**
     * True once a usable address is known; while false the pay button opens the address picker
     * instead of submitting.
     */
    private boolean isAddress = false;
    /**
     * Non-null after the server created the order; from then on back press and payment success
     * both open the order detail screen with it.
     */
    private Order resultOrder;
    private int action = 1; // 1直接购买，2购物车购买
    /**
     * Shipping for direct purchase, read from the "yunfei" extra.
     */
    private double reyunfei;
    /**
     * Shipping for cart purchase, read from the "yunfeiall" extra only when action is 2.
     */
    private double yunfeiall;
    private TradeTopBar topBar;
    DecimalFormat decimalFormat;

    private List<Coupon> coupons = new ArrayList<Coupon>();
    /**
     * Coupon applied to the order; its id is added as couponId to the request body, and null means
     * no coupon.
     */
    private Coupon defaultcoupon;
    /**
     * Multi-line text of consignee, phone and full address; this string is what is sent as the
     * order's address field.
     */
    private String addressstr;
    private Address address;

    /**
     * Completion flags for the address request, the coupon request and the view setup; initDone
     * hides the loading indicator once all three are true.
     */
    boolean addressdone = false;
    boolean coupondone = false;
    boolean viewdoen = false;
    /**
     * Amount subtracted from subtotal plus shipping; 0 when no coupon applies.
     */
    private double discount = 0.00;
    /**
     * True only after the coupon request returned a non-empty list; gates opening the coupon
     * picker.
     */
    private boolean isCouponCanChoose = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context = this;
        // Shows the loading status before any request starts; initDone dismisses it.
        TuSdk.messageHub().setStatus(context, "加载中");
        // Adds this activity to UserContext's order-activity collection, the same collection later
        // acted on by finishOrderActivitys.
        UserContext.getInstance().addToOrderActivitys(this);
        parentView = getLayoutInflater().inflate(R.layout.activity_order_sure,
                null);
        topBar = (TradeTopBar) parentView.findViewById(R.id.tradetopbar);
        topBar.setTitle("订单确认");
        action = getIntent().getIntExtra("action", 1);
        // A non-null Order marks a cart purchase; when it is null the direct-purchase extras below
        // are read instead.
        newOrder = (Order) getIntent().getSerializableExtra("orderjson");
        if (action == 2) {
            yunfeiall = getIntent().getDoubleExtra("yunfeiall", 0.00);
        }
        userid = UserContext.getInstance().getCurrentUser().getId();
        if (newOrder == null) {
            productid = getIntent().getStringExtra("productid");
            normid = getIntent().getStringExtra("normid");
            recount = getIntent().getIntExtra("count", 0);
            redanjia = getIntent().getDoubleExtra("danjia", 0.0);
            reyunfei = getIntent().getDoubleExtra("yunfei", 0.0);
            productName = getIntent().getStringExtra("productname");
            normName = getIntent().getStringExtra("normname");
            url = getIntent().getStringExtra("url");
        }
        // The content view is set before initView, which looks up every widget inside parentView.
        setContentView(parentView);
        initView();
    }

    private void initView() {
        payButton = (TextView) parentView
                .findViewById(R.id.order_bottom_fukuan);
        payButton.setOnClickListener(this);

        chooseAddressLay = (RelativeLayout) parentView
                .findViewById(R.id.order_address_area1);
        chooseAddressLay.setOnClickListener(this);
        changeAddressView = (TextView) parentView
                .findViewById(R.id.order_address_area1_txt);
        addressIc = (ImageView) parentView.findViewById(R.id.order_address_ic);

        productLay = (LinearLayout) parentView
                .findViewById(R.id.item_orderproductlay);
        addressLay = (RelativeLayout) parentView
                .findViewById(R.id.order_address_area2);
        addressView = (TextView) parentView
                .findViewById(R.id.order_address_area2_address);
        addressnameView = (TextView) parentView
                .findViewById(R.id.order_address_area2_people);
        addressPhoneView = (TextView) parentView
                .findViewById(R.id.order_address_area2_phone);

        price = (TextView) parentView.findViewById(R.id.order_bottom_num);

        allPrice = (TextView) parentView.findViewById(R.id.order_detail_amoment);
        yunfei = (TextView) parentView.findViewById(R.id.order_detail_yunfei);
        huodongyouhui = (TextView) parentView
                .findViewById(R.id.order_detail_huodong);
        yuanjia = (TextView) parentView.findViewById(R.id.order_detail_zongjia);

        decimalFormat = new DecimalFormat("0.00");

        // Direct purchase builds one row from the extras and adds it here. The cart branch builds
        // one row per entry (setData adds it) and sums price × count. For example, entries (10, 2)
        // and (5, 1) give priceall 25.
        if (action == 1) {
            priceall = recount * redanjia;
            ViewHolder holder = new ViewHolder();
            holder.mainpic.setImageURI(Uri.parse(url));
            holder.goodTitle.setText(productName);
            holder.norm.setText(normName);
            holder.price.setText("￥" + redanjia);
            holder.count.setText("X" + recount);
            productLay.addView(holder.view);
        } else {
            int len = newOrder.getShoppingcarts().size();
            // With one cart entry its names are kept for analytics; with several a merged label is
            // used and the norm name is empty.
            if (len == 1) {
                productName = newOrder.getShoppingcarts().get(0).getGoods().getName();
                normName = newOrder.getShoppingcarts().get(0).getNorms().getName();
            } else {
                productName = "合并订单";
                normName = "";
            }
            for (int i = 0; i < len; i++) {
                ViewHolder holder = new ViewHolder();
                holder.setData(newOrder.getShoppingcarts().get(i));
                priceall += newOrder.getShoppingcarts().get(i).getNorms().getPrice()
                        * newOrder.getShoppingcarts().get(i).getCount();
            }
        }

        youhuiView = (TextView) parentView.findViewById(R.id.order_youhui_txt);
        couponlay = (RelativeLayout) parentView
                .findViewById(R.id.order_choosecoupon_lay);
        couponlay.setOnClickListener(this);
        // priceall must be ready before initCoupon, whose threshold and percentage checks use it.
        // The two requests run asynchronously, so viewdoen is set last and initDone is checked
        // here too; whichever of the three finishes last closes the indicator.
        initAddress();
        initCoupon();
        initPop();
        viewdoen = true;
        initDone();
    }

    /**
     * Called from every completion point; only the call that sees all three flags true dismisses
     * the loading status.
     */
    private void initDone() {
        if (addressdone == true && coupondone == true && viewdoen == true) {
            TuSdk.messageHub().dismissRightNow();
        }
    }

    /**
     * Loads the user's coupons and preselects the one with the largest discount for this subtotal.
     * A coupon qualifies when its template limit price is at most priceall and its start time is
     * not after now.
     */
    private void initCoupon() {
        TradeRequest.getInstance().getcoupons(new getcouponsListener() {

            @Override
            public void done(List<Coupon> couponlist, VolleyError e) {
                // Marked done before the result is checked, so the loading indicator closes even
                // when the request fails.
                coupondone = true;
                initDone();
                if (e == null && couponlist != null && couponlist.size() > 0) {
                    isCouponCanChoose = true;
                    coupons = couponlist;
                    Calendar cal = Calendar.getInstance();
                    cal.setTime(new Date());

                    Calendar c2 = Calendar.getInstance();
                    int len = couponlist.size();
                    for (int i = 0; i < len; i++) {
                        Coupon coupon = couponlist.get(i);

                        // The coupon's start time is converted to a Date by Utils.getcompareDate
                        // so it can be compared against the current time.
                        c2.setTime(Utils.getcompareDate(coupon.getStart_at()));

                        Loge.i("TAG", "--> " + cal.compareTo(c2));

                        // Only coupons whose minimum spend is met count, e.g. a limit of 100
                        // rejects a subtotal of 99.99.
                        if (coupon.getCouponTemplate().getLimitPrice() <= priceall) {

                            // compareTo is zero or positive when now is at or after the coupon's
                            // start.
                            if (cal.compareTo(c2) >= 0) {
                                double discountm;
                                // Type 3 is a rate coupon: the discount is subtotal × (1 − rate),
                                // capped at maxPrice. For example, 200 with rate 0.9 gives 20,
                                // reduced to 15 if maxPrice is 15. Other types discount the fixed
                                // priceOrdiscount amount.
                                if (coupon.getCouponTemplate().getType() == 3) {
                                    discountm = priceall
                                            * (1 - (coupon
                                            .getCouponTemplate()
                                            .getPriceOrdiscount()));
                                    if (discountm > coupon
                                            .getCouponTemplate()
                                            .getMaxPrice()) {
                                        discountm = coupon
                                                .getCouponTemplate()
                                                .getMaxPrice();
                                    }
                                } else {
                                    discountm = coupon.getCouponTemplate()
                                            .getPriceOrdiscount();
                                }
                                // A strict greater-than keeps the earlier coupon on ties, and
                                // because discount starts at 0 a coupon worth 0 is never chosen.
                                if (discountm > discount) {
                                    discount = discountm;
                                    defaultcoupon = coupon;
                                }
                            }

                        }
                    }
                    // The discount label and coupon name change only when some coupon qualified;
                    // otherwise the layout's defaults stay.
                    if (defaultcoupon != null) {
                        String pc = decimalFormat.format(discount);
                        huodongyouhui.setText("￥" + pc);
                        youhuiView.setText(defaultcoupon.getCouponTemplate()
                                .getName());
                    }
                    // Totals are refreshed on both branches, so the price shows even when coupons
                    // fail to load.
                    initPriceView();
                } else {
                    initPriceView();
                }
            }
        }, getClass().getSimpleName());
    }

    /**
     * Total = subtotal + shipping − discount, formatted with two decimals, e.g. 37.5 + 6 − 5 shows
     * "38.50". The direct-purchase shipping line concatenates the raw double, so 6.0 shows as
     * "6.0".
     */
    private void initPriceView() {
        if (action == 1) {
            String pa = decimalFormat.format(priceall);
            String pb = decimalFormat.format(priceall + reyunfei - discount);

            yuanjia.setText("￥" + pa);
            yunfei.setText("￥" + reyunfei);
            allPrice.setText("￥" + pb);
            price.setText("合计: ￥" + pb);
        } else {
            String pa = decimalFormat.format(priceall);
            String pb = decimalFormat.format(priceall + yunfeiall - discount);
            String py = decimalFormat.format(yunfeiall);

            yuanjia.setText("￥" + pa);
            yunfei.setText("￥" + py);
            allPrice.setText("￥" + pb);
            price.setText("合计: ￥" + pb);
        }
    }

    /**
     * Fetches the user's default address. On success it fills the address area and builds
     * addressstr in the same format as the picker path in onActivityResult. Otherwise it hides the
     * area so the pay button routes to the picker.
     */
    private void initAddress() {
        TradeRequest.getInstance().getDefaultAddress(userid,
                new OnPostAddressListener() {

                    @Override
                    public void done(Address maddress, VolleyError e) {
                        // Flag set first so the loading indicator closes whatever the outcome.
                        addressdone = true;
                        initDone();
                        address = maddress;
                        if (e == null && address != null) {
                            isAddress = true;
                            changeAddressView.setText("更换收货地址");
                            addressLay.setVisibility(View.VISIBLE);
                            addressPhoneView.setText(address.getPhonenum());
                            addressnameView.setText(address.getConsignee());
                            addressView.setText(address.getProvince() + " "
                                    + address.getCity() + " "
                                    + address.getZone() + " "
                                    + address.getBlock());
                            addressstr = "收货人:" + address.getConsignee()
                                    + "\n" + "联系电话:" + address.getPhonenum() + "\n"
                                    + "详细地址:" + address.getProvince() + " "
                                    + address.getCity() + " " + address.getZone()
                                    + " " + address.getBlock();
                        } else {
                            isAddress = false;
                            addressLay.setVisibility(View.GONE);
                        }
                    }
                }, TAG);
    }

    /**
     * Builds the full-screen payment popup. Its channel images and confirm area route to this
     * activity's onClick, and the mask and close icon dismiss it. ll_popup is the panel that
     * slides in when the popup is shown.
     */
    private void initPop() {
        pop = new PopupWindow(context);
        popView = getLayoutInflater().inflate(
                R.layout.item_trade_pay_pop, null);

        RelativeLayout layout = (RelativeLayout) popView
                .findViewById(R.id.trade_parent_pop);
        final View mask = popView.findViewById(R.id.trade_pop_maskBg);
        ll_popup = (RelativeLayout) popView
                .findViewById(R.id.trade_pop_mainlay);
        ImageView cancel = (ImageView) popView
                .findViewById(R.id.trade_pop_guanbi);
        alipayLay = (ImageView) popView.findViewById(R.id.order_way_zhifubao);
        wxpayLay = (ImageView) popView.findViewById(R.id.order_way_weixin);
        RelativeLayout payLay = (RelativeLayout) popView
                .findViewById(R.id.trade_confrim_downlay);
        payLay.setOnClickListener(this);
        alipayLay.setOnClickListener(this);
        wxpayLay.setOnClickListener(this);
        pop = new PopupWindow(context) {
            @Override
            public void dismiss() {
                super.dismiss();
            }
        };
        // Matching the parent in both directions lets the mask cover the whole screen, so a tap
        // outside the panel hits the mask's listener.
        pop.setWidth(LayoutParams.MATCH_PARENT);
        pop.setHeight(LayoutParams.MATCH_PARENT);
        pop.setBackgroundDrawable(new BitmapDrawable());// 要为popwindow设置一个背景才有效
        pop.setFocusable(true);
        pop.setOutsideTouchable(false);// 设置非PopupWindow区域不可触摸
        pop.setTouchable(true);
        pop.setContentView(popView);

        mask.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                // The panel's slide-in animation is cleared along with dismissal so the next show
                // starts it fresh.
                pop.dismiss();
                ll_popup.clearAnimation();
            }
        });
        cancel.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                pop.dismiss();
                ll_popup.clearAnimation();
            }
        });

    }

    @Override
    public void onClick(final View v) {
        switch (v.getId()) {
            // Opens the address list in choose mode; the pick comes back under chooseAddressCode.
            case R.id.order_address_area1:
                Intent intent = new Intent();
                intent.putExtra("ischoose", true);
                intent.setClass(context, Trade_Address_ListActivity.class);
                startActivityForResult(intent, chooseAddressCode);
                break;
            case R.id.order_choosecoupon_lay:
                // The picker opens only when coupons loaded; the subtotal goes with it as the
                // "price" extra.
                if (isCouponCanChoose) {
                    Intent intent2 = new Intent();
                    intent2.putExtra("ischoose", true);
                    intent2.putExtra("price", priceall);
                    intent2.setClass(context, MineCouponListActivity.class);
                    startActivityForResult(intent2, chooseCouponCode);
                }
                break;
            case R.id.order_bottom_fukuan:
                // Disables the button while a request runs so a second tap cannot post twice;
                // dismissDialog and Utils.dismissDialog receive it back on failure or completion.
                if (isAddress) {
                    v.setClickable(false);
                    TuSdk.messageHub().setStatus(context, "加载中");
                    Loge.i("TAG", "-->orderid " + orderid);
                    // No order yet means one must be created; otherwise the existing order is
                    // reused and only the popup is reopened.
                    if (TextUtils.isEmpty(orderid)) {
                        // Direct purchase sends one shoppingcart entry, e.g.
                        // {address:"…",shoppingcart:[{normId:5,count:2,goodId:9}],couponId:3}.
                        // JSONObject.quote escapes the newlines and quotes in addressstr, and the
                        // org.json parser accepts the unquoted keys.
                        if (newOrder == null) {
                            String jsonOb;
                            if (defaultcoupon == null) {
                                jsonOb = "{address:" + JSONObject.quote(addressstr)
                                        + ",shoppingcart:[{normId:" + normid
                                        + ",count:" + recount + ",goodId:"
                                        + productid + "}]}";
                            } else {
                                jsonOb = "{address:" + JSONObject.quote(addressstr)
                                        + ",shoppingcart:[{normId:" + normid
                                        + ",count:" + recount + ",goodId:"
                                        + productid + "}]," + "couponId:" + defaultcoupon.getId() + "}";
                            }
                            JSONObject jsonObject = null;
                            try {
                                jsonObject = new JSONObject(jsonOb);
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }

                            // A body that does not parse leaves jsonObject null; the user gets an
                            // error and the pay button is enabled again.
                            if (jsonObject == null) {
                                dismissDialog(false, "处理失败，去掉特殊字符再试一次吧~");
                                return;
                            }

                            TradeRequest.getInstance().postGoodsForOrder(
                                    jsonObject, new OnGetOrderListener() {

                                        @Override
                                        public void done(Order order, VolleyError e) {
                                            Utils.dismissDialog(context, e == null, e == null ? "提交成功" : "提交失败", v);
                                            if (e == null) {
                                                // After creation the id and order are kept, address
                                                // changing is hidden and the coupon row is locked,
                                                // so the created order cannot drift from what the
                                                // screen shows; then the popup slides in.
                                                UserContext.getInstance().finishGoodActivitys();
                                                orderid = String.valueOf(order.getId());
                                                resultOrder = order;
                                                chooseAddressLay.setVisibility(View.GONE);
                                                couponlay.setClickable(false);
                                                ll_popup.startAnimation(AnimationUtils.loadAnimation(
                                                        context,
                                                        R.anim.activity_translate_in));
                                                pop.showAtLocation(parentView, Gravity.CENTER, 0, 0);
                                            } else {
                                                Toast.makeText(context, Utils
                                                                .getVolleyErrMsg(e),
                                                        Toast.LENGTH_SHORT).show();
                                            }
                                        }
                                    }, TAG);
                        } else {
                            // Cart purchase lists only cart entry ids, e.g. ids 4 and 7 give
                            // "{id:4},{id:7}". With zero entries the string stays "{id:", parsing
                            // fails and the error path below runs.
                            int len = newOrder.getShoppingcarts().size();
                            String ids = "{id:";
                            for (int i = 0; i < len; i++) {
                                if (i < (len - 1)) {
                                    ids = ids + newOrder.getShoppingcarts().get(i).getId() + "},{id:";
                                } else {
                                    ids = ids + newOrder.getShoppingcarts().get(i).getId() + "}";
                                }
                            }
                            String jsonOb;
                            if (defaultcoupon == null) {
                                jsonOb = "{address:" + JSONObject.quote(addressstr)
                                        + ",shoppingcart:[" + ids + "]}";
                            } else {
                                jsonOb = "{address:" + JSONObject.quote(addressstr)
                                        + ",shoppingcart:[" + ids + "],couponId:" + defaultcoupon.getId() + "}";
                            }

                            JSONObject jsonObject = null;
                            try {
                                jsonObject = new JSONObject(jsonOb);
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }

                            if (jsonObject == null) {
                                dismissDialog(false, "处理失败，去掉特殊字符再试一次吧~");
                                return;
                            }

                            TradeRequest.getInstance().postOrder(jsonObject,
                                    new OnGetOrderListener() {

                                        @Override
                                        public void done(Order order, VolleyError e) {
                                            Utils.dismissDialog(context, e == null, e == null ? "提交成功" : "提交失败", v);
                                            if (e == null) {
                                                UserContext.getInstance().finishGoodActivitys();
                                                orderid = order.getId() + "";

                                                resultOrder = order;
                                                chooseAddressLay.setVisibility(View.GONE);
                                                couponlay.setClickable(false);
                                                ll_popup.startAnimation(AnimationUtils.loadAnimation(
                                                        context,
                                                        R.anim.activity_translate_in));
                                                pop.showAtLocation(parentView, Gravity.CENTER, 0, 0);
                                            } else {
                                                Toast.makeText(
                                                        context,
                                                        Utils.getVolleyErrMsg(e),
                                                        Toast.LENGTH_SHORT).show();
                                            }
                                        }
                                    }, TAG);
                        }

                    } else {
                        // An order already exists, so no request is sent; the popup is simply
                        // shown again.
                        Utils.dismissDialog(context, true, "提交成功", v);

                        ll_popup.startAnimation(AnimationUtils.loadAnimation(
                                this, R.anim.activity_translate_in));
                        pop.showAtLocation(parentView, Gravity.CENTER, 0, 0);
                    }
                } else {
                    // Without an address the button opens the picker instead of submitting.
                    Intent intent1 = new Intent();
                    intent1.putExtra("ischoose", true);
                    intent1.setClass(context, Trade_Address_ListActivity.class);
                    startActivityForResult(intent1, chooseAddressCode);
                }

                break;
            case R.id.order_way_zhifubao:
                // Each channel icon switches both images to show the selection and updates
                // payAction; tapping the already selected channel does nothing.
                if (payAction != 1) {
                    alipayLay.setImageResource(R.mipmap.order_zhifubaozhifushi);
                    wxpayLay.setImageResource(R.mipmap.order_weixinzhifuhuisekuang);
                    payAction = 1;
                }
                break;
            case R.id.order_way_weixin:
                if (payAction != 2) {
                    alipayLay.setImageResource(R.mipmap.order_zhifubaozhifushihuise);
                    wxpayLay.setImageResource(R.mipmap.order_weixinzhifuhuisekuangxuanzhong);
                    payAction = 2;
                }
                break;
            case R.id.trade_confrim_downlay:
                // Confirm payment. Pending requests tagged TAG are cancelled, then a charge for
                // orderid is requested on the chosen channel. On success Pingpp.createPayment
                // takes over, and its result returns in onActivityResult under
                // Pingpp.REQUEST_CODE_PAYMENT.
                v.setClickable(false);
                TuSdk.messageHub().setStatus(context, "加载中");
                UserContext.getInstance().getmRequestQueue().cancelAll(TAG);
                String payway = "";
                switch (payAction) {
                    case 1:
                        payway = "alipay";
                        break;
                    case 2:
                        payway = "wx";
                        break;
                    default:
                        break;

                }

                TradeRequest.getInstance().getPingppMsg(payway, orderid,
                        new OnGetPayInfoListener() {

                            @Override
                            public void done(String msg, VolleyError e) {
                                TuSdk.messageHub().dismissRightNow();
                                // The confirm area is clickable again on every response, success
                                // or error.
                                v.setClickable(true);
                                if (e == null) {
                                    Pingpp.createPayment(OrderSureActivity.this,
                                            msg);
                                } else {
                                    Utils.showToastCenter(
                                            context,
                                            Utils.getVolleyErrMsg(e));
                                }
                            }
                        }, TAG);

                break;
            default:
                break;
        }
    }

    @Override
    public void onBackPressed() {
        // Re-enables the pay button when the popup is up.
        if (pop != null && pop.isShowing()) {
            payButton.setClickable(true);
        }
        // Before the order exists back works normally. After it exists back closes the order
        // activities and opens OrderDetailActivity with the created order, paid or not.
        if (resultOrder == null) {
            super.onBackPressed();
        } else {
            UserContext.getInstance().finishOrderActivitys();
            Intent intent = new Intent();
            intent.putExtra("orderjson", resultOrder);
            intent.setClass(context, OrderDetailActivity.class);
            startActivity(intent);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        // 支付页面返回处理
        if (requestCode == Pingpp.REQUEST_CODE_PAYMENT) {
            // Payment outcome arrives as the "pay_result" extra; only RESULT_OK carries one.
            if (resultCode == Activity.RESULT_OK) {
                String result = data.getExtras().getString("pay_result");
                /* 处理返回值
                 * "success" - payment succeed
                 * "fail"    - payment failed
                 * "cancel"  - user canceld
                 * "invalid" - payment plugin not installed
                 */
                data.getExtras().getString("error_msg");
                data.getExtras().getString("extra_msg");
                // On success an analytics event records the user and product. Logged-out users are
                // labelled as such, and productid is set only for direct purchases. The popup then
                // closes, the order is marked paid and the detail screen opens.
                if ("success".equals(result)) {
                    if (UserContext.getInstance().getIslogin()) {
                        Map<String, String> map = new HashMap<String, String>();
                        map.put("uid", UserContext.getInstance().getCurrentUser().getId() + "-"
                                + UserContext.getInstance().getCurrentUser().getNickname());
                        map.put("gid", productid + "-" + productName + "-" + normName);
                        MobclickAgent.onEvent(context, "buygood", map);
                    } else {
                        Map<String, String> map = new HashMap<String, String>();
                        map.put("uid", "未登录用户");
                        map.put("gid", productid + "-" + productName + "-" + normName);
                        MobclickAgent.onEvent(context, "buygood", map);
                    }

                    pop.dismiss();
                    ll_popup.clearAnimation();
                    resultOrder.setPaid(true);
                    UserContext.getInstance().finishOrderActivitys();
                    Intent intent = new Intent();
                    intent.putExtra("orderjson", resultOrder);
                    intent.setClass(context, OrderDetailActivity.class);
                    startActivity(intent);
                }
                if ("fail".equals(result)) {
                    TuSdk.messageHub().showError(context, "支付失败");
                }
                if ("cancel".equals(result)) {
                    TuSdk.messageHub().showError(context, "支付取消");
                }
                if ("invalid".equals(result)) {
                    TuSdk.messageHub().showError(context, "支付插件不可用");
                }
            }
        }
        // This switch runs for every request code; the payment code matches no case and falls to
        // default.
        switch (requestCode) {
            case chooseAddressCode:
                // A picked address fills the views and rebuilds addressstr exactly as initAddress
                // does, and enables submitting.
                if (resultCode == Activity.RESULT_OK) {
                    isAddress = true;
                    address = (Address) data.getSerializableExtra("address");
                    changeAddressView.setText("更换收货地址");
                    addressLay.setVisibility(View.VISIBLE);
                    addressPhoneView.setText(address.getPhonenum());
                    addressnameView.setText(address.getConsignee());
                    addressView.setText(address.getProvince() + " "
                            + address.getCity() + " " + address.getZone() + " "
                            + address.getBlock());
                    addressstr = "收货人:" + address.getConsignee() + "\n" + "联系电话:"
                            + address.getPhonenum() + "\n" + "详细地址:"
                            + address.getProvince() + " " + address.getCity()
                            + " " + address.getZone() + " " + address.getBlock();
                }
                break;
            case chooseCouponCode:
                if (resultCode == Activity.RESULT_OK) {
                    // A missing "unuse" extra defaults to true, which clears the coupon.
                    boolean unuse = data.getBooleanExtra("unuse", true);
                    if (unuse == false) {
                        defaultcoupon = (Coupon) data.getSerializableExtra("coupon");

                        // Recomputes the discount with the same rate-or-fixed rule as initCoupon.
                        // The limit-price and start-time checks are not repeated here.
                        if (defaultcoupon.getCouponTemplate().getType() == 3) {
                            discount = priceall * (1 - (defaultcoupon.getCouponTemplate().getPriceOrdiscount()));
                            if (discount > defaultcoupon.getCouponTemplate().getMaxPrice()) {
                                discount = defaultcoupon.getCouponTemplate().getMaxPrice();
                            }
                        } else {
                            discount = defaultcoupon.getCouponTemplate().getPriceOrdiscount();
                        }
                        String pc = decimalFormat.format(discount);
                        huodongyouhui.setText("￥" + pc);
                        youhuiView.setText(defaultcoupon.getCouponTemplate().getName());
                        initPriceView();
                    } else {
                        // Clearing the coupon resets discount to 0 and refreshes the totals, so
                        // the total returns to subtotal plus shipping.
                        defaultcoupon = null;
                        discount = 0.00;
                        huodongyouhui.setText("￥0.00");
                        youhuiView.setText("未使用红包");
                        initPriceView();
                    }
                }
                break;
            default:
                break;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Dismisses a popup still on screen when the activity is destroyed, so no popup window
        // stays attached to it.
        if (pop != null && pop.isShowing()) {
            pop.dismiss();
            ll_popup.clearAnimation();
        }
    }

    /**
     * Shows a success or error message through the loading hub and makes the pay button clickable
     * again; used when building the request body fails.
     */
    private void dismissDialog(boolean issuccess, String msg) {
        if (issuccess) {
            TuSdk.messageHub().showSuccess(OrderSureActivity.this, msg);
        } else {
            TuSdk.messageHub().showError(OrderSureActivity.this, msg);
        }
        TuSdk.messageHub().dismissRightNow();
        payButton.setClickable(true);
    }

    @Override
    public void onResume() {
        super.onResume();

        MobclickAgent.onResume(this);
        // Refetches the default address on every resume while none is set for a direct purchase,
        // e.g. after the user adds one from the picker.
        if (isAddress == false && newOrder == null) {
            initAddress();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }

    /**
     * One product row inflated from the shopping-cart item layout. The direct-purchase path fills
     * its fields and adds its view itself; setData fills it from a cart entry and appends it to
     * productLay.
     */
    private class ViewHolder {
        View view;
        private SimpleDraweeView mainpic;
        private TextView goodTitle;
        private TextView price;
        private TextView norm;
        private TextView count;

        public ViewHolder() {
            init();
        }

        public void init() {
            view = LayoutInflater.from(context).inflate(
                    R.layout.item_orderlist_shoppingcart, null);
            mainpic = (SimpleDraweeView) view
                    .findViewById(R.id.item_orderlist_mainpic);
            goodTitle = (TextView) view
                    .findViewById(R.id.item_orderlist_goodtitle);
            price = (TextView) view.findViewById(R.id.item_orderlist_price);
            norm = (TextView) view.findViewById(R.id.item_orderlist_norm);
            count = (TextView) view.findViewById(R.id.item_orderlist_count);
        }

        public void setData(Shoppingcart shoppingcart) {

            // Image URL is the InterfaceUri.QINIUSERVER prefix, then the goods thumbnail path,
            // then the suffix from Utils.getQiniuTail(200).
            mainpic.setImageURI(Uri.parse(InterfaceUri.QINIUSERVER
                    + shoppingcart.getGoods().getThumnail().getPath()
                    + Utils.getQiniuTail(200)));
            goodTitle.setText(shoppingcart.getGoods().getName());
            norm.setText(shoppingcart.getNorms().getName());
            // Formats the price with two decimals, so 12.5 becomes "12.50".
            price.setText(decimalFormat.format(shoppingcart.getNorms().getPrice()));
            count.setText("X" + shoppingcart.getCount());
            // Adding here means each setData call appends one row; calling it twice for the same
            // holder would add the same view twice.
            productLay.addView(view);
        }
    }
}
