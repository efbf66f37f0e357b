/*
 * Shows the user's shopping cart as a paged list, keeps running totals for the selected lines, and
 * hands those lines to the order-confirmation screen. The adapter reports two kinds of events
 * back: per-line selection toggles, which adjust count, price and shipment step by step, and
 * per-line actions, which save an edited line, open a popup to pick another norm, or delete a line
 * after confirmation. Selected lines live in the shared UserContext.MyShoppingcasrts list, which
 * is cleared on create and restart and rebuilt by refreshData and the choose-all toggle. The
 * goodids map makes a good's shipment count once, however many of its lines are selected. The
 * popup's confirm button writes chooseNorm back into the line at editposition, which the action
 * handler set before opening it.
 */
package com.evsara.zhongcaomei.trade;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.facebook.drawee.view.SimpleDraweeView;
import com.evsara.zhongcaomei.R;
import com.evsara.zhongcaomei.UserContext;
import com.evsara.zhongcaomei.model.Norms;
import com.evsara.zhongcaomei.model.Order;
import com.evsara.zhongcaomei.model.Shoppingcart;
import com.evsara.zhongcaomei.mywidget.AutoLoadListView;
import com.evsara.zhongcaomei.mywidget.FlowLayout;
import com.evsara.zhongcaomei.mywidget.MyDialog;
import com.evsara.zhongcaomei.mywidget.trade_widget.TradeTopBar;
import com.evsara.zhongcaomei.trade.adapter.ShoppingcartlAdapter;
import com.evsara.zhongcaomei.trade.request.TradeInterface;
import com.evsara.zhongcaomei.trade.request.TradeRequest;
import com.evsara.zhongcaomei.utils.InterfaceUri;
import com.evsara.zhongcaomei.utils.Utils;
import com.evsara.zhongcaomei.utils.base.BaseActivity;
import com.evsara.zhongcaomei.utils.base.Loge;
import com.evsara.zhongcaomei.utils.filetool.HttpInterface;
import com.nineoldandroids.animation.AnimatorSet;
import com.nineoldandroids.animation.ObjectAnimator;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Besides the adapter callbacks, this activity is the click listener for the checkout button, the
 * choose-all row and the popup's confirm button, all dispatched by view id in onClick.
 */
public class ShoppingCartActivity extends BaseActivity implements AutoLoadListView.OnLoadListener, ShoppingcartlAdapter.OnChooseClickListener, View.OnClickListener,
		ShoppingcartlAdapter.OnShoppingcartAdapterClickListener {
	/**
	 * Root of the screen layout, also used as the anchor when the norm popup is shown.
	 */
	private View parentView;
	private Context context;
	private AutoLoadListView listView;
	private ShoppingcartlAdapter adapter;
	/**
	 * Grows page by page; adapter positions index straight into it, and only a reload of page 1
	 * empties it.
	 */
	private List<Shoppingcart> shoppingcarts = new ArrayList<>();// 所有的购物车商品，包括选中和没有选中
	/**
	 * One-based page number, raised by onLoad and lowered again when that page fails to load.
	 */
	private int page = 1;
	/**
	 * priceall, countall and yunfeiall describe only the selected lines and must be reset together
	 * whenever the selection is rebuilt.
	 */
	private double priceall = 0;
	private int countall = 0;
	private double yunfeiall = 0;
	/**
	 * Maps a good id to how many of its lines are selected; a key's presence means that good's
	 * shipment is already in yunfeiall.
	 */
	private HashMap<Integer, Integer> goodids = new HashMap<>();// 计算选中物品对应的运费
	private boolean ischooseall = false;
	private TextView countView, kucunView, popPrice, priceAll;
	private ImageView jianView, jiaView, chooseAll;
	private TextView confirmButton, popconfirm;
	private TradeTopBar topBar;
	/**
	 * editposition and editview are set on every adapter click. The popup confirm reads them
	 * later, not the position captured at click time.
	 */
	private int editposition;
	private View editview;
	private LinearLayout chooseAllLay;
	/**
	 * Set either when initTag finds the line's current norm or when the user taps a tag; the popup
	 * confirm reads it.
	 */
	Norms chooseNorm;

	/// PopPost操作部分
	private SimpleDraweeView popPic;
	private RelativeLayout ll_popup;
	private PopupWindow pop = null;
	private View popView;
	private FlowLayout popflowlayout;
	/**
	 * Tags currently in the flow layout, kept so clearText can reset every one before a new tag is
	 * highlighted.
	 */
	private List<TextView> textViews = new ArrayList<>();

	/**
	 * One margin object, converted from dp, shared by every tag added in initTag.
	 */
	private ViewGroup.MarginLayoutParams lp;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		UserContext.getInstance().addToGoodActivitys(this);
		context = this;
		parentView = getLayoutInflater().inflate(R.layout.shoppingcart_main, null);
		setContentView(parentView);
		topBar = (TradeTopBar) parentView.findViewById(R.id.tradetopbar);
		topBar.setTitle("我的购物车");
		// A new screen starts with nothing selected, matching totals that start at zero.
		UserContext.getInstance().MyShoppingcasrts.clear();
		listView = (AutoLoadListView) parentView.findViewById(R.id.shoppingcart_listview);
		adapter = new ShoppingcartlAdapter(context);
		adapter.setListener(this);
		adapter.setActionListener(this);
		listView.setAdapter(adapter);
		listView.setOnLoadListener(this);

		confirmButton = (TextView) parentView.findViewById(R.id.trade_buylay_buybutton);
		confirmButton.setOnClickListener(this);

		priceAll = (TextView) parentView.findViewById(R.id.order_bottom_num);
		chooseAll = (ImageView) parentView.findViewById(R.id.father_gouxuan);
		chooseAllLay = (LinearLayout) parentView.findViewById(R.id.shoppingcart_choosealllay);
		chooseAllLay.setOnClickListener(this);

		lp = new ViewGroup.MarginLayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		lp.leftMargin = Utils.dip2px(this, 6);
		lp.rightMargin = Utils.dip2px(this, 6);
		lp.topMargin = Utils.dip2px(this, 5);
		lp.bottomMargin = Utils.dip2px(this, 5);

		// The popup views must exist before any action 4 fills them through initpopData.
		initPop();
		initData();
	}

	/**
	 * Loads the current page and appends it, so calling it with page 1 is a full reload and with a
	 * higher page is a "load more".
	 */
	private void initData() {
		if (page == 1)
			shoppingcarts.clear();
		TradeRequest.getInstance().getShoppingcarts(page, new TradeInterface.OnGetShoppingcartsListener() {
			@Override
			public void done(List<Shoppingcart> shoppingcartsm, VolleyError error) {
				// The adapter gets the whole accumulated list, while the list view is told only
				// the size of the newest page.
				if (error == null && shoppingcartsm != null) {
					shoppingcarts.addAll(shoppingcartsm);
					adapter.setShoppingcarts(shoppingcarts);
					listView.setResultSize(shoppingcartsm.size());
					listView.onLoadComplete();
				} else {
					// Undoing the increment from onLoad means the next scroll asks for the same
					// page again; for example a failed page 3 sets page back to 2, so the next
					// onLoad requests 3 again. Page 1 is never lowered.
					if (page > 1)
						page--;
					listView.onLoadComplete();
				}
			}
		}, context.getClass().getSimpleName());
	}

	@Override
	protected void onRestart() {
		super.onRestart();
		// Each time the activity returns after being stopped, the selection, the choose-all icon
		// and every total are dropped and the bottom bar shows "合计: ￥0.00" and "结算(0)".
		if (shoppingcarts != null && priceAll != null && confirmButton != null && chooseAll != null) {
			ischooseall = false;
			chooseAll.setImageResource(R.mipmap.weigouxuan);
			UserContext.getInstance().MyShoppingcasrts.clear();
			adapter.setAllchoose(false);
			countall = 0;
			priceall = 0;
			goodids = new HashMap<>();
			yunfeiall = 0;
			DecimalFormat decimalFormat = new DecimalFormat("0.00");
			priceAll.setText("合计: ￥" + decimalFormat.format(priceall));
			confirmButton.setText("结算(" + countall + ")");
		}
	}

	@Override
	public void onclick(int position, int action, View view) {
		editposition = position;
		editview = view;
		Loge.i("TAG", "-->position " + position);
		switch (action) {
		case 1:
			Loge.i("TAG", "-->count " + shoppingcarts.get(position).getCount() + " " + shoppingcarts.get(position).getNorms().getName());
			// The clicked view sits in the row's edit bar; walking up two parents reaches the row,
			// which is switched back from its edit layout to its detail layout showing the new
			// count and norm name.
			LinearLayout fatherview = (LinearLayout) view.getParent();
			if (fatherview != null) {
				TextView editbutton = (TextView) fatherview.findViewById(R.id.item_shoppingdetail_edit);
				editbutton.setVisibility(View.VISIBLE);
				LinearLayout ffview = (LinearLayout) fatherview.getParent();
				LinearLayout detallay = (LinearLayout) ffview.findViewById(R.id.item_shoppingcartdetail_detaillay);
				LinearLayout editlay = (LinearLayout) ffview.findViewById(R.id.item_shoppingcartdetail_editlay);
				TextView count = (TextView) detallay.findViewById(R.id.item_shoppingcartdetail_count);
				TextView normname = (TextView) detallay.findViewById(R.id.item_shoppingcartdetail_norm);
				count.setText("X" + shoppingcarts.get(position).getCount());
				normname.setText(shoppingcarts.get(position).getNorms().getName());
				detallay.setVisibility(View.VISIBLE);
				editlay.setVisibility(View.GONE);
			}
			// The JSON text is built by concatenation, e.g. count 2 and normId 15 give
			// {count:2,normId:15}; the org.json parser accepts the unquoted keys. If parsing
			// fails, no request is sent.
			String jsonOb = "{" + "count" + ":" + shoppingcarts.get(position).getCount() + "," + "normId" + ":" + shoppingcarts.get(position).getNormId() + "}";
			JSONObject jsonObject = null;
			try {
				jsonObject = new JSONObject(jsonOb);
			} catch (JSONException e) {
				e.printStackTrace();
			}
			if (jsonObject == null) {
				Utils.showToastCenter(context, "处理失败");
				return;
			}
			TradeRequest.getInstance().editShoppingcart(String.valueOf(shoppingcarts.get(position).getId()), jsonObject, new HttpInterface.onFeedBackListener() {
				@Override
				public void onFeedBackDone(boolean success, VolleyError error) {
					// Totals are recomputed whether or not the save succeeded, so a changed count
					// or norm shows up in the price at once.
					refreshData();
				}
			}, context.getClass().getSimpleName());

			break;
		case 4:
			// The popup is filled from this line, slid in, then shown over the whole screen; its
			// confirm later writes back to editposition.
			initpopData(shoppingcarts.get(position));
			ll_popup.startAnimation(AnimationUtils.loadAnimation(context, R.anim.activity_translate_in));
			pop.showAtLocation(parentView, Gravity.CENTER, 0, 0);
			break;
		case 5:
			MyDialog.showAlertView(this, 0, "是否删除该商品?", null, "取消", new String[] { "确认" }, new MyDialog.OnAlertViewClickListener() {
				@Override
				public void confirm(String result) {
					// The line is looked up when the user confirms and kept in target, so the
					// response removes that object by equality rather than by an index that may
					// have shifted.
					final Shoppingcart target = shoppingcarts.get(position);
					TradeRequest.getInstance().deleteShoppingcart(String.valueOf(target.getId()), new HttpInterface.onFeedBackListener() {
						@Override
						public void onFeedBackDone(boolean success, VolleyError error) {
							if (!success) {
								Utils.showToastCenter(context, "处理失败");
								return;
							}
							Shoppingcart shoppingcart = target;
							shoppingcarts.remove(shoppingcart);
							// Totals only need rebuilding when the deleted line was selected; the
							// adapter is refreshed either way.
							if (UserContext.getInstance().MyShoppingcasrts.contains(shoppingcart)) {
								refreshData();
							}
							adapter.setShoppingcarts(shoppingcarts);
						}
					}, context.getClass().getSimpleName());
				}

				@Override
				public void cancel() {

				}
			});
			break;
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.trade_buylay_confirmbutton:
			// Writes the chosen norm into the line being edited and clamps the count to that
			// norm's stock, e.g. count 5 with a norm count of 3 becomes 3. Nothing is sent to the
			// server here; action 1 later sends the new count and normId.
			shoppingcarts.get(editposition).setNormId(chooseNorm.getId());
			shoppingcarts.get(editposition).setNorms(chooseNorm);
			if (shoppingcarts.get(editposition).getCount() > chooseNorm.getCount()) {
				shoppingcarts.get(editposition).setCount(chooseNorm.getCount());
			}
			TextView editnorm = (TextView) editview.findViewById(R.id.item_shoppingcartdetail_editnorm);
			editnorm.setText(chooseNorm.getName());
			pop.dismiss();
			ll_popup.clearAnimation();
			break;
		case R.id.trade_buylay_buybutton:
			// Checkout only happens with at least one selected line; the order screen receives the
			// shared list wrapped in an Order, action code 2 and the shipment total.
			if (UserContext.getInstance().MyShoppingcasrts.size() > 0) {
				Order order = new Order();
				order.setShoppingcarts(UserContext.getInstance().MyShoppingcasrts);
				Intent intent = new Intent();
				intent.setClass(context, OrderSureActivity.class);
				intent.putExtra("orderjson", order);
				intent.putExtra("action", 2);
				intent.putExtra("yunfeiall", yunfeiall);
				startActivity(intent);
			}
			break;
		case R.id.shoppingcart_choosealllay:

			if (shoppingcarts != null && shoppingcarts.size() > 0) {
				// Selecting all takes only lines whose good is active; if none is active the flag
				// stays false and the shared list stays empty.
				if (!ischooseall) {
					UserContext.getInstance().MyShoppingcasrts.clear();
					for (int i = 0, len = shoppingcarts.size(); i < len; i++) {
						Shoppingcart shoppingcart = shoppingcarts.get(i);
						if (shoppingcart.getGoods().isActive())
							UserContext.getInstance().MyShoppingcasrts.add(shoppingcart);
					}
					if (UserContext.getInstance().MyShoppingcasrts.size() > 0) {
						ischooseall = true;
						addAnimation(chooseAll);
						chooseAll.setImageResource(R.mipmap.gouxuan);
						adapter.setAllchoose(true);
						countall = 0;
						priceall = 0;
						goodids = new HashMap<>();
						yunfeiall = 0;
						// Totals are rebuilt from scratch with the once-per-good shipment rule.
						// Example: line A of good 3 at price 12.5, count 2, shipment 5, and line B
						// of good 3 at price 8, count 1, give countall 2, priceall 33.0, yunfeiall
						// 5 and goodids {3: 2}, shown as "合计: ￥33.00" and "结算(2)".
						for (int i = 0, len = UserContext.getInstance().MyShoppingcasrts.size(); i < len; i++) {
							Shoppingcart shoppingcart = UserContext.getInstance().MyShoppingcasrts.get(i);
							countall++;
							shoppingcart.setIschoose(true);
							priceall += shoppingcart.getNorms().getPrice() * shoppingcart.getCount();
							if (goodids.get(shoppingcart.getGoodId()) == null) {// 商品没有运费，需要统计
								goodids.put(shoppingcart.getGoodId(), 1);
								yunfeiall += shoppingcart.getGoods().getShipment();
							} else {
								int count = goodids.get(shoppingcart.getGoodId());
								count++;
								goodids.put(shoppingcart.getGoodId(), count);
							}
						}
					}
				} else {
					// Deselecting all empties the shared list, tells the adapter to unmark every
					// row and zeroes every total.
					ischooseall = false;
					chooseAll.setImageResource(R.mipmap.weigouxuan);
					UserContext.getInstance().MyShoppingcasrts.clear();
					adapter.setAllchoose(false);
					countall = 0;
					priceall = 0;
					goodids = new HashMap<>();
					yunfeiall = 0;
				}
				// The "0.00" pattern always prints two decimals, e.g. 7.5 shows as 7.50 and 0 as
				// 0.00.
				DecimalFormat decimalFormat = new DecimalFormat("0.00");
				priceAll.setText("合计: ￥" + decimalFormat.format(priceall));
				confirmButton.setText("结算(" + countall + ")");
			} else {
				// An empty cart only shows a toast; the choose-all state is not touched.
				Utils.showToastCenter(context, "还没有添加任何商品");
			}
			break;
		}
	}

	/**
	 * Rebuilds the shared selected list and all three totals from each loaded line's ischoose
	 * flag, so it reflects any change to counts, norms or the list itself. countall counts lines,
	 * not units: a line with count 3 adds 1 to countall but three times its norm price to
	 * priceall.
	 */
	private void refreshData() {
		countall = 0;
		priceall = 0;
		goodids = new HashMap<>();
		yunfeiall = 0;
		UserContext.getInstance().MyShoppingcasrts.clear();
		for (int i = 0, len = shoppingcarts.size(); i < len; i++) {
			Shoppingcart shoppingcart = shoppingcarts.get(i);
			if (shoppingcart.ischoose()) {
				countall++;
				UserContext.getInstance().MyShoppingcasrts.add(shoppingcart);
				priceall += shoppingcart.getNorms().getPrice() * shoppingcart.getCount();
				if (goodids.get(shoppingcart.getGoodId()) == null) {// 商品没有运费，需要统计
					goodids.put(shoppingcart.getGoodId(), 1);
					yunfeiall += shoppingcart.getGoods().getShipment();
				} else {
					int count = goodids.get(shoppingcart.getGoodId());
					count++;
					goodids.put(shoppingcart.getGoodId(), count);
				}
			}
		}
		DecimalFormat decimalFormat = new DecimalFormat("0.00");
		priceAll.setText("合计: ￥" + decimalFormat.format(priceall));
		// A good's shipment is added only for its first selected line, and later lines just raise
		// the count. For example, two selected lines of good 7 with shipment 10 give yunfeiall 10
		// and goodids {7: 2}.
		confirmButton.setText("结算(" + countall + ")");
	}

	@Override
	public void onclick(int position, boolean choose) {
		Shoppingcart shoppingcart = shoppingcarts.get(position);
		if (choose) {// 选中
			countall++;
			priceall += shoppingcart.getNorms().getPrice() * shoppingcart.getCount();
			if (goodids.get(shoppingcart.getGoodId()) == null) {// 商品没有运费，需要统计
				goodids.put(shoppingcart.getGoodId(), 1);
				yunfeiall += shoppingcart.getGoods().getShipment();
			} else {
				int count = goodids.get(shoppingcart.getGoodId());
				count++;
				goodids.put(shoppingcart.getGoodId(), count);
			}

			// Compares the size of the shared selected list with the number of loaded lines; only
			// when they are equal does the choose-all icon turn on, with a bounce.
			if (UserContext.getInstance().MyShoppingcasrts.size() == shoppingcarts.size()) {
				// 全选
				ischooseall = true;
				addAnimation(chooseAll);
				chooseAll.setImageResource(R.mipmap.gouxuan);
			}
		} else {
			countall--;
			priceall -= shoppingcart.getNorms().getPrice() * shoppingcart.getCount();
			// A good with no entry in goodids is left alone, so its shipment is never subtracted
			// twice.
			if (goodids.get(shoppingcart.getGoodId()) != null) {
				int count = goodids.get(shoppingcart.getGoodId());
				if (count == 1) {
					goodids.remove(shoppingcart.getGoodId());
					yunfeiall -= shoppingcart.getGoods().getShipment();
				} else {
					count--;
					goodids.put(shoppingcart.getGoodId(), count);
				}
			}

			// Any single deselection means the cart is no longer fully chosen, so the icon is
			// turned off.
			if (ischooseall) {
				ischooseall = false;
				chooseAll.setImageResource(R.mipmap.weigouxuan);
			}
		}
		DecimalFormat decimalFormat = new DecimalFormat("0.00");
		priceAll.setText("合计: ￥" + decimalFormat.format(priceall));
		confirmButton.setText("结算(" + countall + ")");
	}

	@Override
	public void onLoad() {
		page++;
		initData();
	}

	/**
	 * Rebuilds the tag row for the given norms and highlights the one whose id equals chooseid,
	 * also setting the popup price and chooseNorm to it.
	 */
	private void initTag(final List<Norms> normses, int chooseid) {
		popflowlayout.removeAllViews();
		textViews.clear();
		for (int i = 0, len = normses.size(); i < len; i++) {
			// A final copy of the loop index lets each tag's click listener pick its own norm.
			final int position = i;
			final TextView textView = new TextView(this);
			textView.setText(normses.get(i).getName());
			textView.setGravity(Gravity.CENTER);
			textView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
			textView.setTextColor(getResources().getColor(R.color.norm_unchoode));
			textView.setPadding(50, 12, 50, 12);
			textView.setBackgroundDrawable(getResources().getDrawable(R.drawable.trade_norm_unchoose));
			textView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					// Every tag is reset before this one is highlighted, so at most one tag looks
					// chosen at a time.
					clearText();
					popPrice.setText("￥" + normses.get(position).getPrice());
					textView.setTextColor(getResources().getColor(R.color.white));
					textView.setBackgroundDrawable(getResources().getDrawable(R.drawable.trade_norm_choose));
					chooseNorm = normses.get(position);
				}
			});
			if (normses.get(position).getId() == chooseid) {
				popPrice.setText("￥" + normses.get(position).getPrice());
				textView.setTextColor(getResources().getColor(R.color.white));
				textView.setBackgroundDrawable(getResources().getDrawable(R.drawable.trade_norm_choose));
				chooseNorm = normses.get(position);
			}
			textViews.add(textView);
			popflowlayout.addView(textView, lp);
		}
	}

	/**
	 * 清除文字选中背景
	 */
	private void clearText() {
		for (TextView textView : textViews) {
			textView.setTextColor(getResources().getColor(R.color.norm_unchoode));
			textView.setBackgroundDrawable(getResources().getDrawable(R.drawable.trade_norm_unchoose));
		}
	}

	/**
	 * The image address joins the image server base, the thumbnail path and a size suffix for 200
	 * dp.
	 */
	private void initpopData(Shoppingcart shoppingcart) {
		popPic.setImageURI(Uri.parse(InterfaceUri.QINIUSERVER + shoppingcart.getGoods().getThumnail().getPath()
				+ Utils.getQiniuTail(Utils.dip2px(context, 200))));
		// The good's price is shown first; initTag then replaces it with the price of the line's
		// current norm when one matches, so this order matters.
		popPrice.setText("￥" + shoppingcart.getGoods().getPrice());
		initTag(shoppingcart.getGoods().getNorms(), shoppingcart.getNormId());
	}

	/**
	 * Builds the popup once; later edits only refill its image, price and tags.
	 */
	private void initPop() {
		pop = new PopupWindow(context);
		popView = getLayoutInflater().inflate(R.layout.item_shoppingcart_edit_pop, null);
		RelativeLayout layout = (RelativeLayout) popView.findViewById(R.id.trade_parent_pop);
		View mask = popView.findViewById(R.id.trade_pop_maskBg);
		ll_popup = (RelativeLayout) popView.findViewById(R.id.trade_pop_mainlay);

		popPic = (SimpleDraweeView) popView.findViewById(R.id.trade_pop_mainpic);
		popPrice = (TextView) popView.findViewById(R.id.trade_pop_price);
		popconfirm = (TextView) popView.findViewById(R.id.trade_buylay_confirmbutton);

		popflowlayout = (FlowLayout) popView.findViewById(R.id.trade_pop_flowlayout);
		ImageView cancel = (ImageView) popView.findViewById(R.id.trade_pop_guanbi);
		// The confirm button is handled in onClick under its view id.
		popconfirm.setOnClickListener(this);
		pop = new PopupWindow(context) {
			@Override
			public void dismiss() {
				super.dismiss();
			}
		};

		// The popup covers the whole screen and takes focus; outside touches are off, so only the
		// mask, the close icon and confirm dismiss it, each also clearing the slide-in animation.
		pop.setWidth(WindowManager.LayoutParams.MATCH_PARENT);
		pop.setHeight(WindowManager.LayoutParams.MATCH_PARENT);
		pop.setBackgroundDrawable(new BitmapDrawable());
		pop.setFocusable(true);
		pop.setOutsideTouchable(false);
		pop.setTouchable(true);
		pop.setContentView(popView);

		mask.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {// 点击蒙版，退出
				pop.dismiss();
				ll_popup.clearAnimation();
			}
		});

		cancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {// 点击关闭，退出
				pop.dismiss();
				ll_popup.clearAnimation();
			}
		});
	}

	/**
	 * Scales the view on both axes through fourteen keyframes, from 0.5 up to 1.3 and back to 1,
	 * in 150 ms, giving a short bounce when all lines become chosen.
	 */
	private void addAnimation(View view) {
		float[] vaules = new float[] { 0.5f, 0.6f, 0.7f, 0.8f, 0.9f, 1.0f, 1.1f, 1.2f, 1.3f, 1.25f, 1.2f, 1.15f, 1.1f, 1f };
		AnimatorSet set = new AnimatorSet();
		set.playTogether(ObjectAnimator.ofFloat(view, "scaleX", vaules), ObjectAnimator.ofFloat(view, "scaleY", vaules));
		set.setDuration(150);
		set.start();
	}

}
