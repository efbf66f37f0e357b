/*
 * Runs the daily check-in screen: it shows today's date, loads this month's attendance from the
 * server, and lets the user check in once a day. getqiandao stores year and month in fields before
 * its request. The check-in callback in onClick later draws calendar dots with those same fields.
 * A local XmlHelp record decides whether a check-in request is sent at all. Vertical swipes caught
 * in dispatchTouchEvent become handler messages that slide the bottom panel, calendar and header
 * and fade the blurred background. isdownShow tracks which of the two layouts is in place.
 */
package com.evsara.zhongcaomei.index.userpage;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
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
import com.evsara.zhongcaomei.UserContext;
import com.evsara.zhongcaomei.model.QianDao;
import com.evsara.zhongcaomei.mywidget.CalendarView;
import com.evsara.zhongcaomei.utils.InterfaceUri;
import com.evsara.zhongcaomei.utils.Utils;
import com.evsara.zhongcaomei.utils.base.BaseActivity;
import com.evsara.zhongcaomei.utils.filetool.HttpHelp;
import com.evsara.zhongcaomei.utils.filetool.HttpInterface;
import com.evsara.zhongcaomei.utils.filetool.XmlHelp;
import com.evsara.zhongcaomei.utils.readystatesoftware.SystemBarTintManager;
import com.nineoldandroids.animation.Animator;
import com.nineoldandroids.animation.AnimatorSet;
import com.nineoldandroids.animation.ObjectAnimator;

import java.util.Calendar;

/**
 * 签到
 */
public class Calendar_MainAcitivy extends BaseActivity implements View.OnClickListener {
	public static final String TAG = Calendar_MainAcitivy.class.getSimpleName();

	private SimpleDraweeView bg;
	private RelativeLayout bottomLayout;
	private Context context;
	private View parentView;
	/**
	 * Indexed by the 0-based Calendar.MONTH, so index 2 gives "Mar".
	 */
	private String[] months = { "Jan", "Feb", "Mar", "Apr", "May", "June", "July", "Aug", "Sept", "Oct", "Nov", "Dec" };
	private TextView monthsTodayUp;
	private TextView todayDown;
	private TextView monhsTodayDown;
	private TextView dateDown;
	private TextView qiandaoNum, qiandaoButton;
	private TextView myjifen;// 我的积分
	private TextView lastmemo;// 签到公告
	private CalendarView calendarView;// 签到图
	private ImageView bgBlur;
	private RelativeLayout upLay;
	/**
	 * True while the panels are in their shown place; it is flipped only when a hide or show
	 * animation ends.
	 */
	private boolean isdownShow = true;
	/**
	 * Set by getqiandao, with month 1-based; the check-in callback reuses both when drawing dots.
	 */
	int year;
	int month;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		context = this;
		parentView = getLayoutInflater().inflate(R.layout.cal_main, null);
		bottomLayout = (RelativeLayout) parentView.findViewById(R.id.cal_bottomLay);
		bg = (SimpleDraweeView) parentView.findViewById(R.id.cal_mainbg);
		bgBlur = (ImageView) parentView.findViewById(R.id.cal_downbg);// 模糊背景
		bg.setImageURI(Uri.parse(InterfaceUri.schemeUri + "2130903076"));
		calendarView = (CalendarView) parentView.findViewById(R.id.calendarview);
		upLay = (RelativeLayout) parentView.findViewById(R.id.cal_today);
		lastmemo = (TextView) parentView.findViewById(R.id.cal_date_lastdaymemo);
		setContentView(parentView);
		/**
		 * 设置状态栏颜色
		 */
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
			Window window = getWindow();
			window.setFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS, WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
			SystemBarTintManager tintManager = new SystemBarTintManager(this);
			tintManager.setStatusBarTintEnabled(true);
			tintManager.setNavigationBarTintEnabled(true);
			tintManager.setTintColor(Color.parseColor("#00000000"));
		}
		initView();
	}

	private void initView() {
		monthsTodayUp = (TextView) parentView.findViewById(R.id.monthsTodayUp);
		todayDown = (TextView) parentView.findViewById(R.id.cal_date_day);
		monhsTodayDown = (TextView) parentView.findViewById(R.id.cal_date_month);
		dateDown = (TextView) parentView.findViewById(R.id.cal_date_dayname);
		qiandaoNum = (TextView) parentView.findViewById(R.id.cal_date_lastday);
		myjifen = (TextView) parentView.findViewById(R.id.cal_date_mypoint);
		qiandaoButton = (TextView) parentView.findViewById(R.id.cal_date_qiandaoButton);
		qiandaoButton.setOnClickListener(this);
		// 返回
		ImageView back = (ImageView) parentView.findViewById(R.id.cal_back);
		back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				finish();
			}
		});

		initData();

		Bitmap bitmap = BitmapFactory.decodeResource(context.getResources(), R.mipmap.calbg);
		// The blurred copy arrives through a callback and is set on bgBlur only when both the
		// bitmap and the view are non-null.
		getBlurBit(bgBlur, bitmap);
	}

	// 设置模糊背景
	private void getBlurBit(final ImageView imageView, Bitmap bmp) {
		Utils.getFastBlurBit(bmp, 6f, 10f, new Utils.OnGetBlurBitListener() {
			@Override
			public void onDone(Bitmap bitmap) {
				if (bitmap != null && imageView != null) {
					imageView.setImageBitmap(bitmap);
				}
			}
		});
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.cal_date_qiandaoButton:// 签到
			String userid = UserContext.getInstance().getCurrentUser().getId();
			String today = Utils.getCurrentTime("yyyy-MM-dd");
			XmlHelp xmlHelp = new XmlHelp(context);
			// The flag stored locally for this user and date, defaulting to false, decides whether
			// a request is sent; when it is true, only a toast is shown.
			boolean isQiandao = xmlHelp.getTodayQiandao(userid, today, false);
			if (!isQiandao) {// 今日未签到
				// Passes 0 for year and month, unlike the monthly query in getqiandao. On success
				// the button is swapped for the streak count, and the points, memo and dots are
				// refreshed.
				HttpHelp.getInstance().getAttendance(0, 0, userid, new HttpInterface.OnGetQiandaoListener() {

					@Override
					public void onDone(QianDao qianDao, VolleyError error) {
						if (error == null && qianDao != null) {
							qiandaoButton.setVisibility(View.GONE);
							qiandaoNum.setVisibility(View.VISIBLE);
							qiandaoNum.setText("连续签到" + qianDao.getLast() + "天");
							myjifen.setText("我的积分  " + qianDao.getTotalPoint());
							if (TextUtils.isEmpty(qianDao.getText())) {
								lastmemo.setVisibility(View.INVISIBLE);
							} else {
								lastmemo.setText(qianDao.getText());
							}
							// 画签到点
							if (qianDao.getDays() != null && qianDao.getDays().length > 0) {
								// year and month are the fields set in getqiandao, so the dots
								// land on the month loaded when the screen opened.
								calendarView.drawCellPoint(qianDao.getDays(), year, month);
							}
						} else {
							Toast.makeText(context, "签到失败", Toast.LENGTH_SHORT).show();
						}
					}
				}, TAG);
			} else {
				Toast.makeText(context, "今天已签到", Toast.LENGTH_SHORT).show();
			}
			break;
		default:
			break;
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		setContentView(R.layout.view_null);

	}

	private void initData() {
		String[] weekDays = { "日曜日", "月曜日", "火曜日", "水曜日", "木曜日", "金曜日", "土曜日" };

		Calendar cal = Calendar.getInstance();
		// DAY_OF_WEEK runs from 1 for Sunday to 7 for Saturday, so subtracting 1 gives 0–6; a
		// Wednesday (4) picks "水曜日" at index 3.
		int w = cal.get(Calendar.DAY_OF_WEEK) - 1;
		if (w < 0)
			w = 0;
		dateDown.setText(weekDays[w]);

		int y = cal.get(Calendar.YEAR);
		int m = cal.get(Calendar.MONTH);
		int d = cal.get(Calendar.DATE);

		// MONTH is 0-based, so MONTH 2 makes the header read "Mar." plus the year and the lower
		// label the year plus "-3".
		monthsTodayUp.setText(months[m] + "." + y);
		todayDown.setText(d + "/");
		monhsTodayDown.setText(y + "-" + (m + 1));
		// These zero placeholders stay in place until a successful attendance response replaces
		// them.
		qiandaoNum.setText("连续签到0天");
		myjifen.setText("我的积分  " + 0);

		getqiandao();
	}

	private void getqiandao() {
		String userid = UserContext.getInstance().getCurrentUser().getId();
		Calendar cal = Calendar.getInstance();
		year = cal.get(Calendar.YEAR);
		// Stored 1-based here, while initData works with the 0-based value.
		month = cal.get(Calendar.MONTH) + 1;
		HttpHelp.getInstance().getAttendance(year, month, userid, new HttpInterface.OnGetQiandaoListener() {

			@Override
			public void onDone(QianDao qianDao, VolleyError error) {
				// On an error or a null result nothing is changed, so the placeholders from
				// initData remain.
				if (qianDao != null && error == null) {
					myjifen.setText("我的积分  " + qianDao.getTotalPoint());
					qiandaoNum.setText("连续签到" + qianDao.getLast() + "天");
					// A streak of zero is treated as not yet checked in. The button is shown and
					// the streak text hidden, and no memo or dots are drawn.
					if (qianDao.getLast() > 0) {
						if (TextUtils.isEmpty(qianDao.getText())) {
							lastmemo.setVisibility(View.INVISIBLE);
						} else {
							lastmemo.setText(qianDao.getText());
						}
						// 画签到点
						if (qianDao.getDays() != null && qianDao.getDays().length > 0) {
							calendarView.drawCellPoint(qianDao.getDays(), year, month);
						}
					} else {
						qiandaoButton.setVisibility(View.VISIBLE);
						qiandaoNum.setVisibility(View.GONE);
					}
				}
			}
		}, TAG);
	}

	/**
	 * Y of the last ACTION_DOWN, compared with the Y of the following ACTION_UP.
	 */
	float startY = 0f;
	float endY = 0f;

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			startY = ev.getY();
			break;
		case MotionEvent.ACTION_UP:
			endY = ev.getY();
			// A move of more than 10 px counts as a swipe. Down by more than 10 sends 2, which
			// hides the panels; up by more than 10 sends 1, which shows them. Smaller moves send
			// nothing.
			if (endY - startY > 10) {// 下拉
				Message message = handler.obtainMessage();
				message.what = 2;
				handler.sendMessage(message);

			} else if (endY - startY < -10) {// 上滑
				Message message = handler.obtainMessage();
				message.what = 1;
				handler.sendMessage(message);
			}
			break;
		}
		// Every event is still passed on, so the buttons and other children keep receiving their
		// touches.
		return super.dispatchTouchEvent(ev);
	}

	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// The panel height is read when each message is handled rather than stored, so the
			// animations use its latest measured size.
			int heigh = bottomLayout.getMeasuredHeight();

			switch (msg.what) {
			case 1:
				animationShow(heigh);
				break;
			case 2:
				animationHint(heigh);
				break;
			}
		}

	};

	// 动画 隐藏底部 和头部
	private void animationHint(int height) {

		// Hides only from the shown state; otherwise the message is ignored.
		if (isdownShow) {
			AnimatorSet set = new AnimatorSet();
			set.addListener(new Animator.AnimatorListener() {

				@Override
				public void onAnimationStart(Animator arg0) {
				}

				@Override
				public void onAnimationRepeat(Animator arg0) {
				}

				@Override
				public void onAnimationEnd(Animator arg0) {
					isdownShow = false;
				}

				@Override
				public void onAnimationCancel(Animator arg0) {
				}
			});
			// The bottom panel drops by its height minus 52 dp, leaving a 52 dp strip in view. For
			// a 600 px panel where dip2px gives 104, it moves 496 px. Meanwhile the calendar and
			// header move down 52 dp and the blur fades out, all in one AnimatorSet.
			set.playTogether(ObjectAnimator.ofFloat(bottomLayout, "translationY", 0, height - Utils.dip2px(context, 52)));
			set.playTogether(ObjectAnimator.ofFloat(calendarView, "translationY", 0, Utils.dip2px(context, 52)));
			set.playTogether(ObjectAnimator.ofFloat(upLay, "translationY", 0, Utils.dip2px(context, 52)));
			set.playTogether(ObjectAnimator.ofFloat(bgBlur, "alpha", 1, 0));
			set.start();
		}
	}

	// 动画 显示底部 和头部
	private void animationShow(int height) {
		// Reverses animationHint from the hidden state, returning each view to translation 0 and
		// the blurred background to full opacity.
		if (!isdownShow) {
			AnimatorSet set = new AnimatorSet();
			set.addListener(new Animator.AnimatorListener() {

				@Override
				public void onAnimationStart(Animator arg0) {
				}

				@Override
				public void onAnimationRepeat(Animator arg0) {
				}

				@Override
				public void onAnimationEnd(Animator arg0) {
					isdownShow = true;
				}

				@Override
				public void onAnimationCancel(Animator arg0) {
				}
			});
			set.playTogether(ObjectAnimator.ofFloat(bottomLayout, "translationY", height - Utils.dip2px(context, 52), 0));
			set.playTogether(ObjectAnimator.ofFloat(calendarView, "translationY", Utils.dip2px(context, 52), 0));
			set.playTogether(ObjectAnimator.ofFloat(upLay, "translationY", Utils.dip2px(context, 52), 0));
			set.playTogether(ObjectAnimator.ofFloat(bgBlur, "alpha", 0, 1));
			set.start();
		}
	}
}
