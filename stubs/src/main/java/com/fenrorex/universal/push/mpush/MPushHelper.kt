// Stand-in for the maker's push client (the push server can't be had): a loopback channel,
// connected by Framework.initFramework with the device's push settings. It binds the device's
// push account, and every packet sent on it comes back to it as a received push (with an ack).
// Channel events come on the channel's own thread.
package com.fenrorex.universal.push.mpush

import com.fenrorex.universal.app.DeviceInfo
import com.fenrorex.universal.entity.push.Packet
import com.fenrorex.universal.gson.GsonFactory
import com.fenrorex.universal.push.IMPush
import com.fenrorex.universal.push.IPushCallback
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.Executors

object MPushHelper {
    interface ICallback {
        fun onConnected(push: IMPush?)
        fun onDisconnected()
    }

    private val callbacks = ConcurrentHashMap<String, ICallback>()
    @Volatile
    private var push: LoopbackPush? = null

    /** A callback added while connected hears onConnected at once. */
    fun addCallback(tag: String, callback: ICallback) {
        callbacks[tag] = callback
        push?.let { callback.onConnected(it) }
    }

    fun delCallback(tag: String) {
        callbacks.remove(tag)
    }

    @JvmStatic
    @Synchronized
    fun connect(info: DeviceInfo) {
        if (push != null) return
        val channel = LoopbackPush(info.pushUrl, info.pushAccount, info.pushDevid)
        push = channel
        callbacks.values.forEach { it.onConnected(channel) }
    }

    private class LoopbackPush(val url: String?, val account: String?, val devid: String?) : IMPush {
        private val callbacks = ConcurrentHashMap<String, IPushCallback>()
        private val worker = Executors.newSingleThreadExecutor { r -> Thread(r, "push").apply { isDaemon = true } }

        /** The new callback hears the connection and the device's bind. */
        override fun addCallback(tag: String, callback: IPushCallback) {
            callbacks[tag] = callback
            worker.execute {
                callback.onConnected()
                callback.onBind(true, account)
            }
        }

        override fun delCallback(tag: String) {
            callbacks.remove(tag)
        }

        /** The data must be a JSON packet; a packet that can't be read arrives as null. */
        override fun sendPush(session: Int, data: ByteArray): Int {
            val packet = try {
                GsonFactory.getGson().fromJson(String(data, Charsets.UTF_8), Packet::class.java)
            } catch (e: RuntimeException) {
                null
            }
            worker.execute {
                callbacks.values.forEach {
                    it.onAck(session)
                    it.onReceivePush(this, session, packet)
                }
            }
            return 0
        }
    }
}
