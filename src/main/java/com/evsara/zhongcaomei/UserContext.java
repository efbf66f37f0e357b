/*
 * Keeps app-wide state in one shared instance: screen and item sizes, login and user data, upload
 * settings, and flags that screens pass to each other. init must run once with a Context before
 * getInstance returns anything but null. The constructor builds the preferences, the Volley
 * request queue and the Qiniu upload manager that other code reads through the getters. The class
 * also keeps static lists of activities so each group can be finished together. It takes blurred
 * screenshots that are stored in loginBgBit before a new screen opens with a fade transition.
 */
package com.evsara.zhongcaomei;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.os.Build;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.ImageView;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;
import com.evsara.zhongcaomei.login.LoginMainActivity;
import com.evsara.zhongcaomei.model.Categories;
import com.evsara.zhongcaomei.model.Coupon;
import com.evsara.zhongcaomei.model.Shoppingcart;
import com.evsara.zhongcaomei.model.User;
import com.evsara.zhongcaomei.model.Version;
import com.evsara.zhongcaomei.utils.Utils;
import com.qiniu.android.storage.Configuration;
import com.qiniu.android.storage.UploadManager;
import com.qiniu.android.storage.Zone;

import java.util.ArrayList;
import java.util.List;

/**
 * Most members are plain fields with getters and setters. Only setRcUnReadCount, getCurrentUser,
 * getGashaponShow and the screenshot helpers do more than store or return a value.
 */
public final class UserContext {

	private boolean isAppUpdate = false;

	private boolean isDanmuOpen = true;

	/**
	 * This list is static, so every instance shares it, but the constructor replaces it with a new
	 * empty list.
	 */
	public static ArrayList<Shoppingcart> MyShoppingcasrts = new ArrayList<Shoppingcart>();

	private boolean isUserChange = false;

	private boolean isBackChange = false;

	public String getIsloginforguanzhu() {
		return isloginforguanzhu;
	}

	public void setIsloginforguanzhu(String isloginforguanzhu) {
		this.isloginforguanzhu = isloginforguanzhu;
	}

	private String isloginforguanzhu;

	/**
	 * There are seven flags, and all start false. getGashaponShow gives a default of the same
	 * length when this is null.
	 */
	private boolean[] gashaponShow = new boolean[7];

	/**
	 * The list is static and holds each activity until finishGoodActivitys runs.
	 */
	public void addToGoodActivitys(Activity activity) {
		goodActivitys.add(activity);
	}

	public void addToOrderActivitys(Activity activity) {
		orderActivitys.add(activity);

	}

	/**
	 * Finishes every activity registered through addToOrderActivitys. It then empties the list so
	 * those activities are not finished twice and are no longer referenced.
	 */
	public void finishOrderActivitys() {
		for (Activity activity : orderActivitys) {
			activity.finish();
		}
		orderActivitys.clear();
	}

	/**
	 * The fade transition is set right after each finish, so each closing activity leaves with the
	 * same animation.
	 */
	public void finishGoodActivitys() {

		for (Activity activity : goodActivitys) {
			activity.finish();
			activity.overridePendingTransition(R.anim.alpha_in,
					R.anim.alpha_out_null);

		}
		goodActivitys.clear();
	}

	public boolean[] getGashaponShow() {
		// The stored array itself is returned, not a copy, so a caller that writes into it changes
		// the shared flags.
		return gashaponShow == null ? new boolean[] { false, false, false,
				false, false, false, false } : gashaponShow;
	}

	public void setGashaponShow(boolean[] gashaponShow) {
		this.gashaponShow = gashaponShow;
	}

	private boolean isRegister = false;

	private int uploadPoint;

	public int getUploadPoint() {
		return uploadPoint;
	}

	public void setUploadPoint(int uploadPoint) {
		this.uploadPoint = uploadPoint;
	}

	private int statusHeight;

	public int getStatusHeight() {
		return statusHeight;
	}

	public void setStatusHeight(int statusHeight) {
		this.statusHeight = statusHeight;
	}

	private int height;

	public int getHeight() {
		return height;
	}

	public void setHeight(int height) {
		this.height = height;
	}

	private int width;

	public int getWidth() {
		return width;
	}

	public void setWidth(int width) {
		this.width = width;
	}

	private ImageView tishi;

	/**
	 * Registers the view that setRcUnReadCount shows or hides. Until this is called, the count is
	 * only stored.
	 */
	public void setTishi(ImageView iv) {
		tishi = iv;
	}

	private int rcUnReadCount;

	public int getRcUnReadCount() {
		return rcUnReadCount;
	}

	/**
	 * Stores the count and updates the registered indicator. For example, 3 makes it VISIBLE,
	 * while 0 or any negative value makes it INVISIBLE, which keeps its layout space. Because this
	 * touches a view, call it on the main thread.
	 */
	public void setRcUnReadCount(int rcUnReadCount) {
		this.rcUnReadCount = rcUnReadCount;
		if (tishi != null) {
			if (rcUnReadCount > 0) {
				tishi.setVisibility(ImageView.VISIBLE);
			} else {
				tishi.setVisibility(ImageView.INVISIBLE);
			}
		}
	}

	public int getMinHeight() {
		return minHeight;
	}

	public void setMinHeight(int minHeight) {
		this.minHeight = minHeight;
	}

	public int getMaxHeight() {
		return maxHeight;
	}

	public void setMaxHeight(int maxHeight) {
		this.maxHeight = maxHeight;
	}

	public boolean isRegister() {
		return isRegister;
	}

	public void setIsRegister(boolean isRegister) {
		this.isRegister = isRegister;
	}

	int maxHeight;

	int minHeight;

	/**
	 * Stays null until init runs, so getInstance returns null before then.
	 */
	private static UserContext userContext;

	/**
	 * Static, so setCategories and getCategories work on one list whichever instance calls them.
	 */
	private static List<Categories> categories = new ArrayList<Categories>();

	public static UserContext getInstance() {
		return userContext;
	}

	private List<Coupon> couponsShow = new ArrayList<>();

	public List<Coupon> getCouponsShow() {
		return couponsShow;
	}

	public void setCouponsShow(List<Coupon> couponsShow) {
		this.couponsShow = couponsShow;
	}

	/**
	 * This is double-checked creation. The outer check avoids taking the lock once the instance
	 * exists, and the inner check stops two threads that both saw null from each building one. The
	 * lock object is used only as a monitor here.
	 */
	public static void init(Context context) {
		if (userContext == null) {
			synchronized (RongCloudEvent.class) {
				if (userContext == null) {
					userContext = new UserContext(context);
				}
			}
		}
	}

	private UploadManager uploadManager;

	private String versionName;

	public String getVersionName() {
		return versionName;
	}

	private Version versionMsg;

	public void setVersionMsg(Version versionMsg) {
		this.versionMsg = versionMsg;
	}

	public Version getVersionMsg() {
		return versionMsg;
	}

	public void setUploadManager(UploadManager uploadManager) {
		this.uploadManager = uploadManager;
	}

	public void setisAppUpdate(boolean isAppUpdate) {
		this.isAppUpdate = isAppUpdate;
	}

	public boolean getisAppUpdate() {
		return isAppUpdate;
	}

	private String updateMsg;

	public void setUpdateMsg(String updateMsg) {
		this.updateMsg = updateMsg;
	}

	public String getUpdateMsg() {
		return updateMsg;
	}

	public boolean isUserChange() {
		return isUserChange;
	}

	public void setIsUserChange(boolean isUserChange) {
		this.isUserChange = isUserChange;
	}

	private int netState;

	public void setNetState(int netState) {
		this.netState = netState;
	}

	public int getNetState() {
		return netState;
	}

	private String uploadCateid;

	public void setUploadCateid(String uploadCateid) {
		this.uploadCateid = uploadCateid;
	}

	public String getUploadCateid() {
		return uploadCateid;
	}

	private boolean uploadCateIsChoose;

	public boolean isUploadCateIsChoose() {
		return uploadCateIsChoose;
	}

	public void setUploadCateIsChoose(boolean uploadCateIsChoose) {
		this.uploadCateIsChoose = uploadCateIsChoose;
	}

	/**
	 * Calling this directly, outside init, still resets the shared cart list.
	 */
	public UserContext(Context context) {
		MyShoppingcasrts = new ArrayList<Shoppingcart>();
		// Records the device's SDK level so callers can branch on it through getApistate.
		apistate = Build.VERSION.SDK_INT;
		mPreferences = PreferenceManager.getDefaultSharedPreferences(context);
		mRequestQueue = Volley.newRequestQueue(context);
		versionName = Utils.getVersion(context);
		// For example, a 1 MB file (1048576 bytes) is over the 524288-byte threshold, so it goes
		// up in four 262144-byte chunks. The port comes from the zhongcaomei.upport system
		// property and is 80 when that property is missing or not a number.
		Configuration configUp = new Configuration.Builder().chunkSize(
				256 * 1024) // 分片上传时，每片的大小
				.putThreshhold(512 * 1024) // 启用分片上传阀值
				.connectTimeout(10) // 链接超时，10秒
				.responseTimeout(60) // 服务器响应超时，60秒
				.zone(upZone()) // 设置区域
				.upPort(Integer.getInteger("zhongcaomei.upport", 80))
				.build();
		uploadManager = new UploadManager(configUp);
	}

	private Bitmap loginBgBit;

	public Bitmap getLoginBgBit() {
		return loginBgBit;
	}

	public void setLoginBgBit(Bitmap loginBgBit) {
		this.loginBgBit = loginBgBit;
	}

	/**
	 * Both activity lists are static, so every instance shares them.
	 */
	private static List<Activity> goodActivitys = new ArrayList<Activity>();

	private static List<Activity> orderActivitys = new ArrayList<Activity>();

	/** The Qiniu upload zone: zone0, or the host that the zhongcaomei.uphost setting names. */
	public static Zone upZone() {
		String host = System.getProperty("zhongcaomei.uphost");
		return host == null ? Zone.zone0 : new Zone(host, host, host);
	}

	public UploadManager getUploadManager() {
		return uploadManager;
	}

	private User currentUser;

	/**
	 * Static, unlike currentUser, so the login flag is shared by every instance.
	 */
	private static boolean isLogin;

	public void setIsLogin(boolean islogin) {
		isLogin = islogin;
	}

	public boolean getIslogin() {
		return isLogin;
	}

	public User getCurrentUser() {
		// Never returns null. When no user is set, each call builds a new blank user, so changes
		// made to that user are not kept.
		return currentUser == null ? getEmptyUser() : currentUser;
	}

	public boolean isBackChange() {
		return isBackChange;
	}

	public void setIsBackChange(boolean isBackChange) {
		this.isBackChange = isBackChange;
	}

	public void setDanmuOpen(boolean IsDanmuOpen) {
		this.isDanmuOpen = IsDanmuOpen;
	}

	public boolean getDanmuOpen() {
		return isDanmuOpen;
	}

	/**
	 * Every string field set here is the empty string, so callers can read the token, id and image
	 * fields without null checks.
	 */
	private User getEmptyUser() {
		User u = new User();
		u.setToken("");
		u.setId("");
		u.setNickname("");
		u.setHeadimg("");
		u.setUptoken("");
		u.setBackground("");
		return u;
	}

	private boolean isBackgroundsC;

	public boolean isBackgroundsC() {
		return isBackgroundsC;
	}

	public void setIsBackgroundsC(boolean isbackground) {
		isBackgroundsC = isbackground;
	}

	public void setCurrentUser(User currentUser) {
		this.currentUser = currentUser;
	}

	private SharedPreferences mPreferences;

	private RequestQueue mRequestQueue;

	public RequestQueue getmRequestQueue() {
		return mRequestQueue;
	}

	private int apistate;

	public int getApistate() {
		return apistate;
	}

	private String guanzhuId;

	public String getGuanzhuId() {
		return guanzhuId;
	}

	public void setGuanzhuId(String guanzhuId) {
		this.guanzhuId = guanzhuId;
	}

	private String itemId;

	public String getItemId() {
		return itemId;
	}

	public void setItemId(String itemId) {
		this.itemId = itemId;
	}

	private boolean isGuanzhu;

	public boolean isGuanzhu() {
		return isGuanzhu;
	}

	public void setIsGuanzhu(boolean isGuanzhu) {
		this.isGuanzhu = isGuanzhu;
	}

	private int itemWidth;

	public void setItemWidth(int itemWidth) {
		this.itemWidth = itemWidth;
	}

	public int getItemWidth() {
		return itemWidth;
	}

	private int itemHeight;

	public void setItemHeight(int itemHeight) {
		this.itemHeight = itemHeight;
	}

	public int getItemHeight() {
		return itemHeight;
	}

	private int indexImageHeigh;

	public void setIndexImageHeigh(int imageHeigh) {
		this.indexImageHeigh = imageHeigh;
	}

	public SharedPreferences getSharedPreferences() {
		return mPreferences;
	}

	public void setCategories(List<Categories> categories) {
		UserContext.categories = categories;

	}

	public List<Categories> getCategories() {
		// Reads the static list, the same one setCategories replaces.
		return this.categories;
	}

	/**
	 * 得到activity的背景图片，用于跳转后的背景显示
	 * 
	 */
	public Bitmap getLoginBackBitmap(Activity activity) {
		// The screenshot is taken from the stored width and height, so setWidth and setHeight must
		// hold positive values first. Otherwise getCurrentImage returns null.
		return Utils.getFastBlurBit(getCurrentImage(activity), 4, 5);
	}

	public Bitmap getLoginBackBitmap(Activity activity, ImageView imageview) {
		return Utils.getFastBlurBit(getCurrentImage(activity, imageview), 4, 5);
	}

	/**
	 * 获得屏幕截图
	 */
	private Bitmap getCurrentImage(Activity activity) {
		// The stored width and height cap the crop, and they are clipped again below to the cache
		// bitmap's real size.
		int wide = getWidth();
		int high = getHeight();
		if (wide > 0 && high > 0) {
			try {
				try {
					View decorview = activity.getWindow().getDecorView();
					decorview.setDrawingCacheEnabled(true);
					decorview.buildDrawingCache();
					Bitmap Bmp = decorview.getDrawingCache();
					Bitmap bitmap;
					int temph = Bmp.getHeight();
					int tempw = Bmp.getWidth();
					// For example, a stored 1080×1920 against a 1080×1776 drawing cache gives a
					// 1080×1776 crop, because createBitmap throws when the crop is larger than its
					// source.
					if (high > temph) {
						high = temph;
					}
					if (wide > tempw) {
						wide = tempw;
					}
					bitmap = Bitmap.createBitmap(Bmp, 0, 0, wide, high);
					// The cache is turned off and destroyed only after the crop, since the crop
					// copies pixels out of the cache bitmap.
					decorview.setDrawingCacheEnabled(false);
					decorview.destroyDrawingCache();
					return bitmap;
				} catch (RuntimeException ex) {
					ex.printStackTrace();
				}
			} catch (OutOfMemoryError ex) {
				ex.printStackTrace();
			}
		}
		return null;
	}

	/**
	 * 获得屏幕截图
	 */
	private Bitmap getCurrentImage(Activity activity, ImageView imagew) {
		int wide = getWidth();
		int high = getHeight();
		if (wide > 0 && high > 0) {
			try {
				try {
					View decorview = activity.getWindow().getDecorView();
					decorview.setDrawingCacheEnabled(true);
					// The given ImageView also has its drawing cache turned on while the window is
					// captured, and it is turned off again after the crop.
					imagew.setDrawingCacheEnabled(true);
					decorview.buildDrawingCache();
					Bitmap Bmp = decorview.getDrawingCache();
					Bitmap bitmap;

					// The stored width and height are clipped to the cache bitmap, because
					// createBitmap throws when the crop is larger than its source.
					bitmap = Bitmap.createBitmap(Bmp, 0, 0,
							Math.min(wide, Bmp.getWidth()),
							Math.min(high, Bmp.getHeight()));

					decorview.setDrawingCacheEnabled(false);
					imagew.setDrawingCacheEnabled(false);
					decorview.destroyDrawingCache();
					return bitmap;
				} catch (RuntimeException ex) {
					ex.printStackTrace();
				}
			} catch (OutOfMemoryError ex) {
				ex.printStackTrace();
			}
		}
		return null;
	}

	public void animationShowShare(Activity activity, Class<?> activityclass) {
		// The blurred screenshot is stored before the new activity starts so that activity can
		// read it through getLoginBgBit as its background.
		loginBgBit = getLoginBackBitmap(activity);
		Intent intent = new Intent();
		intent.setClass(activity, activityclass);
		activity.startActivity(intent);
		activity.overridePendingTransition(R.anim.alpha_in,
				R.anim.alpha_out_null);
	}

	public void animationShowSetting(Activity activity, Class<?> activityclass) {
		loginBgBit = getLoginBackBitmap(activity);
		Intent intent = new Intent();
		intent.setClass(activity, activityclass);
		// The result comes back to the calling activity's onActivityResult under request code
		// 9003.
		activity.startActivityForResult(intent, 9003);
		activity.overridePendingTransition(R.anim.alpha_in,
				R.anim.alpha_out_null);
	}

	public void animationShowShare(Activity activity, Class<?> activityclass,
			Intent intent) {
		// A null intent does nothing: no screenshot, no start and no transition.
		if (intent != null) {
			loginBgBit = getLoginBackBitmap(activity);
			activity.startActivity(intent);
			activity.overridePendingTransition(R.anim.alpha_in,
					R.anim.alpha_out_null);
		}
	}

	private boolean isReturntoLogin;

	public boolean isReturntoLogin() {
		return isReturntoLogin;
	}

	public void setIsReturntoLogin(boolean isReturntoLogin) {
		this.isReturntoLogin = isReturntoLogin;
	}

	public void showLogin(Activity activity) {
		// The flag is set before the login screen starts and is not cleared here, so code that
		// reads isReturntoLogin must reset it.
		setIsReturntoLogin(true);// 表明跳转到了登录界面，所以定义这样一个变量方便返回
		Intent intent = new Intent();
		intent.setClass(activity, LoginMainActivity.class);
		// The result comes back to the caller's onActivityResult under request code 9001. Unlike
		// the other launchers, this one does not store a blurred background.
		activity.startActivityForResult(intent, 9001);
		activity.overridePendingTransition(R.anim.alpha_in, R.anim.alpha_out);
	}

}
