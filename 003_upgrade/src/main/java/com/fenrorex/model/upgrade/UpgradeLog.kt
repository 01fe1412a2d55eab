/*
 * Thin wrappers over Logger that prefix each message with "upgrade, " so that this module's lines
 * can be filtered together.
 */
package com.fenrorex.model.upgrade

import com.fenrorex.logger.Logger

object UpgradeLog {

    fun i(message: String) {
        Logger.i("upgrade, " + message)
    }

    fun d(message: String) {
        Logger.d("upgrade, " + message)
    }

    fun w(message: String) {
        Logger.w("upgrade, " + message)
    }

    fun e(message: String) {
        Logger.e("upgrade, " + message)
    }

    fun e(e: Throwable, message: String) {
        Logger.e(e, "upgrade, " + message)
    }
}
