/*
 * Data holder that carries a single return link URL string.
 */
package unnamed

data class ReturnedLinkAndReturnShip(
    val returnLinkUrl: String,
)
