/*
 * Events UpgradeModel reports while it checks for and downloads an update. Returning true from
 * onDownlaodIntercept moves the model to DOWNLOADABLE, which is the only state from which
 * download() proceeds.
 */
package com.fenrorex.model.upgrade

import com.fenrorex.model.upgrade.entity.UpgradeDetails

interface ICallback {

    fun onError(errorCode: Int)

    /**
     * 是否允许下载
     */
    fun onDownlaodIntercept(details: UpgradeDetails): Boolean

    /**
     * 下载进度
     */
    fun onDownloading(progressByte: Long, totalByte: Long)

    /**
     * have package
     */
    fun onHaveDownloaded(details: UpgradeDetails)

    /**
     * 无更新
     */
    fun onNoUpgrade()

    /**
     * 可升级
     */
    fun onUpgradeable(details: UpgradeDetails): Boolean

}
