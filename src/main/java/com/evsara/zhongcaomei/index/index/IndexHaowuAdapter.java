/*
 * Shows themed products in rows of four banners: one large title image followed by three product
 * images. Banner 4n+k fills slot k of row n, so getCount divides the list size by four. Each image
 * carries its absolute list index as a keyed tag, which the shared click listener reads to call
 * that banner's jumpTo. Image sizes for the title and the products are fixed in the constructor,
 * and each row's views are scaled by Utils.getWidthScale once, when the row is created.
 */
package com.evsara.zhongcaomei.index.index;

import android.content.Context;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RelativeLayout;

import com.facebook.drawee.view.SimpleDraweeView;
import com.evsara.zhongcaomei.R;
import com.evsara.zhongcaomei.index.index.request.Banner;
import com.evsara.zhongcaomei.utils.ConfigConstants;
import com.evsara.zhongcaomei.utils.InterfaceUri;
import com.evsara.zhongcaomei.utils.Utils;

import java.util.List;

public class IndexHaowuAdapter extends BaseAdapter{
	
	private Context context;
	private List<Banner> objects;
	
	String titleQiniutail;
	String productQiniutail;
	
	public IndexHaowuAdapter(Context context,List<Banner> objects) {
    	this.context=context;
    	this.objects=objects;
    	// Two suffixes, one per slot size: 306x183dp for the title and 97x166dp for each product.
    	titleQiniutail = "?imageView2/2/w/"+Utils.dip2px(context, 306)
				+"/h/"+Utils.dip2px(context,183) +"/format/jpg";
    	productQiniutail = "?imageView2/2/w/"+Utils.dip2px(context, 97)
				+"/h/"+Utils.dip2px(context,166) +"/format/jpg";
    }

	@Override
	public int getCount() {
		// Integer division: 10 banners give 2 rows and leave the last 2 unshown, and fewer than 4
		// banners give no rows.
		return objects.size()/4;
	}

	@Override
	public Object getItem(int position) {
		return objects.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
	    if(convertView==null){
            convertView = LayoutInflater.from(context).inflate(R.layout.item_index_haowu,null,false);
            viewHolder=new ViewHolder();
            viewHolder.title=(SimpleDraweeView) convertView.findViewById(R.id.index_haowu_title);
            viewHolder.product1=(SimpleDraweeView) convertView.findViewById(R.id.index_haowu_pro1);
            viewHolder.product2=(SimpleDraweeView) convertView.findViewById(R.id.index_haowu_pro2);
            viewHolder.product3=(SimpleDraweeView) convertView.findViewById(R.id.index_haowu_pro3);
    		// Scaling happens only when a row is created. A recycled row keeps its scaled size, so
    		// scaling on every bind would grow it each time.
    		adapterWidth(viewHolder.product1);
    		adapterWidth(viewHolder.product2);
    		adapterWidth(viewHolder.product3);
            viewHolder.proArea=(RelativeLayout) convertView.findViewById(R.id.index_haowu_pro_area);

			// Top and bottom padding get the same scale, and left and right padding are set to
			// zero.
			viewHolder.proArea.setPadding(0,
					(int)(viewHolder.proArea.getPaddingTop()*Utils.getWidthScale(context)),
					0, (int)(viewHolder.proArea.getPaddingBottom()*Utils.getWidthScale(context)));
			
			ViewGroup.LayoutParams params=viewHolder.proArea.getLayoutParams();
			// The compound assignment casts the scaled height back to int, dropping the fraction.
			params.height*=Utils.getWidthScale(context);
			viewHolder.proArea.setLayoutParams(params);
			
            convertView.setTag(viewHolder);
        }else{
            viewHolder=(ViewHolder) convertView.getTag();
        }
		
		// The title uses the first banner of the row. getPath adds the server base to the
		// URL-encoded path, and then the title size suffix follows.
		viewHolder.title.setImageURI(Uri.parse(getPath(objects.get(position*4).getThumnail().getPath())+titleQiniutail));
		// The keyed tag stores the absolute index, position*4, so the title of row 2 maps to
		// banner 8.
		viewHolder.title.setTag(R.id.index_haowu_pro_area, position*4);
		viewHolder.title.setOnClickListener(onClickListener);
		
		// The product hierarchies are reset on every bind, while the title keeps its default
		// hierarchy.
		viewHolder.product1.setHierarchy(ConfigConstants.getGenericDraweeHierarchy(context));
		viewHolder.product1.setImageURI(Uri.parse(
				getPath(objects.get(position*4+1).getThumnail().getPath())+productQiniutail));
		// In row 2 the three products map to banners 9, 10 and 11.
		viewHolder.product1.setTag(R.id.index_haowu_pro_area, position*4+1);
		viewHolder.product1.setOnClickListener(onClickListener);
		
		viewHolder.product2.setHierarchy(ConfigConstants.getGenericDraweeHierarchy(context));
		viewHolder.product2.setImageURI(Uri.parse(
				getPath(objects.get(position*4+2).getThumnail().getPath())+productQiniutail));
		viewHolder.product2.setTag(R.id.index_haowu_pro_area, position*4+2);
		viewHolder.product2.setOnClickListener(onClickListener);
		
		viewHolder.product3.setHierarchy(ConfigConstants.getGenericDraweeHierarchy(context));
		viewHolder.product3.setImageURI(Uri.parse(
				getPath(objects.get(position*4+3).getThumnail().getPath())+productQiniutail));
		viewHolder.product3.setTag(R.id.index_haowu_pro_area, position*4+3);
		viewHolder.product3.setOnClickListener(onClickListener);
		
	    return convertView;
	}
	
	/**
	 * 跟随UI面图调整大小
	 */
	private void adapterWidth(View view) {
		// Width and height are scaled by the same factor, which keeps the designed aspect ratio.
		ViewGroup.LayoutParams params = view.getLayoutParams();
		params.width *= Utils.getWidthScale(context);
		params.height *= Utils.getWidthScale(context);
		view.setLayoutParams(params);
	}
	
	private String getPath(String path){
		
		// Only the path is encoded. The server base is prepended as it is.
		return InterfaceUri.QINIUSERVER+Utils.Utf8URLencode(path);
	}
	
	private static ViewHolder viewHolder;
	private class ViewHolder{
		SimpleDraweeView title;
		SimpleDraweeView product1;
		SimpleDraweeView product2;
		SimpleDraweeView product3;
		RelativeLayout proArea;
	}
	
	View.OnClickListener onClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			// Reads the absolute banner index that getView stored under the same key.
			Integer position=(Integer) v.getTag(R.id.index_haowu_pro_area);
			objects.get(position).jumpTo(context);
		}
	};
	
}
