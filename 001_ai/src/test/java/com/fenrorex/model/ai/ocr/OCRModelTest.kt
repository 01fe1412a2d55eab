/*
 * The helpers at the top build blank PNG images and wait on result queues; LocalOCRModelTest uses
 * them too. OCRModelTest runs OCRModel from builder to callback: a blank W×H image is recognized
 * as its size. With a different target language the text is also translated, with a tag in front,
 * either joined or per word with a WordBound. The shared model is reset by reflection before each
 * test. Later tests cover a collected context, an unreadable image, a language without config and
 * a refused licence.
 */
package com.fenrorex.model.ai.ocr

import android.content.Context
import android.content.ContextWrapper
import android.graphics.Bitmap
import com.fenrorex.model.ai.licence
import com.fenrorex.model.ai.waitFor
import java.io.ByteArrayOutputStream
import java.io.File
import java.lang.ref.WeakReference
import java.util.concurrent.LinkedBlockingQueue
import java.util.concurrent.TimeUnit
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.shadows.ShadowBitmapFactory

/**
 * Encodes a new ARGB_8888 bitmap of the given size as PNG bytes.
 */
internal fun png(w: Int, h: Int): ByteArray = ByteArrayOutputStream().also {
    Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, it)
}.toByteArray()

/**
 * Writes into cacheDir under a name built from the width only, so images of equal width share one
 * file and each call overwrites it.
 */
internal fun pngFile(context: Context, w: Int, h: Int) =
        File(context.cacheDir, "img$w.png").apply { writeBytes(png(w, h)) }.path

/**
 * Waits up to ten seconds; null means nothing arrived.
 */
internal fun <T> LinkedBlockingQueue<T>.next(): T? = poll(10, TimeUnit.SECONDS)

@RunWith(RobolectricTestRunner::class)
class OCRModelTest {
    private val context = RuntimeEnvironment.getApplication()
    private val events = LinkedBlockingQueue<Any>()
    private val callback = object : ICallback {
        override fun onResult(result: OCRReply) { events.add(result) }
        override fun onError(state: Int) { events.add(state) }
    }

    @Before
    fun setUp() {
        // one shared model per process: a fresh one for each test's context
        OCRModel::class.java.getDeclaredField("mOCRModel").apply { isAccessible = true }.set(null, null)
        // Verified by default; the last test refuses it itself.
        licence(context, 0)
    }

    private fun ocr(src: Int, dst: Int, path: String, bound: Boolean): Any? {
        OCRModel.creator(context).srcLangId(src).dstLangId(dst).imgPath(path).supportBound(bound)
                .session(7).callback(callback).build().start()
        // Returns the first callback event, either an OCRReply or an error code.
        return events.next()
    }

    @Test
    fun recognizesAndTranslatesJoinedText() {
        val reply = ocr(0, 2, pngFile(context, 4, 3), false) as OCRReply
        assertEquals("4x3", reply.boundlessSrcText)
        // Joined output: the target tag [en-US] in front of the recognized 4x3.
        assertEquals("[en-US] 4x3", reply.boundlessDstText)
        assertEquals(7, reply.sessionId)
    }

    @Test
    fun boundsEachWordWithItsTranslation() {
        val reply = ocr(3, 1, pngFile(context, 5, 2), true) as OCRReply
        // With bounds, each word carries its text, its translation and a box over the whole 5×2
        // image.
        assertEquals(listOf(OcrItemWord("5x2", "[ja-JP] 5x2", WordBound(0, 0, 5, 2))), reply.words)
    }

    @Test
    fun sameLanguageIsNotTranslated() {
        // Same source and target: the translation is an empty string, not a copy of the text.
        assertEquals("", (ocr(2, 2, pngFile(context, 4, 3), false) as OCRReply).boundlessDstText)
        assertEquals(listOf(OcrItemWord("4x3", "", WordBound(0, 0, 4, 3))),
                (ocr(2, 2, pngFile(context, 4, 3), true) as OCRReply).words)
    }

    /** Gives the model a context that, once this returns, only the model refers to (weakly). */
    private fun passingContext() = WeakReference<Context>(ContextWrapper(context).also { OCRModel.creator(it) })

    @Test
    fun aLiveContextReplacesACollectedOne() {
        val first = passingContext()
        // Forces collection until the weakly held first context is gone, so the model's stored
        // context has been collected.
        waitFor { System.gc(); first.get() == null }
        // The next creator call supplies a live context and recognition works again.
        assertEquals("4x3", (ocr(0, 2, pngFile(context, 4, 3), false) as OCRReply).boundlessSrcText)
    }

    @Test
    fun unreadableImageAndRefusedLicenceGiveErrors() {
        ShadowBitmapFactory.setAllowInvalidImageData(false)     // fail on bad data, as Android does
        val bad = File(context.cacheDir, "bad.png").apply { writeText("not an image") }.path
        // Unreadable bytes give 59002.
        assertEquals(59002, ocr(0, 2, bad, false))
        // no OCR config for the language
        assertEquals(5006, ocr(99, 2, pngFile(context, 4, 3), false))
        licence(context, -1)
        // A refused licence gives 1005 for an otherwise valid request.
        assertEquals(1005, ocr(0, 2, pngFile(context, 4, 3), false))
    }
}
