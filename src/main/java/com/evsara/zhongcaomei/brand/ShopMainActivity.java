/*
 * Shows one brand's page: a header with a background, a round logo, a name and descriptions, above
 * a list of the brand's products that grows page by page as the user scrolls to the bottom.
 * onCreate reads the "shopid" extra and builds the views in initView, which requests page 1. That
 * request's callback stores the Shop, posts the product list to the handler and fills the header
 * through initData. Each later page comes from onLoad, and its products also reach the list only
 * through the handler, which appends them to the products list shared with the adapter. The type
 * field tracks whether the product list or the introduction overlay is showing, and onClick
 * switches between the two.
 */
package com.evsara.zhongcaomei.brand;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.VolleyError;
import com.facebook.drawee.view.SimpleDraweeView;
import com.evsara.zhongcaomei.R;
import com.evsara.zhongcaomei.UserContext;
import com.evsara.zhongcaomei.brand.adapter.ShopDetailAdapter;
import com.evsara.zhongcaomei.model.Product;
import com.evsara.zhongcaomei.model.Shop;
import com.evsara.zhongcaomei.mywidget.CircleImageView;
import com.evsara.zhongcaomei.mywidget.ShopListView;
import com.evsara.zhongcaomei.utils.ConfigConstants;
import com.evsara.zhongcaomei.utils.ImageDownLoader;
import com.evsara.zhongcaomei.utils.InterfaceUri;
import com.evsara.zhongcaomei.utils.Utils;
import com.evsara.zhongcaomei.utils.base.BaseActivity;
import com.evsara.zhongcaomei.utils.base.Loge;
import com.evsara.zhongcaomei.utils.filetool.HttpHelp;
import com.evsara.zhongcaomei.utils.filetool.HttpInterface;
import com.evsara.zhongcaomei.utils.readystatesoftware.SystemBarTintManager;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * 品牌内部activity
 */
public class ShopMainActivity extends BaseActivity implements View.OnClickListener,
        ShopListView.OnLoadListener, AdapterView.OnItemClickListener {

    public final static String TAG = ShopMainActivity.class.getSimpleName();

    private ShopDetailAdapter adapter;
    private ShopListView listView;
    private ImageDownLoader imageDownLoader;
    private Context context;
    private View parentView; //activity的父布局
    private ImageView backButton;//返回按钮
    private SimpleDraweeView mainBg; //背景图片
    private CircleImageView headerPic; //头部图片

    private TextView shopName; //商店名称
    private ImageView jieshaoXian; //品牌介绍下的线条
    private ImageView productXian; //品牌产品下的线条
    private LinearLayout productButton; //产品按钮
    private LinearLayout jieshaoButton; //品牌介绍按钮
    private LinearLayout longDescritionLayout; //品牌介绍layout
    private TextView longDescrition; //介绍的内容
    private TextView description;
    private TextView shopNameTopBar; //顶部栏的商店名称

    private RelativeLayout topView; //listview的headerview
    private RelativeLayout topbarLayout; //顶部的标题栏

    /**
     * Shared with the adapter created in initView; the handler only ever appends to it, so pages
     * pile up in the order their responses are handled.
     */
    private ArrayList<Product> products = new ArrayList<>(); //产品列表
    private String shopid; //商店id
    /**
     * Replaced by every successful response, later pages included, but initData reads it only
     * after the first.
     */
    private Shop shop;
    private int type = 1; //当前页面的情况 1 为产品 2 为品牌介绍


    private int page; //请求商品数据的页数

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context = this;
        imageDownLoader = new ImageDownLoader(context);
        shopid = this.getIntent().getStringExtra("shopid");
        // The header and top bar are looked up on the inflated tree before it becomes the content
        // view; initView later hands both to the list.
        parentView = getLayoutInflater().inflate(R.layout.shop_detail_main, null);
        topView = (RelativeLayout) parentView.findViewById(R.id.shopdetail_topview);
        topbarLayout = (RelativeLayout) parentView.findViewById(R.id.shopdetail_topbar_layout);
        topbarLayout.setAlpha(1);
        setContentView(parentView);
        int heightStatus = UserContext.getInstance().getStatusHeight();
        // The translucent status bar is requested only on KitKat or later and only when
        // UserContext holds a positive status-bar height; otherwise the window keeps its default
        // bar.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT && heightStatus > 0) {
            Window window = this.getWindow();
            window.setFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS, WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            // 创建状态栏的管理实例
            SystemBarTintManager tintManager = new SystemBarTintManager(this);
            // 激活状态栏设置
            tintManager.setStatusBarTintEnabled(true);
            // 激活导航栏设置
            tintManager.setNavigationBarTintEnabled(true);
            // 设置一个颜色给系统栏
            tintManager.setTintColor(Color.parseColor("#00000000"));
        }
        initView();
    }


    /**
     * 初始化界面
     */
    private void initView() {
        listView = (ShopListView) parentView.findViewById(R.id.shopdetail_listview);
        // The header view is given a height of 255dp, converted to pixels for the current screen
        // density.
        listView.setHeader(topView, Utils.dip2px(context, 255));
        listView.setTopbarLayout(topbarLayout);
        listView.setDividerHeight(0);
        listView.setOnLoadListener(this);
        listView.setOnItemClickListener(this);
        adapter = new ShopDetailAdapter(context, products);
        listView.setAdapter(adapter);


        mainBg = (SimpleDraweeView) parentView.findViewById(R.id.shopdetail_top_bg);
        headerPic = (CircleImageView) parentView.findViewById(R.id.shopdetail_top_header);
        mainBg.setHierarchy(ConfigConstants.getGenericDraweeHierarchy(context));


        backButton = (ImageView) parentView.findViewById(R.id.topbar_back);
        backButton.setOnClickListener(this);
        shopNameTopBar = (TextView) parentView.findViewById(R.id.topbar_title);

        shopName = (TextView) parentView.findViewById(R.id.shopdetail_shopname);

        //正常描述
        description = (TextView) parentView.findViewById(R.id.shopdetail_detail);
        //长描述
        longDescritionLayout = (LinearLayout) parentView.findViewById(R.id.shopdetail_longdescrition_layout);
        // Starts hidden to match type 1 (products); the introduction underline is hidden further
        // down for the same reason.
        longDescritionLayout.setVisibility(View.INVISIBLE);
        longDescritionLayout.setOnClickListener(this);
        longDescrition = (TextView) parentView.findViewById(R.id.shopdetail_longdesdrition);


        productButton = (LinearLayout) parentView.findViewById(R.id.shopdetail_product_button);
        productXian = (ImageView) parentView.findViewById(R.id.shopdetail_product_xian);
        jieshaoButton = (LinearLayout) parentView.findViewById(R.id.shopdetail_jieshao_button);
        jieshaoXian = (ImageView) parentView.findViewById(R.id.shopdetail_jieshao_xian);
        productButton.setOnClickListener(this);
        jieshaoButton.setOnClickListener(this);
        jieshaoXian.setVisibility(View.INVISIBLE);


        // A missing or empty shopid closes the screen before any request is made; otherwise page
        // is reset to 1 and the first page is fetched.
        if (!TextUtils.isEmpty(shopid)) {
            page = 1;
            getShop(shopid, page);
        } else {
            Toast.makeText(context, "数据错误", Toast.LENGTH_SHORT).show();
            ShopMainActivity.this.finish();
        }

    }


    /**
     * 初始化数据
     */
    private void initData() {
        // Callable only after a successful getShop response has set shop, since shop is read here
        // without a null check.
        mainBg.setImageURI(Uri.parse(InterfaceUri.QINIUSERVER + shop.getBackground()));
        // The logo URL gets a size suffix built from 70dp converted to pixels.
        String headerurl = InterfaceUri.QINIUSERVER + shop.getLogo() + InterfaceUri.QINIUHEADIMG(Utils.dip2px(context, 70));
        // If downloadImage returns a bitmap, it is set just below; the listener handles a bitmap
        // that arrives later and skips a null bitmap or view.
        Bitmap bitmap = imageDownLoader.downloadImage(headerurl, 2, headerPic, new ImageDownLoader.onImageLoaderListener() {
            @Override
            public void onImageLoader(Bitmap bitmap, String url, ImageView imageView) {
                if (bitmap != null && imageView != null) {
                    imageView.setImageBitmap(bitmap);
                }
            }
        });
        if (bitmap != null) {
            headerPic.setImageBitmap(bitmap);
        }
        // The literal string "null" counts as an empty introduction, so the placeholder text is
        // shown instead.
        if (!TextUtils.isEmpty(shop.getIntroduction()) && !"null".equals(shop.getIntroduction())) {
            longDescrition.setText(shop.getIntroduction());
        } else {
            longDescrition.setText("店家有点懒,还没有添上详细介绍...");
        }
        shopName.setText(shop.getName());
        shopNameTopBar.setText(shop.getName());
        description.setText(shop.getDescription());
    }


    /**
     * Takes product pages as messages: what 1 carries a list in obj to append, and what 3 marks a
     * failed load with no list. A message with a null obj and any code other than 3, including 1,
     * only logs, and onLoadComplete is not called for it.
     */
    private Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            ArrayList<Product> result = (ArrayList<Product>) msg.obj;
            // 加载失败的消息不带数据
            if (result != null || msg.what == 3) {
                switch (msg.what) {
                    case 1:
                        listView.onLoadComplete();
                        // Appending, not replacing, puts each page below the earlier ones; page 1
                        // lands in the still-empty list.
                        products.addAll(result);
                        break;
                    case 3:
                        listView.onLoadComplete();
                        listView.setResultSize(0);
                        Toast.makeText(context, "暂无相关商品~", Toast.LENGTH_SHORT).show();
                        break;
                    default:
                        break;
                }
                //利用回调返回值给适配器
                adapter.setProducts(products);
                // Tells the list how many items the latest page brought; for a failure there is no
                // list, and the size was already set to 0 above.
                if (result != null)
                    listView.setResultSize(result.size());
            } else {
                Loge.i("TAG", "--> result is null");
            }
        }
    };


    /**
     * 获取当前品牌信息
     *
     * @param shopid 商店id
     * @param page   页数
     */
    private void getShop(String shopid, int page) {
        HttpHelp.getInstance().getShopById(shopid, page, new HttpInterface.OnGetShopByIdListener() {
            @Override
            public void onDone(Shop mshop, VolleyError error) {
                // On success the product list is queued to the handler before initData fills the
                // header, so the append happens when the handler processes the message, not inside
                // this callback.
                if (error == null) {
                    shop = mshop;
                    Message message = handler.obtainMessage();
                    message.what = 1;
                    message.obj = shop.getCycProduct();
                    handler.sendMessage(message);
                    initData();
                    // Logs a "shops" analytics event: uid is "id-nickname" for a logged-in user or
                    // a fixed label otherwise, and sid is "id-name" of the shop.
                    if (UserContext.getInstance().getIslogin()) { //已登录
                        HashMap<String, String> map = new HashMap<>();
                        map.put("uid", UserContext.getInstance().getCurrentUser().getId() + "-" + UserContext.getInstance().getCurrentUser().getNickname());
                        map.put("sid", String.valueOf(shop.getId()) + "-" + shop.getName());
                        MobclickAgent.onEvent(context, "shops", map);
                    } else {
                        HashMap<String, String> map = new HashMap<>();
                        map.put("uid", "未登录用户");
                        map.put("sid", String.valueOf(shop.getId()) + "-" + shop.getName());
                        MobclickAgent.onEvent(context, "shops", map);
                    }
                } else {
                    // A failed first load closes the screen, whereas a failed later page in onLoad
                    // keeps it open.
                    Toast.makeText(context, "数据错误", Toast.LENGTH_SHORT).show();
                    ShopMainActivity.this.finish();
                }
            }
        }, TAG);

    }


    /**
     * 滑动到底的加载接口
     */
    @Override
    public void onLoad() {
        // page is raised before the request. For example, after page 1, scrolling to the end asks
        // for page 2; if that fails, page drops back to 1, so the next scroll asks for page 2
        // again.
        page++;
        HttpHelp.getInstance().getShopById("" + shopid, page, new HttpInterface.OnGetShopByIdListener() {
            @Override
            public void onDone(Shop mshop, VolleyError error) {
                if (error == null) {
                    // Later pages also replace shop, but the header is not refreshed from it.
                    shop = mshop;
                    Message message = handler.obtainMessage();
                    message.what = 1;
                    message.obj = shop.getCycProduct();
                    handler.sendMessage(message);
                } else {
                    // The failure goes through the handler as what 3 so the list leaves its
                    // loading state; on this path both the handler's no-products toast and the
                    // error toast below are shown.
                    Message message = handler.obtainMessage();
                    message.what = 3;
                    handler.sendMessage(message);
                    page--;
                    Toast.makeText(context, "数据错误", Toast.LENGTH_SHORT).show();
                }
            }
        }, TAG);
    }

    /**
     * The introduction overlay and the product button act only while the introduction is showing
     * (type 2), and both switch back to products. The introduction button toggles between the two
     * states.
     */
    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.topbar_back:
                finish();
                break;
            case R.id.shopdetail_longdescrition_layout: //品牌介绍中的article界面，当点击就要回到产品界面
                if (type == 2) {
                    jieshaoXian.setVisibility(View.INVISIBLE);
                    productXian.setVisibility(View.VISIBLE);
                    longDescritionLayout.setVisibility(View.INVISIBLE);
                    type = 1;
                }
                break;
            case R.id.shopdetail_product_button:
                if (type == 2) {
                    jieshaoXian.setVisibility(View.INVISIBLE);
                    productXian.setVisibility(View.VISIBLE);
                    longDescritionLayout.setVisibility(View.INVISIBLE);
                    type = 1;
                }
                break;
            case R.id.shopdetail_jieshao_button:
                if (type == 1) { //当前页面在产品界面
                    jieshaoXian.setVisibility(View.VISIBLE);
                    productXian.setVisibility(View.INVISIBLE);
                    longDescritionLayout.setVisibility(View.VISIBLE);
                    type = 2;
                } else { //当前页面在品牌介绍页面
                    jieshaoXian.setVisibility(View.INVISIBLE);
                    productXian.setVisibility(View.VISIBLE);
                    longDescritionLayout.setVisibility(View.INVISIBLE);
                    type = 1;
                }

                break;
            default:
                break;
        }
    }


    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {


    }


    @Override
    public void onResume() {
        super.onResume();
        // MobclickAgent.onResume here and onPause below are called in pairs, once for each period
        // the screen is in the foreground.
        MobclickAgent.onResume(context);
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPause(context);
    }
}
