/*
 * Runs the update flow for this app or the device firmware and tracks its progress in an atomic
 * UpgradeState. checkUpgrade first looks at the package recorded in Preferences. If that package
 * is newer than the installed version and its MD5 matches, the model reports it without a network
 * call; otherwise it sends an HTTP request through the Upgrade client. Replies arrive on
 * upgradeCallback, which updates the state, forwards the event to ICallback and saves a finished
 * package to Preferences. download only proceeds from DOWNLOADABLE, and install launches an
 * external activity. Set the callback before calling checkUpgrade, because events are dropped
 * while none is set.
 */
package com.fenrorex.model.upgrade

import android.content.ComponentName
import android.content.Context
import android.content.Intent
import com.fenrorex.model.upgrade.entity.UpgradeDetails
import com.fenrorex.universal.utils.MD5
import com.fenrorex.universal.utils.Utils
import com.fenrorex.upgrade.Upgrade
import com.fenrorex.upgrade.UpgradeCallback
import com.fenrorex.upgrade.UpgradeInfo
import com.fenrorex.upgrade.entity.UpgradeReply
import com.fenrorex.upgrade.entity.UpgradeReq
import java.io.File
import java.lang.ref.WeakReference
import java.util.concurrent.atomic.AtomicReference

class UpgradeModel(cxt: Context): IUpgradeModel {

    companion object {

        private var mModel: UpgradeModel? = null

        /**
         * Returns the one shared instance. The first context passed decides the local versions and
         * the stored package. Later calls replace the context only after the weak reference has
         * been cleared; a new Activity passed while the old one is still alive is ignored.
         */
        fun build(context: Context): UpgradeModel {
            if (mModel == null) {
                synchronized(UpgradeModel::class.java) {
                    // The check is repeated inside the lock so that two threads that both saw null
                    // do not each build an instance.
                    if (mModel == null) mModel = UpgradeModel(context)
                }
            }

            mModel?.apply {
                if (contextRef.get() == null) {
                    contextRef = WeakReference<Context>(context)
                }
            }
            return mModel!!
        }
    }

    private var mCallback: ICallback? = null
    /**
     * Held weakly so the model does not keep an Activity alive. Once the context is gone,
     * checkUpgrade, install and download log a warning and do nothing else.
     */
    private var contextRef= WeakReference<Context>(cxt)

    /**
     * Both checkUpgrade and download use compareAndSet on this value, so only one caller can move
     * it out of IDLE or DOWNLOADABLE.
     */
    private val upgradeState = AtomicReference<UpgradeState>(UpgradeState.IDLE)

    /**
     * Read once, at construction; if no version is found, the default string is used instead.
     */
    override val localAppVersion: String = Utils.getVersionName(cxt)?:"V1.0.0"

    override val localFirmwareVersion: String = Utils.getFirmwareVersion(cxt)?:"V1.0.0"

    /**
     * download package
     */
    private var mDetails: UpgradeDetails? = Preferences.getUpgrade(cxt)

    private val upgradeCallback = object : UpgradeCallback {

        override fun onDownload(progressByte: Long, totalByte: Long) {
            mCallback?.onDownloading(progressByte, totalByte)
        }

        // Going back to IDLE lets the next checkUpgrade pass its compareAndSet.
        override fun onError(code: Int) {
            mCallback?.onError(code)
            upgradeState.set(UpgradeState.IDLE)
            UpgradeLog.d("upgrade error : " + code)
        }

        override fun onInterceptDownload(reply: UpgradeReply): Boolean {
            // If no callback is set, the download is refused (false).
            val isUpgrade = mCallback?.onDownlaodIntercept(reply.toDetails())?:false
            UpgradeLog.d("intercept download: $isUpgrade ")
            if (isUpgrade) {
                upgradeState.set(UpgradeState.DOWNLOADABLE)
            } else {
                upgradeState.set(UpgradeState.DOWNLOADING)
            }
            return isUpgrade
        }

        override fun onNoUpdate() {
            upgradeState.set(UpgradeState.IDLE)
            mCallback?.onNoUpgrade()
            UpgradeLog.i("check no update")
        }

        // A null reply is handled like onNoUpdate and returns the state to IDLE.
        override fun onServerReply(reply: UpgradeReply?) {
            if (reply != null) {
                upgradeState.set(UpgradeState.DOWNLOADING)
                mCallback?.onUpgradeable(reply.toDetails())
            } else {
                upgradeState.set(UpgradeState.IDLE)
                mCallback?.onNoUpgrade()
            }
            UpgradeLog.i("check upgrade reply : " + reply)
        }

        // Saving the details lets a model built later find this package in haveDownload without
        // making a new request.
        override fun onUpdateable(info: UpgradeInfo) {
            val details = info.toDetails()
            upgradeState.set(UpgradeState.HAVE_DOWNLOAD)
            mCallback?.onHaveDownloaded(details)
            contextRef.get()?.let {
                Preferences.setUpgrade(it, details)
            }
            UpgradeLog.d("upgrade valid : " + info)
        }

    }

    /**
     * Acts only when the state is IDLE; in any other state it just returns the current state.
     * After a successful start it returns HAVE_DOWNLOAD for a usable local package, or
     * CHECKING_UPDATES while the request is pending, unless the callback has already changed the
     * state.
     */
    override fun checkUpgrade(): UpgradeState {
        contextRef.get()?.let {
            if (upgradeState.compareAndSet(UpgradeState.IDLE, UpgradeState.CHECKING_UPDATES)) {
                if (haveDownload()) {
                    upgradeState.set(UpgradeState.HAVE_DOWNLOAD)
                    // haveDownload returns true only after reading every field from mDetails, so
                    // mDetails is non-null here.
                    mCallback?.onHaveDownloaded(mDetails!!)
                } else {
                    val serial = Utils.getDeviceId(it)
                    val length = serial.length
                    // The product model is the first three characters of the device id, for
                    // example "AB7" from "AB7X0042". An id shorter than three characters gives
                    // "000".
                    val productModel = if (3 > length || Integer.MAX_VALUE < length) "000"
                    else serial.substring(0, 3)
                    val request = UpgradeReq(1, serial, productModel, localAppVersion, localFirmwareVersion)
                    // The callback is registered before the request is sent, so the reply reaches
                    // upgradeCallback.
                    Upgrade.build(it).setCallback(upgradeCallback)
                    Upgrade.build(it).httpCheckUpgrade("https://upgrade.example/webapi/", request)
                }
            }
        }?:UpgradeLog.w("check upgrade failed, context is null")
        return upgradeState.get()
    }

    override fun getUpgradeState(): UpgradeState {
        return upgradeState.get()
    }

    override fun install(details: UpgradeDetails) {
        contextRef.get()?.let {
            // The state stays INSTALLATION afterward, so later checkUpgrade and download calls on
            // this instance do not start anything.
            upgradeState.set(UpgradeState.INSTALLATION)
            val i = Intent()
            i.setComponent(ComponentName("com.fenrorex.upgrade", "com.fenrorex.upgrade.Launcher"))
            i.putExtra(UPConstant.EXTRA_UPGRADE_TYPE, details.type)
            i.putExtra(UPConstant.EXTRA_PATH, details.packagePath)
            i.putExtra(UPConstant.EXTRA_PACKET_NAME, it.packageName)
            i.putExtra(UPConstant.EXTRA_APP_VERSION, details.versionName)
            i.putExtra(UPConstant.EXTRA_MD5, details.md5)
            i.putExtra(UPConstant.EXTRA_FORCE, details.forces)
            // Needed because startActivity is called on a context that may not be an Activity.
            i.flags = Intent.FLAG_ACTIVITY_NEW_TASK
            UpgradeLog.d("start upgrade, version : " + details.versionName +
                    ", path : " + details.packagePath + ", md5 : " + details.md5)
            it.startActivity(i)
        }?:UpgradeLog.w("installation upgrade failed, context is null")
    }

    override fun download() {
        contextRef.get()?.let {
            // Proceeds only after onInterceptDownload has set DOWNLOADABLE; in any other state the
            // call returns silently.
            if (upgradeState.compareAndSet(UpgradeState.DOWNLOADABLE, UpgradeState.DOWNLOADING)) {
                Upgrade.build(it).setCallback(upgradeCallback)
                Upgrade.build(it).resumeDownload()
            }
        }?:UpgradeLog.w("download upgrade failed, context is null")
    }

    override fun setCallback(callback: ICallback) {
        mCallback = callback
    }

    /**
     * Returns true only when the stored details are complete, their version is newer than the
     * local version for their type, and the file's MD5 matches. App packages are compared with the
     * app version and OTA packages with the firmware version; any other type counts as invalid. If
     * the details are complete but fail a check, the file is deleted, while the Preferences entry
     * is left as it is.
     */
    private fun haveDownload(): Boolean {
        var haveDownload = false
        val packetPath = mDetails?.packagePath
        val md5 = mDetails?.md5
        // -1 stands for a missing type, so incomplete details skip the whole check.
        val packetType = mDetails?.type?:-1
        val versionName = mDetails?.versionName
        if (!packetPath.isNullOrEmpty() && !md5.isNullOrEmpty() && packetType != -1
                && !versionName.isNullOrEmpty()) {
            val currentVersion = when(packetType) {
                UPConstant.UPGRADE_TYPE_APP -> localAppVersion
                UPConstant.UPGRADE_TYPE_OTA -> localFirmwareVersion
                else -> null
            }
            if (!currentVersion.isNullOrEmpty()) {
                // The numbers are compared in order: "V1.10.0" beats "V1.9.0", and an equal name
                // does not count.
                if (compareVersion(versionName!!, currentVersion!!) > 0) {
                    if (fileValid(packetPath!!, md5!!)) {
                        haveDownload = true
                    } else {
                        UpgradeLog.i("invalid local package, delete")
                    }
                } else {
                    UpgradeLog.i("local version : " + currentVersion + ", upgrade version : " + versionName
                            + ", is equal")
                }
            } else {
                UpgradeLog.i("invalid version")
            }
            if (!haveDownload) {
                // Reached for a package that is older, equal, of an unknown type or fails the MD5
                // check.
                deleteFile(packetPath!!)
            }
        } else {
            UpgradeLog.i("no download package")
        }
        return haveDownload
    }

    /**
     * A missing file is left alone, and errors are printed rather than thrown.
     */
    private fun deleteFile(path: String) {
        try {
            File(path).apply {
                if (exists()) {
                    delete()
                }
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }

    }

    /**
     * Collects every run of digits and ignores letters and separators, so "V2.0.3-rc1" becomes [2,
     * 0, 3, 1]. The first differing number decides the result; only its sign matters.
     */
    private fun compareVersion(first: String, second: String): Int {
        val a = Regex("\\d+").findAll(first).map { it.value.toLong() }.toList()
        val b = Regex("\\d+").findAll(second).map { it.value.toLong() }.toList()
        // A missing number counts as 0, so "V1.0" and "V1.0.0" are equal.
        for (i in 0 until maxOf(a.size, b.size)) {
            val diff = a.getOrElse(i) { 0L }.compareTo(b.getOrElse(i) { 0L })
            if (diff != 0) return diff
        }
        return 0
    }

    /**
     * Returns false for an empty path or a missing file. Otherwise the MD5 of the file is compared
     * with the expected digest, ignoring case.
     */
    private fun fileValid(path: String, digest: String): Boolean {
        var valid = false
        if (path.isNotEmpty()) {
            val file = File(path)
            if (file.exists()) {
                val md5String = MD5.md5(file)
                if (digest.equals(md5String, true)) {
                    valid = true
                } else {
                    UpgradeLog.i("current md5 : $md5String, file md5 : $digest")
                }
            }
        }
        return valid
    }

    /**
     * A reply describes a package that has not been downloaded yet, so it passes an empty string
     * where the UpgradeInfo form passes packetPath. The UpgradeInfo form turns force into
     * UPGRADE_FORCE or UPGRADE_NORMAL and passes 0 and an empty string where a reply supplies its
     * own values.
     */
    private fun UpgradeReply.toDetails() = UpgradeDetails(
            firmwareType, forces, description, versionName, versionCode, "", packageSize, md5)
    private fun UpgradeInfo.toDetails() = UpgradeDetails(
            packetType, if (force) UPConstant.UPGRADE_FORCE else UPConstant.UPGRADE_NORMAL, description,
            versionName,"", packetPath, 0, md5)

}
