/*
 * Lists the user's cabinets as pages of a ViewPager, and each page is a ScrollLayout grid of 3
 * columns by 4 rows holding that cabinet's figures from DatabaseManager. initView rebuilds every
 * page, deletes empty cabinets whose orderid is not 0, draws indicator dots, and returns to page
 * changePage. A grid's listener starts edit mode and collects deleted fids. Confirm writes the
 * deletions and the new order of the current page, then rebuilds through the handler. Cancel, or
 * accepting the back dialog, drops the edits and rebuilds from the database. isedit, ischange,
 * changePage, currentScrollLayout and deleteList are shared by all these paths.
 */
package com.evsara.zhongcaomei.figure;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Parcelable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.evsara.zhongcaomei.MyApplication;
import com.evsara.zhongcaomei.R;
import com.evsara.zhongcaomei.figure.sqlite.DatabaseManager;
import com.evsara.zhongcaomei.model.Cabinet;
import com.evsara.zhongcaomei.model.Figure;
import com.evsara.zhongcaomei.mywidget.FigrueViewPage;
import com.evsara.zhongcaomei.mywidget.MyDialog;
import com.evsara.zhongcaomei.mywidget.draggridview.adpter.ScrollAdapter;
import com.evsara.zhongcaomei.mywidget.draggridview.ui.ScrollLayout;
import com.evsara.zhongcaomei.utils.Utils;
import com.evsara.zhongcaomei.utils.base.BaseActivity;
import com.evsara.zhongcaomei.utils.filetool.XmlHelp;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import org.lasque.tusdk.core.TuSdk;

public class PanoramaMyListActivity extends BaseActivity {

    /**
     * The receiver listens for these actions while the activity is between onStart and onStop.
     */
    public static final String ACTION_DOWNLOAD_PROGRESS = "my_download_progress";
    public static final String ACTION_DOWNLOAD_SUCCESS = "my_download_success";
    public static final String ACTION_DOWNLOAD_FAIL = "my_download_fail";

    private View parentView;
    private Context context;
    private Context mContext;
    private ImageView yindaoView;
    /**
     * Height applied to every grid; it is computed once in init.
     */
    private LinearLayout.LayoutParams params;

    //多行布局
    private FigrueViewPage viewPager;
    private TextView cancelView;
    private TextView confirmButton;
    private TextView downView;
    private ImageView backView;
    /**
     * Index i here matches page i of the pager and cabinets.get(i); initView rebuilds all three
     * lists together.
     */
    private List<ScrollLayout> scrollLayouts = new ArrayList<>();
    //获取当前页
    private ScrollLayout currentScrollLayout;
    //是否编辑状态
    private boolean isedit = false;

    private LinearLayout mGroup;
    /**
     * 存放所有的物件
     */
    private HashMap<Integer, List<Figure>> figureMap = new HashMap<>();
    /**
     * 获取所有倩柜
     */
    private List<Cabinet> cabinets = new ArrayList<>();

    private MyDownReceiver receiver;
    /**
     * Page restored after each rebuild and the index of the cabinet that confirm saves; onEdit,
     * onDelete and onPageSelected update it.
     */
    private int changePage = 0;
    /**
     * Fids removed in edit mode; nothing is deleted from the database until confirm, and confirm,
     * cancel and the back dialog clear it.
     */
    private List<Integer> deleteList = new ArrayList<>();
    /**
     * Set by onEdit and onDelete; back uses it to decide between asking and finishing, and handler
     * message 1 and the back dialog reset it.
     */
    private boolean ischange = false;
    private boolean isfirst = true;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context = this;
        MyApplication app = (MyApplication) getApplication();
        app.addActivity(this);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        mContext = this;
        parentView = getLayoutInflater().inflate(R.layout.panorama_list_main, null);
        // Content is set before init because init finds its views in parentView and the window
        // feature must be requested before content is added.
        setContentView(parentView);
        init();
        initOnclick();
        receiver = new MyDownReceiver();
    }

    private void init() {
        viewPager = (FigrueViewPage) parentView.findViewById(R.id.panorama_list_vPager);
        yindaoView = (ImageView) parentView.findViewById(R.id.panorama_list_yindao);
        mGroup = (LinearLayout)parentView.findViewById(R.id.viewGroup);

        // The guide image is shown only while XmlHelp reports the figure screen as first shown;
        // tapping it opens FigureYindaoActivity.
        if (XmlHelp.getInstance(mContext).isFigureFirst()) {

            yindaoView.setVisibility(View.VISIBLE);
            yindaoView.setImageResource(R.mipmap.figure_yindao_800);

        } else {
            yindaoView.setVisibility(View.GONE);
        }

        downView = (TextView) parentView.findViewById(R.id.panorama_header_download);
        backView = (ImageView) parentView.findViewById(R.id.panorama_header_edit);
        cancelView = (TextView) parentView.findViewById(R.id.panorama_header_cancel);
        confirmButton = (TextView) parentView.findViewById(R.id.panorama_header_delete);

        int[] wh = XmlHelp.getInstance(context).getScreenSize();
        int z = Utils.dip2px(this,70);
        int m = wh[1]-z;
        // Grid height is wh[1] minus 70 dp minus wh[2]; for example, with wh[1] = 1920, dip2px
        // giving 210 and wh[2] = 75, m = 1710 and hei = 1635.
        int hei = m-wh[2];
        params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, hei);

        firstShow();
    }

    private ImageView[] indicators = null;
    /**
     * Rebuilds every page from the database. It runs on first show, after cancel, after a download
     * finished outside edit mode or a download-screen result, and from the handler after confirm.
     * Pages and the adapter are recreated each time, so it is not run while editing.
     */
    private void initView() {

        figureMap.clear();
        scrollLayouts.clear();

        // The list is replaced by a fresh database read on the next line.
        cabinets.clear();
        cabinets = DatabaseManager.getInstance(mContext).getAllCabinetList();

        List<View> viewList = new ArrayList<>();
        scrollLayouts = new ArrayList<>();
        // An iterator is used so cabinets can be removed while looping without a
        // ConcurrentModificationException.
        Iterator<Cabinet> iterator = cabinets.iterator();
        while (iterator.hasNext()){
            Cabinet cabinet = iterator.next();
            // A cabinet with orderid 0 is kept even when empty. For example, cabinets with
            // orderids 0, 1 and 2 holding 3, 0 and 5 figures, with changePage 2: the middle one is
            // deleted and changePage becomes 1, so the third cabinet's page stays selected.
            if (cabinet.getFigureNum() == 0&&cabinet.getOrderid()!=0){
                DatabaseManager.getInstance(mContext).deleteCabinet(String.valueOf(cabinet.getId()));
                iterator.remove();
                if (changePage>0) changePage--;
            }
        }

        int imageCount = cabinets.size();
        if (cabinets != null && cabinets.size() > 0) {

            // Dots are built only for two or more pages; a single page hides the group with
            // INVISIBLE, which keeps its space in the layout.
            if (cabinets.size() > 1) {
                mGroup.removeAllViews();
                mGroup.setVisibility(View.VISIBLE);

                indicators = new ImageView[cabinets.size()];
                int margin = Utils.dip2px(mContext ,6);
                for (int i = 0; i < imageCount; i++) {
                    ImageView mImageView = new ImageView(mContext);
                    LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                    mImageView.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
                    lp.setMargins(margin ,0 ,margin ,0);
                    mImageView.setLayoutParams(lp);
                    indicators[i] = mImageView;
                    // Dot 0 starts selected, and setIndicator moves the highlight when a page is
                    // selected.
                    if (i == 0) {
                        indicators[i].setBackgroundResource(R.mipmap.yuanquanxuanzhong);
                    } else {
                        indicators[i].setBackgroundResource(R.mipmap.yuanquanweixuanzhong);
                    }
                    mGroup.addView(indicators[i]);
                }

            }else{
                mGroup.setVisibility(View.INVISIBLE);
            }
            final int len = cabinets.size();
            for (int i = 0; i < len; i++) {
                List<Figure> figures = DatabaseManager.getInstance(mContext).getFigureByCid(cabinets.get(i).getId());
                figureMap.put(i, figures);
                //初始化多个viewpage
                final View view = getLayoutInflater().inflate(R.layout.item_panorama_list_vpage, null);
                //每个view初始化scrollayout
                ScrollLayout gridView = (ScrollLayout) view.findViewById(R.id.item_panorama_list_gridView);
                gridView.setLayoutParams(params);
                gridView.setFigures(figures);
                // The grid reports this index back as page in its listener, which is how
                // changePage follows the edited page.
                gridView.setCurrentPage(i);
                ScrollAdapter scrollAdapter = new ScrollAdapter(PanoramaMyListActivity.this, figures);
                gridView.setSaAdapter(scrollAdapter);
                gridView.setColCount(3);
                gridView.setRowCount(4);
                gridView.refreView();
                loadBackground(gridView, 0);
                //编辑模式
                gridView.setOnEditModeListener(new ScrollLayout.OnEditModeListener() {
                    @Override
                    public void onEdit(int page) {

                        // Entering edit mode swaps the header to cancel and confirm. isedit also
                        // stops download broadcasts from rebuilding the pages and makes back ask
                        // before discarding.
                        ischange = true;
                        backView.setVisibility(View.GONE);
                        downView.setVisibility(View.GONE);
                        cancelView.setVisibility(View.VISIBLE);
                        confirmButton.setVisibility(View.VISIBLE);
                        isedit = true;
                        viewPager.setIsIntercept(true);
                        changePage = page;

                    }

                    @Override
                    public void onDelete(int fid, int page) {
                        // Only records the fid; the grid's own list is what confirm later saves as
                        // the order.
                        ischange = true;
                        deleteList.add(fid);
                        changePage = page;
                    }
                });
                scrollLayouts.add(gridView);
                viewList.add(view);
            }
        }

        // A new adapter is made each time, so any page views from the earlier build are dropped.
        MyPagerAdapter myPagerAdapter = new MyPagerAdapter();
        myPagerAdapter.setmListViews(viewList);
        viewPager.setAdapter(myPagerAdapter);
        viewPager.setCurrentItem(changePage);
        // changePage has to be a valid index here because the page list was just rebuilt; the
        // listener is attached after the page is restored.
        currentScrollLayout = scrollLayouts.get(changePage);
        viewPager.setScrollLayout(currentScrollLayout);
        viewPager.setOnPageChangeListener(new MyOnPageChangeListener());
    }

    private void loadBackground(final ScrollLayout scrollLayout, final int page) {
        BitmapFactory.Options opts = new BitmapFactory.Options();
        // A sample size of 2 decodes at half width and half height, a quarter of the pixels; a
        // 1000x800 image becomes 500x400.
        opts.inSampleSize = 2;
        scrollLayout.setBackGroud(BitmapFactory.decodeResource(getResources(), R.mipmap.guizi, opts));
    }

    private void initOnclick() {
        yindaoView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                yindaoView.setVisibility(View.GONE);
                Intent intent = new Intent();
                intent.putExtra("type", 1);
                intent.setClass(context, FigureYindaoActivity.class);
                startActivity(intent);
                overridePendingTransition(R.anim.alpha_in, R.anim.alpha_out_null);
            }
        });

        downView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                intent.setClass(PanoramaMyListActivity.this, PanoramaDownListActivity.class);
                // Request 1001 comes back to onActivityResult, where result code 1 rebuilds the
                // pages.
                startActivityForResult(intent, 1001);
            }
        });

        backView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        confirmButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //判断是否刷新完成
                if (currentScrollLayout.isScrollFinish()) {
                    cancelView.setVisibility(View.GONE);
                    confirmButton.setVisibility(View.GONE);
                    backView.setVisibility(View.VISIBLE);
                    downView.setVisibility(View.VISIBLE);

                    //遍历修改数据库顺序
                    List<Figure>figures = currentScrollLayout.getSaAdapter().getmList();
                    Cabinet cabinet = cabinets.get(changePage);


                    // The status message stays up until the update callback dismisses it.
                    TuSdk.messageHub().setStatus(context, "请稍后");
                    DatabaseManager.getInstance(context).updateFigure(deleteList, figures, cabinet, new DatabaseManager.OnupdateListener() {
                        @Override
                        public void done(boolean succes) {
                            //恢复状态
                            isedit = false;
                            viewPager.setIsIntercept(false);
                            currentScrollLayout.showEdit(false);
                            deleteList.clear();
                            // The rebuild goes through the handler, which was created with the
                            // activity, so initView and the ischange reset run there whatever
                            // thread calls done.
                            Message message = handler.obtainMessage();
                            message.what = 1;
                            handler.sendMessage(message);
                            TuSdk.messageHub().dismissRightNow();
                        }
                    });


                }
            }
        });

        cancelView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Nothing was written to the database, so the rebuild in initView brings back the
                // stored figures and order.
                cancelView.setVisibility(View.GONE);
                confirmButton.setVisibility(View.GONE);
                backView.setVisibility(View.VISIBLE);
                downView.setVisibility(View.VISIBLE);
                //恢复状态
                isedit = false;
                viewPager.setIsIntercept(false);
                currentScrollLayout.showEdit(false);
                deleteList.clear();

                initView();
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode) {
            case 1001://下载界面返回
                if (resultCode == 1) {
                    initView();
                }
                break;
            default:
                break;
        }
    }

    /**
     * what 1 rebuilds after confirm and clears ischange; what 2 only rebuilds.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 1:
                    initView();
                    ischange = false;
                    break;
                case 2:
                    initView();
            }
        }
    };


    public class MyPagerAdapter extends PagerAdapter {

        public List<View> mListViews;

        public void setmListViews(List<View> mListViews) {
            this.mListViews = mListViews;
            notifyDataSetChanged();
        }

        @Override
        public void destroyItem(View arg0, int arg1, Object arg2) {
            ((ViewPager) arg0).removeView(mListViews.get(arg1));
        }

        @Override
        public void finishUpdate(View arg0) {
        }

        @Override
        public int getCount() {
            return mListViews.size();
        }

        @Override
        public Object instantiateItem(View arg0, int arg1) {
            ((ViewPager) arg0).addView(mListViews.get(arg1), 0);
            return mListViews.get(arg1);
        }

        @Override
        public boolean isViewFromObject(View arg0, Object arg1) {
            // Matches by identity, because instantiateItem returns the page view itself as the
            // key.
            return arg0 == arg1;
        }

        @Override
        public void restoreState(Parcelable arg0, ClassLoader arg1) {
        }

        @Override
        public Parcelable saveState() {
            // Returns null, so the pager saves no adapter state.
            return null;
        }

        @Override
        public void startUpdate(View arg0) {
        }

    }

    public class MyOnPageChangeListener implements ViewPager.OnPageChangeListener {
        @Override
        public void onPageScrolled(int i, float v, int i1) {


        }

        @Override
        public void onPageSelected(int i) {
            // Keeps changePage, currentScrollLayout, the pager's grid and the dots in step with
            // the selected page.
            changePage = i;
            currentScrollLayout = scrollLayouts.get(i);
            viewPager.setScrollLayout(currentScrollLayout);
            setIndicator(i);
        }

        @Override
        public void onPageScrollStateChanged(int i) {

        }
    }

    private void setIndicator(int selectedPosition) {
        // Clears every dot, then highlights the selected one only when its index is within the
        // array.
        for (int i = 0; i < indicators.length; i++) {
            indicators[i].setBackgroundResource(R.mipmap.yuanquanweixuanzhong);
        }

        if (indicators.length > selectedPosition) {
            indicators[selectedPosition].setBackgroundResource(R.mipmap.yuanquanxuanzhong);
        }
    }

    @Override
    public void onBackPressed() {
        // Back in edit mode with changes opens a dialog and returns, leaving the activity open.
        // Accepting the dialog leaves edit mode and rebuilds; any other case finishes.
        if (isedit) {
            if (ischange) {
                MyDialog.showAlertView(PanoramaMyListActivity.this, 0, "取消更改?", null, "取消", new String[]{"确认"}, new MyDialog.OnAlertViewClickListener() {
                    @Override
                    public void confirm(String content) {
                        //数据未更新
                        /**
                         * 数据恢复原样
                         */
                        ischange = false;
                        cancelView.setVisibility(View.GONE);
                        confirmButton.setVisibility(View.GONE);
                        backView.setVisibility(View.VISIBLE);
                        downView.setVisibility(View.VISIBLE);
                        //恢复状态
                        isedit = false;
                        viewPager.setIsIntercept(false);
                        currentScrollLayout.showEdit(false);
                        deleteList.clear();
                        initView();
                    }

                    @Override
                    public void cancel() {
                    }
                });
                return;
            } else {
                finish();
            }
        } else {
            finish();
        }
        super.onBackPressed();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Registration here is paired with unregisterReceiver in onStop, so broadcasts are handled
        // only while the activity is visible.
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(ACTION_DOWNLOAD_PROGRESS);
        intentFilter.addAction(ACTION_DOWNLOAD_SUCCESS);
        intentFilter.addAction(ACTION_DOWNLOAD_FAIL);
        registerReceiver(receiver, intentFilter);
    }

    private void firstShow() {

        // Skips the first build while editing or holding unsaved changes.
        if (ischange || isedit) {
            return;
        } else {
            ischange = false;
        }

        // Posting runs initView on a later pass of the main loop, after onCreate has set the
        // content and returned.
        handler.post(new Runnable() {
            @Override
            public void run() {
                initView();
            }
        });
    }

    @Override
    protected void onStop() {
        super.onStop();
        unregisterReceiver(receiver);
    }

    @Override
    protected void onDestroy() {
        // Swaps in an empty layout and clears the lists before super.onDestroy, then asks for a
        // garbage collection.
        setContentView(R.layout.view_null);
        scrollLayouts.clear();
        figureMap.clear();
        cabinets.clear();
        deleteList.clear();
        System.gc();
        super.onDestroy();
    }

    class MyDownReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {

            String action = intent.getAction();
            // Success shows the title and rebuilds the pages, unless editing: confirm and cancel
            // rebuild then. Failure only shows a toast, and progress broadcasts get no handling.
            if (action.equals(ACTION_DOWNLOAD_SUCCESS)) {
                // The broadcast's "title" extra is shown in the toast together with the fixed
                // suffix.
                String title = intent.getStringExtra("title");
                Toast.makeText(PanoramaMyListActivity.this, title + "下载完成", Toast.LENGTH_SHORT).show();
                if (!isedit) {
                    initView();
                }

            } else if (action.equals(ACTION_DOWNLOAD_FAIL)) {
                String title = intent.getStringExtra("title");
                Toast.makeText(PanoramaMyListActivity.this, title + "下载失败", Toast.LENGTH_SHORT).show();
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // MobclickAgent.onResume here is paired with MobclickAgent.onPause in onPause.
        MobclickAgent.onResume(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }

}
