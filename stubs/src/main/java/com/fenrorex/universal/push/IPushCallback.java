// Stand-in for the maker's universal library (not served): push channel events.
package com.fenrorex.universal.push;

import com.fenrorex.universal.entity.push.Packet;

public interface IPushCallback {
    void onAck(int sessionId);

    void onBind(boolean success, String userId);

    void onUnbind(boolean success, String userId);

    void onConnected();

    void onDisconnected();

    void onDestroy();

    void onKickUser(String deviceId, String userId);

    void onReceivePush(IMPush mpush, int sessionId, Packet<?> packet);

    void onReceivePush(IMPush mpush, int sessionId, Packet<?> packet, byte[] extData);
}
