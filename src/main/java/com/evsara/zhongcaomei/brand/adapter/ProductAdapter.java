/*
 * Feeds a list with one full-width picture per ImageModel, each sized to keep its aspect ratio.
 * The constructor reads the screen width once and builds a URL suffix that asks for a thumbnail of
 * that width. getView joins the server base, the model's path and that suffix, and resizes the
 * row's image view to the scaled height. setImageModels swaps the backing list and triggers a
 * redraw.
 */
package com.evsara.zhongcaomei.brand.adapter;

import android.content.Context;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;

import com.facebook.drawee.view.SimpleDraweeView;
import com.evsara.zhongcaomei.R;
import com.evsara.zhongcaomei.UserContext;
import com.evsara.zhongcaomei.model.ImageModel;
import com.evsara.zhongcaomei.utils.ConfigConstants;
import com.evsara.zhongcaomei.utils.InterfaceUri;

import java.util.ArrayList;

public class ProductAdapter extends BaseAdapter {
	private Context context;
	private ArrayList<ImageModel> imageModels = new ArrayList<>();
	private int currentPosition;
	private boolean isdone = false;
	private LinearLayout.LayoutParams para;
	private int mWidth;
	private String qiniutail;

	public ProductAdapter(Context context, ArrayList<ImageModel> imageModels) {
		this.context = context;
		this.imageModels = imageModels;
		currentPosition = 0;
		mWidth = UserContext.getInstance().getWidth();
		para = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		// Suffix appended to every image path, asking the server for a JPEG thumbnail scaled to
		// the screen width; a 1080-pixel screen gives "/thumbnail/1080x/".
		qiniutail = "?imageMogr2/thumbnail/" + mWidth + "x/format/jpg";

	}

	public void setImageModels(ArrayList<ImageModel> models) {
		imageModels = models;
		this.notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		// A null list and an empty list both report zero rows, so the ListView has no rows to
		// request from getView.
		return imageModels == null || imageModels.size() == 0 ? 0
				: imageModels.size();
	}

	@Override
	public Object getItem(int i) {
		return imageModels == null || imageModels.size() == 0 ? null
				: imageModels.get(i);
	}

	@Override
	public long getItemId(int i) {
		return 0;
	}

	@Override
	public View getView(int i, View view, ViewGroup viewGroup) {
		currentPosition = i;
		ViewHolder holder = null;
		// Only a new row is inflated and given the drawee hierarchy; a recycled row already
		// carries its holder in the tag.
		if (view == null) {
			holder = new ViewHolder();
			view = LayoutInflater.from(context).inflate(
					R.layout.item_detail_index_header, null);
			holder.imageView = (SimpleDraweeView) view
					.findViewById(R.id.item_detail_index_pic);
			holder.imageView.setHierarchy(ConfigConstants
					.getGenericDraweeHierarchy(context));
			view.setTag(holder);
		} else {
			holder = (ViewHolder) view.getTag();
		}

		if (imageModels.get(currentPosition) != null) {
			int dstWidth = mWidth;
			float imageHeight = imageModels.get(currentPosition).getHeight();
			// Height follows the image's aspect ratio at full screen width: an 800x600 image on a
			// 1080-pixel screen gives 1080 * 600 / 800 = 810. The multiplication by the float
			// height happens before the division, so the fraction is not lost to integer division.
			int dstHeight = (int) (mWidth * imageHeight/imageModels.get(currentPosition).getWidth());
			// Fresh params are built per row because a recycled view may still hold the size of a
			// different image.
			para = new LinearLayout.LayoutParams(dstWidth, dstHeight);
			holder.imageView.setLayoutParams(para);
		}

		String mImageUrl = InterfaceUri.QINIUSERVER
				+ imageModels.get(currentPosition).getPath() + qiniutail;

		holder.imageView.setVisibility(View.VISIBLE);
		holder.imageView.setImageURI(Uri.parse(mImageUrl));
		return view;
	}

	static class ViewHolder {
		public SimpleDraweeView imageView;
	}
}
