/*
 * Fills the user search rows. Each row shows a nickname and an avatar, and opens that user's
 * center screen when tapped. When InterfaceUri.isAdmin is set, each row also shows three actions.
 * They send a tag, block or unblock request for that user and report the outcome in a toast.
 * setUsers replaces the list and redraws. getView reuses rows through a holder kept in the view
 * tag and rebinds text, image and listeners on every call. setListViewHeight is a separate helper
 * that sets a ListView's height to the total height of its rows.
 */
package com.evsara.zhongcaomei.search.adapter;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.VolleyError;
import com.facebook.drawee.view.SimpleDraweeView;
import com.evsara.zhongcaomei.R;
import com.evsara.zhongcaomei.model.User;
import com.evsara.zhongcaomei.usercenter.UserCenterActivity;
import com.evsara.zhongcaomei.utils.InterfaceUri;
import com.evsara.zhongcaomei.utils.Utils;
import com.evsara.zhongcaomei.utils.filetool.HttpHelp;
import com.evsara.zhongcaomei.utils.filetool.HttpInterface;

import java.util.List;

public class SearchListAdapter extends BaseAdapter
{
    private ViewHolder holder;
    /**
     * The user search fragment passes in the same list instance it fills, so its edits show here
     * after setUsers.
     */
    private List<User> users;
    private Context context;

    public SearchListAdapter(Context context, List<User> users)
    {
        super();
        this.context = context;
        this.users = users;
    }

    /**
     * <p>
     * Description:设置adapter的数据
     * </p>
     *
     * @param users
     */
    public void setUsers(List<User> users)
    {
        this.users = users;
        this.notifyDataSetChanged();
    }


    public int getCount()
    {
        // A null list and an empty list both give a count of 0.
        if (users != null && users.size() != 0)
            return users.size();

        return 0;
    }

    public Object getItem(int position)
    {
        if (users != null && users.size() != 0)
            return users.get(position);

        return null;
    }

    @Override
    public long getItemId(int position)
    {
        return 0;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent)
    {
        if (convertView == null)
        {
            holder = new ViewHolder();
            convertView = LayoutInflater.from(context).inflate(R.layout.item_search_user, null);
            holder.header = (SimpleDraweeView) convertView.findViewById(R.id.item_search_user_pic);
            holder.name = (TextView) convertView.findViewById(R.id.item_search_user_name);
            convertView.setTag(holder);
        } else
        {
            holder = (ViewHolder) convertView.getTag();
        }

        // The literal text "null" as a nickname, not a null reference, is replaced by the fixed
        // display name.
        holder.name.setText("null".equals(users.get(position).getNickname()) ? "New.小草" : users.get(position).getNickname());

        // A missing avatar, either the text "null" or an empty value, falls back to a resource URI
        // built from the scheme prefix and a fixed number.
        if ("null".equals(users.get(position).getHeadimg()) || TextUtils.isEmpty(users.get(position).getHeadimg())) {
            holder.header.setImageURI(Uri.parse(InterfaceUri.schemeUri + "2130903317"));
        }else{
            // Addresses that Utils.isHttp accepts are used as they are. Any other value is treated
            // as a path on the image server, joined with "/" and followed by the size suffix for
            // 50 dp converted to pixels.
            holder.header.setImageURI(Uri.parse(Utils.isHttp(users.get(position).getHeadimg())?users.get(position).getHeadimg() : (InterfaceUri.QINIUSERVER + "/" + users.get(position).getHeadimg() + InterfaceUri.QINIUHEADIMG(Utils.dip2px(context, 50)))));
        }

        // Listeners capture the final position and read users.get(position) when clicked, so they
        // act on the user at that position at click time.
        convertView.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                Intent intent = new Intent();
                intent.putExtra("userid", users.get(position).getId());
                intent.putExtra("followed", users.get(position).getFollowed());
                intent.setClass(context, UserCenterActivity.class);
                context.startActivity(intent);
            }
        });
        //管理员权限
        holder.settag = (TextView)(convertView.findViewById(R.id.rc_settag));
        holder.block = (TextView)(convertView.findViewById(R.id.rc_block));
        holder.unblock = (TextView)(convertView.findViewById(R.id.rc_unblock));
        // The three admin views are looked up on every bind, not only when the row is inflated.
        // Only the visible state is set here; otherwise they keep the visibility they already
        // have, which is the layout's on a fresh row.
        if (InterfaceUri.isAdmin) {
            holder.settag.setVisibility(View.VISIBLE);
            holder.block.setVisibility(View.VISIBLE);
            holder.unblock.setVisibility(View.VISIBLE);
        }
        holder.settag.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v) {
                // The tag sent is a one-element array holding the current date string from
                // Utils.getCurrentTimeOnlyDate.
                String[] tag = new String[1];
                tag[0] = Utils.getCurrentTimeOnlyDate();
                HttpHelp.getInstance().settagRCIM(users.get(position).getId(), tag, new HttpInterface.onFeedBackListener() {
                    @Override
                    public void onFeedBackDone(boolean isSucceed, VolleyError error) {
                        // Only isSucceed picks the toast; the VolleyError is not read.
                        if (isSucceed) {
                            Toast.makeText(context, "设置成功", Toast.LENGTH_SHORT).show();
                        }else{
                            Toast.makeText(context, "设置失败", Toast.LENGTH_SHORT).show();
                        }
                    }
                }, context.getClass().getSimpleName());
            }
        });
        holder.block.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View view) {
                // Sends a block request for this row's user with the fixed value 30 as the second
                // argument. The toast depends on isSucceed alone.
                HttpHelp.getInstance().blockRCIM(users.get(position).getId(), 30, new HttpInterface.onFeedBackListener() {
                    @Override
                    public void onFeedBackDone(boolean isSucceed, VolleyError error) {
                        if (isSucceed) {
                            Toast.makeText(context, "操作成功", Toast.LENGTH_SHORT).show();
                        }else{
                            Toast.makeText(context, "操作失败", Toast.LENGTH_SHORT).show();
                        }
                    }
                }, context.getClass().getSimpleName());
            }
        });
        holder.unblock.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View view) {
                HttpHelp.getInstance().unblockRCIM(users.get(position).getId(), new HttpInterface.onFeedBackListener() {
                    @Override
                    public void onFeedBackDone(boolean isSucceed, VolleyError error) {
                        if (isSucceed) {
                            Toast.makeText(context, "操作成功", Toast.LENGTH_SHORT).show();
                        }else{
                            Toast.makeText(context, "操作失败", Toast.LENGTH_SHORT).show();
                        }
                    }
                }, context.getClass().getSimpleName());
            }
        });
        return convertView;
    }

    private static class ViewHolder
    {
        SimpleDraweeView header;
        TextView name;
        TextView settag;
        TextView block;
        TextView unblock;
    }

    /**
     * 动态设置listview的高度
     *
     * @param listView
     */
    public void setListViewHeight(ListView listView)
    {
        // Sets the ListView's layout height to the sum of every row's measured height plus the
        // dividers. Returns without change when no adapter is set.
        ListAdapter listAdapter = listView.getAdapter();

        if (listAdapter == null)
        {
            return;
        }

        // 高度
        int totalHeight = 0;
        try
        {
            for (int i = 0, len = listAdapter.getCount(); i < len; i++)
            {
                // Each row is built fresh with a null convertView and measured with measure(0, 0),
                // which is UNSPECIFIED in both directions, so each row reports its natural height.
                View listItem = listAdapter.getView(i, null, listView);
                listItem.measure(0, 0);
                totalHeight += listItem.getMeasuredHeight();
            }
        } catch (RuntimeException e)
        {
            e.printStackTrace();
        }


        ViewGroup.LayoutParams params = listView.getLayoutParams();
        // There are count - 1 dividers, one between each pair of adjacent rows, and none when empty.
        params.height = totalHeight + listView.getDividerHeight() * Math.max(listAdapter.getCount() - 1, 0);
        listView.setLayoutParams(params);
    }

}
