/*
 * Wraps one non-null phone number string as a request payload.
 */
package com.selrotec.data.remote.subscription

data class SendSmsRequest(
    val phone: String,
)
