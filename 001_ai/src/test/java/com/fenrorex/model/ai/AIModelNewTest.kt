/*
 * Checks two things about model set-up. AIModelNew.initModel creates only the models its Props
 * flags ask for, writes the .stitch.key file, and reports TASK_INIT_OCR from a thread other than
 * the caller's. The deprecated AIModel.initModel overloads store their arguments in Engine's
 * props. Model singletons are read by reflection through their static fields, and setUp releases
 * all three so each test starts with none created.
 */
package com.fenrorex.model.ai

import com.fenrorex.model.ai.recognizer.RecognizerModel
import com.fenrorex.model.ai.synthesis.SynthesisModel
import com.fenrorex.model.ai.translate.TranslateModel
import java.io.File
import java.util.concurrent.ArrayBlockingQueue
import java.util.concurrent.TimeUnit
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
class AIModelNewTest {

    @get:Rule
    val tmp = TemporaryFolder()

    private val context = RuntimeEnvironment.getApplication()

    /**
     * getDeclaredField reaches non-public fields and get(null) reads a static one, so true means
     * that singleton was created.
     */
    private fun created(model: Class<*>, field: String) =
            model.getDeclaredField(field).apply { isAccessible = true }.get(null) != null

    /**
     * Engine is an object, so get(Engine) passes its single instance as the receiver; the Props it
     * holds are cast back for checking.
     */
    private fun engineProps() = Engine::class.java.getDeclaredField("props").apply { isAccessible = true }.get(Engine) as Props

    @Before
    fun setUp() {
        // Releasing all three first means created() sees only what this test's init built.
        RecognizerModel.release()
        TranslateModel.release()
        SynthesisModel.release()
    }

    @Test
    fun initModelCreatesTheFlaggedModelsAndEndsWithTheOcrTask() {
        val tasks = ArrayBlockingQueue<Int>(2)
        val caller = Thread.currentThread()
        // enableTranslate = false is the only flag turned off, so translate must stay absent while
        // the recognizer and synthesis models appear.
        AIModelNew.initModel(context, Props(enableTranslate = false, localModelPath = tmp.root.path,
                callback = object : IInitCallback {
                    // -1 where the OCR set-up ran on the caller's thread
                    override fun onInitCompleted(task: Int) { tasks.add(if (Thread.currentThread() == caller) -1 else task) }
                }))
        assertTrue(created(RecognizerModel::class.java, "recognizerModel"))
        assertFalse(created(TranslateModel::class.java, "translateModel"))
        assertTrue(created(SynthesisModel::class.java, "synthesisModel"))
        // At least ten bytes shows the key was actually written, not just created empty.
        assertTrue(File(context.filesDir, ".stitch.key").length() >= 10)
        // The OCR step finishes later, hence the ten-second wait; -1 here would mean it ran on the
        // test thread.
        assertEquals(AIModelNew.TASK_INIT_OCR, tasks.poll(10, TimeUnit.SECONDS))
    }

    @Suppress("DEPRECATION")
    @Test
    fun deprecatedOverloadsReachTheEngine() {
        // Positional overload: the list below shows false landing in enableFreeGoogle and 7 in
        // deviceType, with Google on and Hcicloud off, and this path also creates the translate
        // model.
        AIModel.initModel(context, false, 7)
        with(engineProps()) {
            assertEquals(listOf(7, false, true, false), listOf(deviceType, enableFreeGoogle, enableGoogle, enableHcicloud))
        }
        assertTrue(created(TranslateModel::class.java, "translateModel"))
        // The Props overload updates the same Engine props, seen through a fresh reflective read.
        AIModel.initModel(context, Props(deviceType = 3, enableRecognize = false))
        assertEquals(3, engineProps().deviceType)
        assertFalse(engineProps().enableRecognize)
    }
}
