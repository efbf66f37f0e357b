/*
 * Shows one product's detail page for a product id passed in the launching intent, and lets the
 * user add it to the cart or go on to order confirmation. onCreate checks the id, builds the views
 * and a full-screen popup for choosing a spec and quantity, then getProduct loads the goods
 * asynchronously. Only a successful load fills product and normses and calls initData, which fills
 * the header, the spec tags and the HTML description. The spec tags, the count buttons and the
 * confirm button share the fields count, kucun, price, chooseNromId and choosed, and action
 * records whether the popup was opened to add to the cart or to buy.
 */
package com.evsara.zhongcaomei.trade.good;

import android.content.Context;
import android.content.Intent;
import android.graphics.Paint;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.jpush.android.api.JPushInterface;

import com.android.volley.VolleyError;
import com.facebook.drawee.view.SimpleDraweeView;
import com.evsara.zhongcaomei.R;
import com.evsara.zhongcaomei.UserContext;
import com.evsara.zhongcaomei.model.Goods;
import com.evsara.zhongcaomei.model.Norms;
import com.evsara.zhongcaomei.mywidget.FlowLayout;
import com.evsara.zhongcaomei.mywidget.trade_widget.ImageCycleView_GoodsBanner;
import com.evsara.zhongcaomei.mywidget.trade_widget.TradeTopBar;
import com.evsara.zhongcaomei.trade.OrderSureActivity;
import com.evsara.zhongcaomei.trade.ShoppingCartActivity;
import com.evsara.zhongcaomei.trade.request.TradeInterface;
import com.evsara.zhongcaomei.trade.request.TradeRequest;
import com.evsara.zhongcaomei.utils.ConfigConstants;
import com.evsara.zhongcaomei.utils.InterfaceUri;
import com.evsara.zhongcaomei.utils.Utils;
import com.evsara.zhongcaomei.utils.base.BaseActivity;
import com.evsara.zhongcaomei.utils.filetool.HttpInterface;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;
import org.lasque.tusdk.core.TuSdk;

/**
 * 商品详情
 */
public class GoodsDetailActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Also passed as the request tag of the product load in getProduct.
     */
    public static final String TAG = GoodsDetailActivity.class.getSimpleName();

    private SimpleDraweeView popPic;
    private TextView popPrice;
    private  TextView guoqi;

    private RelativeLayout ll_popup;
    private  View parentView;
    private TextView shoucangNumView;
    private TextView shoucangView;
    private TradeTopBar topBar;
    private TextView countView;
    private TextView confirmButton;
    private ImageView jianView;
    private ImageView jiaView;
    private TextView buyButton;
    private TextView addShoppingcartButton;
    private TextView goumaiButton;
    private ImageView backButton;
    private ImageView fenxiangButton;
    private Context context;
   /**
    * Full-screen spec picker: built in initPop, shown by the add and buy buttons, and dismissed by
    * the mask, the close icon, confirm or onDestroy.
    */
   private   PopupWindow pop =null;
    private TextView shoucangButton;
    private String productId;
    private String itemId;
    private String chooseNromId;
    private  String normName;
    private  String productName;

    private Goods product;
    private  double  price;
    private  double  oldprice;
    private  double  youhui;
    private  double  totalPrice;
    private  double  yunfei;
   /**
    * Quantity in the popup; reset to 1 whenever a spec is selected, and kept between 1 and kucun
    * by the minus and plus buttons.
    */
   private int count=1;
    private ImageCycleView_GoodsBanner imageCycleView;
    private TextView titleView;
    private TextView priceView;
    private TextView oldpriceView;
    private TextView zhekouView;
    private TextView yunfeiview;
    private TextView tuijianView;
    private TextView xiaoliangView;
    private TextView xiaoliangXianView;
    private LinearLayout pinpaiLayout;
    private TextView pinpaiNameView;
    private TextView pinpaiXianView;
    private SimpleDraweeView pinpaiLogoView;

    private View popView;
    /**
     * One margin object (6dp left and right, 5dp top and bottom) reused for every spec tag added
     * to flowLayout.
     */
    private  ViewGroup.MarginLayoutParams lp;
    private FlowLayout flowLayout;
    private  Norms chooseNorm;


    private LinearLayout baoyouLayout;
    private TextView baoyouXianView;
    /**
     * Replaced by the product's own list in getProduct, which may be null; initData checks for
     * null and empty before building tags.
     */
    private List<Norms> normses=new ArrayList<>();
    /**
     * Tag views currently in flowLayout, kept so clearText can reset their look before one is
     * highlighted.
     */
    private List<TextView> textViews=new ArrayList<>();
    /**
     * Becomes true once any spec is selected, including the automatic first one; confirm refuses
     * to go on while it is false.
     */
    private boolean choosed =false;
    /**
     * Set by the add and buy buttons just as the popup opens, and read only by the confirm button.
     */
    private int action =1;//1加入购物车   2购买
    private LinearLayout kucunLay;
    private TextView kucunView;
    /**
     * Stock of the selected spec; it stays 0 until a spec is chosen, so the plus button does
     * nothing before then.
     */
    private  int kucun;

    private LinearLayout yunfeilay;
   private  ViewGroup buyLay;
    private  WebView webView;
    private RelativeLayout  xiangqingLay;
    private  int  width;

    private SimpleDraweeView mainPic;
    private  TextView mainView;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context =this;
        // The id is the only required input; an empty or missing extra ends the activity before
        // any layout is set.
        this.productId=getIntent().getStringExtra("productid");
        if(TextUtils.isEmpty(productId))
        {
            Toast.makeText(context,"数据错误",Toast.LENGTH_SHORT).show();
            finish();
            return;
        }
        width= UserContext.getInstance().getWidth();
        parentView=getLayoutInflater().inflate(R.layout.goods_detail_main,null);
        setContentView(parentView);
        // The margins are built here because dip2px needs a context to convert dp to pixels.
        lp=new ViewGroup.MarginLayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        lp.leftMargin = Utils.dip2px(this, 6);
        lp.rightMargin = Utils.dip2px(this, 6);
        lp.topMargin = Utils.dip2px(this, 5);
        lp.bottomMargin = Utils.dip2px(this, 5);
        init();

    }
    private void  init()
    {

        topBar= (TradeTopBar) parentView.findViewById(R.id.tradetopbar);
        topBar.showRightButton(R.mipmap.buycar_ic);
        // The cart is only opened for a logged-in user; otherwise the login prompt is shown
        // instead.
        topBar.setRightOnclick(new TradeTopBar.OnRightButtonClickListener() {
            @Override
            public void onclick(View v) {
                if(UserContext.getInstance().getIslogin())
                {
                    Intent intent=new Intent();
                    intent.setClass(context, ShoppingCartActivity.class);
                    startActivity(intent);

                }
                else
                {
                  UserContext.getInstance().showLogin(GoodsDetailActivity.this);

                }

            }
        });
        webView= (WebView) parentView.findViewById(R.id.article_detail_webview);
        buyButton= (TextView) parentView.findViewById(R.id.trade_buylay_buybutton);
        addShoppingcartButton= (TextView) parentView.findViewById(R.id.trade_buylay_addbutton);
        shoucangButton= (TextView) parentView.findViewById(R.id.trade_buylay_choucang);
        // This listener is replaced in initData once product data exists; onClick has no case for
        // this button's id.
        shoucangButton.setOnClickListener(this);
        addShoppingcartButton.setOnClickListener(this);
        buyButton.setOnClickListener(this);
        guoqi= (TextView) parentView.findViewById(R.id.trade_guoqi);
        buyLay= (ViewGroup) parentView.findViewById(R.id.trade_goods_buydownlay);
        // initHeaderView also builds the popup, which must exist before initData writes to
        // popPrice and flowLayout.
        initHeaderView();
        // The loading indicator shown here is dismissed first thing in getProduct's callback, on
        // success and on failure alike.
        TuSdk.messageHub().setStatus(context, "加载中");
        getProduct(productId);
    }
    private void initHeaderView()
    {
        initPop();
        mainView= (TextView) parentView.findViewById(R.id.trade_goods_maintext);
        mainPic= (SimpleDraweeView) parentView.findViewById(R.id.trade_goods_thumnail);
        mainPic.setHierarchy(ConfigConstants.getGenericDraweeHierarchy(context));
        titleView= (TextView) parentView.findViewById(R.id.productdetail_title);
        priceView= (TextView) parentView.findViewById(R.id.productdetail_price);
        oldpriceView= (TextView) parentView.findViewById(R.id.productdetail_oldprice);
        // setFlags replaces all paint flags with strike-through, so the original price is drawn
        // crossed out.
        oldpriceView.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG);
        yunfeiview= (TextView) parentView.findViewById(R.id.trade_goods_yunfeiview);
        tuijianView= (TextView) parentView.findViewById(R.id.productdetail_tuijian);
        xiangqingLay= (RelativeLayout) parentView.findViewById(R.id.trade_xiangqing_lay);
        xiangqingLay.setOnClickListener(this);



    }
    private void  initPop()
    {

        pop = new PopupWindow(context);
        popView = this.getLayoutInflater()
                .inflate(R.layout.item_goods_buyconfirmlay_pop, null);
        RelativeLayout layout = (RelativeLayout) popView
                .findViewById(R.id.trade_parent_pop);
        View mask = popView.findViewById(R.id.trade_pop_maskBg);
        ll_popup = (RelativeLayout) popView
                .findViewById(R.id.trade_pop_mainlay);
        //顶部的图片和价格
        popPic = (SimpleDraweeView) popView.findViewById(R.id.trade_pop_mainpic);
        popPrice = (TextView) popView.findViewById(R.id.trade_pop_price);
        confirmButton = (TextView) popView.findViewById(R.id.trade_buylay_confirmbutton);
        flowLayout = (FlowLayout) popView.findViewById(R.id.trade_pop_flowlayout);
        ImageView cancel = (ImageView) popView.findViewById(R.id.trade_pop_guanbi);
        kucunView = (TextView) popView.findViewById(R.id.trade_pop_kucun);
        jianView = (ImageView) popView.findViewById(R.id.trade_pop_count_jian);
        countView = (TextView) popView.findViewById(R.id.trade_pop_count);
        jiaView = (ImageView) popView.findViewById(R.id.trade_pop_count_jia);
        kucunLay = (LinearLayout) popView.findViewById(R.id.trade_pop_kucunLay);
        jiaView.setOnClickListener(this);
        jianView.setOnClickListener(this);
        confirmButton.setOnClickListener(this);

        pop=new PopupWindow(context)
        {
            @Override
            public void dismiss() {
                super.dismiss();
            }
        };
        // Matching the parent in both directions lets the mask inside popView cover the screen, so
        // a tap outside the panel reaches the mask listener below.
        pop.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        pop.setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
        pop.setBackgroundDrawable(new BitmapDrawable());
        pop.setFocusable(true);
        pop.setOutsideTouchable(false);
        pop.setTouchable(true);
        pop.setContentView(popView);

        // The mask and the close icon both dismiss the popup and clear the panel's entry animation
        // started by the add and buy buttons.
        mask.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                pop.dismiss();
                ll_popup.clearAnimation();
            }
        });
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                pop.dismiss();
                ll_popup.clearAnimation();
            }
        });
    }
    /**
     * Rebuilds the spec tags from scratch: old tag views are removed and forgotten, one styled
     * TextView per norm is added, and the first norm is preselected with the same steps a tap
     * performs. Example: norms A (stock 3, price 10) and B (stock 0, price 12) give two tags; A
     * starts highlighted, with stock 3, ￥10 and count 1.
     */
    private void  initTag( final  List<Norms> normses)
    {
        flowLayout.removeAllViews();
        int len = normses.size();
        textViews.clear();
        for(int i=0;i<len;i++)
        {
           final int position=i;
            final TextView textView = new TextView(this);
            textView.setText(normses.get(i).getName());
            textView.setGravity(Gravity.CENTER);
            textView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
            textView.setTextColor(getResources().getColor(R.color.norm_unchoode));
            textView.setPadding(50, 12, 50, 12);
            textView.setBackgroundDrawable(getResources().getDrawable(R.drawable.trade_norm_unchoose));

            // A tap resets every tag, highlights this one and makes its norm current: stock, popup
            // price, unit price, name and id, with count set back to 1.
            textView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    clearText();
                    kucunLay.setVisibility(View.VISIBLE);
                    kucun=normses.get(position).getCount();
                    kucunView.setText("库存 " + kucun);
                    popPrice.setText("￥" + normses.get(position).getPrice());
                    textView.setTextColor(getResources().getColor(R.color.white));
                    textView.setBackgroundDrawable(getResources().getDrawable(R.drawable.trade_norm_choose));
                    count=1;
                    countView.setText(String.valueOf(count));
                    normName=normses.get(position).getName();
                    // The id is kept as a string because it is only used inside the cart JSON and
                    // as an intent extra.
                    chooseNromId=normses.get(position).getId()+"";
                    price=normses.get(position).getPrice();
                    choosed=true;

                }
            });



            // Preselecting the first norm means a product with any specs always opens the popup
            // with choosed already true.
            if(position==0)
            {
                kucunLay.setVisibility(View.VISIBLE);
                kucun=normses.get(position).getCount();
                kucunView.setText("库存 " + kucun);
                popPrice.setText("￥" + normses.get(position).getPrice());
                textView.setTextColor(getResources().getColor(R.color.white));
                textView.setBackgroundDrawable(getResources().getDrawable(R.drawable.trade_norm_choose));
                count=1;
                countView.setText(String.valueOf(count));
                normName=normses.get(position).getName();
                chooseNromId=normses.get(position).getId()+"";
                price=normses.get(position).getPrice();
                choosed=true;
            }
            // textViews and flowLayout receive the views in the same order as normses, so index i
            // refers to the same norm in all three.
            textViews.add(textView);
            flowLayout.addView(textView, lp);
        }
    }
    
  /**
   * Only the views in textViews are reset, and that list holds just the tags of the latest initTag
   * call.
   */
  private   void  clearText()
    {
        for(TextView textView:textViews)
        {
            textView.setTextColor(getResources().getColor(R.color.norm_unchoode));
            textView.setBackgroundDrawable(getResources().getDrawable(R.drawable.trade_norm_unchoose));
        }
    }
    
    
    
    /**
     * Runs only after getProduct stored a product with a name. Inactive products get no spec tags,
     * so choosed stays false and confirm asks for a spec.
     */
    private  void  initData()
    {

        // The product price is shown in the popup until a spec tag replaces it with that spec's
        // price.
        popPrice.setText("￥" + product.getPrice());

        topBar.setTitle(product.getName());
        if(product.isActive()) {

            if(normses!=null&&normses.size()>0) {
                initTag(normses);
            }

        }
        else  {
           // Buy and add-to-cart are made unclickable and the expired label is shown for an
           // inactive product.
           buyButton.setClickable(false);
            addShoppingcartButton.setClickable(false);
            guoqi.setVisibility(View.VISIBLE);

        }
        // Both images use the thumbnail path on the image server, followed by the suffix
        // Utils.getQiniuTail builds for a pixel width: the screen width for the header and 100dp
        // for the popup.
        mainPic.setImageURI(Uri.parse(InterfaceUri.QINIUSERVER+product.getThumnail().getPath()+ Utils.getQiniuTail(UserContext.getInstance().getWidth())));
        popPic.setImageURI(Uri.parse(InterfaceUri.QINIUSERVER + product.getThumnail().getPath() + Utils.getQiniuTail(Utils.dip2px(context, 100))));
        if(product.iscollection())
        {
            shoucangButton.setText("已收藏");
        }
        else
        {
            shoucangButton.setText("收藏");

        }
        // Toggles the collected state: a logged-in user's tap sends type 1 if the product is not
        // yet collected and type 2 if it is.
        shoucangButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                // The button stays disabled until the request answers, so repeated taps cannot
                // send overlapping requests.
                v.setClickable(false);
               if(UserContext.getInstance().getIslogin())
               {
                   if(!product.iscollection()) {

                       // On success the label and the local iscollection flag both flip, so the
                       // next tap sends the opposite request; on failure nothing changes except
                       // the error toast.
                       TradeRequest.getInstance().collectgood(UserContext.getInstance().getCurrentUser().getId(), product.getId()+"", 1, new HttpInterface.onFeedBackListener() {
                           @Override
                           public void onFeedBackDone(boolean isSuccess, VolleyError err) {
                               v.setClickable(true);
                               if (!isSuccess) {
                                   Utils.showToastCenter(context, Utils.getVolleyErrMsg(err));
                                   return;
                               }
                               Utils.showToastCenter(context, "收藏成功");
                               shoucangButton.setText("已收藏");
                               product.setIscollection(true);

                           }
                       },context.getClass().getSimpleName());

                   }
                   else
                   {

                       // Removing the product from collections mirrors the branch above, with the
                       // label going back to the plain collect text.
                       TradeRequest.getInstance().collectgood(UserContext.getInstance().getCurrentUser().getId(), product.getId() + "", 2, new HttpInterface.onFeedBackListener() {
                           @Override
                           public void onFeedBackDone(boolean isSuccess, VolleyError err) {
                               v.setClickable(true);
                               if (!isSuccess) {
                                   Utils.showToastCenter(context, Utils.getVolleyErrMsg(err));
                                   return;
                               }
                               Utils.showToastCenter(context, "取消成功");
                               shoucangButton.setText("收藏");
                               product.setIscollection(false);

                           }
                           },context.getClass().getSimpleName()
                       );

                   }

               }
                else
               {
                   // Without login no request is sent; the button is re-enabled at once so it
                   // works again after logging in.
                   UserContext.getInstance().showLogin(GoodsDetailActivity.this);
                   v.setClickable(true);

               }

            }
        });

        titleView.setText(product.getName());
        // Example: price 59 with original price 0 shows only ￥59; with original price 99 it shows
        // ￥59 and a struck-through ￥99.
        if(product.getOriginalPrice()<=0)
        {
            priceView.setText("￥" + product.getPrice());
            oldpriceView.setVisibility(View.GONE);
            oldprice=product.getPrice();
        }
        else
        {
            oldprice=product.getOriginalPrice();
            priceView.setText("￥" + product.getPrice());
            oldpriceView.setText("￥" + product.getOriginalPrice());

        }
        yunfeiview.setText("运费 " + product.getShipment());
        tuijianView.setText(product.getNote());
        initWebview();

    }
    private void initWebview() {
        // The style block is put in front of the product HTML so every image is at most 340 px
        // wide in the WebView.
        String CSS_STYPE="<head><style>img{max-width:"+340+"px !important;}</style></head>";
        webView.loadDataWithBaseURL(null, CSS_STYPE+product.getHtml(), "text/html", "utf-8", null);
        // WebView progress runs 0 to 100 while the activity progress scale runs 0 to 10000, so 50
        // percent becomes 5000.
        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                GoodsDetailActivity.this.setTitle("加载中...");
                GoodsDetailActivity.this.setProgress(newProgress * 100);
            }
        });

        webView.setOnLongClickListener(new View.OnLongClickListener() {

            @Override
            public boolean onLongClick(View v) {
                // Returning true consumes the long press, so the WebView runs no default
                // long-press action.
                return true;
            }

        });
        // The description is loaded here at once, so the tap-to-load layout is hidden.
        xiangqingLay.setVisibility(View.GONE);

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // A popup still showing is dismissed so its window does not stay attached to the destroyed
        // activity.
        if(pop!=null&&pop.isShowing())
        {
            pop.dismiss();
            ll_popup.clearAnimation();
        }
    }

    @Override
    public void onClick(View v) {
        // Handles the confirm, minus, plus, add, buy and description views that were given this
        // activity as listener.
        switch (v.getId())
        {case R.id.trade_buylay_confirmbutton:
               if(UserContext.getInstance().getIslogin())
               {   if(choosed) {
                      // Example: with stock 2, a count of 3 is refused; with stock 0 even the
                      // count of 1 is refused.
                      if(count>kucun)
                      {
                          Toast.makeText(context, "没有足够的库存", Toast.LENGTH_SHORT).show();
                      }
                      else {
                          switch (action) {
                              case 1:
                                  // Example: count 2, product id 123 and norm id 7 give
                                  // {count:2,goodId:123,normId:7}; org.json parses such unquoted
                                  // names and values.
                                  String jsonOb = "{count:" + count + ",goodId:" + productId + ",normId:" + chooseNromId + "}";
                                  JSONObject jsonObject = null;

                                  try {
                                      jsonObject = new JSONObject(jsonOb);
                                  } catch (JSONException e) {
                                      e.printStackTrace();

                                  }
                                  // If parsing failed, the method returns before dismissing, so
                                  // the popup stays open after the failure toast.
                                  if (jsonObject != null) {

                                      TradeRequest.getInstance().addShoppingcart(jsonObject, new HttpInterface.onFeedBackListener() {
                                          @Override
                                          public void onFeedBackDone(boolean isSuccess, VolleyError err) {
                                              if (isSuccess) {

                                                  Utils.showToastCenter(context, "成功加入购物车");

                                              } else {
                                                  Utils.showToastCenter(context, Utils.getVolleyErrMsg(err));

                                              }


                                          }
                                      }, context.getClass().getSimpleName());

                                  } else {
                                      Utils.showToastCenter(context, "处理失败");
                                      return;
                                  }

                                  // The popup closes as soon as the request is sent; the success
                                  // or error toast arrives later from the callback.
                                  pop.dismiss();
                                  ll_popup.clearAnimation();
                                  break;

                              case 2:
                                  yunfei = product.getShipment();
                                  youhui = product.getOriginalPrice() - price;
                                  productName=product.getName();
                                  // The order screen receives product and norm ids and names, the
                                  // count, the shipping fee, the selected spec's unit price and a
                                  // thumbnail URL sized for 200.
                                  Intent intent=new Intent();
                                  intent.putExtra("productid",productId);
                                  intent.putExtra("normid",chooseNromId);
                                  intent.putExtra("productname",productName);
                                  intent.putExtra("normname",normName);
                                  intent.putExtra("count", count);
                                  intent.putExtra("yunfei",yunfei);
                                  intent.putExtra("danjia",price);
                                  intent.putExtra("url",InterfaceUri.QINIUSERVER+product.getThumnail().getPath()+Utils.getQiniuTail(200));
                                  pop.dismiss();
                                  ll_popup.clearAnimation();

                                  intent.setClass(context, OrderSureActivity.class);
                                  // Request code 1001 marks the result coming back from the order
                                  // screen.
                                  startActivityForResult(intent, 1001);
                                  break;

                          }
                      }
                  }else
                  {
                      Toast.makeText(context, "请选规格", Toast.LENGTH_SHORT).show();
                  }
               }
               else
               {
                   UserContext.getInstance().showLogin(GoodsDetailActivity.this);
               }
                break;
            case R.id.trade_pop_count_jian:
                // Count never goes below 1.
                if(count>1)
                {
                    count--;
                    countView.setText(String.valueOf(count));

                }
                break;
            case R.id.trade_pop_count_jia:
                // Count never exceeds the selected spec's stock; before any spec is chosen kucun
                // is 0, so nothing happens.
                if(count<kucun)
                {
                    count++;
                    countView.setText(String.valueOf(count));

                }

                break;

            case R.id.trade_buylay_addbutton:

          // Opening the popup does not reset the selection or count, so the last chosen spec and
          // quantity carry over between openings.
          ll_popup.startAnimation(AnimationUtils.loadAnimation(context, R.anim.activity_translate_in));
          pop.showAtLocation(parentView, Gravity.CENTER, 0, 0);
            action=1;
                break;

            case R.id.trade_buylay_buybutton:
              action =2;
                ll_popup.startAnimation(AnimationUtils.loadAnimation(context, R.anim.activity_translate_in));
                pop.showAtLocation(parentView, Gravity.CENTER, 0, 0);

                break;

            case R.id.trade_xiangqing_lay:
              // Loads the description and hides the tap-to-load layout, in the same way
              // initWebview does.
              String CSS_STYPE="<head><style>img{max-width:"+340+"px !important;}</style></head>";
              webView.loadDataWithBaseURL(null, CSS_STYPE + product.getHtml(), "text/html", "utf-8", null);
              webView.setWebChromeClient(new WebChromeClient() {
                  @Override
                  public void onProgressChanged(WebView view, int newProgress) {
                      GoodsDetailActivity.this.setTitle("加载中...");
                      GoodsDetailActivity.this.setProgress(newProgress * 100);
                  }
              });
                xiangqingLay.setVisibility(View.GONE);

                break;
                default:
                break;
        }

    }
    /**
     * Loads the goods by id; the callback keeps the result only if there is no error, the goods
     * are non-null and they have a non-empty name, and otherwise shows a failure toast and closes
     * the page.
     */
    private   void  getProduct(final String productId)
    {
        TradeRequest.getInstance().getGoodsByid(
                productId, new TradeInterface.OnGetGoodsByidListener() {
                    @Override
                    public void done(final Goods goods, VolleyError error) {
                        TuSdk.messageHub().dismissRightNow();

                        if(error==null&& goods!=null&&!TextUtils.isEmpty(goods.getName()))
                        {

                            product= goods;
                            normses= product.getNorms();
                            if(UserContext.getInstance().getIslogin())
                            {
                                // Logs a "good" view event: uid is "id-nickname" for a logged-in
                                // user or a fixed not-logged-in label, and pid is "id-name".
                                HashMap<String, String > map=new HashMap<String, String>();
                                map.put("uid", UserContext.getInstance().getCurrentUser().getId()+"-"+ UserContext.getInstance().getCurrentUser().getNickname());
                                map.put("pid", product.getId()+"-"+product.getName());
                                MobclickAgent.onEvent(context, "good", map);

                            }
                            else {

                                HashMap<String, String> map = new HashMap<String, String>();
                                map.put("uid", "未登录用户");
                                map.put("pid", product.getId() + "-" + product.getName());
                                MobclickAgent.onEvent(context, "good", map);

                            }
                            // initData runs only here, so every view fill depends on this load
                            // succeeding.
                            initData();
                        }
                        else
                        {
                            Toast.makeText(context, "获取数据失败", Toast.LENGTH_SHORT).show();
                            finish();
                        }
                    }
                }, TAG);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Analytics and push sessions are resumed here and paused in onPause, so each visit to the
        // page is paired.
        MobclickAgent.onResume(this);
        JPushInterface.onResume(this);
    }
    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
        JPushInterface.onPause(this);

    }
}
