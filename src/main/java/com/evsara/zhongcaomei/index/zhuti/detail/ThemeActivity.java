/*
 * Shows one themed activity page in a web view, with a top bar, a share button, a comment button
 * with a count badge and a join button. onCreate reads the launch extras (id, share text, image
 * and title, url, action), inflates the layout and calls initViews. initViews wires the buttons,
 * hides some of them according to action, and then calls initDate. initDate either loads the url
 * it was given or fetches the activity by id to get its page url and title. The url field is
 * shared state: it comes from the extras, the fetched response or the saved state, and sharing and
 * the reload after picture selection both reuse it.
 */
package com.evsara.zhongcaomei.index.zhuti.detail;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.evsara.zhongcaomei.R;
import com.evsara.zhongcaomei.ShareActivity;
import com.evsara.zhongcaomei.UserContext;
import com.evsara.zhongcaomei.comment.CommentMainActivity;
import com.evsara.zhongcaomei.index.upload.PicSelectActivity;
import com.evsara.zhongcaomei.mywidget.index.ObservableWebView;
import com.evsara.zhongcaomei.utils.InterfaceUri;
import com.evsara.zhongcaomei.utils.MyBimp;
import com.evsara.zhongcaomei.utils.Utils;
import com.evsara.zhongcaomei.utils.base.BaseActivity;
import com.evsara.zhongcaomei.utils.filetool.HttpHelp;
import com.evsara.zhongcaomei.utils.filetool.HttpInterface;
import com.evsara.zhongcaomei.utils.filetool.JsonObjectRequest;
import com.evsara.zhongcaomei.utils.filetool.XmlHelp;
import com.evsara.zhongcaomei.utils.readystatesoftware.SystemBarTintManager;
import com.umeng.analytics.MobclickAgent;

import org.json.JSONException;
import org.json.JSONObject;

public class ThemeActivity extends BaseActivity implements
		android.view.View.OnClickListener {

	/**
	 * Used as the request tag for the comment count call in getnum.
	 */
	public static final String TAG = ThemeActivity.class.getSimpleName();
	
	private View parentView;
	private ImageView backButton, fenxiangButton;
	private RelativeLayout pinglunButton;
	private TextView title_bar, canjiaButton;
	private TextView pinglunNum;
	private ObservableWebView strategy_web;

	private View downLay;
	private boolean isUpdate;
	private Context context;
	private String url;
	private String shareContent, shareImgUrl, shareTitle,id;
	private XmlHelp xmlHelp;
	/**
	 * Stays 0 when the extra is absent, which leaves every button visible; 1 hides only the join
	 * button, and 3 also hides share and comment.
	 */
	private int action = 0;
	/**
	 * Request code for the picture picker, so that onActivityResult can recognise its return.
	 */
	private static final int CANJIA = 1002;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		xmlHelp= new XmlHelp(this);
		context=this;
		id=getIntent().getStringExtra("id");

		if(getIntent().hasExtra("shareContent")){
			shareContent=getIntent().getStringExtra("shareContent");
		}
		if(getIntent().hasExtra("shareImgUrl")){
			shareImgUrl=getIntent().getStringExtra("shareImgUrl");
		}
		if(getIntent().hasExtra("shareTitle")){
			shareTitle=getIntent().getStringExtra("shareTitle");
		}
		if(getIntent().hasExtra("url")){
			url=getIntent().getStringExtra("url");
		}
		if(getIntent().hasExtra("action")){
			action=getIntent().getIntExtra("action", 1);
		}
		parentView = getLayoutInflater().inflate(R.layout.theme_detail, null);
		setContentView(parentView);
		// Translucent status bars exist only from KitKat on, so older devices keep the default
		// bar; the tint is fully transparent, letting the layout show through.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
			Window window = getWindow();
			window.setFlags(
					WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS,
					WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
			// create our manager instance after the content view is set
			SystemBarTintManager tintManager = new SystemBarTintManager(this);
			// enable status bar tint
			tintManager.setStatusBarTintEnabled(true);
			// enable navigation bar tint
			tintManager.setNavigationBarTintEnabled(true);
			// set a custom tint color for all system bars
			tintManager.setTintColor(Color.parseColor("#00000000"));
		}
		// Must run after setContentView, because every lookup goes through the inflated
		// parentView.
		initViews();
	}

	private void initViews() {
		title_bar = (TextView) parentView.findViewById(R.id.topbar_title);
		backButton = (ImageView) parentView.findViewById(R.id.topbar_back);
		fenxiangButton = (ImageView) parentView
				.findViewById(R.id.topbar_fenxiang);
		canjiaButton = (TextView) parentView
				.findViewById(R.id.item_theme_canjia);
		canjiaButton.setOnClickListener(this);

		backButton.setOnClickListener(this);
		fenxiangButton.setOnClickListener(this);
		pinglunButton = (RelativeLayout) parentView
				.findViewById(R.id.theme_pinglun_lay);
		pinglunNum = (TextView) parentView.findViewById(R.id.theme_pinglun_num);
		pinglunButton.setOnClickListener(this);


		downLay = parentView.findViewById(R.id.theme_downbutton_view);
		if (action == 1) {
			canjiaButton.setVisibility(View.GONE);
		}
		if (action == 3) {
			canjiaButton.setVisibility(View.GONE);
			fenxiangButton.setVisibility(View.GONE);
			pinglunButton.setVisibility(View.GONE);
		}

		strategy_web = (ObservableWebView) parentView.findViewById(R.id.strategy_web);
		// Runs last because it needs strategy_web and title_bar already bound.
		initDate();
	}
	private void initDate(){
		// A non-empty url extra wins and no network call is made; the id fetch happens only
		// without one, and with neither value nothing is loaded.
		if(url!=null&&url.length()>0){
			strategy_web.loadUrl(url, Utils.getHeader(context));
		}else if(!TextUtils.isEmpty(id)){
			// GET on DOMEN + "api/activities/" + id; the listeners run later, after initDate has
			// returned.
			JsonObjectRequest myRequest = new JsonObjectRequest(Request.Method.GET, InterfaceUri.DOMEN+ "api/activities/" + id,
					new Response.Listener<JSONObject>() {
						@Override
						public void onResponse(JSONObject response) {
							try {
								String title ;
								if(response.has("text")){
									title=response.getString("text");
								}else {
									title = "";
								}
								String description ;
								if(response.has("description")){
									description=response.getString("description");
								}else {
									description = "";
								}
								// A response without content sets url to "", so the web view is
								// asked to load an empty address and later share or reload calls
								// reuse that empty value.
								if(response.has("content")){
									url=response.getString("content");
								}else {
									url = "";
								}
								strategy_web.loadUrl(url, Utils.getHeader(context));
								shareTitle=title;
								shareContent=description;
								title_bar.setText(shareTitle);
							} catch (JSONException e) {
								e.printStackTrace();
							}
						}
					}, new Response.ErrorListener() {
						@Override
						public void onErrorResponse(VolleyError error) {
							// Any network or server error is shown as "activity has ended" and
							// closes the screen.
							Toast.makeText(ThemeActivity.this, "活动已结束", Toast.LENGTH_SHORT).show();
							finish();
						}
					});
			// Tagging by class name lets the Volley queue cancel this request by that tag.
			myRequest.setTag(getClass().getSimpleName());
			UserContext.getInstance().getmRequestQueue().add(myRequest);
		}
		// Runs right away with the title from the extras, which may be null; the fetched title
		// replaces it when the response arrives.
		title_bar.setText(shareTitle);
	}
	private void getnum(){
		HttpHelp.getInstance().getCommemtCount("activity", id + "",
				new HttpInterface.onGetCommentCountByItemIdListener() {
					@Override
					public void onCountDone(int count, VolleyError error) {
						// A zero count or an error leaves the badge as it was, so the error value
						// is ignored here.
						if (count > 0) {
							pinglunNum.setText(count+"");
							pinglunNum.setVisibility(View.VISIBLE);
						}
					}
				},TAG);
	}
	private class webViewClient extends WebViewClient {

		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			view.loadUrl(url,  Utils.getHeader(context));
			return true;
		}

		@Override
		public void onPageFinished(WebView view, String url) {
			super.onPageFinished(view, url);

		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.topbar_back:
			finish();
			break;

		case R.id.topbar_fenxiang:
			// Sharing requires a logged-in user; otherwise the login prompt is shown instead.
			if(UserContext.getInstance().getIslogin()){
				Intent showShareIntent = new Intent();
				showShareIntent.setClass(context, ShareActivity.class);
				showShareIntent.putExtra("content", shareContent);
				showShareIntent.putExtra("image", shareImgUrl);
				showShareIntent.putExtra("url", url);
				showShareIntent.putExtra("action", 4);
				// id+"" turns a missing id into the text "null" rather than passing null.
				showShareIntent.putExtra("id", id+"");
				UserContext.getInstance().animationShowShare((Activity)context, ShareActivity.class, showShareIntent);
			}else{
				UserContext.getInstance().showLogin((Activity)context);
			}
			break;
		case R.id.item_theme_canjia:
			// Set before the picker opens and cleared again when it returns.
			isUpdate = true;
			Intent pic_photo_intent = new Intent();
			pic_photo_intent.setClass(ThemeActivity.this,
					PicSelectActivity.class);
			startActivityForResult(pic_photo_intent, CANJIA);
			break;
		case R.id.theme_pinglun_lay:
			Intent showCommentMainIntent = new Intent();
			showCommentMainIntent.setClass(context, CommentMainActivity.class);
			showCommentMainIntent.putExtra("action", 2);
			showCommentMainIntent.putExtra("modeid", id+"");
			context.startActivity(showCommentMainIntent);
			break;
		default:
			break;
		}
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// Keeps the url, which may have come from the fetched response, across activity
		// recreation.
		outState.putString("url", url);
	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		if (savedInstanceState != null) {
			// onRestoreInstanceState runs after onCreate, so the restored url is used only by
			// later share and reload actions, not by the first load.
			url = savedInstanceState.getString("url");
		}
		super.onRestoreInstanceState(savedInstanceState);
	}

	@Override
	protected void onRestart() {
		super.onRestart();
	}

	@Override
	public void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
		// Called on every resume, so the badge updates after the user returns from the comment
		// screen.
		getnum();
	}
	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);

	}
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode) {
		// The result code is not checked: whether the picker was confirmed or cancelled, MyBimp is
		// cleared and the page is reloaded with headers.
		case CANJIA:
			MyBimp.clearAll();
			strategy_web.loadUrl(url,  Utils.getHeader(context));
			isUpdate = false;
			break;
		}
	}
}
