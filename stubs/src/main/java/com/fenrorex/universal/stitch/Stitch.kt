// Stand-in for the maker's stitch front (not served): hands the frames to the registered
// engine; callbacks come on the caller's thread.
package com.fenrorex.universal.stitch

import android.content.Context
import com.fenrorex.library.spenstitch.SpenStitcher
import com.fenrorex.universal.entity.stitch.StitchRequest

class Stitch {
    private val engines = LinkedHashMap<Int, SpenStitcher>()
    @Volatile
    private var callback: IStitchCallback? = null

    private val engine get() = synchronized(engines) { engines.values.firstOrNull() }

    fun register(provider: Int, engine: SpenStitcher) {
        synchronized(engines) { engines[provider] = engine }
    }

    fun setCallback(callback: IStitchCallback?) {
        this.callback = callback
    }

    /** The stand-in engine needs nothing from the context: it writes into the request's folder. */
    fun init(context: Context) {
    }

    fun start() {
        engine?.start()
    }

    fun putImg(request: StitchRequest) {
        val engine = engine
        if (engine == null) callback?.onError(ERROR_NO_PROVIDER, request.session) else engine.putImg(request, callback)
    }

    fun stop() {
        engine?.stop(callback)
    }

    fun destroy() {
        engine?.start()   // a fresh start drops the frames held
        callback = null
    }

    companion object {
        const val ERROR_NO_PROVIDER = 5007
    }
}
