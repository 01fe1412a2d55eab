/*
 * Re-chunks audio bytes of any size into blocks of exactly AUDIO_BUFFER_SIZE bytes. pushAudio
 * appends into a buffer that holds 100 blocks and hands each full block to the callback, shifting
 * the remainder to the front. getAudio(true) drains a final partial block, and clean discards
 * buffered bytes.
 */
package com.fenrorex.model.ai.recognizer

import com.fenrorex.logger.Logger
import com.fenrorex.model.ai.AIConstants

/**
 *  音频流
 */
class AudioStream(callback: ICallback) {
    private val LENGTH = AIConstants.AUDIO_BUFFER_SIZE   // 每次回调的音频长度
    /**
     * Fixed at 100 blocks; once it is full, incoming bytes beyond the free space are dropped with
     * a warning.
     */
    private var mBuffer = ByteArray(LENGTH * 100) // 初始化缓存
    private var mLimit = 0      // 游标
    private var iCallback: ICallback? = callback

    interface ICallback {
        fun onAudio(audio: ByteArray)
    }

    fun clean() {
        mLimit = 0
    }

    fun pushAudio(original: ByteArray?) {
        val audioLength : Int = original?.size ?: 0
        if (audioLength > 0) {
            val capacity = mBuffer.size-mLimit
            if (capacity <= 0) {
                return
            }

            val realLen = if (capacity > audioLength) {
                audioLength
            } else {
                Logger.w("AudioStream, audio overflow")
                capacity
            }
            if (mLimit < 0) {
                mLimit = 0
            }

            if (realLen > 0) {
                System.arraycopy(original, 0, mBuffer, mLimit, realLen)
                mLimit += realLen
            }

            /** 处理音频 */
            handlerAudio()
        }
    }

    /**
     * 处理音频
     */
    private fun handlerAudio() {
        // With LENGTH 4, three buffered bytes plus a 6-byte push make mLimit 9, so two blocks are
        // emitted and 1 byte stays. A first pass below LENGTH returns null.
        do {
            val audioShort = getAudio(false)
            if (audioShort != null) {
                iCallback?.onAudio(audioShort)
            }
        } while (mLimit >= LENGTH)
    }

    /**
     * With last false only a full block comes back; with last true a shorter remainder is returned
     * too. Null means nothing was taken.
     */
    fun getAudio(last: Boolean) : ByteArray? {
        var audioShort: ByteArray? = null
        val realLen = if (mLimit >= LENGTH) {
            LENGTH
        } else {
            if (last) mLimit else 0
        }

        if (realLen > 0) {
            audioShort = ByteArray(realLen)
            System.arraycopy(mBuffer, 0, audioShort, 0, realLen)
            mLimit -= realLen

            if (mLimit > 0) {
                System.arraycopy(mBuffer, realLen, mBuffer, 0, mLimit)
            } else {
                mLimit = 0
            }
        } else if (mLimit < 0) {
            mLimit = 0
        }

        return audioShort
    }
}
