/*
 * Binds a list of Item posts to list rows, choosing per row among a single-picture layout, a
 * two-picture layout and a paged grid of pictures according to the item's image count. getView
 * reuses or creates a MainViewHolder, which inflates one row view that holds both the
 * single-picture frame and the multi-picture layout, and each bind switches which one is visible.
 * initdata fills in the author header, time, text and counters, and wires the tappable views to
 * one OnItemOnClickListener, passing an action number, the row position and, for pictures, the
 * image index. For any other image count, initViewPage builds up to three pages of three pictures
 * and hands them to a small PagerAdapter. The listener must be set through setListener before rows
 * are tapped, and setItems swaps the whole list and redraws.
 */
package com.evsara.zhongcaomei.usercenter.adapter;

import android.content.Context;
import android.net.Uri;
import android.os.Parcelable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.evsara.zhongcaomei.R;
import com.evsara.zhongcaomei.UserContext;
import com.evsara.zhongcaomei.model.Item;
import com.evsara.zhongcaomei.model.User;
import com.evsara.zhongcaomei.utils.ConfigConstants;
import com.evsara.zhongcaomei.utils.InterfaceUri;
import com.evsara.zhongcaomei.utils.Utils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * ItemListAdapter
 * <p/>
 * 根据条目的图片数量选择单图、双图或多图分页布局的列表适配器
 */
public class ItemListAdapter extends BaseAdapter {
    /**
     * Held by reference, not copied; getView indexes straight into it, so a change to this list
     * must be followed by notifyDataSetChanged.
     */
    private ArrayList<Item> items;
    /**
     * Used by each holder to inflate rows and to build drawee hierarchies.
     */
    private Context context;
    private HashMap<Integer, ViewPager> viewPagerHashMap = new HashMap<>();
    /**
     * Holder of the row bound in the current getView call; it is reassigned on every call.
     */
    private MainViewHolder holder;
    private int action = 0;

    /**
     * Sets the single receiver for taps in all rows; call it before the list can be tapped,
     * because most click handlers call the listener without a null check.
     */
    public void setListener(OnItemOnClickListener listener) {
        this.listener = listener;
    }

    private OnItemOnClickListener listener;

    /**
     * Callback through which each row reports taps, told apart by action: 1 the row itself, 2 a
     * picture (index is its position in the item's images), 3 the fenxiang button, 4 the zan
     * button, 5 the pinglun button. item_id is null for picture taps, and aid is null in every
     * call made here.
     */
    public interface OnItemOnClickListener {
        void onClick(View view, String item_id, String aid, int action, int postion, int index, String thumbsupOwner);  //thumbsupOwner：当前用户是否已点赞
    }
    /**
     * Rows are built lazily in getView, so construction only stores references.
     */
    public ItemListAdapter(Context context, ArrayList<Item> items,int action){
        this.context = context;
        this.items = items;
        this.action = action;
    }

    /**
     * 刷新数据，替换整个列表
     *
     * @param items
     */
    public void setItems(ArrayList<Item> items) {
        // Replaces the reference rather than merging, and notifyDataSetChanged makes the list ask
        // for the count again and rebind its visible rows; null is accepted because getCount then
        // reports zero rows.
        this.items = items;
        this.notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        // Null and empty lists both count as zero rows, so the list view does not call getView for
        // them.
        return ((items == null || items.size() == 0) ? 0 : items.size());
    }

    @Override
    public Object getItem(int i) {
        // Returns null for a null or empty list; otherwise the index must lie in 0..size-1.
        return ((items == null || items.size() == 0) ? null : items.get(i));
    }

    @Override
    public long getItemId(int i) {
        // The row position doubles as its id, so ids change when setItems reorders the list.
        return i;
    }

    @Override
    public View getView(int postion, View convertView, ViewGroup viewGroup) {
        // No null check is needed here, because getCount reports zero rows for a null list and
        // getView is then not reached.
        final Item item = items.get(postion);
        int type;
        // Maps the image count to a layout type: 1 image gives type 1 (single picture), 2 gives
        // type 2 (two side by side), and every other count, 0 included, gives type 3 (pager). For
        // example, 7 images give type 3 and three pages.
        switch (item.getImagesCount()){
            case 1:
                type = 1;
                break;
            case 2:
                type = 2;
                break;
            default:
                type = 3;
                break;
        }
        // A new row inflates its layout once and stores the holder in the view's tag; a recycled
        // convertView returns its holder from the tag, so the child lookups run once per row view.
        if (convertView == null){
            holder = new MainViewHolder(context);
            convertView = holder.view;
            convertView.setTag(holder);
        }
        else{
            holder = (MainViewHolder)convertView.getTag();
        }
        // Binding runs for new and recycled rows alike, because a recycled row still shows the
        // previous item's data and listeners.
        holder.initdata(item,type,postion);
        return convertView;
    }

    /**
     * Wraps one inflated row that contains both layouts: the _v1 fields belong to the
     * single-picture frame, and the unsuffixed ones to the multi-picture layout, which shows
     * either two pictures or the pager. Each bind shows one layout and hides the other.
     */
    private class MainViewHolder{
        /**
         * Root of the inflated row; getView returns it as the convertView.
         */
        View view;
        //viewholder1-------------------------------------------
        FrameLayout v1_layout;
        SimpleDraweeView pic1_v1;
        ImageView  zanButton_v1,fenxiangButton_v1;
        LinearLayout pinglunButton_v1;     //评论按键
        SimpleDraweeView headerPic_v1;
        TextView nickname_v1,qianming_v1,location_v1,detail_v1,numPinglun_v1,numzan_v1;
        //viewholder2-------------------------------------------
        RelativeLayout v2_layout;
        SimpleDraweeView  pic1 ,pic2,  headerPic;
        TextView nickname,qianming, numPic ,detail,numPinglun,numzan,location;
        ImageView zanButton, fenxiangButton;
        LinearLayout pinglunButton;     //评论按键
        ViewPager viewPager;
        /**
         * Screen width from UserContext, read once per holder; each layout derives its requested
         * image width from it.
         */
        int width;
        Context context;
        private MyPagerAdapter myPagerAdapter;
        public MainViewHolder(Context mcontext){
            this.context = mcontext;
            this.width = UserContext.getInstance().getWidth();
            init();
        }
        private void init(){
            // Inflated without a parent, so the list view supplies the row's layout params when it
            // attaches the row.
            view =  LayoutInflater.from(context).inflate(R.layout.item_uc_list_vh_main, null);
            v1_layout = (FrameLayout) view.findViewById(R.id.item_uc_list_vh1_layout);
            pic1_v1 = (SimpleDraweeView) view.findViewById(R.id.item_uc_list_vh_pic1_v1);
            // Each drawee gets its own hierarchy from ConfigConstants, since a Fresco hierarchy is
            // attached to one drawee at a time.
            pic1_v1.setHierarchy(ConfigConstants.getGenericDraweeHierarchy(context));

            fenxiangButton_v1 = (ImageView) view.findViewById(R.id.item_index_list_fenxiangimageview_v1);
            zanButton_v1 = (ImageView) view.findViewById(R.id.item_index_list_zanimageview_v1);
            pinglunButton_v1 = (LinearLayout) view.findViewById(R.id.item_index_list_pinglun_layout_v1);


            headerPic_v1 = (SimpleDraweeView) view.findViewById(R.id.item_uc_vh_headerpic_v1);
            nickname_v1 = (TextView) view.findViewById(R.id.item_uc_vh_nickname_v1);
            qianming_v1 = (TextView) view.findViewById(R.id.item_uc_list_vh_qianming_v1);
            detail_v1 = (TextView) view.findViewById(R.id.item_uc_list_vh_detail_v1);
            numPinglun_v1 = (TextView) view.findViewById(R.id.item_index_list_pinglun_v1);
            numzan_v1 = (TextView) view.findViewById(R.id.item_index_list_zan_v1);
            location_v1 = (TextView) view.findViewById(R.id.item_uc_list_vh_location_v1);
            // From here on the fields belong to the multi-picture layout: pic1 and pic2 are the
            // two-picture slots, and viewPager holds the paged grid.
            v2_layout = (RelativeLayout) view.findViewById(R.id.item_uc_list_vh2_layout);
            pic1 = (SimpleDraweeView) view.findViewById(R.id.item_uc_list_vh_pic1);
            pic2 = (SimpleDraweeView) view.findViewById(R.id.item_uc_list_vh_pic2);
            pic1.setHierarchy(ConfigConstants.getGenericDraweeHierarchy(context));
            pic2.setHierarchy(ConfigConstants.getGenericDraweeHierarchy(context));
            fenxiangButton = (ImageView) view.findViewById(R.id.item_index_list_fenxiangimageview);
            zanButton = (ImageView) view.findViewById(R.id.item_index_list_zanimageview);
            pinglunButton = (LinearLayout) view.findViewById(R.id.item_index_list_pinglun_layout);
            headerPic = (SimpleDraweeView) view.findViewById(R.id.item_uc_vh_headerpic);
            nickname = (TextView) view.findViewById(R.id.item_uc_vh_nickname);
            qianming = (TextView) view.findViewById(R.id.item_uc_list_vh_qianming);
            numPic = (TextView) view.findViewById(R.id.item_uc_list_vh_numppic);
            detail = (TextView) view.findViewById(R.id.item_uc_list_vh_detail);
            numPinglun = (TextView) view.findViewById(R.id.item_index_list_pinglun);
            numzan = (TextView) view.findViewById(R.id.item_index_list_zan);
            location = (TextView) view.findViewById(R.id.item_uc_list_vh_location);
            // The pager starts with no adapter; initViewPage sets one on each type-3 bind.
            viewPager = (ViewPager) view.findViewById(R.id.item_uc_list_vh_vp);
        }
        /**
         * Builds the header URL first because every branch shows it, then switches on type to show
         * the matching layout, fill texts and counters, and attach new click listeners. The
         * listeners capture this item and position, so a recycled row reports taps for the item it
         * now shows.
         */
        public void initdata(final Item item, int type,final int position){
            // The item must carry a user, because every branch reads its nickname and head image.
            User user = item.getUser();
            String imagePath = user.getHeadimg();
            String headerUrl;
            // A path that Utils.isHttp accepts is used as a full URL; any other path is joined to
            // QINIUSERVER with a slash and followed by QINIUHEADIMG for 50dp, converted to pixels
            // by Utils.dip2px.
            if (Utils.isHttp(imagePath))
               headerUrl = imagePath;
            else
                headerUrl =InterfaceUri.QINIUSERVER + "/"+ imagePath + InterfaceUri.QINIUHEADIMG(Utils.dip2px(context, 50));
            // A tap on the row outside its clickable buttons and pictures reports action 1 with
            // the item id and index 0.
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    listener.onClick(view,item.getId(),null,1,position,0,null);
                }
            });
            switch(type){
                case 1:
                    // Both layouts live in the same row view, so each branch sets the visibility
                    // of both; a recycled row may last have shown the other layout.
                    v2_layout.setVisibility(View.GONE);
                    v1_layout.setVisibility(View.VISIBLE);
                    nickname_v1.setText(user.getNickname());
                    headerPic_v1.setImageURI(Uri.parse(headerUrl));
                    qianming_v1.setText(Utils.getNewTimeDiff(item.getCreated_at()));
                    // Only the first image is loaded, at the full screen width, with "/format/jpg"
                    // after the QINIUHEADIMG suffix; for a width of 1080 it asks for
                    // QINIUHEADIMG(1080). The item needs at least one image.
                    pic1_v1.setImageURI(Uri.parse(InterfaceUri.QINIUSERVER + item.getImages().get(0).getPath()+ InterfaceUri.QINIUHEADIMG(width)+"/format/jpg"));
                    fenxiangButton_v1.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            listener.onClick(v,item.getId(),null,3,position,0,null);
                        }
                    });
                    zanButton_v1.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            listener.onClick(v, item.getId(), null, 4, position,0,null);
                        }
                    });
                    pinglunButton_v1.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            listener.onClick(v,item.getId(),null,5,position,0,null);
                        }
                    });
                    // Only the exact string "true" shows the filled icon; any other value, null
                    // included, shows the empty one.
                    zanButton_v1.setImageResource("true".equals(item.getThumbsupOwner()) ? R.mipmap.newzanfen : R.mipmap.dianzan_index);
                    detail_v1.setText(item.getContent());
                    // A count of zero or less hides the number instead of showing 0; the explicit
                    // GONE is needed because a recycled row may still show the previous item's
                    // count.
                    if (item.getThumbsups() > 0) {
                        numzan_v1.setVisibility(View.VISIBLE);
                        numzan_v1.setText(String.valueOf(item.getThumbsups()));
                    } else {
                        numzan_v1.setVisibility(View.GONE);
                    }
                    if (item.getCommentsCount() > 0) {
                        numPinglun_v1.setVisibility(View.VISIBLE);
                        numPinglun_v1.setText(String.valueOf(item.getCommentsCount()));
                    } else {
                        numPinglun_v1.setVisibility(View.GONE);
                    }
                    zanButton_v1.setImageResource("true".equals(item.getThumbsupOwner()) ? R.mipmap.newzanfen : R.mipmap.dianzan_index);
                    // setOnClickListener replaces the zan listener set above, so a zan tap reports
                    // action 4 along with the item's thumbsupOwner value, which tells the receiver
                    // the current like state; this handler also checks for a missing listener.
                    zanButton_v1.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (listener != null)
                                listener.onClick(v, item.getId(), null, 4, position,0,item.getThumbsupOwner());
                        }
                    });
                    break;
                case 2:
                    v1_layout.setVisibility(View.GONE);
                    v2_layout.setVisibility(View.VISIBLE);
                    // The pictures and the pager share v2_layout, so this branch shows both
                    // pictures and hides the pager; branch 3 does the reverse.
                    pic1.setVisibility(View.VISIBLE);
                    pic2.setVisibility(View.VISIBLE);
                    viewPager.setVisibility(View.GONE);
                    headerPic.setImageURI(Uri.parse(headerUrl));
                    nickname.setText(user.getNickname());
                    qianming.setText(Utils.getNewTimeDiff(item.getCreated_at()));
                    // Each of the two pictures is requested at half the screen width, e.g. 540 for
                    // a width of 1080; images 0 and 1 must both exist, which a count of 2
                    // provides.
                    pic1.setImageURI(Uri.parse(InterfaceUri.QINIUSERVER  + item.getImages().get(0).getPath() + InterfaceUri.QINIUHEADIMG(width / 2)));
                    pic2.setImageURI(Uri.parse (InterfaceUri.QINIUSERVER  + item.getImages().get(1).getPath() + InterfaceUri.QINIUHEADIMG(width / 2)));
                    // Picture taps report action 2 with a null item id; the index argument, 0 or
                    // 1, says which image was tapped.
                    pic1.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            listener.onClick(v,null,null,2,position,0,null);
                        }
                    });
                    pic2.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            listener.onClick(v,null,null,2,position,1,null);
                        }
                    });
                    fenxiangButton.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            listener.onClick(v,item.getId(),null,3,position,0,null);
                        }
                    });
                    zanButton.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            listener.onClick(v, item.getId(), null, 4, position,0,null);
                        }
                    });
                    pinglunButton.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            listener.onClick(v,item.getId(),null,5,position,0,null);
                        }
                    });
                    zanButton.setImageResource("true".equals(item.getThumbsupOwner()) ? R.mipmap.newzanfen : R.mipmap.dianzan_index);
                    // Shows the image count followed by P, e.g. "2P".
                    if (type != 1)
                        numPic.setText(item.getImagesCount() + "P");
                    detail.setText(item.getContent());
                    if (item.getThumbsups() > 0) {
                        numzan.setVisibility(View.VISIBLE);
                        numzan.setText(String.valueOf(item.getThumbsups()));
                    } else {
                        numzan.setVisibility(View.GONE);
                    }
                    if (item.getCommentsCount() > 0) {
                        numPinglun.setVisibility(View.VISIBLE);
                        numPinglun.setText(String.valueOf(item.getCommentsCount()));
                    } else {
                        numPinglun.setVisibility(View.GONE);
                    }
                    zanButton.setImageResource("true".equals(item.getThumbsupOwner()) ? R.mipmap.newzanfen : R.mipmap.dianzan_index);
                    // As in case 1, this replaces the zan listener above so that taps carry
                    // thumbsupOwner.
                    zanButton.setOnClickListener(new View.OnClickListener() {    // listener监听
                        @Override
                        public void onClick(View v) {
                            if (listener != null)
                                listener.onClick(v, item.getId(), null, 4, position,0,item.getThumbsupOwner());
                        }
                    });
                    break;
                case 3:
                    v1_layout.setVisibility(View.GONE);
                    v2_layout.setVisibility(View.VISIBLE);
                    // The two fixed pictures are hidden here; the pager's pages come from
                    // initViewPage instead.
                    pic1.setVisibility(View.GONE);
                    pic2.setVisibility(View.GONE);
                    viewPager.setVisibility(View.VISIBLE);
                    headerPic.setImageURI(Uri.parse (headerUrl));
                    nickname.setText(user.getNickname());
                    qianming.setText(Utils.getNewTimeDiff(item.getCreated_at()));
                    // Builds new pages and a new adapter on every bind, replacing whatever pages a
                    // recycled row showed.
                    initViewPage(item,position,width);
                    fenxiangButton.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            listener.onClick(v,item.getId(),null,3,position,0,null);
                        }
                    });
                    zanButton.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            listener.onClick(v, item.getId(), null, 4, position,0,null);
                        }
                    });
                    pinglunButton.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            listener.onClick(v,item.getId(),null,5,position,0,null);
                        }
                    });
                    zanButton.setImageResource("true".equals(item.getThumbsupOwner()) ? R.mipmap.newzanfen : R.mipmap.dianzan_index);
                    // The label shows the full count, e.g. "10P", while the pager shows at most
                    // nine pictures.
                    if (type != 1)
                        numPic.setText(item.getImagesCount() + "P");
                    detail.setText(item.getContent());
                    if (item.getThumbsups() > 0) {
                        numzan.setVisibility(View.VISIBLE);
                        numzan.setText(String.valueOf(item.getThumbsups()));
                    } else {
                        numzan.setVisibility(View.GONE);
                    }
                    if (item.getCommentsCount() > 0) {
                        numPinglun.setVisibility(View.VISIBLE);
                        numPinglun.setText(String.valueOf(item.getCommentsCount()));
                    } else {
                        numPinglun.setVisibility(View.GONE);
                    }
                    zanButton.setImageResource("true".equals(item.getThumbsupOwner()) ? R.mipmap.newzanfen : R.mipmap.dianzan_index);
                    // Replaces the zan listener above, so a zan tap reports the item's
                    // thumbsupOwner.
                    zanButton.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (listener != null)
                                listener.onClick(v, item.getId(), null, 4, position,0,item.getThumbsupOwner());
                        }
                    });
                    break;
                default:
                    // Binds the single-picture layout the same way case 1 does.
                    v2_layout.setVisibility(View.GONE);
                    v1_layout.setVisibility(View.VISIBLE);
                    nickname_v1.setText(user.getNickname());
                    qianming_v1.setText(Utils.getNewTimeDiff(item.getCreated_at()));
                    headerPic_v1.setImageURI(Uri.parse(headerUrl));
                    pic1_v1.setImageURI(Uri.parse(InterfaceUri.QINIUSERVER + item.getImages().get(0).getPath()+ InterfaceUri.QINIUHEADIMG(width)+"/format/jpg"));
                    fenxiangButton_v1.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            listener.onClick(v,item.getId(),null,3,position,0,null);
                        }
                    });
                    zanButton_v1.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            listener.onClick(v, item.getId(), null, 4, position,0,null);
                        }
                    });
                    pinglunButton_v1.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            listener.onClick(v,item.getId(),null,5,position,0,null);
                        }
                    });
                    zanButton_v1.setImageResource("true".equals(item.getThumbsupOwner()) ? R.mipmap.newzanfen : R.mipmap.dianzan_index);
                    detail_v1.setText(item.getContent());
                    if (item.getThumbsups() > 0) {
                        numzan_v1.setVisibility(View.VISIBLE);
                        numzan_v1.setText(String.valueOf(item.getThumbsups()));
                    } else {
                        numzan_v1.setVisibility(View.GONE);
                    }
                    if (item.getCommentsCount() > 0) {
                        numPinglun_v1.setVisibility(View.VISIBLE);
                        numPinglun_v1.setText(String.valueOf(item.getCommentsCount()));
                    } else {
                        numPinglun_v1.setVisibility(View.GONE);
                    }
                    zanButton_v1.setImageResource("true".equals(item.getThumbsupOwner()) ? R.mipmap.newzanfen : R.mipmap.dianzan_index);
                    zanButton_v1.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (listener != null)
                                listener.onClick(v, item.getId(), null, 4, position,0,item.getThumbsupOwner());
                        }
                    });
                    break;
            }
        }

        // 每页最多三张图，最多三页
        public void initViewPage(Item item, final int postion,int width){
            // Splits the images into pages of three: each page is a newly inflated view with three
            // drawees, filled from image index page*3 onward, with slots past the last image
            // hidden. Pictures are requested at a third of the given width, e.g. 360 for 1080.
            ArrayList<View> pages = new ArrayList<View>();
            LayoutInflater inflater = LayoutInflater.from(context);
            int piccount = item.getImagesCount();
            int pageCount;
            // 1–3 images give one page, 4–6 give two, and 7 or more give three; 0 images also give
            // one page. For example, with 5 images page 0 shows indices 0–2 and page 1 shows 3 and
            // 4 with its third slot hidden; with 10 images the pages cover indices 0–8.
            if (piccount < 4)
                pageCount = 1;
            else if(piccount < 7)
                pageCount = 2;
            else
                pageCount = 3;
            final int totalCount = item.getImagesCount();
            for (int i=0;i<pageCount;i++) {
                // firstIndex is final so the click listeners below can capture it; it is the
                // absolute index of the page's first image, so tap indices refer to the item's
                // image list, not to the page.
                final int firstIndex = i * 3;
                View view = inflater.inflate(R.layout.item_uc_list_vh_vp, null);
                SimpleDraweeView  pic1 = (SimpleDraweeView) view.findViewById(R.id.item_uc_list_vh_pic1);
                SimpleDraweeView  pic2 = (SimpleDraweeView) view.findViewById(R.id.item_uc_list_vh_pic2);
                SimpleDraweeView  pic3 = (SimpleDraweeView) view.findViewById(R.id.item_uc_list_vh_pic3);
                // Each page view is newly inflated, so its drawees need fresh hierarchies.
                pic1.setHierarchy(ConfigConstants.getGenericDraweeHierarchy(context));
                pic2.setHierarchy(ConfigConstants.getGenericDraweeHierarchy(context));
                pic3.setHierarchy(ConfigConstants.getGenericDraweeHierarchy(context));
                // For any count of one or more this holds on every page, so the first slot's
                // visibility is left unchanged; with zero images it stays visible with no image
                // and no listener.
                if (firstIndex < totalCount) {
                    pic1.setImageURI(Uri.parse(InterfaceUri.QINIUSERVER + item.getImages().get(firstIndex).getPath() + InterfaceUri.QINIUHEADIMG(width / 3)));
                    pic1.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            listener.onClick(v, null, null, 2, postion,firstIndex,null);
                        }
                    });
                }
                // A slot with no image becomes INVISIBLE rather than GONE, so it keeps its space
                // in the page and the pictures before it keep their positions.
                if (firstIndex + 1 < totalCount) {
                    pic2.setVisibility(View.VISIBLE);
                    pic2.setImageURI(Uri.parse(InterfaceUri.QINIUSERVER + item.getImages().get(firstIndex+1).getPath() + InterfaceUri.QINIUHEADIMG(width / 3)));
                    pic2.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            listener.onClick(v, null, null, 2, postion,firstIndex + 1,null);
                        }
                    });
                }
                else{
                    pic2.setVisibility(View.INVISIBLE);
                }
                if (firstIndex + 2 < totalCount) {
                    pic3.setVisibility(View.VISIBLE);
                    pic3.setImageURI(Uri.parse(InterfaceUri.QINIUSERVER + item.getImages().get(firstIndex+2).getPath() + InterfaceUri.QINIUHEADIMG(width / 3)));
                    pic3.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            listener.onClick(v, null, null, 2, postion,firstIndex + 2,null);
                        }
                    });
                }
                else{
                    pic3.setVisibility(View.INVISIBLE);
                }
                pages.add(view);
            }
            // A new adapter on every bind; the pager drops its old pages and takes its pages from
            // this list.
            myPagerAdapter = new MyPagerAdapter(pages,item.getImagesCount(),3);
            viewPager.setAdapter(myPagerAdapter);
            // Returns to the first page, since a recycled pager may have been left on a later page
            // of another item.
            viewPager.setCurrentItem(0);
            // Keeps one page on each side of the current one attached, which from the middle page
            // covers all three pages.
            viewPager.setOffscreenPageLimit(1);
        }

        /**
         * Pager adapter over a fixed list of page views that are already built; it creates no
         * views, it only attaches and detaches the ones it holds.
         */
        public class MyPagerAdapter extends PagerAdapter {
            public List<View> mListViews;

            /**
             * Keeps the given list by reference; the count and the attach and detach methods index
             * into it.
             */
            public MyPagerAdapter(List<View> mListViews,int totalcount,int type) {
                this.mListViews = mListViews;
            }

            /**
             * Removes the page at this position from the pager; the view stays in mListViews, so
             * it can be added again later.
             */
            @Override
            public void destroyItem(View arg0, int arg1, Object arg2) {
                ((ViewPager) arg0).removeView(mListViews.get(arg1));
            }

            /**
             * No work is needed around updates, so the update callbacks are empty.
             */
            @Override
            public void finishUpdate(View arg0) {
            }

            /**
             * One page per view in the list, at most three as built by initViewPage.
             */
            @Override
            public int getCount() {
                return mListViews.size();
            }

            /**
             * Adds the stored page view to the pager at child index 0 and returns the view itself
             * as the page key, which isViewFromObject then compares by identity.
             */
            @Override
            public Object instantiateItem(View arg0, int arg1) {
                ((ViewPager) arg0).addView(mListViews.get(arg1), 0);
                return mListViews.get(arg1);
            }

            /**
             * Works because instantiateItem returns the page view as its key.
             */
            @Override
            public boolean isViewFromObject(View arg0, Object arg1) {
                return arg0 == arg1;
            }

            /**
             * Page state is neither saved nor restored; initViewPage rebuilds the pages on each
             * bind.
             */
            @Override
            public void restoreState(Parcelable arg0, ClassLoader arg1) {
            }

            @Override
            public Parcelable saveState() {
                return null;
            }

            @Override
            public void startUpdate(View arg0) {
            }
        }
    }
}
