package com.selrotec.data.remote.sync

/**
 * Only productId is required; validityDays is nullable, so null is distinct from zero.
 */
data class StorageProductItem(
    val productId: String,
    val label: String = "",
    val priceCents: Int = 0,
    val bytes: Long = 0L,
    val validityDays: Int? = null,
    val tierOrder: Int = 0,
    val marketingCopy: String? = null
) {
    /** The capacity as shown to the user: the server's label, or else the size, such as "200 GB". */
    val capacityDisplayLabel: String
        get() = label.ifBlank {
            val gb = bytes / (1024.0 * 1024.0 * 1024.0)
            if (gb >= 1024.0) "${"%.0f".format(gb / 1024.0)} TB" else "${"%.0f".format(gb)} GB"
        }
}
