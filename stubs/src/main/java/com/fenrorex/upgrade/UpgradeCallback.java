// Stand-in for the maker's upgrade library (not served): what Upgrade reports, on the main thread.
package com.fenrorex.upgrade;

import com.fenrorex.upgrade.entity.UpgradeReply;

public interface UpgradeCallback {

    void onDownload(long progressByte, long totalByte);

    void onError(int code);

    /** True holds the download until Upgrade.resumeDownload(); false downloads at once. */
    boolean onInterceptDownload(UpgradeReply reply);

    void onNoUpdate();

    void onServerReply(UpgradeReply reply);

    void onUpdateable(UpgradeInfo info);
}
