/*
 * Binds a list of shopping-cart lines to inflated row views, one row per Shoppingcart, showing the
 * goods thumbnail, title, norm, price, count and update date. Each row switches between a detail
 * layout and an edit layout by walking up from the clicked view through its parents. Count edits
 * change the Shoppingcart object in place and are then reported through
 * OnShoppingcartAdapterClickListener with a type code. Tapping the choose mark keeps the line's
 * choose flag, UserContext's MyShoppingcasrts and the OnChooseClickListener in step. Both
 * listeners are called with no null check, so both must be set before rows are clicked.
 */
package com.evsara.zhongcaomei.trade.adapter;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.evsara.zhongcaomei.R;
import com.evsara.zhongcaomei.UserContext;
import com.evsara.zhongcaomei.model.Shoppingcart;
import com.evsara.zhongcaomei.trade.good.GoodsDetailActivity;
import com.evsara.zhongcaomei.utils.InterfaceUri;
import com.evsara.zhongcaomei.utils.Utils;
import com.nineoldandroids.animation.AnimatorSet;
import com.nineoldandroids.animation.ObjectAnimator;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

public class ShoppingcartlAdapter extends BaseAdapter {
    /**
     * Starts as an empty list. setShoppingcarts may replace it with null, which getCount treats as
     * zero rows.
     */
    List<Shoppingcart> shoppingcarts=new ArrayList<Shoppingcart>();
    Context context;
    private OnShoppingcartAdapterClickListener actionListener;
    private OnChooseClickListener listener;
    public ShoppingcartlAdapter(Context context){
        this.context=context;
    }
    public void setListener(OnChooseClickListener listener){
        this.listener=listener;
    }
    /**
     * Stores the given list itself, so count and choose changes made by the rows land in the
     * caller's Shoppingcart objects.
     */
    public void setShoppingcarts(List<Shoppingcart> shoppingcarts){
        this.shoppingcarts=shoppingcarts;
        notifyDataSetChanged();
    }
    /**
     * Sets the choose flag of every line whose goods are active; rows show it on their next bind.
     */
    public void setAllchoose(boolean allchoose){
        // Only the flags change here; unlike a single tap on the mark, MyShoppingcarts and the
        // choose listener are left untouched.
        if(shoppingcarts!=null) for(Shoppingcart shoppingcart:shoppingcarts){
            if(shoppingcart.getGoods().isActive()) shoppingcart.setIschoose(allchoose);
        }
        notifyDataSetChanged();
    }
    @Override
    public int getCount() {
        // Null and empty lists both give 0, so the list asks for no rows in either case.
        return shoppingcarts==null|| shoppingcarts.size()==0 ? 0:shoppingcarts.size();
    }

    @Override
    public Object getItem(int position) {
        // Returns null for a null or empty list. Otherwise an index outside the list throws from
        // List.get.
        return shoppingcarts==null||shoppingcarts.size()==0 ? null:shoppingcarts.get(position);
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }
    /**
     * A single holder field is reassigned on every getView call. The click handlers never read it;
     * they capture position and shoppingcart instead.
     */
    ViewHolder holder;
    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        // A new row inflates its layout through ViewHolder and keeps the holder as the view's tag.
        // A recycled row reads the holder back from that tag.
        if(convertView==null){
            holder = new ViewHolder();
            convertView=holder.view;
            convertView.setTag(holder);
        }else{
            holder= (ViewHolder) convertView.getTag();
        }
        final Shoppingcart shoppingcart=  shoppingcarts.get(position);
        // A recycled row may still be in edit mode from the line it showed before, so every bind
        // resets it to the detail layout with the confirm button hidden.
        holder.detailLay.setVisibility(View.VISIBLE);
        holder.editLay.setVisibility(View.GONE);
        holder.confirm.setVisibility(View.INVISIBLE);
        // The image URI joins three parts in this order: the server prefix, the thumbnail path and
        // the size tail from Utils.getQiniuTail(200).
        holder.mainpic.setImageURI(Uri.parse(InterfaceUri.QINIUSERVER+shoppingcart.getGoods().getThumnail().getPath()+Utils.getQiniuTail(200)));
        holder.goodTitle.setText(shoppingcart.getGoods().getName());
        holder.norm.setText(shoppingcart.getNorms().getName());
        // Two decimals, so 12.5 is shown as 12.50.
        holder.price.setText(new DecimalFormat("0.00").format(shoppingcart.getNorms().getPrice()));
        holder.count.setText("X"+shoppingcart.getCount());
        holder.date.setText(Utils.getOrderListDate(shoppingcart.getUpdated_at()));
        holder.normNameView.setText(shoppingcart.getNorms().getName());
        // The count is shown twice: with an X prefix in the detail layout (a count of 3 gives X3)
        // and bare in the edit layout.
        holder.countView.setText(""+shoppingcart.getCount());
        // Tapping the picture opens GoodsDetailActivity, passing the goods id as a string extra
        // named productid. This handler is set outside the active check, so it also works for
        // inactive goods.
        holder.mainpic.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                intent.setClass(context, GoodsDetailActivity.class);
                intent.putExtra("productid",""+shoppingcart.getGoodId());
                context.startActivity(intent);
            }
        });
        // Only active goods get the edit, count, norm, delete and choose controls. Inactive goods
        // show the invalid label and hide the edit and choose views.
        if(shoppingcart.getGoods().isActive()){
            holder.edit.setVisibility(View.VISIBLE);
            holder.gouxuan.setVisibility(View.VISIBLE);
            holder.invalidview.setVisibility(View.GONE);

            holder.edit.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The edit button's parent holds the confirm button, and its grandparent holds
                    // both the detail and the edit layouts. The row is switched through the view
                    // tree rather than the holder, because by click time the shared holder may
                    // point at another row.
                    LinearLayout fatherview= (LinearLayout) v.getParent();
                    if(fatherview!=null){
                        TextView confirmbutton= (TextView) fatherview.findViewById(R.id.item_shoppingdetail_editconfirm);
                        confirmbutton.setVisibility(View.VISIBLE);
                        LinearLayout ffview= (LinearLayout) fatherview.getParent();
                        LinearLayout detallay=(LinearLayout) ffview.findViewById(R.id.item_shoppingcartdetail_detaillay);
                        LinearLayout editlay=(LinearLayout) ffview.findViewById(R.id.item_shoppingcartdetail_editlay);
                        TextView  view= (TextView) detallay.findViewById(R.id.item_shoppingcartdetail_count);
                        TextView view1= (TextView) detallay.findViewById(R.id.item_shoppingcartdetail_norm);
                        detallay.setVisibility(View.GONE);
                        editlay.setVisibility(View.VISIBLE);
                    }
                    // Edit hides itself. The confirm button it just showed is what swaps the
                    // layouts back.
                    v.setVisibility(View.GONE);
                }
            });
            holder.confirm.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Mirrors the edit handler: it shows edit again, restores the detail layout,
                    // hides the edit layout, then hides confirm itself.
                    LinearLayout fatherview= (LinearLayout) v.getParent();
                    if(fatherview!=null){
                        TextView editbutton= (TextView) fatherview.findViewById(R.id.item_shoppingdetail_edit);
                        editbutton.setVisibility(View.VISIBLE);
                        LinearLayout ffview= (LinearLayout) fatherview.getParent();
                        LinearLayout detallay=(LinearLayout) ffview.findViewById(R.id.item_shoppingcartdetail_detaillay);
                        LinearLayout editlay=(LinearLayout) ffview.findViewById(R.id.item_shoppingcartdetail_editlay);
                        detallay.setVisibility(View.VISIBLE);
                        editlay.setVisibility(View.GONE);
                    }
                    v.setVisibility(View.INVISIBLE);
                    // actionListener must be set through setActionListener before rows can be
                    // clicked. Type 1 means the edit was confirmed.
                    actionListener.onclick(position,1,v);
                }
            });

            holder.jiaview.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The count can rise only while it is below the norm's count. For example,
                    // with 5 in stock and 5 in the cart, the count stays 5 and a toast is shown.
                    int countleft=shoppingcart.getNorms().getCount();
                    int countnow=shoppingcart.getCount();
                    if(countnow<countleft) {
                        shoppingcart.setCount(countnow + 1);
                    }else{
                        Utils.showToastCenter(context,"库存不足");
                    }

                    // The edit count text is refreshed from the model either way, and type 2 is
                    // reported even when the count did not change.
                    LinearLayout fatherview= (LinearLayout) v.getParent();
                    if(fatherview!=null){
                        TextView count= (TextView) fatherview.findViewById(R.id.item_shoppingcartdetail_editcount);
                        count.setText(String.valueOf(shoppingcart.getCount()));
                    }
                    actionListener.onclick(position,2,v);
                }
            });

            holder.jianview.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    int countnow=shoppingcart.getCount();
                    // The count never drops below 1. At 1 a toast is shown and the count stays as
                    // it is, yet type 3 is still reported.
                    if(countnow>1) {
                        shoppingcart.setCount(countnow - 1);
                    }else{
                        Utils.showToastCenter(context,"至少购买一个");
                    }
                    LinearLayout fatherview= (LinearLayout) v.getParent();
                    if(fatherview!=null){
                        TextView count= (TextView) fatherview.findViewById(R.id.item_shoppingcartdetail_editcount);
                        count.setText(String.valueOf(shoppingcart.getCount()));
                    }
                    actionListener.onclick(position,3,v);
                }
            });

            holder.normlay.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // Choosing a norm is left entirely to the listener; the adapter changes
                    // nothing here.
                    actionListener.onclick(position,4,v);
                }
            });
            holder.delete.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The adapter removes nothing itself. The row stays until the list changes and
                    // the adapter is notified.
                    actionListener.onclick(position,5,v);
                }
            });
        }else{
            holder.edit.setVisibility(View.INVISIBLE);
            holder.gouxuan.setVisibility(View.GONE);
            holder.invalidview.setVisibility(View.VISIBLE);
        }

        // The mark follows the line's own flag; inactive goods are never chosen.
        if(shoppingcart.ischoose()&&shoppingcart.getGoods().isActive()){
            holder.gouxuan.setImageResource(R.mipmap.gouxuan);
        }else{
            // Writes false back so that the model itself is corrected, not just the mark on
            // screen.
            shoppingcart.setIschoose(false);
            holder.gouxuan.setImageResource(R.mipmap.weigouxuan);
        }
        // The toggle keeps three things in step: the line's flag, UserContext's MyShoppingcasrts,
        // and the choose listener, which gets true on choosing and false on unchoosing. The choose
        // listener must be set through setListener before any mark is tapped.
        holder.gouxuan.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(!shoppingcart.ischoose()) {
                    // The pulse plays only when a line is chosen, not when it is unchosen.
                    addAnimation(v);
                    shoppingcart.setIschoose(true);
                    UserContext.getInstance().MyShoppingcasrts.add(shoppingcart);
                    ((ImageView)v).setImageResource(R.mipmap.gouxuan);
                    listener.onclick(position,true);
                }else{
                    shoppingcart.setIschoose(false);
                    UserContext.getInstance().MyShoppingcasrts.remove(shoppingcart);
                    ((ImageView)v).setImageResource(R.mipmap.weigouxuan);
                    listener.onclick(position,false);
                }

            }
        });

        return convertView;
    }
    /**
     * Holds one inflated row and its child views. It is created only for a new row and is then
     * reused through the view's tag.
     */
    class ViewHolder{
        View view;
        private SimpleDraweeView mainpic;
        private TextView goodTitle;
        private TextView price;
        private TextView norm;
        private TextView count;
        private TextView date;
        private ImageView gouxuan;
        private TextView edit;
        private TextView delete;
        private TextView confirm;
        private LinearLayout detailLay;
        private LinearLayout editLay;
        private TextView jiaview;
        private TextView jianview;
        private TextView countView;
        private RelativeLayout normlay;
        private TextView normNameView;
        private TextView invalidview;
        public ViewHolder() {
            init();
        }
        public void init(){
            // Inflates with a null parent, so the root's layout parameters from the XML are not
            // applied. Each child is looked up once here, so getView can bind without searching
            // the tree again.
            view= LayoutInflater.from(context).inflate(R.layout.item_shoppingcartdetail,null);
            mainpic = (SimpleDraweeView) view.findViewById(R.id.item_shoppingcartdetail_mainpic);
            goodTitle = (TextView) view.findViewById(R.id.item_shoppingcartdetail_goodtitle);
            price = (TextView) view.findViewById(R.id.item_shoppingcartdetail_price);
            norm = (TextView)view.findViewById(R.id.item_shoppingcartdetail_norm);
            count = (TextView)view.findViewById(R.id.item_shoppingcartdetail_count);
            date = (TextView)view.findViewById(R.id.item_shoppingdetail_date);
            gouxuan= (ImageView)view.findViewById(R.id.child_gouxuan);
            edit= (TextView) view.findViewById(R.id.item_shoppingdetail_edit);
            delete= (TextView) view.findViewById(R.id.item_shoppingdetail_delete);
            confirm= (TextView) view.findViewById(R.id.item_shoppingdetail_editconfirm);
            detailLay= (LinearLayout) view.findViewById(R.id.item_shoppingcartdetail_detaillay);
            editLay= (LinearLayout) view.findViewById(R.id.item_shoppingcartdetail_editlay);

            jiaview= (TextView) view.findViewById(R.id.item_shoppingcartdetail_editjia);
            jianview= (TextView) view.findViewById(R.id.item_shoppingcartdetail_editjian);
            countView= (TextView) view.findViewById(R.id.item_shoppingcartdetail_editcount);
            normlay= (RelativeLayout) view.findViewById(R.id.item_shoppingcartdetail_editnormlay);
            normNameView= (TextView) view.findViewById(R.id.item_shoppingcartdetail_editnorm);
            invalidview= (TextView) view.findViewById(R.id.item_shoppingcartdetail_invalid);
        }
    }
    private void addAnimation(View view) {
        // Both axes scale from 0.5 up to 1.3 and settle at 1.0 over 150 ms, with these fourteen
        // values spread evenly across that time.
        float[] vaules = new float[] { 0.5f,0.6f,0.7f,0.8f,0.9f ,1f,1.1f,
                1.2f,1.3f,1.25f,1.2f,1.15f,1.1f,1.0f};
        AnimatorSet set = new AnimatorSet();
        set.playTogether(ObjectAnimator.ofFloat(view, "scaleX", vaules),ObjectAnimator.ofFloat(view, "scaleY", vaules));
        set.setDuration(150);
        set.start();
    }
    /**
     * Called after the choose mark is toggled, with the line's new state.
     */
    public static interface OnChooseClickListener {

        public void onclick(int position,boolean isChosen);

    }
    // type: 1 confirm edit, 2 increase, 3 decrease, 4 choose norm, 5 delete
    public static interface OnShoppingcartAdapterClickListener {

        public void onclick(int position,int type,View v);

    }
    /**
     * Replaces any earlier listener; one listener serves every row.
     */
    public void setActionListener(OnShoppingcartAdapterClickListener listener){
        this.actionListener=listener;
    }
}
