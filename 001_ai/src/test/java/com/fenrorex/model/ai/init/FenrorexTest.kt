/*
 * Tests Fenrorex.init, whose licence result goes to the static Fenrorex.iCallback. Also tests
 * Fenrorex.initFramework, which fills Framework's device info and writes the .stitch.key file
 * after a main-looper post. Results are awaited by idling the main looper between polls. Each test
 * fixes ANDROID_ID and resets the licence first, then clears iCallback and the fenrorex.server
 * property afterwards, so no listener or server address leaks into the next test.
 */
package com.fenrorex.model.ai.init

import android.os.Looper
import android.provider.Settings
import com.fenrorex.model.ai.auth.Authentication
import com.fenrorex.model.ai.licence
import com.fenrorex.server.StandInServer
import com.fenrorex.universal.app.Framework
import com.fenrorex.universal.utils.UUIDHelper
import java.io.File
import java.net.ServerSocket
import java.time.Duration
import java.util.concurrent.LinkedBlockingQueue
import java.util.concurrent.atomic.AtomicBoolean
import org.junit.After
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
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class FenrorexTest {

    @get:Rule
    val tmp = TemporaryFolder()

    private val context = RuntimeEnvironment.getApplication()

    @Before
    fun setUp() {
        // A fixed ANDROID_ID keeps the device id, and so the mark id, the same on every run.
        Settings.Secure.putString(context.contentResolver, Settings.Secure.ANDROID_ID, "9774d56d682e549c")
        licence(context, -1)
    }

    @After
    fun tearDown() {
        // iCallback is static, so leaving it set would deliver later tests' results to this test's
        // queue.
        Fenrorex.iCallback = null
        System.clearProperty("fenrorex.server")
    }

    /** Runs the main looper until a result arrives. */
    private fun LinkedBlockingQueue<Int>.await(): Int {
        // Up to 2000 rounds of idle, poll and 5 ms sleep, about ten seconds before failing.
        repeat(2000) {
            shadowOf(Looper.getMainLooper()).idle()
            poll()?.let { return it }
            Thread.sleep(5)
        }
        throw AssertionError("no result")
    }

    @Test
    fun refusedLicenceReachesTheCallbackAndALaterInitTriesAgain() {
        val results = LinkedBlockingQueue<Int>()
        // Allows exactly one re-entrant init from inside the callback.
        val retry = AtomicBoolean(true)
        val props = Properties(context, softChannel = "test", appId = "ak", appKey = "sk")
        Fenrorex.iCallback = object : ICallback {
            override fun onAuthResult(state: Int) {
                // a retry straight from the failure verifies again
                if (retry.getAndSet(false)) Fenrorex.init(props)
                // The state is queued after the retry call, so the nested init has already started
                // when this result is recorded.
                results.add(state)
            }
        }
        val server = StandInServer.start(0, tmp.root)
        System.setProperty("fenrorex.server", "http://127.0.0.1:${server.address.port}/")
        try {
            Fenrorex.init(props)
            // a second call while the first still verifies hears that result, not an early success
            Fenrorex.init(props)
            // Both results are the server's refusal 1001; neither is an early success.
            assertEquals(1001, results.await())
            assertEquals(1001, results.await())
        } finally {
            server.stop(0)
        }
        // After refusals Fenrorex reports the licence as not verified.
        assertFalse(Fenrorex.isVerifyOk())
    }

    @Test
    fun initFrameworkSetsUpTheDeviceAndTheModel() {
        // no server at all (nothing listens where the setting points): refused, and the mark id is known
        System.setProperty("fenrorex.server", "http://127.0.0.1:${ServerSocket(0).use { it.localPort }}/")
        Authentication.build(context).verify("ak", "sk")
        // verify with no reachable server stores 1007.
        assertEquals(1007, Authentication.build(context).authResult)
        Fenrorex.initFramework(context, 12)
        val info = Framework.getDeviceInfo()
        // The push account is the app UUID and the push device id is Fenrorex's device id.
        assertEquals(UUIDHelper.getUUID(context), info.pushAccount)
        assertEquals(Fenrorex.getDeviceId(context)!!, info.pushDevid)
        val key = File(context.filesDir, ".stitch.key")
        // Not written yet: initFramework leaves the key write to a main-looper post.
        assertFalse(key.exists())
        // Running 10 ms of main-looper time lets the posted write happen.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10))
        assertTrue(key.length() >= 10)
    }
}
