// Stand-in for the maker's servers (not to be had): refuses every licence (001_ai's IService.verify)
// and answers upgrade checks from the packages in a folder.
//   java -cp <stubs classes + gson> com.fenrorex.server.StandInServer <port> <folder>
// Each package file has "<file>.properties" beside it: type (1 app, 0 firmware), versionName,
// versionCode, force (true/false), description. Size and md5 come from the file.
package com.fenrorex.server;

import com.fenrorex.universal.utils.MD5;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;

/**
 * Serves HTTP on the loopback address. A POST to the licence path always gets code 1001. A POST
 * ending in /check gets the newest package of the sent type that is newer than the sent app or
 * firmware version, or 204 when there is none. A GET ending in /download streams the package whose
 * type and versionCode match the query, and anything else gets 404. The folder's .properties files
 * are read again on every check or download, so packages can be added while it runs.
 */
public final class StandInServer {
    private static final String LICENCE_PATH = "/mono-biz-app/authDevice/reportAuthByDeviceInfo";

    private StandInServer() {
    }

    public static void main(String[] args) throws IOException {
        HttpServer server = start(Integer.parseInt(args[0]), new File(args[1]));
        System.out.println("stand-in server on http://127.0.0.1:" + server.getAddress().getPort() + "/");
    }

    /** Serves on 127.0.0.1 (port 0 picks a free one) until stopped. */
    public static HttpServer start(int port, File folder) throws IOException {
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", exchange -> {
            try (HttpExchange ex = exchange) {
                answer(ex, folder);
            }
        });
        server.start();
        return server;
    }

    private static void answer(HttpExchange ex, File folder) throws IOException {
        String path = ex.getRequestURI().getPath();
        boolean post = "POST".equals(ex.getRequestMethod());
        if (post && path.equals(LICENCE_PATH)) {
            send(ex, "{\"code\":1001,\"msg\":\"licence refused by the stand-in server\",\"body\":null}");
        } else if (post && path.endsWith("/check")) {
            JsonObject req = JsonParser.parseReader(
                    new InputStreamReader(ex.getRequestBody(), StandardCharsets.UTF_8)).getAsJsonObject();
            String type = req.get("type").getAsString();
            String version = req.get("1".equals(type) ? "appVersion" : "firmwareVersion").getAsString();
            Properties best = null;
            for (Properties p : packages(folder)) {
                String name = p.getProperty("versionName");
                if (type.equals(p.getProperty("type")) && compare(name, version) > 0
                        && (best == null || compare(name, best.getProperty("versionName")) > 0)) best = p;
            }
            if (best == null) {
                ex.sendResponseHeaders(204, -1);
                return;
            }
            File file = new File(folder, best.getProperty("file"));
            JsonObject reply = new JsonObject();
            reply.addProperty("firmwareType", Integer.parseInt(type));
            reply.addProperty("forces", Boolean.parseBoolean(best.getProperty("force")) ? 1 : 0);
            reply.addProperty("description", best.getProperty("description"));
            reply.addProperty("versionName", best.getProperty("versionName"));
            reply.addProperty("versionCode", best.getProperty("versionCode"));
            reply.addProperty("packageSize", file.length());
            reply.addProperty("md5", MD5.md5(file));
            send(ex, reply.toString());
        } else if (!post && path.endsWith("/download")) {
            Properties query = new Properties();
            for (String pair : String.valueOf(ex.getRequestURI().getRawQuery()).split("&")) {
                String[] kv = pair.split("=", 2);
                if (kv.length == 2) query.setProperty(kv[0], URLDecoder.decode(kv[1], "UTF-8"));
            }
            for (Properties p : packages(folder)) {
                if (p.getProperty("type").equals(query.getProperty("type"))
                        && p.getProperty("versionCode").equals(query.getProperty("versionCode"))) {
                    File file = new File(folder, p.getProperty("file"));
                    ex.sendResponseHeaders(200, file.length());
                    try (InputStream in = new FileInputStream(file); OutputStream out = ex.getResponseBody()) {
                        byte[] buffer = new byte[8192];
                        for (int n; (n = in.read(buffer)) > 0; ) out.write(buffer, 0, n);
                    }
                    return;
                }
            }
            ex.sendResponseHeaders(404, -1);
        } else {
            ex.sendResponseHeaders(404, -1);
        }
    }

    private static void send(HttpExchange ex, String json) throws IOException {
        byte[] body = json.getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        ex.sendResponseHeaders(200, body.length);
        ex.getResponseBody().write(body);
    }

    /** Each "<file>.properties" in the folder, with "file" naming the package beside it. */
    private static List<Properties> packages(File folder) throws IOException {
        List<Properties> list = new ArrayList<>();
        File[] files = folder.listFiles((dir, name) -> name.endsWith(".properties"));
        for (File f : files == null ? new File[0] : files) {
            Properties p = new Properties();
            try (InputStream in = new FileInputStream(f)) {
                p.load(new InputStreamReader(in, StandardCharsets.UTF_8));
            }
            p.setProperty("file", f.getName().substring(0, f.getName().length() - ".properties".length()));
            list.add(p);
        }
        return list;
    }

    /** Compares the numbers in two version names: "V1.10.0" is newer than "V1.9.2". */
    static int compare(String a, String b) {
        String[] x = a.replaceAll("^\\D+", "").split("\\D+");
        String[] y = b.replaceAll("^\\D+", "").split("\\D+");
        for (int i = 0; i < Math.max(x.length, y.length); i++) {
            long p = i < x.length && !x[i].isEmpty() ? Long.parseLong(x[i]) : 0;
            long q = i < y.length && !y[i].isEmpty() ? Long.parseLong(y[i]) : 0;
            if (p != q) return Long.compare(p, q);
        }
        return 0;
    }
}
