/*
 * Checked exception carrying an integer error code and a message, both set once in the constructor
 * and read back through the two getters.
 */
package com.fenrorex.model.common.http.retrofit.CustomException;

public class ResultException extends Exception {
    private int mEroorCode;
    private String mMessage;

    public ResultException(int errorCode, String message) {
        this.mEroorCode = errorCode;
        this.mMessage = message;
    }

    public int getmEroorCode() {
        return mEroorCode;
    }

    public String getmMessage() {
        return mMessage;
    }
}
