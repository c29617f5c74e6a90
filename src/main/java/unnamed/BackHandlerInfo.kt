/*
 * A BackHandlerKey whose equality and hash use owner and compositeKey.
 */
package unnamed

data class BackHandlerInfo(
    val owner: Any,
    val compositeKey: Long
) : BackHandlerKey()
