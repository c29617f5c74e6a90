/*
 * Pairs an enabled flag with a message; neither property has a default.
 */
package com.selrotec.data.remote

data class ProVerificationConfigDto(
    val enabled: Boolean,
    val message: String
)
