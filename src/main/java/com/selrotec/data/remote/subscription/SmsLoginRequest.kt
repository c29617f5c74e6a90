/*
 * Pairs a required phone and code with optional device UUID, model and OS version, each defaulting
 * to null.
 */
package com.selrotec.data.remote.subscription

data class SmsLoginRequest(
    val phone: String,
    val code: String,
    val deviceUuid: String? = null,
    val deviceModel: String? = null,
    val osVersion: String? = null,
)
