/*
 * Callback contract for HTTP calls and file transfers. Outcome methods receive a response or
 * message string, and onBefore and onAfter bracket the request. Progress and download methods
 * report byte counts, a stream or the saved file.
 */
package com.fenrorex.model.common.http.callback.api;

import java.io.File;
import java.io.InputStream;

/**
 * 接口数据调用或者文件下载接口回调
 */

public interface HttpAbsCallbackApi {
    /**
     * 网络情况良好.
     */
    void onSuccess(String response);
    /**
     * 返回的数据为空，错误
     */
    void onDataEorror(String message);

    /**
     * 代码错误或者未知情况，导致的失败
     */
    void onError(String message);

    /**
     * 网络情况不好或者无网络.
     */
    void onFail(String message);

    /**
     *  请求开始前
     */
    void onBefore();

    /**
     *  请求结束后
     */
    void onAfter(String message);

    /**
     * Upload progress takes total bytes before remaining bytes, the reverse of downloadProgress's
     * current-then-total order.
     */
    void upProgress(long totalBytes, long remainingBytes, float percent, long speed);

    void downloadProgress(long currentBytes, long totalBytes, float percent, long speed);

    /**
     * Hands over the raw stream while a download is running.
     */
    void downloading(InputStream inputStream);

    void downloadSuccess(File file);

    void downloadCancel();
}
