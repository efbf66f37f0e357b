/*
 * Binds products to cells that show the first image, the title and the price prefixed with "RMB ".
 * Tapping the image opens the product detail screen. The list comes from the constructor or is
 * replaced by setItems, which redraws. getView inflates a cell only when none is given to reuse,
 * and keeps its views in a holder stored as the view tag. It rebinds title, price, image and click
 * target on every call so a recycled cell matches its current product.
 */
package com.evsara.zhongcaomei.search.adapter;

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
import com.evsara.zhongcaomei.brand.ProductDetailActivity;
import com.evsara.zhongcaomei.model.Product;
import com.evsara.zhongcaomei.utils.ACache;
import com.evsara.zhongcaomei.utils.ConfigConstants;
import com.evsara.zhongcaomei.utils.ImageDownLoader;
import com.evsara.zhongcaomei.utils.InterfaceUri;

import java.util.List;

public class ResultProductAdapter extends BaseAdapter
{
    private Context context;
    private List<Product> items;

    private int count;
    private ImageDownLoader mImageDownLoader;
    private ACache mCache;

    private LayoutInflater mInflater;
    private ViewHolder holder;
    private LinearLayout.LayoutParams para;
    private int screenW;

    /**
     * <p>
     * Description:构造函数
     * </p>
     *
     * @param context
     * @param items
     * @param mInflater
     */
    public ResultProductAdapter(Context context, List<Product> items, LayoutInflater mInflater)
    {
        super();
        this.context = context;
        this.items = items;

        this.mCache = ACache.get(context);
        this.mImageDownLoader = new ImageDownLoader(context);
        this.mInflater = mInflater;

        // Half of this width is the image width requested from the image server.
        screenW = UserContext.getInstance().getWidth();
        para = new LinearLayout.LayoutParams(screenW / 2, screenW / 2);
    }

    /**
     * <p>
     * Description:设置adapter的数据
     * </p>
     *
     * @param items
     */
    public void setItems(List<Product> items)
    {
        this.items = items;
        this.notifyDataSetChanged();
    }


    /**
     * A null list and an empty list both count as 0 rows.
     */
    public int getCount()
    {
        if (items != null && items.size() != 0)
            return items.size();
        return 0;
    }

    public Object getItem(int position)
    {
        if (items != null && items.size() != 0)
            return items.get(position);
        return null;
    }

    @Override
    public long getItemId(int position)
    {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent)
    {
        // Final so the click listener opens the product bound in this call; holder is a shared
        // field reassigned on every call.
        final Product currentItem = items.get(position);

        if (convertView == null)
        {
            holder = new ViewHolder();
            convertView = mInflater.inflate(R.layout.item_main_product, null);
            holder.mainView = (SimpleDraweeView) convertView.findViewById(R.id.item_main_mainpic);
            holder.mainView.setHierarchy(ConfigConstants.getGenericDraweeHierarchy(context));
            holder.title = (TextView) convertView.findViewById(R.id.item_main_title);
            holder.downlay = (LinearLayout) convertView.findViewById(R.id.item_mainproduct_donwlay);
            holder.price = (TextView) convertView.findViewById(R.id.item_main_price);
            convertView.setTag(holder);
        } else
        {
            holder = (ViewHolder) convertView.getTag();
        }

        //设置标题
        holder.title.setText(currentItem.getTitle());

        //设置价格
        holder.price.setText("RMB " + currentItem.getPrice());

        //设置图片
        String mImageUrl = null;
        // Cleared before the image check, so a recycled cell shows no picture, rather than the
        // previous product's, when the current product has none.
        holder.mainView.setImageBitmap(null);
        // A null list, an empty list or a null first entry all leave the image blank; only the
        // first image model is used.
        if (currentItem.getImageModels() != null && !currentItem.getImageModels().isEmpty() && currentItem.getImageModels().get(0) != null)
        {
            // Same URL pattern as the post grid. With a 720-pixel screen the end reads
            // "w/360/format/jpg".
            mImageUrl = InterfaceUri.QINIUSERVER + currentItem.getImageModels().get(0).getPath() + InterfaceUri.QINIUUSERCENTERTAIL + "w/" + screenW / 2 + "/format/jpg";
            holder.mainView.setImageURI(Uri.parse(mImageUrl));
        }

        holder.mainView.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                Intent intent = new Intent();
                // The id goes out as a String extra under "productid", made by concatenating it
                // with an empty string.
                intent.putExtra("productid", currentItem.getId() + "");
                intent.setClass(context, ProductDetailActivity.class);
                context.startActivity(intent);
            }
        });

        return convertView;
    }

    private static class ViewHolder
    {
        SimpleDraweeView mainView;
        TextView title;
        LinearLayout downlay;
        TextView price;
    }
}
