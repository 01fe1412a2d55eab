// Stand-in for the maker's click-read library (native, not served). The code of an image is
// derived from its bytes (CRC32, low 16 bits); the resource file is text, one "<code>=<text>"
// a line, and the audio for a code is a WAV of 100 ms per character of its text (16 kHz 16-bit
// mono, silent). Its two licence checks always refuse.
package com.fenrorex.clickread

import com.fenrorex.library.codec.Encoder
import java.io.File
import java.io.IOException
import java.util.zip.CRC32

object ClickreadApi {
    /** type 1: a code was read, 0: no image; origin: the image's width x height in pixels. */
    class Code(val type: Int, val code: Int, val origin: Int)

    const val REFUSED = -1

    private var resource: Map<Int, String>? = null

    fun getCode(data: ByteArray, width: Int, height: Int): Code {
        if (data.isEmpty()) return Code(0, 0, 0)
        val crc = CRC32().apply { update(data) }
        return Code(1, (crc.value and 0xffff).toInt(), width * height)
    }

    /** The number of codes the file holds, as text; null where it can't be read. */
    @Synchronized
    fun initResource(resFilePath: String): String? = try {
        resource = File(resFilePath).readLines().mapNotNull { line ->
            line.split('=', limit = 2).takeIf { it.size == 2 }?.let { (code, text) -> code.trim().toIntOrNull()?.to(text) }
        }.toMap()
        resource!!.size.toString()
    } catch (e: IOException) {
        null
    }

    @Synchronized
    fun releaseResource() {
        resource = null
    }

    /** The pen is lifted: ends a read. This stand-in holds nothing between reads. */
    fun setKeyup() {
    }

    /** 0 when the audio was written; -1 without a resource or for an unknown code, -2 on a write failure. */
    @Synchronized
    fun handlerResource(code: Int, saveAudioPath: String): Int {
        val text = resource?.get(code) ?: return -1
        val pcm = text.length * 3200
        return try {
            File(saveAudioPath).writeBytes(Encoder.wavHeader(pcm, 16000, 1) + ByteArray(pcm))
            0
        } catch (e: IOException) {
            -2
        }
    }

    fun checkAuth(authDirectPath: String): Int = REFUSED

    fun onlineAuth(authDirectPath: String): Int = REFUSED
}
