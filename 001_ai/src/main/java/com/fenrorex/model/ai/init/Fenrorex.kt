/*
 * Authenticates the SDK once and, when that passes, configures the device framework and then the
 * AI model. init stores a copy of the caller's Properties, verifies the keys and fetches a token
 * on a worker thread, then reports through the shared iCallback. On success, initFramework runs on
 * the main thread and reads the stored copy to build the device description. A network listener,
 * registered when the object is first used, replays init with the last stored properties when
 * connectivity returns.
 */
package com.fenrorex.model.ai.init

import android.annotation.SuppressLint
import android.content.Context
import android.os.Handler
import android.os.Looper
import com.fenrorex.logger.LogLevel
import com.fenrorex.logger.Logger
import com.fenrorex.model.ai.AIModelNew
import com.fenrorex.model.ai.Props
import com.fenrorex.model.ai.auth.AuthRequest
import com.fenrorex.model.ai.auth.Authentication
import com.fenrorex.universal.app.DeviceInfo
import com.fenrorex.universal.app.Framework
import com.fenrorex.universal.common.Constant
import com.fenrorex.universal.network.Network
import com.fenrorex.universal.utils.UUIDHelper
import java.util.concurrent.atomic.AtomicBoolean

object Fenrorex {

    private val TAG = this::class.java.name
    /**
     * Main-looper handler: the success work, the network retry and model setup are all posted
     * here, so they run on the UI thread.
     */
    private val handler = Handler(Looper.getMainLooper())
    /**
     * Set only after a token result of 0 or 8000; once true, later init calls skip verification.
     */
    private val isVerifyOK = AtomicBoolean(false)
    /**
     * Keeps verifications from overlapping; cleared when the token callback returns, whatever the
     * result.
     */
    private val isInitializing = AtomicBoolean(false)
    /**
     * Latest copy passed to init, read by initFramework and the network retry; copy is shallow, so
     * it keeps the caller's Context referenced.
     */
    @SuppressLint("StaticFieldLeak")
    private var mProperties : Properties? = null
    /**
     * One listener shared by every init call; replacing it changes who hears the result of a
     * verification already running.
     */
    var iCallback: ICallback? = null

    fun isVerifyOk() : Boolean = isVerifyOK.get()
    fun getDeviceId(context: Context) = Authentication.build(context).markId

    init {
        // Retry initialization once the network comes back
        Network.register(TAG, object : Network.ICallback {
            override fun onNetworkTransform(networkState: Boolean, type: Int) {
                if (networkState) {
                    handler.postDelayed( {
                        // Does nothing until init has run once; after success the repeat call only
                        // reports 0 again.
                        mProperties?.let { init(it) }
                    }, 1000 )
                }
            }
        })
    }

    fun init(properties: Properties) {
        // Stored before the guard, so even a skipped call updates what initFramework and the retry
        // read.
        mProperties = properties.copy()
        Logger.i("fenrorex init")
        // Only one verification runs at a time. A call made after it has passed reports success at
        // once; one made while it is running hears its result when it ends.
        if (isInitializing.compareAndSet(false, true) && !isVerifyOK.get()) {
            initLogger()
            Thread {
                val applicationContext = properties.context.applicationContext
                // Key verification is requested first, then the token, both on this worker thread.
                Authentication.build(applicationContext)
                        .verify(AuthRequest(accessKey = properties.appId,
                                secretKey = properties.appKey,
                                softChannel = properties.softChannel))

                Authentication.build(applicationContext)
                        .getToken(object : Authentication.ICallback { override
                        fun onResult(state: Int) = when(state) {
                            // 8000 counts as success alongside 0, and the listener is always told
                            // 0 in that case.
                            0, 8000 -> { handler.post {
                                Logger.w("*************** authentication success : $state ***************")
                                isVerifyOK.set(true)
                                initFramework(properties.context, properties.deviceType)
                                iCallback?.onAuthResult(0) }
                                isInitializing.set(false)
                            }
                            else -> { isInitializing.set(false)
                                iCallback?.onAuthResult(state)
                                Logger.w("*************** authentication failure : $state ***************") }
                        } })
            }.start()
        }else if (isVerifyOK.get()) {
            Logger.i("fenrorex has init")
            // A repeat call after success gets an immediate 0 on the caller's thread.
            iCallback?.onAuthResult(0)
        }
    }

    private fun initLogger() {
        val path = Constant.getLoggerPath()
        Logger.i("init logger path : $path")
        // Set up only when a verification actually starts; writeLevel and path decide which logs
        // go to file.
        Logger.init("fenrorex")
                .showThreadInfo(false)
                .methodCount(0)
                .showBorder(false)
                .logLevel(LogLevel.FULL)
                .writeLevel(4)
                .writePath(path)
    }

    internal fun initFramework(context: Context, deviceType: Int) {
        val markId = getDeviceId(context)
        // Gain is on when nothing is stored or recordGain is nonzero: recordGain 0 gives false and
        // multiple 0, recordGain 3 gives true and 3.
        val enableRecordGain = mProperties == null || mProperties?.recordGain != 0
        val gainMultiple = if (mProperties == null) 0 else mProperties?.recordGain!!
        // The device id is used both as push device id and as identification; the push tag carries
        // the current milliseconds, so it differs on each call.
        val deviceInfo = DeviceInfo()
        deviceInfo
                .setPushUrl("https://push-server.example/service/push")
                .setPushAccount(UUIDHelper.getUUID(context))
                .setPushDevid(markId)
                .setPushTags("push-" + System.currentTimeMillis())
                .setSupportBpush(true)
                .setOnlyMarkType(1)
                .setIdentification(markId)
                .setDevType(deviceType)
                .setAutoUpdateConfig(true)
                .setEnabledRecordGain(enableRecordGain)
                .setRecordGainMultiple(gainMultiple)
                .setEnableBleRecord(if(mProperties== null) true else mProperties?.bleRecord!!)
                .setFrom(if(mProperties== null) 1 else mProperties?.from!!)
        Framework.initFramework(context.applicationContext, deviceInfo, false)
        // Model setup is posted 10 ms after the framework starts; appId and appKey are null when
        // no properties are stored.
        handler.postDelayed( {
            AIModelNew.initModel(context.applicationContext,
                    Props(deviceType, false, false, true, false, true, true, true, -1,
                            mProperties?.appId, mProperties?.appKey))
        }, 10 )

    }
}
