/*
 * Bridges a shared push connection to subclasses: on construction it registers with MPushHelper,
 * and whenever the helper reports a connection it attaches pushCallback to that IMPush, detaching
 * it again on disconnect. pushCallback folds bind, unbind, disconnect, destroy and kick events
 * into single onConnected/onDisconnected calls, guarded by the isConnected flag. It forwards
 * incoming pushes to onReceive only while Authentication reports 0. Outgoing packets go through
 * sendMessage, which serializes with Gson and returns the send result, the nonzero authorization
 * code, or 10003 when no push is attached. onDestroy removes both registrations.
 */
package com.fenrorex.model.ai.push

import android.content.Context

import com.alibaba.fastjson.JSON
import com.fenrorex.logger.Logger
import com.fenrorex.model.ai.auth.Authentication
import com.fenrorex.universal.common.Constant
import com.fenrorex.universal.entity.http.BaseMsg
import com.fenrorex.universal.entity.push.Packet
import com.fenrorex.universal.gson.GsonFactory
import com.fenrorex.universal.push.IMPush
import com.fenrorex.universal.push.IPushCallback
import com.fenrorex.universal.push.mpush.MPushHelper

import java.lang.reflect.Type

abstract class MessageModel(private val context: Context) {
    /**
     * Key for both callback registrations; javaClass is the runtime subclass, so this is the
     * subclass's simple name rather than this base class's.
     */
    private val TAG = javaClass.simpleName
    /**
     * Set and cleared only from the helper's connect and disconnect callbacks; while it is null,
     * sends return 10003.
     */
    private var mPush: IMPush? = null
    private var isConnected: Boolean = false

    private fun initPush() {
        // Each connection the helper reports re-attaches pushCallback to the newly supplied push
        // object.
        MPushHelper.addCallback(TAG, object : MPushHelper.ICallback {
            override fun onConnected(push: IMPush?) {
                mPush = push
                mPush?.addCallback(TAG, pushCallback)
            }

            override fun onDisconnected() {
                mPush?.delCallback(TAG)
                mPush = null
            }
        })
    }

    /**
     * Detaches from the current push and from the helper but leaves isConnected as it is, so no
     * final onDisconnected is raised.
     */
    fun onDestroy() {
        mPush?.delCallback(TAG)
        MPushHelper.delCallback(TAG)
    }

    private val pushCallback = object : IPushCallback {
        override fun onAck(sessionId: Int) {}

        override fun onBind(success: Boolean, userId: String?) {
            // The flag makes repeated binds report once, and a failed bind reports nothing; every
            // teardown path below clears it and reports a disconnect only if bound.
            if (success && !isConnected) {
                isConnected = true
                this@MessageModel.onConnected()
            }
        }

        override fun onUnbind(success: Boolean, userId: String?) {
            if (isConnected) {
                isConnected = false
                this@MessageModel.onDisconnected()
            }
        }

        override fun onConnected() {}

        override fun onDisconnected() {
            if (isConnected) {
                isConnected = false
                this@MessageModel.onDisconnected()
            }
        }

        override fun onDestroy() {
            if (isConnected) {
                isConnected = false
                this@MessageModel.onDisconnected()
            }
        }

        override fun onKickUser(deviceId: String?, userId: String?) {
            if (isConnected) {
                isConnected = false
                this@MessageModel.onDisconnected()
            }
        }

        override fun onReceivePush(mpush: IMPush, sessionId: Int, packet: Packet<*>?) {
            // An auth result of 0 counts as authorized; any other value drops the packet with only
            // a log line.
            if (isAuthorization() == 0) {
                onReceive(sessionId, packet)
            } else {
                Logger.i("receive push, no authorization")
            }
        }

        // Pushes carrying extra data are ignored here
        override fun onReceivePush(mpush: IMPush, sessionId: Int, packet: Packet<*>?, extData: ByteArray?) {
        }
    }

    // Registered only once pushCallback is initialized, since the helper may connect right away
    init {
        initPush()
    }

    abstract fun onConnected()
    abstract fun onDisconnected()
    abstract fun onReceive(session: Int, packet: Packet<*>?)

    /**
     * Wraps body in a BaseMsg inside a Packet fixed at version "1.0.0", then sends it like
     * sendMessage but without the authorization check.
     */
    private fun <T> putPacket(session: Int, type: String, query: String, body: T) : Int {
        val base = BaseMsg(body)
        val packet = Packet(type, query, handlerSessionId = null, handlerPureDataFlag = null, version = "1.0.0", body = base)
        val json = GsonFactory.getGson().toJson(packet)
        Logger.i("send push : $json")
        return mPush?.sendPush(session, json.toByteArray(Constant.PUSH_ENCODE)) ?: 10003
    }

    /**
     *  解析数据
     */
    fun <T> parserBody(body: Any?, type: Type) : T? {
        // Round-trips through JSON text: fastjson writes the object, for example a parsed map, and
        // Gson reads it back as type; a null body returns null without logging.
        body?.let {
            val json = JSON.toJSONString(body)
            Logger.i("receive push : $json")
            return GsonFactory.getGson().fromJson(json, type)
        }
        return null
    }

    fun sendMessage(session: Int, packet: Packet<*>?): Int {
        // The check comes before serialization, so an unauthorized call returns its nonzero code
        // and nothing is logged or sent.
        val authorization = isAuthorization()
        return if (authorization == 0) {
            val json = GsonFactory.getGson().toJson(packet)
            Logger.i("send push : $json")
            mPush?.sendPush(session, json.toByteArray(Constant.PUSH_ENCODE)) ?: 10003
        } else {
            authorization
        }
    }

    private fun isAuthorization(): Int {
        return Authentication.build(context).authResult
    }
}
