// Stand-in for the maker's device key store (not served): no key is made, so every key is empty.
package com.fenrorex.device;

public final class KeyImpl {
    private KeyImpl() {
    }

    public static String getPaddleKey() {
        return "";
    }
}
