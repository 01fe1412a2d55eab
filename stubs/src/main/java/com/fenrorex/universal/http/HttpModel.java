// Stand-in for the maker's universal library (not served): Retrofit with Gson. The system
// property fenrorex.server, when set, replaces scheme, host and port of every URL handed in.
package com.fenrorex.universal.http;

import okhttp3.HttpUrl;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

public final class HttpModel {
    private HttpModel() {
    }

    public static Retrofit getRetrofitAsGson(String baseUrl) {
        return new Retrofit.Builder()
                .baseUrl(serverUrl(baseUrl))
                .addConverterFactory(GsonConverterFactory.create())
                .build();
    }

    /** The URL with scheme, host and port taken from the fenrorex.server setting, if any. */
    public static String serverUrl(String url) {
        String server = System.getProperty("fenrorex.server");
        if (server == null || server.isEmpty()) return url;
        HttpUrl target = HttpUrl.get(server);
        return HttpUrl.get(url).newBuilder()
                .scheme(target.scheme()).host(target.host()).port(target.port())
                .build().toString();
    }
}
