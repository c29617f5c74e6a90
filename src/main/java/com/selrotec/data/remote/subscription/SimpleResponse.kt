/*
 * Generic reply whose success flag, message and error all default to null when omitted.
 */
package com.selrotec.data.remote.subscription

data class SimpleResponse(
    val success: Boolean? = null,
    val message: String? = null,
    val error: String? = null,
)
