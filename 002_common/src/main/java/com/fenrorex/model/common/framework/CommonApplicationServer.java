/*
 * Holds process-wide application state and runs the one-time library setup. initApplication stores
 * the Application, creates a Handler on the calling thread and records that thread's id, then
 * configures the HTTP client and the default pull-to-refresh header and footer. The init flag
 * makes later calls return the first stored Application without repeating any of this. The static
 * getters return null or 0 until initApplication has run. MonoLoadMoreFooter reads the Application
 * in its static initializer, so initApplication must run before that class is loaded.
 */
package com.fenrorex.model.common.framework;

import android.app.Application;
import android.content.Context;
import android.os.Handler;

import com.fenrorex.model.common.freshview.footer.MonoLoadMoreFooter;
import com.fenrorex.model.common.freshview.header.MonoRefreshHeader;
import com.fenrorex.model.common.http.client.HttpRequestClient;
import com.fenrorex.model.common.http.httpstrategy.api.IHttpRequestStrategy;
import com.fenrorex.model.common.http.httpstrategy.factory.HttpStrategyFactory;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.DefaultRefreshFooterCreater;
import com.scwang.smartrefresh.layout.api.DefaultRefreshHeaderCreater;
import com.scwang.smartrefresh.layout.api.RefreshFooter;
import com.scwang.smartrefresh.layout.api.RefreshHeader;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.constant.SpinnerStyle;

/**
 * 项目初始化入口统一管理
 */
public class CommonApplicationServer {
    private static Application mApplication;
    private static Handler mHandler;
    private static int mMainThreadId;
    private static boolean init = false;

    public static Application initApplication(Application application) {
        if (!init) {
            mApplication = application;
            // new Handler() binds to the calling thread's Looper, so this must be called on a
            // thread with a Looper, normally the main thread.
            mHandler = new Handler();
            mMainThreadId = android.os.Process.myTid();
            initLibrary();
            // The flag is set only after initLibrary returns, so an exception there leaves init
            // false and a later call repeats the whole setup.
            init = true;
        }
        return mApplication;
    }

    private static void initLibrary() {
        initHttpRequestClient();
        initPullToRefreshLayout();
    }

    /**
     * 初始化相关网络框架
     */
    private static void initHttpRequestClient() {
        IHttpRequestStrategy requestClient = HttpStrategyFactory.getHttpStrategy(mApplication, HttpStrategyFactory.TYPE_OKHTTP);
        // The OkHttp-based strategy is installed into the shared HttpRequestClient instance.
        HttpRequestClient.getInstance().setHttpRequestStrategy(requestClient);
    }

    /**
     * These creators are registered statically on SmartRefreshLayout, so layouts built afterwards
     * get these header and footer classes in Translate style by default.
     */
    private static void initPullToRefreshLayout() {
        //设置全局的Header构建器
        SmartRefreshLayout.setDefaultRefreshHeaderCreater(new DefaultRefreshHeaderCreater() {
            @Override
            public RefreshHeader createRefreshHeader(Context context, RefreshLayout layout) {
                return new MonoRefreshHeader(context).setSpinnerStyle(SpinnerStyle.Translate);
            }
        });
        //设置全局的Footer构建器
        SmartRefreshLayout.setDefaultRefreshFooterCreater(new DefaultRefreshFooterCreater() {
            @Override
            public RefreshFooter createRefreshFooter(Context context, RefreshLayout layout) {
                return new MonoLoadMoreFooter(context).setSpinnerStyle(SpinnerStyle.Translate);
            }
        });
    }

    public static Application getmApplication() {
        return mApplication;
    }

    public static Handler getmHandler() {
        return mHandler;
    }

    /**
     * The value comes from Process.myTid(), so compare it with Process.myTid() and not with
     * Thread.getId().
     */
    public static int getmMainThreadId() {
        return mMainThreadId;
    }
}
