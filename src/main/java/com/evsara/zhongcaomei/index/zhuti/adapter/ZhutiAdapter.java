/*
 * Backs a ListView of Theme items, cycling three row layouts by position and binding each row's
 * image, title, description and like count. A row tap opens the theme through Utils.gotoTheme. A
 * tap on the like area, for a logged-in user whose item is not yet liked, does two things. It
 * posts a heart animation onto the static heart layout of MainActivity, StrategyListActivity or
 * SearchMainActivity, chosen by isTop and isSearch. It then sends the thumbs-up request, and on
 * success updates both the Theme model and, if still shown, the row's views. Positions travel from
 * getView to the listeners as keyed view tags.
 */
package com.evsara.zhongcaomei.index.zhuti.adapter;

import android.app.Activity;
import android.content.Context;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.VolleyError;
import com.facebook.drawee.view.SimpleDraweeView;
import com.evsara.zhongcaomei.R;
import com.evsara.zhongcaomei.UserContext;
import com.evsara.zhongcaomei.index.MainActivity;
import com.evsara.zhongcaomei.index.zhuti.detail.StrategyListActivity;
import com.evsara.zhongcaomei.model.Theme;
import com.evsara.zhongcaomei.mywidget.clickheart.ScreenUtil;
import com.evsara.zhongcaomei.search.SearchMainActivity;
import com.evsara.zhongcaomei.utils.InterfaceUri;
import com.evsara.zhongcaomei.utils.Utils;
import com.evsara.zhongcaomei.utils.base.Loge;
import com.evsara.zhongcaomei.utils.filetool.HttpHelp;
import com.evsara.zhongcaomei.utils.filetool.HttpInterface;

import java.util.List;
import java.util.Random;

public class ZhutiAdapter extends BaseAdapter {
	private List<Theme> list;
	private Context context;
	/**
	 * Resize query built once in the constructor and appended to every image URL, so it reflects
	 * the screen width and maxHeight at construction time.
	 */
	private String qiniutail;
	/**
	 * Together with isTop, picks which activity's heart layout receives the like animation; isTop
	 * is checked first and wins over this flag.
	 */
	private boolean isSearch = false;
	int maxHeight = 0;

	/**
	 * Replaces the list reference and refreshes the rows; the list must not be null, since
	 * getCount calls size on it.
	 */
	public void setList(List<Theme> list) {
		this.list = list;
		this.notifyDataSetChanged();
	}

	public void setIsSearch(boolean isSearch) {
		this.isSearch = isSearch;
	}

	public ZhutiAdapter(Context context, List<Theme> list) {
		this.context = context;
		this.list = list;
		maxHeight = Utils.dip2px(context, 250);
		// Example: width 1080 and maxHeight 750 give "?imageView2/2/w/1080/h/750/format/jpg".
		qiniutail = "?imageView2/2/w/" + UserContext.getInstance().getWidth()
				+ "/h/" + maxHeight + "/format/jpg";
	}


	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public int getItemViewType(int position) {
		// Positions cycle 0,1,2,0,… so position 7 gives type 1 and layout item_zhuti_2; the result
		// must stay below getViewTypeCount.
		return position % 3;
	}

	@Override
	public int getViewTypeCount() {
		return 3;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {

		// ListView only recycles a view of the same type, so a non-null convertView already has
		// the layout this position needs.
		if (convertView == null) {
			switch (getItemViewType(position)) {
			case 0:
				convertView = LayoutInflater.from(context).inflate(
						R.layout.item_zhuti_1, null, false);
				break;
			case 1:
				convertView = LayoutInflater.from(context).inflate(
						R.layout.item_zhuti_2, null, false);
				break;
			case 2:
				convertView = LayoutInflater.from(context).inflate(
						R.layout.item_zhuti_3, null, false);
				break;
			}
			// viewHolder is a field shared by all calls, reassigned on every getView. Each of the
			// three layouts must contain all six ids looked up here.
			viewHolder = new ViewHolder();
			viewHolder.backImg = (SimpleDraweeView) convertView
					.findViewById(R.id.zhuti_backimg);

			viewHolder.titleTxt = (TextView) convertView
					.findViewById(R.id.zhuti_title);
			viewHolder.likeImg = (ImageView) convertView
					.findViewById(R.id.zhuti_like_img);
			viewHolder.likeTxt = (TextView) convertView
					.findViewById(R.id.zhuti_like_txt);
			viewHolder.contentTxt = (TextView) convertView
					.findViewById(R.id.zhuti_content);
			viewHolder.likeArea = (LinearLayout) convertView
					.findViewById(R.id.zhuti_like_area);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}

		viewHolder.backImg.setImageURI(Uri.parse(InterfaceUri.QINIUSERVER
				+ Utils.Utf8URLencode(list.get(position)
						.getPath()) + qiniutail));
		viewHolder.contentTxt.setText(list.get(position).getDescription());
		viewHolder.titleTxt.setText(list.get(position).getText());
		viewHolder.likeTxt.setText("" + list.get(position).getThumbsups());
		// A keyed tag is used because the plain tag holds the ViewHolder; it is rewritten on every
		// bind, so it always names the row's current item.
		convertView.setTag(R.id.zhuti_backimg, position);

		convertView.setOnClickListener(onClickListener);
		if (list.get(position).isThumbsupOwner()) {
			viewHolder.likeImg
					.setImageResource(R.mipmap.zhuti_dianzanxuanzhong);
		} else {
			viewHolder.likeImg.setImageResource(R.mipmap.shequ_shequ_dianzan);
		}
		// The like area carries its own position tag, so the like listener can find the item
		// without reaching the row view.
		viewHolder.likeArea.setTag(R.id.zhuti_like_area, position);
		viewHolder.likeArea.setOnClickListener(likeClicklListener);
		return convertView;
	}

	View.OnClickListener onClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			Integer position = (Integer) v.getTag(R.id.zhuti_backimg);
			Utils.gotoTheme(list.get(position), context, 1);
		}
	};

	class ViewHolder {
		SimpleDraweeView backImg;
		TextView titleTxt;
		ImageView likeImg;
		TextView likeTxt;
		TextView contentTxt;
		LinearLayout likeArea;
	}

	private ViewHolder viewHolder;
	 private boolean isTop=false;
	 
	
	View.OnClickListener likeClicklListener = new View.OnClickListener() {
		@Override
		public void onClick(View view) {
			// Reads the position at click time, which is the item this row is bound to now.
			final Integer position = (Integer) view
					.getTag(R.id.zhuti_like_area);
			final Theme item = list.get(position);

			if (UserContext.getInstance().getIslogin()) {

				if (view != null) {
					// Blocks repeat taps while the request is pending; it is re-enabled in the
					// callback, or at once below when the item is already liked.
					view.setClickable(false);
				}

				if (item.isThumbsupOwner()) {
					view.setClickable(true);
					return;
				}
				final float y;
				if(isTop){
					// Converts the raw touch Y into distance from the screen bottom. For example,
					// a 1920px screen and pointY 1500 give y = 420. The coordinates come from the
					// activity's ACTION_DOWN listener.
					y =  ScreenUtil.getScreenHeightInPx(context)-  MainActivity.pointY;
					MainActivity.heartLayout.post(new Runnable() {
						@Override
						public void run() {
							// Picks a random index from 0 to 75 into Utils.pic for the heart
							// image.
							MainActivity.heartLayout.addHeart(Utils.pic[new Random().nextInt(76)],MainActivity.pointX, y);
						}
					});
					
				}else if(!isSearch){
					y =  ScreenUtil.getScreenHeightInPx(context)-  StrategyListActivity.pointY;
					StrategyListActivity.heartLayout.post(new Runnable() {
						@Override
						public void run() {
							StrategyListActivity.heartLayout.addHeart(Utils.pic[new Random().nextInt(76)],
									StrategyListActivity.pointX, y);
						}
					});
				}else{
					y =  ScreenUtil.getScreenHeightInPx(context)-  SearchMainActivity.pointY;
					SearchMainActivity.heartLayout.post(new Runnable() {
						@Override
						public void run() {
							SearchMainActivity.heartLayout.addHeart(Utils.pic[new Random().nextInt(76)],
									SearchMainActivity.pointX, y);
						}
					});
				}
				Loge.i("TAG", "-->主题点赞 ");
				HttpHelp.getInstance().thumbsupAndCollectActivity(
						UserContext.getInstance().getCurrentUser().getId(),
						UserContext.getInstance().getCurrentUser().getToken(),
						"" + item.getId(), 1,
						new HttpInterface.onThumbsupAndCollectListener() {
							@Override
							public void onActionDone(int tagg, int point,
									VolleyError error) {
								if (error != null) {
									Toast.makeText(context, "点赞失败..",
											Toast.LENGTH_SHORT).show();
								} else {
									// By the time the response arrives, the row may have been
									// recycled for another item. The on-screen count and icon are
									// changed only if the tag still holds this position. The parse
									// relies on likeTxt holding the integer set in getView.
									if (position.equals(view.getTag(R.id.zhuti_like_area))) {
									ImageView img = (ImageView) view
											.findViewById(R.id.zhuti_like_img);
									TextView num = (TextView) view
											.findViewById(R.id.zhuti_like_txt);
									int like = Integer.parseInt(num.getText()
											.toString());
									num.setText(like + 1 + "");
									img.setImageResource(R.mipmap.zhuti_dianzanxuanzhong);
									}
									// The model is updated whether or not the row is visible, so
									// the next getView binds the liked icon and the new count.
									list.get(position).setThumbsupOwner(true);
									item.setThumbsupOwner(true);
									list.get(position).setThumbsups(
											item.getThumbsups() + 1);
									// Points earned are shown by animating MainActivity's static
									// view, whichever screen hosts this adapter.
									if (point > 0) {
										MainActivity.caomeiAnimView
												.setText(String.valueOf(point));
										Utils.moveCaomei(context,
												MainActivity.caomeiAnimView);
									}
								}

								if (view != null) {
									view.setClickable(true);
								}
							}
						}, context.getClass().getSimpleName());
			
			} else {
				// Not logged in: the context must be an Activity for this cast to succeed.
				UserContext.getInstance().showLogin((Activity) context);
			}

		}
	};

	public void setIsTop(boolean isTop) {
        this.isTop = isTop;		
	}
}
