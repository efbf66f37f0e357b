/*
 * Shows a list of GoodsModel items in two alternating row layouts, each row carrying a title,
 * description, price and a thumbnail fetched from the image server. getView builds a new
 * ViewHolder per position and inflates the layout for that position's parity. reset then binds the
 * model. The holder's click handler reads that bound model to open StrategyWebActivity from the
 * image or the details button, or to start the share screen for a logged-in user. setItems must
 * supply the list before rows can be drawn.
 */
package com.evsara.zhongcaomei.index.zhuti.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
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
import com.evsara.zhongcaomei.ShareActivity;
import com.evsara.zhongcaomei.UserContext;
import com.evsara.zhongcaomei.index.zhuti.detail.StrategyWebActivity;
import com.evsara.zhongcaomei.model.GoodsModel;
import com.evsara.zhongcaomei.model.ImageModel;
import com.evsara.zhongcaomei.utils.ConfigConstants;
import com.evsara.zhongcaomei.utils.InterfaceUri;
import com.evsara.zhongcaomei.utils.Utils;
import com.evsara.zhongcaomei.utils.base.Loge;

import java.util.List;

public class StrategyAdapter extends BaseAdapter {

    /**
     * Null until setItems is called, and getCount reports 0 meanwhile.
     */
    private List<GoodsModel> goodsModels;
    private Context context;
    private LinearLayout.LayoutParams para;
    /**
     * Used only to show the login screen from the share button; other actions go through context.
     */
    private Activity activity;
    private String qiniutail;

    public StrategyAdapter(Context context, Activity activity) {
        this.context = context;
        this.activity = activity;
        // Thumbnail suffix sized by 420 dp converted with Utils.dip2px; if that returns 1260 the
        // suffix is "?imageMogr2/thumbnail/1260".
        qiniutail ="?imageMogr2/thumbnail/"+ Utils.dip2px(context,420);

    }


    @Override
    public int getCount() {
        return goodsModels != null && goodsModels.size() > 0 ? goodsModels.size() : 0;
    }

    /**
     * Replaces the list and tells the ListView to redraw.
     */
    public void setItems(List<GoodsModel> goodsModels) {
        this.goodsModels = goodsModels;
        notifyDataSetChanged();
    }

    @Override
    public Object getItem(int i) {
        // Always null, so callers cannot fetch models through the adapter.
        return null;
    }

    @Override
    public long getItemId(int i) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup viewGroup) {
        // Alternates layouts by parity: position 0 gives type 1, position 1 type 2, position 2
        // type 1 again.
        int type = position % 2 + 1;
        // A new holder and view for each call; convertView is not reused.
        ViewHolder viewHolder = new ViewHolder(context, type);
        View view = viewHolder.getView();
        viewHolder.reset(position);
        return view;
    }

    private class ViewHolder implements View.OnClickListener {
        private int type;
        private GoodsModel goodsModel;
        private Context context;
        private TextView title_view;
        private TextView content_view;
        private TextView price_view;
        private LinearLayout know_more_btn;
        private SimpleDraweeView goods_img;
        private ImageView fenxiangButton;
        private View view;

        public View getView() {
            return view;
        }

        public ViewHolder(Context context, int type) {
            this.type = type;
            this.context = context;
            init();
        }

        /**
         * getView only produces types 1 and 2, so view is set before bindView reads it.
         */
        private void init() {
            switch (type) {
                case 1:
                    view = LayoutInflater.from(context).inflate(R.layout.item_zhuti_vh_1, null);
                    break;
                case 2:
                    view = LayoutInflater.from(context).inflate(R.layout.item_zhuti_vh_2, null);
                    break;

            }
            bindView(view);
        }

        /**
         * Listeners are attached before reset stores the model, but clicks arrive only after
         * getView returns, by which time goodsModel is set.
         */
        public void bindView(View convertView) {
            title_view = (TextView) convertView.findViewById(R.id.zhuti_vh_title);
            content_view = (TextView) convertView.findViewById(R.id.zhuti_vh_detail);
            price_view = (TextView) convertView.findViewById(R.id.zhuti_vh_price);
            know_more_btn = (LinearLayout) convertView.findViewById(R.id.zhuti_vh_checkdetail);
            goods_img = (SimpleDraweeView) convertView.findViewById(R.id.zhuti_vh_mainpic);
            fenxiangButton = (ImageView) convertView.findViewById(R.id.zhuti_vh_fenxiang);
            goods_img.setHierarchy(ConfigConstants.getGenericDraweeHierarchy(context));
            know_more_btn.setOnClickListener(this);
            fenxiangButton.setOnClickListener(this);
            goods_img.setOnClickListener(this);


        }


        @Override
        public void onClick(View view) {
            switch (view.getId()) {
                // The details button and the image open StrategyWebActivity with the same extras;
                // shareImgUrl is the path of the first thumbnail.
                case R.id.zhuti_vh_checkdetail:
                    Intent intent = new Intent();
                    intent.setClass(context, StrategyWebActivity.class);
                    intent.putExtra("id", goodsModel.getId());
                    intent.putExtra("purLink", goodsModel.getPurchaseLink());
                    intent.putExtra("shareTitle", goodsModel.getTitle());
                    intent.putExtra("shareContent", goodsModel.getDescription());
                    intent.putExtra("shareImgUrl", goodsModel.getThumbnail().get(0).getPath());
                    Loge.i("TAG", "-->goodsModel.getNick() " + goodsModel.getNick());
                    intent.putExtra("nick", goodsModel.getNick());
                    context.startActivity(intent);

                    break;
                case R.id.zhuti_vh_mainpic:
                    Intent intent2 = new Intent();
                    intent2.setClass(context, StrategyWebActivity.class);
                    intent2.putExtra("id", goodsModel.getId());
                    intent2.putExtra("purLink", goodsModel.getPurchaseLink());
                    intent2.putExtra("shareTitle", goodsModel.getTitle());
                    intent2.putExtra("shareContent", goodsModel.getDescription());
                    intent2.putExtra("shareImgUrl", goodsModel.getThumbnail().get(0).getPath());
                    Loge.i("TAG", "-->goodsModel.getNick() " + goodsModel.getNick());
                    intent2.putExtra("nick", goodsModel.getNick());
                    context.startActivity(intent2);
                    break;

                case R.id.zhuti_vh_fenxiang:
                    // Share needs a logged-in user; it passes the description, first thumbnail
                    // path, action 3 and the id as a string, and casts context to Activity for the
                    // share animation.
                    if (UserContext.getInstance().getIslogin()) {
                        Intent shareIntent = new Intent();
                        shareIntent.setClass(context, ShareActivity.class);

                        shareIntent.putExtra("content", goodsModel.getDescription());
                        shareIntent.putExtra("image", goodsModel.getThumbnail().get(0).getPath());
                        shareIntent.putExtra("action", 3);
                        shareIntent.putExtra("id", "" + goodsModel.getId());
                        UserContext.getInstance().animationShowShare((Activity) context, ShareActivity.class, shareIntent);

                    } else {
                        UserContext.getInstance().showLogin(activity);
                    }
                    break;
            }
        }

        /**
         * Binds the model at position: the title gets a "/  " prefix, the price a "￥" prefix, and
         * the image URL joins the server base, a slash, the first thumbnail path and the suffix,
         * so each model needs at least one thumbnail.
         */
        public void reset(int position) {
            goodsModel = goodsModels.get(position);
            title_view.setText("/  " + goodsModel.getTitle());
            content_view.setText(goodsModel.getDescription());
            price_view.setText("￥" + goodsModel.getPrice());
            String mImageUrl = InterfaceUri.QINIUSERVER + "/" + goodsModel.getThumbnail().get(0).getPath()+qiniutail;
            goods_img.setImageURI(Uri.parse(mImageUrl));
        }
    }


}
