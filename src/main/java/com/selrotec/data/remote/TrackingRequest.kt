/*
 * Wraps one tracking number as a single-field request object.
 */
package com.selrotec.data.remote

data class TrackingRequest(
    val trackingNumber: String
)
