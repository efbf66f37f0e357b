/*
 * Hosts the app's home screen: four tab fragments stacked in one frame and switched by show and
 * hide, and a bottom bar of five buttons that slides away on upward swipes and returns on downward
 * ones. On create it sizes the screen, builds views and popups, sets the push alias, may offer an
 * app update, fetches start-up ad images and routes a push payload to a detail screen. Each start
 * while logged in runs a daily sign-in check and a coupon fetch. Their results meet in one
 * Handler, and the coupon popup waits until the sign-in popup is handled. Update downloads go
 * through DownloadManager and are installed only when the archive's package name and signatures
 * match the running app.
 */
package com.evsara.zhongcaomei.index;

import android.annotation.SuppressLint;
import android.app.DownloadManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.view.Display;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.jpush.android.api.JPushInterface;
import cn.jpush.android.api.TagAliasCallback;

import com.android.volley.VolleyError;
import com.evsara.zhongcaomei.MyApplication;
import com.evsara.zhongcaomei.R;
import com.evsara.zhongcaomei.UserContext;
import com.evsara.zhongcaomei.brand.ProductDetailActivity;
import com.evsara.zhongcaomei.detail.DetailMainActivity;
import com.evsara.zhongcaomei.index.article.ArticleDetailActivity;
import com.evsara.zhongcaomei.index.index.IndexFragment;
import com.evsara.zhongcaomei.index.shequ.ShequMainFragment;
import com.evsara.zhongcaomei.index.upload.PicSelectActivity;
import com.evsara.zhongcaomei.index.userpage.UserMainFragment;
import com.evsara.zhongcaomei.index.zhuti.ZhutiMainFragment;
import com.evsara.zhongcaomei.model.Coupon;
import com.evsara.zhongcaomei.model.ImageModel;
import com.evsara.zhongcaomei.model.QianDao;
import com.evsara.zhongcaomei.model.Theme;
import com.evsara.zhongcaomei.mywidget.CaomeiAnimView;
import com.evsara.zhongcaomei.mywidget.IndexBottomButton;
import com.evsara.zhongcaomei.mywidget.MyDialog;
import com.evsara.zhongcaomei.mywidget.clickheart.HeartLayout;
import com.evsara.zhongcaomei.trade.adapter.CouponShowAdapter;
import com.evsara.zhongcaomei.trade.good.GoodListActiviy;
import com.evsara.zhongcaomei.trade.good.GoodsDetailActivity;
import com.evsara.zhongcaomei.trade.request.TradeInterface;
import com.evsara.zhongcaomei.trade.request.TradeRequest;
import com.evsara.zhongcaomei.utils.ACache;
import com.evsara.zhongcaomei.utils.FileUtils;
import com.evsara.zhongcaomei.utils.ImageDownLoader;
import com.evsara.zhongcaomei.utils.InterfaceUri;
import com.evsara.zhongcaomei.utils.MyBimp;
import com.evsara.zhongcaomei.utils.SharePreferenceUtil;
import com.evsara.zhongcaomei.utils.Utils;
import com.evsara.zhongcaomei.utils.base.BaseFragmentActivity;
import com.evsara.zhongcaomei.utils.filetool.HttpHelp;
import com.evsara.zhongcaomei.utils.filetool.HttpInterface;
import com.evsara.zhongcaomei.utils.filetool.XmlHelp;
import com.evsara.zhongcaomei.utils.jpushserver.ExampleUtil;
import com.nineoldandroids.animation.Animator;
import com.nineoldandroids.animation.AnimatorSet;
import com.nineoldandroids.animation.ObjectAnimator;
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Set;
import java.util.Timer;
import java.util.TimerTask;

//首页
public class MainActivity extends BaseFragmentActivity implements OnClickListener {
	public static final String TAG = MainActivity.class.getSimpleName();
	/**
	 * Static flag shared by all instances; set on the first back press and cleared by a timer 2000
	 * ms later, so only a second press inside that window exits.
	 */
	private static Boolean isExit = false;

	private IndexFragment indexFragment;// 首页
	private ZhutiMainFragment zhutiMainFragment;// 主题
	private ShequMainFragment shequMainFragment;// 社区
	private UserMainFragment userMainFragment;// 我的

	private IndexBottomButton indexButton;// 首页按钮
	private IndexBottomButton fabuButton;// 发布按钮
	private IndexBottomButton zhutiButton;// 主题按钮
	private IndexBottomButton shequButton;// 社区按钮
	private IndexBottomButton usercenterButton;// 我的按钮

	private static final int UPLOAD = 9002;

	/**
	 * Filled by setDefaultFragment in the order home, theme, community, user; showTab walks this
	 * list to show one fragment and hide the rest.
	 */
	List<Fragment> fragments = new ArrayList<Fragment>();

	private Context context;

	private ImageDownLoader imageDownLoader;
	/**
	 * Set to 1 by setDefaultFragment and again when a 9003 result forces the theme tab.
	 */
	int currentFragment;// 当前的界面

	private LinearLayout bottomLayout;
	private boolean isupShow = true;
	/**
	 * isdownShow tracks whether the bottom bar is on screen; it flips only when a slide animation
	 * ends, so animationShow and animationHint each start only from the opposite state.
	 */
	private boolean isdownShow = true;// 底部布局显示标志

	/**
	 * pop is the sign-in popup built in initPop, and couponPop is the coupon list popup built in
	 * initcouponPop; both cover the whole window.
	 */
	private PopupWindow pop=null;
	private PopupWindow couponPop=null;
	private RelativeLayout ll_popup;
	private RelativeLayout ll_coupon_pop;
	private View parentView;

	// 签到逻辑
	private TextView qiandaoToday;
	private TextView qiandaoLast;
	private TextView qiandaoRule;
	// 签到逻辑

	private XmlHelp xmlHelp;
	/**
	 * Read from XmlHelp before the start-up request, then compared against the active image's path
	 * so a new path is saved only when it differs.
	 */
	private String path;// 广告路径
	
	/**
	 * 签到弹出框已处理完，之后才可显示优惠券弹出框
	 */
	private boolean isqiaodaoshow=false;
	
	/**
	 * Set once the publish guide image has been shown; onClick then hides that image on any later
	 * bottom-button click.
	 */
	private boolean isFabuYindaoShow=false;
	//卷列表的适配器
	CouponShowAdapter adapter;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// Passing null instead of savedInstanceState keeps the framework from restoring earlier
		// fragments, so setDefaultFragment below builds the four tabs afresh each time.
		super.onCreate(null);
		xmlHelp = new XmlHelp(this);
		context = this;
		imageDownLoader = new ImageDownLoader(context);
		parentView=getLayoutInflater().inflate(R.layout.index_main, null);
		// The height is read from UserContext here and written back unchanged in initScreenSize,
		// which only refreshes width and height.
		statusBarHeight=UserContext.getInstance().getStatusHeight();
		setContentView(parentView);

		bottomLayout = (LinearLayout) parentView.findViewById(R.id.index_bottom_layout);
		
		
		heartLayout=(HeartLayout) parentView.findViewById(R.id.heart_layout);
		// Stores the raw screen point of each finger-down on the heart layout in the static pointX
		// and pointY; returning false lets the touch carry on to other handlers.
		heartLayout.setOnTouchListener(new View.OnTouchListener() {
			
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				switch(event.getAction())
				{
				case MotionEvent.ACTION_DOWN:
					pointX = event.getRawX();
					pointY = event.getRawY();
					break;
				}
				return false;
			}
		});
		caomeiAnimView=(CaomeiAnimView) parentView.findViewById(R.id.caomeianiaview);

		// Runs before initView, so UserContext already holds the window width and height when
		// views and popups are built.
		initScreenSize();

		initView();
		// 默认显示第一个
		setDefaultFragment();

		// 设置别名
		if (UserContext.getInstance().getIslogin()) {
			// Ties this device to the logged-in user's id for push delivery; the callback is
			// empty, so a failed alias is neither reported nor retried.
			JPushInterface.setAlias(this, UserContext.getInstance().getCurrentUser().getId(), new TagAliasCallback() {

				@Override
				public void gotResult(int code, String alias, Set<String> tags) {

				}
			});
		}
		registerMessageReceiver();
		// 是否有新版本

		if (UserContext.getInstance().getisAppUpdate()&&!InterfaceUri.isQihu) {
			// Shown only when UserContext flags an update and InterfaceUri.isQihu is false.
			showUpdateDialog();
		}
		
		Utils.connectRC();
		getStartups();
		// A push that opened this screen carries pushtype, 0 when absent, and pushid. An empty or
		// missing id skips routing, and types other than 2, 4, 5, 6 and 7 do nothing. For example,
		// pushtype 4 with pushid "88" opens DetailMainActivity with itemid "88".
		int pushtype=getIntent().getIntExtra("pushtype", 0);
		String pushid=getIntent().getStringExtra("pushid");
		if(!TextUtils.isEmpty(pushid))
		{
			Intent i=new Intent();
			switch(pushtype)
			{
			case 2:
				// A theme push needs a network lookup before anything opens; see gotoTheme.
				gotoTheme(pushid);
				break;
			case 4:
				i.setClass(context, DetailMainActivity.class);
				i.putExtra("itemid", pushid);
				i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK|Intent.FLAG_ACTIVITY_CLEAR_TOP);
				context.startActivity(i);
				break;
			case 5:
				i.setClass(context, ProductDetailActivity.class);
				i.putExtra("productid", pushid);
				i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK|Intent.FLAG_ACTIVITY_CLEAR_TOP);
				context.startActivity(i);
				break;
			case 6:
				i.setClass(context, GoodsDetailActivity.class);
				i.putExtra("productid", pushid);
				i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK|Intent.FLAG_ACTIVITY_CLEAR_TOP);
				context.startActivity(i);
				break;
			case 7:
				i.setClass(context, ArticleDetailActivity.class);
				i.putExtra("articleid", pushid);
				i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK|Intent.FLAG_ACTIVITY_CLEAR_TOP);
				context.startActivity(i);
				break;
			
			}
			
		}
	}
	
	private void gotoTheme(String id)
	{
		// An id of "-1" returns at once. Otherwise the theme is fetched by id and opened only if
		// the response carries one, so an error or null theme leaves the screen unchanged.
		if(id.equals("-1"))
			return;
		HttpHelp.getInstance().getThemeById(id, new HttpInterface.onGetThemeByIdListener() {
			
			@Override
			public void ongGetDone(Theme theme, VolleyError error) {
				if(theme!=null)
				{
					Utils.gotoTheme(theme, context, 2);
				}
			}
		},TAG);
	}

	int statusBarHeight;
	private void initScreenSize() {

		Display display = getWindowManager().getDefaultDisplay();
		Point size = new Point();
		// Display.getSize gives the window size in pixels.
		display.getSize(size);
		UserContext.getInstance().setWidth(size.x);
		UserContext.getInstance().setHeight(size.y);
		UserContext.getInstance().setStatusHeight(statusBarHeight);
	}

	/**
	 * Sign-in is checked by user id and today's date as yyyy-MM-dd. When XmlHelp reports false,
	 * the attendance request runs, and on success it fills the popup text and posts message 3. On
	 * failure, or when XmlHelp reports true, sign-in counts as handled: isqiaodaoshow is set and
	 * message 4 is posted if coupons are already waiting.
	 */
	private void qiandao() {
		String userid = UserContext.getInstance().getCurrentUser().getId();
		// 今日签到了没有

		String today = Utils.getCurrentTime("yyyy-MM-dd");
		boolean isQiandao = xmlHelp.getTodayQiandao(userid, today, true);
		if (isQiandao == false) {
			HttpHelp.getInstance().getAttendance(0, 0, userid, new HttpInterface.OnGetQiandaoListener() {

				@Override
				public void onDone(QianDao qianDao, VolleyError error) {
					if ((error == null) && (qianDao != null)) {
						// 请求签到
						qiandaoLast.setText("已连续" + qianDao.getLast() + "天签到");
						qiandaoToday.setText("今日已签到，获得" + qianDao.getPoint() + "草莓");

						// A blank rule text hides the rule view with INVISIBLE, so its space in
						// the layout is kept.
						if (TextUtils.isEmpty(qianDao.getText())) {
							qiandaoRule.setVisibility(View.INVISIBLE);
						} else {
							qiandaoRule.setText(qianDao.getText());
						}

						// 签到过了
						xmlHelp.getTodayQiandao(userid, today, true);

						Message message = handler.obtainMessage();
						message.what = 3;
						handler.sendMessage(message);

					} else {
						// Marks sign-in as handled, so a coupon list that arrives later in
						// initCoupon goes straight to the popup.
						isqiaodaoshow=true;
						if(UserContext.getInstance().getCouponsShow()!=null
								&&UserContext.getInstance().getCouponsShow().size()>0)
						{
							Message message = handler.obtainMessage();
							message.what = 4;
							handler.sendMessage(message);
						}
						
					}

				}

			}, TAG);

		} else {
			isqiaodaoshow=true;
			if(UserContext.getInstance().getCouponsShow()!=null
					&&UserContext.getInstance().getCouponsShow().size()>0)
			{
				Message message = handler.obtainMessage();
				message.what = 4;
				handler.sendMessage(message);
			}
		}

	}

	/**
	 * 获取七牛的和广告地址
	 */
	private void getStartups() {
		path= xmlHelp.getAdPath();
		HttpHelp.getInstance().getStartUps(new HttpInterface.OnGetStartUpsListener() {
			
			@Override
			public void onDone(List<ImageModel> imageModelList, VolleyError error) {
				if ((error == null) && (imageModelList != null)) {
					ImageModel imageModel = new ImageModel();
					// Every returned image is passed to showAD. The active one is remembered, and
					// when several are active the last one in the list wins.
					for (ImageModel image : imageModelList) {
						// 下载到本地

						showAD(image.getPath());

						if (image.isActive()) {
							imageModel = image;
						}
					
					}

					// 保存广告路径
					if ((!TextUtils.isEmpty(imageModel.getPath())) && (!TextUtils.isEmpty(imageModel.getName()))) {
						// Example: stored path "a.jpg" and active image path "b.jpg" named "x.png"
						// gives "b.jpg" saved. An active image named "6p.png" is never saved and
						// resets the stored path to "". If no image is active, the fresh
						// ImageModel's path and name go through the emptiness check above.
						if ((!imageModel.getPath().equals(path))
								&& (!imageModel.getName().equals("6p.png"))
						) {
							// Only Error is caught here; an Exception thrown by saveAdPath passes
							// on to the caller.
							try {
								xmlHelp.saveAdPath(imageModel.getPath());
							} catch (Error e) {
								e.printStackTrace();
							}

						}

						if (imageModel.getName().equals("6p.png")) {
							try {
								xmlHelp.saveAdPath("");
							} catch (Error e) {
								e.printStackTrace();
							}
						}
					}

				}
			}
		}, TAG);
	}

	/**
	 * 显示广告
	 * 
	 * @param url
	 */
	private void showAD(String url) {

		// The server-relative path is prefixed with InterfaceUri.QINIUSERVER; the call's return
		// value is not used here.
		imageDownLoader.getBitmapFormUrl(InterfaceUri.QINIUSERVER + url, 1);
	}

	/**
	 * Each bottom button gets two images, a label and the two colors #fb9db5 and #939393, and then
	 * its listeners.
	 */
	private void initView() {
		
		  indexButton = (IndexBottomButton)
		  parentView.findViewById(R.id.index_bottom_index);
		  indexButton.setMainImage(R.mipmap.index_bottom_zhuyefen,
		  R.mipmap.index_bottom_zhuye); indexButton.setText("首页");
		  indexButton .setTextColor(Color.parseColor("#fb9db5"),Color.parseColor("#939393"));
		  
		  fabuButton = (IndexBottomButton)
		  parentView.findViewById(R.id.index_bottom_shequ);
		  fabuButton.setMainImage(R.mipmap.index_bottom_fabuhui,
		  R.mipmap.index_bottom_fabuhui);
		  fabuButton.setText("发布","发布");
		  fabuButton.setisPublish(true);
		  fabuButton.setTextColor(Color.parseColor("#fb9db5"),
		  Color.parseColor("#939393"));
		  
		  zhutiButton = (IndexBottomButton)
		  parentView.findViewById(R.id.index_bottom_zhuti);
		  zhutiButton.setMainImage(R.mipmap.index_bottom_zhutifen,
		  R.mipmap.index_bottom_zhuti); zhutiButton.setText("主题");
		  zhutiButton.setTextColor(Color.parseColor("#fb9db5"),
		  Color.parseColor("#939393"));
		  
		  shequButton = (IndexBottomButton)
		  parentView.findViewById(R.id.index_bottom_tongzhi);
		  // Stores the community button's tishi view in UserContext, where code outside this class
		  // can reach it.
		  UserContext.getInstance().setTishi(shequButton.getTishiView());
		  shequButton.setMainImage(R.mipmap.index_bottom_shequfen,
		  R.mipmap.index_bottom_shequ); shequButton.setText("社区");
		  shequButton.setTextColor(Color.parseColor("#fb9db5"),
		  Color.parseColor("#939393"));
		  
		  usercenterButton = (IndexBottomButton)
		  parentView.findViewById(R.id.index_bottom_gerenzhongxin);
		  usercenterButton.setMainImage(R.mipmap.index_bottom_wodefen,
		  R.mipmap.index_bottom_wode); usercenterButton.setText("我的");
		  usercenterButton.setTextColor(Color.parseColor("#fb9db5"),Color.parseColor("#939393"));
		  indexButton.setCh();
		
		  // 添加点击事件
		  indexButton.setOnClickListener(this);
		  // The publish button takes this activity plus its own listener, which opens
		  // PicSelectActivity with request code UPLOAD (9002). onActivityResult then plays the
		  // point animation and refreshes the community tab.
		  fabuButton.setOnClickListener(this,new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
						Intent intent=new Intent();
						intent.setClass(MainActivity.this, PicSelectActivity.class);
						startActivityForResult(intent, UPLOAD);	
					
				}
			});
		  zhutiButton.setOnClickListener(this);
		  shequButton.setOnClickListener(this);
		 usercenterButton.setOnClickListener(this);
		 
		 
		 // The touch listener is set on four buttons but not on the publish button; a touch on any
		 // of them calls hideZhishideng, which clears the marker on all five.
		 indexButton.setOnMyBottomButtonTouchListener(listener);
		 zhutiButton.setOnMyBottomButtonTouchListener(listener);
		 shequButton.setOnMyBottomButtonTouchListener(listener);
		 usercenterButton.setOnMyBottomButtonTouchListener(listener);
		 
		 //初始化签到弹出框
		 initPop();
		 
		 //初始化卷列表
		 initcouponPop();
		
	}

	/**
	 * 初始化优惠券弹出框
	 */
	private void initcouponPop() {
		// Full-screen, focusable popup. The close button, the mask and the use button each dismiss
		// it and clear the slide-in animation, and the use button also opens GoodListActiviy.
		couponPop = new PopupWindow(context);
		View view = getLayoutInflater().inflate(R.layout.couponshow_pop_window, null);
		RelativeLayout layout = (RelativeLayout) view.findViewById(R.id.coupon_pop_parent);
		View mask=view.findViewById(R.id.coupon_pop_maskBg);
		ll_coupon_pop = (RelativeLayout) view.findViewById(R.id.coupon_pop_anilay);
		couponPop.setWidth(LayoutParams.MATCH_PARENT);
		couponPop.setHeight(LayoutParams.MATCH_PARENT);
		// A background drawable is set so outside touches and the back key can dismiss the popup.
		couponPop.setBackgroundDrawable(new BitmapDrawable());
		couponPop.setFocusable(true);
		couponPop.setOutsideTouchable(true);
		couponPop.setContentView(view);
		couponPop.setAnimationStyle(R.style.mypopwindow_anim_style);

		ImageView guanbiButton = (ImageView) view.findViewById(R.id.coupon_pop_guanbi);
		guanbiButton.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View view) {
				couponPop.dismiss();
				ll_coupon_pop.clearAnimation();
			}

		});
		
		mask.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				couponPop.dismiss();
				ll_coupon_pop.clearAnimation();
				
			}
		});
		
		ListView listView=(ListView) view.findViewById(R.id.coupon_pop_listview);
		adapter=new CouponShowAdapter(context);
		listView.setAdapter(adapter);
		TextView useButton=(TextView) view.findViewById(R.id.coupon_pop_use);
		useButton.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				couponPop.dismiss();
				ll_coupon_pop.clearAnimation();
				Intent intent=new Intent();
				intent.setClass(context, GoodListActiviy.class);
				startActivity(intent);
				
			}
		});
		
	
		// On any dismiss the local coupon list is replaced with an empty one, and setCouponsShow
		// reports this to the server; the callback ignores its result.
		couponPop.setOnDismissListener(new PopupWindow.OnDismissListener() {
			public void onDismiss() {
				UserContext.getInstance().setCouponsShow(new ArrayList<Coupon>());
				TradeRequest.getInstance().setCouponsShow(new HttpInterface.onFeedBackListener() {
					
					@Override
					public void onFeedBackDone(boolean result, VolleyError error) {
						
						
					}
				}, context.getClass().getSimpleName());
				
			}
		});
	}
	
	private void initCoupon()
	{
		// Fetches coupons not yet shown, and stores only a non-empty list. If sign-in is already
		// handled, message 4 shows the list now; otherwise the sign-in path posts message 4 once
		// it finishes.
		TradeRequest.getInstance().getCouponsnotShow(new TradeInterface.getcouponsListener() {

			@Override
			public void done(List<Coupon> couponList, VolleyError error) {
				if((error==null)&&(couponList!=null)&&(couponList.size()>0))
				{
					UserContext.getInstance().setCouponsShow(couponList);
					
					if(isqiaodaoshow)
					{
						Message message = handler.obtainMessage();
						message.what = 4;
						handler.sendMessage(message);
					}
					
				}
				
			}
		}, context.getClass().getSimpleName());
	}
	
	
	/**
	 * 初始化签到弹出框
	 */
	private void initPop() {
		// Built like the coupon popup. The close button, the mask and the content area each
		// dismiss it.
		pop = new PopupWindow(context);
		View view = getLayoutInflater().inflate(R.layout.qiandao_pop_window, null);
		RelativeLayout layout = (RelativeLayout) view.findViewById(R.id.qiandao_pop_parent);
		View mask=view.findViewById(R.id.qiandao_pop_maskBg);
		ll_popup = (RelativeLayout) view.findViewById(R.id.qiandao_pop_anilay);
		pop.setWidth(LayoutParams.MATCH_PARENT);
		pop.setHeight(LayoutParams.MATCH_PARENT);
		pop.setBackgroundDrawable(new BitmapDrawable());
		pop.setFocusable(true);
		pop.setOutsideTouchable(true);
		pop.setContentView(view);
		pop.setAnimationStyle(R.style.mypopwindow_anim_style);
		qiandaoToday = (TextView) view.findViewById(R.id.qiandao_today);
		qiandaoLast = (TextView) view.findViewById(R.id.qiandao_last);
		qiandaoRule = (TextView) view.findViewById(R.id.qiandao_rule);

		ImageView guanbiButton = (ImageView) view.findViewById(R.id.qiandao_guanbi);
		guanbiButton.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View view) {
				pop.dismiss();

			}

		});
		
		mask.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				pop.dismiss();
				
			}
		});
		ll_popup.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View view) {
				pop.dismiss();
			}
		});

		// Dismissal, by a tap or by the 3000 ms timer in the Handler, marks sign-in as handled and
		// releases any waiting coupon list through message 4.
		pop.setOnDismissListener(new PopupWindow.OnDismissListener() {
			public void onDismiss() {
				isqiaodaoshow=true;
				if(UserContext.getInstance().getCouponsShow()!=null
						&&UserContext.getInstance().getCouponsShow().size()>0)
				{
					Message message = handler.obtainMessage();
					message.what = 4;
					handler.sendMessage(message);
				}
			}
		});
	}

	/**
	 * 初始化首页用的4个片段
	 */
	private void setDefaultFragment() {

		// Each fragment is created only if missing, so a repeated call reuses existing instances.
		if (zhutiMainFragment == null) {
			zhutiMainFragment = new ZhutiMainFragment();
		}

		if (indexFragment == null) {
			indexFragment = new IndexFragment();
		}

		if (shequMainFragment == null) {
			shequMainFragment = new ShequMainFragment();
		}

		if (userMainFragment == null) {
			userMainFragment = new UserMainFragment();
		}

		FragmentManager fm = getSupportFragmentManager();
		// The main transaction adds all four fragments and shows indexFragment. The separate hide
		// transactions are committed on their own, each on a fresh transaction.
		FragmentTransaction transaction = fm.beginTransaction();

		transaction.add(R.id.index_content_frame, zhutiMainFragment);
		fm.beginTransaction().hide(zhutiMainFragment).commit();

		transaction.add(R.id.index_content_frame, shequMainFragment);
		fm.beginTransaction().hide(shequMainFragment).commit();

		transaction.add(R.id.index_content_frame, userMainFragment);
		fm.beginTransaction().hide(userMainFragment).commit();

		transaction.add(R.id.index_content_frame, indexFragment);
		fm.beginTransaction().hide(indexFragment).commit();

		// showTab iterates this list but matches fragments by class, so the order only sets the
		// order of its commits.
		fragments.add(indexFragment);
		fragments.add(zhutiMainFragment);
		fragments.add(shequMainFragment);
		fragments.add(userMainFragment);

		transaction.show(indexFragment);
		transaction.commit();

		currentFragment = 1;
	}

	/**
	 * 底部按钮点击事件
	 */
	@Override
	public void onClick(View view) {
		// If the publish guide was shown, any bottom tab click hides it first.
		if(isFabuYindaoShow)
		{
			findViewById(R.id.fabu_yindao).setVisibility(View.GONE);
		}
		switch (view.getId()) {
		case R.id.index_bottom_index:
			showTab(indexFragment.getClass());

			break;

		case R.id.index_bottom_zhuti:


			showTab(zhutiMainFragment.getClass());

			break;

		case R.id.index_bottom_tongzhi:
			showTab(shequMainFragment.getClass());
			
			// The community tab also triggers the one-time publish guide.
			showFabuYindao();
		
			break;

		case R.id.index_bottom_gerenzhongxin:
			// The user tab needs a login. Without one, UserContext starts the login flow and the
			// visible tab stays unchanged.
			if(UserContext.getInstance().getIslogin())
			{
				showTab(userMainFragment.getClass());
			}else
			{
				UserContext.getInstance().showLogin(this);
			}
			break;

		}

	}

	private void showFabuYindao()
	{
		ImageView view=(ImageView) findViewById(R.id.fabu_yindao);
		// 只在第一次展示引导
		if (SharePreferenceUtil.getInstance(context).loadBooleanSharedPreference("fabu_yindao_main_bottom")) {// 显示过
			view.setVisibility(View.GONE);
		} else {
			SharePreferenceUtil.getInstance(context).saveSharedPreferences("fabu_yindao_main_bottom",true);
			view.setVisibility(View.VISIBLE);
			view.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					v.setVisibility(View.GONE);
					
				}
			});
			
			isFabuYindaoShow=true;
		}
	}
	
	/**
	 * Commits one transaction per listed fragment, showing each whose class equals cls and hiding
	 * the rest; two fragments of the same class would both show.
	 */
	private void showTab(Class cls) {

		for (int i = 0; i < fragments.size(); i++) {
			Fragment fragment = fragments.get(i);
			FragmentTransaction ft = getSupportFragmentManager().beginTransaction();

			if (cls.equals(fragment.getClass())) {
				ft.show(fragment);

			} else {
				ft.hide(fragment);
			}
			ft.commit();
		}
	}
	
	private IndexBottomButton.OnMyBottomButtonTouchListener listener=new IndexBottomButton.OnMyBottomButtonTouchListener() {
		
		@Override
		public void ontouch(View view) {
			hideZhishideng();
			
		}
		
	};
	
	
	private void hideZhishideng()
	{
		indexButton.hideZhishideng();
		fabuButton.hideZhishideng();
		zhutiButton.hideZhishideng();
		shequButton.hideZhishideng();
		usercenterButton.hideZhishideng();
	}



	/*
	 * 双击退出
	 */
	private void exitBy2Click() {
		// Example: a press at 0 s shows the toast; a press at 1.5 s calls
		// MyApplication.onTerminate; a press at 2.5 s counts as a new first press, because the
		// timer reset isExit at 2 s.
		Timer tExit = null;
		if (isExit == false) {
			isExit = true; // 准备退出
			Toast.makeText(this, "再按一次退出", Toast.LENGTH_SHORT).show();
			tExit = new Timer();
			tExit.schedule(new TimerTask() {
				@Override
				public void run() {
					// Runs on the Timer's own thread, not the main thread.
					isExit = false; // 取消退出
				}
			}, 2000); // 如果2秒钟内没有再按返回键，则取消退出

		} else {

			MyApplication application = (MyApplication) getApplication();
			application.onTerminate();

		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// completeReceiver exists only after an update was confirmed, hence the null check;
		// mMessageReceiver is registered unconditionally in onCreate.
		if (completeReceiver != null) {
			unregisterReceiver(completeReceiver);
		}
		unregisterReceiver(mMessageReceiver);
		// Clears the ACache, the MyBimp store and a FileUtils directory; a RuntimeException from
		// any of them is caught so teardown continues.
		try {
			ACache aCache = ACache.get(context);
			aCache.clear();
			MyBimp.clearAll();
		FileUtils.deleteDir(1);//清楚文件
		} catch (RuntimeException e) {
			e.printStackTrace();
		}
	}

	/**
	 * 底部布局隐藏动画
	 */
	private void animationHint() {
		if (isdownShow) {
			AnimatorSet animatorSet = new AnimatorSet();
			animatorSet.addListener(new Animator.AnimatorListener() {
				@Override
				public void onAnimationStart(Animator animation) {

				}

				@Override
				public void onAnimationEnd(Animator animation) {
					isdownShow = false;

				}

				@Override
				public void onAnimationCancel(Animator animation) {

				}

				@Override
				public void onAnimationRepeat(Animator animation) {

				}
			});
			// Slides the bar from its rest position down by 57 dp, converted to pixels by
			// Utils.dip2px; animationShow plays the reverse.
			animatorSet.playTogether(ObjectAnimator.ofFloat(bottomLayout, "translationY", 0, Utils.dip2px(context, 57)));
			animatorSet.start();
		}
	}

	/**
	 * 底部布局显示的动画
	 */
	private void animationShow() {
		if (!isdownShow) {
			AnimatorSet animatorSet = new AnimatorSet();
			animatorSet.addListener(new Animator.AnimatorListener() {
				@Override
				public void onAnimationStart(Animator animation) {

				}

				@Override
				public void onAnimationEnd(Animator animation) {
					isdownShow = true;

				}

				@Override
				public void onAnimationCancel(Animator animation) {

				}

				@Override
				public void onAnimationRepeat(Animator animation) {

				}
			});
			animatorSet.playTogether(ObjectAnimator.ofFloat(bottomLayout, "translationY", Utils.dip2px(context, 57), 0));
			animatorSet.start();
		}
	}

	/**
	 * Hold the y position of the last finger-down and finger-up seen by dispatchTouchEvent.
	 */
	float startY = 0, endY = 0;

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			// Every touch passes here before child views. Example: down at y=300 and up at y=320
			// gives +20, over 10, so message 1 shows the bar; up at y=280 gives -20, so message 2
			// hides it; moves of 10 px or less do nothing. Delegating to super keeps normal
			// delivery.
			startY = ev.getY();
			break;
		case MotionEvent.ACTION_UP:
			endY = ev.getY();
			if (endY - startY > 10) {
				Message message = handler.obtainMessage();
				message.what = 1;
				handler.sendMessage(message);
			} else if (endY - startY < -10) {
				Message message = handler.obtainMessage();
				message.what = 2;
				handler.sendMessage(message);
			}
			break;
		default:
			break;
		}
		return super.dispatchTouchEvent(ev);
	}

	/**
	 * Created with the activity on the main thread, so network callbacks post UI work here.
	 * Message 1 shows the bar, 2 hides it, 3 shows the sign-in popup and 4 shows the coupon popup.
	 */
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 1:
				animationShow();
				break;
			case 2:
				animationHint();
				break;
			case 3:
				
				pop.showAtLocation(parentView, Gravity.CENTER, 0, 0);//显示窗口
				// Closes the sign-in popup after 3000 ms if it is still open; its dismiss listener
				// then releases any waiting coupons.
				Handler handler = new Handler();  
				handler.postDelayed(new Runnable(){  
				public void run() {  
					if(pop.isShowing())
					{
						pop.dismiss();
					}
				}  
				}, 3000);
				
				break;
			case 4:
				// The adapter is refilled from UserContext right before showing, so the popup
				// lists the latest stored coupons.
				adapter.setList(UserContext.getInstance().getCouponsShow());
				couponPop.showAtLocation(parentView, Gravity.CENTER, 0, 0);//显示窗口
				break;
			}
		}
	};

	@Override
	public void onBackPressed() {
		exitBy2Click();
	}

	@Override
	public void onResume() {
		super.onResume();
		// Brings the bar back if a swipe hid it; when it is already shown the call does nothing.
		animationShow();
		MobclickAgent.onResume(this);
		JPushInterface.onResume(this);
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
		JPushInterface.onPause(this);
	}

	@Override
	protected void onStart() {
		// Runs on every start, not only after create, so returning to this screen repeats the
		// sign-in check and the coupon fetch.
		super.onStart();
		// 签到
		if (UserContext.getInstance().getIslogin())
		{
			qiandao();
			initCoupon();
		}

	}

	/**
	 * Public static, so any class can read the last touch point and these two views without a
	 * reference to this activity.
	 */
	public static float pointX = 0;

	public static float pointY = 0;

	public static HeartLayout heartLayout;

	public static CaomeiAnimView caomeiAnimView;

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode) {
		case UPLOAD:
			// The upload flow leaves its points in UserContext; resetting them to 0 after the
			// animation makes the animation play once per upload.
			int point=UserContext.getInstance().getUploadPoint();
			if(point>0)
			{
				caomeiAnimView.setText(String.valueOf(point));
				Utils.moveCaomei(context, caomeiAnimView);
				UserContext.getInstance().setUploadPoint(0);
			}
			if(shequMainFragment!=null)
			{
				shequMainFragment.refreshSet();
			}
			break;
		case 9003:
			// If the user is no longer logged in on return from 9003, markers are cleared and the
			// theme tab is forced: community and user are hidden, and theme is shown, after being
			// added if it is not already.
			if(!UserContext.getInstance().getIslogin())
			{
				hideZhishideng();
				FragmentManager fm = getSupportFragmentManager();
				FragmentTransaction transaction = fm.beginTransaction();
				
				if(zhutiMainFragment.isAdded())
				{
					if(shequMainFragment!=null&&shequMainFragment.isAdded())
					{
						transaction.hide(shequMainFragment);
					}
					
					if(userMainFragment!=null&&userMainFragment.isAdded())
					{
						transaction.hide(userMainFragment);
					}
					
					transaction.show(zhutiMainFragment);
					transaction.commit();
						
					
				}else
				{
					transaction.add(R.id.index_content_frame, zhutiMainFragment);
					
					if(shequMainFragment.isAdded())
					{
						transaction.hide(shequMainFragment);
					}
					
					if(userMainFragment!=null&&userMainFragment.isAdded())
					{
						transaction.hide(userMainFragment);
					}
					
					transaction.show(zhutiMainFragment);
					transaction.commit();
				}
				currentFragment = 1;
			}
			break;
		case 3001:
			// Request 3001 refreshes the community tab only on RESULT_OK.
			if ((resultCode == RESULT_OK)&&(shequMainFragment != null)) {
				//如果发布成功,就刷新页面
				shequMainFragment.refreshSet();
				}				
			break;

		default:
			// Any other request code refreshes the community tab when resultCode is 9001.
			if ((resultCode == 9001)&&(shequMainFragment != null)) {
				//如果发布成功,就刷新页面
				shequMainFragment.refreshSet();
				}
			break;
		}

	}
	
	/* 版本更新 */
	private CompleteReceiver completeReceiver;
	private DownloadManager downloadManager;
	private long downloadId;

	private void showUpdateDialog() {
		// Under a forced update the negative button reads 退出 and finishes the activity; otherwise
		// it reads 取消 and only closes the dialog. Both confirm paths register completeReceiver
		// before starting UpdateTask, which writes save_path into it.
		if (UserContext.getInstance().getVersionMsg().isForceUpdate()) {
			MyDialog.showAlertView(this, 0, "有新版本更新哟!", UserContext.getInstance().getUpdateMsg(), "退出", new String[] { "确认" },false,
					new MyDialog.OnAlertViewClickListener() {

						@Override
						public void confirm(String result) {

							completeReceiver = new CompleteReceiver();
							registerReceiver(completeReceiver, new IntentFilter(DownloadManager.ACTION_DOWNLOAD_COMPLETE));
							UpdateTask updateTask = new UpdateTask();
							updateTask.execute("");
						}

						@Override
						public void cancel() {
							if (completeReceiver != null) {
								unregisterReceiver(completeReceiver);
							}
							finish();
						}
					});
		} else {
			MyDialog.showAlertView(this, 0, "有新版本更新哟!", UserContext.getInstance().getUpdateMsg(), "取消", new String[] { "确认" },
					new MyDialog.OnAlertViewClickListener() {

						@Override
						public void confirm(String result) {

							completeReceiver = new CompleteReceiver();
							registerReceiver(completeReceiver, new IntentFilter(DownloadManager.ACTION_DOWNLOAD_COMPLETE));
							UpdateTask updateTask = new UpdateTask();
							updateTask.execute("");
						}

						@Override
						public void cancel() {
							if (completeReceiver != null) {
								unregisterReceiver(completeReceiver);
							}
						}
					});
		}
	}

	private class UpdateTask extends AsyncTask<String, Void, Void> {
		@Override
		protected void onPreExecute() {
			Toast.makeText(MainActivity.this, "已转入后台下载", Toast.LENGTH_SHORT).show();
		}

		@Override
		protected Void doInBackground(String... params) {
			// downloadManager and downloadId are fields because CompleteReceiver reads them later,
			// on another callback.
			downloadManager = (DownloadManager) getSystemService(DOWNLOAD_SERVICE);
			String apkUrl = UserContext.getInstance().getVersionMsg().getPath();

			// The value FileUtils.isFolderExist returns is used as the directory for the saved
			// path.
			String dir = FileUtils.isFolderExist(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS) + "/zhongcm");

			completeReceiver.save_path = dir + "/zhongcaomei.apk";
			File f = new File(dir + "/zhongcaomei.apk");

			// An older apk at the same path is deleted first; the request below writes to
			// Downloads/zhongcm/zhongcaomei.apk, the same file as save_path.
			if (f.exists()) {
				f.delete();
			}

			DownloadManager.Request request = new DownloadManager.Request(Uri.parse(apkUrl));
			request.setAllowedNetworkTypes(DownloadManager.Request.NETWORK_WIFI | DownloadManager.Request.NETWORK_MOBILE);
			request.setAllowedOverRoaming(false);
			request.setDestinationInExternalPublicDir(Environment.DIRECTORY_DOWNLOADS, "zhongcm/zhongcaomei.apk");
			request.allowScanningByMediaScanner();
			request.setTitle("种草没更新中...");
			request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);
			// The id returned by enqueue is the one downComplete looks up when a completion
			// broadcast arrives.
			downloadId = downloadManager.enqueue(request);
			return null;
		}
	}

	/**
	 * 监听下载完成，安装更新
	 * 
	 */
	public class CompleteReceiver extends BroadcastReceiver {
		public String save_path = "";

		@Override
		public void onReceive(Context context, Intent intent) {

			// Any ACTION_DOWNLOAD_COMPLETE broadcast reaches here, but downComplete looks up only
			// downloadId, so it acts only when that download reports success.
			downComplete(save_path);

		}

		@SuppressLint("NewApi")
		private void downComplete(String filePath) {
			// 查看下载状态
			DownloadManager.Query query = new DownloadManager.Query();
			query.setFilterById(downloadId);
			Cursor c = downloadManager.query(query);
			// Only STATUS_SUCCESSFUL can launch the installer; other statuses and an empty cursor
			// do nothing, and the cursor is closed in each case.
			if (c.moveToFirst()) {
				int status = c.getInt(c.getColumnIndex(DownloadManager.COLUMN_STATUS));
				switch (status) {
				case DownloadManager.STATUS_SUCCESSFUL:
					System.out.println("filePath : " + filePath);
					// A failed signature check ends here without opening the installer.
					if (!hasSameSignature(filePath)) {
						break;
					}
					File _file = new File(filePath);
					Intent intent = new Intent(Intent.ACTION_VIEW);
					intent.setAction(Intent.ACTION_VIEW);
					intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					intent.addCategory(Intent.CATEGORY_DEFAULT);
					// A file URI with the apk MIME type lets the system package installer handle
					// the view intent.
					intent.setDataAndType(Uri.fromFile(_file), "application/vnd.android.package-archive");
					startActivity(intent);
					break;
				}
			}
			c.close();
		}

		/**
		 * True only when the archive parses, carries at least one signature, declares this app's
		 * package name, and its signature array equals the installed one element by element, in
		 * order. A failed lookup of the installed package gives false.
		 */
		private boolean hasSameSignature(String filePath) {
			PackageManager pm = getPackageManager();
			PackageInfo archive = pm.getPackageArchiveInfo(filePath, PackageManager.GET_SIGNATURES);
			if (archive == null || archive.signatures == null || archive.signatures.length == 0
					|| !getPackageName().equals(archive.packageName)) {
				return false;
			}
			try {
				PackageInfo installed = pm.getPackageInfo(getPackageName(), PackageManager.GET_SIGNATURES);
				return Arrays.equals(installed.signatures, archive.signatures);
			} catch (PackageManager.NameNotFoundException e) {
				return false;
			}
		}
	}

	
	/**
	 *===================推送======================================
	 */
	
	// for receive customer msg from jpush server
	private MessageReceiver mMessageReceiver;
	/**
	 * Broadcasts must use this exact action to reach MessageReceiver.
	 */
	public static final String MESSAGE_RECEIVED_ACTION = "com.evsara.zhongcaomei.MESSAGE_RECEIVED_ACTION";
	public static final String KEY_TITLE = "title";
	public static final String KEY_MESSAGE = "message";
	public static final String KEY_EXTRAS = "extras";

	public static boolean isForeground = false;

	

	public void registerMessageReceiver() {
		mMessageReceiver = new MessageReceiver();
		IntentFilter filter = new IntentFilter();
		// For ordered broadcasts, receivers with higher priority get the intent first.
		filter.setPriority(1000);
		filter.addAction(MESSAGE_RECEIVED_ACTION);
		registerReceiver(mMessageReceiver, filter);

	}

	public class MessageReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			// Example: message "hi" and extras "{}" give "message : hi\nextras : {}\n"; empty
			// extras leave only the first line, and the text is shown as a long toast.
			if (MESSAGE_RECEIVED_ACTION.equals(intent.getAction())) {
				String messge = intent.getStringExtra(KEY_MESSAGE);
				String extras = intent.getStringExtra(KEY_EXTRAS);
				StringBuilder showMsg = new StringBuilder();
				showMsg.append(KEY_MESSAGE + " : " + messge + "\n");
				if (!ExampleUtil.isEmpty(extras)) {
					showMsg.append(KEY_EXTRAS + " : " + extras + "\n");
				}
				setCostomMsg(showMsg.toString());
			}
		}
	}

	private void setCostomMsg(String msg) {
		Toast.makeText(this, msg, Toast.LENGTH_LONG).show();
	}

}
