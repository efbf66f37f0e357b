/*
 * Inflates banner layouts that hold a Fresco SimpleDraweeView and points each one at an image on
 * the Qiniu server. The URL is the server address, a slash, the UTF-8 URL-encoded path and a
 * resize query. Both methods size the request to the screen width held in UserContext. They differ
 * only in where the path comes from and how the height is chosen.
 */
package com.evsara.zhongcaomei.mywidget.cycleviewpager;

import android.content.Context;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.facebook.drawee.view.SimpleDraweeView;
import com.evsara.zhongcaomei.R;
import com.evsara.zhongcaomei.UserContext;
import com.evsara.zhongcaomei.utils.ConfigConstants;
import com.evsara.zhongcaomei.utils.InterfaceUri;
import com.evsara.zhongcaomei.utils.Utils;

public class ViewFactory {

    /**
     * @param context	上下文
     * @param path		图片的路径，getPath方法返回的路径拼接在七牛服务器地址之后
     * @return view
     */
    public static View getImageView(Context context, ImagePath path){
        // Inflated with no parent, so the returned view has no layout params of its own until a
        // container adds it.
        View view = LayoutInflater.from(context).inflate(
                R.layout.view_banner, null);
        SimpleDraweeView imageView = (SimpleDraweeView) view
                .findViewById(R.id.theme_top_mainpic);
        imageView.setHierarchy(ConfigConstants.getGenericDraweeHierarchy(context));
        int mWidth = UserContext.getInstance().getWidth();
        // The request height is 230dp converted to pixels. At a width of 1080 px and density 3
        // this gives "?imageView2/2/w/1080/h/690/format/jpg".
        String qiniutail = "?imageView2/2/w/"+mWidth+"/h/"+Utils.dip2px(context, 230) +"/format/jpg";
        imageView.setImageURI(Uri.parse(InterfaceUri.QINIUSERVER
                + "/" + Utils.Utf8URLencode(path.getPath()) + qiniutail));
        return view;
    }


    public static View getImageView(Context context, String path, int height) {
        View view = LayoutInflater.from(context).inflate(
                R.layout.item_product_banner_pic, null);
        SimpleDraweeView imageView = (SimpleDraweeView) view
                .findViewById(R.id.item_product_banner_pic);
        LinearLayout.LayoutParams  lp = new  LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, height);
        imageView.setLayoutParams(lp);
        imageView.setHierarchy(ConfigConstants.getGenericDraweeHierarchy(context));
        int mWidth = UserContext.getInstance().getWidth();
        String qiniutail = "?imageView2/2/w/"+mWidth+"/h/"+height+"/format/jpg";
        // A height of 0 drops the resize query, so the full image is fetched, and the view is
        // fixed at 210dp tall instead of 0.
        if(height == 0){
            qiniutail = "";
            lp = new  LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, Utils.dip2px(context, 210));
            imageView.setLayoutParams(lp);
        }
        imageView.setImageURI(Uri.parse(InterfaceUri.QINIUSERVER
                + "/" + Utils.Utf8URLencode(path) + qiniutail));
        return view;
    }

    /**
     * Lets callers pass any object that can supply the server-relative path to the first factory
     * method.
     */
    public interface ImagePath {
        public String getPath();
    }
}
