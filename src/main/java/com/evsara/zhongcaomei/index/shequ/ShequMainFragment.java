/*
 * Hosts the community screen: a ViewPager of three fixed category tabs under a TabPageIndicator2
 * strip, plus a search button. onCreateView builds the category list in code and hands it,
 * together with the pager, indicator, header view and this fragment, to IndicatorFragmentAdapter,
 * which supplies the pages. The search button opens SearchMainActivity through a UserContext
 * helper. refreshSet returns the pager to the first tab while an upload category id is pending.
 */
package com.evsara.zhongcaomei.index.shequ;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.evsara.zhongcaomei.R;
import com.evsara.zhongcaomei.UserContext;
import com.evsara.zhongcaomei.index.shequ2.TabPageIndicator2;
import com.evsara.zhongcaomei.model.Categories;
import com.evsara.zhongcaomei.mywidget.indicator.IndicatorFragmentAdapter;
import com.evsara.zhongcaomei.search.SearchMainActivity;
import com.evsara.zhongcaomei.utils.Utils;
import com.evsara.zhongcaomei.utils.filetool.XmlHelp;

import java.util.ArrayList;
import java.util.List;

public class ShequMainFragment extends Fragment implements View.OnClickListener {

    private ViewPager m_vp;

    private IndicatorFragmentAdapter mAdapter;
    private Context context;
    private View parentView;
    private List<Categories> categories ;
    private ViewGroup headerView;

    private ImageView searchButton;

    private XmlHelp xmlHelp;
    private int[] saveScrollY = new int[10];//暂时设置10个分类
    private boolean[] saveLoadState = new boolean[10];//暂时设置10个分类
    private boolean isLoad= false;


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,Bundle savedInstanceState) {
        context = getActivity();
        xmlHelp = new XmlHelp(context);
        //默认为第一次加载
        for (int i=0;i<10;i++){
            saveLoadState[i] = true;
        }

        parentView = inflater.inflate(R.layout.index_mainfragment,null);

        headerView = (ViewGroup)parentView.findViewById(R.id.index_indicator_view);
        m_vp = (ViewPager)parentView.findViewById(R.id.shequ_vp);
        searchButton = (ImageView)parentView.findViewById(R.id.shequ_head_search);
        searchButton.setOnClickListener(this);


        // A limit of 3 keeps all three tabs' fragments alive when switching, so their cached views
        // and loaded lists survive.
        m_vp.setOffscreenPageLimit(3);

        ViewGroup.LayoutParams params1 = m_vp.getLayoutParams();
        // The pager is made 52dp taller than the Utils.getHeightPx value, matching the 52dp offset
        // each FragmentCate passes to its list.
        params1.height = Utils.getHeightPx(context)+ Utils.dip2px(context,52);
        m_vp.setLayoutParams(params1);
        TabPageIndicator2 mHeadIndicator = (TabPageIndicator2)parentView.findViewById(R.id.shequ_head_indicator);
        // Tab position and id differ: the tabs run in the order of ids 1, 3 and 2, and each id
        // becomes the action its page uses.
        categories = new ArrayList<>();
        Categories categorie = new Categories();
        categorie.setName("发现");
        categorie.setId("1");
        categories.add(categorie);
        Categories categorie1 = new Categories();
        categorie1.setName("精选");
        categorie1.setId("3");
        categories.add(categorie1);
        Categories categorie2 = new Categories();
        categorie2.setName("关注");
        categorie2.setId("2");
        categories.add(categorie2);


        if(categories!=null && categories.size()>0){
            mAdapter = new IndicatorFragmentAdapter(getChildFragmentManager(),categories,mHeadIndicator,m_vp,this,headerView);

            m_vp.setAdapter(mAdapter);
            // Opens on the first tab, id "1".
            m_vp.setCurrentItem(0);

            mHeadIndicator.setViewPager(m_vp);
            mHeadIndicator.setCategories(categories);
            mHeadIndicator.notifyDataSetChanged();

        }

        return parentView;
    }

    public void refreshSet(){
        // Moves to the first tab, id "1"; a FragmentCate with action 1 clears this id and
        // refreshes in its onResume.
        if(!TextUtils.isEmpty(UserContext.getInstance().getUploadCateid())){
            m_vp.setCurrentItem(0);
        }
    }
    @Override
    public void onClick(View view) {
        switch (view.getId()){
            case R.id.shequ_head_search :
                // The cast relies on context having been set from getActivity in onCreateView.
                UserContext.getInstance().animationShowShare((Activity)context,SearchMainActivity.class);
                break;
            default:
                break;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }


    @Override
    public void onDestroy() {
        super.onDestroy();
    }
}
