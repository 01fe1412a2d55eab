/*
 * Shared constants: audio format codes taken from the codec Encoder, a 3200 audio buffer size,
 * customer codes 1000 to 1003, and the short and stream recognizer modes.
 */
package com.fenrorex.model.ai

import com.fenrorex.library.codec.Encoder

object AIConstants {
    val AUDIO_ENCODE_MP3 = Encoder.AUDIO_FORMAT_MP3
    val AUDIO_ENCODE_WAV = Encoder.AUDIO_FORMAT_WAV
    val AUDIO_ENCODE_AAC = Encoder.AUDIO_FORMAT_AAC
    val AUDIO_ENCODE_AMR = Encoder.AUDIO_FORMAT_AMR

    const val AUDIO_BUFFER_SIZE = 3200

    const val CUSTOMER_COMMON = 1000

    const val CUSTOMER_MJI = 1001

    const val CUSTOMER_KYT = 1002

    const val CUSTOMER_YSX = 1003

    const val RECOGNIZER_MODE_SHORT = 0

    const val RECOGNIZER_MODE_STREAM = 1
}
