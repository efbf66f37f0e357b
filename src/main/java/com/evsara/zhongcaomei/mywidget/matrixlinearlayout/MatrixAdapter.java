/*
 * Lists AwardDetail items as round image cells, each inflated into a MatrixRelativeLayout that is
 * told the parent width so it can offset itself while drawing. getView loads each image from a URL
 * built by Utils.getQiNiuUrl at 70 dp and tags the image view with its position. One shared touch
 * listener turns a tap with almost no horizontal movement into a call to the OnItemClickListener
 * with that position.
 */
package com.evsara.zhongcaomei.mywidget.matrixlinearlayout;

import android.content.Context;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.evsara.zhongcaomei.R;
import com.evsara.zhongcaomei.model.AwardDetail;
import com.evsara.zhongcaomei.utils.Utils;

import java.util.ArrayList;
import java.util.List;

public class MatrixAdapter extends BaseAdapter {

    private Context context;
    private List<AwardDetail> awardDetails = new ArrayList<>();
    private int parentWidth;
    private String qiniutail;

    public void setParentWidth(int parentWidth) {
        this.parentWidth = parentWidth;
    }

    public MatrixAdapter(Context context) {
        this.context = context;
        this.qiniutail = "?imageView2/1/w/" + Utils.dip2px(context, 50) + "/h/" + Utils.dip2px(context, 50) + "/format/jpg";
    }

    /**
     * Replaces the list and redraws at once; a null list counts as zero rows.
     */
    public void setAwardDetails(List<AwardDetail> awardDetails) {
        this.awardDetails = awardDetails;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return awardDetails != null && awardDetails.size() != 0 ? awardDetails.size() : 0;
    }

    @Override
    public Object getItem(int i) {
        return awardDetails != null && awardDetails.size() != 0 ? awardDetails.get(i) : null;
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        AwardDetail awardDetail = awardDetails.get(i);
        ViewHolder viewHolder;
        if (view == null) {
            // The layout's root must be a MatrixRelativeLayout, or the cast below fails.
            view = LayoutInflater.from(context).inflate(R.layout.item_gashapon_circleview, null, false);
            ((MatrixRelativeLayout) view).setParentWidth(parentWidth);
            viewHolder = new ViewHolder();
            viewHolder.pic = (SimpleDraweeView) view.findViewById(R.id.item_gashapon_circlepic);
            view.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) view.getTag();
            ((MatrixRelativeLayout) view).setParentWidth(parentWidth);
        }
        String imgUrl = Utils.getQiNiuUrl(awardDetail.getPath(), Utils.dip2px(context, 70), Utils.dip2px(context, 70));
        viewHolder.pic.setImageURI(Uri.parse(imgUrl));
        viewHolder.pic.setScaleType(ImageView.ScaleType.CENTER_CROP);
        // The position is kept under the image's own id so the touch listener can read it back.
        viewHolder.pic.setTag(R.id.item_gashapon_circlepic, i);
        viewHolder.pic.setOnTouchListener(onTouchListener);
        return view;
    }

    View.OnTouchListener onTouchListener = new View.OnTouchListener() {

        int downX;

        @Override
        public boolean onTouch(View v, MotionEvent event) {
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    // Raw screen coordinates are used, so the test does not depend on the view's
                    // own position.
                    downX = (int) event.getRawX();
                    break;
                case MotionEvent.ACTION_UP:
                    // Treat as a click only if the finger barely moved
                    if (Math.abs(Math.abs(downX) - (int) Math.abs(event.getRawX())) <= 2) {
                        Integer i = (Integer) v.getTag(R.id.item_gashapon_circlepic);
                        if (onItemClickListener != null) {
                            onItemClickListener.onItemClick(v, i);
                        }
                    }
                    break;
            }
            // Consuming every event, DOWN included, keeps the rest of the gesture coming here and
            // stops the view's own click handling, so clicks arrive only through this listener.
            return true;
        }
    };

    /**
     * Static; getView keeps each row's holder in a local variable and does not assign this.
     */
    public static ViewHolder viewHolder;

    class ViewHolder {
        SimpleDraweeView pic;
    }

    private OnItemClickListener onItemClickListener;

    public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
        this.onItemClickListener = onItemClickListener;
    }

    /**
     * Receives the touched image view and the row position stored in its tag.
     */
    public interface OnItemClickListener {
        public void onItemClick(View view, int postion);
    }

}
