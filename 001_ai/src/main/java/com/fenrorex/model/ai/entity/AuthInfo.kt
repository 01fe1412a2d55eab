/*
 * Immutable data class bundling device details and keys; channel and version may be null.
 */
package com.fenrorex.model.ai.entity

data class AuthInfo(
    val deviceInfo: String,
    val decryptKey: String,
    val accessKey: String,
    val secretKey: String,
    val softChannel: String?,
    val versionName: String?
)
