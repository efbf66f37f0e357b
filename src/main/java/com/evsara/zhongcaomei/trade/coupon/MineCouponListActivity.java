/*
 * Shows the signed-in user's coupons from the server, and lets the user redeem a coupon code,
 * which reloads the list on success. When started with the "ischoose" extra it also works as a
 * picker for an order whose total comes in the "price" extra. In that case it returns RESULT_OK
 * with either "unuse"=true (no coupon) or "unuse"=false plus the tapped coupon. onCreate picks the
 * adapter and the mode, then calls initData to load the list and init to wire up redemption.
 * onItemClick reads the same coupons list that initData fills.
 */
package com.evsara.zhongcaomei.trade.coupon;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.VolleyError;
import com.evsara.zhongcaomei.R;
import com.evsara.zhongcaomei.model.Coupon;
import com.evsara.zhongcaomei.mywidget.trade_widget.TradeTopBar;
import com.evsara.zhongcaomei.trade.adapter.CouponAdapter;
import com.evsara.zhongcaomei.trade.request.TradeInterface;
import com.evsara.zhongcaomei.trade.request.TradeRequest;
import com.evsara.zhongcaomei.utils.Utils;
import com.evsara.zhongcaomei.utils.base.BaseActivity;
import com.evsara.zhongcaomei.utils.filetool.HttpInterface;
import com.nineoldandroids.animation.AnimatorSet;
import com.nineoldandroids.animation.ObjectAnimator;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 优惠券列表界面
 */
public class MineCouponListActivity extends BaseActivity implements AdapterView.OnItemClickListener{
    private TradeTopBar topBar;

    private ListView listView;

    private CouponAdapter adapter;

    /**
     * Cleared and refilled on every load and handed to the adapter, so a row position in
     * onItemClick indexes this list.
     */
    private List<Coupon> coupons = new ArrayList<>();

    private Context context;

    private View parentView;

    private TextView emptyView;

    private TextView exchangeButton;
    private EditText exchangeView;
    private RelativeLayout unuseLay;
    private ImageView gouxuanUnuse;

    /**
     * isChoose is true only in picker mode. priceall is read only in that mode and defaults to 0.0
     * when the "price" extra is absent.
     */
    private boolean isChoose = false;
    private double priceall;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context = this;
        parentView = getLayoutInflater().inflate(R.layout.coupon_main,null);
        setContentView(parentView);
        listView = (ListView)parentView.findViewById(R.id.mainlistview);
        topBar = (TradeTopBar)parentView.findViewById(R.id.tradetopbar);
        topBar.setTitle("我的优惠券");
        emptyView = (TextView)parentView.findViewById(R.id.emptyview);
        exchangeButton = (TextView)parentView.findViewById(R.id.coupon_exchangebutton);
        exchangeView = (EditText)parentView.findViewById(R.id.coupon_exchangetext);
        unuseLay = (RelativeLayout)parentView.findViewById(R.id.coupon_unuse);
        gouxuanUnuse = (ImageView)parentView.findViewById(R.id.child_gouxuan);
        isChoose = getIntent().getBooleanExtra("ischoose",false);
        if(isChoose){
            priceall = getIntent().getDoubleExtra("price",0.0);
            // The adapter also receives the order total in this mode, unlike the plain constructor
            // used below.
            adapter = new CouponAdapter(context,priceall);
            unuseLay.setVisibility(View.VISIBLE);
            // The "do not use a coupon" row returns unuse=true with no coupon extra and finishes
            // right after starting the 150 ms pop animation.
            unuseLay.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    addAnimation(gouxuanUnuse);
                    gouxuanUnuse.setImageResource(R.mipmap.gouxuan);
                    Intent intent = new Intent();
                    intent.putExtra("unuse",true);
                    setResult(Activity.RESULT_OK,intent);
                    finish();
                }
            });
        }else {
            adapter = new CouponAdapter(context);
        }
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(this);
        initData();
        init();
    }

    /**
     * Scales both axes together through 14 keyframes, from 0.5 up to 1.3 and back down to 1.0,
     * over 150 ms. The view grows past full size and settles at its normal scale.
     */
    private void addAnimation(View view){
        float[] vaules = new float[]{0.5f, 0.6f, 0.7f, 0.8f, 0.9f, 1.0f, 1.1f, 1.2f, 1.3f, 1.25f, 1.2f, 1.15f, 1.1f, 1.0f};
        AnimatorSet set = new AnimatorSet();
        set.playTogether(
                ObjectAnimator.ofFloat(view, "scaleX", vaules),
                ObjectAnimator.ofFloat(view, "scaleY", vaules)
        );
        set.setDuration(150);
        set.start();
    }

    //初始化数据
    private void initData(){
        // The activity's simple class name is passed with the request. A null or empty result, or
        // any error, shows emptyView and hides the list.
        TradeRequest.getInstance().getcoupons(new TradeInterface.getcouponsListener() {
            @Override
            public void done(List<Coupon> data, VolleyError err) {
                // Clearing first means a failed or empty reload leaves the list empty instead of
                // keeping the old coupons.
                coupons.clear();
                if (err == null && data != null && data.size() > 0) {
                    coupons.addAll(data);
                    adapter.setList(coupons);
                    emptyView.setVisibility(View.GONE);
                    listView.setVisibility(View.VISIBLE);
                } else {
                    emptyView.setVisibility(View.VISIBLE);
                    listView.setVisibility(View.GONE);
                }
            }
        },context.getClass().getSimpleName());
    }

    private void init(){
        exchangeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Blank input is ignored silently, without a toast or a request.
                String change = exchangeView.getText().toString();
                if(TextUtils.isEmpty(change))return;
                // If building the {"cid": code} body throws, json stays null and the user gets a
                // toast asking them to retry.
                JSONObject json = null;
                try {
                    json = new JSONObject().put("cid", change);
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                if (json == null) {
                    Toast.makeText(context, "处理失败，去掉特殊字符再试一次吧~", Toast.LENGTH_SHORT).show();
                } else {
                    // Only err decides the outcome and the ok flag is not read. On success the
                    // whole coupon list is fetched again through initData so the redeemed coupon
                    // appears.
                    TradeRequest.getInstance().exchangeCoupon(json, new HttpInterface.onFeedBackListener() {
                        @Override
                        public void onFeedBackDone(boolean ok, VolleyError err) {
                            if (err == null) {
                                Utils.showToastCenter(context, "兑换成功!");
                                initData();
                            } else {
                                Utils.showToastCenter(context, Utils.getVolleyErrMsg(err));
                            }
                        }
                    }, context.getClass().getSimpleName());
                }
            }
        });
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Outside picker mode a tap on a coupon does nothing.
        if(isChoose){
            // cal holds the current time and c2 holds the date Utils.getcompareDate gives for the
            // coupon's start_at. compareTo >= 0 means the coupon has already started.
            Calendar cal = Calendar.getInstance();
            cal.setTime(new Date());
            Calendar c2 = Calendar.getInstance();
            Coupon coupon = coupons.get(position);
            c2.setTime(Utils.getcompareDate(coupon.getStart_at()));
            // Both rules must hold. Example: a limit price of 100 with priceall 99.5 is ignored,
            // while priceall 120 and a past start date returns the coupon. Taps that fail either
            // check do nothing, with no message.
            if(coupon.getCouponTemplate().getLimitPrice() <= priceall && cal.compareTo(c2) >= 0){
                Intent intent = new Intent();
                intent.putExtra("unuse",false);
                intent.putExtra("coupon",coupon);
                setResult(Activity.RESULT_OK, intent);
                finish();
            }
        }
    }
}
