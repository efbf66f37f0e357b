/*
 * Renders a list of orders, each row summarising an order through its first cart entry and
 * choosing its status label, action button and kefu button from the order's flags and state. Rows
 * are recycled through a ViewHolder stored in the view's tag. Every button tap is reported to the
 * OnAdapterClickListener as an action code together with the row position and the tapped view. The
 * checks run in a fixed order: invalid orders first, then unpaid ones, and only paid orders reach
 * the switch on getState. setList replaces the data and refreshes, and the click listener must be
 * set before rows are tapped, since the handlers call it without a null check.
 */
package com.evsara.zhongcaomei.trade.adapter;

import android.content.Context;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.evsara.zhongcaomei.R;
import com.evsara.zhongcaomei.model.Order;
import com.evsara.zhongcaomei.model.Shoppingcart;
import com.evsara.zhongcaomei.utils.InterfaceUri;
import com.evsara.zhongcaomei.utils.Utils;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

public class OrderListAdapter extends BaseAdapter {
    private List<Order> list = new ArrayList<>();
    private Context context;
    private ViewHolder holder;

    private ImageView cuurrentMorenIc;
    private OnAdapterClickListener onAdapterClickListener;

    public OrderListAdapter(Context context) {
        this.context = context;
    }

    public void setOnAdapterClickListener(OnAdapterClickListener onAdapterClickListener) {
        this.onAdapterClickListener = onAdapterClickListener;
    }

    /**
     * Accepts null, which getCount reports as zero rows.
     */
    public void setList(List<Order> list) {
        this.list = list;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return (list == null || list.size() == 0) ? 0 : list
                .size();
    }

    @Override
    public Object getItem(int position) {
        // Returns null for a null or empty list; otherwise the position must be in range.
        return (list == null || list.size() == 0) ? null : list
                .get(position);
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup viewGroup) {

        if (convertView == null) {
            holder = new ViewHolder();
            // The new holder has already inflated the row, so its view becomes the convertView
            // that is tagged and returned.
            convertView = holder.view;
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }


        // Rows are filled only for orders with at least one cart entry; the first entry supplies
        // the picture, title, norm, unit price and quantity.
        if (list.get(position).getShoppingcarts() != null && list.get(position).getShoppingcarts().size() > 0) {
            final Shoppingcart shoppingcart = list.get(position).getShoppingcarts().get(0);
            holder.mainpic.setImageURI(Uri.parse(InterfaceUri.QINIUSERVER + shoppingcart.getGoods().getThumnail().getPath() + Utils.getQiniuTail(200)));
            // The order date comes from Utils.getOrderListDate applied to created_at.
            holder.date.setText(Utils.getOrderListDate(list.get(position).getCreated_at()));
            holder.goodTitle.setText(shoppingcart.getGoods().getName());
            holder.norm.setText(shoppingcart.getNorms().getName());
            // Unit price always shows two decimals, e.g. 9.9 becomes "9.90".
            holder.price.setText(new DecimalFormat("0.00").format(shoppingcart.getNorms().getPrice()));
            holder.count.setText("X" + shoppingcart.getCount());
            // The total quantity sums getCount over all entries, e.g. counts 2 and 3 give "共5件商品",
            // while the amount shown beside it is the order's own price rather than a sum over the
            // entries.
            int len = list.get(position).getShoppingcarts().size();
            int count = 0;
            for (int i = 0; i < len; i++) {
                count = count + list.get(position).getShoppingcarts().get(i).getCount();
            }
            holder.detail.setText("共" + count + "件商品 合计: ￥" + list.get(position).getPrice());
            // With more than one entry the footer names the count, e.g. two entries give
            // "查看所有2件商品"; a single entry shows "查看订单详情".
            if (len > 1) {
                holder.ordernumber.setText("查看所有" + len + "件商品");
            } else {
                holder.ordernumber.setText("查看订单详情");
            }

            // An invalid order gets a plain "订单已失效" label with no background or handler, and its
            // done icon, kefu button and status view become invisible; this wins over the paid
            // flag and the state.
            if (list.get(position).isinvalid()) {
                holder.actionButton.setText("订单已失效");
                holder.actionButton.setBackgroundDrawable(null);
                holder.actionButton.setOnClickListener(null);
                holder.doneIc.setVisibility(View.INVISIBLE);
                holder.kefuButton.setVisibility(View.INVISIBLE);
                holder.status.setVisibility(View.INVISIBLE);

            } else if (list.get(position).isPaid() == false) {
                // Unpaid orders offer two actions: the status view shows "取消订单" and sends code 2,
                // the action button shows "付     款" and sends code 1, and kefu stays hidden.
                holder.status.setText("取消订单");

                holder.status.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.bg_orderlist_white_blur));
                holder.status.setTextColor(context.getResources().getColor(R.color.trade_goods_banner_indictor));
                holder.status.setVisibility(View.VISIBLE);
                holder.actionButton.setText("付     款");
                holder.actionButton.setTextColor(context.getResources().getColor(R.color.white));
                holder.actionButton.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.bg_orderlist_blur));
                holder.status.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        onAdapterClickListener.onclick(2, position, v);

                    }
                });
                holder.actionButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        onAdapterClickListener.onclick(1, position, v);

                    }
                });
                holder.kefuButton.setVisibility(View.INVISIBLE);


            } else {
                // Each valid paid order shows the kefu button, which sends code 4; state 5 hides
                // it again below.
                holder.kefuButton.setVisibility(View.VISIBLE);
                holder.kefuButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        onAdapterClickListener.onclick(4, position, v);
                    }
                });

                // States 0, 2, 3 and 4 only relabel the action button in pink with the status view
                // hidden and no handler; state 1 is the one state with a live action. Values
                // outside 0 to 5 leave the row's views as they were.
                switch (list.get(position).getState()) {
                    case 0://已付款
                        holder.status.setVisibility(View.INVISIBLE);
                        holder.actionButton.setText("已付款");
                        holder.actionButton.setTextColor(context.getResources().getColor(R.color.index_pink));
                        holder.actionButton.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.bg_orderlist_white_pink));

                        // Clearing the handler matters because a recycled row may still carry the
                        // pay or confirm handler of an earlier order.
                        holder.actionButton.setOnClickListener(null);

                        break;
                    // The status view becomes a non-clickable "已发货" tag, and the action button
                    // shows "确认收货" and sends code 3.
                    case 1:
                        holder.status.setText("已发货");
                        holder.status.setVisibility(View.VISIBLE);
                        holder.status.setTextColor(context.getResources().getColor(R.color.index_pink));
                        holder.status.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.bg_orderlist_white_pink));
                        holder.status.setOnClickListener(null);

                        holder.actionButton.setText("确认收货");
                        holder.actionButton.setTextColor(context.getResources().getColor(R.color.white));
                        holder.actionButton.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.bg_orderlist_red_pink));
                        holder.actionButton.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                onAdapterClickListener.onclick(3, position, v);

                            }
                        });
                        break;
                    case 2:
                        holder.status.setVisibility(View.INVISIBLE);
                        holder.actionButton.setText("售后中");
                        holder.actionButton.setTextColor(context.getResources().getColor(R.color.index_pink));
                        holder.actionButton.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.bg_orderlist_white_pink));
                        holder.actionButton.setOnClickListener(null);

                        break;
                    case 3:
                        holder.status.setVisibility(View.INVISIBLE);
                        holder.actionButton.setText("退款中");
                        holder.actionButton.setTextColor(context.getResources().getColor(R.color.index_pink));
                        holder.actionButton.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.bg_orderlist_white_pink));
                        holder.actionButton.setOnClickListener(null);

                        break;
                    case 4:
                        holder.status.setVisibility(View.INVISIBLE);
                        holder.actionButton.setText("退款成功");
                        holder.actionButton.setTextColor(context.getResources().getColor(R.color.index_pink));
                        holder.actionButton.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.bg_orderlist_white_pink));
                        holder.actionButton.setOnClickListener(null);
                        break;
                    // Shows "已完成" as plain text without background and hides kefu, so none of the
                    // row's buttons respond to taps.
                    case 5:
                        holder.status.setVisibility(View.INVISIBLE);
                        holder.actionButton.setText("已完成");
                        holder.actionButton.setBackgroundDrawable(null);
                        holder.actionButton.setTextColor(context.getResources().getColor(R.color.orderlist_done));
                        holder.kefuButton.setVisibility(View.INVISIBLE);
                        holder.actionButton.setOnClickListener(null);

                        break;

                    default:
                        break;
                }
            }
        }
        return convertView;
    }


    /**
     * Inflates item_order_list without a parent and caches its child views; the root is exposed as
     * view for getView to return.
     */
    private class ViewHolder {
        private TextView ordernumber;
        private TextView date;
        private SimpleDraweeView mainpic;
        private TextView goodTitle;
        private TextView price;
        private TextView norm;
        private TextView count;
        private TextView detail;
        private TextView status;
        private TextView actionButton;
        private LinearLayout productLay;
        View view;
        private ImageView doneIc;
        private ImageView moreGood;
        private ImageView kefuButton;

        public ViewHolder() {
            init();
        }

        public void init() {
            view = LayoutInflater.from(context).inflate(R.layout.item_order_list, null);
            ordernumber = (TextView) view.findViewById(R.id.item_orderlist_number);
            date = (TextView) view.findViewById(R.id.item_orderlist_date);
            mainpic = (SimpleDraweeView) view.findViewById(R.id.item_orderlist_mainpic);
            goodTitle = (TextView) view.findViewById(R.id.item_orderlist_goodtitle);
            price = (TextView) view.findViewById(R.id.item_orderlist_price);
            norm = (TextView) view.findViewById(R.id.item_orderlist_norm);
            count = (TextView) view.findViewById(R.id.item_orderlist_count);
            detail = (TextView) view.findViewById(R.id.item_orderlist_detail);
            status = (TextView) view.findViewById(R.id.item_orderlist_status);
            actionButton = (TextView) view.findViewById(R.id.item_orderlist_action);
            doneIc = (ImageView) view.findViewById(R.id.item_orderlist_doneic);
            kefuButton = (ImageView) view.findViewById(R.id.item_orderlist_kefu);
            productLay = (LinearLayout) view.findViewById(R.id.item_orderlist_productlay);
            moreGood = (ImageView) view.findViewById(R.id.item_orderlist_moregood);
        }
    }

    /**
     * action is the action code (1 to 4, as above). view is the widget that was clicked.
     */
    public interface OnAdapterClickListener {
        /**
         * Code 1 comes from the action button and 2 from the status view on unpaid orders, 3 from
         * the action button in state 1, and 4 from the kefu button on paid orders; position
         * indexes the list given to setList.
         */
        void onclick(int action, int position, View view);
    }
}
