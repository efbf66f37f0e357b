/*
 * Shows a full-screen list of figure categories loaded from the network, and opens a filtered list
 * screen when a row is tapped. onCreate builds the views and an empty adapter, then initData
 * starts the fetch. Its callback posts the result to the handler, which appends it to the
 * activity's cateModels and gives the same list to the adapter. Row clicks read from cateModels by
 * position, so that list must match what the adapter shows. Analytics sessions are reported in
 * onResume and onPause.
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
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.facebook.drawee.view.SimpleDraweeView;
import com.evsara.zhongcaomei.MyApplication;
import com.evsara.zhongcaomei.R;
import com.evsara.zhongcaomei.model.CateModel;
import com.evsara.zhongcaomei.utils.InterfaceUri;
import com.evsara.zhongcaomei.utils.base.BaseActivity;
import com.evsara.zhongcaomei.utils.filetool.HttpHelp;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

public class FigureAllCateActivity extends BaseActivity implements View.OnClickListener {
    private View parentView;
    private ListView listView;
    private ImageView back;
    private TextView title;
    private Context context;
    private MyGridAdapter adapter;

    /**
     * Backing list for click lookups; it only grows, through addAll in the handler.
     */
    private List<CateModel> cateModels=new ArrayList<>();

    /**
     * A Handler built with no arguments is bound to the thread that creates the activity, so
     * adapter updates run there rather than wherever the fetch callback runs.
     */
    private Handler handler=new Handler(){
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what){
                case 1:
                    // The cast works because initData posts the callback's list as msg.obj, and
                    // what 1 is the only message sent.
                    ArrayList<CateModel> listcate= (ArrayList<CateModel>) msg.obj;
                    cateModels.addAll(listcate);
                    // setCateList stores this reference rather than copying it, so the adapter and
                    // cateModels hold the same elements after one load.
                    adapter.setCateList(listcate);
                    break;
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context=this;
        MyApplication application= (MyApplication) getApplication();
        application.addActivity(this);
        // requestWindowFeature must come before setContentView, or Android throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        int flag= WindowManager.LayoutParams.FLAG_FULLSCREEN;
        Window window=getWindow();
        window.setFlags(flag, flag);
        parentView=getLayoutInflater().inflate(R.layout.figure_allcate_main,null);
        setContentView(parentView);
        title=(TextView)parentView.findViewById(R.id.figure_top_title);
        title.setText("所有品类");
        back=(ImageView)parentView.findViewById(R.id.figure_cate_back);
        back.setOnClickListener(this);
        listView=(ListView)parentView.findViewById(R.id.figure_allcate_listview);
        // The adapter starts with an empty list, so the screen shows no rows until the fetch
        // answers.
        adapter=new MyGridAdapter();
        listView.setAdapter(adapter);
        initData();
    }
    private void initData(){
        HttpHelp.getInstance().getFigureCateList(new HttpHelp.onGetCateListener() {
            @Override
            public void onGetDone(List<CateModel> models, VolleyError error) {
                // An error or a null list sends no message, and the list stays empty. An empty but
                // non-null list is still posted and shows zero rows.
                if(error==null&&models!=null){
                    Message msg=handler.obtainMessage();
                    msg.what=1;
                    msg.obj=models;
                    handler.sendMessage(msg);
                }
            }
        });
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int i, long id) {
                Intent intent=new Intent();
                intent.setClass(context,Figure_ListActivity.class);
                // Position i indexes the activity's list. With one load, position 3 opens the
                // fourth category's name and its id.
                intent.putExtra("title",cateModels.get(i).getName());
                intent.putExtra("type",2);
                // The id is sent as a String by concatenating it with an empty string, and type 2
                // is passed along as an int.
                intent.putExtra("id",cateModels.get(i).getId()+"");
                startActivity(intent);
            }
        });
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()){
            case R.id.figure_cate_back:
                finish();
                break;
            default:
                break;
        }
    }
    private class MyGridAdapter extends BaseAdapter {
        private List<CateModel> cateModels=new ArrayList<>();
        public MyGridAdapter(){

        }
        @Override
        public int getCount() {
            // A null list counts as 0 rows; otherwise the size is returned as is.
            return cateModels==null?0:(cateModels.size()==0?0:cateModels.size());
        }
        public void setCateList(List<CateModel> models){
            cateModels=models;
            notifyDataSetChanged();
        }
        public void refresh(){
            notifyDataSetChanged();
        }
        @Override
        public Object getItem(int i) {
            return cateModels==null?null:(cateModels.size()==0?null:cateModels.get(i));
        }
        @Override
        public long getItemId(int i) {
            return i;
        }

        @Override
        public View getView(int i, View view, ViewGroup viewGroup) {
            CateModel model=cateModels.get(i);
            // A new row is inflated on every call and the recycled view is ignored, so each call
            // builds its view from scratch.
            view= LayoutInflater.from(context).inflate(R.layout.item_allcate,null);
            RelativeLayout rlay=(RelativeLayout)view.findViewById(R.id.item_allcate_right);
            RelativeLayout llay=(RelativeLayout)view.findViewById(R.id.item_allcate_left);
            TextView ttitle=(TextView)view.findViewById(R.id.figure_allcate_title);
            TextView ltitle=(TextView)view.findViewById(R.id.figure_allcate_title2);
            ltitle.setText(model.getName());
            ttitle.setTag(model.getId());
            ltitle.setTag(model.getId());
           SimpleDraweeView pic=(SimpleDraweeView) view.findViewById(R.id.item_allcate_pic);
            ttitle.setText(model.getName());
            // The image URI is schemeUri followed by the category's picture id.
            pic.setImageURI(Uri.parse(InterfaceUri.schemeUri + model.getPicId()));
            // Even rows and the "other" category use the right layout, odd rows the left one
            if(i%2==0||model.getPicId()==R.mipmap.cateqita){
                rlay.setVisibility(View.VISIBLE);
                // INVISIBLE keeps the hidden half's space, so both row styles lay out at the same
                // size.
                llay.setVisibility(View.INVISIBLE);
            }else{
                rlay.setVisibility(View.INVISIBLE);
                llay.setVisibility(View.VISIBLE);
            }
            return view;
        }
    }
    @Override
    public void onResume() {
        super.onResume();
        // The analytics pause call in onPause pairs with this one to mark the screen's session.
        MobclickAgent.onResume(this);
    }
    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }
}
