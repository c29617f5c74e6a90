/*
 * An IndexedValue pairing an index with a value of any type or null.
 */
package unnamed

typealias IndexedByteValue = IndexedValue<Any?>
