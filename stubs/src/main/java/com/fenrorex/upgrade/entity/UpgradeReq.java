// Stand-in for the maker's upgrade library (not served): the check request, posted as JSON.
// type 1 asks for an app package (compared with appVersion), 0 for firmware (firmwareVersion).
package com.fenrorex.upgrade.entity;

public class UpgradeReq {
    private final int type;
    private final String serial;
    private final String productModel;
    private final String appVersion;
    private final String firmwareVersion;

    public UpgradeReq(int type, String serial, String productModel, String appVersion,
                      String firmwareVersion) {
        this.type = type;
        this.serial = serial;
        this.productModel = productModel;
        this.appVersion = appVersion;
        this.firmwareVersion = firmwareVersion;
    }
}
