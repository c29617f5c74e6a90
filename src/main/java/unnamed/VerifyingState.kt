package unnamed

internal data class VerifyingState(
    val orderNoValue: String,
) : AlbumBillingState() {
    /**
     * Prints only the order number, under the label Verifying.
     */
    override fun toString(): String = "Verifying(orderNo=$orderNoValue)"
}
