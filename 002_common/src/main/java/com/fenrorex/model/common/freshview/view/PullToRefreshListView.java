/*
 * Wraps a ListView inside a SmartRefreshLayout inside this FrameLayout, all built in code by init.
 * setModel chooses which of pull-down refresh and pull-up load-more are enabled. The library's
 * refresh and load-more callbacks are forwarded to whichever of three listener types the caller
 * registered. After forwarding, each callback asks the layout to finish after 2000 ms, so the
 * indicator closes on that timer rather than when the caller's data arrives.
 */
package com.fenrorex.model.common.freshview.view;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.FrameLayout;
import android.widget.ListView;

import com.fenrorex.model.common.freshview.commondata.PullToFereshViewModel;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshFooter;
import com.scwang.smartrefresh.layout.api.RefreshHeader;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnLoadmoreListener;

public class PullToRefreshListView extends FrameLayout {

    /**
     * The callbacks check these fields; when onRefreshListener2 is set, it takes precedence over
     * both single-purpose listeners.
     */
    private OnRefreshListener onRefreshListener;
    private OnRefreshListener2 onRefreshListener2;
    private AbsListView.OnScrollListener onScrollListener;
    private OnLoadMoreListener onLoadMoreListener;

    private SmartRefreshLayout mSmartRefreshLayout;
    private ListView mListView;

    public PullToRefreshListView(@NonNull Context context) {
        super(context);
        init();
    }

    public PullToRefreshListView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public PullToRefreshListView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    // 初始化
    private void init(){
        // initView must run first, because initListeners registers on the SmartRefreshLayout that
        // initView creates.
        initView(getContext());
        initListeners();
    }
    // 初始化布局
    private void initView(Context context) {
        mSmartRefreshLayout = new SmartRefreshLayout(context);
        mSmartRefreshLayout.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        addView(mSmartRefreshLayout);

        mListView = new ListView(context);
        mListView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        // Divider height is given in pixels, so the divider stays one pixel thick at every screen
        // density.
        mListView.setDividerHeight(1);
        mListView.setOverScrollMode(ListView.OVER_SCROLL_NEVER);
        mListView.setVerticalScrollBarEnabled(false);
        mSmartRefreshLayout.addView(mListView);

    }

    // 1: 仅刷新, 2: 仅加载, 3: 刷新和加载, 4: 禁用
    public PullToRefreshListView setModel(int model){
        // Values outside the four constants match no case and leave both refresh and load-more
        // settings as they were.
        switch (model){

            case PullToFereshViewModel.PULL_TO_REFRESH:

                mSmartRefreshLayout.setEnableRefresh(true);
                mSmartRefreshLayout.setEnableLoadmore(false);

                break;

            case PullToFereshViewModel.PULL_TO_LOAD_MORE:

                mSmartRefreshLayout.setEnableRefresh(false);
                mSmartRefreshLayout.setEnableLoadmore(true);

                break;

            case PullToFereshViewModel.PULL_TO_BOTH:

                mSmartRefreshLayout.setEnableRefresh(true);
                mSmartRefreshLayout.setEnableLoadmore(true);

                break;

            case PullToFereshViewModel.PULL_TO_NONE:

                mSmartRefreshLayout.setEnableRefresh(false);
                mSmartRefreshLayout.setEnableLoadmore(false);

                break;
        }

        return this;
    }

    private void initListeners(){
        mSmartRefreshLayout.setOnRefreshListener(new com.scwang.smartrefresh.layout.listener.OnRefreshListener() {
            @Override
            public void onRefresh(RefreshLayout refreshlayout) {
                if(onRefreshListener2 != null){
                    onRefreshListener2.onRefresh(refreshlayout);
                } else if (onRefreshListener != null){
                    // Only this path turns load-more back on at every refresh, so a
                    // PULL_TO_REFRESH mode set by setModel does not survive the first refresh.
                    mSmartRefreshLayout.setEnableLoadmore(true);
                    onRefreshListener.onRefresh(refreshlayout);
                }
                // Schedules the header to close 2000 ms from now, whether or not a listener was
                // registered or has finished loading.
                refreshlayout.finishRefresh(2000);
            }
        });
        mSmartRefreshLayout.setOnLoadmoreListener(new OnLoadmoreListener() {
            @Override
            public void onLoadmore(RefreshLayout refreshlayout) {
                if(onRefreshListener2 != null){
                    onRefreshListener2.onLoadMore(refreshlayout);
                }else if (onLoadMoreListener != null){
                    onLoadMoreListener.onLoadMore(refreshlayout);
                }
                // The footer gets the same fixed 2000 ms close, independent of the listener's
                // work.
                refreshlayout.finishLoadmore(2000);

            }
        });
    }


    public ListView getmListView() {
        return mListView;
    }

    public PullToRefreshListView setOnRefreshListeners(OnRefreshListener onRefreshListeners) {
        onRefreshListener = onRefreshListeners;
        return this;
    }

    public PullToRefreshListView setOnScrollListener(AbsListView.OnScrollListener onScrollListener) {
        this.onScrollListener = onScrollListener;
        // Passing null only clears the stored field; the listener already set on the ListView
        // stays active.
        if( this.onScrollListener != null ){
            mListView.setOnScrollListener( onScrollListener );
        }
        return this;
    }

    public PullToRefreshListView setOnLoadMoreListeners(OnLoadMoreListener onLoadMoreListeners) {
        this.onLoadMoreListener = onLoadMoreListeners;
        return this;
    }

    /**
     * Despite its name, this method takes OnRefreshListener2; the single-purpose refresh listener
     * is set through setOnRefreshListeners instead.
     */
    public PullToRefreshListView setOnRefreshListener(OnRefreshListener2 onRefreshListener2) {
        this.onRefreshListener2 = onRefreshListener2;
        return this;
    }

    public interface OnRefreshListener{

        void onRefresh(RefreshLayout refreshLayout);

    }

    public interface OnRefreshListener2{

        void onRefresh(RefreshLayout refreshLayout);

        void onLoadMore(RefreshLayout refreshLayout);

    }

    public interface OnLoadMoreListener{
        void onLoadMore(RefreshLayout refreshLayout);
    }

    /**
     * Replaces the library's header with the given one, for example a MonoRefreshHeader.
     */
    public void setRefreshHeader(RefreshHeader refreshHeader){
        mSmartRefreshLayout.setRefreshHeader(refreshHeader);
    }

    public void setLoadMoreFooter(RefreshFooter footer){
        mSmartRefreshLayout.setRefreshFooter(footer);
    }

    public SmartRefreshLayout getmSmartRefreshLayout() {
        return mSmartRefreshLayout;
    }
}
