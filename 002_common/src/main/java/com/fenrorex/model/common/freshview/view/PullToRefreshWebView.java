/*
 * Shows a WebView inside a pull-to-refresh container. The constructors build a SmartRefreshLayout
 * that fills this FrameLayout and place a newly created WebView in it; no XML content is moved, so
 * callers reach the page view through getRefreshView. Refresh and load-more gestures are forwarded
 * to optional outside listeners, and the indicator is closed after a fixed delay. setModel chooses
 * the enabled gestures, and the setters return this for chaining.
 */
package com.fenrorex.model.common.freshview.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.FrameLayout;

import com.fenrorex.model.common.freshview.commondata.PullToFereshViewModel;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshFooter;
import com.scwang.smartrefresh.layout.api.RefreshHeader;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnLoadmoreListener;

/**
 *   功能：刷新控件
 */

public class PullToRefreshWebView extends FrameLayout {

    /**
     * This is the only child created by the constructors; it holds the WebView and shows the
     * header and footer.
     */
    private SmartRefreshLayout mSmartRefreshLayout;
    /**
     * Created with the view's context inside initView, so it exists as soon as any constructor
     * returns.
     */
    private WebView mWebView;
    /**
     * Both listeners are optional and stay null until set; the gesture callbacks check for null
     * before forwarding.
     */
    private OnRefreshListener onRefreshListener;
    private OnLoadMoreListener onLoadMoreListener;



    public PullToRefreshWebView(Context context) {
        super(context);
        init();
    }

    public PullToRefreshWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public PullToRefreshWebView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    /**
     * 初始化
     */
    private void init(){
        // The order matters: initListeners registers on mSmartRefreshLayout, which initView
        // creates.
        initView(getContext());
        initListeners();
    }

    /**
     * 初始化视图
     * @param context
     */
    private void initView(Context context){
        mSmartRefreshLayout = new SmartRefreshLayout(context);
        mSmartRefreshLayout.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        addView(mSmartRefreshLayout);

        mWebView = new WebView(context);
        mWebView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        // There is no onFinishInflate override here, so any children declared in XML stay beside
        // the SmartRefreshLayout in this frame rather than inside it.
        mSmartRefreshLayout.addView(mWebView);
    }


    /**
     *   功能：设置刷新和加载更多的模式
     *   说明：1 刷新，2 加载更多，3 刷新和加载更多，4 都不启用
     */
    public PullToRefreshWebView setModel(int model) {
        // An unknown model value hits no case and leaves both flags unchanged.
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
        // The library type is fully qualified because the nested OnRefreshListener shadows the
        // library's interface of that name.
        mSmartRefreshLayout.setOnRefreshListener(new com.scwang.smartrefresh.layout.listener.OnRefreshListener() {

            @Override
            public void onRefresh(RefreshLayout refreshlayout) {
                if (onRefreshListener != null) {
                    onRefreshListener.onRefresh(refreshlayout);
                }
                // This is called after the listener returns, so the header closes 2000 ms after
                // the pull. For example, a page reload that takes 3 s is still running about 1 s
                // after the indicator is gone.
                refreshlayout.finishRefresh(2000);
            }
        });
        mSmartRefreshLayout.setOnLoadmoreListener(new OnLoadmoreListener() {
            @Override
            public void onLoadmore(RefreshLayout refreshlayout) {
                if (onLoadMoreListener != null) {
                    onLoadMoreListener.onLoadMore(refreshlayout);
                }
                // Load-more gets the same fixed 2000 ms close, even when no listener is set.
                refreshlayout.finishLoadmore(2000);
            }
        });
    }

    /**
     *   功能：获取上下拉需要刷新的view
     */
    public WebView getRefreshView() {
        // Returns the single WebView created in initView; every call gives the same instance.
        return mWebView;
    }

    /**
     *   功能：下拉刷新的监听器
     */
    public interface OnRefreshListener {
        /**
         * Receives the library's RefreshLayout, the same object the internal callback closes
         * afterwards.
         */
        void onRefresh(RefreshLayout refreshLayout);
    }

    /**
     *   功能：上拉加载更多的监听器
     */

    public interface OnLoadMoreListener {
        /**
         * Called from the library's load-more callback before the 2000 ms close.
         */
        void onLoadMore(RefreshLayout refreshLayout);
    }


    /**
     *   功能：设置下拉刷新的监听器
     *   说明：在外部调用该方法实例化刷新监听
     */
    public PullToRefreshWebView setOnRefreshListeners(OnRefreshListener onRefreshListeners) {
        // Null clears forwarding; a later call replaces the earlier listener.
        this.onRefreshListener = onRefreshListeners;
        return this;
    }

    /**
     *   功能：设置上拉加载更多的监听器
     *   说明：在外部调用该方法实例化刷新监听
     */
    public PullToRefreshWebView setOnLoadMoreListeners(OnLoadMoreListener onLoadMoreListeners) {
        // Only one load-more listener is kept, and null turns forwarding off.
        this.onLoadMoreListener = onLoadMoreListeners;
        return this;
    }

    public void setRefreshHeader(RefreshHeader refreshHeader){
        // Passed straight through to the SmartRefreshLayout.
        mSmartRefreshLayout.setRefreshHeader(refreshHeader);
    }

    public void setLoadMoreFooter(RefreshFooter refreshFooter){
        // Maps to the library's setRefreshFooter, the footer used for load-more.
        mSmartRefreshLayout.setRefreshFooter(refreshFooter);
    }
}
