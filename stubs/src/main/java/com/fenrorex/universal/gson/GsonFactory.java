// Stand-in for the maker's universal library (not served): one shared Gson.
package com.fenrorex.universal.gson;

import com.google.gson.Gson;

public final class GsonFactory {
    private static final Gson GSON = new Gson();

    private GsonFactory() {
    }

    public static Gson getGson() {
        return GSON;
    }
}
