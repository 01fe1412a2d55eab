/*
 * Runs LocalOCRModel against a model folder that setUp builds and unpacks with LocalOCRInit, so
 * only the zh model is loaded. Results and errors go through ICallback into a queue, and ocr()
 * waits up to ten seconds for the first one. A loaded language gives a LocalOCRReply carrying the
 * session. An unloaded language or a refused licence gives onError with the session and a code.
 */
package com.fenrorex.model.ai.local

import com.fenrorex.model.ai.LocalOCRInit
import com.fenrorex.model.ai.licence
import com.fenrorex.model.ai.ocr.next
import com.fenrorex.model.ai.ocr.pngFile
import java.io.File
import java.util.concurrent.LinkedBlockingQueue
import java.util.zip.ZipEntry
import java.util.zip.ZipOutputStream
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class LocalOCRModelTest {
    private val context = RuntimeEnvironment.getApplication()
    private val events = LinkedBlockingQueue<Any>()
    private val callback = object : ICallback {
        override fun onResult(result: LocalOCRReply) { events.add(result) }
        override fun onError(session: Int, state: Int) { events.add(listOf(session, state)) }
    }

    /** A model folder as shipped: the shared detector and a zip with the Chinese model only. */
    @Before
    fun setUp() {
        // Released first so no model from an earlier test is reused.
        LocalOCRModel.release()
        val dir = File(context.cacheDir, "ocrmodel").apply { mkdirs() }
        File(dir, "detect.dat").writeText("det")
        ZipOutputStream(File(dir, "fenrorex_ocr_model.dat").outputStream()).use { zip ->
            for (name in listOf("model/zh/words.dat", "model/zh/model.dat")) {
                zip.putNextEntry(ZipEntry(name))
                zip.write(name.toByteArray())
                zip.closeEntry()
            }
        }
        // Unpacks and loads zh as index 0; no jp entries exist, so langId 1 has nothing loaded.
        LocalOCRInit(dir.path).init(context)
        licence(context, 0)
    }

    private fun ocr(langId: Int): Any? {
        // A 6×4 PNG whose recognized text is its size, 6x4, with session 3 carried through to the
        // reply or error.
        LocalOCRModel.creator(context).langId(langId).imagePath(pngFile(context, 6, 4)).session(3)
                .callback(callback).build().start()
        return events.next()
    }

    @Test
    fun recognizesLoadedLanguage() {
        assertEquals(LocalOCRReply(0, "6x4", 3), ocr(0))
    }

    @Test
    fun languageNotLoadedAndRefusedLicenceGiveErrors() {
        // langId 1 has no unpacked model: error 59003 with session 3.
        assertEquals(listOf(3, 59003), ocr(1))
        licence(context, -1)
        // A refused licence gives 1005 even for the loaded language.
        assertEquals(listOf(3, 1005), ocr(0))
    }
}
