/*
 * Turns a list of Shop records into rows for an AutoListViewThemeNew, one row per shop, each with
 * a logo, a name, a cycling strip of featured products and up to three single-product thumbnails.
 * getView builds a fresh PinpaiViewHolder for every position, and the shop's style plus one picks
 * which of three row layouts and heights the holder inflates. The holder wires the taps: the logo
 * opens ShopMainActivity with the shop id, and a thumbnail or cycling image opens
 * ProductDetailActivity with that product's id. setShops swaps the whole backing list and asks the
 * list to redraw.
 */
package com.evsara.zhongcaomei.brand.adapter;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.evsara.zhongcaomei.R;
import com.evsara.zhongcaomei.UserContext;
import com.evsara.zhongcaomei.brand.ProductDetailActivity;
import com.evsara.zhongcaomei.brand.ShopMainActivity;
import com.evsara.zhongcaomei.model.Product;
import com.evsara.zhongcaomei.model.Shop;
import com.evsara.zhongcaomei.mywidget.AutoListViewThemeNew;
import com.evsara.zhongcaomei.mywidget.cycleviewpager.ImageCycleView;
import com.evsara.zhongcaomei.utils.ConfigConstants;
import com.evsara.zhongcaomei.utils.InterfaceUri;
import com.evsara.zhongcaomei.utils.Utils;
import com.evsara.zhongcaomei.utils.filetool.XmlHelp;

import java.util.ArrayList;

public class PinpaiListAdapter extends BaseAdapter {
    private Context context;
    private ArrayList<Shop> shops = new ArrayList<>();
    private AutoListViewThemeNew listView;
    /**
     * Read once in the constructor; a third of it sets the size suffix of every thumbnail URL.
     */
    private int width;
    private XmlHelp xmlHelp;

    public PinpaiListAdapter(Context context, ArrayList<Shop> shops, AutoListViewThemeNew listView) {
        this.context = context;
        this.listView = listView;
        // The caller's list itself is kept, so changes made to it show after the next
        // notifyDataSetChanged.
        this.shops = shops;
        this.width = UserContext.getInstance().getWidth();
    }


    public void setShops(ArrayList<Shop> shops) {
        this.shops = shops;
        notifyDataSetChanged();
    }

    public ArrayList<Shop> getShops() {
        return shops;
    }

    @Override
    public int getCount() {
        // A null list counts as empty, so the list shows no rows.
        return shops != null && shops.size() != 0 ? shops.size() : 0;
    }

    @Override
    public Object getItem(int position) {
        // Returns null when the list is null or empty; otherwise position must be within the list.
        return (shops != null && shops.size() != 0) ? shops.get(position) : null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * Overwritten on each getView call, so it only ever refers to the last row built.
     */
    private PinpaiViewHolder holder;

    /**
     * convertView is never reused: each call inflates a new row and fills it again from the Shop.
     */
    @Override
    public View getView(int postion, View convertView, ViewGroup viewGroup) {
        Shop shop = shops.get(postion);
        // Styles 0, 1 and 2 map to holder types 1, 2 and 3; for example, style 1 gives type 2, the
        // 228dp layout with two thumbnails. Any other style falls to init's default branch.
        int type = shop.getStyle() + 1;
        holder = new PinpaiViewHolder(context, type, shop);
        // Set after init, this logo URL replaces the default drawable that init put on the header
        // image.
        holder.headerPic.setImageURI(Uri.parse(InterfaceUri.QINIUSERVER + shop.getLogo()));
        holder.nameView.setText(shop.getName());
        return holder.view;
    }


    private class PinpaiViewHolder implements View.OnClickListener {
        ImageCycleView cycleView;
        int type;
        Context context;
        View view;

        SimpleDraweeView pic1;
        SimpleDraweeView pic2;
        SimpleDraweeView pic3;


        SimpleDraweeView headerPic;
        TextView nameView;

        private Shop shop;
        /**
         * Row height in pixels passed to the cycling view: 150dp for types 1 and 3, and 228dp for
         * type 2.
         */
        int height;

        public PinpaiViewHolder(Context context, int type, Shop shop) {
            this.context = context;
            this.type = type;
            this.shop = shop;
            init();
        }

        public void init() {
            switch (type) {
                case 1:
                    height = Utils.dip2px(context, 150);
                    view = LayoutInflater.from(context).inflate(R.layout.item_pinpai_1, null);
                    pic1 = (SimpleDraweeView) view.findViewById(R.id.item_pinpai_vh1_pic1);
                    pic2 = (SimpleDraweeView) view.findViewById(R.id.item_pinpai_vh1_pic2);
                    pic3 = (SimpleDraweeView) view.findViewById(R.id.item_pinpai_vh1_pic3);
                    // A thumbnail gets an image and a click listener only if that many products
                    // exist; with len 2, pic3 keeps no image and ignores taps.
                    int len = shop.getAloneProduct().size();
                    if (len > 0) {
                        pic1.setImageURI(Uri.parse(InterfaceUri.QINIUSERVER + shop.getAloneProduct().get(0).getImageModel().getPath() + InterfaceUri.QINIUHEADIMG(width / 3)));
                        pic1.setOnClickListener(this);
                    }
                    if (len > 1) {
                        pic2.setImageURI(Uri.parse(InterfaceUri.QINIUSERVER + shop.getAloneProduct().get(1).getImageModel().getPath() + InterfaceUri.QINIUHEADIMG(width / 3)));
                        pic2.setOnClickListener(this);
                    }
                    if (len > 2) {
                        pic3.setImageURI(Uri.parse(InterfaceUri.QINIUSERVER + shop.getAloneProduct().get(2).getImageModel().getPath() + InterfaceUri.QINIUHEADIMG(width / 3)));
                        pic3.setOnClickListener(this);
                    }
                    break;
                case 2:
                    height = Utils.dip2px(context, 228);
                    view = LayoutInflater.from(context).inflate(R.layout.item_pinpai_2, null);
                    pic1 = (SimpleDraweeView) view.findViewById(R.id.item_pinpai_vh1_pic1);
                    pic2 = (SimpleDraweeView) view.findViewById(R.id.item_pinpai_vh1_pic2);
                    // This layout looks up only two thumbnails, so pic3 stays null for type 2.
                    len = shop.getAloneProduct().size();
                    if (len > 0) {
                        pic1.setImageURI(Uri.parse(InterfaceUri.QINIUSERVER + shop.getAloneProduct().get(0).getImageModel().getPath() + InterfaceUri.QINIUHEADIMG(width / 3)));
                        pic1.setOnClickListener(this);
                    }
                    if (len > 1) {
                        pic2.setImageURI(Uri.parse(InterfaceUri.QINIUSERVER + shop.getAloneProduct().get(1).getImageModel().getPath() + InterfaceUri.QINIUHEADIMG(width / 3)));
                        pic2.setOnClickListener(this);
                    }
                    break;
                case 3:
                    height = Utils.dip2px(context, 150);
                    view = LayoutInflater.from(context).inflate(R.layout.item_pinpai_3, null);
                    pic1 = (SimpleDraweeView) view.findViewById(R.id.item_pinpai_vh1_pic1);
                    pic2 = (SimpleDraweeView) view.findViewById(R.id.item_pinpai_vh1_pic2);
                    pic3 = (SimpleDraweeView) view.findViewById(R.id.item_pinpai_vh1_pic3);
                    len = shop.getAloneProduct().size();
                    if (len > 0) {
                        pic1.setImageURI(Uri.parse(InterfaceUri.QINIUSERVER + shop.getAloneProduct().get(0).getImageModel().getPath() + InterfaceUri.QINIUHEADIMG(width / 3)));
                        pic1.setOnClickListener(this);
                    }
                    if (len > 1) {
                        pic2.setImageURI(Uri.parse(InterfaceUri.QINIUSERVER + shop.getAloneProduct().get(1).getImageModel().getPath() + InterfaceUri.QINIUHEADIMG(width / 3)));
                        pic2.setOnClickListener(this);
                    }
                    if (len > 2) {
                        pic3.setImageURI(Uri.parse(InterfaceUri.QINIUSERVER + shop.getAloneProduct().get(2).getImageModel().getPath() + InterfaceUri.QINIUHEADIMG(width / 3)));
                        pic3.setOnClickListener(this);
                    }
                    break;
                default:
                    break;
            }

            // The null checks matter for type 2, where pic3 is never looked up.
            if (pic1 != null)
                pic1.setHierarchy(ConfigConstants.getGenericDraweeHierarchy(context));
            if (pic2 != null)
                pic2.setHierarchy(ConfigConstants.getGenericDraweeHierarchy(context));
            if (pic3 != null)
                pic3.setHierarchy(ConfigConstants.getGenericDraweeHierarchy(context));
            headerPic = (SimpleDraweeView) view.findViewById(R.id.item_pinpai_vh_header);
            // Shows a bundled drawable through schemeUri until getView sets the logo URL.
            headerPic.setImageURI(Uri.parse(InterfaceUri.schemeUri + R.drawable.defaultshopimg));
            headerPic.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Shops with an id of 0 or below do nothing when tapped.
                    if (shop.getId() > 0) {
                        Intent intent = new Intent();
                        intent.putExtra("shopid", "" + shop.getId());
                        intent.putExtra("action", 1);
                        intent.setClass(context, ShopMainActivity.class);
                        context.startActivity(intent);
                    }
                }
            });
            nameView = (TextView) view.findViewById(R.id.item_pinpai_vh_name);
            cycleView = (ImageCycleView) view.findViewById(R.id.item_pinpai_cycle_viewpager);

            // The cycling view gets the layout type, the row height and the shop's featured list.
            // displayImage is left empty, and a tap at a position opens the product at that index
            // of the same list.
            cycleView.setProductResources(type, height, shop.getCycProduct(), new ImageCycleView.ImageCycleViewListener() {
                @Override
                public void displayImage(String imageURL, SimpleDraweeView imageView) {
                }

                @Override
                public void onImageClick(int position, View imageView) {
                    Intent intent = new Intent();
                    intent.putExtra("productid", "" + shop.getCycProduct().get(position).getId());
                    intent.putExtra("action", 2);
                    intent.setClass(context, ProductDetailActivity.class);
                    context.startActivity(intent);

                }
            });
        }

        @Override
        public void onClick(View view) {
            // Thumbnail ids map to aloneProduct indices 0, 1 and 2. Because init attaches this
            // listener only when that index exists, get(i) is in range whenever a tap arrives; the
            // checks return early for a null list or a null entry.
            switch (view.getId()) {
                case R.id.item_pinpai_vh1_pic1:
                    if (shop.getAloneProduct() == null || shop.getAloneProduct().get(0) == null)
                        return;
                    Intent intent = new Intent();
                    intent.putExtra("productid", "" + shop.getAloneProduct().get(0).getId());
                    intent.putExtra("action", 2);
                    intent.setClass(context, ProductDetailActivity.class);
                    context.startActivity(intent);
                    break;
                case R.id.item_pinpai_vh1_pic2:
                    intent = new Intent();
                    if (shop.getAloneProduct() == null || shop.getAloneProduct().get(1) == null)
                        return;
                    intent.putExtra("productid", "" + shop.getAloneProduct().get(1).getId());
                    intent.putExtra("action", 2);
                    intent.setClass(context, ProductDetailActivity.class);
                    context.startActivity(intent);
                    break;
                case R.id.item_pinpai_vh1_pic3:
                    intent = new Intent();
                    if (shop.getAloneProduct() == null || shop.getAloneProduct().get(2) == null)
                        return;
                    intent.putExtra("productid", "" + shop.getAloneProduct().get(2).getId());
                    intent.putExtra("action", 2);
                    intent.setClass(context, ProductDetailActivity.class);
                    context.startActivity(intent);
                    break;
                default:
                    break;
            }
        }
    }

}
