/*
 * Shows a list of Banner objects as square image cells with rounded corners, and opens a banner's
 * target when its cell is tapped. getView builds a Fresco SimpleDraweeView, or reuses one, then
 * loads the banner thumbnail from the image server with a size suffix. It stores the row position
 * as the view tag. One shared click listener reads that tag back and calls jumpTo on the matching
 * banner, so the tag and the list must stay in step.
 */
package com.evsara.zhongcaomei.index.index;

import android.content.Context;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;

import com.facebook.drawee.drawable.ScalingUtils;
import com.facebook.drawee.generic.GenericDraweeHierarchy;
import com.facebook.drawee.generic.GenericDraweeHierarchyBuilder;
import com.facebook.drawee.generic.RoundingParams;
import com.facebook.drawee.view.SimpleDraweeView;
import com.evsara.zhongcaomei.UserContext;
import com.evsara.zhongcaomei.index.index.request.Banner;
import com.evsara.zhongcaomei.utils.InterfaceUri;
import com.evsara.zhongcaomei.utils.Utils;

import java.util.List;

public class IndexShangouAdapter extends BaseAdapter {
    private List<Banner> objects;
    private Context context;
    /**
     * Query suffix added to every image URL, built once in the constructor; for example, a
     * UserContext width of 1080 gives "?imageView2/2/w/540/h/540/format/jpg".
     */
    String qiniutail ;
    /**
     * Shared by every cell; it relies on getView having set the view tag to an Integer row index
     * that is still valid in objects.
     */
    View.OnClickListener onClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            Integer i = (Integer) view.getTag();
            objects.get(i).jumpTo(context);
        }
    };

    public IndexShangouAdapter(Context context, List<Banner> objects) {
        this.context = context;
        this.objects = objects;
        // The size is read from UserContext only here, so later width changes do not reach URLs
        // built by this adapter.
        qiniutail = "?"+"imageView2/"+"2"+"/w/"+UserContext.getInstance().getWidth()/2+"/h/"+UserContext.getInstance().getWidth()/2+"/format/"+"jpg";
    }

    @Override
    public int getCount() {
        return objects.size();
    }

    @Override
    public Object getItem(int i) {
        return objects.get(i);
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(int i, View convertView, ViewGroup viewGroup) {
        SimpleDraweeView draweeView;
        // Both branches build the same view: one when there is nothing to recycle, one when the
        // recycled view is not a SimpleDraweeView and so cannot be cast below.
        if (convertView == null) {
            convertView = new SimpleDraweeView(context);
            // Width and height come from the same expression, so every cell is square: half of
            // dip2px applied to Utils.getWidth(context) minus 29.
            AbsListView.LayoutParams lp = new AbsListView.LayoutParams(Utils.dip2px(context, Utils.getWidth(context) - 29.0F) / 2, Utils.dip2px(context, Utils.getWidth(context) - 29.0F) / 2);
            convertView.setLayoutParams(lp);
            RoundingParams roundingParams = RoundingParams.fromCornersRadius(Utils.dip2px(context, 10.0F));
            GenericDraweeHierarchy hierarchy =
                    new GenericDraweeHierarchyBuilder(context.getResources())
                            .build();
            hierarchy.setActualImageScaleType(ScalingUtils.ScaleType.CENTER_CROP);
            hierarchy.setRoundingParams(roundingParams);
            ((SimpleDraweeView) convertView).setHierarchy(hierarchy);
        } else if (!(convertView instanceof SimpleDraweeView)) {
            convertView = new SimpleDraweeView(context);

            AbsListView.LayoutParams lp = new AbsListView.LayoutParams(Utils.dip2px(context, Utils.getWidth(context) - 29.0F) / 2, Utils.dip2px(context, Utils.getWidth(context) - 29.0F) / 2);
            convertView.setLayoutParams(lp);
            RoundingParams roundingParams = RoundingParams.fromCornersRadius(Utils.dip2px(context, 10.0F));

            GenericDraweeHierarchy hierarchy =
                    new GenericDraweeHierarchyBuilder(context.getResources())
                            .build();
            hierarchy.setActualImageScaleType(ScalingUtils.ScaleType.CENTER_CROP);
            hierarchy.setRoundingParams(roundingParams);
            ((SimpleDraweeView) convertView).setHierarchy(hierarchy);
        }

        draweeView = (SimpleDraweeView) convertView;
        // The URL is QINIUSERVER, then the UTF-8 encoded thumbnail path, then qiniutail.
        draweeView.setImageURI(Uri.parse(getPath(objects.get(i).getThumnail().getPath())+qiniutail));
        // The tag is rewritten on every bind, so a recycled view points at its current row and not
        // the one it showed before.
        draweeView.setTag(i);
        draweeView.setOnClickListener(onClickListener);
        return convertView;
    }

    private String getPath(String path) {
        return InterfaceUri.QINIUSERVER + Utils.Utf8URLencode(path);
    }
}
