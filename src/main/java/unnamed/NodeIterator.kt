/*
 * NodeIterator is Kotlin's Iterator under another name, generic in T.
 */
package unnamed

typealias NodeIterator<T> = Iterator<T>
