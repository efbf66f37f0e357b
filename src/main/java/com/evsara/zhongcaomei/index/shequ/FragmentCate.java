/*
 * A feed list for one tab, chosen by the action value in its arguments, shown in an auto-loading
 * list inside a circular pull-to-refresh layout. onCreateView builds the view once, first filling
 * the list with items cached by XmlHelp under the action key, and then calls lazyLoad. lazyLoad
 * fetches page 1 only once the view is prepared and the fragment is visible. Pull-to-refresh and
 * onRefresh replace the shared items list with page 1, while onLoad appends the next page to it.
 * For action 2 without a logged-in user, each of these paths hides the list and shows a login
 * panel instead.
 */
package com.evsara.zhongcaomei.index.shequ;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.VolleyError;
import com.evsara.zhongcaomei.R;
import com.evsara.zhongcaomei.UserContext;
import com.evsara.zhongcaomei.event.LoadEvent;
import com.evsara.zhongcaomei.event.RefreshEvent;
import com.evsara.zhongcaomei.index.BaseFragment;
import com.evsara.zhongcaomei.index.shequ.adapter.ListViewAdapter;
import com.evsara.zhongcaomei.model.Item;
import com.evsara.zhongcaomei.mywidget.circlerefresh.CircleRefreshLayout;
import com.evsara.zhongcaomei.utils.Utils;
import com.evsara.zhongcaomei.utils.filetool.HttpHelp;
import com.evsara.zhongcaomei.utils.filetool.HttpInterface;
import com.evsara.zhongcaomei.utils.filetool.XmlHelp;

import java.util.ArrayList;
import java.util.List;

/**
 * Serves as its own refresh listener (the layout calls refreshing) and load listener (the list
 * calls onLoad), so all data changes flow through this class.
 */
public class FragmentCate extends BaseFragment implements CircleRefreshLayout.OnCircleRefreshListener,AutoLoadListViewIndex.OnLoadListener {

    /**
     * Bundle key read into mCurIndex in onCreateView; newInstance does not put it, so getInt
     * returns its default 0 unless another caller adds it.
     */
    private static final String FRAGMENT_INDEX = "com/evsara/zhongcaomei/index";

    protected Context mContext;

    private AutoLoadListViewIndex mListView;
    private ListViewAdapter mAdapter;
    /**
     * Also sent as the list type to getItemList, used as the XmlHelp cache key, and compared as a
     * string against event ids.
     */
    private int action = 1;//1是发现，2是关注
    /**
     * One list reference is shared by the adapter and the list view: a refresh swaps in a new
     * list, and a load appends to this one in place.
     */
    private List<Item> items = new ArrayList<>();
    private String dateTime;
    private int mCurIndex = -1;
    private CircleRefreshLayout refreshLayout;

    protected View mMainView;
    private XmlHelp xmlHelp;
    private boolean isCurrent = false;//记录当前fragment是否处于当前fragment
    private boolean mHasLoadedOnce = false;//记录fragment是否加载过
    /**
     * Set only after the view is inflated; lazyLoad refuses to fetch until it is true.
     */
    private boolean isPrepared;
    /**
     * 1-based page sent to getItemList; reset to 1 on refresh, raised per load, and lowered again
     * when a load fails.
     */
    private int currentPage = 1;

    /**
     * This field and viewPagerCompat must be set by the owner before onCreateView, which passes
     * them to the list view and adapter.
     */
    private ViewGroup mainHeaderLayout;
    private ViewPager viewPagerCompat;
    private Context context;

    private RelativeLayout loginLay;
    private TextView loginButton;
    /**
     * Public entry point shared with RefreshEvent so outside callers get the full pull-to-refresh
     * behaviour, including stopping the spinner.
     */
    public void refresh(){
        refreshing();
    }
    public void setMainHeaderLayout(ViewGroup mainHeaderLayout){
        this.mainHeaderLayout = mainHeaderLayout;
    }

    public void setViewPagerCompat(ViewPager viewPagerCompat){
        this.viewPagerCompat = viewPagerCompat;
    }
    /**
     * The action travels in the arguments so onCreateView can read it back, defaulting to 1 when
     * absent.
     */
    public static FragmentCate newInstance(int action) {
        Bundle args = new Bundle();
        args.putInt("action",action);
        FragmentCate fragmentMain = new FragmentCate();
        fragmentMain.setArguments(args);
        return fragmentMain;
    }
    public void setContext(Context context){
        this.context = context;
    }

    private Fragment parentFragment;
    public void setParentFragment(Fragment parentFragment){
        this.parentFragment = parentFragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // onCreateView later reapplies the action from the arguments, and that value wins over
        // this one.
        if (savedInstanceState != null){
            action = savedInstanceState.getInt("action");

        }
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // A reattached fragment must fetch again, so lazyLoad's once-only guard is cleared here.
        mHasLoadedOnce =  false;
        mContext = getActivity();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }
    private boolean	ischangged = false;
    /**
     * Only raises the flag, which makes the next onCreateView rebuild the view and run lazyLoad
     * again.
     */
    public void setCateId(String cateid){
        ischangged = true;
    }

    public void setisCurrent(boolean isCurrent){
        this.isCurrent = isCurrent;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        context = getActivity();
        xmlHelp = new XmlHelp(context);
        Bundle b = getArguments();
        if (b != null){
            action = b.getInt("action",1);
        }
        // A pending change clears the loaded flag so that the branch below inflates a fresh view
        // and refetches.
        if(ischangged){
            mHasLoadedOnce = false;
            ischangged = false;
        }
        // The view is reused only after a successful first build and load, which keeps list
        // content and scroll position when the pager recreates this page.
        if (mMainView == null || !mHasLoadedOnce) {
            mMainView = inflater.inflate(R.layout.fragment_main, container, false);
            refreshLayout = ((CircleRefreshLayout)mMainView.findViewById(R.id.refresh_layout));
            refreshLayout.setOnRefreshListener(this);
            mListView = (AutoLoadListViewIndex)mMainView.findViewById(R.id.list);
            // The 52dp offset matches the extra 52dp that ShequMainFragment adds to the ViewPager
            // height.
            mListView.setMainHeaderLayout(mainHeaderLayout, Utils.dip2px(context,52));
            mListView.setViewPagerCompat(viewPagerCompat);
            mListView.setFragmentCate(FragmentCate.this);

            loginLay = (RelativeLayout)mMainView.findViewById(R.id.index_login);
            loginButton = (TextView)mMainView.findViewById(R.id.index_list_loginbutton);

            loginButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    UserContext.getInstance().showLogin(getActivity());
                }
            });
            // The list is still built below while hidden, so onResume can reveal it after a login
            // without inflating again.
            if(action == 2 && !UserContext.getInstance().getIslogin()){
                refreshLayout.setVisibility(View.GONE);
                loginLay.setVisibility(View.VISIBLE);
            }

            // Cached items are shown before any network call; a null result means nothing is
            // cached and is replaced by an empty list so the adapter never holds null.
            items = xmlHelp.getItemList(String.valueOf(action));
            if (items == null){
                items = new ArrayList<>();
            }
            mAdapter = new ListViewAdapter(getActivity(),items);
            mListView.setAdapter(mAdapter);
            // The list view gets the page size here and each fetch's item count through
            // setResultSize.
            mListView.setPageSize(10);
            mListView.setOnLoadListener(this);
            mAdapter.setM_vp(viewPagerCompat);
            mAdapter.setList(items);
            mListView.setItems(items);

            mAdapter.notifyDataSetChanged();

            if (b!=null) {
                mCurIndex = b.getInt(FRAGMENT_INDEX);
            }
            // lazyLoad still does nothing unless the fragment is also visible; otherwise the later
            // visibility callback triggers the fetch.
            isPrepared = true;
            lazyLoad();
        } else {
            // The view already exists: detach it from its old parent and reuse it
            ViewGroup parent = (ViewGroup) mMainView.getParent();
            // A View can have only one parent; returning it while still attached to the old
            // container would make the framework throw when it adds the view.
            if (parent != null) {
                parent.removeView(mMainView);
            }
            if (mListView != null) {
                mListView.resetFirstEnter();
            }
        }
        return mMainView;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Runs on every resume so the login panel follows the current login state. A non-empty
        // pending flag is cleared before refreshing, so each flag causes only one reload.
        if(action == 2){
            if (!UserContext.getInstance().getIslogin()){
                refreshLayout.setVisibility(View.GONE);
                loginLay.setVisibility(View.VISIBLE);
            }else {
                refreshLayout.setVisibility(View.VISIBLE);
                loginLay.setVisibility(View.GONE);
                if(!TextUtils.isEmpty(UserContext.getInstance().getIsloginforguanzhu())){
                    UserContext.getInstance().setIsloginforguanzhu("");
                    onRefresh();
                }
            }
        }else if(action == 1 && !TextUtils.isEmpty(UserContext.getInstance().getUploadCateid())){
            UserContext.getInstance().setUploadCateid("");
            onRefresh();
        }
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onDestroy() {
        // Stops the list's danmu before the fragment goes away.
        if(mListView!=null){
            mListView.cancelDanmu();
        }
        super.onDestroy();

    }

    @Override
    public void refreshing() {
        // Same login guard as onLoad and onRefresh, so the follow tab never requests data while
        // logged out.
        if(action == 2 && !UserContext.getInstance().getIslogin()){
            refreshLayout.setVisibility(View.GONE);
            loginLay.setVisibility(View.VISIBLE);
        }else {
            currentPage = 1;
            if (mListView != null) {
                mListView.cancelDanmu();
            }
            dateTime = Utils.getDateTimeZ();
            HttpHelp.getInstance().getItemList(action,currentPage, new HttpInterface.onItemListGetListenter() {
                @Override
                public void onListLoad(List<Item> items, VolleyError volleyError) {
                    // The spinner stops before the outcome is checked, so it ends on success,
                    // empty result and error alike.
                    if (refreshLayout != null)
                        refreshLayout.finishRefreshing();
                    // Only a non-empty success keeps server data. An empty result or an error both
                    // replace the list with an empty one so stale items never remain, and the
                    // error also shows a toast.
                    if (volleyError == null) {
                        if (items != null && items.size() > 0) {
                            FragmentCate.this.items = items;
                            mAdapter.setList(FragmentCate.this.items);
                            mListView.setResultSize(FragmentCate.this.items.size());
                            mListView.onLoadComplete();

                            mListView.setItems(FragmentCate.this.items);
                            mListView.resetFirstEnter();
                        } else {
                            FragmentCate.this.items = new ArrayList<Item>();
                            mAdapter.setList(FragmentCate.this.items);
                            mListView.setResultSize(FragmentCate.this.items.size());
                            mListView.onLoadComplete();
                            mListView.setItems(FragmentCate.this.items);
                            mListView.resetFirstEnter();
                        }
                    } else {
                        FragmentCate.this.items = new ArrayList<Item>();
                        mAdapter.setList(FragmentCate.this.items);
                        mListView.setResultSize(FragmentCate.this.items.size());
                        mListView.onLoadComplete();
                        mListView.setItems(FragmentCate.this.items);
                        mListView.resetFirstEnter();
                        Toast.makeText(context, Utils.getVolleyErrMsg(volleyError), Toast.LENGTH_SHORT).show();
                    }
                }
            }, context.getClass().getSimpleName());
        }
    }

    @Override
    public void completeRefresh() {

    }

    @Override
    public void onLoad() {
        if(action == 2 && !UserContext.getInstance().getIslogin()) {
            refreshLayout.setVisibility(View.GONE);
            loginLay.setVisibility(View.VISIBLE);
        }else {
            // The page is raised before the request and lowered at the error branch. For example,
            // if page 3 fails, currentPage returns to 2, so the next scroll asks for page 3 again.
            currentPage++;
            if (items != null && items.size() > 0) {
                dateTime = items.get(items.size() - 1).getUpdated_at();
            } else {
                dateTime = Utils.getDateTimeZ();
            }
            HttpHelp.getInstance().getItemList(action, currentPage, new HttpInterface.onItemListGetListenter() {
                @Override
                public void onListLoad(List<Item> items, VolleyError volleyError) {
                    if (volleyError == null) {

                        if (items != null && items.size() > 0) {

                            // The page is appended in place, but setResultSize gets only this
                            // page's count: 10 shown items plus a 4-item page leave 14 in the list
                            // and a result size of 4.
                            FragmentCate.this.items.addAll(items);
                            mAdapter.setList(FragmentCate.this.items);
                            mListView.setResultSize(items.size());
                            mListView.onLoadComplete();
                            mListView.setItems(FragmentCate.this.items);
                            mListView.resetFirstEnter();
                        } else {
                            // An empty page leaves the list unchanged, and currentPage stays
                            // raised.
                            mListView.setResultSize(0);
                            mListView.onLoadComplete();
                        }
                    } else {
                        currentPage--;
                        mListView.onLoadComplete();
                        Toast.makeText(context, Utils.getVolleyErrMsg(volleyError), Toast.LENGTH_SHORT).show();
                    }
                }
            }, context.getClass().getSimpleName());
        }
    }

    /**
     * Same page-1 replacement as refreshing, but it neither cancels the danmu nor stops the
     * spinner; lazyLoad and onResume use it.
     */
    public void onRefresh(){
        if(action == 2 && !UserContext.getInstance().getIslogin()){
            refreshLayout.setVisibility(View.GONE);
            loginLay.setVisibility(View.VISIBLE);
        }else {
            currentPage = 1;
            dateTime = Utils.getDateTimeZ();
            HttpHelp.getInstance().getItemList(action, currentPage, new HttpInterface.onItemListGetListenter() {
                @Override
                public void onListLoad(List<Item> items, VolleyError volleyError) {
                    if (volleyError == null) {
                        if (items != null && items.size() > 0) {
                            FragmentCate.this.items = items;
                            mAdapter.setList(FragmentCate.this.items);
                            mListView.setResultSize(FragmentCate.this.items.size());
                            mListView.onLoadComplete();

                            mListView.setItems(FragmentCate.this.items);
                            mListView.resetFirstEnter();
                        } else {
                            FragmentCate.this.items = new ArrayList<Item>();
                            mAdapter.setList(FragmentCate.this.items);
                            mListView.setResultSize(FragmentCate.this.items.size());
                            mListView.onLoadComplete();
                            mListView.setItems(FragmentCate.this.items);
                            mListView.resetFirstEnter();
                        }
                    } else {
                        FragmentCate.this.items = new ArrayList<Item>();
                        mAdapter.setList(FragmentCate.this.items);
                        mListView.setResultSize(FragmentCate.this.items.size());
                        mListView.onLoadComplete();
                        mListView.setItems(FragmentCate.this.items);
                        mListView.resetFirstEnter();
                        Toast.makeText(context, Utils.getVolleyErrMsg(volleyError), Toast.LENGTH_SHORT).show();
                    }
                }
            }, context.getClass().getSimpleName());
        }
    }

    @Override
    protected void lazyLoad() {
        // isVisible comes from BaseFragment; all three checks must pass for the single initial
        // fetch.
        if (!isPrepared || !isVisible || mHasLoadedOnce){
            return;
        }
        // The flag is set before the request, so later visibility changes never refetch, even if
        // this request fails.
        mHasLoadedOnce = true;
        currentPage = 1;
        onRefresh();
    }

    @Override
    public void show() {
    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Walks up the parent chain and returns the topmost parent fragment, or null when this
     * fragment is not nested.
     */
    private Fragment getRootFragment() {
        Fragment fragment = getParentFragment();
        while (fragment != null && fragment.getParentFragment() != null) {
            fragment = fragment.getParentFragment();
        }
        return fragment;
    }

    public void onEventMainThread(RefreshEvent event){
        // Only the instance whose action matches the event id reacts; for example, an id of "2"
        // reaches just the follow tab.
        if (event.getId().equals(String.valueOf(action))) {
            refresh();
        }
    }
    public void onEventMainThread(LoadEvent event){
        if (event.getId().equals(String.valueOf(action))) {
            onLoad();
        }
    }

}
