/*
 * Shows a swipeable full-screen image gallery whose data source and controls depend on the action
 * extra. Action 1 pages through the shared MyBimp.tempSelectBitmap list and offers an edit button.
 * Actions 2 and 3 page through the URL list from the intent with editing hidden, and action 3 also
 * hides the page counter. A page-change listener keeps the counter, currentPage and edit
 * visibility in step with the visible page. Tapping edit hands that item's bitmap to the TuSdk
 * editor, and on success the edited bitmap is written back into the shared list at currentPage and
 * the adapter rebuilds its pages.
 */
package com.evsara.zhongcaomei.mywidget.album.activity;

import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.evsara.zhongcaomei.R;
import com.evsara.zhongcaomei.UserContext;
import com.evsara.zhongcaomei.model.ImageBean;
import com.evsara.zhongcaomei.mywidget.album.imagealbum.HackyViewPager;
import com.evsara.zhongcaomei.mywidget.album.imagealbum.ImageDetailFragment;
import com.evsara.zhongcaomei.mywidget.album.transformer.DepthPageTransformer;
import com.evsara.zhongcaomei.utils.InterfaceUri;
import com.evsara.zhongcaomei.utils.MyBimp;
import com.evsara.zhongcaomei.utils.Utils;
import com.evsara.zhongcaomei.utils.readystatesoftware.SystemBarTintManager;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

import org.lasque.tusdk.TuSdkGeeV1;
import org.lasque.tusdk.core.TuSdkResult;
import org.lasque.tusdk.core.utils.TLog;
import org.lasque.tusdk.core.utils.sqllite.ImageSqlInfo;
import org.lasque.tusdk.impl.activity.TuFragment;
import org.lasque.tusdk.impl.components.TuEditComponent;
import org.lasque.tusdk.modules.components.TuSdkComponent;
import org.lasque.tusdk.modules.components.TuSdkHelperComponent;

public class ImagePagerActivity extends FragmentActivity
{
	/**
	 * Bundle key under which onSaveInstanceState stores the visible page so onCreate can restore
	 * it.
	 */
	private static final String STATE_POSITION = "STATE_POSITION";
	public static final String EXTRA_IMAGE_URLS = "image_urls";
	public static final String EXTRA_IMAGE_INDEX = "image_index";
	public static final String EXTRA_IMAGE_ACTION = "iamge_action";
	public TuSdkHelperComponent componentHelper;
	private TextView indicator,edit;
	private HackyViewPager mPager;
	private int pagerPosition,width;
	private ImagePagerAdapter mAdapter;
	private int action=1;
	/**
	 * Set only by onPageSelected; editPhoto and the editor callback read it to pick the item in
	 * MyBimp.tempSelectBitmap.
	 */
	private int currentPage;
	private ImageBean cureentImageItem;
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		// Defaults to 1, the local selection list, when the caller passes no action.
		action = getIntent().getIntExtra(EXTRA_IMAGE_ACTION,1);
		// On KitKat and later the status bar is made translucent and both system bars are tinted
		// fully transparent, so the image can draw behind them.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
			Window window=getWindow();
			window.setFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS, WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);

			//创建系统栏管理器
			SystemBarTintManager tintManager = new SystemBarTintManager(this);
			//设置状态栏可用
			tintManager.setStatusBarTintEnabled(true);
			//设置导航栏可用
			tintManager.setNavigationBarTintEnabled(true);
			tintManager.setTintColor(Color.parseColor("#00000000"));
		}
		setContentView(R.layout.image_detail_pager);
		// Screen width from UserContext; getItem uses it for action 3 to request an image resized
		// to this width.
		width = UserContext.getInstance().getWidth();
		pagerPosition = getIntent().getIntExtra(EXTRA_IMAGE_INDEX,0);
		ArrayList<String> urls = getIntent().getStringArrayListExtra(EXTRA_IMAGE_URLS);
		mPager = (HackyViewPager) findViewById(R.id.ImagePager_pager);
		indicator = (TextView) findViewById(R.id.ImagePager_indicator);
		edit = (TextView) findViewById(R.id.imagePager_edit);
		// Actions 2 and 3 hide the edit button, since editPhoto only reads MyBimp.tempSelectBitmap
		// and their pages come from the URL list.
		switch(action){
			case 1:
				mAdapter = new ImagePagerAdapter(getSupportFragmentManager(),MyBimp.tempSelectBitmap);
				break;
			case 2:
				mAdapter = new ImagePagerAdapter(getSupportFragmentManager(),urls,action);
				edit.setVisibility(View.INVISIBLE);
				break;
			case 3:
				mAdapter = new ImagePagerAdapter(getSupportFragmentManager(),urls,action);
				edit.setVisibility(View.INVISIBLE);
				indicator.setVisibility(View.GONE);
				break;
		}
		mPager.setAdapter(mAdapter);
		mPager.setPageTransformer(true, new DepthPageTransformer());
		edit.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				editPhoto(currentPage);
			}
		});
		// Starts at 1 even when the pager will open elsewhere; the later setCurrentItem fires
		// onPageSelected for a non-zero start, which rewrites it.
		CharSequence text = getString(R.string.viewpager_indicator, 1, mPager.getAdapter().getCount());
		indicator.setText(text);
		// Large items are shown from their path and can't be edited, so the button is hidden for a
		// large starting item before any page change.
		if(action == 1 && MyBimp.tempSelectBitmap.get(pagerPosition).isLarge){
			edit.setVisibility(View.INVISIBLE);
		}
		mPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener()
		{
			@Override
			public void onPageScrollStateChanged(int arg0)
			{
			}



			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2)
			{

			}

			@Override
			public void onPageSelected(int position)
			{
				// The counter is 1-based: selecting position 2 of 5 formats the string with 3 and
				// 5.
				CharSequence text = getString(R.string.viewpager_indicator, position + 1, mPager.getAdapter().getCount());
				indicator.setText(text);
				currentPage = position;
				if(action==1){
					if(MyBimp.tempSelectBitmap.get(position).isLarge){
						edit.setVisibility(View.INVISIBLE);
					}else{
						edit.setVisibility(View.VISIBLE);
					}
				}
			}

		});
		// A position saved by a recreated activity overrides the index passed in the intent.
		if (savedInstanceState != null)
		{
			pagerPosition = savedInstanceState.getInt(STATE_POSITION);
		}

		// Comes after the listener is attached, so a non-zero start index updates the counter,
		// currentPage and edit button through onPageSelected.
		mPager.setCurrentItem(pagerPosition);
	}

	@Override
	public void onSaveInstanceState(Bundle outState)
	{
		outState.putInt(STATE_POSITION, mPager.getCurrentItem());
	}

	/**
	 * 编辑图片
	 */
	private void editPhoto(int index) {
		// openEditAdvanced launches the editor from this helper's activity when no previous
		// fragment is given.
		componentHelper = new TuSdkHelperComponent(this);
		TuSdkResult result = new TuSdkResult();
		ImageSqlInfo info = new ImageSqlInfo();
		cureentImageItem = MyBimp.tempSelectBitmap.get(index);
		// Only a non-null item is sent to the editor, wrapped in a fresh TuSdkResult with no error
		// and no previous fragment.
		if(cureentImageItem!=null){
			result.image = cureentImageItem.getBitmap();
			openEditAdvanced(result,null,null);
		}
	}


	/**
	 * 组件 : 高级编辑
	 */
	private void openEditAdvanced(TuSdkResult result, Error error,
								  TuFragment lastFragment) {
		// Opens nothing when there is no input result or an error is passed in.
		if (result == null || error != null) {
			return;
		}
		// 组件委托
		TuSdkComponent.TuSdkComponentDelegate delegate = new TuSdkComponent.TuSdkComponentDelegate() {
			@Override
			public void onComponentFinished(TuSdkResult result, Error error,
											TuFragment lastFragment) {
				// On success the item at currentPage is marked edited and given the new bitmap,
				// and setUrls makes the adapter rebuild its pages so the pager shows it.
				if (result != null && error == null) {
					MyBimp.tempSelectBitmap.get(currentPage).isedit=true;
					MyBimp.tempSelectBitmap.get(currentPage).setBitmap(result.image);
					mAdapter.setUrls(MyBimp.tempSelectBitmap);
				}
				TLog.d("onEditAdvancedComponentReaded: %s | %s", result, error);
			}
		};

		TuEditComponent component;
		// With no previous fragment the editor starts from the helper's activity; otherwise it
		// starts from that fragment.
		if (lastFragment == null) {
			component = TuSdkGeeV1.editCommponent(
					componentHelper.activity(), delegate);
		} else {
			component = TuSdkGeeV1.editCommponent(
					lastFragment, delegate);
		}

		// 不保存到相册
		component.componentOption().editEntryOption().setSaveToAlbum(false);

		// 打开编辑组件
		// 设置原始图片
		component
				.setImage(result.image)
				.setImageSqlInfo(result.imageSqlInfo)
				.setTempFilePath(result.imageFile).setAutoDismissWhenCompleted(true);
		// 显示编辑组件
		component.showComponent();
	}
	@Override
	public void onBackPressed()
	{
		// Closes with a fade transition instead of the default animation.
		finish();
		overridePendingTransition(R.anim.alpha_in,R.anim.alpha_out);
	}
	private class ImagePagerAdapter extends FragmentStatePagerAdapter
	{
		/**
		 * Each constructor fills only one source: urls for actions 2 and 3, fileList for action 1.
		 */
		private List<String> urls;
		public List<ImageBean> fileList;
		public FragmentManager fm;
		/**
		 * Pages still to be reported as POSITION_NONE after a refresh, so each existing page is
		 * rebuilt once; with 4 pages the next 4 getItemPosition calls return POSITION_NONE and
		 * later ones use the default.
		 */
		private int mChildCount = 0;
		/**
		 * The first constructor leaves this at 1, which makes getItem read fileList.
		 */
		private int action=1;
		public ImagePagerAdapter(FragmentManager fm, List<ImageBean> fileList)
		{
			super(fm);
			this.fm = fm;
			this.fileList = fileList;
		}

		public ImagePagerAdapter(FragmentManager fm, List<String> fileList,int action)
		{
			super(fm);
			this.fm = fm;
			this.urls = fileList;
			this.action = action;
		}

		public void setUrls(List<ImageBean> urls) {
			this.fileList = urls;
			notifyDataSetChanged();
		}
		@Override
		public void notifyDataSetChanged() {
			// Captured before calling super, because super's refresh calls getItemPosition for
			// each existing fragment and that method counts this value down.
			this.mChildCount = getCount();
			super.notifyDataSetChanged();

		}

		@Override
		public int getItemPosition(Object object)   {
			if ( mChildCount > 0) {
				mChildCount --;
				return POSITION_NONE;
			}
			return super.getItemPosition(object);
		}

		@Override
		public int getCount()
		{
			// A non-empty fileList wins; a null or empty one falls through to urls, and the count
			// is 0 when both are empty.
			if (fileList != null && fileList.size() != 0)
			{
				return fileList.size();
			}
			else if (urls != null && urls.size() != 0)
			{
				return urls.size();
			}
			return 0;
		}

		@Override
		public Fragment getItem(int position)
		{
			Fragment fragment = null;
			if(action==1){
				// Large items pass their path with action 4 instead of a bitmap; other items pass
				// their locally loaded bitmap.
				if(fileList.get(position).isLarge){
					fragment = (ImageDetailFragment.newInstance(fileList.get(position).path,null,4));
				}else{
					fragment = ImageDetailFragment.newInstance(null, fileList.get(position).getBitmapLocal(),action);
				}
			}else{

				// A null URL, an empty one or the literal text "null" shows the default avatar
				// drawable instead.
				if(urls.get(position)==null||urls.get(position).equals("")||urls.get(position).equals("null")){
					fragment = ImageDetailFragment
							.newInstance(null, BitmapFactory.decodeResource(getResources(),R.mipmap.morentouxiang),action);
				}else{
					if(action==3){
						// Values Utils.isHttp accepts are used as is; others are treated as keys
						// on InterfaceUri.QINIUSERVER with a resize query, e.g. key a.jpg with
						// width 1080 gives QINIUSERVER/a.jpg?imageView2/1/w/1080/format/jpg.
						String server = Utils.isHttp(urls.get(position))?urls.get(position):InterfaceUri.QINIUSERVER+"/"+urls.get(position)+"?imageView2/1/w/"+width+"/format/jpg";
						fragment = ImageDetailFragment.newInstance(server, null,action);
					}else{
						fragment = ImageDetailFragment.newInstance(urls.get(position), null,action);
					}
				}
			}


			return fragment;
		}

	}

	@Override
	public void onResume() {
		super.onResume();
		// Starts MobclickAgent session tracking for this screen; onPause reports the matching end.
		MobclickAgent.onResume(this);
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

}
