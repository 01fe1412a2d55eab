/*
 * Wraps a vertically laid out RecyclerView inside a SmartRefreshLayout inside this FrameLayout,
 * all built by init. setMode chooses which of pull-down refresh and pull-up load-more are enabled.
 * The layout's two callbacks are forwarded to the registered listener, with OnRefreshListener2
 * preferred over the single-purpose ones. Each callback then asks the layout to finish after 2000
 * ms, so the indicator closes on that timer whatever the listener does. Unlike the ListView
 * wrapper, a refresh here does not re-enable load-more, so the mode set by setMode holds.
 */
package com.fenrorex.model.common.freshview.view;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.fenrorex.model.common.freshview.commondata.PullToFereshViewModel;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshFooter;
import com.scwang.smartrefresh.layout.api.RefreshHeader;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnLoadmoreListener;

public class PullToRefreshRecyclerView extends FrameLayout {

    /**
     * The two setOnRefreshListener overloads set this field and onRefreshListener2. Because they
     * differ only by parameter type, a bare null argument does not compile without a cast.
     */
    private OnRefreshListener onRefreshListener;
    private OnRefreshListener2 onRefreshListener2;
    private RecyclerView.OnScrollListener onScrollListener;
    private OnLoadMoreListener onLoadMoreListener;

    private SmartRefreshLayout mSmartRefreshLayout;
    private RecyclerView mRecyclerView;

    public PullToRefreshRecyclerView(@NonNull Context context) {
        super(context);
        init();
    }

    public PullToRefreshRecyclerView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public PullToRefreshRecyclerView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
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

    // 1: 仅刷新, 2: 仅加载, 3: 刷新和加载, 4: 禁用
    public PullToRefreshRecyclerView setMode(int model){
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

    public PullToRefreshRecyclerView setAdapter(RecyclerView.Adapter adapter){

        if( mRecyclerView != null ){
            // The adapter replaces any previous one; the layout manager set in initView is left as
            // it is.
            mRecyclerView.setAdapter( adapter );
        }
        return this;
    }
    // 初始化布局
    private void initView(Context context) {
        mSmartRefreshLayout = new SmartRefreshLayout(context);
        mSmartRefreshLayout.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        addView(mSmartRefreshLayout);

        mRecyclerView = new RecyclerView(context);
        mRecyclerView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        // A LinearLayoutManager built from only a context lays items out vertically; callers can
        // swap it through getRefreshableView.
        mRecyclerView.setLayoutManager(new LinearLayoutManager(context));
        mSmartRefreshLayout.addView(mRecyclerView);

    }

    private void initListeners(){
        mSmartRefreshLayout.setOnRefreshListener(new com.scwang.smartrefresh.layout.listener.OnRefreshListener() {
            @Override
            public void onRefresh(RefreshLayout refreshlayout) {
                if( onRefreshListener2 != null) {
                    onRefreshListener2.onRefresh( refreshlayout );
                } else if (onRefreshListener != null){
                    onRefreshListener.onRefresh( refreshlayout );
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


    public RecyclerView getRefreshableView() {
        return mRecyclerView;
    }

    public PullToRefreshRecyclerView setOnRefreshListener(OnRefreshListener onRefreshListeners) {
        onRefreshListener = onRefreshListeners;
        return this;
    }

    public PullToRefreshRecyclerView setOnScrollListener(RecyclerView.OnScrollListener onScrollListener) {
        this.onScrollListener = onScrollListener;
        if( this.onScrollListener != null ){
            // Removes every scroll listener on the RecyclerView, including ones added directly
            // through getRefreshableView, before adding the new one; passing null leaves all
            // existing listeners in place.
            mRecyclerView.clearOnScrollListeners();
            mRecyclerView.addOnScrollListener( onScrollListener );
        }
        return this;
    }

    public PullToRefreshRecyclerView setOnLoadMoreListener(OnLoadMoreListener onLoadMoreListeners) {
        this.onLoadMoreListener = onLoadMoreListeners;
        return this;
    }

    public PullToRefreshRecyclerView setOnRefreshListener(OnRefreshListener2 onRefreshListener2) {
        this.onRefreshListener2 = onRefreshListener2;
        return this;
    }

    /**
     * Exposes the inner layout for settings this wrapper does not cover; changes made through it
     * can be overwritten by a later setMode call.
     */
    public SmartRefreshLayout getSmartRefreshLayout() {
        return mSmartRefreshLayout;
    }

    public void setRefreshHeader(RefreshHeader refreshHeader){
        mSmartRefreshLayout.setRefreshHeader(refreshHeader);
    }

    public void setLoadMoreFooter(RefreshFooter footer){
        mSmartRefreshLayout.setRefreshFooter(footer);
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

}
