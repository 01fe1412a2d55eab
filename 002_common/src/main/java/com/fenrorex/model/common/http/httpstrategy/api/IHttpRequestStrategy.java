package com.fenrorex.model.common.http.httpstrategy.api;

import android.content.Context;

import com.fenrorex.model.common.http.callback.api.HttpAbsCallbackApi;

import java.io.File;
import java.io.Serializable;
import java.util.List;
import java.util.Map;

/**
 * An HTTP implementation that HttpRequestClient forwards to. The synchronous calls return the
 * body; the others report through the callback.
 */
public interface IHttpRequestStrategy {

    String httpGet(Context context, String url);

    String httpPost(Context context, String url);

    /** Hands the response stream to callback.downloading. */
    void httpDownloadGet(Context context, String url, HttpAbsCallbackApi callback);

    void httpPost(Context context, String url, HttpAbsCallbackApi callback);

    void httpPost(Context context, String url, int cachePolicy, HttpAbsCallbackApi callback);

    void httpPost(Context context, String url, Map<String, Object> params, int cachePolicy, HttpAbsCallbackApi callback);

    void httpPost(Context context, String url, Map<String, Object> params, HttpAbsCallbackApi callback);

    /** files maps each form field name to a file path. */
    void httpFormUpload(Context context, String url, Map<String, Object> headers, Map<String, String> files, HttpAbsCallbackApi callBack);

    void httpFormUploadWithFiles(Context context, String url, Map<String, Object> headers, Map<String, List<File>> files, HttpAbsCallbackApi callBack);

    /** Writes the body to fileDir/fileName + preLastFix. */
    void httpDownLoadGet(Context context, String url, Map<String, Object> headers, String fileDir, String fileName, String preLastFix, Serializable requestNumber, HttpAbsCallbackApi callBack);

    void httpGet(Context context, String url, HttpAbsCallbackApi callback);
}
