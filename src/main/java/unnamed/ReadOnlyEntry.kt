/*
 * An immutable key-value pair implementing Map.Entry, with a nullable key and value.
 */
package unnamed

class ReadOnlyEntry(
    override val key: Any?,
    override val value: Any?,
) : Map.Entry<Any?, Any?>
