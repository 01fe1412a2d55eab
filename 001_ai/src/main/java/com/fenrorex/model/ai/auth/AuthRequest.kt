/*
 * Inputs for an auth request: optional base URL, required key pair, nullable channel, and a client
 * id defaulting to 1000.
 */
package com.fenrorex.model.ai.auth

data class AuthRequest(

        val baseUrl: String? = null,

        val accessKey: String,

        val secretKey: String,

        val softChannel: String?,

        val clientId: Int = 1000
)
