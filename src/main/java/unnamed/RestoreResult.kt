/*
 * Holds a purchase restore's pro status and optional error message.
 */
package unnamed

data class RestoreResult(val isPro: Boolean, val error: String?) {
    override fun toString(): String = "RestorePurchaseOutcome(isPro=$isPro, error=$error)"
}
