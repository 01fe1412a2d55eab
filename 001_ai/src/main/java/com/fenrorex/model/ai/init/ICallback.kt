/*
 * Receives the authentication outcome: 0 on success, otherwise the failing state code.
 */
package com.fenrorex.model.ai.init

interface ICallback {
    fun onAuthResult(state: Int)
}
