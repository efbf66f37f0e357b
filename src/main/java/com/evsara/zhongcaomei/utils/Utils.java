package com.evsara.zhongcaomei.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Toast;

import com.android.volley.VolleyError;
import com.google.gson.Gson;
import com.evsara.zhongcaomei.R;
import com.evsara.zhongcaomei.UserContext;
import com.evsara.zhongcaomei.index.zhuti.detail.StrategyDetailActivity;
import com.evsara.zhongcaomei.index.zhuti.detail.StrategyListActivity;
import com.evsara.zhongcaomei.index.zhuti.detail.ThemeActivity;
import com.evsara.zhongcaomei.model.Theme;
import com.evsara.zhongcaomei.model.User;
import com.evsara.zhongcaomei.mywidget.CaomeiAnimView;
import com.evsara.zhongcaomei.utils.filetool.HttpHelp;
import com.evsara.zhongcaomei.utils.filetool.HttpInterface;

import org.json.JSONArray;
import org.json.JSONObject;
import org.lasque.tusdk.core.TuSdk;

import java.net.URLEncoder;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.Random;
import java.util.TimeZone;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import io.rong.imkit.RongIM;
import io.rong.imlib.RongIMClient;

/**
 * Static helpers shared by the whole app: sizes, versions, network state, server times, image
 * URLs, blur, toasts, the keyboard, and opening themes.
 */
public class Utils {

	/**
	 * Drawables for the flying hearts; callers pick one with nextInt(76).
	 */
	public static final int[] pic = new int[76];

	static {
		for (int i = 0; i < pic.length; i++) {
			pic[i] = i % 2 == 0 ? R.mipmap.index_aixin100 : R.mipmap.index_aixin51;
		}
	}

	/**
	 * Index 0 is the picker's prompt; a user's sign is stored as an index into this array.
	 */
	public static final String[] XINGZUO = {"请选择", "白羊座", "金牛座", "双子座", "巨蟹座", "狮子座",
			"处女座", "天秤座", "天蝎座", "射手座", "摩羯座", "水瓶座", "双鱼座"};

	/** Width in dp of the design the layouts were drawn for. */
	private static final float DESIGN_WIDTH_DP = 360f;

	public interface OnGetBlurBitListener {
		void onDone(Bitmap bitmap);
	}

	// ---- sizes

	public static int dip2px(Context context, float dp) {
		return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
	}

	public static int px2dip(Context context, int px) {
		return (int) (px / context.getResources().getDisplayMetrics().density + 0.5f);
	}

	/** Screen width in dp. */
	public static int getWidth(Context context) {
		return px2dip(context, context.getResources().getDisplayMetrics().widthPixels);
	}

	/** Screen height in px. */
	public static int getHeightPx(Context context) {
		return context.getResources().getDisplayMetrics().heightPixels;
	}

	/** Screen width over the design width, for scaling sizes laid out for that design. */
	public static float getWidthScale(Context context) {
		DisplayMetrics dm = context.getResources().getDisplayMetrics();
		return dm.widthPixels / dm.density / DESIGN_WIDTH_DP;
	}

	// ---- app and network

	public static String getVersion(Context context) {
		PackageInfo info = getPackageInfo(context);
		return info == null || info.versionName == null ? "" : info.versionName;
	}

	public static int getVersionCode(Context context) {
		PackageInfo info = getPackageInfo(context);
		return info == null ? 0 : info.versionCode;
	}

	private static PackageInfo getPackageInfo(Context context) {
		try {
			return context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
		} catch (Exception e) {
			return null;
		}
	}

	/**
	 * -1 without a usable network, 1 on mobile data, 2 on Wi-Fi, 3 on any other connection (the
	 * values NetChangeReceiver stores).
	 */
	public static int checkInternetState(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
		if (info == null || !info.isAvailable()) {
			return -1;
		}
		switch (info.getType()) {
			case ConnectivityManager.TYPE_MOBILE:
				return 1;
			case ConnectivityManager.TYPE_WIFI:
				return 2;
			default:
				return 3;
		}
	}

	/** The headers every request of the app sends (as BaseRequest.getHeaders). */
	public static Map<String, String> getHeader(Context context) {
		Map<String, String> headers = new HashMap<String, String>();
		headers.put("Authorization", UserContext.getInstance().getCurrentUser().getToken());
		headers.put("app", "zhongcaomei");
		headers.put("app-version", UserContext.getInstance().getVersionName());
		return headers;
	}

	/** The "error.message" of the server's error body, or "请检查网络". */
	public static String getVolleyErrMsg(VolleyError error) {
		String msg = "请检查网络";
		try {
			msg = new JSONObject(new String(error.networkResponse.data, "utf-8"))
					.getJSONObject("error").getString("message");
		} catch (Exception e) {
			// no body, or not the server's error JSON
		}
		return msg;
	}

	/** Parses JSON with Gson; null when it cannot be parsed. */
	public static <T> T getUser(String json, Class<T> cls) {
		try {
			return new Gson().fromJson(json, cls);
		} catch (Exception e) {
			return null;
		}
	}

	/** Connects chat with a token the server issues for the signed-in user. */
	public static void connectRC() {
		if (!UserContext.getInstance().getIslogin()) {
			return;
		}
		User user = UserContext.getInstance().getCurrentUser();
		String head = user.getHeadimg();
		if (!isHttp(head)) {
			head = InterfaceUri.QINIUSERVER + "/" + head + InterfaceUri.QINIUHEADIMG(150);
		}
		HttpHelp.getInstance().getRCIMtoken(user.getId(), user.getNickname(), head,
				new HttpInterface.OnGetRCIMtokenListener() {
					@Override
					public void onDone(String tokenRIM, VolleyError e) {
						if (e != null || TextUtils.isEmpty(tokenRIM)) {
							return;
						}
						RongIM.connect(tokenRIM, new RongIMClient.ConnectCallback() {
							@Override
							public void onTokenIncorrect() {
							}

							@Override
							public void onSuccess(String userId) {
							}

							@Override
							public void onError(RongIMClient.ErrorCode errorCode) {
							}
						});
					}
				}, "Utils");
	}

	// ---- strings

	public static boolean isHttp(String s) {
		return s != null && (s.startsWith("http://") || s.startsWith("https://"));
	}

	/** Mainland mobile number: 11 digits starting with 13 to 19. */
	public static boolean isMobileNO(String mobiles) {
		return mobiles != null && mobiles.matches("^1[3-9]\\d{9}$");
	}

	/**
	 * UTF-8 percent-encoding for a query value or an image path: spaces become %20 and '/' is
	 * kept. Null when text is null.
	 */
	public static String Utf8URLencode(String text) {
		try {
			return URLEncoder.encode(text, "UTF-8").replace("+", "%20").replace("%2F", "/");
		} catch (Exception e) {
			return null;
		}
	}

	/** Qiniu thumbnail tail for the given width in px, as jpg. */
	public static String getQiniuTail(int width) {
		return InterfaceUri.QINIUUSERCENTERTAIL + "w/" + width + "/format/jpg";
	}

	/** Full URL of a stored image cropped to w x h; an http address is returned as it is. */
	public static String getQiNiuUrl(String path, int w, int h) {
		if (isHttp(path)) {
			return path;
		}
		return InterfaceUri.QINIUSERVER + "/" + path + InterfaceUri.QINIUUSERCENTERTAIL + "w/" + w + "/h/" + h;
	}

	/** Comment text without a leading "回复:nick" or "@nick" that repeats the reply target. */
	public static String getContent(String content, String nick) {
		if (content == null || TextUtils.isEmpty(nick)) {
			return content;
		}
		for (String prefix : new String[]{"回复:" + nick, "回复" + nick, "@" + nick}) {
			if (content.startsWith(prefix)) {
				return content.substring(prefix.length()).replaceFirst("^[:：\\s]+", "");
			}
		}
		return content;
	}

	/** Interests as the JSON array text the server stores, e.g. ["a","b"]. */
	public static String getInterestsFrom(String[] interests) {
		return new JSONArray(interests == null ? Arrays.<String>asList() : Arrays.asList(interests)).toString();
	}

	/** Taobao item id from an "id=" query parameter, or "". */
	public static String getItemIdOne(String url) {
		return firstGroup("[?&]id=(\\d+)", url);
	}

	/** Taobao item id from a path such as ".../i123.htm" or ".../item/123", or "". */
	public static String getItemIdTwo(String url) {
		return firstGroup("/(?:i|item/)(\\d+)", url);
	}

	private static String firstGroup(String regex, String s) {
		Matcher m = Pattern.compile(regex).matcher(s == null ? "" : s);
		return m.find() ? m.group(1) : "";
	}

	/** Carrier name for an order's express code. */
	public static String getExpress(int code) {
		String[] names = {"顺丰快递", "圆通快递", "申通快递", "中通快递", "韵达快递", "EMS", "天天快递", "百世汇通", "宅急送"};
		return code >= 1 && code <= names.length ? names[code - 1] : "快递";
	}

	/** Discount label such as "7.5折" for a promo price, or "" when there is no discount. */
	public static String getZhekou(String price, String promoPrice) {
		try {
			float z = Float.parseFloat(promoPrice) * 10f / Float.parseFloat(price);
			return z > 0 && z < 10 ? String.format(Locale.CHINA, "%.1f折", z) : "";
		} catch (Exception e) {
			return "";
		}
	}

	/** Title shown when a gashapon roll wins nothing. */
	public static String getNiudanTitle() {
		String[] titles = {"很遗憾,什么也没扭到", "差一点点,再扭一次吧", "扭蛋君打了个盹,再来一次"};
		return titles[new Random().nextInt(titles.length)];
	}

	// ---- times; the server sends ISO times in UTC, e.g. 2016-05-20T07:43:46.000Z

	private static Date parseIso(String s) {
		if (TextUtils.isEmpty(s)) {
			return null;
		}
		String[] patterns = {"yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", "yyyy-MM-dd'T'HH:mm:ss'Z'"};
		for (String p : patterns) {
			try {
				SimpleDateFormat f = new SimpleDateFormat(p, Locale.US);
				f.setTimeZone(TimeZone.getTimeZone("UTC"));
				return f.parse(s);
			} catch (ParseException e) {
				// try the next pattern
			}
		}
		return null;
	}

	private static String format(Date date, String pattern) {
		return date == null ? "" : new SimpleDateFormat(pattern, Locale.CHINA).format(date);
	}

	public static String getCurrentTime(String pattern) {
		return format(new Date(), pattern);
	}

	public static String getCurrentTimeOnlyDate() {
		return getCurrentTime("yyyy-MM-dd");
	}

	/** Now, in the server's ISO UTC form. */
	public static String getDateTimeZ() {
		SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", Locale.US);
		f.setTimeZone(TimeZone.getTimeZone("UTC"));
		return f.format(new Date());
	}

	/** A server time as a Date; null when it cannot be read. */
	public static Date getDateT(String time) {
		return parseIso(time);
	}

	/** True when a is later than b; false when either is missing. */
	public static boolean aTimeIsLater(Date a, Date b) {
		return a != null && b != null && a.after(b);
	}

	/** A server time for comparing; an unreadable time counts as now. */
	public static Date getcompareDate(String time) {
		Date d = parseIso(time);
		return d == null ? new Date() : d;
	}

	public static String getOrderListDate(String time) {
		return format(parseIso(time), "yyyy-MM-dd");
	}

	public static String getOrderDetailDate(String time) {
		return format(parseIso(time), "yyyy-MM-dd HH:mm:ss");
	}

	public static String getOrderListForKefuDate(String time) {
		return format(parseIso(time), "yyyy-MM-dd HH:mm");
	}

	/** "刚刚", "x分钟前", "x小时前" or "x天前". */
	public static String getTimeDiff(String time) {
		Date d = parseIso(time);
		if (d == null) {
			return "";
		}
		long min = (System.currentTimeMillis() - d.getTime()) / 60000;
		if (min < 1) {
			return "刚刚";
		} else if (min < 60) {
			return min + "分钟前";
		} else if (min < 24 * 60) {
			return min / 60 + "小时前";
		}
		return min / (24 * 60) + "天前";
	}

	/** As getTimeDiff up to a week; older times show the date, without the year in this year. */
	public static String getNewTimeDiff(String time) {
		Date d = parseIso(time);
		if (d == null) {
			return "";
		}
		if (System.currentTimeMillis() - d.getTime() < 7L * 24 * 3600 * 1000) {
			return getTimeDiff(time);
		}
		return format(d, format(d, "yyyy").equals(getCurrentTime("yyyy")) ? "MM-dd" : "yyyy-MM-dd");
	}

	// ---- bitmaps

	/** A blurred copy, shrunk by scale, with a box blur of the given radius; null for null. */
	public static Bitmap getFastBlurBit(Bitmap bitmap, int scale, int radius) {
		if (bitmap == null || bitmap.isRecycled()) {
			return null;
		}
		int w = Math.max(1, bitmap.getWidth() / Math.max(1, scale));
		int h = Math.max(1, bitmap.getHeight() / Math.max(1, scale));
		Bitmap small = Bitmap.createScaledBitmap(bitmap, w, h, true);
		int[] p = new int[w * h];
		small.getPixels(p, 0, w, 0, 0, w, h);
		if (small != bitmap) {
			small.recycle();
		}
		int r = Math.max(1, radius);
		// two passes each way come close to a gaussian
		for (int i = 0; i < 2; i++) {
			boxBlur(p, w, h, r, true);
			boxBlur(p, w, h, r, false);
		}
		Bitmap out = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
		out.setPixels(p, 0, w, 0, 0, w, h);
		return out;
	}

	/** Blurs on a worker thread and gives the result to the listener on the main thread. */
	public static void getFastBlurBit(final Bitmap bitmap, final float scale, final float radius,
			final OnGetBlurBitListener listener) {
		final Handler main = new Handler(Looper.getMainLooper());
		new Thread(new Runnable() {
			@Override
			public void run() {
				final Bitmap out = getFastBlurBit(bitmap, (int) scale, (int) radius);
				main.post(new Runnable() {
					@Override
					public void run() {
						listener.onDone(out);
					}
				});
			}
		}).start();
	}

	/** One running-sum box pass over rows (horizontal) or columns, edges clamped. */
	private static void boxBlur(int[] p, int w, int h, int r, boolean horizontal) {
		int lines = horizontal ? h : w, len = horizontal ? w : h, n = 2 * r + 1;
		int[] line = new int[len];
		for (int l = 0; l < lines; l++) {
			for (int i = 0; i < len; i++) {
				line[i] = p[horizontal ? l * w + i : i * w + l];
			}
			int[] sum = new int[4];
			for (int i = -r; i <= r; i++) {
				add(sum, line[Math.min(len - 1, Math.max(0, i))], 1);
			}
			for (int i = 0; i < len; i++) {
				p[horizontal ? l * w + i : i * w + l] = (sum[0] / n) << 24 | (sum[1] / n) << 16
						| (sum[2] / n) << 8 | sum[3] / n;
				add(sum, line[Math.max(0, i - r)], -1);
				add(sum, line[Math.min(len - 1, i + r + 1)], 1);
			}
		}
	}

	private static void add(int[] sum, int c, int sign) {
		sum[0] += sign * (c >>> 24);
		sum[1] += sign * ((c >> 16) & 0xff);
		sum[2] += sign * ((c >> 8) & 0xff);
		sum[3] += sign * (c & 0xff);
	}

	// ---- views

	public static void showToastCenter(Context context, String msg) {
		Toast toast = Toast.makeText(context, msg, Toast.LENGTH_SHORT);
		toast.setGravity(Gravity.CENTER, 0, 0);
		toast.show();
	}

	/** type 2 (InputMethodManager.HIDE_NOT_ALWAYS) hides the soft keyboard; other values show it. */
	public static void inputColtrol(Context context, int type) {
		InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
		View focus = context instanceof Activity ? ((Activity) context).getCurrentFocus() : null;
		if (imm == null) {
			return;
		}
		if (type == InputMethodManager.HIDE_NOT_ALWAYS) {
			if (focus != null) {
				imm.hideSoftInputFromWindow(focus.getWindowToken(), 0);
			}
		} else if (focus != null) {
			imm.showSoftInput(focus, InputMethodManager.SHOW_IMPLICIT);
		} else {
			imm.toggleSoftInput(InputMethodManager.SHOW_IMPLICIT, 0);
		}
	}

	/** Shows the result through the progress hub, closes it, and makes v clickable again. */
	public static void dismissDialog(Context context, boolean success, String msg, View v) {
		if (success) {
			TuSdk.messageHub().showSuccess(context, msg);
		} else {
			TuSdk.messageHub().showError(context, msg);
		}
		TuSdk.messageHub().dismissRightNow();
		if (v != null) {
			v.setClickable(true);
		}
	}

	/** Shows the strawberry reward animation, then hides the view when it has played (3 s). */
	public static void moveCaomei(Context context, final CaomeiAnimView view) {
		if (view == null) {
			return;
		}
		view.setVisibility(View.VISIBLE);
		view.bringToFront();
		view.start();
		view.postDelayed(new Runnable() {
			@Override
			public void run() {
				view.setVisibility(View.GONE);
			}
		}, 3000);
	}

	/**
	 * Opens a theme by its content type: "topic" lists the topic's themes, "strategy" opens the
	 * guide, anything else the web page. from 2 (a push) starts it as the push routes do.
	 */
	public static void gotoTheme(Theme theme, Context context, int from) {
		if (theme == null || context == null) {
			return;
		}
		Intent intent = new Intent();
		intent.putExtra("id", String.valueOf(theme.getId()));
		intent.putExtra("shareTitle", theme.getText());
		intent.putExtra("shareContent", theme.getDescription());
		intent.putExtra("shareImgUrl", theme.getPath());
		if ("topic".equals(theme.getContentType())) {
			intent.setClass(context, StrategyListActivity.class);
			// without the topic ids the list screen fetches the theme by id for them
			if (!TextUtils.isEmpty(theme.getTopicids())) {
				intent.putExtra("topicContent", theme.getTopicids());
			}
		} else if ("strategy".equals(theme.getContentType())) {
			intent.setClass(context, StrategyDetailActivity.class);
			intent.putExtra("isPraise", theme.isThumbsupOwner());
		} else {
			// ThemeActivity fetches the theme by id and loads its content address
			intent.setClass(context, ThemeActivity.class);
		}
		if (from == 2 || !(context instanceof Activity)) {
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
		}
		context.startActivity(intent);
	}
}
