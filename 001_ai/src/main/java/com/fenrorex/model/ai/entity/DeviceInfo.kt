/*
 * Holds a device's identifiers and hardware addresses, with app and mark ids, an expiry time and
 * an optional thirdSn.
 */
package com.fenrorex.model.ai.entity

data class DeviceInfo(val sn: String, val deviceId: String, val imei: String, val imei2: String,
        val bluetooth: String, val wifiMac: String, val ethMac: String,
        val appId: String, val markId: String, val expiredTime: Long, val thirdSn: String? = null)
