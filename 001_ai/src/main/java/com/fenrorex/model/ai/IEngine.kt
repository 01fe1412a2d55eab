/*
 * Contract for the engine that AIModelNew starts through Engine. init takes the settings once, and
 * each getter turns a Context into a ready service object for cloud or local translation, speech
 * recognition, synthesis, OCR, stitching or evaluation. Engine's getStitch uses the model path
 * that init records and falls back to a default otherwise.
 */
package com.fenrorex.model.ai

import android.content.Context

import com.fenrorex.universal.eval.Evaluate
import com.fenrorex.universal.ocr.OCRRecognizer
import com.fenrorex.universal.offline.LocalRecognition
import com.fenrorex.universal.offline.LocalSynthesis
import com.fenrorex.universal.offline.LocalTranslate
import com.fenrorex.universal.speech.Recognition
import com.fenrorex.universal.speech.Synthesis
import com.fenrorex.universal.stitch.Stitch
import com.fenrorex.universal.translate.Translate

interface IEngine {
    fun init(context: Context, props: Props)

    fun getTranslate(context: Context): Translate

    fun getRecognize(context: Context): Recognition

    fun getSynthesis(context: Context): Synthesis

    fun getOCRRecognizer(context: Context): OCRRecognizer

    fun getLocalOCRRecognizer(context: Context): OCRRecognizer

    fun getLocalSynthesis(context: Context): LocalSynthesis

    fun getLocalTranslate(context: Context): LocalTranslate

    fun getLocalRecognize(context: Context): LocalRecognition

    fun getStitch(context: Context): Stitch

    fun getEvaluate(context: Context): Evaluate
}
