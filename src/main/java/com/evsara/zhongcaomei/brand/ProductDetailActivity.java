/*
 * Shows one product's detail page. onCreate reads a product id and an action code from the intent,
 * builds a list whose header holds the price, shop and recommendation views, and then requests the
 * product from the server. When the product arrives, getProduct derives the store item id from the
 * purchase link, logs a visit event and calls initData, which fills the image carousel, the image
 * list and the header. The buy button needs a logged-in user and a numeric item id; it opens the
 * trade SDK's item page, and a successful payment reports the purchase and animates the awarded
 * points. The product and itemId fields stay null until the request succeeds, so the shop and buy
 * handlers check them before use.
 */
package com.evsara.zhongcaomei.brand;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Paint;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.sdk.android.AlibabaSDK;
import com.alibaba.sdk.android.trade.ItemService;
import com.alibaba.sdk.android.trade.callback.TradeProcessCallback;
import com.alibaba.sdk.android.trade.model.TaokeParams;
import com.alibaba.sdk.android.trade.model.TradeResult;
import com.android.volley.VolleyError;
import com.facebook.drawee.view.SimpleDraweeView;
import com.evsara.zhongcaomei.R;
import com.evsara.zhongcaomei.ShareActivity;
import com.evsara.zhongcaomei.UserContext;
import com.evsara.zhongcaomei.brand.adapter.ProductAdapter;
import com.evsara.zhongcaomei.model.ImageModel;
import com.evsara.zhongcaomei.model.Product;
import com.evsara.zhongcaomei.mywidget.CaomeiAnimView;
import com.evsara.zhongcaomei.mywidget.ShopListView;
import com.evsara.zhongcaomei.mywidget.cycleviewpager.ImageCycleView_Product;
import com.evsara.zhongcaomei.utils.InterfaceUri;
import com.evsara.zhongcaomei.utils.Utils;
import com.evsara.zhongcaomei.utils.base.BaseActivity;
import com.evsara.zhongcaomei.utils.filetool.HttpHelp;
import com.evsara.zhongcaomei.utils.filetool.HttpInterface;
import com.evsara.zhongcaomei.utils.readystatesoftware.SystemBarTintManager;
import com.taobao.tae.sdk.constant.ResultCode;
import com.taobao.tae.sdk.webview.TaeWebViewUiSettings;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.HashMap;

public class ProductDetailActivity extends BaseActivity implements View.OnClickListener {
	public static final String TAG = ProductDetailActivity.class.getSimpleName();

	private ImageView backButton;
	private TextView goumaiButton, youhuiButton;
	private SimpleDraweeView pinpaiLogoView;

	private TextView titleView, priceView, oldpriceView, zhekouView,
			xiaoliangNumView, shoucangNumView, xiaoliangView, shoucangView,
			baoyouXianView, pinpaiNameView, pinpaiXianView, tuijianView,
			canshuView;
	private View headerView, parentView;
	private ShopListView listView;
	private ProductAdapter adapter;
	private ImageCycleView_Product imageCycleView;
	// 销量，邮费，品牌
	private LinearLayout xiaoliangLayout, baoyouLayout, pinpaiLayout,
			tuijianLay, canshuLayt;
	private TextView xiaoliangXianView;

	private Product product;
	/**
	 * itemId is the numeric store item id parsed from purLink; it stays null when the product has
	 * no purchase link, and buyGoodsClick then does nothing.
	 */
	private String productId, itemId, purLink, nick;
	private Context context;
	// actionID
	private int action = 1;

	private RelativeLayout topbarLayout;
	private ImageView fenxiangButton;

	/**
	 * Starts empty so the adapter can be created before the product loads; initData later hands
	 * the product's own image list to the adapter.
	 */
	private ArrayList<ImageModel> imageModels = new ArrayList<>();

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		context = this;
		Intent intent = getIntent();
		// Action 1 is the default and requires a product id, while action 2 also hides the shop
		// row in initData; with any other action a missing id is not rejected here, and getProduct
		// receives null.
		action = intent.getIntExtra("action", 1);
		if (intent.hasExtra("productid")) {
			productId = intent.getStringExtra("productid");
		} else if (action == 1) {
			Toast.makeText(context, "数据错误", Toast.LENGTH_SHORT).show();
			finish();
			// Returning stops onCreate before a layout is set, so initView never runs for an
			// activity that is already finishing.
			return;
		}

		parentView = getLayoutInflater().inflate(R.layout.product_detail_main,
				null);
		setContentView(parentView);
		
		// 透明状态栏
		int statusBarHeight = UserContext.getInstance().getStatusHeight();
		// The translucent status bar is requested only from KitKat onward and only when the stored
		// status bar height is positive; the tint colour has zero alpha, so the page content shows
		// behind the bar.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT&&statusBarHeight>0) { 
			Window window = getWindow();
		    window.setFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS,
		                    WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);   
		    SystemBarTintManager tintManager = new SystemBarTintManager(this);
	        tintManager.setStatusBarTintEnabled(true);
	        tintManager.setNavigationBarTintEnabled(true);
	        tintManager.setTintColor(Color.parseColor("#00000000"));  
		}
		initView();
	}

	// 点击进入购买界面，分享界面
	// topbar逐渐消失
	private void initView() {
		headerView = getLayoutInflater().inflate(
				R.layout.item_product_headerview, null);
		topbarLayout = (RelativeLayout) parentView
				.findViewById(R.id.productdetail_topbar_layout);
		topbarLayout.setAlpha(1);
		listView = (ShopListView) parentView
				.findViewById(R.id.productdetail_listview);
		// The list is given the top bar view to act on while scrolling, and the bar starts at
		// alpha 1, fully opaque.
		listView.addHeaderView(headerView);
		listView.setTopbar(topbarLayout);
        listView.setDividerHeight(0);
		adapter = new ProductAdapter(context, imageModels);
		listView.setAdapter(adapter);

		// Header views are looked up before getProduct runs, so the fields exist by the time the
		// response callback fills them.
		initHeaderView();

		backButton = (ImageView) parentView.findViewById(R.id.topbar_back);
		backButton.setOnClickListener(this);
		fenxiangButton = (ImageView) parentView
				.findViewById(R.id.topbar_fenxiang);
		fenxiangButton.setOnClickListener(this);
		// The share button is registered but INVISIBLE, so it takes no touches, and nothing in
		// this class makes it visible.
		fenxiangButton.setVisibility(View.INVISIBLE);
		goumaiButton = (TextView) parentView
				.findViewById(R.id.productdetail_goumai);
		goumaiButton.setOnClickListener(this);
		youhuiButton = (TextView) parentView
				.findViewById(R.id.productdetail_youhui);
		youhuiButton.setOnClickListener(this);
		

		getProduct(productId);
	}

	/**
	 * Sets the header's starting state: the old price is struck through, and the sales and
	 * shipping rows start hidden, with nothing in this class showing them again.
	 */
	private void initHeaderView() { 
		titleView = (TextView) headerView
				.findViewById(R.id.productdetail_title);
		priceView = (TextView) headerView
				.findViewById(R.id.productdetail_price);
		oldpriceView = (TextView) headerView
				.findViewById(R.id.productdetail_oldprice);
		oldpriceView.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG);
		zhekouView = (TextView) headerView
				.findViewById(R.id.productdetail_zhekou);

		xiaoliangLayout = (LinearLayout) headerView
				.findViewById(R.id.productdetail_xiaoliangLayout);
		xiaoliangNumView = (TextView) headerView
				.findViewById(R.id.productdetail_xiaoliangnum);
		shoucangNumView = (TextView) headerView
				.findViewById(R.id.productdetail_shoucangnum);
		xiaoliangXianView = (TextView) headerView
				.findViewById(R.id.productdetail_xiaoliangxian);
		xiaoliangLayout.setVisibility(View.GONE);
		xiaoliangXianView.setVisibility(View.GONE);

		baoyouLayout = (LinearLayout) headerView
				.findViewById(R.id.productdetail_baoyoulayout);
		baoyouXianView = (TextView) headerView
				.findViewById(R.id.productdetail_baoyouxian);
		baoyouLayout.setVisibility(View.GONE);

		pinpaiLayout = (LinearLayout) headerView
				.findViewById(R.id.productdetail_pinpailayout);
		pinpaiLogoView = (SimpleDraweeView) headerView
				.findViewById(R.id.productdetail_pinpailogo);
		pinpaiNameView = (TextView) headerView
				.findViewById(R.id.productdetail_pinpainame);
		pinpaiXianView = (TextView) headerView
				.findViewById(R.id.productdetail_pinpaixian);

		pinpaiLayout.setOnClickListener(this);

		tuijianView = (TextView) headerView
				.findViewById(R.id.productdetail_tuijian);
		canshuView = (TextView) headerView
				.findViewById(R.id.productdetail_canshu);

		tuijianLay = (LinearLayout) headerView
				.findViewById(R.id.productdetail_tuijianlay);
		canshuLayt = (LinearLayout) headerView
				.findViewById(R.id.productdetail_canshulay);

	}

	/**
	 * A null error is the only success test; any error shows a toast and finishes the page.
	 */
	private void getProduct(String productId) {
		HttpHelp.getInstance().getProductById(productId,
				new HttpInterface.OnGetProductByIdListener() {

					@Override
					public void onDone(Product mproduct, VolleyError error) {
						if (error == null) {
							product = mproduct;
							purLink = product.getPurchaseLink();
							if (purLink != null) {
								// The first parser runs first, and only an empty string from it
								// falls back to the second, so itemId may still end up empty or
								// non-numeric, which buyGoodsClick screens out.
								itemId = Utils.getItemIdOne(purLink);
								if ("".equals(itemId)) {
									itemId = Utils.getItemIdTwo(purLink);
								}
							}
							// 统计商品访问
							if (UserContext.getInstance().getIslogin()) {
								// The visit event's uid is "id-nickname" for a logged-in user and
								// a fixed label otherwise; pid is "id-title", so product 12 titled
								// Rose Balm gives "12-Rose Balm".
								HashMap<String, String> map = new HashMap<>();
								map.put("uid", UserContext.getInstance()
										.getCurrentUser().getId() + "-"
										+ UserContext.getInstance().getCurrentUser().getNickname());
								map.put("pid", product.getId() + "-"
										+ product.getTitle());
								MobclickAgent.onEvent(context, "product", map);
							} else {
								HashMap<String, String> map = new HashMap<>();
								map.put("uid", "未登录用户");
								map.put("pid", product.getId() + "-"
										+ product.getTitle());
								MobclickAgent.onEvent(context, "product", map);
							}
							initData();
						} else {
							Toast.makeText(context, "获取数据失败",
									Toast.LENGTH_SHORT).show();
							finish();
						}
					}
				}, TAG);

	}

	/**
	 * Runs only after product is set; it fills the carousel and image list first, then the price,
	 * shop and recommendation views.
	 */
	private void initData() {
		adapter.setImageModels(product.getImageModels());
		initialize();

		titleView.setText(product.getTitle());
		// 价格
		if ("0".equals(product.getPromoPrice())
				|| TextUtils.isEmpty(product.getPromoPrice())||"null".equals(product.getPromoPrice())
				|| product.getPrice().equals(product.getPromoPrice())) {
			// The single price is shown when the promo price is "0", empty, the literal text
			// "null" or equal to the regular price; for example, price "99" with promo "99" shows
			// ￥99 and hides the struck-through price and the discount.
			priceView.setText("￥" + product.getPrice()); 
			oldpriceView.setVisibility(View.GONE);
			zhekouView.setVisibility(View.GONE);
		} else {
			// Otherwise, promo "79" against price "99" shows ￥79 with ￥99 struck through, and the
			// discount text from Utils.getZhekou is shown only when it is non-empty.
			priceView.setText("￥" + product.getPromoPrice());
			oldpriceView.setText("￥" + product.getPrice());

			String zhekou = Utils.getZhekou(product.getPrice(),
					product.getPromoPrice());
			if (TextUtils.isEmpty(zhekou)) {
				zhekouView.setVisibility(View.GONE);
			} else {
				zhekouView.setVisibility(View.VISIBLE);
				zhekouView.setText(zhekou);
			}

		} 

		//店铺
		if(product.getShop()!=null &&!TextUtils.isEmpty(product.getShop().getLogo())
				&& "online".equals(product.getShop().getStatus())){
	        // The shop row appears only for a shop that exists, has a non-empty logo and has
	        // status "online"; the logo URL is the server prefix, then the logo key, then a size
	        // suffix for 50dp converted to pixels on this screen.
	        String logoUrl = InterfaceUri.QINIUSERVER
					+ product.getShop().getLogo()
					+ InterfaceUri.QINIUHEADIMG(Utils.dip2px(context, 50));
	        pinpaiLogoView.setImageURI(Uri.parse(logoUrl));
			pinpaiNameView.setText(product.getShop().getName());
		} 
		else{
			pinpaiLayout.setVisibility(View.GONE);
			pinpaiXianView.setVisibility(View.GONE);
		}

		tuijianView.setText(product.getRecommendation());
		//如果是他的商品，则不显示店铺
		switch (action) {
		// Action 2 hides the shop row and its divider even when the shop qualified above.
		case 2:
			pinpaiLayout.setVisibility(View.GONE);
			pinpaiXianView.setVisibility(View.GONE);
			break;

		default:
			break;
		}

	}

	/**
	 * The carousel gets the product's image list; tapping an image does nothing, and each image is
	 * shown by setting its URL on the drawee view.
	 */
	@SuppressLint("NewApi")
	private void initialize() {
		imageCycleView = (ImageCycleView_Product) headerView
				.findViewById(R.id.item_product_fragment_cycle_viewpager);
		imageCycleView
				.setProductResources(
						product.getImageModels(),
						new ImageCycleView_Product.ImageCycleViewListener() {

							@Override
							public void onImageClick(int position, View imageView) {
							} 

							@Override
							public void displayImage(String imageURL,
									SimpleDraweeView imageView) {
								imageView.setImageURI(Uri.parse(imageURL));
							}
						});

	}

	@Override
	public void onClick(View view) {
		// The shop case opens the shop page only once product has loaded, passing its shop id;
		// before that, the click is ignored.
		switch (view.getId()) {
		case R.id.topbar_back:
			finish();
			break;
		case R.id.productdetail_pinpailayout:
			if(product!=null){
				Intent intent = new Intent();
				intent.putExtra("shopid", product.getShopId()); 
				intent.setClass(context, ShopMainActivity.class);
				context.startActivity(intent);
			}
			break;
		case R.id.productdetail_goumai:

			// Buying needs a logged-in user; otherwise the login screen is shown, and nothing
			// resumes the purchase afterwards, so the user must tap buy again.
			if (UserContext.getInstance().getIslogin()) {
				buyGoodsClick();
			} else {
				UserContext.getInstance().showLogin(this);
			}
			break;
		case R.id.topbar_fenxiang:
			UserContext.getInstance().animationShowShare(
					(Activity) context,ShareActivity.class);
			break;
		default:
			break;
		}

	}

	// 购买点击
	public void buyGoodsClick() {
		// Nothing happens unless itemId parses as a long, and a null, empty or non-numeric id
		// returns silently; checking here keeps Long.parseLong in the call below from throwing.
		if (itemId != null) {
			try {
				Long.parseLong(itemId);
			} catch (Exception e) {
				return;
			}

			TaeWebViewUiSettings taeWebViewUiSettings = new TaeWebViewUiSettings();

			// 构造参数类,
			TaokeParams taokeParams = new TaokeParams();
			// 淘客PID
			taokeParams.pid = "YOUR_TAOKE_PID";
			taokeParams.unionId = "null";

			// 打开带淘客参数的商品详情
			ItemService itemService = AlibabaSDK
					.getService(ItemService.class);
			// Opens the store's item detail page with the affiliate parameters built above; the
			// callback reports payment outcomes back to this activity.
			itemService.showTaokeItemDetailByItemId(this,
					new TradeProcessCallback() {

						@Override
						public void onPaySuccess(TradeResult tradeResult) {
							Toast.makeText(context, "支付成功", Toast.LENGTH_SHORT)
									.show();
							// After payment, the purchase is reported for the current user; the
							// point animation runs only when the reply has no error and success is
							// true, and it shows the returned point count.
							String userid = UserContext.getInstance()
									.getCurrentUser().getId();
							String url = InterfaceUri.getPurchased(userid);
							HttpHelp.getInstance().pointCallBack(url, TAG, new HttpInterface.pointCallBack() {
								
								@Override
								public void callBack(boolean success, int total,
										int point, VolleyError error) {
									if(error == null && success){
										CaomeiAnimView caomeiAnimView = (CaomeiAnimView)parentView.findViewById(R.id.caomeianiaview);
										caomeiAnimView.setText(String.valueOf(point));
										Utils.moveCaomei(context, caomeiAnimView); 
									}
								}
							});

						}

						@Override
						public void onFailure(int code, String msg) {
							// No failure code shows a message or changes state here.
							if (code == ResultCode.QUERY_ORDER_RESULT_EXCEPTION.code) {
								return;
							}

						}
					}, taeWebViewUiSettings, Long.parseLong(itemId), 1, null,
					taokeParams);

		}
	}
	/**
	 * The analytics session is resumed here and paused in onPause, so each visible period of the
	 * page is counted.
	 */
	@Override
	public void onResume(){
		super.onResume();
		MobclickAgent.onResume(context);
	}
	@Override
	public void onPause() {
		super.onPause(); 
		MobclickAgent.onPause(context);
	}
}
