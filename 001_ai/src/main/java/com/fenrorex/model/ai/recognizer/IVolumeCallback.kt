/*
 * Listener with one method that is handed an integer volume value.
 */
package com.fenrorex.model.ai.recognizer

/**
 * 音量回调
 */
interface IVolumeCallback {
    fun onVolume(volume: Int)
}
