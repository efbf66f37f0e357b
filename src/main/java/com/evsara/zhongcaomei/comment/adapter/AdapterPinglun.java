/*
 * Binds a list of Comment objects to freshly inflated item_pinglun rows, each showing the author's
 * avatar, nickname, relative time and content, plus a stack of nested reply rows. Taps on a
 * comment's content or on a reply are routed by login state and current user id. The author gets a
 * delete confirmation, user id "10" gets admin deletion, and anyone else triggers the
 * OnReplyOnclickListener. Successful deletions change the adapter's own comments list and then
 * call notifyDataSetChanged. setComments can also resize the host ListView to the summed height of
 * all rows.
 */
package com.evsara.zhongcaomei.comment.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Adapter;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.VolleyError;
import com.facebook.drawee.view.SimpleDraweeView;
import com.evsara.zhongcaomei.R;
import com.evsara.zhongcaomei.UserContext;
import com.evsara.zhongcaomei.model.Comment;
import com.evsara.zhongcaomei.mywidget.MyDialog;
import com.evsara.zhongcaomei.mywidget.UserIndexListView;
import com.evsara.zhongcaomei.usercenter.UserCenterActivity;
import com.evsara.zhongcaomei.utils.InterfaceUri;
import com.evsara.zhongcaomei.utils.Utils;
import com.evsara.zhongcaomei.utils.filetool.HttpHelp;
import com.evsara.zhongcaomei.utils.filetool.HttpInterface;

import java.util.List;

public class AdapterPinglun extends BaseAdapter {
	/**
	 * 8dp converted to pixels once, used as the left and right padding of every reply TextView.
	 */
	private int padding;
	private LinearLayout.LayoutParams lp;
	private List<Comment> comments;
	private Context context;
	/**
	 * Replaced on every getView call, so it only refers to the most recently bound row; each row's
	 * clicks are handled by its own ViewHolder instance.
	 */
	private ViewHolder holder;
	/**
	 * The view that setComments resizes when fitListHeight is true.
	 */
	private ListView listView;
	private String itemUserId;
	/**
	 * Each adapter keeps its own reply callback.
	 */
	private OnReplyOnclickListener listener;

	/**
	 * The listener may stay null; the reply branch of a click then does nothing.
	 */
	public void setListener(OnReplyOnclickListener listener) {
		this.listener = listener;
	}

	/**
	 * Both constructors build lp, the reply rows' layout params: full width, wrap height, 4dp
	 * top margin.
	 */
	public AdapterPinglun(Context context, List<Comment> comments,
						  UserIndexListView listView, String userId) {
		super();
		this.comments = comments;
		this.context = context;
		this.itemUserId = userId;
		padding = Utils.dip2px(context, 8);
		this.listView = listView;
		lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		lp.setMargins(0, Utils.dip2px(context, 4), 0, 0);

	}

	/**
	 * Same setup as the other constructor, but it accepts a plain ListView.
	 */
	public AdapterPinglun(Context context, List<Comment> comments,
						  ListView listView, String userId) {
		super();
		this.comments = comments;
		this.context = context;
		this.itemUserId = userId;
		this.listView = listView;
		padding = Utils.dip2px(context, 8);
		lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		lp.setMargins(0, Utils.dip2px(context, 4), 0, 0);
	}

	/**
	 * The list reference is stored, not copied, so later removals by the delete methods also
	 * change the caller's list. Notifying first means setListViewHeight measures the new row
	 * count.
	 */
	public void setComments(List<Comment> comments, boolean fitListHeight) {
		this.comments = comments;
		notifyDataSetChanged();
		if (fitListHeight) {
			setListViewHeight(listView);
		}
	}

	@Override
	public int getCount() {
		// A null or empty list reports zero rows, so getView is never asked for a position.
		return (comments != null && comments.size() != 0) ? comments.size() : 0;
	}

	@Override
	public Object getItem(int position) {
		// Returns null only for a null or empty list; an out-of-range position on a non-empty list
		// still throws.
		return (comments != null && comments.size() != 0) ? comments
				.get(position) : null;
	}

	@Override
	public long getItemId(int position) {
		// Ids are positions, so they shift when an item is removed.
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		// convertView is ignored and a new row is inflated on every call through ViewHolder.init.
		final Comment comment = comments.get(position);
		holder = new ViewHolder();
		holder.init(context, comment);
		convertView = holder.view;

		// Skipped when created_at is null or the literal text "null", leaving the layout's default
		// date text.
		if (comment.getCreated_at() != null
				&& !"null".equals(comment.getCreated_at())) {
			holder.date.setText(Utils.getNewTimeDiff(comment.getCreated_at()));
		}
		if (comment.getNestedComments() != null
				&& comment.getNestedComments().size() > 0) {
			// Clears reply rows before they are rebuilt for this comment.
			holder.addlay.removeAllViews();
			int len = comment.getNestedComments().size();
			holder.repleyNum.setText("回复 " + len);
			holder.addlay.setVisibility(View.VISIBLE);
			holder.repleyNum.setVisibility(View.VISIBLE);
			// Adds replies in reverse list order; with three replies, index 2 is added first and
			// shows on top.
			for (int k = len - 1; k > -1; k--) {
				final Comment nest = comment.getNestedComments().get(k);
				TextView textView = new TextView(context);
				String content;
				// Builds "nickname回复target:content"; the 回复target part is dropped when the reply
				// nickname is empty.
				String replyname = !TextUtils.isEmpty(nest.getReplyNickName()) ? "回复"
						+ nest.getReplyNickName() : "";
				content = nest.getUser().getNickname() + replyname + ":"
						+ nest.getContent();
				textView.setText(content);
				textView.setTextColor(context.getResources().getColor(
						R.color.comment_content));
				textView.setPadding(padding, Utils.dip2px(context, 2), padding, Utils.dip2px(context, 2));
				textView.setGravity(Gravity.START);
				textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 13f);
				textView.setBackgroundColor(context.getResources().getColor(
						R.color.comment_bg));
				textView.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						if (UserContext.getInstance().getIslogin()) {
							if (UserContext.getInstance().getCurrentUser()
									.getId().equals(nest.getUserId())) {
								MyDialog.showAlertView(context, 0,
										"确认删除此条评论?", null, "取消",
										new String[]{"确认"}, new MyDialog.OnAlertViewClickListener() {

											@Override
											public void confirm(String args) {
												// Once the server confirms, removes this reply from
												// the nested list of the comment at this row's
												// position.
												deleteItem(nest, position);
											}

											@Override
											public void cancel() {

											}
										});
							} else {
								// A current user whose id equals "10" may delete other users'
								// replies through the admin endpoint.
								if (UserContext.getInstance().getCurrentUser()
										.getId().equals("10")) {
									MyDialog.showAlertView(context, 0,
											"确认删除此条评论?", null, "取消",
											new String[]{"确认"}, new MyDialog.OnAlertViewClickListener() {

												@Override
												public void confirm(String args) {
													admindeleteItem(nest, position);
												}

												@Override
												public void cancel() {

												}
											});

								} else {
									if (listener != null) {
										// Passes the replier's id and nickname but the parent
										// comment's id, so the reply targets the top-level thread.
										listener.onclick(nest.getUserId(), nest
												.getUser().getNickname(),
												comment.getId());
									}
								}
							}
						} else {
							// The context must be an Activity, otherwise this cast throws.
							UserContext.getInstance().showLogin(
									(Activity) context);
						}
					}
				});
				holder.addlay.addView(textView, lp);
			}

		} else {
			// With no replies the container is removed from layout, while the count stays
			// INVISIBLE and keeps its space.
			holder.addlay.setVisibility(View.GONE);
			holder.repleyNum.setVisibility(View.INVISIBLE);
		}
		if (comment.getUser() != null) {
			// Falls back to "New.小草" when the nickname is null, the text "null" or empty.
			holder.nickname.setText((null != comment.getUser().getNickname() && (!comment
					.getUser().getNickname().equals("null")) && (!comment
					.getUser().getNickname().equals(""))) ? comment.getUser()
					.getNickname() : "New.小草");
			holder.nickname.setTag(comment.getUser().getId());
			if ((null != comment.getUser().getHeadimg())
					&& (!comment.getUser().getHeadimg().equals("null"))
					&& (!comment.getUser().getHeadimg().equals(""))) {
				// An http URL is used as is; otherwise the value is treated as a key on
				// QINIUSERVER, with a size suffix for 50dp in pixels.
				String url = Utils.isHttp(comment.getUser().getHeadimg()) ? comment
						.getUser().getHeadimg()
						: InterfaceUri.QINIUSERVER
								+ "/"
								+ comment.getUser().getHeadimg()
								+ InterfaceUri.QINIUHEADIMG(Utils.dip2px(
										context, 50));
				holder.headImg.setImageURI(Uri.parse(url));
			} else {
				// With no usable headimg, a fixed image URI built from schemeUri is shown instead.
				holder.headImg.setImageURI(Uri.parse(InterfaceUri.schemeUri
						+ "2130903317"));
			}

		}
		holder.content.setTag(comment.getId());
		// getReplyNickName must not be null here. When it is non-empty, the text starts with "回复:"
		// and the name, followed by the content passed through Utils.getContent.
		holder.content.setText(!comment.getReplyNickName().equals("") ? "回复:"
				+ comment.getReplyNickName() + " "
				+ Utils.getContent(comment.getContent(),comment.getReplyNickName())
				: comment.getContent());

		return convertView;
	}

	/**
	 * Needs a logged-in user for the token. On success it removes the reply from the nested list
	 * of comments.get(position), where position was captured when the row was bound. The last
	 * argument is the context's simple class name.
	 */
	public void deleteItem(Comment comment, final int position) {
		HttpHelp.getInstance().delItem(6, comment.getItemId(), comment.getId(),
				UserContext.getInstance().getCurrentUser().getToken(),
				new HttpInterface.onDelThumsupOrCollectItem() {

					@Override
					public void onDelDone(VolleyError err) {
						if (null == err) {
							Toast.makeText(context, "删除成功", Toast.LENGTH_SHORT)
									.show();
								comments.get(position).getNestedComments().remove(comment);
								notifyDataSetChanged();
						} else {
							Toast.makeText(context, "删除失败", Toast.LENGTH_SHORT)
									.show();
						}
					}
				}, context.getClass().getSimpleName());
	}

	/**
	 * Tries the top-level list first and falls back to the nested list at position only if the
	 * comment wasn't found there. For example, a top-level comment is removed directly and
	 * position is never read.
	 */
	public void admindeleteItem(Comment comment, final int position) {
		HttpHelp.getInstance().adminDeleteComment(comment.getId(),
				new HttpInterface.onDelItemListener() {

					@Override
					public void onDelDone(boolean isdone, VolleyError err) {
						if (null == err) {
							Toast.makeText(context, "删除成功", Toast.LENGTH_SHORT)
									.show();
							// top-level comments are removed directly, replies from their parent
							if (!comments.remove(comment)) {
								comments.get(position).getNestedComments()
										.remove(comment);
							}
							notifyDataSetChanged();
						} else {
							Toast.makeText(context, "删除失败", Toast.LENGTH_SHORT)
									.show();
						}

					}
				}, context.getClass().getSimpleName());
	}

	/**
	 * Deletes a top-level comment; on success it is removed from comments by equals.
	 */
	public void deleteItem(Comment comment) {
		HttpHelp.getInstance().delItem(6, comment.getItemId(), comment.getId(),
				UserContext.getInstance().getCurrentUser().getToken(),
				new HttpInterface.onDelThumsupOrCollectItem() {

					@Override
					public void onDelDone(VolleyError err) {
						if (null == err) {
							Toast.makeText(context, "删除成功", Toast.LENGTH_SHORT)
									.show();
							comments.remove(comment);
							notifyDataSetChanged();
						} else {
							Toast.makeText(context, "删除失败", Toast.LENGTH_SHORT)
									.show();
						}
					}
				}, context.getClass().getSimpleName());
	}

	/**
	 * Works on whatever adapter the given ListView holds, not necessarily this one. Each row is
	 * measured with measure(0, 0), i.e. UNSPECIFIED, and the heights are added to a base of 100px.
	 * Dividers are added for count minus one: three 120px rows with a 2px divider give 100+360+4 =
	 * 464. With zero rows, one divider height is subtracted.
	 */
	public void setListViewHeight(ListView listView) {
		Adapter adapter = listView.getAdapter();
		if (adapter == null)
			return;

		int totalHeight = 100;
		try {
			int len = adapter.getCount();
			for (int i = 0; i < len; i++) {
				View item = adapter.getView(i, null, listView);
				item.measure(0, 0);
				totalHeight += item.getMeasuredHeight();
			}
		} catch (RuntimeException e) {
			e.printStackTrace();
		}
		ViewGroup.LayoutParams lp = listView.getLayoutParams();
		lp.height = totalHeight
				+ (listView.getDividerHeight() * (adapter.getCount() - 1));
		listView.setLayoutParams(lp);
	}

	/**
	 * Holds one row's views and its comment, and handles clicks on that row's avatar and content.
	 */
	private class ViewHolder implements View.OnClickListener {
		public View view;
		TextView nickname;
		TextView date;
		SimpleDraweeView headImg;
		TextView content;
		TextView repleyNum;
		LinearLayout addlay;
		private Context context;
		private Comment comment;

		/**
		 * Must run before any other field is used. Inflating with a null parent drops the root
		 * layout params from the XML.
		 */
		public void init(Context context, Comment comment) {
			this.comment = comment;
			this.context = context;
			view = LayoutInflater.from(context).inflate(R.layout.item_pinglun,
					null);
			nickname = (TextView) view.findViewById(R.id.item_comment_name);
			headImg = (SimpleDraweeView) view
					.findViewById(R.id.item_comment_headerpic);
			repleyNum = (TextView) view.findViewById(R.id.item_comment_replynum);
			addlay = (LinearLayout) view.findViewById(R.id.item_comment_addlay);
			date = (TextView) view.findViewById(R.id.item_comment_date);
			content = (TextView) view.findViewById(R.id.item_comment_content);

			headImg.setOnClickListener(this);
			content.setOnClickListener(this);

		}

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
				case R.id.item_comment_headerpic:
					// 跳转到个人中心
					if (comment.getUser() != null) {
						Intent intent = new Intent();
						intent.setClass(context, UserCenterActivity.class);
						intent.putExtra("userid", comment.getUserId());
						intent.putExtra("followed", comment.getUser().getFollowed());
						context.startActivity(intent);
					}
					break;
				case R.id.item_comment_content:
					// Uses the same routing as reply rows, but for the top-level comment itself.
					if (UserContext.getInstance().getIslogin()) {
						if (UserContext.getInstance().getCurrentUser().getId()
								.equals(comment.getUserId())) {
							MyDialog.showAlertView(context, 0,
									"确认删除此条评论?", null, "取消", new String[]{"确认"},
									new MyDialog.OnAlertViewClickListener() {

										@Override
										public void confirm(String args) {
											deleteItem(comment);
										}

										@Override
										public void cancel() {
										}
									});
						} else {
							if (UserContext.getInstance().getCurrentUser()
									.getId().equals("10")) {
								MyDialog.showAlertView(context, 0,
										"确认删除此条评论?", null, "取消",
										new String[]{"确认"}, new MyDialog.OnAlertViewClickListener() {

											@Override
											public void confirm(String args) {
												// Position 0 is enough because admindeleteItem finds
												// a top-level comment in comments and removes it
												// there.
												admindeleteItem(comment, 0);
											}

											@Override
											public void cancel() {

											}
										});

							} else {
								if (listener != null) {
									listener.onclick(comment.getUserId(),
											comment.getUser() != null ? comment.getUser().getNickname() : null,
											comment.getId());
								}
							}
						}
					} else {
						UserContext.getInstance().showLogin((Activity) context);
					}
					break;
				default:
					break;
			}

		}
	}

	/**
	 * Receives the id and nickname of the user being answered, and the id of the top-level comment
	 * the reply belongs to.
	 */
	public interface OnReplyOnclickListener {
		public void onclick(String toUserId, String nickname, String commentId);
	}

}
