/*
 * Two product id prefixes as compile-time constants, and only the beta prefix ends with an
 * underscore.
 */
package com.selrotec.data.remote.sync

object StorageCatalogBuildProductIds {
    const val BETA_PREFIX = "selrotec_storage_beta_"
    const val DEBUG_PREFIX = "selrotec_storage_debug"
}
