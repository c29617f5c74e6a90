/*
 * An immutable pair of an address and a recipient line, compared by value.
 */
package unnamed

data class ShippingLines(
    val address: String,
    val recipientLine: String,
)
