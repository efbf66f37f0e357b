/*
 * Lists the figure brands in a three-column grid and opens a brand's figure list when its cell is
 * tapped. onCreate builds the grid and a shared cell size, then initData requests the brands. The
 * network callback hands a non-empty list to the handler, which appends it to brandModels for
 * click lookup and gives the same list to MyGridAdapter for display. A failed or empty response
 * leaves the grid empty.
 */
package com.evsara.zhongcaomei.figure;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.facebook.drawee.view.SimpleDraweeView;
import com.evsara.zhongcaomei.MyApplication;
import com.evsara.zhongcaomei.R;
import com.evsara.zhongcaomei.model.BrandModel;
import com.evsara.zhongcaomei.utils.ImageDownLoader;
import com.evsara.zhongcaomei.utils.Utils;
import com.evsara.zhongcaomei.utils.base.BaseActivity;
import com.evsara.zhongcaomei.utils.filetool.HttpHelp;
import com.evsara.zhongcaomei.utils.filetool.XmlHelp;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

public class Figure_AllBrandActivity extends BaseActivity implements
        View.OnClickListener {

    private Context context;
    private View parentView;

    private MyGridAdapter adapter;
    private GridView gridView;
    /**
     * One shared size object for every cell. It is built in onCreate before initData runs, and
     * getView applies it to each inflated cell.
     */
    private AbsListView.LayoutParams params;
    private TextView title;
    private ImageDownLoader imageDownLoader;
    private ImageView back;
    /**
     * Click positions are resolved against this list rather than the adapter's, so it has to stay
     * in step with what the grid shows.
     */
    private List<BrandModel> brandModels = new ArrayList<BrandModel>();

    /**
     * Created on the main thread, so handleMessage runs there and can safely touch the adapter and
     * views.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 1: {
                    ArrayList<BrandModel> brandList = (ArrayList<BrandModel>) msg.obj;
                    brandModels.addAll(brandList);
                    // Passes the received list itself to the adapter, while brandModels keeps its
                    // own copy of the entries for click handling.
                    adapter.setBrandList(brandList);
                    break;
                }
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        context = this;
        MyApplication app = (MyApplication) getApplication();
        app.addActivity(this);

        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);

        parentView = getLayoutInflater().inflate(R.layout.brand_all_main,
                null);// 解析成VIEW
        setContentView(parentView);
        title = (TextView) parentView.findViewById(R.id.figure_top_title);
        title.setText("所有品牌");

        back = (ImageView) parentView.findViewById(R.id.figure_cate_back);
        back.setOnClickListener(this);

        gridView = (GridView) parentView.findViewById(R.id.allbrand_grid);
        adapter = new MyGridAdapter();
        gridView.setAdapter(adapter);
        int screenWidth = XmlHelp.getInstance(context).getScreenSize()[0];
        // Width is a third of the screen minus 1px so that three cells fit in a row; on a 1080px
        // screen each cell is 359px wide. The height is 120dp converted to pixels.
        params = new AbsListView.LayoutParams(screenWidth / 3 - 1, Utils.dip2px(context, 120));
        initData();
    }

    private void initData() {
        HttpHelp.getInstance().getAllFugireBrand(new HttpHelp.onGetBrandListener() {
            @Override
            public void onGetDone(List<BrandModel> itemList, VolleyError e) {
                // Only a response with no error and at least one brand is posted; anything else
                // leaves the grid empty.
                if (e == null && itemList != null && itemList.size() > 0) {
                    Message msg = handler.obtainMessage();
                    msg.what = 1;
                    msg.obj = itemList;
                    handler.sendMessage(msg);
                }
            }
        });

        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position,
                                    long id) {
                Intent intent = new Intent();
                intent.setClass(context, Figure_ListActivity.class);
                // Brand name, type 1 and the brand id as a string are the extras
                // Figure_ListActivity receives.
                intent.putExtra("title", brandModels.get(position).getName());
                intent.putExtra("type",1);
                intent.putExtra("id", "" + brandModels.get(position).getId());
                startActivity(intent);
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // The back arrow is the only view registered with this listener.
            case R.id.figure_cate_back:// 返回点击事件
                finish();
                break;
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        MobclickAgent.onResume(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }

    private class MyGridAdapter extends BaseAdapter {

        private List<BrandModel> brandModelList = new ArrayList<BrandModel>();

        public MyGridAdapter() {

        }

        @Override
        public int getCount() {
            // A null or empty list both report zero cells, so the grid draws nothing until
            // setBrandList is called.
            return brandModelList == null || brandModelList.size() == 0 ? 0
                    : brandModelList.size();
        }

        // 设置品牌集合
        public void setBrandList(List<BrandModel> brands) {
            // Stores the caller's list reference rather than a copy and redraws the grid at once.
            brandModelList = brands;
            notifyDataSetChanged();
        }

        public void refresh() {
            notifyDataSetChanged();
        }

        @Override
        public Object getItem(int position) {
            return brandModelList == null || brandModelList.size() == 0 ? null
                    : brandModelList.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Inflates a new cell on every call instead of reusing convertView, then sizes it with
            // the shared params.
            BrandModel brandModel = brandModelList.get(position);
            convertView = LayoutInflater.from(context).inflate(
                    R.layout.item_allbrand_grid, null);
            convertView.setLayoutParams(params);
            TextView text = (TextView) convertView.findViewById(R.id.item_allbrand_text);
            // The brand id is kept as the text view's tag.
            text.setTag(brandModel.getId());
            text.setText(brandModel.getName());
            SimpleDraweeView logo = (SimpleDraweeView) convertView.findViewById(R.id.item_allbrand_logo);
            // Fresco's SimpleDraweeView loads the logo from the parsed URI.
            logo.setImageURI(Uri.parse(brandModel.getLogo()));
            return convertView;
        }
    }
}
