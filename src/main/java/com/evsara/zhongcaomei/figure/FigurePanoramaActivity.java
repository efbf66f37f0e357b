/*
 * Shows the full-screen panorama card of one figure over a background bitmap: onCreate reads the
 * figure id from the intent, initView binds the views and requests the figure from the server, and
 * only when that callback returns an item does initData fill in the texts, reveal the buy and
 * review buttons and attach the click listeners. The comment count is fetched from initData and
 * again on every onResume, so it refreshes after the user comes back from the comment screen.
 * Exits fade out with the same pair of animations. The play button also returns result 1 to the
 * caller, and the back key clears the shared login background bitmap.
 */
package com.evsara.zhongcaomei.figure;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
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
import com.evsara.zhongcaomei.MyApplication;
import com.evsara.zhongcaomei.R;
import com.evsara.zhongcaomei.UserContext;
import com.evsara.zhongcaomei.comment.CommentMainActivity;
import com.evsara.zhongcaomei.index.zhuti.detail.StrategyWebActivity;
import com.evsara.zhongcaomei.model.FigureMain;
import com.evsara.zhongcaomei.utils.Utils;
import com.evsara.zhongcaomei.utils.base.BaseActivity;
import com.evsara.zhongcaomei.utils.filetool.HttpHelp;
import com.taobao.tae.sdk.constant.ResultCode;
import com.taobao.tae.sdk.webview.TaeWebViewUiSettings;
import com.umeng.analytics.MobclickAgent;

/**
 * @Description 手办全景界面
 */
public class FigurePanoramaActivity extends BaseActivity {

	/**
	 * Holds the activity itself; the review button uses it to start the web screen.
	 */
	private Context context;
	private View parentView;
	/**
	 * Read from UserContext in onCreate; when it is null the default mipmap background is used
	 * instead.
	 */
	private Bitmap bg;// 背景图片
	/**
	 * Overwritten in onCreate by UserContext.getApistate() and compared against JELLY_BEAN (16) to
	 * choose the background setter.
	 */
	int api=16;

	private LinearLayout mainLayout;
	private ImageView shuomingView;// 说明view

	private TextView titleView, titleMemo;
	private TextView priceView, guigeView, sellDateView, providerView;
	private TextView memoLeft, memoRight;
	private ImageView selldateDian;

	private ImageView downButtonView, buyButtonView, testButtonView;// 下载、购买和测评
	private ImageView helpButtonView, bofangButtonView;// 播放和帮助
	private TextView pinglunnumView;

	private RelativeLayout pinglunButtonView;// 评论

	private int figureId;
	/**
	 * Starts as the intent's "item" extra and is replaced by the server result; every click
	 * listener reads it, which is why they are attached only after it loads.
	 */
	private FigureMain figureMain;

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		((MyApplication) getApplication()).addActivity(this);
		// Must run before setContentView, because Android rejects window features requested after
		// content is set.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		// 隐藏标题栏
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		context = this;
		parentView = getLayoutInflater().inflate(
				R.layout.figure_panorama_main, null);// 解析成VIEW
		figureMain = (FigureMain) getIntent().getSerializableExtra("item");// 需手办要显示的model
		// Falls back to 0 when the "id" extra is absent; getCommentNum also skips any id that is
		// not positive.
		figureId = getIntent().getIntExtra("id", 0);// 手办id
		if (figureId == 0) {
			Toast.makeText(this, "数据获取失败", Toast.LENGTH_SHORT).show();
			finish();
		}
		setContentView(parentView);
		initView();
		bg = UserContext.getInstance().getLoginBgBit();
		api = UserContext.getInstance().getApistate();
		// View.setBackground exists only from API 16, so older levels go through
		// setBackgroundDrawable with the same drawable.
		if (api>= Build.VERSION_CODES.JELLY_BEAN) {
			if (bg != null) {
				parentView.setBackground(new BitmapDrawable(getResources(), bg));
			} else {
				parentView.setBackgroundResource(R.mipmap.morenbeijing);
			}
		}
		else
		{
			if (bg != null) {
				parentView.setBackgroundDrawable(new BitmapDrawable(getResources(), bg));
			} else {
				parentView.setBackgroundResource(R.mipmap.morenbeijing);
			}
		}
	}

	/**
	 * @Description 初始化控件
	 */
	private void initView() {
		mainLayout = (LinearLayout) parentView
				.findViewById(R.id.figure_panorama_main_linearlayout);// 主界面
		shuomingView = (ImageView)parentView.findViewById(R.id.figure_panorama_main_shuoming);// 说明界面
		titleView = (TextView) parentView.findViewById(R.id.figure_panorama_main_title);
		titleMemo = (TextView) parentView.findViewById(R.id.figure_detail_main_titlememo);
		priceView = (TextView) parentView.findViewById(R.id.figure_detail_price);
		guigeView = (TextView) parentView.findViewById(R.id.figure_detail_guige);
		sellDateView = (TextView) parentView.findViewById(R.id.figure_detail_selldate);

		downButtonView = (ImageView) parentView.findViewById(R.id.figure_detail_button_down);
		buyButtonView = (ImageView) parentView.findViewById(R.id.figure_detail_button_buy);
		testButtonView = (ImageView) parentView.findViewById(R.id.figure_detail_button_test);
		helpButtonView = (ImageView) parentView.findViewById(R.id.figure_panorama_help);
		bofangButtonView = (ImageView) parentView.findViewById(R.id.figure_panorama_bofang);

		pinglunButtonView = (RelativeLayout) parentView.findViewById(R.id.figure_panorama_pinglun);// 评论按钮
		pinglunnumView = (TextView) parentView.findViewById(R.id.figure_panorama_pinglun_num);// 评论数量
		providerView = (TextView) parentView.findViewById(R.id.figure_detail_provider);
		memoLeft = (TextView) parentView.findViewById(R.id.figure_detail_main_titlememo_left);
		memoRight = (TextView) parentView.findViewById(R.id.figure_detail_main_titlememo_right);
		selldateDian = (ImageView)parentView.findViewById(R.id.figure_detail_selldate_dian);
		titleView.setTextColor(getResources().getColor(R.color.white));
		titleMemo.setTextColor(getResources().getColor(R.color.white));
		memoLeft.setTextColor(getResources().getColor(R.color.white));
		memoRight.setTextColor(getResources().getColor(R.color.white));
		priceView.setTextColor(getResources().getColor(R.color.white));
		guigeView.setTextColor(getResources().getColor(R.color.white));
		// Each shadow has radius 1 and a 1px right and down offset, so the white text stays
		// readable over any background image.
		guigeView.setShadowLayer(1, 1, 1, getResources().getColor(R.color.index_item_pinglun));
		titleView.setShadowLayer(1, 1, 1, getResources().getColor(R.color.index_item_pinglun));
		priceView.setShadowLayer(1, 1, 1, getResources().getColor(R.color.index_item_pinglun));
		sellDateView.setShadowLayer(1, 1, 1, getResources().getColor(R.color.index_item_pinglun));
		memoRight.setShadowLayer(1, 1, 1, getResources().getColor(R.color.index_item_pinglun));
		memoLeft.setShadowLayer(1, 1, 1, getResources().getColor(R.color.index_item_pinglun));
		titleMemo.setShadowLayer(1, 1, 1, getResources().getColor(R.color.index_item_pinglun));

		/**
		 * @Description Volley网络访问从服务器获取数据
		 */
		HttpHelp.getInstance().getFigureById(String.valueOf(figureId), new HttpHelp.OnGetFigureByIdListener() {
			@Override
			public void onGetDone(FigureMain item, VolleyError e) {
				// A null item means nothing usable came back, and the screen closes, because
				// initData and all listeners depend on figureMain.
				if (item != null) {
					figureMain = item;
					initData();

				} else {
					Toast.makeText(FigurePanoramaActivity.this, "数据获取失败", Toast.LENGTH_SHORT).show();
					finish();
					overridePendingTransition(R.anim.alpha_out_null,
							R.anim.alpha_out);
				}
			}
		});
	}

	/**
	 * @Description 当获取到数据赋值给界面
	 */
	private void initData() {
		titleView.setText(figureMain.getTitle());
		titleMemo.setText(figureMain.getBrandName());
		// The texts are plain concatenations: a price of 299 shows as "官方售价 ￥299", and a null
		// value shows as the word "null".
		priceView.setText("官方售价 ￥" + figureMain.getPrice());
		guigeView.setText(" / 规格 " + figureMain.getScale());
		providerView.setText("提供者 " + figureMain.getProvider());

		memoLeft.setVisibility(View.VISIBLE);
		memoRight.setVisibility(View.VISIBLE);
		selldateDian.setVisibility(View.VISIBLE);
		// A shop value counts as present only when it is non-null, non-empty and not the literal
		// "null". In that case the buy button is shown and the sell date line is replaced by
		// "售卖中".
		if (figureMain.getShop() != null
				&& !"".equals(figureMain.getShop())
				&& !"null".equals(figureMain.getShop())) {
			buyButtonView.setVisibility(View.VISIBLE);
			sellDateView.setText("售卖中");
		} else {
			// Trims only for the test. A value of "  " or "null" becomes "暂无", while a real date
			// is shown untrimmed.
			String sellDate = figureMain.getSell_date() == null ? "" : figureMain.getSell_date().trim();
			sellDate = !sellDate.equals("") && !sellDate.equals("null") ? figureMain
					.getSell_date() : "暂无";
			sellDateView.setText("发售日 " + sellDate);
		}

		// The review button is revealed under the same non-null, non-empty, not-"null" rule, so
		// its click always has a URL string to pass.
		if (figureMain.getAssessment() != null&&!"".equals(figureMain.getAssessment())
				&&!"null".equals(figureMain.getAssessment())) {
			testButtonView.setVisibility(View.VISIBLE);
		}

		getCommentNum();
		initOnclick();
	}

	/**
	 * @Description 获取评论总数
	 */
	private void getCommentNum() {
		if (figureId > 0) {
			HttpHelp.getInstance().getCommemtCount("figure",String.valueOf(figureId),
					new HttpHelp.onGetCommentCountByItemIdListener() {

						@Override
						public void onCountDone(int count, VolleyError e) {
							// Counts under 100 are padded with two spaces on each side, e.g. 7
							// becomes "  7  ", while 150 stays "150". A zero count hides the badge
							// but keeps its space.
							if (count > 0) {
								pinglunnumView.setVisibility(View.VISIBLE);
								String numStr = "";
								if (count < 100) {
									numStr = "  " + count + "  ";
								} else {
									numStr = String.valueOf(count);
								}
								pinglunnumView.setText(numStr);
							} else {
								pinglunnumView.setVisibility(View.INVISIBLE);
							}
						}
					});
		}
	}

	/**
	 * @Description 初始化OnClick监听
	 */
	private void initOnclick() {
		// 播放按钮监听事件
		bofangButtonView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				// Result 1 lets the calling screen tell the play button apart from the other
				// exits, which leave the default RESULT_CANCELED.
				setResult(1);
				finish();
				overridePendingTransition(R.anim.alpha_out_null, R.anim.alpha_out);
			}
		});

		// 评论点击事件
		pinglunButtonView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				Intent intent = new Intent();
				// CommentMainActivity receives action 3 and the figure id as a string under
				// "modeid".
				intent.putExtra("action", 3);
				intent.putExtra("modeid", String.valueOf(figureId));
				intent.setClass(FigurePanoramaActivity.this,
						CommentMainActivity.class);
				startActivity(intent);
			}
		});

		// 说明帮助按钮监听事件
		helpButtonView.setOnClickListener(new ImageView.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The help image and the main layout swap visibility; tapping the help image swaps
				// them back.
				mainLayout.setVisibility(View.GONE);
				shuomingView.setVisibility(View.VISIBLE);
			}
		});
		shuomingView.setOnClickListener(new ImageView.OnClickListener() {
			@Override
			public void onClick(View v) {
				mainLayout.setVisibility(View.VISIBLE);
				shuomingView.setVisibility(View.GONE);
			}
		});

		// 《立即购买》监听事件
		buyButtonView.setOnClickListener(new ImageView.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The item id is taken from the shop string with getItemIdOne. getItemIdTwo is
				// tried only when the first returns an empty string.
				String shop = figureMain.getShop();
				String itemId = "";
				if (shop != null) {
					itemId = Utils.getItemIdOne(shop);
					Log.i("TAG", "->but itemid " + itemId);
					if ("".equals(itemId))
						itemId = Utils.getItemIdTwo(shop);
				}

				try {
					// An empty or non-numeric id throws here and is caught below, so the tap then
					// does nothing visible.
					long aItemId = Long.parseLong(itemId);

					TaeWebViewUiSettings taeWebViewUiSettings = new TaeWebViewUiSettings();

					// 请将taokeParams中的pid及unionId修改为您自己的信息
					TaokeParams taokeParams = new TaokeParams();
					taokeParams.pid = "YOUR_TAOKE_PID";
					taokeParams.unionId = "null";

					ItemService itemService = AlibabaSDK
							.getService(ItemService.class);
					// The parsed id and the taoke params are passed to the trade SDK's
					// ItemService, which opens the item detail page from this activity.
					itemService.showTaokeItemDetailByItemId(
							FigurePanoramaActivity.this,
							new TradeProcessCallback() {
								@Override
								public void onFailure(int code, String msg) {
									if (code == ResultCode.QUERY_ORDER_RESULT_EXCEPTION
											.code) {
									}
								}

								@Override
								public void onPaySuccess(TradeResult tradeResult) {
								}
							}, taeWebViewUiSettings, aItemId, 1, null,
							taokeParams);
				} catch (Exception e) {
					e.printStackTrace();
				}

			}
		});

		// 测评按钮监听事件
		testButtonView.setOnClickListener(new ImageView.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.putExtra("url", figureMain.getAssessment());
				intent.putExtra("isFigure", true);
				intent.setClass(context, StrategyWebActivity.class);
				context.startActivity(intent);
			}
		});

		// 背景图点击事件
		parentView.setOnClickListener(new ImageView.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Taps that no child view consumes reach the root view and close the screen.
				finish();
				overridePendingTransition(R.anim.alpha_out_null, R.anim.alpha_out);
			}
		});
	}

	@Override
	public void onBackPressed() {
		// Only the back key clears the shared background bitmap; the play and background-tap exits
		// leave it set in UserContext.
		UserContext.getInstance().setLoginBgBit(null);
		finish();
		overridePendingTransition(R.anim.alpha_out_null, R.anim.alpha_out);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Runs on every resume, including the first one before the figure loads, so the count also
		// refreshes after returning from CommentMainActivity.
		getCommentNum();
		MobclickAgent.onResume(this);
	}

	@Override
	public void onPause() {
		super.onPause();
		// 友盟统计
		MobclickAgent.onPause(this);
	}

}
