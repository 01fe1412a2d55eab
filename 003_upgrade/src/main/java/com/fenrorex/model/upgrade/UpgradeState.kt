/*
 * The steps UpgradeModel tracks, from update check to installation.
 */
package com.fenrorex.model.upgrade

/**
 * 升级状态
 */
enum class UpgradeState {

    IDLE,
    NO_UPDATES,
    CHECKING_UPDATES,
    DOWNLOADING,
    DOWNLOADABLE,
    HAVE_DOWNLOAD,
    INSTALLATION

}
