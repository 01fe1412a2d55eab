// Stand-in for the maker's universal library (not served): a connected push channel.
package com.fenrorex.universal.push;

public interface IMPush {
    void addCallback(String tag, IPushCallback callback);

    void delCallback(String tag);

    /** 0 when sent. */
    int sendPush(int session, byte[] data);
}
