package com.fenrorex.model.ai

import android.content.Context
import com.fenrorex.model.ai.auth.Authentication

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
