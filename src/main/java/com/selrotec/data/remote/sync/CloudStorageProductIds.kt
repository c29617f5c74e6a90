package com.selrotec.data.remote.sync

/**
 * Recognizes the product ids of cloud storage purchases.
 */
object CloudStorageProductIds {
    /**
     * Matching is case-sensitive and prefix-only, so "selrotec_storage_x" passes but
     * "Selrotec_storage_x" fails.
     */
    private const val LEGACY_PREFIX = "selrotec_storage_"
    private const val CLOUD_PREFIX = "selrotec.cloud."

    /** Accepts ids with either the legacy or the current prefix. */
    fun isCloudStorageProductId(productId: String): Boolean =
        productId.startsWith(LEGACY_PREFIX) || productId.startsWith(CLOUD_PREFIX)
}
