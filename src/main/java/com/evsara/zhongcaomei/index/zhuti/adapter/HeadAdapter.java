/*
 * Shows a horizontal set of banner items, each with a title and an image loaded through Fresco
 * from the server prefix plus the encoded banner path. Each image passes through a postprocessor
 * that uses the zhuti_six resource to cut it to that resource's shape. Each ViewHolder owns two
 * AnimatorSets and a touch listener, so pressing an item grows its image and title and releasing
 * it shrinks them back. setList swaps in a new banner list and rebinds every row.
 */
package com.evsara.zhongcaomei.index.zhuti.adapter;

import android.animation.AnimatorSet;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.net.Uri;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.backends.pipeline.PipelineDraweeController;
import com.facebook.drawee.view.SimpleDraweeView;
import com.facebook.imagepipeline.request.BasePostprocessor;
import com.facebook.imagepipeline.request.ImageRequest;
import com.facebook.imagepipeline.request.ImageRequestBuilder;
import com.facebook.imagepipeline.request.Postprocessor;
import com.evsara.zhongcaomei.R;
import com.evsara.zhongcaomei.index.index.request.Banner;
import com.evsara.zhongcaomei.utils.InterfaceUri;
import com.evsara.zhongcaomei.utils.Utils;

import java.util.List;

public class HeadAdapter extends RecyclerView.Adapter<HeadAdapter.ViewHolder> {
    private Context context;
    private List<Banner> list;

    /**
     * Only the reference is replaced. notifyDataSetChanged then rebinds every visible row, and
     * getItemCount reads the size of the new list.
     */
    public void setList(List<Banner> list) {
        this.list = list;
        notifyDataSetChanged();
    }

    public HeadAdapter(Context context, List<Banner> list) {
        this.context = context;
        this.list = list;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // The item is inflated without a parent, so the parent does not turn the root's layout_*
        // attributes into layout params here.
        View view = LayoutInflater.from(context).inflate(R.layout.item_zhuti_head, null, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final ViewHolder viewHolder, int position) {
        // The suffix is empty, so the URL is just the server prefix followed by the encoded path.
        String qiniutail = "";

        // The thumbnail path goes through Utf8URLencode before it is appended. The list version of
        // this adapter appends its path without encoding.
        String url = InterfaceUri.QINIUSERVER + Utils.Utf8URLencode(list.get(position).getThumnail().getPath()) + qiniutail;

        // Runs on the decoded bitmap in place. DST_IN keeps the downloaded image only where the
        // zhuti_six resource, drawn at 0,0 and unscaled, has alpha, so the output takes its
        // colours from the image and its shape from the resource.
        Postprocessor sixPostprocessor = new BasePostprocessor() {
            @Override
            public String getName() {
                return "sixPostprocessor";
            }

            @Override
            public void process(Bitmap bitmap) {
                Canvas canvas = new Canvas(bitmap);
                Paint paint = new Paint();
                paint.setAntiAlias(true);
                paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_IN));
                canvas.drawBitmap(BitmapFactory.decodeResource(context.getResources(), R.mipmap.zhuti_six), 0, 0, paint);
            }
        };

        ImageRequest request =
                ImageRequestBuilder.newBuilderWithSource(Uri.parse(url))
                        .setPostprocessor(sixPostprocessor)
                        .build();
        // Passing the holder's old controller lets Fresco reuse it when a recycled row is bound to
        // a new banner.
        PipelineDraweeController controller = (PipelineDraweeController)
                Fresco.newDraweeControllerBuilder()
                        .setImageRequest(request)
                        .setOldController(viewHolder.draweeView.getController())
                        .build();
        viewHolder.draweeView.setController(controller);
        viewHolder.txt.setText(list.get(position).getTitle());

    }

    @Override
    public int getItemCount() {
        return list.size();
    }


    /**
     * Both animator sets are built once per holder in the constructor and replayed on each touch.
     * They are never rebuilt on bind.
     */
    public class ViewHolder extends RecyclerView.ViewHolder {
        SimpleDraweeView draweeView;
        TextView txt;
        private View view;
        AnimatorSet bigSet = new AnimatorSet();
        AnimatorSet smallSet = new AnimatorSet();

        public ViewHolder(View itemView) {
            super(itemView);

            view = itemView;
            draweeView = (SimpleDraweeView) itemView.findViewById(R.id.zhuti_head_item_img);
            txt = (TextView) itemView.findViewById(R.id.zhuti_head_item_txt);
            itemView.setOnTouchListener(onTouchListener);

            initAnim();
        }

        private void initAnim() {
            // Scales the image from 1.0 to 1.4 over 500 ms. The title size is set to v * 10 sp, so
            // it grows from 10 sp to 14 sp in step with the image.
            ValueAnimator animBig = ValueAnimator.ofFloat(1.0f, 1.4f);
            animBig.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    Float v = (Float) animation.getAnimatedValue();
                    draweeView.setScaleY(v);
                    draweeView.setScaleX(v);
                    txt.setTextSize(v * 10);
                }
            });
            animBig.setDuration(500);


            // Mirrors animBig, bringing the image scale back from 1.4 to 1.0 and the text from 14
            // sp to 10 sp.
            ValueAnimator animSmall = ValueAnimator.ofFloat(1.4f, 1.0f);
            animSmall.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    Float v = (Float) animation.getAnimatedValue();
                    draweeView.setScaleY(v);
                    draweeView.setScaleX(v);
                    txt.setTextSize(v * 10);
                }
            });
            animSmall.setDuration(500);
            // Each set wraps a single animator so that start() replays it from its first value on
            // every press.
            smallSet.play(animSmall);
            bigSet.play(animBig);
        }

        View.OnTouchListener onTouchListener = new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // When either view was not found, the listener returns false and leaves the event
                // to other handlers.
                if (draweeView != null && txt != null) {
                    switch (event.getAction()) {
                        case MotionEvent.ACTION_DOWN://按下
                            // Returning true on DOWN is what lets the view receive the later UP or
                            // CANCEL for the same gesture.
                            bigSet.start();
                            return true;
                        case MotionEvent.ACTION_UP://抬起
                        // CANCEL shares the UP branch, so a gesture taken over by the parent, such
                        // as a scroll, still shrinks the item back.
                        case MotionEvent.ACTION_CANCEL:
                            smallSet.start();
                            return true;
                    }
                    // Every other action, including MOVE, is consumed without starting either
                    // animation.
                    return true;
                }
                return false;
            }
        };

        /**
         * Returns the root item view that was captured in the constructor.
         */
        public View getView() {
            return view;
        }
    }
}
