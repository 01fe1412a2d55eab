// Stand-in for the maker's pronunciation evaluation engine (not served): at stop, a score from
// the heard duration (16 kHz 16-bit mono PCM, bytes / 32 ms) against the length the text asks
// for (300 ms per Chinese character, 400 ms per English word); Chinese languages get the CN
// result, others the EN one. The result comes on the thread that stops.
package com.fenrorex.universal.eval

import com.fenrorex.universal.entity.eval.EvalResultCN
import com.fenrorex.universal.entity.eval.EvalResultEN
import com.fenrorex.universal.utils.ConfigUtils
import java.util.concurrent.atomic.AtomicLong
import kotlin.math.roundToInt

class EvalRequest(val langId: Int, val session: Int, val text: String, val category: Int, val group: Int,
                  val threshold: Int, val grade: Int)

class Evaluate {
    @Volatile
    private var callback: IEvalCallback? = null
    @Volatile
    private var request: EvalRequest? = null
    private val bytes = AtomicLong()

    fun setCallback(callback: IEvalCallback?) {
        this.callback = callback
    }

    fun startEvaluate(request: EvalRequest) {
        bytes.set(0)
        this.request = request
    }

    fun pushAudio(audio: ByteArray) {
        if (request != null) bytes.addAndGet(audio.size.toLong())
    }

    fun stopEvaluate() {
        val request = request ?: return
        this.request = null
        val heard = bytes.get() / 32
        val chinese = ConfigUtils.getLanguage(null, request.langId)?.code?.startsWith("zh") == true
        val expected = if (chinese) 300L * request.text.count { !it.isWhitespace() }
        else 400L * request.text.split(Regex("\\s+")).count { it.isNotEmpty() }
        val score = if (heard == 0L || expected == 0L) 0
        else (100.0 * minOf(heard, expected) / maxOf(heard, expected)).roundToInt()
        if (chinese) callback?.onCNResult(request.session, EvalResultCN(request.text, score, heard))
        else callback?.onENResult(request.session, EvalResultEN(request.text, score, heard))
    }

    fun destroy() {
        request = null
        callback = null
    }
}
