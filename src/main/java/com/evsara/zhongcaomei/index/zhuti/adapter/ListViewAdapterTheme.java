/*
 * Binds a list of Theme rows for a ListView. Each row shows a title, a description, like and
 * comment counts, and an image whose URL carries a resize query. getView also sets the row height
 * and the alpha of a mask view, based on the row's position relative to the list's first visible
 * position and a Boolean tag on the list. Each row holder handles two taps. A like tap checks
 * login, floats a heart on one of three screens chosen by isTop and isSearch, sends a like
 * request, and on success updates both the shown count and the model. A comment tap opens the
 * comment screen. setThemes(list, int) refreshes the rows and then sizes the ListView to the total
 * height of its rows.
 */
package com.evsara.zhongcaomei.index.zhuti.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.VolleyError;
import com.facebook.drawee.view.SimpleDraweeView;
import com.evsara.zhongcaomei.R;
import com.evsara.zhongcaomei.ShareActivity;
import com.evsara.zhongcaomei.UserContext;
import com.evsara.zhongcaomei.comment.CommentMainActivity;
import com.evsara.zhongcaomei.index.MainActivity;
import com.evsara.zhongcaomei.index.zhuti.detail.StrategyListActivity;
import com.evsara.zhongcaomei.model.Theme;
import com.evsara.zhongcaomei.mywidget.clickheart.ScreenUtil;
import com.evsara.zhongcaomei.mywidget.parallaxedview.ParallaxListView;
import com.evsara.zhongcaomei.search.SearchMainActivity;
import com.evsara.zhongcaomei.utils.ConfigConstants;
import com.evsara.zhongcaomei.utils.InterfaceUri;
import com.evsara.zhongcaomei.utils.Utils;
import com.evsara.zhongcaomei.utils.filetool.HttpHelp;
import com.evsara.zhongcaomei.utils.filetool.HttpInterface;

import java.util.List;
import java.util.Random;
import java.util.Timer;
import java.util.TimerTask;

@SuppressWarnings("ALL")
public class ListViewAdapterTheme extends BaseAdapter {

    private Context context;

    /**
     * These two flags pick where the like heart appears. isTop sends it to MainActivity. Otherwise
     * isSearch sends it to SearchMainActivity, and when neither is set it goes to
     * StrategyListActivity.
     */
    private boolean isTop = false;
    private boolean isSearch = false;

    /**
     * getView reassigns this to whichever row it is binding. Because the field is static, every
     * instance of this adapter shares it.
     */
    private static OneViewHolder holder;

    /**
     * Replaced on every like tap, and the previous timer is cancelled before the new one is made.
     */
    Timer timer;

    int firstItem = 0;

    public void setFirstItem(int firstItem) {
        this.firstItem = firstItem;
    }

    private List<Theme> themes;
    private String qiniutail;

    private ListView listView;
    private AbsListView.LayoutParams params2;


    /**
     * Height in pixels of expanded rows (maxHeight) and collapsed rows (minHeight). getView picks
     * one for each row.
     */
    int maxHeight;
    int minHeight;

    private int mWidth;

    private RelativeLayout.LayoutParams params;

    /**
     * Takes both heights and the width from UserContext. It keeps the ListView, which getView uses
     * for its position checks and setThemes(list, int) uses for resizing.
     */
    public ListViewAdapterTheme(Context context, ParallaxListView listView, List<Theme> themes) {
        this.context = context;
        maxHeight = UserContext.getInstance().getMaxHeight();
        minHeight = UserContext.getInstance().getMinHeight();
        this.listView = listView;
        this.themes = themes;
        mWidth = UserContext.getInstance().getWidth();
        // Asks the image server for a resized JPEG. For example, a width of 1080 and a maxHeight
        // of 750 give "?imageView2/2/w/1080/h/750/format/jpg".
        qiniutail = "?imageView2/2/w/" + mWidth + "/h/" + maxHeight + "/format/jpg";

        params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        params.setMargins(Utils.dip2px(context, 10), 0, Utils.dip2px(context, 10), 0);
    }

    /**
     * This constructor stores no ListView. getView's position and tag checks are then skipped, so
     * every row except row 0 gets minHeight. The heights here are fixed at 250 dp and 70 dp,
     * converted to pixels.
     */
    public ListViewAdapterTheme(Context context, List<Theme> themes) {
        this.context = context;
        maxHeight = Utils.dip2px(context, 250);
        minHeight = Utils.dip2px(context, 70);

        this.themes = themes;
        mWidth = UserContext.getInstance().getWidth();
        qiniutail = "?imageView2/2/w/" + mWidth + "/h/" + maxHeight + "/format/jpg";

        params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        params.setMargins(Utils.dip2px(context, 10), 0, Utils.dip2px(context, 10), 0);
    }

    public void setIsTop(boolean isTop) {
        this.isTop = isTop;
    }

    public void setIsSearch(boolean isSearch) {
        this.isSearch = isSearch;
    }

    /**
     * Only swaps the reference. The caller has to call notifyDataSetChanged for the rows to
     * change.
     */
    public void setThemes(List<Theme> themes) {
        this.themes = themes;
    }

    /**
     * The int argument is ignored. The method needs the ListView passed to the first constructor,
     * because it goes on to resize that list after notifying.
     */
    public void setThemes(List<Theme> themes, int i) {
        this.themes = themes;
        notifyDataSetChanged();
        setListViewHeight(listView);
    }

    @Override
    public int getCount() {
        // A null list and an empty list both give a count of 0.
        return (themes != null && themes.size() != 0) ? themes.size() : 0;
    }

    @Override
    public Object getItem(int position) {
        return (themes != null && themes.size() != 0) ? themes.get(position) : null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Reads straight from themes with no null check, so getView relies on getCount having
        // returned a non-zero size.
        final Theme currentItem = themes.get(position);
        if (convertView == null) {
            holder = new OneViewHolder(context, 1, currentItem, position);
            convertView = holder.view;
            convertView.setTag(holder);
        } else {
            holder = (OneViewHolder) convertView.getTag();
            // A recycled holder takes the current item and position, so its like and comment
            // handlers act on this row and not on the row it showed before.
            holder.item = currentItem;
            holder.position = position;
        }

        // Rows more than two above the first visible one are expanded and dimmed. For example,
        // when position 5 is the first visible, rows 0 to 2 get maxHeight and alpha 0.3, and rows
        // 3 and up get minHeight and alpha 1.0.
        if (listView != null && position < listView.getFirstVisiblePosition() - 2) {
            holder.mask.setAlpha(0.3f);
            params2 = new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, maxHeight);
            convertView.setLayoutParams(params2);
        } else {
            holder.mask.setAlpha(1.0f);
            params2 = new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, minHeight);
            convertView.setLayoutParams(params2);
        }

        // Row 0 is always expanded and dimmed, which overrides the result of the branch above.
        if (position == 0) {
            holder.mask.setAlpha(0.3f);
            params2 = new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, maxHeight);
            convertView.setLayoutParams(params2);
        }

        // The tag is a one-shot signal. If it is true and this row lies more than one above the
        // first visible position, the row is dimmed and the tag is reset to false. For example,
        // with position 4 first visible, row 2 qualifies because 2 < 3.
        Boolean mark = listView != null ? (Boolean) listView.getTag(R.id.zhuti_mask_item) : null;
        if (mark != null && mark) {
            if (position < listView.getFirstVisiblePosition() - 1) {
                holder.mask.setAlpha(0.3f);
                listView.setTag(R.id.zhuti_mask_item, false);
            }
        }

        // An empty title or description clears the text the view shows.
        if (!TextUtils.isEmpty(currentItem.getText())) {
            holder.titleView.setText(currentItem.getText());
        } else {
            holder.titleView.setText("");
        }

        holder.dianzanNumView.setText(String.valueOf(currentItem.getThumbsups()));
        // The path is appended after a "/" with no encoding, followed by the resize suffix.
        String mImageUrl = InterfaceUri.QINIUSERVER + "/" + currentItem.getPath() + qiniutail;
        holder.mainPicView.setImageURI(Uri.parse(mImageUrl));
        // The filled like icon shows when the current user already liked this theme. Both branches
        // skip the call if the icon view was not found.
        if (currentItem.isThumbsupOwner() && holder.dianzanView != null) {
            holder.dianzanView.setImageResource(R.mipmap.newzanfen);
        } else if (holder.dianzanView != null) {
            holder.dianzanView.setImageResource(R.mipmap.dianzan_index);
        }
        if (holder.detailView != null && !TextUtils.isEmpty(currentItem.getDescription())) {
            holder.detailView.setText(currentItem.getDescription());
        } else if (holder.detailView != null) {
            holder.detailView.setText("");
        }

        holder.pinglunNumView.setText(String.valueOf(currentItem.getCommentsNum()));


        // A new listener is attached on every bind. It captures this bind's currentItem, so a tap
        // on the image opens the theme now shown in the row.
        holder.mainPicView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Utils.gotoTheme(currentItem, context, 1);
            }
        });
        return convertView;
    }

    /**
     * Acts as the click listener for the like and comment layouts. getView keeps item and position
     * current on recycled holders.
     */
    private class OneViewHolder implements View.OnClickListener {

        View view;
        TextView detailView;
        SimpleDraweeView mainPicView;
        TextView titleView;
        LinearLayout dianzanButton;
        private ImageView dianzanView;
        TextView dianzanNumView;
        LinearLayout pinglunButton;
        TextView pinglunNumView;
        TextView mask;

        Context context;
        Theme item;
        private int position;

        public OneViewHolder(Context context, int type, Theme item, int position) {
            super();
            this.context = context;
            this.item = item;
            this.position = position;
            init();
        }

        public void init() {
            // Inflated with a null root, so getView sets the row's AbsListView.LayoutParams
            // itself.
            view = LayoutInflater.from(context).inflate(
                    R.layout.item_theme_list, null);
            detailView = (TextView) view.findViewById(R.id.item_theme_list_detail);
            mainPicView = (SimpleDraweeView) view.findViewById(R.id.item_theme_list_mainpic);
            mask = (TextView) view.findViewById(R.id.zhuti_mask_item);

            dianzanView = (ImageView) view.findViewById(R.id.item_theme_dianzan);
            titleView = (TextView) view.findViewById(R.id.item_theme_list_title);
            mainPicView = (SimpleDraweeView) view.findViewById(R.id.item_theme_list_mainpic);
            mainPicView.setHierarchy(ConfigConstants.getGenericDraweeHierarchy(context));

            dianzanButton = (LinearLayout) view.findViewById(R.id.item_theme_dianzanLayout);
            dianzanNumView = (TextView) view.findViewById(R.id.item_theme_dianzan_num);

            pinglunButton = (LinearLayout) view.findViewById(R.id.item_theme_pinglunLayout);
            pinglunNumView = (TextView) view.findViewById(R.id.item_theme_comment_num);

            dianzanButton.setOnClickListener(this);
            pinglunButton.setOnClickListener(this);
        }

        @Override
        public void onClick(final View v) {
            switch (v.getId()) {
                case R.id.item_theme_fenxiangLayout:
                    UserContext.getInstance().animationShowShare((Activity) context, ShareActivity.class);
                    break;

                case R.id.item_theme_dianzanLayout:
                    // When the user is not logged in, the branch only shows the login screen and
                    // sends no request.
                    if (UserContext.getInstance().getIslogin()) {
                        if (v != null) {
                            // The like layout stays unclickable until the network callback
                            // re-enables it, which blocks repeat taps while a request is pending.
                            v.setClickable(false);
                        }

                        // Any earlier timer is cancelled. The new timer's only task cancels the
                        // timer itself after 2000 ms.
                        if (timer != null) {
                            timer.cancel();
                        }
                        timer = null;
                        final Timer pressTimer = new Timer();
                        timer = pressTimer;
                        timer.schedule(new TimerTask() {

                            @Override
                            public void run() {
                                pressTimer.cancel();
                            }
                        }, 2000);

                        if (isTop) {
                            // The stored touch Y is flipped against the screen height. For
                            // example, a 1920 px screen and a pointY of 600 give y = 1320.
                            final float y = ScreenUtil.getScreenHeightInPx(context) - MainActivity.pointY;
                            MainActivity.heartLayout.post(new Runnable() {
                                public void run() {
                                    // Picks a random index from 0 to 75 into Utils.pic, the image
                                    // passed to addHeart.
                                    MainActivity.heartLayout.addHeart(Utils.pic[new Random().nextInt(76)], MainActivity.pointX, y);
                                }
                            });
                        } else {
                            if (!isSearch) {
                                final float y = ScreenUtil.getScreenHeightInPx(context) - StrategyListActivity.pointY;
                                StrategyListActivity.heartLayout.post(new Runnable() {
                                    public void run() {
                                        StrategyListActivity.heartLayout.addHeart(Utils.pic[new Random().nextInt(76)], StrategyListActivity.pointX, y);
                                    }
                                });
                            } else {
                                final float y = ScreenUtil.getScreenHeightInPx(context) - SearchMainActivity.pointY;
                                SearchMainActivity.heartLayout.post(new Runnable() {
                                    public void run() {
                                        SearchMainActivity.heartLayout.addHeart(Utils.pic[new Random().nextInt(76)], SearchMainActivity.pointX, y);
                                    }
                                });
                            }

                        }

                        // Sends the user id, the token, the theme id as a string and the value 1.
                        // The calling context's simple class name is passed as the last argument.
                        HttpHelp.getInstance().thumbsupAndCollectActivity(

                                UserContext.getInstance().getCurrentUser().getId(), UserContext
                                        .getInstance().getCurrentUser().getToken(),
                                item.getId() + "", 1, new HttpInterface.onThumbsupAndCollectListener() {

                                    @Override
                                    public void onActionDone(int allGet, int point,
                                                             VolleyError error) {
                                        if (error != null) {
                                            Toast.makeText(context,
                                                    "点赞失败..", Toast.LENGTH_SHORT)
                                                    .show();
                                        } else {
                                            // The icon and count views are looked up inside v, the
                                            // tapped like layout. The count is parsed from the
                                            // text on screen, so "12" becomes "13". Text that is
                                            // not a number throws NumberFormatException.
                                            ImageView dianzan = (ImageView) v
                                                    .findViewById(R.id.item_theme_dianzan);
                                            TextView dianzanNum = (TextView) v
                                                    .findViewById(R.id.item_theme_dianzan_num);
                                            int num = Integer.parseInt(dianzanNum
                                                    .getText().toString());
                                            dianzanNum.setText(String
                                                    .valueOf(num + 1));
                                            dianzan.setImageResource(R.mipmap.newzanfen);

                                            // Updates the stored model as well as the views, so
                                            // the increased count and liked state survive when the
                                            // row is bound again.
                                            themes.get(position).setThumbsupOwner(true);
                                            item.setThumbsupOwner(true);
                                            themes.get(position).setThumbsups(item.getThumbsups() + 1);

                                            // A positive point value is shown on MainActivity's
                                            // caomei view, which is then animated. A value of zero
                                            // or less shows nothing.
                                            if (point > 0) {
                                                MainActivity.caomeiAnimView.setText(point
                                                        + "");
                                                Utils.moveCaomei(context,
                                                        MainActivity.caomeiAnimView);
                                            }

                                        }
                                        // Runs after both success and failure, so the like layout
                                        // always becomes tappable again.
                                        if (v != null) {
                                            v.setClickable(true);
                                        }
                                    }
                                }, context.getClass().getSimpleName()
                        );
                    } else {
                        UserContext.getInstance().showLogin((Activity) context);
                    }
                    break;
                case R.id.item_theme_pinglunLayout:
                    // Opens the comment screen with action 2 and the theme id as a string under
                    // "modeid".
                    Intent intent = new Intent();
                    intent.setClass(context,
                            CommentMainActivity.class);
                    intent.putExtra("action", 2);
                    intent.putExtra("modeid", item.getId() + "");
                    context.startActivity(intent);
                    break;

                default:
                    break;
            }

        }

    }

    /**
     * Text longer than 40 characters is cut to its first 38 plus "...". For example, 45 characters
     * become 41, and exactly 40 are returned unchanged.
     */
    private String getContent(String content) {
        if (content.length() > 40) {
            return content.substring(0, 38) + "...";
        }
        return content;
    }


    /**
     * 动态赋值给listview设置高度
     */
    public void setListViewHeight(ListView listView) {
        // 获取listview的适配器
        ListViewAdapterTheme listAdapter = (ListViewAdapterTheme) listView
                .getAdapter();
        // The result is computed from the list's own adapter, which the cast above expects to be
        // this class.
        if (listAdapter != null) {
            // Starts from 100 px and adds each row's height. Each row is built fresh with
            // getView(i, null, ...) and measured with measure(0, 0), which leaves both dimensions
            // unconstrained.
            int totalHeight = 100;
            // listAdapter.getCount()返回数据项的数目
            try {
                int len = listAdapter.getCount();
                for (int i = 0; i < len; i++) {

                    View listItem = listAdapter.getView(i, null, listView);

                    listItem.measure(0, 0);
                    // 统计所有子项的总高度
                    totalHeight += listItem.getMeasuredHeight();
                }
            } catch (RuntimeException ex) {
                ex.printStackTrace();
            }

            ViewGroup.LayoutParams params = listView.getLayoutParams();
            // Adds count - 1 dividers. For example, three rows of 200 px with 2 px dividers give
            // 100 + 600 + 4 = 704. With no rows the result is 100 minus one divider height.
            params.height = totalHeight
                    + (listView.getDividerHeight() * (listAdapter.getCount() - 1));
            listView.setLayoutParams(params);

        }

    }

}
