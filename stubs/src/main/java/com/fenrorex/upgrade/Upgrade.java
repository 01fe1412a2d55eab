// Stand-in for the maker's upgrade library (not served): posts the check to <baseUrl>check through
// HttpModel (so fenrorex.server applies), downloads the package from <baseUrl>download into the
// context's files/upgrade folder and checks its md5. Network work runs on one worker thread;
// callbacks arrive on the main thread.
package com.fenrorex.upgrade;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.fenrorex.universal.http.HttpModel;
import com.fenrorex.universal.utils.MD5;
import com.fenrorex.upgrade.entity.UpgradeReply;
import com.fenrorex.upgrade.entity.UpgradeReq;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import okhttp3.ResponseBody;
import retrofit2.Call;
import retrofit2.Response;
import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Query;
import retrofit2.http.Streaming;

public final class Upgrade {
    private static final int ERROR_CHECK = 1;
    private static final int ERROR_DOWNLOAD = 2;
    private static final int ERROR_MD5 = 3;

    private static Upgrade instance;

    private final ExecutorService worker = Executors.newSingleThreadExecutor(r -> {
        Thread thread = new Thread(r, "upgrade");
        thread.setDaemon(true);
        return thread;
    });
    private final Handler main = new Handler(Looper.getMainLooper());
    private volatile UpgradeCallback callback;
    private volatile File folder;
    private Service heldService;
    private UpgradeReply held;

    interface Service {
        @POST("check")
        Call<UpgradeReply> check(@Body UpgradeReq req);

        @Streaming
        @GET("download")
        Call<ResponseBody> download(@Query("type") int type, @Query("versionCode") String versionCode);
    }

    private Upgrade() {
    }

    public static synchronized Upgrade build(Context context) {
        if (instance == null) instance = new Upgrade();
        instance.folder = new File(context.getFilesDir(), "upgrade");
        return instance;
    }

    public void setCallback(UpgradeCallback callback) {
        this.callback = callback;
    }

    /** No newer package (the server answers 204) → onNoUpdate; else onServerReply, onInterceptDownload. */
    public void httpCheckUpgrade(String baseUrl, UpgradeReq req) {
        worker.execute(() -> {
            Service service;
            Response<UpgradeReply> response;
            try {
                service = HttpModel.getRetrofitAsGson(baseUrl).create(Service.class);
                response = service.check(req).execute();
            } catch (IOException | RuntimeException e) {
                error(ERROR_CHECK);
                return;
            }
            UpgradeReply reply = response.body();
            if (!response.isSuccessful()) {
                error(ERROR_CHECK);
            } else if (reply == null) {
                main.post(() -> callback.onNoUpdate());
            } else {
                main.post(() -> {
                    callback.onServerReply(reply);
                    if (callback.onInterceptDownload(reply)) {
                        worker.execute(() -> {
                            heldService = service;
                            held = reply;
                        });
                    } else {
                        worker.execute(() -> download(service, reply));
                    }
                });
            }
        });
    }

    /** Downloads the package held by onInterceptDownload; without one it does nothing. */
    public void resumeDownload() {
        worker.execute(() -> {
            if (held == null) return;
            UpgradeReply reply = held;
            held = null;
            download(heldService, reply);
        });
    }

    private void download(Service service, UpgradeReply reply) {
        File file = new File(folder, "package-" + reply.firmwareType + "-" + reply.versionCode);
        try (ResponseBody body = service.download(reply.firmwareType, reply.versionCode).execute().body()) {
            if (body == null || !(folder.isDirectory() || folder.mkdirs())) throw new IOException("no package");
            try (InputStream in = body.byteStream(); OutputStream out = new FileOutputStream(file)) {
                byte[] buffer = new byte[8192];
                long done = 0;
                for (int n; (n = in.read(buffer)) > 0; ) {
                    out.write(buffer, 0, n);
                    done += n;
                    long progress = done;
                    main.post(() -> callback.onDownload(progress, reply.packageSize));
                }
            }
        } catch (IOException | RuntimeException e) {
            file.delete();
            error(ERROR_DOWNLOAD);
            return;
        }
        if (!String.valueOf(MD5.md5(file)).equalsIgnoreCase(reply.md5)) {
            file.delete();
            error(ERROR_MD5);
            return;
        }
        UpgradeInfo info = new UpgradeInfo(reply.firmwareType, reply.forces == 1, reply.description,
                reply.versionName, file.getPath(), reply.md5);
        main.post(() -> callback.onUpdateable(info));
    }

    private void error(int code) {
        main.post(() -> callback.onError(code));
    }
}
