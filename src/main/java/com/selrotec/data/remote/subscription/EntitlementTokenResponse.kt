/*
 * Response carrying an entitlement token with its plan, expiry and server time.
 */
package com.selrotec.data.remote.subscription

data class EntitlementTokenResponse(
    val entitlementToken: String,
    val plan: String,
    val expireTime: String,
    val serverTime: Long,
)
