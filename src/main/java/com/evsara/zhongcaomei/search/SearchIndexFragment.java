/*
 * Builds the search start page: a fixed set of hot tags and the recent searches read through
 * XmlHelp, each shown as a MySearchTagView in a FlowLayout. Tag taps arrive in onClick(int,
 * String), which passes the action and keyword to the OnTagClickListener set by the host. With no
 * listener set, taps do nothing. The clear button wipes the stored history and the recent layout.
 * Every tag shares lp, so initView builds it before either layout is filled.
 */
package com.evsara.zhongcaomei.search;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.evsara.zhongcaomei.R;
import com.evsara.zhongcaomei.model.SearchTag;
import com.evsara.zhongcaomei.mywidget.FlowLayout;
import com.evsara.zhongcaomei.mywidget.MySearchTagView;
import com.evsara.zhongcaomei.mywidget.MySearchTextView;
import com.evsara.zhongcaomei.utils.Utils;
import com.evsara.zhongcaomei.utils.filetool.XmlHelp;

import java.util.ArrayList;
import java.util.List;

public class SearchIndexFragment extends Fragment implements View.OnClickListener,MySearchTagView.OnSearchOnclickListener {

	private Context context;
	private LayoutInflater inflater;
	private View parentView;
	private int sreenW;
	private XmlHelp xmlHelp;
	private List<String> searchs = new ArrayList<String>();
	/**
	 * Hot keywords, shown in this order; each gets action 1.
	 */
	private String mTags[] = { "BJD", "私养", "SHDP15-SP", "小零食", "高达", "Lolita",
			"初音", "包包", "JK制服", "兵人", "吃土", "福利" };
	/**
	 * 热门搜索
	 */
	private FlowLayout hotFlowLayout;
	/**
	 * 最近搜索
	 */
	private FlowLayout zuijinFlowLayout;
	private ImageView clearButton;
	private View mainView;
	private RelativeLayout zuijinLayout;

	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		context = getActivity();
		xmlHelp = new XmlHelp(context);
		this.inflater = inflater;
		parentView = inflater.inflate(R.layout.search_main_scrollview, null);
		
		mainView = parentView.findViewById(R.id.search_index_mainview);
		hotFlowLayout = (FlowLayout) mainView.findViewById(R.id.search_flowlayout_hot);
		zuijinFlowLayout = (FlowLayout) mainView.findViewById(R.id.search_flowlayout_zuijin);
		zuijinLayout = (RelativeLayout) mainView.findViewById(R.id.search_zuijin_lay);
		clearButton = (ImageView) mainView.findViewById(R.id.search_clearhistroy);
		clearButton.setOnClickListener(this);
		initView();
		return parentView;
	}
	
	
	/**
	 * One MarginLayoutParams object is reused for every tag added to both layouts.
	 */
	ViewGroup.MarginLayoutParams lp;
	private void initView()
	{
		lp =new ViewGroup.MarginLayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,ViewGroup.LayoutParams.WRAP_CONTENT);
		// Margins are 8dp left and right and 10dp top and bottom, converted to pixels with
		// Utils.dip2px.
		lp.leftMargin=Utils.dip2px(context, 8);
		lp.rightMargin=Utils.dip2px(context, 8);
		lp.topMargin=Utils.dip2px(context, 10);
		lp.bottomMargin=Utils.dip2px(context, 10);
		// lp must be set before these calls, since both add their tags with it.
		initTag(mTags);
		initHistroy();
	}

	
	/**
	 * Public so the host can rebuild the recent list; it removes all views first, so a repeated
	 * call rebuilds rather than duplicates tags.
	 */
	public void initHistroy() {
		
		ArrayList<SearchTag> searchTags = xmlHelp.getsearchTag();
		if(zuijinFlowLayout != null){
			zuijinFlowLayout.removeAllViews();
			if (searchTags != null) {
				int len = searchTags.size();
				for (int i = 0; i < len; i++) {
					final MySearchTagView textView = new MySearchTagView(context);
					textView.setPadding(Utils.dip2px(context, 8),
							Utils.dip2px(context, 6), Utils.dip2px(context, 8),
							Utils.dip2px(context, 6));
					textView.setText(searchTags.get(i).getContent());
					textView.setGravity(Gravity.CENTER);
					textView.setTextColor(Color.WHITE);
					textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
					textView.setBackgroundResource(R.drawable.back_search_tag);
					// History tags keep the action stored with each entry; hot tags always use 1.
					textView.setAction(searchTags.get(i).getAction());
					textView.setKeyword(searchTags.get(i).getContent());
					textView.setListener(this);
					zuijinFlowLayout.addView(textView, lp);
				}
			}
		}
	}
	
	
	private void initTag(String mTags[])
	{
		int len = mTags.length;
		for(int i=0;i<len;i++)
		{
			final MySearchTagView textView = new MySearchTagView(context);
			// Padding is 8dp horizontal and 6dp vertical, the same as history tags.
			textView.setPadding(Utils.dip2px(context, 8), Utils.dip2px(context, 6), Utils.dip2px(context, 8), Utils.dip2px(context, 6));
			textView.setText(mTags[i]);
			textView.setGravity(Gravity.CENTER);
			textView.setTextColor(Color.WHITE);
			textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
			textView.setBackgroundResource(R.drawable.back_search_tag);
			textView.setAction(1);
			textView.setKeyword(mTags[i]);
			textView.setListener(this);

			hotFlowLayout.addView(textView, lp);
		}
	}

	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.search_clearhistroy:
			// Clears both the stored history and its views; hot tags stay.
			xmlHelp.clearSearch();
			zuijinFlowLayout.removeAllViews();
			break;

		default:
			break;
		}
	}
	
	private Handler handler = new Handler()
	{
		// Appends the MySearchTextView carried in msg.obj to the hot tags with the shared lp.
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			MySearchTextView textView = (MySearchTextView) msg.obj;
			hotFlowLayout.addView(textView, lp);
		};
	};
	private OnTagClickListener listener;
	public void setListener(OnTagClickListener listener) {
		this.listener = listener;
	}
	
	@Override
	public void onClick(int action, String keyword) {
			if(listener != null)
			{
				listener.onClick(action, keyword);
			}
	}

	public interface OnTagClickListener {
		void onClick(int action, String keyword);
	}
}
