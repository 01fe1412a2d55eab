// Stand-in for the maker's upgrade library (not served): a downloaded package whose md5 matched.
package com.fenrorex.upgrade;

public class UpgradeInfo {
    public final int packetType;
    public final boolean force;
    public final String description;
    public final String versionName;
    public final String packetPath;
    public final String md5;

    UpgradeInfo(int packetType, boolean force, String description, String versionName,
                String packetPath, String md5) {
        this.packetType = packetType;
        this.force = force;
        this.description = description;
        this.versionName = versionName;
        this.packetPath = packetPath;
        this.md5 = md5;
    }
}
