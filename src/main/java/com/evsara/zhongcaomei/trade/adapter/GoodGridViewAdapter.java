/*
 * Shows goods in a two-column grid, each cell a square picture with name, price and a yunfei label
 * that is shown only for goods whose shipment is zero. The square side is computed once in the
 * constructor from the screen width held by UserContext and reused for every cell. setproducts
 * swaps in a new list and refreshes the grid.
 */
package com.evsara.zhongcaomei.trade.adapter;

import android.content.Context;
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
import com.evsara.zhongcaomei.model.Goods;
import com.evsara.zhongcaomei.utils.InterfaceUri;
import com.evsara.zhongcaomei.utils.Utils;

import java.util.ArrayList;
import java.util.List;

public class GoodGridViewAdapter extends BaseAdapter {
    private List<Goods> goodses = new ArrayList<>();
    private Context context;
    private ViewHolder holder;
    private LinearLayout.LayoutParams para;

    public GoodGridViewAdapter(Context context) {
        this.context = context;
        int width = UserContext.getInstance().getWidth();
        // Screen width minus three 13dp gaps, split over two columns with integer division; e.g.
        // width 1080 and 39px per gap gives (1080 - 117) / 2 = 481 pixels per side.
        int mw = (width - Utils.dip2px(context, 13) * 3) / 2;
        para = new LinearLayout.LayoutParams(mw, mw);
    }

    /**
     * The list may be null; getCount then reports zero cells.
     */
    public void setproducts(List<Goods> goodses) {
        this.goodses = goodses;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return (goodses == null || goodses.size() == 0) ? 0 : goodses
                .size();
    }

    @Override
    public Object getItem(int position) {
        return (goodses == null || goodses.size() == 0) ? null : goodses
                .get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup viewGroup) {

        holder = new ViewHolder();
        if (convertView == null) {
            // Only a freshly inflated cell receives the square layout params; recycled cells
            // already carry them.
            convertView = LayoutInflater.from(context).inflate(R.layout.item_product_gridview, null);
            holder.mainView = (SimpleDraweeView) convertView.findViewById(R.id.item_product_gridview_pic);
            holder.mainView.setLayoutParams(para);
            holder.title = (TextView) convertView.findViewById(R.id.item_product_gridview_title);
            holder.price = (TextView) convertView.findViewById(R.id.item_product_gridview_price);
            holder.yunfei = (TextView) convertView.findViewById(R.id.item_product_gridview_yunfei);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        // The image URL joins the server prefix, the thumbnail path and a suffix built for a 165dp
        // width.
        holder.mainView.setImageURI(Uri.parse(InterfaceUri.QINIUSERVER + goodses.get(position).getThumnail().getPath() + InterfaceUri.QINIUHEADIMG(Utils.dip2px(context, 165))));
        holder.price.setText("￥ " + goodses.get(position).getPrice());
        holder.title.setText(goodses.get(position).getName());
        // A shipment of exactly 0.0 shows the yunfei label and any other value hides it; both
        // branches are needed because cells are recycled.
        if(goodses.get(position).getShipment()==0.0){
            holder.yunfei.setVisibility(View.VISIBLE);
        } else {
            holder.yunfei.setVisibility(View.GONE);
        }
        return convertView;
    }

    private class ViewHolder {
        SimpleDraweeView mainView;
        TextView title;
        TextView price;
        TextView yunfei;
    }
}
