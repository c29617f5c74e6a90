/*
 * Another name for CoroutineBuilders; both names denote one type.
 */
package unnamed

typealias CoroutineLaunchers = CoroutineBuilders
