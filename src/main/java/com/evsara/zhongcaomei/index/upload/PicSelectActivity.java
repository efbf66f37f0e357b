/*
 * Drives a photo picker: it shows the device's albums in a grid, lets the user check images, and
 * opens the TuSdk camera from the grid's first cell. Album data comes from an AlbumHelper scan, or
 * from the cached lists in MyBimp, and is handed to the adapters through the handler on the UI
 * thread. The selection limit (Config.limit and MyBimp's max) is fixed in onCreate from the
 * "action" extra. Selection state lives in MyBimp's static lists, which the adapters, the next
 * button and the editor callback all read and change. Camera captures and single-image edits both
 * go through openEditAdvanced, whose callback updates MyBimp and then opens UploadMainActivity or
 * returns a result.
 */
package com.evsara.zhongcaomei.index.upload;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.facebook.drawee.view.SimpleDraweeView;
import com.evsara.zhongcaomei.R;
import com.evsara.zhongcaomei.UserContext;
import com.evsara.zhongcaomei.index.upload.adapter.AlbumAdapter;
import com.evsara.zhongcaomei.index.upload.adapter.PicSelectAdapter;
import com.evsara.zhongcaomei.model.AlbumBean;
import com.evsara.zhongcaomei.model.ImageBean;
import com.evsara.zhongcaomei.mywidget.album.tools.AlbumHelper;
import com.evsara.zhongcaomei.mywidget.album.tools.Config;
import com.evsara.zhongcaomei.mywidget.camera_tusdk.BaseCameraFragment;
import com.evsara.zhongcaomei.utils.ACache;
import com.evsara.zhongcaomei.utils.InterfaceUri;
import com.evsara.zhongcaomei.utils.MyBimp;
import com.evsara.zhongcaomei.utils.Utils;
import com.evsara.zhongcaomei.utils.base.BaseActivity;
import com.evsara.zhongcaomei.utils.readystatesoftware.SystemBarTintManager;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.lasque.tusdk.TuSdkGeeV1;
import org.lasque.tusdk.core.TuSdkResult;
import org.lasque.tusdk.core.utils.hardware.CameraHelper;
import org.lasque.tusdk.core.utils.sqllite.ImageSqlInfo;
import org.lasque.tusdk.impl.activity.TuFragment;
import org.lasque.tusdk.impl.components.TuEditComponent;
import org.lasque.tusdk.impl.components.camera.TuCameraFragment;
import org.lasque.tusdk.impl.components.camera.TuCameraOption;
import org.lasque.tusdk.modules.components.TuSdkComponent;
import org.lasque.tusdk.modules.components.TuSdkHelperComponent;

/**
 * 选择图片
 */
public class PicSelectActivity extends BaseActivity implements AdapterView.OnItemClickListener, TuCameraFragment.TuCameraFragmentDelegate {

    static final int SCAN_OK = 4097;
    PopupWindow popWindow;
    TextView album;
    GridView gridView;
    PicSelectAdapter adapter; // 自定义的适配器
    List<AlbumBean> mAlbumBean;
    String dirPath;// 文件路径
    String fileName;// 文件名称
    int height = 0;
    private boolean fistload = true;
    private Context context;
    private View parentView;
    private TextView nextButton;
    private static final int PHOTO_PRE = 1001;
    private String action = "pick";
    private static final int PHOTO_GRAPH = 1;// 拍照
    /**
     * Cached count of checked images: notifyChecked refreshes it and getImageSelectedCount hands
     * it back to the grid adapter.
     */
    int selected = 0;
    /**
     * Tells the editor callback whether its result came from the camera (append a new image) or
     * from editing the single selected image (replace it in place).
     */
    private boolean istakePhoto = false;
    /**
     * In "user" mode the limit becomes 8 minus this value. For example, num = 3 leaves room for 5
     * more images. When the extra is absent the default of 8 gives a limit of 0.
     */
    private int num = 0;//用户的上传数
    private int mwidth;
    private int mheight;
    private SimpleDraweeView topBg;
    private View header;
    private TextView topMask;
    private ACache mCache;
    private int statusBarHeight;
    static boolean isOpened = false;

    /**
     * A new helper is created in takePhoto and in editPhoto; openEditAdvanced reads its activity()
     * when no fragment is given, so one of those two must run first.
     */
    public TuSdkHelperComponent componentHelper;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context = this;
        mCache = ACache.get(this);
        // The whole ACache store is emptied every time this screen is created.
        mCache.clear();
        mwidth = UserContext.getInstance().getWidth();
        mheight = UserContext.getInstance().getHeight();
        Intent intent = getIntent();
        // A missing or empty "action" extra keeps the default "pick".
        if (intent != null && intent.getStringExtra("action") != null
                && !intent.getStringExtra("action").equals("")) {
            action = intent.getStringExtra("action");
        }
        if (action.equals("user")) {
            // Config.limit and MyBimp's max are set together so that the grid and the camera cell
            // enforce the same cap.
            num = intent.getIntExtra("num", 8);
            MyBimp.setMax(8 - num);

            Config.setLimit(8 - num);
        } else {
            num = 0;
            Config.setLimit(9);
            MyBimp.setMax(9);
        }
        parentView = getLayoutInflater().inflate(R.layout.the_picture_selection, null);
        topBg = (SimpleDraweeView) parentView.findViewById(R.id.picselect_bg);
        header = parentView.findViewById(R.id.topbanner);
        topMask = (TextView) parentView.findViewById(R.id.picselect_mask);
        gridView = (GridView) parentView.findViewById(R.id.child_grid);
        statusBarHeight = UserContext.getInstance().getStatusHeight();
        // The translucent status bar is used only when the platform supports it and a positive
        // status height is known; otherwise the layout's own positions stay in place.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT && statusBarHeight > 0) {
            //沉浸状态栏
            Window window = getWindow();
            window.setFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS, WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            SystemBarTintManager tintManager = new SystemBarTintManager(this);
            tintManager.setStatusBarTintEnabled(true);
            tintManager.setTintColor(getResources().getColor(R.color.whiteempty));//状态栏无背景
            //顶部栏
            FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, Utils.dip2px(context, 48));
            lp.setMargins(0, statusBarHeight, 0, 0);
            header.setLayoutParams(lp);
            //背景图
            FrameLayout.LayoutParams lp1 = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, Utils.dip2px(context, 48) + statusBarHeight);
            topBg.setLayoutParams(lp1);
            topMask.setLayoutParams(lp1);
            //表格
            FrameLayout.LayoutParams lp2 = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            // The grid starts under both the status bar and the 48dp header. For example, a 24px
            // status bar plus 144px for 48dp at 3x density gives a 168px top margin.
            lp2.setMargins(0, Utils.dip2px(context, 48) + statusBarHeight, 0, 0);
            gridView.setLayoutParams(lp2);
        }
        setContentView(parentView);
        album = (TextView) findViewById(R.id.album);
        nextButton = (TextView) findViewById(R.id.next);
        album.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Shows the album popup at the bottom and dims the window to 0.3 alpha. If the
                // popup was never built (no albums), the click does nothing, because the dismiss
                // branch also checks for null.
                if (!isOpened && popWindow != null) {
                    WindowManager.LayoutParams params = getWindow().getAttributes();
                    params.alpha = 0.3f; //设置透明度
                    getWindow().setAttributes(params);
                    popWindow.showAtLocation(parentView, Gravity.BOTTOM, 0, 0);
                } else {
                    if (null != popWindow) {
                        popWindow.dismiss();
                    }
                }
            }
        });
        // Each cell is a quarter of the screen width after 50px is set aside. For example, a width
        // of 1080 gives (1080 - 50) / 4 = 257px.
        adapter = new PicSelectAdapter(this, gridView, (mwidth - 50) / 4, onImageSelectedCountListener);
        if (action.equals("user")) {
            adapter.setAction(action, num);
        }
        gridView.setAdapter(adapter);
        adapter.setOnImageSelectedListener(onImageSelectedListener);
        // A non-empty MyBimp.AblumBitmap from an earlier visit skips the rescan; message 2 reuses
        // it along with MyBimp.AblumAll.
        if (MyBimp.AblumBitmap.size() == 0) {
            showPic();
        } else {
            Message msg = handler.obtainMessage();
            msg.what = 2;
            msg.obj = MyBimp.AblumBitmap;
            msg.sendToTarget();
        }
        gridView.setOnItemClickListener(this);
        initOnclick();
        initBg();
    }

    //获取全部图片
    private List<ImageBean> getAllBean() {
        // Joins every album's image list into one list, but drops the first entry of each album.
        // num holds the list size just before the album's images are appended, so index num is
        // that album's first image. For example, albums of 3 and 4 images give sizes 3→2, then
        // 6→5.
        List<ImageBean> newbeans = new ArrayList<ImageBean>();
        int num = 0;
        int len = mAlbumBean.size();
        for (int i = 0; i < len; i++) {
            newbeans.addAll(mAlbumBean.get(i).sets);
            // An album with an empty set leaves num equal to the size, so nothing is removed for
            // it.
            if (newbeans.size() > 0 && num < newbeans.size()) {
                newbeans.remove(num);
            }
            if (i < len - 1) {
                num = newbeans.size();
            }
        }
        return newbeans;
    }

    public void initBg(){

        if(context!=null && UserContext.getInstance().getCurrentUser()!=null){
            String headerurl = UserContext.getInstance().getCurrentUser().getBackground();
            // When the user has a background, the remote image is loaded with a blur whose height
            // covers the header (50dp plus the status bar). Otherwise, or with no logged-in user,
            // a fixed local image URI is used.
            if(TextUtils.isEmpty(headerurl)){
                topBg.setImageURI(Uri.parse(InterfaceUri.schemeUri+"2130903315"));
            }else{
                topBg.setImageURI(Uri.parse(InterfaceUri.QINIUSERVER+headerurl+ InterfaceUri.QINIUBLUR(10, 15, Utils.dip2px(context, 50)+statusBarHeight)));
            }
        }else{
            topBg.setImageURI(Uri.parse(InterfaceUri.schemeUri+"2130903315"));
        }
    }

    //调用相册popwindow
    private PopupWindow showPopWindow() {

        final View view = LayoutInflater.from(this).inflate(R.layout.list_dir,
                null);
        // The height stops the popup at the bottom edge of the 48dp header under the status bar,
        // so the header stays visible.
        final PopupWindow mPopupWindow = new PopupWindow(view,
                ViewGroup.LayoutParams.MATCH_PARENT, mheight - statusBarHeight - Utils.dip2px(this, 48), true);
        // A background drawable is set together with outside touchability so that a tap outside
        // the popup closes it.
        mPopupWindow.setOutsideTouchable(true);
        mPopupWindow.setBackgroundDrawable(new BitmapDrawable());
        //动画效果 从底部弹入
        mPopupWindow.setAnimationStyle(R.style.PopupAnimation1);
        ListView listView = (ListView) view.findViewById(R.id.id_list_dir);

        AlbumAdapter albumAdapter = new AlbumAdapter(this,
                (mwidth - 50) / 4, listView);
        listView.setAdapter(albumAdapter);
        albumAdapter.setData(mAlbumBean);
        mPopupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {

            @Override
            public void onDismiss() {

                // Undoes the 0.3 dimming applied when the popup was shown.
                WindowManager.LayoutParams params = getWindow().getAttributes();
                params.alpha = 1f; //设置透明度
                getWindow().setAttributes(params);
            }
        });

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Shows only the chosen album's images in the grid and puts its folder name on the
                // label.
                AlbumBean b = (AlbumBean) parent.getItemAtPosition(position);
                adapter.setImageBeans(b.sets);
                album.setText(b.folderName);
                mPopupWindow.dismiss();
            }
        });
        return mPopupWindow;
    }

    private void initOnclick() {

        nextButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                // The branch depends on the number of selected images. None shows a toast. Exactly
                // one that is not isLarge goes to the editor. Any other case continues without
                // editing.
                int len = MyBimp.tempSelectBitmap.size();
                if (len>0) {
                    if(len == 1 && !MyBimp.tempSelectBitmap.get(0).isLarge){//编辑
                        editPhoto();

                    }else{
                        Intent intent = new Intent();
                        intent.setClass(PicSelectActivity.this, UploadMainActivity.class);
                        // In "pick" mode UploadMainActivity is started and this screen closes.
                        // Every other action returns RESULT_OK to the caller with the same intent.
                        if (action.equals("pick")) {
                            startActivityForResult(intent, 1002);
                            finish();
                        } else if (action.equals("user")) {
                            setResult(RESULT_OK, intent);
                            finish();
                        } else {
                            setResult(RESULT_OK, intent);
                            finish();
                        }
                    }
                } else {
                    Toast.makeText(PicSelectActivity.this, "至少选择一张图片或者拍照", Toast.LENGTH_SHORT).show();
                }

            }
        });
    }
    private void takePhoto(){
        // The flag is set before the camera check, so an unsupported device returns with it still
        // true until the next edit or editor result clears it.
        istakePhoto = true;
        if(CameraHelper.showAlertIfNotSupportCamera(this)) return;
        TuCameraOption option = new TuCameraOption();
        option.setComponentClazz(BaseCameraFragment.class);
        option.setRootViewLayoutId(BaseCameraFragment.getLayoutId());
        option.setSaveToAlbum(true);//自动保存相册
        option.setEnableFilters(true);//滤镜
        option.setGroupFilterCellWidthDP(60);
        option.setFilterBarHeightDP(60);
        option.setFilterTableCellLayoutId(R.layout.demo_extend_camera_base_filter_item_cell);
        String[] names = new String[]{"SkinNature", "SkinPink", "SkinJelly", "SkinNoir", "SkinRuddy", "SkinPowder", "SkinSugar"};
        option.setFilterGroup(Arrays.asList(names));
        option.setAutoSelectGroupDefaultFilter(true);
        option.setRatioType(1);
        option.setEnableLongTouchCapture(true);

        // Registering this activity as the delegate sends captures to onTuCameraFragmentCaptured.
        TuCameraFragment fragment = option.fragment();
        fragment.setDelegate(this);
        // 显示控制器
        componentHelper = new TuSdkHelperComponent(this);
        componentHelper.presentModalNavigationActivity(fragment, true);

    }
    @Override
    public void onTuCameraFragmentCaptured(TuCameraFragment tuCameraFragment, TuSdkResult tuSdkResult) {
        // The camera is closed before the editor opens. lastFragment is null, so the editor is
        // hosted by componentHelper.activity().
        tuCameraFragment.dismissActivity();
        openEditAdvanced(tuSdkResult, null, null);
    }

    @Override
    public boolean onTuCameraFragmentCapturedAsync(TuCameraFragment tuCameraFragment, TuSdkResult tuSdkResult) {
        return false;
    }

    @Override
    public void onTuAlbumDemand(TuCameraFragment tuCameraFragment) {

    }

    @Override
    public void onComponentError(TuFragment tuFragment, TuSdkResult tuSdkResult, Error error) {

    }

    private void editPhoto(){
        istakePhoto = false;
        // Only the next button calls this, and only when exactly one image is selected, so index 0
        // is that image.
        componentHelper = new TuSdkHelperComponent(this);
        TuSdkResult result = new TuSdkResult();
        ImageSqlInfo info = new ImageSqlInfo();
        ImageBean picture = MyBimp.tempSelectBitmap.get(0);
        if(picture != null){
            info.path = picture.path;
            // The image's rotation is passed as the orientation so that the editor displays the
            // photo upright.
            info.orientation = picture.rotation;
            result.imageSqlInfo = info;
            result.image = picture.getBitmapLocal();
            openEditAdvanced(result, null, null);
        }
    }
    private void openEditAdvanced(TuSdkResult result, Error error, TuFragment lastFragment) {
        // A missing result or an error means no editor opens and the picker stays as it is.
        if (result == null || error != null) return;
        TuSdkComponent.TuSdkComponentDelegate delegate = new TuSdkComponent.TuSdkComponentDelegate() {
            @Override
            public void onComponentFinished(TuSdkResult result, Error error, TuFragment lastFragment) {
                if (result == null || error != null) return;
                // A single selection outside camera mode means the user edited an existing pick.
                // Its bitmap is swapped and marked edited, so no new entry is created.
                if (MyBimp.tempSelectBitmap != null && MyBimp.tempSelectBitmap.size() == 1 && !istakePhoto) {//编辑选择的
                    MyBimp.tempSelectBitmap.get(0).isedit = true;
                    MyBimp.tempSelectBitmap.get(0).setBitmap(result.image);
                } else {
                    ImageBean imageBean = new ImageBean();
                    imageBean.setBitmap(result.image);
                    // Camera shots have no file in the album scan, so the current time is used as
                    // the path and display name.
                    imageBean.path = "" + System.currentTimeMillis();
                    imageBean.displayName = "" + System.currentTimeMillis();
                    imageBean.rotation = 0;
                    imageBean.isChecked = true;
                    imageBean.isedit = true;
                    // The new image goes at the end of the grid list. For example, with 11 entries
                    // (the camera cell plus 10 photos) it gets position 12.
                    imageBean.position = MyBimp.AblumBitmap.size() + 1;
                    MyBimp.AblumBitmap.add(imageBean);
                    MyBimp.tempSelectBitmap.add(imageBean);
                }
                Intent intent = new Intent();
                intent.setClass(PicSelectActivity.this, UploadMainActivity.class);
                // The flag is reset before leaving, so a later edit is not treated as a capture.
                istakePhoto = false;
                if (action.equals("pick")) {
                    startActivityForResult(intent, 1002);
                    finish();
                } else {
                    setResult(RESULT_OK, intent);
                    finish();
                }
            }
        };

        TuEditComponent component = null;
        // The editor is hosted by the last fragment when there is one, and otherwise by the
        // helper's activity.
        if (lastFragment == null) {
            component = TuSdkGeeV1.editCommponent(componentHelper.activity(), delegate);
        } else {
            component = TuSdkGeeV1.editCommponent(lastFragment, delegate);
        }
        // Edited images are not written to the album again; the camera flow saves only the
        // original capture.
        component.componentOption().editEntryOption().setSaveToAlbum(false);
        component.setImage(result.image)
                .setImageSqlInfo(result.imageSqlInfo)
                .setTempFilePath(result.imageFile)
                .setAutoDismissWhenCompleted(true).showComponent();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only result code 4 is handled: this screen then reports RESULT_OK and closes. Other
        // results are ignored.
        if (resultCode == 4) {
            setResult(RESULT_OK);
            finish();
        }
    }

    private void showPic() {
        AlbumHelper.newInstance(PicSelectActivity.this).getFolders(
                new AlbumHelper.onFoldersLoadListener() {
                    @Override
                    public void onLoadComplete(List<AlbumBean> result) {
                        // The scan result is posted as message 3, so the lists and the adapter are
                        // changed on the handler's thread, which is the UI thread that created
                        // this activity.
                        Message msg = handler.obtainMessage();
                        msg.what = 3;
                        msg.obj = result;
                        msg.sendToTarget();
                    }
                });
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position,
                            long id) {
        // Position 0 is the blank placeholder that message 3 puts at the start of AblumBitmap, and
        // it acts as the camera cell. Other positions are not handled here.
        if (position == 0) {//拍照
            // Once the selection already meets the limit, the camera is not opened, so a capture
            // can never push the count past Config.limit.
            if (MyBimp.tempSelectBitmap.size() >= Config.limit) {
                Toast.makeText(PicSelectActivity.this, "最多选择" + Config.limit + "张图片", Toast.LENGTH_SHORT).show();
                return;
            }
            takePhoto();
        }

    }

    public static final String IMAGES = "images";

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Pressing back is the only exit here that calls clearAll. The next and editor exits leave
        // MyBimp's lists filled, so a later onCreate with a non-empty AblumBitmap reuses them
        // through message 2.
        MyBimp.clearAll();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    // 得到选图数
    private int getSelectedCount() {
        int ret = 0;
        // Counts checked images across every album in mAlbumBean. Camera shots, which are added
        // only to AblumBitmap, are not counted.
        for (AlbumBean albumBean : mAlbumBean) {
            for (ImageBean image : albumBean.sets) {
                if (image.isChecked) {
                    ret++;
                }
            }
        }

        return ret;
    }

    //获取所有选中图片
    private List<ImageBean> getSelectedItem() {
        List<ImageBean> result = new ArrayList<ImageBean>();
        int count = 0;
        // Walks AblumBitmap in grid order and stops once Config.limit checked images have been
        // collected. For example, with a limit of 9 it returns as soon as the ninth is found.
        for (ImageBean image : MyBimp.AblumBitmap) {
            if (image.isChecked) {
                result.add(image);
                count++;
            }
            if (count == Config.limit) {
                return result;
            }
        }
        return result;
    }

    OnImageSelectedCountListener onImageSelectedCountListener = new OnImageSelectedCountListener() {
        @Override
        public int getImageSelectedCount() {
            // Returns the cached value, not a fresh count, so it is only as current as the last
            // notifyChecked call.
            return selected;
        }
    };

    OnImageSelectedListener onImageSelectedListener = new OnImageSelectedListener() {
        @Override
        public void notifyChecked() {
            selected = getSelectedCount();
        }
    };

    public interface OnImageSelectedCountListener {
        int getImageSelectedCount();
    }

    public interface OnImageSelectedListener {
        void notifyChecked();
    }

    /**
     * Both messages must run on the UI thread because they replace adapter data and build the
     * popup.
     */
    Handler handler = new Handler() {
        public void handleMessage(Message msg) {

            super.handleMessage(msg);
            switch (msg.what) {

                case 2:// 已有缓存 直接取AblumBitmap
                    // Message 2 rebuilds the grid and the popup only from MyBimp's cached lists,
                    // with no rescan.
                    adapter.setImageBeans(MyBimp.AblumBitmap);//得到所有的单个图片集 ImageBean
                    mAlbumBean = MyBimp.AblumAll;//得到所有的相册集合ablumBean
                    popWindow = showPopWindow();
                    break;
                case 3:// 相册列表的扫描结果
                    /**
                     * 将扫描结果放到mAlbumBean中
                     */

                    mAlbumBean = (List<AlbumBean>) msg.obj;
                    // The scan result must be an ArrayList, because the cast would fail for any
                    // other List.
                    MyBimp.AblumAll = (ArrayList<AlbumBean>) mAlbumBean;
                    MyBimp.AblumBitmap.clear();
                    // A blank ImageBean goes first so that grid position 0 stays the camera cell
                    // ahead of the real images.
                    MyBimp.AblumBitmap.add(new ImageBean());
                    MyBimp.AblumBitmap.addAll(getAllBean());
                    if (MyBimp.AblumBitmap != null && MyBimp.AblumBitmap.size() != 0) {
                        adapter.setImageBeans(MyBimp.AblumBitmap);
                    } else {
                        MyBimp.AblumBitmap = new ArrayList<>();
                        adapter.setImageBeans(MyBimp.AblumBitmap);
                    }

                    // With no albums the popup is never built, so popWindow stays null and the
                    // album button has no effect.
                    if (mAlbumBean == null || mAlbumBean.size() == 0) {
                        return;
                    }
                    popWindow = showPopWindow();
                    break;
            }
        }
    };

    @Override
    protected void onRestart() {
        // Refreshes the grid when the activity comes back, so images added to AblumBitmap while it
        // was stopped appear.
        adapter.setImageBeans(MyBimp.AblumBitmap);
        super.onRestart();
    }

    @Override
    public void onResume() {
        super.onResume();
        // The Umeng onResume and onPause calls are paired so that session time is measured between
        // them.
        MobclickAgent.onResume(this);       //统计时长
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }
}
