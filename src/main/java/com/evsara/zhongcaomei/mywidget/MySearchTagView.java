/*
 * Each constructor makes the view its own click listener, and onClick hands the stored action and
 * keyword to the listener if one is set. The fields start at 0 and null, so a tag tapped before
 * setAction and setKeyword reports those values.
 */
package com.evsara.zhongcaomei.mywidget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

/**
 * One search tag: a TextView that, when tapped, passes its action and keyword to the
 * OnSearchOnclickListener.
 */
public class MySearchTagView extends TextView implements View.OnClickListener {
	private int action;
	private String keyword;
	private OnSearchOnclickListener listener;

	public MySearchTagView(Context context) {
		super(context);
		setOnClickListener(this);
	}

	public MySearchTagView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOnClickListener(this);
	}

	public void setAction(int action) {
		this.action = action;
	}

	public void setKeyword(String keyword) {
		this.keyword = keyword;
	}

	public void setListener(OnSearchOnclickListener listener) {
		this.listener = listener;
	}

	@Override
	public void onClick(View view) {
		if (listener != null) {
			listener.onClick(action, keyword);
		}
	}

	public interface OnSearchOnclickListener {
		void onClick(int action, String keyword);
	}
}
