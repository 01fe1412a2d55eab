/*
 * Receives the saved audio path once encoding stops, or encoder errors tagged with the session.
 */
package com.fenrorex.model.ai.eval

interface IAudioCallback {

    fun onAudio(audioPath: String?)

    fun onError(session: Int, code: Int)
}
