/*
 * Keys and values for the intent extras that UpgradeModel.install sends to the installer activity.
 */
package com.fenrorex.model.upgrade

object UPConstant {

    const val EXTRA_UPGRADE_TYPE = "upgradeType"
    const val EXTRA_PATH = "packetPath"
    const val EXTRA_PACKET_NAME = "package"
    const val EXTRA_APP_VERSION = "AppVersion"
    const val EXTRA_MD5 = "md5"
    const val EXTRA_FORCE = "force"

    /**
     * Force flag values; UpgradeInfo.toDetails maps a boolean force to one of these.
     */
    const val UPGRADE_FORCE = 1
    const val UPGRADE_NORMAL = 0
    const val UPGRADE_TYPE_OTA = 0
    const val UPGRADE_TYPE_APP = 1

}
