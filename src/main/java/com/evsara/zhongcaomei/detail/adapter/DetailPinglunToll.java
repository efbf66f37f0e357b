/*
 * Builds one comment row per call, inflating a fresh layout each time and filling in the author,
 * avatar, relative date, text and any nested replies. Tapping the avatar opens the author's user
 * center. Tapping the main text or a nested reply asks the logged-in author to confirm deletion,
 * or prompts a guest to log in. Confirmed deletions go to the server through deleteItem, and on
 * success the registered OnDeleteListener receives the row position so the owner can update its
 * list.
 */
package com.evsara.zhongcaomei.detail.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.VolleyError;
import com.facebook.drawee.view.SimpleDraweeView;
import com.evsara.zhongcaomei.R;
import com.evsara.zhongcaomei.UserContext;
import com.evsara.zhongcaomei.model.Comment;
import com.evsara.zhongcaomei.mywidget.MyDialog;
import com.evsara.zhongcaomei.usercenter.UserCenterActivity;
import com.evsara.zhongcaomei.utils.InterfaceUri;
import com.evsara.zhongcaomei.utils.Utils;
import com.evsara.zhongcaomei.utils.filetool.HttpHelp;
import com.evsara.zhongcaomei.utils.filetool.HttpInterface;

public class DetailPinglunToll {
    Context context;

    OnDeleteListener listener;

    /**
     * Receives the position that was given to getView. For a deleted nested reply, this is still
     * the position of the top-level comment that holds it.
     */
    public interface OnDeleteListener {
        public void onDelete(int position);
    }

    public void setListener(OnDeleteListener listener) {
        this.listener = listener;
    }

    public DetailPinglunToll(Context context) {
        super();
        this.context = context;
    }

    /**
     * The context must be an Activity, because the login prompts cast it to one. A new ViewHolder
     * and a new view are created on every call, with no recycling.
     */
    public View getView(final int position, final Comment currentItem) {

        int pading = Utils.dip2px(context, 8);
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        lp.setMargins(0, Utils.dip2px(context, 4), 0, 0);
        ViewHolder viewholder = new ViewHolder();
        viewholder.init(currentItem, position);

        View view = viewholder.view;
        // The server may send the literal string "null". Both that string and a real null leave
        // the date text as the layout defines it.
        if (currentItem.getCreated_at() != null && !"null".equals(currentItem.getCreated_at())) {
            viewholder.date.setText(Utils.getNewTimeDiff(currentItem.getCreated_at()));
        }
        // With no replies, the reply block is hidden and the count is made INVISIBLE rather than
        // GONE, so it still takes up its space in the row.
        if (currentItem.getNestedComments() == null || currentItem.getNestedComments().size() <= 0) {
            viewholder.addlay.setVisibility(View.GONE);
            viewholder.repleyNum.setVisibility(View.INVISIBLE);
        } else {
            viewholder.addlay.removeAllViews();
            int len = currentItem.getNestedComments().size();

            viewholder.repleyNum.setText("回复 " + len);
            viewholder.addlay.setVisibility(View.VISIBLE);
            viewholder.repleyNum.setVisibility(View.VISIBLE);
            // Replies are added from last to first, so the last reply in the list appears at the
            // top. For example, replies [A, B, C] appear as C, B, A.
            for (int i = len - 1; i > -1; i--) {
                final Comment nest = currentItem.getNestedComments().get(i);
                TextView textView = new TextView(context);
                String s = "";
                if (TextUtils.isEmpty(nest.getReplyNickName()))
                    s = "";
                else
                    s = "回复" + nest.getReplyNickName();
                // Each line reads: nickname, then an optional "回复" plus the replied-to nickname,
                // then ":" and the text. getUser() must be non-null for every reply.
                String content = nest.getUser().getNickname() + s
                        + ":" + nest.getContent();
                textView.setText(content);
                textView.setTextColor(context.getResources().getColor(R.color.comment_content));
                textView.setPadding(pading, Utils.dip2px(context, 2), pading, Utils.dip2px(context, 2));
                textView.setGravity(Gravity.START);
                textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 13);
                textView.setBackgroundColor(context.getResources().getColor(R.color.comment_bg));
                textView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        // Only the reply's own author gets the delete dialog. A logged-in user
                        // tapping someone else's reply gets no response.
                        if (UserContext.getInstance().getIslogin()) {
                            if (UserContext.getInstance().getCurrentUser().getId().equals(nest.getUserId())) {
                                MyDialog.showAlertView(context, 0, "确认删除此条评论?", null, "取消", new String[]{"确认"}, new MyDialog.OnAlertViewClickListener() {
                                    @Override
                                    public void confirm(String result) {
                                        deleteItem(nest, position);
                                    }

                                    @Override
                                    public void cancel() {

                                    }
                                });
                            }

                        } else {
                            UserContext.getInstance().showLogin((Activity) context);
                        }

                    }
                });
                // All replies share one LayoutParams object with a 4 dp top margin.
                viewholder.addlay.addView(textView, lp);
            }
        }
        if (currentItem.getUser() != null) {
            // A missing, "null" or empty nickname shows the fallback name. The tag holds the
            // user's id.
            viewholder.nickname.setText((currentItem.getUser().getNickname() != null && !currentItem.getUser().getNickname().equals("null") && !currentItem.getUser().getNickname().equals("")) ? currentItem.getUser().getNickname() : "New.小草");
            viewholder.nickname.setTag(currentItem.getUser().getId());
            if (currentItem.getUser().getHeadimg() != null && !currentItem.getUser().getHeadimg().equals("null") && !currentItem.getUser().getHeadimg().equals("")) {
                String headimghttp = "";
                // Full http URLs are used as they are. Otherwise the stored key is joined to the
                // image server, with a size suffix computed for 50 dp.
                if (Utils.isHttp(currentItem.getUser().getHeadimg())) {
                    headimghttp = currentItem.getUser().getHeadimg();
                } else {
                    headimghttp = InterfaceUri.QINIUSERVER + "/" + currentItem.getUser().getHeadimg() + InterfaceUri.QINIUHEADIMG(Utils.dip2px(context, 50));
                }
                viewholder.headImg.setImageURI(Uri.parse(headimghttp));
            } else {
                // Without a head image, a fixed resource URI is shown.
                viewholder.headImg.setImageURI(Uri.parse(InterfaceUri.schemeUri + "2130903317"));
            }
        }

        viewholder.content.setTag(currentItem.getId());
        // getReplyNickName() is dereferenced directly, so it must be non-null. When it is
        // non-empty, the text is prefixed with "回复:" and that nickname, and Utils.getContent
        // reworks the content using the nickname.
        viewholder.content.setText((!currentItem.getReplyNickName().equals("")) ? ("回复:" + currentItem.getReplyNickName() + " " + Utils.getContent(currentItem.getContent(), currentItem.getReplyNickName())) : currentItem.getContent());

        return view;
    }


    /**
     * Sends a delete request with code 6, the item id, the comment id and the current user's
     * token, passing the context's simple class name as the last argument. A null VolleyError
     * means success: a toast appears and the listener, if one is set, is told the position. Any
     * error only shows a failure toast. A logged-in user is required, since the token is read from
     * the current user.
     */
    public void deleteItem(final Comment comment, final int position) {
        HttpHelp.getInstance().delItem(6, comment.getItemId(), comment.getId(),
                UserContext.getInstance().getCurrentUser().getToken(), new HttpInterface.onDelThumsupOrCollectItem() {
                    @Override
                    public void onDelDone(VolleyError error) {
                        if (error == null) {
                            Toast.makeText(context, "删除成功", Toast.LENGTH_SHORT).show();
                            if (listener != null) {
                                listener.onDelete(position);
                            }
                        } else {
                            Toast.makeText(context, "删除失败", Toast.LENGTH_SHORT).show();
                        }
                    }
                }, context.getClass().getSimpleName());
    }


    /**
     * Holds the views of one inflated row along with the comment and position it was built for,
     * and handles clicks on the avatar and the main text.
     */
    private class ViewHolder implements View.OnClickListener {
        private int postion;
        TextView nickname;
        public View view;
        SimpleDraweeView headImg;
        TextView repleyNum;
        LinearLayout addlay;
        TextView date;
        TextView content;
        private Comment comment;

        public void init(Comment comment, int postion) {

            this.comment = comment;
            this.postion = postion;

            view = LayoutInflater.from(context).inflate(R.layout.item_pinglun, null);
            nickname = (TextView) view.findViewById(R.id.item_comment_name);
            headImg = (SimpleDraweeView) view.findViewById(R.id.item_comment_headerpic);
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

                    // Passes the comment's user id and its user's follow state to the user center
                    // screen.
                    Intent intent = new Intent();
                    intent.setClass(context, UserCenterActivity.class);
                    intent.putExtra("userid", comment.getUserId());
                    intent.putExtra("followed", comment.getUser().getFollowed());
                    context.startActivity(intent);
                    break;
                case R.id.item_comment_content:
                    //删除评论

                    if (UserContext.getInstance().getIslogin()) {
                        // Same rule as for nested replies: only the comment's author sees the
                        // confirmation, and other logged-in users get no response.
                        if (UserContext.getInstance().getCurrentUser().getId().equals(comment.getUserId())) {
                            MyDialog.showAlertView(context, 0, "确认删除此条评论?", null, "取消", new String[]{"确认"}, new MyDialog.OnAlertViewClickListener() {
                                @Override
                                public void confirm(String result) {
                                    deleteItem(comment, postion);
                                }

                                @Override
                                public void cancel() {

                                }
                            });
                        }

                    } else {
                        UserContext.getInstance().showLogin((Activity) context);
                    }


                    break;
            }

        }
    }


}
