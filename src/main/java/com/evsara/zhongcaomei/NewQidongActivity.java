/*
 * Shows an animated splash screen while startup data loads in parallel, then opens an instruction,
 * ad or main screen. onCreate reads stored settings, sets up a translucent status bar, fades in
 * the letter images and records push parameters from a deep link or from extras. init computes
 * screen-based sizes into UserContext and, when a network is found, starts four loads: the splash
 * ad path, the version check, the user token check and the category list. Each callback sets its
 * own done flag and calls initDone, which moves on only once all four flags are true. Touches are
 * swallowed throughout, and the activity finishes when paused.
 */
package com.evsara.zhongcaomei;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Point;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.Display;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.Toast;

import cn.jpush.android.api.JPushInterface;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.facebook.drawee.view.SimpleDraweeView;
import com.google.gson.Gson;
import com.evsara.zhongcaomei.index.MainActivity;
import com.evsara.zhongcaomei.model.Categories;
import com.evsara.zhongcaomei.model.ImageModel;
import com.evsara.zhongcaomei.model.User;
import com.evsara.zhongcaomei.model.Version;
import com.evsara.zhongcaomei.utils.FileUtils;
import com.evsara.zhongcaomei.utils.InterfaceUri;
import com.evsara.zhongcaomei.utils.SharePreferenceUtil;
import com.evsara.zhongcaomei.utils.Utils;
import com.evsara.zhongcaomei.utils.base.BaseActivity;
import com.evsara.zhongcaomei.utils.base.Loge;
import com.evsara.zhongcaomei.utils.filetool.HttpHelp;
import com.evsara.zhongcaomei.utils.filetool.HttpInterface;
import com.evsara.zhongcaomei.utils.filetool.XmlHelp;
import com.evsara.zhongcaomei.utils.readystatesoftware.SystemBarTintManager;
import com.nineoldandroids.animation.ObjectAnimator;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class NewQidongActivity extends BaseActivity {

	/**
	 * Passed as the request tag to every HttpHelp call made here.
	 */
	public static final String TAG = NewQidongActivity.class.getSimpleName();

	private List<Categories> cateList = new ArrayList<Categories>();
	private Context context;
	private XmlHelp xmlHelp;
	/**
	 * Result of Utils.checkInternetState; a value of 0 or less is treated as offline, and the
	 * screen then closes.
	 */
	private int netstate = 0;
	/**
	 * Each flag is set by exactly one load; initDone does nothing until all four are true.
	 */
	private boolean userDone = false,cateDone = false,versionDone = false,adDone = false;
	/**
	 * True when the stored instruction flag is false, which sends the user to InstructionActivity
	 * instead of the ad or main screen.
	 */
	private boolean isInstructShow = false;
	/**
	 * Stays 0 below KitKat; init publishes it to UserContext.
	 */
	int statusBarHeight = 0;
	/**
	 * Splash ad image path, seeded from the stored value and possibly replaced or cleared by
	 * getStartUps.
	 */
	private String path;
	/**
	 * Chooses QiDongActivity (true) or MainActivity (false) as the next screen.
	 */
	private boolean isShowAd = false;
	private ImageView mainImage,downImage;
	private boolean isshowIn;
	private View parentView;
	private String pushid;
	private int pushtype;
	/**
	 * start and end measure load time so the splash stays up for at least 1500 ms.
	 */
	private long start;
	private long end;


	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		context = this;
		xmlHelp = new XmlHelp(this);
		//开屏广告
		path = xmlHelp.getAdPath();
		//计时开始
		start = System.currentTimeMillis();
		// Runs once: when isFirst is false, every stored XML value is cleared and the first-run
		// flag is saved. path was read just above, so it keeps the earlier stored value for this
		// run.
		if(!xmlHelp.isFirst()){
			xmlHelp.xmlClearAll();
			xmlHelp.savefirst();
		}
		
		parentView = getLayoutInflater().inflate(R.layout.newqidong_main, null);
		setContentView(parentView);
		
		// On KitKat and later the status bar is made translucent with a fully transparent tint,
		// and its height is measured for later layout.
		if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.KITKAT) {//透明状态栏  
			Window window = getWindow();
			window.setFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS, WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
			SystemBarTintManager tintManager = new SystemBarTintManager(this);
			tintManager.setStatusBarTintEnabled(true);
			tintManager.setTintColor(Color.parseColor("#00000000"));
			// 获取状态栏高度
			SystemBarTintManager.SystemBarConfig config = tintManager.getConfig();
			statusBarHeight = config.getStatusBarHeight();
		}
		initImage();
		downImage = (ImageView) parentView.findViewById(R.id.qidong_downpic);
		// The lower image is shown only when InterfaceUri.isTx is true.
		if(InterfaceUri.isTx){
			downImage.setVisibility(View.VISIBLE);
		}else{
			downImage.setVisibility(View.GONE);
		}
		Intent intent =getIntent();
		String action = intent.getAction();
		// A VIEW deep link carries its values in the query, e.g. ?scope=3&id=42 gives pushtype 3
		// and pushid "42"; any other launch reads the "pushtype" and "pushid" extras, defaulting
		// to 0 and null.
		if(Intent.ACTION_VIEW.equals(action)){
			Uri uri = intent.getData();
			if(uri != null){
				// A non-numeric or missing scope gives 0.
				try {
					pushtype = TextUtils.isEmpty(uri.getQueryParameter("scope"))?0:(Integer.parseInt(uri.getQueryParameter("scope")));
				} catch (NumberFormatException e) {
					pushtype = 0;
				}
				pushid = uri.getQueryParameter("id");
			}
		}else{
			if(getIntent()!=null){
				pushtype = getIntent().getIntExtra("pushtype", 0);
				pushid = getIntent().getStringExtra("pushid");
			}
		}
		isshowIn = xmlHelp.getinstruction();
		isInstructShow = !isshowIn;
		// init must run after statusBarHeight is measured, because it publishes that value to
		// UserContext.
		init();
	}
	
	/**
	 * Each letter image is loaded from a drawable resource by joining schemeUri and the resource
	 * id, then faded in.
	 */
	void initView() {
		SimpleDraweeView bg = (SimpleDraweeView)parentView.findViewById(R.id.newqidong_bg);
		bg.setImageURI(Uri.parse(InterfaceUri.schemeUri + R.drawable.newbg));
	
		SimpleDraweeView nq = (SimpleDraweeView) parentView.findViewById(R.id.nq);
		SimpleDraweeView ciq = (SimpleDraweeView) parentView.findViewById(R.id.ciq);
		SimpleDraweeView gq = (SimpleDraweeView) parentView.findViewById(R.id.gq);
		SimpleDraweeView yuanq = (SimpleDraweeView) parentView.findViewById(R.id.yuanq);
		SimpleDraweeView aq = (SimpleDraweeView) parentView.findViewById(R.id.aq);
		SimpleDraweeView xiangq = (SimpleDraweeView) parentView.findViewById(R.id.xiangq);
		SimpleDraweeView wuq = (SimpleDraweeView) parentView.findViewById(R.id.wuq);
		SimpleDraweeView xiasanjiaoq = (SimpleDraweeView) parentView.findViewById(R.id.xiasanjiaoq);
		SimpleDraweeView cq = (SimpleDraweeView) parentView.findViewById(R.id.cqq);
		SimpleDraweeView haoq = (SimpleDraweeView) parentView.findViewById(R.id.haoq);
		SimpleDraweeView fangkuaiq = (SimpleDraweeView) parentView.findViewById(R.id.fangkuaiq);
		SimpleDraweeView logoq = (SimpleDraweeView) parentView.findViewById(R.id.logoq);
		
		SimpleDraweeView sanjiaoql = (SimpleDraweeView) parentView.findViewById(R.id.sanjiaoql);
		SimpleDraweeView sanjiaoqr = (SimpleDraweeView) parentView.findViewById(R.id.sanjiaoqr);
		SimpleDraweeView dianqm = (SimpleDraweeView) parentView.findViewById(R.id.dianqm);
		SimpleDraweeView dianqr = (SimpleDraweeView) parentView.findViewById(R.id.dianqr);
		SimpleDraweeView fenq = (SimpleDraweeView) parentView.findViewById(R.id.fenq);
		SimpleDraweeView iq = (SimpleDraweeView) parentView.findViewById(R.id.iq);
		SimpleDraweeView eq = (SimpleDraweeView) parentView.findViewById(R.id.eq);
		SimpleDraweeView mq = (SimpleDraweeView) parentView.findViewById(R.id.mq);
		SimpleDraweeView daoq = (SimpleDraweeView) parentView.findViewById(R.id.daoq);
		SimpleDraweeView oq = (SimpleDraweeView) parentView.findViewById(R.id.oq);
		SimpleDraweeView hq = (SimpleDraweeView) parentView.findViewById(R.id.hqq);
		SimpleDraweeView erq = (SimpleDraweeView) parentView.findViewById(R.id.erq);
		SimpleDraweeView zq = (SimpleDraweeView) parentView.findViewById(R.id.zq);

		nq.setImageURI(Uri.parse(InterfaceUri.schemeUri + R.drawable.nq));
		ciq.setImageURI(Uri.parse(InterfaceUri.schemeUri + R.drawable.ciq));
		gq.setImageURI(Uri.parse(InterfaceUri.schemeUri + R.drawable.gq));
		yuanq.setImageURI(Uri.parse(InterfaceUri.schemeUri + R.drawable.yuanq));
		aq.setImageURI(Uri.parse(InterfaceUri.schemeUri + R.drawable.aq));
		xiangq.setImageURI(Uri.parse(InterfaceUri.schemeUri + R.drawable.sq));
		wuq.setImageURI(Uri.parse(InterfaceUri.schemeUri + R.drawable.sq));
		xiasanjiaoq.setImageURI(Uri.parse(InterfaceUri.schemeUri + R.drawable.xsjq));
		cq.setImageURI(Uri.parse(InterfaceUri.schemeUri + R.drawable.cq));
		haoq.setImageURI(Uri.parse(InterfaceUri.schemeUri + R.drawable.haoq));
		fangkuaiq.setImageURI(Uri.parse(InterfaceUri.schemeUri + R.drawable.fangkuaiq));
		logoq.setImageURI(Uri.parse(InterfaceUri.schemeUri + R.drawable.logoq));
		
		sanjiaoql.setImageURI(Uri.parse(InterfaceUri.schemeUri + R.drawable.small_triangleq));
		dianqm.setImageURI(Uri.parse(InterfaceUri.schemeUri + R.drawable.dianq));
		
		sanjiaoqr.setImageURI(Uri.parse(InterfaceUri.schemeUri + R.drawable.small_triangleq));
		dianqr.setImageURI(Uri.parse(InterfaceUri.schemeUri + R.drawable.dianq));
		fenq.setImageURI(Uri.parse(InterfaceUri.schemeUri + R.drawable.fq));
		iq.setImageURI(Uri.parse(InterfaceUri.schemeUri + R.drawable.iq));
		eq.setImageURI(Uri.parse(InterfaceUri.schemeUri + R.drawable.eq));
		mq.setImageURI(Uri.parse(InterfaceUri.schemeUri + R.drawable.mq));
		daoq.setImageURI(Uri.parse(InterfaceUri.schemeUri + R.drawable.daoq));
		oq.setImageURI(Uri.parse(InterfaceUri.schemeUri + R.drawable.oq));
		hq.setImageURI(Uri.parse(InterfaceUri.schemeUri + R.drawable.humanq));
		erq.setImageURI(Uri.parse(InterfaceUri.schemeUri + R.drawable.equestionq));
		zq.setImageURI(Uri.parse(InterfaceUri.schemeUri + R.drawable.zq));

		// All fades start together and differ only in length; animaAlph subtracts 200, so 500
		// gives a 300 ms fade and 1400 gives 1200 ms.
		animaAlph(zq, 500);
		animaAlph(erq, 600);
		animaAlph(hq, 700);
		animaAlph(oq, 900);
		animaAlph(nq, 1100);
		animaAlph(ciq, 1200);
		animaAlph(gq, 1300);
		animaAlph(sanjiaoql, 1400);
		animaAlph(fangkuaiq, 500);
		animaAlph(haoq, 600);
		animaAlph(cq, 700);
		animaAlph(xiasanjiaoq, 800);
		animaAlph(wuq, 900);
		animaAlph(xiangq, 1000);
		animaAlph(aq, 1100);
		animaAlph(yuanq, 1200);
		animaAlph(dianqm, 1300);
		animaAlph(daoq, 1400);
		animaAlph(mq, 500);
		animaAlph(eq, 700);
		animaAlph(iq, 900);
		animaAlph(fenq, 1000);
		animaAlph(dianqr, 1100);
		animaAlph(sanjiaoqr, 1200);
		animaAlph(logoq, 1400);
	}

	private void initImage() {
		initView();
		
	}

	/**
	 * Fades alpha from 0 to 1 over duration - 200 ms; every caller here passes 500 or more, so
	 * each fade lasts at least 300 ms.
	 */
	private void animaAlph(View view, long duration){
		ObjectAnimator.ofFloat(view, "alpha", 0f, 1f).setDuration(duration - 200).start();
	}	
	
	/**
	 * Screen-based sizes are stored in UserContext for later screens. Example: width 1080 gives
	 * item width (int)(1080*0.6667) = 720, item height 844 and index image height 1266; width 480
	 * falls to the fixed 600 wide and 703 high.
	 */
	protected void init() {
		Display display = getWindowManager().getDefaultDisplay();
		 Point size = new Point();
		 display.getSize(size);
		 int mWidth = size.x;
		 float hscale = 1.1724138f;
		 float wscale = 0.666666667f;
		 int itemheigh;
		 int itemwidth;
		 if(mWidth >600){
			 itemwidth = (int)(mWidth*wscale);
			 itemheigh = (int)(mWidth*hscale*wscale);
		 }
		 else{
			 itemwidth = 600;
			 itemheigh = (int)(600*hscale);
		 }
		 UserContext.getInstance().setIndexImageHeigh((int)(mWidth*hscale));
		 UserContext.getInstance().setItemWidth(itemwidth);
		 UserContext.getInstance().setItemHeight(itemheigh);
		 UserContext.getInstance().setMaxHeight(Utils.dip2px(context, 300));
		 UserContext.getInstance().setMinHeight(Utils.dip2px(context, 100));
		 UserContext.getInstance().setWidth(size.x);
		 UserContext.getInstance().setHeight(size.y);
		 UserContext.getInstance().setStatusHeight(statusBarHeight);
		// Offline, no load is started, so initDone never runs; a toast shows and the activity
		// finishes after 1 s.
		netstate = Utils.checkInternetState(NewQidongActivity.this);
		UserContext.getInstance().setNetState(netstate);
		if(netstate > 0){
			getStartUps();
			initData();
		}
		else{
			Toast.makeText(NewQidongActivity.this, "未检测到网络", Toast.LENGTH_LONG).show();
			Handler handler = new Handler();
			handler.postDelayed(new Runnable(){public void run(){finish();}}, 1000);
		}
	}
	
	private void initData() {
		initDanmuOpen();
		initVersion();
		initUser();
		initcate();
	}

	/**
	 * Asks for the splash images; the callback always ends by marking the ad step done, either in
	 * showAD or directly.
	 */
	private void getStartUps() {
		HttpHelp.getInstance().getStartUps(new HttpInterface.OnGetStartUpsListener(){

			@Override
			public void onDone(List<ImageModel> imageModelList, VolleyError error) {
				if(error == null){
					if(imageModelList !=null){
						ImageModel imageModel = new ImageModel();
						// The loop keeps overwriting, so the last active image in the list wins;
						// if none is active, the newly built ImageModel is checked instead.
						for(ImageModel image:imageModelList){
							if(image.isActive()){
								imageModel = image;
							}
						}
						if(!TextUtils.isEmpty(imageModel.getPath()) && !TextUtils.isEmpty(imageModel.getName())){
							// A new path that differs from the current one and is not named
							// "6p.png" replaces path and is stored for later launches.
							if(!imageModel.getPath().equals(path)&&!imageModel.getName().equals("6p.png")){
								path = imageModel.getPath();
								try {
									xmlHelp.saveAdPath(imageModel.getPath());
								} catch (Error e) {
									e.printStackTrace();
								}
							}
							// An image named "6p.png" clears both path and the stored value, so no
							// ad is shown.
							if(imageModel.getName().equals("6p.png")){
								path = null;
								try {
									xmlHelp.saveAdPath("");
								} catch (Error e) {
									e.printStackTrace();
								}
							}
						}
					}
				}
				// On a request error or an unchanged list, the path read in onCreate still decides
				// whether an ad is tried.
				if(!TextUtils.isEmpty(path)){
					showAD(path);
				}else{
					isShowAd = false;
					adDone = true;
					initDone();
				}
			}}, TAG);
	}
	
	
	/**
	 * The ad is used only if its cached file already exists. The file key is the server base
	 * joined with path, with every non-word character removed, so a path part "/ad/x-1.png"
	 * becomes "adx1png".
	 */
	private void showAD(String path){
		String suburl = (InterfaceUri.QINIUSERVER + path ).replaceAll("[^\\w]", "");
		boolean isExists  = FileUtils.fileIsExists(1, suburl);
		if(isExists){
			isShowAd = true;
		}else{
			isShowAd = false;
		}
		adDone = true;
		initDone();
	}
	
	/**
	 * Builds a JSON string with "mac" and "device_id"; device_id falls back from the telephony id
	 * to the MAC and then to ANDROID_ID. Any exception gives null.
	 */
	public static String getDeviceInfo(Context context) {
	    try{
	      org.json.JSONObject json = new org.json.JSONObject();
	      android.telephony.TelephonyManager tm = (android.telephony.TelephonyManager) context
	          .getSystemService(Context.TELEPHONY_SERVICE);
	      String device_id = tm.getDeviceId();
	      android.net.wifi.WifiManager wifi = (android.net.wifi.WifiManager) context.getSystemService(Context.WIFI_SERVICE);
	      String mac = wifi.getConnectionInfo().getMacAddress();
	      json.put("mac", mac);
	      if( TextUtils.isEmpty(device_id) ){
	        device_id = mac;
	      }
	      if( TextUtils.isEmpty(device_id) ){
	        device_id = android.provider.Settings.Secure.getString(context.getContentResolver(), android.provider.Settings.Secure.ANDROID_ID);
	      }
	      json.put("device_id", device_id);
	      return json.toString();
	    }catch(Exception e){
	      e.printStackTrace();
	    }
	    return null;
	  }
	
	/**
	 * Sets the update flag only when both version codes are positive: installed 12 and server 13
	 * store the update info and flag true, while 13 against 13 flags false. The done flag is set
	 * even on error.
	 */
	private void initVersion() {
		HttpHelp.getInstance().getVersionMsg(new HttpInterface.onVersionGetListener(){
			@Override
			public void onVersionDone(Version version, VolleyError error) {
				if(error == null && version != null){
					int currentVersonCode = Utils.getVersionCode(context);
					if(currentVersonCode>0&&version.getVersionCode()>0){
						if(currentVersonCode < version.getVersionCode()){
							UserContext.getInstance().setUpdateMsg(version.getInfo());
							UserContext.getInstance().setisAppUpdate(true);
						}else{
							UserContext.getInstance().setisAppUpdate(false);
						}
					}
				}
				versionDone = true;
				initDone();
			}},TAG);
	}
	
	/**
	 * Whatever screen was started with request 2001 returning closes the splash.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		finish();
	}
	
	/**
	 * Never reached by touches, since dispatchTouchEvent consumes them all first.
	 */
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		return super.onTouchEvent(event);
	}

	/**
	 * Only for a logged-in user: requests an upload token with the access token in the query,
	 * saves it on the user and sets the user again in UserContext. Errors are ignored, leaving the
	 * uptoken as it was.
	 */
	public void initUptoken() {
		Map<String, String> map = new HashMap<String, String>();
		if(UserContext.getInstance().getIslogin()) {
			final User user = UserContext.getInstance().getCurrentUser();
			String token = user.getToken();
			map.put("access_token", token);
			new JSONObject(map);
			String code = "?access_token=" + token;
			JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(Request.Method.GET, InterfaceUri.UPTOKEN + code, new Response.Listener<JSONObject>() {

				@Override
				public void onResponse(JSONObject response) {
					try {
						String uptoken = response.getString("token");
						user.setUptoken(uptoken);
						UserContext.getInstance().setCurrentUser(user);
					} catch (JSONException e) {
						e.printStackTrace();
					}
					
				}
			}, new Response.ErrorListener() {
				@Override
				public void onErrorResponse(VolleyError error) {
				}
			}){
				// Every request sends the app name and the version name from UserContext as
				// headers.
				@Override
				public Map<String, String> getHeaders()
						throws AuthFailureError {
					HashMap<String, String> headers = new HashMap<String, String>();  
					headers.put("app", "zhongcaomei");  
					headers.put("app-version", UserContext.getInstance().getVersionName());
					return headers;
				}
				
			};
			UserContext.getInstance().getmRequestQueue().add(jsonObjectRequest);
		}
	}
	
	private void initDanmuOpen() {
		boolean isopen = xmlHelp.getDanmuSet();
		UserContext.getInstance().setDanmuOpen(isopen);
	}
	
	/**
	 * A saved token is checked with the server; valid restores the saved user JSON and logs in,
	 * while invalid or failed gives an empty logged-out User. With no token the step finishes at
	 * once without a request.
	 */
	private void initUser(){
		String token =SharePreferenceUtil.getInstance(context).loadStringSharedPreference("intent_token");
		if(!TextUtils.isEmpty(token)){
			HttpHelp.getInstance().checkToken(token, new HttpInterface.OnCheckTokenListener(){
				@Override
				public void onCheck(boolean valiable, VolleyError error) {
					User user;
					if(valiable){
						String userJson =	SharePreferenceUtil.getInstance(context).loadStringSharedPreference("intent_userjson");
						 user = Utils.getUser(userJson, User.class);
						Loge.i("TAG","--> "+user.getId());
						UserContext.getInstance().setCurrentUser(user);
						UserContext.getInstance().setIsLogin(true);
					}else {
						user = new User();
						UserContext.getInstance().setCurrentUser(user);
						UserContext.getInstance().setIsLogin(false);
					}
					userDone = true;
					initDone();
				}},TAG);
			}
		else{
			User user = new User();
			UserContext.getInstance().setCurrentUser(user);
			UserContext.getInstance().setIsLogin(false);
			userDone = true;
			initDone();
		}
	}
	
	/**
	 * getCategories both returns a list and reports through the callback. A non-null return is
	 * stored and marks the step done at once; the callback, when it brings a list, does the same
	 * again.
	 */
	private void initcate(){
		xmlHelp.clearCateList();
		cateList = HttpHelp.getInstance().getCategories(new HttpInterface.onCatelistGetListener() {
			@Override
			public void onListLoad(List<Categories> list, VolleyError error) {
				if(list != null&&error==null){
					cateList = list;
					xmlHelp.saveCateList(cateList);
					UserContext.getInstance().setCategories(cateList);
					cateDone = true;
					initDone();
				}else {
					Toast.makeText(context, "数据获取失败,请重试...", Toast.LENGTH_SHORT).show();
					cateList = null;
					Handler handler = new Handler();
					handler.postDelayed(new Runnable(){public void run(){finish();}}, 1000);
				}
			}}, TAG);
		if(cateList!=null){
			xmlHelp.saveCateList(cateList);
			UserContext.getInstance().setCategories(cateList);
			cateDone = true;
			initDone();
		}
		else{
			cateList = null;
		}
	}
	
	/**
	 * Called by every load; it routes only when all four flags are true. The instruction screen
	 * opens at once, otherwise the next screen waits 1500 ms minus load time: loads finished at
	 * 400 ms wait 1100 ms, and a negative delay posts the launch to run as soon as possible.
	 */
	private void initDone(){
		if(versionDone && userDone && cateDone && adDone){
			if(isInstructShow){
				Intent intent = new Intent();
				intent.setClass(context, InstructionActivity.class);
				startActivityForResult(intent, 2001);
				overridePendingTransition(R.anim.alpha_in, R.anim.alpha_out);
			}else{
				end = System.currentTimeMillis();
				long dis = end - start;
				Handler handler = new Handler();
				handler.postDelayed(new Runnable(){
					public void run(){
						Intent intent = new Intent();
						if(isShowAd){
							intent.setClass(context, QiDongActivity.class);
						}else{
							intent.setClass(context, MainActivity.class);
						}
						// Push values go to the ad or main screen so it can open the pushed
						// content.
						intent.putExtra("pushid", pushid);
						intent.putExtra("pushtype", pushtype);
						startActivityForResult(intent, 2001);
						overridePendingTransition(R.anim.alpha_in, R.anim.alpha_out);
					}}, 1500 - dis);
			}
		}
	}
	
	/**
	 * Consumes every touch without passing it on, so no view reacts during the splash.
	 */
	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		return true; //禁止touch
	}
	
	/**
	 * Parses JSON with Gson into the given class; any exception is printed and gives null.
	 */
	public static  <T> T getUser(String jsonString, Class<T> cls) {
	      T t = null;
	      try {
	         Gson gson = new Gson();
	         t = gson.fromJson(jsonString, cls);
	      } catch (Exception e) {
	         e.printStackTrace();
	      }
	      return t;
	}
	
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Swaps in an empty layout once the activity is destroyed.
		setContentView(R.layout.view_null);
	}
	
	@Override
	public void onResume() {
		super.onResume();
		// Resumes the analytics and push sessions; onPause pauses them.
		MobclickAgent.onResume(this);
		JPushInterface.onResume(this);
	};
	
	@Override
	public void onPause() {
		super.onPause();
		// Finishing on pause keeps the splash out of the back stack once the next screen covers
		// it.
		finish();
		MobclickAgent.onPause(this);
		JPushInterface.onPause(this);
	}
	
	@Override
	public void onBackPressed() {
		super.onBackPressed();
		finish();
		// After finishing, the whole process is ended, so back from the splash quits the app.
		System.exit(0);
	};
}
