/*
 * Holds one lab's profile as read from JSON: optional contact and cover fields, an optional list
 * of scanner models, and three order flags that default to false.
 */
package com.selrotec.data.model

import com.google.gson.annotations.SerializedName

data class Lab(
    val id: String,
    val name: String,
    val city: String? = null,
    val country: String? = null,
    val tagline: String? = null,
    val url: String? = null,
    val appUrl: String? = null,
    val coverUrl: String? = null,
    val coverObjectKey: String? = null,
    @SerializedName("scannerModels")
    val scannerModels: List<ScannerModelInfo>? = null,
    @SerializedName("acceptsBackendOrders") val acceptsBackendOrders: Boolean = false,
    @SerializedName("everAcceptedBackendOrders") val everAcceptedBackendOrders: Boolean = false,
    @SerializedName("trialRun") val trialRun: Boolean = false,
    @SerializedName("serviceQrCodeUrl") val serviceQrCodeUrl: String? = null,
) {
    /**
     * True only when the list is present and has at least one element.
     */
    val hasScannerModels: Boolean
        get() = !scannerModels.isNullOrEmpty()
}
