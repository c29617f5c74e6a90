/*
 * Keys a back handler by owner and compositeKey, with data-class equality.
 */
package unnamed

private data class PredictiveBackInfo(
    val owner: Any,
    val compositeKey: Long,
) : BackHandlerKey() {
    override fun toString(): String =
        "PredictiveBackHandlerInfo(owner=$owner, compositeKey=$compositeKey)"
}
