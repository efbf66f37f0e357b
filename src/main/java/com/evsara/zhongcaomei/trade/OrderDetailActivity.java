/*
 * Shows one order received through the intent: its cart items in a list, with an address header
 * and a footer holding the order number and date, plus price totals and bottom buttons whose text
 * and handlers depend on the paid flag and the order state. onCreate inflates the views and wires
 * the adapter, then initView looks up the widgets and calls initData to fill them. initData runs
 * again whenever the local order changes, after a confirmed receipt or a successful payment.
 * Paying goes through a popup where a channel is picked, then a server request for charge data,
 * then Pingpp.createPayment, and the outcome arrives in onActivityResult. A second popup shows
 * logistics text that the adapter asks for through the CheckWuliuListener callback.
 */
package com.evsara.zhongcaomei.trade;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.text.ClipboardManager;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.evsara.zhongcaomei.R;
import com.evsara.zhongcaomei.UserContext;
import com.evsara.zhongcaomei.model.Order;
import com.evsara.zhongcaomei.mywidget.MyDialog;
import com.evsara.zhongcaomei.mywidget.trade_widget.TradeTopBar;
import com.evsara.zhongcaomei.trade.adapter.DetailAdapter;
import com.evsara.zhongcaomei.trade.request.TradeInterface;
import com.evsara.zhongcaomei.trade.request.TradeRequest;
import com.evsara.zhongcaomei.utils.Utils;
import com.evsara.zhongcaomei.utils.base.BaseActivity;
import com.evsara.zhongcaomei.utils.filetool.HttpInterface;
import com.pingplusplus.android.Pingpp;
import com.umeng.analytics.MobclickAgent;

import io.rong.imkit.RongIM;
import io.rong.imlib.RongIMClient;
import io.rong.imlib.model.Conversation;
import io.rong.imlib.model.Message;
import io.rong.message.TextMessage;

import java.text.DecimalFormat;
import java.util.HashMap;

import org.lasque.tusdk.core.TuSdk;

/**
 * Acts as the click listener for the payment popup's views and as the adapter's logistics
 * listener, so both popups are driven from this one class.
 */
public class OrderDetailActivity extends BaseActivity implements OnClickListener, DetailAdapter.CheckWuliuListener
{
	private TradeTopBar topBar;
	private ListView listView;
	private ImageView alipayLay;
	private ImageView wxpayLay;
	private PopupWindow pop = null;
	private View popView;
	private RelativeLayout ll_popup;
	/**
	 * Selected payment channel: 1 means "alipay" and 2 means "wx". It starts at 1, so confirming
	 * without tapping a channel pays with the first one.
	 */
	private int payAction = 1;
	private DetailAdapter adapter;
	private Context context;
	private View footview;
	private View headerView;
	TextView wuliuMain;
	/**
	 * Logistics text from the latest adapter callback, kept so the copy button can put it on the
	 * clipboard.
	 */
	String wuliu;
	private Order order;
	/**
	 * Row index supplied by the caller, or -1 when none was given. It is sent back only when an
	 * order is cancelled.
	 */
	private int position;
	private View parentView;
	private PopupWindow wuliupop;
	private View wuliupopView;
	private RelativeLayout ll_wuliu_pop;

	// footView
	private TextView oidView;
	private TextView dateView;
	// headerView
	private TextView addressView;
	// parentView
	private TextView statusButton;
	private TextView actionButton;
	private ImageView kefuButton;
	private TextView allpriceView;
	private TextView yunfeiView;
	private TextView youhuiView;
	private TextView paypriceView;



	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		context = this;
		// The root view is kept in a field because both popups are shown anchored on it and the
		// bottom bar widgets are looked up in it.
		parentView = getLayoutInflater().inflate(R.layout.orderdetail_main, null);
		setContentView(parentView);
		topBar = (TradeTopBar) parentView.findViewById(R.id.tradetopbar);
		topBar.setTitle("订单详情");
		listView = (ListView) parentView.findViewById(R.id.orderdetail_listview);
		listView.setDividerHeight(0);
		headerView = getLayoutInflater().inflate(R.layout.item_orderdetail_header, null);
		footview = getLayoutInflater().inflate(R.layout.item_orderdetail_foot, null);

		// The caller must supply the order under "orderjson". When "position" is missing it
		// defaults to -1, and a cancel then returns no result.
		order = (Order) getIntent().getSerializableExtra("orderjson");
		position = getIntent().getIntExtra("position", -1);

		// The adapter gets the order's cart list and reports logistics taps back through
		// onclick(int, int, String, int) on this activity.
		adapter = new DetailAdapter(context, order.getShoppingcarts());
		adapter.setListener(this);
		listView.setAdapter(adapter);
		// The footer holds the order number and date, and the header holds the address. initView
		// looks these up inside these two views, not in the root.
		listView.addFooterView(footview);
		listView.addHeaderView(headerView);

		// initView must run before anything touches the text fields, because initData writes to
		// widgets that initView assigns. The popups are built afterwards and are only needed once
		// the user taps.
		initView();
		initPop();
		initWuliuPop();
	}

	private void initData()
	{
		oidView.setText(order.getOid());
		dateView.setText(Utils.getOrderDetailDate(order.getCreated_at()));
		addressView.setText(order.getAddress());



		// Every amount is shown with exactly two decimals, for example 12.5 becomes "12.50" and 0
		// becomes "0.00", then prefixed with the yuan sign.
		DecimalFormat decimalFormat = new DecimalFormat("0.00");
		String allprice = decimalFormat.format(order.getGoodprice());
		String yunfei = decimalFormat.format(order.getShipment());
		String youhui = decimalFormat.format(order.getDiscount());
		String payprice = decimalFormat.format(order.getPrice());

		allpriceView.setText("￥ " + allprice);
		yunfeiView.setText("￥ " + yunfei);
		youhuiView.setText("￥ " + youhui);
		paypriceView.setText("￥ " + payprice);


		// Paid orders always show the customer service icon, except state 5, which hides it again
		// below. The state then decides the two bottom buttons.
		if (order.isPaid())
		{
			kefuButton.setVisibility(View.VISIBLE);
			kefuButton.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v)
				{
					onclick(4, v);
				}
			});
			// States 0 to 5 each set their own texts. Any other value leaves both buttons as the
			// layout or an earlier call left them.
			switch (order.getState())
			{
				case 0:
					statusButton.setVisibility(View.INVISIBLE);
					actionButton.setOnClickListener(null);
					actionButton.setText("已付款");
					actionButton.setTextColor(context.getResources().getColor(R.color.index_pink));
					actionButton.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.bg_orderlist_white_pink));
					break;
				// Shipped is the only paid state that gives the action button a handler:
				// confirming receipt through onclick(3).
				case 1:
					statusButton.setText("已发货");
					statusButton.setVisibility(View.VISIBLE);
					statusButton.setTextColor(context.getResources().getColor(R.color.index_pink));
					statusButton.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.bg_orderlist_white_pink));
					actionButton.setText("确认收货");
					actionButton.setTextColor(context.getResources().getColor(R.color.white));
					actionButton.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.bg_orderlist_red_pink));
					actionButton.setOnClickListener(new OnClickListener() {
						@Override
						public void onClick(View v)
						{
							onclick(3, v);

						}
					});
					break;
				case 2:
					statusButton.setVisibility(View.INVISIBLE);
					actionButton.setText("售后中");
					actionButton.setTextColor(context.getResources().getColor(R.color.index_pink));
					actionButton.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.bg_orderlist_white_pink));
					break;
				case 3:
					statusButton.setVisibility(View.INVISIBLE);
					actionButton.setText("退款中");
					actionButton.setTextColor(context.getResources().getColor(R.color.index_pink));
					actionButton.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.bg_orderlist_white_pink));
					break;
				case 4:
					statusButton.setVisibility(View.INVISIBLE);
					actionButton.setText("退款成功");
					actionButton.setTextColor(context.getResources().getColor(R.color.index_pink));
					actionButton.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.bg_orderlist_white_pink));
					break;
				// Also reached after a confirmed receipt, which sets the state to 5 locally and
				// calls this method again. The listener is cleared so the button no longer reacts.
				case 5:
					statusButton.setVisibility(View.INVISIBLE);
					actionButton.setText("已完成");
					actionButton.setOnClickListener(null);
					actionButton.setBackgroundDrawable(null);
					actionButton.setTextColor(context.getResources().getColor(R.color.orderlist_done));
					kefuButton.setVisibility(View.INVISIBLE);
					break;
			}
		}
		else
		{
			// Unpaid orders offer cancel on the status button and pay on the action button, and
			// hide customer service.
			statusButton.setText("取消订单");
			statusButton.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.bg_orderlist_white_blur));
			statusButton.setTextColor(context.getResources().getColor(R.color.trade_goods_banner_indictor));
			statusButton.setVisibility(View.VISIBLE);
			statusButton.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v)
				{
					onclick(2, v);
				}
			});
			actionButton.setText("付     款");
			actionButton.setTextColor(context.getResources().getColor(R.color.white));
			actionButton.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.bg_orderlist_blur));
			actionButton.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v)
				{
					onclick(1, v);
				}
			});
			kefuButton.setVisibility(View.INVISIBLE);
		}
	}

	/**
	 * Looks up every widget in its own container (footer, header or root), then fills them right
	 * away.
	 */
	private void initView()
	{
		oidView = (TextView) footview.findViewById(R.id.item_ordertail_oid);
		dateView = (TextView) footview.findViewById(R.id.item_ordertail_date);
		addressView = (TextView) headerView.findViewById(R.id.order_detail_address);
		statusButton = (TextView) parentView.findViewById(R.id.item_ordertail_status);
		actionButton = (TextView) parentView.findViewById(R.id.item_ordertail_action);
		kefuButton = (ImageView) parentView.findViewById(R.id.item_ordertail_kefu);
		allpriceView = (TextView) parentView.findViewById(R.id.item_ordertail_allprice);
		yunfeiView = (TextView) parentView.findViewById(R.id.item_ordertail_yunfei);
		youhuiView = (TextView) parentView.findViewById(R.id.item_ordertail_youhui);
		paypriceView = (TextView) parentView.findViewById(R.id.item_ordertail_payprice);

		initData();
	}

	/**
	 * Builds the full-screen payment popup. The mask and the close icon both dismiss it and clear
	 * the slide-in animation started in onclick(1). Channel taps and the confirm bar go to
	 * onClick(View).
	 */
	private void initPop()
	{
		pop = new PopupWindow(context);
		popView = getLayoutInflater().inflate(R.layout.item_trade_pay_pop, null);
		RelativeLayout layout = (RelativeLayout) popView.findViewById(R.id.trade_parent_pop);
		View mask = popView.findViewById(R.id.trade_pop_maskBg);
		ll_popup = (RelativeLayout) popView.findViewById(R.id.trade_pop_mainlay);
		ImageView cancel = (ImageView) popView.findViewById(R.id.trade_pop_guanbi);
		alipayLay = (ImageView) popView.findViewById(R.id.order_way_zhifubao);
		wxpayLay = (ImageView) popView.findViewById(R.id.order_way_weixin);
		RelativeLayout payLay = (RelativeLayout) popView.findViewById(R.id.trade_confrim_downlay);
		payLay.setOnClickListener(this);
		alipayLay.setOnClickListener(this);
		wxpayLay.setOnClickListener(this);

		// This instance is the one configured and shown from here on. The focusable, full-size
		// window with a background drawable lets the mask layer cover the whole screen.
		pop = new PopupWindow(context)
		{
			public void dismiss()
			{
				super.dismiss();
			}
		};
		pop.setWidth(LayoutParams.MATCH_PARENT);
		pop.setHeight(LayoutParams.MATCH_PARENT);
		pop.setBackgroundDrawable(new BitmapDrawable());
		pop.setFocusable(true);
		pop.setOutsideTouchable(false);
		pop.setTouchable(true);
		pop.setContentView(popView);

		mask.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v)
			{
				pop.dismiss();
				ll_popup.clearAnimation();
			}
		});
		cancel.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v)
			{
				pop.dismiss();
				ll_popup.clearAnimation();
			}
		});
	}




	/**
	 * Builds the logistics popup the same way. Its text is filled in just before each show, in the
	 * adapter callback.
	 */
	private void initWuliuPop()
	{
		wuliupop = new PopupWindow(context);
		wuliupopView = getLayoutInflater().inflate(R.layout.item_wuliu_pop, null);
		RelativeLayout layout = (RelativeLayout) wuliupopView.findViewById(R.id.wuliu_parent_pop);
		View mask = wuliupopView.findViewById(R.id.wuliu_pop_mask);
		ll_wuliu_pop = (RelativeLayout) wuliupopView.findViewById(R.id.wuliu_pop_mainlay);
		wuliuMain = (TextView) wuliupopView.findViewById(R.id.wuliu_pop_main);
		TextView copyButton = (TextView) wuliupopView.findViewById(R.id.wuliu_pop_copy);
		// Copies whatever logistics text was shown last, confirms with a toast, then closes the
		// popup.
		copyButton.setOnClickListener(new OnClickListener() {
			@SuppressWarnings("deprecation")
			@Override
			public void onClick(View v)
			{
				// Uses the older android.text ClipboardManager, hence the deprecation suppression
				// above.
				ClipboardManager cmb = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
				cmb.setText(wuliu);
				Utils.showToastCenter(context, "已复制到粘贴板");
				wuliupop.dismiss();
				ll_wuliu_pop.clearAnimation();
			}
		});

		wuliupop = new PopupWindow(context)
		{
			public void dismiss()
			{
				super.dismiss();
			}
		};
		wuliupop.setWidth(LayoutParams.MATCH_PARENT);
		wuliupop.setHeight(LayoutParams.MATCH_PARENT);
		wuliupop.setBackgroundDrawable(new BitmapDrawable());
		wuliupop.setFocusable(true);
		wuliupop.setOutsideTouchable(false);
		wuliupop.setTouchable(true);
		wuliupop.setContentView(wuliupopView);

		mask.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v)
			{
				wuliupop.dismiss();
				ll_wuliu_pop.clearAnimation();
			}
		});
	}

	/**
	 * Shows the express company name from Utils.getExpress(wuliuid) on the first line and the
	 * logistics text on the second, then slides the popup in at the screen centre.
	 */
	@Override
	public void onclick(int position, int shoppintcartid, String wuliu, int wuliuid)
	{
		this.wuliu = wuliu;
		wuliuMain.setText(Utils.getExpress(wuliuid) + "\n" + wuliu);
		ll_wuliu_pop.startAnimation(AnimationUtils.loadAnimation(context, R.anim.activity_translate_in));
		wuliupop.showAtLocation(parentView, Gravity.CENTER, 0, 0);
	}


	@Override
	public void onClick(View view)
	{
		switch (view.getId())
		{
			case R.id.order_way_zhifubao:
				// Images swap only when the selection actually changes, so tapping the chosen
				// channel again does nothing.
				if (payAction != 1)
				{
					alipayLay.setImageResource(R.mipmap.order_zhifubaozhifushi);
					wxpayLay.setImageResource(R.mipmap.order_weixinzhifuhuisekuang);
					payAction = 1;
				}
				break;
			case R.id.order_way_weixin:
				if (payAction != 2)
				{
					alipayLay.setImageResource(R.mipmap.order_zhifubaozhifushihuise);
					wxpayLay.setImageResource(R.mipmap.order_weixinzhifuhuisekuangxuanzhong);
					payAction = 2;
				}
				break;
			// Disables the confirm bar until the server answers so a second tap cannot start
			// another request. Both branches of done re-enable it.
			case R.id.trade_confrim_downlay:// 确认支付
				view.setClickable(false);
				TuSdk.messageHub().setStatus(context, "加载中");
				// Drops any pending request tagged with this activity's simple name, the same tag
				// given to getPingppMsg below, so at most one charge request is outstanding.
				UserContext.getInstance().getmRequestQueue().cancelAll(context.getClass().getSimpleName());
				String payway = "";
				// payAction is only ever set to 1 or 2, so payway always becomes one of the two
				// channel strings.
				switch (payAction)
				{
					case 1:
						payway = "alipay";
						break;
					case 2:
						payway = "wx";
						break;
				}
				TradeRequest.getInstance().getPingppMsg(payway, String.valueOf(order.getId()), new TradeInterface.OnGetPayInfoListener() {
					@Override
					public void done(String msg, VolleyError error)
					{
						TuSdk.messageHub().dismissRightNow();
						view.setClickable(true);
						if (error == null)
						{
							// The server reply is passed unchanged to Pingpp, which opens the
							// payment UI and reports back through onActivityResult under
							// Pingpp.REQUEST_CODE_PAYMENT.
							Pingpp.createPayment(OrderDetailActivity.this, msg);
						}
						else
						{
							Utils.showToastCenter(context, Utils.getVolleyErrMsg(error));
						}
					}
				}, context.getClass().getSimpleName());
				break;

		}

	}

	/**
	 * Handles the bottom bar actions: 1 opens the payment popup, 2 cancels the order, 3 confirms
	 * receipt, and 4 opens customer service.
	 */
	private void onclick(int action, View view)
	{
		switch (action)
		{
			case 1:// 去支付
				ll_popup.startAnimation(AnimationUtils.loadAnimation(context, R.anim.activity_translate_in));
				pop.showAtLocation(parentView, Gravity.CENTER, 0, 0);
				break;
			case 2:// 取消订单
				// The server call is made only after the user picks the confirm option in the
				// dialog. Choosing cancel does nothing.
				MyDialog.showAlertView(this, 0, "是否取消订单?", null, "取消", new String[] { "确认" }, new MyDialog.OnAlertViewClickListener() {
					@Override
					public void confirm(String result)
					{
						TradeRequest.getInstance().postCancelOrder("" + order.getId(), new HttpInterface.onFeedBackListener() {
							@Override
							public void onFeedBackDone(boolean success, VolleyError error)
							{
								// An error, or a reply with success false, leaves the screen as it
								// is with no message.
								if (error == null)
								{
									if (success)
									{
										// The caller gets RESULT_OK with its row index only if it
										// passed one. The activity finishes on success either way.
										if (position >= 0)
										{
											Intent intent = new Intent();
											intent.putExtra("position", position);
											setResult(RESULT_OK, intent);
										}
										finish();
									}
								}
							}

						}, getClass().getSimpleName());
					}

					@Override
					public void cancel()
					{
					}
				});

				break;
			case 3:// 确认收货
				MyDialog.showAlertView(this, 0, "是否确认收货?", null, "取消", new String[] { "确认" }, new MyDialog.OnAlertViewClickListener() {
					@Override
					public void confirm(String result)
					{
						TradeRequest.getInstance().postConfirmReceipt("" + order.getId(), new HttpInterface.onFeedBackListener() {
							@Override
							public void onFeedBackDone(boolean success, VolleyError error)
							{
								if (error == null)
								{
									if (success)
									{
										// The state is updated locally instead of reloading the
										// order, and initData then redraws the bottom bar as
										// completed (state 5).
										order.setState(5);
										initData();
									}

								}
							}

						}, getClass().getSimpleName());
					}

					@Override
					public void cancel()
					{
					}
				});
				break;
			case 4:// 客服
				// The summary has the order number and status, then the payment time for paid
				// orders only, then the address. For example, an unpaid order yields three lines:
				// number, "未支付" status, address.
				StringBuilder sb = new StringBuilder();
				sb.append("订单号:" + order.getOid() + "\n状态:");
				if (!order.isPaid())
				{
					sb.append("未支付");
				}
				else
				{
					switch (order.getState())
					{
						case 0:
							sb.append("待发货");
							break;
						case 1:
							sb.append("已发货");
							break;
						case 2:
							sb.append("售后处理中");
							break;
						case 3:
							sb.append("退款中");
							break;
						case 4:
							sb.append("已退款");
							break;
						case 5:
							sb.append("已完成");
							break;
					}
					sb.append("\n支付时间:" + Utils.getOrderListForKefuDate(order.getPaid_at()));
				}
				sb.append("\n" + order.getAddress());

				TextMessage msg = TextMessage.obtain(sb.toString());
				// Opens the customer service chat screen and sends the summary as a text message
				// into that conversation. The send callbacks are empty, so the result of the send
				// is not acted on.
				Message message = Message.obtain("KEFU_ID_PLACEHOLDER", Conversation.ConversationType.CUSTOMER_SERVICE, msg);
				RongIM.getInstance().startCustomerServiceChat(context, "KEFU_ID_PLACEHOLDER", "客服");
				RongIMClient.getInstance().sendMessage(message, null, null, new RongIMClient.SendImageMessageCallback() {
					@Override
					public void onAttached(Message message)
					{
					}

					@Override
					public void onError(Message message, RongIMClient.ErrorCode errorCode)
					{
					}

					@Override
					public void onSuccess(Message message)
					{
					}

					@Override
					public void onProgress(Message message, int progress)
					{
					}
				});
				break;
		}

	}

	/**
	 * Resume and pause are reported to MobclickAgent in pairs so the analytics session covers the
	 * time this screen is visible.
	 */
	public void onResume()
	{
		super.onResume();
		MobclickAgent.onResume(this);
	}

	public void onPause()
	{
		super.onPause();
		MobclickAgent.onPause(this);
	}

	/**
	 * Only payment results with RESULT_OK are handled. The result string is "success", "fail",
	 * "cancel" or "invalid", and each of the last three shows its own error hint.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		// 支付页面返回处理
		if (requestCode == Pingpp.REQUEST_CODE_PAYMENT)
		{
			if (resultCode == RESULT_OK)
			{
				String result = data.getExtras().getString("pay_result");
				/* 错误信息 */
				 String errorMsg = data.getExtras().getString("error_msg");
				 String extraMsg = data.getExtras().getString("extra_msg");
				 if ("success".equals(result))
				 {
					 // 友盟统计
					 if (UserContext.getInstance().getIslogin())
					 {
						 // The "buygood" event records the user as "id-nickname" and the purchase
						 // as "goodId-goodsName-normName", all taken from the first cart item
						 // only.
						 HashMap<String, String> map = new HashMap<String, String>();
						 map.put("uid", UserContext.getInstance().getCurrentUser().getId() + "-" + UserContext.getInstance().getCurrentUser().getNickname());
						 map.put("gid", order.getShoppingcarts().get(0).getGoodId() + "-" + order.getShoppingcarts().get(0).getGoods().getName() + "-" + order.getShoppingcarts().get(0).getNorms().getName());
						 MobclickAgent.onEvent(context, "buygood", map);
					 }
					 else
					 {
						 // Logged-out buyers are recorded under one fixed label instead of an id.
						 HashMap<String, String> map = new HashMap<String, String>();
						 map.put("uid", "未登录用户");
						 map.put("gid", order.getShoppingcarts().get(0).getGoodId() + "-" + order.getShoppingcarts().get(0).getGoods().getName() + "-" + order.getShoppingcarts().get(0).getNorms().getName());
						 MobclickAgent.onEvent(context, "buygood", map);
					 }
					 // After a successful payment the popup closes, the order is marked paid
					 // locally, and initData switches the screen to the paid layout.
					 pop.dismiss();
					 ll_popup.clearAnimation();
					 order.setPaid(true);
					 initData();
				 }
				if ("fail".equals(result))
				{
					TuSdk.messageHub().showError(context, "支付失败");
				}
				if ("cancel".equals(result))
				{
					TuSdk.messageHub().showError(context, "支付取消");
				}
				if ("invalid".equals(result))
				{
					TuSdk.messageHub().showError(context, "支付插件不可用");
				}

			}

		}
	}



}
