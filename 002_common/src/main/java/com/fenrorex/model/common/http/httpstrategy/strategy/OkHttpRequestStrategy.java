/*
 * Carries out every request of IHttpRequestStrategy on one OkHttpClient. Synchronous calls block
 * the caller, and asynchronous ones are routed through call. call runs onBefore and builds the
 * request from a Callable, so a failure while building is reported rather than thrown, then
 * enqueues it. A successful response goes to an OnResponse, which reads the body, posts its own
 * callbacks and returns the message for onAfter; every failure goes through finish. Upload bodies
 * are wrapped by progress to count bytes as they are sent, and file downloads count bytes as they
 * are read, both posting to the same main-thread Handler.
 */
package com.fenrorex.model.common.http.httpstrategy.strategy;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

import com.fenrorex.model.common.http.callback.api.HttpAbsCallbackApi;
import com.fenrorex.model.common.http.httpstrategy.api.IHttpRequestStrategy;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.Serializable;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okio.Buffer;
import okio.BufferedSink;
import okio.ForwardingSink;
import okio.Okio;

/**
 * The strategy on OkHttp. Callbacks run on the main thread in this order: onBefore (on the
 * calling thread), progress, then one of onSuccess, onDataEorror (empty body), onFail (network
 * failure) or onError (bad request or HTTP status, anything else), then onAfter with the same
 * message. OkHttp keeps no cache here, so cachePolicy is not used.
 */
public class OkHttpRequestStrategy implements IHttpRequestStrategy {
    private static final MediaType OCTET_STREAM = MediaType.parse("application/octet-stream");

    /**
     * Every request of this instance shares this client, and so its connection pool and dispatcher
     * threads.
     */
    private final OkHttpClient mClient = new OkHttpClient();
    private final Handler mHandler = new Handler(Looper.getMainLooper());

    private interface OnResponse {
        /** Reads a successful response and returns the message for onAfter. */
        String read(Response response) throws IOException;
    }

    @Override
    public String httpGet(Context context, String url) {
        // Blocks until the whole body is read, so this must be called off the main thread, where
        // Android refuses network I/O. An invalid URL throws from url() before execute is reached.
        return execute(new Request.Builder().url(url).build());
    }

    @Override
    public String httpPost(Context context, String url) {
        // OkHttp needs a body for POST, so form(null) supplies an empty form.
        return execute(new Request.Builder().url(url).post(form(null)).build());
    }

    @Override
    public void httpGet(Context context, String url, HttpAbsCallbackApi callback) {
        // Building inside the Callable lets an invalid URL end in onError and onAfter instead of
        // throwing to the caller.
        call(callback, () -> new Request.Builder().url(url).build(), text(callback));
    }

    @Override
    public void httpPost(Context context, String url, HttpAbsCallbackApi callback) {
        httpPost(context, url, null, callback);
    }

    @Override
    public void httpPost(Context context, String url, int cachePolicy, HttpAbsCallbackApi callback) {
        // cachePolicy is dropped. These overloads reach the params version with params either null
        // or as given.
        httpPost(context, url, null, callback);
    }

    @Override
    public void httpPost(Context context, String url, Map<String, Object> params, int cachePolicy, HttpAbsCallbackApi callback) {
        httpPost(context, url, params, callback);
    }

    @Override
    public void httpPost(Context context, String url, Map<String, Object> params, HttpAbsCallbackApi callback) {
        call(callback, () -> new Request.Builder().url(url).post(form(params)).build(), text(callback));
    }

    /** callback.downloading reads the stream on OkHttp's thread; it is closed once that returns. */
    @Override
    public void httpDownloadGet(Context context, String url, HttpAbsCallbackApi callback) {
        call(callback, () -> new Request.Builder().url(url).build(), response -> {
            // The stream is handed over with no onSuccess, and the url becomes the onAfter
            // message. The try-with-resources in call closes the response after downloading
            // returns.
            callback.downloading(response.body().byteStream());
            return url;
        });
    }

    @Override
    public void httpDownLoadGet(Context context, String url, Map<String, Object> headers, String fileDir, String fileName,
                                String preLastFix, Serializable requestNumber, HttpAbsCallbackApi callBack) {
        // requestNumber is attached as the request's tag.
        call(callBack, () -> builder(url, headers).tag(requestNumber).build(), response -> {
            File file = new File(fileDir, fileName + preLastFix);
            // The result of mkdirs is ignored. If the folder cannot be made, FileOutputStream
            // throws an IOException, which is reported through onFail.
            file.getParentFile().mkdirs();
            // contentLength is -1 when the server sends no length, and percent then reports 0.
            long total = response.body().contentLength(), start = SystemClock.elapsedRealtime(), done = 0;
            try (InputStream in = response.body().byteStream(); OutputStream out = new FileOutputStream(file)) {
                byte[] buffer = new byte[8192];
                for (int n; (n = in.read(buffer)) != -1; ) {
                    out.write(buffer, 0, n);
                    // current is a fresh final copy of the running total for the posted lambda. If
                    // each read fills the 8192-byte buffer, a 20000-byte body posts progress at
                    // 8192, 16384 and 20000.
                    long current = done += n;
                    mHandler.post(() -> callBack.downloadProgress(current, total, percent(current, total), speed(current, start)));
                }
            }
            // Posted only after the streams are closed, so the file is complete when
            // downloadSuccess runs. onAfter then gets the path returned below.
            mHandler.post(() -> callBack.downloadSuccess(file));
            return file.getPath();
        });
    }

    @Override
    public void httpFormUpload(Context context, String url, Map<String, Object> headers, Map<String, String> files,
                               HttpAbsCallbackApi callBack) {
        call(callBack, () -> {
            MultipartBody.Builder body = new MultipartBody.Builder().setType(MultipartBody.FORM);
            // Each entry becomes one file part named by its key. The file is read only when the
            // body is written, so a missing file fails during the call rather than here. A null
            // map throws here and ends in onError.
            for (Map.Entry<String, String> file : files.entrySet()) {
                File f = new File(file.getValue());
                body.addFormDataPart(file.getKey(), f.getName(), RequestBody.create(f, OCTET_STREAM));
            }
            return builder(url, headers).post(progress(body.build(), callBack)).build();
        }, text(callBack));
    }

    @Override
    public void httpFormUploadWithFiles(Context context, String url, Map<String, Object> headers,
                                        Map<String, List<File>> files, HttpAbsCallbackApi callBack) {
        call(callBack, () -> {
            MultipartBody.Builder body = new MultipartBody.Builder().setType(MultipartBody.FORM);
            for (Map.Entry<String, List<File>> field : files.entrySet()) {
                // Several files under one key become several parts with the same field name.
                for (File f : field.getValue()) {
                    body.addFormDataPart(field.getKey(), f.getName(), RequestBody.create(f, OCTET_STREAM));
                }
            }
            return builder(url, headers).post(progress(body.build(), callBack)).build();
        }, text(callBack));
    }

    private String execute(Request request) {
        try (Response response = mClient.newCall(request).execute()) {
            // null covers both a non-2xx status and an I/O failure. A successful empty body gives
            // an empty string.
            return response.isSuccessful() ? response.body().string() : null;
        } catch (IOException e) {
            return null;
        }
    }

    private void call(HttpAbsCallbackApi callback, Callable<Request> request, OnResponse onResponse) {
        // Runs synchronously on the calling thread, before the request is even built.
        callback.onBefore();
        Request built;
        try {
            // A Callable may throw any exception, so all of them are caught and reported as
            // onError, not onFail.
            built = request.call();
        } catch (Exception e) {
            finish(callback, false, String.valueOf(e));
            return;
        }
        mClient.newCall(built).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                // Connection-level failures such as timeouts or unreachable hosts arrive on
                // OkHttp's thread and become onFail.
                finish(callback, true, String.valueOf(e));
            }

            @Override
            public void onResponse(Call call, Response response) {
                try (Response r = response) {
                    if (!r.isSuccessful()) {
                        // A 404 is reported through onError as "HTTP 404 " followed by the status
                        // message, and the body is not read.
                        finish(callback, false, "HTTP " + r.code() + " " + r.message());
                    } else {
                        String message = onResponse.read(r);
                        // Posted after whatever read posted, so onSuccess, onDataEorror or
                        // downloadSuccess reach the main thread before onAfter.
                        mHandler.post(() -> callback.onAfter(message));
                    }
                } catch (IOException e) {
                    finish(callback, true, String.valueOf(e));
                } catch (RuntimeException e) {
                    finish(callback, false, String.valueOf(e));
                }
            }
        });
    }

    private void finish(HttpAbsCallbackApi callback, boolean network, String message) {
        // Both calls run in one posted task, so the failure callback and onAfter arrive back to
        // back with the same message.
        mHandler.post(() -> {
            if (network) callback.onFail(message);
            else callback.onError(message);
            callback.onAfter(message);
        });
    }

    private OnResponse text(HttpAbsCallbackApi callback) {
        return response -> {
            // string() reads the whole body into memory on OkHttp's thread before anything is
            // posted.
            String body = response.body().string();
            mHandler.post(() -> {
                // An empty 2xx body counts as a data error, and onAfter still receives the empty
                // string.
                if (body.isEmpty()) callback.onDataEorror("empty body");
                else callback.onSuccess(body);
            });
            return body;
        };
    }

    private static Request.Builder builder(String url, Map<String, Object> headers) {
        Request.Builder builder = new Request.Builder().url(url);
        if (headers != null) {
            for (Map.Entry<String, Object> header : headers.entrySet()) {
                // String.valueOf turns a null value into the text "null", and header replaces any
                // earlier value for the same name.
                builder.header(header.getKey(), String.valueOf(header.getValue()));
            }
        }
        return builder;
    }

    private static FormBody form(Map<String, Object> params) {
        FormBody.Builder form = new FormBody.Builder();
        if (params != null) {
            for (Map.Entry<String, Object> param : params.entrySet()) {
                // Values are converted the same way as headers, and a null map yields an empty
                // form.
                form.add(param.getKey(), String.valueOf(param.getValue()));
            }
        }
        return form.build();
    }

    /** Reports upProgress(total, remaining, percent, speed) as the body is written. */
    private RequestBody progress(RequestBody body, HttpAbsCallbackApi callback) {
        // Type and length are delegated, so the multipart boundary and the Content-Length stay
        // those of the wrapped body.
        return new RequestBody() {
            @Override
            public MediaType contentType() {
                return body.contentType();
            }

            @Override
            public long contentLength() throws IOException {
                return body.contentLength();
            }

            @Override
            public void writeTo(BufferedSink sink) throws IOException {
                long total = contentLength(), start = SystemClock.elapsedRealtime();
                // Counts bytes as they pass to the real sink. The Okio buffer gives the wrapped
                // body the BufferedSink it writes to.
                BufferedSink counting = Okio.buffer(new ForwardingSink(sink) {
                    private long written;

                    @Override
                    public void write(Buffer source, long byteCount) throws IOException {
                        super.write(source, byteCount);
                        long done = written += byteCount;
                        // For total 1000 and done 400, this reports 600 remaining and 40.0
                        // percent.
                        mHandler.post(() -> callback.upProgress(total, total - done, percent(done, total), speed(done, start)));
                    }
                });
                body.writeTo(counting);
                // Without this flush, the last buffered bytes would not pass through the counter
                // before writeTo returns, leaving progress short of the total.
                counting.flush();
            }
        };
    }

    private static float percent(long done, long total) {
        // 512 of 2048 gives 25.0. An unknown length of -1, or an empty body, gives 0 instead of a
        // division by zero.
        return total > 0 ? done * 100f / total : 0;
    }

    /** Bytes per second since start. */
    private static long speed(long done, long start) {
        // Elapsed time is taken as at least 1 ms, so an early call cannot divide by zero. 50000
        // bytes after 250 ms gives 200000 bytes per second.
        return done * 1000 / Math.max(1, SystemClock.elapsedRealtime() - start);
    }
}
