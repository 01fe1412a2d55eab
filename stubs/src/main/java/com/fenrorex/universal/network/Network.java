// Stand-in for the maker's universal library (not served): network state listeners on
// ConnectivityManager's default-network callback, installed by init (Framework.initFramework).
package com.fenrorex.universal.network;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkCapabilities;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public final class Network {
    private static final Map<String, ICallback> callbacks = new ConcurrentHashMap<>();
    private static ConnectivityManager.NetworkCallback watcher;

    private Network() {
    }

    public interface ICallback {
        /** type is a NetworkCapabilities.TRANSPORT_* value, -1 when the network is gone. */
        void onNetworkTransform(boolean networkState, int type);
    }

    public static void register(String tag, ICallback callback) {
        callbacks.put(tag, callback);
    }

    public static synchronized void init(Context context) {
        if (watcher != null) return;
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (manager == null) return;
        watcher = new ConnectivityManager.NetworkCallback() {
            @Override
            public void onAvailable(android.net.Network network) {
                NetworkCapabilities caps = manager.getNetworkCapabilities(network);
                boolean wifi = caps != null && caps.hasTransport(NetworkCapabilities.TRANSPORT_WIFI);
                dispatch(true, wifi ? NetworkCapabilities.TRANSPORT_WIFI : NetworkCapabilities.TRANSPORT_CELLULAR);
            }

            @Override
            public void onLost(android.net.Network network) {
                dispatch(false, -1);
            }
        };
        manager.registerDefaultNetworkCallback(watcher);
    }

    private static void dispatch(boolean state, int type) {
        for (ICallback callback : callbacks.values()) callback.onNetworkTransform(state, type);
    }
}
