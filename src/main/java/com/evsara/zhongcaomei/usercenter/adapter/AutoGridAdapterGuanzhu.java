/*
 * Lists users in a grid whose cells each hold a SixImageView avatar above a nickname, inflated
 * from item_guanzhu_gridview. One square size, worked out from the UserContext width in the
 * constructor, is shared by every cell. Images load through ImageDownLoader, falling back to a
 * default mipmap. An avatar tap starts UserCenterActivity, and setItems swaps the list and asks
 * for a redraw.
 */
package com.evsara.zhongcaomei.usercenter.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.evsara.zhongcaomei.R;
import com.evsara.zhongcaomei.UserContext;
import com.evsara.zhongcaomei.model.User;
import com.evsara.zhongcaomei.mywidget.SixImageView;
import com.evsara.zhongcaomei.usercenter.UserCenterActivity;
import com.evsara.zhongcaomei.utils.ImageDownLoader;
import com.evsara.zhongcaomei.utils.InterfaceUri;
import com.evsara.zhongcaomei.utils.Utils;

import java.util.List;

public class AutoGridAdapterGuanzhu extends BaseAdapter {
    private Context context;
    private List<User> users;
    private ViewHolder holder;
    private ImageDownLoader imageDownLoader;
    private int width;
    private AbsListView.LayoutParams params;
    private RelativeLayout.LayoutParams layoutParams;
    public AutoGridAdapterGuanzhu(Context c, List<User> users) {
        this.context = c;
        this.users = users;
        imageDownLoader = new ImageDownLoader(c);
        width = UserContext.getInstance().getWidth();
        // Four squares per row after seven 12 dp gaps: with width 720 and dip2px returning 24,
        // (720 - 168) / 4 = 138 px, and any remainder is dropped.
        int itemw = (width - Utils.dip2px(context,12)*7) / 4;
        params =  new AbsListView.LayoutParams(itemw, AbsListView.LayoutParams.WRAP_CONTENT);//高
        layoutParams = new RelativeLayout.LayoutParams(itemw,itemw);
    }
    public void setItems(List<User> users){
        this.users = users;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        // Null and empty lists both report zero cells, so getView runs only when at least one user
        // exists.
        return (users!=null && users.size()!=0)? users.size() : 0;
    }

    @Override
    public Object getItem(int position) {
        // Gives null when there are no users; a position past the end makes List.get throw.
        return (users!=null && users.size()!=0)? users.get(position) : null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        final User user = users.get(position);
        // Every call inflates a new cell without using convertView; the holder field is
        // overwritten each time, while the tag keeps each cell's own holder.
        holder = new ViewHolder();
        View v = LayoutInflater.from(context).inflate(R.layout.item_guanzhu_gridview, null);
        holder.headerView = (SixImageView) v.findViewById(R.id.fensi_headerpic);
        holder.tishi = (ImageView)v.findViewById(R.id.fensi_tishi);
        holder.nickname = (TextView)v.findViewById(R.id.fensi_nickname);
        v.setTag(holder);
        v.setLayoutParams(params);
        holder.headerView.setLayoutParams(layoutParams);

        // A nickname that is empty or equal to the text "null" shows "New.小草" instead.
        holder.nickname.setText(TextUtils.isEmpty(user.getNickname())||user.getNickname().equals("null") ? "New.小草" : user.getNickname());
        String pic = "";
        // Values passing Utils.isHttp are taken as full addresses; others are joined with the
        // InterfaceUri.QINIUSERVER prefix and a suffix sized from 70 dp.
        if(Utils.isHttp(user.getHeadimg())){
            pic = user.getHeadimg();
        }else {
            pic = InterfaceUri.QINIUSERVER + user.getHeadimg()+ InterfaceUri.QINIUHEADIMG(Utils.dip2px(context,70));
        }
        if (!TextUtils.isEmpty(pic) && !pic.equals("null")) {
            Bitmap bitmap = imageDownLoader.downloadImage(pic, 3, holder.headerView, new ImageDownLoader.onImageLoaderListener() {
                @Override
                public void onImageLoader(Bitmap bitmap, String url, ImageView imageView) {
                    if (bitmap != null && imageView != null) {
                        imageView.setImageBitmap(bitmap);
                    } else if (imageView != null) {
                        imageView.setImageResource(R.mipmap.morentouxiang);
                    }
                }
            });
            // The default image stays in place until a bitmap is available, either returned here
            // straight away or handed later to the listener.
            if (bitmap != null) {
                holder.headerView.setImageBitmap(bitmap);
            } else {
                holder.headerView.setImageResource(R.mipmap.morentouxiang);
            }
        }else{
            holder.headerView.setImageResource(R.mipmap.morentouxiang);
        }
        // Opens the user centre for the user captured at this position, passing its id and
        // followed flag as extras.
        holder.headerView.setLisenter(new SixImageView.SixImageOnclickLisenter() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent();
                intent.setClass(context, UserCenterActivity.class);
                intent.putExtra("userid", user.getId());
                intent.putExtra("followed", user.getFollowed());
                context.startActivity(intent);
            }
        });
        return v;
    }
    /**
     * Only headerView and nickname get data in getView; tishi is looked up but not changed.
     */
    private static class ViewHolder {
        SixImageView headerView;
        ImageView tishi;
        TextView nickname;
    }
}
