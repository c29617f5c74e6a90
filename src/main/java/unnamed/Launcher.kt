/*
 * Launcher is another name for CoroutineBuilders, with identical members.
 */
package unnamed

typealias Launcher = CoroutineBuilders
