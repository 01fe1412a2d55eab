/*
 * Wraps a block of XML-declared content in a pull-to-refresh scroll area. The constructors build a
 * SmartRefreshLayout that fills this FrameLayout and put a ScrollView inside it. Once inflation
 * finishes, the child with id content_view is moved out of this frame and into that ScrollView.
 * Refresh and load-more gestures go to whichever outside listeners were set, and the indicator is
 * then closed after a fixed delay. setModel picks which gestures are enabled, and the setters
 * return this so calls can be chained.
 */
package com.fenrorex.model.common.freshview.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ScrollView;

import com.fenrorex.model.common.R;
import com.fenrorex.model.common.freshview.commondata.PullToFereshViewModel;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshFooter;
import com.scwang.smartrefresh.layout.api.RefreshHeader;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnLoadmoreListener;

public class PullToRefreshScrollView extends FrameLayout {

    /**
     * This is the only child the constructors add, so it sits at index 0 of this frame before any
     * XML children are added by inflation.
     */
    private SmartRefreshLayout mSmartRefreshLayout;
    /**
     * A ScrollView takes at most one direct child, so only the moved content view ends up here.
     */
    private ScrollView mScrollView;
    /**
     * Set in onFinishInflate, so it stays null for instances built in code, which never inflate
     * children.
     */
    private ViewGroup mContentView;
    
    //刷新事件
    private OnRefreshListener onRefreshListener;

    // 加载更多事件
    private OnLoadMoreListener onLoadMoreListener;

    public PullToRefreshScrollView(Context context) {
        super(context);
        init();
    }

    public PullToRefreshScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public PullToRefreshScrollView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    /**
     * 初始化
     */
    private void init(){
        // initView must run first, because initListeners registers on mSmartRefreshLayout;
        // swapping the two calls would throw a NullPointerException.
        initView(getContext());
        initListeners();
    }

    /**
     * 初始化视图
     * @param context
     */
    private void initView(Context context){
        // Added before any XML children, so in onFinishInflate this is index 0 and the first XML
        // child is index 1.
        mSmartRefreshLayout = new SmartRefreshLayout(context);
        mSmartRefreshLayout.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        addView(mSmartRefreshLayout);

        mScrollView = new ScrollView(context);
        mScrollView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        mSmartRefreshLayout.addView(mScrollView);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // 获取视图，并将其从本布局移入ScrollView
        mContentView = (ViewGroup) findViewById(R.id.content_view);
        // Index 1 is the first XML child, so the layout must declare content_view as that first
        // child and it must be a ViewGroup for the cast above. It has to be detached here because
        // a view that still has a parent cannot be added elsewhere.
        removeViewAt(1);
        // From here on the ScrollView owns the content, so callers scroll it through
        // getRefreshView.
        mScrollView.addView(mContentView);
    }


    /**
     *   功能：设置刷新和加载更多的模式
     *   说明：1 刷新，2 加载更多，3 刷新和加载更多，4 都不启用
     */
    public PullToRefreshScrollView setModel(int model) {
        // A model value that matches none of the four constants hits no case, so both enable flags
        // keep their earlier state and the instance is still returned.
        switch (model){
            case PullToFereshViewModel.PULL_TO_REFRESH:
                // 添加刷新
                mSmartRefreshLayout.setEnableRefresh(true);
                mSmartRefreshLayout.setEnableLoadmore(false);
                break;
            case PullToFereshViewModel.PULL_TO_LOAD_MORE:
                // 添加加载更多
                mSmartRefreshLayout.setEnableRefresh(false);
                mSmartRefreshLayout.setEnableLoadmore(true);
                break;
            case PullToFereshViewModel.PULL_TO_BOTH:
                // 添加刷新和加载更多
                mSmartRefreshLayout.setEnableRefresh(true);
                mSmartRefreshLayout.setEnableLoadmore(true);
                break;
            case PullToFereshViewModel.PULL_TO_NONE:
                // 什么都不添加
                mSmartRefreshLayout.setEnableRefresh(false);
                mSmartRefreshLayout.setEnableLoadmore(false);
                break;
        }
        return this;
    }


    /**
     *   功能：初始化所有监听事件
     *   说明：刷新和加载更多的动画在2秒后自动关闭
     */
    private void initListeners(){
        // The library type is fully qualified because the nested OnRefreshListener interface below
        // shadows it by name.
        mSmartRefreshLayout.setOnRefreshListener(new com.scwang.smartrefresh.layout.listener.OnRefreshListener() {

            @Override
            public void onRefresh(RefreshLayout refreshlayout) {
                // With no listener set, the gesture still runs and closes on its own after the
                // delay.
                if (onRefreshListener != null) {
                    onRefreshListener.onRefresh(refreshlayout);
                }
                // This runs right after the listener returns, so the header closes 2000 ms after
                // the pull whether or not the caller's work is done. For example, a fetch taking 5
                // s still sees the header gone after 2 s.
                refreshlayout.finishRefresh(2000);
            }
        });
        mSmartRefreshLayout.setOnLoadmoreListener(new OnLoadmoreListener() {
            @Override
            public void onLoadmore(RefreshLayout refreshlayout) {
                if (onLoadMoreListener != null) {
                    onLoadMoreListener.onLoadMore(refreshlayout);
                }
                // Load-more gets the same fixed 2000 ms close, again after the listener returns or
                // when none is set.
                refreshlayout.finishLoadmore(2000);
            }
        });
    }

    /**
     *   功能：获取上下拉需要刷新的view
     */
    public ScrollView getRefreshView() {
        // Returns the same ScrollView for the object's whole life; after inflation its single
        // child is the moved content view.
        return mScrollView;
    }

    /**
     *   功能：下拉刷新的监听器
     */
    public interface OnRefreshListener {
        /**
         * Receives the library's RefreshLayout, the same object the internal callback later
         * closes.
         */
        void onRefresh(RefreshLayout refreshLayout);
    }

    /**
     *   功能：上拉加载更多的监听器
     */

    public interface OnLoadMoreListener {
        void onLoadMore(RefreshLayout refreshLayout);
    }


    /**
     *   功能：设置下拉刷新的监听器
     *   说明：在外部调用该方法实例化刷新监听
     */
    public PullToRefreshScrollView setOnRefreshListeners(OnRefreshListener onRefreshListeners) {
        // Null is accepted and just stops forwarding, since the gesture callback checks for null;
        // a later call replaces the earlier listener.
        this.onRefreshListener = onRefreshListeners;
        return this;
    }

    /**
     *   功能：设置上拉加载更多的监听器
     *   说明：在外部调用该方法实例化刷新监听
     */
    public PullToRefreshScrollView setOnLoadMoreListeners(OnLoadMoreListener onLoadMoreListeners) {
        // Only one load-more listener is kept, and null turns forwarding off.
        this.onLoadMoreListener = onLoadMoreListeners;
        return this;
    }

    /**
     * Handed straight to the SmartRefreshLayout, which exists from construction on.
     */
    public void setRefreshHeader(RefreshHeader refreshHeader){
        mSmartRefreshLayout.setRefreshHeader(refreshHeader);
    }

    public void setLoadMoreFooter(RefreshFooter refreshFooter){
        // Maps to the library's setRefreshFooter, the footer shown during load-more.
        mSmartRefreshLayout.setRefreshFooter(refreshFooter);
    }
}
