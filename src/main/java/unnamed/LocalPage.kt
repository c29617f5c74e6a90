/*
 * One page of items with a continuation cursor and a more-available flag.
 */
package unnamed

data class LocalPage(
    val items: List<Any?>,
    val nextCursor: String?,
    val hasMore: Boolean
)
