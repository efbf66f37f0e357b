/*
 * Binds a list of posts to grid cells. Each cell shows the first image, the text, the like count
 * and the comment count. A count above 999 shows as "999+": 1000 gives "999+" and 999 gives "999".
 * Tapping the image opens the post's detail screen. The list comes from the constructor or from
 * setItems, which redraws. getView inflates a cell once, keeps its views in a holder stored as the
 * view tag, and rebinds every field on each call so recycled cells show the current post.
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
import com.evsara.zhongcaomei.detail.DetailMainActivity;
import com.evsara.zhongcaomei.model.Item;
import com.evsara.zhongcaomei.utils.ACache;
import com.evsara.zhongcaomei.utils.ConfigConstants;
import com.evsara.zhongcaomei.utils.ImageDownLoader;
import com.evsara.zhongcaomei.utils.InterfaceUri;

import java.util.List;

public class ResultAutoGridAdapter extends BaseAdapter
{
    private Context context;
    private List<Item> items;

    private int count;
    private ImageDownLoader mImageDownLoader;
    private ACache mCache;

    private LayoutInflater mInflater;
    private ViewHolder holder;
    private LinearLayout.LayoutParams para;
    /**
     * Screen width taken from UserContext; half of it is the width requested in image URLs.
     */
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
    public ResultAutoGridAdapter(Context context, List<Item> items, LayoutInflater mInflater)
    {
        super();
        this.context = context;
        this.items = items;

        this.mCache = ACache.get(context);
        this.mImageDownLoader = new ImageDownLoader(context);
        this.mInflater = mInflater;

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
    public void setItems(List<Item> items)
    {
        this.items = items;
        this.notifyDataSetChanged();
    }


    /**
     * A null list and an empty list both give a count of 0, so no row is asked for.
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

    /**
     * Every row reports id 0, so ids do not tell rows apart.
     */
    @Override
    public long getItemId(int position)
    {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent)
    {
        // currentItem is final, so the click listener stays tied to the post bound in this call.
        // holder is a shared field reassigned on every call.
        final Item currentItem = items.get(position);

        if (convertView == null)
        {
            holder = new ViewHolder();
            convertView = mInflater.inflate(R.layout.item_main, null);
            holder.mainView = (SimpleDraweeView) convertView.findViewById(R.id.item_main_mainpic);
            holder.mainView.setHierarchy(ConfigConstants.getGenericDraweeHierarchy(context));
            holder.title = (TextView) convertView.findViewById(R.id.item_main_title);
            holder.pinglunnum = (TextView) convertView.findViewById(R.id.item_main_pinglunnum);
            holder.zannum = (TextView) convertView.findViewById(R.id.item_main_zannum);
            convertView.setTag(holder);
        } else
        {
            holder = (ViewHolder) convertView.getTag();
        }

        //设置点赞数
        holder.zannum.setText(currentItem.getThumbsups() > 999 ? "999+" : currentItem.getThumbsups()+"");

        //设置评论数
        holder.pinglunnum.setText(currentItem.getCommentsCount() > 999 ? "999+" : currentItem.getCommentsCount()+"");

        //设置内容
        holder.title.setText(currentItem.getContent());

        //设置图片
        String mImageUrl = null;
        // Only the first image is used. When there is no image, the view's image is cleared.
        if (currentItem.getImages() != null && currentItem.getImages().get(0) != null)
        {
            // The URL is the server prefix, the image path, a tail, "w/", half the screen width
            // and "/format/jpg". On a 1080-pixel-wide screen the end reads "w/540/format/jpg".
            mImageUrl = InterfaceUri.QINIUSERVER + currentItem.getImages().get(0).getPath() + InterfaceUri.QINIUUSERCENTERTAIL + "w/" + screenW / 2 + "/format/jpg";
            holder.mainView.setImageURI(Uri.parse(mImageUrl));
        } else
        {
            // Clearing the image keeps a recycled cell from showing the previous post's picture.
            holder.mainView.setImageURI((Uri) null);
        }

        // A new listener is set on every bind, so a recycled cell opens the post now bound to it,
        // passed under "itemid".
        holder.mainView.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                Intent intent = new Intent();
                intent.putExtra("itemid", currentItem.getId());
                intent.setClass(context, DetailMainActivity.class);
                context.startActivity(intent);
            }
        });

        return convertView;
    }

    private static class ViewHolder
    {
        SimpleDraweeView mainView;
        TextView title;
        TextView pinglunnum;
        TextView zannum;
    }
}
