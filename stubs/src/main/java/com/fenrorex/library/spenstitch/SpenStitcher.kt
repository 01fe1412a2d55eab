// Stand-in for the maker's pen-scan stitcher (native, not served): joins the frames side by
// side (right to left for a left hand) and on stop writes the result as a PNG into the save
// folder; with outText, a stitch text naming the frame count.
package com.fenrorex.library.spenstitch

import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Canvas
import com.fenrorex.universal.entity.stitch.StitchRequest
import com.fenrorex.universal.entity.stitch.StitchResponse
import com.fenrorex.universal.stitch.IStitchCallback
import java.io.File
import java.io.FileOutputStream
import java.io.IOException

class SpenStitcher(private val mode: Int, private val modelPath: String) {
    private val frames = ArrayList<Bitmap>()
    private var last: StitchRequest? = null

    @Synchronized
    fun start() {
        frames.clear()
        last = null
    }

    @Synchronized
    fun putImg(request: StitchRequest, callback: IStitchCallback?) {
        val frame = decode(request)
        if (frame == null) {
            callback?.onError(ERROR_FRAME, request.session)
            return
        }
        if (request.leftHand) frames.add(0, frame) else frames.add(frame)
        last = request
    }

    @Synchronized
    fun stop(callback: IStitchCallback?) {
        val request = last
        if (request == null) {
            callback?.onError(ERROR_EMPTY, 0)
            return
        }
        val result = Bitmap.createBitmap(frames.sumOf { it.width }, frames.maxOf { it.height }, Bitmap.Config.ARGB_8888)
        val canvas = Canvas(result)
        var x = 0f
        frames.forEach { canvas.drawBitmap(it, x, 0f, null); x += it.width }
        val count = frames.size
        start()
        if (request.outText) callback?.onStitchText(request.session, "stitched $count frames", true)
        var path = ""
        if (request.saveImage) {
            val file = File(request.saveDirPath, "stitch_${request.session}_${System.currentTimeMillis()}.png")
            try {
                FileOutputStream(file).use { result.compress(Bitmap.CompressFormat.PNG, 100, it) }
                path = file.path
            } catch (e: IOException) {
                callback?.onError(ERROR_SAVE, request.session)
                return
            }
        }
        callback?.onResult(StitchResponse(request.session, path))
    }

    private fun decode(r: StitchRequest): Bitmap? {
        BitmapFactory.decodeByteArray(r.data, 0, r.data.size)?.let { return it }
        if (r.width <= 0 || r.height <= 0 || r.data.size < r.width * r.height) return null
        val pixels = IntArray(r.width * r.height) {
            val grey = r.data[it].toInt() and 0xff
            (0xff shl 24) or (grey shl 16) or (grey shl 8) or grey
        }
        return Bitmap.createBitmap(pixels, r.width, r.height, Bitmap.Config.ARGB_8888)
    }

    companion object {
        /** A frame that is neither an image nor width x height grey pixels. */
        const val ERROR_FRAME = 60001
        /** Stop without frames. */
        const val ERROR_EMPTY = 60002
        /** The result could not be written. */
        const val ERROR_SAVE = 60003
    }
}
