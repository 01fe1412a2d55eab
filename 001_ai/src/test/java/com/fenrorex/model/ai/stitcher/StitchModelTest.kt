/*
 * Checks StitchModel's builder validation, its stitching of PNG frames into one saved image, and
 * how a refused licence is reported. Every callback event goes into one queue, and next takes the
 * events in order. setUp releases StitchModel and sets licence 0 before each test, so each test
 * starts from the same state.
 */
package com.fenrorex.model.ai.stitcher

import android.graphics.BitmapFactory
import com.fenrorex.model.ai.licence
import com.fenrorex.model.ai.ocr.next
import com.fenrorex.model.ai.ocr.png
import java.io.File
import java.security.InvalidParameterException
import java.util.concurrent.LinkedBlockingQueue
import org.junit.Assert.assertEquals
import org.junit.Assert.assertThrows
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class StitchModelTest {
    private val context = RuntimeEnvironment.getApplication()
    private val dir = context.cacheDir.path
    private val events = LinkedBlockingQueue<Any>()
    private val callback = object : ICallback {
        // LinkedBlockingQueue refuses null, so the reply is asserted non-null before it is queued.
        override fun onResult(reply: StitchReply?) { events.add(reply!!) }
        // Queued as a two-element list, so one equality check covers both state and session.
        override fun onError(state: Int, session: Int) { events.add(listOf(state, session)) }
        override fun onStitchText(text: String?, isLast: Boolean) { events.add("$text $isLast") }
    }

    @Before
    fun setUp() {
        StitchModel.release()
        licence(context, 0)
    }

    @Test
    fun stitchesFramesIntoSavedImage() {
        StitchModel.creator(context).size(4, 3).saveDirPath(dir).outText(true).session(5).callback(callback)
                .build().apply {
                    start()
                    putImg(png(4, 3))
                    putImg(png(2, 3))
                    stop()
                }
        // The text event, with isLast true, is expected before the reply.
        assertEquals("stitched 2 frames true", events.next())
        val reply = events.next() as StitchReply
        assertEquals(5, reply.session)
        // Frames 4 and 2 pixels wide must give a 6-pixel-wide image, so the frames are expected to
        // be joined side by side.
        assertEquals(6, BitmapFactory.decodeFile(reply.path).width)
    }

    @Test
    fun buildRejectsZeroSizeAndMissingFolder() {
        assertThrows(InvalidParameterException::class.java) {
            // With no size call the size stays zero, and build must reject it even though a folder
            // and a callback are set.
            StitchModel.creator(context).saveDirPath(dir).callback(callback).build()
        }
        assertThrows(InvalidParameterException::class.java) {
            StitchModel.creator(context).size(4, 3).saveDirPath(File(dir, "none").path).build()
        }
    }

    @Test
    fun refusedLicenceReachesOnError() {
        licence(context, -1)
        // putImg without start must still reach onError, with the session set on the builder.
        StitchModel.creator(context).size(4, 3).saveDirPath(dir).session(2).callback(callback).build().putImg(png(4, 3))
        assertEquals(listOf(1005, 2), events.next())
    }
}
