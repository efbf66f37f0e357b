/*
 * Lists the line items of one order, one row per Shoppingcart entry, each showing the goods
 * picture, name, norm name, unit price, quantity and subtotal. getView recycles rows through a
 * ViewHolder kept in the row's tag, and tapping the picture opens GoodsDetailActivity for that
 * goods id. Entries are treated as runs grouped by goods id: a row's shipping block is hidden when
 * the next entry has the same goods id, so it appears once, on the last row of each run. When that
 * block holds an express code of 1 or more, tapping it forwards the entry's ids to the
 * CheckWuliuListener given to setListener.
 */
package com.evsara.zhongcaomei.trade.adapter;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.evsara.zhongcaomei.R;
import com.evsara.zhongcaomei.UserContext;
import com.evsara.zhongcaomei.model.Shoppingcart;
import com.evsara.zhongcaomei.trade.good.GoodsDetailActivity;
import com.evsara.zhongcaomei.utils.InterfaceUri;
import com.evsara.zhongcaomei.utils.Utils;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

public class DetailAdapter extends BaseAdapter {
    Context context;
    List<Shoppingcart> shoppingcarts = new ArrayList<>();
    DecimalFormat decimalFormat;
    ViewHolder holder;
    String qiniutail;
    private CheckWuliuListener listener;

    public void setListener(CheckWuliuListener listener) {
        this.listener = listener;
    }

    /**
     * Keeps the caller's list reference, so later changes to that list appear after
     * notifyDataSetChanged; prices are always formatted with two decimals, e.g. 8.5 becomes
     * "8.50".
     */
    public DetailAdapter(Context context, List<Shoppingcart> shoppingcarts) {
        this.context = context;
        this.shoppingcarts = shoppingcarts;
        decimalFormat = new DecimalFormat("0.00");
        qiniutail = "?imageMogr2/thumbnail/" + UserContext.getInstance().getWidth();
    }

    @Override
    public int getCount() {
        // A null or empty list yields zero rows, so the list view asks for no row views.
        return (shoppingcarts == null || shoppingcarts.size() == 0) ? 0 : shoppingcarts
                .size();
    }

    @Override
    public Object getItem(int position) {
        // Returns null for a null or empty list instead of indexing into it; for a non-empty list
        // the position must be in range.
        return (shoppingcarts == null || shoppingcarts.size() == 0) ? null : shoppingcarts
                .get(position);
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        // A new row inflates its layout inside the ViewHolder constructor and is tagged with that
        // holder; a recycled row reads its holder back from the tag.
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = holder.view;
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        final Shoppingcart shoppingcart = shoppingcarts.get(position);
        holder.mainpic.setImageURI(Uri.parse(InterfaceUri.QINIUSERVER + shoppingcart.getGoods().getThumnail().getPath() + Utils.getQiniuTail(200)));
        holder.goodTitle.setText(shoppingcart.getGoods().getName());
        holder.norm.setText(shoppingcart.getNorms().getName());
        holder.price.setText(decimalFormat.format(shoppingcart.getNorms().getPrice()));
        holder.count.setText("X" + shoppingcart.getCount());
        // Subtotal is unit price times quantity, e.g. 12.5 × 3 = 37.5, shown as "小计: ￥37.50".
        double price = shoppingcart.getNorms().getPrice() * shoppingcart.getCount();

        holder.goodprice.setText("小计: ￥" + decimalFormat.format(price));

        holder.mainpic.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                intent.setClass(context, GoodsDetailActivity.class);
                // The goods id travels as a string extra under the key "productid".
                intent.putExtra("productid", "" + shoppingcart.getGoodId());
                context.startActivity(intent);
            }
        });

        // The last entry has no successor to compare with, so it always shows the shipping block;
        // any other entry hides it when the next entry shares its goods id, e.g. goods ids 5, 5, 7
        // show the block on the second and third rows only.
        if (position + 1 < shoppingcarts.size()) {
            if (shoppingcart.getGoodId() == shoppingcarts.get(position + 1).getGoodId()) {
                // Visibility is set in every branch because a recycled row keeps whatever its
                // previous entry left.
                holder.wuliuLay.setVisibility(View.GONE);
            } else {
                holder.wuliuLay.setVisibility(View.VISIBLE);
                // An express code below 1 shows "待发货" with no background, and the click listener
                // is cleared because a recycled row may still hold the handler of an entry shown
                // earlier.
                if (shoppingcart.getExpressCode() < 1) {
                    holder.wuliuStatus.setText("待发货");
                    holder.wuliuStatus.setTextColor(context.getResources().getColor(R.color.trade_edit_main));
                    holder.wuliuStatus.setBackgroundDrawable(null);
                    holder.wuliuStatus.setOnClickListener(null);
                } else {
                    holder.wuliuStatus.setText("查看物流");
                    holder.wuliuStatus.setTextColor(context.getResources().getColor(R.color.index_pink));
                    holder.wuliuStatus.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.pinkbutton));
                    // The tap reports position, entry id, express id and express code; with no
                    // listener set it does nothing.
                    holder.wuliuStatus.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (listener != null) {
                                listener.onclick(position, shoppingcart.getId(), shoppingcart.getExpressId(), shoppingcart.getExpressCode());
                            }
                        }
                    });
                }
            }
        } else {
            holder.wuliuLay.setVisibility(View.VISIBLE);
            if (shoppingcart.getExpressCode() < 1) {
                holder.wuliuStatus.setText("待发货");
                holder.wuliuStatus.setTextColor(context.getResources().getColor(R.color.trade_edit_main));
                holder.wuliuStatus.setBackgroundDrawable(null);
                holder.wuliuStatus.setOnClickListener(null);
            } else {
                holder.wuliuStatus.setText("查看物流");
                holder.wuliuStatus.setTextColor(context.getResources().getColor(R.color.index_pink));
                holder.wuliuStatus.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.pinkbutton));
                holder.wuliuStatus.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (listener != null) {
                            listener.onclick(position, shoppingcart.getId(), shoppingcart.getExpressId(), shoppingcart.getExpressCode());
                        }
                    }
                });
            }
        }


        return convertView;
    }

    /**
     * Inflates item_orderdetail without a parent and looks up each child view once, so getView
     * only has to set values.
     */
    class ViewHolder {
        private SimpleDraweeView mainpic;
        private TextView goodTitle;
        private TextView price;
        private TextView norm;
        private TextView count;
        private LinearLayout wuliuLay;
        private TextView wuliuStatus;
        private TextView goodprice;
        View view;

        public ViewHolder() {
            init();
        }

        public void init() {
            view = LayoutInflater.from(context).inflate(R.layout.item_orderdetail, null);
            mainpic = (SimpleDraweeView) view.findViewById(R.id.item_orderdetail_mainpic);
            goodTitle = (TextView) view.findViewById(R.id.item_orderdetail_goodtitle);
            price = (TextView) view.findViewById(R.id.item_orderdetail_price);
            norm = (TextView) view.findViewById(R.id.item_orderdetail_norm);
            count = (TextView) view.findViewById(R.id.item_orderdetail_count);
            wuliuLay = (LinearLayout) view.findViewById(R.id.item_orderdetail_checkwuliulay);
            wuliuStatus = (TextView) view.findViewById(R.id.orderdetail_wuliu_status);
            goodprice = (TextView) view.findViewById(R.id.orderdetail_goodprice);
        }
    }

    /**
     * Receives taps on the shipping status of an entry whose express code is 1 or more.
     */
    public interface CheckWuliuListener {
        void onclick(int position, int id, String expressid, int expressCode);
    }

}
