/*
 * Feeds a list of Article objects to a list widget, one inflated item_article row per article.
 * setArticles swaps in a new list and triggers a redraw; getView then reuses or creates a row and
 * fills its picture and title from the article at that position. The image size suffix is built
 * once in the constructor, so every row requests the same resized JPEG from the image server.
 */
package com.evsara.zhongcaomei.index.article.adapter;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.evsara.zhongcaomei.R;
import com.evsara.zhongcaomei.UserContext;
import com.evsara.zhongcaomei.model.Article;
import com.evsara.zhongcaomei.utils.ConfigConstants;
import com.evsara.zhongcaomei.utils.InterfaceUri;
import com.evsara.zhongcaomei.utils.Utils;

import java.util.ArrayList;
import java.util.List;

public class ArticleAdapter extends BaseAdapter  {

	Context context;
	List<Article> articles = new ArrayList<Article>();
	ViewHolder holder;
	int width;
	int action=1;
	String qiniutail;
	public ArticleAdapter(Context context,int action){
		this.context=context;
		this.action=action;
		
		// Qiniu imageView2 mode 2 scales the image to fit inside the given box and returns JPEG.
		// The width comes from UserContext, and the height is 211dp converted to pixels.
		qiniutail = "?imageView2/2/w/"+UserContext.getInstance().getWidth()+"/h/"+Utils.dip2px(context, 211)+"/format/jpg";
	}
	
	/**
	 * 设置数据列表
	 * @param articles 
	 */
	public void setArticles(List<Article> articles){
		// Only the reference is kept, so the caller's later edits to the same list show on the
		// next redraw.
		this.articles=articles;
		
		notifyDataSetChanged();
	}
	
	@Override
	public int getCount() {
		// A null list counts as empty, so the widget shows no rows.
		if(articles==null||articles.size()==0)
			return 0;
		return articles.size();
	}

	@Override
	public Object getItem(int position) {
		if(articles==null||articles.size()==0)
			return null;
		return articles.get(position);
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		if(convertView==null){
			convertView = LayoutInflater.from(context).inflate(R.layout.item_article, null, false);
			// A new row builds its holder once and stores it as the view tag. A recycled row reads
			// the holder back from the tag, so findViewById runs only when a row is created.
			holder = new ViewHolder(convertView);
			convertView.setTag(holder);
		}else{
			holder = (ViewHolder) convertView.getTag();
		}
		// The drawee hierarchy is reset on every bind, whether the row is new or recycled.
		holder.mainpic.setHierarchy(ConfigConstants.getGenericDraweeHierarchy(context));
		// The URL is server base + path + size suffix. With no thumbnail, or an empty path, the
		// row falls back to a local resource URI.
		if(articles.get(position).getThumnail()!=null&&!TextUtils.isEmpty(articles.get(position).getThumnail().getPath())){
			holder.mainpic.setImageURI(
					Uri.parse(InterfaceUri.QINIUSERVER+articles.get(position).getThumnail().getPath()+qiniutail));
		}else{
			holder.mainpic.setImageURI(Uri.parse(InterfaceUri.schemeUri+"2130903315"));
		}
		holder.title.setText(articles.get(position).getTitle());
		
		
		//隐藏
		holder.userlay.setVisibility(View.GONE);
		
		return convertView;
	}
	/**
	 * Caches the row's child views. The avatar, nickname and date are looked up here, but getView
	 * only fills the picture and title.
	 */
	public class ViewHolder {
		SimpleDraweeView mainpic;
		SimpleDraweeView headerPic;
		TextView nickName;
		TextView title;
		TextView date;
		LinearLayout userlay;
	
		public ViewHolder(View view) {
			mainpic = (SimpleDraweeView) view.findViewById(R.id.item_article_pic);
			headerPic = (SimpleDraweeView) view.findViewById(R.id.item_article_headpic);
			nickName = (TextView) view.findViewById(R.id.item_article_nickname);
			title = (TextView) view.findViewById(R.id.item_article_title);
			date= (TextView) view.findViewById(R.id.item_article_date);
			userlay = (LinearLayout) view.findViewById(R.id.item_article_lay);
		}
	
	}

}
