/*
 * Entry point that builds a Props from the given arguments, leaves the rest at their defaults, and
 * passes it to Engine.init. The TASK_INIT_ values are task ids of the kind passed to
 * IInitCallback.onInitCompleted; Engine.init passes TASK_INIT_OCR.
 */
package com.fenrorex.model.ai

import android.content.Context

import com.fenrorex.logger.Logger

object AIModelNew {

    const val TASK_INIT_ENZH_NMT = 6

    const val TASK_INIT_OCR = 3
    const val TASK_INIT_TTS = 4
    const val TASK_INIT_ZHEN_NMT = 5

    fun initModel(context: Context) {
        initModel(context, Props())
    }

    fun initModel(context: Context, deviceType: Int) {
        initModel(context, Props(deviceType = deviceType))
    }

    fun initModel(context: Context, accessKey: String, secretKey: String) {
        initModel(context, Props(accessKey = accessKey, secretKey = secretKey))
    }

    fun initModel(context: Context, props: Props) {
        Logger.d("aimodel info, flavor: v3, version : 1.0, auth : true")
        Engine.init(context, props)
    }
}
