/*
 * Shows a full-screen page with a horizontal strip of up to three brands fetched from the server,
 * plus fixed buttons that open brand, category and item-list pages. onCreate builds the view tree,
 * wires the buttons, then asks HttpHelp for the brand list. The request callback trims the list to
 * three entries and posts it to a Handler, which passes it to the strip's adapter or shows a toast
 * on error. Brand logo taps and the five category buttons all start Figure_ListActivity: brands
 * with type 1 and their own id, category buttons with type 2 and an id from InterfaceUri.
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
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.VolleyError;
import com.facebook.drawee.view.SimpleDraweeView;
import com.evsara.zhongcaomei.MyApplication;
import com.evsara.zhongcaomei.R;
import com.evsara.zhongcaomei.model.BrandModel;
import com.evsara.zhongcaomei.mywidget.horizontalListView.HorizontalListView;
import com.evsara.zhongcaomei.utils.InterfaceUri;
import com.evsara.zhongcaomei.utils.Utils;
import com.evsara.zhongcaomei.utils.base.BaseActivity;
import com.evsara.zhongcaomei.utils.filetool.HttpHelp;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

public class PanoramaSearchActivity extends BaseActivity implements android.view.View.OnClickListener
{

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        // Keeps the soft keyboard hidden whenever this window gains focus, so no input field pops
        // it up on entry.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        super.onCreate(savedInstanceState);
        // context must be set before the adapter, the handler or onClick run, since all of them
        // use it to inflate views, start activities and show toasts.
        context = this;
        MyApplication application = (MyApplication)getApplication();
        application.addActivity(this);
        // Removing the title bar has to happen before setContentView below; Android rejects window
        // feature requests once content has been added.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        Window window = getWindow();
        window.setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        // The layout is inflated by hand rather than passed to setContentView, so parentView can
        // be used to find and resize the brand strip before it is shown.
        parentView  = getLayoutInflater().inflate(R.layout.figure_cate_main, null);
        listView = (HorizontalListView)parentView.findViewById(R.id.figure_main_brandlist);
        listAdapter = new MyListAdapter();
        listView.setAdapter(listAdapter);

        // Fixes the strip at 100 dp high with a 12 dp top margin and a width that wraps its
        // content; these params replace whatever the layout file gave the view.
        params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, Utils.dip2px(context, 100));
        params.setMargins(0,Utils.dip2px(context,12), 0, 0);  
        listView.setLayoutParams(params);
        
        setContentView(parentView);
        // initView only wires click listeners, and initBrand starts the network request;
        // listAdapter already exists at this point, so a reply handled at any later moment finds
        // it set.
        initView();
        initBrand();
    }

    /**
     * Adapter for the brand strip. It starts with an empty list, so nothing is drawn before
     * setBrandList is called.
     */
    private class MyListAdapter extends BaseAdapter
    {
        /**
         * setBrandList replaces this reference with the caller's list rather than copying into it,
         * so entries changed in that list later show up after refresh.
         */
        private List<BrandModel> brandModels = new ArrayList<BrandModel>();

        public MyListAdapter()
        {

        }

        @Override
        public int getCount()
        {
            // Null and empty both give 0, so a null list passed to setBrandList draws nothing
            // instead of failing.
            return brandModels != null && brandModels.size() != 0 ? brandModels.size() : 0;
        }

        public void setBrandList(List<BrandModel> brandModels)
        {
            this.brandModels = brandModels;
            notifyDataSetChanged();
        }

        /**
         * Redraws the strip from the current list without replacing it, for entries changed in
         * place.
         */
        public void refresh()
        {

            notifyDataSetChanged();
        }
        @Override
        public Object getItem(int i)
        {
            // The size check only covers an empty list; for a non-empty list i must still be a
            // valid index.
            return brandModels != null && brandModels.size() != 0 ? brandModels.get(i) : null;
        }

        @Override
        public long getItemId(int i)
        {
            // Positions double as ids, so an id names a slot, not a brand, and changes meaning
            // when a new list is set.
            return i;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup viewGroup)
        {
            final BrandModel brandModel = brandModels.get(position);
            
            // A fresh row is inflated on every call and convertView is ignored, so each brand cell
            // is built anew whenever the strip asks for it.
            convertView = LayoutInflater.from(context).inflate(R.layout.item_figure_brandfigure, null);
            convertView.setTag(brandModel.getId());
            TextView name = (TextView)convertView.findViewById(R.id.item_figure_h_text);
            name.setTag(brandModel.getId());
            SimpleDraweeView logo = (SimpleDraweeView)convertView.findViewById(R.id.item_figure_h_image);
            name.setText(brandModel.getName());
            // getLogo must return a non-null string for Uri.parse; the drawee view then loads the
            // image from that URI.
            logo.setImageURI(Uri.parse(brandModel.getLogo()));
            // Only the logo is clickable; tapping it opens Figure_ListActivity with type 1, the
            // brand name as title and the brand id turned into a String, while the category
            // buttons in onClick pass type 2.
            logo.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View view)
                {
                    Intent intent = new Intent();
                    intent.setClass(context, Figure_ListActivity.class);
                    intent.putExtra("title", brandModel.getName());
                    intent.putExtra("type", 1);
                    intent.putExtra("id", brandModel.getId() + "");
                    startActivity(intent);
                }
            });
            return convertView;


        }
    }
    private Context context;
    private View parentView;
    private HorizontalListView listView;
    private MyListAdapter listAdapter;
    private LinearLayout.LayoutParams params;
    private void initView()
    {
        ImageView back = (ImageView)parentView.findViewById(R.id.figure_cate_back);
        back.setOnClickListener(this);
        RelativeLayout moreBrandButton = (RelativeLayout)parentView.findViewById(R.id.figure_morebrand);
        moreBrandButton.setOnClickListener(this);
        RelativeLayout moreCateButton = (RelativeLayout)parentView.findViewById(R.id.figure_morecate);
        moreCateButton.setOnClickListener(this);
        RelativeLayout shoubanButton = (RelativeLayout)parentView.findViewById(R.id.shouban_figure);
        RelativeLayout figFIXbutton = (RelativeLayout)parentView.findViewById(R.id.figfix_figure);
        RelativeLayout niantuButton = (RelativeLayout)parentView.findViewById(R.id.niantu_figure);
        RelativeLayout binrenButton = (RelativeLayout)parentView.findViewById(R.id.binren_figure);
        RelativeLayout gundamButton = (RelativeLayout)parentView.findViewById(R.id.gundam_figure);

        shoubanButton.setOnClickListener(this);
        figFIXbutton.setOnClickListener(this);
        niantuButton.setOnClickListener(this);
        binrenButton.setOnClickListener(this);
        gundamButton.setOnClickListener(this);

    }

    /**
     * Built with the default constructor, so it is bound to the looper of the thread that creates
     * the activity; messages from initBrand's callback are handled there, whichever thread the
     * callback ran on.
     */
    private Handler handler = new Handler()
    {
        @Override
        public void handleMessage(android.os.Message msg)
        {
            super.handleMessage(msg);
            switch (msg.what)
            {
                // what 2 carries the trimmed brand list; the cast holds because initBrand sends an
                // ArrayList on this code.
                case 2:
                    ArrayList<BrandModel> brandList = (ArrayList<BrandModel>)msg.obj;
                    listAdapter.setBrandList(brandList);
                    break;
                // what 3 carries no data and only shows a short error toast.
                case 3:
                    Toast.makeText(context, "网络错误", Toast.LENGTH_SHORT).show();
                    break;
                default:
                    break;
            }
        };
    };

    
    /**
     * Fetches every brand but keeps only the first three, or fewer if fewer are returned.
     */
    public void initBrand()
    {
        HttpHelp.getInstance().getAllFugireBrand(new HttpHelp.onGetBrandListener()
        {
            @Override
            public void onGetDone(List<BrandModel> list, VolleyError error)
            {
                // A null error is taken as success, so list is expected to be non-null on this
                // branch.
                if (error == null)
                {
                    List<BrandModel> brandModels = new ArrayList<BrandModel>();
                    // Math.min caps the copy: a reply of 5 brands copies indices 0 to 2, a reply
                    // of 2 copies both, and an empty reply sends an empty list that clears the
                    // strip.
                    for (int i = 0; i < Math.min(3, list.size()); i++)
                    {
                        brandModels.add(list.get(i));
                    }
                    // obtainMessage takes a pooled Message already targeted at handler, and
                    // sendMessage queues it, so the adapter is only touched when the handler runs.
                    Message msg = handler.obtainMessage();
                    msg.what = 2;
                    msg.obj = brandModels;
                    handler.sendMessage(msg);
                } else
                {
                    Message msg = handler.obtainMessage();
                    msg.what = 3;
                    handler.sendMessage(msg);
                }
            }
        });
    }

    @Override
    public void onClick(View view)
    {
        // intent is declared in the first case and reassigned in the later ones, since all cases
        // share the switch block's scope.
        switch (view.getId())
        {
            case R.id.figure_morebrand:
                Intent intent = new Intent();
                intent.setClass(context, Figure_AllBrandActivity.class);
                startActivity(intent);
                break;
            case R.id.figure_cate_back:
                // The back arrow just closes this page.
                finish();
                break;
            case R.id.figure_morecate:
                intent = new Intent();
                intent.setClass(context, FigureAllCateActivity.class);
                startActivity(intent);
                break;
            // Each category button opens the same list screen with type 2, a fixed title and its
            // own id constant from InterfaceUri.
            case R.id.shouban_figure:
                intent = new Intent();
                intent.setClass(context, Figure_ListActivity.class);
                intent.putExtra("title", "手办");
                intent.putExtra("type", 2);
                intent.putExtra("id", InterfaceUri.shouban);
                startActivity(intent);
                break;
            case R.id.gundam_figure:
                intent = new Intent();
                intent.setClass(context, Figure_ListActivity.class);
                intent.putExtra("title", "GUNDAM");
                intent.putExtra("type", 2);
                intent.putExtra("id", InterfaceUri.gundam);
                startActivity(intent);
                break;
            case R.id.figfix_figure:

                intent = new Intent();
                intent.setClass(context, Figure_ListActivity.class);
                intent.putExtra("title", "可动");
                intent.putExtra("type", 2);
                intent.putExtra("id", InterfaceUri.figFIX);
                startActivity(intent);
                break;
            case R.id.niantu_figure:
                intent = new Intent();
                intent.setClass(context, Figure_ListActivity.class);
                intent.putExtra("title", "黏土");
                intent.putExtra("type", 2);
                intent.putExtra("id", InterfaceUri.niantu);
                startActivity(intent);
                break;
            case R.id.binren_figure:
                intent = new Intent();
                intent.setClass(context, Figure_ListActivity.class);
                intent.putExtra("title", "兵人");
                intent.putExtra("type", 2);
                intent.putExtra("id", InterfaceUri.binren);
                startActivity(intent);
                break;
        }
    }
    @Override
    public void onResume()
    {
        super.onResume();
        // Paired with the onPause call below so the analytics agent sees when this page becomes
        // visible and when it stops.
        MobclickAgent.onResume(this);
    }

    @Override
    public void onPause()
    {
        super.onPause();
        MobclickAgent.onPause(this);
    }
}
