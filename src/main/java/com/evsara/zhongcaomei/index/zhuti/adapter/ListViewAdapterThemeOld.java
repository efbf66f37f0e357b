/*
 * Feeds a list of Theme items into a ListView, inflating a fresh row per position and filling its
 * title, description, like and comment counts and a resized cover image from the image server.
 * Each row gets its own OneViewHolder, which handles like and comment taps. A like posts a request
 * and floats a heart on whichever screen the isTop and isSearch flags select. On success it
 * updates both the row widgets and the matching Theme in the shared list. setThemes with a type
 * also resizes the ListView to the summed height of its rows, so that overload needs the ListView
 * given to a constructor.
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

public class ListViewAdapterThemeOld extends BaseAdapter {
    private Context context;
    private List<Theme> themes;
    private ListView listView;
    /**
     * Query suffix appended to every image path, built once per constructor from the screen width
     * and maxHeight; with width 1080 and maxHeight 600 it reads
     * "?imageView2/2/w/1080/h/600/format/jpg".
     */
    private String qiniutail;
    /**
     * Held by the adapter rather than by a row, so a like tap on any row cancels the timer started
     * by the previous tap before scheduling a new one.
     */
    Timer timer;
    int firstItem = 0;
    int maxHeight, minHeight;
    private int mWidth;

    public void setFirstItem(int i) {
        this.firstItem = i;
    }

    private RelativeLayout.LayoutParams params;
    private AbsListView.LayoutParams params2;

    /**
     * Takes no list, so getCount reports 0 until setThemes is called; heights and width come from
     * the UserContext singleton.
     */
    public ListViewAdapterThemeOld(Context context) {
        this.context = context;
        maxHeight = UserContext.getInstance().getMaxHeight();
        minHeight = UserContext.getInstance().getMinHeight();
        mWidth = UserContext.getInstance().getWidth();
        qiniutail = "?imageView2/2/w/" + mWidth + "/h/" + maxHeight + "/format/jpg";
        params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        params.setMargins(Utils.dip2px(context, 10), 0, Utils.dip2px(context, 10), 0);
    }

    public ListViewAdapterThemeOld(Context context, ListView listView, List<Theme> themes) {
        this.context = context;
        this.themes = themes;
        maxHeight = UserContext.getInstance().getMaxHeight();
        minHeight = UserContext.getInstance().getMinHeight();
        this.listView = listView;
        mWidth = UserContext.getInstance().getWidth();
        qiniutail = "?imageView2/2/w/" + mWidth + "/h/" + maxHeight + "/format/jpg";
        params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        params.setMargins(Utils.dip2px(context, 10), 0, Utils.dip2px(context, 10), 0);
    }

    /**
     * Same setup as the ListView overload; the ParallaxListView is kept in the ListView field, so
     * setListViewHeight can later act on it.
     */
    public ListViewAdapterThemeOld(Context context, ParallaxListView listView, List<Theme> themes) {
        this.context = context;
        this.themes = themes;
        maxHeight = UserContext.getInstance().getMaxHeight();
        minHeight = UserContext.getInstance().getMinHeight();
        this.listView = listView;
        mWidth = UserContext.getInstance().getWidth();
        qiniutail = "?imageView2/2/w/" + mWidth + "/h/" + maxHeight + "/format/jpg";
        params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        params.setMargins(Utils.dip2px(context, 10), 0, Utils.dip2px(context, 10), 0);
    }

    /**
     * Unlike the other constructors, fixes maxHeight at 250 dp and minHeight at 70 dp through
     * Utils.dip2px instead of reading UserContext, and stores no ListView.
     */
    public ListViewAdapterThemeOld(Context context, List<Theme> themes) {
        this.context = context;
        maxHeight = Utils.dip2px(context, 250);
        minHeight = Utils.dip2px(context, 70);
        this.themes = themes;
        mWidth = UserContext.getInstance().getWidth();
        qiniutail = "?imageView2/2/w/" + mWidth + "/h/" + maxHeight + "/format/jpg";
        params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        params.setMargins(Utils.dip2px(context, 10), 0, Utils.dip2px(context, 10), 0);
    }

    /**
     * Together these pick where the like heart is drawn: isTop selects MainActivity; otherwise
     * isSearch false selects StrategyListActivity and isSearch true selects SearchMainActivity.
     */
    private boolean isTop = false;
    private boolean isSearch = false;

    public void setIsTop(boolean isTop) {
        this.isTop = isTop;
    }

    public void setIsSearch(boolean isSearch) {
        this.isSearch = isSearch;
    }

    /**
     * Swaps the list without notifying, so the caller must call notifyDataSetChanged for the
     * ListView to redraw.
     */
    public void setThemes(List<Theme> themes) {
        this.themes = themes;
    }

    /**
     * The type argument is not read; after notifying, it re-measures every row through
     * setListViewHeight, which uses the ListView passed to a constructor and casts that list's
     * adapter to this class.
     */
    public void setThemes(List<Theme> themes, int type) {
        this.themes = themes;
        notifyDataSetChanged();
        setListViewHeight(listView);
    }

    @Override
    public int getCount() {
        // A null list and an empty list both yield 0, so the ListView does not ask getView for
        // rows in those cases.
        return themes != null && themes.size() != 0 ? themes.size() : 0;
    }

    @Override
    public Object getItem(int position) {
        // Returns null for a null or empty list; otherwise an out-of-range position throws from
        // List.get.
        return themes != null && themes.size() != 0 ? themes.get(position) : null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // convertView is ignored and a new row is inflated on every call, so widgets never carry
        // state from another Theme and the like icon only needs setting in the owned case.
        Theme currentItem = themes.get(position);
        OneViewHolder holder = new OneViewHolder(context, 1, currentItem, position);
        View view = holder.view;
        // Half-transparent mask over the cover image.
        holder.mask.setAlpha(0.5f);
        view.setTag(holder);
        if (!TextUtils.isEmpty(currentItem.getText())) {
            holder.titleView.setText(currentItem.getText());
        }
        holder.dianzanNumView.setText(String.valueOf(currentItem.getThumbsups()));

        // Image URL is the server base, a slash, the theme's stored path, then the resize suffix.
        String mImageUrl = InterfaceUri.QINIUSERVER + "/" + currentItem.getPath() + qiniutail;
        holder.mainPicView.setImageURI(Uri.parse(mImageUrl));
        if (currentItem.isThumbsupOwner()) {
            if (holder.dianzanView != null) {
                holder.dianzanView.setImageResource(R.mipmap.newzanfen);
            }

        }

        if (holder.detailView != null && !TextUtils.isEmpty(currentItem.getDescription())) {
            holder.detailView.setText(currentItem.getDescription());
        }
        holder.pinglunNumView.setText(String.valueOf((currentItem.getCommentsNum())));
        // Tapping the cover opens this row's Theme through Utils.gotoTheme with mode 1.
        holder.mainPicView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Utils.gotoTheme(currentItem, context, 1);
            }
        });
        return view;
    }

    /**
     * Per-row holder created by getView; it keeps the row's Theme and position so the click
     * handler can update both the widgets and the shared list entry.
     */
    private class OneViewHolder implements View.OnClickListener {
        Context context;
        LinearLayout dianzanButton;
        TextView dianzanNumView;
        LinearLayout pinglunButton;
        TextView pinglunNumView;
        TextView titleView;
        TextView detailView;
        SimpleDraweeView mainPicView;
        Theme item;
        View view;
        private RelativeLayout mohuLay;
        private SimpleDraweeView mohuBg;
        TextView mask;
        private ImageView dianzanView;
        private int position;

        public OneViewHolder(Context context, int type, Theme item, int position) {
            this.context = context;
            this.item = item;
            this.position = position;
            init();
        }

        public void init() {
            // Inflated with a null parent, so the root's layout attributes are not resolved
            // against a parent; getView returns this view as the row.
            view = LayoutInflater.from(context).inflate(R.layout.item_theme_list, null);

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

            // Only the like and comment layouts get this listener.
            dianzanButton.setOnClickListener(this);
            pinglunButton.setOnClickListener(this);
        }


        @Override
        public void onClick(View view) {
            switch (view.getId()) {
                case R.id.item_theme_fenxiangLayout:
                    UserContext.getInstance().animationShowShare((Activity) context, ShareActivity.class);
                    break;
                case R.id.item_theme_dianzanLayout:
                    if (UserContext.getInstance().getIslogin()) {
                        if (view != null) {
                            // Disabled until the request finishes or the already-liked check
                            // returns, which blocks repeat taps meanwhile.
                            view.setClickable(false);
                        }
                        if (timer != null) {
                            timer.cancel();
                        }
                        timer = null;
                        timer = new Timer();
                        timer.schedule(new TimerTask() {
                            @Override
                            public void run() {

                            }
                        }, 2000);

                        if (isTop) {
                            // y is the screen height in pixels minus MainActivity.pointY, e.g.
                            // screen 1920 and pointY 1500 give 420; it is passed with pointX to
                            // addHeart, posted to heartLayout so it runs on that view's message
                            // queue.
                            final float y = ScreenUtil.getScreenHeightInPx(context) - MainActivity.pointY;
                            MainActivity.heartLayout.post(new Runnable() {
                                @Override
                                public void run() {
                                    // nextInt(76) yields an index from 0 to 75 into Utils.pic,
                                    // picking one heart image at random.
                                    MainActivity.heartLayout.addHeart(Utils.pic[new Random().nextInt(76)], MainActivity.pointX, y);
                                }
                            });

                        } else if (!isSearch) {
                            // Same computation against StrategyListActivity's point and heart
                            // layout.
                            final float y = ScreenUtil.getScreenHeightInPx(context) - StrategyListActivity.pointY;
                            StrategyListActivity.heartLayout.post(new Runnable() {
                                @Override
                                public void run() {
                                    StrategyListActivity.heartLayout.addHeart(Utils.pic[new Random().nextInt(76)], StrategyListActivity.pointX, y);
                                }
                            });
                        } else {
                            // Same computation against SearchMainActivity's point and heart
                            // layout.
                            final float y = ScreenUtil.getScreenHeightInPx(context) - SearchMainActivity.pointY;
                            SearchMainActivity.heartLayout.post(new Runnable() {
                                @Override
                                public void run() {
                                    SearchMainActivity.heartLayout.addHeart(Utils.pic[new Random().nextInt(76)], SearchMainActivity.pointX, y);
                                }
                            });
                        }

                        // The heart is shown even for an already-liked theme; only the network
                        // request is skipped, and the button is re-enabled before returning.
                        boolean dianzan = item.isThumbsupOwner();
                        if (dianzan) {
                            if (view != null) {
                                view.setClickable(true);
                            }
                            return;
                        }
                        // Sends the like with the current user's id and token, the theme id as a
                        // string and action type 1; the last argument is the host context's class
                        // simple name.
                        HttpHelp.getInstance().thumbsupAndCollectActivity(UserContext.getInstance().getCurrentUser().getId(),
                                UserContext.getInstance().getCurrentUser().getToken(), "" + item.getId(), 1, new HttpInterface.onThumbsupAndCollectListener() {
                                    @Override
                                    public void onActionDone(int id, int point, VolleyError error) {
                                        if (error != null) {
                                            Toast.makeText(context, "点赞失败..", Toast.LENGTH_SHORT).show();
                                        } else {
                                            // Looks up the icon and count inside the clicked like
                                            // layout rather than using the holder fields, then
                                            // increments the number currently shown, e.g. "12"
                                            // becomes "13".
                                            ImageView dianzanIcon = (ImageView) view.findViewById(R.id.item_theme_dianzan);
                                            TextView dianzannumView = (TextView) view.findViewById(R.id.item_theme_dianzan_num);
                                            int dianzanNum = Integer.parseInt(dianzannumView.getText().toString());
                                            dianzannumView.setText(String.valueOf(dianzanNum + 1));
                                            dianzanIcon.setImageResource(R.mipmap.newzanfen);
                                            // Updates the list entry and the held item so a later
                                            // getView redraws the row as liked; the stored count
                                            // becomes item's count plus one.
                                            themes.get(position).setThumbsupOwner(true);
                                            item.setThumbsupOwner(true);
                                            themes.get(position).setThumbsups(item.getThumbsups() + 1);
                                            // A positive point value is shown on
                                            // SearchMainActivity.caomeiAnimView and animated with
                                            // Utils.moveCaomei, whichever screen hosts the list.
                                            if (point > 0) {
                                                SearchMainActivity.caomeiAnimView.setText(String.valueOf(point));
                                                Utils.moveCaomei(context, SearchMainActivity.caomeiAnimView);
                                            }
                                        }
                                        // Re-enabled after both success and failure.
                                        if (view != null) {
                                            view.setClickable(true);
                                        }
                                    }
                                }, context.getClass().getSimpleName());

                    } else {
                        // showLogin takes context cast to Activity, so the adapter must be built
                        // with an Activity context.
                        UserContext.getInstance().showLogin((Activity) context);
                    }
                    break;
                // Opens CommentMainActivity with action 2 and the theme id as a string under
                // "modeid".
                case R.id.item_theme_pinglunLayout:
                    Intent intent = new Intent();
                    intent.setClass(context, CommentMainActivity.class);
                    intent.putExtra("action", 2);
                    intent.putExtra("modeid", "" + item.getId());
                    context.startActivity(intent);
                    break;
            }
        }
    }

    /**
     * Shortens text longer than 40 characters to its first 38 plus "...", so a 45-character string
     * becomes 41 characters; 40 or fewer are returned unchanged.
     */
    private String getContent(String content) {
        if (content.length() > 40) {
            return content.substring(0, 38) + "...";
        } else {
            return content;
        }
    }


    /**
     * Sets the ListView's height so every row shows at once, measuring each row freshly built by
     * getView.
     */
    public void setListViewHeight(ListView listView) {
        ListViewAdapterThemeOld listAdapter = (ListViewAdapterThemeOld) listView.getAdapter();
        if (listAdapter == null) {
            return;
        }
        // Starts at 100 pixels of extra room rather than 0.
        int totalHeight = 100;
        // A RuntimeException while building or measuring a row stops the loop, and the height is
        // then set from the rows summed so far.
        try {
            for (int i = 0, len = listAdapter.getCount(); i < len; i++) { // listAdapter.getCount()返回数据项的数目
                View listItem = listAdapter.getView(i, null, listView);
                listItem.measure(0, 0); // 计算子项View 的宽高
                totalHeight += listItem.getMeasuredHeight(); // 统计所有子项的总高度
            }
        } catch (RuntimeException ex) {
            ex.printStackTrace();
        }

        ViewGroup.LayoutParams params = listView.getLayoutParams();
        // Adds one divider between each pair of rows: 3 rows of 200 px with 2 px dividers give 100
        // + 600 + 4 = 704; with no rows the divider term is negative, giving 100 minus one divider
        // height.
        params.height = totalHeight + (listView.getDividerHeight() * (listAdapter.getCount() - 1));
        // listView.getDividerHeight()获取子项间分隔符占用的高度
        // params.height最后得到整个ListView完整显示需要的高度
        listView.setLayoutParams(params);
    }
}
