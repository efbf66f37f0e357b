/*
 * Shows the user's orders in a pull-to-refresh list that loads more rows as it scrolls, filtered
 * by one of four tabs, and lets the user pay, cancel or confirm receipt of an order, or send an
 * order summary to customer service. onCreate wires up the list, tabs and payment popup, then
 * fetches page 1 for the current tab. onLoad appends later pages, and refreshing starts again from
 * page 1 with a cleared list. The fields `list`, `page` and `action` hold the shared state, and
 * `payPosition` and `orderid` carry the chosen unpaid order from the row button to the pay button
 * and on to onActivityResult. Payment hands a server-issued charge to Pingpp, whose result comes
 * back through onActivityResult.
 */
package com.evsara.zhongcaomei.trade;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.evsara.zhongcaomei.R;
import com.evsara.zhongcaomei.UserContext;
import com.evsara.zhongcaomei.model.Order;
import com.evsara.zhongcaomei.mywidget.AutoLoadListView;
import com.evsara.zhongcaomei.mywidget.MyDialog;
import com.evsara.zhongcaomei.mywidget.circlerefresh.CircleRefreshLayout;
import com.evsara.zhongcaomei.mywidget.trade_widget.TradeTopBar;
import com.evsara.zhongcaomei.trade.adapter.OrderListAdapter;
import com.evsara.zhongcaomei.trade.request.TradeInterface;
import com.evsara.zhongcaomei.trade.request.TradeRequest;
import com.evsara.zhongcaomei.utils.Utils;
import com.evsara.zhongcaomei.utils.base.BaseActivity;
import com.evsara.zhongcaomei.utils.base.Loge;
import com.evsara.zhongcaomei.utils.filetool.HttpInterface;
import com.pingplusplus.android.Pingpp;
import com.umeng.analytics.MobclickAgent;

import io.rong.imkit.RongIM;
import io.rong.imlib.RongIMClient;
import io.rong.imlib.model.Conversation;
import io.rong.imlib.model.Message;
import io.rong.message.TextMessage;

import java.util.ArrayList;
import java.util.List;

import org.lasque.tusdk.core.TuSdk;

public class OrderListActivity extends BaseActivity implements AdapterView.OnItemClickListener, AutoLoadListView.OnLoadListener,OrderListAdapter.OnAdapterClickListener,View.OnClickListener,CircleRefreshLayout.OnCircleRefreshListener {
	
	
	private TradeTopBar topBar;
	private AutoLoadListView listView;
	private OrderListAdapter adapter;
	private Context context;
	private TextView emptyView;
	/**
	 * The single list behind the adapter: paging appends to it, refreshing clears it, and each
	 * change hands this same instance to adapter.setList. Row positions from the adapter and list
	 * view index into it.
	 */
	private List<Order> list = new ArrayList<Order>();
	/**
	 * The 1-based page sent to getOrders. onLoad increments it before fetching, and refreshing
	 * resets it to 1.
	 */
	int page =1;
	private RelativeLayout ll_popup;
	private PopupWindow pop = null;
	private LinearLayout allLay,unpayLay,payedLay,doneLay;
	private TextView allView,unpayView,payedView,doneView;
	private TextView allXian,unpayXian,payedXian,doneXian;
	private CircleRefreshLayout refreshLayout;
	/**
	 * The current tab, from 1 to 4. onClick maps the values to allLay, unpayLay, payedLay and
	 * doneLay, and the value is sent to getOrders as the filter and to setindicor.
	 */
	private int action = 1;
	/**
	 * The index in list of the order whose payment popup was opened, read in onActivityResult to
	 * mark that row paid.
	 */
	private int payPosition;
	private View kefuLay;
	private View popView,parentView;
	private ImageView wxpayLay;
	private ImageView alipayLay;
	// 1 = alipay, 2 = wx
	int payAction = 1;
	/**
	 * The request code for OrderDetailActivity, which tells its result apart from
	 * Pingpp.REQUEST_CODE_PAYMENT in onActivityResult.
	 */
	private static int ORDERDETAIL =1100; 
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		context = this;
		UserContext.getInstance().addToGoodActivitys(this);
		parentView = getLayoutInflater().inflate(R.layout.order_list_main, null);
		setContentView(parentView);
		topBar = (TradeTopBar) parentView.findViewById(R.id.tradetopbar);
		topBar.setTitle("我的订单");
		listView = (AutoLoadListView) parentView.findViewById(R.id.listview);
		refreshLayout = (CircleRefreshLayout) parentView.findViewById(R.id.refresh_layout);
		refreshLayout.setOnRefreshListener(this);
		adapter = new OrderListAdapter(context);
		adapter.setOnAdapterClickListener(this);
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(this);
		listView.setOnLoadListener(this);
		emptyView = (TextView) parentView.findViewById(R.id.emptyview);
		// initView looks up the tabs in parentView, so it must run after the layout is inflated.
		// Its setindicor(1) matches the starting value of action.
		initView();
		initPop();
		initData(action);
		
	}

	private void initView() {
		allLay = (LinearLayout) parentView.findViewById(R.id.msg_mid_lay_all);
		allView = (TextView) parentView.findViewById(R.id.msg_mid_all);
		allXian = (TextView) parentView.findViewById(R.id.msg_mid_all_xian);
		allLay.setOnClickListener(this);
		unpayLay = (LinearLayout) parentView.findViewById(R.id.msg_mid_lay_unpay);
		unpayView = (TextView) parentView.findViewById(R.id.msg_mid_unpay);
		unpayXian = (TextView) parentView.findViewById(R.id.msg_mid_unpay_xian);
		unpayLay.setOnClickListener(this);
		payedLay = (LinearLayout) parentView.findViewById(R.id.msg_mid_lay_payed);
		payedView = (TextView) parentView.findViewById(R.id.msg_mid_payed);
		payedXian = (TextView) parentView.findViewById(R.id.msg_mid_payed_xian);
		payedLay.setOnClickListener(this);
		doneLay = (LinearLayout) parentView.findViewById(R.id.msg_mid_lay_done);
		doneView = (TextView) parentView.findViewById(R.id.msg_mid_done);
		doneXian = (TextView) parentView.findViewById(R.id.msg_mid_done_xian);
		doneLay.setOnClickListener(this);
		setindicor(1);
		
	}
	/**
	 * Highlights one tab. hideAll first gives all four tabs the msg_title colour and hides their
	 * underlines, then the chosen tab gets index_pink and a visible underline. A value outside 1
	 * to 4 leaves no tab highlighted.
	 */
	private void setindicor(int action){
		hideAll();
		switch (action) {
		case 1:
			allView.setTextColor(getResources().getColor(R.color.index_pink));
			allXian.setVisibility(View.VISIBLE);
			break;
		case 2:
			unpayView.setTextColor(getResources().getColor(R.color.index_pink));
			unpayXian.setVisibility(View.VISIBLE);
			break;
		case 3:
			payedView.setTextColor(getResources().getColor(R.color.index_pink));
			payedXian.setVisibility(View.VISIBLE);
			break;
		case 4:
			doneView.setTextColor(getResources().getColor(R.color.index_pink));
			doneXian.setVisibility(View.VISIBLE);
			break;

		default:
			break;
		}
	}
	private void hideAll(){
		allView.setTextColor(getResources().getColor(R.color.msg_title));
		// INVISIBLE rather than GONE keeps each underline's layout space, so switching tabs does
		// not shift the row.
		allXian.setVisibility(View.INVISIBLE);
		unpayView.setTextColor(getResources().getColor(R.color.msg_title));
		unpayXian.setVisibility(View.INVISIBLE);
		payedView.setTextColor(getResources().getColor(R.color.msg_title));
		payedXian.setVisibility(View.INVISIBLE);
		doneView.setTextColor(getResources().getColor(R.color.msg_title));
		doneXian.setVisibility(View.INVISIBLE);
	}
	/**
	 * Fetches `page` for the given tab and appends the result to list. It serves both the first
	 * load and onLoad, and unlike refreshing it never clears list and never hides the empty view.
	 */
	private void initData(int action){
		TradeRequest.getInstance().getOrders(action, page,new TradeInterface.OnGetOrdersListener() {

			@Override
			public void done(List<Order> orders, VolleyError error) {
				// A page counts as loaded only when it is non-null, has no error and holds at
				// least one order. setResultSize gets the size of this page alone, not the total.
				if(orders!=null&&error ==null&&orders.size()>0){
					list.addAll(orders);
					adapter.setList(list);
					listView.onLoadComplete();
					listView.setResultSize(orders.size());
					
				}else{
					// An empty or failed response shows the empty view only on the first page. On
					// later pages the rows already loaded stay and loading ends.
					listView.onLoadComplete();
					listView.setResultSize(0);
					if(page == 1){
						// The whole refresh layout is hidden here, and only the success branch of
						// refreshing makes it visible again.
						refreshLayout.setVisibility(View.GONE);
						emptyView.setVisibility(View.VISIBLE);
					}
				}
			}
		}, getClass().getSimpleName());
		
	}
	/**
	 * Builds the full-screen payment popup. The pay button and both payment-method icons are
	 * handled by this activity's onClick. The mask and the close icon dismiss the popup and clear
	 * the slide-in animation that onclick starts on ll_popup.
	 */
	private void initPop() {
		pop = new PopupWindow(context);
		popView = getLayoutInflater().inflate(
				R.layout.item_trade_pay_pop, null);
		RelativeLayout layout=(RelativeLayout)popView.findViewById(R.id.trade_parent_pop);
		View mask = popView.findViewById(R.id.trade_pop_maskBg);
		ll_popup= (RelativeLayout) popView.findViewById(R.id.trade_pop_mainlay);


		
		ImageView cancel = (ImageView) popView.findViewById(R.id.trade_pop_guanbi);
		alipayLay = (ImageView) popView.findViewById(R.id.order_way_zhifubao);
		wxpayLay = (ImageView) popView.findViewById(R.id.order_way_weixin);
		RelativeLayout payLay = (RelativeLayout) popView.findViewById(R.id.trade_confrim_downlay);
		payLay.setOnClickListener(this);
		alipayLay.setOnClickListener(this);
		wxpayLay.setOnClickListener(this);
	
		pop = new PopupWindow(context) {

			@Override
			public void dismiss() {

				super.dismiss();
			}
		};
		pop.setWidth(LayoutParams.MATCH_PARENT);
		pop.setHeight(LayoutParams.MATCH_PARENT);
		// A non-null background lets the focusable popup be closed with the back key on older
		// platform versions.
		pop.setBackgroundDrawable(new BitmapDrawable());
		pop.setFocusable(true);
		// Touches outside the popup are not used to close it; the full-screen mask view does that
		// instead.
		pop.setOutsideTouchable(false);
		pop.setTouchable(true);
		pop.setContentView(popView);
		mask.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				pop.dismiss();
				ll_popup.clearAnimation();
			}
		});
		cancel.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				pop.dismiss();
				ll_popup.clearAnimation();
				
			}
		});
	
	}


	@Override
	public void completeRefresh() {
		
	}
	@Override
	public void onLoad() {
		// A scroll to the end fetches the next page for the same tab and appends it.
		page++;
		initData(action);
	}
	
	@Override
	public void refreshing() {
		page = 1;
		list.clear();
		TradeRequest.getInstance().getOrders(action, page, new TradeInterface.OnGetOrdersListener() {

			@Override
			public void done(List<Order> orders, VolleyError error) {
				if(refreshLayout != null){
					// Stops the refresh spinner whether the request succeeded or not.
					refreshLayout.finishRefreshing();
				}
				if(orders!=null&&error ==null&&orders.size()>0){
					// Undoes the hidden refresh layout and visible empty view that initData may
					// have set on an empty first page.
					refreshLayout.setVisibility(View.VISIBLE);
					emptyView.setVisibility(View.GONE);
					list.addAll(orders);
					adapter.setList(list);
					listView.onLoadComplete();
					listView.setResultSize(orders.size());
				}else{
					// On an empty or failed reload the adapter gets a new empty list. Because list
					// was already cleared, the screen then matches list. The refresh layout's
					// visibility is left unchanged here.
					adapter.setList(new ArrayList<Order>());
					if(page == 1){
						emptyView.setVisibility(View.VISIBLE);
					}
				}
			}
		},getClass().getSimpleName());
		
	}

	@Override
	public void onClick(View v) {
		// Handles the customer-service entry, the two payment-method icons, the pay button and the
		// four tabs.
		switch (v.getId()) {
		case R.id.orderlist_kefuLay:
			RongIM.getInstance().startCustomerServiceChat(context, "KEFU_ID_PLACEHOLDER", "客服");
			RongIMClient.getInstance().switchToHumanMode("KEFU_ID_PLACEHOLDER");
			break;
		case R.id.order_way_zhifubao:
			// The icons are swapped only when the method actually changes, which keeps payAction
			// in step with the highlighted icon.
			if(payAction!=1){
				alipayLay.setImageResource(R.mipmap.order_zhifubaozhifushi);
				wxpayLay.setImageResource(R.mipmap.order_weixinzhifuhuisekuang);
				payAction = 1;
				
			}
			break;
		case R.id.order_way_weixin:
			if(payAction!=2){
				alipayLay.setImageResource(R.mipmap.order_zhifubaozhifushihuise);
				wxpayLay.setImageResource(R.mipmap.order_weixinzhifuhuisekuangxuanzhong);
				payAction = 2;
			}
			break;
		case R.id.trade_confrim_downlay:
			// The pay button stops taking taps while the charge request runs, and
			// Utils.dismissDialog receives the button together with the outcome.
			v.setClickable(false);
			TuSdk.messageHub().setStatus(context, "加载中");
			// payAction is only ever set to 1 or 2, so payway becomes "alipay" or "wx", the
			// channel names sent with the charge request.
			String payway ="";
			switch (payAction) {
			case 1:
				payway = "alipay";
				break;
			case 2:
				payway = "wx";
				break;

			}


			// orderid was set when onclick opened the popup. The returned charge string goes to
			// Pingpp.createPayment, and the payment result comes back through onActivityResult
			// under REQUEST_CODE_PAYMENT.
			TradeRequest.getInstance().getPingppMsg(payway,orderid,new TradeInterface.OnGetPayInfoListener(){

				@Override
				public void done(String msg, VolleyError error) {
					Utils.dismissDialog(context,error==null,error==null?"成功":"失败",v);
					if(error==null){
						Pingpp.createPayment(OrderListActivity.this,msg);
					}
				
				}}, getClass().getSimpleName());
			
			break;
		case R.id.msg_mid_lay_all:
			// Tapping the tab that is already selected does nothing. Any other tab sets action,
			// moves the highlight and reloads page 1 through refreshing.
			if(action !=1){
				action = 1;
				setindicor(action);
				refreshing();
			}
			break;
		case R.id.msg_mid_lay_unpay:
			if(action !=2){
				action = 2;
				setindicor(action);
				refreshing();
			}
			break;
		case R.id.msg_mid_lay_payed:
			if(action !=3){
				action = 3;
				setindicor(action);
				refreshing();
			}
			break;
		case R.id.msg_mid_lay_done:
			if(action !=4){
				action = 4;
				setindicor(action);
				refreshing();
			}
			break;
			
		default:
			break;
		}
	}
	private String orderid;
	@Override
	public void onclick(int action, int position,View view) {
		switch (action) {
		case 1:
			// Only unpaid orders open the payment popup; for paid orders this button does nothing.
			if(!list.get(position).isPaid()){
				payPosition = position;
				orderid = ""+list.get(position).getId();
				ll_popup.startAnimation(AnimationUtils.loadAnimation(context, R.anim.activity_translate_in));
				pop.showAtLocation(parentView,Gravity.CENTER,0,0);
			}
			
		
			
			break;
		case 2:
			MyDialog.showAlertView(OrderListActivity.this, 0, "是否取消订单?", null, "取消", new String[] { "确认"},
					new MyDialog.OnAlertViewClickListener() {

						@Override
						public void confirm(String result) {
							// After the user confirms and the server reports success, the row at
							// the captured position is removed locally without a reload.
							TradeRequest.getInstance().postCancelOrder(list.get(position).getId()+"", new HttpInterface.onFeedBackListener() {
								
								@Override
								public void onFeedBackDone(boolean success, VolleyError error) {
									if(error == null && success){
										list.remove(position);
										adapter.setList(list);
									}
								}
							}, getClass().getSimpleName());
						}

						@Override
						public void cancel() {
						}
					});
			
			break;
		case 3:
			MyDialog.showAlertView(OrderListActivity.this, 0, "是否确认收货?", null, "取消", new String[] { "确认"},
					new MyDialog.OnAlertViewClickListener() {

						@Override
						public void confirm(String result) {
							TradeRequest.getInstance().postConfirmReceipt(list.get(position).getId()+"", new HttpInterface.onFeedBackListener() {
								
								@Override
								public void onFeedBackDone(boolean success, VolleyError error) {
									if(error == null && success){
										// A confirmed receipt sets state 5 locally, which case 4's
										// summary labels as 已完成.
										list.get(position).setState(5);
										adapter.setList(list);
									}
								}
							}, getClass().getSimpleName());
						}

						@Override
						public void cancel() {
						}
					});
			
			break;
		case 4:
			StringBuilder sb = new StringBuilder();
			// The summary holds the order number, the status, the pay time for paid orders only,
			// and the address. For example, an unpaid order gives "订单号:<oid>\n状态:未支付\n<address>".
			sb.append("订单号:"+list.get(position).getOid()+"\n状态:");
			if(!list.get(position).isPaid()){
				sb.append("未支付");
			}else{
				// Paid orders get a label for states 0 to 5; any other state adds no label.
				switch (list.get(position).getState()) {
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
				default:
					break;
				}
				sb.append("\n支付时间:"+Utils.getOrderListForKefuDate(list.get(position).getPaid_at()));
			}
			sb.append("\n"+list.get(position).getAddress());
			TextMessage msg = TextMessage.obtain(sb.toString());
			// The message goes to the same customer-service id the chat is opened with, and the
			// chat is started before sending. The empty callbacks mean the send outcome is not
			// acted on.
			Message message = Message.obtain("KEFU_ID_PLACEHOLDER", Conversation.ConversationType.CUSTOMER_SERVICE, msg);
			RongIM.getInstance().startCustomerServiceChat(context, "KEFU_ID_PLACEHOLDER", "客服");
			RongIMClient.getInstance().sendMessage(message, null, null, new RongIMClient.SendImageMessageCallback() {
				@Override
				public void onAttached(io.rong.imlib.model.Message message) {

				}

				@Override
				public void onError(io.rong.imlib.model.Message message, RongIMClient.ErrorCode errorCode) {

				}

				@Override
				public void onSuccess(io.rong.imlib.model.Message message) {

				}

				@Override
				public void onProgress(io.rong.imlib.model.Message message, int progress) {

				}
			});
			break;
		default:
			break;
		}
		
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {

		// The "pay_result" extra is compared with success, fail, cancel and invalid, and each
		// shows its own message. Only success closes the popup and changes the order.
		if (requestCode == Pingpp.REQUEST_CODE_PAYMENT) {
			if (resultCode == RESULT_OK) {
				String result = data.getExtras().getString("pay_result");
				data.getExtras().getString("error_msg");
				data.getExtras().getString("extra_msg");
				if("success".equals(result)){
					TuSdk.messageHub().showSuccess(context, "支付成功");
					TuSdk.messageHub().dismissRightNow();
					pop.dismiss();
					ll_popup.clearAnimation();
					// A successful payment marks the order paid with state 0. The customer-service
					// summary prints paid orders with their state label and pay time.
					list.get(payPosition).setState(0);
					list.get(payPosition).setPaid(true);
					
					adapter.setList(list);
					
				}
				if("fail".equals(result)){
					TuSdk.messageHub().showError(context, "支付失败");
					TuSdk.messageHub().dismissRightNow();
					
				}
				if("cancel".equals(result)){
					TuSdk.messageHub().showError(context, "取消支付");
					TuSdk.messageHub().dismissRightNow(); 
				}
				if("invalid".equals(result)){
					TuSdk.messageHub().showError(context, "支付插件未安装");
					TuSdk.messageHub().dismissRightNow();
					
				}

			}
		}
		// A non-negative position returned from the detail screen drops that row from list; a
		// negative one leaves the list as it is.
		if(requestCode == OrderListActivity.ORDERDETAIL){
			if(resultCode==RESULT_OK){
				int position = data.getExtras().getInt("position");
				Loge.i("TAG", "-->"+"position "+position);
				if(position>=0){
					
					Loge.i("TAG", "-->"+"position2 "+position+" "+list.size());
					list.remove(position);
					Loge.i("TAG", "-->"+"position3 "+position+" "+list.size());
					adapter.setList(list);
					
				}
			}
		}

	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		Intent intent = new Intent();
		// The Order itself goes into the intent under "orderjson", and its index goes under
		// "position" so that the detail screen can send it back.
		intent.putExtra("orderjson",list.get(position));
		intent.putExtra("position",position);
		intent.setClass(context, OrderDetailActivity.class);
		startActivityForResult(intent,OrderListActivity.ORDERDETAIL);
	}
	@Override
	public void onResume() {
		super.onResume();
		// The Umeng session tracking calls in onResume and onPause are paired.
		MobclickAgent.onResume(this);
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}
}
