// Stand-in for the maker's universal library (not served): stitch request and response.
package com.fenrorex.universal.entity.stitch

import android.graphics.Rect

/** data: an encoded image, or width x height 8-bit grey pixels (e.g. a camera frame's Y plane). */
class StitchRequest(val session: Int, val data: ByteArray, val width: Int, val height: Int, val saveDirPath: String,
                    val saveImage: Boolean, val outText: Boolean, val leftHand: Boolean, val clipBounds: Rect?,
                    val rotationAngle: Int)

/** path is "" when the image was not to be saved. */
class StitchResponse(val session: Int, val path: String)
