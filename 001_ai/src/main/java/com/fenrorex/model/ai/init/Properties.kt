/*
 * Settings passed to init: keys and channel feed verification, the other fields shape the device
 * description.
 */
package com.fenrorex.model.ai.init

import android.content.Context

data class Properties(
        val context: Context,
        val softChannel: String,
        val deviceType: Int = 10,
        val appId: String,
        val appKey: String,
        val bleRecord: Boolean = true,
        val recordGain: Int = 0,
        val from: Int = 1
)
