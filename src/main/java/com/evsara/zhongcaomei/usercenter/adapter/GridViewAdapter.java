/*
 * Shows picked images in a grid: a position with an entry in MyBimp.tempSelectBitmap shows that
 * image, and the first position after the entries shows an add tile, with at most eight cells.
 * Edited images load through NativeImageLoader, whose callback finds its view again by the path
 * tag inside scrollLayout. Other picked images go through a Fresco request with a postprocessor
 * that scales them to the given width. The cell size and both load sizes all come from the
 * constructor's width.
 */
package com.evsara.zhongcaomei.usercenter.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;

import com.facebook.cache.common.CacheKey;
import com.facebook.common.references.CloseableReference;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.backends.pipeline.PipelineDraweeController;
import com.facebook.drawee.drawable.ScalingUtils;
import com.facebook.drawee.generic.GenericDraweeHierarchy;
import com.facebook.drawee.generic.GenericDraweeHierarchyBuilder;
import com.facebook.drawee.view.SimpleDraweeView;
import com.facebook.imagepipeline.bitmaps.PlatformBitmapFactory;
import com.facebook.imagepipeline.request.ImageRequest;
import com.facebook.imagepipeline.request.ImageRequestBuilder;
import com.facebook.imagepipeline.request.Postprocessor;
import com.evsara.zhongcaomei.R;
import com.evsara.zhongcaomei.model.ImageBean;
import com.evsara.zhongcaomei.mywidget.album.tools.NativeImageLoader;
import com.evsara.zhongcaomei.mywidget.uc_draggridview.UCScrollLayout;
import com.evsara.zhongcaomei.utils.InterfaceUri;
import com.evsara.zhongcaomei.utils.MyBimp;

import java.util.ArrayList;

/**
 * description :九宫格图片
 */

public class GridViewAdapter extends BaseAdapter {
    private ArrayList<ImageBean> list = new ArrayList<>();
    private Context context;
    private ViewHolder holder;
    private UCScrollLayout scrollLayout;
    /**
     * Size handed to NativeImageLoader, set to width by width in the constructor.
     */
    private Point mPoint = new Point(0, 0);
    private LinearLayout.LayoutParams params;
    private Postprocessor postprocessor;

    public GridViewAdapter(Context context, UCScrollLayout scrollLayout, int width) {
        this.context = context;
        mPoint.set(width, width);
        this.scrollLayout = scrollLayout;
        // Cells are squares of half the width, e.g. width 600 gives 300 by 300 px.
        params = new LinearLayout.LayoutParams(width/2, width/2);
        // Samples the source pixels down to the target width, keeping the aspect ratio
        postprocessor = new Postprocessor() {

            @Override
            public String getName() {
                return null;
            }

            @Override
            public CloseableReference<Bitmap> process(Bitmap sourceBitmap, PlatformBitmapFactory bitmapFactory) {
                // For a 2000 by 1000 source and width 500: scale is 0.25, heigh is 250, and mscale
                // and nscale are both 4, so destination pixel (x, y) copies source pixel (4x, 4y).
                int sw = sourceBitmap.getWidth();
                int sh = sourceBitmap.getHeight();
                float scale = (float) width / (float) sw;
                float mscale = (float) sw / (float) width;
                float heigh = scale * sh;
                float nscale = (float) sh / heigh;
                CloseableReference<Bitmap> bitmapRef = bitmapFactory
                        .createBitmap(width, Math.max(1, (int) heigh));
                try {
                    Bitmap destBitmap = bitmapRef.get();
                    // Each loop also stops once its source coordinate would reach the source edge,
                    // so getPixel stays within bounds.
                    for (int x = 0; x < destBitmap.getWidth()&&(int) (x * mscale)<sw; x++) {
                        for (int y = 0; y < destBitmap.getHeight()&&(int) (y * nscale)<sh; y++) {
                            int pixel = sourceBitmap.getPixel((int) (x * mscale), (int) (y * nscale));
                            destBitmap.setPixel(x, y, pixel);
                        }
                    }
                    // The clone is what Fresco receives; the finally block closes this method's
                    // own reference, so the bitmap lives on only through the clone.
                    return CloseableReference.cloneOrNull(bitmapRef);
                } finally {
                    CloseableReference.closeSafely(bitmapRef);
                }
            }

            @Override
            public CacheKey getPostprocessorCacheKey() {
                return null;
            }
        };
    }

    public void setList(ArrayList<ImageBean> list) {
        // Only the size of this list is used, by getCount; cells are filled from
        // MyBimp.tempSelectBitmap, so any position past that list shows the add tile.
        this.list = list;
    }

    @Override
    public int getCount() {
        // One extra add cell while fewer than eight images are set: 3 give 4 cells, 7 give 8, and
        // 8 or more stay at 8.
        return list.size() < 8 ? list.size() + 1 : 8;
    }

    @Override
    public Object getItem(int position) {
        // Returns the position itself, not an ImageBean.
        return position;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        holder = new ViewHolder();
        View v = LayoutInflater.from(context).inflate(R.layout.item_usercenter_gridview, null);
        holder.mainView = (SimpleDraweeView) v.findViewById(R.id.item_usercenter_gridview_pic);
        holder.mainView.setLayoutParams(params);
        // The path tag lets the loader callback below find this view again in scrollLayout.
        if(MyBimp.tempSelectBitmap.size()>position){
            holder.mainView.setTag(MyBimp.tempSelectBitmap.get(position).path);
        }
        if(MyBimp.tempSelectBitmap.size()>position){//曾经选过
            holder.mainView.setBackgroundColor(context.getResources().getColor(R.color.whiteempty));
            GenericDraweeHierarchy b = new GenericDraweeHierarchyBuilder(context.getResources())
                    .setActualImageScaleType(ScalingUtils.ScaleType.CENTER_CROP)
                    .build();
            holder.mainView.setHierarchy(b);
            // Edited images load through NativeImageLoader: a bitmap returned at once is set now,
            // and one loaded later is set by the callback.
            if(MyBimp.tempSelectBitmap.get(position).isedit) {
                Bitmap bitmap = NativeImageLoader.getInstance().loadNativeImage(MyBimp.tempSelectBitmap.get(position), mPoint, new NativeImageLoader.NativeImageCallBack() {
                    @Override
                    public void onImageLoader(Bitmap bitmap, String path) {
                        // Checked again because the callback can run after the selection has
                        // shrunk; if no view with that path is found, nothing is set.
                        if(MyBimp.tempSelectBitmap.size()>position) {
                            SimpleDraweeView mImageView = (SimpleDraweeView) scrollLayout.findViewWithTag(MyBimp.tempSelectBitmap.get(position).path);
                            if (bitmap != null && mImageView != null) {
                                mImageView.setImageBitmap(bitmap);
                            }
                        }
                    }
                });
                if (bitmap != null) {
                    holder.mainView.setImageBitmap(bitmap);
                }
            }else{
                // Reads the local file through Fresco with the scaling postprocessor; passing the
                // old controller lets Fresco reuse it for this view.
                ImageRequest pic = ImageRequestBuilder.newBuilderWithSource(Uri.parse("file://"+MyBimp.tempSelectBitmap.get(position).path)).setPostprocessor(postprocessor).build();
                PipelineDraweeController newController = (PipelineDraweeController) Fresco
                        .newDraweeControllerBuilder()
                        .setImageRequest(pic)
                        .setOldController(holder.mainView.getController())
                        .build();
                holder.mainView.setController(newController);

            }
        }else{//未选过
            // The add tile uses CENTER_INSIDE so the icon fits inside the cell without cropping,
            // drawn over the add background.
            GenericDraweeHierarchy b = new GenericDraweeHierarchyBuilder(context.getResources())
                    .setActualImageScaleType(ScalingUtils.ScaleType.CENTER_INSIDE)
                    .build();
            holder.mainView.setHierarchy(b);
            holder.mainView.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.back_uc_addbackgrounds));
            // Loads the add icon by its resource id through the InterfaceUri.schemeUri prefix.
            holder.mainView.setImageURI(Uri.parse(InterfaceUri.schemeUri+ R.mipmap.addmyimgs));//2130903526
        }
        return v;
    }

    private class ViewHolder {
        SimpleDraweeView mainView;
    }
}
