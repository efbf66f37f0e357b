/*
 * Binds a user list to round avatar views. Each address is built from the user's headimg and
 * loaded through ImageDownLoader, whose listener may fire after the view has been recycled for
 * another row. The view's tag holds the url it currently wants, and the listener paints only when
 * the tag still matches. setUsers swaps the whole list and redraws.
 */
package com.evsara.zhongcaomei.detail.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.evsara.zhongcaomei.R;
import com.evsara.zhongcaomei.model.User;
import com.evsara.zhongcaomei.mywidget.CircleImageView;
import com.evsara.zhongcaomei.utils.ImageDownLoader;
import com.evsara.zhongcaomei.utils.InterfaceUri;
import com.evsara.zhongcaomei.utils.Utils;

import java.util.List;

/**
 * The likers row of the detail page: a small round avatar per user, the default avatar when the
 * user has none or it has not arrived yet.
 */
public class AdpterLike extends BaseAdapter {
	private Context context;
	private List<User> users;
	private ImageDownLoader imageDownLoader;

	public AdpterLike(Context context, List<User> users) {
		this.context = context;
		this.users = users;
		imageDownLoader = new ImageDownLoader(context);
	}

	public void setUsers(List<User> users) {
		this.users = users;
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		// A null list counts as no users.
		return users == null ? 0 : users.size();
	}

	@Override
	public Object getItem(int position) {
		return users.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// The row layout's root is the CircleImageView itself, so a recycled convertView is cast
		// directly.
		CircleImageView head = (CircleImageView) convertView;
		if (head == null) {
			head = (CircleImageView) LayoutInflater.from(context).inflate(R.layout.item_adpter_like, parent, false);
		}
		String headimg = users.get(position).getHeadimg();
		// The literal text "null" is treated the same as a missing avatar.
		if (TextUtils.isEmpty(headimg) || headimg.equals("null")) {
			// Clearing the tag makes any pending load for this reused view's earlier url fail the
			// tag check, so a late image cannot cover the default avatar.
			head.setTag(null);
			head.setImageResource(R.mipmap.morentouxiang);
			return head;
		}
		// Full http addresses are used as they are; bare paths are sized for the 30dp avatar.
		String url = Utils.isHttp(headimg) ? headimg : InterfaceUri.QINIUSERVER + "/" + headimg
				+ InterfaceUri.QINIUHEADIMG(Utils.dip2px(context, 30));
		// The tag is set before the load starts so the listener can compare against it.
		head.setTag(url);
		Bitmap bitmap = imageDownLoader.downloadImage(url, 1001, head, new ImageDownLoader.onImageLoaderListener() {
			@Override
			public void onImageLoader(Bitmap bitmap, String url, ImageView iv) {
				if (bitmap != null && iv != null && url != null && url.equals(iv.getTag())) {
					iv.setImageBitmap(bitmap);
				}
			}
		});
		// A non-null return is shown at once. On null the default stays until the listener
		// delivers the image for a matching tag.
		if (bitmap != null) {
			head.setImageBitmap(bitmap);
		} else {
			head.setImageResource(R.mipmap.morentouxiang);
		}
		return head;
	}
}
