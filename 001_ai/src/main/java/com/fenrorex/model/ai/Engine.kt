/*
 * Sets up the speech, translation, OCR and stitching services and hands out configured service
 * objects. init must run first. It stores a copy of props, records the model root path that
 * getStitch uses later, starts StitchHelper, and launches local OCR setup on a new thread. Then,
 * depending on the enable flags, it creates the recognizer, translate and synthesis models on the
 * calling thread. Each getter registers provider implementations under integer ids. getTranslate,
 * getLocalOCRRecognizer and getStitch build new objects on each call, while getRecognize and
 * getSynthesis register onto the same Recognition and Synthesis objects every time.
 */
package com.fenrorex.model.ai

import android.content.Context
import android.os.Build
import android.os.Environment

import androidx.annotation.RequiresApi

import com.fenrorex.ai.websocket.WebsocketRecognition
import com.fenrorex.baidu.translate.BaiduTranslate
import com.fenrorex.iflytek.websocket.recognize.IflytekWSRecognition
import com.fenrorex.iflytek.websocket.synthesis.IflytekWSSynthesis
import com.fenrorex.library.cloud.http.translate.FenrorexTranslate
import com.fenrorex.library.cloud.mpush.MpushRecognition
import com.fenrorex.library.cloud.mpush.MpushSynthesis
import com.fenrorex.library.cloud.mpush.MpushTranslate
import com.fenrorex.library.spenstitch.SpenStitcher
import com.fenrorex.model.ai.recognizer.RecognizerModel
import com.fenrorex.model.ai.stitcher.StitchHelper
import com.fenrorex.model.ai.synthesis.SynthesisModel
import com.fenrorex.model.ai.translate.TranslateModel
import com.fenrorex.niutrans.translate.NiuTranslate
import com.fenrorex.paddle.ocr.PaddleOCR
import com.fenrorex.universal.eval.Evaluate
import com.fenrorex.universal.ocr.OCRRecognizer
import com.fenrorex.universal.offline.LocalRecognition
import com.fenrorex.universal.offline.LocalSynthesis
import com.fenrorex.universal.offline.LocalTranslate
import com.fenrorex.universal.speech.Recognition
import com.fenrorex.universal.speech.Synthesis
import com.fenrorex.universal.stitch.Stitch
import com.fenrorex.universal.translate.Translate
import com.fenrorex.youdao.translate.YoudaoTranslate

object Engine : IEngine {

    private var props = Props()

    /**
     * Resolved once from external storage, when Engine is first accessed. It is used when props
     * gives no localModelPath and when getStitch runs before init.
     */
    private val DEFAULT_MODEL_PATH = Environment.getExternalStorageDirectory().absolutePath + "/fenrorex"

    const val ENABLED_AUTH = true

    /**
     * Null until init runs.
     */
    private var modelRootPath: String? = null

    fun initEngine(context: Context) {
    }

    @RequiresApi(Build.VERSION_CODES.LOLLIPOP)
    override fun init(context: Context, props: Props) {
        Engine.props = props.copy()
        val localModelPath = props.localModelPath ?: DEFAULT_MODEL_PATH
        modelRootPath = localModelPath
        initEngine(context)
        StitchHelper.init(context)
        // OCR setup runs in parallel with the model creators below and with the caller. The
        // callback therefore fires on this background thread, only if props.callback is set, and
        // possibly after init has returned. It reads the original props argument, not the stored
        // copy.
        Thread(Runnable {
            val ocrInit = LocalOCRInit(localModelPath)
            ocrInit.init(context)
            props.callback?.onInitCompleted(AIModelNew.TASK_INIT_OCR)
        }).start()

        if (props.enableRecognize) {
            RecognizerModel.creator(context)
        }
        if (props.enableTranslate) {
            TranslateModel.creator(context)
        }
        if (props.enableSynthesis) {
            SynthesisModel.creator(context)
        }
    }

    override fun getTranslate(context: Context): Translate {
        return Translate(context).apply {
            register(3, BaiduTranslate(context))
            register(5, YoudaoTranslate(context))
            register(17, MpushTranslate(context))
            register(16, FenrorexTranslate(context))
            register(22, NiuTranslate(context))
        }
    }

    override fun getRecognize(context: Context): Recognition {
        // Recognition is used as a single instance, so repeated calls register the same ids on it
        // again.
        return Recognition.apply {
            register(0, IflytekWSRecognition(context))
            register(17, MpushRecognition(context))
            register(21, WebsocketRecognition(context))
        }
    }

    override fun getSynthesis(context: Context): Synthesis {
        return Synthesis.apply {
            register(0, IflytekWSSynthesis(context))
            register(17, MpushSynthesis(context))
        }
    }

    override fun getOCRRecognizer(context: Context): OCRRecognizer {
        // Returns an object with no providers registered, unlike getLocalOCRRecognizer.
        return OCRRecognizer()
    }

    override fun getLocalOCRRecognizer(context: Context): OCRRecognizer {
        return OCRRecognizer().apply {
            register(4, PaddleOCR(context))
        }
    }

    @RequiresApi(Build.VERSION_CODES.LOLLIPOP)
    override fun getLocalSynthesis(context: Context): LocalSynthesis {
        return LocalSynthesis
    }

    override fun getLocalTranslate(context: Context): LocalTranslate {
        return LocalTranslate(context)
    }

    override fun getLocalRecognize(context: Context): LocalRecognition {
        return LocalRecognition
    }

    override fun getStitch(context: Context): Stitch {
        return Stitch().apply {
            // Falls back to the default path when init has not run.
            val path = modelRootPath ?: DEFAULT_MODEL_PATH
            register(26, SpenStitcher(0, path))
        }
    }

    override fun getEvaluate(context: Context): Evaluate {
        return Evaluate()
    }
}
