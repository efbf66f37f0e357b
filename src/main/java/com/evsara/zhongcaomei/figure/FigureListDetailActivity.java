/*
 * Shows the details of one figure passed in the launching intent and lets the user download it
 * through DownloadService, open its shop item through the Alibaba trade SDK, or open its
 * assessment page. onCreate reads the "item" and "pro" extras, then initView finds the views,
 * which calls initData to fill them and choose the visible buttons, which in turn calls
 * initOnclick to wire the taps. The figure's downState picks which of the download button (0),
 * progress text (1) or done view (2) is shown. MyDownReceiver keeps downState and those views in
 * step with download broadcasts, but only between onStart and onStop.
 */
package com.evsara.zhongcaomei.figure;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.sdk.android.AlibabaSDK;
import com.alibaba.sdk.android.trade.ItemService;
import com.alibaba.sdk.android.trade.callback.TradeProcessCallback;
import com.alibaba.sdk.android.trade.model.TaokeParams;
import com.alibaba.sdk.android.trade.model.TradeResult;
import com.facebook.drawee.view.SimpleDraweeView;
import com.evsara.zhongcaomei.MyApplication;
import com.evsara.zhongcaomei.R;
import com.evsara.zhongcaomei.UserContext;
import com.evsara.zhongcaomei.figure.tool.DownloadService;
import com.evsara.zhongcaomei.index.zhuti.detail.StrategyWebActivity;
import com.evsara.zhongcaomei.model.Figure;
import com.evsara.zhongcaomei.model.FigureMain;
import com.evsara.zhongcaomei.mywidget.MyDialog;
import com.evsara.zhongcaomei.utils.ImageDownLoader;
import com.evsara.zhongcaomei.utils.Utils;
import com.evsara.zhongcaomei.utils.base.BaseActivity;
import com.evsara.zhongcaomei.utils.filetool.XmlHelp;
import com.taobao.tae.sdk.constant.ResultCode;
import com.taobao.tae.sdk.webview.TaeWebViewUiSettings;
import com.umeng.analytics.MobclickAgent;

public class FigureListDetailActivity extends BaseActivity{
    
    /**
     * Broadcast actions that MyDownReceiver filters on in onStart; whatever reports download
     * updates must send these exact strings with int "fid" extras, plus "progress" for the
     * progress action.
     */
    public static final String ACTION_DOWNLOAD_PROGRESS = "my_download_progress";
    public static final String ACTION_DOWNLOAD_SUCCESS = "my_download_success";
    public static final String ACTION_DOWNLOAD_FAIL = "my_download_fail";
    private View parentView;
    private FigureMain figureMain;
    private TextView titleView;
    private TextView titleMemo;
    private SimpleDraweeView mainImage;
    private TextView priceView;
    private TextView sellDateView;
    private TextView guigeView;
    private ImageView downButtonView;
    private ImageView buyButtonView;
    private ImageView testButtonView;
    private TextView providerView;
    private ImageDownLoader imageDownLoader;
    private TextView memoLeft;
    private TextView memoRight;
    private Context context;
    private ImageView selldateDian;
    private MyDownReceiver receiver;
    private ImageView doneView;
    private TextView progressView;
    /**
     * Starting percentage from the "pro" extra, 0 when absent; it is only shown when the figure
     * arrives with downState 1, and later updates come from broadcasts instead.
     */
    private int pro;
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        MyApplication application = (MyApplication) getApplication();
        // Registers this screen in the application's activity list.
        application.addActivity(this);
        // The no-title feature must be requested before setContentView, which happens further down
        // only after the item check passes.
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        
        imageDownLoader = new ImageDownLoader(this);
        context = this;
        // Inflated with no parent and kept so initView can look up views in it and a tap on the
        // background can close the screen.
        parentView = this.getLayoutInflater().inflate(R.layout.figure_list_detail_main, null);
        
        figureMain = (FigureMain) getIntent().getSerializableExtra("item");
        pro = getIntent().getIntExtra("pro", 0);
        // Without a figure there is nothing to show, so the screen finishes before any content
        // view, listeners or receiver are created.
        if(figureMain == null){
            Toast.makeText(this, "数据获取失败", Toast.LENGTH_SHORT).show();
            this.finish();
            overridePendingTransition(R.anim.alpha_out_null, R.anim.alpha_out);
            return;
        }
        
        setContentView(parentView);
        initView();
        
        // Created here but registered only in onStart, so no broadcast reaches it before the
        // screen starts.
        receiver = new MyDownReceiver();
        // 第一次引导
        if(XmlHelp.getInstance(this).isFiguredetailFirst()){
            Intent it = new Intent();
            it.putExtra("type", 3);
            it.setClass(context, FigureYindaoActivity.class);
            startActivity(it);
            overridePendingTransition(R.anim.alpha_in, R.anim.alpha_out_null);
        }
    }
    
    /**
     * Every view must be found before initData runs, because initData and the listeners it
     * installs dereference these fields directly.
     */
    private void initView(){
        titleView = (TextView) parentView.findViewById(R.id.figure_detail_main_title);
        titleMemo = (TextView) parentView.findViewById(R.id.figure_detail_main_titlememo);
        mainImage = (SimpleDraweeView)parentView.findViewById(R.id.figure_list_detail_mainimage);
        priceView = (TextView) parentView.findViewById(R.id.figure_detail_price);
        guigeView = (TextView) parentView.findViewById(R.id.figure_detail_guige);
        sellDateView = (TextView) parentView.findViewById(R.id.figure_detail_selldate);
        downButtonView = (ImageView) parentView.findViewById(R.id.figure_detail_button_down);
        buyButtonView = (ImageView) parentView.findViewById(R.id.figure_detail_button_buy);
        testButtonView = (ImageView) parentView.findViewById(R.id.figure_detail_button_test);
        providerView = (TextView) parentView.findViewById(R.id.figure_detail_provider);
        memoLeft = (TextView) parentView.findViewById(R.id.figure_detail_main_titlememo_left);
        memoRight = (TextView) parentView.findViewById(R.id.figure_detail_main_titlememo_right);
        selldateDian = (ImageView) parentView.findViewById(R.id.figure_detail_selldate_dian);
        doneView = (ImageView) parentView.findViewById(R.id.figure_detail_button_done);
        progressView = (TextView) parentView.findViewById(R.id.figure_detail_button_progress);
        
        initData();
    }
    
    private void initData(){
        titleView.setText(figureMain.getTitle());
        titleMemo.setText(figureMain.getBrandName());
        mainImage.setImageURI(Uri.parse(figureMain.getThumbnail()));
        priceView.setText("官方售价 ￥" + figureMain.getPrice());
        guigeView.setText(" / 规格 " + figureMain.getScale());
        providerView.setText("提供者 " + figureMain.getProvider());
        memoLeft.setVisibility(View.VISIBLE);
        memoRight.setVisibility(View.VISIBLE);
        selldateDian.setVisibility(View.VISIBLE);
        
        // An absent shop, empty text or the literal "null" all count as no shop; then the sell
        // date is shown, falling back to a placeholder when it is null, blank after trimming or
        // "null". For example a sell date of "  " shows the placeholder, while any real shop link
        // shows the buy button and an on-sale label in its place.
        if(figureMain.getShop() == null || "".equals(figureMain.getShop()) || "null".equals(figureMain.getShop())){
            sellDateView.setText("发售日 " 
                    + (figureMain.getSell_date() != null && !figureMain.getSell_date().trim().equals("") && !figureMain.getSell_date().trim().equals("null") ? 
                            figureMain.getSell_date() : "暂无"));
        } else {
            buyButtonView.setVisibility(View.VISIBLE);
            sellDateView.setText("售卖中");
        }
        
        // The assessment link uses the same three-way emptiness test; only a real link reveals the
        // test button.
        if(figureMain.getAssessment() == null || "".equals(figureMain.getAssessment()) || "null".equals(figureMain.getAssessment())){
            
        } else {
            testButtonView.setVisibility(View.VISIBLE);
        }
        
        if(figureMain.getDownState() == 0){
            downButtonView.setVisibility(View.VISIBLE);
        }
        
        // downState 0, 1 and 2 each reveal one view; any other value reveals none of them.
        switch (figureMain.getDownState()) {
        case 0:
            downButtonView.setVisibility(View.VISIBLE);
            break;
        case 1:
            progressView.setVisibility(View.VISIBLE);
            progressView.setText(pro + "%");
            break;
        case 2:
            doneView.setVisibility(View.VISIBLE);
            break;
        }
        initOnclick();
    }
    
    private void initOnclick(){
        doneView.setOnClickListener(new View.OnClickListener() {
            
            @Override
            public void onClick(View view) {
                // Result code 2 tells the calling screen the user tapped the done view before this
                // screen closes.
                FigureListDetailActivity.this.setResult(2);
                FigureListDetailActivity.this.finish();
                overridePendingTransition(R.anim.alpha_out_null, R.anim.alpha_out);
            }
        });
        
        downButtonView.setOnClickListener(new View.OnClickListener() {
            
            @Override
            public void onClick(View view) {
                // Logged-out users are sent to the login flow instead of starting a download.
                if(UserContext.getInstance().getIslogin()){
                    // The download request is copied from the detail model into a Figure and made
                    // final so the dialog callback below can still reach it.
                    final Figure figure = new Figure();
                    figure.setFid(figureMain.getId());
                    figure.setName(figureMain.getTitle());
                    figure.setThumbnailPath(figureMain.getThumbnail());
                    figure.setWidth(figureMain.getWidth());
                    figure.setHeight(figureMain.getHeight());
                    figure.setStartFrame(figureMain.getStartFrame());
                    figure.setNum(figureMain.getFrames());
                    figure.setDownUrl(figureMain.getPath());
                    figure.setTitle(figureMain.getTitle());
                    
                    // A positive state means a connection exists and 1 means it is not wifi. With
                    // state 1 the user confirms a prompt quoting getSize() megabytes; confirming
                    // starts the service but leaves the buttons unchanged until a progress
                    // broadcast arrives. Any other positive state starts at once, switches
                    // straight to the progress view and shows a toast.
                    int netstate = Utils.checkInternetState(context);
                    if(netstate > 0){
                        if(netstate == 1){ //不是wifi连接提示
                            String title = "将消耗大约" + figureMain.getSize() + "M流量,确定下载[" +figureMain.getTitle() + "]?";
                            //我的提示框
                            MyDialog.showAlertView(context,0,title,null,"取消",new String[]{"确认"},new MyDialog.OnAlertViewClickListener(){
                            
                                @Override
                                public void confirm(String data) {
                                    // The service is told to start with the "start" flag and the
                                    // serialized figure.
                                    Intent it = new Intent(context,DownloadService.class);
                                    it.putExtra("flag", "start");
                                    it.putExtra("figure", figure);
                                    context.startService(it);
                                }
                            
                                @Override
                                public void cancel() {
                                    
                                        
                                }
                            });
                        } else {
                            progressView.setVisibility(View.VISIBLE);
                            downButtonView.setVisibility(View.GONE);
                            doneView.setVisibility(View.GONE);
                            
                            Intent it = new Intent(context,DownloadService.class);
                            it.putExtra("flag", "start");
                            it.putExtra("figure", figure);
                            context.startService(it);
                            Toast.makeText(context, "已加入下载列表", Toast.LENGTH_SHORT).show();
                        }
                    } else {
                        Toast.makeText(context, "木有网络,下载不了╮(╯▽╰)╭", Toast.LENGTH_SHORT).show();
                    }
                } else {
                    UserContext.getInstance().showLogin((Activity)context);
                }
            }
        });
        
        buyButtonView.setOnClickListener(new View.OnClickListener() {
            
            @Override
            public void onClick(View view) {
                // The item id is tried with getItemIdOne first and getItemIdTwo only when that
                // returns an empty string. With a null shop the id stays empty, so parseLong
                // throws and the catch below swallows it, making the tap do nothing.
                String shopUrl = figureMain.getShop();
                String itemId = "";
                if(shopUrl != null){
                    itemId =  Utils.getItemIdOne(shopUrl);
                    Log.i("TAG", "->but itemid " + itemId);
                    if("".equals(itemId)){
                        itemId =  Utils.getItemIdTwo(shopUrl);
                    }
                }
                try {
                    // Parsing happens first so a bad id fails before any SDK object is created.
                    long itemidLong = Long.parseLong(itemId);
                    TaeWebViewUiSettings taeSettings = new TaeWebViewUiSettings();
                    
                    TaokeParams taokeParams = new TaokeParams();
                    taokeParams.pid = "YOUR_TAOKE_PID";
                    taokeParams.unionId = "null";
                    ItemService itemService = AlibabaSDK.getService(ItemService.class);
                    // The SDK opens the item detail page using this activity as context, with the
                    // parsed id and the taoke parameters set above.
                    itemService.showTaokeItemDetailByItemId(FigureListDetailActivity.this, new TradeProcessCallback() {
                        
                        @Override
                        public void onPaySuccess(TradeResult tradeResult) {
                            
                        }
                        
                        @Override
                        public void onFailure(int code, String msg) {
                            if (code == ResultCode.QUERY_ORDER_RESULT_EXCEPTION.code) {
                                
                            }
                        }
                    },
                    taeSettings,
                    itemidLong, 
                    1, 
                    null, 
                    taokeParams);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
        
        testButtonView.setOnClickListener(new View.OnClickListener() {
            
            @Override
            public void onClick(View v) {
                // The assessment link opens in StrategyWebActivity, marked as coming from a figure
                // screen.
                Intent intent = new Intent();
                intent.putExtra("url", figureMain.getAssessment());
                intent.putExtra("isFigure", true);
                intent.setClass(context, StrategyWebActivity.class);
                context.startActivity(intent);
            }
        });
        
        // Tapping anywhere on the background closes the screen with the same fade used elsewhere.
        parentView.setOnClickListener(new View.OnClickListener() {
            
            @Override
            public void onClick(View view) {
                FigureListDetailActivity.this.finish();
                overridePendingTransition(R.anim.alpha_out_null, R.anim.alpha_out);
            }
        });
    }
    
    @Override
    protected void onStart() {
        super.onStart();
        // Registration here is paired with unregistration in onStop, so broadcasts sent while the
        // screen is stopped are lost and the views only catch up on the next broadcast.
        IntentFilter filter = new IntentFilter();
        filter.addAction(ACTION_DOWNLOAD_PROGRESS);
        filter.addAction(ACTION_DOWNLOAD_SUCCESS);
        filter.addAction(ACTION_DOWNLOAD_FAIL);
        registerReceiver(receiver, filter);
    }
    
    @Override
    protected void onStop() {
        super.onStop();
        unregisterReceiver(receiver);
    }
    
    @Override
    public void onBackPressed() {
        // Closes without setting a result, unlike the done view, and uses the same fade-out
        // transition.
        FigureListDetailActivity.this.finish();
        overridePendingTransition(R.anim.alpha_out_null, R.anim.alpha_out);
    }
    
    /**
     * Ignores any broadcast whose fid is not the shown figure's id. Each matching action sets
     * downState to the value initData uses and shows the one matching view: progress sets 1,
     * success sets 2 with a toast, and failure resets to 0 so the download button returns.
     */
    class MyDownReceiver extends BroadcastReceiver{
    
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (action.equals(ACTION_DOWNLOAD_PROGRESS)) {
                // The percentage is shown as is, so a progress extra of 45 becomes "45%"; the
                // local variable shadows the activity's field.
                int pro = intent.getExtras().getInt("progress");
                int fid = intent.getExtras().getInt("fid");
                
                if(fid == figureMain.getId()){
                    progressView.setText(pro + "%");
                    figureMain.setDownState(1);
                    
                    progressView.setVisibility(View.VISIBLE);
                    downButtonView.setVisibility(View.GONE);
                    doneView.setVisibility(View.GONE);
                }
            } else if(action.equals(ACTION_DOWNLOAD_SUCCESS)){
                int fid = intent.getExtras().getInt("fid");
                if(fid == figureMain.getId()){
                    Toast.makeText(FigureListDetailActivity.this, "下载完成", Toast.LENGTH_SHORT).show();
                    figureMain.setDownState(2);
                    progressView.setVisibility(View.GONE);
                    downButtonView.setVisibility(View.GONE);
                    doneView.setVisibility(View.VISIBLE);
                }
            } else if(action.equals(ACTION_DOWNLOAD_FAIL)){
                int fid = intent.getExtras().getInt("fid");
                if(fid == figureMain.getId()){
                    Toast.makeText(FigureListDetailActivity.this, "下载失败", Toast.LENGTH_SHORT).show();
                    figureMain.setDownState(0);
                    progressView.setVisibility(View.GONE);
                    downButtonView.setVisibility(View.VISIBLE);
                    doneView.setVisibility(View.GONE);
                }
            }
        }
    
    }
    
    @Override
    protected void onResume() {
        super.onResume();
        // Umeng analytics needs the matching onResume and onPause calls to time each visit to this
        // screen.
        MobclickAgent.onResume(this);
    }
    
    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }
}
