/*
 * Fills a grid with one square Fresco image per Item, each loaded from the first image of that
 * item on the image server. The constructor fixes the cell width and builds one width-by-width
 * LayoutParams that every new cell reuses. getView inflates a cell only when no recycled view is
 * offered, and it sets the image URI again on every call.
 */
package com.evsara.zhongcaomei.usercenter.adapter;

import android.content.Context;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;

import com.facebook.drawee.view.SimpleDraweeView;
import com.evsara.zhongcaomei.R;
import com.evsara.zhongcaomei.model.Item;
import com.evsara.zhongcaomei.utils.ConfigConstants;
import com.evsara.zhongcaomei.utils.InterfaceUri;

import java.util.ArrayList;

public class VPGridViewAdapter extends BaseAdapter {
    private Context context;
    private ArrayList<Item> items;
    private ViewHolder holder;
    private int width;
    private LinearLayout.LayoutParams params;

    public VPGridViewAdapter(Context context, ArrayList<Item> items, int width) {
        this.context = context;
        this.items = items;
        this.width = width;
        // Sized width x width, so a width of 200 gives a 200x200 px image, and every inflated cell
        // shares this one object.
        params = new LinearLayout.LayoutParams(width,width);
    }

    @Override
    public int getCount() {
        return (items != null && items.size() != 0) ? items.size() :0;
    }

    @Override
    public Object getItem(int i) {
        return (items != null && items.size() != 0) ? items.get(i) : null;
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(int postion, View convertView, ViewGroup viewGroup) {
        holder = new ViewHolder();
        if (convertView == null){
            // Inflated without a parent, so the root's XML layout attributes are not applied. The
            // hierarchy and size are set here only once for each new view.
            convertView = LayoutInflater.from(context).inflate(R.layout.item_usercenter_downgridview, null);
            holder.mainView = (SimpleDraweeView) convertView.findViewById(R.id.usercenter_downgridview_item);
            holder.mainView.setHierarchy(ConfigConstants.getGenericDraweeHierarchy(context));
            holder.mainView.setLayoutParams(params);
            convertView.setTag(holder);
        }else {
            holder = (ViewHolder) convertView.getTag();
        }
        // Runs on every call because a recycled view may now show a different item. Each Item must
        // have at least one image, and the width also goes into the suffix that QINIUHEADIMG
        // builds.
        holder.mainView.setImageURI(Uri.parse(InterfaceUri.QINIUSERVER + items.get(postion).getImages().get(0).getPath() + InterfaceUri.QINIUHEADIMG(width)));
        return convertView;
    }

    private class ViewHolder{
        private SimpleDraweeView mainView;
    }
}
