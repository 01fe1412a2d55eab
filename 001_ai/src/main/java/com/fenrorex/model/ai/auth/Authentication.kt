/*
 * Verifies an app license for the current device against an HTTP service and caches an approved
 * result in SharedPreferences. verify builds a DeviceInfo fingerprint and checks it against the
 * cached, unexpired record. Only when that check fails does it call cloudVerify, which sends the
 * encrypted fingerprint and checks the server's decrypted echo before saving it. authResult holds
 * the outcome, with 0 meaning authorized, and runningState lets only one verify run at a time.
 * getToken and getTokenSynch either retry with the stored keys or wait for a verify already in
 * progress, and companion build hands out one shared instance.
 */
package com.fenrorex.model.ai.auth

import android.content.Context
import android.content.SharedPreferences
import cn.hutool.core.util.CharsetUtil
import cn.hutool.core.util.HexUtil
import cn.hutool.core.util.StrUtil
import cn.hutool.crypto.SecureUtil
import com.fenrorex.logger.Logger
import com.fenrorex.model.ai.entity.AuthInfo
import com.fenrorex.model.ai.entity.DeviceInfo
import com.fenrorex.universal.entity.http.BaseMsg
import com.fenrorex.universal.gson.GsonFactory
import com.fenrorex.universal.utils.MD5
import com.fenrorex.universal.utils.NetworkUtils
import com.fenrorex.universal.utils.Utils
import java.io.IOException
import java.lang.ref.WeakReference
import java.security.InvalidParameterException
import java.security.SecureRandom
import java.util.concurrent.atomic.AtomicInteger
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

class Authentication(context: Context) {

    /**
     * Held weakly so the shared instance does not keep a Context alive; getContext throws once it
     * is cleared, and build puts in a new one.
     */
    private var contextRef: WeakReference<Context?>? = WeakReference<Context?>(context)

    /**
     * 18-character key body that getDeviceInfo wraps in PREFIX and SUFFIX to form the key that
     * encrypts markId.
     */
    private val PDK = "53749BB709274F44B6"

    /**
     * PREFIX and SUFFIX add 6 + 8 = 14 characters, so an 18-character body always gives a
     * 32-character key string, which becomes 32 key bytes.
     */
    private val PREFIX = "646F73"
    private val SUFFIX = "6D6F6E6F"

    private val KEY_LENGTH = 32
    /**
     * 32 - 14 = 18. getRandomKey produces exactly this many characters, and getSaveDeviceInfo
     * splits the cached string at this offset.
     */
    private val PDK_LENGTH = KEY_LENGTH - 14

    private val PREFS_NAME = ".fenrorex.xml"
    /**
     * Preference key under which the doubly encrypted server reply is cached.
     */
    private val KEY_DEVICE_INFO = "a"
    private val KEY_PDK = "b"

    /**
     * -1 until a verify finishes. 0 means authorized and 1005 means there are no stored keys to
     * retry with. Any other value is the code returned by cloudVerify.
     */
    internal var authResult = -1
        private set

    private val STATE_IDEL = 0
    private val STATE_RUNNING = 1
    /**
     * compareAndSet from STATE_IDEL to STATE_RUNNING admits one verify at a time; other callers
     * skip verify or poll this value.
     */
    private val runningState = AtomicInteger()

    // auth info
    private var accessKey: String? = null
    private var secretKey: String? = null
    private var softChannel: String? = null

    /**
     * Encrypted device fingerprint from the latest verify; it is set again from the cache when the
     * cache is accepted.
     */
    var markId: String? = null
        private set

    // auth request
    private var authRequest: AuthRequest? = null

    /**
     * Reuses the softChannel stored by the previous call, which is null on first use.
     */
    fun verify(accessKey: String, secretKey: String) = this.verify(accessKey, secretKey, softChannel)

    fun verify(accessKey: String, secretKey: String, softChannel: String?) = this.verify(
            "https://www.auth-api.example/webapi/",
            accessKey, secretKey, softChannel)

    /**
     * The keys are stored before the guard, so a call that loses the compareAndSet still changes
     * what later retries use, though it leaves authResult alone.
     */
    fun verify(baseUrl: String, accessKey: String, secretKey: String, softChannel: String?) {
        this.accessKey = accessKey
        this.secretKey = secretKey
        this.softChannel = softChannel
        Logger.i("start verify, ${runningState.get()}")
        if (runningState.compareAndSet(STATE_IDEL, STATE_RUNNING)) {
            val devInfo = getDeviceInfo()
            markId = devInfo.markId
            // A matching cache yields 0 without any network access. Otherwise cloudVerify runs on
            // the calling thread, and its code becomes authResult.
            authResult = if (isReverify(devInfo, secretKey)) {
                cloudVerify(baseUrl, devInfo, accessKey, secretKey, softChannel)
            } else {
                0
            }
            // Returns the guard to idle so later calls can verify again.
            runningState.set(STATE_IDEL)
        }
    }

    /**
     * The request is kept so getDeviceInfo and isReverify pick their rules by clientId; a null or
     * empty baseUrl falls back to the default endpoint.
     */
    fun verify(request: AuthRequest) {
        authRequest = request
        val baseUrl = when {
            request.baseUrl.isNullOrEmpty() -> "https://www.auth-api.example/webapi/"
            else -> request.baseUrl!!
        }
        verify(baseUrl, request.accessKey, request.secretKey, request.softChannel)
    }

    /**
     * Calls back at once when already authorized. Otherwise a coroutine retries or waits first.
     * The retry uses the two-argument verify, so it goes to the default endpoint with the last
     * softChannel, not an AuthRequest's baseUrl.
     */
    fun getToken(callback: ICallback?) {
        if (authResult != 0) Logger.i("auth state : $authResult")
        if (authResult == 0) callback?.onResult(authResult) else GlobalScope.launch {
            // retry
            if (runningState.get() == STATE_IDEL) {
                when {
                    accessKey.orEmpty().isNotEmpty() -> when {
                        secretKey.orEmpty().isNotEmpty() -> verify(accessKey!!, secretKey!!)
                        else -> authResult = 1005
                    }
                    else -> authResult = 1005
                }
            } else {
                // wait verify running

                Logger.i("verify running : ${runningState.get()}")
                var wait = 0
                // Polls every 100 ms at most 60 times, about 6 s. If verify is still running after
                // that, the callback gets whatever authResult holds then.
                while (runningState.get() == STATE_RUNNING && wait++ < 60) {
                    sleep(100)
                }
            }
            callback?.onResult(authResult)
        }
    }

    /**
     * Same retry and wait as getToken, but on the caller's thread, which blocks for the network
     * call or for up to about 6 s of polling.
     */
    fun getTokenSynch(): Int {
        if (authResult != 0) {
            // retry
            if (runningState.get() == STATE_IDEL) when {
                accessKey.orEmpty().isNotEmpty() -> when {
                    secretKey.orEmpty().isNotEmpty() -> verify(accessKey!!, secretKey!!)
                    else -> authResult = 1005
                }
                else -> authResult = 1005
            } else {
                // wait verify running
                var wait = 0
                while (runningState.get() == STATE_RUNNING && wait++ < 60) {
                    sleep(100)
                }
            }
        }
        return authResult
    }

    /**
     * The device JSON is encrypted with a fresh random 18-character key wrapped in PREFIX and
     * SUFFIX. That random key travels unencrypted in AuthInfo so the receiver can rebuild the
     * wrapped key.
     */
    private fun cloudVerify(baseUrl: String, devInfo: DeviceInfo, accessKey: String,
                            secretKey: String, softChannel: String?): Int {

        val decryptKey = getRandomKey()
        val devJson = GsonFactory.getGson().toJson(devInfo)
        val encodedData = encryptAES(devJson, generateKey(PREFIX + decryptKey + SUFFIX))
        val authInfo = AuthInfo(encodedData, decryptKey, accessKey, secretKey, softChannel, contextRef?.get()?.run { Utils.getVersionName(this) })

        val msg = BaseMsg(authInfo)
        // Stays 1007 if the response has no body or the call throws IOException.
        var authCode = 1007

        try {
            Logger.i("cloud verify")
            val http = IService.Creator.newService(baseUrl)
            val call = http.verify(msg)
            val authMsg = call.execute().body()
            authCode = authMsg?.code ?: 1007
            when (authCode) {
                // 8000 counts as success only after the echoed device info checks out; otherwise
                // 8000 itself is returned and verify stores it as authResult.
                8000 -> {
                    val authReply = authMsg?.body as AuthInfo?
                    if (null == authReply) {
                        Logger.w("auth info is null")
                    } else {
                        val decodeKey = PREFIX + authReply.decryptKey + SUFFIX
                        val decodeJson = decryptAES(authReply.deviceInfo, generateKey(decodeKey)) ?: ""
                        try {
                            val replyInfo = GsonFactory.getGson().fromJson(decodeJson, DeviceInfo::class.java)
                            // The server's decrypted copy must match the sent fingerprint on
                            // markId, deviceId, appId and imei.
                            val isValid = replyInfo.markId == devInfo.markId &&
                                    replyInfo.deviceId == devInfo.deviceId &&
                                    replyInfo.appId == devInfo.appId &&
                                    replyInfo.imei == devInfo.imei
                            if (isValid) {
                                // Cache layout: the server's key followed by its encrypted device
                                // info, all encrypted again under a key derived from secretKey.
                                // getSaveDeviceInfo unwraps these layers in reverse order.
                                val newEncodeKey = transformGenerateKey(secretKey)
                                val authJson = authReply.decryptKey + authReply.deviceInfo
                                val newEncodeJson = encryptAES(authJson, generateKey(newEncodeKey))
                                setDeviceInfo(newEncodeJson)
                                authCode = 0
                                authResult = authCode
                                Logger.i("auth device info is valid")
                            } else {
                                Logger.w("auth device info invalid, $replyInfo")
                            }
                        } catch (e: Exception) {
                            e.printStackTrace()
                        }
                    }
                }
                else -> {
                    Logger.w("auth failure : $authCode")
                    // Any code other than 8000 clears the cache, so the next verify cannot skip
                    // the server.
                    setDeviceInfo("")
                }
            }
        } catch (e: IOException) {
            e.printStackTrace()
        }
        return authCode
    }

    /**
     * Fits secretKey to the key size. A 40-character key keeps its first 16 and last 16
     * characters, giving 32. A 10-character key gets 22 padding digits "0123456789ABCDEF012345",
     * also giving 32. Lengths 16 to 32 pass through unchanged.
     */
    private fun transformGenerateKey(secretKey: String): String {
        var newKey = secretKey
        val secretLength = secretKey.length
        if (secretLength > KEY_LENGTH) {
            newKey = secretKey.substring(0, KEY_LENGTH / 2) + secretKey.substring(secretLength - KEY_LENGTH / 2, secretLength)
        } else if (secretLength < KEY_LENGTH / 2) {
            val transformLength = KEY_LENGTH - secretLength
            val buffer = StringBuilder()
            for (i in 0 until transformLength) {
                // i % 16 formatted with %01X is one hex digit, so the padding cycles 0 to F.
                buffer.append(String.format("%01X", i % 16))
            }
            newKey = newKey.plus(buffer)
        }
        return newKey
    }

    private fun getPrefs(): SharedPreferences {
        return getContext().getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE)
    }

    private fun setDeviceInfo(content: String) {
        getPrefs().edit().putString(KEY_DEVICE_INFO, content).apply()
    }

    /**
     * Returns false only when the cache decrypts, has not expired and matches the current
     * fingerprint. clientId 1002 also compares wifiMac, while 1001 and every other clientId
     * compare markId, deviceId, appId and imei.
     */
    private fun isReverify(devInfo: DeviceInfo, secretKey: String): Boolean {
        var reverify = true

        val authInfo = getSaveDeviceInfo(secretKey)
        when (authInfo) {
            null -> Unit
            else -> when {
                // expiredTime is compared with System.currentTimeMillis(), so it is read as epoch
                // milliseconds.
                System.currentTimeMillis() < authInfo.expiredTime -> {
                    if (authRequest?.clientId == 1002) {
                        if (authInfo.markId == devInfo.markId &&
                                authInfo.appId == devInfo.appId &&
                                authInfo.imei == devInfo.imei &&
                                authInfo.deviceId == devInfo.deviceId &&
                                authInfo.wifiMac == devInfo.wifiMac) {
                            markId = authInfo.markId
                            reverify = false
                            Logger.i("key is valid")
                        }
                    } else if (authRequest?.clientId == 1001) {
                        if (authInfo.markId == devInfo.markId &&
                                authInfo.deviceId == devInfo.deviceId &&
                                authInfo.appId == devInfo.appId &&
                                authInfo.imei == devInfo.imei) {
                            markId = authInfo.markId
                            reverify = false
                            Logger.i("key is valid")
                        }
                    } else if (authInfo.markId == devInfo.markId &&
                            authInfo.deviceId == devInfo.deviceId &&
                            authInfo.appId == devInfo.appId &&
                            authInfo.imei == devInfo.imei) {
                        markId = authInfo.markId
                        reverify = false
                        Logger.i("key is valid")
                    }
                }
            }
        }

        return reverify
    }

    /**
     * Undoes the two layers written by cloudVerify: first with the key derived from secretKey,
     * then with the embedded 18-character key. An empty, undecryptable or unparseable cache gives
     * null, which forces a server check.
     */
    private fun getSaveDeviceInfo(secretKey: String): DeviceInfo? {
        var decodedStr = getPrefs().getString(KEY_DEVICE_INFO, "") ?: ""
        var devInfo: DeviceInfo? = null

        if (decodedStr.isNotEmpty()) {
            val newDecodeKey = generateKey(transformGenerateKey(secretKey))
            decodedStr = decryptAES(decodedStr, newDecodeKey) ?: ""

            // A string of 18 characters or fewer has no payload after the key, so it is treated as
            // no cache.
            if (decodedStr.length > PDK_LENGTH) {
                val decodeKey = PREFIX + decodedStr.substring(0, PDK_LENGTH) + SUFFIX
                decodedStr = decodedStr.substring(PDK_LENGTH, decodedStr.length)
                decodedStr = decryptAES(decodedStr, generateKey(decodeKey)) ?: ""
                if (decodedStr.isNotEmpty()) {
                    try {
                        devInfo = GsonFactory.getGson().fromJson(decodedStr, DeviceInfo::class.java)
                    } catch (e: Exception) {
                        e.printStackTrace()
                    }
                }
            }
        }

        return devInfo
    }

    private fun getContext(): Context = contextRef?.get() ?: run {
        throw InvalidParameterException("authentication, context is null")
    }

    /**
     * Fallback order: IMEI, then device id, then Bluetooth MAC when the id is empty or "unknown"
     * (any case), then "unknown".
     */
    private fun getImei(): String {
        var imei: String? = Utils.getIMEI(getContext())
        if (!imei.isNullOrEmpty()) return imei
        imei = Utils.getDeviceId(getContext())
        if (imei.isEmpty() || "unknown".equals(imei, true)) imei = Utils.getBluetoothMac() ?: "unknown"
        return imei
    }

    /**
     * verify sets secretKey and softChannel before calling this, so markId uses the current keys.
     * markId must come out the same on repeated calls on one device, or the comparisons in
     * isReverify and cloudVerify fail.
     */
    private fun getDeviceInfo(): DeviceInfo {
        val context = getContext()
        val imei = getImei()
        val aid = Utils.getAndroidId(context)
        val devid = Utils.getDeviceId(context)
        val pid = context.packageName
        val key = generateKey(PREFIX + PDK + SUFFIX)
        var wifiMac = NetworkUtils.getMacAddress("wlan0")
        // Upper-cased so it compares equal with the cached wifiMac however the system reports its
        // case.
        if (wifiMac.isNotEmpty()) wifiMac = wifiMac.toUpperCase()
        val pkgName = context.packageName
        // Each clientId builds markId from different inputs: 1002 uses package, Wi-Fi MAC and
        // secretKey; 1001 uses Android id, device id and IMEI; 1003 and the default hash their
        // inputs with MD5 first.
        val markId = when (authRequest?.clientId) {
            1002 -> encryptAES(pkgName + wifiMac + secretKey, key)
            1001 -> encryptAES(aid + devid + imei, key)
            1003 -> encryptAES(MD5.md5(pkgName + aid + secretKey).toString(), key)
            else -> encryptAES(MD5.md5(pkgName + aid + secretKey + softChannel).toString(), key)
        }
        // Null IMEI2 and Bluetooth MAC values become the literal "examplevendor", so they still
        // compare as equal strings.
        return DeviceInfo(
                Utils.getDeviceId(context),
                aid,
                imei,
                Utils.getIMEI2(context) ?: "examplevendor",
                Utils.getBluetoothMac() ?: "examplevendor",
                wifiMac,
                NetworkUtils.getMacAddress("eth0"),
                pid,
                markId,
                0,
                wifiMac)
    }

    private fun sleep(timeMs: Long) {
        try {
            Thread.sleep(timeMs)
        } catch (e: InterruptedException) {
            e.printStackTrace()
        }
    }

    private fun byteArrayToHexString(array: ByteArray): String {
        val builder = StringBuilder()
        for (b in array) {
            // Formatter turns a negative Byte into its unsigned value for %X, so each byte is
            // exactly two uppercase hex digits.
            builder.append(String.format("%02X", b))
        }
        return builder.toString()
    }

    /**
     * 18 / 2 = 9 random bytes, which become 18 hex characters, the length getSaveDeviceInfo
     * expects as the key prefix.
     */
    private fun getRandomKey(): String = ByteArray(PDK_LENGTH / 2).also { SecureRandom().nextBytes(it) }.run { byteArrayToHexString(this) }

    /**
     * The key is the password text itself; its UTF-8 bytes are the AES key.
     */
    private fun generateKey(password: String): String = password

    /**
     * Takes the hex text produced by encryptAES. Any failure gives null, which every caller turns
     * into an empty string.
     */
    private fun decryptAES(content: String, key: String): String? {
        var result: String? = null
        try {
            result = SecureUtil.aes(key.toByteArray()).decryptStr(content)
        } catch (e: Exception) {
            e.printStackTrace()
        }
        return result
    }

    /**
     * Unlike decryptAES, errors from the cipher are not caught here and reach the caller.
     */
    private fun encryptAES(content: String, key: String): String {
        return SecureUtil.aes(key.toByteArray()).encrypt(content).run {
            StrUtil.str(HexUtil.encodeHexStr(this), CharsetUtil.CHARSET_UTF_8)
        }
    }

    interface ICallback {
        fun onResult(state: Int)
    }

    companion object {

        private var mAuth: Authentication? = null

        /**
         * Double-checked creation of one shared instance. A later call's context only replaces the
         * stored one after it has been cleared.
         */
        fun build(context: Context): Authentication {
            if (null == mAuth) {
                synchronized(Authentication::class.java) {
                    if (null == mAuth) {
                        mAuth = Authentication(context)
                    }
                }
            }
            if (null == mAuth?.contextRef?.get()) mAuth?.contextRef = WeakReference(context)
            return mAuth!!
        }
    }

}
