/*
 * A LinearLayout card that shows a banner's thumbnail through Fresco, with its title underneath,
 * and opens the banner's target when the image is tapped. Only the one-argument constructor
 * inflates the layout, binds the views and builds the resize suffix. setBanner depends on all
 * three of these. The expected order is to construct the card and then call setBanner, which
 * builds the image URL and then calls initView to attach a new controller and set the title.
 */
package com.evsara.zhongcaomei.index.zhuti.view;

import android.content.Context;
import android.net.Uri;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.backends.pipeline.PipelineDraweeController;
import com.facebook.drawee.view.SimpleDraweeView;
import com.facebook.imagepipeline.request.ImageRequest;
import com.facebook.imagepipeline.request.ImageRequestBuilder;
import com.facebook.imagepipeline.request.Postprocessor;
import com.evsara.zhongcaomei.R;
import com.evsara.zhongcaomei.index.index.request.Banner;
import com.evsara.zhongcaomei.utils.InterfaceUri;
import com.evsara.zhongcaomei.utils.Utils;

public class BannerItemView extends LinearLayout implements View.OnClickListener{

    Banner banner;
    private SimpleDraweeView mainPic;
    private TextView titleView;
    String url;
    /**
     * Resize suffix appended to every image URL, starting as "" until the one-argument constructor
     * fills it.
     */
    String qiniu="";
    Postprocessor postprocessor;
    Context context;

    public BannerItemView(Context context) {
        super(context);
        this.context=context;
        LayoutInflater.from(context).inflate(R.layout.item_zhuti_head, this, true);
        mainPic=(SimpleDraweeView)findViewById(R.id.zhuti_head_item_img);
        mainPic.setOnClickListener(this);
        titleView=(TextView)findViewById(R.id.zhuti_head_item_txt);
        // The 121 by 107 dp box is converted to pixels, so on a density-2 screen the suffix
        // becomes "?imageView2/1/w/242/h/214".
        qiniu = "?imageView2/1/w/" + Utils.dip2px(context, 121) + "/h/"
                + Utils.dip2px(context, 107);
    }

    public BannerItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public BannerItemView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
    public void setBanner(Banner banner,Postprocessor postprocessor){
        this.banner=banner;
        this.postprocessor=postprocessor;
        // The thumbnail path is UTF-8 URL-encoded before the server prefix and the resize suffix
        // are wrapped around it.
        url = InterfaceUri.QINIUSERVER+ Utils.Utf8URLencode(banner.getThumnail().getPath()) + qiniu;
        initView();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.zhuti_head_item_img:
                // Taps before setBanner is first called do nothing.
                if (banner!=null)banner.jumpTo(context);
                break;
        }
    }

    private void initView(){
        // The caller-supplied postprocessor is attached to the request, so it can change the
        // decoded bitmap before display.
        ImageRequest mImageRequest=ImageRequestBuilder.newBuilderWithSource(Uri.parse(url))
                .setPostprocessor(postprocessor)
                .build();
        PipelineDraweeController controller=(PipelineDraweeController) Fresco.newDraweeControllerBuilder()
                .setImageRequest(mImageRequest)
                .setOldController(mainPic.getController())
                .build();
        mainPic.setController(controller);
        titleView.setText(banner.getTitle());
    }
}
