/*
 * Binds a list of user notifications (likes, comments, replies, collects, follows) to rows, each
 * showing the sender's avatar, name, relative time, an action label and a thumbnail. Rows are
 * recycled through a holder stored in the view tag, so every bind resets visibility and click
 * listeners that an earlier message may have left behind. Taps are routed by message type and by
 * which of the item, activity or figure ids is nonzero, starting user-center, detail or comment
 * screens with an "action" extra. The list can be replaced later through setMessagesList, which
 * refreshes the view.
 */
package com.evsara.zhongcaomei.index.msg.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.google.gson.Gson;
import com.evsara.zhongcaomei.R;
import com.evsara.zhongcaomei.comment.CommentMainActivity;
import com.evsara.zhongcaomei.detail.DetailMainActivity;
import com.evsara.zhongcaomei.model.Messages;
import com.evsara.zhongcaomei.mywidget.album.tools.NativeImageLoader;
import com.evsara.zhongcaomei.usercenter.UserCenterActivity;
import com.evsara.zhongcaomei.utils.ACache;
import com.evsara.zhongcaomei.utils.ConfigConstants;
import com.evsara.zhongcaomei.utils.InterfaceUri;
import com.evsara.zhongcaomei.utils.Utils;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import java.util.List;

public class MsgListAdapter extends BaseAdapter {

	private Context context;
	/**
	 * Holds only the holder of the row most recently bound; each row's own holder lives in its
	 * view's tag.
	 */
	private ViewHolder holder;
	private List<Messages> messagesList;
	private ACache mCache;
	
	public MsgListAdapter(Context context) {
		this.context = context;
	}

	public MsgListAdapter(Context context, List<Messages> messagesList) {
		this.context = context;
		this.messagesList = messagesList;
		mCache = ACache.get(context);
	}
	/**
	 * Swaps the backing list by reference and redraws; passing null makes the list show no rows.
	 */
	public void setMessagesList(List<Messages> messagesList) {
		this.messagesList = messagesList;
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
	    // A null or empty list counts as zero rows, so getView is never asked for a row in that
	    // case.
	    return (messagesList == null || messagesList.size() == 0)?0:messagesList.size();
	}

	@Override
	public Object getItem(int position) {
		return (messagesList == null || messagesList.size() == 0)?null:messagesList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Captured as final so the click listeners below act on this row's message even after the
		// view is reused.
		final Messages currentItem = messagesList.get(position);
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = LayoutInflater.from(context).inflate(
					R.layout.item_messge, null);
			holder.headerView =(SimpleDraweeView)convertView.findViewById(R.id.item_msg_header);
			holder.name = (TextView) convertView.findViewById(R.id.item_messge_name);
			holder.detail = (TextView) convertView.findViewById(R.id.item_messge_detail);
			holder.date = (TextView) convertView.findViewById(R.id.item_messge_date);
			holder.pic = (SimpleDraweeView) convertView.findViewById(R.id.item_messge_leftpic);
			holder.pic.setHierarchy(ConfigConstants.getGenericDraweeHierarchy(context));
			holder.msgLayout = (RelativeLayout)convertView.findViewById(R.id.item_msg_layout);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// 名称赋值
		holder.name.setText((currentItem.getAuthorInfo().getNickname() != null
				&& !currentItem.getAuthorInfo().getNickname().equals("null") 
				&& !currentItem.getAuthorInfo().getNickname().equals(""))?
				currentItem.getAuthorInfo().getNickname():"New.小草");
		//保存条目ID
		holder.detail.setTag(currentItem.getItemId());
		//时间赋值
		holder.date.setText(Utils.getNewTimeDiff(currentItem.getCreated_at()));
		// 消息类型
		String type = currentItem.getType();
		// getType() must not be null here, since equals is called on it; an unknown type leaves
		// whatever label the reused row last showed.
		if (type.equals("thumbsup")) {
			holder.detail.setText("赞了你");
		}
		if (type.equals("comment")) {
			holder.detail.setText("评论了你");
		}
		if(type.equals("reply")){
			holder.detail.setText("回复了你");
		}
		if(type.equals("collect")){
			holder.detail.setText("收藏了");
		}
		
		// Reset before the follow check because a recycled row may still be invisible from an
		// earlier follow message.
		holder.pic.setVisibility(View.VISIBLE);
		
		if(type.equals("follow")){
			holder.detail.setText("关注了你");
			holder.pic.setVisibility(View.INVISIBLE);
		}
		//头像显示
		String imagePath = currentItem.getAuthorInfo().getHeadimg();
		if(imagePath==null || imagePath.equals("null") || imagePath.equals("")){
			holder.headerView.setImageURI(Uri.parse(InterfaceUri.schemeUri+R.drawable.default_userhead));
		}else{
			// Full http URLs are used unchanged; anything else is treated as a key on QINIUSERVER,
			// so "a/b.png" becomes QINIUSERVER + "/a/b.png" followed by the QINIUHEADIMG suffix
			// built from 50dp in pixels.
			String headRealUrl= Utils.isHttp(imagePath)?imagePath:InterfaceUri.QINIUSERVER+"/"+imagePath+ InterfaceUri.QINIUHEADIMG(Utils.dip2px(context, 50));
			holder.headerView.setImageURI(Uri.parse(headRealUrl));
		}
		showMainPic(holder.pic, currentItem.getImagePath());
		holder.headerView.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.setClass(context, UserCenterActivity.class);
				intent.putExtra("userid", currentItem.getAuthorInfo().getId());
				intent.putExtra("followed", currentItem.getAuthorInfo().getFollowed());
				context.startActivity(intent);
			}
		});
		// Only comment and reply thumbnails open the detail screen; every other type clears the
		// listener and clickability at the end of this branch.
		if (currentItem.getType().equals("comment") || currentItem.getType().equals("reply")) {
			holder.pic.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					Intent intent = new Intent();
					intent.putExtra("action", 2);
					intent.putExtra("itemid", "" + currentItem.getItemId());
					intent.setClass(context, DetailMainActivity.class);
					context.startActivity(intent);
				}
			});
		} else {
			// 复用的视图不能保留上一条消息的点击事件
			holder.pic.setOnClickListener(null);
			holder.pic.setClickable(false);
		}
		holder.msgLayout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Comment and reply rows open the comment screen for the first nonzero id, checked
				// in the order item, activity, figure, with action 1, 2 or 3 to match; if all are
				// zero the tap does nothing.
				if (currentItem.getType().equals("comment") || currentItem.getType().equals("reply")) {
					if (currentItem.getItemId() != 0) {
						Intent intent = new Intent();
						intent.putExtra("action", 1);
						intent.putExtra("modeid", "" + currentItem.getItemId());
						intent.setClass(context, CommentMainActivity.class);
						context.startActivity(intent);
					}
					else if (currentItem.getActivityId() != 0) {
						Intent intent = new Intent();
						intent.putExtra("action", 2);
						intent.putExtra("modeid", "" + currentItem.getActivityId());
						intent.setClass(context, CommentMainActivity.class);
						context.startActivity(intent);
					}else if(currentItem.getFigureId()!=0){
						Intent intent = new Intent();
						intent.putExtra("action", 3);
						intent.putExtra("modeid", "" + currentItem.getFigureId());
						intent.setClass(context, CommentMainActivity.class);
						context.startActivity(intent);
					}
				} else {
					// Other types open the item detail when there is an item id, otherwise the
					// activity's comments, then the sender's user center for follows, and last the
					// figure's comments.
					if (currentItem.getItemId() != 0) {
						Intent intent = new Intent();
						intent.putExtra("action", 2);
						intent.putExtra("itemid", "" + currentItem.getItemId());
						intent.setClass(context, DetailMainActivity.class);
						context.startActivity(intent);
					}else if (currentItem.getActivityId() != 0) {
						Intent intent = new Intent();
						intent.putExtra("action", 2);
						intent.putExtra("modeid", "" + currentItem.getActivityId());
						intent.setClass(context, CommentMainActivity.class);
						context.startActivity(intent);
					}
					else if(currentItem.getType().equals("follow")){
						// The JSON string is not kept; the screen receives only the sender id and
						// follow state as extras.
						Gson gs = new Gson();
						gs.toJson(currentItem.getAuthorInfo());
						Intent intent = new Intent();
						intent.putExtra("userid", currentItem.getAuthorInfo().getId());
						intent.putExtra("followed", currentItem.getAuthorInfo().getFollowed());
						intent.setClass(context, UserCenterActivity.class);
						context.startActivity(intent);
					}
					else if(currentItem.getFigureId()!=0){
						Intent intent = new Intent();
						intent.putExtra("action", 3);
						intent.putExtra("modeid", "" + currentItem.getFigureId());
						intent.setClass(context, CommentMainActivity.class);
						context.startActivity(intent);
					}
				}
			}
		});
		return convertView;
	}

	private static class ViewHolder {
		SimpleDraweeView headerView;
		TextView name;
		TextView detail;
		TextView date;
		SimpleDraweeView pic;
		RelativeLayout msgLayout;
	}
	/**
	 * Unlike the avatar, the thumbnail path is always prefixed with the server and never checked
	 * for http, and "/format/jpg" is appended after the size suffix.
	 */
	private void showMainPic(SimpleDraweeView mImageView, String imagePath) {
		//主图
		if(imagePath==null || imagePath.equals("null") || imagePath.equals("")){
			// Null, the literal string "null" and empty all fall back to the bundled placeholder
			// image.
			mImageView.setImageResource(R.mipmap.morentouxiang);
		}else{
			String mainRealUrl =InterfaceUri.QINIUSERVER+"/"+imagePath+InterfaceUri.QINIUHEADIMG(Utils.dip2px(context, 50))+"/format/jpg";
			mImageView.setImageURI(Uri.parse(mainRealUrl));
		}
	}
	/**
	 * Loads an avatar into a plain ImageView, checking the local bitmap cache before downloading.
	 */
	private void showHeadPic(ImageView mheadbgImg, String imagePath) {
		if(imagePath==null || imagePath.equals("null") || imagePath.equals("")){
			mheadbgImg.setImageResource(R.mipmap.morentouxiang);
		}else{
			// The cache key is the path with every non-word character removed, so "a/b-1.png"
			// becomes "ab1png"; the same key is used when saving below, so lookups and saves must
			// keep matching.
			Bitmap bitmap_head = NativeImageLoader.getInstance().showCacheBitmap(1, imagePath.replaceAll("[^\\w]", ""));
			if (bitmap_head != null) {
				mheadbgImg.setImageBitmap(bitmap_head);
			} else {
				// Built the same way as the avatar URL in getView, so http paths pass through
				// unchanged.
				String realUrl= Utils.isHttp(imagePath)?imagePath:InterfaceUri.QINIUSERVER+"/"+imagePath+ InterfaceUri.QINIUHEADIMG(Utils.dip2px(context, 50));
				ImageLoader.getInstance().displayImage(realUrl,
						mheadbgImg, new ImageLoadingListener() {

							@Override
							public void onLoadingStarted(String uri, View view) {

							}

							@Override
							public void onLoadingFailed(String uri, View view,
									FailReason failReason) {
							}

							@Override
							public void onLoadingComplete(String uri,
									View view, Bitmap bitmap) {
								// Only a non-null bitmap is shown and cached; a null result is
								// just logged and the view keeps whatever it showed before.
								if (bitmap != null) {
									mheadbgImg.setImageBitmap(bitmap);
									NativeImageLoader.getInstance().saveCacheBitmap(bitmap, 1, imagePath.replaceAll("[^\\w]", ""));
								} else {
									Log.i("TAG", "-->image bitmap is null");
								}

							}

							@Override
							public void onLoadingCancelled(String uri,
									View view) {

							}
						});
			}
		}
	}
}
