// Stand-in for the maker's universal library (not served): reply envelope, a code and a body.
package com.fenrorex.universal.entity.http;

public class BaseReply<T> {
    private int code;
    private String msg;
    private T body;

    public int getCode() {
        return code;
    }

    public String getMsg() {
        return msg;
    }

    public T getBody() {
        return body;
    }
}
