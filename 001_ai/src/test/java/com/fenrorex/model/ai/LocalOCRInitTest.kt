/*
 * Exercises LocalOCRInit. It unpacks fenrorex_ocr_model.dat from a model folder into
 * filesDir/local/model and records the archive's MD5 under the local_ocr_model preference. When
 * detect.dat is present, it loads the unpacked languages into PaddleHelper, which reports them by
 * index. setUp resets PaddleHelper and zips a zh and a jp folder. The tests cover a repeat init on
 * an unchanged archive and a folder without the detection file.
 */
package com.fenrorex.model.ai

import com.fenrorex.paddle.ocr.PaddleHelper
import com.fenrorex.universal.prefs.Preferences
import com.fenrorex.universal.utils.MD5
import java.io.File
import java.util.zip.ZipEntry
import java.util.zip.ZipOutputStream
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.rules.TemporaryFolder
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class LocalOCRInitTest {

    @get:Rule
    val tmp = TemporaryFolder()

    private val context = RuntimeEnvironment.getApplication()
    private lateinit var models: File
    private val local get() = File(context.filesDir, "local/model")

    @Before
    fun setUp() {
        // Reinitialised with an empty list before each test, so isLoaded answers come only from
        // this test's init calls.
        PaddleHelper.initLocalOCR(context, emptyList())
        models = tmp.newFolder()
        ZipOutputStream(File(models, "fenrorex_ocr_model.dat").outputStream()).use { zip ->
            for (lang in listOf("zh", "jp")) for (name in listOf("words.dat", "model.dat")) {
                zip.putNextEntry(ZipEntry("model/$lang/$name"))
                zip.write("$lang $name".toByteArray())
            }
        }
    }

    @Test
    fun extractsTheArchiveOnceAndLoadsBothLanguages() {
        File(models, "detect.dat").writeText("det")
        LocalOCRInit(models.path).init(context)
        assertEquals("jp model.dat", File(local, "jp/model.dat").readText())
        // The stored preference equals the archive's MD5, which is how the second init below knows
        // the archive is unchanged.
        assertEquals(MD5.md5(File(models, "fenrorex_ocr_model.dat")),
                Preferences.getValue(context, "local_ocr_model", ""))
        // Both indices load; the second half shows that index 1 goes with the jp folder.
        assertTrue(PaddleHelper.isLoaded(0) && PaddleHelper.isLoaded(1))

        // the archive is unchanged: nothing is extracted again, so the removed file stays away
        File(local, "jp/words.dat").delete()
        LocalOCRInit(models.path).init(context)
        assertFalse(File(local, "jp/words.dat").exists())
        // The zh folder is intact, so index 0 still loads, while jp, now missing words.dat, does
        // not.
        assertTrue(PaddleHelper.isLoaded(0))
        assertFalse(PaddleHelper.isLoaded(1))
    }

    @Test
    fun withoutTheDetectionModelNoLanguageIsLoaded() {
        // No detect.dat was written: the archive still unpacks, as the next check shows, but no
        // language loads.
        LocalOCRInit(models.path).init(context)
        assertTrue(File(local, "zh/words.dat").isFile)
        assertFalse(PaddleHelper.isLoaded(0) || PaddleHelper.isLoaded(1))
    }
}
