/*
 * Shows one user's profile header above a paged list of items, where the "action" extra picks
 * which list the server returns. onCreate reads "userid" and "action", and initView builds the
 * views and requests the user. The getUserInfo callback builds headerUrl and calls initData, which
 * creates the adapter and loads page 1. Each onLoad from the list view requests the next page.
 * Every page reply goes through handler, which appends to the shared items list and hands it to
 * the adapter. Taps inside list rows arrive in onClick by action code, and the like action plays a
 * heart animation at the touch point recorded in the static pointX and pointY.
 */
package com.evsara.zhongcaomei.usercenter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.VolleyError;
import com.facebook.drawee.view.SimpleDraweeView;
import com.evsara.zhongcaomei.R;
import com.evsara.zhongcaomei.ShareActivity;
import com.evsara.zhongcaomei.UserContext;
import com.evsara.zhongcaomei.comment.CommentMainActivity;
import com.evsara.zhongcaomei.detail.DetailMainActivity;
import com.evsara.zhongcaomei.model.Item;
import com.evsara.zhongcaomei.model.User;
import com.evsara.zhongcaomei.mywidget.CaomeiAnimView;
import com.evsara.zhongcaomei.mywidget.UserIndexListView;
import com.evsara.zhongcaomei.mywidget.album.activity.ImagePagerActivity;
import com.evsara.zhongcaomei.mywidget.clickheart.HeartLayout;
import com.evsara.zhongcaomei.mywidget.clickheart.ScreenUtil;
import com.evsara.zhongcaomei.usercenter.adapter.ItemListAdapter;
import com.evsara.zhongcaomei.utils.ConfigConstants;
import com.evsara.zhongcaomei.utils.InterfaceUri;
import com.evsara.zhongcaomei.utils.Utils;
import com.evsara.zhongcaomei.utils.base.BaseActivity;
import com.evsara.zhongcaomei.utils.filetool.HttpHelp;
import com.evsara.zhongcaomei.utils.filetool.HttpInterface;
import com.evsara.zhongcaomei.utils.readystatesoftware.SystemBarTintManager;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;
import java.util.Timer;
import java.util.TimerTask;

/**某个用户的点赞列表，或者收藏列表，或者个人中心列表类*/
public class MyitemActivity extends BaseActivity implements UserIndexListView.OnLoadListener,View.OnClickListener,
		ItemListAdapter.OnItemOnClickListener{
	public static final String TAG = MyitemActivity.class.getSimpleName();
	private View headerView;
	private UserIndexListView listView;
	private SimpleDraweeView bg,header;
	private ImageView backButton;
	private String userId;
	/**
	 * Number of the last page requested; initData resets it to 1 and onLoad increments it.
	 */
	private int page=1;
	private ItemListAdapter adapter;
	/**
	 * Holds every page loaded so far; handler appends to it, and onClick looks rows up in it by
	 * adapter position.
	 */
	private ArrayList<Item> items=new ArrayList<Item>();
	private User user;
	private String headerUrl;
	/**
	 * Selects the list to load; getItems sends any value other than 1 or 2 to the same request as
	 * 0.
	 */
	private int action=0;
	private TextView nickNameView;
	private Context context;
	private View parentView;
	/**
	 * Static so the touch listener and the like animation share one layout; onResume rebinds it to
	 * this activity's view and onDestroy clears it only while it still points there.
	 */
	public static HeartLayout heartLayout;
	Timer timer;
	/**
	 * Raw screen coordinates of the last ACTION_DOWN on heartLayout, used as the start point of
	 * the heart animation.
	 */
	public static float pointX;
	public static float pointY;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		context=this;
		parentView = getLayoutInflater().inflate(R.layout.usercenter_myitem_main, null);
		setContentView(parentView);
		if (Build.VERSION.SDK_INT >= 19) {
			Window window = getWindow();
			window.setFlags(
					WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS,
					WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
			// 创建状态栏的管理实例
			SystemBarTintManager tintManager = new SystemBarTintManager(this);
			// 激活状态栏设置
			tintManager.setStatusBarTintEnabled(true);
			// 激活导航栏设置
			tintManager.setNavigationBarTintEnabled(true);
			// 设置一个颜色给系统栏
			tintManager.setTintColor(Color.parseColor("#00000000"));
		}

		heartLayout = (HeartLayout) parentView.findViewById(R.id.heart_layout);
		heartLayout.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View view, MotionEvent motionEvent) {
				switch (motionEvent.getAction()) {
					case MotionEvent.ACTION_DOWN:
						// 获取点击坐标
						pointX = motionEvent.getRawX();
						pointY = motionEvent.getRawY();
						break;
					default:
						break;
				}
				// Returning false leaves the touch unconsumed, so child views still get their
				// clicks and this listener only records the point.
				return false;
			}
		});

		/**
		 * Action:0个人中心主页1：个人收藏,2:个人点赞
		 * */
		Intent intent=getIntent();
		if (intent!=null){
			userId=intent.getStringExtra("userid");
		}
		action=intent.getIntExtra("action",0);
		initView();
	}

	private void initView() {
		nickNameView=(TextView)parentView.findViewById(R.id.myitem_nickname);
		backButton=(ImageView)parentView.findViewById(R.id.myitem_backbutton);
		backButton.setOnClickListener(this);
		listView=(UserIndexListView)parentView.findViewById(R.id.uc_myitem_listview);
		//设置listview头部局的逻辑
		View view= LayoutInflater.from(context).inflate(R.layout.item_uc_empty, null);
		listView.setHeader(view);
		// The total height is passed in pixels: 179dp converted for the screen density, e.g. 358px
		// at density 2.
		listView.setTatolHeight(Utils.dip2px(context,179));
		listView.setDividerHeight(0);
		headerView=parentView.findViewById(R.id.uc_header_layout);
		bg=(SimpleDraweeView)headerView.findViewById(R.id.item_uc_detail_header_bg);
		bg.setHierarchy(ConfigConstants.getGenericDraweeHierarchy(context));
		header=(SimpleDraweeView)parentView.findViewById(R.id.item_uc_detail_header_pic);
		// user is still null during onCreate, so the first load always goes through getUserInfo,
		// and initData runs from its callback.
		if (user!=null){
			initData();
		}else{
			// The empty-string concatenation turns a null id into the text "null" instead of
			// passing null.
			getUserInfo(""+userId);
		}
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
			case R.id.myitem_backbutton:
				finish();
				break;
			default:
				break;
		}
	}

	private void initData(){
		// A background counts as missing when it is null, empty or the literal text "null"; the
		// local resource URI in the else branch is then shown instead.
		if (user.getBackground()!=null&&!TextUtils.isEmpty(user.getBackground())&&
				!"null".equals(user.getBackground())){
			bg.setImageURI(Uri.parse(InterfaceUri.QINIUSERVER+user.getBackground()));
		}else {
			bg.setImageURI(Uri.parse(InterfaceUri.schemeUri+"2130903315"));
		}
		nickNameView.setText(user.getNickname());
		// headerUrl is set in getUserInfo's callback, so initData has to run after it.
		header.setImageURI(Uri.parse(headerUrl));
		adapter=new ItemListAdapter(context,items,action);
		adapter.setListener(this);
		listView.setAdapter(adapter);
		listView.setOnLoadListener(this);
		page=1;
		getItems(page);
	}

	/**
	 * Requests the user asynchronously. On success it stores the user, builds the head-image URL
	 * with a size of 70dp in pixels and a jpg format suffix, then starts initData. On failure it
	 * only shows a toast, and the list is never loaded.
	 */
	private void getUserInfo(String userId){
		HttpHelp.getInstance().getUserById(userId, new HttpInterface.onGetUserByIdListenter() {
			@Override
			public void onGetDone(User user, VolleyError error) {
				if (user!=null){
					MyitemActivity.this.user=user;
					headerUrl=InterfaceUri.QINIUSERVER+MyitemActivity.this.user.getHeadimg()+
							InterfaceUri.QINIUHEADIMG(Utils.dip2px(MyitemActivity.this.context,70))+"/format/jpg";
					initData();
				}else{
					Toast.makeText(MyitemActivity.this.context,"数据获取失败",Toast.LENGTH_SHORT).show();
				}
			}
		},TAG);
	}

	//获取item列表数据
	private void getItems(int page){
		// Without a user id no request is sent, and the list stays empty.
		if (!TextUtils.isEmpty(userId)){
			switch (action){
				/**Action:0个人中心主页1：个人收藏,2:个人点赞*/
				case 0:
					HttpHelp.getInstance().getUserCenterItemList(""+userId, page, new HttpInterface.onUserCenterItemGetListenter() {
						@Override
						public void onListLoad(List<Item> list, VolleyError error) {
							// A non-empty list with no error is posted as what=1; an empty list,
							// null or error is posted as what=2, which adds nothing but still
							// refreshes the adapter.
							if(!(list == null||list.size()==0|| error!=null)){
								Message msg=handler.obtainMessage();
								msg.obj=list;
								msg.what=1;
								handler.sendMessage(msg);
							}else{
								Message msg=handler.obtainMessage();
								msg.obj=list;
								msg.what=2;
								handler.sendMessage(msg);
							}
						}
					},TAG);
					break;
				case 1:
					HttpHelp.getInstance().getUserCenterCollectItemList("" + userId, page, new HttpInterface.onUserCenterItemGetListenter() {
						@Override
						public void onListLoad(List<Item> list, VolleyError error) {
							if(!(list == null||list.size()==0|| error!=null)){
								Message msg=handler.obtainMessage();
								msg.obj=list;
								msg.what=1;
								handler.sendMessage(msg);
							}else{
								Message msg=handler.obtainMessage();
								msg.obj=list;
								msg.what=2;
								handler.sendMessage(msg);
							}
						}
					},TAG);
					break;
				case 2:
					HttpHelp.getInstance().getUserThumsupItemList("" + userId, page, new HttpInterface.onUserCenterItemGetListenter() {
						@Override
						public void onListLoad(List<Item> list, VolleyError error) {
							if(!(list == null||list.size()==0|| error!=null)){
								Message msg=handler.obtainMessage();
								msg.obj=list;
								msg.what=1;
								handler.sendMessage(msg);
							}else{
								Message msg=handler.obtainMessage();
								msg.obj=list;
								msg.what=2;
								handler.sendMessage(msg);
							}
						}
					},TAG);
					break;
				// Unknown action values load the same list as case 0.
				default:
					HttpHelp.getInstance().getUserCenterItemList("" + userId, page, new HttpInterface.onUserCenterItemGetListenter() {
						@Override
						public void onListLoad(List<Item> list, VolleyError error) {
							if(!(list == null||list.size()==0|| error!=null)){
								Message msg=handler.obtainMessage();
								msg.obj=list;
								msg.what=1;
								handler.sendMessage(msg);
							}else{
								Message msg=handler.obtainMessage();
								msg.obj=list;
								msg.what=2;
								handler.sendMessage(msg);
							}
						}
					},TAG);
					break;
			}
		}
	}

	/**
	 * Created as a field during construction, so it is bound to the main looper, and list changes
	 * happen on the UI thread even though replies come from network callbacks.
	 */
	private Handler handler=new Handler(){
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			//参数为result Item的对象集合
			ArrayList<Item> result=(ArrayList<Item>)msg.obj;
			switch (msg.what){
				case 1:
					// Only a page with data ends the list's loading state.
					listView.onLoadComplete();
					items.addAll(result);
					break;
				default:
					break;
			}
			// Runs for both outcomes, so after an empty or failed page the adapter still holds the
			// same accumulated list.
			adapter.setItems(items);
		}
	};

	/**
	 * Builds one URL per image of the item. Images narrower than the screen width get a plain jpg
	 * format query. Wider ones get a thumbnail scaled to the screen width, e.g. a width of 1080
	 * gives "thumbnail/1080x". position selects the picture shown first in ImagePagerActivity.
	 */
	protected void imageBrower(Item item, int position) {
		// 打开图片浏览器
		Intent intent = new Intent(context,
				ImagePagerActivity.class);
		// 传入的是图片大图页加载的url列表
		int sWidth= UserContext.getInstance().getWidth();
		ArrayList<String> urls=new ArrayList<String>();
		int len=item.getImages().size();
		for(int i=0;i<len;i++){
			if (item.getImages().get(i).getWidth()<sWidth){
				urls.add(InterfaceUri.QINIUSERVER+"/"+item.getImages().get(i).getPath()+"?imageView2/1/format/jpg");
			}else{
				urls.add(InterfaceUri.QINIUSERVER+"/"+item.getImages().get(i).getPath()
						+"?imageMogr2/thumbnail/"+sWidth+"x/format/jpg");
			}
		}
		intent.putExtra("image_urls",urls);
		intent.putExtra("image_index", position);
		intent.putExtra("iamge_action",2);
		context.startActivity(intent);
		overridePendingTransition(R.anim.alpha_in_long, R.anim.alpha_out_null);
	}

	@Override
	public void onLoad() {
		// Increments before fetching, so the first load-more after initData requests page 2.
		page++;
		getItems(page);
	}

	@Override
	public void onClick(View view, String itemid, String aid, int action, int position,
						int picposition, String thumbsupOwner) {
		// This action parameter is the click type from the adapter and hides the field of the same
		// name.
		switch (action) {
			case 1:// 打开item详情
				Intent intent = new Intent();
				intent.setClass(context, DetailMainActivity.class);
				intent.putExtra("itemid", itemid);
				startActivity(intent);
				break;
			case 2:
				// 图片点击进行操作//这里应该转跳到详情的图片浏览器
				Item item = items.get(position);
				imageBrower(item, picposition);
				break;
			case 3:
				// 分享
				if (UserContext.getInstance().getIslogin()) {
					Intent intent2 = new Intent();
					intent2.setClass(context, ShareActivity.class);
					intent2.putExtra("content",items.get(position).getContent());
					// Sends the first image's path, so the item needs at least one image on this
					// path.
					intent2.putExtra("image",items.get(position).getImages().get(0).getPath());
					intent2.putExtra("action",1);
					intent2.putExtra("id",items.get(position).getId());
					UserContext.getInstance().animationShowShare((Activity)context,ShareActivity.class,intent2);
				} else {
					UserContext.getInstance().showLogin((Activity) context);
				}
				break;
			case 4:
				if (UserContext.getInstance().getIslogin()) {
					if (view != null) {
						// The button stays disabled until the request returns, so repeated taps
						// send no extra requests; every branch below enables it again.
						view.setClickable(false);
					}

					/**点赞逻辑*/
					boolean dianzan= "true".equals(thumbsupOwner);
					if (timer!=null){
						timer.cancel();
					}
					timer=null;
					timer=new Timer();
					TimerTask task=new TimerTask() {
						@Override
						public void run() {

						}
					};
					timer.schedule(task,2000);
					// Turns the raw Y from the top into a distance from the bottom of the screen,
					// e.g. height 1920 and touch at 500 give 1420.
					final float y = ScreenUtil.getScreenHeightInPx(context)-pointY;
					final HeartLayout layout = heartLayout;
					layout.post(new Runnable() {
						@Override
						public void run() {
							// nextInt(76) yields an index from 0 to 75 into Utils.pic, picking the
							// heart image at random.
							layout.addHeart(Utils.pic[new Random().nextInt(76)], pointX, y);

						}
					});
					if (!(dianzan)) {
						HttpHelp.getInstance().thumbsupAndCollect(UserContext.getInstance().getCurrentUser().getId(),
								items.get(position).getId(), 1, new HttpInterface.onThumbsupAndCollectListener() {
									@Override
									public void onActionDone(int itemId, int point, VolleyError error) {
										if (error != null) {
											Toast.makeText(context, "点赞失败", Toast.LENGTH_SHORT).show();
										} else {
											((ImageView) view).setImageResource(R.mipmap.newzanfen);
											items.get(position).setThumbsupOwner("true");
											// Only a positive point reward shows the animated view
											// with the points as text.
											if(point>0){
												CaomeiAnimView caomeiAnimView=(CaomeiAnimView)parentView.findViewById(R.id.caomeianiaview);
												caomeiAnimView.setText(String.valueOf(point));
												Utils.moveCaomei(context,caomeiAnimView);
											}
										}
										if (view != null) {
											view.setClickable(true);
										}
									}
								}, TAG);
					} else {
						if (view != null) {
							view.setClickable(true);
						}
					}
				} else {
					UserContext.getInstance().showLogin((Activity) context);
				}
				break;
			case 5://评论
				Intent intent3 = new Intent();
				intent3.setClass(context, CommentMainActivity.class);
				intent3.putExtra("action", 1);
				intent3.putExtra("modeid", itemid);
				startActivity(intent3);
				break;
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		// Another instance may have taken over the static layout while this one was hidden, so it
		// is rebound on every resume.
		heartLayout = (HeartLayout) parentView.findViewById(R.id.heart_layout);
		MobclickAgent.onResume(context);
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(context);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Clears the static only if it still points to this activity's layout, so a newer
		// instance's layout is left in place.
		if (heartLayout == parentView.findViewById(R.id.heart_layout)) {
			heartLayout = null;
		}
	}
}
