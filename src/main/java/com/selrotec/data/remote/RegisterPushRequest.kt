/*
 * Groups an order secret, device token and environment into one request object.
 */
package com.selrotec.data.remote

data class RegisterPushRequest(
    val orderSecret: String,
    val deviceToken: String,
    val environment: String
)
