/*
 * Shows one strategy, identified by the "id" intent extra: a header with title, description and
 * images, followed by its item list through StrategyAdapter. onCreate sets up a translucent status
 * bar on KitKat and later, and records each touch-down point into the static pointX/pointY.
 * initViews then wires the views and fetches the detail, and bindData fills them. onResume
 * refreshes the comment count. Clicks handle back, share, like and opening comments. Vertical
 * drags slide the bottom and top bars out or back in. The static heartLayout is shared with code
 * outside this instance and is cleared on destroy.
 */
package com.evsara.zhongcaomei.index.zhuti.detail;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.VolleyError;
import com.facebook.drawee.view.SimpleDraweeView;
import com.evsara.zhongcaomei.R;
import com.evsara.zhongcaomei.ShareActivity;
import com.evsara.zhongcaomei.UserContext;
import com.evsara.zhongcaomei.comment.CommentMainActivity;
import com.evsara.zhongcaomei.index.zhuti.adapter.StrategyAdapter;
import com.evsara.zhongcaomei.model.Strategy;
import com.evsara.zhongcaomei.mywidget.CaomeiAnimView;
import com.evsara.zhongcaomei.mywidget.UserIndexListView;
import com.evsara.zhongcaomei.mywidget.clickheart.HeartLayout;
import com.evsara.zhongcaomei.mywidget.clickheart.ScreenUtil;
import com.evsara.zhongcaomei.utils.ConfigConstants;
import com.evsara.zhongcaomei.utils.InterfaceUri;
import com.evsara.zhongcaomei.utils.Utils;
import com.evsara.zhongcaomei.utils.base.BaseActivity;
import com.evsara.zhongcaomei.utils.filetool.HttpHelp;
import com.evsara.zhongcaomei.utils.filetool.HttpInterface;
import com.evsara.zhongcaomei.utils.readystatesoftware.SystemBarTintManager;
import com.nineoldandroids.animation.AnimatorSet;
import com.nineoldandroids.animation.ObjectAnimator;
import com.umeng.analytics.MobclickAgent;

import java.util.Random;
import java.util.Timer;
import java.util.TimerTask;

public class StrategyDetailActivity extends BaseActivity implements
		android.view.View.OnClickListener {
	/**
	 * Passed as the request tag on every HttpHelp call from this screen.
	 */
	public final static String TAG = StrategyDetailActivity.class
			.getSimpleName();
	private View parentView;
	private View headerView;

	private StrategyAdapter adapter;
	private String qiniutail;

	private UserIndexListView datail_listview;
	private SimpleDraweeView detailBg, topBg;
	private TextView detailView, titleView;
	private ImageView backButton, fenxiangButton, zanButton;
	private RelativeLayout pinglunButton;
	private TextView pinglunNum, topbarmaskView;
	private String id;
	/**
	 * Starts from the intent, false if absent. It becomes true after a successful like, after
	 * which the like button only animates and sends no request.
	 */
	private boolean isPraise;

	private Context context;
	/**
	 * Share URL base; bindData appends the strategy id to it.
	 */
	private String rootUrl = InterfaceUri.shareActivity;
	private String sharecontent;
	private String imagepath;
	/**
	 * Tracks whether the bars are showing, so each hide or show animation runs once until the drag
	 * direction reverses.
	 */
	boolean isdownShow = true;
	float startY = 0, endY = 0;
	View downLay, topLay;
	Timer timer;
	SystemBarTintManager tintManager;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		context = this;
		if (getIntent().hasExtra("isPraise")) {
			isPraise = getIntent().getBooleanExtra("isPraise", false);
		}
		id = getIntent().getStringExtra("id");
		parentView = this.getLayoutInflater().inflate(
				R.layout.activity_strategy_detail, null);
		if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.KITKAT) {
			Window window = getWindow();
			window.setFlags(
					WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS,
					WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);

			tintManager = new SystemBarTintManager(this);
			tintManager.setStatusBarTintEnabled(true);
			tintManager.setNavigationBarTintEnabled(true);
			tintManager.setTintColor(Color.parseColor("#00000000"));
		}
		// Assigned to the static field, so the most recently created instance owns the shared
		// heart layout.
		heartLayout = (HeartLayout) parentView.findViewById(R.id.heart_layout);
		heartLayout.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View view, MotionEvent motionEvent) {
				switch (motionEvent.getAction()) {
				case MotionEvent.ACTION_DOWN:
					// Raw screen coordinates are stored for the like animation. Returning false
					// lets the touch continue to the views underneath.
					pointX = motionEvent.getRawX();
					pointY = motionEvent.getRawY();
					break;
				}
				return false;
			}
		});
		int maxHeight = Utils.dip2px(this, 200);
		// Thumbnail query for the top image, using the pixel value of 200dp.
		qiniutail = "?imageMogr2/thumbnail/" + maxHeight;
		this.setContentView(parentView);

		initViews();
	}

	private void initViews() {
		headerView = this.getLayoutInflater().inflate(
				R.layout.item_zhuti_detail_header, null);
		topbarmaskView = (TextView) parentView
				.findViewById(R.id.zhuti_topbar_maskview);
		backButton = (ImageView) parentView.findViewById(R.id.topbar_back);
		backButton.setOnClickListener(this);
		titleView = (TextView) parentView.findViewById(R.id.topbar_title);
		topBg = (SimpleDraweeView) headerView
				.findViewById(R.id.zhuti_detail_topbg);
		topBg.setHierarchy(ConfigConstants.getGenericDraweeHierarchy(context));
		detailView = (TextView) headerView
				.findViewById(R.id.zhuti_detail_detail);
		fenxiangButton = (ImageView) headerView
				.findViewById(R.id.zhuti_fenxiang);
		fenxiangButton.setOnClickListener(this);
		zanButton = (ImageView) headerView.findViewById(R.id.zhuti_zan);
		zanButton.setOnClickListener(this);
		if(isPraise){
			zanButton.setImageResource(R.mipmap.newzanfen);
		}
		detailBg = (SimpleDraweeView) headerView
				.findViewById(R.id.zhuti_detail_detailbg);
		adapter = new StrategyAdapter(this, this);
		datail_listview = (UserIndexListView) parentView
				.findViewById(R.id.datail_listview);
		// The list's default header is swapped for this screen's header; a 400dp total height is
		// handed to the list.
		datail_listview.removeHeader();
		datail_listview.addHeaderView(headerView);
		datail_listview.setTopLayout(topbarmaskView);
		datail_listview.setTatolHeight(Utils.dip2px(context, 400));
		datail_listview.setShop(true);

		pinglunButton = (RelativeLayout) parentView
				.findViewById(R.id.theme_pinglun_lay);
		pinglunNum = (TextView) parentView.findViewById(R.id.theme_pinglun_num);
		pinglunButton.setOnClickListener(this);
		downLay = parentView.findViewById(R.id.theme_downbutton_view);
		topLay = parentView.findViewById(R.id.zhuti_topbar_lay);
		datail_listview.setAdapter(adapter);
		// Fetched after the adapter is set, so bindData's setItems reaches an attached list.
		getStrateg();
	}

	private void getStrateg() {
		HttpHelp.getInstance().getStrategyDatail(id,
				new HttpInterface.onStrategyGetListener() {
					@Override
					public void onListLoad(Strategy item, VolleyError error) {
						// On error nothing is bound, and sharecontent and imagepath stay null.
						if (error == null) {
							sharecontent = item.getDescription();
							imagepath = item.getThumbnail().getPath();
							bindData(item);
						}
					}
				}, TAG);
	}

	private void getCommentNum() {
		if (!TextUtils.isEmpty(id)) {
			HttpHelp.getInstance().getCommemtCount("activity",
					String.valueOf(id), new HttpInterface.onGetCommentCountByItemIdListener() {

						@Override
						public void onCountDone(int data, VolleyError error) {
							// Only a positive count is shown; zero or an error leaves the label as
							// it was.
							if (data > 0) {
								pinglunNum.setText("" + data);
								pinglunNum.setVisibility(View.VISIBLE);
							}
						}
					}, TAG);
		}
	}

	private void bindData(Strategy item) {
		adapter.setItems(item.getMiscs());
		titleView.setText(item.getText());
		// Blurred version of the same thumbnail, with QINIUBLUR(15, 15) as its query, used as the
		// detail background.
		String bgurl = InterfaceUri.QINIUSERVER + item.getThumbnail().getPath()
				+ InterfaceUri.QINIUBLUR(15, 15);
		detailBg.setImageURI(Uri.parse(bgurl));
		detailView.setText(item.getDescription());
		rootUrl = rootUrl + item.getId();
		// Unlike the blurred URL, this one inserts "/" between the server and the path.
		String imgUrl = InterfaceUri.QINIUSERVER + "/"
				+ item.getThumbnail().getPath() + qiniutail;
		if (imgUrl != null) {
			topBg.setImageURI(Uri.parse(imgUrl));
		} else {
			topBg.setImageResource(R.mipmap.gerenyetu);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.topbar_back:
			finish();
			break;
		case R.id.zhuti_fenxiang:

			if (UserContext.getInstance().getIslogin()) {
				Intent i = new Intent();
				i.setClass(context, ShareActivity.class);
				i.putExtra("content", sharecontent);
				i.putExtra("image", imagepath);
				i.putExtra("action", 2);
				i.putExtra("id", "" + id);
				UserContext.getInstance().animationShowShare(
						(Activity) context, ShareActivity.class, i);
			} else {
				UserContext.getInstance().showLogin((Activity) context);
			}

			break;
		case R.id.zhuti_zan:
			if (UserContext.getInstance().getIslogin()) {
				// Disabled until the request finishes, or immediately below if already liked.
				if (v != null) {
					v.setClickable(false);
				}
				
				// Any earlier timer is cancelled before a new one replaces it.
				if(timer!=null){
					timer.cancel();
				}
				
				timer = null;
				timer = new Timer();
				timer.schedule(new TimerTask() {
					@Override
					public void run() {
						
					}
				}, 2000);
				
				// Distance from the screen bottom, using the touch-down point recorded by
				// heartLayout's listener; for example, screen 1920 and pointY 1600 give 320.
				final float y =  ScreenUtil.getScreenHeightInPx(context)-  StrategyDetailActivity.pointY;
				heartLayout.post(new Runnable() {
					@Override
					public void run() {
						heartLayout.addHeart(Utils.pic[new Random().nextInt(76)],
								StrategyDetailActivity.pointX, y);
					}
				});
				// Already liked: the heart still plays, but no request is sent.
				if (isPraise) {
					if (v != null) {
						v.setClickable(true);
					}
				} else {
					HttpHelp.getInstance().thumbsupAndCollectActivity(
							UserContext.getInstance().getCurrentUser().getId(),
							UserContext.getInstance().getCurrentUser()
									.getToken(), "" + id, 1,
							new HttpInterface.onThumbsupAndCollectListener() {
								@Override
								public void onActionDone(int tagg, int point,
										VolleyError error) {
									if (error != null) {
										Toast.makeText(context, "点赞失败..",
												Toast.LENGTH_SHORT).show();
									} else {
										// Marks the like locally so later taps take the
										// animation-only branch.
										isPraise = true;
										zanButton
												.setImageResource(R.mipmap.newzanfen);
										// Points earned are shown on this activity's own animation
										// view.
										if (point > 0) {
											CaomeiAnimView caomeiAnimView = (CaomeiAnimView) parentView
													.findViewById(R.id.caomeianiaview);
											caomeiAnimView.setText(String
													.valueOf(point));
											Utils.moveCaomei(context,
													caomeiAnimView);
										}
									}

									if (v != null) {
										v.setClickable(true);
									}
								}
							}, TAG);
				}
			} else {
				UserContext.getInstance().showLogin((Activity) context);
			}

			break;
		case R.id.theme_pinglun_lay:
			// Opens the comment screen with action 2 and this strategy's id as modeid; onResume
			// then refreshes the count on return.
			Intent intent = new Intent();
			intent.setClass(context, CommentMainActivity.class);
			intent.putExtra("action", 2);
			intent.putExtra("modeid", "" + id);
			context.startActivity(intent);

			break;

		}
	}

	private void animationHint() {
		// Slides the bottom bar 75dp down and the top bar 60dp up, out of view.
		if (isdownShow) {
			isdownShow = false;
			AnimatorSet anim = new AnimatorSet();
			anim.playTogether(
					ObjectAnimator.ofFloat(downLay, "translationY", 0, Utils
							.dip2px(context, 75)),
					ObjectAnimator.ofFloat(topLay, "translationY", 0, -Utils
							.dip2px(context, 60)));
			anim.start();
		}
	}

	private void animationShow() {
		// Reverses animationHint, returning both bars to translation 0.
		if (!isdownShow) {
			isdownShow = true;
			AnimatorSet anim = new AnimatorSet();
			anim.playTogether(
					ObjectAnimator.ofFloat(downLay, "translationY", Utils
							.dip2px(context, 75), 0),
					ObjectAnimator.ofFloat(topLay, "translationY", -Utils
							.dip2px(context, 60), 0));
			anim.start();
		}
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			startY = ev.getY();
			break;

		case MotionEvent.ACTION_MOVE:
			endY = ev.getY();
			if (endY - startY > 1) {
				animationShow();
			} else if (endY - startY < -1) {
				animationHint();
			}
			break;
		}
		return super.dispatchTouchEvent(ev);
	}

	@Override
	public void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
		getCommentNum();
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

	@Override
	protected void onDestroy() {
		// Another instance may have replaced the static field, so it is cleared only while it
		// still belongs to this activity.
		if (heartLayout != null && heartLayout.getContext() == this) {
			heartLayout = null;
		}
		super.onDestroy();
	}

	/**
	 * Public and static so the like handlers can post hearts without holding the activity; pointX
	 * and pointY hold the last touch-down in raw screen pixels.
	 */
	public static HeartLayout heartLayout;
	public static float pointX,pointY;  
}
