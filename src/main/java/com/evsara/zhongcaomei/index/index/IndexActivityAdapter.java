/*
 * Supplies a RecyclerView with one rounded banner image per Banner, building each cell in code
 * instead of from a layout. Each cell is a fixed 254x106dp RelativeLayout holding a full-size
 * SimpleDraweeView. Binding loads the banner thumbnail from the image server with a size suffix
 * computed once in the constructor. The bound position is stored as the image's tag, so one shared
 * click listener can find the Banner and call its jumpTo. The list is held by reference, so the
 * owner must notify the adapter after changing it.
 */
package com.evsara.zhongcaomei.index.index;

import android.content.Context;
import android.net.Uri;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.facebook.drawee.generic.GenericDraweeHierarchy;
import com.facebook.drawee.generic.GenericDraweeHierarchyBuilder;
import com.facebook.drawee.generic.RoundingParams;
import com.facebook.drawee.view.SimpleDraweeView;
import com.evsara.zhongcaomei.index.index.request.Banner;
import com.evsara.zhongcaomei.utils.InterfaceUri;
import com.evsara.zhongcaomei.utils.Utils;

import java.util.List;

public class IndexActivityAdapter extends RecyclerView.Adapter<IndexActivityAdapter.ViewHolder> { 

	private Context context;
	private List<Banner> objects;
	String qiniutail;
	
    public IndexActivityAdapter(Context context,List<Banner> objects) {
    	this.context=context;
    	this.objects=objects;
    	// Requests images at the cell's own pixel size, matching the layout params set in
    	// onCreateViewHolder.
    	qiniutail = "?imageView2/2/w/"+Utils.dip2px(context, 254)
				+"/h/"+Utils.dip2px(context,106) +"/format/jpg";
    }

	protected class ViewHolder extends RecyclerView.ViewHolder{
		SimpleDraweeView draweeView;
		public ViewHolder(View itemView) {
			super(itemView);
		}
	}
    
    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
    	 //通过编程的方式实现。   
    	RelativeLayout layout=new RelativeLayout(context);  
    	RecyclerView.LayoutParams params=new RecyclerView.LayoutParams
    			(Utils.dip2px(context, 254), Utils.dip2px(context, 106));
    	
    	// The 7dp right margin spaces the cells apart along the horizontal strip.
    	params.setMargins(0, 0, Utils.dip2px(context, 7), 0);
    	layout.setLayoutParams(params);
    	
    	ViewHolder viewHolder=new ViewHolder(layout);
    	viewHolder.draweeView=new SimpleDraweeView(context); 
    	
    	RelativeLayout.LayoutParams imgparams=
    			new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
    	viewHolder.draweeView.setLayoutParams(imgparams);
    	layout.addView(viewHolder.draweeView);
    	
    	// The corner radius is 5dp in pixels. The hierarchy is built once per holder, not on each
    	// bind.
    	RoundingParams roundingParams = RoundingParams.fromCornersRadius(Utils.dip2px(context, 5f));
    	//设置圆角参数
		GenericDraweeHierarchy hierarchy = new GenericDraweeHierarchyBuilder(context.getResources())
			    .build();
		hierarchy.setRoundingParams(roundingParams);
		viewHolder.draweeView.setHierarchy(hierarchy);
		
    	return viewHolder;
    }

    @Override
    public void onBindViewHolder(ViewHolder viewHolder, int position) {
    	// Each Banner here needs a non-null thumbnail. The URL is server base + path + size
    	// suffix.
    	viewHolder.draweeView.setImageURI(Uri.parse(getPath(objects.get(position).getThumnail().getPath()+qiniutail)));
        // The tag holds the position at bind time; a recycled view gets its new position when it
        // is bound again.
        viewHolder.draweeView.setTag(position);
        viewHolder.draweeView.setOnClickListener(onClickListener);
    }
    
    private String getPath(String path){
    	return InterfaceUri.QINIUSERVER+path;
    }
    
	View.OnClickListener onClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			// Reads back the position tagged in onBindViewHolder and opens that Banner's target.
			Integer position=(Integer) v.getTag();
			objects.get(position).jumpTo(context);
		}
	};

	@Override
	public int getItemCount() {
		return objects.size();
	}   
}
