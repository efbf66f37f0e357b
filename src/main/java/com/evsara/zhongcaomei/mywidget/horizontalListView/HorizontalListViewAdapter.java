/*
 * Supplies rows of Theme items to an adapter-backed list, each row showing one image from the
 * item's path on the image server. The two-argument constructor fixes the list, the context and a
 * size suffix once. getView then inflates or reuses a row and joins server, path and suffix into
 * the image URL.
 */
package com.evsara.zhongcaomei.mywidget.horizontalListView;

import android.content.Context;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.facebook.drawee.view.SimpleDraweeView;
import com.evsara.zhongcaomei.R;
import com.evsara.zhongcaomei.model.Theme;
import com.evsara.zhongcaomei.utils.InterfaceUri;
import com.evsara.zhongcaomei.utils.Utils;

import java.util.ArrayList;
import java.util.List;

public class HorizontalListViewAdapter extends BaseAdapter {

	private List<Theme> themeList = new ArrayList<Theme>();
	
	private LayoutInflater mInflater;

	private Context mContext;

	private String qiniutail;

	public HorizontalListViewAdapter(Context con) {
		mInflater = LayoutInflater.from(con);
	}
	
	public HorizontalListViewAdapter(Context context, List<Theme> themeList){
		this.mContext = context;
		this.themeList = themeList;
		// Built once per adapter; e.g. if Utils.dip2px returns 390 for 130, the suffix is
		// "?imageView2/2/w/390/h/390/format/jpg".
		this.qiniutail = "?imageView2/2/w/"+ Utils.dip2px(mContext, 130) +"/h/"+ Utils.dip2px(mContext, 130) +"/format/jpg";
		mInflater = LayoutInflater.from(context);
	}

	@Override
	public int getCount() {
		// A null or empty list reports zero rows, so the list does not ask getView for any.
		return themeList != null && themeList.size() != 0 ? themeList.size() : 0;
	}

	@Override
	public Object getItem(int position) {
		return themeList != null && themeList.size() != 0 ? themeList.get(position) : null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		ViewHolder vh = new ViewHolder();
		Theme item = themeList.get(position);
		// Only a fresh row looks up its image view; a recycled row gets it back from the tag set
		// here.
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.item_index_hot, null);
			vh.im = (SimpleDraweeView) convertView.findViewById(R.id.item_theme_hot_mainpic);
			convertView.setTag(vh);
		} else {
			vh = (ViewHolder) convertView.getTag();
		}
		String mImageUrl = InterfaceUri.QINIUSERVER + "/" + item.getPath() + qiniutail;
		vh.im.setImageURI(Uri.parse(mImageUrl));
		return convertView;
	}

	private static class ViewHolder {
		private SimpleDraweeView im;
	}

}
