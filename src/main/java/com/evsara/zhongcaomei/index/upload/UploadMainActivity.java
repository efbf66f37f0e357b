/*
 * Runs a compose-and-post screen: a category picked in a full-screen popup loads that category's
 * tags, the user toggles up to tagNum of them and adds pictures and text, and the send button
 * uploads everything. Choosing a category sets cateId and currentCate and fetches server tags
 * merged with locally saved ones; the handler then rebuilds the FlowLayout, where each TextView
 * toggles membership in chooseTags. Sending disables the button and calls upload, which validates,
 * uploads pictures (or reuses backup from an earlier attempt) and posts one JSON object. Picture
 * state lives in the static MyBimp lists and session state in the UserContext singleton. onCreate
 * must create views and lp before init, initPop and initOnclick use them.
 */
package com.evsara.zhongcaomei.index.upload;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.ViewGroup.MarginLayoutParams;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.FrameLayout.LayoutParams;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.VolleyError;
import com.facebook.drawee.view.SimpleDraweeView;
import com.google.gson.Gson;
import com.evsara.zhongcaomei.R;
import com.evsara.zhongcaomei.UserContext;
import com.evsara.zhongcaomei.index.upload.adapter.MyGridAdapter;
import com.evsara.zhongcaomei.model.Categories;
import com.evsara.zhongcaomei.model.ImageModel;
import com.evsara.zhongcaomei.model.Item;
import com.evsara.zhongcaomei.model.Tags;
import com.evsara.zhongcaomei.model.User;
import com.evsara.zhongcaomei.mywidget.FlowLayout;
import com.evsara.zhongcaomei.mywidget.MyDialog;
import com.evsara.zhongcaomei.mywidget.album.activity.ImagePagerActivity;
import com.evsara.zhongcaomei.utils.ACache;
import com.evsara.zhongcaomei.utils.InterfaceUri;
import com.evsara.zhongcaomei.utils.MyBimp;
import com.evsara.zhongcaomei.utils.Utils;
import com.evsara.zhongcaomei.utils.base.BaseActivity;
import com.evsara.zhongcaomei.utils.filetool.HttpHelp;
import com.evsara.zhongcaomei.utils.filetool.HttpInterface;
import com.evsara.zhongcaomei.utils.filetool.XmlHelp;
import com.evsara.zhongcaomei.utils.readystatesoftware.SystemBarTintManager;
import com.qiniu.android.storage.Configuration;
import com.qiniu.android.storage.UploadManager;
import com.qiniu.android.storage.Zone;
import com.umeng.analytics.MobclickAgent;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;
import org.lasque.tusdk.core.TuSdk;

/**
 * Screen for composing a post. The user picks one of six fixed categories from a popup, picks up
 * to tagNum tags, writes text and adds pictures held in MyBimp.tempSelectBitmap. Leaving without
 * posting sets result 4; a successful post sets RESULT_OK.
 */
public class UploadMainActivity extends BaseActivity implements OnClickListener{
        
        
        private ImageView backButton;
        private TextView sendButton;
        private TextView title;
        
        private ACache mCache;
        private LinearLayout mainView;
        
        private LinearLayout chooseCateView;
        private TextView chooseCateTextView;
        private EditText mainEdit;
		private EditText addTagEdit;
		private ImageView addTagButton;
         private  FlowLayout flowLayout;
     
      
        private int statusBarHeight;
        
        /**
         * Shared margin params for every tag TextView put into flowLayout; onCreate fills in 6dp
         * side and 5dp top and bottom margins before any tag can be added.
         */
        private ViewGroup.MarginLayoutParams lp ;
       
        private String action = "pick";
        
        private User user;
        private Item uploadItem;
        private List<ImageModel> uploadImages;
        

		public static final String TAG = UploadMainActivity.class.getSimpleName();
		private Boolean isfisrtload = true;
		
		
        private int[] tagstyle = new int[]{R.drawable.tag_empty_pink,R.drawable.tag_empty_blur,R.drawable.tag_gray};
        private boolean ishoworhide = false;
        private int actionAnim = 0;
        private boolean isAnim = false ;
        
		private String cateId;

		/**
		 * Tags of the chosen category as last delivered by message 1; initTag reads tag names from
		 * it by index.
		 */
		private List<Tags> currentTags = new ArrayList<Tags>();
		/**
		 * Tags the user has selected, never more than tagNum; upload reads their names to build
		 * the tags array, and initTag empties it whenever the tag list is rebuilt.
		 */
		private List<Tags> chooseTags = new ArrayList<Tags>();
	
		private String uploadTags = "";
		private String uploadContent;
		
		private boolean issend = false;
		
		//popwindows
		private View parentView;
		private PopupWindow pop = null;
		private RelativeLayout ll_popup;
		
        
        /**
         * Dispatches by what: 1 shows the fetched tags, 2 reports that none came back, 3 leaves
         * the screen and updateing reruns upload.
         */
        private Handler handler = new Handler(){
        	@Override
        	public void handleMessage(Message msg) {
        		super.handleMessage(msg);
        		// The cast runs before the switch for every message, so each sender must put an
        		// ArrayList of Tags or null in obj, whatever its what code.
        		@SuppressWarnings("unchecked")
        		ArrayList<Tags> result = (ArrayList<Tags>)msg.obj;
				switch (msg.what) {
				case 1:
					// Copies into currentTags first because initTag takes the text of each tag
					// view from currentTags.
					currentTags.clear();
					currentTags.addAll(result);
					initTag(currentTags);
					break;
				case 2:
					flowLayout.removeAllViews();
	
					Toast.makeText(UploadMainActivity.this, "没有获取到默认标签...", Toast.LENGTH_SHORT).show();
					break;
				
				case 3:
					// Leaves with result code 4 and empties both picture lists before finishing.
					setResult(4);
					MyBimp.AblumBitmap.clear();
					MyBimp.tempSelectBitmap.clear();
					finish();
					overridePendingTransition(R.anim.alpha_out_null, R.anim.alpha_out);
					break;
         
				case updateing:
					upload();
					break;
				default:
					
					
					break;
				}
        	
        	}
        };
		
		
		private XmlHelp xmlHelp;
		/**
		 * Image models returned by the last successful image upload. If the post then fails, a
		 * retry skips the image step and reuses these; they are cleared once a post succeeds.
		 */
		private List<ImageModel> backup = new ArrayList<ImageModel>();
		private TextView topMask;
		private SimpleDraweeView topBg;
		private View header;
		private int sreenW;
		private Context context;
		private List<Categories> cateList;
		private static final int updateing = 1003;
		/**
		 * Category chosen in the popup; a successful post reads and may set its ischeck flag.
		 */
		private Categories currentCate;

        @Override
        public void onCreate(Bundle savedInstanceState) {
                super.onCreate(savedInstanceState);
                xmlHelp = new XmlHelp(this);
                this.context = this;
                mCache = ACache.get(this);
                // Current user is read once here; upload later uses its id in the posted JSON.
                user = UserContext.getInstance().getCurrentUser();
                sreenW = UserContext.getInstance().getWidth();
                
                // Inflated without a parent and set as content below; init and initPop look views
                // up through parentView and mainView.
                parentView = getLayoutInflater().inflate(R.layout.upload_add_index_scroll, null);
                mainView = (LinearLayout) parentView.findViewById(R.id.upload_main_layout);
                topBg = (SimpleDraweeView) parentView.findViewById(R.id.uploadtop_bg);
                header = parentView.findViewById(R.id.topbanner);
                topMask = (TextView) parentView.findViewById(R.id.uploadtop_mask);
                
                // initPop iterates this list, so it must be non-null by the time init runs.
                cateList = UserContext.getInstance().getCategories();
                
                setContentView(parentView);
                
              //设置状态栏的透明度
                statusBarHeight = UserContext.getInstance().getStatusHeight();
  			    // With a translucent status bar the layout extends under it. The header is pushed
  			    // down by statusBarHeight, and the background and mask grow by the same amount.
  			    // For example, if dip2px gives 150 px for 50dp and the status bar is 72 px, the
  			    // header gets a 72 px top margin and both background views become 222 px tall.
  			    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
  					Window window = getWindow(); 
  					// 设置透明状态栏,这样才能让 ContentView 向上 
  					window.setFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS, WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS); 
  			 
  					SystemBarTintManager tintManager = new SystemBarTintManager(this); 
  					//enable状态栏
  					tintManager.setStatusBarTintEnabled(true); 
  					//enable navigation bar tint 启用导航栏着色
  					tintManager.setNavigationBarTintEnabled(true); 
  					// 状态栏颜色设为透明
  					tintManager.setTintColor(Color.parseColor("#00000000")); 
  					// 顶部栏下移状态栏高度，背景与遮罩加高状态栏高度
  					LayoutParams lp = new LayoutParams(LayoutParams.MATCH_PARENT,Utils.dip2px(context, 50));
  		            lp.setMargins(0, statusBarHeight, 0, 0);
  		            header.setLayoutParams(lp);
  		            LayoutParams lp1 = new LayoutParams(LayoutParams.MATCH_PARENT,(Utils.dip2px(context, 50)+statusBarHeight));
  		            topBg.setLayoutParams(lp1);
  		            topMask.setLayoutParams(lp1);
  			    }      
                
                mGridView = (GridView) mainView.findViewById(R.id.upload_add_gridView);
                // The adapter receives the grid plus this activity twice, as context and as owner.
                myGridAdapter = new MyGridAdapter(mGridView,this,UploadMainActivity.this);
                mGridView.setAdapter(myGridAdapter);
        
                // Built before init so the tag views created later, by initTag or the add-tag
                // button, all share it.
                lp = new MarginLayoutParams(LayoutParams.WRAP_CONTENT,
                                LayoutParams.WRAP_CONTENT);
                lp.leftMargin = Utils.dip2px(this, 6);
                lp.rightMargin = Utils.dip2px(this, 6);
                lp.topMargin = Utils.dip2px(this, 5);
                lp.bottomMargin = Utils.dip2px(this, 5);
                
                init();
                initBg();
                
                
        }
        
        
        /**
         * Falls back to a bundled drawable when there is no context, no user or an empty
         * background path. Otherwise it loads the user's background from the image server with
         * blur parameters whose last value is the top bar height, 50dp plus the status bar.
         */
        public void initBg(){
        	
        	if(context == null || UserContext.getInstance().getCurrentUser() == null){
        		topBg.setImageURI(Uri.parse(InterfaceUri.schemeUri+ R.drawable.heard));
    			return;
    		}
        	String headerurl = UserContext.getInstance().getCurrentUser().getBackground();
    		if(TextUtils.isEmpty(headerurl)){
    			topBg.setImageURI(Uri.parse(InterfaceUri.schemeUri+ R.drawable.heard));
    		}else{
    			topBg.setImageURI(Uri.parse(InterfaceUri.QINIUSERVER+headerurl + InterfaceUri.QINIUBLUR(10,15,(Utils.dip2px(context, 50)+statusBarHeight)))) ;
    		}
       
        }
        
        
        /**
         * 初始化显示内容
         */
		private void init() {
			
			// Files above 512 KB go up in 256 KB chunks, with a 10 s connect timeout and a 60 s
			// response timeout. Integer.getInteger reads the system property zhongcaomei.upport
			// and falls back to 80 when it is unset or not a number.
			Configuration configUp = new Configuration.Builder()   
			            .chunkSize(256 * 1024)        //分片上传时，每片的大小
			            .putThreshhold(512 * 1024)   // 启用分片上传阀值
			            .connectTimeout(10)           // 链接超时
			            .responseTimeout(60)          // 服务器响应超时
			            .zone(UserContext.upZone())
			            .upPort(Integer.getInteger("zhongcaomei.upport", 80))
			            .build();  
			UploadManager uploadManager = new UploadManager(configUp);
			// Stored in the UserContext singleton; each onCreate replaces the previous manager.
			UserContext.getInstance().setUploadManager(uploadManager);
			
			
			backButton = (ImageView) parentView.findViewById(R.id.upload_topbar_back);
	        backButton.setOnClickListener(this);
	        
	        title = (TextView) parentView.findViewById(R.id.upload_topbar_title);
	        sendButton = (TextView) parentView.findViewById(R.id.upload_topbar_sendbutton);
	        
	        mainEdit = (EditText) mainView.findViewById(R.id.update_mainedit);
	        // Restores the draft that upload saves with backupContent before sending. Only Error
	        // is caught here, not Exception.
	        try{
	        String memo = xmlHelp.getBackupContent();
	        if(!TextUtils.isEmpty(memo)){
	        	mainEdit.setText(memo);
	        }
	        }catch(Error e){
	        	e.printStackTrace();
	        }
	        
	        chooseCateView = (LinearLayout) mainView.findViewById(R.id.update_choosecate_layout);
	        chooseCateTextView = (TextView) mainView.findViewById(R.id.update_choosecate_text);
	       flowLayout = (FlowLayout)mainView.findViewById(R.id.update_flowlayout);
	       addTagEdit = (EditText) parentView.findViewById(R.id.update_addtag_edit);
	       addTagButton = (ImageView) parentView.findViewById(R.id.update_addtag_button);
	       
	       // initPop runs before initOnclick because the category click listener opens pop and
	       // animates ll_popup.
	       initPop();
	        initOnclick();
		}
		
		
		/**
		 * Builds the category popup. Six fixed categories are matched by id against cateList, and
		 * each tile keeps its Categories as a view tag for CateOnclickListener to read. If any of
		 * the six is missing, a toast appears and the activity finishes after one second.
		 */
		private void initPop(){
			
			pop = new PopupWindow(context);
			View view = getLayoutInflater().inflate(R.layout.item_upload_popupwindows, null);
			RelativeLayout layout = (RelativeLayout) view.findViewById(R.id.upload_pop_parent);
			View mask = view.findViewById(R.id.upload_pop_maskBg);
			ll_popup = (RelativeLayout) view.findViewById(R.id.upload_pop_anilay);
			
			pop.setWidth(LayoutParams.MATCH_PARENT);
			pop.setHeight(LayoutParams.MATCH_PARENT);
			// An empty background drawable lets the focusable popup be dismissed by outside
			// touches and the back key on older Android versions.
			pop.setBackgroundDrawable(new BitmapDrawable());
			pop.setFocusable(true);
			pop.setOutsideTouchable(true);
			pop.setContentView(view);
			
			SimpleDraweeView cospic = (SimpleDraweeView) view.findViewById(R.id.upload_fenlei_bg_cos);
			SimpleDraweeView dollpic = (SimpleDraweeView) view.findViewById(R.id.upload_fenlei_bg_doll);
			SimpleDraweeView  fushipic = (SimpleDraweeView) view.findViewById(R.id.upload_fenlei_bg_fushi);
			SimpleDraweeView  mowanpic = (SimpleDraweeView) view.findViewById(R.id.upload_fenlei_bg_mowan);
			SimpleDraweeView  zhoubianpic = (SimpleDraweeView) view.findViewById(R.id.upload_fenlei_bg_zhoubian);
			SimpleDraweeView  richangpic = (SimpleDraweeView) view.findViewById(R.id.upload_fenlei_bg_richang);
			
			cospic.setImageURI(Uri.parse(InterfaceUri.schemeUri+R.drawable.pic_cosplay));
			dollpic.setImageURI(Uri.parse(InterfaceUri.schemeUri+R.drawable.pic_sybaofuleio));
			fushipic.setImageURI(Uri.parse(InterfaceUri.schemeUri+R.drawable.pic_cosfushi));
			mowanpic.setImageURI(Uri.parse(InterfaceUri.schemeUri+R.drawable.pic_mowantuganran));
			zhoubianpic.setImageURI(Uri.parse(InterfaceUri.schemeUri+R.drawable.pic_pinpika));
			richangpic.setImageURI(Uri.parse(InterfaceUri.schemeUri+R.drawable.pic_richangbaboo));
			
			
			ImageView cancelButton = (ImageView) view.findViewById(R.id.upload_quxiao_button);
			
			
			// Each placeholder is replaced only when cateList holds a matching id; the check below
			// treats an empty id as not found.
			Categories cosCate = new Categories();
			Categories dollCate = new Categories();
			Categories fushiCate = new Categories();
			Categories mowanCate = new Categories();
			Categories zhoubianCate = new Categories();
			Categories richangCate = new Categories();
			
			// If cateList holds the same id twice, the later entry wins.
			for(Categories cate : cateList){
				
				if(InterfaceUri.cosId.equals(cate.getId())){
					cosCate = cate;
				continue;	
				}else if(InterfaceUri.dollId.equals(cate.getId())){
					dollCate = cate;
					continue;
				}else if(InterfaceUri.fushiId.equals(cate.getId())){
					fushiCate = cate;
					continue;
				}else if(InterfaceUri.mowanId.equals(cate.getId())){
					mowanCate = cate;
					continue;
				}else if(InterfaceUri.zhoubianId.equals(cate.getId())){
					zhoubianCate = cate;
					continue;
				}else if(InterfaceUri.richangId.equals(cate.getId())){
					richangCate = cate;
					continue;
				}
				
			}
			if(TextUtils.isEmpty(cosCate.getId()) || TextUtils.isEmpty(dollCate.getId()) ||
					TextUtils.isEmpty(fushiCate.getId()) || TextUtils.isEmpty(mowanCate.getId()) ||
					TextUtils.isEmpty(zhoubianCate.getId()) || TextUtils.isEmpty(richangCate.getId())){
				Toast.makeText(context, "分类数据获取失败", Toast.LENGTH_SHORT).show();
				// A local Handler that shadows the field. Setup below still runs, so the popup is
				// fully wired while the delayed finish is pending.
				Handler handler = new Handler();
				handler.postDelayed(new Runnable() {
					@Override
					public void run() {
						finish();
					}
				}, 1000);
			}
			
			
			RelativeLayout cosLay = (RelativeLayout) view.findViewById(R.id.upload_fenlei_lay_cos);
			RelativeLayout dollLay = (RelativeLayout) view.findViewById(R.id.upload_fenlei_lay_doll);
			RelativeLayout fushiLay = (RelativeLayout) view.findViewById(R.id.upload_fenlei_lay_fushi);
			RelativeLayout mowanLay = (RelativeLayout) view.findViewById(R.id.upload_fenlei_lay_mowan);
			RelativeLayout zhoubianLay = (RelativeLayout) view.findViewById(R.id.upload_fenlei_lay_zhoubian);
			RelativeLayout richangLay = (RelativeLayout) view.findViewById(R.id.upload_fenlei_lay_richang);
			
			cosLay.setTag(cosCate);
			dollLay.setTag(dollCate);
			fushiLay.setTag(fushiCate);
			mowanLay.setTag(mowanCate);
			zhoubianLay.setTag(zhoubianCate);
			richangLay.setTag(richangCate);
			
			cosLay.setOnClickListener(new CateOnclickListener());
			dollLay.setOnClickListener(new CateOnclickListener());
			fushiLay.setOnClickListener(new CateOnclickListener());
			mowanLay.setOnClickListener(new CateOnclickListener());
			zhoubianLay.setOnClickListener(new CateOnclickListener());
			richangLay.setOnClickListener(new CateOnclickListener());
			
			// Tapping the dimmed mask and tapping the cancel button behave the same: close the
			// popup and stop the slide-in animation.
			mask.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					pop.dismiss();
					ll_popup.clearAnimation();
				}
			});
			
			cancelButton.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View view) {
					pop.dismiss();
					ll_popup.clearAnimation();
				}
			});
			
			
		}
		
		
	
		    
	/**
	 * Shared by all six tiles: takes the Categories stored in the tapped view's tag, makes it
	 * current, loads its tags and closes the popup.
	 */
	private class CateOnclickListener implements OnClickListener{

		@Override
		public void onClick(View view) {
			Categories cate = (Categories) view.getTag();
			currentCate = cate ;
			initHotTags(cate);
				pop.dismiss();
				ll_popup.clearAnimation();
			
		}
		
		
	}
		
		
        
        /**
         * Sets cateId and the category label right away, then asks the server for that category's
         * tags. In the callback, tags the user saved locally for the category are appended after
         * the server's. The merged list is posted as message 1, or message 2 when the server gave
         * nothing or failed. The title and send button are shown in either case.
         */
        private void initHotTags(Categories cate){

        	cateId = cate.getId();
    		chooseCateTextView.setText(cate.getName());
	    	  HttpHelp.getInstance().onGetTagsByCateId(cateId, new HttpInterface.onGetTagsListenter() {
					
					@Override
					public void onGetDone(List<Tags> tagsList, VolleyError err) {
							List<Tags> mytag =xmlHelp.getTags(cateId);
							// Example: 5 server tags and 2 saved ones produce a 7-entry list in
							// message 1. An empty server list goes to message 2, so saved tags are
							// not shown then.
							if (tagsList != null && tagsList.size() != 0 && err == null) {
								tagsList.addAll(mytag);
								Message msg = handler.obtainMessage();
					        	msg.what = 1;
					        	msg.obj = tagsList;
					        	handler.sendMessage(msg);
					        	
							}else if(tagsList==null||tagsList.size() == 0 || err!=null){
								Message msg = handler.obtainMessage();
					        	msg.what = 2;
					        	msg.obj = tagsList;
					        	handler.sendMessage(msg);	
							}
							title.setText("发布内容");
							sendButton.setVisibility(View.VISIBLE);
				  	}
			}, TAG);
            
            
        }
        
        
        /**
         * Only the top bar back button is handled. With empty text and no pictures it leaves at
         * once with result 4; otherwise a confirm dialog decides, and cancelling it keeps the
         * screen open.
         */
        @Override
        public void onClick(View view) {
                switch (view.getId()) {
             
                case R.id.upload_topbar_back:
                		if (mainEdit.getText().toString().equals("") && MyBimp.tempSelectBitmap.size() <=0) {
        					UserContext.getInstance().setUploadCateid("");
        					setResult(4);
        					MyBimp.clearAll();
        					TuSdk.messageHub().dismissRightNow();
        					finish();
        					
        				} else {
        					// Hides the keyboard before the dialog appears.
        					Utils.inputColtrol(this, InputMethodManager.HIDE_NOT_ALWAYS);
                			MyDialog.showAlertView(this, 0,"有内容未发布,确认取消?", null, "取消", new String[]{"确认"}, new MyDialog.OnAlertViewClickListener() {
                				@Override
                				public void confirm(String result) {
                					UserContext.getInstance().setUploadCateid("");
                					setResult(4);
                					MyBimp.clearAll();
                					TuSdk.messageHub().dismissRightNow();
                					finish();
                				}
                				@Override
                				public void cancel() {
                				}
                			});
                			
        					
        				}
        			
                        break;
                default:
                        break;
                }

        }
        
        

        private MyGridAdapter myGridAdapter;
		

        /**
         * Saves the static picture list so it can be put back into MyBimp by
         * onRestoreInstanceState after the activity is recreated.
         */
        @Override
        protected void onSaveInstanceState(Bundle outState) {
                
                super.onSaveInstanceState(outState);
                outState.putParcelableArrayList("piclist", MyBimp.tempSelectBitmap);

        }	
        @Override
        protected void onRestoreInstanceState(Bundle savedInstanceState) {

                super.onRestoreInstanceState(savedInstanceState);
            try{
                // A RuntimeException during restore is printed and the existing list is kept.
                MyBimp.tempSelectBitmap =savedInstanceState.getParcelableArrayList("piclist");
            	}catch(RuntimeException e ){
                	e.printStackTrace();
                }
               
        }
        
        private GridView mGridView;


        
        /**
         * Every branch of upload ends here: it shows a success or error status, dismisses the
         * status hub and re-enables the send button that its click handler disabled.
         */
        private void dismissDialog(boolean issuccess, String showMsg){
        	if(issuccess){
        		TuSdk.messageHub().showSuccess(this,showMsg);
        	}else{
        		TuSdk.messageHub().showError(this,showMsg);
        	}
        	TuSdk.messageHub().dismissRightNow();
        	sendButton.setClickable(true);
        }
        
        /**
         * Checks run in a fixed order: at least one picture, then at least one tag (reopening the
         * category popup when none is chosen), then non-empty text. It saves the draft, builds the
         * tags array and then either posts right away with images from backup or first uploads the
         * pictures. Both paths build the same JSON and handle the post result the same way.
         */
        private void upload(){
        	
        	uploadItem = new Item();
        	uploadImages = new ArrayList<ImageModel>();
        	
        	String memo = mainEdit.getText().toString();
    		String cateid = cateId;

    		// Straight quotes and semicolons become full-width forms, and the text is wrapped in
    		// quotes to form a JSON string literal. For example, a"b;c becomes "a”b；c". An empty
    		// memo gives "".
    		String content = "\""+memo.replace("\"", "”").replace(";", "；")+"\"" ;
    		        		
    		
    		int len =  MyBimp.tempSelectBitmap.size();
    		if(len == 0){
    			dismissDialog(false,"至少上传一张照片哦~");
    			return;
    		}
    		
    		int tagLen =  chooseTags.size();
    		if(tagLen == 0){
    			dismissDialog(false,"必须添加一个标签哦~");
    			//弹出分类标签
    			Utils.inputColtrol(this, InputMethodManager.HIDE_NOT_ALWAYS);
    			// Opens the category popup so the user can pick a category whose tags can then be
    			// selected.
    			ll_popup.startAnimation(AnimationUtils.loadAnimation(context,R.anim.activity_translate_in));
    			pop.showAtLocation(parentView, Gravity.CENTER, 0, 0);
    			return;
    		}
    		
    		// The trim applies to the quoted text, so only a truly empty memo matches. A memo of
    		// two spaces becomes a quoted pair of spaces and passes.
    		if(content.trim().equals("\"\"")){
    			dismissDialog(false,"内容不能为空哦~");
          		  mainEdit.requestFocus();
          		  	//键盘控制
    			Utils.inputColtrol(this, 3);
    			return;
    		}
    		try{
    			// The draft is saved before sending so that init can restore it the next time this
    			// screen opens.
    			xmlHelp.backupContent(memo);
    		}catch(Error e){
    			e.printStackTrace();
    		}
    		
    		// The list is built as a JSON array of quoted names, so two tags A and B give
    		// ["A","B"]. Names that are null, empty or the text "null" are skipped. A comma is
    		// written only between names that were kept.
    		issend = true;

    		uploadTags ="[";
    		for(int i=0;i<tagLen;i++){
    			if(!chooseTags.get(i).getName().equals("null") && chooseTags.get(i).getName()!=null && !chooseTags.get(i).getName().equals("")){

    				if(!uploadTags.equals("[")){
    				uploadTags += ",";
    				}
    					uploadTags += "\""+chooseTags.get(i).getName()+"\"";
    			}
    		}
    		uploadTags += "]";
    		
    		//后台返回上传结果后再清除图片列表
    	if(backup!=null && backup.size()>0){
    		
    		  // Each model is serialized by Gson and the text ,"id":0 is removed, so a zero id
    		  // that follows another field is not sent. For example, {"key":"k","id":0} becomes
    		  // {"key":"k"}. The models are joined with commas inside brackets.
    		  Gson gson = new Gson();
  			    
  			    int ilen = backup.size();
  			    
  			    String imagejson = "[";
  			    
  			    for(int i=0;i<ilen;i++){
  			    	String imagegson = gson.toJson(backup.get(i)).replace(",\"id\":0", "");
  			    	if(i<ilen-1){
  			    		imagejson += imagegson + ",";
  			    	}else{
  			    		imagejson +=imagegson;
  			    	}
  			    }
  			    
  			    imagejson += "]";
    		
    		// Keys are unquoted; org.json's JSONObject parser accepts that. If the text cannot be
    		// parsed, jsonObject stays null and the error branch below reports it.
    		String jsonOb = "{content:"+content+",categoryId:"+cateid+",tags:"+uploadTags+",images:"+imagejson+",userId:"+user.getId()+"}";
	    	
    		JSONObject jsonObject = null;
									try {
										jsonObject = new JSONObject(jsonOb);
									} catch (JSONException e) {
										e.printStackTrace();
									}
    		
		    		if(jsonObject ==null){
		    			dismissDialog(false,"处理失败，去掉特殊字符再试一次吧~");		    			
		    		}else{
		    			

		    			HttpHelp.getInstance().uploadNewItem(jsonObject, new HttpInterface.onUploadNewItemListener() {
							@Override
							public void onUploadDone(Item item, boolean canShowPoint, int pointNumber, VolleyError err) {
								// On success the backup images and the saved draft are cleared,
								// and the chosen category and points are recorded in UserContext.
								// A first post in a category marks it checked and saves the list.
								// The screen then clears the pictures and the cache and finishes
								// with RESULT_OK.
								if (item != null && err == null) {
									
									dismissDialog(true,"种草成功!");
									backup.clear();
										try{
			    			    			XmlHelp.getInstance(context).clearBackupContent();
			    			    			}catch(Error e){
			    			    				e.printStackTrace();
			    			    			}
										//上传完成后清除
										UserContext.getInstance().setUploadCateid(cateid);
										// Recorded before the flag is flipped below, so
										// UserContext receives the value from before this post.
										UserContext.getInstance().setUploadCateIsChoose(currentCate.getIscheck());
										// Points are stored as 0 whenever the server says they
										// cannot be shown.
										if (canShowPoint) {
											UserContext.getInstance().setUploadPoint(pointNumber);
										} else {
											UserContext.getInstance().setUploadPoint(0);
										}
										if(!currentCate.getIscheck()){
											currentCate.setIscheck(true);
											UserContext.getInstance().setCategories(cateList);
											xmlHelp.saveCateList(cateList);
										}
										// Every cancel path uses 4.
										setResult(RESULT_OK);
										MyBimp.clearAll();
											TuSdk.messageHub().dismissRightNow();
			    			    			mCache.clear();
			    			    			
			    			    			finish();
			    			    			overridePendingTransition(R.anim.alpha_out_null,R.anim.alpha_out);
											
									} else{
										dismissDialog(false,"种草失败...");
									}
								}
							}, TAG);

		    		
		    		}
    	}else{
    		
    		UserContext.getInstance().getCurrentUser().setUptoken(null);
    		HttpHelp.getInstance().uploadImages(1, new HttpInterface.onUploadImagesListenter() {
				
				@Override
				public void onProgressUpdate(int position, int tatol) {
					// Shows progress as the position and total reported by the upload.
					TuSdk.messageHub().setStatus(UploadMainActivity.this, "正在种草..."+position+"/"+tatol);
				}
				
				@Override
				public void onUploadDone(List<ImageModel> imageModelList, String err) {

					// Success needs an empty err and a non-empty list. The list is kept in backup
					// so that a failed post can be retried without uploading the pictures again.
					if(TextUtils.isEmpty(err) && imageModelList != null && imageModelList.size()!= 0){
						
						backup = imageModelList;
			    		  Gson gson = new Gson();
			    			    
			    			    int len = imageModelList.size();
			    			    
			    			    String imagejson = "[";
			    			    
			    			    for(int i=0;i<len;i++){
			    			    	String imagegson = gson.toJson(imageModelList.get(i)).replace(",\"id\":0", "");
			    			    	if(i<len-1){
			    			    		imagejson += imagegson + ",";
			    			    	}else{
			    			    		imagejson +=imagegson;
			    			    	}
			    			    }
			    			    
			    			    imagejson += "]";
			    			    
			    		String jsonOb = "{content:"+content+",categoryId:"+cateid+",tags:"+uploadTags+",images:"+imagejson+",userId:"+user.getId()+"}";		    				    	
			    		JSONObject jsonObject = null;
							try {
								jsonObject = new JSONObject(jsonOb);
							} catch (JSONException e) {
								e.printStackTrace();
							}
			    		
				    		if(jsonObject ==null){
				    			dismissDialog(false,"处理失败，去掉特殊字符再试一次吧~");
				    			
				    		}else{
				    			

				    			HttpHelp.getInstance().uploadNewItem(jsonObject, new HttpInterface.onUploadNewItemListener() {
									@Override
									public void onUploadDone(Item item, boolean canShowPoint, int pointNumber, VolleyError err) {
										if (item != null && err == null) {
											dismissDialog(true,"种草成功!");
											backup.clear();
											try{
						    			    			XmlHelp.getInstance(context).clearBackupContent();
						    			    			}catch(Error e){
						    			    				e.printStackTrace();
						    			    			}
											//上传完成后清除
											UserContext.getInstance().setUploadCateid(cateid);
											UserContext.getInstance().setUploadCateIsChoose(currentCate.getIscheck());
											if (canShowPoint) {
												UserContext.getInstance().setUploadPoint(pointNumber);
											} else {
												UserContext.getInstance().setUploadPoint(0);
											}
											if(!currentCate.getIscheck()){
												currentCate.setIscheck(true);
												UserContext.getInstance().setCategories(cateList);
												xmlHelp.saveCateList(cateList);
											}
											setResult(RESULT_OK);
											MyBimp.clearAll();
											TuSdk.messageHub().dismissRightNow();
				    			    			mCache.clear();
				    			    			
				    			    			finish();
				    			    			overridePendingTransition(R.anim.alpha_out_null,R.anim.alpha_out);
												
										} else{
											dismissDialog(false,"种草失败...");
										}
									}
								}, TAG);

				    		
				    		}
				    			
					}else{
		    			// The image upload's error text becomes the error status shown to the
		    			// user.
		    			dismissDialog(false,err);
					}
			    		
				}
			},TAG);
    	}

        }
       
        
        
        
        /**
         * Wires the category row, send button, picture grid and add-tag button; it needs every
         * view that init looks up.
         */
        private void initOnclick(){

        	
        	//选择分类
        	chooseCateView.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View view) {
					Utils.inputColtrol(UploadMainActivity.this, InputMethodManager.HIDE_NOT_ALWAYS);
					ll_popup.startAnimation(AnimationUtils.loadAnimation(context,R.anim.activity_translate_in));
					pop.showAtLocation(parentView, Gravity.CENTER, 0, 0);
					
				}
			});
        	
        	
        	
             sendButton.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View view) {
					
                    // Disabled here to stop a second send while one is running; dismissDialog
                    // turns it back on.
                    sendButton.setClickable(false);
					TuSdk.messageHub().setStatus(UploadMainActivity.this, "正在种草..."+0+"/"+MyBimp.tempSelectBitmap.size());
					upload();
					
				}
			});
        	
            mGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> adapterView, View view, int i,
						long l) {
					
					Utils.inputColtrol(UploadMainActivity.this, InputMethodManager.HIDE_NOT_ALWAYS);
					
					// The grid's last cell, whose index equals the picture count, is the add cell.
					// With 3 pictures, positions 0 to 2 open the viewer at that picture and
					// position 3 opens PicSelectActivity with action "add".
					if (i == MyBimp.tempSelectBitmap.size()) {
						Intent intent = new Intent();
						intent.setClass(UploadMainActivity.this,PicSelectActivity.class);
						intent.putExtra("action", "add");
						startActivity(intent);
					} else {
						imageBrower(i);
					}
				}
			});
            
            // Adds a custom tag to the current category. A category must be chosen and the text
            // must fit within tagLengh bytes. The tag is saved through XmlHelp under cateId, so
            // initHotTags lists it for that category later.
            addTagButton.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View view) {
					if(cateId == null || cateId.equals("")){
						Toast.makeText(UploadMainActivity.this, "请先选择分类", Toast.LENGTH_SHORT).show();
						return;
					}
					
					
					
					final String newtag = addTagEdit.getText().toString().trim();
					

					
					// Length is counted in GB2312 bytes, where ASCII takes 1 byte and a Chinese
					// character takes 2. Ten Chinese characters (20 bytes) pass; eleven (22 bytes)
					// are rejected.
					int taglength = getTagLengh(newtag);
					if(taglength > tagLengh){
						Toast.makeText(UploadMainActivity.this, "标签字数不能超过"+tagLengh+"个字符哦~", Toast.LENGTH_SHORT).show();
						return;
					}
					
					if(newtag.equals("") || newtag == null){
						Toast.makeText(UploadMainActivity.this, "标签不能为空哦~", Toast.LENGTH_SHORT).show();
						return;
					}
					xmlHelp.saveTags(newtag , cateId);
					//键盘控制
					Utils.inputColtrol(context, InputMethodManager.HIDE_NOT_ALWAYS);
					
		    		final Tags tags = new Tags();
		    		tags.setName(newtag);
		    		tags.setIsdefault(false);
			    	// The view's tag "choose" marks a selected tag; null means unselected.
			    	final TextView textView = new TextView(UploadMainActivity.this);
			    	
			    	// A new tag starts selected (blue) only while fewer than tagNum are chosen;
			    	// otherwise it is added gray and unselected.
			    	if (chooseTags.size()<tagNum) {
			    		chooseTags.add(tags);
			    		textView.setTextColor(getResources().getColor(R.color.tag_blue));
			    		textView.setTag("choose");
					}else{
						textView.setTextColor(getResources().getColor(R.color.tag_gray));
					}
			    	
			    	textView.setText(newtag);
			    	textView.setGravity(Gravity.CENTER);
			    	textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
			    	textView.setPadding(25, 6, 25, 6);
			    	// Tapping toggles the tag. Selecting works only while chooseTags holds fewer
			    	// than tagNum entries; deselecting always works.
			    	textView.setOnClickListener(new OnClickListener() {
						@Override
						public void onClick(View view) {
							//判断是否选择
							if(textView.getTag()!=null && textView.getTag().toString().equals("choose" )){

								// Removes by equality, which for Tags without an equals override
								// means this exact object.
								chooseTags.remove(tags);
								textView.setTextColor(getResources().getColor(R.color.tag_gray));
								
								textView.setLayoutParams(lp);
								textView.setPadding(25, 6, 25, 6);
								textView.setGravity(Gravity.CENTER);
								textView .setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
								textView.setTag(null);
								
							}else if(chooseTags.size()<tagNum && textView.getTag()==null) {
								chooseTags.add(tags);
								textView.setTextColor(getResources().getColor(R.color.tag_blue));

								textView.setLayoutParams(lp);
								textView.setPadding(25, 6, 25, 6);
								textView.setGravity(Gravity.CENTER);
								textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
								
								textView.setTag("choose");
							}
							
							
						}
					});
			    	flowLayout.addView(textView,lp);

					addTagEdit.setText("");
				}
			});
         
				
		}
		
		/**
		 * Most tags that can be selected at once.
		 */
		private int tagNum = 7;
		/**
		 * Maximum tag length in GB2312 bytes, checked by getTagLengh.
		 */
		private int tagLengh = 20;

    	  /**
         * 获取字符长度
         */
		private int getTagLengh(String tag){
			int byteslength = 0;
			
	        if (!TextUtils.isEmpty(tag)) {
	            try {
	            	byteslength = tag.getBytes("GB2312").length;
	            } catch (UnsupportedEncodingException e) {
	                e.printStackTrace();
	            }
	        } 
	         
	        return byteslength;
		}
        
        /**
         * 打开图片浏览
         * 
         * @param position
         */
        protected void imageBrower(int position) {
        	
        	// Opens the picture viewer at the tapped index.
        	Intent intent = new Intent(this, ImagePagerActivity.class);
			intent.putExtra("iamge_action", 1);
			intent.putExtra("image_index",position);
			startActivity(intent);
			overridePendingTransition(R.anim.alpha_in_long, R.anim.alpha_out_null);
        }
        /**
         *添加默认标签
         * @param tags
         */
    
        private  void initTag(final List<Tags> tags){
        	flowLayout.removeAllViews();
        	chooseTags.clear();
        	for(int i = 0;i<tags.size();i++){
        		final int position = i;
        		final TextView textView = new TextView(this);
        		textView.setText(currentTags.get(i).getName());
        		textView.setGravity(Gravity.CENTER);
        		textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
        		textView.setTextColor(getResources().getColor(R.color.tag_gray));
        		textView.setPadding(25, 6, 25, 6);
        		textView.setOnClickListener(new OnClickListener() {
    				@Override
    				public void onClick(View view) {
    					//判断是否选择
    					if(textView.getTag()!=null && textView.getTag().toString().equals("choose" )){

    					chooseTags.remove(tags.get(position));
    					
    					if(tags.get(position).getIsdefault()){
    						textView.setTextColor(getResources().getColor(R.color.tag_gray));
    					}else{
    						textView.setTextColor(getResources().getColor(R.color.tag_gray));
    					}
    					textView.setLayoutParams(lp);
    					textView.setPadding(25, 6, 25, 6);
    					textView.setGravity(Gravity.CENTER);
    					textView .setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
    					textView.setTag(null);
    								
    					}else if(chooseTags.size()<tagNum && textView.getTag()==null){
    						// The tagNum cap applies across default and custom tags together,
    						// since both add to chooseTags.
    						chooseTags.add(tags.get(position));
    						
    						if(tags.get(position).getIsdefault()){
    							
        						textView.setTextColor(getResources().getColor(R.color.tag_pink));
        					}else{
            					textView.setTextColor(getResources().getColor(R.color.tag_blue));
        					}
    						
    						textView.setLayoutParams(lp);
    						textView.setPadding(25, 6, 25, 6);
    						textView.setGravity(Gravity.CENTER);
    						textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
    								
    						textView.setTag("choose");
    					}
    					
    					
    				}
    			});
        		flowLayout.addView(textView,lp);
        	
        	}
        }
        
        /**
         * Same exits as the top bar back button, with the cache also cleared on the way out.
         */
        @Override
		public void onBackPressed() {
			// 拦截返回键
			if (mainEdit.getText().toString().equals("") && MyBimp.tempSelectBitmap.size() <=0) {
				UserContext.getInstance().setUploadCateid("");
				setResult(4);
				MyBimp.clearAll();
				TuSdk.messageHub().dismissRightNow();
    			mCache.clear();
    			finish();
			} else {
				Utils.inputColtrol(this, InputMethodManager.HIDE_NOT_ALWAYS);
				MyDialog.showAlertView(this, 0,"有内容未发布,确认取消?", null, "取消", new String[]{"确认"}, new MyDialog.OnAlertViewClickListener() {
					@Override
					public void confirm(String result) {
						UserContext.getInstance().setUploadCateid("");
						setResult(4);
						MyBimp.clearAll();
						TuSdk.messageHub().dismissRightNow();
		    			mCache.clear();
						finish();
					}
					@Override
					public void cancel() {
					}
				});
			}

		}
        
      
	
		@Override
		protected void onRestart() {
			super.onRestart();
		}
		
		
	

	 

	  @Override
	  protected void onDestroy() {
	    super.onDestroy();
	    
	    // Closes the popup if it is still open so its window does not outlive the activity.
	    if(pop.isShowing()){
			pop.dismiss();
			ll_popup.clearAnimation();
		}
	  }
	 
    /**
     * 重新更新ui
     */
    @Override
    public void onResume() {
            super.onResume();
            // Refreshes the grid from the current picture list each time the screen returns to the
            // front, for example after PicSelectActivity closes.
            myGridAdapter.update();
            // Session tracking calls are paired: onResume here and onPause in onPause.
            MobclickAgent.onResume(this);
    }
    
    
    @Override
	public void onPause() {
	    super.onPause();
	    MobclickAgent.onPause(this);
	}
}
