package com.fenrorex.model.upgrade

import com.fenrorex.model.upgrade.entity.UpgradeDetails

/**
 * Check and download results arrive through ICallback, not through return values.
 */
interface IUpgradeModel {

    val localAppVersion: String

    val localFirmwareVersion: String

    /**
     * 查看升级状态
     */
    fun getUpgradeState(): UpgradeState

    /**
     * check upgrade, valid package is complete or not ...
     */
    fun checkUpgrade(): UpgradeState

    /**
     * 安装升级包
     */
    fun install(details: UpgradeDetails)

    /**
     * 下载
     */
    fun download()

    /**
     * listener upgrade manager
     */
    fun setCallback(callback: ICallback)

}
