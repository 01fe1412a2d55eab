package com.fenrorex.model.common.http.httpstrategy.factory;

import android.content.Context;

import com.fenrorex.model.common.http.httpstrategy.api.IHttpRequestStrategy;
import com.fenrorex.model.common.http.httpstrategy.strategy.OkHttpRequestStrategy;

/**
 * Type 1 is the OkHttp strategy; other types have none and give null.
 */
public class HttpStrategyFactory {
    public static final int TYPE_OKHTTP = 1;

    public static IHttpRequestStrategy getHttpStrategy(Context context, int type) {
        return type == TYPE_OKHTTP ? new OkHttpRequestStrategy() : null;
    }
}
