// Stand-in for the maker's translation front (not served), and the one translation engine
// stand-in that every translation engine (cloud and offline) shares.
package com.fenrorex.universal.translate

import android.content.Context
import com.fenrorex.universal.entity.translate.TransRequest
import com.fenrorex.universal.entity.translate.TransRespone
import java.util.concurrent.LinkedBlockingQueue
import java.util.concurrent.ThreadPoolExecutor
import java.util.concurrent.TimeUnit

/**
 * A request goes to the engine its default provider names, else to the one its source
 * language's translation provider names, else to the fallback; ERROR_NO_PROVIDER where none is
 * there. Queued tasks answer in order on one worker thread, once start() has run.
 */
open class Translate @JvmOverloads constructor(context: Context, private val fallback: StandInTranslator? = null) {
    private val engines = HashMap<Int, StandInTranslator>()
    private var worker: ThreadPoolExecutor? = null
    @Volatile
    private var callback: ITranslateCallback? = null

    fun register(provider: Int, engine: StandInTranslator) {
        synchronized(engines) { engines[provider] = engine }
    }

    @Synchronized
    fun start() {
        if (worker == null) worker = ThreadPoolExecutor(1, 1, 0L, TimeUnit.MILLISECONDS, LinkedBlockingQueue()) { r ->
            Thread(r, "translate").apply { isDaemon = true }
        }
    }

    fun callback(callback: ITranslateCallback?) {
        this.callback = callback
    }

    /** clearTask drops the tasks still waiting first. */
    @Synchronized
    fun putTask(request: TransRequest, clearTask: Boolean = false) {
        val worker = worker
        if (worker == null) {
            callback?.onError(request.session, ERROR_NOT_STARTED)
            return
        }
        if (clearTask) worker.queue.clear()
        worker.execute {
            val response = synchTranslate(request)
            if (response == null) callback?.onError(request.session, ERROR_NO_PROVIDER) else callback?.onResult(response)
        }
    }

    /** The answer on the calling thread; null where no engine serves the request. */
    fun synchTranslate(request: TransRequest): TransRespone? {
        val engine = synchronized(engines) {
            engines[request.defaultProvider] ?: engines[request.srcLang.translation?.provider ?: -1] ?: fallback
        }
        return engine?.translate(request)
    }

    @Synchronized
    fun destroy() {
        worker?.shutdownNow()
        worker = null
        callback = null
    }

    companion object {
        const val ERROR_NO_PROVIDER = 5007
        const val ERROR_NOT_STARTED = 5009
    }
}

/** The translation engine stand-in: the result text is "[<target code>] <source text>". */
open class StandInTranslator {
    fun translate(request: TransRequest) = TransRespone(request.session, request.srcLang, request.dstLang,
            "[${request.dstLang.code}] ${request.text}", request.text)
}
