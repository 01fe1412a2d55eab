package com.fenrorex.model.ai

import android.content.Context
import android.os.Looper
import com.fenrorex.model.ai.auth.Authentication
import org.junit.Assert.assertTrue
import org.robolectric.Shadows.shadowOf

/**
 * Starts a test from a fresh licence state, whatever earlier tests left: a new Authentication (no
 * keys, no verification running) whose result is [result], 0 for a verified device; any other
 * value is a refusal, and the next check asks again and is refused (1005, no keys).
 */
fun licence(context: Context, result: Int) {
    Authentication::class.java.getDeclaredField("mAuth").apply { isAccessible = true }.set(null, null)
    Authentication::class.java.getDeclaredField("authResult").apply { isAccessible = true }
            .setInt(Authentication.build(context), result)
}

/** Runs the main looper until the condition holds; fails after five seconds. */
fun waitFor(condition: () -> Boolean) {
    val deadline = System.currentTimeMillis() + 5000
    while (!condition()) {
        assertTrue("timed out", System.currentTimeMillis() < deadline)
        shadowOf(Looper.getMainLooper()).idle()
        Thread.sleep(5)
    }
}
