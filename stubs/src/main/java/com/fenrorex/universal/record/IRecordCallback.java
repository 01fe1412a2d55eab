// Stand-in for the maker's universal library (not served): recorder callback.
package com.fenrorex.universal.record;

public interface IRecordCallback {
    void onStarted();

    void onError(int code);

    void onFinish();

    void onAudio(byte[] audio);
}
