/*
 * Another name for Delays; both names denote one type.
 */
package unnamed

typealias CoroutineDelay = Delays
