package unnamed

/**
 * Immutable: withQuantity returns a copy with the same skuId.
 */
data class AddonServiceSelection(
    val skuId: String,
    val quantity: Int
) {
    fun withQuantity(quantity: Int): AddonServiceSelection =
        copy(quantity = quantity)
}
