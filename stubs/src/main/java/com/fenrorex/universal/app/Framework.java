// Stand-in for the maker's universal library (not served): keeps the device settings, starts
// the network watch and connects the loopback push with the device's push settings.
package com.fenrorex.universal.app;

import android.content.Context;

import com.fenrorex.universal.network.Network;
import com.fenrorex.universal.push.mpush.MPushHelper;

public final class Framework {
    private static volatile DeviceInfo deviceInfo;

    private Framework() {
    }

    public static void initFramework(Context context, DeviceInfo info, boolean debug) {
        deviceInfo = info;
        Network.init(context);
        MPushHelper.connect(info);
    }

    public static DeviceInfo getDeviceInfo() {
        return deviceInfo;
    }
}
