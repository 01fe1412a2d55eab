package com.fenrorex.model.ai.local

import android.content.Context
import android.os.Looper
import com.fenrorex.model.ai.auth.Authentication
import org.robolectric.Shadows.shadowOf

/** Sets the licence state: 0 verified; anything else makes the next check ask again (and be refused). */
fun setAuth(context: Context, result: Int) {
    Authentication::class.java.getDeclaredField("authResult").apply { isAccessible = true }
            .setInt(Authentication.build(context), result)
}

/** Runs the main looper until the condition holds or the time is up; returns the condition. */
fun waitFor(timeoutMs: Long = 5000, condition: () -> Boolean): Boolean {
    val deadline = System.currentTimeMillis() + timeoutMs
    while (!condition() && System.currentTimeMillis() < deadline) {
        shadowOf(Looper.getMainLooper()).idle()
        Thread.sleep(10)
    }
    return condition()
}
