/*
 * Feeds a ListView of community posts: each row is inflated once into a ViewHolder that caches its
 * child views, and getView rebinds recycled rows to the item at the requested position. The
 * holder's initData fills the avatar, name, level, counts, timestamp and tag strip, while getView
 * sets the main picture separately. Taps on the comment and like layouts reach the holder's
 * onClick. Liking requires login, plays a heart animation on MainActivity or CateHighlightActivity
 * depending on the highlight flag, and sends a thumbs-up request whose callback updates both the
 * row and the item.
 */
package com.evsara.zhongcaomei.index.shequ.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.VolleyError;
import com.facebook.drawee.view.SimpleDraweeView;
import com.evsara.zhongcaomei.R;
import com.evsara.zhongcaomei.UserContext;
import com.evsara.zhongcaomei.comment.CommentMainActivity;
import com.evsara.zhongcaomei.detail.DetailMainActivity;
import com.evsara.zhongcaomei.index.MainActivity;
import com.evsara.zhongcaomei.index.article.CateHighlightActivity;
import com.evsara.zhongcaomei.model.Item;
import com.evsara.zhongcaomei.mywidget.MyZanImageButton;
import com.evsara.zhongcaomei.mywidget.clickheart.ScreenUtil;
import com.evsara.zhongcaomei.mywidget.horizontalListView.HorizontalListView;
import com.evsara.zhongcaomei.usercenter.UserCenterActivity;
import com.evsara.zhongcaomei.utils.ACache;
import com.evsara.zhongcaomei.utils.ImageDownLoader;
import com.evsara.zhongcaomei.utils.InterfaceUri;
import com.evsara.zhongcaomei.utils.Utils;
import com.evsara.zhongcaomei.utils.filetool.HttpHelp;
import com.evsara.zhongcaomei.utils.filetool.HttpInterface;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;
import java.util.Timer;
import java.util.TimerTask;

import master.flame.danmaku.ui.widget.DanmakuView;

public class ListViewAdapter extends BaseAdapter {
	private List<Item> items = new ArrayList<Item>();

	private Context context;
	private int mWidth;
	private ImageDownLoader mImageDownLoader;
	private ACache mCache;
    private RelativeLayout.LayoutParams para;
	private ViewGroup.MarginLayoutParams lp;

	private int itemwidth;
	private int itemheigh;
	/**
	 * Chooses whose heart layout and touch coordinates the like click uses: MainActivity when
	 * false, CateHighlightActivity when true.
	 */
	private boolean ishighlight = false;

	private OnIndexItemOnclickListener listener;
	/**
	 * Reassigned on every getView; each row keeps its own holder in its view tag, so this field
	 * refers only to the most recently bound holder.
	 */
	private ViewHolder holder;

	private ViewPager m_vp;
	/**
	 * Uses the item width for both w and h; with itemwidth 300 it is "?imageView2/1/w/300/h/300".
	 */
	private String qiniutail;

	public ListViewAdapter(final Context context, List<Item> list) {
		this.context = context;
		mImageDownLoader = new ImageDownLoader(context);
		this.items = list;
		mWidth = UserContext.getInstance().getWidth();

		mCache = ACache.get(context);
		itemwidth = UserContext.getInstance().getItemWidth();
		itemheigh = UserContext.getInstance().getItemHeight();
		qiniutail = "?imageView2/1/w/" + itemwidth + "/h/" + itemwidth;

		lp = new ViewGroup.MarginLayoutParams(
				ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT);
		lp.leftMargin = 5;
		lp.rightMargin = 5;
		lp.topMargin = 0;
		lp.bottomMargin = 0;

	}

	public void setIshighlight(boolean ishighlight) {
		this.ishighlight = ishighlight;
	}

	public void setListener(OnIndexItemOnclickListener listener) {
		this.listener = listener;
	}

	public void setM_vp(ViewPager m_vp) {
		this.m_vp = m_vp;
	}

	/**
	 * Stores the caller's list reference rather than a copy, then asks the ListView to redraw.
	 */
	public void setList(List<Item> list) {
		items = list;
		this.notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		// A null list counts as empty, so the ListView never calls getView for it.
		return (items == null || items.size() == 0) ? 0 : items.size();
	}

	@Override
	public Object getItem(int position) {
		// Returns null when the list is null or empty; other positions go straight to List.get.
		return (items == null || items.size() == 0) ? null : items
				.get(position);
	}

	@Override
	public long getItemId(int position) {

		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup arg2) {
		Item currentItem = items.get(position);

		// Inflates a new holder only when there is no recycled row; otherwise the holder stored in
		// the tag is reused.
		if (convertView == null) {
			holder = new ViewHolder(context, position);
			convertView = holder.view;
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// a recycled holder must refer to the row it now shows
		holder.position = position;
		holder.initData(currentItem);

		// The picture is server + "/" + first image path + size tail, so every item must have at
		// least one image. For path "a/b.png" with width 300 this gives
		// ".../a/b.png?imageView2/1/w/300/h/300/format/jpg".
		String mImageUrl = InterfaceUri.QINIUSERVER + "/"
				+ items.get(position).getImages().get(0).getPath()
				+ qiniutail;

		// Any type other than "image/jpeg" gets "/format/jpg" appended to the query.
		if (!items.get(position).getImages().get(0).getType().equals("image/jpeg")) {
			mImageUrl = mImageUrl + "/format/jpg";
		}
		holder.mainView.setImageURI(Uri.parse(mImageUrl));

		return convertView;
	}

	private class ViewHolder implements View.OnClickListener {
		/**
		 * Updated on every bind, so listeners that read it at click time see the row currently
		 * shown.
		 */
		private int position;
		Context context;
		TextView textname;
		ImageView headImg;
		TextView title;
		TextView zan;
		MyZanImageButton zanImageView;
		TextView imageCount;
		TextView pinglun;
		TextView date;
		ImageView tuijianView;
		LinearLayout dianzanLayout;
		LinearLayout pinglunLayout;
		TextView lv;
		SimpleDraweeView mainView;
		View view;
		/**
		 * The item currently bound. The like callback compares it with the item captured at click
		 * time.
		 */
		private Item item;
		/**
		 * Replaced on each like click after the previous one is cancelled; its task cancels its
		 * own timer after 2000 ms.
		 */
		Timer timer;
		DanmakuView mDanmakuView;
		FrameLayout mainLayout;

		HorizontalListView tagListview;

		public ViewHolder(Context context, int postion) {
			this.context = context;
			this.position = postion;
			init();
		}

		public void init() {
			view = LayoutInflater.from(context).inflate(
					R.layout.item_shequ, null);
			textname = (TextView) view
					.findViewById(R.id.item_index_list_name);
			headImg = (ImageView) view.findViewById(R.id.item_index_headpic);
			title = (TextView) view.findViewById(R.id.item_index_listdetail);
			zan = (TextView) view.findViewById(R.id.item_index_list_zan);
			zanImageView = (MyZanImageButton) view.findViewById(R.id.item_index_list_zanimageview);
			imageCount = (TextView) view.findViewById(R.id.item_index_picnum);
			pinglun = (TextView) view.findViewById(R.id.item_index_list_pinglun);
			dianzanLayout = (LinearLayout) view
					.findViewById(R.id.item_index_list_dianzan_layout);
			pinglunLayout = (LinearLayout) view
					.findViewById(R.id.item_index_list_pinglun_layout);
			date = (TextView) view.findViewById(R.id.item_index_date);


			mainView = (SimpleDraweeView) view.findViewById(R.id.item_index_list_mainpic);
			mDanmakuView = (DanmakuView) view.findViewById(R.id.item_danmu);
			mainLayout = (FrameLayout) view.findViewById(R.id.item_index_mainlayout);

			tagListview = (HorizontalListView) view
					.findViewById(R.id.item_index_taglist);

			tuijianView = (ImageView)view.findViewById(R.id.item_index_tuijian);

			lv = (TextView)view.findViewById(R.id.item_index_userlv);

			// Only these two layouts are routed to onClick; the avatar and danmaku views get their
			// own listeners in initData.
			pinglunLayout.setOnClickListener(this);
			dianzanLayout.setOnClickListener(this);
		}

		public void initData(final Item currentItem) {
			item = currentItem;

			// Recreated on each bind. It reads the item field when tapped, so it opens the profile
			// of the currently bound user.
			headImg.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View arg0) {
					Intent intent = new Intent();
					intent.setClass(context, UserCenterActivity.class);
					intent.putExtra("userid", item.getUser().getId());
					intent.putExtra("followed", item.getUser().getFollowed());
					context.startActivity(intent);
				}
			});

			// Opens the detail screen with the captured item, action 1, the item id and the
			// holder's current position.
			mDanmakuView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View arg0) {
					Intent intent = new Intent();
					intent.putExtra("itemgson", currentItem);
					intent.putExtra("action", 1);
					intent.setClass(context, DetailMainActivity.class);
					intent.putExtra("itemid", currentItem.getId());
					intent.putExtra("position", position);
					context.startActivity(intent);
				}
			});

			// Falls back to the default avatar when the user is missing or the head image is null,
			// the string "null", or empty.
			if (currentItem.getUser() == null
					|| currentItem.getUser().getHeadimg() == null
					|| currentItem.getUser().getHeadimg().equals("null")
					|| currentItem.getUser().getHeadimg().equals("")) {
				headImg.setImageResource(R.mipmap.morentouxiang);
			} else {


				String mImageUrlhead;
				// Absolute http URLs are used as they are; relative keys are joined to the server
				// with a size suffix computed from 50dp in pixels.
				if(Utils.isHttp(currentItem.getUser().getHeadimg())){
					mImageUrlhead=currentItem.getUser().getHeadimg();
				}else{
					mImageUrlhead=(InterfaceUri.QINIUSERVER + "/"
							+ currentItem.getUser().getHeadimg()
							+ InterfaceUri.QINIUHEADIMG(Utils.dip2px(context, 50)));
				}

				// A non-null return is shown at once. On null the default avatar is shown, and the
				// listener replaces it if it later receives a non-null bitmap.
				Bitmap bitmaphead = mImageDownLoader.downloadImage(mImageUrlhead,
						1001, headImg,
						new ImageDownLoader.onImageLoaderListener() {

							@Override
							public void onImageLoader(Bitmap bitmap, String url,
													  ImageView iv) {

								if (bitmap != null && iv != null) {
									iv.setImageBitmap(bitmap);
								}
							}
						});

				if (bitmaphead != null) {
					headImg.setImageBitmap(bitmaphead);
				} else {
					headImg.setImageResource(R.mipmap.morentouxiang);
				}
			}

			if(item.isHighLight()){
				tuijianView.setVisibility(View.VISIBLE);
			}else{
				// INVISIBLE rather than GONE, so the badge's space stays reserved and row layouts
				// match.
				tuijianView.setVisibility(View.INVISIBLE);

			}
			// The selected icon appears only for the exact string "true"; empty, null and any
			// other value show the plain icon.
			if(TextUtils.isEmpty(currentItem.getThumbsupOwner())){

				zanImageView.setImageResource(R.mipmap.shequ_shequ_dianzan);
			}else if("true".equals(currentItem.getThumbsupOwner())){
				zanImageView.setImageResource(R.mipmap.zhuti_dianzanxuanzhong);
			}else{
				zanImageView.setImageResource(R.mipmap.shequ_shequ_dianzan);
			}

			if (currentItem.getCreated_at() != null) {
				this.date.setText(Utils.getTimeDiff(currentItem.getUpdated_at()));
			}

			if(currentItem.getImages()!=null){
				// Tags the danmaku view with the first image path.
				mDanmakuView.setTag(currentItem.getImages().get(0).getPath());
			}

			if(currentItem.getUser()!=null){
				// Nicknames that are null, "null" or empty display as "New.小草".
				this.textname.setText(currentItem.getUser() == null
						|| currentItem.getUser().getNickname() == null
						|| currentItem.getUser().getNickname().equals("null")
						|| currentItem.getUser().getNickname().equals("") ? "New.小草"
						: currentItem.getUser().getNickname());
			}
			this.title.setText(currentItem.getContent());
			this.lv.setText(currentItem.getUser() == null ? "" : "LV"+currentItem.getUser().getLv());

			// Counts above 999 show as "999" with no padding; others get two leading spaces, so 42
			// shows as "  42". The like callback trims this text before parsing.
			this.zan.setText(currentItem.getThumbsups() > 999 ? "999"
					: ("  " + currentItem.getThumbsups()));
			this.pinglun.setText(currentItem.getCommentsCount() > 999 ? "999"
					: ("  " + currentItem.getCommentsCount()));
			this.imageCount.setText(currentItem.getImagesCount() + "P");


			// A new tag adapter is built on every bind, and the adapter's ViewPager is passed to
			// the tag strip.
			IndexTagAdapter adapter = new IndexTagAdapter(context, item.getTagString());
			tagListview.setAdapter(adapter);
			tagListview.setM_vp(m_vp);

		}

		@Override
		public void onClick(View arg0) {
			switch (arg0.getId()) {
			case R.id.item_index_list_pinglun_layout:
				Intent intent = new Intent();
				intent.setClass(context, CommentMainActivity.class);
				intent.putExtra("action", 1);
				intent.putExtra("modeid", item.getId());
				context.startActivity(intent);
				break;
			case R.id.item_index_list_dianzan_layout:
				if (UserContext.getInstance().getIslogin()) {

					// Disables the like layout until the request returns, or until the
					// already-liked early return re-enables it.
					if (arg0 != null)
						arg0.setClickable(false);
					if (timer != null)
						timer.cancel();
					timer = null;
					timer = new Timer();
					final Timer current = timer;

					timer.schedule(new TimerTask() {
						@Override
						public void run() {
							current.cancel();
						}
					}, 2000);

					// Captured now because the holder may be rebound to another item before the
					// network callback arrives.
					final View view = arg0;
					final Item clickedItem = item;

					final float y;
					if (!ishighlight) {
						// Converts the touch y into a distance from the screen bottom; a 1920 px
						// screen with pointY 1500 gives 420. The random index runs from 0 to 75,
						// so Utils.pic needs at least 76 entries.
						y=ScreenUtil.getScreenHeightInPx(context)- MainActivity.pointY;
						MainActivity.heartLayout.post(new Runnable() {
							@Override
							public void run() {
								MainActivity.heartLayout.addHeart(Utils.pic[new Random().nextInt(76)],
										MainActivity.pointX, y);
							}
						});
					} else {
						y=ScreenUtil.getScreenHeightInPx(context)-
								CateHighlightActivity.pointY;
						CateHighlightActivity.heartLayout.post(new Runnable() {
							@Override
							public void run() {

								CateHighlightActivity.heartLayout.addHeart(Utils.pic[new Random().nextInt(76)],
										CateHighlightActivity.pointX, y);
							}
						});
					}

					// An already-liked post still shows the heart animation but sends no request.
					boolean dianzan = "true"
							.equals(item.getThumbsupOwner());
					if (dianzan) {
						if (arg0 != null)
							arg0.setClickable(true);

						return;
					}

					// Sends the current user id, the item id and action 1, with the calling
					// context's simple class name as the last argument.
					HttpHelp.getInstance().thumbsupAndCollect(
							UserContext.getInstance().getCurrentUser().getId(),
							item.getId(), 1,
							new HttpInterface.onThumbsupAndCollectListener() {
								@Override
								public void onActionDone(int id,int coins,VolleyError error) {
									if (error != null) {

										// On failure only a toast is shown, and the item and row
										// stay unchanged.
										Toast.makeText(context, "点赞失败", Toast.LENGTH_SHORT)
												.show();
									} else {
										// Updates the row's views only if the holder still shows
										// the clicked item. The icon and count are looked up
										// inside the clicked layout.
										if (item == clickedItem) {
										ImageView iv=(ImageView)view.findViewById(R.id.item_index_list_zanimageview);
										iv.setImageResource(R.mipmap.zhuti_dianzanxuanzhong);

										TextView tv=(TextView)view.findViewById(R.id.item_index_list_zan);

										// Trimming removes the two leading spaces. A capped "999"
										// parses to 999 and becomes "  1000".
										int zan=Integer.parseInt(tv.getText().toString().trim());

										tv.setText("  "+String.valueOf(zan+1));
										}
										// The clicked item is updated,
										// so a rebind shows the new count and the liked state.
										clickedItem.setThumbsupOwner("true");

										clickedItem.setThumbsups(clickedItem.getThumbsups()+1);

										// A positive coin count is written into
										// MainActivity.caomeiAnimView and animated with
										// Utils.moveCaomei.
										if(coins>0){
											MainActivity.caomeiAnimView.setText(String.valueOf(coins));
											Utils.moveCaomei(context,MainActivity.caomeiAnimView);
										}

									}
									// Re-enabled after both success and failure, so a failed
									// request can be retried.
									if (view != null)
										view.setClickable(true);

								}
							}, context.getClass().getSimpleName());
				} else {

					// Requires the adapter's context to be an Activity; any other context fails on
					// this cast.
					UserContext.getInstance().showLogin((Activity)context);
				}
				break;
			default:
				break;
			}
		}

	}

	public interface OnIndexItemOnclickListener {
		void onClick(int viewid, int position);
	}

}
