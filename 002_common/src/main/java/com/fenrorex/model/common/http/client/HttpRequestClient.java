/*
 * Gives the app one shared entry point for HTTP calls while leaving the transport pluggable.
 * getInstance lazily creates a single client, and setHttpRequestStrategy installs the
 * IHttpRequestStrategy that does the real work. Every request method forwards its arguments
 * unchanged to that strategy. Any call made while no strategy is set throws a RuntimeException, so
 * setHttpRequestStrategy must run before the first request.
 */
package com.fenrorex.model.common.http.client;

import android.content.Context;

import com.fenrorex.model.common.http.callback.api.HttpAbsCallbackApi;
import com.fenrorex.model.common.http.httpstrategy.api.IHttpRequestStrategy;

import java.io.File;
import java.io.Serializable;
import java.util.List;
import java.util.Map;

/**
 *   功能：http请求客户端，单例模式
 */

public class HttpRequestClient implements IHttpRequestStrategy{

    /**
     * volatile so that a thread reading it outside the lock in getInstance sees a fully
     * constructed client, not a partially published one.
     */
    private static volatile HttpRequestClient mHttpRequestClient = null;
    /**
     * Shared by every caller of the singleton, so replacing it changes where all later requests
     * go; it is null until setHttpRequestStrategy is called.
     */
    private IHttpRequestStrategy mHttpRequestStrategy;

    /**
     * Uses double-checked locking. The fast path skips the lock once the instance exists, and the
     * second check inside the lock stops two threads that both saw null from each creating a
     * client.
     */
    public static HttpRequestClient getInstance(){
        if (mHttpRequestClient != null) return mHttpRequestClient;
        synchronized (HttpRequestClient.class){
            if (mHttpRequestClient == null){
                mHttpRequestClient = new HttpRequestClient();
            }
        }
        return mHttpRequestClient;
    }

    /**
     * Accepts null, which makes every later request throw again; a new strategy replaces the old
     * one for all callers.
     */
    public void setHttpRequestStrategy(IHttpRequestStrategy httpRequestStrategy) {
        mHttpRequestStrategy = httpRequestStrategy;
    }

    //=======================http请求===========================
    @Override
    public String httpGet(Context context, String url) {
        // The synchronous forms return the strategy's String result directly; with no strategy,
        // the throw below runs instead.
        if (mHttpRequestStrategy != null) return mHttpRequestStrategy.httpGet(context,url);
        throw new RuntimeException("the HttpRequestStrategy is null,please set it before use the HttpRequestClient");

    }

    /**
     * A synchronous POST with no params map; it returns whatever String the strategy produces.
     */
    @Override
    public String httpPost(Context context, String url) {
        if (mHttpRequestStrategy != null) return mHttpRequestStrategy.httpPost(context,url);
        throw new RuntimeException("the HttpRequestStrategy is null,please set it before use the HttpRequestClient");
    }

    //=======================http下载文件===========================
    @Override
    public void httpDownloadGet(Context context, String url, HttpAbsCallbackApi callback) {
        // The explicit return after delegating means the shared throw line is reached only when no
        // strategy is set.
        if (mHttpRequestStrategy != null) { mHttpRequestStrategy.httpDownloadGet(context,url,callback); return; }
        throw new RuntimeException("the HttpRequestStrategy is null,please set it before use the HttpRequestClient");
    }

    //=======================http异步请求===========================
    @Override
    public void httpPost(Context context, String url, HttpAbsCallbackApi callback) {
        // This asynchronous form delivers its result through callback rather than a return value,
        // and the client adds nothing around the call.
        if (mHttpRequestStrategy != null) { mHttpRequestStrategy.httpPost(context,url,callback); return; }
        throw new RuntimeException("the HttpRequestStrategy is null,please set it before use the HttpRequestClient");

    }

    @Override
    public void httpPost(Context context, String url, int cachePolicy, HttpAbsCallbackApi callback) {
        // cachePolicy is passed through unchanged. Its meaning is decided by the strategy.
        if (mHttpRequestStrategy != null) { mHttpRequestStrategy.httpPost(context,url,cachePolicy,callback); return; }
        throw new RuntimeException("the HttpRequestStrategy is null,please set it before use the HttpRequestClient");

    }

    /**
     * The params map is handed over as is; this class neither copies nor checks it.
     */
    @Override
    public void httpPost(Context context, String url, Map<String, Object> params, int cachePolicy, HttpAbsCallbackApi callback) {
        if (mHttpRequestStrategy != null) { mHttpRequestStrategy.httpPost(context,url,params,cachePolicy,callback); return; }
        throw new RuntimeException("the HttpRequestStrategy is null,please set it before use the HttpRequestClient");
    }

    /**
     * Forwards in the same way as the overload above, only without a cachePolicy argument.
     */
    @Override
    public void httpPost(Context context, String url, Map<String, Object> params, HttpAbsCallbackApi callback) {
        if (mHttpRequestStrategy != null) { mHttpRequestStrategy.httpPost(context,url,params,callback); return; }
        throw new RuntimeException("the HttpRequestStrategy is null,please set it before use the HttpRequestClient");
    }

    /**
     * Here files maps each key to a single String, unlike httpFormUploadWithFiles, which takes a
     * list of File objects per key.
     */
    @Override
    public void httpFormUpload(Context context, String url, Map<String, Object> headers, Map<String, String> files, HttpAbsCallbackApi callBack) {
        if (mHttpRequestStrategy != null) { mHttpRequestStrategy.httpFormUpload(context,url,headers,files,callBack); return; }
        throw new RuntimeException("the HttpRequestStrategy is null,please set it before use the HttpRequestClient");
    }

    /**
     * Each key can carry several File objects, and headers and files go to the strategy untouched.
     */
    @Override
    public void httpFormUploadWithFiles(Context context, String url, Map<String, Object> headers, Map<String, List<File>> files, HttpAbsCallbackApi callBack) {
        if (mHttpRequestStrategy != null) { mHttpRequestStrategy.httpFormUploadWithFiles(context,url,headers,files,callBack); return; }
        throw new RuntimeException("the HttpRequestStrategy is null,please set it before use the HttpRequestClient");

    }

    /**
     * This is a separate method from httpDownloadGet above, told apart by its capital L and full
     * parameter list. All eight arguments, requestNumber included, pass through in the same order.
     */
    @Override
    public void httpDownLoadGet(Context context, String url, Map<String, Object> headers, String fileDir, String fileName, String preLastFix, Serializable requestNumber, HttpAbsCallbackApi callBack) {
        if (mHttpRequestStrategy != null) { mHttpRequestStrategy.httpDownLoadGet(context,url,headers,fileDir,fileName,preLastFix,requestNumber,callBack); return; }
        throw new RuntimeException("the HttpRequestStrategy is null,please set it before use the HttpRequestClient");

    }

    /**
     * An asynchronous GET; like every request method here, it throws rather than quietly dropping
     * the call when no strategy is set.
     */
    @Override
    public void httpGet(Context context, String url, HttpAbsCallbackApi callback) {
        if (mHttpRequestStrategy != null) { mHttpRequestStrategy.httpGet(context,url,callback); return; }
        throw new RuntimeException("the HttpRequestStrategy is null,please set it before use the HttpRequestClient");

    }

}
