/*
 * Carries a single optional tradeNo, which defaults to null when omitted.
 */
package com.selrotec.data.remote.subscription

data class SyncPaymentRequest(
    val tradeNo: String? = null
)
