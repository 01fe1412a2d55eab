/*
 * Checks TalkingApi on a synthetic 64×48 image. getCode returns an IRCode built from the image and
 * its size, initResource loads a file mapping that code to text, and handlerResource writes WAV
 * audio for it. The tests run first with a verified licence, then after refusals, where results
 * fall back to IRCode(0, 0, 0), null, -1 and no file. tearDown resets the licence so later tests
 * start refused.
 */
package com.fenrorex.model.ai.clickread

import com.fenrorex.model.ai.auth.Authentication
import com.fenrorex.model.ai.entity.IRCode
import com.fenrorex.model.ai.licence
import com.fenrorex.model.ai.waitFor
import java.io.File
import java.util.zip.CRC32
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.rules.TemporaryFolder
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class TalkingApiTest {

    @get:Rule
    val tmp = TemporaryFolder()

    private val context = RuntimeEnvironment.getApplication()
    /**
     * Deterministic pixel bytes, so the CRC-derived code below is the same on every run.
     */
    private val image = ByteArray(64 * 48) { (it * 7).toByte() }
    /**
     * The low 16 bits of the image's CRC32 as an Int, which is the code getCode is expected to
     * find.
     */
    private val code = (CRC32().apply { update(image) }.value and 0xffff).toInt()

    /**
     * A fresh one-line resource in the form code=text for each call.
     */
    private fun resource() = tmp.newFile().apply { writeText("$code=hello\n") }.path

    @After
    fun tearDown() = licence(context, -1)

    @Test
    fun readsCodeAndWritesItsAudio() {
        licence(context, 0)
        val api = TalkingApi(context)
        // Expected fields are 1, the CRC code and the pixel count 64 × 48 = 3072.
        assertEquals(IRCode(1, code, 64 * 48), api.getCode(image, 64, 48))
        assertEquals("1", api.initResource(resource()))
        val audio = File(tmp.root, "code.wav")
        assertEquals(0, api.handlerResource(code, audio.path))
        // 44-byte WAV header plus 5 × 3200 bytes for the five letters of hello, 16044 bytes in
        // all.
        assertEquals(44 + 5 * 3200L, audio.length())
        api.releaseResource()
        // After releaseResource the mapping is gone, so handlerResource returns -1.
        assertEquals(-1, api.handlerResource(code, File(tmp.root, "gone.wav").path))
        // checkAuth and onlineAuth return -1 even while the licence is verified.
        assertEquals(-1, api.checkAuth(tmp.root.path))
        assertEquals(-1, api.onlineAuth(tmp.root.path))
    }

    @Test
    fun refusedTokenGivesDefaults() {
        licence(context, 0)
        val api = TalkingApi(context)
        api.getCode(image, 64, 48)
        assertEquals("1", api.initResource(resource()))
        licence(context, -1)
        api.getCode(image, 64, 48)
        // With the licence refused, initResource turns null; waitFor gives the check started by
        // getCode time to finish.
        waitFor { api.initResource(resource()) == null }
        // Reset again, since the check started above may have changed the stored result.
        licence(context, -1)
        // The all-zero IRCode is what getCode answers under refusal.
        assertEquals(IRCode(0, 0, 0), api.getCode(image, 64, 48))
        // the token retry (no keys given) ends in 1005; wait for it so it can't touch the next test
        waitFor { Authentication.build(context).authResult == 1005 }
        val audio = File(tmp.root, "code.wav")
        assertEquals(-1, api.handlerResource(code, audio.path))
        // A refused handlerResource leaves no file behind.
        assertFalse(audio.exists())
        assertEquals(-1, api.checkAuth(tmp.root.path))
        assertEquals(-1, api.onlineAuth(tmp.root.path))
        api.releaseResource()
    }
}
