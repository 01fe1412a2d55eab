/*
 * Runs HttpRequestClient against a JDK HttpServer on a random local port and records the callback
 * order of each call. The server echoes the method and request body, so GET, form POST and
 * multipart upload can be checked as text. /file, /empty and /missing cover download, an empty
 * body and a 404. Each async call is awaited by polling its recorder for the after event while the
 * main looper runs.
 */
package com.fenrorex.model.common.http;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.fenrorex.model.common.TestSupport;
import com.fenrorex.model.common.http.callback.api.HttpAbsCallbackApi;
import com.fenrorex.model.common.http.client.HttpRequestClient;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.InputStream;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class HttpRequestClientTest {
    /**
     * Filled in setUp with i cast to byte, giving a 20000-byte pattern that a truncated download
     * cannot match.
     */
    private static final byte[] FILE = new byte[20000];

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();
    private HttpServer server;
    private String base;
    private Application app;
    /**
     * The client is a singleton; its strategy comes from the initApplication call in setUp.
     */
    private final HttpRequestClient client = HttpRequestClient.getInstance();

    @Before
    public void setUp() throws Exception {
        app = TestSupport.init();
        // Refilled on every run because the array is static and shared.
        for (int i = 0; i < FILE.length; i++) FILE[i] = (byte) i;
        // Answers "<method> <request body>", or FILE at /file, nothing at /empty, 404 at /missing.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", ex -> {
            String path = ex.getRequestURI().getPath();
            byte[] in = readAll(ex.getRequestBody());
            byte[] out = path.equals("/file") ? FILE : path.equals("/empty") ? new byte[0]
                    : (ex.getRequestMethod() + " " + new String(in, StandardCharsets.UTF_8)).getBytes(StandardCharsets.UTF_8);
            // A length of -1 tells HttpServer to send no body, which is how /empty answers.
            // /missing still sends its echo, only with status 404.
            ex.sendResponseHeaders(path.equals("/missing") ? 404 : 200, out.length == 0 ? -1 : out.length);
            ex.getResponseBody().write(out);
            ex.close();
        });
        server.start();
        base = "http://127.0.0.1:" + server.getAddress().getPort();
    }

    @After
    public void tearDown() {
        server.stop(0);
    }

    @Test
    public void getAndPostWithParams() throws Exception {
        // The synchronous GET returns the body directly; GET sends no request body, so only the
        // trailing space follows the method.
        assertEquals("GET ", client.httpGet(app, base + "/"));
        Rec get = new Rec();
        client.httpGet(app, base + "/", get);
        get.await();
        assertEquals(Arrays.asList("before", "success GET ", "after"), get.events);

        Map<String, Object> params = new LinkedHashMap<>();
        params.put("word", "苹果");
        // The map keeps insertion order and the integer is sent as text, so the expected body is
        // exact: the word percent-encoded as UTF-8, then page=2.
        params.put("page", 2);
        Rec post = new Rec();
        client.httpPost(app, base + "/", params, post);
        post.await();
        assertEquals(Arrays.asList("before", "success POST word=%E8%8B%B9%E6%9E%9C&page=2", "after"), post.events);
    }

    @Test
    public void downloadWritesTheFileAndUploadSendsIt() throws Exception {
        Rec download = new Rec();
        File dir = new File(tmp.getRoot(), "dl");
        // The folder dl is never created here, so the download has to create it.
        client.httpDownLoadGet(app, base + "/file", null, dir.getPath(), "data", ".bin", 7, download);
        download.await();
        assertEquals(Arrays.asList("before", "file data.bin", "after"), download.events);
        // progress holds the last current count, which must equal the full 20000 bytes.
        assertEquals(FILE.length, download.progress);
        assertArrayEquals(FILE, Files.readAllBytes(new File(dir, "data.bin").toPath()));

        File up = tmp.newFile("note.txt");
        Files.write(up.toPath(), "upload-123".getBytes(StandardCharsets.UTF_8));
        Rec upload = new Rec();
        // The map goes from form field name to file path; the echo must carry the file name and
        // its contents.
        client.httpFormUpload(app, base + "/", null, Collections.singletonMap("doc", up.getPath()), upload);
        upload.await();
        String echo = upload.events.get(1);
        assertTrue(echo, echo.startsWith("success POST ") && echo.contains("name=\"doc\"; filename=\"note.txt\"")
                && echo.contains("upload-123"));
        // upProgress stores the remaining bytes, so 0 means the last report came after everything
        // was sent.
        assertEquals(0, upload.progress);
    }

    @Test
    public void failuresReachTheirCallbacks() throws Exception {
        int closedPort;
        try (ServerSocket socket = new ServerSocket(0)) {
            closedPort = socket.getLocalPort();
        }
        // Each case pairs a URL with the one callback expected between before and after. A refused
        // connection gives onFail, a 404 or malformed URL gives onError, and an empty 200 body
        // gives onDataEorror.
        String[][] cases = {{"http://127.0.0.1:" + closedPort + "/", "fail"}, {base + "/missing", "error"},
                {base + "/empty", "data"}, {"not a url", "error"}};
        for (String[] c : cases) {
            Rec rec = new Rec();
            client.httpGet(app, c[0], rec);
            rec.await();
            // The URL is the assertion message, so a failure names its case.
            assertEquals(c[0], Arrays.asList("before", c[1], "after"), rec.events);
        }
    }

    private static byte[] readAll(InputStream in) throws java.io.IOException {
        java.io.ByteArrayOutputStream out = new java.io.ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        for (int n; (n = in.read(buffer)) != -1; ) out.write(buffer, 0, n);
        return out.toByteArray();
    }

    /** Records the callbacks; progress keeps the last downloaded or remaining upload count. */
    private static class Rec implements HttpAbsCallbackApi {
        /**
         * Synchronized because callbacks may be added on another thread while the test thread
         * reads the list.
         */
        final List<String> events = Collections.synchronizedList(new ArrayList<>());
        long progress = -1;

        void await() throws InterruptedException {
            // Waits only for after, since every path in these tests ends with onAfter.
            TestSupport.waitFor(() -> events.contains("after"));
        }

        public void onSuccess(String response) { events.add("success " + response); }
        public void onDataEorror(String message) { events.add("data"); }
        public void onError(String message) { events.add("error"); }
        public void onFail(String message) { events.add("fail"); }
        public void onBefore() { events.add("before"); }
        public void onAfter(String message) { events.add("after"); }
        public void upProgress(long total, long remaining, float percent, long speed) { progress = remaining; }
        public void downloadProgress(long current, long total, float percent, long speed) { progress = current; }
        public void downloading(InputStream inputStream) { }
        public void downloadSuccess(File file) { events.add("file " + file.getName()); }
        public void downloadCancel() { }
    }
}
