/*
 * Covers how Authentication hands its stored result to callers. verify against a server from
 * StandInServer, reached through the fenrorex.server system property, sets authResult, and
 * getToken (through ICallback) and getTokenSynch both return that code. Without keys the token
 * request ends in 1005, and a state forced to 0 is reported at once. setUp fixes ANDROID_ID and
 * resets the licence, so the mark id and result do not carry over between tests.
 */
package com.fenrorex.model.ai.auth

import android.provider.Settings
import com.fenrorex.model.ai.init.Fenrorex
import com.fenrorex.model.ai.licence
import com.fenrorex.server.StandInServer
import java.util.concurrent.ArrayBlockingQueue
import java.util.concurrent.TimeUnit
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.rules.TemporaryFolder
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class AuthenticationTest {

    @get:Rule
    val tmp = TemporaryFolder()

    private val context = RuntimeEnvironment.getApplication()
    /**
     * Capacity four: an unexpected flood of callbacks would make add throw rather than pass
     * silently.
     */
    private val states = ArrayBlockingQueue<Int>(4)
    private val callback = object : Authentication.ICallback {
        override fun onResult(state: Int) { states.add(state) }
    }

    @Before
    fun setUp() {
        // A fixed ANDROID_ID keeps Fenrorex.getDeviceId, and with it the mark id, the same on
        // every run.
        Settings.Secure.putString(context.contentResolver, Settings.Secure.ANDROID_ID, "9774d56d682e549c")
        // A non-zero result: the licence starts as not verified, so the next check asks again.
        licence(context, -1)
    }

    @After
    fun tearDown() {
        // Cleared so later tests do not send requests to a server address this test has stopped.
        System.clearProperty("fenrorex.server")
    }

    @Test
    fun refusalReachesGetTokenAndGetTokenSynch() {
        // Port 0 lets the system pick a free port, which is read back from server.address for the
        // property.
        val server = StandInServer.start(0, tmp.root)
        System.setProperty("fenrorex.server", "http://127.0.0.1:${server.address.port}/")
        try {
            val auth = Authentication.build(context)
            auth.verify(AuthRequest(accessKey = "ak", secretKey = "sk", softChannel = "test"))
            // Read straight after verify, so the refusal code 1001 is already stored when verify
            // returns.
            assertEquals(1001, auth.authResult)
            auth.getToken(callback)
            // getToken may answer on another thread, hence the timed poll; getTokenSynch then
            // gives the same code.
            assertEquals(1001, states.poll(10, TimeUnit.SECONDS))
            assertEquals(1001, auth.getTokenSynch())
            // the mark id comes from the device and the keys; a retry keeps it
            val markId = Fenrorex.getDeviceId(context)!!
            assertFalse(markId.isEmpty())
            assertEquals(markId, auth.markId)
        } finally {
            server.stop(0)
        }
    }

    @Test
    fun withoutKeysTheTokenIsRefusedWith1005() {
        // Built directly rather than through build, so this instance has never been given keys.
        val auth = Authentication(context)
        assertEquals(1005, auth.getTokenSynch())
        auth.getToken(callback)
        assertEquals(1005, states.poll(10, TimeUnit.SECONDS))
    }

    @Test
    fun verifiedStateAnswersAtOnce() {
        val auth = Authentication(context)
        // Forcing authResult to 0 marks the instance verified without any server.
        Authentication::class.java.getDeclaredField("authResult").apply { isAccessible = true }.setInt(auth, 0)
        auth.getToken(callback)
        // A plain poll with no wait: the callback must already have run inside getToken on this
        // thread.
        assertEquals(0, states.poll())
        assertEquals(0, auth.getTokenSynch())
    }
}
