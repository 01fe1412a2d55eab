// Stand-in for the maker's universal library (not served): request envelope around a body.
package com.fenrorex.universal.entity.http;

public class BaseMsg<T> {
    private final long timestamp = System.currentTimeMillis();
    private final T body;

    public BaseMsg(T body) {
        this.body = body;
    }

    public T getBody() {
        return body;
    }

    public long getTimestamp() {
        return timestamp;
    }
}
