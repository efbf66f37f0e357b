/*
 * Shows one centred text page per entry of the instruction string array in a swipeable pager. The
 * start button ends the screen with a fade.
 */
package com.evsara.zhongcaomei;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.evsara.zhongcaomei.index.MainActivity;
import com.evsara.zhongcaomei.utils.base.BaseActivity;
import com.evsara.zhongcaomei.utils.filetool.XmlHelp;

/**
 * First-use instruction pages, started by NewQidongActivity (request 2001). The button records in
 * XmlHelp that the pages were shown, opens MainActivity and closes this screen; NewQidongActivity
 * closes on any result.
 */
public class InstructionActivity extends BaseActivity implements View.OnClickListener {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.instruction_activity);
		final String[] pages = getResources().getStringArray(R.array.instruction_activity_pages);
		ViewPager pager = (ViewPager) findViewById(R.id.instruction_activity_pager);
		pager.setAdapter(new PagerAdapter() {
			@Override
			public int getCount() {
				return pages.length;
			}

			@Override
			public boolean isViewFromObject(View view, Object object) {
				// The pager keys each page by the TextView itself. instantiateItem therefore
				// returns the view it added, and destroyItem removes that same object.
				return view == object;
			}

			@Override
			public Object instantiateItem(ViewGroup container, int position) {
				// Pages are built in code rather than inflated, with only text, size and centring
				// set, so changing the string array is enough to add or drop a page.
				TextView page = new TextView(InstructionActivity.this);
				page.setGravity(Gravity.CENTER);
				page.setTextSize(18);
				page.setText(pages[position]);
				container.addView(page);
				return page;
			}

			@Override
			public void destroyItem(ViewGroup container, int position, Object object) {
				container.removeView((View) object);
			}
		});
		findViewById(R.id.instruction_activity_start).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		new XmlHelp(this).saveinstruction();
		startActivity(new Intent(this, MainActivity.class));
		// The result is set before finish so the caller receives RESULT_OK and not the default
		// cancelled result.
		setResult(RESULT_OK);
		finish();
		// Called right after finish, this replaces the default closing animation with the alpha
		// fade.
		overridePendingTransition(R.anim.alpha_in, R.anim.alpha_out);
	}
}
